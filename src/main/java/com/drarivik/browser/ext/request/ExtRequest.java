/*
 * Base request passed between the browser and extension packages inside an Intent. getIntent packs
 * target, command, launch type, the extension's description and all params (as one JSON string)
 * into extras, then lets the subclass add more through fillIntent; setIntent reads the same extras
 * back. parseRequest turns an incoming Intent into the concrete subclass: it reads the intent once
 * with a throwaway instance to learn the package name, looks that up with findRequest, and has the
 * result read the intent again. Subclasses supply the action, extra packing, param unpacking and
 * the handler.
 */
package com.drarivik.browser.ext.request;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.IRequestHandler;
import com.drarivik.browser.ext.impl.ExtensionInfo;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class ExtRequest implements IRequest {
    int target;
    int launchType;
    String command;
    ICMBExtension extension;
    /**
     * Keeps insertion order; getParams returns this list itself, so handlers that read index 0 see
     * the first param added.
     */
    protected ArrayList<Param> params = new ArrayList<IRequest.Param>();

    @Override
    public int getType() {
        return launchType;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public ArrayList<Param> getParams() {
        return params;
    }

    public ICMBExtension getExtension() {
        return extension;
    }

    @Override
    public void setTarget(int target) {
        this.target = target;
    }

    @Override
    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    @Override
    public void setCommand(String command) {
        this.command = command;
    }

    public void addParam(Param param) {
        this.params.add(param);
    }

    @Override
    public void putParam(String name, String value) {
        Param param = new SimpleParam(name, value);
        addParam(param);
    }

    @Override
    public void setExtension(ICMBExtension extension) {
        this.extension = extension;
    }

    @Override
    public Intent getIntent() {
        String action = getAction();
        Intent i = new Intent();
        i.setAction(action);
        // Limiting the intent to the extension's package means only that package receives it;
        // setExtension must have been called first, or this line throws NullPointerException.
        i.setPackage(extension.getPackageName());

        String cmd = getCommand();
        if (!TextUtils.isEmpty(cmd)) {
            i.addCategory(cmd);
            if (cmd.equals("cmd_open_img")) {
                i.setType("image/*");
                Uri uri = Uri.parse(getParams().get(0).getValue());
                i.setDataAndType(uri, "image/*");
            }

        }

        i.putExtra("extra_ext_target", target);
        i.putExtra("extra_ext_command", command);
        i.putExtra("extra_ext_launch_type", launchType);
        i.putExtra("extra_ext_info_id", extension.getId());
        i.putExtra("extra_ext_info_ver", extension.getVersion());
        i.putExtra("extra_ext_info_min_cmb_ver",
                extension.getVersion());
        i.putExtra("extra_ext_info_pkg", extension.getPackageName());
        i.putExtra("extra_ext_info_thumb_url", extension.getThumbUrl());
        i.putExtra("extra_ext_info_name", extension.getName());
        i.putExtra("extra_ext_info_desc", extension.getDesc());

        JSONObject json = new JSONObject();
        // Params become keys of one JSON object, so params sharing a key keep only the later
        // value; e.g. ("url","a") then ("url","b") yields {"url":"b"}.
        for (final Param param : this.params) {
            try {
                json.put(param.getKey(), param.getValue());
            } catch (Exception e) {
                BrowserLog.debug("ExtRequest", "pack param failed");
            }
        }
        i.putExtra("extra_ext_params", json.toString());

        // each subclass adds its own extras here
        fillIntent(i);
        return i;
    }

    @Override
    public void setIntent(Intent intent) {
        // Missing extras fall back to -1 for target and launch type and 0 for the id, so an
        // unrelated intent still parses into a request with no package name.
        target = intent.getIntExtra("extra_ext_target", -1);
        command = intent.getStringExtra("extra_ext_command");
        launchType = intent.getIntExtra("extra_ext_launch_type", -1);
        ExtensionInfo extensionInfo = new ExtensionInfo();
        extensionInfo.id = intent.getIntExtra("extra_ext_info_id", 0);
        extensionInfo.version = intent.getStringExtra("extra_ext_info_ver");
        extensionInfo.minVersion = intent
                .getStringExtra("extra_ext_info_min_cmb_ver");
        extensionInfo.packageName = intent
                .getStringExtra("extra_ext_info_pkg");
        extensionInfo.thumbUrl = intent
                .getStringExtra("extra_ext_info_thumb_url");
        extensionInfo.name = intent.getStringExtra("extra_ext_info_name");
        extensionInfo.desc = intent.getStringExtra("extra_ext_info_desc");
        // The extension is rebuilt as a plain ExtensionInfo from the extras, not the object the
        // sender held.
        extension = extensionInfo;

        try {
            // Unpacking failures are logged and dropped, so the request is still returned with
            // whatever params were added before the error.
            unpackParams(intent.getStringExtra("extra_ext_params"));
        } catch (Exception e) {
            BrowserLog.debug("ExtRequest", "unpack param failed");
        }

    }

    /**
     * Converts a intent to subclasses of {@link IRequest}.
     *
     * @return IRequest
     */
    public static IRequest parseRequest(Intent intent) {
        // This anonymous instance only reads the common extras; its handler and action are null
        // and it never unpacks params.
        ExtRequest headRequest = new ExtRequest() {
            @Override
            public IRequestHandler getHandler() {
                return null;
            }

            @Override
            public String getAction() {
                return null;
            }

            @Override
            public void fillIntent(Intent intent) {
            }

            @Override
            public void unpackParams(String paramsString) {

            }

        };

        headRequest.setIntent(intent);

        IRequest request = findRequest(headRequest.getExtension());
        if (request != null) {
            // The concrete request reads the intent again so that its own unpackParams fills its
            // param list.
            request.setIntent(intent);
        } else {
            BrowserLog.debug("ExtRequest", "can't find any corresponding request ");
        }

        return request;
    }

    /**
     * Instantiates the request class registered for the extension's package
     * name.
     *
     * @return IRequest
     */
    public static IRequest findRequest(ICMBExtension extension) {
        IRequest request = null;
        if (extension == null) {
            return null;
        }
        Object[][] data = IRequest.extClasses;
        // There is no exit on a match, so when a package name appears in two rows the later row's
        // class wins; rows with wrong types, or classes that fail to instantiate, are skipped
        // through the caught exception. Each row is read as a package name String followed by a
        // Class.
        for (int i = 0; i < data.length; ++i) {
            try {
                if (((String) data[i][0]).equals(extension.getPackageName())) {
                    request = (IRequest) ((Class) data[i][1]).newInstance();
                }
            } catch (Exception e) {
                continue;
            }
        }

        return request;
    }

    abstract public void fillIntent(Intent intent);

    abstract public void unpackParams(String paramsString);

    abstract public String getAction();

    public static class SimpleParam implements Param {
        public String name;
        public String value;

        public SimpleParam() {

        }

        public SimpleParam(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getKey() {
            return this.name;

        }

        @Override
        public String getValue() {
            return this.value;
        }
    }

}

package com.cmcm.push.pushapi;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.push.PushManager;
import com.cmcm.push.PushMessageDbHelper;
import com.cmcm.push.support.PushDownloader;

import java.io.File;

/**
 * Implementation of the push service.
 */
public class PushServiceImpl implements IPushService {

    private boolean enabled = false;

    public PushServiceImpl() {
        super();
    }

    /**
     * Init the push service
     *@param  cxt    Caller context
     * @param   cfg    Configuration params
     */
    @Override
    public void init(Context cxt, PushInitParams cfg) {
        // A null context or null params makes init do nothing. The report check runs only after
        // the manager has been initialised.
        if (null != cxt && null != cfg) {
            PushManager mgr = PushManager.getInstance();
            mgr.init(cxt, cfg);
            mgr.doReport();
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }



    @Override
    public void registerHandle(Context cxt, IPushHandle cb, int id) {
        if (null == cxt) {
            return;
        }

        // If no downloader instance is returned, the handle is not registered and no error is
        // raised.
        PushDownloader dl = PushDownloader.getInstance(cxt);
        if (null != dl) {
            dl.addHandle(cb, id);
        }
    }

    @Override
    public int deleteMessage(Context context, int messageId) {
        if (null == context) {
            return 0;
        }

        // Returns the result of deleteMessage(id), or 0 when the context is null.
        PushMessageDbHelper helper = PushMessageDbHelper.getInstance(context);
        return helper.deleteMessage(messageId);
    }

    @Override
    public boolean saveCommonAction(Context context, int action, String version) {
        if (null == context) {
            return false;
        }

        // Delegates to saveCommonAction and returns false when the context is null.
        PushMessageDbHelper helper = PushMessageDbHelper.getInstance(context);
        return helper.saveCommonAction(action, version);
    }


    @Override
    public String buildPath(Context context, String handleId, int notifyId) {
        String filePath = null;
        // A null context, an empty handleId or a notifyId of zero or less yields null.
        if (null == context || TextUtils.isEmpty(handleId) || notifyId <= 0) {
            return filePath;
        }

        PushDownloader dl = PushDownloader.getInstance(context);
        if (null != dl) {
            filePath = dl.getCacheDir(context);
            if (null != filePath) {
                // handleId is appended directly to the cache dir, so that string must end with a
                // separator. For example "/c/" + "ab" + "/3" gives "/c/ab/3".
                filePath += handleId;
                filePath += File.separator + notifyId;
            }
        }

        return filePath;
    }

}

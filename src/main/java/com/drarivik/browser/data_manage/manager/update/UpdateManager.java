/*
 * Drives online update checks for a registry of update handlers, each keyed by an integer type.
 * sendVersions gives every registered handler its local version, taken from the version database,
 * else from the bundled version file (which is then stored), else "0". startInquiry posts one
 * UpdateInqure per handler through DataThreadHelper, with this object as observer. onResult routes
 * a successful response to the handler for its type: CODE_NONE and CODE_UPDATE save the returned
 * content, CODE_FORCE downloads a file for saveFile, and FLAG_OFF only calls check. Both loops
 * walk the registry as it stands, so handlers added later are not covered.
 */
package com.drarivik.browser.data_manage.manager.update;

import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.manager.DataThreadHelper;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;

import java.io.File;
import java.util.List;

/**
 * 在线更新管理器（单例）。<br/>
 * <br/>
 * sendVersions()将本地版本号设置到各处理器中，startInquiry()为每个处理器查询更新。<br/>
 */
public class UpdateManager implements UpdateInqure.IObserver {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UpdateManager instance;
    /**
     * Walked in list order by sendVersions and startInquiry, and searched by type in
     * setHandlerValue, onResult and the download callback.
     */
    private UpdateHandlerRegistry handlers = new UpdateHandlerRegistry();

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * 添加一个处理器。
     */
    public void addHandler(IUpdateHandler handler) {
        handlers.register(handler);
    }

    public void setHandlerValue(int type, String version) {
        // Must be called on the looper thread of the THREAD_DATA handler, and a handler for type
        // must already be registered. The check runs only when Java assertions are enabled.
        assert ThreadManager.getHandler(ThreadManager.THREAD_DATA).getLooper().getThread().getId() == Thread.currentThread().getId();
        handlers.getHandler(type).setVersion(version);
    }

    /**
     * 将本地的版本号更新到处理器列表中。<br/>
     */
    public void sendVersions() {
        List<IUpdateHandler> handlerList = handlers.getHandlers();
        for (int i = 0; i < handlerList.size(); i++) {
            IUpdateHandler handler = handlerList.get(i);
            // The handler's type doubles as an index into IUpdateHandler.TYPE_NAMES inside
            // getVersion, so it must lie within that array.
            handler.setVersion(getVersion(handler.getType()));
        }
    }

    /**
     * 开始在线查询更新的版本。<br/>
     */
    public void startInquiry() {
        List<IUpdateHandler> handlerList = handlers.getHandlers();
        for (int i = 0; i < handlerList.size(); i++) {
            IUpdateHandler handler = handlerList.get(i);
            DataThreadHelper.post(new UpdateInqure(handler, this));
        }
    }

    @Override
    public void onResult(boolean success, final UpdateInqure.UpdateResponse response) {
        // Only acts when success is true; any other response is ignored.
        if (success) {
            // May be null when no handler is registered for response.type; the save and check
            // branches test for that, while the CODE_FORCE branch looks the handler up again once
            // the download completes.
            IUpdateHandler handler = handlers.getHandler(response.type);
            BrowserLog.info("UpdateManage", "status=%d", Integer.valueOf(response.status));
            if (response.status == UpdateInqure.UpdateResponse.FLAG_ON) { // 要升级
                int flag = response.flag;
                if (flag == UpdateInqure.UpdateResponse.CODE_NONE) { // 直接保存版本和内容
                    if (null != handler) {
                        handler.saveContent(response.version, response.data);
                    }
                } else if (flag == UpdateInqure.UpdateResponse.CODE_UPDATE) { // 直接保存版本和内容
                    if (null != handler) {
                        handler.saveContent(response.version, response.data);
                    }
                } else if (flag == UpdateInqure.UpdateResponse.CODE_FORCE) { // 需要下载文件
                    startDownload(response);
                } else {
                    BrowserLog.error("UpdateManage", "unknown protocol");
                }

            } else if (response.status == UpdateInqure.UpdateResponse.FLAG_OFF) { // 无需升级
                if (handler != null) {
                    handler.check();
                }
            }
        }
    }

    /**
     * 下载文件，成功后交给handler保存。<br/>
     */
    private void startDownload(final UpdateInqure.UpdateResponse response) {
        // response.data is passed to UpdateFile, and run() is called directly on the current
        // thread rather than posted; a failed download saves nothing.
        new UpdateFile(response.type, response.data, new UpdateFile.IObserver() {
            @Override
            public void onResult(boolean success, String path) {
                if (success) {
                    IUpdateHandler handler = handlers.getHandler(response.type);
                    if (handler != null) {
                        handler.saveFile(response.version, new File(path));
                    }
                }
            }
        }).run();
    }

    /**
     * 从本地数据库中查询版本号，没有时从内置版本文件读取并写入数据库。<br/>
     */
    private String getVersion(int type) {
        String version;
        version = DataManager.getInstance().getVerManager().queryVersion(IUpdateHandler.TYPE_NAMES[type]);
        // Only a missing row triggers the fallback: with no row and the bundled file giving 3 for
        // this name, "3" is inserted and returned, whereas an empty stored string skips the
        // fallback and becomes "0" below.
        if (version == null) {
            version = DataManager.getInstance().getVerManager().getVersionString(IUpdateHandler.TYPE_NAMES[type]);
            if (version != null && !version.isEmpty()){
                DataManager.getInstance().getVerManager().insertVersion(IUpdateHandler.TYPE_NAMES[type],version);
            }
        }

        if (version == null || version.isEmpty()){
            version = "0";
        }
        return version;
    }

}

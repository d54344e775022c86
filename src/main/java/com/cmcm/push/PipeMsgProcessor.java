/*
 * Subclasses receive raw messages through dispatchMessage and pass parsed configs to
 * processPipeMsg. processPipeMsg looks up a handler by the config's limit count, saves the message
 * under that count as its cid, and then gives the config to the handler.
 */
package com.cmcm.push;

import com.cmcm.push.pushapi.IPushHandle;
import com.cmcm.push.pushapi.PushConfig;
import com.cmcm.push.support.PushDownloader;

/**
 *
 *<B>Description:</B>透傳消息處理 <br>
 *
 */
public abstract class PipeMsgProcessor{

	/**
	 * Receives one message as its channel delivered it.
	 */
	public abstract void dispatchMessage(Object msgObject);
	
	/**
	 * Returns without effect if the config, its type, the downloader or the handler is missing. A
	 * silent config reaches the handler only if startDownload returns true, but the message is
	 * saved before the download is tried.
	 */
	protected void processPipeMsg(PushConfig config){
	    PushLogger.getInstance().log("process pipe msg");
		if (config == null || config.getType() == null) {
			return;
		}
		PushDownloader pushDownloader = PushDownloader.getInstance(PushManager.getInstance().getContext());
		if (pushDownloader == null) {
			return;
		}
		//消息處理器
		IPushHandle handle = pushDownloader.getHandle(config.getLimitCount());
		if (handle == null) {
			return;
		}
        PushLogger.getInstance().log("process function handler.");
		String cid = "" + config.getLimitCount();
		PushMessageDbHelper.getInstance(PushManager.getInstance().getContext()).saveMessage(cid, config);
		//是否是静默下载消息 是的话，就开始下载
		if (config.isSilent()) {
			if (pushDownloader.startDownload(config, handle)) {
				handle.setConfig(config);
			}
		} else {
			handle.setConfig(config);
		}
		
	}	
}

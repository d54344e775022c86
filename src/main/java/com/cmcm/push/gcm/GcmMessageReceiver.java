/*
 * Entry point for a GCM message bundle. It parses the bundle with GcmMessageParser, and when the
 * config has a type it first reports action 1 for the message source through reportAction, with
 * its priority sampling, then passes the config to processPipeMsg. Both steps run on the calling
 * thread.
 */
package com.cmcm.push.gcm;

import android.os.Bundle;

import com.cmcm.push.PipeMsgProcessor;
import com.cmcm.push.PushManager;
import com.cmcm.push.pushapi.PushConfig;

public class GcmMessageReceiver extends PipeMsgProcessor {

	public GcmMessageReceiver(){
	}
	
	@Override
	public void dispatchMessage(Object msgObject){
		
		GcmLogger.getInstance().log("onMsgReceive -start");
		
		if(msgObject != null){
			if(msgObject instanceof Bundle){
				GcmMessageParser parser = new GcmMessageParser();
				PushConfig config = parser.parse(msgObject);
				if(config != null){
					if(config.getType() != null){
						PushManager.getInstance().reportAction(PushManager.getInstance().getContext(), config.getSource(), 1,  config.getPriority());
						processPipeMsg(config);
					}
				}
			}
		}
		
		GcmLogger.getInstance().log("onMsgReceive -end");
	}
}

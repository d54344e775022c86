/*
 * Turns a GCM message bundle into a PushConfig by reading its "msg" string and parsing it. A
 * non-Bundle object, a missing or empty string, or a failed parse each give null.
 */
package com.cmcm.push.gcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.cmcm.push.MessageParser;
import com.cmcm.push.pushapi.PushConfig;

public class GcmMessageParser extends MessageParser {
	private static String messageKey = "msg";

	@Override
	public PushConfig parse(Object object){	
		if(object == null || !(object instanceof Bundle)) return null;
		
		String msgStr = ((Bundle)object).getString(messageKey);
		GcmLogger.getInstance().log("push msg data:" + msgStr);
		
		if(TextUtils.isEmpty(msgStr)) return null;
		
		boolean ret = true;
		
		PushConfig config = new PushConfig();
		ret = config.parse(msgStr);
		
		if(ret) return config;
		
		return null;
	}
}

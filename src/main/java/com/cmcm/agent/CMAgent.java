/*
 * Process-wide entry point that holds one agent. init starts the agent under a lock and publishes
 * it only after start finishes. report drops events until then, and any repeat init is ignored.
 */
package com.cmcm.agent;

import com.drarivik.logging.DebugLog;

import java.util.Map;

public class CMAgent {
	private static volatile AgentImpl core;

	public static synchronized void init(AgentConfig config) {
		if (core != null) {
			DebugLog.logToConsole("CMAgent","CMAgent has initialized!");
			return ;
		}
		AgentImpl impl = new AgentImpl(config);
		impl.start();
		core = impl;
	}
	
	public static void report(String action,Map<String, String> map,boolean bImmediate) {
		if (core != null) {
			core.send(action,map,bImmediate);
		}
	}
}

/*
 * Wraps a SupportClient built from the agent config. start creates the client and initialises it
 * through an adapter that maps config values onto the support layer's context interface. send
 * turns one event map into a committed ReportItem. start must run before send, because send uses
 * the client that start creates.
 */
package com.cmcm.agent;

import android.content.Context;

import com.cmcm.support.ISupportContext;
import com.cmcm.support.KSupportEnv;
import com.cmcm.support.ReportItem;
import com.cmcm.support.SupportClient;

import java.util.Map;

class AgentImpl {
	private AgentConfig config;
	private SupportClient support;

	AgentImpl(AgentConfig config) {
		this.config = config;
	}

	void start() {
		onStart();
		setupSupport(config);
	}

	private void onStart() {
		
	}

	private void setupSupport(AgentConfig config) {
		SupportContextAdapter context = new SupportContextAdapter(config);
		support = new SupportClient();
		support.init(context);
	}
	
	void send(String action, Map<String, String> map, boolean bImmediate) {
		// Events are dropped unless the config's mode is ALL, so NONE and ACTIVE both skip
		// sending. The timestamp is in whole seconds: 12,345,678 ms becomes 12,345.
		if((config.getReportMode() == ReportMode.ALL)) {
			ReportItem item = new ReportItem(support, action, bImmediate);
			item.putAll(map);
			item.put("createtime", (int)(System.currentTimeMillis() / 1000));
			item.commit();
		}
	}
	
	/**
	 * The context and the debug flag are copied at construction. The agent id is read from the
	 * config each time start() is called.
	 */
	private class SupportContextAdapter implements ISupportContext {

		private AgentConfig config;
		private boolean debug;
		private Context context;

		SupportContextAdapter(AgentConfig config) {
			this.config = config;
			this.context = config.getContext();
			this.debug = config.isDebug();
		}
		
		@Override
		public String start() {
			return config.getAgentId();
		}

		@Override
		public Context onStart() {
			return context;
		}

		@Override
		public Boolean isDebug() {
			return debug;
		}

		@Override
		public KSupportEnv.Environment getEnvironment() {
			return new AgentEnvironment();
		}
		
	}
}

/*
 * Configuration read by the agent. Subclasses supply the id and the context; debug defaults to off
 * and the report mode to ALL, which lets events be sent.
 */
package com.cmcm.agent;

import android.content.Context;

public abstract class AgentConfig {
	public abstract String getAgentId();
	public abstract Context getContext();
	public boolean isDebug(){
		return false;
		
	}
	public ReportMode getReportMode() {
		return ReportMode.ALL;
	}
}

/*
 * Fixed file, directory and preference names and numeric limits that the agent's context adapter
 * hands to the support layer.
 */
package com.cmcm.agent;

import com.cmcm.support.KSupportEnv;

class AgentEnvironment implements KSupportEnv.Environment {

	@Override
	public String getFormatFileName() {
		return "cm_agent_kfmt.dat";
	}

	@Override
	public String getControlFileName() {
		return "cm_agent_kctrl.dat";
	}

	@Override
	public String getCacheDirName() {
		return "cm_agent_cache";
	}

	@Override
	public String getPrefName() {
		return "cm_agent_pref";
	}

	@Override
	public int getCacheLimit() {
		return 2000;
	}

	@Override
	public int getBatchSize() {
		return 500;
	}

	@Override
	public int getShortInterval() {
		// Both intervals are in milliseconds: 5*60*1000 = 300,000 (five minutes), and the long
		// interval is 1,800,000 (thirty minutes).
		return 5*60*1000;
	}

	@Override
	public int getLongInterval() {
		return 30*60*1000;
	}
	
}

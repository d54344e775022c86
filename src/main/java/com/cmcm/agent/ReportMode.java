/*
 * Reporting levels; AgentImpl.send sends events only when the mode is ALL.
 */
package com.cmcm.agent;

public enum ReportMode {
	NONE(0),
	ACTIVE(1),
	ALL(2)
	;
	
	private int code;
	private ReportMode(int code) {
		this.code = code;
	}
}

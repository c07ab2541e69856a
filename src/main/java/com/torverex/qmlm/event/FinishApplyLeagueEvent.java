package com.torverex.qmlm.event;

/**
 * Posted when a league application finished (code 1).
 */
public class FinishApplyLeagueEvent {
	public int code;

	public FinishApplyLeagueEvent(int code) {
		this.code = code;
	}

}

package com.torverex.qmlm.event;

/**
 * Asks the lists to reload after a follow or a union join; success and isAdd say what changed.
 */
public class OnrefreshEvent {
	public String success;
	public String isAdd;
}

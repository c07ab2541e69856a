package com.torverex.qmlm.event;

/**
 * Unread message count (num) and unread union member count (member_num); -1 hides the badge.
 */
public class UnReadMsgEvent {
	public int num;
	public int member_num;
}

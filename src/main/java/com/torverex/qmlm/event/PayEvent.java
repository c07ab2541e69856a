package com.torverex.qmlm.event;

/**
 * The result of a payment (pay_result 0 = paid).
 */
public class PayEvent {
	public int pay_result;
}

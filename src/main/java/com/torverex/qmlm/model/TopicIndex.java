/*
 * Holds a private start and end int pair, both of which default to 0.
 */
package com.torverex.qmlm.model;

public class TopicIndex {
	private int start;
	private int end;
}

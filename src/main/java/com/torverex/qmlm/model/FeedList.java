package com.torverex.qmlm.model;

import java.util.List;

/**
 * Holds a FeedEntity list under result; getResult returns that same list, or null.
 */
public class FeedList {
	List<FeedEntity> result;

	public List<FeedEntity> getResult() {
		return result;
	}

	public void setResult(List<FeedEntity> result) {
		this.result = result;
	}
}

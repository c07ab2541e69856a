/*
 * Gives FeedList a class in the response package and adds no fields or behavior.
 */
package com.torverex.qmlm.response;

import com.torverex.qmlm.model.FeedList;

public class FeedListResult extends FeedList {
}

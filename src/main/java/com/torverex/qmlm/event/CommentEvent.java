package com.torverex.qmlm.event;

/**
 * A comment was added or deleted (isDel) on the object comment_object_id of comment_type; position
 * is the deleted comment's index in the list.
 */
public class CommentEvent {
	public String comment_type;
	public String comment_object_id;
	public boolean isDel;
	public int position;
}

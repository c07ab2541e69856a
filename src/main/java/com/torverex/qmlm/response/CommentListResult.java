/*
 * Holds a list of CommentEntity objects in comment_list. It extends nothing, so it carries no
 * status fields of its own.
 */
package com.torverex.qmlm.response;

import com.torverex.qmlm.model.CommentEntity;
import java.util.List;

public class CommentListResult {
	List<CommentEntity> comment_list;

	public List<CommentEntity> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentEntity> comment_list) {
		this.comment_list = comment_list;
	}
}

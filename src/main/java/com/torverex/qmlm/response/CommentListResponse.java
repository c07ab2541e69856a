package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class CommentListResponse extends BaseEntity {

    String comment_count;

    CommentListResult data;

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public CommentListResult getData() {
        return data;
    }

    public void setData(CommentListResult data) {
        this.data = data;
    }
}

package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class CommentResponse extends BaseEntity {

    CommentResult data;

    public CommentResult getData() {
        return data;
    }

    public void setData(CommentResult data) {
        this.data = data;
    }
}

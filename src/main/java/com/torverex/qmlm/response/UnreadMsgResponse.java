package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class UnreadMsgResponse extends BaseEntity {

    UnreadResult data;

    public UnreadResult getData() {
        return data;
    }

    public void setData(UnreadResult data) {
        this.data = data;
    }
}

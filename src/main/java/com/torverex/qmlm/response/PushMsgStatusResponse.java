package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class PushMsgStatusResponse extends BaseEntity {

    PushMsgStatusResult data;

    public PushMsgStatusResult getData() {
        return data;
    }

    public void setData(PushMsgStatusResult data) {
        this.data = data;
    }
}

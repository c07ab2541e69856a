package com.torverex.qmlm.response;

import com.torverex.qmlm.model.PushMsgStatusEntity;

public class PushMsgStatusResult {

    PushMsgStatusEntity result;

    public PushMsgStatusEntity getResult() {
        return result;
    }

    public void setResult(PushMsgStatusEntity result) {
        this.result = result;
    }
}

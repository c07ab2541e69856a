package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.MsgEntity;

public class MsgResponse extends BaseEntity {

    MsgEntity data;

    public MsgEntity getData() {
        return data;
    }

    public void setData(MsgEntity data) {
        this.data = data;
    }
}

package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.UpdataInfo;

public class CheckUpdataResponse extends BaseEntity {

    UpdataInfo data;

    public UpdataInfo getData() {
        return data;
    }

    public void setData(UpdataInfo data) {
        this.data = data;
    }
}

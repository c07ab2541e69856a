package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class SignListResponse extends BaseEntity {

    SignListResult data;

    public SignListResult getData() {
        return data;
    }

    public void setData(SignListResult data) {
        this.data = data;
    }
}

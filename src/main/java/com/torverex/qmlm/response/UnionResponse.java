package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class UnionResponse extends BaseEntity {

    UnionResult data;

    public UnionResult getData() {
        return data;
    }

    public void setData(UnionResult data) {
        this.data = data;
    }
}

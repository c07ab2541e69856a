package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class UnionListResponse extends BaseEntity {

    ListUnionResult data;

    public ListUnionResult getData() {
        return data;
    }

    public void setData(ListUnionResult data) {
        this.data = data;
    }
}

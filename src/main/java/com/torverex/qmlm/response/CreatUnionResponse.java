package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.UnionEntity;

public class CreatUnionResponse extends BaseEntity {

    UnionEntity data;

    public UnionEntity getData() {
        return data;
    }

    public void setData(UnionEntity data) {
        this.data = data;
    }
}

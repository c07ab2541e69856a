package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class LikeResonse extends BaseEntity {

    LikeResult data;

    public LikeResult getData() {
        return data;
    }

    public void setData(LikeResult data) {
        this.data = data;
    }
}

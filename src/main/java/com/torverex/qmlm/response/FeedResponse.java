package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.FeedEntity;

public class FeedResponse extends BaseEntity {

    FeedEntity data;

    public FeedEntity getData() {
        return data;
    }

    public void setData(FeedEntity data) {
        this.data = data;
    }
}

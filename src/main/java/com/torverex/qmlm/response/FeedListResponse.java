package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class FeedListResponse extends BaseEntity {

    FeedListResult data;

    public FeedListResult getData() {
        return data;
    }

    public void setData(FeedListResult data) {
        this.data = data;
    }
}

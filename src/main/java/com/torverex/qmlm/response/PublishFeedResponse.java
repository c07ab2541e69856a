package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.PublishFeedData;

public class PublishFeedResponse extends BaseEntity {

    PublishFeedData data;

    public PublishFeedData getData() {
        return data;
    }

    public void setData(PublishFeedData data) {
        this.data = data;
    }
}

package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.GetFeedListByTopicData;

public class GetFeedListByTopicResponse extends BaseEntity {

    GetFeedListByTopicData data;

    public GetFeedListByTopicData getData() {
        return data;
    }

    public void setData(GetFeedListByTopicData data) {
        this.data = data;
    }
}

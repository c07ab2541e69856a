package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class SuggestFeedListResponse extends BaseEntity {
    public SuggestFeedListResultResponse getData() {
        return data;
    }

    public void setData(SuggestFeedListResultResponse data) {
        this.data = data;
    }

    SuggestFeedListResultResponse data;
}

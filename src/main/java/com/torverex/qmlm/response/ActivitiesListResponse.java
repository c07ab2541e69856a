package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class ActivitiesListResponse extends BaseEntity {

    ActivitiesListResult data;

    public ActivitiesListResult getData() {
        return data;
    }

    public void setData(ActivitiesListResult data) {
        this.data = data;
    }
}

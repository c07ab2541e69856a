package com.torverex.qmlm.response;

import com.torverex.qmlm.model.ActivityEntity;
import com.torverex.qmlm.model.BaseEntity;

public class ActivitiesResponse extends BaseEntity {

    ActivityEntity data;

    public ActivityEntity getData() {
        return data;
    }

    public void setData(ActivityEntity data) {
        this.data = data;
    }
}

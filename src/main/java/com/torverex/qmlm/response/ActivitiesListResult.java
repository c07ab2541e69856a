package com.torverex.qmlm.response;

import com.torverex.qmlm.model.ActivityEntity;

import java.util.List;

public class ActivitiesListResult {

    List<ActivityEntity> result;

    public List<ActivityEntity> getResult() {
        return result;
    }

    public void setResult(List<ActivityEntity> result) {
        this.result = result;
    }
}

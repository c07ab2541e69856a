package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.UserTagEntity;

import java.util.List;

public class TagListResponse extends BaseEntity {

    List<UserTagEntity> data;

    public List<UserTagEntity> getData() {
        return data;
    }

    public void setData(List<UserTagEntity> data) {
        this.data = data;
    }
}

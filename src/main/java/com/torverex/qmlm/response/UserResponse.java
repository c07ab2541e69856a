package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class UserResponse extends BaseEntity {

    UserResult data;

    public UserResult getData() {
        return data;
    }

    public void setData(UserResult data) {
        this.data = data;
    }
}

package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class UserListResponse extends BaseEntity {

    UserListResult data;

    public UserListResult getData() {
        return data;
    }

    public void setData(UserListResult data) {
        this.data = data;
    }
}

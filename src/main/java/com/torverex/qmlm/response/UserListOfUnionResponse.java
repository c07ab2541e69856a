package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;

public class UserListOfUnionResponse extends BaseEntity {

    UserListOfUnionResult data;

    public UserListOfUnionResult getData() {
        return data;
    }

    public void setData(UserListOfUnionResult data) {
        this.data = data;
    }
}

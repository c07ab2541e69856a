package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.LoginEntity;

public class RegisterResponse extends BaseEntity {

    LoginEntity data;

    public LoginEntity getData() {
        return data;
    }

    public void setData(LoginEntity data) {
        this.data = data;
    }
}

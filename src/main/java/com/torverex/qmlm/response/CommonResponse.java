package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.User;

public class CommonResponse extends BaseEntity {
    User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

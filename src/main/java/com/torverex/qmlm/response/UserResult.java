package com.torverex.qmlm.response;

import com.torverex.qmlm.model.User;

public class UserResult {

    User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

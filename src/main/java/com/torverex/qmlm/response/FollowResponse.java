package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.UserFollow;

public class FollowResponse extends BaseEntity {

    UserFollow data;

    public UserFollow getData() {
        return data;
    }

    public void setData(UserFollow data) {
        this.data = data;
    }
}

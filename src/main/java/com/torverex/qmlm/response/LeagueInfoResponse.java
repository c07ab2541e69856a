package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.LeagueInfo;

public class LeagueInfoResponse extends BaseEntity {

    LeagueInfo data;

    public LeagueInfo getData() {
        return data;
    }

    public void setData(LeagueInfo data) {
        this.data = data;
    }
}

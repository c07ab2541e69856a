package com.torverex.qmlm.response;

import com.torverex.qmlm.model.BaseEntity;
import com.torverex.qmlm.model.GetFeedLeagueData;

public class GetFeedLeagueResponse extends BaseEntity {

    GetFeedLeagueData data;

    public GetFeedLeagueData getData() {
        return data;
    }

    public void setData(GetFeedLeagueData data) {
        this.data = data;
    }


}

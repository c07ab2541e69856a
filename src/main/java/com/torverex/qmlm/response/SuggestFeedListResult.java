package com.torverex.qmlm.response;

import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.SuggestUser;

import java.util.List;

public class SuggestFeedListResult {


    List<FeedEntity> feedList;

    public List<FeedEntity> getFeedList() {
        return feedList;
    }

    public void setFeedList(List<FeedEntity> feedList) {
        this.feedList = feedList;
    }

    public List<SuggestUser> getSuggestUserList() {
        return suggestUserList;
    }

    public void setSuggestUserList(List<SuggestUser> suggestUserList) {
        this.suggestUserList = suggestUserList;
    }

    List<SuggestUser> suggestUserList;
}

package com.torverex.qmlm.response;

public class SuggestFeedListResultResponse {


    SuggestFeedListResult result;

    public SuggestFeedListResult getResult() {
        return result;
    }

    public void setResult(SuggestFeedListResult result) {
        this.result = result;
    }
}

package com.torverex.qmlm.response;

public class CommentResult {

    String commen_id;
    public String getCommen_id() {
        return commen_id;
    }

    public void setCommen_id(String commen_id) {
        this.commen_id = commen_id;
    }
}

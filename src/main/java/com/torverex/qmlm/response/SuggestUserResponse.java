package com.torverex.qmlm.response;

public class SuggestUserResponse {

    String user_id1;

    public String getUser_id1() {
        return user_id1;
    }

    public void setUser_id1(String user_id1) {
        this.user_id1 = user_id1;
    }

    public String getNick_name1() {
        return nick_name1;
    }

    public void setNick_name1(String nick_name1) {
        this.nick_name1 = nick_name1;
    }

    public String getAvatar1() {
        return avatar1;
    }

    public void setAvatar1(String avatar1) {
        this.avatar1 = avatar1;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    String nick_name1;

    String avatar1;

    String tag1;


    public String getUser_id2() {
        return user_id2;
    }

    public void setUser_id2(String user_id2) {
        this.user_id2 = user_id2;
    }

    public String getNick_name2() {
        return nick_name2;
    }

    public void setNick_name2(String nick_name2) {
        this.nick_name2 = nick_name2;
    }

    public String getAvatar2() {
        return avatar2;
    }

    public void setAvatar2(String avatar2) {
        this.avatar2 = avatar2;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    String user_id2;

    String nick_name2;

    String avatar2;

    String tag2;
}

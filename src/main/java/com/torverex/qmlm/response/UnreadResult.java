package com.torverex.qmlm.response;

public class UnreadResult {

    String unread_activity;
    String unread_comment;
    String unread_like;
    String unread_org_member;

    public String getUnread_org_member() {
        return unread_org_member;
    }

    public void setUnread_org_member(String unread_org_member) {
        this.unread_org_member = unread_org_member;
    }

    public String getUnread_comment() {
        return unread_comment;
    }

    public void setUnread_comment(String unread_comment) {
        this.unread_comment = unread_comment;
    }

    public String getUnread_like() {
        return unread_like;
    }

    public void setUnread_like(String unread_like) {
        this.unread_like = unread_like;
    }

    public String getUnread_activity() {
        return unread_activity;
    }

    public void setUnread_activity(String unread_activity) {
        this.unread_activity = unread_activity;
    }

    public String getUnread_system() {
        return unread_system;
    }

    public void setUnread_system(String unread_system) {
        this.unread_system = unread_system;
    }

    String unread_system;
}

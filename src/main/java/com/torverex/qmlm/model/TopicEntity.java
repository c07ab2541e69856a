/*
 * A serializable record of a topic's name, id, topic_icon, desc and use_num strings plus the isNew
 * flag, each with a getter and setter. toString prints these six values.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;

/**
 * 话题类
 */
public class TopicEntity implements Serializable {
    /**
     * Keep this fixed, or instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID=32L;
    private String topic;//话题名称
    private String id;//话题id
    /**
     * A primitive boolean, so it stays false until setNew(true) is called; the getter is named
     * isNew() rather than getIsNew().
     */
    private boolean isNew;//是否为新话题
    private String topic_icon;
    private String desc;
    /**
     * Kept as text, and nothing here parses it as a number.
     */
    private String use_num;

    public String getUse_num() {
        return use_num;
    }

    public void setUse_num(String use_num) {
        this.use_num = use_num;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTopic_icon() {
        return topic_icon;
    }

    public void setTopic_icon(String topic_icon) {
        this.topic_icon = topic_icon;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    private TopicEntity entity;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * String fields print in single quotes, so a null field shows as 'null'.
     */
    @Override
    public String toString() {
        return "TopicEntity{" +
                "topic='" + topic + '\'' +
                ", id='" + id + '\'' +
                ", isNew=" + isNew +
                ", topic_icon='" + topic_icon + '\'' +
                ", desc='" + desc + '\'' +
                ", use_num='" + use_num + '\'' +
                '}';
    }
}

package com.ixvoro.fstorenew.bean;

/**
 * Payload of an order push: {"title": ..., "text": ..., "messageType": "<digits>"}.
 */
public class PushBean {
    private String title;
    private String text;
    private String messageType;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getMessageType() {
        return messageType;
    }
}

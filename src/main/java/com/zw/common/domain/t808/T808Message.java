/*
 * Pairs a JT/T 808 header with a body typed as Object, so it can hold a decoded body class or raw
 * JSON from the platform; the no-arg constructor and setters allow bean-style filling.
 */
package com.zw.common.domain.t808;

/**
 * JT/T 808 消息：消息头 + 消息体（平台JSON转来的消息体为JSONObject，用JsonUtil转换）
 */
public class T808Message {
    private T808MsgHead msgHead;
    private Object msgBody;

    public T808Message() {
    }

    public T808Message(T808MsgHead msgHead, Object msgBody) {
        this.msgHead = msgHead;
        this.msgBody = msgBody;
    }

    public T808MsgHead getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(T808MsgHead msgHead) {
        this.msgHead = msgHead;
    }

    public Object getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(Object msgBody) {
        this.msgBody = msgBody;
    }
}

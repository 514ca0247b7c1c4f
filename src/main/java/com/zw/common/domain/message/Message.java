/*
 * Envelope for a message on the platform link: a description carrying the message ID plus an
 * untyped payload, bound from JSON by WebDecoder.
 */
package com.zw.common.domain.message;

/**
 * 与平台（CLBS）之间的消息
 */
public class Message {
    private MsgDesc desc;
    private Object data;

    public MsgDesc getDesc() {
        return desc;
    }

    public void setDesc(MsgDesc desc) {
        this.desc = desc;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

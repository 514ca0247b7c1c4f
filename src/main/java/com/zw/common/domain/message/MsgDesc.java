/*
 * Message description for Message; only the message ID is carried, as a nullable Integer.
 */
package com.zw.common.domain.message;

/**
 * 消息描述
 */
public class MsgDesc {
    private Integer msgID;

    public Integer getMsgID() {
        return msgID;
    }

    public void setMsgID(Integer msgID) {
        this.msgID = msgID;
    }
}

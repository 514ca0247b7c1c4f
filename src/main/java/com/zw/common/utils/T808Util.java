/*
 * Builds JT/T 808 outbound messages from a received message head. commonAck writes a 0x8001 reply
 * straight to the terminal's channel, and getToClbsT808Msg wraps a head and body into a platform
 * Message.
 */
package com.zw.common.utils;

import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.PlantGeAck;

import io.netty.channel.Channel;

public class T808Util {

    private T808Util() {
    }

    /**
     * 向终端下发平台通用应答（0x8001）
     *
     * @param channel 终端连接
     * @param head    应答的消息头
     * @param result  结果：0成功，1失败
     */
    public static void commonAck(Channel channel, T808MsgHead head, int result) {
        PlantGeAck ack = new PlantGeAck();
        // Echoing the received serial number and message ID lets the terminal match this reply to
        // its request.
        ack.setMsgSNACK(head.getMsgSN());
        ack.setMsgIDACK(head.getMsgID());
        ack.setRegRet(result);
        // The new head copies only the phone number, version and device type from the request; its
        // serial number is not set here.
        T808MsgHead ackHead = new T808MsgHead();
        ackHead.setMsgID(0x8001);
        ackHead.setMobile(head.getMobile());
        ackHead.setVersion(head.getVersion());
        ackHead.setDeviceType(head.getDeviceType());
        channel.writeAndFlush(new T808Message(ackHead, ack));
    }

    /**
     * 组装推送平台（CLBS）的消息
     */
    public static Message getToClbsT808Msg(T808MsgHead head, Object body) {
        MsgDesc desc = new MsgDesc();
        // The descriptor carries only the message ID, taken unchanged from the terminal's head.
        desc.setMsgID(head.getMsgID());
        Message message = new Message();
        message.setDesc(desc);
        message.setData(new T808Message(head, body));
        return message;
    }
}

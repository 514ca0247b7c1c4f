/*
 * Builds outbound JT/T 808 frames in two steps: getHeadBuf encodes a T808MsgHead, then getMsgBuf
 * appends the optional body, XORs all bytes into a check code, escapes every byte including the
 * check code, and adds the 0x7E tags. getMsgBuf releases its wrapper of the inputs, which also
 * releases headBuf and bodyBuf, so callers must not reuse them.
 */
package com.zw.common.protocol.t808.encode;

import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * JT/T 808 报文编码
 */
public class T808Encoder {

    private T808Encoder() {
    }

    /**
     * 消息头：有版本号时按2019版，有包总数时带分包项
     */
    public static ByteBuf getHeadBuf(T808MsgHead head) {
        // 21 is the largest header: 2 ID + 2 attribute + 1 version + 10 BCD mobile + 2 serial + 2
        // packet total + 2 packet number.
        ByteBuf buf = Unpooled.buffer(21);
        // The body length keeps only 10 bits, matching the 0x03FF mask in DeCodeHead.
        int attribute = head.getBodySize() & 0x03FF;
        if (head.getPackageSum() > 0) {
            attribute |= 0x2000;
        }
        // The version decides the layout and must agree with the 0x4000 bit DeCodeHead tests, or
        // the peer reads the mobile with the wrong width.
        if (head.getVersion() != null) {
            attribute |= 0x4000;
        }
        buf.writeShort(head.getMsgID());
        buf.writeShort(attribute);
        if (head.getVersion() != null) {
            buf.writeByte(head.getVersion());
            buf.writeBytes(CoderUtil.stringToBcd(head.getMobile(), 10));
        } else {
            buf.writeBytes(CoderUtil.stringToBcd(head.getMobile(), 6));
        }
        buf.writeShort(head.getMsgSN());
        if (head.getPackageSum() > 0) {
            buf.writeShort(head.getPackageSum());
            buf.writeShort(head.getPackageNO());
        }
        return buf;
    }

    /**
     * 消息头 + 消息体 + 校验码，转义后加首尾0x7E
     *
     * @param bodyBuf 消息体，可为null
     */
    public static ByteBuf getMsgBuf(ByteBuf headBuf, ByteBuf bodyBuf) {
        ByteBuf content = Unpooled.wrappedBuffer(bodyBuf == null ? new ByteBuf[]{headBuf} : new ByteBuf[]{headBuf, bodyBuf});
        // Initial capacity only; the buffer grows if escaping needs more room.
        ByteBuf msg = Unpooled.buffer(content.readableBytes() * 2 + 3);
        msg.writeByte(0x7E);
        byte check = 0;
        while (content.isReadable()) {
            byte b = content.readByte();
            // The check is taken over unescaped bytes, the same form T808Decoder.getEscapeBytes
            // verifies after it unescapes.
            check ^= b;
            writeEscaped(msg, b);
        }
        writeEscaped(msg, check);
        msg.writeByte(0x7E);
        content.release();
        return msg;
    }

    /**
     * 0x7E becomes 7D 02, 0x7D becomes 7D 01, and any other byte such as 0x30 is written
     * unchanged.
     */
    private static void writeEscaped(ByteBuf msg, byte b) {
        if (b == 0x7E || b == 0x7D) {
            msg.writeByte(0x7D);
            msg.writeByte(b == 0x7E ? 0x02 : 0x01);
        } else {
            msg.writeByte(b);
        }
    }
}

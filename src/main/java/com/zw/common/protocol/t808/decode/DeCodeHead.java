/*
 * Decodes a JT/T 808 header in the constructor, reading fields in wire order, and records whether
 * the bytes left match the declared body length. Reading consumes the header, so afterwards the
 * buffer's reader index sits at the start of the body, ready for a body decoder.
 */
package com.zw.common.protocol.t808.decode;

import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

/**
 * JT/T 808 消息头解码（2013版及带版本标识的2019版）
 */
public class DeCodeHead extends T808MsgHead {

    private final JttProtocolTypeEnum protocolType;

    private final boolean validity;

    public DeCodeHead(ByteBuf in, JttProtocolTypeEnum protocolType) {
        this.protocolType = protocolType;
        setDeviceType(protocolType.getType());
        setMsgID(CoderUtil.getShort(in));
        int attribute = CoderUtil.getShort(in);
        // The low 10 bits give the body length, 0 to 1023; attribute 0x2405 yields length 5 with
        // the subpackage bit 0x2000 set and the version bit 0x4000 clear.
        setBodySize(attribute & 0x03FF);
        if ((attribute & 0x4000) != 0) {
            // 2019版本标识：协议版本号 + BCD[10]手机号
            setVersion(CoderUtil.getByte(in));
            setMobile(CoderUtil.getBcdString(in, 10));
        } else {
            setMobile(CoderUtil.getBcdString(in, 6));
        }
        setMsgSN(CoderUtil.getShort(in));
        if ((attribute & 0x2000) != 0) {
            // 分包：包总数 + 包序号
            setPackageSum(CoderUtil.getShort(in));
            setPackageNO(CoderUtil.getShort(in));
        }
        // Taken after all header reads, so it counts only body bytes; one extra trailing byte or a
        // short body marks the header invalid.
        validity = in.readableBytes() == getBodySize();
    }

    /**
     * @return 剩余字节数与消息体长度一致
     */
    public boolean isValidity() {
        return validity;
    }

    public String getMsgIdHex() {
        return String.format("0x%04X", getMsgID());
    }

    public JttProtocolTypeEnum getProtocolType() {
        return protocolType;
    }
}

/*
 * Encodes the reissue request into a new big-endian heap buffer. For example, serial number 5, sum
 * 2 and IDs [3, 4] give 00 05 02 00 03 00 04, which is 7 bytes.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 补传分包请求（0x8003）：原始消息流水号 + 重传包总数 + 重传包序号列表
 */
public class EnReissueSubpackage extends AbstractT808EnCodeBody {

    private final ReissueSubpackage subpackage;

    public EnReissueSubpackage(ReissueSubpackage subpackage) {
        this.subpackage = subpackage;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeShort(subpackage.getInitialMsgSN());
        // The count comes from getSum, not from the list size, so the two must agree. writeByte
        // keeps only the low 8 bits, so 256 becomes 0.
        body.writeByte(subpackage.getSum());
        for (Integer id : subpackage.getReissueIDs()) {
            // Each ID keeps only its low 16 bits.
            body.writeShort(id);
        }
        return body;
    }
}

/*
 * Encodes an acknowledgement body from the held PlantGeAck into a new buffer; the setter can swap
 * the ack before getBuf is called.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * @ClassName EnPlantGeAck
 *
 */
public class EnPlantGeAck extends AbstractT808EnCodeBody {

    private PlantGeAck geAck;

    public EnPlantGeAck(PlantGeAck geAck) {
        this.geAck = geAck;
    }

    public PlantGeAck getGeAck() {
        return geAck;
    }

    public void setGeAck(PlantGeAck geAck) {
        this.geAck = geAck;
    }

    @Override
    public ByteBuf getBuf() {
        // Capacity 5 is two 2-byte shorts plus one byte, written big-endian in order: serial,
        // message ID, result.
        ByteBuf body = Unpooled.buffer(5);
        body.writeShort(geAck.getMsgSNACK());
        body.writeShort(geAck.getMsgIDACK());
        body.writeByte(geAck.getRegRet());
        return body;
    }


}

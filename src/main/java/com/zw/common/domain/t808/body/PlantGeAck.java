/*
 * General platform reply body: the serial number and message ID of the message being answered plus
 * a result code, all primitive ints that read as 0 when unset.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 平台通用应答（0x8001）
 */
public class PlantGeAck implements T808MsgBody {
    private int msgSNACK;
    private int msgIDACK;
    private int regRet;

    public int getMsgSNACK() {
        return msgSNACK;
    }

    public void setMsgSNACK(int msgSNACK) {
        this.msgSNACK = msgSNACK;
    }

    public int getMsgIDACK() {
        return msgIDACK;
    }

    public void setMsgIDACK(int msgIDACK) {
        this.msgIDACK = msgIDACK;
    }

    public int getRegRet() {
        return regRet;
    }

    public void setRegRet(int regRet) {
        this.regRet = regRet;
    }
}

/*
 * Plain header fields that DeCodeHead fills while decoding and T808Encoder.getHeadBuf reads while
 * encoding.
 */
package com.zw.common.domain.t808;

/**
 * JT/T 808 消息头
 */
public class T808MsgHead {
    private Integer msgID;
    private int msgSN;
    private String mobile;
    /**
     * DeCodeHead sets this from the protocol type passed to it, not from any wire field.
     */
    private Integer deviceType;
    /**
     * A null version selects the 2013 layout with a 6-byte BCD mobile; non-null selects the
     * version byte and a 10-byte mobile, in both the encoder and the decoder.
     */
    private Integer version;
    /**
     * Only the low 10 bits travel in the attribute word, so the encoder masks larger values: 1025
     * is written as 1.
     */
    private int bodySize;
    /**
     * A value above 0 makes the encoder set the subpackage bit and write packageSum and packageNO;
     * DeCodeHead leaves both at 0 when that bit is clear.
     */
    private int packageSum;
    private int packageNO;

    public Integer getMsgID() {
        return msgID;
    }

    public void setMsgID(Integer msgID) {
        this.msgID = msgID;
    }

    public int getMsgSN() {
        return msgSN;
    }

    public void setMsgSN(int msgSN) {
        this.msgSN = msgSN;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public int getBodySize() {
        return bodySize;
    }

    public void setBodySize(int bodySize) {
        this.bodySize = bodySize;
    }

    public int getPackageSum() {
        return packageSum;
    }

    public void setPackageSum(int packageSum) {
        this.packageSum = packageSum;
    }

    public int getPackageNO() {
        return packageNO;
    }

    public void setPackageNO(int packageNO) {
        this.packageNO = packageNO;
    }
}

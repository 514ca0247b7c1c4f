/*
 * Attachment upload request body naming the device and the attachment by string IDs.
 */
package com.zw.common.domain.t808.body.version19.beijing;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 北京--报警附件上传请求（0x1504）
 */
public class AlarmFileUpload implements T808MsgBody {
    private String deviceId;
    private String attachId;
    /**
     * type, dataLen and packCount are primitive ints, so an unset value reads as 0 rather than
     * null, unlike the String IDs above.
     */
    private int type;
    private int dataLen;
    private int packCount;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getPackCount() {
        return packCount;
    }

    public void setPackCount(int packCount) {
        this.packCount = packCount;
    }
}

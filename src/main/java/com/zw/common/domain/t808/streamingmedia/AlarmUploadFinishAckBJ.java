/*
 * Upload reply body: a file ID, a packet number, a status code, and a list of packet numbers to
 * resend, the same shape of list that ReissueSubpackage carries.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

import java.util.List;

/**
 * 北京--附件上传应答（0x9503）
 */
public class AlarmUploadFinishAckBJ implements T808MsgBody {
    private String fileId;
    private int packNo;
    private int status;
    /**
     * Null until set; packNo and status are primitives and read as 0 instead.
     */
    private List<Integer> resendNos;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getPackNo() {
        return packNo;
    }

    public void setPackNo(int packNo) {
        this.packNo = packNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Integer> getResendNos() {
        return resendNos;
    }

    public void setResendNos(List<Integer> resendNos) {
        this.resendNos = resendNos;
    }
}

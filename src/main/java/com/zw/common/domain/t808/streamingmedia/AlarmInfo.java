/*
 * Cached state for one alarm attachment, keyed by nothing in this class itself. It has the same
 * device ID, identification number and alarm number fields as AlarmEncosure and the same fileName,
 * fileType and fileSize fields as AlarmUploadMessage, with matching types, so values copy straight
 * across; it adds the terminal mobile, the attachment ID and a count.
 */
package com.zw.common.domain.t808.streamingmedia;

/**
 * 缓存的报警附件信息
 */
public class AlarmInfo {
    /**
     * Same String form as T808MsgHead.getMobile, which the decoder fills with digits read from
     * BCD.
     */
    private String mobile;
    private String deviceId;
    private String identificationNo;
    private String alarmNumber;
    private String attachId;
    private String fileName;
    private Integer fileType;
    private Long fileSize;
    /**
     * Boxed Integer, unlike the int count in AlarmSign, so it stays null until set and
     * auto-unboxing it before then throws NullPointerException.
     */
    private Integer count;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIdentificationNo() {
        return identificationNo;
    }

    public void setIdentificationNo(String identificationNo) {
        this.identificationNo = identificationNo;
    }

    public String getAlarmNumber() {
        return alarmNumber;
    }

    public void setAlarmNumber(String alarmNumber) {
        this.alarmNumber = alarmNumber;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}

/*
 * Holds an attachment upload result: the file's name, size and type, the alarm number and
 * attachment ID it belongs to, a result code and a resource URL. Every field is an object type, so
 * an unset field reads as null rather than 0. fileName, fileType and fileSize have the same types
 * as the matching fields in AlarmInfo and AlarmUploadFinish, so values copy across without
 * conversion.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 附件上传结果（推送平台的0x9212）
 */
public class DeviceGeAck implements T808MsgBody {
    private String fileName;
    private Long fileSize;
    private Integer result;
    private String alarmNumber;
    private String attachId;
    private Integer fileType;
    private String resourceUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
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

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }
}

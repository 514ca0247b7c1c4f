/*
 * File upload finished message body: the file's name, type and size plus a status code, all object
 * types that stay null when unset. The first three fields have the same names and types as in
 * AlarmUploadMessage, so a finished file can be matched against the announced one.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 文件上传完成消息（0x1212）
 */
public class AlarmUploadFinish implements T808MsgBody {
    private String fileName;
    private Integer fileType;
    private Long fileSize;
    private Integer status;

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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}

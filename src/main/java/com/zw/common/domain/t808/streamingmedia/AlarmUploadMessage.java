/*
 * File information upload body: a file's name, type code and size, all boxed so an unset field
 * reads null; fileSize is a Long so it can hold sizes beyond int range.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 文件信息上传（0x1211）
 */
public class AlarmUploadMessage implements T808MsgBody {
    private String fileName;
    private Integer fileType;
    private Long fileSize;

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
}

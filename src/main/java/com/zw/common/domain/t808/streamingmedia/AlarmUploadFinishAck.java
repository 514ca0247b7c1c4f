/*
 * Reply body for a finished upload: it echoes the file name and type, carries a result code, and
 * lists the UploadFilePackage segments, each an offset and a length, that need resending.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

import java.util.List;

/**
 * 文件上传完成消息应答（0x9212 / 0x8212）
 */
public class AlarmUploadFinishAck implements T808MsgBody {
    private String fileName;
    private Integer fileType;
    private int result;
    /**
     * packageSum and packages are independent; packageSum equals packages.size() only when whoever
     * fills the object sets both.
     */
    private int packageSum;
    private List<UploadFilePackage> packages;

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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getPackageSum() {
        return packageSum;
    }

    public void setPackageSum(int packageSum) {
        this.packageSum = packageSum;
    }

    public List<UploadFilePackage> getPackages() {
        return packages;
    }

    public void setPackages(List<UploadFilePackage> packages) {
        this.packages = packages;
    }
}

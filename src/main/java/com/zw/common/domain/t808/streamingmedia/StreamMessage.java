/*
 * Stream data message body for one chunk of a file. It carries the chunk bytes with their offset
 * and length, plus identifiers: file name, token, terminal ID, file ID and packet number, all
 * plain mutable fields.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 码流数据（0xFF01）
 */
public class StreamMessage implements T808MsgBody {
    private String fileName;
    /**
     * offset and streamLength are boxed Longs, null until set; streamLength is stored apart from
     * streaming, so it equals streaming.length only if the filler sets it that way.
     */
    private Long offset;
    private Long streamLength;
    /**
     * The setter stores and the getter returns the same array reference without copying, so a
     * change through either side is seen by the other.
     */
    private byte[] streaming;
    private String token;
    private String terminalId;
    private String fileId;
    private int packNo;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getOffset() {
        return offset;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public Long getStreamLength() {
        return streamLength;
    }

    public void setStreamLength(Long streamLength) {
        this.streamLength = streamLength;
    }

    public byte[] getStreaming() {
        return streaming;
    }

    public void setStreaming(byte[] streaming) {
        this.streaming = streaming;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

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
}

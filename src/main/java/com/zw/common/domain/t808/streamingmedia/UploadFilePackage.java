/*
 * Immutable resend segment, an offset and a length, both fixed at construction.
 */
package com.zw.common.domain.t808.streamingmedia;

/**
 * 需补传的数据段：偏移量 + 长度（DWORD）
 */
public class UploadFilePackage {
    private final int offset;
    private final int msgLength;

    public UploadFilePackage(long offset, long msgLength) {
        // The getters return int, so the long arguments are narrowed with a cast on the way in.
        this.offset = (int) offset;
        this.msgLength = (int) msgLength;
    }

    public int getOffset() {
        return offset;
    }

    public int getMsgLength() {
        return msgLength;
    }
}

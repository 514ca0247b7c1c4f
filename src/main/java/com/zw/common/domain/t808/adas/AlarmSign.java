/*
 * Alarm identification carried inside AlarmFileReq: an alarm ID string, a media type code, a file
 * data length and a count, held as plain mutable fields with no validation. The int fields read as
 * 0 until set.
 */
package com.zw.common.domain.t808.adas;

/**
 * 报警标识
 */
public class AlarmSign {
    private String alarmId;
    private int mediaType;
    private int fileDataLen;
    private int count;

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getFileDataLen() {
        return fileDataLen;
    }

    public void setFileDataLen(int fileDataLen) {
        this.fileDataLen = fileDataLen;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

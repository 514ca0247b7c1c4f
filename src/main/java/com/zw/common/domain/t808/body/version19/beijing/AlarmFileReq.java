/*
 * Attachment upload command body pairing a token string with the AlarmSign that identifies the
 * alarm; both are plain references that stay null until set.
 */
package com.zw.common.domain.t808.body.version19.beijing;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.adas.AlarmSign;

/**
 * 北京--报警附件上传指令（0x9502）
 */
public class AlarmFileReq implements T808MsgBody {
    private String token;
    private AlarmSign alarmSign;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public AlarmSign getAlarmSign() {
        return alarmSign;
    }

    public void setAlarmSign(AlarmSign alarmSign) {
        this.alarmSign = alarmSign;
    }
}

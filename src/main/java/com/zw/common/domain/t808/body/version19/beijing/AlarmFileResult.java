/*
 * Attachment upload result body: an ID string and an integer result code, which reads as 0 when
 * never set.
 */
package com.zw.common.domain.t808.body.version19.beijing;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 北京--报警附件上传结果（0x1503）
 */
public class AlarmFileResult implements T808MsgBody {
    private String id;
    private int result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}

/*
 * Attachment information message body: device ID, identification number, alarm number, a boxed
 * type code that stays null until set, and a list of Encosure entries with a separate count.
 */
package com.zw.common.domain.t808.streamingmedia;

import com.zw.common.domain.t808.T808MsgBody;

import java.util.List;

/**
 * 报警附件信息消息（0x1210）
 */
public class AlarmEncosure implements T808MsgBody {
    private String deviceId;
    private String identificationNo;
    private String alarmNumber;
    private Integer type;
    /**
     * encosureSize is a separate field from encosures; setting one does not change the other, so
     * the two agree only if whoever fills the object sets both consistently.
     */
    private int encosureSize;
    private List<Encosure> encosures;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getEncosureSize() {
        return encosureSize;
    }

    public void setEncosureSize(int encosureSize) {
        this.encosureSize = encosureSize;
    }

    public List<Encosure> getEncosures() {
        return encosures;
    }

    public void setEncosures(List<Encosure> encosures) {
        this.encosures = encosures;
    }
}

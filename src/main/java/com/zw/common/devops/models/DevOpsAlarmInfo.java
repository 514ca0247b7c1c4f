/*
 * Immutable pair of alarm text and integer type code, both fixed at construction, which DevOpsUtil
 * reads when it logs an alarm.
 */
package com.zw.common.devops.models;

/**
 * 运维告警信息
 */
public class DevOpsAlarmInfo {
    private final String text;
    private final int type;

    public DevOpsAlarmInfo(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}

/*
 * Holds integer alarm type codes for DevOpsAlarmInfo; the private constructor blocks
 * instantiation.
 */
package com.zw.common.devops;

/**
 * 运维告警类型
 */
public class DevopsConstant {

    /**
     * 数据堆积告警
     */
    public static final int WAIT_DATA_ALARM = 1;

    private DevopsConstant() {
    }
}

/*
 * Reports an operations alarm only by writing it to the log at warn level, tagged with the
 * caller's key plus the alarm's type code and text.
 */
package com.zw.common.devops;

import com.zw.common.devops.models.DevOpsAlarmInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 运维告警：写入告警日志
 */
@Component
public class DevOpsUtil {

    private static final Logger log = LoggerFactory.getLogger(DevOpsUtil.class);

    public void pushAlarmInfo(DevOpsAlarmInfo alarmInfo, String key) {
        log.warn("运维告警[{}]类型{}:{}", key, alarmInfo.getType(), alarmInfo.getText());
    }
}

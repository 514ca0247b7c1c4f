/*
 * Keeps alarm attachment records in one process-wide Caffeine cache keyed by file name; the cache
 * is static, so every instance of this bean shares it. An entry is dropped after 10 minutes with
 * no read or write, or by size once more than 10000 are held. put overwrites any existing entry,
 * get returns null when the key is absent or expired, and remove evicts at once.
 */
package com.zw.manager;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 报警附件信息管理类
 * 设定时间为最后一次操作时间
 * <p>
 *
 */
@Component
public class AlarmInfoManager {

    private static final Logger log = LoggerFactory.getLogger(AlarmInfoManager.class);

    private final static Integer caffeineSize = 10000;            // 报警信息缓存最大数量 （超过数据时自动有顺序的删除）

    private final static long validityTime = 10;                  // 无操作持续时间(分钟)

    /**
     * getIfPresent counts as an access, so each get restarts an entry's 10-minute timer;
     * recordStats only collects hit and miss counts.
     */
    private final static Cache<String, AlarmInfo> ALARM_INFO_CACHE = Caffeine.newBuilder()
            .maximumSize(caffeineSize)
            .expireAfterAccess(validityTime, TimeUnit.MINUTES)
            .recordStats()
            .build();

    /**
     * 添加缓存
     *
     * @param fileName  key
     * @param alarmInfo value缓存对象
     */
    public void put(String fileName, AlarmInfo alarmInfo) {
        AlarmInfo oldAlarmInfo = ALARM_INFO_CACHE.getIfPresent(fileName);
        // alarmInfo must be non-null because its getters are called. A different alarm number
        // under the same file name is only logged, and the new record still replaces the old one.
        // Objects.equals treats two null alarm numbers as equal.
        if (oldAlarmInfo != null && !Objects.equals(oldAlarmInfo.getAlarmNumber(), alarmInfo.getAlarmNumber())) {
            log.info("附件已被占用:{};old:{};new:{}", fileName, oldAlarmInfo.getAlarmNumber(), alarmInfo.getAlarmNumber());
        }
        // The caller's object is changed in place. Its file name is filled only when null, so a
        // name already set is kept even if it differs from the key.
        if (alarmInfo.getFileName() == null) {
            alarmInfo.setFileName(fileName);
        }
        ALARM_INFO_CACHE.put(fileName, alarmInfo);
    }

    /**
     * 获取缓存
     *
     * @param fileName key
     * @return value缓存对象
     */
    public AlarmInfo get(String fileName) {
        return ALARM_INFO_CACHE.getIfPresent(fileName);
    }

    /**
     * 删除缓存
     *
     * @param fileName key
     */
    public void remove(String fileName) {
        ALARM_INFO_CACHE.invalidate(fileName);
    }


}

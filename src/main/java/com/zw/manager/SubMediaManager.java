/*
 * Holds MediaPack objects under string keys in a Caffeine cache that is bounded by a configured
 * entry count and drops an entry after a configured number of minutes without reads or writes.
 * Callers store, fetch and invalidate packs through put, getData and remove. Every removal passes
 * through packRemoved, which logs size evictions and other automatic removals but stays silent for
 * explicit invalidation and replacement.
 */
package com.zw.manager;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.Scheduler;
import com.zw.domain.MediaPack;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 报警附件分包数据管理类
 * 时间及容量设置为平台配置。设定时间为最后一次操作时间
 * <p>
 *
 */
@Component
public class SubMediaManager {

    private final static Logger logger = LoggerFactory.getLogger(SubMediaManager.class);

    @Value("${system.waitAlarmFileSize}")
    private Integer caffeineSize = 500;            // 等待报警附件数量

    @Value("${system.waitAlarmVailTime}")
    private long validityTime = 5;                  // 无操作持续时间(分钟)

    private Cache<String, MediaPack> subPackageDataMap;

    @PostConstruct
    public void initData() {
        // This runs after Spring has injected both configured values, so the builder uses them and
        // not the field initializers; each get or put of a key restarts that entry's expiry timer.
        subPackageDataMap = Caffeine.newBuilder()
                .maximumSize(caffeineSize)
                .expireAfterAccess(validityTime, TimeUnit.MINUTES)
                .scheduler(Scheduler.systemScheduler())  // 到期即清除并记录日志
                .removalListener((key, data, cause) -> packRemoved((String) key, cause))
                .build();
    }

    private void packRemoved(String key, RemovalCause cause) {
        // A SIZE removal means the cache was full, so the log includes the configured limit.
        if (Objects.equals(cause.name(), "SIZE")) {
            logger.error("{}-{}超过限制报警附件数量（{}），自动清除", key, cause, caffeineSize);
            return;
        }
        // EXPLICIT comes from remove and REPLACED from put on an existing key, so neither is
        // logged; any other cause, such as expiry, is reported as an unfinished upload.
        if (Objects.equals(cause.name(), "EXPLICIT") || Objects.equals("REPLACED", cause.name())) {
            return;
        }
        logger.error("{}-{}未上传完成附件信息，自动清除", key, cause);
    }

    /**
     * 添加缓存
     *
     * @param key  key
     * @param data value缓存对象
     */
    public void put(String key, MediaPack data) {
        subPackageDataMap.put(key, data);
    }

    /**
     * 获取缓存
     *
     * @param key key
     * @return value缓存对象
     */
    public MediaPack getData(String key) {
        // Returns null when the key was never stored, was removed, or has expired.
        return subPackageDataMap.getIfPresent(key);
    }

    /**
     * 删除缓存
     *
     * @param key key
     */
    public void remove(String key) {
        subPackageDataMap.invalidate(key);
    }


}

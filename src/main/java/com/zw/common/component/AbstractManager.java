/*
 * Spring runs each subclass's cacheUselessClear through the scheduled wrapper, sixty seconds after
 * the previous run finishes.
 */
package com.zw.common.component;

import org.springframework.scheduling.annotation.Scheduled;

/**
 * 缓存管理：定时清理无用缓存
 */
public abstract class AbstractManager {

    public abstract void cacheUselessClear();

    @Scheduled(fixedDelay = 60000)
    public void scheduleCacheUselessClear() {
        cacheUselessClear();
    }
}

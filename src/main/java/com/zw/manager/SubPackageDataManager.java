/*
 * Holds, per key, a sub-package payload and a message serial number in two static caches with the
 * same limits. Because of expireAfterWrite, an entry lives at most ten minutes after its last put.
 * put and remove update both caches together.
 */
package com.zw.manager;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.zw.common.domain.device.t808.SubPackageData;

import java.util.concurrent.TimeUnit;

public class SubPackageDataManager {

    // 数据缓存。最大容量5000，10分钟无操作删除，写10分钟后删除
    private final static Cache<String, SubPackageData> dataCache = Caffeine.newBuilder()
            .maximumSize(5000L)
            .expireAfterAccess(10L, TimeUnit.MINUTES)
            .expireAfterWrite(10L, TimeUnit.MINUTES)
            .build();

    // 协议流水号缓存。最大容量5000，10分钟无操作删除，写10分钟后删除
    private final static Cache<String, Integer> msgSNCache = Caffeine.newBuilder()
            .maximumSize(5000L)
            .expireAfterAccess(10L, TimeUnit.MINUTES)
            .expireAfterWrite(10L, TimeUnit.MINUTES)
            .build();

    /**
     * synchronized pairs the two writes only against other put calls. remove and the getters do
     * not take this lock.
     */
    public static synchronized void put(String key, int msgSN, SubPackageData data) {
        dataCache.put(key, data);
        msgSNCache.put(key, msgSN);
    }

    public static Integer getInitMsgSN(String key) {
        // get with a loader stores 0 when the key is absent, so later calls see that 0 until put
        // replaces it.
        return msgSNCache.get(key, k -> 0);
    }

    public static SubPackageData getData(String key) {
        return dataCache.getIfPresent(key);
    }

    public static void remove(String key) {
        dataCache.invalidate(key);
        msgSNCache.invalidate(key);
    }


}

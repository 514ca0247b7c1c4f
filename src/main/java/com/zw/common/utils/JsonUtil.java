/*
 * Converts loosely typed platform payloads into a requested entity class using fastjson2.
 */
package com.zw.common.utils;

import com.alibaba.fastjson2.JSON;

public class JsonUtil {

    private JsonUtil() {
    }

    /**
     * 已是该类型时直接返回，否则按JSON转换（平台消息中的JSONObject转为实体）
     */
    public static <T> T cast(Object obj, Class<T> clazz) {
        // Null also passes through here, because clazz.cast(null) returns null rather than
        // attempting a conversion.
        if (obj == null || clazz.isInstance(obj)) {
            return clazz.cast(obj);
        }
        return JSON.to(clazz, obj);
    }
}

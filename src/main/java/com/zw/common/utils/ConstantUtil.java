package com.zw.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantUtil {

    private static final Logger log = LoggerFactory.getLogger(ConstantUtil.class);

    private ConstantUtil() {
    }

    /**
     * 记录连接异常
     *
     * @param service 服务名称
     * @param channel 连接
     * @param cause   异常
     */
    public static void linkErrorColse(String service, String channel, Throwable cause) {
        log.error("{}连接异常:{}", service, channel, cause);
    }
}

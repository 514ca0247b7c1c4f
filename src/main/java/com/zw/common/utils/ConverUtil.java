/*
 * Formats raw message bytes, or a Netty buffer's readable bytes, as a hexadecimal string for
 * logging, delegating the formatting to CoderUtil.
 */
package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/**
 * 报文转十六进制字符串（打印日志用）
 */
public class ConverUtil {

    private ConverUtil() {
    }

    public static String getHexBytes(byte[] bytes) {
        return CoderUtil.getHexBytes(bytes);
    }

    /**
     * 不改变readerIndex
     */
    public static String getHexBuf(ByteBuf buf) {
        return CoderUtil.getHexBytes(ByteBufUtil.getBytes(buf));
    }
}

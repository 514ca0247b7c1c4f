package com.zw.common.domain.t808;

/**
 * JT/T 808 消息体标识
 */
public interface T808MsgBody {
}

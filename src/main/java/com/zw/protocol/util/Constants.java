/*
 * Holds a Netty channel attribute key for an integer decode state.
 */
package com.zw.protocol.util;

import io.netty.util.AttributeKey;

public class Constants {
    public static final AttributeKey<Integer>   DECODE_STATE = AttributeKey.newInstance("DECODE_STATE");
}

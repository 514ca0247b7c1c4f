/*
 * Base for body decoders: subclasses return the decoded body, and discardBuf drops one reference
 * from the input buffer once decoding is done.
 */
package com.zw.common.protocol.t808.decode;

import com.zw.common.domain.t808.T808MsgBody;

import io.netty.buffer.ByteBuf;
import io.netty.util.ReferenceCountUtil;

/**
 * 消息体解码
 */
public abstract class AbstractDeCodeBody {

    public abstract T808MsgBody getBody();

    /**
     * 释放已解码的数据
     */
    public void discardBuf(ByteBuf in) {
        // Decrements the reference count once; releasing the same buffer again throws
        // IllegalReferenceCountException.
        ReferenceCountUtil.release(in);
    }
}

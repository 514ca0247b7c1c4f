/*
 * Each incoming frame is checked against maxFrameLength, then read as UTF-8 text and bound to
 * Message by fastjson2, and the result is passed to the next handler.
 */
package com.zw.common.protocol.web;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.message.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.TooLongFrameException;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 平台链路解码：已去掉4字节长度的一帧UTF-8 JSON转为Message
 */
public class WebDecoder extends MessageToMessageDecoder<ByteBuf> {

    private final int maxFrameLength;

    public WebDecoder(int maxFrameLength) {
        this.maxFrameLength = maxFrameLength;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // The size check runs first, so an oversized frame fails without being converted or
        // parsed; the base decoder releases the input buffer after decode returns, so it is not
        // released here.
        if (in.readableBytes() > maxFrameLength) {
            throw new TooLongFrameException("帧长度超过" + maxFrameLength);
        }
        out.add(JSON.parseObject(in.toString(StandardCharsets.UTF_8), Message.class));
    }
}

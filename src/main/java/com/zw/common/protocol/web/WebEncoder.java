/*
 * Serializes any outbound object to JSON bytes with fastjson2 and writes them behind a four-byte
 * big-endian length: a 12-byte JSON gives 00 00 00 0C followed by the bytes.
 */
package com.zw.common.protocol.web;

import com.alibaba.fastjson2.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 平台链路编码：4字节长度（大端） + UTF-8 JSON
 */
public class WebEncoder extends MessageToByteEncoder<Object> {

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) {
        byte[] json = JSON.toJSONBytes(msg);
        out.writeInt(json.length);
        out.writeBytes(json);
    }
}

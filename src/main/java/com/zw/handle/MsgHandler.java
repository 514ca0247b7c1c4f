/*
 * Handles decoded T808 messages from a Netty channel; channelClosed is an optional hook that does
 * nothing by default.
 */
package com.zw.handle;

import com.zw.common.domain.t808.T808Message;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

public interface MsgHandler {
    void handle(ChannelHandlerContext ctx, T808Message msg);

    default void channelClosed(Channel channel){
    }
}

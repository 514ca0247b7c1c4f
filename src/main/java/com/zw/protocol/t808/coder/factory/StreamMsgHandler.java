/*
 * Inbound end of the attachment-channel pipeline: each decoded T808Message is handed to the shared
 * MsgHandler, and the handler is told when the channel goes inactive. A failure while handling a
 * read is reported through ConstantUtil.linkErrorColse without closing the channel. An exception
 * that reaches exceptionCaught, or an idle-state event, closes the channel.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.utils.ConstantUtil;
import com.zw.handle.MsgHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

public class StreamMsgHandler extends ChannelInboundHandlerAdapter {
    private final MsgHandler handler;

    public StreamMsgHandler(MsgHandler handler) {
        this.handler = handler;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Null reads are dropped before the cast and the release.
        if (msg == null) {
            return;
        }
        try {
            T808Message message = (T808Message) msg;
            handler.handle(ctx, message);
        } catch (Exception e) {
            ConstantUtil.linkErrorColse("附件服务", ctx.channel().toString(), e);
        } finally {
            // Release runs whether or not handling succeeded; ReferenceCountUtil does nothing for
            // objects that are not reference-counted.
            ReferenceCountUtil.release(msg);
        }
    }

    /**
     * @param context context
     * @param cause   cause
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        ConstantUtil.linkErrorColse("附件服务", context.channel().toString(), cause);
        context.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        handler.channelClosed(ctx.channel());
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof IdleStateEvent) {
            ctx.close();
        }
    }


}

/*
 * Netty inbound handler for web connections: each decoded inbound object is cast to a Message and
 * handed, with its context, to the WebServerHandler passed in at construction. The reference is
 * always released afterwards. Exceptions are logged and close the channel, an inactive channel is
 * removed from WebClientManager, and a writer-idle event closes the connection.
 */
package com.zw.protocol.web.server;

import com.zw.common.domain.message.Message;
import com.zw.common.utils.ConstantUtil;
import com.zw.handle.WebServerHandler;
import com.zw.manager.WebClientManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebHandler extends ChannelInboundHandlerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(WebHandler.class);
    private final WebServerHandler handler;

    public WebHandler(WebServerHandler handler) {
        this.handler = handler;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        try {
            // A non-Message object throws ClassCastException here, but the finally block still
            // releases it.
            Message message = (Message) msg;
            handler.handle(ctx, message);
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) {
        ConstantUtil.linkErrorColse("附件服务(WEB)", context.channel().toString(), cause);
        context.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        // Removal is keyed by the remote address's toString form.
        WebClientManager.removeClient(ctx.channel().remoteAddress().toString());
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // Only writer-idle closes the channel; reader-idle and all-idle events are ignored,
            // and no event is passed further down the pipeline.
            if (e.state() == IdleState.WRITER_IDLE) {
                ctx.close();
                LOG.info("{}---No data was sent for a while.write time out... ...", ctx.channel().remoteAddress());
            }
        }
    }
}

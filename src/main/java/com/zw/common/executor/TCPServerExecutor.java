/*
 * Starts a Netty NIO TCP server on one port: a single boss thread accepts connections and a worker
 * group serves them. Each accepted channel gets the given send and receive buffer sizes, Nagle
 * disabled, and the caller's initializer for its pipeline. start returns once the bind has
 * finished; on failure it shuts both groups down and rethrows.
 */
package com.zw.common.executor;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP服务端（Netty NIO）
 */
public class TCPServerExecutor {

    private static final Logger log = LoggerFactory.getLogger(TCPServerExecutor.class);

    /**
     * 绑定端口，绑定成功后返回，失败时抛出异常
     */
    public void start(int port, int soSndbuf, int soRcvbuf, ChannelInitializer<SocketChannel> initializer) throws InterruptedException {
        EventLoopGroup bossGroup = new NioEventLoopGroup(1);
        EventLoopGroup workerGroup = new NioEventLoopGroup();
        try {
            // bind(port).sync() blocks until the bind completes and throws if it failed, which
            // routes a port already in use into the catch. On success both groups keep running
            // after start returns.
            new ServerBootstrap()
                    .group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childOption(ChannelOption.SO_SNDBUF, soSndbuf)
                    .childOption(ChannelOption.SO_RCVBUF, soRcvbuf)
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    .childHandler(initializer)
                    .bind(port).sync();
            log.info("TCP服务器[{}]启动成功", port);
        } catch (Exception e) {
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            // Catching Exception while declaring only InterruptedException compiles because of
            // Java's precise rethrow: the try body can throw no other checked exception.
            throw e;
        }
    }
}

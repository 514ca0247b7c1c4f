/*
 * Runs at startup after runners with a lower order, such as WebServerStart at 10, and opens one
 * TCP listener per protocol variant, each on a port from StreamConfig. Every connection gets a
 * Netty pipeline that splits incoming bytes by protocol type, encodes outbound messages, tracks
 * read idleness and passes messages to a StreamMsgHandler. The BEI_JIN_2019 port goes through
 * startBJ, which omits the Stream808Decoder stage and uses msgHandlerBJ. All other ports share
 * start and msgHandlerCommon.
 */
package com.zw.protocol.server.start;

import com.zw.common.executor.TCPServerExecutor;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.config.StreamConfig;
import com.zw.handle.MsgHandler;
import com.zw.protocol.t808.coder.factory.Stream808Decoder;
import com.zw.protocol.t808.coder.factory.StreamDataDecoder;
import com.zw.protocol.t808.coder.factory.StreamEncoder;
import com.zw.protocol.t808.coder.factory.StreamMsgHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 音视频 数据接收 -- 端口监听类
 */
@Component
@Order(20)
public class StreamStart implements ApplicationRunner {

    private final static Logger log = LoggerFactory.getLogger(StreamStart.class);

    @Autowired
    private StreamConfig streamConfig;

    /**
     * Both fields have type MsgHandler. When several MsgHandler beans exist, Spring uses the field
     * name to choose which one each field receives.
     */
    @Autowired
    private MsgHandler msgHandlerCommon;

    @Autowired
    private MsgHandler msgHandlerBJ;

    public void start(int port, JttProtocolTypeEnum protocolType) {
        // initChannel runs once per accepted connection, so each channel gets its own decoder and
        // handler instances, while protocolType is fixed for the port. Inbound data passes
        // dataDecoder, then 808Decoder, then the idle handler, then StreamMsgHandler; outbound
        // writes pass through the encoder.
        ChannelInitializer<SocketChannel> channelInitializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel channel) {
                // 数据包按照 协议类型拆分
                channel.pipeline()
                        .addLast("dataDecoder", new StreamDataDecoder(protocolType))
                        .addLast("808Decoder", new Stream808Decoder(protocolType))
                        .addLast("encoder", new StreamEncoder())
                        .addLast("idleStateHandler", new IdleStateHandler(streamConfig.getReaderIdleTimeSeconds(), 0, 0))
                        .addLast(new StreamMsgHandler(msgHandlerCommon));
            }
        };
        try {
            TCPServerExecutor server = new TCPServerExecutor();
            // Socket send and receive buffer sizes come from StreamConfig and are the same for
            // every port.
            server.start(port, streamConfig.getStreamSoSndbuf(), streamConfig.getStreamSoRcvbuf(), channelInitializer);
        } catch (Exception e) {
            // Any exception is caught here, so a failed port is logged and the next call in run
            // still executes. The message names the 2013 protocol whatever protocolType this port
            // uses.
            log.error("交通部JT/T808-2013-服务器启动[{}]失败", port, e);
        }
    }


    /**
     * Same as start, except the pipeline skips Stream808Decoder, so StreamMsgHandler receives what
     * StreamDataDecoder emits, and messages go to msgHandlerBJ.
     */
    public void startBJ(int port, JttProtocolTypeEnum protocolType) {
        ChannelInitializer<SocketChannel> channelInitializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel channel) {
                // 数据包按照 协议类型拆分
                channel.pipeline()
                        .addLast("dataDecoder", new StreamDataDecoder(protocolType))
                        .addLast("encoder", new StreamEncoder())
                        .addLast("idleStateHandler", new IdleStateHandler(streamConfig.getReaderIdleTimeSeconds(), 0, 0))
                        .addLast(new StreamMsgHandler(msgHandlerBJ));
            }
        };
        try {
            TCPServerExecutor server = new TCPServerExecutor();
            server.start(port, streamConfig.getStreamSoSndbuf(), streamConfig.getStreamSoRcvbuf(), channelInitializer);
        } catch (Exception e) {
            log.error("交通部JT/T808-2013-服务器启动[{}]失败", port, e);
        }
    }

    @Override
    public void run(ApplicationArguments applicationArguments) {
        // Listeners are started one after another in this order. Each call catches its own
        // failure, so one bad port does not stop the rest.
        start(streamConfig.getStreamPortCurrency(), JttProtocolTypeEnum.BASE_2013);  // 通标
        start(streamConfig.getStreamPortZhongWei(), JttProtocolTypeEnum.ZHONG_WEI_2019);  // 中位
        startBJ(streamConfig.getStreamPortBeiJing(), JttProtocolTypeEnum.BEI_JIN_2019);  // 北京
        start(streamConfig.getStreamPortHeiLongJiang(), JttProtocolTypeEnum.HEI_LONG_JIANG_2019);  // 黑龙江
        start(streamConfig.getGuangZhou(), JttProtocolTypeEnum.GUANG_DONG_2019);  // 广东协议
        start(streamConfig.getSiChuan2019(), JttProtocolTypeEnum.SI_CHUAN_2019);  // 四川协议
    }



}

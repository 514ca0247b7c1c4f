/*
 * Runs at startup with order 10, ahead of StreamStart, and opens a TCP server on fixed port 9094.
 * Each message is framed by a 4-byte length prefix before WebDecoder and WebHandler see it. It
 * then starts two background workers on the shared executor pool: one built from WebClientManager
 * and WebQueue, and one from FastdfsQueue and FastdfsClient. The server start is wrapped in a
 * catch, so the workers are launched even if the port fails to open.
 */
package com.zw.protocol.server.start;

import com.zw.common.executor.TCPServerExecutor;
import com.zw.common.protocol.web.WebDecoder;
import com.zw.common.protocol.web.WebEncoder;
import com.zw.config.StreamConfig;
import com.zw.handle.WebServerHandler;
import com.zw.manager.WebClientManager;
import com.zw.protocol.util.FastdfsClient;
import com.zw.protocol.web.server.WebHandler;
import com.zw.queue.FastdfsQueue;
import com.zw.queue.WebQueue;
import com.zw.work.FastdfsWorker;
import com.zw.work.WebWorker;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * WEB -- 端口监听类
 */
@Component
@Order(10)
public class WebServerStart implements ApplicationRunner {

    private final static Logger log = LoggerFactory.getLogger(WebServerStart.class);

    @Autowired
    private WebServerHandler webServerHandler;

    @Autowired
    StreamConfig streamConfig;

    @Autowired
    private WebClientManager webClientManager;

    @Autowired
    private WebQueue webQueue;

    @Autowired
    private FastdfsQueue fastdfsQueue;

    @Autowired
    private FastdfsClient fastdfsClient;

    @Autowired
    private F3ExecutorPoolCom f3ExecutorPoolCom;


    @Override
    public void run(ApplicationArguments applicationArguments) {
        ChannelInitializer<SocketChannel> channelInitializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel channel) {
                channel.pipeline()
                        // 数据包按照 4字节长度字段 拆分
                        .addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4))
                        .addLast(new WebDecoder(Integer.MAX_VALUE))
                        .addLast(new WebEncoder())
                        .addLast("idleStateHandler", new IdleStateHandler(streamConfig.getReaderIdleTimeSeconds(), 0, 0))
                        .addLast(new WebHandler(webServerHandler));
            }
        };
        try {
            TCPServerExecutor server = new TCPServerExecutor();
            // The port is hard-coded here, while the buffer sizes come from the same StreamConfig
            // settings as the stream listeners.
            server.start(9094, streamConfig.getStreamSoSndbuf(), streamConfig.getStreamSoRcvbuf(), channelInitializer);
        } catch (Exception e) {
            log.error("服务器启动失败", e);
        }

        WebWorker webWorker = new WebWorker(webClientManager, webQueue);
        f3ExecutorPoolCom.getF3ExecutorPool().executeRunnable("WEB服务器数据推送-worker", webWorker);

        // The suffix makes the name end in "-1"; only one storage worker is created.
        String workerName = "FASTDFS存储-worker-" + 1;  // 启动一个线程进行存储
        FastdfsWorker fastdfsWorker = new FastdfsWorker(workerName, webClientManager, fastdfsQueue, fastdfsClient);
        f3ExecutorPoolCom.getF3ExecutorPool().executeRunnable(workerName, fastdfsWorker);
        log.info("WEB服务器数据推送-worker、{}已启动", workerName);
    }


}

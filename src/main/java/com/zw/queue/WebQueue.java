/*
 * Buffers outgoing platform messages in a blocking queue: producers call sendMsg, and a consumer
 * blocks in getMsg until a message arrives.
 */
package com.zw.queue;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class WebQueue {

    private static final Logger logger = LoggerFactory.getLogger(WebQueue.class);

    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();

    /**
     * Spring can still create the bean through this private constructor.
     */
    private WebQueue() {

    }

    public Object getMsg() throws InterruptedException {
        return queue.take();
    }

    public void sendMsg(Object msg) {
        try {
            // Once the queue holds over 20000 entries, the oldest message is dropped before each
            // add.
            if (queue.size() > 20000) {
                queue.remove();
            }
            queue.put(msg);
        } catch (Exception ex) {
            logger.error("添加推送平台消息到发送队列失败", ex);
        }
    }

    public Integer getQueueSize() {
        return queue.size();
    }

}

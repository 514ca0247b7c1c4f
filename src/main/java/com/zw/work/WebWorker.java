/*
 * Forwards each queued message to the web client named by its clientId, with the payload taken
 * from "data". When the send returns 1, the message goes back to the tail of the queue and the
 * thread pauses for 200 microseconds. Any other result ends that message's handling.
 */
package com.zw.work;

import com.alibaba.fastjson2.JSONObject;
import com.zw.manager.WebClientManager;
import com.zw.queue.WebQueue;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebWorker implements Runnable {
    private Logger log = LoggerFactory.getLogger(WebWorker.class);
    private WebQueue queue;
    private WebClientManager webClientManager;

    public WebWorker(WebClientManager webClientManager, WebQueue queue) {
        this.queue = queue;
        this.webClientManager = webClientManager;
    }

    @Override
    public void run() {
        Integer result = -1;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                JSONObject msg = (JSONObject) queue.getMsg();
                String clientId = msg.getString("clientId");
                result = webClientManager.sendMsgToClient(clientId, msg.get("data"));
                if (result == 1) {
                    queue.sendMsg(msg);
                    TimeUnit.MICROSECONDS.sleep(200L);
                }
            } catch (InterruptedException e) {
                // Restoring the interrupt flag stops the loop at its next check.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                log.error("WEB发送数据出错:{}", e.getMessage(), e);
            }
        }
    }
}

/*
 * Takes multimedia messages from FastdfsQueue and uploads each payload to the file store. After a
 * successful upload it builds an acknowledgement with ID 0x9212 from the message's header and
 * sends it to all web clients. An empty URL keeps the same message and retries it after one
 * second. Any other exception logs the error, writes its text to FastdfsQueue.fastdfsErr for the
 * backlog alarm and drops the message.
 */
package com.zw.work;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.utils.T808Util;
import com.zw.manager.WebClientManager;
import com.zw.protocol.util.FastdfsClient;
import com.zw.queue.FastdfsQueue;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastdfsWorker implements Runnable {
    private final static Logger log = LoggerFactory.getLogger(FastdfsWorker.class);

    private final FastdfsQueue queue;
    private final String threadName;
    private final FastdfsClient fastdfsClient;
    private final WebClientManager webClientManager;

    public FastdfsWorker(String threadName, WebClientManager webClientManager, FastdfsQueue queue, FastdfsClient fastdfsClient) {
        this.queue = queue;
        this.threadName = threadName;
        this.webClientManager = webClientManager;
        this.fastdfsClient = fastdfsClient;
    }

    @Override
    public void run() {
        // Kept across iterations, so a failed upload retries this message instead of taking a new
        // one.
        JSONObject msg = null;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (msg == null) {
                    msg = queue.getMsg();
                }
                byte[] bytes = msg.getBytes("bytes");
                int fileSize = bytes.length;
                DeviceGeAck deviceGeAck = new DeviceGeAck();
                String fileName = msg.getString("fileName");
                deviceGeAck.setFileName(fileName);
                deviceGeAck.setFileSize((long) fileSize);
                deviceGeAck.setResult(0);
                deviceGeAck.setAlarmNumber(msg.getString("alarmNumber"));
                deviceGeAck.setAttachId(msg.getString("attachId"));
                deviceGeAck.setFileType(msg.getInteger("fileType"));
                int type = deviceGeAck.getFileType();
                // The file type picks the extension: 0 jpg, 1 MP3, 2 MP4, 3 bin, and any other
                // value txt. For example, fileType 2 uploads as "MP4".
                String suffix = type == 0 ? "jpg" : type == 1 ? "MP3" : type == 2 ? "MP4" : type == 3 ? "bin" : "txt";
                String resourceUrl = fastdfsClient.uploadFile(threadName, fileName, bytes, fileSize, suffix);
                // An empty URL counts as a storage failure: msg stays set, and the one-second
                // pause limits the retry rate.
                if (resourceUrl.isEmpty()) {
                    TimeUnit.SECONDS.sleep(1L);
                } else {
                    log.info("附件[{}]保存成功，URL：{}，发送9212到CLBS", fileName, resourceUrl);
                    deviceGeAck.setResourceUrl(resourceUrl);
                    T808MsgHead t808MsgHead = (T808MsgHead) msg.get("msgHead");
                    t808MsgHead.setMsgID(0x9212);
                    webClientManager.sendMsgToAll(T808Util.getToClbsT808Msg(t808MsgHead, deviceGeAck));
                    // Clearing msg lets the next pass take a new item, and clearing the shared
                    // error text keeps the old cause out of later backlog alarms.
                    msg = null;
                    FastdfsQueue.fastdfsErr = "";
                }
            } catch (InterruptedException e) {
                // Restoring the interrupt flag ends the while loop at its next check and abandons
                // any message still held.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                log.error("FastDFS存储异常", e);
                FastdfsQueue.fastdfsErr = e.getMessage();
                // 无法处理的消息丢弃，不再反复重试
                msg = null;
            }
        }
    }
}

/*
 * Tests the FastDFS queue and worker on their own, without a Spring context. The queue is built by
 * reflection with a mocked DevOpsUtil, and the worker runs on a daemon thread with a mocked
 * storage client and a mocked platform sender. The tests check that the backlog alarm fires at the
 * 1001st waiting file and that an empty upload result is retried, with the later path reaching the
 * platform notice. They also check that a message lacking fileType does not stop the next one
 * being stored. fastdfsErr is static and shared, so tests reset it or stop their worker.
 */
package com.zw;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.devops.DevOpsUtil;
import com.zw.common.devops.DevopsConstant;
import com.zw.common.devops.models.DevOpsAlarmInfo;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.manager.WebClientManager;
import com.zw.protocol.util.FastdfsClient;
import com.zw.queue.FastdfsQueue;
import com.zw.work.FastdfsWorker;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.BeanUtils;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * FastDFS存储：堆积告警与失败重试
 */
class StorageTest {

    private static FastdfsQueue queue(DevOpsUtil devOpsUtil) {
        // Built without Spring, so devOpsUtil has to be set by field name.
        FastdfsQueue queue = BeanUtils.instantiateClass(FastdfsQueue.class);
        ReflectionTestUtils.setField(queue, "devOpsUtil", devOpsUtil);
        return queue;
    }

    /**
     * The message carries the fields the worker reads; the head is an empty T808MsgHead.
     */
    private static JSONObject file(String fileName) {
        JSONObject msg = new JSONObject();
        msg.put("fileName", fileName);
        msg.put("bytes", new byte[]{1, 2, 3});
        msg.put("alarmNumber", "ALARM-1");
        msg.put("fileType", 0);
        msg.put("msgHead", new T808MsgHead());
        return msg;
    }

    @Test
    void backlogAlarmIsRaisedOnlyPastOneThousandWaitingFiles() {
        DevOpsUtil devOpsUtil = mock(DevOpsUtil.class);
        FastdfsQueue queue = queue(devOpsUtil);
        // This static error text is expected to appear in the alarm text.
        FastdfsQueue.fastdfsErr = "tracker不可用";
        for (int i = 0; i < 1000; i++) {
            queue.sendMsg(file(i + ".jpg"));
        }
        // 1000 waiting files are still within the limit.
        verify(devOpsUtil, never()).pushAlarmInfo(any(), anyString());
        queue.sendMsg(file("1000.jpg"));
        ArgumentCaptor<DevOpsAlarmInfo> alarm = ArgumentCaptor.forClass(DevOpsAlarmInfo.class);
        verify(devOpsUtil).pushAlarmInfo(alarm.capture(), eq("fastdfs_queue"));
        assertEquals(DevopsConstant.WAIT_DATA_ALARM, alarm.getValue().getType());
        // The text must carry both the count 1001 and the stored error.
        assertTrue(alarm.getValue().getText().contains("1001") && alarm.getValue().getText().contains("tracker不可用"));
        // Reset because the field is static and would carry over into other tests.
        FastdfsQueue.fastdfsErr = "";
    }

    @Test
    void failedUploadIsKeptAndStoredOnTheNextTry() throws Exception {
        FastdfsQueue queue = queue(mock(DevOpsUtil.class));
        FastdfsClient client = mock(FastdfsClient.class);
        WebClientManager webClientManager = mock(WebClientManager.class);
        when(client.uploadFile(anyString(), eq("retry.jpg"), any(), anyLong(), eq("jpg")))
                .thenReturn("", "group1/M00/00/00/retry.jpg");
        queue.sendMsg(file("retry.jpg"));
        // The worker gets its own thread, made a daemon so that a worker still running cannot keep
        // the JVM alive.
        Thread worker = new Thread(new FastdfsWorker("FASTDFS存储-worker-test", webClientManager, queue, client));
        worker.setDaemon(true);
        worker.start();
        ArgumentCaptor<Message> notice = ArgumentCaptor.forClass(Message.class);
        // Waits up to 5 s for the notice that follows a successful store.
        verify(webClientManager, timeout(5000)).sendMsgToAll(notice.capture());
        verify(client, times(2)).uploadFile(anyString(), eq("retry.jpg"), any(), anyLong(), eq("jpg"));
        DeviceGeAck ack = (DeviceGeAck) ((T808Message) notice.getValue().getData()).getMsgBody();
        assertEquals("group1/M00/00/00/retry.jpg", ack.getResourceUrl());
        assertEquals(0x9212, notice.getValue().getDesc().getMsgID());
        // 停止worker，免得它清空其它用例设置的fastdfsErr
        worker.interrupt();
        worker.join();
    }

    @Test
    void messageThatCannotBeStoredIsDroppedAndTheNextIsStored() throws Exception {
        FastdfsQueue queue = queue(mock(DevOpsUtil.class));
        FastdfsClient client = mock(FastdfsClient.class);
        WebClientManager webClientManager = mock(WebClientManager.class);
        when(client.uploadFile(anyString(), anyString(), any(), anyLong(), anyString())).thenReturn("group1/M00/00/00/next.jpg");
        JSONObject noType = file("no-type.jpg");
        // Without fileType this message cannot be stored, and the next one must still go through.
        noType.remove("fileType");
        queue.sendMsg(noType);
        queue.sendMsg(file("next.jpg"));
        Thread worker = new Thread(new FastdfsWorker("FASTDFS存储-worker-test", webClientManager, queue, client));
        worker.setDaemon(true);
        worker.start();
        // The stub returns next.jpg's path for any call, so the check is that next.jpg itself
        // reaches uploadFile with extension jpg.
        verify(client, timeout(5000)).uploadFile(anyString(), eq("next.jpg"), any(), anyLong(), eq("jpg"));
        verify(webClientManager, timeout(5000)).sendMsgToAll(any());
        worker.interrupt();
        worker.join();
    }
}

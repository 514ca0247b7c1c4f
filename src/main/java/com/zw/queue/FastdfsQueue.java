/*
 * Buffers multimedia payloads awaiting storage in an unbounded blocking queue: sendMsg adds items,
 * and getMsg blocks until one can be taken. Each put raises a running count. While the backlog
 * stays above the alarm threshold, each put also pushes an operations alarm that carries the
 * backlog size and any error text the storage workers last left in fastdfsErr.
 */
package com.zw.queue;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.component.AbstractManager;
import com.zw.common.devops.DevOpsUtil;
import com.zw.common.devops.DevopsConstant;
import com.zw.common.devops.models.DevOpsAlarmInfo;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FastdfsQueue extends AbstractManager {
    Logger logger = LoggerFactory.getLogger(FastdfsQueue.class);
    /**
     * Running total of accepted messages, used only in the debug log; it restarts at 0 once it
     * passes Integer.MAX_VALUE.
     */
    private Long revCount = 0l;
    private Integer alarmCount = 1000; //告警数量
    @Autowired
    private DevOpsUtil devOpsUtil;
    /**
     * Shared with the storage workers, which write an exception message here on failure and clear
     * it after a successful upload.
     */
    public static String fastdfsErr = "";

    private LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();


    private FastdfsQueue() {

    }

    public JSONObject getMsg() throws InterruptedException {
        return queue.take();
    }

    /**
     * 将待存储的多媒体数据放入队列，堆积超过告警数量时推送运维告警
     *
     * @param msg
     */
    public synchronized void sendMsg(JSONObject msg) {
        try {
            queue.put(msg);
            revCount++;
            if (revCount > Integer.MAX_VALUE)
                revCount = 0l;
            int queueSize = queue.size();
            // With the threshold of 1000, a backlog of 1001 alarms, and every further put alarms
            // again until the size drops to 1000 or less.
            if (queueSize > alarmCount) {
                String content = "已堆积待(" + queueSize + ")存储多媒体数据信息";
                if (StringUtils.isNotEmpty(fastdfsErr))
                    content += ",疑因:" + fastdfsErr;
                DevOpsAlarmInfo alarmInfo = new DevOpsAlarmInfo(content, DevopsConstant.WAIT_DATA_ALARM);
                devOpsUtil.pushAlarmInfo(alarmInfo, "fastdfs_queue");
            }
            // Logs only when the size is a multiple of 10, such as 10, 20 or 30.
            if (queueSize % 10 == 0)
                logger.debug("存储附件多媒体信息,总接收:{},剩余存储:{}", revCount, queueSize);
        } catch (Exception e) {
            logger.error("[{}|{}]FastDfs队列异常:{}", msg.getString("fileName"), msg.getString("alarmNumber"), e.getMessage(), e);
        }
    }

    @Override
    public void cacheUselessClear() {

    }


}

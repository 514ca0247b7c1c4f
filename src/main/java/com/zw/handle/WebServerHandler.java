/*
 * Handles messages from the API side rather than from devices. ID 3079 registers the caller's
 * channel with WebClientManager under the message data string. IDs 0x9502 and 0x1504 cache an
 * AlarmInfo for an expected attachment. ID 0x1503 reports an upload result and, on success,
 * enqueues the assembled file to FastdfsQueue. The AlarmInfo and media caches are shared through
 * AlarmInfoManager and SubMediaManager, and uploadFinish finds media by the file name built in
 * cacheAlarmInfo. Because of that, a finish only uploads data that has already been fully received
 * under that name.
 */
package com.zw.handle;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.adas.AlarmSign;
import com.zw.common.domain.t808.body.version19.beijing.AlarmFileReq;
import com.zw.common.domain.t808.body.version19.beijing.AlarmFileResult;
import com.zw.common.domain.t808.body.version19.beijing.AlarmFileUpload;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinish;
import com.zw.common.utils.JsonUtil;
import com.zw.domain.MediaPack;
import com.zw.manager.AlarmInfoManager;
import com.zw.manager.SubMediaManager;
import com.zw.manager.WebClientManager;
import com.zw.queue.FastdfsQueue;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 处理API服务过来的消息
 */
@Component
public class WebServerHandler {

    private static final Logger log = LoggerFactory.getLogger(WebServerHandler.class);

    @Autowired
    private WebClientManager webClientManager;

    @Autowired
    private AlarmInfoManager alarmInfoManager;

    @Autowired
    private SubMediaManager subMediaManager;
    @Autowired
    private FastdfsQueue fastdfsQueue;

    public void handle(ChannelHandlerContext ctx, Message message) {
        MsgDesc desc = message.getDesc();
        Integer msgId = desc.getMsgID();
        // Message data and bodies are converted with JsonUtil.cast into the specific types for
        // each ID; IDs not listed are ignored.
        switch (msgId) {
            case 3079:
                webClientManager.putChannel(message.getData().toString(), ctx.channel());
                break;
            case 0x9502:
                T808Message msg = JsonUtil.cast(message.getData(), T808Message.class);
                AlarmFileReq alarmFileReq = JsonUtil.cast(msg.getMsgBody(), AlarmFileReq.class);
                String mobile = msg.getMsgHead().getMobile();
                cacheAlarmInfo(mobile, alarmFileReq.getToken(), alarmFileReq.getAlarmSign());
                break;
            case 0x1503:
                T808Message beijingMsg = JsonUtil.cast(message.getData(), T808Message.class);
                AlarmFileResult result = JsonUtil.cast(beijingMsg.getMsgBody(), AlarmFileResult.class);
                // A nonzero result is only logged, and both cache entries are left in place.
                if (result.getResult() != 0) {
                    log.info("上传报警附件失败：{}", result.getResult());
                    break;
                }
                String beijingMobile = beijingMsg.getMsgHead().getMobile();
                uploadFinish(beijingMobile, result.getId());
                break;
            case 0x1504:
                T808Message beijingT808Msg = JsonUtil.cast(message.getData(), T808Message.class);
                AlarmFileUpload alarmFileUpload = JsonUtil.cast(beijingT808Msg.getMsgBody(), AlarmFileUpload.class);
                String bMobile = beijingT808Msg.getMsgHead().getMobile();
                // The device ID field stands in as the token, and an AlarmSign is built from the
                // upload fields so that 0x9502 and 0x1504 share cacheAlarmInfo.
                String token = alarmFileUpload.getDeviceId();
                AlarmSign alarmSign = new AlarmSign();
                alarmSign.setAlarmId(alarmFileUpload.getAttachId());
                alarmSign.setMediaType(alarmFileUpload.getType());
                alarmSign.setFileDataLen(alarmFileUpload.getDataLen());
                alarmSign.setCount(alarmFileUpload.getPackCount());
                cacheAlarmInfo(bMobile, token, alarmSign);
                break;
            default:
                break;
        }
    }

    /**
     * Joins both parts with an underscore, so key("abc", "7") gives "abc_7".
     */
    private static String key(String mobile, String id) {
        return mobile + "_" + id;
    }

    /**
     * Stores one AlarmInfo under two keys. The token_attachId key is also the file name stem, and
     * the mobile_attachId key is the one uploadFinish looks up.
     */
    private void cacheAlarmInfo(String mobile, String token, AlarmSign alarmSign) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setMobile(mobile);
        alarmInfo.setAlarmNumber(token);
        // 自定义的token也作为标号
        alarmInfo.setIdentificationNo(token);
        String attachId = alarmSign.getAlarmId();

        // token+id作为附件名称
        String idNum = key(token, attachId);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(idNum).append(".");
        // The media type picks the extension and file type: 1 and 2 give an image with type 0; 3
        // gives MP3 with type 1; 4 and 6 give MP4, and 7 gives flv, both type 2; anything else
        // gives txt with type 3. For example, token T, attachment 5 and type 4 give T_5.MP4.
        switch (alarmSign.getMediaType()) {
            case 1:
                stringBuilder.append("jpg");
                alarmInfo.setFileType(0);
                break;
            case 2:
                stringBuilder.append("png");
                alarmInfo.setFileType(0);
                break;
            case 3:
                // MP3
                stringBuilder.append("MP3");
                alarmInfo.setFileType(1);
                break;
            case 4:
            case 6:
                // MP4
                stringBuilder.append("MP4");
                alarmInfo.setFileType(2);
                break;
            case 7:
                stringBuilder.append("flv");
                alarmInfo.setFileType(2);
                break;
            default:
                stringBuilder.append("txt");
                alarmInfo.setFileType(3);
                break;
        }
        alarmInfo.setFileName(stringBuilder.toString());
        alarmInfo.setFileSize((long) alarmSign.getFileDataLen());
        alarmInfo.setCount(alarmSign.getCount());
        alarmInfo.setAttachId(attachId);
        alarmInfoManager.put(idNum, alarmInfo);
        alarmInfoManager.put(key(mobile, attachId), alarmInfo);
    }

    /**
     * Finds the AlarmInfo by mobile and attachment id, then fetches the media by the file name
     * stored in it.
     */
    private void uploadFinish(String mobile, String attachId) {
        String key = key(mobile, attachId);
        AlarmInfo alarmInfo = alarmInfoManager.get(key);
        if (alarmInfo == null) {
            log.info("附件ID[{}]对应的报警信息不存在，不发送0x9212", attachId);
            return;
        }
        String fileName = alarmInfo.getFileName();
        try {
            MediaPack data = subMediaManager.getData(fileName);
            // Missing or incomplete data aborts the upload, yet the finally block still clears the
            // media and the mobile-keyed entry, so a retry for this attachment finds nothing.
            if (data == null || !data.isCompleted()) {
                log.info("附件[{}]数据不全，不发送0x9212", fileName);
                return;
            }

            AlarmUploadFinish finish = new AlarmUploadFinish();
            finish.setFileSize(alarmInfo.getFileSize());
            finish.setFileType(alarmInfo.getFileType());
            finish.setFileName(fileName);

            // An empty head is queued, so the stored message carries no device fields.
            T808MsgHead head = new T808MsgHead();
            saveFile(head, finish, alarmInfo, data);

        } finally {
            subMediaManager.remove(fileName);
            alarmInfoManager.remove(key);
        }
    }

    /**
     * Builds the FastdfsQueue payload like the device-side upload, but always uses the cached file
     * name and adds the attachment id.
     */
    private void saveFile(T808MsgHead head, AlarmUploadFinish finish, AlarmInfo
            alarmInfo, MediaPack data) {
        JSONObject fast = new JSONObject();
        fast.put("fileName", alarmInfo.getFileName());
        fast.put("bytes", data.getData());
        fast.put("alarmNumber", alarmInfo.getAlarmNumber());
        fast.put("attachId", alarmInfo.getAttachId());
        fast.put("fileType", finish.getFileType() == null ? alarmInfo.getFileType() : finish.getFileType());
        fast.put("msgHead", head);
        fastdfsQueue.sendMsg(fast);
    }

}

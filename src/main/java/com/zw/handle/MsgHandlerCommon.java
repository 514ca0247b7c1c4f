/*
 * Receives attachment uploads from a device channel in stages. 0x0210/0x1210 registers an
 * AlarmInfo per attachment keyed by file name, and 0x0211/0x1211 updates its size and type. Each
 * 0xFF01 adds a stream chunk to a MediaPack for that file, which is created on the first chunk.
 * 0x0212/0x1212 checks for missing packets. AlarmInfoManager and SubMediaManager are shared caches
 * keyed by file name, so stream data for a file is dropped unless its AlarmInfo was registered
 * first. When nothing is missing, the assembled bytes go to FastdfsQueue and both cache entries
 * are evicted; otherwise the device is sent the list of packets to resend.
 */
package com.zw.handle;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.domain.t808.streamingmedia.AlarmEncosure;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinish;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadMessage;
import com.zw.common.domain.t808.streamingmedia.Encosure;
import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;
import com.zw.common.utils.T808Util;
import com.zw.domain.MediaPack;
import com.zw.domain.MediaPackCommon;
import com.zw.manager.AlarmInfoManager;
import com.zw.manager.SubMediaManager;
import com.zw.manager.WebClientManager;
import com.zw.protocol.util.Constants;
import com.zw.queue.FastdfsQueue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 文件上传通用
 */
@Component
public class MsgHandlerCommon implements MsgHandler {

    private static final Logger logger = LoggerFactory.getLogger(MsgHandlerCommon.class);

    @Autowired
    AlarmInfoManager alarmInfoManager;
    @Autowired
    SubMediaManager subMediaManager;
    @Autowired
    WebClientManager webClientManager;
    @Autowired
    FastdfsQueue fastdfsQueue;

    @Override
    public void channelClosed(Channel channel) {
        logger.info("[{}]设备断开连接", channel.remoteAddress());
    }

    @Override
    public void handle(ChannelHandlerContext ctx, T808Message msg) {
        T808MsgHead head = msg.getMsgHead();
        Integer msgId = head.getMsgID();
        // 码流数据(0xFF01)量大，不打印完整消息
        if (msgId != 0xFF01) {
            logger.info("[{}]Recv Msg:{}", head.getMobile() == null ? "" : head.getMobile(), JSONObject.toJSONString(msg));
        }
        // Message IDs not listed here fall through without any reply to the device.
        switch (msgId) {
            case 0x0210:
            case 0x1210:
                uploadEncosureList(msg, ctx.channel());
                break;
            case 0x0211:
            case 0x1211:
                uploadEncosureInfo(msg, ctx.channel());
                break;
            case 0x0212:
            case 0x1212:
                uploadEnclosureFinish(msg, ctx.channel());
                break;
            case 0xFF01:
                // The chunk is stored or dropped before the log line runs, so the log records
                // every received chunk, including those that were dropped.
                StreamMessage streamMessage = (StreamMessage) msg.getMsgBody();
                uploadStreamingMedia(streamMessage);
                logger.info("{}-Recv FileName：{} Offset：{} Length:{}", ctx.channel().remoteAddress(), streamMessage.getFileName(), streamMessage.getOffset(), streamMessage.getStreamLength());
                break;
        }
    }

    /**
     * 报警附件信息消息（0x0210 / 0x1210），缓存各附件的报警信息
     */
    private void uploadEncosureList(T808Message msg, Channel channel) {
        AlarmEncosure alarmEncosure = (AlarmEncosure) msg.getMsgBody();
        // A missing head yields an empty mobile, which is rejected with result 1 in the same way
        // as a blank one.
        String mobile = msg.getMsgHead() != null ? msg.getMsgHead().getMobile() : "";
        if (StringUtils.isBlank(mobile)) {
            T808Util.commonAck(channel, msg.getMsgHead(), 1);
            return;
        }
        if (alarmEncosure.getEncosures() == null || alarmEncosure.getEncosures().size() == 0) {
            T808Util.commonAck(channel, msg.getMsgHead(), 1);
            logger.info("{}:Encosures Is Null", mobile);
            return;
        }
        // Each attachment gets its own AlarmInfo with the shared alarm number, device id and
        // identification number plus its own size, stored under its file name; later 0x0211,
        // 0xFF01 and 0x0212 messages look it up by that name.
        for (Encosure encosure : alarmEncosure.getEncosures()) {
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.setAlarmNumber(alarmEncosure.getAlarmNumber());
            alarmInfo.setDeviceId(alarmEncosure.getDeviceId());
            alarmInfo.setIdentificationNo(alarmEncosure.getIdentificationNo());
            alarmInfo.setFileSize(encosure.getFileSize());
            alarmInfoManager.put(encosure.getFileName(), alarmInfo);
        }
        // The success ack is sent only after every attachment in the list has been cached.
        T808Util.commonAck(channel, msg.getMsgHead(), 0);
    }

    /**
     * 文件信息上传（0x0211 / 0x1211），更新附件大小和类型
     */
    private void uploadEncosureInfo(T808Message msg, Channel channel) {
        AlarmUploadMessage alarmUploadMessage = (AlarmUploadMessage) msg.getMsgBody();
        AlarmInfo alarmInfo = alarmInfoManager.get(alarmUploadMessage.getFileName());
        T808MsgHead head = msg.getMsgHead();
        // A file name never registered by 0x0210/0x1210 is rejected with result 1 and nothing is
        // cached.
        if (alarmInfo == null) {
            T808Util.commonAck(channel, head, 1);
            return;
        }
        // The size can only grow. If 1000 was registered and 1200 is reported, the size becomes
        // 1200; if 800 is reported, it stays 1000. This size is used for the MediaPackCommon
        // created on the first stream chunk.
        if (alarmInfo.getFileSize() < alarmUploadMessage.getFileSize()) {
            alarmInfo.setFileSize(alarmUploadMessage.getFileSize());
        }
        alarmInfo.setFileType(alarmUploadMessage.getFileType());
        alarmInfoManager.put(alarmUploadMessage.getFileName(), alarmInfo);
        // The channel's DECODE_STATE is set to 1 before the ack is written.
        channel.attr(Constants.DECODE_STATE).set(1);
        T808Util.commonAck(channel, head, 0);
    }

    /**
     * 文件上传完成（0x0212 / 0x1212），检查缺包并保存文件
     */
    private void uploadEnclosureFinish(T808Message msg, Channel channel) {
        T808MsgHead head = msg.getMsgHead();
        Integer sourceMsgID = head.getMsgID();
        // The reply ID defaults to 0x9212 and becomes 0x8212 only for a 0x0212 request, so 0x1212
        // is answered with 0x9212.
        int resultMsgID = 0x9212;
        AlarmUploadFinish finish = (AlarmUploadFinish) msg.getMsgBody();
        String mobile = head.getMobile();
        if (StringUtils.isBlank(mobile)) {
            T808Util.commonAck(channel, head, 1);
            return;
        }
        String fileName = finish.getFileName();
        AlarmInfo alarmInfo = alarmInfoManager.get(fileName);
        if (Objects.isNull(alarmInfo)) {
            // An unknown file name is acked with result 0, unlike the blank-mobile case, and no
            // reply or upload follows.
            T808Util.commonAck(channel, head, 0);
            return;
        }
        MediaPack data = subMediaManager.getData(fileName);
        if (sourceMsgID == 0x0212) {
            resultMsgID = 0x8212;
        }
        // When no stream data was cached, the device is still acked with 0, and every web client
        // gets a failure notice instead.
        if (data == null) {
            T808Util.commonAck(channel, head, 0);
            logger.info("{}:[{}]未找到多媒体信息,请检查是否上传了多媒体", mobile, fileName);
            noticeToPlat(finish, alarmInfo.getAlarmNumber(), head, resultMsgID);
            return;
        }
        List<UploadFilePackage> uploadFilePackageList = data.getMissingPacks();
        AlarmUploadFinishAck alarmUploadFinishAck = new AlarmUploadFinishAck();
        alarmUploadFinishAck.setFileName(fileName);
        alarmUploadFinishAck.setFileType(finish.getFileType());
        alarmUploadFinishAck.setPackageSum(uploadFilePackageList.size());
        // Result 0 means nothing is missing and 1 means packets must be resent. For example, two
        // missing packets give result 1 with PackageSum 2.
        alarmUploadFinishAck.setResult(uploadFilePackageList.isEmpty() ? 0 : 1);
        alarmUploadFinishAck.setPackages(uploadFilePackageList);
        // The shared head is changed in place, so the head later queued by uploadFile carries the
        // reply ID rather than the request ID.
        head.setMsgID(resultMsgID);
        sendDeviceMessage(channel, head, alarmUploadFinishAck);
        if (uploadFilePackageList.size() > 0) {
            logger.info("{}-{}多媒体信息不完整,需上传{}包数据", mobile, fileName, uploadFilePackageList.size());
            // 终端按0x9212补传码流数据
            channel.attr(Constants.DECODE_STATE).set(1);
            // Returning here keeps both cache entries, so resent chunks are added to the same
            // MediaPack and a later finish message can complete the file.
            return;
        }
        uploadFile(head, finish, fileName, alarmInfo, data);
    }

    /**
     * Builds a failure DeviceGeAck with result 1, putting the error text in the resource URL
     * field, and sends it to all web clients. A msgId of 0 falls back to 0x9212, and the caller's
     * head ID is overwritten.
     */
    private void noticeToPlat(AlarmUploadFinish finish, String alarmNumber, T808MsgHead head, int msgId) {
        if (msgId == 0) {
            msgId = 0x9212;
        }
        DeviceGeAck deviceGeAck = new DeviceGeAck();
        deviceGeAck.setFileName(finish.getFileName());
        deviceGeAck.setFileSize(finish.getFileSize());
        deviceGeAck.setResult(1);
        deviceGeAck.setAlarmNumber(alarmNumber);
        deviceGeAck.setFileType(finish.getFileType());
        deviceGeAck.setResourceUrl("未找到多媒体信息,请检查是否上传了多媒体");
        head.setMsgID(msgId);
        webClientManager.sendMsgToAll(T808Util.getToClbsT808Msg(head, deviceGeAck));
    }


    /**
     * Copies only the ID, mobile, device type and version into a fresh head with serial number 0.
     * The message is written only if the channel is active and is otherwise discarded; with
     * voidPromise, write failures are not reported back here.
     */
    public void sendDeviceMessage(Channel channel, T808MsgHead head, T808MsgBody body) {
        T808MsgHead t808MsgHead = new T808MsgHead();
        t808MsgHead.setMsgID(head.getMsgID());
        t808MsgHead.setMsgSN(0);
        t808MsgHead.setMobile(head.getMobile());
        t808MsgHead.setDeviceType(head.getDeviceType());
        t808MsgHead.setVersion(head.getVersion());

        T808Message message = new T808Message(t808MsgHead, body);
        if (channel != null && channel.isActive()) {
            channel.writeAndFlush(message, channel.voidPromise());
        }
    }

    /**
     * Packs the reassembled bytes and metadata into a JSON object for FastdfsQueue, then evicts
     * the file's AlarmInfo and MediaPack so a repeat finish finds nothing.
     */
    private void uploadFile(T808MsgHead head, AlarmUploadFinish finish, String fileName, AlarmInfo alarmInfo, MediaPack data) {
        byte[] bytes = data.getData();
        JSONObject fast = new JSONObject();
        fast.put("fileName", fileName);
        // When the cached AlarmInfo holds a different file name, that cached name replaces the
        // device-supplied one.
        if (!Objects.equals(alarmInfo.getFileName(), fileName)) {
            fast.put("fileName", alarmInfo.getFileName());
        }
        fast.put("bytes", bytes);
        fast.put("alarmNumber", alarmInfo.getAlarmNumber());
        // The file type from the finish message wins, and the type cached by 0x0211 is the
        // fallback.
        fast.put("fileType", finish.getFileType() == null ? alarmInfo.getFileType() : finish.getFileType());
        fast.put("msgHead", head);
        fastdfsQueue.sendMsg(fast);
        alarmInfoManager.remove(fileName);
        subMediaManager.remove(fileName);
    }

    /**
     * Chunks for a file with neither cached data nor AlarmInfo are logged and discarded.
     */
    private void uploadStreamingMedia(StreamMessage streamMessage) {
        MediaPack data = subMediaManager.getData(streamMessage.getFileName());
        // 尚无缓存时根据附件信息新建
        if (data == null) {
            // 取出附件信息
            AlarmInfo alarmInfo = alarmInfoManager.get(streamMessage.getFileName());
            if (alarmInfo == null) {
                logger.info("附件[{}]（疑似未上传0x1210或0x1211指令）上传失败失败", streamMessage.getFileName());
                return;
            }
            data = new MediaPackCommon(alarmInfo.getFileSize());
            subMediaManager.put(streamMessage.getFileName(), data);
        }
        data.add(streamMessage);
    }
}

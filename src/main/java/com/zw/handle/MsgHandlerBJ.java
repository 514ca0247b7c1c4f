/*
 * Handles messages from one device channel. ID 0xFF01 carries a media fragment; all other IDs are
 * only logged. A fragment is matched to its AlarmInfo by file name and its token is checked
 * against the alarm number. It is then stored in a MediaPack held by SubMediaManager, which is
 * created on first use. Each fragment gets a 0x9503 acknowledgement; statuses 1 and 3 close the
 * channel after the write.
 */
package com.zw.handle;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.streamingmedia.AlarmInfo;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAckBJ;
import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.domain.MediaPack;
import com.zw.domain.MediaPackBJ;
import com.zw.manager.AlarmInfoManager;
import com.zw.manager.SubMediaManager;
import com.zw.manager.WebClientManager;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgHandlerBJ implements MsgHandler{
    private static final Logger logger = LoggerFactory.getLogger(MsgHandlerBJ.class);
    @Autowired
    AlarmInfoManager alarmInfoManager;
    @Autowired
    SubMediaManager subMediaManager;
    @Autowired
    WebClientManager webClientManager;

    @Override
    public void channelClosed(Channel channel) {
        logger.info("[{}]京标设备断开连接", channel.remoteAddress());
    }

    @Override
    public void handle(ChannelHandlerContext ctx, T808Message msg){
        T808MsgHead head = msg.getMsgHead();
        Integer msgId = head.getMsgID();
        Channel channel = ctx.channel();
        if (msgId == 0xFF01) {
            // The cast requires the decoder to have put a StreamMessage body on a 0xFF01 message;
            // any other body type throws ClassCastException.
            StreamMessage streamMessage = (StreamMessage) msg.getMsgBody();
            uploadBeiJinStreamingMedia(streamMessage, channel, head);
            logger.info("[{}]Recv FileName：{} Offset：{} Length:{}", channel.remoteAddress(), streamMessage.getFileName(), streamMessage.getOffset(), streamMessage.getStreamLength());
        }else {
            logger.info("[{}]Recv Msg:{}", channel.remoteAddress(), JSON.toJSONString(msg));
        }
    }

    private void uploadBeiJinStreamingMedia(StreamMessage streamMessage, Channel channel, T808MsgHead msgHead) {
        // 1、获取附件信息
        String key = streamMessage.getFileName();
        AlarmInfo alarmInfo = alarmInfoManager.get(key);
        if (alarmInfo == null) {
            beijingUploadAck(msgHead, streamMessage, Collections.emptyList(), 3, channel);
            logger.info("附件[{}]上传失败，未下发0x9502指令或未收到0x1504指令", key);
            return;
        }
        // The acknowledgement carries the mobile stored with the alarm, not the one from the
        // incoming head.
        msgHead.setMobile(alarmInfo.getMobile());
        // 2、鉴权  alarmNumber作为鉴权令牌
        if (!Objects.equals(streamMessage.getToken(), alarmInfo.getAlarmNumber())) {
            beijingUploadAck(msgHead, streamMessage, Collections.emptyList(), 1, channel);
            logger.info("附件[{}]上传失败，鉴权失败", key);
            return;
        }
        // 3、存储媒体数据
        String fileName = alarmInfo.getFileName();
        // Packs are keyed by the alarm's file name, while the alarm lookup used the message's file
        // name. The first fragment creates the pack with the alarm's count and size.
        MediaPack data = subMediaManager.getData(fileName);
        if (data == null) {
            data = new MediaPackBJ(alarmInfo.getCount(), alarmInfo.getFileSize());
            subMediaManager.put(fileName, data);
        }
        // A rejected fragment gets status 2 and the current empty-slot numbers for resending, and
        // the pack keeps the packets it already holds.
        if (!data.add(streamMessage)) {
            beijingUploadAck(msgHead, streamMessage, data.getMissingPackNOs(), 2, channel);
            logger.info("附件[{}]上传失败, 要求终端重传", fileName);
            return;
        }
        // Success also reports the slots still missing; an empty list means every slot is filled.
        // Nothing here assembles or removes the pack.
        beijingUploadAck(msgHead, streamMessage, data.getMissingPackNOs(), 0, channel);
    }

    private void beijingUploadAck(T808MsgHead msgHead, StreamMessage streamMessage, List<Integer> missingPackNos, int status, Channel channel) {
        AlarmUploadFinishAckBJ ack = new AlarmUploadFinishAckBJ();
        ack.setFileId(streamMessage.getFileId());
        ack.setStatus(status);
        ack.setPackNo(streamMessage.getPackNo());
        ack.setResendNos(missingPackNos);
        // This changes the incoming head in place, so the caller's head object now carries 0x9503.
        msgHead.setMsgID(0x9503);
        sendDeviceMessage(channel, msgHead, ack);
    }

    /**
     * Only the ID, mobile, device type and version are copied into a fresh head; other fields of
     * the incoming head are dropped.
     */
    public  void sendDeviceMessage(Channel channel, T808MsgHead head, AlarmUploadFinishAckBJ ack) {
        T808MsgHead t808MsgHead = new T808MsgHead();
        t808MsgHead.setMsgID(head.getMsgID());
        t808MsgHead.setMobile(head.getMobile());
        t808MsgHead.setDeviceType(head.getDeviceType());
        t808MsgHead.setVersion(head.getVersion());
        T808Message message = new T808Message(t808MsgHead, ack);
        if (channel != null && channel.isActive()) {
            // 上报失败 要么鉴权失败，要么需要终端重新请求整个文件，断开连接
            if (ack.getStatus() == 1 || ack.getStatus() == 3) {
                // The close is chained to the write's completion, so it runs once the flush
                // attempt ends, whether or not it succeeded.
                channel.writeAndFlush(message).addListener(ChannelFutureListener.CLOSE);
            }else {
                // With voidPromise, no listener here can observe whether the write failed.
                channel.writeAndFlush(message, channel.voidPromise());
            }
        }
    }
}

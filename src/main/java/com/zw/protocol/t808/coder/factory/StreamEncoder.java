/*
 * Encodes outbound messages on the attachment channel into T808 frames for a Netty pipeline. Raw
 * byte arrays pass straight through. For a T808Message, convertBodyById maps the message ID to a
 * body encoder, and writeOutMsg builds the head plus body through T808Encoder, splitting bodies of
 * 1012 bytes or more into numbered subpackages. Every frame written is also logged as hex, and
 * getLogStr swaps in a short summary for acknowledgements that list many packages. writeOutMsg
 * changes the message's own head object (body size, serial and package numbers) while building
 * frames.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAck;
import com.zw.common.domain.t808.streamingmedia.AlarmUploadFinishAckBJ;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;
import com.zw.common.protocol.t808.encode.T808Encoder;
import com.zw.common.utils.ConverUtil;
import com.zw.protocol.t808.coder.encode.AbstractT808EnCodeBody;
import com.zw.protocol.t808.coder.encode.body.EnAlarmUploadFinishAck;
import com.zw.protocol.t808.coder.encode.body.EnAlarmUploadFinishAckBJ;
import com.zw.protocol.t808.coder.encode.body.EnPlantGeAck;
import com.zw.protocol.t808.coder.encode.body.EnReissueSubpackage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamEncoder extends MessageToByteEncoder<Object> {
    private static final Logger log = LoggerFactory.getLogger(StreamEncoder.class);

    @Override
    protected void encode(ChannelHandlerContext context, Object object, ByteBuf buf) {
        // Byte arrays are treated as ready-made frames and copied unchanged.
        if (object instanceof byte[]) {
            buf.writeBytes((byte[]) object);
        } else {
            try {
                // Anything that is not a byte[] is cast to T808Message; a failed cast or any
                // encoding failure is caught below and logged with the peer address, and nothing
                // is written for that message.
                T808Message message = (T808Message) object;
                int msgId = message.getMsgHead().getMsgID();
                AbstractT808EnCodeBody enCodeBody = convertBodyById(message.getMsgBody(), msgId);
                writeOutMsg(enCodeBody, message, buf, context.channel());
            } catch (Exception ex) {
                log.error("T808-[附件]Encode({})异常", context.channel().remoteAddress().toString(), ex);
            }
        }
    }

    /**
     * 消息ID转化为对应对像的按协议的解析
     *
     * @param body  消息体
     * @param msgId 消息ID
     * @return Product
     */
    private AbstractT808EnCodeBody convertBodyById(Object body, Integer msgId) {
        // 0x8212 and 0x9212 share one encoder. Unlisted IDs return null, and writeOutMsg then
        // encodes a head-only frame.
        switch (msgId) {
            case 0x8001: // 平台通用应答
                return new EnPlantGeAck((PlantGeAck) body);
            case 0x8003: // 补传分包请求
                return new EnReissueSubpackage((ReissueSubpackage) body);
            case 0x8212: // 报警附件上传完成应答
            case 0x9212: // 报警附件上传完成应答
                return new EnAlarmUploadFinishAck((AlarmUploadFinishAck) body);
            case 0x9503: // 北京--报警附件上传完成应答
                return new EnAlarmUploadFinishAckBJ((AlarmUploadFinishAckBJ) body);
            default:
                break;
        }
        return null;
    }

    /**
     * 从ByteBuf输出到channel
     *
     * @param enCodeBody
     * @param msg
     * @param buf
     * @param channel
     */
    private void writeOutMsg(AbstractT808EnCodeBody enCodeBody, T808Message msg, ByteBuf buf, Channel channel) {
        // Subpackage serial numbers start from this constant, so a split message goes out as
        // serials 1, 2, 3 and so on, whatever serial the head held before.
        final int msgSn = 1;
        T808MsgHead msgHead = msg.getMsgHead();
        if (enCodeBody == null) {
            // With no body encoder the frame is built from the head alone, using whatever body
            // size the head already carries.
            ByteBuf msgBuf = T808Encoder.getMsgBuf(T808Encoder.getHeadBuf(msgHead), null);
            String logStr = ConverUtil.getHexBuf(msgBuf);
            logStr = getLogStr(msgHead.getMsgID(), msg.getMsgBody(), logStr);
            buf.writeBytes(msgBuf);
            msgBuf.release();

            log.info("T808-[附件]Encode({}):{} ", channel.remoteAddress().toString(), logStr);
        } else {
            // 消息体超长时拆包
            ByteBuf body = enCodeBody.getBuf();
            // Bodies under 1012 bytes go out as one frame. A body of exactly 1012 bytes takes the
            // split path and yields one frame marked package 1 of 1.
            if (body.readableBytes() < 1012) {
                msgHead.setBodySize(body.readableBytes());
                ByteBuf msgBuf = T808Encoder.getMsgBuf(T808Encoder.getHeadBuf(msgHead), body);
                String logStr = ConverUtil.getHexBuf(msgBuf);
                buf.writeBytes(msgBuf);
                msgBuf.release();
                logStr = getLogStr(msgHead.getMsgID(), msg.getMsgBody(), logStr);
                log.info("T808-[附件]Encode({}):{} ", channel.remoteAddress().toString(), logStr);
            } else {
                // 按1012字节拆包
                int sum = body.readableBytes() / 1012
                        + (body.readableBytes() % 1012 == 0 ? 0 : 1);
                // The packet count is the ceiling of size/1012. For a 2500-byte body that is 2 + 1
                // = 3 frames of 1012, 1012 and 476 bytes.
                for (int i = 0; i < sum; i++) {
                    byte[] bytes;
                    // 最后一个包读取剩余数据
                    if (i != (sum - 1)) {
                        bytes = new byte[1012];
                    } else {
                        bytes = new byte[body.readableBytes()];
                    }
                    // readBytes advances the body's reader index, so each pass takes the next
                    // slice. The last array is sized by readableBytes, so it takes exactly what
                    // remains.
                    body.readBytes(bytes);

                    // The same head object is rewritten for each piece, so these setters must run
                    // before getHeadBuf serialises it below.
                    msgHead.setMsgSN(msgSn + i);
                    msgHead.setBodySize(bytes.length);
                    msgHead.setPackageNO(i + 1);
                    msgHead.setPackageSum(sum);
                    ByteBuf enBody = Unpooled.buffer(bytes.length);
                    enBody.writeBytes(bytes);
                    ByteBuf msgBuf = T808Encoder.getMsgBuf(T808Encoder.getHeadBuf(msgHead), enBody);
                    String logStr = ConverUtil.getHexBuf(msgBuf);
                    buf.writeBytes(msgBuf);
                    logStr = getLogStr(msgHead.getMsgID(), msg.getMsgBody(), logStr);
                    log.info("T808-[附件]Encode({}):{} ", channel.remoteAddress().toString(), logStr);
                    // Each frame buffer is released only after its bytes have been copied into the
                    // output buffer and turned into the log string.
                    ReferenceCountUtil.release(msgBuf);
                }
            }
        }
    }

    /**
     * 附件日志打印优化，如果数据过长，不再打印数据明细
     *
     * @param msgId
     * @param logStr
     * @return
     */
    private String getLogStr(int msgId, Object msgBody, String logStr) {
        // Only the two acknowledgement types are summarised. When more than ten packages or resend
        // numbers are listed, the hex dump is replaced by the ID as four hex digits, the file name
        // or ID, and the count; for example 0x9212 with 25 packages gives a one-line note instead
        // of the bytes.
        switch (msgId) {
            case 0x8212:
            case 0x9212:
                try {
                    // If the body is not of the expected type, the cast throws and the exception
                    // is swallowed, so the hex dump is kept.
                    AlarmUploadFinishAck finishAck = (AlarmUploadFinishAck) msgBody;
                    List<UploadFilePackage> packages = finishAck.getPackages();
                    if (packages != null && packages.size() > 10) {
                        logStr = "下发指令：0x" + String.format("%04x", msgId) + ";" +
                                finishAck.getFileName() + "需要补报:" + packages.size() + ";不打印下发数据日志";
                    }
                } catch (Exception e) {
                    // 保留原日志内容
                }
                break;
            case 0x9503:
                try {
                    AlarmUploadFinishAckBJ finishAck = (AlarmUploadFinishAckBJ) msgBody;
                    List<Integer> packages = finishAck.getResendNos();
                    if (packages != null && packages.size() > 10) {
                        logStr = "下发指令：0x" + String.format("%04x", msgId) + ";" +
                                finishAck.getFileId() + "需要补报:" + packages.size() + ";不打印下发数据日志";
                    }
                } catch (Exception e) {
                    // 保留原日志内容
                }
                break;
            default:
                break;
        }
        return logStr;
    }
}

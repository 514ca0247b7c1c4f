/*
 * Routes a channel's bytes between stream-data frames and ordinary 808 frames through the
 * DECODE_STATE channel attribute, which Stream808Decoder also reads. On activation the state is
 * set to 1 for BEI_JIN_2019 and to 0 otherwise. In state 0 the bytes are passed on retained to the
 * following handlers. In state 1 a 1078 frame tag is searched for, and the fields after it are
 * parsed into a StreamMessage sent as message 0xFF01, with a header layout chosen by protocol
 * type. An alarm-file frame seen in state 1 switches the channel back to state 0.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.protocol.t808.decode.T808Decoder;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.protocol.util.Constants;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamDataDecoder extends ByteToMessageDecoder {
    private static final Logger log = LoggerFactory.getLogger(StreamDataDecoder.class);

    /**
     * Chooses both the starting decode state and the header layout of stream frames.
     */
    private final JttProtocolTypeEnum protocolType;

    public StreamDataDecoder(JttProtocolTypeEnum protocolType) {
        this.protocolType = protocolType;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // 北京链路没有808解码，直接按码流数据解码
        ctx.channel().attr(Constants.DECODE_STATE).set(protocolType == JttProtocolTypeEnum.BEI_JIN_2019 ? 1 : 0);
    }

    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // 状态是0：808解码，直接过
        if (ctx.channel().attr(Constants.DECODE_STATE).get() == 0) {
            // retain keeps the buffer alive for the next handler while this decoder's cumulation
            // still refers to it; its reader index is left unchanged.
            ctx.fireChannelRead(in.retain());
            return;
        }
        try {
            int size = in.readableBytes();
            // Below 12 readable bytes the decoder waits for more data.
            if (size < 12) {
                return;
            }
            if (size > 1024 * 512) {
                in.skipBytes(in.readableBytes());
                log.error("码流数据-接收单条数据超过最大值，疑为垃圾数据，抛弃此部分数据！");
                return;
            }
            // This mark is the restore point, so a truncated frame rewinds here and is parsed
            // again once more bytes arrive.
            in.markReaderIndex();

            // 查找1078帧头标识
            int head1078TagIndex = T808Decoder.find1078Tag(in);

            // 未找到帧头，交给808解码
            if (head1078TagIndex == -1) {
                in.resetReaderIndex();
                // 0x1212 / 0x0212报文开头时切换回808解码
                String hex = CoderUtil.getHexString(in, Math.min(20, in.readableBytes()));
                if (hex.startsWith("7E 12 12") || hex.startsWith("7E 02 12")) {
                    ctx.channel().attr(Constants.DECODE_STATE).set(0);
                }
                log.info("码流数据-未找到1078帧头标识:{}", hex);
                // Restoring the mark again makes the forwarded buffer start at the same byte as
                // before the hex read.
                in.resetReaderIndex();
                // 重新解码808数据
                ctx.fireChannelRead(in.retain());
                return;
            }

            T808Message message = decode1078Message(in);
            if (message == null) {
                // For a truncated frame this returns to the first mark; after an oversized length
                // the mark was moved past the header fields already read, so the next search
                // starts there.
                in.resetReaderIndex();
                return;
            }
            out.add(message);
        } catch (Exception ex) {
            log.error("码流数据-解析消息：异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 解析码流数据
     *
     * @param buffer buffer
     */
    private T808Message decode1078Message(ByteBuf buffer) {
        T808Message message = new T808Message();
        T808MsgHead msgHead = new T808MsgHead();
        // 0xFF01 is the ID that Stream808Decoder also accepts as stream data.
        msgHead.setMsgID(0xFF01);
        msgHead.setDeviceType(protocolType.getType());
        try {
            StreamMessage stream = new StreamMessage();
            switch (protocolType) {
                case BEI_JIN_2019:
                    // Token（长度+内容）：视频监控授权code
                    int tokenLen = CoderUtil.getShort(buffer);
                    stream.setToken(CoderUtil.getASCIIString(buffer, tokenLen));
                    // 跳过10字节
                    buffer.skipBytes(10);
                    // 终端ID：20字节
                    stream.setTerminalId(CoderUtil.getASCIIString(buffer, 20));
                    // 保留固定长度（10byte）
                    buffer.skipBytes(10);
                    // 附件ID
                    stream.setFileId(CoderUtil.getBcdString(buffer,7));
                    // 文件名称用token_fileId替换
                    stream.setFileName(stream.getToken() + "_" + stream.getFileId());
                    // 包号
                    stream.setPackNo(CoderUtil.getShort(buffer));
                    break;
                case HEI_LONG_JIANG_2019:
                    // 黑龙江：文件名长度+文件名
                    int fileNameLen = CoderUtil.getByte(buffer);
                    stream.setFileName(CoderUtil.getGBKString(buffer, fileNameLen));
                    break;
                default:
                    // 固定50字节文件名
                    stream.setFileName(CoderUtil.getGBKString(buffer, 50));
                    break;
            }

            // 文件偏移量
            stream.setOffset(CoderUtil.getInt(buffer));
            // 数据长度
            stream.setStreamLength(CoderUtil.getInt(buffer));
            // A length above 65536, e.g. 70000, is refused before the payload array is allocated.
            if (stream.getStreamLength() > 65536L) {
                log.info("码流数据-负载数据长度超过64K：{}", stream.getStreamLength());
                // 丢弃此帧头，从其后继续查找帧头
                buffer.markReaderIndex();
                return null;
            }
            // 负载数据
            byte[] original = new byte[stream.getStreamLength().intValue()];
            // If fewer bytes than the length remain, readBytes throws IndexOutOfBoundsException,
            // and the whole frame is retried later from the first mark.
            buffer.readBytes(original);
            stream.setStreaming(original);

            message.setMsgBody(stream);
            message.setMsgHead(msgHead);
        } catch (IndexOutOfBoundsException e) {
            // 断包，抛IndexOutOfBoundsException异常
            return null;
        }
        return message;
    }
}

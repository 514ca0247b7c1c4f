/*
 * Decodes T808 frames from a Netty byte stream on the attachment link while the channel's
 * DECODE_STATE attribute is not 1. StreamDataDecoder sets and switches that attribute. decode
 * locates one frame between head and tail tags and unescapes it. The private decode then parses
 * the header and picks a body decoder by message ID. Split messages (non-zero package sum) are
 * gathered in SubPackageDataManager until complete. When the last package arrives with gaps, a
 * 0x8003 reissue request is written back on the channel, and finished T808Message objects go to
 * the next handler.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.common.domain.device.t808.SubPackageData;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.ReissueSubpackage;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.protocol.t808.decode.DeCodeHead;
import com.zw.common.protocol.t808.decode.T808Decoder;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.manager.SubPackageDataManager;
import com.zw.protocol.t808.coder.decode.body.DeAlarmEncosure;
import com.zw.protocol.t808.coder.decode.body.DeAlarmUploadFinish;
import com.zw.protocol.t808.coder.decode.body.DeAlarmUploadMessage;
import com.zw.protocol.t808.coder.decode.body.DeBeiJinAlarmUploadFinish;
import com.zw.protocol.t808.coder.decode.body.DeNobodyMsg;
import com.zw.protocol.util.Constants;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.ReferenceCountUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description Stream808对象信息解码器
 */
public class Stream808Decoder extends ByteToMessageDecoder {

    private static final Logger log = LoggerFactory.getLogger(Stream808Decoder.class);
    /**
     * Handed to DeCodeHead, so header parsing follows this protocol variant.
     */
    private final JttProtocolTypeEnum protocolType;

    public Stream808Decoder(JttProtocolTypeEnum protocolType) {
        this.protocolType = protocolType;
    }


    /**
     * Called by ByteToMessageDecoder with the accumulated bytes; adding to out passes a message
     * on, while returning without reading anything leaves the bytes for a later call.
     */
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // 状态是1：码流数据，直接过
        if (ctx.channel().attr(Constants.DECODE_STATE).get() == 1) {
            // State 1 means the channel carries stream data handled by StreamDataDecoder, so the
            // bytes are left untouched here.
            return;
        }
        try {
            int size = in.readableBytes();
            // Below 15 readable bytes nothing is consumed and the decoder waits for more data.
            if (size < 15) {
                return;
            }
            // More than 512 KiB (524288 bytes) buffered is treated as garbage and skipped
            // entirely, which keeps the cumulation from growing without bound.
            if (size > 1024 * 512) {
                in.skipBytes(in.readableBytes());
                log.error("TT808-[附件]接收单条数据超过最大值，疑为垃圾数据，抛弃此部分数据！");
                return;
            }

            // 找开始标识
            int headTagIndex = T808Decoder.findHeadTag(in);
            // 找结束标识
            int tailTagIndex = T808Decoder.findTailTag(in);
            // 不包含0x7e丢弃
            if (headTagIndex == -1) {
                // Without a head tag no byte in the buffer can start a frame, so everything is
                // dropped.
                in.skipBytes(in.readableBytes());
                return;
            }
            // readerIndex位0x7E开端
            in.readerIndex(headTagIndex);
            // 没有结束标识丢弃
            if (tailTagIndex == -1) {
                // With a head tag but no tail tag the partial frame is dropped as well, rather
                // than kept to wait for more bytes.
                in.skipBytes(in.readableBytes());
                return;
            }
            // 获取原始数据
            byte[] original = getOriginal(in, tailTagIndex - headTagIndex + 1);
            log.info("Decode:{}", CoderUtil.getHexBytes(original));

            // Undoes the 0x7d escaping of the raw frame; a null result makes the private decode
            // return null.
            ByteBuf deCodeBuf = checkValidity(original);
            T808Message msg = decode(deCodeBuf, original, ctx);

            // On null the frame's bytes stay consumed, so a rejected frame or a package that does
            // not yet complete its series is not decoded again.
            if (msg != null) {
                // 丢弃已读字节
                in.discardReadBytes();
                out.add(msg);
            }

        } catch (Exception ex) {
            log.error("T808-[附件]消息解码异常", ex);
        }
    }

    /**
     * 获取原始数据
     *
     * @param in             数据流
     * @param length         读取长度
     * @return 原始报文
     */
    public byte[] getOriginal(ByteBuf in, int length) {
        byte[] bytes = new byte[length];
        in.readBytes(bytes);
        return bytes;
    }

    /**
     * 对原始0x7e之间数据预处理，0x7d01逃逸成0x7d，0x7d02逃逸成0x7e
     *
     * @return 逃逸后Buf
     */
    private ByteBuf checkValidity(byte[] original) {
        return T808Decoder.getEscapeBytes(original);
    }

    /**
     * 解析附件上送消息
     *
     * @return 消息对象
     */
    private T808Message decode(ByteBuf in, byte[] original, ChannelHandlerContext ctx) {
        if (in == null) {
            return null;
        }
        try {
            // The header supplies everything that decides the path below: message ID, package
            // count and number, body size and serial number.
            DeCodeHead head = new DeCodeHead(in, protocolType);
            String mobile = head.getMobile();
            if (mobile == null) {
                log.error("T808-[附件]手机号为空({}):{}",
                        ctx.channel().remoteAddress().toString(), ConverUtil.getHexBytes(original));
                return null;
            }
            if (!head.isValidity()) {
                log.error("T808-[附件]消息长度有误({}):{}}",
                        ctx.channel().remoteAddress().toString(), ConverUtil.getHexBytes(original));
                return null;
            }

            switch (head.getMsgID()) {
                case 0x0210:   // 报警附件上传指令
                case 0x0211:   // 报警信息上传
                case 0x0212:   // 报警文件信息上传
                case 0x1210:   // 报警附件上传指令
                case 0x1211:   // 报警信息上传
                case 0x1212:   // 报警文件信息上传
                case 0x1503:   // 报警文件信息上传
                case 0xFF01:   // 码流数据
                    Integer msgId = head.getMsgID();
                    AbstractDeCodeBody body;
                    // Package sum 0 marks an unsplit message decoded straight from this frame;
                    // otherwise a body exists only once every package of the series has been
                    // gathered.
                    if (head.getPackageSum() == 0) {
                        // 获取对应的消息
                        body = getBodyById(msgId, in, head);
                    } else {
                        body = getBodyBySub(in, head, ctx.channel());
                        // 分包未收全时不上报
                        if (body == null) {
                            return null;
                        }
                    }
                    // 解码结束
                    T808Message msg = new T808Message();
                    msg.setMsgHead(head);
                    if (body != null) {
                        body.discardBuf(in);
                        msg.setMsgBody(body.getBody());
                    }
                    return msg;
                // Any other ID is logged with its hex form and dropped.
                default:
                    log.error("T808-[附件]不支持指令{}({}):{}}"
                            , ctx.channel().remoteAddress().toString(),
                            head.getMsgIdHex(), ConverUtil.getHexBytes(original));
                    // 不支持的消息
                    return null;
            }
        } catch (Exception ex) {
            log.error("T808-[附件]消息解码异常({}):{}"
                    , ctx.channel().remoteAddress().toString(), ConverUtil.getHexBytes(original), ex);
            return null;
        }
    }


    /**
     * 分包消息组包
     *
     * @param in      消息体
     * @param head    消息头
     * @param channel 通道
     * @return 组包完成后的消息体，未收全时为null
     */
    private AbstractDeCodeBody getBodyBySub(ByteBuf in, DeCodeHead head, Channel channel) {
        int packageSum = head.getPackageSum();
        int packageNo = head.getPackageNO();
        int msgId = head.getMsgID();
        // Series key, e.g. mobile 123, ID 0x1210 (4624) and 3 packages give "123_4624_3", so
        // series of different IDs or package counts from one terminal are kept apart.
        String packageKey = head.getMobile() + "_" + msgId + "_" + packageSum;
        SubPackageData data = SubPackageDataManager.getData(packageKey);
        // The first package seen for a key opens the series and stores its serial number as the
        // initial one later quoted in a reissue request.
        if (data == null) {
            data = new SubPackageData(packageSum);
            data.add(in, packageNo, head.getBodySize());
            SubPackageDataManager.put(packageKey, head.getMsgSN(), data);
            return null;
        }
        // 不是结束包往里面存，补包后已收全时继续组包，否则返回
        data.add(in, packageNo, head.getBodySize());
        ByteBuf buf = data.getBuff();
        // Gaps simply wait until the last package number arrives, e.g. with 3 packages, receiving
        // 1 then 3 while 2 is missing reaches the reissue branch at package 3.
        if (packageSum != packageNo && buf == null) {
            return null;
        }
        // 是结束包,如果收到最后一包但是数据不全，要通知下发8003补包
        if (buf == null) {
            reissueSubpackage(SubPackageDataManager.getInitMsgSN(packageKey), data, head, channel);
            return null;
        }
        int bodySize = buf.readableBytes();
        // The bytes are copied into a new unpooled buffer so the assembled buffer can be released
        // and the series removed before the body is decoded.
        byte[] original = CoderUtil.getBytes(buf, bodySize);
        ByteBuf temp = Unpooled.buffer(bodySize);
        temp.writeBytes(original);

        SubPackageDataManager.remove(packageKey);
        ReferenceCountUtil.release(buf);

        // The body-size check in getBodyById sees the last package's body size, not the assembled
        // length.
        return getBodyById(msgId, temp, head);
    }


    /**
     * 重传分包
     *
     * @param initialMsgSn
     * @param data
     */
    private void reissueSubpackage(int initialMsgSn, SubPackageData data,
                                   DeCodeHead deCodeHead, Channel channel) {
        // Nothing is sent when the series reports no list of missing package numbers.
        List<Integer> reissueIds = data.getReissueIds();
        if (reissueIds == null) {
            return;
        }
        T808Message msg = new T808Message();
        T808MsgHead head = new T808MsgHead();
        // The 0x8003 header reuses the current frame's serial number, while the body quotes the
        // series' initial serial number, the missing package IDs and their count.
        head.setMsgID(0x8003);
        head.setMobile(deCodeHead.getMobile());
        head.setMsgSN(deCodeHead.getMsgSN());
        msg.setMsgHead(head); // 消息头

        ReissueSubpackage subpackage = new ReissueSubpackage();
        subpackage.setInitialMsgSN(initialMsgSn);
        subpackage.setReissueIDs(reissueIds);
        subpackage.setSum(reissueIds.size());
        msg.setMsgBody(subpackage);
        // The message leaves through the channel's outbound handlers.
        channel.writeAndFlush(msg);
    }

    /**
     * 根据消息ID获获取消息体
     *
     * @param msgId  消息ID
     * @param in     消息体
     * @param head   消息头
     * @return T808消息体
     */
    protected AbstractDeCodeBody getBodyById(int msgId, ByteBuf in, DeCodeHead head) {
        // A zero body size yields an empty body for any ID, before the ID is looked at.
        if (head.getBodySize() == 0) {
            return new DeNobodyMsg();
        }
        // 0xFF01 falls to default and also gets an empty body; only the 0x0210/0x1210 decoder
        // takes the protocol type.
        switch (msgId) {
            case 0x0210:    // 报警附件上传指令
            case 0x1210:
                return new DeAlarmEncosure(in, head.getProtocolType());
            case 0x0211:    // 报警信息上传
            case 0x1211:
                return new DeAlarmUploadMessage(in);
            case 0x0212:    // 报警文件信息上传
            case 0x1212:
                return new DeAlarmUploadFinish(in);
            case 0x1503:    // 北京--报警文件信息上传
                return new DeBeiJinAlarmUploadFinish(in);
            default:
                return new DeNobodyMsg();
        }
    }
}

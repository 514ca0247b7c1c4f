/*
 * Static helpers that locate frames in a receive buffer and unescape and verify one whole JT/T 808
 * frame. findHeadTag and findTailTag only search and leave the reader index alone, so a caller can
 * confirm a full frame is present before copying it; find1078Tag instead moves the reader index
 * past the frame head it finds. getEscapeBytes works on a copied byte array and returns header
 * plus body without the check byte.
 */
package com.zw.common.protocol.t808.decode;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * JT/T 808 报文拆分及反转义
 */
public class T808Decoder {

    private static final byte TAG = 0x7E;

    private static final byte[] TAG_1078 = {0x30, 0x31, 0x63, 0x64};

    private T808Decoder() {
    }

    /**
     * @return 第一个0x7E的绝对位置，没有时为-1
     */
    public static int findHeadTag(ByteBuf in) {
        return in.indexOf(in.readerIndex(), in.writerIndex(), TAG);
    }

    /**
     * @return 开始标识之后下一个0x7E的绝对位置，没有时为-1
     */
    public static int findTailTag(ByteBuf in) {
        int head = findHeadTag(in);
        // Starting at head + 1 stops the opening 0x7E matching itself: with readerIndex 0 and
        // bytes 7E 01 7E, head is 0 and the tail is 2.
        return head == -1 ? -1 : in.indexOf(head + 1, in.writerIndex(), TAG);
    }

    /**
     * 查找码流帧头 0x30 0x31 0x63 0x64，找到时readerIndex移到帧头之后
     *
     * @return 帧头的绝对位置，没有时为-1
     */
    public static int find1078Tag(ByteBuf in) {
        // The bound stops at the last position where all four head bytes still fit, so reads never
        // pass writerIndex; with fewer than four readable bytes it returns -1 at once.
        for (int i = in.readerIndex(); i <= in.writerIndex() - TAG_1078.length; i++) {
            if (in.getByte(i) == TAG_1078[0] && in.getByte(i + 1) == TAG_1078[1]
                    && in.getByte(i + 2) == TAG_1078[2] && in.getByte(i + 3) == TAG_1078[3]) {
                in.readerIndex(i + TAG_1078.length);
                return i;
            }
        }
        return -1;
    }

    /**
     * 反转义（0x7D 0x02 -> 0x7E，0x7D 0x01 -> 0x7D）并校验
     *
     * @param original 含首尾0x7E的原始报文
     * @return 消息头 + 消息体，校验码错误时为null
     */
    public static ByteBuf getEscapeBytes(byte[] original) {
        byte[] bytes = new byte[original.length];
        int length = 0;
        for (int i = 1; i < original.length - 1; i++) {
            byte b = original[i];
            // The bound keeps the closing 0x7E from being taken as an escape partner; inner bytes
            // 30 7D 02 31 unescape to 30 7E 31.
            if (b == 0x7D && i + 1 < original.length - 1) {
                b = (byte) (original[++i] == 0x02 ? 0x7E : 0x7D);
            }
            bytes[length++] = b;
        }
        // A frame of only the two 0x7E tags has no check byte, so it is rejected before
        // bytes[length - 1] is read.
        if (length < 1) {
            return null;
        }
        // The check is the XOR of every unescaped byte before the last, compared with that last
        // byte: inner bytes 01 02 03 give 01 ^ 02 = 03, a match.
        byte check = 0;
        for (int i = 0; i < length - 1; i++) {
            check ^= bytes[i];
        }
        if (check != bytes[length - 1]) {
            return null;
        }
        // Wraps the array without copying and leaves out the check byte.
        return Unpooled.wrappedBuffer(bytes, 0, length - 1);
    }
}

/*
 * Static readers and writers for JT/T 808 field types. Every reader consumes bytes and advances
 * the reader index, so calls must follow the field order on the wire, and reading past the
 * readable bytes throws IndexOutOfBoundsException. Strings are read as fixed-width fields with
 * trailing 0x00 padding trimmed, BCD digits are written back with left zero padding, and hex dumps
 * use uppercase pairs separated by single spaces.
 */
package com.zw.common.utils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * JT/T 808 数据类型读写：均从ByteBuf的readerIndex开始读取，大端字节序
 */
public class CoderUtil {

    private static final Charset GBK = Charset.forName("GBK");

    private CoderUtil() {
    }

    /**
     * BYTE：无符号单字节
     */
    public static int getByte(ByteBuf in) {
        return in.readUnsignedByte();
    }

    /**
     * WORD：无符号双字节
     */
    public static int getShort(ByteBuf in) {
        return in.readUnsignedShort();
    }

    /**
     * DWORD：无符号四字节
     */
    public static long getInt(ByteBuf in) {
        // Returned as long because an unsigned 32-bit value can exceed Integer.MAX_VALUE: FF FF FF
        // FF reads as 4294967295.
        return in.readUnsignedInt();
    }

    public static byte[] getBytes(ByteBuf in, int length) {
        byte[] bytes = new byte[length];
        in.readBytes(bytes);
        return bytes;
    }

    /**
     * GBK编码字符串，去掉末尾补位的0x00
     */
    public static String getGBKString(ByteBuf in, int length) {
        return getString(in, length, GBK);
    }

    /**
     * ASCII字符串，去掉末尾补位的0x00
     */
    public static String getASCIIString(ByteBuf in, int length) {
        return getString(in, length, StandardCharsets.US_ASCII);
    }

    private static String getString(ByteBuf in, int length, Charset charset) {
        byte[] bytes = getBytes(in, length);
        int end = bytes.length;
        // Only trailing zeros are trimmed and inner zeros kept: 41 42 00 00 gives "AB", and an
        // all-zero field gives an empty string.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, 0, end, charset);
    }

    /**
     * BCD[n]：n个字节读成2n位数字
     */
    public static String getBcdString(ByteBuf in, int length) {
        StringBuilder builder = new StringBuilder(length * 2);
        for (byte b : getBytes(in, length)) {
            // Each nibble becomes one digit via Character.forDigit, which gives lowercase for A-F;
            // bytes 12 34 read as "1234".
            builder.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return builder.toString();
    }

    /**
     * BCD编码的编号（n个字节读成数字）
     */
    public static String getBCDDate(ByteBuf in, int length) {
        // Same result as getBcdString; nothing is parsed as a date.
        return getBcdString(in, length);
    }

    /**
     * 读取length个字节，转为"7E 12 12"格式的十六进制字符串
     */
    public static String getHexString(ByteBuf in, int length) {
        return getHexBytes(getBytes(in, length));
    }

    /**
     * 字节数组转为"7E 12 12"格式（大写，字节间一个空格）的十六进制字符串
     */
    public static String getHexBytes(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    public static byte[] GBKStringToBytes(String str) {
        // A null string gives an empty array instead of throwing.
        return str == null ? new byte[0] : str.getBytes(GBK);
    }

    /**
     * 数字字符串转BCD[n]，不足2n位时左补0，超出时取末尾2n位
     */
    public static byte[] stringToBcd(String digits, int length) {
        String str = digits == null ? "" : digits;
        if (str.length() > length * 2) {
            // With length 2, "123456" keeps its last four digits "3456", while "12" is left-padded
            // to "0012" and written as bytes 00 12.
            str = str.substring(str.length() - length * 2);
        }
        str = "0".repeat(length * 2 - str.length()) + str;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ((Character.digit(str.charAt(2 * i), 16) << 4) | Character.digit(str.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}

/*
 * Drives the local-protocol decoders in two ways. Directly, it uses an EmbeddedChannel that runs
 * StreamDataDecoder and then Stream808Decoder for one protocol type. End to end, it connects to
 * port 7702. A parameterised case feeds one 0x1210 attachment list per layout and checks what the
 * device id, identification number and alarm number decode to. A second case feeds a Heilongjiang
 * stream frame, and a third runs the old 0x0210, 0x0211, stream and 0x0212 sequence with 2019
 * headers, expecting 0x8212 and storage.
 */
package com.zw;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.streamingmedia.AlarmEncosure;
import com.zw.common.domain.t808.streamingmedia.Encosure;
import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.protocol.t808.coder.factory.Stream808Decoder;
import com.zw.protocol.t808.coder.factory.StreamDataDecoder;
import com.zw.protocol.util.Constants;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.Socket;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import static com.zw.StandardUploadTest.assertStored;
import static com.zw.StandardUploadTest.commonAckResult;
import static com.zw.StandardUploadTest.data;
import static com.zw.StandardUploadTest.fileInfo;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 地方协议（中位、黑龙江、广东、四川）的报文格式，及旧消息0x0210/0x0211/0x0212
 */
class ProvincialTest extends RunningAppTest {

    /**
     * Twenty digits, so bcd(DIGITS, n) decodes back as 2n-20 zeros followed by these digits.
     */
    private static final String DIGITS = "12345678901234567890";

    static EmbeddedChannel pipeline(JttProtocolTypeEnum protocolType) {
        // Inbound bytes reach StreamDataDecoder first and its output goes to Stream808Decoder;
        // readInbound returns what the second one produces.
        return new EmbeddedChannel(new StreamDataDecoder(protocolType), new Stream808Decoder(protocolType));
    }

    /**
     * Zhong Wei list: 10-byte BCD device id, 21-byte BCD identification, 32-byte alarm number, a 0
     * byte, a file count of 1, then one entry of name length, name, a byte 2 and the four-byte
     * size.
     */
    static byte[] zhongWeiList(String alarmNumber, String fileName, int size) {
        return bytes(bcd("1234567", 10), bcd(DIGITS, 21), fixed(alarmNumber, 32), 0, 1,
                fileName.length(), fileName, 2, dword(size));
    }

    static Stream<Arguments> layouts() {
        String file = "a_1_b.mp4";
        // Single-file entry of name length, name and size, shared by the three layouts other than
        // Zhong Wei.
        byte[] files = bytes(file.length(), file, dword(4096));
        // The expected strings follow from the BCD widths. Zhong Wei's 10-byte device id gives 20
        // digits (13 zeros + 1234567) and its 21-byte number gives 42 digits. Heilongjiang's
        // identification is its 60-digit device id followed by 16 digits for 99. Guangdong and
        // Sichuan keep text device ids with the zero padding gone and have 80 or 78 identification
        // digits.
        return Stream.of(
                Arguments.of(JttProtocolTypeEnum.ZHONG_WEI_2019, zhongWeiList("ZW", file, 4096),
                        "00000000000001234567", "0".repeat(22) + DIGITS, "ZW"),
                Arguments.of(JttProtocolTypeEnum.HEI_LONG_JIANG_2019,
                        bytes(bcd("7654321", 30), bcd("99", 8), fixed("HLJ", 32), 0, 1, files),
                        "0".repeat(53) + "7654321", "0".repeat(53) + "7654321" + "0".repeat(14) + "99", "HLJ"),
                Arguments.of(JttProtocolTypeEnum.GUANG_DONG_2019,
                        bytes(fixed("GD-TERMINAL", 30), bcd(DIGITS, 40), fixed("GD", 32), 0, 1, files),
                        "GD-TERMINAL", "0".repeat(60) + DIGITS, "GD"),
                Arguments.of(JttProtocolTypeEnum.SI_CHUAN_2019,
                        bytes(fixed("SC-TERMINAL", 30), bcd(DIGITS, 39), fixed("SC", 32), 0, 1, files),
                        "SC-TERMINAL", "0".repeat(58) + DIGITS, "SC"));
    }

    @ParameterizedTest
    @MethodSource("layouts")
    void encosureListIsDecodedInEachLayout(JttProtocolTypeEnum protocolType, byte[] body,
                                           String deviceId, String identificationNo, String alarmNumber) {
        EmbeddedChannel channel = pipeline(protocolType);
        // Serial 7 and version 1 mark a 2019 header with a 10-byte mobile; there is no subpackage.
        channel.writeInbound(Unpooled.wrappedBuffer(frame(0x1210, body, 7, 1, 0, 0)));
        T808Message message = channel.readInbound();
        assertEquals(1, message.getMsgHead().getVersion());
        AlarmEncosure encosure = (AlarmEncosure) message.getMsgBody();
        assertEquals(deviceId, encosure.getDeviceId());
        assertEquals(identificationNo, encosure.getIdentificationNo());
        assertEquals(alarmNumber, encosure.getAlarmNumber());
        Encosure file = encosure.getEncosures().get(0);
        assertEquals("a_1_b.mp4", file.getFileName());
        assertEquals(4096L, file.getFileSize());
    }

    @Test
    void heiLongJiangStreamFrameCarriesTheNameLength() {
        EmbeddedChannel channel = pipeline(JttProtocolTypeEnum.HEI_LONG_JIANG_2019);
        // DECODE_STATE is set to 1 on the channel so that the next bytes are taken as a stream
        // frame without any 808 exchange before them.
        channel.attr(Constants.DECODE_STATE).set(1);
        byte[] data = data(100);
        // Unlike stream(), this frame has a one-byte name length (9) and the bare name instead of
        // a 50-byte field, followed by offset 200 and length 100.
        channel.writeInbound(Unpooled.wrappedBuffer(bytes(new byte[]{0x30, 0x31, 0x63, 0x64}, 9, "a_1_b.mp4", dword(200), dword(100), data)));
        StreamMessage stream = (StreamMessage) ((T808Message) channel.readInbound()).getMsgBody();
        assertEquals("a_1_b.mp4", stream.getFileName());
        assertEquals(200L, stream.getOffset());
        assertArrayEquals(data, stream.getStreaming());
    }

    @Test
    void oldMessageIdsRunTheFlowAndFinishWith0x8212() throws Exception {
        String fileName = "00_64_6401_0_old.jpg";
        byte[] data = data(1500);
        try (Platform platform = new Platform("clbs-old"); Socket terminal = connect(7702)) {
            // A 2019-header 0x0210 carries a Zhong Wei list; the reply must echo version 1 and the
            // 10-byte mobile, which reads back as 8 leading zeros before the 12-digit MOBILE.
            terminal.getOutputStream().write(frame(0x0210, zhongWeiList("ALARM-OLD", fileName, data.length), 1, 1, 0, 0));
            Frame ack = readFrame(terminal);
            assertEquals(1, ack.version);
            assertEquals("00000000" + MOBILE, ack.mobile);
            assertEquals(0, commonAckResult(ack, 0x0210));
            terminal.getOutputStream().write(frame(0x0211, fileInfo(fileName, data.length), 2, 1, 0, 0));
            assertEquals(0, commonAckResult(readFrame(terminal), 0x0211));
            terminal.getOutputStream().write(stream(fileName, 0, data));
            // Gives the service time to take in the stream data before 0x0212 asks for completion.
            sleep(300);
            terminal.getOutputStream().write(frame(0x0212, fileInfo(fileName, data.length), 3, 1, 0, 0));
            ack = readFrame(terminal);
            assertEquals(0x8212, ack.msgId);
            assertEquals(1, ack.version);
            // The result byte of the 0x8212 body sits after the name length, the name and one more
            // byte.
            assertEquals(0, ack.body.get(1 + fileName.length() + 1));
            assertStored(platform.awaitNotice(fileName), "ALARM-OLD", data);
        }
    }
}

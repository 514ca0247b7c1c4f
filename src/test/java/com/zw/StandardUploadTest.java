/*
 * Runs the standard attachment upload on port 7701, with the test acting both as a terminal and as
 * a registered platform client. It checks replies byte by byte and reads the stored copy back from
 * the FastDFS stub directory. The other upload tests also import static helpers from here: data,
 * fileInfo, commonAckResult and assertStored. The three cases cover pieces sent out of order with
 * an oversized frame and a repeat, a gap that the 0x9212 reply reports and that is then filled,
 * and requests answered with result 1.
 */
package com.zw;

import com.alibaba.fastjson2.JSONObject;
import com.zw.manager.SubMediaManager;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 通标（7701）报警附件上传：0x1210、0x1211、码流、0x1212、FastDFS、平台通知
 */
class StandardUploadTest extends RunningAppTest {

    /**
     * Read directly to check that stream data for an unannounced file is not kept.
     */
    @Autowired
    private SubMediaManager subMediaManager;

    static byte[] data(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable: the same size always yields
        // the same bytes.
        new Random(size).nextBytes(data);
        return data;
    }

    static byte[] encosureList(String alarmNumber, String fileName, int size) {
        // A null name yields an empty list with count 0, used to test the reply to a list without
        // attachments.
        byte[] files = fileName == null ? new byte[0] : bytes(fileName.length(), fileName, dword(size));
        // Layout: 7-byte terminal id, 16-byte BCD number, 32-byte alarm number, a 0 byte, the file
        // count, then the entries.
        return bytes(fixed("T000001", 7), bcd("1234567890", 16), fixed(alarmNumber, 32), 0, fileName == null ? 0 : 1, files);
    }

    static byte[] fileInfo(String fileName, int size) {
        // File info: name length, name, a 0 byte, then the size as four bytes.
        return bytes(fileName.length(), fileName, 0, dword(size));
    }

    static int commonAckResult(Frame frame, int msgId) {
        assertEquals(0x8001, frame.msgId);
        ByteBuffer body = frame.body;
        // The 0x8001 body is the answered serial, the answered id (masked to unsigned) and a
        // result byte, which is returned.
        body.getShort();
        assertEquals(msgId, body.getShort() & 0xFFFF);
        return body.get();
    }

    static void announce(Socket terminal, String alarmNumber, String fileName, int size) throws Exception {
        // Serials 1 and 2; each step must be acknowledged with result 0 before the next is sent.
        terminal.getOutputStream().write(frame(0x1210, encosureList(alarmNumber, fileName, size), 1));
        assertEquals(0, commonAckResult(readFrame(terminal), 0x1210));
        terminal.getOutputStream().write(frame(0x1211, fileInfo(fileName, size), 2));
        assertEquals(0, commonAckResult(readFrame(terminal), 0x1211));
    }

    static void assertStored(JSONObject notice, String alarmNumber, byte[] data) throws Exception {
        JSONObject body = notice.getJSONObject("data").getJSONObject("msgBody");
        assertEquals(0x9212, notice.getJSONObject("desc").getIntValue("msgID"));
        assertEquals(0, body.getIntValue("result"));
        assertEquals(alarmNumber, body.getString("alarmNumber"));
        assertEquals(data.length, body.getLongValue("fileSize"));
        assertEquals(0, body.getIntValue("fileType"));
        String path = body.getString("resourceUrl");
        // Everything up to the first slash is dropped, e.g. group1/M00/00/00/a.jpg resolves to
        // M00/00/00/a.jpg under fdfsDir.
        assertArrayEquals(data, Files.readAllBytes(fdfsDir.resolve(path.substring(path.indexOf('/') + 1))));
    }

    @Test
    void fileSentInPiecesIsStoredAndThePlatformNotified() throws Exception {
        String fileName = "00_64_6401_0_std.jpg";
        byte[] data = data(5000);
        try (Platform platform = new Platform("clbs-std"); Socket terminal = connect(7701)) {
            announce(terminal, "ALARM-STD", fileName, data.length);
            // 声明长度超过64K的帧跳过，其后的帧照常解析
            terminal.getOutputStream().write(bytes(new byte[]{0x30, 0x31, 0x63, 0x64}, fixed(fileName, 50), dword(0), dword(70000), new byte[16]));
            // The pause lets the oversized frame be dealt with before the real pieces follow.
            sleep(300);
            // The second half arrives first; the stored result must still match the original
            // bytes.
            terminal.getOutputStream().write(stream(fileName, 3000, Arrays.copyOfRange(data, 3000, 5000)));
            terminal.getOutputStream().write(stream(fileName, 0, Arrays.copyOfRange(data, 0, 3000)));
            // 重发已收到的数据包
            terminal.getOutputStream().write(stream(fileName, 0, Arrays.copyOfRange(data, 0, 3000)));
            sleep(300);
            // Serial 3 asks for completion after a 300 ms pause for the pieces.
            terminal.getOutputStream().write(frame(0x1212, fileInfo(fileName, data.length), 3));
            Frame ack = readFrame(terminal);
            assertEquals(0x9212, ack.msgId);
            assertEquals(MOBILE, ack.mobile);
            // Compares only the slice's bytes, since the backing array also holds the header and
            // check byte. After the name come three zero bytes: one byte, the result and a missing
            // count of 0.
            assertArrayEquals(bytes(fileName.length(), fileName, 0, 0, 0), Arrays.copyOfRange(ack.body.array(), ack.body.arrayOffset(), ack.body.arrayOffset() + ack.body.remaining()));
            assertStored(platform.awaitNotice(fileName), "ALARM-STD", data);
        }
    }

    @Test
    void missingPiecesAreListedAndTheResentFileCompletes() throws Exception {
        String fileName = "00_64_6401_1_part.jpg";
        byte[] data = data(3000);
        try (Platform platform = new Platform("clbs-part"); Socket terminal = connect(7701)) {
            announce(terminal, "ALARM-PART", fileName, data.length);
            // Only bytes 1000 to 1999 are sent, leaving gaps at both ends.
            terminal.getOutputStream().write(stream(fileName, 1000, Arrays.copyOfRange(data, 1000, 2000)));
            sleep(300);
            terminal.getOutputStream().write(frame(0x1212, fileInfo(fileName, data.length), 3));
            ByteBuffer ack = readFrame(terminal).body;
            // Skips the name length, the name and one byte to reach the result.
            ack.position(1 + fileName.length() + 1);
            assertEquals(1, ack.get());
            assertEquals(2, ack.get());
            // Each missing range is an offset and a length as four-byte values: 0 plus 1000, then
            // 2000 plus 1000.
            assertArrayEquals(new int[]{0, 1000, 2000, 1000}, new int[]{ack.getInt(), ack.getInt(), ack.getInt(), ack.getInt()});

            terminal.getOutputStream().write(stream(fileName, 0, Arrays.copyOfRange(data, 0, 1000)));
            terminal.getOutputStream().write(stream(fileName, 2000, Arrays.copyOfRange(data, 2000, 3000)));
            sleep(300);
            // Serial 4 repeats the completion request once the gaps are filled.
            terminal.getOutputStream().write(frame(0x1212, fileInfo(fileName, data.length), 4));
            ack = readFrame(terminal).body;
            assertEquals(0, ack.get(1 + fileName.length() + 1));
            assertStored(platform.awaitNotice(fileName), "ALARM-PART", data);
        }
    }

    @Test
    void mistakesAreAnsweredAsTheHandlerSays() throws Exception {
        try (Platform platform = new Platform("clbs-mistake"); Socket terminal = connect(7701)) {
            // 0x1210 无附件
            terminal.getOutputStream().write(frame(0x1210, encosureList("ALARM-NONE", null, 0), 1));
            assertEquals(1, commonAckResult(readFrame(terminal), 0x1210));
            // 0x1211 未上报的附件
            terminal.getOutputStream().write(frame(0x1211, fileInfo("never.jpg", 10), 2));
            assertEquals(1, commonAckResult(readFrame(terminal), 0x1211));
            // 已上报附件（无数据），切换到码流后，未上报附件的码流数据丢弃
            String fileName = "00_64_6401_2_empty.jpg";
            announce(terminal, "ALARM-EMPTY", fileName, 10);
            terminal.getOutputStream().write(stream("never.jpg", 0, new byte[10]));
            sleep(300);
            // SubMediaManager holds nothing for a name that was never announced.
            assertNull(subMediaManager.getData("never.jpg"));
            // 0x1212 已上报但无数据：通用应答成功，通知平台失败
            terminal.getOutputStream().write(frame(0x1212, fileInfo(fileName, 10), 4));
            assertEquals(0, commonAckResult(readFrame(terminal), 0x1212));
            JSONObject body = platform.awaitNotice(fileName).getJSONObject("data").getJSONObject("msgBody");
            assertEquals(1, body.getIntValue("result"));
            // The failed notice still carries the alarm number from the announcement.
            assertEquals("ALARM-EMPTY", body.getString("alarmNumber"));
        }
    }
}

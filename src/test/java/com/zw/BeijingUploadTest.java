/*
 * Runs the Beijing-style upload on device port 7703 with the test in two roles. As the platform it
 * announces an attachment under a token; as the terminal it sends raw packets and reads each
 * 0x9503 reply. Once the platform sends its result, the stored file is checked through the 0x9212
 * notice. Refusals are checked by the status byte and by the service closing the socket.
 */
package com.zw;

import com.alibaba.fastjson2.JSONObject;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static com.zw.StandardUploadTest.assertStored;
import static com.zw.StandardUploadTest.data;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 京标（7703）：平台0x9502登记附件，终端按包上传，平台0x1503后存储
 */
class BeijingUploadTest extends RunningAppTest {

    /**
     * Wraps a body in the JSON shape the platform link expects, with msgHead carrying only the
     * test mobile number.
     */
    static JSONObject t808(Object body) {
        return JSONObject.of("msgHead", JSONObject.of("mobile", MOBILE), "msgBody", body);
    }

    static void announce(Platform platform, String token, String attachId, int size, int count) throws Exception {
        JSONObject alarmSign = JSONObject.of("alarmId", attachId, "mediaType", 1, "fileDataLen", size, "count", count);
        // 38146 is 0x9502; the 300 ms pause lets the service record the announcement before a
        // terminal sends packets for it.
        platform.send(38146, t808(JSONObject.of("token", token, "alarmSign", alarmSign)));
        sleep(300);
    }

    /**
     * Builds a packet with no 808 framing: four-byte header, token length and token, 10 zero
     * bytes, a 20-byte terminal field, 10 more zero bytes, the 7-byte BCD attachment id, then
     * packet number, byte offset, data length and the data. The length word counts characters,
     * which equals GBK bytes only for ASCII tokens.
     */
    static byte[] packet(String token, String attachId, int packNo, int offset, byte[] data) {
        return bytes(new byte[]{0x30, 0x31, 0x63, 0x64}, word(token.length()), token, new byte[10], fixed("TERMINAL-1", 20),
                new byte[10], bcd(attachId, 7), word(packNo), dword(offset), dword(data.length), data);
    }

    /**
     * 0x9503应答：附件ID、包号、状态、保留10字节、[缺包数、缺包号]
     */
    static int[] answer(Socket terminal, String attachId) throws Exception {
        Frame frame = readFrame(terminal);
        assertEquals(0x9503, frame.msgId);
        ByteBuffer body = frame.body;
        byte[] id = new byte[7];
        body.get(id);
        assertEquals(Arrays.toString(bcd(attachId, 7)), Arrays.toString(id));
        // The body is 7 id + 2 packet number + 1 status + 10 reserved bytes, so index 20 holds the
        // missing count; e.g. a 23-byte body with count 1 gives an array of 3, while a 20-byte
        // body gives just [packet, status].
        int[] result = new int[body.limit() > 20 ? 2 + body.get(20) : 2];
        result[0] = body.getShort();
        result[1] = body.get();
        for (int i = 2; i < result.length; i++) {
            // Missing packet numbers are read at absolute positions 21, 23 and so on, whatever the
            // buffer's current position.
            result[i] = body.getShort(21 + 2 * (i - 2));
        }
        return result;
    }

    @Test
    void announcedFileIsUploadedByPacketsAndStoredOnTheResult() throws Exception {
        String attachId = "20261210000001";
        byte[] data = data(2500);
        try (Platform platform = new Platform("clbs-bj"); Socket terminal = connect(7703)) {
            announce(platform, "tok-1", attachId, data.length, 2);
            terminal.getOutputStream().write(packet("tok-1", attachId, 0, 0, Arrays.copyOfRange(data, 0, 1500)));
            // Packet 0 is accepted with status 0, and packet 1 is still listed as missing.
            assertEquals("[0, 0, 1]", Arrays.toString(answer(terminal, attachId)));
            terminal.getOutputStream().write(packet("tok-1", attachId, 1, 1500, Arrays.copyOfRange(data, 1500, 2500)));
            // After the last packet nothing is missing, so the reply ends at the reserved bytes.
            assertEquals("[1, 0]", Arrays.toString(answer(terminal, attachId)));

            // 5379 is 0x1503; only after this result is the file stored, named
            // token_attachmentId.jpg with the token as alarm number.
            platform.send(5379, t808(JSONObject.of("result", 0, "id", attachId)));
            assertStored(platform.awaitNotice("tok-1_" + attachId + ".jpg"), "tok-1", data);
        }
    }

    @Test
    void wrongTokenAndUnknownAttachmentAreRefusedAndTheLinkCloses() throws Exception {
        try (Platform platform = new Platform("clbs-bj-refuse")) {
            announce(platform, "tok-2", "20261210000002", 100, 1);
            // 终端用手机号作令牌：找到附件但鉴权失败
            Object[][] cases = {{MOBILE, "20261210000002", 1}, {"tok-9", "20261210000009", 3}};
            for (Object[] refused : cases) {
                try (Socket terminal = connect(7703)) {
                    terminal.getOutputStream().write(packet((String) refused[0], (String) refused[1], 0, 0, new byte[100]));
                    // Status 1 is expected when the attachment exists but the token does not
                    // match, and 3 when nothing was announced for the id; read() returning -1
                    // shows the service closed the link.
                    assertEquals(refused[2], answer(terminal, (String) refused[1])[1]);
                    assertEquals(-1, terminal.getInputStream().read());
                }
            }
        }
    }
}

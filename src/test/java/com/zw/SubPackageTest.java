/*
 * Checks, against the server on port 7701, that a 0x1210 attachment list sent in three subpackages
 * is joined into one message: one common reply with result 0, and every file name becomes known to
 * AlarmInfoManager. The second test leaves out the middle package and expects a 0x8003 resend
 * request before sending it.
 */
package com.zw;

import com.zw.manager.AlarmInfoManager;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static com.zw.StandardUploadTest.commonAckResult;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * 分包消息组包，及缺包时的0x8003补传请求
 */
class SubPackageTest extends RunningAppTest {

    @Autowired
    private AlarmInfoManager alarmInfoManager;

    /**
     * 列出三个附件的0x1210消息体，分成三包
     */
    static byte[][] splitList(String prefix) {
        byte[] files = new byte[0];
        for (int i = 0; i < 3; i++) {
            String name = prefix + "_" + i + ".jpg";
            // Each entry is the name length, the name, then a dword of 100 plus the index.
            files = bytes(files, name.length(), name, dword(100 + i));
        }
        // Uses a 7-byte fixed field, 16 BCD digits, a 32-byte fixed field, 0, a file count of 3,
        // then the entries.
        byte[] body = bytes(fixed("T000001", 7), bcd("1", 16), fixed("ALARM-" + prefix, 32), 0, 3, files);
        // Integer division puts the remainder in the last part, so a 100-byte body splits into 33,
        // 33 and 34 bytes.
        int third = body.length / 3;
        return new byte[][]{Arrays.copyOfRange(body, 0, third), Arrays.copyOfRange(body, third, 2 * third),
                Arrays.copyOfRange(body, 2 * third, body.length)};
    }

    private void assertAllAnnounced(String prefix) {
        for (int i = 0; i < 3; i++) {
            assertNotNull(alarmInfoManager.get(prefix + "_" + i + ".jpg"));
        }
    }

    @Test
    void messageInThreePackagesIsAnsweredAsOne() throws Exception {
        byte[][] parts = splitList("split");
        try (Socket terminal = connect(7701)) {
            OutputStream out = terminal.getOutputStream();
            for (int i = 0; i < 3; i++) {
                // The trailing 3 and i+1 are the package total and the one-based package number.
                out.write(frame(0x1210, parts[i], 10 + i, null, 3, i + 1));
                sleep(100);
            }
            // Only one reply is read for all three packages.
            assertEquals(0, commonAckResult(readFrame(terminal), 0x1210));
            assertAllAnnounced("split");
        }
    }

    @Test
    void missingMiddlePackageIsRequestedAndCompletesWhenResent() throws Exception {
        byte[][] parts = splitList("resend");
        try (Socket terminal = connect(7701)) {
            OutputStream out = terminal.getOutputStream();
            out.write(frame(0x1210, parts[0], 20, null, 3, 1));
            sleep(100);
            out.write(frame(0x1210, parts[2], 22, null, 3, 3));
            Frame request = readFrame(terminal);
            assertEquals(0x8003, request.msgId);
            ByteBuffer body = request.body;
            // The 0x8003 body holds the first package's serial 20, a missing count of 1, then
            // missing package number 2.
            assertEquals(20, body.getShort());
            assertEquals(1, body.get());
            assertEquals(2, body.getShort());

            // The resent middle package carries a new serial, 23.
            out.write(frame(0x1210, parts[1], 23, null, 3, 2));
            assertEquals(0, commonAckResult(readFrame(terminal), 0x1210));
            assertAllAnnounced("resend");
        }
    }
}

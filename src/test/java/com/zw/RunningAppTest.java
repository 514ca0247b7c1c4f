/*
 * Starts the Spring Boot service and lets subclasses reach it over raw sockets. Helpers assemble
 * 808 frames and stream frames byte by byte, readFrame and Frame take replies apart, and Platform
 * speaks the length-prefixed JSON link on 9094. A separate JVM runs a FastDFS stub on a free port,
 * given a temporary directory. Its address is injected as fdfs.tracker-list before the context
 * starts, and fdfsDir lets tests read stored files back.
 */
package com.zw;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HexFormat;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 运行中的服务：终端（JT/T 808报文按协议在测试中自行组包）、平台（9094）及FastDFS替身
 */
@SpringBootTest
public abstract class RunningAppTest {

    protected static final Charset GBK = Charset.forName("GBK");
    /**
     * Twelve digits fill a 6-byte BCD mobile exactly; 2019 headers pad it to 10 bytes.
     */
    protected static final String MOBILE = "013912345678";
    /**
     * Static, so the stub and its directory are created once per JVM however many test classes
     * run.
     */
    protected static Path fdfsDir;
    private static int fdfsPort;

    @DynamicPropertySource
    static void fastdfs(DynamicPropertyRegistry registry) throws IOException {
        // The null check keeps later test classes from starting another stub.
        if (fdfsDir == null) {
            fdfsDir = Files.createTempDirectory("fdfs");
            // Binding port 0 and closing again picks a free port for the stub.
            try (ServerSocket socket = new ServerSocket(0)) {
                fdfsPort = socket.getLocalPort();
            }
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/FastdfsServer.java", String.valueOf(fdfsPort), fdfsDir.toString()).inheritIO().start();
            // Destroys the stub process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls up to 100 times, 200 ms apart (about 20 s), until the stub accepts a
            // connection.
            for (int i = 0; i < 100; i++) {
                try (Socket ignored = new Socket("localhost", fdfsPort)) {
                    break;
                } catch (IOException e) {
                    sleep(200);
                }
            }
        }
        registry.add("fdfs.tracker-list", () -> "localhost:" + fdfsPort);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrows as unchecked so that helpers can pause without declaring
            // InterruptedException.
            throw new IllegalStateException(e);
        }
    }

    protected static Socket connect(int port) throws IOException {
        Socket socket = new Socket("localhost", port);
        // A 10 s read timeout makes a missing reply fail with SocketTimeoutException instead of
        // hanging the test.
        socket.setSoTimeout(10000);
        return socket;
    }

    /**
     * Concatenates the parts: byte arrays as they are, an Integer as its low 8 bits (so 256 writes
     * 0), and anything else cast to String and GBK-encoded; any other type throws
     * ClassCastException.
     */
    protected static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.writeBytes((byte[]) part);
            } else if (part instanceof Integer) {
                out.write((Integer) part);
            } else {
                out.writeBytes(((String) part).getBytes(GBK));
            }
        }
        return out.toByteArray();
    }

    protected static byte[] word(int value) {
        // Big-endian low 16 bits, e.g. 0x9503 becomes 95 03.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    protected static byte[] dword(long value) {
        // Big-endian four bytes; a long outside the int range is truncated.
        return ByteBuffer.allocate(4).putInt((int) value).array();
    }

    protected static byte[] fixed(String text, int length) {
        // GBK bytes cut or zero-padded to exactly length bytes.
        return Arrays.copyOf(text.getBytes(GBK), length);
    }

    protected static byte[] bcd(String digits, int length) {
        // Left-pads with zeros to 2*length hex digits, e.g. bcd("99", 2) gives 00 99; more digits
        // than that makes repeat throw.
        return HexFormat.of().parseHex("0".repeat(length * 2 - digits.length()) + digits);
    }

    /**
     * 终端报文：消息头（version为null时2013版）+ 消息体 + 校验码，转义后加0x7E
     */
    protected static byte[] frame(int msgId, byte[] body, int sn, Integer version, int packageSum, int packageNo) {
        // The length takes the low bits, with 0x2000 added for subpackaging and 0x4000 for a 2019
        // header; Frame reads back only the low 10 bits, so bodies stay under 1024 bytes.
        int attribute = body.length | (packageSum > 0 ? 0x2000 : 0) | (version != null ? 0x4000 : 0);
        byte[] raw = bytes(word(msgId), word(attribute), version != null ? bytes(version, bcd(MOBILE, 10)) : bcd(MOBILE, 6),
                word(sn), packageSum > 0 ? bytes(word(packageSum), word(packageNo)) : new byte[0], body);
        // The check code is the XOR of every unescaped byte from the message id through the body.
        int check = 0;
        for (byte b : raw) {
            check ^= b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        // Escaping covers the check byte too: 7E becomes 7D 02 and 7D becomes 7D 01, so no 7E
        // appears between the flags.
        for (byte b : bytes(raw, check & 0xFF)) {
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                out.write(b == 0x7E ? 0x02 : 0x01);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    protected static byte[] frame(int msgId, byte[] body, int sn) {
        return frame(msgId, body, sn, null, 0, 0);
    }

    /**
     * 码流帧：帧头 + 文件名[50] + 偏移量 + 长度 + 数据
     */
    protected static byte[] stream(String fileName, int offset, byte[] data) {
        return bytes(new byte[]{0x30, 0x31, 0x63, 0x64}, fixed(fileName, 50), dword(offset), dword(data.length), data);
    }

    /**
     * 读取服务下发的一帧808报文
     */
    protected static Frame readFrame(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // Discards anything before the opening flag.
        while (in.readUnsignedByte() != 0x7E) {
            // 找开始标识
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Reads up to the closing flag and undoes the 7D escapes; the check byte stays in raw but
        // lies past the body slice. DataInputStream reads straight from the socket stream, so the
        // bytes after this frame stay there for the next call.
        for (int b = in.readUnsignedByte(); b != 0x7E; b = in.readUnsignedByte()) {
            raw.write(b == 0x7D ? (in.readUnsignedByte() == 0x02 ? 0x7E : 0x7D) : b);
        }
        return new Frame(ByteBuffer.wrap(raw.toByteArray()));
    }

    protected static class Frame {
        public final int msgId;
        public final Integer version;
        public final String mobile;
        public final ByteBuffer body;

        Frame(ByteBuffer buf) {
            // Masking gives the id unsigned, e.g. 0x9212 rather than a negative short.
            msgId = buf.getShort() & 0xFFFF;
            int attribute = buf.getShort();
            // Bit 0x4000 means a version byte and a 10-byte mobile follow; otherwise a 6-byte
            // mobile follows.
            version = (attribute & 0x4000) != 0 ? (int) buf.get() : null;
            byte[] mobileBytes = new byte[version != null ? 10 : 6];
            buf.get(mobileBytes);
            mobile = HexFormat.of().formatHex(mobileBytes);
            // Skips the serial number.
            buf.getShort();
            // The body length is the low 10 bits of the attribute, counted from the current
            // position.
            body = buf.slice(buf.position(), attribute & 0x3FF);
        }
    }

    /**
     * 平台客户端：4字节长度 + JSON
     */
    protected static class Platform implements AutoCloseable {
        public final Socket socket;

        public Platform(String clientId) throws IOException {
            socket = connect(9094);
            // The first message, id 3079, carries the client id; the pause lets the service
            // register it before the test sends or waits for anything.
            send(3079, clientId);
            sleep(300);
        }

        public void send(int msgId, Object data) throws IOException {
            JSONObject message = JSONObject.of("desc", JSONObject.of("msgID", msgId), "data", data);
            byte[] json = message.toJSONString().getBytes(StandardCharsets.UTF_8);
            // Sends a big-endian four-byte length of the UTF-8 JSON, then the JSON, with the
            // message id under desc.msgID and the payload under data.
            socket.getOutputStream().write(bytes(dword(json.length), json));
        }

        public JSONObject receive() throws IOException {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Reads the same length prefix, then exactly that many bytes.
            byte[] json = new byte[in.readInt()];
            in.readFully(json);
            return JSON.parseObject(new String(json, StandardCharsets.UTF_8));
        }

        /**
         * 等待某个附件的0x9212通知
         */
        public JSONObject awaitNotice(String fileName) throws IOException {
            // Skips every message whose msgBody.fileName differs; if the match never comes, the 10
            // s socket timeout ends the wait with an exception.
            while (true) {
                JSONObject message = receive();
                JSONObject body = message.getJSONObject("data").getJSONObject("msgBody");
                if (fileName.equals(body.getString("fileName"))) {
                    return message;
                }
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}

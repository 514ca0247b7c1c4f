/*
 * FastDFS 替身（stand-in）：FastDFS 的 tracker + storage 服务端没有可用的软件包，
 * 这里用一个文件在同一端口上同时充当 tracker 和 storage，供本地运行与测试使用。
 * 运行：java stubs/FastdfsServer.java PORT DIR
 * 报文：10字节头（包体长度8字节大端、命令、状态），应答命令为100。
 *   101 查询存储服务器：组名[16] + IP[15] + 端口8字节 + 存储路径序号1字节（IP为本次连接的本机地址）
 *   11  上传文件：存储路径序号1 + 文件大小8 + 扩展名[6] + 文件内容，保存到 DIR 下，应答 组名[16] + 文件路径
 *   111 连接测试：空包体；82 退出：关闭连接
 */

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class FastdfsServer {

    private static final String GROUP = "group1";
    private static final AtomicLong SEQ = new AtomicLong();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args[1]);
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("FastDFS stand-in listening on " + port + ", storing under " + dir.toAbsolutePath());
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket, dir)).start();
            }
        }
    }

    private static void serve(Socket socket, Path dir) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                long length = in.readLong();
                int cmd = in.readByte();
                in.readByte();
                switch (cmd) {
                    case 101:
                        in.skipNBytes(length);
                        // A real FastDFS tracker picks a storage server from those registered with
                        // it. This reply always names this same socket's address and port, with
                        // store path index 0.
                        reply(out, fixed(GROUP, 16), fixed(socket.getLocalAddress().getHostAddress(), 15),
                                longBytes(socket.getLocalPort()), new byte[1]);
                        break;
                    case 11:
                        // The store path index is read and ignored, and every file goes under DIR.
                        // Real FastDFS storage writes to the store path that the index selects.
                        in.readByte();
                        long size = in.readLong();
                        String ext = new String(in.readNBytes(6), StandardCharsets.US_ASCII).trim().replace("\0", "");
                        String path = "M00/00/00/" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet() + "." + ext;
                        Path file = dir.resolve(path);
                        Files.createDirectories(file.getParent());
                        Files.write(file, in.readNBytes((int) size));
                        System.out.println("stored " + size + " bytes as " + GROUP + "/" + path);
                        reply(out, fixed(GROUP, 16), path.getBytes(StandardCharsets.US_ASCII));
                        break;
                    case 111:
                        in.skipNBytes(length);
                        reply(out);
                        break;
                    case 82:
                        return;
                    default:
                        in.skipNBytes(length);
                        out.writeLong(0);
                        out.writeByte(100);
                        out.writeByte(22);
                        out.flush();
                        break;
                }
            }
        } catch (IOException e) {
            // 对端断开
        }
    }

    private static void reply(DataOutputStream out, byte[]... parts) throws IOException {
        out.writeLong(Arrays.stream(parts).mapToLong(p -> p.length).sum());
        out.writeByte(100);
        out.writeByte(0);
        for (byte[] part : parts) {
            out.write(part);
        }
        out.flush();
    }

    private static byte[] fixed(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
    }

    private static byte[] longBytes(long value) {
        return java.nio.ByteBuffer.allocate(8).putLong(value).array();
    }
}

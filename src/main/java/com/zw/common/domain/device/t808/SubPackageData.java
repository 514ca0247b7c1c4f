/*
 * Reassembles a subpackaged message: each packet body is copied into a slot by its one-based
 * number, and the joined body is returned only once every slot is filled. All methods synchronize
 * on the instance, so packets may arrive on different threads.
 */
package com.zw.common.domain.device.t808;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

/**
 * 分包消息的各包消息体，按包序号（从1开始）存放
 */
public class SubPackageData {
    private final byte[][] bodies;

    public SubPackageData(int packageSum) {
        // One slot per package; a packageSum of 0 gives an empty array, so getReissueIds returns
        // null and getBuff returns an empty buffer at once.
        bodies = new byte[packageSum][];
    }

    /**
     * 保存该包的消息体
     */
    public synchronized void add(ByteBuf in, int packageNo, int bodySize) {
        byte[] body = new byte[bodySize];
        in.readBytes(body);
        // packageNo must be 1..packageSum; a repeated number overwrites the earlier body.
        bodies[packageNo - 1] = body;
    }

    /**
     * @return 按包序号拼接的完整消息体，未收全时为null
     */
    public synchronized ByteBuf getBuff() {
        if (getReissueIds() != null) {
            return null;
        }
        return Unpooled.wrappedBuffer(bodies);
    }

    /**
     * @return 缺失的包序号，没有缺包时为null
     */
    public synchronized List<Integer> getReissueIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i] == null) {
                ids.add(i + 1);
            }
        }
        return ids.isEmpty() ? null : ids;
    }
}

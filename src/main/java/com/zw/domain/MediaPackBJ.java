/*
 * Reassembles one file from a fixed number of packets, holding each in the slot given by its
 * packet number. add rejects packets whose number is out of range or whose payload would fall
 * outside the declared size. getData copies each stored payload to its offset in a buffer of that
 * size.
 */
package com.zw.domain;

import com.zw.common.domain.t808.streamingmedia.StreamMessage;

import java.util.ArrayList;
import java.util.List;

public class MediaPackBJ implements MediaPack{
    private final int count;
    private final StreamMessage[] packs;
    private final Long fileSize;

    public MediaPackBJ(int count, Long fileSize){
        this.count = count;
        this.fileSize = fileSize;
        packs = new StreamMessage[count];
    }

    @Override
    public boolean add(StreamMessage pack) {
        int packNo = pack.getPackNo();
        // Valid numbers run from 0 to count - 1; with count 4, packet 4 is rejected.
        if (packNo < 0 || packNo >= count){
            return false;
        }
        if (fileSize != null && !fitsInFile(pack, fileSize)){
            return false;
        }
        // A duplicate packet number overwrites the earlier packet in that slot.
        packs[packNo] = pack;
        return true;
    }

    @Override
    public boolean isCompleted(){
        for (int i = 0; i < count; i++) {
            StreamMessage pack = packs[i];
            if (pack == null){
                return false;
            }
        }
        return true;
    }

    @Override
    public List<Integer> getMissingPackNOs() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            StreamMessage pack = packs[i];
            if (pack == null){
                list.add(i);
            }
        }
        return list;
    }

    @Override
    public byte[] getData() {
        // fileSize must be set here, or unboxing throws NullPointerException; empty slots leave
        // zero bytes in the result.
        byte[] allByte = new byte[fileSize.intValue()];
        for (int i = 0; i < count; i++) {
            StreamMessage pack = packs[i];
            if (pack != null && pack.getStreaming() != null && fitsInFile(pack, allByte.length)){
                System.arraycopy(pack.getStreaming(), 0, allByte, pack.getOffset().intValue(), pack.getStreaming().length);
            }
        }
        return allByte;
    }

    private static boolean fitsInFile(StreamMessage pack, long size) {
        byte[] streaming = pack.getStreaming();
        if (streaming == null) {
            return true;
        }
        Long offset = pack.getOffset();
        // This tests that the payload's end stays inside the file; for example, size 100 and
        // length 30 allow offsets 0 to 70. A packet with no payload always passes.
        return offset != null && offset >= 0 && offset <= size - streaming.length;
    }
}

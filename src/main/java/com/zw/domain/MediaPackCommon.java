/*
 * Collects the packets of one media upload and works out which byte ranges of the file are still
 * missing. add rejects packets that would fall outside the known size, getMissingPacks sorts the
 * shared list by offset to find gaps, and getData places each packet's bytes at its offset.
 */
package com.zw.domain;

import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MediaPackCommon implements MediaPack{
    /**
     * Kept in arrival order until getMissingPacks sorts it in place by offset.
     */
    private final LinkedList<StreamMessage> packs;
    private final Long fileSize;

    public MediaPackCommon(Long fileSize){
        this.fileSize = fileSize;
        packs = new LinkedList<>();
    }

    @Override
    public boolean add(StreamMessage pack) {
        // When the size is unknown, every packet is accepted.
        if (fileSize != null && !fitsInFile(pack, fileSize)){
            return false;
        }
        return packs.add(pack);
    }

    @Override
    public boolean isCompleted(){
        return getMissingPacks().isEmpty();
    }

    @Override
    public List<UploadFilePackage> getMissingPacks(){
        if (packs.isEmpty()){
            // With nothing received, the whole file from offset 0 is one missing range.
            return Collections.singletonList(new UploadFilePackage(0L, fileSize));
        }
        List<UploadFilePackage> list = new ArrayList<>();
        packs.sort(Comparator.comparing(StreamMessage::getOffset));
        long offset = 0;
        final ListIterator<StreamMessage> iterator = packs.listIterator();
        StreamMessage pack = iterator.next();
        while (true){
            // Example with size 100 and packets (0,40) and (60,40): offset reaches 40, the gap
            // (40,20) is recorded, and the second packet then brings offset to 100, so no tail is
            // added.
            if (offset < pack.getOffset()){
                list.add(new UploadFilePackage(offset, pack.getOffset() - offset));
                offset = pack.getOffset();
            }else {
                // 重复或重叠的数据包只计已覆盖的部分
                offset = Math.max(offset, pack.getOffset() + pack.getStreamLength());
                if (!iterator.hasNext()) {
                    if(offset == fileSize){
                        break;
                    }else {
                        // Space after the last packet becomes the final missing range.
                        list.add(new UploadFilePackage(offset, fileSize - offset));
                        break;
                    }

                }
                pack = iterator.next();
            }
        }
        return list;
    }

    @Override
    public byte[] getData() {
        // Missing ranges stay zero-filled, and overlapping packets are copied in list order, so
        // later ones overwrite earlier bytes.
        byte[] allByte = new byte[fileSize.intValue()];
        for (StreamMessage msg : packs){
            if (msg != null && msg.getStreaming() != null && fitsInFile(msg, allByte.length)){
                System.arraycopy(msg.getStreaming(), 0, allByte, msg.getOffset().intValue(), msg.getStreaming().length);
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
        // Equivalent to offset plus length not exceeding size; a packet with no data passes.
        return offset != null && offset >= 0 && offset <= size - streaming.length;
    }
}

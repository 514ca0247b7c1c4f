/*
 * Reassembles one uploaded media file from StreamMessage packets: callers add packets, check
 * isCompleted, then read the assembled bytes.
 */
package com.zw.domain;

import com.zw.common.domain.t808.streamingmedia.StreamMessage;
import com.zw.common.domain.t808.streamingmedia.UploadFilePackage;

import java.util.Collections;
import java.util.List;

public interface MediaPack {

    boolean add(StreamMessage pack);

    boolean isCompleted();

    byte[] getData();

    /**
     * The defaults return an empty list, so an implementation that does not override them reports
     * nothing missing.
     */
    default List<UploadFilePackage> getMissingPacks(){
        return Collections.emptyList();
    }

    default List<Integer> getMissingPackNOs(){
        return Collections.emptyList();
    }
}

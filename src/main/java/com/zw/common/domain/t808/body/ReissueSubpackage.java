/*
 * Request body for missing subpackets: the serial number of the original message's first packet, a
 * count, and the packet numbers to resend.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import java.util.List;

/**
 * 补传分包请求（0x8003）
 */
public class ReissueSubpackage implements T808MsgBody {
    private int initialMsgSN;
    private int sum;
    /**
     * SubPackageData.getReissueIds returns this shape: one-based numbers, or null when nothing is
     * missing.
     */
    private List<Integer> reissueIDs;

    public int getInitialMsgSN() {
        return initialMsgSN;
    }

    public void setInitialMsgSN(int initialMsgSN) {
        this.initialMsgSN = initialMsgSN;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public List<Integer> getReissueIDs() {
        return reissueIDs;
    }

    public void setReissueIDs(List<Integer> reissueIDs) {
        this.reissueIDs = reissueIDs;
    }
}

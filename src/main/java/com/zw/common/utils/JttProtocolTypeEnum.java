/*
 * Each constant carries an integer code, numbered 1 to 6 in declaration order and read back with
 * getType. These codes differ from ordinal(), which starts at 0.
 */
package com.zw.common.utils;

/**
 * 附件上传协议类型
 */
public enum JttProtocolTypeEnum {
    BASE_2013(1),            // 通标
    ZHONG_WEI_2019(2),       // 中位
    BEI_JIN_2019(3),         // 北京
    HEI_LONG_JIANG_2019(4),  // 黑龙江
    GUANG_DONG_2019(5),      // 广东
    SI_CHUAN_2019(6);        // 四川

    private final int type;

    JttProtocolTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

/*
 * Holds stream-server settings that Spring injects from the my_config.stream properties when the
 * component is created: six port numbers, two buffer sizes and a reader idle time. Plain getters
 * and setters expose them. The class does no validation, so any int the properties give, including
 * zero or a negative number, is kept as given.
 */
package com.zw.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class StreamConfig {

    @Value("${my_config.stream.port.currency}")
    private int streamPortCurrency;
    @Value("${my_config.stream.port.bei_jing}")
    private int streamPortBeiJing;


    @Value("${my_config.stream.port.zhong_wei}")
    private int streamPortZhongWei;
    @Value("${my_config.stream.port.hei_long_jiang}")
    private int streamPortHeiLongJiang;
    @Value("${my_config.stream.port.guang_zhou}")
    private int guangZhou;
    @Value("${my_config.stream.port.si_chuan_2019}")
    private int siChuan2019;

    /**
     * Buffer sizes are stored as raw ints, with no unit conversion or bounds check here.
     */
    @Value("${my_config.stream.soSndbuf}")
    private int streamSoSndbuf;
    @Value("${my_config.stream.soRcvbuf}")
    private int streamSoRcvbuf;

    /**
     * Kept as whole seconds exactly as written in the property; nothing here converts it.
     */
    @Value("${my_config.stream.netty.readerIdleTimeSeconds}")
    private int readerIdleTimeSeconds;

    public int getStreamPortCurrency() {
        return streamPortCurrency;
    }

    /**
     * Setters replace the injected value on the shared singleton, so a later call changes what
     * every caller of the getter sees.
     */
    public void setStreamPortCurrency(int streamPortCurrency) {
        this.streamPortCurrency = streamPortCurrency;
    }

    public int getStreamPortBeiJing() {
        return streamPortBeiJing;
    }

    public void setStreamPortBeiJing(int streamPortBeiJing) {
        this.streamPortBeiJing = streamPortBeiJing;
    }

    public int getStreamPortZhongWei() {
        return streamPortZhongWei;
    }

    public void setStreamPortZhongWei(int streamPortZhongWei) {
        this.streamPortZhongWei = streamPortZhongWei;
    }

    public int getStreamPortHeiLongJiang() {
        return streamPortHeiLongJiang;
    }

    public void setStreamPortHeiLongJiang(int streamPortHeiLongJiang) {
        this.streamPortHeiLongJiang = streamPortHeiLongJiang;
    }

    public int getGuangZhou() {
        return guangZhou;
    }

    public void setGuangZhou(int guangZhou) {
        this.guangZhou = guangZhou;
    }

    public int getSiChuan2019() {
        return siChuan2019;
    }

    public void setSiChuan2019(int siChuan2019) {
        this.siChuan2019 = siChuan2019;
    }

    public int getStreamSoSndbuf() {
        return streamSoSndbuf;
    }

    public void setStreamSoSndbuf(int streamSoSndbuf) {
        this.streamSoSndbuf = streamSoSndbuf;
    }

    public int getStreamSoRcvbuf() {
        return streamSoRcvbuf;
    }

    public void setStreamSoRcvbuf(int streamSoRcvbuf) {
        this.streamSoRcvbuf = streamSoRcvbuf;
    }

    public int getReaderIdleTimeSeconds() {
        return readerIdleTimeSeconds;
    }

    public void setReaderIdleTimeSeconds(int readerIdleTimeSeconds) {
        this.readerIdleTimeSeconds = readerIdleTimeSeconds;
    }
}

/*
 * Describes one connected web client by id, address, connect time and Netty channel, and sends
 * messages to it, reporting the outcome as a status code.
 */
package com.zw.protocol.web.entity;

import io.netty.channel.Channel;

import java.util.Date;

public class WebClient {
    private String clientId;
    private String address;
    private Date connectionTime;
    private Channel connection;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getConnectionTime() {
        return connectionTime;
    }

    public void setConnectionTime(Date connectionTime) {
        this.connectionTime = connectionTime;
    }

    public Channel getConnection() {
        return connection;
    }

    public void setConnection(Channel connection) {
        this.connection = connection;
    }

    /**
     * Returns -1 when there is no channel or it is inactive, 1 when the channel is not writable so
     * the message is not sent, and 0 once the write is started; the write's own success is not
     * awaited.
     */
    public Integer writeAndFlush(Object message) {
        if (connection == null || !connection.isActive()) {
            return -1;
        }
        if (!connection.isWritable()) return 1;
        connection.writeAndFlush(message);
        return 0;
    }
}

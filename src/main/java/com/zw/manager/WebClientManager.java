/*
 * Tracks connected web clients by remote address and sends messages to them through their Netty
 * channels. Two maps are kept in step: clientMap goes from address to WebClient, and addressMap
 * goes from client id back to address, so a send by id looks up id, then address, then client.
 * Registration, removal and the sweep of inactive channels each update both maps. Broadcast
 * messages whose client write returns 1 are also handed to WebQueue as JSON together with the
 * client id.
 */
package com.zw.manager;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.component.AbstractManager;
import com.zw.protocol.web.entity.WebClient;
import com.zw.queue.WebQueue;

import io.netty.channel.Channel;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 客户端管理类
 * <p>
 *
 */
@Component
public class WebClientManager extends AbstractManager {

    @Autowired
    private WebQueue webQueue;

    private static Map<String, WebClient> clientMap;
    private static Map<String, String> addressMap;

    private WebClientManager() {
        clientMap = new ConcurrentHashMap<>();
        addressMap = new ConcurrentHashMap<>();
    }

    /**
     * 将客户端与ip 缓存
     *
     * @param id      客户端ID
     * @param channel 客户端连接
     */
    public void putChannel(String id, Channel channel) {
        String address = channel.remoteAddress().toString();
        // Entries are keyed by address, so a second call from the same address keeps the first
        // client and ignores the new id and channel; the reverse id entry is written only when a
        // new client is created.
        clientMap.computeIfAbsent(address, k -> {
            WebClient webClient = new WebClient();
            webClient.setAddress(address);
            webClient.setConnectionTime(new Date());
            webClient.setClientId(id);
            webClient.setConnection(channel);

            addressMap.put(webClient.getClientId(), address);
            return webClient;
        });

    }

    /**
     * 删除客户端信息
     *
     * @param address 监听地址
     */
    public static void removeClient(String address) {
        // Returning null drops the address entry, and the two-argument remove clears the id only
        // while it still points at this address.
        clientMap.computeIfPresent(address, (k, v) -> {
            addressMap.remove(v.getClientId(), k);
            return null;
        });
    }

    /**
     * 发送客户端数据
     *
     * @param clientId 客户端ID
     * @param msg      消息内容
     */
    private void sendMsg(String clientId, Object msg) {
        // Only a result of exactly 1 forwards the message to the queue.
        Integer result = sendMsgToClient(clientId, msg);
        if (result == 1) {
            JSONObject json = new JSONObject();
            json.put("clientId", clientId);
            json.put("data", msg);
            webQueue.sendMsg(json);
        }
    }

    /**
     * 发送WEB在线返回结果
     *
     * @param clientId 客户端ID
     * @param msg      消息内容
     */
    public Integer sendMsgToClient(String clientId, Object msg) {
        // Returns -1 for an empty id, an id with no address, or an address with no client;
        // otherwise it returns the channel write result.
        if (StringUtils.isEmpty(clientId)) {
            return -1;
        }
        String address = addressMap.get(clientId);
        if (StringUtils.isEmpty(address)) {
            return -1;
        }
        WebClient client = clientMap.get(address);
        if (client == null) {
            return -1;
        }
        return client.writeAndFlush(msg);
    }

    /**
     * 发送所有WEB在线客户端数据
     *
     * @param msg 消息内容
     */
    public void sendMsgToAll(Object msg) {
        for (WebClient client : clientMap.values()) {
            sendMsg(client.getClientId(), msg);
        }
    }

    public void cacheUselessClear() {
        Iterator<Map.Entry<String, WebClient>> iterator = clientMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WebClient> entry = iterator.next();
            WebClient client = entry.getValue();
            // Removal through the iterator works on the ConcurrentHashMap view, and the id mapping
            // is cleared only if it still names this address.
            if (!client.getConnection().isActive()) {
                iterator.remove();
                addressMap.remove(client.getClientId(), entry.getKey());
            }
        }
    }


}

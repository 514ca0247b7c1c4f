/*
 * Pushes a 0x9212 notice through WebClientManager.sendMsgToAll and reads what each Platform client
 * on port 9094 receives. Clients register by id when constructed. The tests check that the notice
 * reaches both of two clients, that closing an older link under the same id does not cut off its
 * replacement, and that an unhandled message id leaves the link usable.
 */
package com.zw;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.utils.T808Util;
import com.zw.manager.WebClientManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PlatformLinkTest extends RunningAppTest {

    @Autowired
    private WebClientManager webClientManager;

    /**
     * Builds a 0x9212 head with the test mobile and a successful DeviceGeAck; its file name is
     * what awaitNotice uses to pick it out of other traffic.
     */
    private void notice(String fileName) {
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(0x9212);
        head.setMobile(MOBILE);
        DeviceGeAck ack = new DeviceGeAck();
        ack.setFileName(fileName);
        ack.setResult(0);
        ack.setResourceUrl("group1/M00/00/00/a.jpg");
        webClientManager.sendMsgToAll(T808Util.getToClbsT808Msg(head, ack));
    }

    @Test
    void registeredClientsEachReceiveTheNotice() throws Exception {
        try (Platform first = new Platform("clbs-1"); Platform second = new Platform("clbs-2")) {
            notice("link.jpg");
            for (Platform platform : new Platform[]{first, second}) {
                JSONObject message = platform.awaitNotice("link.jpg");
                // The platform message carries the message id under desc and the 808 content under
                // data.
                assertEquals(0x9212, message.getJSONObject("desc").getIntValue("msgID"));
                JSONObject data = message.getJSONObject("data");
                assertEquals(MOBILE, data.getJSONObject("msgHead").getString("mobile"));
                assertEquals("group1/M00/00/00/a.jpg", data.getJSONObject("msgBody").getString("resourceUrl"));
            }
        }
    }

    @Test
    void clientReconnectedUnderTheSameIdKeepsReceivingAfterTheOldLinkCloses() throws Exception {
        Platform old = new Platform("clbs-renew");
        try (Platform renewed = new Platform("clbs-renew")) {
            // The old link closes after the new one registered under the same id; the pause gives
            // the service time to handle the close before the notice is sent.
            old.close();
            sleep(300);
            notice("renewed.jpg");
            assertEquals(0, renewed.awaitNotice("renewed.jpg").getJSONObject("data").getJSONObject("msgBody").getIntValue("result"));
        }
    }

    @Test
    void unknownMessageIdIsIgnoredAndTheLinkStaysOpen() throws Exception {
        try (Platform platform = new Platform("clbs-3")) {
            // 4660 is 0x1234, an id the test expects to be ignored; the body is a bare string
            // rather than an 808 object.
            platform.send(4660, "unknown");
            sleep(300);
            notice("after-unknown.jpg");
            assertEquals(0, platform.awaitNotice("after-unknown.jpg").getJSONObject("data").getJSONObject("msgBody").getIntValue("result"));
        }
    }
}

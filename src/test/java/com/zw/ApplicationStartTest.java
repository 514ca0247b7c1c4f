/*
 * Checks against the running service that the device ports 7701 to 7706 and the platform port 9094
 * each accept a TCP connection; a refused port already fails inside connect, before the assertion.
 */
package com.zw;

import java.net.Socket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ApplicationStartTest extends RunningAppTest {

    @Test
    void devicePortsAndPlatformPortAcceptConnections() throws Exception {
        for (int port : new int[]{7701, 7702, 7703, 7704, 7705, 7706, 9094}) {
            try (Socket socket = connect(port)) {
                assertTrue(socket.isConnected(), "端口" + port);
            }
        }
    }
}

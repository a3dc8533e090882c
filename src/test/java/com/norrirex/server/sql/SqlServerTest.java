package com.norrirex.server.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * SqlServer started as a user starts it (main, start, port) listens on the port; without a
 * Norrirex.key the JDBC driver refuses to load, so a connection is closed.
 */
class SqlServerTest {

    @Test
    void startListensOnThePortAndClosesAConnectionWithoutKey() throws Exception {
        System.setProperty("norrirex.jdbc_home", Files.createTempDirectory("norrirex-home").toString());
        InetAddress lo = InetAddress.getLoopbackAddress();
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, lo)) {
            port = free.getLocalPort();
        }
        SqlServer.main(new String[] { "start", String.valueOf(port) });

        try (Socket client = connect(lo, port)) {
            client.setSoTimeout(20000);
            // a pre-login packet header: type 18, last packet, length 8
            client.getOutputStream().write(new byte[] { 18, 1, 0, 8, 0, 0, 1, 0 });
            assertEquals(-1, client.getInputStream().read(), "connection closed");
        }
    }

    private static Socket connect(InetAddress lo, int port) throws Exception {
        for (int i = 0;; i++) {
            try {
                return new Socket(lo, port);
            } catch (java.net.ConnectException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }
}

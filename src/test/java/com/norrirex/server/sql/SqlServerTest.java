/*
 * Starts the server through its command-line main on a free loopback port with an empty driver
 * home. It then connects, sends one packet header and expects the server to close the socket and
 * log the licence refusal. A log4j appender on the server's logger captures each event, so the
 * last one and its chain of causes can be checked.
 */
package com.norrirex.server.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

/**
 * SqlServer started as a user starts it (main, start, port) listens on the port; without a
 * Norrirex.key the JDBC driver refuses to load, so a connection is closed, and the server logs the
 * refusal with the licence's error.
 */
class SqlServerTest {

    @Test
    void startListensOnThePortAndRefusesAConnectionWithTheLicenceError() throws Exception {
        // A fresh, empty directory as driver home means no key file can be found there.
        System.setProperty("norrirex.jdbc_home", Files.createTempDirectory("norrirex-home").toString());
        InetAddress lo = InetAddress.getLoopbackAddress();
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so that
        // the server can bind it.
        try (ServerSocket free = new ServerSocket(0, 1, lo)) {
            port = free.getLocalPort();
        }
        // A copy-on-write list, because events may be appended from a server thread while the test
        // thread reads them.
        List<LoggingEvent> logged = new CopyOnWriteArrayList<>();
        Logger.getLogger(SqlServer.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        // The same arguments a user would give on the command line: the start command and the
        // port.
        SqlServer.main(new String[] { "start", String.valueOf(port) });

        // connect retries, because the server may not be listening yet.
        try (Socket client = connect(lo, port)) {
            client.setSoTimeout(20000);
            // a pre-login packet header: type 18, last packet, length 8
            client.getOutputStream().write(new byte[] { 18, 1, 0, 8, 0, 0, 1, 0 });
            // read returns -1 only at end of stream, so the server closed the connection without
            // answering; the timeout bounds the wait.
            assertEquals(-1, client.getInputStream().read(), "connection closed");
        }
        // The refusal is expected to be the latest event logged.
        LoggingEvent refusal = logged.get(logged.size() - 1);
        assertEquals("Norrirex JDBC driver is not available, connection refused.", refusal.getRenderedMessage());
        StringBuilder causes = new StringBuilder();
        for (Throwable c = refusal.getThrowableInformation().getThrowable(); c != null; c = c.getCause())
            causes.append(c).append('\n');
        assertTrue(causes.toString().contains("Failed to read license 'Norrirex.key'"), causes.toString());
    }

    /**
     * Retries every 100 ms and rethrows on the 51st failure (i == 50), after about five seconds of
     * sleeping.
     */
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

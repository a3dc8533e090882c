package com.ralrerix.webapi;

import com.ralrerix.standin.BackEndServer;

/**
 * One stand-in back-end server for all the tests, on a free port of 127.0.0.1: the node table of
 * CDSSXMLAdmin is static and keyed by address, so every test must reach the same server.
 */
public final class StandIn {

    public static final String HOST = "127.0.0.1";

    private static BackEndServer server;

    private StandIn() {
    }

    public static synchronized BackEndServer server() throws Exception {
        if (server == null) {
            server = new BackEndServer(HOST, 0, null);
            server.start();
        }
        return server;
    }

    static IDSSXMLServerSession session() throws Exception {
        IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
        session.putServerName(HOST);
        session.putPort(server().getPort());
        return session;
    }
}

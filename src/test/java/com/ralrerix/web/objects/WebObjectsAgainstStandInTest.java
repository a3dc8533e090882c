package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * Goes through the web objects against the stand-in back-end server
 * (stubs/com/ralrerix/standin/backend-data.xml).
 */
class WebObjectsAgainstStandInTest {

    @Test
    void clusterAdminConnectsToTheServer() throws Exception {
        // the node table is static and keyed by address: every test reaches the one stand-in
        BackEndServer server = StandIn.server();

        // connect flushes the project lookup of the server through a fresh factory's session
        WebClusterNode node = WebObjectsFactory.getInstance().getClusterAdmin().connect(StandIn.HOST, server.getPort());

        assertEquals(server.getPort(), node.getPort());
    }
}

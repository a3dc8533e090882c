/*
 * Runs two reports in one logged-in session and checks the session's history list through the
 * inbox source. Each run appears as a message, in run order, carrying its report's name and object
 * ID, and removing one message leaves only the other. The session is set up on the factory, and
 * the report and inbox sources are then taken from that same factory.
 */
package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The history list of a session through the web objects against the stand-in back-end server: the
 * reports it ran are its messages, and a message deleted is gone.
 */
class HistoryListAgainstStandInTest {

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void reportsRunAreListedAndDeleted() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setLogin("analyst");
        session.setPassword("analyst1");
        session.setProjectName("Tutorial");
        // Each instance is polled before the inbox is read, and the assertions below expect the
        // first run as message 0 and the second as message 1.
        WebReportInstance first = factory.getReportSource().getNewInstance("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");
        first.pollStatus();
        WebReportInstance second = factory.getReportSource().getNewInstance("1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E");
        second.pollStatus();

        WebInboxSource inbox = factory.getInboxSource();
        WebMessages messages = inbox.getInboxMessages();
        assertEquals(2, messages.size());
        assertEquals(first.getMessageID(), messages.get(0).getID());
        assertEquals("Revenue by Region", messages.get(0).getDisplayName());
        assertEquals("1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E", messages.get(1).getObjectID());

        inbox.removeInboxMessage(first.getMessageID());

        // The list is fetched again after the delete rather than reusing the one read before it.
        messages = inbox.getInboxMessages();
        assertEquals(1, messages.size());
        assertEquals(second.getMessageID(), messages.get(0).getID());
    }
}

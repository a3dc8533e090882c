/*
 * Feeds a server answer with two connection entries to a results object and checks each entry's
 * parsed fields in order, the busy flag and the bounds of get. A connection time in another format
 * must be refused with an admin exception.
 */
package com.ralrerix.web.objects.admin.monitors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The user connection monitor's listing, parsed from a server answer.
 */
class UserConnectionResultsImplTest {

    /**
     * The second entry leaves out uln, pot, pgd, fjt, ljt and lat, and the first gives ljt empty,
     * so the tests see how absent and empty attributes come out.
     */
    private static final String ANSWER =
        "<mr busy_indicator=\"1\"><ucis cn=\"2\">"
        + "<uci un=\"Administrator\" uln=\"admin\" pn=\"Tutorial\" ojs=\"3\" src=\"6\" dur=\"125\" pid=\"7\""
        + " pgd=\"B19DEDCC11D4E0EFC000EB9495D0F44F\" sid=\"S-1\" mach=\"10.0.0.5\" pot=\"34952\" server_name=\"node1\""
        + " cont=\"2020-01-02 03:04:05\" fjt=\"2020-01-02 03:05:00\" ljt=\"\" lat=\"2020-01-02T05:04:05+02:00\"/>"
        + "<uci un=\"Guest\" pn=\"Sales\" ojs=\"0\" src=\"1\" dur=\"9\" pid=\"8\" sid=\"S-2\" mach=\"10.0.0.6\""
        + " server_name=\"node2\" cont=\"2020-01-03 00:00:00\"/>"
        + "</ucis></mr>";

    @Test
    void parsesEachConnectionOfTheListingInOrder() throws Exception {
        UserConnectionResultsImpl results = new UserConnectionResultsImpl(null, 1);
        results.populate(ANSWER);

        assertEquals(2, results.getCount());
        // A busy_indicator of "1" reads as true.
        assertTrue(results.getServerBusyIndicator());

        UserConnection first = results.get(0);
        assertEquals("Administrator", first.getUserName());
        assertEquals("admin", first.getUserLoginName());
        assertEquals("Tutorial", first.getProjectName());
        assertEquals(3, first.getOpenJobs());
        assertEquals(7, first.getProjectID());
        assertEquals("S-1", first.getSessionID());
        assertEquals(34952, first.getClientPort());
        // Times of the listing are GMT; the last action time carries its own offset.
        assertEquals(new Date(1577934245000L), first.getConnectionTime());
        // fjt is 55 seconds after cont, so its value is 55000 ms above the connection time:
        // 1577934300000 minus 1577934245000.
        assertEquals(new Date(1577934300000L), first.getFirstJobTime());
        // An empty ljt gives null, not a parse failure.
        assertNull(first.getLastJobTime());
        // 05:04:05 at offset +02:00 is 03:04:05 GMT, the same instant as cont, hence the same
        // millisecond value as the connection time.
        assertEquals(new Date(1577934245000L), first.getLastActionTime());

        UserConnection second = results.get(1);
        assertEquals("Guest", second.getUserName());
        // A missing uln reads as an empty string, whereas a missing lat reads as null.
        assertEquals("", second.getUserLoginName());
        assertEquals("node2", second.getServerName());
        assertNull(second.getLastActionTime());

        // Index 2 equals the count of 2, so it is past the last entry.
        assertThrows(IllegalArgumentException.class, () -> results.get(2));
    }

    @Test
    void rejectsAConnectionTimeOutOfTheListingFormat() {
        UserConnectionResultsImpl results = new UserConnectionResultsImpl(null, 1);
        // A slash-separated value in place of the hyphen-and-colon form of cont makes populate
        // throw WebObjectsAdminException.
        assertThrows(WebObjectsAdminException.class, () -> results.populate(
            "<mr><ucis cn=\"1\"><uci un=\"u\" sid=\"S\" cont=\"02/01/2020\"/></ucis></mr>"));
    }
}

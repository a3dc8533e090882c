/*
 * Checks the round trip of session ids. A master id is built with node, port and locale, cloned
 * and given a project id. Its augmented string reads back to the same fields and the same string,
 * and its plain part still parses with the SID helpers of CDSSXMLCommand. Malformed ids are
 * refused, and an id too short to hold a node gives none.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IDSSXMLSessionIdParserTest {

    private static final String ID = "0123456789ABCDEF0123456789ABCDEF";

    @Test
    void augmentedIdRoundTripsAndKeepsThePlainForm() throws Exception {
        // Node "node1" and port 34952 are values that must come back unchanged; addLocale returns
        // the parser, so the calls chain.
        IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.builder(ID, "node1", 34952,
                IDSSXMLSessionId.TYPE.MASTER_SESSION_ID).addLocale(1033);
        IDSSXMLSessionId master = IDSSXMLSessionId.Factory.CreateSessionId(parser);
        // The project id goes only to the clone; the hasProjectId check below shows the master
        // still has none.
        IDSSXMLSessionId withProject = master.Clone();
        withProject.addProjectId("B19DEDCC11D4E0EFC000EB9495D0F44F");
        String augmented = withProject.getAugmentedSessionId();

        IDSSXMLSessionId read = IDSSXMLSessionId.Factory.CreateSessionId(augmented);
        assertTrue(read instanceof IDSSXMLSessionId.IMasterSessionId);
        assertEquals(ID, read.getSessionId());
        assertEquals("node1", read.getIServerNodeName());
        assertEquals(34952, read.getPort());
        assertEquals(1033, read.getLocale());
        assertEquals("B19DEDCC11D4E0EFC000EB9495D0F44F", read.getProjectId());
        // Reading the string and writing it again gives the same string, so no field is lost or
        // reordered.
        assertEquals(augmented, read.getAugmentedSessionId());
        assertEquals(false, master.hasProjectId());

        // The commands read the plain part as before: node between the id and the last ":".
        String plain = IDSSXMLSessionIdParser.getPlainSessionId(augmented);
        // The plain form drops the port and the project id: session id, node, ':' and locale, the
        // same layout CreateSession returns.
        assertEquals(ID + "node1:1033", plain);
        assertEquals("node1", CDSSXMLCommand.getServerNameFromSID(plain));
        assertEquals(1033, CDSSXMLCommand.getLocaleFromSID(plain));
    }

    @Test
    void malformedIdIsRefused() {
        // An id with no ':' and locale after the node is refused, and so is one ending in the
        // '|pid' part.
        assertThrows(MSTRWebAPIException.class, () -> IDSSXMLSessionId.Factory.CreateSessionId(ID + "node1"));
        assertThrows(MSTRWebAPIException.class, () -> IDSSXMLSessionId.Factory.CreateSessionId(ID + "node1:1033|pid"));
        // A string shorter than the 32-character session part has no node, and gives null instead
        // of an exception.
        assertEquals(null, IDSSXMLSessionIdParser.getIServerNodeName("short"));
    }
}

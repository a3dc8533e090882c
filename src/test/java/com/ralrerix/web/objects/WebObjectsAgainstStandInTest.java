package com.ralrerix.web.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.webapi.EnumDSSXMLFolderNames;
import com.ralrerix.webapi.EnumDSSXMLObjectTypes;
import com.ralrerix.webapi.StandIn;

import org.junit.jupiter.api.Test;

/**
 * Goes through the web objects against the stand-in back-end server
 * (stubs/com/ralrerix/standin/backend-data.xml).
 */
class WebObjectsAgainstStandInTest {

    /**
     * A session set up from connection settings, as the login task sets it up, on the server the
     * web application connected at its start.
     */
    private static WebIServerSession session(String password) throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        session.setProjectName("Tutorial");
        session.setLogin("analyst");
        session.setPassword(password);
        return session;
    }

    @Test
    void clusterAdminConnectsToTheServer() throws Exception {
        // the node table is static and keyed by address: every test reaches the one stand-in
        BackEndServer server = StandIn.server();

        // connect flushes the project lookup of the server through a fresh factory's session
        WebClusterNode node = WebObjectsFactory.getInstance().getClusterAdmin().connect(StandIn.HOST, server.getPort());

        assertEquals(server.getPort(), node.getPort());
    }

    @Test
    void sessionFromConnectionSettingsLogsInOrIsRefused() throws Exception {
        WebIServerSession session = session("analyst1");

        assertEquals(32, session.getSessionID().indexOf(StandIn.HOST));
        assertEquals("B19DEDCC11D4E0EFC000EB9495D0F44F", session.getProjectID());

        WebObjectsException e = assertThrows(WebObjectsException.class, () -> session("wrong").getSessionID());
        assertEquals(BackEndServer.ERROR_LOGIN, e.getErrorCode());
    }

    /**
     * A session not logged in, as the identity server's QR-code task sets one up from the server
     * name and port, reads the identity server's settings from the server settings (gss).
     */
    @Test
    void identityServerSettingsAreReadWithoutALogin() throws Exception {
        WebObjectsFactory factory = WebObjectsFactory.getInstance();
        factory.getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        WebIServerSession session = factory.getIServerSession();
        session.setServerName(StandIn.HOST);
        session.setServerPort(StandIn.server().getPort());
        UsherSessionHelper usher = session.getUsherSessionHelper();

        assertTrue(usher.hasUsherConfiguration());
        assertEquals("http://127.0.0.1:9443/", usher.getUsherBaseURL());
        assertEquals("1", usher.getOrgId());
        assertEquals("tutorial-web", usher.getClientId());
        assertFalse(usher.is2ndFactorEnabled());
    }

    @Test
    void folderListingIsParsedIntoObjectsAndAMissingFolderIsRefused() throws Exception {
        WebObjectSource source = session("analyst1").getFactory().getObjectSource();
        String folderId = source.getFolderID(EnumDSSXMLFolderNames.DssXmlFolderNamePublicReports);

        WebFolder folder = (WebFolder) source.getObject(folderId, EnumDSSXMLObjectTypes.DssXmlTypeFolder);
        folder.populate();

        assertEquals("Reports", folder.getName());
        assertEquals(2, folder.size());
        assertEquals(0, folder.subFolderCount());
        WebObjectInfo first = folder.get(0);
        assertEquals("CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1", first.getID());
        assertEquals("Revenue by Region", first.getName());
        assertEquals(EnumDSSXMLObjectTypes.DssXmlTypeReport, first.getType());
        assertEquals("Units Sold by Year", folder.get(1).getName());
        assertEquals("Tutorial", ((WebObjectInfo) folder.getAncestors().item(0)).getName());
        assertEquals("Public Objects", ((WebObjectInfo) folder.getAncestors().item(1)).getName());

        WebFolder missing = (WebFolder) source.getObject("0123456789ABCDEF0123456789ABCDEF", EnumDSSXMLObjectTypes.DssXmlTypeFolder);
        WebObjectsException e = assertThrows(WebObjectsException.class, missing::populate);
        assertEquals(BackEndServer.ERROR_NOT_FOUND, e.getErrorCode());
    }

    @Test
    void folderMadeOfListedObjectsIsReadBackFromTheXMLItWrites() throws Exception {
        WebObjectsFactory factory = session("analyst1").getFactory();
        WebObjectSource source = factory.getObjectSource();
        WebFolder listed = (WebFolder) source.getObject(source.getFolderID(EnumDSSXMLFolderNames.DssXmlFolderNamePublicReports),
                EnumDSSXMLObjectTypes.DssXmlTypeFolder);
        listed.populate();
        WebFolderImpl folder = new WebFolderImpl(factory);
        folder.add(listed.get(1));

        // the XML is built, as the folder was not read from an answer, and leaves out the flags not set
        WebFolderImpl copy = folder.createClone();

        assertEquals(1, copy.size());
        assertEquals("1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E", copy.get(0).getID());
        assertEquals("Units Sold by Year", copy.get(0).getName());
    }
}

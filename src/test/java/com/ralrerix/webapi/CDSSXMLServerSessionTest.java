package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.standin.BackEndServer;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class CDSSXMLServerSessionTest {

    /**
     * Locale 1033 here is what the returned session id ends with.
     */
    private static String login(IDSSXMLServerSession session, String password) throws Exception {
        return session.CreateSession("analyst", password, null, "Tutorial", 1033, "test", 1, 0);
    }

    @Test
    void createSessionReturnsSessionIdNodeAndLocale() throws Exception {
        String sid = login(StandIn.session(), "analyst1");

        // The id is the 32-character session part, then the node name, then ':' and the locale: 32
        // + 9 + 5 = 46 characters for 127.0.0.1.
        assertEquals(32 + StandIn.HOST.length() + ":1033".length(), sid.length());
        assertEquals(StandIn.HOST, CDSSXMLCommand.getServerNameFromSID(sid));
        assertEquals(1033, CDSSXMLCommand.getLocaleFromSID(sid));
    }

    @Test
    void wrongPasswordIsRefusedWithTheServerError() throws Exception {
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> login(StandIn.session(), "wrong"));

        // Both the code and the text come from the server's reply.
        assertEquals(BackEndServer.ERROR_LOGIN, e.getErrorCode());
        assertEquals("Login failure: wrong login or password.", e.getMessage());
    }

    /**
     * An integrated login (authentication mode 128) sends the name of the delegated Kerberos
     * credential (gssn) and no login: the server logs in the user of that principal without its
     * realm, and refuses a principal of no user.
     */
    @Test
    void integratedLoginIsTheUserOfTheCredentialsPrincipal() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        session.setGSSCredential(credential("analyst@EXAMPLE.TEST"));
        // Login and password are null, so the user is known only through the credential, which
        // setGSSCredential must supply before CreateSession.
        String sid = session.CreateSession(null, null, null, "Tutorial", 1033, "test", 128, 0);
        StringWrapper name = new StringWrapper();
        session.GetUserInfo(sid, new StringWrapper(), name, new StringWrapper());
        assertEquals("Ann Analyst", name.getString());

        IDSSXMLServerSession stranger = StandIn.session();
        stranger.setGSSCredential(credential("stranger@EXAMPLE.TEST"));
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class,
                () -> stranger.CreateSession(null, null, null, "Tutorial", 1033, "test", 128, 0));
        assertEquals(BackEndServer.ERROR_LOGIN, e.getErrorCode());
    }

    /** A delegated credential of a Kerberos principal, as the SPNEGO filter keeps it (only its name). */
    private static GSSCredential credential(String principal) throws Exception {
        // NT_USER_NAME makes createName read the string as user@REALM.
        GSSName name = GSSManager.getInstance().createName(principal, GSSName.NT_USER_NAME);
        return (GSSCredential) Proxy.newProxyInstance(CDSSXMLServerSessionTest.class.getClassLoader(),
                new Class<?>[] { GSSCredential.class }, (p, m, a) -> "getName".equals(m.getName()) ? name : null);
    }

    @Test
    void callOnClosedSessionFailsWithTheServerError() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = login(session, "analyst1");
        session.CloseSession(sid, 0);

        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> session.GetUserInfo(sid,
                new StringWrapper(), new StringWrapper(), new StringWrapper()));
        assertEquals(BackEndServer.ERROR_SESSION, e.getErrorCode());
        // The message names the session by its first 32 characters, the part without node and
        // locale.
        assertTrue(e.getMessage().contains(sid.substring(0, 32)));
    }

    @Test
    void folderListingAnswersWithItsObjects() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        String sid = login(session, "analyst1");
        IDSSXMLObjectServer objects = session.getObjectServer();

        // The folder id is asked of the server, so the test does not depend on its value.
        String folderId = objects.GetFolderID(sid, EnumDSSXMLFolderNames.DssXmlFolderNamePublicReports);
        String xml = objects.FindObject(sid, folderId, 8, 0, 0, 0, 0);

        Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element fct = (Element) doc.getElementsByTagName("fct").item(0);
        assertEquals("2", fct.getAttribute("cc"));
        NodeList objectsInfo = doc.getElementsByTagName("oi");
        assertEquals("Reports", ((Element) objectsInfo.item(0)).getAttribute("n"));
        assertEquals("Revenue by Region", ((Element) objectsInfo.item(1)).getAttribute("n"));
    }

    /**
     * A master session asked with regional settings (locale -1, as the web objects ask it) has in
     * its id the number locale of the settings the server resolved (the stand-in's default, 1033);
     * one asked with a locale has that locale.
     */
    @Test
    void masterSessionIdHasTheNumberLocaleTheServerResolved() throws Exception {
        IDSSXMLSessionId.IMasterSessionId master = StandIn.session().CreateMasterSession("1.0", null, true, "analyst", "",
                "analyst1", "", new StringWrapper("<reg_opt lcl_rsl=\"1\"/>"), false, -1, "test", 1, 0, null, null, null, Optional.empty());

        assertEquals(1033, master.getLocale());

        // A locale asked together with the settings stays in the id.
        IDSSXMLSessionId.IMasterSessionId asked = StandIn.session().CreateMasterSession("1.0", null, true, "analyst", "",
                "analyst1", "", new StringWrapper("<reg_opt lcl_rsl=\"1\"/>"), false, 1036, "test", 1, 0, null, null, null, Optional.empty());

        assertEquals(1036, asked.getLocale());
    }

    @Test
    void projectSessionOnMasterSessionIsWhatTheAugmentedIdResolvesTo() throws Exception {
        IDSSXMLServerSession session = StandIn.session();
        IDSSXMLSessionId.IMasterSessionId master = session.CreateMasterSession("1.0", null, true, "analyst", "",
                "analyst1", "", null, false, 1033, "test", 1, 0, null, null, null, Optional.empty());
        // The project session is made from the master's id and a project name, and has its own
        // session id and project id.
        IDSSXMLSessionId project = session.CreateProjectSession(master, "Tutorial", Optional.empty());
        // Cloning leaves the master without a project id, while the copy carries it into its
        // augmented id.
        IDSSXMLSessionId.IMasterSessionId withProject = master.Clone();
        withProject.addProjectId(project.getProjectId());

        // Resolving the augmented id of master plus project gives back the project session's own
        // id.
        assertEquals(project.getSessionId(),
                ACMSessionIdResolver.resolveSessionId(withProject.getAugmentedSessionId()).getSessionId());

        // The monitor lists the project session among the user connections, with its project.
        String xml = session.getServerAdmin().GetUserConnectionInfo(withProject.getAugmentedSessionId(), -1, 1,
                null, null, null);
        Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        NodeList connections = doc.getElementsByTagName("uci");
        Element projectConnection = null;
        // The reply lists every connection; the one whose sid equals the project session's id is
        // kept, the last one if several match.
        for (int i = 0; i < connections.getLength(); i++) {
            if (project.getSessionId().equals(((Element) connections.item(i)).getAttribute("sid"))) {
                projectConnection = (Element) connections.item(i);
            }
        }
        // pgd carries the project id, and uln the login name.
        assertEquals(project.getProjectId(), projectConnection.getAttribute("pgd"));
        assertEquals("analyst", projectConnection.getAttribute("uln"));
    }
}

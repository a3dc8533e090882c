package com.ralrerix.web.servlets;

import static com.ralrerix.web.servlets.WebAppContainer.child;
import static com.ralrerix.web.servlets.WebAppContainer.sessionState;
import static com.ralrerix.web.servlets.WebAppContainer.task;
import static com.ralrerix.web.servlets.WebAppContainer.xml;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.EnumDSSXMLFolderNames;
import com.ralrerix.webapi.StandIn;

/**
 * The web application as a caller uses it: its servlets, configuration and JSP envelopes in a
 * servlet container (WebAppContainer), against the stand-in back-end.
 */
class WebApplicationContainerTest {

    private static HttpResponse<String> login(String password) throws Exception {
        return task("login", "&server=" + StandIn.HOST + "&port=" + StandIn.server().getPort()
                + "&project=Tutorial&userid=analyst&password=" + password);
    }

    @Test
    void loginTaskAnswersTheSessionStateInXml() throws Exception {
        HttpResponse<String> response = login("analyst1");

        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
        Element root = xml(response);
        assertEquals("analyst", child(root, "name"));
        assertFalse(child(root, "sessionState").isEmpty());
    }

    @Test
    void loginTaskRefusesAWrongPassword() throws Exception {
        HttpResponse<String> response = login("wrong");

        assertEquals(500, response.statusCode(), response.body());
        Element root = xml(response);
        assertEquals("taskResponse", root.getTagName());
        assertEquals(String.valueOf(BackEndServer.ERROR_LOGIN), root.getAttribute("errorCode"));
        assertEquals(root.getAttribute("errorCode"), response.headers().firstValue("X-MSTR-TaskErrorCode").orElse(null));
        assertTrue(root.getAttribute("errorMsg").contains("wrong login or password"), response.body());
    }

    @Test
    void folderBrowseTaskListsAFolderAndRefusesAMissingOne() throws Exception {
        String session = sessionState();
        HttpResponse<String> listing = task("folderBrowse",
                session + "&systemFolder=" + EnumDSSXMLFolderNames.DssXmlFolderNamePublicReports);

        assertEquals(200, listing.statusCode(), listing.body());
        NodeList names = xml(listing).getElementsByTagName("n");
        assertEquals(2, names.getLength(), listing.body());
        assertEquals("Revenue by Region", names.item(0).getTextContent());
        assertEquals("Units Sold by Year", names.item(1).getTextContent());

        HttpResponse<String> missing = task("folderBrowse",
                session + "&folderID=0123456789ABCDEF0123456789ABCDEF");
        assertEquals(String.valueOf(BackEndServer.ERROR_NOT_FOUND), xml(missing).getAttribute("errorCode"), missing.body());
    }

    /**
     * The report runs through its bean's execute event (4001, reportID) and its grid comes back in
     * XML: the regions in order, each row with its raw revenue, in the metric's number format.
     */
    @Test
    void reportExecuteTaskAnswersTheReportGrid() throws Exception {
        HttpResponse<String> response = task("reportExecute",
                sessionState() + "&reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");

        assertEquals(200, response.statusCode(), response.body());
        Element root = xml(response);
        NodeList rows = root.getElementsByTagName("r");
        assertEquals(4, rows.getLength(), response.body());
        String[] regions = { "Central", "Northeast", "South", "Web" };
        for (int i = 0; i < regions.length; i++) {
            assertEquals(regions[i], rows.item(i).getFirstChild().getTextContent());
        }
        Element revenue = (Element) rows.item(0).getLastChild();
        assertEquals("1250000", revenue.getTextContent());
        Element style = (Element) root.getElementsByTagName("style").item(0);
        assertEquals(revenue.getAttribute("stid"), style.getAttribute("id"));
        NodeList properties = style.getElementsByTagName("pr");
        String format = null;
        for (int i = 0; i < properties.getLength(); i++) {
            Element property = (Element) properties.item(i);
            if ("Format".equals(property.getAttribute("n"))) {
                format = property.getAttribute("v");
            }
        }
        assertEquals("#,##0", format, response.body());
    }

    /** A report named instead of given by ID is found by a name search and answers the same grid. */
    @Test
    void reportExecuteTaskFindsTheReportByName() throws Exception {
        HttpResponse<String> response = task("reportExecute",
                sessionState() + "&reportName=" + URLEncoder.encode("Revenue by Region", UTF_8));

        assertEquals(200, response.statusCode(), response.body());
        Element row = (Element) xml(response).getElementsByTagName("r").item(0);
        assertEquals("Central", row.getFirstChild().getTextContent(), response.body());
        assertEquals("1250000", row.getLastChild().getTextContent());
    }

    /** The execute event refuses a request that names no report (no message, ID or name). */
    @Test
    void reportExecuteTaskRefusesARequestNamingNoReport() throws Exception {
        HttpResponse<String> response = task("reportExecute", sessionState());

        assertEquals(400, response.statusCode(), response.body());
        assertTrue(xml(response).getAttribute("errorMsg").contains("valid report ID"), response.body());
    }

    /** The preference the user's session reads: that of the user's level, or the inherited one. */
    private static String userPreference(String sessionState, String name) throws Exception {
        WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
        assertTrue(session.restoreState(sessionState));
        return PreferencesMgr.getInstance().getUserPreferences(session).getValue(name);
    }

    /**
     * setPreference saves the user's value (the user's level is written to the cache's files), so
     * that once nothing is held in memory, as after a restart, the user's next session reads it
     * back from there.
     */
    @Test
    void setPreferenceTaskSavesTheValueTheUsersLaterSessionsRead() throws Exception {
        String state = child(xml(login("analyst1")), "sessionState");
        String value = "1".equals(userPreference(state, "fontSizeOption")) ? "2" : "1";

        HttpResponse<String> response = task("setPreference", "&sessionState="
                + URLEncoder.encode(state, UTF_8) + "&prefs=" + URLEncoder.encode("fontSizeOption\u001e" + value, UTF_8));
        assertEquals(200, response.statusCode(), response.body());

        CacheRegistry.getInstance().getCache("prfs.user").clear();
        assertEquals(value, userPreference(child(xml(login("analyst1")), "sessionState"), "fontSizeOption"));
    }

    /** A history list message answers the time the report ran, to the second. */
    @Test
    void mobileGetInboxMessageTimeAnswersTheTimeTheMessageRan() throws Exception {
        String session = sessionState();
        long before = System.currentTimeMillis() / 1000 * 1000;
        HttpResponse<String> run = task("reportExecute",
                session + "&reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1&styleName=");
        long after = System.currentTimeMillis();

        HttpResponse<String> response = task("mobileGetInboxMessageTime",
                session + "&messageID=" + child(xml(run), "id"));
        assertEquals(200, response.statusCode(), response.body());
        long time = Long.parseLong(xml(response).getAttribute("it"));
        assertTrue(time >= before && time <= after, before + " <= " + time + " <= " + after);
    }

    /**
     * getMobileReports lists the subscriptions of the user's default contact delivered to a mobile
     * device (delivery type 128: not the user's email and file ones), each with its report and the
     * report's modification time.
     */
    @Test
    void getMobileReportsListsTheUsersMobileSubscription() throws Exception {
        HttpResponse<String> response = task("getMobileReports", sessionState());

        assertEquals(200, response.statusCode(), response.body());
        NodeList reports = xml(response).getElementsByTagName("oi");
        assertEquals(1, reports.getLength(), response.body());
        Element report = (Element) reports.item(0);
        assertEquals("4D5E6F708192A3B4C5D6E7F8091A2B3C", report.getAttribute("sub_id"));
        assertEquals("Revenue by Region and Year", report.getAttribute("target_name"));
        long modified = Long.parseLong(report.getAttribute("target_mod_time"));
        assertTrue(modified > 0 && modified <= System.currentTimeMillis(), response.body());
    }

    /**
     * No licence manager is part of this build, so the main servlet refuses every page with the
     * licence error (-39) before any bean runs; the error page must show it, not an empty page.
     */
    @Test
    void homeAndLoginPagesShowTheLicenceRefusal() throws Exception {
        for (String page : new String[] { "/servlet/mstrWeb", "/servlet/mstrWeb?pg=login" }) {
            HttpResponse<String> response = WebAppContainer.get(page);

            assertEquals(200, response.statusCode(), page);
            assertTrue(response.body().contains("(-39)"), page + ": " + response.body());
        }
    }

    /**
     * The identity server's registration task reads its option (usherRegistrationOption of
     * sys_defaults.xml, registration off) before its checks, and refuses the registration.
     */
    @Test
    void usherRegisterUserTaskAnswersThatRegistrationIsOff() throws Exception {
        HttpResponse<String> response = task("usherRegisterUser", "&server=" + StandIn.HOST
                + "&port=" + StandIn.server().getPort() + "&project=Tutorial&email=analyst%40example.com");

        assertEquals(500, response.statusCode(), response.body());
        assertEquals("-2000005", xml(response).getAttribute("errorCode"), response.body());
        assertEquals("Usher registration is disabled", xml(response).getAttribute("errorMsg"), response.body());
    }

    @Test
    void certificateServerAnswersItsAuthenticationFields() throws Exception {
        HttpResponse<String> response = WebAppContainer.get("/servlet/certificateServer?action=GetAuthenticationFields");

        assertEquals("success", response.headers().firstValue("status").orElse(null), response.body());
        Element root = xml(response);
        assertEquals("login_info", root.getTagName());
        assertEquals(2, root.getElementsByTagName("field").getLength());
    }
}

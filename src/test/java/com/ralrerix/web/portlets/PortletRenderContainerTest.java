package com.ralrerix.web.portlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralrerix.web.servlets.WebAppContainer;
import com.ralrerix.webapi.StandIn;

/**
 * The JSR portlet of portlet.xml through the portal stand-in of the web application: the user saves
 * a login in edit mode, then the view mode logs in through the task URL and frames the report of
 * the preferences with the session state it got.
 */
class PortletRenderContainerTest {

    @BeforeAll
    static void preferences() throws Exception {
        String base = WebAppContainer.baseUrl();
        System.setProperty("portal.preference.RalreRix Task URL", base + "/servlet/taskProc");
        System.setProperty("portal.preference.RalreRix Base URL", base + "/servlet/mstrWeb");
        System.setProperty("portal.preference.RalreRix Intelligence Server Port", String.valueOf(StandIn.server().getPort()));
    }

    @Test
    void editModeSavesTheLoginAndViewModeFramesTheReportWithItsSession() throws Exception {
        String base = WebAppContainer.baseUrl();
        HttpClient user = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        HttpResponse<String> edit = user.send(HttpRequest.newBuilder(URI.create(base + "/portal/MSTRPortlet?mode=edit")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, edit.statusCode(), edit.body());
        assertTrue(edit.body().contains("<form method=\"post\" action=\"/portal/MSTRPortlet\">"), edit.body());

        HttpResponse<String> saved = user.send(HttpRequest.newBuilder(URI.create(base + "/portal/MSTRPortlet"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("form_action=credential&UID=analyst&PWD=analyst1")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(302, saved.statusCode(), saved.body());

        HttpResponse<String> view = user.send(HttpRequest.newBuilder(URI.create(base + "/portal/MSTRPortlet")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, view.statusCode(), view.body());
        assertTrue(view.body().contains("<title>RalreRix Portlet</title>"), view.body());
        assertTrue(view.body().contains("src=\"" + base + "/servlet/mstrWeb?"), view.body());
        assertTrue(view.body().contains("reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1"), view.body());
        assertTrue(view.body().contains("usrSmgr="), view.body());
    }

    /**
     * The IBM portlet keeps each portal user's login in the vault's slot of that user: a second
     * user (a second HTTP session) saves a login of its own and the view logs in with it.
     */
    @Test
    void ibmPortletKeepsTheLoginOfEachPortalUser() throws Exception {
        String base = WebAppContainer.baseUrl();
        HttpClient[] users = { HttpClient.newBuilder().cookieHandler(new CookieManager()).build(),
                HttpClient.newBuilder().cookieHandler(new CookieManager()).build() };
        String[] logins = { "UID=analyst&PWD=analyst1", "UID=reporter&PWD=reporter1" };
        for (int i = 0; i < users.length; i++) {
            HttpResponse<String> saved = users[i].send(HttpRequest.newBuilder(URI.create(base + "/portal/ibm?action=PortletAction"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("form_action=credential&" + logins[i])).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(302, saved.statusCode(), saved.body());
        }
        for (int i = 0; i < users.length; i++) {
            HttpResponse<String> edit = users[i].send(HttpRequest.newBuilder(URI.create(base + "/portal/ibm?mode=edit")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertTrue(edit.body().contains("name=\"UID\" value=\"" + (i == 0 ? "analyst" : "reporter") + "\""), edit.body());
            HttpResponse<String> view = users[i].send(HttpRequest.newBuilder(URI.create(base + "/portal/ibm")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, view.statusCode(), view.body());
            assertTrue(view.body().contains("usrSmgr="), view.body());
        }
    }

    /**
     * The BEA portlet keeps the login in the portal user's profile; the message the web application
     * leaves in the cookie named after the portlet's window shows on its next page, and the cookie
     * is expired.
     */
    @Test
    void beaPortletKeepsTheLoginInTheProfileAndShowsTheMessageOfItsCookie() throws Exception {
        String base = WebAppContainer.baseUrl();
        CookieManager cookies = new CookieManager();
        HttpClient user = HttpClient.newBuilder().cookieHandler(cookies).build();
        HttpResponse<String> saved = user.send(HttpRequest.newBuilder(URI.create(base + "/portal/bea"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("form_action=credential&UID=analyst&PWD=analyst1")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(302, saved.statusCode(), saved.body());

        HttpResponse<String> view = user.send(HttpRequest.newBuilder(URI.create(base + "/portal/bea")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(view.body().contains("reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1"), view.body());
        assertTrue(view.body().contains("usrSmgr="), view.body());

        Matcher window = Pattern.compile("<iframe name=\"([^\"]+)\"").matcher(view.body());
        assertTrue(window.find(), view.body());
        HttpCookie message = new HttpCookie(window.group(1), "Report%20saved");
        message.setPath("/");
        cookies.getCookieStore().add(URI.create(base), message);
        HttpResponse<String> edit = user.send(HttpRequest.newBuilder(URI.create(base + "/portal/bea?mode=edit")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(edit.body().contains("name=\"UID\" value=\"analyst\""), edit.body());
        assertTrue(edit.body().contains("<p class=\"portlet-msg\">Report saved</p>"), edit.body());
        assertTrue(edit.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith(window.group(1) + "=") && c.contains("Max-Age=0")),
                edit.headers().toString());
    }

    /**
     * The Liferay and Liferay 7 portlets on the Liferay services of the portal stand-in: the
     * administrator's edit-defaults page saves the portlet's setup; a wrong login the user saves
     * (kept encrypted with the company's key in the user's portal preferences) is refused, and with
     * the right one the view frames the report with its session state, sized by the setup.
     */
    @Test
    void liferayPortletsRunOnThePortalServicesOfTheStandIn() throws Exception {
        String base = WebAppContainer.baseUrl();
        for (String portlet : new String[] { base + "/portal/liferay", base + "/portal/liferay7" }) {
            HttpClient user = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
            HttpResponse<String> defaults = user.send(HttpRequest.newBuilder(URI.create(portlet + "?mode=edit_defaults")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertTrue(defaults.body().contains("<input type=\"hidden\" name=\"form_action\" value=\"adminsetting\"/>"), defaults.body());
            for (String form : new String[] { "form_action=adminsetting&Height=300", "form_action=credential&UID=analyst&PWD=wrong" }) {
                assertEquals(302, user.send(HttpRequest.newBuilder(URI.create(portlet)).header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            }
            HttpResponse<String> refused = user.send(HttpRequest.newBuilder(URI.create(portlet)).build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(refused.body().contains("wrong login or password") && !refused.body().contains("usrSmgr="), refused.body());

            user.send(HttpRequest.newBuilder(URI.create(portlet)).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("form_action=credential&UID=analyst&PWD=analyst1")).build(),
                    HttpResponse.BodyHandlers.ofString());
            HttpResponse<String> view = user.send(HttpRequest.newBuilder(URI.create(portlet)).build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(view.body().contains("reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1"), view.body());
            assertTrue(view.body().contains("usrSmgr="), view.body());
            assertTrue(view.body().contains("height=\"300\""), view.body());
        }
    }
}

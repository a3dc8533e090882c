package com.ralrerix.web.portalkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.ralrerix.web.servlets.WebAppContainer;

/**
 * A portal-kit action through the action servlet of the web application: the controller logs in
 * with its init-params, the folder and report action browses the public reports folder and runs
 * the report its link names (the report bean's execute event), and the page shows both.
 */
class PortalKitActionContainerTest {

    @Test
    void folderReportActionShowsTheFolderAndTheChosenReport() throws Exception {
        HttpResponse<String> page = WebAppContainer.get(
                "/folderReport.do?evt=4001&src=folderReport.do.rb.4001&reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");

        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("Units Sold by Year"), page.body());
        assertTrue(page.body().contains("<td>Northeast</td><td>2,380,500</td>"), page.body());
    }

    /**
     * The logoff action closes the back-end session of the cookie MSTRSessID (a master session
     * with its project session) and expires the cookie: the back end then refuses that session, which
     * the report and folder pages show. The multiple reports page shows the reports of ReportSpec and ReportSpec2.
     */
    @Test
    void logoffClosesTheBackEndSessionOfTheCookie() throws Exception {
        String base = WebAppContainer.baseUrl();
        CookieManager cookies = new CookieManager();
        HttpClient user = HttpClient.newBuilder().cookieHandler(cookies).build();

        HttpResponse<String> report = user.send(HttpRequest.newBuilder(URI.create(base + "/multipleReports.do")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(report.body().contains("<td>Northeast</td><td>2,380,500</td>"), report.body());
        assertTrue(report.body().contains("<h2>Units Sold by Year</h2>"), report.body());
        HttpCookie session = cookies.getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("MSTRSessID")).findFirst().get();

        HttpResponse<String> logoff = user.send(HttpRequest.newBuilder(URI.create(base + "/logoff.do")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(logoff.body().contains("The session is closed."), logoff.body());
        assertTrue(cookies.getCookieStore().getCookies().stream().noneMatch(c -> c.getName().equals("MSTRSessID")));

        for (String page : new String[] {"/report.do", "/folder.do", "/folderReport.do"}) {
            HttpResponse<String> old = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + page))
                    .header("Cookie", "MSTRSessID=" + session.getValue()).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, old.statusCode(), old.body());
            assertTrue(old.body().contains("The session " + session.getValue().substring(0, 32) + " is not open."), old.body());
        }
    }

    /**
     * The portal kit's own servlet (/servlet/portalKitServlet): its controller logs in with the
     * servlet's init-params, keeps the session id in the cookie MSTRSessID and forwards to the page
     * of pg, which shows the session and the report specification the controller left in the request.
     */
    @Test
    void portalKitServletForwardsToThePageOfPgWithTheControllersSession() throws Exception {
        HttpResponse<String> page = WebAppContainer.get("/servlet/portalKitServlet?pg=/jsp/portalkit/session.jsp");

        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("<tr><th>Login</th><td>analyst</td></tr>"), page.body());
        assertTrue(page.body().contains("<tr><th>MSTRReport</th><td>NAME:Revenue by Region</td></tr>"), page.body());
        assertTrue(page.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("MSTRSessID=")));
    }

    /**
     * The portal kit servlet with PIKController (/servlet/pikServlet) logs in with the request's
     * gadget settings, saves the new session id back to them (the cookie gs_MSTRSESSIONID of the
     * gadget kit's stand-in) and hands the settings to the page; missing settings are refused.
     */
    @Test
    void pikServletLogsInWithTheGadgetSettingsOfTheRequest() throws Exception {
        String page = "/servlet/pikServlet?pg=/jsp/portalkit/session.jsp";
        HttpResponse<String> session = WebAppContainer.get(page + "&SVRNAME=127.0.0.1&PRJNAME=Tutorial"
                + "&MSTRLOGONNAME1=analyst&MSTRPASSWORD1=analyst1&REPORTNAME=Revenue%20by%20Region");

        assertEquals(200, session.statusCode(), session.body());
        assertTrue(session.body().contains("<tr><th>MSTRLogon</th><td>analyst</td></tr>"), session.body());
        assertTrue(session.body().contains("<tr><th>MSTRReport</th><td>Revenue by Region</td></tr>"), session.body());
        assertTrue(session.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("gs_MSTRSESSIONID=")));

        assertEquals(500, WebAppContainer.get(page).statusCode());
    }

    /**
     * The pages show the beans' errors (above), no other fault: the folder page reached without its
     * action, so without a folder bean, fails.
     */
    @Test
    void aFaultThatIsNoBeansErrorIsNoPage() throws Exception {
        assertEquals(500, WebAppContainer.get("/jsp/portalkit/folder.jsp").statusCode());
    }
}

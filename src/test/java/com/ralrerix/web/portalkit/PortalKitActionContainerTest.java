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
     * The pages show the beans' errors (above), no other fault: the folder page reached without its
     * action, so without a folder bean, fails.
     */
    @Test
    void aFaultThatIsNoBeansErrorIsNoPage() throws Exception {
        assertEquals(500, WebAppContainer.get("/jsp/portalkit/folder.jsp").statusCode());
    }
}

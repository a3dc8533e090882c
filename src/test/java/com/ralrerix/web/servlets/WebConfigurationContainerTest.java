package com.ralrerix.web.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Servlets of the web application (WebAppContainer) on their own configuration: the resource feed
 * (WEB-INF/xml/resourceFeed.xml), the document image servlet, the admin servlet, the operations
 * console and the legacy links.
 */
class WebConfigurationContainerTest {

    private static HttpResponse<String> feed(String url) throws Exception {
        return WebAppContainer.get("/servlet/resourceFeed?srcURL=" + URLEncoder.encode(url, UTF_8));
    }

    /**
     * The feed fetches a URL of an allowed host (this machine) and passes the resource on: here a
     * document image, which the document image servlet sends to the application's images folder.
     * A host that resourceFeed.xml does not allow is refused.
     */
    @Test
    void resourceFeedPassesOnADocumentImageOfThisMachineOnly() throws Exception {
        HttpResponse<String> image = feed(WebAppContainer.baseUrl() + "/servlet/images/1ptrans.gif");

        assertEquals(200, image.statusCode(), image.body());
        assertEquals("image/gif", image.headers().firstValue("Content-Type").orElse(null));
        assertTrue(image.body().startsWith("GIF89a"), image.body());

        assertEquals(403, feed("http://example.invalid/servlet/images/1ptrans.gif").statusCode());
    }

    /**
     * The admin servlet (its pages in Admin_pageConfig.xml) and the operations console are
     * applications of their own; with no licence manager in the build, each answers its licence
     * refusal (-39) on its error page.
     */
    @Test
    void adminAndConsoleServletsAnswerTheirLicenceRefusal() throws Exception {
        for (String page : new String[] { "/servlet/mstrWebAdmin", "/servlet/ipa" }) {
            HttpResponse<String> response = WebAppContainer.get(page);

            assertEquals(200, response.statusCode(), page);
            assertTrue(response.body().contains("(-39)"), page + ": " + response.body());
        }
    }

    /**
     * The legacy links (the main servlet with OldLinksController) turn an old page's parameters into
     * the main servlet's events and redirect there: RebuildReport.asp runs the report of ReportID,
     * MSIGraphLoader.asp loads a graph; the main servlet's page answers its licence refusal.
     */
    @Test
    void legacyLinksRerouteToTheMainServletsEvents() throws Exception {
        HttpResponse<String> report = WebAppContainer.get("/servlet/RebuildReport.asp?ReportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1");

        assertEquals(302, report.statusCode(), report.body());
        String location = report.headers().firstValue("Location").get();
        assertTrue(location.endsWith("/servlet/mstrWeb?evt=4001&src=mstrWeb.4001&reportID=CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1"
                + "&reportViewMode=1&4001=1&evtorder=4001%2C"), location);
        assertTrue(WebAppContainer.get(location.substring(WebAppContainer.baseUrl().length())).body().contains("(-39)"));

        HttpResponse<String> graph = WebAppContainer.get("/servlet/MSIGraphLoader.asp?MessageID=ABC");
        assertEquals(302, graph.statusCode(), graph.body());
        assertTrue(graph.headers().firstValue("Location").get().contains("&evt=3056&src=mstrWeb.3056&ignoreGraphHeightWidth=true"));
    }
}

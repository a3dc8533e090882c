package com.ralrerix.web.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Servlets of the web application (WebAppContainer) on their own configuration: the resource feed
 * (WEB-INF/xml/resourceFeed.xml), the document image servlet, the admin servlet and the operations
 * console, and the integrated login's filter on the mobile servlet.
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
     * The mobile servlet, where the mobile login takes an integrated (Kerberos) login, is behind
     * the SPNEGO filter: a request without a token is challenged (401, Negotiate), and one whose
     * token is no SPNEGO token is refused (400) before any Kerberos is asked for.
     */
    @Test
    void mobileServletChallengesForKerberosAndRefusesADefectiveToken() throws Exception {
        String login = "/servlet/mobile?taskId=mobileAppLogin&taskEnv=xml&authMode=128";
        HttpResponse<String> challenge = WebAppContainer.get(login);

        assertEquals(401, challenge.statusCode());
        assertEquals("Negotiate", challenge.headers().firstValue("WWW-Authenticate").orElse(null));

        HttpRequest defective = HttpRequest.newBuilder(URI.create(WebAppContainer.baseUrl() + login))
                .header("Authorization", "Negotiate " + Base64.getEncoder().encodeToString("no token".getBytes(UTF_8))).build();
        assertEquals(400, HttpClient.newHttpClient().send(defective, HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}

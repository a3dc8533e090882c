package com.ralrerix.web.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.http.HttpResponse;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ralrerix.webapi.StandIn;

/**
 * The web application as a caller uses it: its servlets, configuration and JSP envelopes in a
 * servlet container (WebAppContainer), against the stand-in back-end.
 */
class WebApplicationContainerTest {

    private static String task(String taskId, String params) throws Exception {
        return "/servlet/taskProc?taskId=" + taskId + "&taskEnv=xml&taskContentType=xml&server=" + StandIn.HOST
                + "&port=" + StandIn.server().getPort() + "&project=Tutorial" + params;
    }

    private static Element xml(HttpResponse<String> response) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response.body()))).getDocumentElement();
    }

    private static String child(Element element, String name) {
        return element.getElementsByTagName(name).item(0).getTextContent();
    }

    @Test
    void loginTaskAnswersTheSessionStateInXml() throws Exception {
        HttpResponse<String> response = WebAppContainer.get(task("login", "&userid=analyst&password=analyst1"));

        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
        Element root = xml(response);
        assertEquals("analyst", child(root, "name"));
        assertFalse(child(root, "sessionState").isEmpty());
    }

    @Test
    void loginTaskRefusesAWrongPassword() throws Exception {
        HttpResponse<String> response = WebAppContainer.get(task("login", "&userid=analyst&password=wrong"));

        assertEquals(500, response.statusCode(), response.body());
        Element root = xml(response);
        assertEquals("taskResponse", root.getTagName());
        assertEquals("500", root.getAttribute("statusCode"));
        assertEquals(response.headers().firstValue("X-MSTR-TaskErrorCode").orElse(null), root.getAttribute("errorCode"));
        assertTrue(root.getAttribute("errorMsg").contains("wrong login or password"), response.body());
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

    @Test
    void certificateServerAnswersItsAuthenticationFields() throws Exception {
        HttpResponse<String> response = WebAppContainer.get("/servlet/certificateServer?action=GetAuthenticationFields");

        assertEquals("success", response.headers().firstValue("status").orElse(null), response.body());
        Element root = xml(response);
        assertEquals("login_info", root.getTagName());
        assertEquals(2, root.getElementsByTagName("field").getLength());
    }
}

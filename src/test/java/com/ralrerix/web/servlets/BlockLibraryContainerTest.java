package com.ralrerix.web.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.net.URLEncoder;
import java.net.http.HttpResponse;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ralrerix.webapi.StandIn;

/**
 * Tasks in the web application (WebAppContainer) answering with blocks of the block library
 * (WEB-INF/xml/blockLibrary.xml) rendered as XML.
 */
class BlockLibraryContainerTest {

    private static String task(String taskId, String params) {
        return "/servlet/taskProc?taskId=" + taskId + "&taskEnv=xml&taskContentType=xml" + params;
    }

    private static Element xml(HttpResponse<String> response) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response.body()))).getDocumentElement();
    }

    private static String sessionState() throws Exception {
        Element login = xml(WebAppContainer.get(task("login", "&server=" + StandIn.HOST + "&port="
                + StandIn.server().getPort() + "&project=Tutorial&userid=analyst&password=analyst1")));
        return "&sessionState=" + URLEncoder.encode(login.getElementsByTagName("sessionState").item(0).getTextContent(), UTF_8);
    }

    @Test
    void configurationTaskAnswersTheConfigurationViewBlock() throws Exception {
        HttpResponse<String> response = WebAppContainer.get(task("getConfiguration", sessionState()));

        assertEquals(200, response.statusCode(), response.body());
        assertEquals("ipa.views.configuration.Configuration",
                xml(response).getElementsByTagName("viewUrl").item(0).getTextContent());
    }

    /** The library's desc macro expands the {desc:key|default} texts of the mobile configuration. */
    @Test
    void newMobileConfigurationTaskExpandsItsDescriptorMacros() throws Exception {
        HttpResponse<String> response = WebAppContainer.get(task("getNewMobileConfiguration", sessionState() + "&deviceType=1"));

        assertEquals(200, response.statusCode(), response.body());
        String name = xml(response).getElementsByTagName("n").item(0).getTextContent();
        assertFalse(name.contains("{desc:"), name);
        assertFalse(name.isEmpty());
    }
}

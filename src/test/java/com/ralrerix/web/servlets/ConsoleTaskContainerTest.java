package com.ralrerix.web.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.net.URLEncoder;
import java.net.http.HttpResponse;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ralrerix.webapi.StandIn;

/**
 * A console task in the web application (WebAppContainer): its answer is a block of the block
 * library (WEB-INF/xml/blockLibrary.xml) rendered as XML.
 */
class ConsoleTaskContainerTest {

    private static String task(String taskId, String params) {
        return "/servlet/taskProc?taskId=" + taskId + "&taskEnv=xml&taskContentType=xml" + params;
    }

    private static Element xml(HttpResponse<String> response) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response.body()))).getDocumentElement();
    }

    @Test
    void configurationTaskAnswersTheConfigurationViewBlock() throws Exception {
        Element login = xml(WebAppContainer.get(task("login", "&server=" + StandIn.HOST + "&port="
                + StandIn.server().getPort() + "&project=Tutorial&userid=analyst&password=analyst1")));
        String session = login.getElementsByTagName("sessionState").item(0).getTextContent();

        HttpResponse<String> response = WebAppContainer.get(task("getConfiguration",
                "&sessionState=" + URLEncoder.encode(session, UTF_8)));

        assertEquals(200, response.statusCode(), response.body());
        assertEquals("ipa.views.configuration.Configuration",
                xml(response).getElementsByTagName("viewUrl").item(0).getTextContent());
    }
}

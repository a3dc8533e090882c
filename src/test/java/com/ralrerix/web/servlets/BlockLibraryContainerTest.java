package com.ralrerix.web.servlets;

import static com.ralrerix.web.servlets.WebAppContainer.sessionState;
import static com.ralrerix.web.servlets.WebAppContainer.task;
import static com.ralrerix.web.servlets.WebAppContainer.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Tasks in the web application (WebAppContainer) answering with blocks of the block library
 * (WEB-INF/xml/blockLibrary.xml) rendered as XML.
 */
class BlockLibraryContainerTest {

    @Test
    void configurationTaskAnswersTheConfigurationViewBlock() throws Exception {
        HttpResponse<String> response = task("getConfiguration", sessionState());

        assertEquals(200, response.statusCode(), response.body());
        assertEquals("ipa.views.configuration.Configuration",
                xml(response).getElementsByTagName("viewUrl").item(0).getTextContent());
    }

    /** The library's desc macro expands the {desc:key|default} texts of the mobile configuration. */
    @Test
    void newMobileConfigurationTaskExpandsItsDescriptorMacros() throws Exception {
        HttpResponse<String> response = task("getNewMobileConfiguration", sessionState() + "&deviceType=1");

        assertEquals(200, response.statusCode(), response.body());
        String name = xml(response).getElementsByTagName("n").item(0).getTextContent();
        assertFalse(name.contains("{desc:"), name);
        assertFalse(name.isEmpty());
    }
}

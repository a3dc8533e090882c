package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Runs the sample against the stand-in back-end server: it logs in with the settings, searches
 * the user "New User" and prints the property sets the server keeps for that user
 * (stubs/com/ralrerix/standin/backend-data.xml).
 */
class ReadUserPropertySetsTest {

    @Test
    void printsThePropertySetsOfTheUserTheServerFinds() throws Exception {
        WebObjectsFactory.getInstance().getClusterAdmin().connect(StandIn.HOST, StandIn.server().getPort());
        System.setProperty("samples.server", StandIn.HOST);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ReadUserPropertySets.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("samples.server");
        }

        assertEquals("Contact\n\tEmail: new.user@example.com\n\tPhone: 555-0100\nPreferences\n\tLocale: en_US\n",
                new String(printed.toByteArray(), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
    }
}

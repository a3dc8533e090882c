/*
 * Writes the data file into a JUnit temp folder and starts a back-end server over it. It then runs
 * the sample against that host and port and compares the printed text. The server is stopped in a
 * finally block, so a failed assertion does not leave it running.
 */
package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.sdk.samples.Samples;
import com.ralrerix.standin.BackEndServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the sample against a stand-in back-end server with a data file of its own, in which the
 * user "New User" has property sets: it prints each set and its properties.
 */
class ReadUserPropertySetsTest {

    @Test
    void printsThePropertySetsOfTheUserTheServerFinds(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("backend-data.xml");
        // The data holds two users, and only New User carries property sets: Contact with two
        // properties, then Preferences with one. The expected text lists them in that same order.
        Files.write(data, ("<server version=\"11.3.0000.0001\"><project id=\"B19DEDCC11D4E0EFC000EB9495D0F44F\" name=\"Tutorial\"/>"
                + "<user id=\"54F3D26011D2896560009A8E67019608\" login=\"administrator\" password=\"\" fullName=\"Administrator\" privileges=\"1\"/>"
                + "<user id=\"3E8A1C5B7D9F4B2E8C6A4D2F0B1E3C5A\" login=\"NewUser\" password=\"\" fullName=\"New User\" privileges=\"1\">"
                + "<propertySet id=\"5D2B8E4F1A3C4E6B9D7F0A2C4E6B8D1F\" name=\"Contact\"><property name=\"Email\" value=\"new.user@example.com\"/>"
                + "<property name=\"Phone\" value=\"555-0100\"/></propertySet>"
                + "<propertySet id=\"9C1E3A5B7D2F4A6C8E0B2D4F6A8C1E3B\" name=\"Preferences\"><property name=\"Locale\" value=\"en_US\"/></propertySet>"
                + "</user></server>").getBytes(StandardCharsets.UTF_8));
        // The port is passed as 0 and read back with getPort after start, so the sample is pointed
        // at whatever port the server reports.
        BackEndServer server = new BackEndServer("127.0.0.1", 0, data.toString());
        server.start();
        try {
            // Each set name is on a line of its own, followed by each of its properties as a tab,
            // the name, a colon, a space and the value.
            assertEquals("Contact\n\tEmail: new.user@example.com\n\tPhone: 555-0100\nPreferences\n\tLocale: en_US\n",
                    Samples.run("127.0.0.1", server.getPort(), ReadUserPropertySets::main));
        } finally {
            server.stop();
        }
    }
}

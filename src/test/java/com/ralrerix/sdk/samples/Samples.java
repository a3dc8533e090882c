/*
 * Runs a sample's main with the system properties samples.server and samples.port set and
 * System.out redirected to a buffer. It returns what the sample printed, with line separators
 * turned into "\n". The properties and System.out are shared by the whole JVM, so runs must not
 * overlap.
 */
package com.ralrerix.sdk.samples;

import com.ralrerix.webapi.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs sample programs as the README does, with -Dsamples.server and -Dsamples.port pointing at
 * the tests' stand-in back-end server, and gives what they print.
 */
public final class Samples {

    public interface Main {
        void run(String[] args) throws Exception;
    }

    private Samples() {
    }

    public static String run(Main main) throws Exception {
        return run(StandIn.HOST, StandIn.server().getPort(), main);
    }

    public static String run(String host, int port, Main main) throws Exception {
        System.setProperty("samples.server", host);
        System.setProperty("samples.port", String.valueOf(port));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Auto-flush and UTF-8 here match the UTF-8 decoding of the buffer below.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            main.run(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("samples.server");
            System.clearProperty("samples.port");
        }
        // Replacing the platform line separator lets tests match "\n" on any system.
        return new String(printed.toByteArray(), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }
}

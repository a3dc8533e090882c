/*
 * Runs each JavaScript build tool through its static main on the example inputs, then checks the
 * files or console text it produces. The dependency analyzer takes commands from standard input,
 * so runWithInput swaps System.in and System.out around the call and hands back what was printed.
 * The other tools get paths into the JUnit temporary directory for their output, so the examples
 * folder is not written to.
 */
package com.ralrerix.web.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.ralrerix.web.app.CustomThresholdsHelper;
import com.ralrerix.web.app.GraphFormatInfoHelper;
import com.ralrerix.web.app.UpdateManagerHelper;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JavaScript build tools run by their mains on the README's example inputs (examples/).
 */
class JavaScriptBuildToolsTest {

    /**
     * JUnit makes a new empty directory for each test and deletes it afterward.
     */
    @TempDir
    Path dir;

    @Test
    void dependencyAnalyzerSortsWhatAFileNeedsBeforeIt() throws Exception {
        // The lambda compiles as a Runnable only because main declares no checked exceptions. The
        // analyzer gets three commands in turn: add app.js, sort, then quit.
        String out = runWithInput("add app.js\nsort\nquit\n",
                () -> JavaScriptDependencyAnalyzer.main(new String[] { "examples/jsdeps/jsfiledeps.properties" }));

        // Only the text from the last line prefixed "> o " onward is kept, which skips what the
        // add command printed. That is where the sorted list begins.
        String sorted = out.substring(out.lastIndexOf("> o "));
        assertTrue(sorted.startsWith("> o lib/Core.js"), out);
        // Map.js and URL.js must both come before app.js, but their order relative to each other
        // is not checked.
        assertTrue(sorted.indexOf("o lib/Map.js") < sorted.indexOf("o app.js"), out);
        assertTrue(sorted.indexOf("o lib/URL.js") < sorted.indexOf("o app.js"), out);
    }

    @Test
    void bundlesWritesTheBundlesAndTheirDescriptorLists() throws Exception {
        // Copying the example tree lets the tool read its inputs and write its outputs inside the
        // temporary directory.
        FileUtils.copyDirectory(Paths.get("examples/jsbundles").toFile(), dir.toFile());

        JavaScriptBundles.main(new String[] { dir.resolve("jsBundles.xml").toString(), dir.resolve("jsDescs.properties").toString(),
                dir.resolve("app").toString(), "/sass" });

        Path bundles = dir.resolve("app/javascript/bundles");
        // The expected text is the minified concatenation. trim drops any trailing newline the
        // tool adds.
        assertEquals("function Map(){this.entries={};}function url(b,a){return b+\"?\"+a;}", read(bundles.resolve("core.js")).trim());
        assertTrue(read(bundles.resolve("page.js")).endsWith("var page = new Map();\n"));
        // Compared without trim, so the descriptor list must be written comma-separated with
        // nothing after the last entry.
        assertEquals("mstrWeb.1143,mstrWeb.2901", read(dir.resolve("WEB-INF/jsBundleDescs/core.txt")));
    }

    @Test
    void updateManagerHelperWritesTheEventsOfAScope() throws Exception {
        // The path is relative, so it resolves against the JVM's working directory. The same
        // events file is given as both the first and the second argument.
        String events = "src/main/webapp/WEB-INF/xml/config/events.xml";
        Path js = dir.resolve("mstrReportEvents.js");

        UpdateManagerHelper.main(new String[] { events, events, js.toString(), "2" });

        String[] lines = read(js).split("\n");
        // Only the start of the first line is fixed, because more events follow on that line. The
        // failure message shows the whole line.
        assertTrue(lines[0].startsWith("mstrUpdateManager.addEvent({\"RUN_REPORT\":{\"i\":4001,"
                + "\"n\":['reportID','reportName','reportViewMode','msgID','stateID'],\"p\":['1001','1004','4115','4117','4118']},"), lines[0]);
        assertEquals("mstrReportEventsObj.prototype = new Object(); function mstrReportEventsObj (){}", lines[1]);
    }

    @Test
    void graphFormatInfoHelperReadsAFileOfTheWorkingDirectory() throws Exception {
        Path js = dir.resolve("graphFormatInfo.js");

        // The mapping path is relative and resolves against the working directory. Only the output
        // goes to the temporary directory.
        GraphFormatInfoHelper.main(new String[] { "examples/graphformat/formattingMapping.xml", js.toString() });

        assertTrue(read(js).startsWith("graphFormatInfo = {\"graph_major_types\":[{\"did\":\"2105\",\"n\":\"BAR\",\"t\":\"1\"}],"), read(js));
    }

    @Test
    void customThresholdsHelperWritesTheBandsAsABlock() throws Exception {
        Path json = dir.resolve("thresholds.json");

        CustomThresholdsHelper.main(new String[] { "examples/thresholds/customThresholds.xml", json.toString(),
                "src/main/webapp/WEB-INF/xml/blockLibrary.xml" });

        // Both kinds of band are checked: color bands carry a bc colour, and image bands carry a
        // url plus the set's combinedImageUrl.
        assertEquals("{\"color\":[{\"id\":\"C0\",\"title\":\"Traffic light\",\"bands\":[{\"start\":\"0\",\"end\":\"50\",\"bc\":\"#FF0000\"},"
                + "{\"start\":\"50\",\"end\":\"100\",\"bc\":\"#00FF00\"}]}],\"image\":[{\"id\":\"I0\",\"title\":\"Arrows\","
                + "\"combinedImageUrl\":\"images/arrows.png\",\"bands\":[{\"start\":\"0\",\"end\":\"100\",\"url\":\"images/arrowUp.png\"}]}]}",
                read(json).trim());
    }

    private static String read(Path file) throws Exception {
        // Reads the whole file and decodes it as UTF-8.
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static String runWithInput(String input, Runnable main) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The streams are process-wide, so they are restored in finally. Later tests then get the
        // real console even when main throws.
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            // Autoflush pushes each println into the buffer before it is read.
            System.setOut(new PrintStream(captured, true));
            main.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return new String(captured.toByteArray(), StandardCharsets.UTF_8);
    }
}

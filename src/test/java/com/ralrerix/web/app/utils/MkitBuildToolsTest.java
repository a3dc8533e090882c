/*
 * Each test copies the example kit tree into a temporary directory, adds the application's DTD
 * folder and an empty bundles/ins folder under web, and runs one tool's main with absolute paths
 * built by arg. It then compares the generated files with expected text, including their CRLF line
 * ends. The dependency test chains two tools: the jsBundles_build.xml the first writes is the
 * bundle list the descriptors analyzer reads. Timestamps in the ins output change from run to run,
 * so withoutTimestamps masks them. The ClearCase test instead fixes one file's modification time
 * and expects it formatted.
 */
package com.ralrerix.web.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The kit build tools run by their mains on a copy of the README's example (examples/mkit), with
 * the output folders and the bundles' DTD the README adds; cleartool is the stand-in stubs/bin,
 * first on the PATH of the test run (pom.xml).
 */
class MkitBuildToolsTest {

    /**
     * A new directory per test; copyExample fills it before each test runs.
     */
    @TempDir
    Path dir;

    /**
     * The web folder inside the copy, set in copyExample and used for the paths the tests change
     * directly.
     */
    private Path web;

    @BeforeEach
    void copyExample() throws Exception {
        FileUtils.copyDirectory(Paths.get("examples/mkit").toFile(), dir.toFile());
        web = dir.resolve("web");
        // The DTDs go under the copy's web/WEB-INF/xml/dtds, where the XML read by the tools can
        // find the DTDs its DOCTYPE names.
        FileUtils.copyDirectory(Paths.get("src/main/webapp/WEB-INF/xml/dtds").toFile(), web.resolve("WEB-INF/xml/dtds").toFile());
        // createDirectories also makes missing parents and does nothing if the folder exists. The
        // ins build writes its .ins files below this folder.
        Files.createDirectories(web.resolve("bundles/ins"));
    }

    @Test
    void mkvBundlesWritesTheMarkupAndTheScriptsOfABundle() throws Exception {
        // Arguments in order: the view definitions, the web root, the namespace properties, and
        // the build timestamp properties under WEB-INF/xml.
        MkvBundles.main(new String[] { arg("mkv.xml"), arg("web"), arg("namespaces.properties"), arg("web/WEB-INF/xml/build-ts.properties") });

        // The markup is embedded as a JSON string, so its quotes are escaped and the file's CRLF
        // line end appears as \r\n inside the literal.
        assertEquals("mkit.loader.supplyFiles({\"home\":\"<div class=\\\"home\\\" data-mkit-script-class=\\\"widgets.Grid\\\">{d:1143!Home}</div>\\r\\n\"});",
                read("web/bundles/home-mkv-load-20261213.js"));
        assertEquals("mkit.ensure(\"\").home=function(a){a.title=\"Home\"};", read("web/bundles/home-mkv-js-load-20261213.js").trim());
    }

    @Test
    void dependencyAnalyzerListsTheScriptsABundleNeedsBeforeThoseThatNeedThem() throws Exception {
        MkitDependencyAnalyzer.main(new String[] { arg("mkit.xml"), arg("mkv.xml"), arg("web"), arg("namespaces.properties") });

        String xml = read("web/WEB-INF/xml/jsBundles_build.xml");
        // Grid.js, which main.js needs, is listed in its own jsDir before the core main.js. Only
        // this prefix of the file is fixed.
        assertTrue(xml.contains("<jsBundles dir=\"bundles\">\r\n    <jsBundle name=\"home\" minify=\"true\">\r\n"
                + "        <jsDir path=\"ui/app/widgets\">\r\n            <jsFile name=\"Grid.js\"/>\r\n        </jsDir>\r\n"
                + "        <jsDir path=\"ui/app\">\r\n            <jsFile name=\"main.js\" core=\"true\"/>\r\n"), xml);

        // the next tool reads it, with the DTD its DOCTYPE names
        MkitDescriptorsAnalyzer.main(new String[] { arg("mkv.xml"), arg("web/WEB-INF/xml/jsBundles_build.xml"), arg("mkit.xml"), arg("web") });
        // Reading the generated bundle list gives the same descriptor file as the hand-written
        // jsBundles.xml in the next test.
        assertEquals("window.mkitDescs=[1033,{1143:null,2901:null,}];", read("web/bundles/home_desc_en_US.js"));
    }

    @Test
    void cssDependencyAnalyzerListsTheStyleSheetsOfABundle() throws Exception {
        // Six arguments: views, bundle list, kit definition, web root, the folder the CSS bundle
        // file is written to, and the namespaces.
        CssDependencyAnalyzer.main(new String[] { arg("mkv.xml"), arg("jsBundles.xml"), arg("mkit.xml"), arg("web"), arg("web/WEB-INF/xml"),
                arg("namespaces.properties") });

        // Whole-file equality, so the XML declaration, the four-space indent, CRLF line ends and
        // the missing final newline all matter.
        assertEquals("<?xml version=\"1.0\"?>\r\n<cssBundles dir=\"css/bundles\">\r\n    <cssBundle name=\"home\">\r\n"
                + "        <cssFile name=\"ui/app/main.css\"/>\r\n        <cssFile name=\"ui/css/base.css\"/>\r\n    </cssBundle>\r\n</cssBundles>",
                read("web/WEB-INF/xml/cssBundles_build.xml"));
    }

    @Test
    void descriptorsAnalyzerWritesTheDescriptorsABundleUsesPerLocale() throws Exception {
        MkitDescriptorsAnalyzer.main(new String[] { arg("mkv.xml"), arg("jsBundles.xml"), arg("mkit.xml"), arg("web") });

        // the message texts are not in the tree, so each descriptor is written without its text
        assertEquals("window.mkitDescs=[1033,{1143:null,2901:null,}];", read("web/bundles/home_desc_en_US.js"));
    }

    @Test
    void insBuildWritesEachFileOfABundleWithItsIndex() throws Exception {
        MkitInsBuild.main(new String[] { arg("mkv.xml"), arg("jsBundles.xml"), arg("css.xml"), arg("web"), arg("namespaces.properties") });

        // Entries are joined by ",\n\t", core files carry cr:true, and each name is its folder and
        // file joined with a dot.
        assertEquals("mkit.loader.addToDB(\"home\", [{n:\"home.mkv\",ts:?,tp:\"mkv\"},\n\t{n:\"ui/app.ui/app/widgets.Grid.js\",ts:?,tp:\"js\"},"
                + "\n\t{n:\"ui/app.main.js\",ts:?,tp:\"js\",cr:true},\n\t{n:\"css.base.css\",ts:?,tp:\"css\",cr:true}]);",
                withoutTimestamps(read("web/bundles/home-js-load.js")));
        // Each .ins file is an array of name, timestamp, type and content; the content keeps the
        // stylesheet's CRLF as \r\n.
        assertEquals("[\"css.base.css\",?,\"css\",\"body{margin:0}\\r\\n\"]", withoutTimestamps(read("web/bundles/ins/ui/css/base.css.ins")));
    }

    @Test
    void clearCaseTimestampsAreTheLastChangesOfTheFiles() throws Exception {
        // Only this file's time is fixed, and only its entry is checked below.
        Files.setLastModifiedTime(web.resolve("ui/home.mkv"), FileTime.fromMillis(1700000000000L));
        MkitClearCaseTSToJS.main(new String[] { arg("mkv.xml"), arg("jsBundles.xml"), arg("css.xml"), arg("web"), arg("namespaces.properties") });

        // SimpleDateFormat uses the JVM's default time zone, so the expected stamp follows the
        // machine running the test.
        String stamp = new SimpleDateFormat("yyyyMMdd.HHmmss").format(1700000000000L);
        assertTrue(read("web/bundles/home-js-load.js").startsWith("mkit.loader.addToDB(\"home\", [{n:\"home.mkv\",ts:\"" + stamp + "\",tp:\"mkv\"}"),
                read("web/bundles/home-js-load.js"));
    }

    /**
     * The timestamps come from the version control tool: the copied files' modification times, new on each run.
     */
    private static String withoutTimestamps(String text) {
        // Without MULTILINE, ^ matches only at the very start. So the pattern masks every ts:"…"
        // value and, in an .ins array, the quoted second element. For example, ts:"x" becomes ts:?
        // and ["a.css","x","css" becomes ["a.css",?,"css".
        return text.replaceAll("(ts:|^\\[\"[^\"]*\",)\"[^\"]*\"", "$1?");
    }

    private String arg(String path) {
        // Turns a path relative to the copied example into an absolute path for a tool argument.
        return dir.resolve(path).toString();
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(dir.resolve(path)), StandardCharsets.UTF_8);
    }
}

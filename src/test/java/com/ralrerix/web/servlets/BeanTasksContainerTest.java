package com.ralrerix.web.servlets;

import static com.ralrerix.web.servlets.WebAppContainer.child;
import static com.ralrerix.web.servlets.WebAppContainer.sessionState;
import static com.ralrerix.web.servlets.WebAppContainer.task;
import static com.ralrerix.web.servlets.WebAppContainer.xml;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;

/**
 * The bean tasks of the task processor (WEB-INF/xml/beanTasks) through the web application in its
 * container (WebAppContainer), against the stand-in back-end: a report instance that the following
 * tasks name by its message (to open, pivot and swap, sort, drill it or answer its prompts), and a
 * folder listed a block at a time or named wrongly.
 */
class BeanTasksContainerTest {

    private static final String REVENUE_BY_REGION = "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1";
    private static final String REVENUE_OVER_A_MINIMUM = "5A3C7E9B1D2F4A6C8E0B3D5F7A9C1E4B";
    private static final String REVENUE_BY_REGION_AND_YEAR = "6C4E8A0B2D3F4A5B9C7E1D3F5A7B9C0D";

    private static String[] names(HttpResponse<String> listing) throws Exception {
        NodeList n = xml(listing).getElementsByTagName("n");
        String[] names = new String[n.getLength()];
        for (int i = 0; i < names.length; i++) {
            names[i] = n.item(i).getTextContent();
        }
        return names;
    }

    /**
     * reportExecute with an empty styleName answers the instance's message; the task that follows
     * names it by msgID and gets its grid, the metric under its name, the report under its name
     * and ID (those of the message in the history list).
     */
    @Test
    void aReportInstanceRunIsOpenedByTheTaskNamingItsMessage() throws Exception {
        String session = sessionState();
        HttpResponse<String> run = task("reportExecute", session + "&reportID=" + REVENUE_BY_REGION + "&styleName=");
        assertEquals(200, run.statusCode(), run.body());
        String messageID = child(xml(run), "id");
        assertEquals(32, messageID.length(), run.body());

        HttpResponse<String> grid = task("reportExecute", session + "&msgID=" + messageID);
        assertEquals(200, grid.statusCode(), grid.body());
        Element root = xml(grid);
        NodeList rows = root.getElementsByTagName("r");
        assertEquals(4, rows.getLength(), grid.body());
        assertEquals("Central", rows.item(0).getFirstChild().getTextContent());
        assertEquals("1250000", rows.item(0).getLastChild().getTextContent());
        Element metric = (Element) root.getElementsByTagName("metric").item(0);
        assertEquals("Revenue", metric.getAttribute("name"), grid.body());
        Element report = (Element) root.getElementsByTagName("report_data").item(0);
        assertEquals("Revenue by Region", report.getAttribute("name"), grid.body());
        assertEquals(REVENUE_BY_REGION, report.getAttribute("id"), grid.body());
    }

    /** The units on an axis of the template of a report answer (1 rows, 2 columns). */
    private static int units(Element reportData, String axis) {
        NodeList axes = reportData.getElementsByTagName("axis");
        for (int i = 0; i < axes.getLength(); i++) {
            Element a = (Element) axes.item(i);
            if (axis.equals(a.getAttribute("id"))) {
                return a.getElementsByTagName("unit").getLength();
            }
        }
        return -1;
    }

    /**
     * reportPivot moves the region to the columns of the instance it names and answers the new
     * instance's message; reportSwapAxes on that one puts both units on the rows. Each answers the
     * same values, computed on the server from the pivoted template.
     */
    @Test
    void aReportInstanceIsPivotedThenSwappedByTheTasksNamingIt() throws Exception {
        String session = sessionState();
        String run = child(xml(task("reportExecute", session + "&reportID=" + REVENUE_BY_REGION + "&styleName=")), "id");
        HttpResponse<String> pivot = task("reportPivot", session + "&msgID=" + run
                + "&axis=1&position=1&newAxis=2&newPosition=1&styleName=");
        assertEquals(200, pivot.statusCode(), pivot.body());
        String pivoted = child(xml(pivot), "id");

        HttpResponse<String> grid = task("reportExecute", session + "&msgID=" + pivoted);
        Element root = xml(grid);
        assertEquals(0, units(root, "1"), grid.body());
        assertEquals(2, units(root, "2"), grid.body());

        HttpResponse<String> swapped = task("reportSwapAxes", session + "&msgID=" + pivoted);
        assertEquals(200, swapped.statusCode(), swapped.body());
        root = xml(swapped);
        assertEquals(2, units(root, "1"), swapped.body());
        assertEquals(0, units(root, "2"), swapped.body());
        NodeList rows = root.getElementsByTagName("r");
        assertEquals(4, rows.getLength(), swapped.body());
        assertEquals("Northeast", rows.item(1).getFirstChild().getTextContent());
        assertEquals("2380500", rows.item(1).getLastChild().getTextContent());
    }

    /**
     * A prompted report run waits for its answers (status 2); answerPrompts answers them in the
     * form the web objects send, and the instance then gives the rows the answer lets through.
     */
    @Test
    void aPromptedReportIsAnsweredByTheTaskNamingItsMessage() throws Exception {
        String session = sessionState();
        HttpResponse<String> run = task("reportExecute", session + "&reportID=" + REVENUE_OVER_A_MINIMUM + "&styleName=");
        assertEquals(200, run.statusCode(), run.body());
        assertEquals("2", child(xml(run), "status"), run.body());
        String messageID = child(xml(run), "id");

        String answer = "<mi><in><oi tp=\"10\"><mi><in/><pif pin=\"1\"><pa ia=\"1\">1500000</pa></pif></mi></oi></in></mi>";
        HttpResponse<String> answered = task("answerPrompts", session + "&msgID=" + messageID + "&objectType=3&promptAnswerXML="
                + URLEncoder.encode(answer, UTF_8));
        assertEquals(200, answered.statusCode(), answered.body());
        assertEquals("1", child(xml(answered), "status"), answered.body());

        HttpResponse<String> grid = task("reportExecute", session + "&msgID=" + messageID);
        NodeList rows = xml(grid).getElementsByTagName("r");
        assertEquals(2, rows.getLength(), grid.body());
        assertEquals("Northeast", rows.item(0).getFirstChild().getTextContent());
        assertEquals("South", rows.item(1).getFirstChild().getTextContent());
    }

    /**
     * reportSort sorts the instance it names by the metric of its grid, descending: the server
     * answers a new instance whose rows are in the order of their revenue.
     */
    @Test
    void aReportInstanceIsSortedByTheTaskNamingIt() throws Exception {
        String session = sessionState();
        String run = child(xml(task("reportExecute", session + "&reportID=" + REVENUE_BY_REGION + "&styleName=")), "id");
        Element metric = (Element) xml(task("reportExecute", session + "&msgID=" + run)).getElementsByTagName("metric").item(0);

        HttpResponse<String> sorted = task("reportSort", session + "&msgID=" + run + "&sortKey="
                + URLEncoder.encode("4!" + metric.getAttribute("id"), UTF_8) + "&sortOrder=0");
        assertEquals(200, sorted.statusCode(), sorted.body());
        NodeList rows = xml(sorted).getElementsByTagName("r");
        assertEquals(4, rows.getLength(), sorted.body());
        assertEquals("Northeast", rows.item(0).getFirstChild().getTextContent());
        assertEquals("South", rows.item(1).getFirstChild().getTextContent());
        assertEquals("Web", rows.item(3).getFirstChild().getTextContent());
    }

    /**
     * reportGridDrill drills the instance it names from its Region (the unit at rows, position 1)
     * along its first drill path, to Year, on the region of the third row: the new instance has
     * that region's revenue of each year.
     */
    @Test
    void aReportInstanceIsDrilledByTheTaskNamingIt() throws Exception {
        String session = sessionState();
        String run = child(xml(task("reportExecute", session + "&reportID=" + REVENUE_BY_REGION_AND_YEAR + "&styleName=")), "id");

        HttpResponse<String> drill = task("reportGridDrill", session + "&msgID=" + run + "&drillPathKey="
                + URLEncoder.encode("0*3*1*1*-1*", UTF_8) + "&elementList=1A1A3");
        assertEquals(200, drill.statusCode(), drill.body());
        HttpResponse<String> grid = task("reportExecute", session + "&msgID=" + child(xml(drill), "id"));
        NodeList rows = xml(grid).getElementsByTagName("r");
        assertEquals(2, rows.getLength(), grid.body());
        assertEquals("2024", rows.item(0).getFirstChild().getTextContent());
        assertEquals("1150000", rows.item(0).getLastChild().getTextContent());
        assertEquals("1230500", rows.item(1).getLastChild().getTextContent());
    }

    /** A report run by its ID answers under its name. */
    @Test
    void aReportRunByIdAnswersItsName() throws Exception {
        HttpResponse<String> grid = task("reportExecute", sessionState() + "&reportID=" + REVENUE_BY_REGION);

        assertEquals(200, grid.statusCode(), grid.body());
        Element report = (Element) xml(grid).getElementsByTagName("report_data").item(0);
        assertEquals("Revenue by Region", report.getAttribute("name"), grid.body());
    }

    /** RWExecute runs a document by its name and answers it in RWXMLStyle, with its properties and its datasets' grids. */
    @Test
    void aDocumentRunByItsTaskAnswersItsXML() throws Exception {
        HttpResponse<String> document = task("RWExecute", sessionState() + "&objectName=Sales%20Overview");

        assertEquals(200, document.statusCode(), document.body());
        Element list = xml(document);
        assertEquals("report_data_list", list.getTagName(), document.body());
        assertEquals("Sales Overview", list.getAttribute("name"), document.body());
        Element property = (Element) list.getElementsByTagName("pr").item(0);
        assertEquals("Visualization", property.getAttribute("psn"), document.body());
        // one grid per dataset, with its report's rows: a row's values are its v children
        NodeList grids = list.getElementsByTagName("report_data");
        assertEquals(2, grids.getLength(), document.body());
        assertEquals("Northeast", ((Element) grids.item(0)).getElementsByTagName("v").item(2).getTextContent(), document.body());
        assertEquals("51377", ((Element) grids.item(1)).getElementsByTagName("v").item(3).getTextContent(), document.body());
    }

    /**
     * mobileRWPDFResults answers a document's message with its layouts, its group-by and then the
     * PDF of the document (after embedding the fonts in its page formatting property set): the
     * datasets' grids with their rows.
     */
    @Test
    void aDocumentMessageIsAnsweredAsPDFByTheMobileTask() throws Exception {
        String session = sessionState();
        String messageID = child(xml(task("RWExecute", session + "&objectName=Sales%20Overview&styleName=")), "id");

        HttpResponse<byte[]> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebAppContainer.baseUrl()
                + "/servlet/taskProc?taskId=mobileRWPDFResults&taskEnv=xml&taskContentType=xml" + session + "&messageID=" + messageID))
                .build(), HttpResponse.BodyHandlers.ofByteArray());

        String text = new String(answer.body(), ISO_8859_1);
        assertEquals(200, answer.statusCode(), text);
        assertTrue(text.contains("<ri n=\"Sales Overview\"/>"), text);
        int pdf = text.indexOf("%PDF");
        try (PDDocument document = PDDocument.load(Arrays.copyOfRange(answer.body(), pdf, answer.body().length))) {
            String pages = new PDFTextStripper().getText(document);
            assertTrue(pages.contains("Central 1,250,000"), pages);
            assertTrue(pages.contains("2025 51,377"), pages);
        }
    }

    /** blockBegin and blockCount page a folder listed by system folder or by name. */
    @Test
    void aFolderIsListedABlockAtATime() throws Exception {
        String session = sessionState();
        HttpResponse<String> second = task("folderBrowse", session + "&systemFolder=7&blockBegin=2&blockCount=1");
        assertEquals(200, second.statusCode(), second.body());
        assertEquals("Units Sold by Year", String.join(",", names(second)), second.body());

        HttpResponse<String> first = task("folderBrowse", session + "&folderName=Reports&blockBegin=1&blockCount=1");
        assertEquals(200, first.statusCode(), first.body());
        assertEquals("Revenue by Region", String.join(",", names(first)), first.body());
    }

    /**
     * setReportWritebackSQL gives a report (its bean's state) its writeback statement;
     * reportExecuteTaskWithWriteback fills its {P} with SQLParameters, one statement per set of
     * values, into the pre-statement the server runs before the report (the stand-in logs it), and
     * empties it after the run: a later run has none.
     */
    @Test
    void aReportRunsAfterTheWritebackStatementsItsParametersFill() throws Exception {
        String session = sessionState();
        HttpResponse<String> set = task("setReportWritebackSQL", session + "&rb="
                + URLEncoder.encode("\\N*-1*" + REVENUE_BY_REGION + "*1*1*0*1*180000*250*-1*", UTF_8) + "&writebackSQLSkeleton="
                + URLEncoder.encode("UPDATE TARGETS SET TARGET = {P} WHERE REGION = '{P}'", UTF_8) + "&enableWritebackSQL=true");
        assertEquals(200, set.statusCode(), set.body());

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, UTF_8));
        try {
            HttpResponse<String> grid = task("reportExecuteTaskWithWriteback", session + "&reportID=" + REVENUE_BY_REGION
                    + "&SQLParameters=" + URLEncoder.encode("1300000^Central^2400000^Northeast", UTF_8));
            assertEquals(200, grid.statusCode(), grid.body());
            assertEquals(4, xml(grid).getElementsByTagName("r").getLength(), grid.body());
            task("reportExecute", session + "&reportID=" + REVENUE_BY_REGION);
        } finally {
            System.setOut(out);
        }
        String statements = "UPDATE TARGETS SET TARGET = 1300000 WHERE REGION = 'Central';"
                + "UPDATE TARGETS SET TARGET = 2400000 WHERE REGION = 'Northeast';";
        assertEquals("Report PreStatement 5 of Revenue by Region: " + statements, log.toString(UTF_8).lines()
                .filter(line -> line.startsWith("Report PreStatement")).reduce((a, b) -> a + "|" + b).orElse(""));
    }

    /** getProjectTimeZones lists the folder of the project's time zones as a JSON array of {did, n}. */
    @Test
    void theProjectsTimeZonesAreListedInJson() throws Exception {
        HttpResponse<String> zones = WebAppContainer.get("/servlet/taskProc?taskId=getProjectTimeZones&taskEnv=json&taskContentType=json"
                + sessionState() + "&folderName=Time%20Zones");

        assertEquals(200, zones.statusCode(), zones.body());
        JSONArray list = new JSONArray(zones.body());
        assertEquals(3, list.length(), zones.body());
        assertEquals("(GMT) Greenwich Mean Time: London", list.getJSONObject(1).getString("n"));
        assertEquals("ECF42B1BAFE94157B6808172E7CA0332", list.getJSONObject(1).getString("did"));
    }

    /** A folder name that names no folder is reported as not found, in the task's error answer. */
    @Test
    void aFolderNameNamingNoFolderIsNotFound() throws Exception {
        HttpResponse<String> missing = task("folderBrowse", sessionState() + "&folderName=Nowhere");

        assertEquals(500, missing.statusCode(), missing.body());
        Element root = xml(missing);
        assertEquals("taskResponse", root.getTagName());
        assertTrue(root.getAttribute("errorMsg").contains("Nowhere was not found"), missing.body());
    }
}

package com.ralrerix.web.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.URLEncoder;
import java.net.http.HttpResponse;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ralrerix.webapi.StandIn;

/**
 * The bean tasks of the task processor (WEB-INF/xml/beanTasks) through the web application in its
 * container (WebAppContainer), against the stand-in back-end: a report instance that the following
 * tasks name by its message (to open, pivot and swap it), and a folder listed a block at a time or
 * named wrongly.
 */
class BeanTasksContainerTest {

    private static final String REVENUE_BY_REGION = "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1";

    private static HttpResponse<String> task(String taskId, String params) throws Exception {
        return WebAppContainer.get("/servlet/taskProc?taskId=" + taskId + "&taskEnv=xml&taskContentType=xml" + params);
    }

    private static String sessionState() throws Exception {
        HttpResponse<String> login = task("login", "&server=" + StandIn.HOST + "&port=" + StandIn.server().getPort()
                + "&project=Tutorial&userid=analyst&password=analyst1");
        return "&sessionState=" + URLEncoder.encode(child(xml(login), "sessionState"), UTF_8);
    }

    private static Element xml(HttpResponse<String> response) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response.body()))).getDocumentElement();
    }

    private static String child(Element element, String name) {
        return element.getElementsByTagName(name).item(0).getTextContent();
    }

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
     * names it by msgID and gets its grid, the metric under its name.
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

    /** A report run by its ID answers under its name. */
    @Test
    void aReportRunByIdAnswersItsName() throws Exception {
        HttpResponse<String> grid = task("reportExecute", sessionState() + "&reportID=" + REVENUE_BY_REGION);

        assertEquals(200, grid.statusCode(), grid.body());
        Element report = (Element) xml(grid).getElementsByTagName("report_data").item(0);
        assertEquals("Revenue by Region", report.getAttribute("name"), grid.body());
    }

    /** RWExecute runs a document by its name and answers it in RWXMLStyle, with its properties. */
    @Test
    void aDocumentRunByItsTaskAnswersItsXML() throws Exception {
        HttpResponse<String> document = task("RWExecute", sessionState() + "&objectName=Sales%20Overview");

        assertEquals(200, document.statusCode(), document.body());
        Element list = xml(document);
        assertEquals("report_data_list", list.getTagName(), document.body());
        assertEquals("Sales Overview", list.getAttribute("name"), document.body());
        Element property = (Element) list.getElementsByTagName("pr").item(0);
        assertEquals("Visualization", property.getAttribute("psn"), document.body());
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

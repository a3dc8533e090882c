package com.ralrerix.web.servlets;

import static com.ralrerix.web.servlets.WebAppContainer.sessionState;
import static com.ralrerix.web.servlets.WebAppContainer.task;
import static com.ralrerix.web.servlets.WebAppContainer.xml;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * The bean tasks of a document instance through the web application in its container
 * (WebAppContainer), against the stand-in back-end: the document Sales Overview run by RWExecute,
 * then named by its message (its grids, one per dataset: Revenue by Region, Units Sold by Year).
 */
class DocumentTasksContainerTest {

    private static final String SALES_OVERVIEW = "A4B3C2D1E0F94E8D7C6B5A4938271605";

    /** The message of a new instance of Sales Overview (RWExecute with an empty styleName). */
    private static String run(String session) throws Exception {
        HttpResponse<String> run = task("RWExecute", session + "&objectID=" + SALES_OVERVIEW + "&styleName=");
        return "&messageID=" + xml(run).getElementsByTagName("id").item(0).getTextContent();
    }

    /**
     * rWOnDemandDrill answers the grid its key names, in the grid's style, its view mode a grid
     * when not given.
     */
    @Test
    void aDocumentsGridIsAnsweredForDrilling() throws Exception {
        String session = sessionState();
        HttpResponse<String> grid = task("rWOnDemandDrill", session + run(session) + "&docGridKey=G2");

        assertEquals(200, grid.statusCode(), grid.body());
        Element report = (Element) xml(grid).getElementsByTagName("report_data").item(0);
        assertEquals("Units Sold by Year", report.getAttribute("name"), grid.body());
        NodeList rows = report.getElementsByTagName("r");
        assertEquals(2, rows.getLength(), grid.body());
        assertEquals("2025", rows.item(1).getFirstChild().getTextContent());
        assertEquals("51377", rows.item(1).getLastChild().getTextContent());
    }

    /**
     * A document's grids define the styles their values name (stid, the class of the metric's
     * number format with the grid's key), as a report's grid does.
     */
    @Test
    void aDocumentsGridsDefineTheStylesTheirValuesName() throws Exception {
        String session = sessionState();
        HttpResponse<String> document = task("RWExecute", session + run(session));

        Element grid = (Element) xml(document).getElementsByTagName("report_data").item(1);
        assertEquals("m1_G2", ((Element) grid.getElementsByTagName("v").item(1)).getAttribute("stid"), document.body());
        Element style = (Element) grid.getElementsByTagName("style").item(0);
        assertEquals("m1_G2", style.getAttribute("id"), document.body());
        Element format = (Element) style.getElementsByTagName("pr").item(1);
        assertEquals("Format", format.getAttribute("n"));
        assertEquals("#,##0", format.getAttribute("v"));
    }

    /**
     * mojoRWManipulation applies the manipulations of its JSON list to the instance and answers it
     * in the style the list names: a sort of a grid by its metric orders the grid's rows; a state
     * that is no integer is refused.
     */
    @Test
    void aDocumentInstanceIsManipulatedByItsJsonList() throws Exception {
        String session = sessionState();
        String message = run(session);
        Element revenue = (Element) xml(task("RWExecute", session + message)).getElementsByTagName("metric").item(0);
        String params = "&params=" + URLEncoder.encode("{\"actions\":[{\"act\":\"sortGM\",\"nodeKey\":\"G1\",\"subActions\":[{"
                + "\"actionId\":26,\"sortIndex\":1,\"sortType\":3,\"objType\":4,\"objID\":\"" + revenue.getAttribute("id")
                + "\",\"ascending\":false,\"axisIndex\":1,\"subtotalsPosition\":0}]}],"
                + "\"style\":{\"name\":\"RWXMLStyle\",\"params\":{\"gridTemplatesStyle\":\"ReportXMLStyle\"}}}", UTF_8);
        HttpResponse<String> document = task("mojoRWManipulation", session + message + params);

        assertEquals(200, document.statusCode(), document.body());
        NodeList values = ((Element) xml(document).getElementsByTagName("report_data").item(0)).getElementsByTagName("v");
        assertEquals("Northeast", values.item(0).getTextContent(), document.body());
        assertEquals("2380500", values.item(1).getTextContent(), document.body());
        assertEquals("964300", values.item(7).getTextContent(), document.body());

        HttpResponse<String> badState = task("mojoRWManipulation", session + message + params + "&stateID=latest");
        assertEquals(400, badState.statusCode(), badState.body());
    }

    /**
     * rWManipulation applies the transaction changes of updateChanges to the instance first: the
     * document it answers has the new value in the row and metric the change names.
     */
    @Test
    void aDocumentInstanceAnswersWithTheChangesItWasGiven() throws Exception {
        String session = sessionState();
        String message = run(session);
        Element revenue = (Element) xml(task("RWExecute", session + message)).getElementsByTagName("metric").item(0);
        String changes = "<rwtr><gr rw_tree_type=\"2\" rw_node_key=\"G1\"><cli metric=\"" + revenue.getAttribute("id")
                + "\"><updt row=\"3\" dt=\"6\" value=\"1900000\"/></cli></gr></rwtr>";
        HttpResponse<String> document = task("rWManipulation", session + message + "&updateChanges=" + URLEncoder.encode(changes, UTF_8));

        assertEquals(200, document.statusCode(), document.body());
        NodeList values = ((Element) xml(document).getElementsByTagName("report_data").item(0)).getElementsByTagName("v");
        assertEquals("South", values.item(4).getTextContent(), document.body());
        assertEquals("1900000", values.item(5).getTextContent(), document.body());
        assertEquals("2380500", values.item(3).getTextContent(), document.body());
    }

    /**
     * getServerJSONResults answers the server's JSON of a document instance after the bean's state:
     * with partialRetrieval only the grid it names, its rows in the one slice of the document.
     */
    @Test
    void aDocumentsServerJsonIsAnsweredForTheUnitsAsked() throws Exception {
        HttpResponse<String> answer = WebAppContainer.get("/servlet/taskProc?taskId=getServerJSONResults&taskEnv=json&taskContentType=json"
                + sessionState() + "&objectID=" + SALES_OVERVIEW + "&params="
                + URLEncoder.encode("{\"partialRetrieval\":[\"G2\"],\"slices\":[\"0\"]}", UTF_8));

        assertEquals(200, answer.statusCode(), answer.body());
        JSONObject json = new JSONObject(answer.body());
        assertEquals(32, json.getString("mid").length(), answer.body());
        JSONArray units = json.getJSONObject("data").getJSONArray("units");
        assertEquals(1, units.length(), answer.body());
        assertEquals("G2", units.getJSONObject(0).getString("k"));
        JSONArray rows = units.getJSONObject(0).getJSONArray("slices").getJSONObject(0).getJSONArray("rows");
        assertEquals("[\"2025\",\"51377\"]", rows.getJSONArray(1).toString());
    }

    /**
     * With compress=1 getServerJSONResults is answered gzip-compressed to a client that accepts
     * gzip (among other encodings, as curl --compressed asks) when the answer is longer than the
     * system preference compressionThreshold (kilobytes); below it, or without compress, as it is.
     */
    @Test
    void aDocumentsServerJsonIsCompressedAboveTheThreshold() throws Exception {
        String path = WebAppContainer.baseUrl() + "/servlet/taskProc?taskId=getServerJSONResults&taskEnv=json&taskContentType=json"
                + sessionState() + "&objectID=" + SALES_OVERVIEW;
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest.Builder compressed = HttpRequest.newBuilder(URI.create(path + "&compress=1")).header("Accept-Encoding", "deflate, gzip");
        assertEquals("", client.send(compressed.build(), HttpResponse.BodyHandlers.ofString())
                .headers().firstValue("Content-Encoding").orElse(""));

        Preferences system = PreferencesMgr.getInstance().getSysDefaultPreferences();
        system.setValue("compressionThreshold", "0");
        try {
            HttpResponse<byte[]> answer = client.send(compressed.build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals("gzip", answer.headers().firstValue("Content-Encoding").orElse(""));
            JSONObject json = new JSONObject(new String(new GZIPInputStream(new ByteArrayInputStream(answer.body())).readAllBytes(), UTF_8));
            assertEquals("G1", json.getJSONObject("data").getJSONArray("units").getJSONObject(0).getString("k"));
            HttpResponse<String> plain = client.send(HttpRequest.newBuilder(URI.create(path)).header("Accept-Encoding", "gzip").build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals("", plain.headers().firstValue("Content-Encoding").orElse(""));
            assertEquals(32, new JSONObject(plain.body()).getString("mid").length(), plain.body());
        } finally {
            system.setValue("compressionThreshold", "32");
        }
    }

    /** getDossierTOCAndPrompts lists the document's layout and its grids; its datasets ask no prompts. */
    @Test
    void aDocumentsContentsAreListed() throws Exception {
        String session = sessionState();
        HttpResponse<String> contents = task("getDossierTOCAndPrompts", session + run(session).replace("messageID", "messageId")
                + "&dossierId=" + SALES_OVERVIEW);

        assertEquals(200, contents.statusCode(), contents.body());
        Element root = xml(contents);
        assertEquals("K1", root.getElementsByTagName("cid").item(0).getTextContent(), contents.body());
        assertEquals("Sales Overview", root.getElementsByTagName("cnm").item(0).getTextContent(), contents.body());
        NodeList pages = root.getElementsByTagName("pnm");
        assertEquals(2, pages.getLength(), contents.body());
        assertEquals("Units Sold by Year", pages.item(1).getTextContent(), contents.body());
        assertEquals(0, root.getElementsByTagName("prms").item(0).getChildNodes().getLength(), contents.body());
    }
}

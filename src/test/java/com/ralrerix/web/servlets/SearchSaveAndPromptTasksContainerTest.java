package com.ralrerix.web.servlets;

import static com.ralrerix.web.servlets.WebAppContainer.child;
import static com.ralrerix.web.servlets.WebAppContainer.sessionState;
import static com.ralrerix.web.servlets.WebAppContainer.task;
import static com.ralrerix.web.servlets.WebAppContainer.xml;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.objects.WebProjectLookup;
import com.ralrerix.webapi.ACMSessionIdResolver;
import com.ralrerix.webapi.StandIn;

/**
 * Tasks of the task processor through the web application in its container (WebAppContainer),
 * against the stand-in back-end: the search task in JSON, metadataSearch, reportSave followed by
 * the folder listing and the run of the saved report, getPrompts of prompted report instances,
 * getDIProjectSettings and getShortcutsList.
 */
class SearchSaveAndPromptTasksContainerTest {

    private static final String REVENUE_BY_REGION = "CF5FE42E42C3C0C6E3E0B5A6D3A0E7E1";
    private static final String REVENUE_OVER_A_MINIMUM = "5A3C7E9B1D2F4A6C8E0B3D5F7A9C1E4B";
    private static final String REVENUE_OF_CHOSEN_REGIONS = "8E2A4C6E8B0D4F2A9C1E3B5D7F9A2C4E";
    private static final String SHARED_REPORTS = "5B7D9F1A3C4E4B6D8F0A2C4E6B8D0F1A";

    private static List<String> names(HttpResponse<String> listing) throws Exception {
        NodeList n = xml(listing).getElementsByTagName("n");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < n.getLength(); i++) {
            names.add(n.item(i).getTextContent());
        }
        return names;
    }

    /** The names of the objects of a search answered in JSON: the "oi" of its object list. */
    private static List<String> jsonNames(HttpResponse<String> search) throws Exception {
        JSONArray found = new JSONObject(search.body()).getJSONArray("oi");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < found.length(); i++) {
            names.add(found.getJSONObject(i).getString("n"));
        }
        return names;
    }

    /**
     * The search task in JSON answers every object found: the converter drops the search object
     * the server's answer carries first, not a hit (a single hit too).
     */
    @Test
    void aSearchInJsonAnswersEveryObjectFound() throws Exception {
        String session = sessionState();
        HttpResponse<String> revenue = WebAppContainer.get("/servlet/taskProc?taskId=search&taskEnv=json&taskContentType=json"
                + session + "&namepattern=Revenue*&objecttypes=3");
        assertEquals(200, revenue.statusCode(), revenue.body());
        assertEquals(List.of("Revenue by Region", "Revenue over a Minimum", "Revenue of Chosen Regions", "Revenue by Region and Year"),
                jsonNames(revenue), revenue.body());

        HttpResponse<String> regional = WebAppContainer.get("/servlet/taskProc?taskId=search&taskEnv=json&taskContentType=json"
                + session + "&namepattern=Regional*&objecttypes=3");
        assertEquals(List.of("Regional Profit and Margins"), jsonNames(regional), regional.body());
    }

    /**
     * metadataSearch runs the folder bean's search (2003) for the types asked for, among those
     * validObjectTypes allows, or all of those when none is asked for, a block at a time ("*" in the
     * pattern stands for any characters, "?" for one); a type outside them is refused.
     */
    @Test
    void aMetadataSearchFindsTheObjectsOfTheValidTypes() throws Exception {
        String session = sessionState();
        HttpResponse<String> reports = task("metadataSearch", session + "&searchPattern=Revenue&objectType=3"
                + "&rootFolderID=" + SHARED_REPORTS);
        assertEquals(200, reports.statusCode(), reports.body());
        assertEquals(List.of("Revenue by Region and Year"), names(reports), reports.body());

        HttpResponse<String> anyType = task("metadataSearch", session + "&searchPattern=Region");
        assertEquals(List.of("Region", "Regional Profit and Margins", "Revenue by Region", "Revenue by Region and Year",
                "Revenue of Chosen Regions"), names(anyType), anyType.body());
        HttpResponse<String> block = task("metadataSearch", session + "&searchPattern=Region&blockBegin=2&blockCount=2");
        assertEquals(List.of("Regional Profit and Margins", "Revenue of Chosen Regions"), names(block), block.body());
        HttpResponse<String> oneCharacter = task("metadataSearch", session + "&searchPattern=Units%20Sol%3F*");
        assertEquals(List.of("Units Sold", "Units Sold by Year"), names(oneCharacter), oneCharacter.body());

        HttpResponse<String> invalid = task("metadataSearch", session + "&searchPattern=Region&objectType=99");
        assertEquals(500, invalid.statusCode(), invalid.body());
        assertTrue(xml(invalid).getAttribute("errorMsg").contains("No valid object types"), invalid.body());
    }

    /**
     * reportSave saves an answered report instance into the folder named: the folder then lists
     * it, and the saved report gives the rows the answer let through. A name taken there is
     * refused.
     */
    @Test
    void aSavedReportInstanceIsListedAndRun() throws Exception {
        String session = sessionState();
        String messageID = child(xml(task("reportExecute", session + "&reportID=" + REVENUE_OVER_A_MINIMUM + "&styleName=")), "id");
        String answer = "<mi><in><oi tp=\"10\"><mi><in/><pif pin=\"1\"><pa ia=\"1\">1500000</pa></pif></mi></oi></in></mi>";
        task("answerPrompts", session + "&msgID=" + messageID + "&objectType=3&promptAnswerXML=" + URLEncoder.encode(answer, UTF_8));

        String save = session + "&msgID=" + messageID + "&folderID=" + SHARED_REPORTS + "&objName=Top%20Earners";
        HttpResponse<String> saved = task("reportSave", save);
        assertEquals(200, saved.statusCode(), saved.body());
        assertTrue(names(task("folderBrowse", session + "&folderID=" + SHARED_REPORTS)).contains("Top Earners"));
        NodeList rows = xml(task("reportExecute", session + "&reportName=Top%20Earners")).getElementsByTagName("r");
        assertEquals(2, rows.getLength());
        assertEquals("Northeast", rows.item(0).getFirstChild().getTextContent());
        assertEquals("South", rows.item(1).getFirstChild().getTextContent());

        assertEquals(500, task("reportSave", save).statusCode());
    }

    /** getPrompts answers the prompts of a report instance waiting for them, with their properties (an elements prompt with its origin, an attribute that can be browsed, and the elements it suggests). */
    @Test
    void thePromptsOfAReportInstanceAreAnswered() throws Exception {
        String session = sessionState();
        String value = child(xml(task("reportExecute", session + "&reportID=" + REVENUE_OVER_A_MINIMUM + "&styleName=")), "id");
        Element prompt = (Element) xml(task("getPrompts", session + "&msgID=" + value + "&objectType=3"))
                .getElementsByTagName("block").item(0);
        assertEquals("Minimum revenue", child(prompt, "ttl"));
        assertEquals("1", child(prompt, "pin"));
        assertEquals(REVENUE_OVER_A_MINIMUM, child((Element) prompt.getElementsByTagName("loc").item(0), "did"));
        // its display properties (the stand-in sets none: those the web objects add, with no value)
        Element property = (Element) ((Element) prompt.getElementsByTagName("prs").item(0)).getElementsByTagName("block").item(0);
        assertEquals("DisplayStyle", child(property, "n"));
        assertEquals("", child(property, "v"));

        String elements = child(xml(task("reportExecute", session + "&reportID=" + REVENUE_OF_CHOSEN_REGIONS + "&styleName=")), "id");
        HttpResponse<String> prompts = task("getPrompts", session + "&msgID=" + elements + "&objectType=3");
        prompt = (Element) xml(prompts).getElementsByTagName("block").item(0);
        assertEquals("Regions", child(prompt, "ttl"), prompts.body());
        assertEquals("false", child(prompt, "hasAns"), prompts.body());
        assertEquals(1, prompt.getElementsByTagName("elms").getLength(), prompts.body());
        // its origin, the attribute Region, and the elements it suggests
        assertEquals("Region", child((Element) prompt.getElementsByTagName("orgn").item(0), "n"), prompts.body());
        Element suggest = (Element) prompt.getElementsByTagName("suggest").item(0);
        assertEquals(4, suggest.getElementsByTagName("block").getLength(), prompts.body());
        assertEquals("Central", child(suggest, "n"), prompts.body());
        // the origin is the project's attribute: elementsBrowse of it lists the same elements
        HttpResponse<String> origin = task("elementsBrowse", session + "&attributeID="
                + child((Element) prompt.getElementsByTagName("orgn").item(0), "did") + "&blockBegin=1&blockCount=1");
        assertEquals(child(suggest, "v"), child(xml(origin), "v"), origin.body());
    }

    /**
     * getDIProjectSettings answers, in JSON (some of its names are no XML names), the session user's
     * name and features, the data import settings of the project in the server definition, the
     * session time-outs (the server definition's idle time, the user's preferences), the project's
     * lock state and the server's features; without a session state, those of the active session
     * of the browser's session (the cookies of a login that set it active), also after a restart.
     */
    @Test
    void theDataImportSettingsOfTheProjectAreAnswered() throws Exception {
        String path = "/servlet/taskProc?taskId=getDIProjectSettings&taskEnv=json&taskContentType=json";
        HttpResponse<String> analyst = WebAppContainer.get(path + sessionState());
        assertEquals(200, analyst.statusCode(), analyst.body());
        JSONObject settings = new JSONObject(analyst.body());
        assertEquals("Ann Analyst", settings.getString("userName"));
        assertEquals("200", settings.getString("UploadSizeLimit"));
        assertEquals("1024", settings.getString("CubeQuota"));
        assertEquals(List.of(true, false, true), List.of(settings.getBoolean("EnableURLImport"),
                settings.getBoolean("EnableFTPImport"), settings.getBoolean("EnableFileImport")));
        assertEquals(1200, settings.getInt("maxSessionIdleTime"));
        assertEquals(30, settings.getInt("timeBeforeSessionTimeoutWarning"));
        assertEquals(false, settings.getBoolean("projectLocked"));
        assertEquals(List.of(true, false, true, true), List.of(settings.getBoolean("hierarchyAttributeFeature"),
                settings.getBoolean("hadoopGatewayFeature"), settings.getBoolean("GD/Workday"),
                settings.getBoolean("engineLiveConnectWithCache")));
        assertEquals(false, settings.getBoolean("Admin"));

        HttpResponse<String> login = task("login", "&server=" + StandIn.HOST + "&port=" + StandIn.server().getPort()
                + "&project=Tutorial&userid=administrator&password=");
        String state = "&sessionState=" + URLEncoder.encode(child(xml(login), "sessionState"), UTF_8);
        JSONObject administrator = new JSONObject(WebAppContainer.get(path + state).body());
        assertEquals("Administrator", administrator.getString("userName"));
        assertEquals(true, administrator.getBoolean("Admin"));

        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String base = WebAppContainer.baseUrl() + "/servlet/taskProc?taskEnv=xml&taskContentType=xml&taskId=";
        browser.send(HttpRequest.newBuilder(URI.create(base + "appLogin&server=" + StandIn.HOST + "&port=" + StandIn.server().getPort()
                + "&project=Tutorial&userid=administrator&password=&setAsActiveSession=true")).build(), HttpResponse.BodyHandlers.ofString());
        HttpResponse<String> active = browser.send(HttpRequest.newBuilder(URI.create(WebAppContainer.baseUrl() + path)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, active.statusCode(), active.body());
        assertEquals("Administrator", new JSONObject(active.body()).getString("userName"));

        // a restart of the web application forgets its sessions, its project lists and the
        // browser's session: the login's cookies restore the session the back end still holds
        ACMSessionIdResolver.stop();
        WebProjectLookup.getInstance().flush(null);
        String cookies = ((CookieManager) browser.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(c -> !c.getName().equals("JSESSIONID")).map(HttpCookie::toString).collect(Collectors.joining("; "));
        HttpResponse<String> restored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebAppContainer.baseUrl() + path))
                .header("Cookie", cookies).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, restored.statusCode(), restored.body());
        assertEquals("Administrator", new JSONObject(restored.body()).getString("userName"));
        // and so does the login's session state (its project named by its ID)
        HttpResponse<String> folder = task("folderBrowse", state + "&systemFolder=7");
        assertEquals(200, folder.statusCode(), folder.body());
    }

    /** getShortcutsList answers the shortcut lists of the page named (none in pageConfig.xml). */
    @Test
    void theShortcutsOfAPageAreListed() throws Exception {
        HttpResponse<String> shortcuts = task("getShortcutsList", sessionState() + "&pageName=folder");

        assertEquals(200, shortcuts.statusCode(), shortcuts.body());
        assertEquals("folder", child(xml(shortcuts), "p"));
        assertEquals(0, xml(shortcuts).getElementsByTagName("sl").item(0).getChildNodes().getLength(), shortcuts.body());
    }
}

package com.ralrerix.web.servlets;

import static com.ralrerix.web.servlets.WebAppContainer.child;
import static com.ralrerix.web.servlets.WebAppContainer.sessionState;
import static com.ralrerix.web.servlets.WebAppContainer.task;
import static com.ralrerix.web.servlets.WebAppContainer.xml;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ralrerix.webapi.StandIn;

/**
 * More bean tasks of the task processor through the web application in its container
 * (WebAppContainer), against the stand-in back-end: the mobile results of a report or document
 * instance (a duplicate of its message), a document instance saved whole or in part into a
 * folder, and an attribute's elements.
 */
class MobileAndSaveTasksContainerTest {

    private static final String UNITS_SOLD_BY_YEAR = "1F0B6E8A4A9C4C1B8E3D2F7A6B5C4D3E";
    private static final String SALES_OVERVIEW = "A4B3C2D1E0F94E8D7C6B5A4938271605";
    private static final String PROMPTED_REPORTS_FOLDER = "2B7E9C4D1F3A4B6C8D0E2F4A6B8C0D2E";
    private static final String REGION = "8D679D4311D3E4981000E787EC6DE8A4";

    /** The message of a report or document instance run by its task with an empty styleName. */
    private static String message(String session, String taskId, String params) throws Exception {
        HttpResponse<String> run = task(taskId, session + params + "&styleName=");
        assertEquals(200, run.statusCode(), run.body());
        return child(xml(run), "id");
    }

    /** The values (v) of a grid of an XML answer, row after row, joined by commas. */
    private static String values(Element grid) {
        NodeList v = grid.getElementsByTagName("v");
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < v.getLength(); i++) {
            joined.append(i == 0 ? "" : ",").append(v.item(i).getTextContent());
        }
        return joined.toString();
    }

    /**
     * mobileRWResults answers a duplicate of the document instance with each dataset's grid (with
     * the values rWManipulation changed, which its export shows too), for a user with the privilege
     * to use documents (138: the administrator); another is refused with the web API's message of
     * the missing privilege.
     */
    @Test
    void aDocumentInstanceIsAnsweredForTheMobileClientToAPrivilegedUser() throws Exception {
        String session = sessionState("administrator", "");
        String messageID = message(session, "RWExecute", "&objectID=" + SALES_OVERVIEW);

        HttpResponse<String> mobile = task("mobileRWResults", session + "&messageID=" + messageID);
        assertEquals(200, mobile.statusCode(), mobile.body());
        NodeList grids = xml(mobile).getElementsByTagName("report_data");
        assertEquals(2, grids.getLength(), mobile.body());
        assertEquals("Central,1250000,Northeast,2380500,South,1874200,Web,964300", values((Element) grids.item(0)));
        assertEquals("2024,48210,2025,51377", values((Element) grids.item(1)));
        String changes = "<rwtr><gr rw_tree_type=\"2\" rw_node_key=\"G1\"><cli metric=\"" + ((Element) ((Element) grids.item(0))
                .getElementsByTagName("metric").item(0)).getAttribute("id") + "\"><updt row=\"3\" dt=\"6\" value=\"1900000\"/></cli></gr></rwtr>";
        task("rWManipulation", session + "&messageID=" + messageID + "&updateChanges=" + URLEncoder.encode(changes, UTF_8));
        HttpResponse<String> changed = task("mobileRWResults", session + "&messageID=" + messageID);
        assertEquals("Central,1250000,Northeast,2380500,South,1900000,Web,964300",
                values((Element) xml(changed).getElementsByTagName("report_data").item(0)), changed.body());
        HttpResponse<String> export = task("exportDocument", session + "&messageID=" + messageID + "&executionMode=4");
        assertTrue(export.body().contains("<Data ss:Type=\"Number\">1900000</Data>"), export.body());

        String analyst = sessionState("analyst", "analyst1");
        HttpResponse<String> refused = task("mobileRWResults", analyst + "&messageID="
                + message(analyst, "RWExecute", "&objectID=" + SALES_OVERVIEW));
        assertEquals(500, refused.statusCode(), refused.body());
        assertEquals("You do not have the privilege to perform this action.", xml(refused).getAttribute("errorMsg"));
    }

    /**
     * mobileGridResults answers a duplicate of the report instance of messageID made tabular, under
     * its report's name and ID, with its rows; a message that is not in the session's history list
     * (one of another session: the stand-in's ims answers it is not saved) is answered as it is.
     */
    @Test
    void aReportInstanceIsAnsweredForTheMobileClient() throws Exception {
        String session = sessionState("analyst", "analyst1");
        String messageID = message(session, "reportExecute", "&reportID=" + UNITS_SOLD_BY_YEAR);

        HttpResponse<String> mobile = task("mobileGridResults", session + "&messageID=" + messageID);
        assertEquals(200, mobile.statusCode(), mobile.body());
        Element grid = (Element) xml(mobile).getElementsByTagName("report_data").item(0);
        assertEquals("1", grid.getAttribute("istab"), mobile.body());
        assertEquals("Units Sold by Year", grid.getAttribute("name"), mobile.body());
        assertEquals(UNITS_SOLD_BY_YEAR, grid.getAttribute("id"));
        assertEquals("2024,48210,2025,51377", values(grid));

        HttpResponse<String> other = task("mobileGridResults", sessionState("analyst", "analyst1") + "&messageID=" + messageID);
        assertEquals(200, other.statusCode(), other.body());
        assertEquals("2024,48210,2025,51377", values((Element) xml(other).getElementsByTagName("report_data").item(0)));
    }

    /**
     * rWSave saves a document instance under a new name and description into the folder of
     * folderID (answering them with the new ID), where
     * folderBrowse lists it (a name taken there, or none, is refused); rWSaveSegment saves the part of nodeKey (a dataset's grid) as
     * objName into the system folder of folderName, where folderBrowse lists it, and the saved
     * document runs with that grid only (for a user who may save into shared folders: the administrator).
     */
    @Test
    void aDocumentInstanceIsSavedWholeOrInPart() throws Exception {
        String session = sessionState("administrator", "");
        String messageID = message(session, "RWExecute", "&objectID=" + SALES_OVERVIEW);

        HttpResponse<String> saved = task("rWSave", session + "&msgID=" + messageID
                + "&folderID=" + PROMPTED_REPORTS_FOLDER + "&objName=Overview%20Copy&objDesc=The%20copy");
        assertEquals(200, saved.statusCode(), saved.body());
        String savedID = child(xml(saved), "did");
        assertEquals("The copy", child(xml(saved), "desc"), saved.body());
        HttpResponse<String> folder = task("folderBrowse", session + "&folderID=" + PROMPTED_REPORTS_FOLDER);
        assertEquals(savedID, child(xml(folder), "id"), folder.body());
        HttpResponse<String> taken = task("rWSave", session + "&msgID=" + messageID
                + "&folderID=" + PROMPTED_REPORTS_FOLDER + "&objName=overview%20copy");
        assertEquals(500, taken.statusCode(), taken.body());
        assertEquals(500, task("rWSave", session + "&msgID=" + messageID + "&folderID=" + PROMPTED_REPORTS_FOLDER + "&objName=").statusCode());

        HttpResponse<String> part = task("rWSaveSegment", session + "&msgID=" + messageID
                + "&folderName=7&objName=Units%20Part&nodeKey=G2");
        assertEquals(200, part.statusCode(), part.body());
        NodeList reports = xml(task("folderBrowse", session + "&systemFolder=7")).getElementsByTagName("obj");
        String partID = "";
        for (int i = 0; i < reports.getLength(); i++) {
            if (child((Element) reports.item(i), "n").equals("Units Part")) {
                partID = child((Element) reports.item(i), "id");
            }
        }
        assertEquals(32, partID.length(), "Units Part is listed in the folder of folderName 7");
        HttpResponse<String> document = task("RWExecute", session + "&objectID=" + partID);
        NodeList grids = xml(document).getElementsByTagName("report_data");
        assertEquals(1, grids.getLength(), document.body());
        assertEquals("2024,48210,2025,51377", values((Element) grids.item(0)));
    }

    /**
     * mobileLogin answers the number locale of the session (numLcl): the one the server resolved
     * when the client asks none, else the one of localeLanguage and localeCountry. The mobile
     * applications' login, mobileAppLogin, is refused by the task processor of a web server.
     */
    @Test
    void theMobileLoginsAnswerTheSessionsNumberLocale() throws Exception {
        String login = "&server=" + StandIn.HOST + "&port=" + StandIn.server().getPort() + "&project=Tutorial&userid=administrator&password=";
        HttpResponse<String> answer = task("mobileLogin", login);
        assertEquals("en_US", child(xml(answer), "numLcl"), answer.body());
        assertTrue(task("mobileAppLogin", login).body().contains("This is not a Mobile Server."));
        HttpResponse<String> french = task("mobileLogin", login + "&localeLanguage=fr&localeCountry=FR");
        assertEquals("fr_FR", child(xml(french), "numLcl"), french.body());
    }

    /**
     * elementsBrowse lists the elements of the attribute of attributeID a block at a time, or
     * those its searchPattern matches.
     */
    @Test
    void anAttributesElementsAreListedABlockAtATime() throws Exception {
        HttpResponse<String> elements = task("elementsBrowse", sessionState("analyst", "analyst1")
                + "&attributeID=" + REGION + "&blockBegin=3&blockCount=2");

        assertEquals(200, elements.statusCode(), elements.body());
        Element attribute = xml(elements);
        assertEquals(REGION, child(attribute, "did"), elements.body());
        assertEquals("4", child(attribute, "sz"), elements.body());
        NodeList names = ((Element) attribute.getElementsByTagName("es").item(0)).getElementsByTagName("n");
        assertEquals(2, names.getLength(), elements.body());
        assertEquals("South", names.item(0).getTextContent());
        assertEquals("Web", names.item(1).getTextContent());

        HttpResponse<String> found = task("elementsBrowse", sessionState("analyst", "analyst1")
                + "&attributeID=" + REGION + "&searchPattern=th");
        assertEquals(200, found.statusCode(), found.body());
        NodeList matching = ((Element) xml(found).getElementsByTagName("es").item(0)).getElementsByTagName("n");
        assertEquals(2, matching.getLength(), found.body());
        assertEquals("Northeast", matching.item(0).getTextContent());
        assertEquals("South", matching.item(1).getTextContent());
    }
}

package com.ralrerix.web.ipa.tasks;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ralrerix.web.servlets.WebAppContainer;
import com.ralrerix.webapi.StandIn;

/**
 * The operations console's topology through the task processor of the web application: an
 * environment defined under the root of the topology file the console creates is shown by the
 * topology task. A login to an environment holding the stand-in back-end server goes through the
 * command-manager stand-in of the master health agent, which logs in to the server as the user.
 */
class TopologyTasksTest {

    private static Element task(String taskId, String params) throws Exception {
        HttpResponse<String> response = WebAppContainer.get("/servlet/taskProc?taskId=" + taskId
                + "&taskEnv=xml&taskContentType=xml" + params);
        assertEquals(200, response.statusCode(), response.body());
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response.body()))).getDocumentElement();
    }

    /** The id of the element block of the topology output with the name, null if none. */
    private static String idOf(Element topology, String name) {
        NodeList names = topology.getElementsByTagName("name");
        for (int i = 0; i < names.getLength(); i++) {
            if (name.equals(names.item(i).getTextContent())) {
                return ((Element) names.item(i).getParentNode()).getElementsByTagName("id").item(0).getTextContent();
            }
        }
        return null;
    }

    @Test
    void anEnvironmentDefinedUnderTheRootIsShownInTheTopology() throws Exception {
        String commands = "<ipac><c i=\"e1\" n=\"env\" name=\"Production\" enable=\"true\"/>"
                + "<a pi=\"RN\" ci=\"e1\" po=\"0\"/></ipac>";
        String created = idOf(task("updateTopology", "&xmlcommands=" + URLEncoder.encode(commands, UTF_8)), "Production");

        Element topology = task("getTopology", "");
        assertEquals(created, idOf(topology, "Production"));
        Element root = (Element) topology.getElementsByTagName("block").item(0);
        assertEquals("RN", root.getElementsByTagName("id").item(0).getTextContent());
        assertEquals(created, ((Element) root.getElementsByTagName("children").item(0))
                .getElementsByTagName("id").item(0).getTextContent());
    }

    /** A task answer in a browser session of its own (the console keeps its logins there). */
    private static String task(HttpClient browser, String taskId, String params) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(WebAppContainer.baseUrl() + "/servlet/taskProc?taskId=" + taskId
                + "&taskEnv=xml&taskContentType=xml" + params)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String login(HttpClient browser, String env, String user, String password) throws Exception {
        return task(browser, "iPALogin", "&uid=" + user + "&pwd=" + password + "&authmode=1&envid=" + env);
    }

    @Test
    void theAdministratorsLoginIsAcceptedAndItsCommandsRunOnTheServer() throws Exception {
        task("mHALogin", "&server=127.0.0.1&port=44440&accesscode=");
        String port = String.valueOf(StandIn.server().getPort());
        // a change names the time stamp of the topology it was made on (an older one is refused)
        String ts = task("getTopology", "").getElementsByTagName("ts").item(0).getTextContent();
        String commands = "<ipac ts=\"" + ts + "\"><c i=\"e2\" n=\"env\" name=\"Operations\" enable=\"true\"/>"
                + "<c i=\"s2\" n=\"server\" name=\"127.0.0.1\" type=\"IServer\" port=\"" + port + "\"/>"
                + "<a pi=\"RN\" ci=\"e2\" po=\"0\"/><a pi=\"e2\" ci=\"s2\" po=\"0\"/></ipac>";
        Element changed = task("updateTopology", "&xmlcommands=" + URLEncoder.encode(commands, UTF_8));
        String env = idOf(changed, "Operations");
        String server = ((Element) changed.getElementsByTagName("port").item(0).getParentNode())
                .getElementsByTagName("id").item(0).getTextContent();
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        assertTrue(login(browser, env, "administrator", "wrong").contains("Login failure"));
        String verify = "&password=wrong&authMode=1&serverNames=127.0.0.1&port=" + port;
        assertTrue(task(browser, "verifyUserLogin", "&username=administrator" + verify).contains("Login failure"));
        // the analyst logs in but is not the administrator and holds no console privilege
        assertTrue(login(HttpClient.newBuilder().cookieHandler(new CookieManager()).build(), env, "analyst", "analyst1")
                .contains("privilege to access Operations Manager"));
        assertEquals("<root><envLoginMsgs/></root>", login(browser, env, "administrator", "").trim());

        String properties = task(browser, "cRCommandExecution", "&serverId=" + server + "&command="
                + URLEncoder.encode("LIST PROPERTIES FOR USER \"administrator\";", UTF_8));
        assertTrue(properties.contains("<Id>54F3D26011D2896560009A8E67019608</Id><Name>administrator</Name>"
                + "<FullName>Administrator</FullName>"), properties);
    }
}

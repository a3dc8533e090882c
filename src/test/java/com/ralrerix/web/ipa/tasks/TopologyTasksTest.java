package com.ralrerix.web.ipa.tasks;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.StringReader;
import java.net.CookieManager;
import java.net.URI;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.standin.ServerControl;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.servlets.WebAppContainer;
import com.ralrerix.webapi.StandIn;

/**
 * The operations console's topology through the task processor of the web application: an
 * environment defined under the root of the topology file the console creates is shown by the
 * topology task. A login to an environment holding the stand-in back-end server goes through the
 * command-manager stand-in of the master health agent, which logs in to the server as the user.
 * The tasks on the machines and servers of the topology run against the stand-in master health
 * agent of this machine and the server control of the stand-in back-end.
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
        String[] ids = environmentWithTheBackEnd();
        String env = ids[0];
        String server = ids[1];
        String port = String.valueOf(StandIn.server().getPort());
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

    /** Runs a task that answers no content. */
    private static void run(String taskId, String params) throws Exception {
        HttpResponse<String> response = WebAppContainer.get("/servlet/taskProc?taskId=" + taskId
                + "&taskEnv=xml&taskContentType=xml" + params);
        assertEquals(200, response.statusCode(), response.body());
    }

    /** The texts of the elements of that name, in document order. */
    private static List<String> texts(Element answer, String name) {
        List<String> texts = new ArrayList<String>();
        NodeList nodes = answer.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent());
        }
        return texts;
    }

    private static String[] backEndEnvironment;

    /**
     * Connects the master health agent, starts the server control of the stand-in back-end and
     * defines an environment with the back-end as its server, once: the environment's and the
     * server's ids.
     */
    private static synchronized String[] environmentWithTheBackEnd() throws Exception {
        task("mHALogin", "&server=127.0.0.1&port=44440&accesscode=");
        if (backEndEnvironment == null) {
            ServerControl control = new ServerControl(StandIn.server(), 0, true);
            System.setProperty("com.ralrerix.serverControl.port", String.valueOf(control.getPort()));
            // the changes are made on the topology as last changed
            String changed = task("getTopology", "").getElementsByTagName("ts").item(0).getTextContent();
            String commands = "<ipac ts=\"" + changed + "\"><c i=\"e2\" n=\"env\" name=\"Servers\" enable=\"true\"/><a pi=\"RN\" ci=\"e2\" po=\"0\"/>"
                    + "<c i=\"s2\" n=\"server\" name=\"127.0.0.1\" type=\"IServer\" port=\"" + StandIn.server().getPort()
                    + "\"/><a pi=\"e2\" ci=\"s2\" po=\"0\"/></ipac>";
            Element answer = task("updateTopology", "&xmlcommands=" + URLEncoder.encode(commands, UTF_8));
            String environment = idOf(answer, "Servers");
            NodeList names = answer.getElementsByTagName("name");
            for (int i = 0; i < names.getLength(); i++) {
                if ("Servers".equals(names.item(i).getTextContent())) {
                    Element children = (Element) ((Element) names.item(i).getParentNode()).getElementsByTagName("children").item(0);
                    backEndEnvironment = new String[] { environment, texts(children, "id").get(0) };
                }
            }
        }
        return backEndEnvironment;
    }

    @Test
    void copyConfigurationsAnswersARowPerTargetMachineAndProduct() throws Exception {
        task("mHALogin", "&server=127.0.0.1&port=44440&accesscode=");
        task("addHCAgentToMHA", "&server=127.0.0.2&port=44440&accesscode=");
        String heap = "&product=HealthAgent&ki=" + URLEncoder.encode("Java Heap", UTF_8);
        run("saveConfigurationEntry", "&machine=127.0.0.2" + heap + "&entry=" + URLEncoder.encode("Maximum Heap Use (%)", UTF_8) + "&value=95");
        String host = InetAddress.getLocalHost().getHostName();
        Element copied = task("copyConfigurations", "&ki_ty=0&m=" + host + "&t=" + URLEncoder.encode("127.0.0.2 NOWHERE", UTF_8)
                + "&sp=HealthAgent");

        assertEquals(List.of("127.0.0.2", "NOWHERE"), texts(copied, "mName"));
        assertEquals(List.of("OK", "The machine is not in the topology."), texts(copied, "error"));
        assertEquals(List.of("90"), texts(task("getKIConfigurationEntries", "&machine=127.0.0.2" + heap), "data"));
    }

    @Test
    void aTrustSetUpWithTheServerIsDeletedOnlyWithItsSecret() throws Exception {
        String admin = "&server=127.0.0.1&port=" + StandIn.server().getPort() + "&username=administrator&password=&authmode=1";
        Path token = Paths.get("target", "container-webapp", "WEB-INF", "xml", "127.0.0.1.token");
        run("ipaWebServerAdmin", admin + "&webapp=ralrerix-web&action=SETUP_TR");
        assertTrue(Files.exists(token));

        HttpResponse<String> refused = WebAppContainer.get("/servlet/taskProc?taskId=ipaWebServerAdmin&taskEnv=xml&taskContentType=xml"
                + admin + "&webapp=other&action=DEL_TR");
        assertEquals(500, refused.statusCode());
        assertTrue(Files.exists(token));
        run("ipaWebServerAdmin", admin + "&webapp=ralrerix-web&action=DEL_TR");
        assertFalse(Files.exists(token));
    }

    @Test
    void theThresholdDefinitionsOfTheCountersAreReadAndSet() throws Exception {
        run("setIPAThresholdDefinition", "&counter=CU&exp=" + URLEncoder.encode(">", UTF_8) + "&value=75");

        Element definitions = task("getIPAThresholdDefinition", "&counter=CU");
        assertEquals(List.of("UT", "CU", "MU", "SC", "SM", "OS", "SR", "RC", "WC"), texts(definitions, "id"));
        assertEquals(List.of("80.0", "50.0", "75.0", "50.0"), texts(definitions, "value").subList(0, 4));
    }

    @Test
    void theBackEndServerIsStoppedAndStartedThroughItsServerControl() throws Exception {
        String[] ids = environmentWithTheBackEnd();
        BackEndServer server = StandIn.server();
        assertEquals(List.of("true"), texts(task("iServerAdmin", "&action=4&envId=" + ids[0]), "status"));

        run("iServerAdmin", "&action=2&id=" + ids[1]);
        assertEquals(List.of("false"), texts(task("iServerAdmin", "&action=4&envId=" + ids[0]), "status"));
        assertThrows(IOException.class, () -> new Socket(StandIn.HOST, server.getPort()).close());

        run("iServerAdmin", "&action=1&id=" + ids[1]);
        assertEquals(List.of("true"), texts(task("iServerAdmin", "&action=4&envId=" + ids[0]), "status"));
        new Socket(StandIn.HOST, server.getPort()).close();
    }

    @Test
    void theAgentListsTheBackEndRunningOnItsMachine() throws Exception {
        String[] ids = environmentWithTheBackEnd();
        BackEndServer server = StandIn.server();
        Element unresolved = task("validateIServerList", "&iservers=" + URLEncoder.encode(ids[1] + ":::127.0.0.1:::"
                + server.getPort() + " other:::127.0.0.1:::" + (server.getPort() + 1), UTF_8));
        assertEquals(List.of("other"), texts(unresolved, "id"));

        Element info = task("getServerConnectionInfo", "&servers=" + ids[1]);
        assertEquals(List.of(server.getVersion()), texts(info, "serverVersion"));
        assertEquals(List.of(Instant.ofEpochMilli(server.getStartTime()).toString()), texts(info, "serverStartTime"));
    }

    /** The properties of the template as getIPAProperties lists them, in the form saveIPAPropertiesTask takes, then the changes. */
    private static String properties(String template, String changes) throws Exception {
        StringBuilder properties = new StringBuilder("<prs>");
        NodeList blocks = task("getIPAProperties", "&template=" + template).getElementsByTagName("block");
        for (int i = 0; i < blocks.getLength(); i++) {
            for (String value : texts((Element) blocks.item(i), "value")) {
                properties.append("<pr name=\"" + texts((Element) blocks.item(i), "name").get(0) + "\" value=\"" + value + "\"/>");
            }
        }
        return properties + changes + "</prs>";
    }

    /** The value getIPAProperties lists for the property of the template. */
    private static String value(String template, String name) throws Exception {
        NodeList blocks = task("getIPAProperties", "&template=" + template).getElementsByTagName("block");
        for (int i = 0; i < blocks.getLength(); i++) {
            if (texts((Element) blocks.item(i), "name").contains(name)) {
                return texts((Element) blocks.item(i), "value").get(0);
            }
        }
        return null;
    }

    private static void save(String template, String properties) throws Exception {
        HttpResponse<String> answer = WebAppContainer.get("/servlet/taskProc?taskId=saveIPAPropertiesTask&taskEnv=xml&taskContentType=xml&xmlproperties="
                + URLEncoder.encode(properties, UTF_8) + "&templatename=" + template + "&templatetype=Web+Server");
        assertEquals("", answer.body().trim());
    }

    @Test
    void theFullListOfATemplateIsSavedAndReadBackAsSent() throws Exception {
        // the system defaults' list with settings that only their definitions let be saved changed
        save("round44", properties("sys_defaults", "<pr name=\"changePwd\" value=\"1\"/><pr name=\"serverSorting\" value=\"2\"/>"
                + "<pr name=\"officeLocation\" value=\"office\"/><pr name=\"appendLocalePath\" value=\"1\"/>"));
        // the list read back, the Office location with its locale path, is sent back as it is
        save("round44", properties("round44", ""));
        save("round44", properties("round44", ""));
        assertEquals("1", value("round44", "changePwd"));
        assertEquals("2", value("round44", "serverSorting"));
        assertEquals("office/lang_1033/officeinstall.htm", value("round44", "officeLocation"));
        // the application's session cookie (1 in the shipped defaults) is listed and kept as on
        assertEquals("1", value("sys_defaults", "useSessionCookie"));
        assertEquals("1", value("round44", "useSessionCookie"));
    }

    @Test
    void aSavedTemplateIsAppliedToTheServersThatNameIt() throws Exception {
        // the properties the console lists (the system defaults'), Office, caching and pool size changed, no widget deployed
        String saved = "&xmlproperties=" + URLEncoder.encode(properties("sys_defaults", "<pr name=\"officeLocation\" value=\"office\"/>"
                + "<pr name=\"appendLocalePath\" value=\"1\"/><pr name=\"max_pool\" value=\"7\"/><pr name=\"preventBrowserCaching\" value=\"1\"/>"
                + "<pr name=\"deployWeb\" value=\"0\"/>"), UTF_8);
        HttpResponse<String> answer = WebAppContainer.get("/servlet/taskProc?taskId=saveIPAPropertiesTask&taskEnv=xml&taskContentType=xml" + saved
                + "&templatename=server36&templatetype=IServer");
        assertEquals("", answer.body().trim());

        // the web server saves and applies its template, then the server's (saved above) to its cluster node
        String web = "<servers><server id=\"w36\" tn=\"web36\" name=\"127.0.0.1\" port=\"1\" type=\"Web\"/></servers>";
        String server = "<servers><server id=\"s36\" tn=\"server36\" name=\"" + StandIn.HOST + "\" type=\"IServer\"/></servers>";
        assertEquals("<results/>", WebAppContainer.get("/servlet/taskProc?taskId=updateServerProperties&taskEnv=xml&taskContentType=xml" + saved
                + "&templatename=web36&templatetype=Web+Server&webserverId=w36&xmlwebservers=" + URLEncoder.encode(web, UTF_8)
                + "&xmliservers=" + URLEncoder.encode(server, UTF_8)).body().trim());
        assertEquals("7", value("web36", "max_pool"));
        assertEquals("office/lang_1033/officeinstall.htm", value("web36", "officeLocation"));
        assertEquals(7, WebObjectsFactory.getInstance().getClusterAdmin().getClusterNode(StandIn.HOST).getConnectionPoolSize());
        // and its security and Office values to the system defaults of the application: its answers
        // are no longer cached, and, once nothing is held in memory (as after a restart), the
        // values are read back from the file they were saved in
        assertEquals("no-cache, no-store", WebAppContainer.get("/servlet/taskProc?taskId=getIPATemplateFiles&taskEnv=xml&taskContentType=xml")
                .headers().firstValue("Cache-Control").orElse(""));
        CacheRegistry.getInstance().getCache("prfs.sys").clear();
        assertEquals("1", PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("appendLocalePath"));
        assertEquals("office", PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("officeLocation"));
    }
}

package com.ralrerix.web.ipa.tasks;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.net.URLEncoder;
import java.net.http.HttpResponse;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.ralrerix.web.servlets.WebAppContainer;

/**
 * The operations console's topology through the task processor of the web application: an
 * environment defined under the root of the topology file the console creates is shown by the
 * topology task.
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
}

package com.ralrerix.web.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.net.http.HttpResponse;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.webapi.StandIn;

/**
 * The login task's port reaches the session: the web application logs in only to servers it has
 * connected from its admin list (sys_defaults.xml), one node per address, so a port other than
 * the connected node's is refused rather than served on the admin list's port; no port means the
 * connected node.
 */
class LoginPortTest {

    private static HttpResponse<String> login(String port) throws Exception {
        return WebAppContainer.get("/servlet/taskProc?taskId=login&taskEnv=xml&taskContentType=xml&server="
                + StandIn.HOST + port + "&project=Tutorial&userid=analyst&password=analyst1");
    }

    @Test
    void loginOnAPortNotConnectedIsRefusedAndNoPortTakesTheConnectedNode() throws Exception {
        BackEndServer other = new BackEndServer(StandIn.HOST, 0, null);
        other.start();
        try {
            HttpResponse<String> refused = login("&port=" + other.getPort());
            assertEquals(500, refused.statusCode(), refused.body());
            String errorCode = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(refused.body()))).getDocumentElement().getAttribute("errorCode");
            // the server is not connected (on that port)
            assertEquals("-2147206923", errorCode, refused.body());
        } finally {
            other.stop();
        }

        HttpResponse<String> connected = login("");
        assertEquals(200, connected.statusCode(), connected.body());
    }
}

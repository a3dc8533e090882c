package com.ralrerix.sdk.samples.usermanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrerix.standin.BackEndServer;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.StringWrapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the sample against a stand-in back-end server of its own (another loopback address, so
 * the shared one keeps its data), whose users are only the administrator: the user the sample
 * creates can then log in with its login and empty password, under its full name.
 */
class CreateUserTest {

    private static final String HOST = "127.0.0.2";

    @Test
    void theCreatedUserCanLogIn(@TempDir Path dir) throws Exception {
        Path data = dir.resolve("backend-data.xml");
        Files.write(data, ("<server version=\"11.3.0000.0001\"><project id=\"B19DEDCC11D4E0EFC000EB9495D0F44F\" name=\"Tutorial\"/>"
                + "<user id=\"54F3D26011D2896560009A8E67019608\" login=\"administrator\" password=\"\" fullName=\"Administrator\""
                + " privileges=\"1\"/></server>").getBytes(StandardCharsets.UTF_8));
        BackEndServer server = new BackEndServer(HOST, 0, data.toString());
        server.start();
        try {
            WebObjectsFactory.getInstance().getClusterAdmin().connect(HOST, server.getPort());
            System.setProperty("samples.server", HOST);
            try {
                CreateUser.main(new String[0]);
            } finally {
                System.clearProperty("samples.server");
            }

            IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
            session.putServerName(HOST);
            session.putPort(server.getPort());
            String sid = session.CreateSession(CreateUser.loginName, CreateUser.password, null, "", 1033, "test", 1, 0);
            StringWrapper fullName = new StringWrapper();
            session.GetUserInfo(sid, fullName, new StringWrapper(), new StringWrapper());
            assertEquals(CreateUser.fullName, fullName.getString());
        } finally {
            server.stop();
        }
    }
}

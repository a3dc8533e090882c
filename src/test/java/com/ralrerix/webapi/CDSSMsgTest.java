package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CDSSMsgTest {

    /**
     * setTimeOut is called only after mSock has been given the open socket.
     */
    private static Connection connect(String host, int port) throws Exception {
        Connection connection = new Connection();
        connection.mNodeName = host;
        connection.mSock = new Socket(host, port);
        connection.setTimeOut();
        return connection;
    }

    @Test
    void clusterMembershipIsFramedAndUnpacked() throws Exception {
        int port = StandIn.server().getPort();
        Connection connection = connect(StandIn.HOST, port);
        try {
            Vector members = MSIClusterClient.GetClusterMembership(connection);

            assertEquals(1, members.size());
            ClusterMemberInfo member = (ClusterMemberInfo) members.firstElement();
            assertEquals(StandIn.HOST, member.member);
            assertEquals(port, member.port);
            assertEquals(1, member.projCount);
            assertEquals("Tutorial", member.projInfo[0].mName);
            assertEquals("B19DEDCC11D4E0EFC000EB9495D0F44F", member.projInfo[0].mID);
        } finally {
            connection.mSock.close();
        }
    }

    @Test
    void answerWithAnotherCookieIsRejected() throws Exception {
        // Port 0 picks a free port; the backlog of 5 lets connections wait while the thread serves
        // one at a time.
        try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName(StandIn.HOST))) {
            // answers every request, on the first socket and on the reconnected one, with the
            // request's cookie plus one
            Thread answering = new Thread(() -> {
                // Any exception, including the client closing its end, ends the thread early.
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = server.accept()) {
                        Connection peer = new Connection();
                        peer.mSock = socket;
                        CDSSMsg request = CDSSMsg.getInstance();
                        request.ReadFromChannel(peer);
                        CDSSMsg answer = CDSSMsg.getInstance();
                        // getCookie() + 1 never equals the request's cookie, so every answer fails
                        // the cookie check.
                        answer.SetHeaderFields(120, 0, null, request.getCookie() + 1, 0, 0);
                        answer.PackString("11.3.0000.0001");
                        answer.SendToChannel(peer);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            answering.start();

            Connection connection = connect(StandIn.HOST, server.getLocalPort());
            CDSSXMLCommand command = new CDSSXMLCommand();
            CDSSMsg request = CDSSMsg.getInstance();
            request.SetHeaderFields(120, -1, null, 0, 0, 0);
            // Sending and reading are separate calls, so assertThrows covers only the reading of
            // the answer.
            command.SendRequest(connection, request);

            MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class,
                    () -> command.ReadResponse(connection, request, CDSSMsg.getInstance()));
            // The error code the command raises for the answer carrying another cookie.
            assertEquals(-2147207419, e.getErrorCode());
            connection.mSock.close();
            // The join is bounded at ten seconds, so a thread still waiting in accept cannot hold
            // the test.
            answering.join(10000);
        }
    }
}

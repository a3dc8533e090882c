/*
 * Stands in for the server control (service manager) of this machine, which the web application
 * reaches through com.ralrerix.web.objects.admin.serverconfig.ServerControlBridgeImpl (the operations
 * console's iServerAdmin, the admin server configuration). The real one is a service of the
 * machine and is not part of this project; this plain replacement listens on a TCP port of this
 * machine and answers the bridge's requests: each one a 4-byte big-endian length and the UTF-8 sc
 * element (m the call, st the server type, in the instance), answered with a 4-byte result code,
 * a 4-byte length and the UTF-8 text (a negative code with the error text).
 *
 * The machine has one server, IntelligenceServer, with one instance, "Default": the back-end
 * stand-in it was started with. Its status (state 3 running, 1 stopped, with the server's
 * version, port and start time) and configuration (its port) are read from that server; Start and
 * Stop start and stop it. BackEndServer.main starts it on the port -Dcom.ralrerix.serverControl.port
 * (8888 by default).
 */
package com.ralrerix.standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ServerControl {

    static final String SERVER_TYPE = "IntelligenceServer";
    static final String INSTANCE = "Default";

    /** Instance states of the status answer. */
    static final int STATE_STOPPED = 1;
    static final int STATE_RUNNING = 3;

    private final BackEndServer server;
    private final ServerSocket serverSocket;

    /**
     * Listens on the port (0 for a free one) of the server's host; a daemon thread or not, as
     * asked (the back-end's own threads end when it is stopped).
     */
    public ServerControl(BackEndServer server, int port, boolean daemon) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(server.getHost()));
        Thread thread = new Thread(this::acceptLoop, "standin-server-control");
        thread.setDaemon(daemon);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                int result = 0;
                String text;
                try {
                    text = answer(new String(request, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    result = -1;
                    text = String.valueOf(e.getMessage());
                }
                byte[] answer = text.getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeInt(result);
                out.writeInt(answer.length);
                out.write(answer);
                out.flush();
            } catch (IOException e) {
                if (serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    /** The answer to one sc element; an exception's message is the error text. */
    String answer(String request) throws Exception {
        Element sc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(request))).getDocumentElement();
        String method = sc.getAttribute("m");
        if (method.equals("GetListOfServers")) {
            return SERVER_TYPE;
        }
        if (!sc.getAttribute("st").equals(SERVER_TYPE)) {
            throw new IllegalArgumentException("No server " + sc.getAttribute("st") + " on this machine.");
        }
        if (method.equals("GetListOfServerInstances") || method.equals("GetDefaultServerInstanceName")) {
            return INSTANCE;
        }
        if (method.equals("GetConfigurationOfAllInstances")) {
            return "<configurations>" + configuration() + "</configurations>";
        }
        if (!sc.getAttribute("in").equals(INSTANCE)) {
            throw new IllegalArgumentException("No instance " + sc.getAttribute("in") + " of " + SERVER_TYPE + ".");
        }
        switch (method) {
        case "GetServerInstanceConfiguration":
            return configuration();
        case "GetServerInstanceStatus":
            return status();
        case "GetServiceConfiguration":
            return "<service_configuration><login>" + System.getProperty("user.name")
                    + "</login><startup_mode>manual</startup_mode></service_configuration>";
        case "Start":
            if (!server.isRunning()) {
                server.start();
            }
            return "";
        case "Stop":
            if (server.isRunning()) {
                server.stop();
            }
            return "";
        default:
            throw new UnsupportedOperationException(method + " is not supported by this server control.");
        }
    }

    private String configuration() {
        return "<configuration n=\"" + INSTANCE + "\"><tcp_port_number>" + server.getPort()
                + "</tcp_port_number></configuration>";
    }

    private String status() {
        return "<instance_status state=\"" + (server.isRunning() ? STATE_RUNNING : STATE_STOPPED) + "\">"
                + "<version_info><product_version>" + server.getVersion() + "</product_version></version_info>"
                + "<server_specific><tcp_port_number>" + server.getPort() + "</tcp_port_number>"
                + "<start_time>" + Instant.ofEpochMilli(server.getStartTime()) + "</start_time></server_specific>"
                + "</instance_status>";
    }
}

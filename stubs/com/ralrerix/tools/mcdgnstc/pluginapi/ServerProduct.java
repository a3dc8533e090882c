/*
 * Part of the stand-in for the plug-in API of the health-center diagnostics agent (another program
 * of the maker, not available): the back-end server installed on the agent's machine, as the
 * product the operations console reads (ValidateIServerListTask, GetServerConnectionInfoTask).
 * Written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The product "RalreRix Intelligence Server" of the machine with its item IServerProductProperties:
 * assessing it asks the server control of the machine (on the port -Dcom.ralrerix.serverControl.port,
 * 8888 by default) for the status of its server's default instance; while that runs, the product
 * properties ActiveIServerPort, Version and LastStartTime are its port, version and start time.
 */
class ServerProduct {

    static final String PRODUCT = "RalreRix Intelligence Server";
    static final String KI_PRODUCT_PROPERTIES = "IServerProductProperties";
    private static final String SERVER_TYPE = "IntelligenceServer";
    private static final int STATE_RUNNING = 3;

    /** The product, its item measuring the server's port; the properties are set on each measure. */
    static Product Create(final String nodeName, final String address, final System.ProductProperties properties) {
        KnowledgeItem item = new KnowledgeItem(nodeName, PRODUCT, KI_PRODUCT_PROPERTIES,
                "Reads the port, version and start time of the server running on the machine.", 2,
                new ConfigurationEntries(), new KnowledgeItem.Check() {
                    public double Measure(ConfigurationEntries e) throws Exception {
                        int port = Integer.getInteger("com.ralrerix.serverControl.port", 8888).intValue();
                        String instance = Call(address, port, "GetDefaultServerInstanceName", null).trim();
                        Element status = Parse(Call(address, port, "GetServerInstanceStatus", instance));
                        if (Integer.parseInt(status.getAttribute("state")) != STATE_RUNNING) {
                            throw new DiagnosticException("The server is not running.");
                        }
                        String serverPort = Text(status, "tcp_port_number");
                        properties.Set(nodeName, PRODUCT, "ActiveIServerPort", serverPort);
                        properties.Set(nodeName, PRODUCT, "Version", Text(status, "product_version"));
                        properties.Set(nodeName, PRODUCT, "LastStartTime", Text(status, "start_time"));
                        return Double.parseDouble(serverPort);
                    }

                    public PlugInResult Judge(double value, ConfigurationEntries e) {
                        return new PlugInResult(String.format("The server runs on port %.0f", value),
                                System.WARNING_LEVEL.WARNING_LEVEL_OK);
                    }
                });
        Product product = new Product(PRODUCT);
        product.Add(item);
        return product;
    }

    private static Element Parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static String Text(Element element, String name) {
        return element.getElementsByTagName(name).item(0).getTextContent();
    }

    /** One request to the server control: the call on the machine's server, its answer text. */
    private static String Call(String address, int port, String method, String instance) throws IOException,
            DiagnosticException {
        String request = "<sc m=\"" + method + "\" st=\"" + SERVER_TYPE + "\""
                + (instance == null ? "" : " in=\"" + instance + "\"") + "/>";
        try (Socket socket = new Socket(address, port)) {
            byte[] bytes = request.getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int result = in.readInt();
            byte[] answer = new byte[in.readInt()];
            in.readFully(answer);
            String text = new String(answer, StandardCharsets.UTF_8);
            if (result < 0) {
                throw new DiagnosticException(text);
            }
            return text;
        }
    }
}

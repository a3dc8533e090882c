package com.ralrerix.web.servlets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.webapi.StandIn;

/**
 * One web application for all the container tests: an embedded Jetty 9.4 on a free port of
 * 127.0.0.1 serving a copy of src/main/webapp (the application writes into its web folder at
 * start) with the test class path and JSP support, its admin server being the shared stand-in
 * back-end (StandIn); started on first use and left running until the tests' JVM ends.
 */
public final class WebAppContainer {

    private static final Path WEBAPP = Paths.get("target", "container-webapp");

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static Server server;

    private static String base;

    /** The connector on the protocol's default port, once opened. */
    private static ServerConnector defaultPort;

    /** The container services the application's files were found through at its start. */
    private static Object loaderServices;

    private static Object fileServices;

    private WebAppContainer() {
    }

    public static synchronized String baseUrl() throws Exception {
        if (server == null) {
            start();
        }
        return base;
    }

    /** The web folder the application runs in (a copy of src/main/webapp), once started. */
    public static Path webFolder() throws Exception {
        baseUrl();
        return WEBAPP;
    }

    /**
     * The application's URL on the protocol's default port (80) of 127.0.0.1, where the collector
     * plug-ins reach its task API (they drop the port of their endpoint): a second connector of
     * the same server, opened on first use.
     */
    public static synchronized String defaultPortUrl() throws Exception {
        baseUrl();
        if (defaultPort == null) {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(StandIn.HOST);
            connector.setPort(80);
            server.addConnector(connector);
            connector.start();
            defaultPort = connector;
        }
        return "http://" + StandIn.HOST;
    }

    /**
     * GETs a path of the application (with its query), without following redirects; a minute at
     * most.
     */
    public static HttpResponse<String> get(String pathAndQuery) throws Exception {
        String url = baseUrl() + pathAndQuery;
        useApplicationFiles();
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(60)).GET().build();
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** GETs a task of the task processor answering in XML, with its further parameters. */
    public static HttpResponse<String> task(String taskId, String params) throws Exception {
        return get("/servlet/taskProc?taskId=" + taskId + "&taskEnv=xml&taskContentType=xml" + params);
    }

    /** The session state parameter of a new session of the login task for a user of Tutorial. */
    public static String sessionState(String user, String password) throws Exception {
        HttpResponse<String> login = task("login", "&server=" + StandIn.HOST + "&port=" + StandIn.server().getPort()
                + "&project=Tutorial&userid=" + user + "&password=" + password);
        return "&sessionState=" + URLEncoder.encode(child(xml(login), "sessionState"), UTF_8);
    }

    /** The session state parameter of a new session of the analyst. */
    public static String sessionState() throws Exception {
        return sessionState("analyst", "analyst1");
    }

    /** The document element of an XML answer. */
    public static Element xml(HttpResponse<String> response) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response.body()))).getDocumentElement();
    }

    /** The text of the first element of a name under an element. */
    public static String child(Element element, String name) {
        return element.getElementsByTagName(name).item(0).getTextContent();
    }

    /**
     * Points the file lookup of the application back at the container's web folder when another
     * test of this run has pointed it elsewhere since the start (it is global to the JVM).
     */
    private static synchronized void useApplicationFiles() {
        if (FileLoader.getInstance().getContainerServicesContext() != loaderServices
                || FileUtil.getInstance(null).getContainerServices() != fileServices) {
            FileLoader.getInstance().init(loaderServices);
            FileUtil.getInstance(null).setContainerServices(fileServices);
            ConfigurationFilesCache.getInstance().clear();
        }
    }

    private static void start() throws Exception {
        copyWebApp(Paths.get("src", "main", "webapp"));
        // the admin servers' port (sys_defaults.xml) is the stand-in's: the node table of the
        // back-end client is keyed by address, so the start and the tests must reach one server
        Path defaults = WEBAPP.resolve("WEB-INF/xml/sys_defaults.xml");
        String port = String.valueOf(StandIn.server().getPort());
        Files.writeString(defaults, Files.readString(defaults).replaceFirst("<pr n=\"port\" v=\"[0-9]*\"/>",
                "<pr n=\"port\" v=\"" + port + "\"/>"));
        // the certificate server checks a device's login on the server of its configuration
        Path certificates = WEBAPP.resolve("WEB-INF/xml/certificateServer.xml");
        Files.writeString(certificates, Files.readString(certificates).replaceFirst(
                "<pr n=\"IntelligenceServerPort\" v=\"[0-9]*\"/>", "<pr n=\"IntelligenceServerPort\" v=\"" + port + "\"/>"));
        // web.xml maps the tag libraries to WEB-INF/classes/META-INF, where the war has them
        Path meta = Files.createDirectories(WEBAPP.resolve("WEB-INF/classes/META-INF"));
        for (String tld : new String[] { "ralrerix-web.tld", "ralrerix-taskproc.tld" }) {
            try (InputStream in = WebAppContainer.class.getResourceAsStream("/META-INF/" + tld)) {
                Files.copy(in, meta.resolve(tld), REPLACE_EXISTING);
            }
        }

        // the application's files are found through the first container services to start and its
        // configuration files are cached by path: another test of this run may have started some
        FileLoader.getInstance().init(null);
        FileUtil.getInstance(null).setContainerServices(null);
        ConfigurationFilesCache.getInstance().clear();
        // the JSP API of the build comes before Jasper's on the class path; its EL lookup names
        // another implementation by default
        System.setProperty("javax.el.ExpressionFactory", "org.apache.el.ExpressionFactoryImpl");

        QueuedThreadPool threads = new QueuedThreadPool();
        threads.setDaemon(true);
        Server jetty = new Server(threads);
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost(StandIn.HOST);
        connector.setPort(0);
        jetty.addConnector(connector);

        WebAppContext context = new WebAppContext(WEBAPP.toAbsolutePath().toString(), "/");
        context.setParentLoaderPriority(true);
        // the compiled JSPs: under target, not the system's temporary folder
        context.setTempDirectory(Files.createDirectories(Paths.get("target", "container-webapp-work")).toFile());
        context.setThrowUnavailableOnStartupException(true);
        context.setAttribute("org.eclipse.jetty.containerInitializers",
                List.of(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        jetty.setHandler(context);
        // the application sends standard output and error to its log folder at start
        PrintStream out = System.out;
        PrintStream err = System.err;
        try {
            jetty.start();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }

        loaderServices = FileLoader.getInstance().getContainerServicesContext();
        fileServices = FileUtil.getInstance(null).getContainerServices();
        server = jetty;
        base = "http://" + StandIn.HOST + ":" + connector.getLocalPort();
    }

    private static void copyWebApp(Path source) throws IOException {
        if (Files.exists(WEBAPP)) {
            try (Stream<Path> old = Files.walk(WEBAPP)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = WEBAPP.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, REPLACE_EXISTING);
                }
            }
        }
    }
}

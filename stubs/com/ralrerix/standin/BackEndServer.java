/*
 * Stands in for the back-end analytics server (called Intelligence Server in the code), which the
 * web application reaches through com.ralrerix.webapi. The real server is a whole host program and
 * is not part of this project; this plain replacement listens on a TCP port of this machine and
 * speaks the framing of com.ralrerix.webapi.CDSSMsg: a 92-byte header of little-endian ints
 * (size, request type, result code, cookie, job id, user data, locale) and two 32-byte ids
 * (session, message), then the payload of ints and packed strings (4-byte byte length, UTF-16LE
 * bytes, two zero bytes). Every answer echoes the request's cookie.
 *
 * It answers server version (120), cluster membership (101: this one node and its one project)
 * and XML commands (92, and 132 with the command in a SOAP body): crs create session (a wrong
 * password is refused with a negative code and an error string; it answers the regional settings
 * resolved, those of lxml and the user's or the server's locale for the rest, with lo="1" only these
 * and no session; amd="128", integrated login, logs in the user of the delegated
 * credential's principal name gssn without its realm), cps open a project session on a session, dms duplicate a session,
 * cs close session, gmi mon="uc" the user connections monitor, gui user info (id, full name), gup user privileges, gps/gups projects, gpl the project's locales (also without a session), gfid folder id (the root, 39, the folder at the top of the tree when none is named so), go object and folder listing,
 * srch/gsr/pgs search (users too, when the types ask for them), gopr the property sets of a user (and the default format), svo tp="34" save a
 * user (a new one joins the user table), rr report and ro document execution with grt/grtex for their results (the
 * result code is the job status: 1, done; a report's results carry the report property sets the request names, and the view template when its
 * flag is asked). Reports and documents run join the session's history list (gi lists it, ri
 * deletes from it); a report with prompts waits for them (grt answers status 2 with the prompts)
 * until ap answers them, the answers filtering its rows, and gpa gives the prompts with their
 * answers; gsubs, gsub and rsub list, give and delete the subscriptions of the session's user,
 * gct answers the user's default contact; rtws registers a trusted web server (the trust's id answered,
 * its secret kept) and dtws removes one given its id and secret;
 * a search keeps to its search root and to the logins its abbreviation pattern names, and go
 * answers a user's object information too. rrex with report manipulations rebuilds a report
 * instance with pivots and sorts, drl drills it along the drill paths its results carry (dri).
 * For exports rrex/rbd rebuild a report or document instance in an export mode,
 * gexr answers a report's plain text, bexa and gefd/gbr the bytes of a report's or document's
 * export (PDF, Excel, plain text), and gmi mon="cch" lists the cube
 * caches; main also starts the cube REST API (CubeRestServer) and the server control of this
 * machine (ServerControl).
 * dum duplicates a message of the history list; dsvas and saseg save a document instance, or a
 * grid's part of it, as a new document in a folder. olk answers lock queries (no locks are kept),
 * gsdi, gsvd and go the server definition, ife and iffe the server's features, gopr of the project
 * its property sets.
 * User management: go of users, groups and the project, groups found by srch and
 * saved by svo, sud user-account requests (group members, security filters), sao of security
 * filters and database logins, ge attribute elements, gsli/gli/sli system links (security roles,
 * connection maps), the job and database-connection monitors (gmi) and duc/ddbc disconnections. The
 * answers are built from the data file backend-data.xml (see BackEndData).
 *
 * Report caches (ReportCaches): each rr makes a cache of its report or hits it; gmi mon="cch" ct="1"
 * lists them, mcc ct="1" invalidates them, pcc purges them. A user's save (svo) keeps the privileges
 * granted to the user, which go of the user then answers.
 *
 * gss answers the server settings (serverSetting in the data: the identity server's), without a
 * session.
 *
 * Start: java -cp target/classes com.ralrerix.standin.BackEndServer [port [data file]]
 * or with -Dstandin.port=N -Dstandin.host=127.0.0.1 -Dstandin.data=FILE; the port defaults to 34952.
 */
package com.ralrerix.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BackEndServer {

    static final int DEFAULT_PORT = 34952;

    static final int REQUEST_XML_COMMAND = 92;
    static final int REQUEST_CLUSTER_MEMBERSHIP = 101;
    static final int REQUEST_SERVER_VERSION = 120;
    static final int REQUEST_SOAP_XML = 132;

    static final int HEADER_SIZE = 92;
    static final int ID_LENGTH = 32;

    /** Result codes of this stand-in's failures. */
    public static final int ERROR_LOGIN = -2147216963;
    /** A session that is not open: the web API's code of a session id that is not valid (800438f4), not
     *  its "object not found" (-2147216373), which the web objects take for a missing object. */
    public static final int ERROR_SESSION = -2147206924;
    public static final int ERROR_NOT_FOUND = -2147217387;
    public static final int ERROR_COMMAND = -2147467263;
    public static final int ERROR_NAMED_FOLDER_NOT_FOUND = -2147008845;
    public static final int ERROR_REQUEST = -2147024809;

    /** Job status of a report or document whose results are ready (EnumDSSXMLStatus). */
    static final int STATUS_RESULT = 1;
    /** Job status of a report waiting for its prompts to be answered. */
    static final int STATUS_PROMPT = 2;

    /** Key of the passwords a client sends encrypted (job id high word 1 in crs). */
    static final String XML_API_KEY = System.getProperty("standin.xmlApiKey", "ENCRYPTION_KEY_PLACEHOLDER");

    private final BackEndData data;
    private final String host;
    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile long startTime;
    private final List<Socket> clients = new ArrayList<Socket>();

    /** Open sessions: session id to login. */
    private final Map<String, BackEndData.User> sessions = new ConcurrentHashMap<String, BackEndData.User>();
    /** The project of each project session (opened with cps) and when each session started. */
    private final Map<String, String> sessionProjects = new ConcurrentHashMap<String, String>();
    private final Map<String, Long> sessionStarts = new ConcurrentHashMap<String, Long>();
    /** The session each project session was opened on (cps), by the project session's id. */
    private final Map<String, String> projectSessionMasters = new ConcurrentHashMap<String, String>();
    /** Searches kept under their message id until purged. */
    private final Map<String, Search> searches = new ConcurrentHashMap<String, Search>();
    /** Reports and documents run, under their message id. */
    private final Map<String, BackEndData.Item> executions = new ConcurrentHashMap<String, BackEndData.Item>();
    /** The history list: the message of each report and document run, under its message id. */
    private final Map<String, Message> messages = new ConcurrentHashMap<String, Message>();
    /** The layouts of the report instances made by pivots (rrex), by message id. */
    private final Map<String, BackEndData.Layout> layouts = new ConcurrentHashMap<String, BackEndData.Layout>();
    /** The caches of the reports run (see ReportCaches). */
    private final ReportCaches reportCaches;
    /** The trusted web servers registered (rtws): the secret of each trust, by the trust's id. */
    private final Map<String, String> trusts = new ConcurrentHashMap<String, String>();

    public BackEndServer(String host, int port, String dataFile) throws Exception {
        this.host = host;
        this.requestedPort = port;
        this.data = BackEndData.load(dataFile);
        this.reportCaches = new ReportCaches(data);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", String.valueOf(DEFAULT_PORT)));
        String dataFile = args.length > 1 ? args[1] : System.getProperty("standin.data");
        BackEndServer server = new BackEndServer(System.getProperty("standin.host", "127.0.0.1"), port, dataFile);
        server.start();
        System.out.println("Stand-in back-end server listening on " + server.host + ":" + server.getPort());
        CubeRestServer rest = new CubeRestServer(server, Integer.getInteger("ralrerix.rest.port", 10086));
        System.out.println("Stand-in cube REST API listening on " + server.host + ":" + rest.getPort());
        startServerControl(server);
        server.acceptThread.join();
    }

    public synchronized void start() throws IOException {
        // started again after a stop, it listens on the port it had
        serverSocket = new ServerSocket(serverSocket != null ? serverSocket.getLocalPort() : requestedPort, 50,
                InetAddress.getByName(host));
        startTime = System.currentTimeMillis();
        acceptThread = new Thread(this::acceptLoop, "standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    /** When it last started (milliseconds since 1970). */
    public long getStartTime() {
        return startTime;
    }

    public String getVersion() {
        return data.version;
    }

    /**
     * The server control of this machine (ServerControl), on the port -Dcom.ralrerix.serverControl.port
     * (8888 by default); the back-end runs on without it when that port is taken.
     */
    private static void startServerControl(BackEndServer server) {
        int port = Integer.getInteger("com.ralrerix.serverControl.port", 8888).intValue();
        try {
            new ServerControl(server, port, false);
            System.out.println("Stand-in server control listening on " + server.host + ":" + port);
        } catch (IOException e) {
            System.err.println("Stand-in server control not started on port " + port + ": " + e);
        }
    }

    public String getHost() {
        return host;
    }

    public synchronized void stop() throws IOException {
        serverSocket.close();
        for (Socket s : clients) {
            s.close();
        }
        clients.clear();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                synchronized (this) {
                    clients.add(socket);
                }
                Thread t = new Thread(() -> serve(socket), "standin-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request and one answer at a time on each socket. */
    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                Frame request;
                try {
                    request = Frame.read(in);
                } catch (EOFException e) {
                    return;
                }
                Frame answer = answer(request);
                answer.cookie = request.cookie;
                out.write(answer.toBytes());
                out.flush();
            }
        } catch (SocketException e) {
            // closed by the client or by stop()
        } catch (IOException e) {
            System.err.println("stand-in: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
            synchronized (this) {
                clients.remove(socket);
            }
        }
    }

    Frame answer(Frame request) {
        try {
            switch (request.requestType) {
            case REQUEST_SERVER_VERSION:
                return Frame.success().putString(data.version);
            case REQUEST_CLUSTER_MEMBERSHIP:
                return membership();
            case REQUEST_XML_COMMAND:
            case REQUEST_SOAP_XML:
                return command(request);
            default:
                return Frame.error(ERROR_REQUEST, "Unknown request type " + request.requestType + ".");
            }
        } catch (Exception e) {
            return Frame.error(ERROR_REQUEST, "The request could not be read: " + e.getMessage());
        }
    }

    /** Layout read by MSIClusterClient.UnPackMembership. */
    private Frame membership() {
        Frame f = Frame.success();
        f.putInt(1); // members
        f.putString(host);
        f.putInt(1); // protocol
        f.putInt(getPort());
        f.putInt(1); // status: up
        f.putInt(sessions.size()); // load
        f.putInt(1); // projects
        f.putInt(0); // project status: loaded
        f.putInt(sessions.size()); // login count
        f.putInt(0); // job count
        f.putInt(1); // project number
        f.putString(data.projectId);
        f.putInt(1); // version
        f.putString(data.projectName);
        f.putInt(0); // no cache information for the project
        return f;
    }

    private Frame command(Frame request) throws Exception {
        String xml = request.unpackString();
        Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new InputSource(new java.io.StringReader(xml)));
        NodeList cmds = doc.getElementsByTagName("cmd");
        Element cmd = null;
        if (cmds.getLength() > 0) {
            for (org.w3c.dom.Node n = cmds.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    cmd = (Element) n;
                    break;
                }
            }
        }
        if (cmd == null) {
            return Frame.error(ERROR_COMMAND, "The request holds no command.");
        }
        String tag = cmd.getTagName();
        if ("crs".equals(tag)) {
            return createSession(cmd, request);
        }
        if ("gps".equals(tag)) {
            return Frame.success().putString(data.projects(host));
        }
        if ("gss".equals(tag)) {
            return Frame.success().putString(data.serverSettings());
        }
        if ("gpl".equals(tag)) {
            // the project's locales, asked with or without a session: the server's locale
            return data.projectId.equalsIgnoreCase(cmd.getAttribute("pid")) ? Frame.success().putString(data.projectLocales())
                    : notFound(cmd.getAttribute("pid"));
        }
        if ("gups".equals(tag)) {
            // on an open session, its user's projects; otherwise those of the login named
            BackEndData.User user = request.sessionId != null && sessions.containsKey(request.sessionId) ? sessions.get(request.sessionId)
                    : checkLogin(cmd.getAttribute("ln"), cmd.getAttribute("pwd"), request.jobId);
            return user == null ? loginFailed() : Frame.success().putString(data.projects(host));
        }
        String sessionId = request.sessionId != null ? request.sessionId : cmd.getAttribute("sid");
        BackEndData.User user = sessionId == null ? null : sessions.get(sessionId);
        if (user == null) {
            return Frame.error(ERROR_SESSION, "The session " + sessionId + " is not open.");
        }
        if ("gi".equals(tag) || "ri".equals(tag)) {
            return inbox(cmd, sessionId);
        }
        if ("ims".equals(tag)) { return messageSaved(cmd, sessionId); }
        if ("rtws".equals(tag) || "dtws".equals(tag)) { return trustedWebServer(tag, cmd); }
        if (("grt".equals(tag) || "grtex".equals(tag)) && waitsForAnswers(cmd.getAttribute("mid"))) {
            return promptQuestion(cmd.getAttribute("mid"));
        }
        if ("ap".equals(tag) || "gpa".equals(tag)) {
            return promptAnswers(cmd);
        }
        if ("gsubs".equals(tag) || "gsub".equals(tag) || "rsub".equals(tag)) {
            return subscriptions(cmd, user);
        }
        if ("gct".equals(tag)) {
            return contact(cmd, user);
        }
        if (serverDefinitionRequest(tag, cmd)) { return serverDefinition(tag, cmd); }
        Frame managed = userManagement(tag, cmd);
        if (managed != null) {
            return managed;
        }
        Frame cached = reportCacheRequest(tag, cmd, user, sessionId);
        if (cached != null) {
            return cached;
        }
        if ("cs".equals(tag)) {
            removeSession(sessionId);
            closeProjectSessions(sessionId);
            return Frame.success();
        } else if ("cps".equals(tag)) {
            String project = cmd.getAttribute("pn");
            if (!project.equalsIgnoreCase(data.projectName) && !project.equalsIgnoreCase(data.projectId)) {
                return notFound(project);
            }
            Frame f = Frame.success().putString(data.projectId);
            f.sessionId = openSession(user);
            sessionProjects.put(f.sessionId, data.projectId);
            projectSessionMasters.put(f.sessionId, sessionId);
            return f;
        } else if ("dms".equals(tag)) {
            Frame f = Frame.success();
            f.sessionId = openSession(user);
            return f;
        } else if ("gmi".equals(tag)) {
            if ("cch".equals(cmd.getAttribute("mon"))) { return cubeCaches(cmd); }
            if (!"uc".equals(cmd.getAttribute("mon"))) {
                return Frame.error(ERROR_COMMAND, "The monitor " + cmd.getAttribute("mon") + " is not supported by this server.");
            }
            return Frame.success().putString(userConnections());
        } else if ("gui".equals(tag)) {
            return Frame.success().putString(user.id).putString(user.fullName);
        } else if ("gup".equals(tag)) {
            return Frame.success().putMask(user.privileges);
        } else if ("gfid".equals(tag)) {
            BackEndData.Item folder = data.findFolder(Integer.parseInt(cmd.getAttribute("fdn")));
            return folder == null ? namedFolderNotFound(cmd.getAttribute("fdn")) : Frame.success().putString(folder.id);
        } else if ("go".equals(tag) && searchObject(cmd.getAttribute("oid")) != null) {
            return Frame.success().putString(data.objectInfo(searchObject(cmd.getAttribute("oid"))));
        } else if ("go".equals(tag)) {
            // no object id: the folders at the top of the tree
            if (cmd.getAttribute("oid").length() == 0) {
                return Frame.success().putString(data.objectList(data.roots));
            }
            BackEndData.Item item = data.items.get(cmd.getAttribute("oid"));
            return item == null ? notFound(cmd.getAttribute("oid")) : Frame.success().putString(data.objectInfo(item, cmd.getAttribute("bb"), cmd.getAttribute("bc")));
        } else if ("srch".equals(tag)) {
            return search(cmd);
        } else if ("gsr".equals(tag)) {
            Search search = searches.get(cmd.getAttribute("mid"));
            return search == null ? notFound(cmd.getAttribute("mid"))
                    : Frame.success().putString(data.searchList(search.found, search.object, cmd.getAttribute("bb"), cmd.getAttribute("bc"))).putString(search.question);
        } else if ("pgs".equals(tag)) {
            return searches.remove(cmd.getAttribute("mid")) == null ? notFound(cmd.getAttribute("mid")) : Frame.success();
        } else if ("rr".equals(tag)) {
            return run(text(cmd, "rid"), BackEndData.TYPE_REPORT, sessionId);
        } else if ("ro".equals(tag)) {
            return run(text(cmd, "doid"), BackEndData.TYPE_DOCUMENT, sessionId);
        } else if ("svas".equals(tag)) {
            return saveReport(cmd);
        } else if ("rrex".equals(tag) && cmd.getElementsByTagName("report_manipulations").getLength() > 0) {
            return rebuild(cmd);
        } else if ("grt".equals(tag) || "grtex".equals(tag)) {
            String mid = cmd.getAttribute("mid");
            BackEndData.Item item = executions.get(mid);
            if (item == null) {
                return notFound(mid);
            }
            if (resolvedReports.remove(mid)) {
                preStatement(item.id);
            }
            String result = item.type == BackEndData.TYPE_REPORT ? data.reportResult(item, mid, cmd, layouts.get(mid)) : data.documentResult(item, mid);
            Frame f = Frame.success().putString(result);
            // the result code of a results answer is the job's status: done, with its results
            f.resultCode = STATUS_RESULT;
            f.messageId = mid;
            return f;
        }
        if ("drl".equals(tag)) { return drill(cmd); }
        if ("rbd".equals(tag) && cmd.getElementsByTagName("rw_manipulation").getLength() > 0) { return documentChanges(cmd); }
        if ("rrex".equals(tag) || "rbd".equals(tag)) { return rebuildForExport(cmd); }
        if ("gdtoc".equals(tag)) { return documentContents(cmd); }
        if ("gjs".equals(tag)) { return documentJson(cmd); }
        if ("gexr".equals(tag)) { return exportResults(cmd); }
        if ("bexa".equals(tag)) { return binaryExport(cmd); }
        if ("gefd".equals(tag) || "gbr".equals(tag)) { return documentExport(cmd); }
        if ("dum".equals(tag)) { return duplicateMessage(cmd); }
        if ("olk".equals(tag)) { return objectLock(cmd); }
        if ("dsvas".equals(tag) || "saseg".equals(tag)) { return saveDocument(cmd); }
        if ("gopr".equals(tag)) {
            return properties(cmd);
        }
        if ("sopr".equals(tag)) { return setReportProperties(cmd); }
        if ("svo".equals(tag) && String.valueOf(BackEndData.TYPE_USER).equals(cmd.getAttribute("tp"))) {
            return saveUser(cmd);
        }
        return Frame.error(ERROR_COMMAND, "The command " + tag + " is not supported by this server.");
    }

    /**
     * Saves a user sent as {@code <svo oid tp="34"><mi><in><oi did ab n stp/></in><u><password>}:
     * the login is the abbreviation (ab), the full name n, the password (encrypted with the XML API
     * key) the body of password. A new user (new="1") joins the user table, so it can log in and
     * be searched; a login another user has is refused. A known user takes the given names and
     * password. The answer is the saved object's info.
     */
    private synchronized Frame saveUser(Element cmd) throws Exception {
        Element oi = (Element) cmd.getElementsByTagName("oi").item(0);
        if (oi == null || !String.valueOf(BackEndData.SUBTYPE_USER).equals(oi.getAttribute("stp"))) {
            return Frame.error(ERROR_COMMAND, "Only users can be saved by this server.");
        }
        String id = cmd.getAttribute("oid");
        BackEndData.User user = data.findUserById(id);
        String login = oi.getAttribute("ab").length() > 0 ? oi.getAttribute("ab") : user == null ? "" : user.login;
        BackEndData.User other = data.users.get(login.toLowerCase());
        if (login.length() == 0 || other != null && other != user) {
            return Frame.error(ERROR_COMMAND, "The login '" + login + "' is empty or taken by another user.");
        }
        if (user == null) {
            user = new BackEndData.User();
            user.id = id;
            user.password = "";
        } else {
            data.users.remove(user.login.toLowerCase());
        }
        user.login = login;
        user.fullName = oi.hasAttribute("n") ? oi.getAttribute("n") : user.fullName;
        NodeList passwords = cmd.getElementsByTagName("password");
        if (passwords.getLength() > 0 && passwords.item(0).getTextContent().length() > 0) {
            String password = decrypt(passwords.item(0).getTextContent());
            user.password = password == null ? user.password : password;
        }
        data.users.put(login.toLowerCase(), user);
        savePrivileges(user, cmd);
        Document doc = BackEndData.newDocument();
        Element saved = doc.createElement("oi");
        saved.setAttribute("did", user.id);
        saved.setAttribute("n", user.fullName);
        saved.setAttribute("ab", user.login);
        saved.setAttribute("tp", String.valueOf(BackEndData.TYPE_USER));
        saved.setAttribute("stp", String.valueOf(BackEndData.SUBTYPE_USER));
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        mi.appendChild(doc.createElement("in")).appendChild(saved);
        return Frame.success().putString(BackEndData.toXML(doc));
    }

    /**
     * Report runs (rr), each kept as a cache of its report or a hit of that cache, and the report
     * cache requests: the cache monitor (gmi mon="cch" ct="1"), manipulations (mcc ct="1") and the
     * purge (pcc); null for other requests.
     */
    private Frame reportCacheRequest(String tag, Element cmd, BackEndData.User user, String sessionId) throws Exception {
        String cacheType = String.valueOf(ReportCaches.CACHE_TYPE);
        if ("rr".equals(tag)) {
            Frame f = run(text(cmd, "rid"), BackEndData.TYPE_REPORT, sessionId);
            if (f.resultCode == 0) {
                reportCaches.reportRun(executions.get(f.messageId), user);
                reportExecution(cmd, f.messageId);
            }
            return f;
        }
        if ("gmi".equals(tag) && "cch".equals(cmd.getAttribute("mon")) && cacheType.equals(cmd.getAttribute("ct"))) {
            return Frame.success().putString(reportCaches.list(cmd));
        }
        if ("mcc".equals(tag) && cacheType.equals(cmd.getAttribute("ct"))) {
            return Frame.success().putString(reportCaches.manipulate(cmd));
        }
        if ("pcc".equals(tag)) {
            reportCaches.purge(cmd);
            return Frame.success();
        }
        return null;
    }

    /**
     * The privileges granted to the user itself, when the save sends them as changed
     * ({@code <u><privileges modified="1"><privilege>id</privilege>...}): the list is the user's
     * whole set, so it replaces the privileges the user had.
     */
    private static void savePrivileges(BackEndData.User user, Element cmd) {
        NodeList lists = cmd.getElementsByTagName("privileges");
        if (lists.getLength() == 0 || !"1".equals(((Element) lists.item(0)).getAttribute("modified"))) {
            return;
        }
        user.privileges.clear();
        NodeList ids = ((Element) lists.item(0)).getElementsByTagName("privilege");
        for (int i = 0; i < ids.getLength(); i++) {
            user.privileges.add(Integer.valueOf(ids.item(i).getTextContent().trim()));
        }
    }

    /**
     * The user-management requests (see the class comment); null for a request they do not
     * answer.
     */
    private Frame userManagement(String tag, Element cmd) throws Exception {
        if ("go".equals(tag) && data.userEntity(cmd.getAttribute("oid")) != null) {
            return Frame.success().putString(data.userEntityInfo(cmd.getAttribute("oid")));
        }
        if ("go".equals(tag) && data.projectId.equalsIgnoreCase(cmd.getAttribute("oid"))) {
            return Frame.success().putString(data.objectInfo(data.projectItem()));
        }
        if ("sud".equals(tag)) {
            return userDelta(cmd);
        }
        if ("ge".equals(tag)) {
            String elements = data.elements(cmd);
            return elements == null ? notFound(cmd.getAttribute("atid")) : Frame.success().putString(elements);
        }
        if ("sao".equals(tag) && ("58".equals(cmd.getAttribute("tp")) || "30".equals(cmd.getAttribute("tp")))) {
            String saved = data.saveAs(cmd);
            return saved == null ? Frame.error(ERROR_COMMAND, "The object " + cmd.getAttribute("n") + " cannot be saved in that folder.")
                    : Frame.success().putString(saved);
        }
        if ("gsli".equals(tag)) {
            return links(cmd);
        }
        if ("go".equals(tag) && data.linkInfo(cmd.getAttribute("oid")) != null) {
            return Frame.success().putString(data.linkInfo(cmd.getAttribute("oid")));
        }
        if ("gli".equals(tag)) {
            String items = data.linkItems(cmd);
            return items == null ? notFound("link") : Frame.success().putString(items);
        }
        if ("sli".equals(tag)) {
            return data.setLinkItems(cmd) ? Frame.success().putString("") : notFound("link");
        }
        if ("gmi".equals(tag) && ("job".equals(cmd.getAttribute("mon")) || "dbc".equals(cmd.getAttribute("mon")))) {
            return emptyMonitor(cmd);
        }
        if ("duc".equals(tag) || "ddbc".equals(tag)) {
            return disconnect(cmd);
        }
        if ("svo".equals(tag) && cmd.getElementsByTagName("oi").getLength() > 0
                && String.valueOf(BackEndData.SUBTYPE_GROUP).equals(((Element) cmd.getElementsByTagName("oi").item(0)).getAttribute("stp"))) {
            return saveGroup(cmd);
        }
        return null;
    }

    /**
     * Saves a user group sent as {@code <svo oid tp="34"><mi><in><oi did n des stp="8705"/></in><u>}:
     * a new group (new="1") joins the groups, a known one takes the given name and description;
     * members listed in {@code <u><members><oi did/>} are added (st="2": removed). The answer is
     * the saved group.
     */
    private synchronized Frame saveGroup(Element cmd) throws Exception {
        Element oi = (Element) cmd.getElementsByTagName("oi").item(0);
        String id = cmd.getAttribute("oid").toUpperCase();
        BackEndData.Group group = data.groups.get(id);
        if (group == null) {
            group = new BackEndData.Group();
            group.id = id;
            data.groups.put(id, group);
        }
        group.name = oi.hasAttribute("n") ? oi.getAttribute("n") : group.name;
        group.description = oi.hasAttribute("des") ? oi.getAttribute("des") : group.description;
        NodeList members = cmd.getElementsByTagName("members");
        if (members.getLength() > 0) {
            changeMembers(group, (Element) members.item(0));
        }
        return Frame.success().putString(data.userEntityInfo(id));
    }

    /** Adds the members listed as {@code <oi did/>} children, or removes those marked st="2". */
    private void changeMembers(BackEndData.Group group, Element list) {
        for (org.w3c.dom.Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "oi".equals(n.getNodeName())) {
                String member = ((Element) n).getAttribute("did").toUpperCase();
                group.members.remove(member);
                if (!"2".equals(((Element) n).getAttribute("st")) && data.userEntity(member) != null) {
                    group.members.add(member);
                }
            }
        }
    }

    /**
     * The job and database-connection monitors. This server runs each report and document to its
     * end within the request that starts it and opens no database connections, so at any moment
     * it has no job and no database connection to list: the answer is the empty list
     * ({@code <mr><jis cn="0"/>} or {@code <mr><dbcis cn="0"/>}), or the empty count summary
     * {@code <mr><recc cn="0"/>} when the job monitor asks for counts (level 1).
     */
    private Frame emptyMonitor(Element cmd) throws Exception {
        Document doc = BackEndData.newDocument();
        Element mr = doc.createElement("mr");
        doc.appendChild(mr);
        boolean jobs = "job".equals(cmd.getAttribute("mon"));
        Element list = doc.createElement(jobs && "1".equals(cmd.getAttribute("lvl")) ? "recc" : jobs ? "jis" : "dbcis");
        list.setAttribute("cn", "0");
        mr.appendChild(list);
        return Frame.success().putString(BackEndData.toXML(doc));
    }

    /**
     * Disconnects user connections ({@code <duc><uconl><ucon sid pid/>}: the open sessions named
     * are closed) or database connections ({@code <ddbc><dbconl><dbcon dbcno dbcid/>}: this server
     * has none). Each one that cannot be disconnected is answered as a failure, {@code <fucon sid
     * pid errc emsg/>} or {@code <fdbcon dbcno errc emsg/>}.
     */
    private Frame disconnect(Element cmd) throws Exception {
        Document doc = BackEndData.newDocument();
        Element mr = doc.createElement("mr");
        doc.appendChild(mr);
        boolean users = "duc".equals(cmd.getTagName());
        NodeList list = cmd.getElementsByTagName(users ? "ucon" : "dbcon");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String sid = e.getAttribute("sid");
            if (users && removeSession(sid)) {
                continue;
            }
            Element failure = doc.createElement(users ? "fucon" : "fdbcon");
            if (users) {
                failure.setAttribute("sid", sid);
                failure.setAttribute("pid", e.getAttribute("pid"));
            } else {
                failure.setAttribute("dbcno", e.getAttribute("dbcno"));
            }
            failure.setAttribute("errc", String.valueOf(ERROR_NOT_FOUND));
            failure.setAttribute("emsg", users ? "The session " + sid + " is not open."
                    : "The database connection " + e.getAttribute("dbcno") + " is not open.");
            mr.appendChild(failure);
        }
        return Frame.success().putString(BackEndData.toXML(doc));
    }

    /**
     * The id of the system link of the type lt of the project psid: security roles (2), connection
     * maps (19) and localized connection maps (23).
     */
    private Frame links(Element cmd) {
        Integer type = Integer.valueOf(cmd.getAttribute("lt").matches("\\d+") ? cmd.getAttribute("lt") : "0");
        if (!data.projectId.equalsIgnoreCase(cmd.getAttribute("psid")) || !BackEndData.LINK_KEYS.containsKey(type)) {
            return notFound("link " + cmd.getAttribute("lt"));
        }
        return Frame.success().putString(data.linkId(type.intValue()));
    }

    /** The user-account requests of a {@code <sud>} (see BackEndData.submitUserDelta). */
    private synchronized Frame userDelta(Element cmd) throws Exception {
        String answer = data.submitUserDelta(cmd);
        return answer == null ? Frame.error(ERROR_COMMAND, "The user account request is not supported for these objects.")
                : Frame.success().putString(answer);
    }

    /**
     * The property sets of the object asked for in {@code <preq><oi did tp><prs n/>...</oi></preq>}:
     * those of a user, only the named ones when some are named.
     */
    private Frame properties(Element cmd) throws Exception {
        NodeList ois = cmd.getElementsByTagName("oi");
        Element oi = ois.getLength() == 0 ? null : (Element) ois.item(0);
        // a format (type 23) with no id: the server's default format
        if (oi != null && String.valueOf(BackEndData.TYPE_FORMAT).equals(oi.getAttribute("tp")) && oi.getAttribute("did").length() == 0) {
            return Frame.success().putString(data.defaultFormat());
        }
        // another type with no id: the property sets of the type
        if (oi != null && oi.getAttribute("did").length() == 0) {
            return Frame.success().putString(data.propertyDefinitions(oi.getAttribute("tp")));
        }
        BackEndData.User owner = oi == null ? null : data.findUserById(oi.getAttribute("did"));
        BackEndData.Item report = oi == null ? null : data.items.get(oi.getAttribute("did"));
        if (owner == null && (report == null || report.type != BackEndData.TYPE_REPORT)) {
            return notFound(oi == null ? "" : oi.getAttribute("did"));
        }
        List<String> names = new ArrayList<String>();
        NodeList sets = oi.getElementsByTagName("prs");
        for (int i = 0; i < sets.getLength(); i++) {
            names.add(((Element) sets.item(i)).getAttribute("n"));
        }
        if (owner == null) {
            return Frame.success().putString(data.reportProperties(report, names));
        }
        return Frame.success().putString(data.propertySets(owner, names));
    }

    /**
     * sopr of a report's properties ({@code <preq><oi did tp="3"><prs n><pr n v pru/>}): keeps each
     * value on the report, or drops it when the property takes its default again (pru 1).
     */
    private Frame setReportProperties(Element cmd) {
        Element oi = (Element) cmd.getElementsByTagName("oi").item(0);
        BackEndData.Item report = oi == null ? null : data.items.get(oi.getAttribute("did"));
        if (report == null || report.type != BackEndData.TYPE_REPORT) {
            return notFound(oi == null ? "" : oi.getAttribute("did"));
        }
        NodeList sets = oi.getElementsByTagName("prs");
        for (int i = 0; i < sets.getLength(); i++) {
            Element set = (Element) sets.item(i);
            NodeList properties = set.getElementsByTagName("pr");
            for (int j = 0; j < properties.getLength(); j++) {
                Element pr = (Element) properties.item(j);
                String key = report.id + "/" + set.getAttribute("n") + "/" + pr.getAttribute("n");
                if ("1".equals(pr.getAttribute("pru"))) {
                    data.reportPropertyValues.remove(key);
                } else {
                    data.reportPropertyValues.put(key, pr.getAttribute("v"));
                }
            }
        }
        return Frame.success();
    }

    /** The report instances resolved (rr with execution flag 65536) that have not run yet. */
    private final java.util.Set<String> resolvedReports = ConcurrentHashMap.newKeySet();

    /**
     * A report run by rr: a resolved instance (execution flag 65536) runs when its results are
     * first asked for (grt, grtex), any other now, each after its pre-statement.
     */
    private void reportExecution(Element cmd, String mid) {
        if (cmd.getAttribute("exef").length() > 0 && (Integer.parseInt(cmd.getAttribute("exef")) & 65536) != 0) {
            resolvedReports.add(mid);
        } else {
            preStatement(executions.get(mid).id);
        }
    }

    /**
     * The VLDB pre-statement of a report (VLDB Report, Report PreStatement 5) that the server runs
     * in the warehouse before the report: the stand-in has no warehouse, so it writes the
     * statements it was given to its log.
     */
    private void preStatement(String reportId) {
        String statement = data.reportPropertyValues.get(reportId + "/VLDB Report/Report PreStatement 5");
        if (statement != null && statement.length() > 0) {
            System.out.println("Report PreStatement 5 of " + data.items.get(reportId).name + ": " + statement);
        }
    }

    /**
     * Runs a report or a document: its result is kept under a new message id, which the answer
     * carries with the next step 0 (done); the client fetches the result with grt. The message
     * joins the history list of the session.
     */
    private Frame run(String id, int type, String sessionId) {
        BackEndData.Item item = data.items.get(id);
        if (item == null || item.type != type) {
            return notFound(id);
        }
        String mid = newId();
        executions.put(mid, item);
        messages.put(mid, new Message(mid, sessionId, item));
        Frame f = Frame.success().putInt(0);
        f.messageId = mid;
        return f;
    }

    /**
     * Rebuilds a report instance with the manipulations of its delta ({@code <rrex mid><vss><vpr>
     * <report_manipulations><report_manipulation>}): pivots (method 7: unit_id, empty for the
     * metrics, axis_name, unit_position) move units of its layout, sorts (26, 27) order its rows
     * (see sortManipulation). The new instance is kept under a new message id, which the answer
     * carries; other manipulations are refused.
     */
    private Frame rebuild(Element cmd) {
        String mid = cmd.getAttribute("mid");
        BackEndData.Item item = executions.get(mid);
        if (item == null || item.type != BackEndData.TYPE_REPORT) {
            return notFound(mid);
        }
        BackEndData.Layout layout = layouts.containsKey(mid) ? layouts.get(mid).copy() : data.layout(item);
        NodeList manipulations = cmd.getElementsByTagName("report_manipulation");
        for (int i = 0; i < manipulations.getLength(); i++) {
            Element manipulation = (Element) manipulations.item(i);
            String method = text(manipulation, "report_manipulation_method");
            if ("26".equals(method) || "27".equals(method)) { item = sortManipulation(item, manipulation, method); continue; }
            if (!"7".equals(method)) {
                return Frame.error(ERROR_COMMAND, "The report manipulation " + method + " is not supported by this server.");
            }
            int axis;
            int position;
            try {
                axis = Integer.parseInt(text(manipulation, "axis_name"));
                position = Integer.parseInt(text(manipulation, "unit_position"));
            } catch (NumberFormatException e) {
                return Frame.error(ERROR_REQUEST, "The pivot names no axis or position.");
            }
            if (!data.pivot(layout, item, text(manipulation, "unit_id"), axis, position)) {
                return Frame.error(ERROR_REQUEST, "The pivot names no unit or axis of the report.");
            }
        }
        String newMid = newId();
        executions.put(newMid, item);
        layouts.put(newMid, layout);
        keepInHistoryList(mid, newMid, item);
        Frame f = Frame.success();
        f.messageId = newMid;
        return f;
    }

    /**
     * svas: saves the report instance mid as a new report named rptn (description rptd) in the
     * folder fdid (see BackEndData.saveReport); the answer is the new report's id.
     */
    private Frame saveReport(Element cmd) {
        BackEndData.Item item = executions.get(cmd.getAttribute("mid"));
        if (item == null || item.type != BackEndData.TYPE_REPORT) {
            return notFound(cmd.getAttribute("mid"));
        }
        String id = data.saveReport(item, cmd.getAttribute("fdid"), cmd.getAttribute("rptn"), cmd.getAttribute("rptd"));
        return id == null ? Frame.error(ERROR_REQUEST, "The report cannot be saved as " + cmd.getAttribute("rptn")
                + " in the folder " + cmd.getAttribute("fdid") + ".") : Frame.success().putString(id);
    }

    /**
     * drl: drills a report instance ({@code <drl mid><drt><dru fa fps/><dpoi dpi/><dres><dre fa o/>})
     * from the attribute unit at axis fa, position fps of its layout along its drill path dpi,
     * keeping the elements of the ordinals o of that axis (see BackEndData.drill): the drilled
     * instance is kept under a new message id, which the answer carries.
     */
    private Frame drill(Element cmd) {
        String mid = cmd.getAttribute("mid");
        BackEndData.Item item = executions.get(mid);
        NodeList dru = cmd.getElementsByTagName("dru");
        NodeList dpoi = cmd.getElementsByTagName("dpoi");
        if (item == null || item.type != BackEndData.TYPE_REPORT) {
            return notFound(mid);
        }
        if (dru.getLength() == 0 || dpoi.getLength() == 0) {
            return Frame.error(ERROR_REQUEST, "The drill names no unit or drill path.");
        }
        int axis = parseInt(((Element) dru.item(0)).getAttribute("fa"));
        List<Integer> ordinals = new ArrayList<Integer>();
        NodeList elements = cmd.getElementsByTagName("dre");
        for (int i = 0; i < elements.getLength(); i++) {
            Element dre = (Element) elements.item(i);
            if (parseInt(dre.getAttribute("fa")) == axis) {
                ordinals.add(parseInt(dre.getAttribute("o")));
            }
        }
        BackEndData.Item drilled = data.drill(item, layouts.containsKey(mid) ? layouts.get(mid) : data.layout(item), axis,
                parseInt(((Element) dru.item(0)).getAttribute("fps")), parseInt(((Element) dpoi.item(0)).getAttribute("dpi")), ordinals);
        if (drilled == null) {
            return Frame.error(ERROR_REQUEST, "The drill names no drill path of the report.");
        }
        String newMid = newId();
        executions.put(newMid, drilled);
        keepInHistoryList(mid, newMid, drilled);
        Frame f = Frame.success().putInt(0);
        f.messageId = newMid;
        return f;
    }

    /**
     * A report instance rebuilt, drilled or duplicated from one of the history list (rebuild,
     * drill, dum) joins the same session's history list as a message of its own, so that its
     * report is known by its message (gi).
     */
    private void keepInHistoryList(String mid, String newMid, BackEndData.Item item) {
        Message m = messages.get(mid);
        if (m != null) {
            messages.put(newMid, new Message(newMid, m.sessionId, item));
        }
    }

    /**
     * dum ({@code <dum mid/>}): duplicates a message of the history list, a new message of the same
     * instance (its report or document, the layout it was rebuilt with and its prompt answers) in
     * the same session's history list, under a new message id, which the answer carries; a
     * document's copy keeps the rows its transaction changes gave it.
     */
    private Frame duplicateMessage(Element cmd) {
        String mid = cmd.getAttribute("mid");
        Message m = messages.get(mid);
        if (m == null || !executions.containsKey(mid)) {
            return notFound(mid);
        }
        String newMid = newId();
        executions.put(newMid, executions.get(mid));
        data.keepChangedRows(mid, newMid);
        if (layouts.containsKey(mid)) {
            layouts.put(newMid, layouts.get(mid).copy());
        }
        keepInHistoryList(mid, newMid, m.item);
        messages.get(newMid).answers = m.answers;
        Frame f = Frame.success();
        f.messageId = newMid;
        return f;
    }

    /**
     * The server definition's requests: gsdi (its id), go of its id (its body, with the project's
     * settings), gsvd (the body of the definition in use), ife (whether the feature named fn is
     * enabled: 1 or 0), iffe (whether the server knows the feature flag ffid: 1 or 0) and gopr of
     * the project (its property sets).
     */
    private boolean serverDefinitionRequest(String tag, Element cmd) {
        return "gsdi".equals(tag) || "gsvd".equals(tag) || "ife".equals(tag) || "iffe".equals(tag)
                || "go".equals(tag) && cmd.getAttribute("oid").equalsIgnoreCase(data.serverDefinitionId)
                || "gopr".equals(tag) && cmd.getElementsByTagName("oi").getLength() > 0
                        && data.projectId.equalsIgnoreCase(((Element) cmd.getElementsByTagName("oi").item(0)).getAttribute("did"));
    }

    /** Answers a request of the server definition (see serverDefinitionRequest). */
    private Frame serverDefinition(String tag, Element cmd) throws Exception {
        if ("gsdi".equals(tag)) {
            return data.serverDefinitionId == null ? notFound("server definition") : Frame.success().putString(data.serverDefinitionId);
        }
        if ("go".equals(tag)) {
            return Frame.success().putString(data.serverDefinition());
        }
        if ("gsvd".equals(tag)) {
            return data.serverDefinitionId == null ? notFound("server definition") : Frame.success().putString(data.serverDefinitionBody());
        }
        if ("ife".equals(tag)) {
            return Frame.success().putString(Boolean.TRUE.equals(data.features.get(cmd.getAttribute("fn"))) ? "1" : "0");
        }
        if ("iffe".equals(tag)) {
            return Frame.success().putString(data.featureFlags.contains(cmd.getAttribute("ffid").toUpperCase()) ? "1" : "0");
        }
        List<String> names = new ArrayList<String>();
        NodeList sets = cmd.getElementsByTagName("prs");
        for (int i = 0; i < sets.getLength(); i++) {
            names.add(((Element) sets.item(i)).getAttribute("n"));
        }
        return Frame.success().putString(data.projectPropertySets(names));
    }

    /**
     * olk ({@code <olk><olcmd oid ot qoltp>3</olcmd></olk>}, ObjectLockSourceImpl): the query
     * (command 3) of the lock of the project or of an object of its folders. No request sets a
     * lock on this server, so it keeps none: the object is answered unlocked
     * ({@code <lock><state>0</state></lock>}, as ObjectLockImpl reads it). Other commands and
     * unknown objects are refused.
     */
    private Frame objectLock(Element cmd) throws Exception {
        Element olcmd = (Element) cmd.getElementsByTagName("olcmd").item(0);
        if (olcmd == null || !"3".equals(olcmd.getTextContent().trim())) {
            return Frame.error(ERROR_COMMAND, "Only lock queries are supported by this server.");
        }
        String id = olcmd.getAttribute("oid");
        if (!data.projectId.equalsIgnoreCase(id) && !data.items.containsKey(id)) {
            return notFound(id);
        }
        Document doc = BackEndData.newDocument();
        doc.appendChild(doc.createElement("lock")).appendChild(doc.createElement("state")).setTextContent("0");
        return Frame.success().putString(BackEndData.toXML(doc));
    }

    /**
     * dsvas ({@code <dsvas mid fdid docn docd/>}) saves the document of a document instance as a
     * new document in the folder fdid; saseg ({@code <saseg mid nk fdid n des/>}) saves a part of
     * it: the node key of one of its grids (G1, G2, ..., see BackEndData.placeGrids) the dataset
     * of that grid, any other key the whole document. The answer is the new document's id; folder
     * listings, searches and document runs then find it. An empty name, or one a document of the
     * folder has, is refused as svas refuses it.
     */
    private Frame saveDocument(Element cmd) {
        String mid = cmd.getAttribute("mid");
        BackEndData.Item document = executions.get(mid);
        if (document == null || document.type != BackEndData.TYPE_DOCUMENT) {
            return notFound(mid);
        }
        boolean segment = "saseg".equals(cmd.getTagName());
        List<String> datasets = new ArrayList<String>(document.datasets);
        String key = cmd.getAttribute("nk");
        if (segment && key.matches("G\\d+")) {
            int grid = Integer.parseInt(key.substring(1));
            if (grid < 1 || grid > datasets.size()) {
                return notFound(key);
            }
            datasets = datasets.subList(grid - 1, grid);
        }
        String name = cmd.getAttribute(segment ? "n" : "docn");
        BackEndData.Item saved = data.saveDocument(datasets, cmd.getAttribute("fdid"), name, cmd.getAttribute(segment ? "des" : "docd"));
        return saved == null ? Frame.error(ERROR_REQUEST, "The document cannot be saved as " + name
                + " in the folder " + cmd.getAttribute("fdid") + ".") : Frame.success().putString(saved.id);
    }

    /**
     * A sort of a report instance's delta (report manipulation 27 clears an axis's sorts, 26 adds
     * one: unit_id, the attribute or metric sorted by, and is_ascending): 26 answers a copy of the
     * report whose rows are in the order of that unit's values (a stable sort, so the sorts of a
     * delta, sent from the last to the first, order the rows by the first, then by the next); 27
     * changes nothing, the new sort replacing the old order.
     */
    private BackEndData.Item sortManipulation(BackEndData.Item item, Element manipulation, String method) {
        return "26".equals(method) ? data.sorted(item, text(manipulation, "unit_id"), !"0".equals(text(manipulation, "is_ascending"))) : item;
    }

    private Frame createSession(Element cmd, Frame request) throws Exception {
        // amd 128, integrated login: the user whose login is the delegated credential's principal
        // name (gssn) without its realm; the password is not asked for
        BackEndData.User user = "128".equals(cmd.getAttribute("amd")) ? integratedLogin(cmd.getAttribute("gssn"))
                : checkLogin(cmd.getAttribute("ln"), cmd.getAttribute("pwd"), request.jobId);
        if (user == null) {
            return loginFailed();
        }
        String project = cmd.getAttribute("pn");
        if (project.length() > 0 && !project.equalsIgnoreCase(data.projectName)) {
            return notFound(project);
        }
        // the session's regional settings resolved (see regionalSettings); lo: only these, no session.
        Frame f = Frame.success().putString(regionalSettings(cmd.getAttribute("lxml"), user));
        if ("1".equals(cmd.getAttribute("lo"))) {
            return f;
        }
        f.sessionId = openSession(user);
        if (project.length() > 0) {
            sessionProjects.put(f.sessionId, data.projectId);
        }
        return f;
    }

    /**
     * The regional settings (reg_opt) of lxml with each kind it does not set (the metadata's
     * reg_md, the data's reg_dt, the interface's reg_int, the messages' reg_msg, the numbers'
     * reg_num) at the user's locale, else the server's (locale in the data).
     */
    private String regionalSettings(String lxml, BackEndData.User user) throws Exception {
        Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
                .parse(new InputSource(new java.io.StringReader(lxml.length() > 0 ? lxml : "<reg_opt/>")));
        String locale = user.locale.length() > 0 ? user.locale : data.locale;
        for (String kind : new String[] { "reg_md", "reg_dt", "reg_int", "reg_msg", "reg_num" }) {
            if (locale.length() > 0 && doc.getElementsByTagName(kind).getLength() == 0) {
                Element e = doc.createElement(kind);
                e.setAttribute("lcl_id", locale);
                doc.getDocumentElement().appendChild(e);
            }
        }
        return BackEndData.toXML(doc);
    }

    /** Closes the project sessions opened on a session that is closed (cs): they end with it. */
    private void closeProjectSessions(String sessionId) {
        projectSessionMasters.remove(sessionId);
        for (Map.Entry<String, String> e : projectSessionMasters.entrySet()) {
            if (e.getValue().equals(sessionId)) {
                projectSessionMasters.remove(e.getKey());
                removeSession(e.getKey());
            }
        }
    }

    /** Forgets a session (its user, project and start); false when it was not open. */
    private boolean removeSession(String sessionId) {
        boolean open = sessions.remove(sessionId) != null;
        sessionProjects.remove(sessionId);
        sessionStarts.remove(sessionId);
        return open;
    }

    private String openSession(BackEndData.User user) {
        String sessionId = newId();
        sessions.put(sessionId, user);
        sessionStarts.put(sessionId, Long.valueOf(System.currentTimeMillis()));
        return sessionId;
    }

    /**
     * The user connections monitor: one uci element per open session.
     */
    private String userConnections() throws Exception {
        Document doc = BackEndData.newDocument();
        Element mr = doc.createElement("mr");
        doc.appendChild(mr);
        Element list = doc.createElement("ucis");
        list.setAttribute("cn", String.valueOf(sessions.size()));
        mr.appendChild(list);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        for (Map.Entry<String, BackEndData.User> e : sessions.entrySet()) {
            Long start = sessionStarts.get(e.getKey());
            long started = start == null ? now : start.longValue();
            String projectId = sessionProjects.get(e.getKey());
            Element uci = doc.createElement("uci");
            uci.setAttribute("sid", e.getKey());
            uci.setAttribute("un", e.getValue().fullName);
            uci.setAttribute("uln", e.getValue().login);
            uci.setAttribute("pn", projectId == null ? "" : data.projectName);
            uci.setAttribute("pgd", projectId == null ? "" : projectId);
            uci.setAttribute("pid", projectId == null ? "0" : "1");
            uci.setAttribute("ojs", "0");
            uci.setAttribute("src", "0");
            uci.setAttribute("dur", String.valueOf((now - started) / 1000));
            uci.setAttribute("mach", "");
            uci.setAttribute("server_name", host);
            uci.setAttribute("cont", format.format(new java.util.Date(started)));
            list.appendChild(uci);
        }
        return BackEndData.toXML(doc);
    }

    /**
     * The search is run at once and its result kept under a new message id, which the client
     * fetches with gsr and drops with pgs. The criteria: the name pattern (np), the object types
     * (dss) and the search root (fd) of the search definition.
     */
    private Frame search(Element cmd) throws Exception {
        String pattern = null;
        List<Integer> types = new ArrayList<Integer>();
        Search search = new Search();
        Element definition = null;
        NodeList all = cmd.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (pattern == null && e.hasAttribute("np")) {
                pattern = e.getAttribute("np");
            }
            if (definition == null && "oi".equals(e.getTagName()) && "1".equals(e.getAttribute("mf"))) {
                definition = e;
            }
            if ("dss".equals(e.getTagName()) && e.getTextContent().trim().matches("-?\\d+")) {
                types.add(Integer.valueOf(e.getTextContent().trim()));
            }
        }
        search.found = data.search(pattern, types);
        search.found.addAll(data.searchUsers(pattern, types));
        search.found.addAll(data.searchGroups(pattern, types));
        keepUnderRoot(cmd, search.found);
        keepAbbreviation(cmd, search.found);
        Element question = null;
        for (org.w3c.dom.Node n = cmd.getFirstChild(); n != null && question == null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                question = (Element) n;
            }
        }
        if (question != null) {
            Document doc = BackEndData.newDocument();
            doc.appendChild(doc.importNode(question, true));
            search.question = BackEndData.toXML(doc);
        }
        String mid = newId();
        search.object = data.searchObject(definition, mid);
        searches.put(mid, search);
        Frame f = Frame.success();
        f.messageId = mid;
        return f;
    }

    /** A message of the history list: a report or document run by a session, and when. */
    private static class Message {
        final String id;
        final String sessionId;
        final BackEndData.Item item;
        final long created = System.currentTimeMillis();
        /** The answers of the report's prompts (see BackEndData.prompts), null until answered. */
        List<List<String>> answers;

        Message(String id, String sessionId, BackEndData.Item item) {
            this.id = id;
            this.sessionId = sessionId;
            this.item = item;
        }
    }

    /**
     * The history list of a session: gi lists its messages, ri deletes them. Both take the
     * messages in an inbox filter ({@code <if><fe mid/>...</if>}); with no message named, gi
     * lists them all, oldest first, the block from bb (counted from 1) of bc messages (all when
     * 0 or less). The answer of gi is {@code <ic bs smg mcn mmcn><im .../>...</ic>}; a deleted
     * message is gone with its results (ri answers empty).
     */
    private Frame inbox(Element cmd, String sessionId) throws Exception {
        List<String> named = new ArrayList<String>();
        NodeList entries = cmd.getElementsByTagName("fe");
        for (int i = 0; i < entries.getLength(); i++) {
            String mid = ((Element) entries.item(i)).getAttribute("mid");
            if (mid.length() > 0) {
                named.add(mid);
            }
        }
        List<Message> list = new ArrayList<Message>();
        for (Message m : messages.values()) {
            if (m.sessionId.equals(sessionId) && (named.isEmpty() || named.contains(m.id))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(a.created, b.created));
        if ("ri".equals(cmd.getTagName())) {
            // nothing named: nothing deleted
            for (Message m : named.isEmpty() ? new ArrayList<Message>() : list) {
                messages.remove(m.id);
                executions.remove(m.id);
            }
            return Frame.success().putString("");
        }
        int begin = Math.max(1, parseInt(cmd.getAttribute("bb")));
        int count = parseInt(cmd.getAttribute("bc"));
        Document doc = BackEndData.newDocument();
        Element ic = doc.createElement("ic");
        doc.appendChild(ic);
        ic.setAttribute("smg", String.valueOf(begin));
        ic.setAttribute("mcn", String.valueOf(list.size()));
        ic.setAttribute("mmcn", "-1");
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        ic.setAttribute("tzn", "GMT");
        int shown = 0;
        for (int i = begin - 1; i < list.size() && (count <= 0 || shown < count); i++, shown++) {
            Message m = list.get(i);
            String time = format.format(new java.util.Date(m.created));
            Element im = doc.createElement("im");
            im.setAttribute("mid", m.id);
            im.setAttribute("disp_n", m.item.name);
            im.setAttribute("msgt", m.item.name);
            // the request type: 1 a report, 8 a document
            im.setAttribute("rtp", m.item.type == BackEndData.TYPE_REPORT ? "1" : "8");
            // the job is done, the message read and saved in the history list
            im.setAttribute("rst", String.valueOf(STATUS_RESULT));
            im.setAttribute("mst", "1");
            im.setAttribute("msvd", "1");
            im.setAttribute("nst", String.valueOf(m.created));
            // the times in the server's form (GMT), which the web objects convert for display
            String serverTime = serverTime(m.created);
            im.setAttribute("nct", serverTime);
            im.setAttribute("nmdt", serverTime);
            im.setAttribute("ntst", serverTime);
            im.setAttribute("nft", serverTime);
            im.setAttribute("msgct", time);
            im.setAttribute("msgmt", time);
            im.setAttribute("stt", time);
            im.setAttribute("ft", time);
            im.setAttribute("oid", m.item.id);
            im.setAttribute("odes", m.item.description);
            im.setAttribute("fdid", m.item.parent == null ? "" : m.item.parent.id);
            im.setAttribute("fdn", m.item.parent == null ? "" : m.item.parent.name);
            im.setAttribute("pgd", data.projectId);
            im.setAttribute("pn", data.projectName);
            ic.appendChild(im);
        }
        ic.setAttribute("bs", String.valueOf(shown));
        return Frame.success().putString(BackEndData.toXML(doc));
    }

    /**
     * ims ({@code <ims mid/>}): whether the message mid is saved in the session's history list,
     * the list gi answers (1 when it is, 0 when not: a message of another session).
     */
    private Frame messageSaved(Element cmd, String sessionId) {
        Message m = messages.get(cmd.getAttribute("mid"));
        return Frame.success().putInt(m != null && m.sessionId.equals(sessionId) ? 1 : 0);
    }

    /**
     * rtws ({@code <rtws sec/>}) registers a trusted web server with the secret sec and answers the
     * new trust's id; dtws ({@code <dtws id sec rt/>}) removes the trust id, refusing an unknown id
     * or a secret other than the one it was registered with.
     */
    private Frame trustedWebServer(String tag, Element cmd) {
        if ("rtws".equals(tag)) {
            String id = newId();
            trusts.put(id, cmd.getAttribute("sec"));
            return Frame.success().putString(id);
        }
        String secret = trusts.get(cmd.getAttribute("id"));
        if (secret == null) {
            return notFound(cmd.getAttribute("id"));
        }
        if (!secret.equals(cmd.getAttribute("sec"))) {
            return Frame.error(ERROR_REQUEST, "The secret does not match the trust " + cmd.getAttribute("id") + ".");
        }
        trusts.remove(cmd.getAttribute("id"));
        return Frame.success();
    }

    /**
     * gct: the contact of id "id". The stand-in keeps only each user's default contact (type 4,
     * linked to the user), which the user's id names (or the id of no contact, all zeros); it is
     * that of the session's user. Another contact is not found.
     */
    private Frame contact(Element cmd, BackEndData.User user) throws Exception {
        String id = cmd.getAttribute("id");
        if (!id.equalsIgnoreCase(user.id) && !"00000000000000000000000000000000".equals(id)) {
            return notFound(id);
        }
        Document doc = BackEndData.newDocument();
        Element contact = doc.createElement("contact");
        contact.setAttribute("id", user.id);
        contact.setAttribute("contact_type", "4");
        contact.setAttribute("ln", user.fullName);
        contact.setAttribute("des", "");
        contact.setAttribute("user_id", user.id);
        contact.setAttribute("enabled", "1");
        doc.appendChild(contact);
        return Frame.success().putString(BackEndData.toXML(doc));
    }

    /** A time in the server's form: "yyyy-MM-dd HH:mm:ss" in GMT. */
    static String serverTime(long millis) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date(millis));
    }

    /**
     * The subscriptions of the session's user: gsubs lists them (those of the delivery types
     * {@code <filter dt>} asks for, -1 or 0 for all, and of the content {@code <filter><content id>}
     * when one is named), gsub gives the one of id "id" in a {@code <subscription_instance>},
     * rsub deletes it. A subscription of another user is not found.
     */
    private Frame subscriptions(Element cmd, BackEndData.User user) throws Exception {
        synchronized (data.subscriptions) {
            List<BackEndData.Subscription> own = new ArrayList<BackEndData.Subscription>();
            for (BackEndData.Subscription subscription : data.subscriptions) {
                if (subscription.owner.equalsIgnoreCase(user.id)) {
                    own.add(subscription);
                }
            }
            if ("gsubs".equals(cmd.getTagName())) {
                NodeList filters = cmd.getElementsByTagName("filter");
                int types = filters.getLength() == 0 ? 0 : parseInt(((Element) filters.item(0)).getAttribute("dt"));
                NodeList contents = cmd.getElementsByTagName("content");
                String content = contents.getLength() == 0 ? "" : ((Element) contents.item(0)).getAttribute("id");
                own.removeIf(s -> types > 0 && (s.deliveryType & types) == 0 || content.length() > 0 && !s.content.equalsIgnoreCase(content));
                return Frame.success().putString(data.subscriptions("subscriptions", own));
            }
            String id = cmd.getAttribute("id");
            own.removeIf(s -> !s.id.equalsIgnoreCase(id));
            if (own.isEmpty()) {
                return notFound(id);
            }
            if ("rsub".equals(cmd.getTagName())) {
                data.subscriptions.remove(own.get(0));
                return Frame.success().putString("");
            }
            return Frame.success().putString(data.subscriptions("subscription_instance", own));
        }
    }

    /** Whether the message is a run of a report with prompts not answered yet. */
    private boolean waitsForAnswers(String mid) {
        Message m = messages.get(mid);
        return m != null && !m.item.prompts.isEmpty() && m.answers == null;
    }

    /**
     * The result of a report run waiting for its prompts: the status 2 (prompted) and the report
     * instance {@code <rit sta="2">} holding its prompts in {@code <rsl>}.
     */
    private Frame promptQuestion(String mid) throws Exception {
        Message m = messages.get(mid);
        Document doc = BackEndData.newDocument();
        Element mi = doc.createElement("mi");
        doc.appendChild(mi);
        Element rit = doc.createElement("rit");
        rit.setAttribute("mid", mid);
        rit.setAttribute("rid", m.item.id);
        rit.setAttribute("n", m.item.name);
        rit.setAttribute("sta", String.valueOf(STATUS_PROMPT));
        rit.setAttribute("rt", "1");
        mi.appendChild(rit);
        Element rsl = doc.createElement("rsl");
        rit.appendChild(rsl);
        rsl.appendChild(data.prompts(doc, m.item, null));
        Frame f = Frame.success().putString(BackEndData.toXML(doc));
        f.resultCode = STATUS_PROMPT;
        f.messageId = mid;
        return f;
    }

    /**
     * gpa: the prompts of a report run with the answers given ({@code <mi/>} for a report without
     * prompts). ap: answers them, from the answer XML of the prompts collection: each
     * {@code <pif pin>} with its answer {@code <pa ia="1">}, the value as text, or the elements
     * ({@code <e ei>}); the run then gives the rows the answers let through.
     */
    private synchronized Frame promptAnswers(Element cmd) throws Exception {
        String mid = cmd.getAttribute("mid");
        Message m = messages.get(mid);
        if (m == null && "gpa".equals(cmd.getTagName()) && executions.containsKey(mid)) {
            // an instance rebuilt for export (rebuildForExport) joins no history list; it has no prompts
            return Frame.success().putString("<mi/>");
        }
        if (m == null) {
            return notFound(mid);
        }
        if ("gpa".equals(cmd.getTagName())) {
            Document doc = BackEndData.newDocument();
            doc.appendChild(m.item.prompts.isEmpty() ? doc.createElement("mi") : data.prompts(doc, m.item, m.answers));
            return Frame.success().putString(BackEndData.toXML(doc));
        }
        List<List<String>> answers = new ArrayList<List<String>>();
        for (int p = 0; p < m.item.prompts.size(); p++) {
            answers.add(m.answers == null ? new ArrayList<String>() : m.answers.get(p));
        }
        NodeList pifs = cmd.getElementsByTagName("pif");
        for (int i = 0; i < pifs.getLength(); i++) {
            Element pif = (Element) pifs.item(i);
            int p = parseInt(pif.getAttribute("pin")) - 1;
            if (p < 0 || p >= answers.size()) {
                continue;
            }
            for (org.w3c.dom.Node n = pif.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "pa".equals(n.getNodeName()) && "1".equals(((Element) n).getAttribute("ia"))) {
                    List<String> answer = new ArrayList<String>();
                    if (m.item.prompts.get(p).elements) {
                        NodeList elements = ((Element) n).getElementsByTagName("e");
                        for (int e = 0; e < elements.getLength(); e++) {
                            answer.add(BackEndData.elementValue(((Element) elements.item(e)).getAttribute("ei")));
                        }
                    } else {
                        answer.add(n.getTextContent().trim());
                    }
                    answers.set(p, answer);
                }
            }
        }
        if (!m.item.prompts.isEmpty()) {
            m.answers = answers;
            executions.put(mid, data.answered(m.item, answers));
        }
        Frame f = Frame.success();
        f.messageId = mid;
        return f;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * With a search root (the object {@code <fd rfd>} of the search definition {@code <sct fg>}
     * refers to), keeps of the objects found those in the root folder, or anywhere under it when
     * the flags ask for a recursive search (0x100).
     */
    private void keepUnderRoot(Element cmd, List<BackEndData.Item> found) {
        NodeList definitions = cmd.getElementsByTagName("sct");
        Element sct = definitions.getLength() == 0 ? null : (Element) definitions.item(0);
        String ref = null;
        for (org.w3c.dom.Node n = sct == null ? null : sct.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "fd".equals(n.getNodeName())) {
                ref = ((Element) n).getAttribute("rfd");
            }
        }
        String rootId = null;
        NodeList objects = cmd.getElementsByTagName("oi");
        for (int i = 0; ref != null && i < objects.getLength(); i++) {
            if (ref.equals(((Element) objects.item(i)).getAttribute("id"))) {
                rootId = ((Element) objects.item(i)).getAttribute("did");
            }
        }
        if (rootId == null) {
            return;
        }
        boolean recursive = (parseInt(sct.getAttribute("fg")) & 0x100) != 0;
        for (java.util.Iterator<BackEndData.Item> it = found.iterator(); it.hasNext();) {
            BackEndData.Item parent = it.next().parent;
            while (recursive && parent != null && !parent.id.equals(rootId)) {
                parent = parent.parent;
            }
            if (parent == null || !parent.id.equals(rootId)) {
                it.remove();
            }
        }
    }

    /**
     * With an abbreviation pattern (abp of the search definition, "*" for any characters, case
     * ignored), keeps of the users found those whose login matches it, and no other object.
     */
    private void keepAbbreviation(Element cmd, List<BackEndData.Item> found) {
        NodeList definitions = cmd.getElementsByTagName("sct");
        String pattern = definitions.getLength() == 0 ? "" : ((Element) definitions.item(0)).getAttribute("abp");
        if (pattern.length() == 0) {
            return;
        }
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern).replace("*", "\\E.*\\Q");
        found.removeIf(item -> data.findUserById(item.id) == null || !data.findUserById(item.id).login.matches(regex));
    }

    /** The search object of this id of a search kept (not yet purged by pgs), or null. */
    private BackEndData.Item searchObject(String id) {
        for (Search search : searches.values()) {
            if (search.object.id.equalsIgnoreCase(id)) {
                return search.object;
            }
        }
        return null;
    }

    /** A search run: the objects found and the search definition as the client sent it. */
    private static class Search {
        List<BackEndData.Item> found;
        String question = "";
        /** the search object, which the answer carries first and go answers while the search is kept */
        BackEndData.Item object;
    }

    private BackEndData.User checkLogin(String login, String password, int jobId) {
        BackEndData.User user = data.users.get(login.toLowerCase());
        if (user == null) {
            return null;
        }
        // A client that did not turn encryption on sends the password encrypted with the XML API
        // key and says so with 1 in the high word of the job id.
        if (((jobId >>> 16) & 0xff) == 1) {
            password = decrypt(password);
        }
        return user.password.equals(password) ? user : null;
    }

    /** The user of a Kerberos principal name (user@REALM), or null when there is none. */
    private BackEndData.User integratedLogin(String principal) {
        int at = principal.lastIndexOf('@');
        return data.users.get((at < 0 ? principal : principal.substring(0, at)).toLowerCase());
    }

    /** Uses the project's own cipher class when it is on the class path. */
    private static String decrypt(String text) {
        try {
            Class<?> c = Class.forName("com.ralrerix.utils.crypto.CryptoSessionKey");
            Constructor<?> k = c.getConstructor(String.class);
            return (String) c.getMethod("decrypt", String.class).invoke(k.newInstance(XML_API_KEY), text);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private Frame loginFailed() {
        return Frame.error(ERROR_LOGIN, "Login failure: wrong login or password.");
    }

    private Frame notFound(String what) {
        return Frame.error(ERROR_NOT_FOUND, "The object " + what + " was not found.");
    }

    /**
     * A system folder (gfid fdn) the project doesn't have: the error the pages take for a system
     * folder missing from the metadata (MojoRWDTransform, RWFlashDashboardTransform).
     */
    private Frame namedFolderNotFound(String folderName) {
        return Frame.error(ERROR_NAMED_FOLDER_NOT_FOUND, "The system folder " + folderName + " was not found.");
    }

    private static String text(Element cmd, String tag) {
        NodeList list = cmd.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    // ---- Report and document exports and the cube cache monitor ----

    /** The export settings ({@code <ept>}) a report instance was rebuilt with, under its message id. */
    private final Map<String, Element> exportOptions = new ConcurrentHashMap<String, Element>();

    /** The data of this server, for the cube REST API (CubeRestServer) beside it. */
    BackEndData getData() {
        return data;
    }

    /**
     * rrex and rbd: rebuild the report or document instance {@code mid} (in an export mode, a
     * report with the export settings of its extendable parameters, {@code <ept>}) as a new
     * instance, done at once: the answer carries the new message id, whose results grt, gexr,
     * bexa and gefd then answer. The new instance of a history list message joins the history list
     * (keepInHistoryList), as a rebuild with manipulations does, so its report is known by it; it
     * keeps the rows the transaction changes of mid gave it.
     */
    private Frame rebuildForExport(Element cmd) {
        BackEndData.Item item = executions.get(cmd.getAttribute("mid"));
        if (item == null) {
            return notFound(cmd.getAttribute("mid"));
        }
        String mid = newId();
        executions.put(mid, item);
        keepInHistoryList(cmd.getAttribute("mid"), mid, item);
        data.keepChangedRows(cmd.getAttribute("mid"), mid);
        NodeList options = cmd.getElementsByTagName("ept");
        if (options.getLength() > 0) {
            exportOptions.put(mid, (Element) options.item(0));
        } else if (exportOptions.containsKey(cmd.getAttribute("mid"))) {
            exportOptions.put(mid, exportOptions.get(cmd.getAttribute("mid")));
        }
        Frame f = Frame.success();
        f.resultCode = STATUS_RESULT;
        f.messageId = mid;
        return f;
    }

    /**
     * gdtoc: the table of contents of a document (see BackEndData.documentContents), named by its
     * id (did) or by the message of an instance of it (mid).
     */
    private Frame documentContents(Element cmd) {
        String id = cmd.getAttribute("did");
        BackEndData.Item item = id.length() > 0 ? data.items.get(id) : executions.get(cmd.getAttribute("mid"));
        if (item == null || item.type != BackEndData.TYPE_DOCUMENT) {
            return notFound(id.length() > 0 ? id : cmd.getAttribute("mid"));
        }
        return Frame.success().putString(data.documentContents(item));
    }

    /**
     * gjs: the JSON result of a document instance (see BackEndData.documentJson): the trees of its
     * result flags (resf: 1 definition, 2 data), without data when its flags (fg) have 4, and only
     * the units of {@code <target_key>} and the slices of {@code <slice_id>} when the request names
     * some; with the result code of a results answer.
     */
    private Frame documentJson(Element cmd) {
        String mid = cmd.getAttribute("mid");
        BackEndData.Item item = executions.get(mid);
        if (item == null || item.type != BackEndData.TYPE_DOCUMENT) {
            return notFound(mid);
        }
        List<String> units = new ArrayList<String>();
        NodeList keys = cmd.getElementsByTagName("target_key");
        for (int i = 0; i < keys.getLength(); i++) {
            units.add(keys.item(i).getTextContent().trim());
        }
        List<String> slices = new ArrayList<String>();
        NodeList ids = cmd.getElementsByTagName("slice_id");
        for (int i = 0; i < ids.getLength(); i++) {
            slices.add(ids.item(i).getTextContent().trim());
        }
        Frame f = Frame.success().putString(data.documentJson(item, mid, Integer.parseInt(cmd.getAttribute("resf")),
                Integer.parseInt(cmd.getAttribute("fg")), units, slices));
        f.resultCode = STATUS_RESULT;
        f.messageId = mid;
        return f;
    }

    /**
     * rbd with manipulations: the transaction changes of a document instance (see
     * BackEndData.applyTransactionChanges) make a new instance, answered under a new message id,
     * whose grids show the changed values; changes that name no cell of the document are refused.
     */
    private Frame documentChanges(Element cmd) {
        BackEndData.Item item = executions.get(cmd.getAttribute("mid"));
        if (item == null || item.type != BackEndData.TYPE_DOCUMENT) {
            return notFound(cmd.getAttribute("mid"));
        }
        String mid = data.applyTransactionChanges(item, cmd.getAttribute("mid"), newId(), cmd);
        if (mid == null) {
            return Frame.error(ERROR_COMMAND, "The changes name no cell of the document " + item.name + ".");
        }
        executions.put(mid, item);
        Frame f = Frame.success();
        f.resultCode = STATUS_RESULT;
        f.messageId = mid;
        return f;
    }

    /**
     * gexr: the text export of a report instance, format (fmt) 3 plain text in the instance's
     * export settings, 1 Excel; the result code is the job status, done.
     */
    private Frame exportResults(Element cmd) throws Exception {
        BackEndData.Item item = executions.get(cmd.getAttribute("mid"));
        if (item == null || item.type != BackEndData.TYPE_REPORT) {
            return notFound(cmd.getAttribute("mid"));
        }
        String text = "1".equals(cmd.getAttribute("fmt"))
                ? new String(data.exportExcel(item, cmd.getAttribute("mid")), StandardCharsets.UTF_8)
                : data.exportText(item, exportOptions.get(cmd.getAttribute("mid")));
        Frame f = Frame.success().putString(text);
        f.resultCode = STATUS_RESULT;
        return f;
    }

    /**
     * bexa: the binary export of a report instance: format (fmt) 2 PDF, 1 Excel, 3 the plain text
     * (UTF-8).
     */
    private Frame binaryExport(Element cmd) throws Exception {
        BackEndData.Item item = executions.get(cmd.getAttribute("mid"));
        if (item == null) {
            return notFound(cmd.getAttribute("mid"));
        }
        return exportFrame(item, cmd.getAttribute("mid"), cmd.getAttribute("fmt"), exportOptions.get(cmd.getAttribute("mid")));
    }

    /**
     * gefd and gbr: the export of a document instance (or a report's), in the format of fmt, or
     * of the export options' ef ({@code <export_options ef>}): 2 PDF, 1 Excel, 3 plain text. gefd
     * answers the bytes and then an empty export cache id.
     */
    private Frame documentExport(Element cmd) throws Exception {
        BackEndData.Item item = executions.get(cmd.getAttribute("mid"));
        if (item == null) {
            return notFound(cmd.getAttribute("mid"));
        }
        String format = cmd.getAttribute("fmt");
        NodeList options = cmd.getElementsByTagName("export_options");
        if (format.length() == 0 && options.getLength() > 0) {
            format = ((Element) options.item(0)).getAttribute("ef");
        }
        Frame f = exportFrame(item, cmd.getAttribute("mid"), format.length() == 0 ? "2" : format, null);
        if ("gefd".equals(cmd.getTagName()) && f.resultCode >= 0) {
            f.putBinary(new byte[0]);
        }
        return f;
    }

    private Frame exportFrame(BackEndData.Item item, String mid, String format, Element options) throws Exception {
        byte[] bytes;
        if ("2".equals(format)) {
            bytes = data.exportPDF(item, mid);
        } else if ("1".equals(format)) {
            bytes = data.exportExcel(item, mid);
        } else if ("3".equals(format) && item.type == BackEndData.TYPE_REPORT) {
            bytes = data.exportText(item, options).getBytes(StandardCharsets.UTF_8);
        } else {
            return Frame.error(ERROR_COMMAND, "The export format " + format + " is not supported by this server.");
        }
        Frame f = Frame.success().putBinary(bytes);
        f.resultCode = STATUS_RESULT;
        return f;
    }

    /** gmi mon="cch": the cache monitor; cube caches (ct 3), one per cube of the data. */
    private Frame cubeCaches(Element cmd) throws Exception {
        if (!"3".equals(cmd.getAttribute("ct"))) {
            return Frame.error(ERROR_COMMAND, "The cache type " + cmd.getAttribute("ct") + " is not supported by this server.");
        }
        String level = cmd.getAttribute("lvl");
        return Frame.success().putString(data.cubeCaches(level.length() == 0 ? 0 : Integer.parseInt(level)));
    }

    /**
     * One message: header fields and payload, read and written in the CDSSMsg layout.
     */
    static class Frame {
        int requestType;
        int resultCode;
        int cookie;
        int jobId;
        int userData;
        int locale;
        String sessionId;
        String messageId;
        private final ByteArrayOutputStreamEx payload = new ByteArrayOutputStreamEx();
        private ByteBuffer in;

        static Frame success() {
            Frame f = new Frame();
            f.resultCode = 0;
            return f;
        }

        static Frame error(int code, String message) {
            Frame f = new Frame();
            f.resultCode = code;
            f.putString(message);
            return f;
        }

        Frame putInt(int value) {
            payload.writeInt(value);
            return this;
        }

        /**
         * Privilege ids (from 1) as a count of ints and the ints: id p is bit 7 - (p - 1) % 8 of
         * byte (p - 1) / 8, the bytes taken four to an int, low byte first. The mask has a bit for
         * every id the client checks (1 to 258), granted or not.
         */
        Frame putMask(List<Integer> ids) {
            int bytes = (258 - 1) / 8 + 1;
            for (int p : ids) {
                bytes = Math.max(bytes, (p - 1) / 8 + 1);
            }
            byte[] mask = new byte[(bytes + 3) / 4 * 4];
            for (int p : ids) {
                mask[(p - 1) / 8] |= (byte) (1 << (7 - (p - 1) % 8));
            }
            putInt(mask.length / 4);
            payload.write(mask, 0, mask.length);
            return this;
        }

        /** A byte block: its length, then the bytes (CDSSMsg.UnPackBinary). */
        Frame putBinary(byte[] bytes) {
            payload.writeInt(bytes.length);
            payload.write(bytes, 0, bytes.length);
            return this;
        }

        Frame putString(String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
            payload.writeInt(bytes.length);
            payload.write(bytes, 0, bytes.length);
            payload.write(0);
            payload.write(0);
            return this;
        }

        String unpackString() throws IOException {
            int length = in.getInt();
            if (length < 0 || length + 2 > in.remaining()) {
                throw new IOException("bad string length " + length);
            }
            byte[] bytes = new byte[length];
            in.get(bytes);
            in.getShort();
            return new String(bytes, StandardCharsets.UTF_16LE);
        }

        byte[] toBytes() {
            byte[] body = payload.toByteArray();
            ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(HEADER_SIZE + body.length).putInt(requestType).putInt(resultCode).putInt(cookie)
                    .putInt(jobId).putInt(userData).putInt(locale);
            b.put(id(sessionId)).put(id(messageId)).put(body);
            return b.array();
        }

        static Frame read(DataInputStream stream) throws IOException {
            byte[] sizeBytes = new byte[4];
            stream.readFully(sizeBytes);
            int size = ByteBuffer.wrap(sizeBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (size < HEADER_SIZE || size > 64 * 1024 * 1024) {
                throw new IOException("bad message size " + size);
            }
            byte[] all = new byte[size];
            System.arraycopy(sizeBytes, 0, all, 0, 4);
            stream.readFully(all, 4, size - 4);
            Frame f = new Frame();
            f.in = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
            f.in.getInt();
            f.requestType = f.in.getInt();
            f.resultCode = f.in.getInt();
            f.cookie = f.in.getInt();
            f.jobId = f.in.getInt();
            f.userData = f.in.getInt();
            f.locale = f.in.getInt();
            f.sessionId = readId(f.in);
            f.messageId = readId(f.in);
            return f;
        }

        private static byte[] id(String s) {
            byte[] b = new byte[ID_LENGTH];
            if (s != null) {
                byte[] ascii = s.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(ascii, 0, b, 0, Math.min(ID_LENGTH, ascii.length));
            }
            return b;
        }

        private static String readId(ByteBuffer b) {
            byte[] raw = new byte[ID_LENGTH];
            b.get(raw);
            int n = 0;
            while (n < ID_LENGTH && raw[n] != 0) {
                n++;
            }
            return n == 0 ? null : new String(raw, 0, n, StandardCharsets.US_ASCII);
        }
    }

    /** Little-endian ints on a byte stream. */
    static class ByteArrayOutputStreamEx extends java.io.ByteArrayOutputStream {
        void writeInt(int v) {
            write(v);
            write(v >>> 8);
            write(v >>> 16);
            write(v >>> 24);
        }
    }
}

/*
 * Runs one listening server that accepts client connections, gives each a random session id and
 * hands it to a SqlSession. It also holds the identity values that sessions read: version and
 * protocol constants, the collation, the user-variable and server-property maps, the host name and
 * the process id. The instance is created eagerly during class initialization and reached through
 * getInstance, and main dispatches start or stop to it. start launches an accept thread that fills
 * sessionMap, getSession and removeSession read and update that map, and stop closes every session
 * and ends the JVM. Integrated logins use a lazily logged-in JAAS Subject and an accept-only GSS
 * credential.
 */
package com.norrirex.server.sql;

import com.norrirex.server.Server;
import com.norrirex.server.sql.lang.Collation;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.LCID;
import com.norrirex.server.sql.lang.SortId;
import com.norrirex.server.sql.lang.TdsVersion;
import com.norrirex.util.PerformanceLogger;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

import java.security.PrivilegedActionException;

import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;

import org.apache.log4j.Logger;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

public class SqlServer {
    private static final Logger LOG = Logger.getLogger(SqlServer.class);

    public static final GenUByte MAJOR_VERISON = new GenUByte((byte) 14);
    public static final GenUByte MINOR_VERISON = new GenUByte((byte) 0);
    public static final GenUShort BUILD = new GenUShort((short) 2027);
    public static final GenUShort SUB_BUILD = new GenUShort((short) 0);
    public static final TdsVersion TDS_VERSION = TdsVersion.TDS74;
    public static final GenBVarChar PROG_NAME = new GenBVarChar("Microsoft SQL Server");
    /**
     * The collation ignores case, width and kana and uses the English locale id.
     */
    public static final Collation COLLATION = initCollation();
    public static final String UV_NAME_VERSION = "version";
    public static final String UV_VALUE_VERSION = String.format("Stenturus Analytics Connector %d.%d.", 5, 0);
    /**
     * Keys match ignoring case, so a variable named VERSION finds the same entry as version.
     */
    public static final Map<String, Expression> UV_PAIRS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private static Collation initCollation() {
        Collation collation = new Collation();
        collation.setLcid(LCID.English);
        collation.setIgnoreCase(true);
        collation.setIgnoreWidth(true);
        collation.setIgnoreKana(true);
        collation.setSortId(SortId.SQL_Latin1_General_Cp1_CI_AS);
        return collation;
    }

    public static SqlServer getInstance() {
        return singleton;
    }

    static {
        // The value is stored as a string-literal expression so that SqlSelectRewriter can return
        // it directly in place of the variable.
        UV_PAIRS.put(UV_NAME_VERSION, new StringValue("'" + UV_VALUE_VERSION + "'"));
    }

    /**
     * Unlike UV_PAIRS, this map uses case-sensitive natural key order, so a SERVERPROPERTY
     * argument must match the key's case exactly.
     */
    public static final Map<String, Expression> SERVER_PROPS = new TreeMap<>();
    static {
        SERVER_PROPS.put("EngineEdition", new LongValue("2"));
    }

    static final GenUByte MARS = new GenUByte((byte) 0);
    static final String sys = "sys";
    static final String SQL_INFORMATION = "SQL_INFORMATION";
    static final String INFORMATION_SCHEMA = "INFORMATION_SCHEMA";
    private static final int PORT = 1433;
    /**
     * The instance is built during class initialization at this point, so the constructor must not
     * rely on static fields declared below it, such as RANDOM or TIME_ZONE, which are still null
     * then.
     */
    private static SqlServer singleton = new SqlServer();
    private static Subject subject = null;
    /**
     * Seeded from the clock; it supplies the candidate session ids in start.
     */
    private static final Random RANDOM = new Random(System.currentTimeMillis());
    private static final TimeZone TIME_ZONE = TimeZone.getDefault();
    private static final String TIME_ZONE_ID = TIME_ZONE.getID();

    private final GenBVarChar name;
    private final GenUShort spid;

    private boolean stopped = false;
    private final Map<Integer, SqlSession> sessionMap = new HashMap<>();

    private SqlServer() {
        String tName = null;
        try {
            // Only an UnknownHostException leaves tName null here, and only then do the
            // environment-variable fallbacks below apply.
            tName = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            LOG.error("Cannot get server's localhost name.");
        }
        if (tName == null) {
            tName = System.getenv().get("COMPUTERNAME");
        }
        if (tName == null) {
            tName = System.getenv().get("HOSTNAME");
        }
        if (tName == null) {
            tName = "unknown";
        }
        this.name = new GenBVarChar(tName);
        String pName = ManagementFactory.getRuntimeMXBean().getName();

        // the runtime name usually has the form "<pid>@<host>"
        if (pName.matches("^\\d+@.*")) {
            String str = pName.substring(0, pName.indexOf('@'));
            // The cast keeps the low 16 bits, so a process id of 40000 becomes -25536, while ids
            // up to 32767 pass unchanged.
            this.spid = new GenUShort((short) Integer.parseInt(str));
        } else {
            // A runtime name of any other form falls back to 32767, the largest short.
            this.spid = new GenUShort((short) (Math.pow(2, 15) - 1));
        }
    }

    /**
     * args[0] is the action already read by main, so the port is the optional second argument; an
     * unparsable port is reported on stderr and in the log, and the default 1433 is used.
     */
    private void start(String args[]) throws IOException {
        int port = PORT;
        if (args.length > 1) {
            try {
                port = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                String msg = String.format("Invalid port number %s, default port number %d will be used.", args[1], PORT);
                System.err.println(msg);
                LOG.error(msg);
            }
        }
        start(port);
    }

    /**
     * Returns at once, because listening happens on a new thread; bind and accept errors are only
     * logged there and never reach the caller.
     */
    public void start(final int port) throws IOException {
        stopped = false;

        new Thread(new Runnable() {
            public void run() {
                Thread.currentThread().setName(String.format("%s-main", SqlServer.class.getSimpleName()));
                try {
                    // A backlog of 128 bounds the connections that can queue before accept takes
                    // them.
                    ServerSocket listener = new ServerSocket(port, 128);
                    try {
                        String msg = String.format("Norrirex Analytics Connector SQL server is listening on port %d.", port);
                        System.out.println(msg);
                        SqlServer.LOG.info(msg);
                        // The flag is checked only between connections, because accept blocks
                        // until a client arrives.
                        while (!stopped) {
                            int pid = 0;
                            do {
                                // Ids run from 0 to 32766 and are redrawn while sessionMap already
                                // holds one; the id is chosen before accept, so the next
                                // connection receives it.
                                pid = RANDOM.nextInt(Short.MAX_VALUE);
                            } while (sessionMap.containsKey(new Integer(pid)));
                            Socket socket = listener.accept();
                            SqlSession session;
                            try {
                                session = new SqlSession(SqlServer.this, (short) pid, socket);
                            } catch (LinkageError e) {
                                // Without a valid licence the JDBC driver refuses to load, and
                                // the session classes with it; the connection is closed.
                                SqlServer.LOG.error("Norrirex JDBC driver is not available, connection refused.", e);
                                socket.close();
                                continue;
                            }
                            // A session that has left the INITIAL state during construction is
                            // neither registered nor started.
                            if (session.getState().equals(SqlSession.State.INITIAL)) {
                                sessionMap.put(new Integer(pid), session);
                                session.start();
                            }
                        }
                    } finally {
                        listener.close();
                    }
                } catch (IOException e) {
                    // Any I/O failure, including a port already in use, ends the accept thread
                    // after logging.
                    SqlServer.LOG.error(e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Closes every registered session, empties the map and closes all performance loggers, then
     * terminates the JVM with status 0, so no code after a call to this method runs.
     */
    public void stop() {
        System.out.println("Norrirex Analytics Connector server is existing.");
        stopped = true;
        for (SqlSession s : sessionMap.values()) {
            s.close();
        }
        sessionMap.clear();
        PerformanceLogger.closeAll();
        System.exit(0);
    }

    public GenBVarChar getName() {
        return this.name;
    }

    static TimeZone getTimeZone() {
        return TIME_ZONE;
    }

    static String getTimeZoneID() {
        return TIME_ZONE_ID;
    }

    GenUShort getSpid() {
        return this.spid;
    }

    SqlSession getSession(int spid) {
        // The int is boxed to match the Integer keys stored by start; an unknown id gives null.
        return sessionMap.get(spid);
    }

    void removeSession(SqlSession session) {
        // Removes by value because the session's key isn't passed; a session not in the map leaves
        // the map unchanged.
        sessionMap.values().remove(session);
    }

    /**
     * The server's own Kerberos identity for integrated logins, logged in once through the JAAS
     * entry named by the system property norrirex.jaas_entry (default "SqlServer") of the file
     * given by java.security.auth.login.config.
     */
    static synchronized Subject getSubject() throws PrivilegedActionException {
        // The first successful login is cached for all callers, and synchronized keeps concurrent
        // first calls from logging in twice; a failed login leaves subject null, so the next call
        // tries again.
        if (subject == null) {
            try {
                LoginContext lc = new LoginContext(System.getProperty("norrirex.jaas_entry", "SqlServer"));
                lc.login();
                subject = lc.getSubject();
            } catch (LoginException ex) {
                // A LoginException is rethrown wrapped, since PrivilegedActionException is the
                // only checked exception this method declares.
                throw new PrivilegedActionException(ex);
            }
        }
        return subject;
    }

    /**
     * The accepting credential of the server, for SPNEGO and Kerberos; must be called inside
     * Subject.doAs of getSubject.
     */
    static GSSCredential getCredential() throws GSSException {
        // A null name names no particular acceptor principal, the lifetime is unbounded, and
        // ACCEPT_ONLY limits the credential to accepting client contexts.
        return GSSManager.getInstance().createCredential(null, GSSCredential.INDEFINITE_LIFETIME,
                new Oid[] { new Oid("1.3.6.1.5.5.2"), new Oid("1.2.840.113554.1.2.2") }, GSSCredential.ACCEPT_ONLY);
    }

    SSLSocketFactory getSslSocketFactory() {
        return Server.getInstance().getSslSocketFactory();
    }

    /**
     * With no arguments, the usage text is printed to stderr and an IllegalArgumentException is
     * thrown; start and stop are matched ignoring case.
     */
    public static void main(String[] args) throws IOException, IllegalArgumentException {
        if (args.length < 1) {
            System.err.println("Starts or stops Norrirex Analytics Connector server.");
            System.err.println();
            System.err.println(String.format("java -cp ... %s action [port]", SqlServer.class.getName()));
            System.err.println();
            System.err.println(String.format("  action    start|stop"));
            System.err.println(String.format("  port      port the server listens to"));
            throw new IllegalArgumentException("Missing action command: start or stop.");
        }

        String cmd = args[0];

        if ("start".equalsIgnoreCase(cmd)) {
            singleton.start(args);
        } else if ("stop".equalsIgnoreCase(cmd)) {
            singleton.stop();
        } else {
            throw new IllegalArgumentException(String.format("Invalid command: %s", cmd));
        }
    }
}

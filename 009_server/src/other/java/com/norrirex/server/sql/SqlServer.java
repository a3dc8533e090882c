/*
 * Runs the listening server process: main sends a start or stop action to one shared instance
 * created when the class loads. Construction derives the spid from the JVM process id. When
 * keystore system properties point at a loadable keystore, it also builds an SSL socket factory;
 * otherwise that factory stays null and, per the log messages, only plain connections are served.
 * start accepts connections in a loop, gives each a fresh random id and registers the session
 * under it in sessionMap, where getSession later looks it up. The static fields supply fixed
 * version, collation and property values.
 */
package com.norrirex.server.sql;

import com.norrirex.server.sql.lang.Collation;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.LCID;
import com.norrirex.server.sql.lang.SortId;
import com.norrirex.server.sql.lang.TdsVersion;
import com.norrirex.util.PerformanceLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;

import org.apache.log4j.Logger;

public class SqlServer {
	private static final Logger LOG = Logger.getLogger(SqlServer.class);
	public static final GenUByte MAJOR_VERISON = new GenUByte((byte) 12);
	public static final GenUByte MINOR_VERISON = new GenUByte((byte) 0);
	public static final GenUShort BUILD = new GenUShort((short) 6024);
	public static final GenUShort SUB_BUILD = new GenUShort((short) 0);
	public static final TdsVersion TDS_VERSION = TdsVersion.TDS74;
	public static final GenBVarChar PROG_NAME = new GenBVarChar("Microsoft SQL Server");
	public static final Collation COLLATION = initCollation();
	// for user variable @@version
	public static final String UV_NAME_VERSION = "version";
	public static final String UV_VALUE_VERSION = String.format("Stenturus Analytics Connector %d.%d.", 4, 3);
	
	/**
	 * Builds the fixed collation: English locale, with case, width and kana differences ignored
	 * and the sort id set as shown. It reads no static fields of this class, so calling it from
	 * the COLLATION initializer, before later fields are set, sees nothing uninitialized.
	 */
	private static Collation initCollation() {
		Collation rt = new Collation();
		rt.setLcid(LCID.English);
		rt.setIgnoreCase(true);
		rt.setIgnoreWidth(true);
		rt.setIgnoreKana(true);
		rt.setSortId(SortId.SQL_Latin1_General_Cp1_CI_AS);
		
		return rt;
	}

	// for user variables
	public static final Map<String, Expression> UV_PAIRS = new TreeMap<String, Expression>(String.CASE_INSENSITIVE_ORDER);

	// for server properties such as EngineEdition
	public static final Map<String, Expression> SERVER_PROPS = new TreeMap<String, Expression>();

	static {
		// The case-insensitive comparator on UV_PAIRS means a lookup of VERSION or Version finds
		// this entry. SERVER_PROPS uses natural String order, so its keys must match case exactly.
		UV_PAIRS.put(UV_NAME_VERSION, new StringValue(UV_VALUE_VERSION));
		SERVER_PROPS.put("EngineEdition", new LongValue("2"));
	}

	static final GenUByte MARS = new GenUByte((byte) 0);

	static final String sys = "sys";
	static final String SQL_INFORMATION = "SQL_INFORMATION";
	static final String INFORMATION_SCHEMA = "INFORMATION_SCHEMA";

	/**
	 * Created during class initialization, after the static fields declared above it, so LOG is
	 * already set when the constructor logs.
	 */
	private static SqlServer singleton = new SqlServer();
	private static final int PORT = 1433;

	private static final Random RANDOM = new Random(System.currentTimeMillis());
	private static final TimeZone TIME_ZONE = TimeZone.getDefault();
	private static final String TIME_ZONE_ID = TIME_ZONE.getID();

	// for handling @@spid
	private final GenUShort spid;

	private boolean stopped = false;
	private final Map<Integer, SqlSession> sessionMap = new HashMap<Integer, SqlSession>();
	private SSLSocketFactory sslSocketFactory = null;
	
	private SqlServer() {
		// When the runtime name has the form pid@host, for example 12345@box, the digits before @
		// become the spid. The short cast narrows the parsed int to 16 bits.
		String pName = ManagementFactory.getRuntimeMXBean().getName();
		if (pName.matches("^\\d+@.*")) {
			String str = pName.substring(0, pName.indexOf('@'));
			spid = new GenUShort((short)Integer.parseInt(str));
		} else {
			// Used when the name is not in that form: 2^15 - 1 = 32767, the largest positive
			// short.
			spid = new GenUShort((short)(Math.pow(2, 15) - 1));
		}

		String keyStore = System.getProperty("javax.net.ssl.keyStore");
		String keyStorePass = System.getProperty("javax.net.ssl.keyStorePassword");
		// SSL needs both properties and an existing keystore file. If a piece is missing or
		// loading fails, sslSocketFactory is left null, and getSSLSocketFactory then returns null.
		if (null == keyStore || null == keyStorePass) {
			LOG.info("SSL not configured or not configured correctly, only plain connectiions will be supported.");
		} else {
			File ksFile = new File(keyStore);
			if (!ksFile.exists()) {
				LOG.info(String.format("Keystore file '%s' does not exist, only plain connections will be supported.", ksFile.getAbsolutePath()));
			} else {
				try {
					KeyStore ks = KeyStore.getInstance("JKS");
					// The same password unlocks both the keystore and the keys inside it. Passing
					// null trust managers and a null random source to init leaves the SSLContext
					// to use its defaults.
					ks.load(new FileInputStream(keyStore), keyStorePass.toCharArray());
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
					kmf.init(ks, keyStorePass.toCharArray());
					SSLContext ctx = SSLContext.getInstance("TLS");
					ctx.init(kmf.getKeyManagers(), null, null);
					sslSocketFactory = ctx.getSocketFactory();
					LOG.info("Successfaully initialize SSL, both SSL and non-SSL connections will be supported.");
				} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException | IOException e) {
					LOG.error(String.format("Failed initializing SSL from '%s', only plain connectiions will be supported.", ksFile.getAbsolutePath()), e);
				}
			}
		}
		
	}

	private void start(String args[]) throws IOException {
		stopped = false;
		int port = PORT;
		// args[0] is the action, so the optional port is args[1]. An unparsable value is reported
		// on stderr and in the log, and the default 1433 is kept.
		if (args.length > 1) {
			try {
				port = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				String msg = String.format("Invalid port number %s, default port number %d will be used.", args[1], PORT);
				System.err.println(msg);
				LOG.error(msg);
			}
		}

		// 128 is the backlog of pending connections requested from the socket.
		ServerSocket listener = new ServerSocket(port, 128);
		try {
			String msg = String.format("Norrirex Analytics Connector server is listening on port %d.", port);
			System.out.println(msg);
			LOG.info(msg);
			// stopped is only checked after accept returns, so the loop leaves only once another
			// connection arrives after the flag is set.
			while (!stopped) {
				SqlSession session;
				int pid = 0;
				// Draws a non-negative id below Integer.MAX_VALUE and retries while it collides
				// with a registered session, which keeps ids in sessionMap unique.
				do {
					pid = RANDOM.nextInt(Integer.MAX_VALUE);
				} while (sessionMap.containsKey(new Integer(pid)));
				// accept blocks until a client connects. The session is registered and started
				// only if it is still in INITIAL state right after construction; otherwise it is
				// dropped without entering the map.
				session = new SqlSession(this, pid, listener.accept());
				if (session.getState().equals(SqlSession.State.INITIAL)) {
					sessionMap.put(new Integer(pid), session);
					session.start();
				}
			}
		} finally {
			listener.close();
		}
	}

	/**
	 * Closes every session in this instance's map, clears the map, closes the performance loggers
	 * and ends the JVM with status 0, so the method never returns.
	 */
	private void stop() {
		System.out.println("Norrirex Analytics Connector server is existing.");
		stopped = true;
		for(SqlSession s: sessionMap.values()) {
			s.close();
		}
		sessionMap.clear();
		PerformanceLogger.closeAll();
		System.exit(0);
	}

	static TimeZone getTimeZone() {
		return TIME_ZONE;
	}

	static String getTimeZoneID() {
		return TIME_ZONE_ID;
	}
	
	SSLSocketFactory getSSLSocketFactory() {
		return sslSocketFactory;
	}	

	GenUShort getSpid() {
		return spid;
	}

	/**
	 * The int key is autoboxed for the lookup; null is returned when no session has that id.
	 */
	SqlSession getSession(int spid) {
		return sessionMap.get(spid);
	}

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

		// The action is matched ignoring case, so START also works. Any other word raises
		// IllegalArgumentException, as does an empty argument list above.
		if ("start".equalsIgnoreCase(cmd)) {
			singleton.start(args);
		} else if ("stop".equalsIgnoreCase(cmd)) {
			singleton.stop();
		} else {
			throw new IllegalArgumentException(String.format("Invalid command: %s", cmd));
		}

	}
}

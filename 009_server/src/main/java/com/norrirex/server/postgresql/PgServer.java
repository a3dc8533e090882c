/*
 * Accepts PostgreSQL wire-protocol clients on a TCP port, one PgSession per connection, through a
 * single instance created when the class loads. The constructor may build a TLS socket factory
 * from the standard keystore system properties, which sessions fetch through getSSLSocketFactory.
 * Each accepted socket gets a random process id unused among registered sessions and is kept in
 * sessionMap for getSession; if the session classes cannot be linked, the connection is answered
 * with a fatal error. stop closes the sessions and ends the JVM.
 */
package com.norrirex.server.postgresql;

import com.norrirex.util.PerformanceLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public class PgServer  {
	private static final Logger LOG = Logger.getLogger(PgServer.class);

	static final String pg_catalog = "pg_catalog";
	static final String information_schema = "information_schema";
	static final String pg_information = "pg_information";
	static final String application_name = "application_name";
	static final String client_encoding = "client_encoding";
	static final String DateStyle = "DateStyle";
	static final String integer_datetimes = "integer_datetimes";
	static final String IntervalStyle = "IntervalStyle";
	static final String is_superuser = "is_superuser";
	static final String max_identifier_length = "max_identifier_length";
	static final String server_encoding = "server_encoding";
	static final String server_version = "server_version";
	static final String session_authorization = "session_authorization";
	static final String standard_conforming_strings = "standard_conforming_strings";
	static final String TimeZone = "TimeZone";
	static final String transaction_isolation = "transaction_isolation";
	static final String lc_collate = "lc_collate";
	static final String statement_timeout = "statement_timeout";

	private static PgServer singleton = new PgServer();
	private static final int PORT = 5432;

	private static final Random RANDOM = new SecureRandom();

	/**
	 * Captured once at class load, so later changes to the JVM default zone are not seen by
	 * getTimeZone or getTimeZoneID.
	 */
	private static final TimeZone timeZone = java.util.TimeZone.getDefault();
	private static final String timeZoneID = timeZone.getID();

	private boolean stopped = false;
	private final Map<Integer, PgSession> sessionMap = new HashMap<Integer, PgSession>();

	private SSLSocketFactory sslSocketFactory = null;

	PgServer() {
		String keyStore = System.getProperty("javax.net.ssl.keyStore");
		String keyStorePass = System.getProperty("javax.net.ssl.keyStorePassword");
		// SSL is set up only when both properties are set and the file exists; otherwise, and on
		// any load failure, sslSocketFactory stays null.
		if (keyStore == null || keyStorePass == null) {
			LOG.info("SSL not configured or not configured correctly, only plain connectiions will be supported.");
		} else {
			File ksFile = new File(keyStore);
			if (ksFile.exists() == false) {
				LOG.info(
						String.format("Keystore file '%s' does not exist, only plain connections will be supported.", ksFile.getAbsolutePath()));
			} else {
				try {
					KeyStore ks = KeyStore.getInstance("JKS");
					ks.load(new FileInputStream(keyStore), keyStorePass.toCharArray());
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
					kmf.init(ks, keyStorePass.toCharArray());
					SSLContext ctx = SSLContext.getInstance("TLS");
					// Null trust managers and random source leave those to the JSSE defaults.
					ctx.init(kmf.getKeyManagers(), null, null);
					sslSocketFactory = ctx.getSocketFactory();
					LOG.info("Successfaully initialize SSL, both SSL and non-SSL connections will be supported.");
				} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException
						| KeyManagementException | IOException e) {
					LOG.error(
							String.format("Failed initializing SSL from '%s', only plain connectiions will be supported.", ksFile.getAbsolutePath()),
							e);

				}
			}
		}
	}

	public static PgServer getInstance() {
		return singleton;
	}

	private void start(String[] args) throws IOException {
		// The port is the argument after the action; a missing or non-numeric one leaves 5432.
		int port = PORT;
		if (args.length > 1)
			try {
				port = Integer.parseInt(args[1]);
			} catch (NumberFormatException e) {
				String msg = String.format("Invalid port number %s, default port number %d will be used.", args[1], PORT);
				System.err.println(msg);
				LOG.error(msg);
			}
		listen(port);
	}

	/**
	 * Listens on the port in a thread of its own, so the launcher can start both servers.
	 */
	public void start(final int port) throws IOException {
		new Thread(new Runnable() {
			public void run() {
				Thread.currentThread().setName(String.format("%s-main", PgServer.class.getSimpleName()));
				try {
					listen(port);
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		}).start();
	}

	private void listen(int port) throws IOException {
		this.stopped = false;

		// listen blocks in its loop, so start(String[]) keeps the calling thread, while start(int)
		// runs it on a new one.
		ServerSocket listener = new ServerSocket(port, 128);

		try {
			String msg = String.format("Northwind Data Gateway server is listening on port %d.", port);
			System.out.println(msg);
			LOG.info(msg);

			// stopped is checked only between connections, so a blocked accept is not interrupted
			// by it.
			while (!stopped) {
				int pid = 0;
				do {
					// The pid is drawn before accept, from 0 to Integer.MAX_VALUE - 1, and redrawn
					// while a registered session uses it.
					pid = RANDOM.nextInt(Integer.MAX_VALUE);
				} while (sessionMap.containsKey(new Integer(pid)));
				Socket socket = listener.accept();
				PgSession session;
				try {
					session = new PgSession(this, pid, socket);
				} catch (LinkageError e) {
					refuse(socket, e);
					continue;
				}
				sessionMap.put(new Integer(pid), session);
				session.start();
			}
		} finally {
			listener.close();
		}
	}

	/**
	 * Without a valid licence the JDBC driver refuses to load, and the session classes with it:
	 * the client gets the refusal as a FATAL error in answer to its startup message (an SSL or
	 * GSS encryption request first is declined with 'N'), then the connection is closed. Closing
	 * waits for the client's end (at most 3 seconds) so the error is not lost to a reset.
	 */
	private void refuse(final Socket socket, LinkageError e) {
		Throwable th = e;
		// Walks the cause chain past NoClassDefFoundError wrappers and message-less errors,
		// stopping at the first other error with a message or at the chain's end.
		while (th.getCause() != null && (th.getMessage() == null || th instanceof NoClassDefFoundError))
			th = th.getCause();
		final PgError error = new PgError(e, PgSeverity.FATAL, PgCode.invalid_authorization_specification,
				String.format("Norrirex JDBC driver is not available: %s", th.getMessage()), null);
		LOG.error(error.getMessage(), e);
		new Thread(new Runnable() {
			public void run() {
				try (Socket s = socket) {
					s.setSoTimeout(3000);
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					// Each startup packet opens with a length, discarded here, and then a protocol
					// code whose upper and lower 16 bits are tested separately.
					in.readInt();
					for (int ver = in.readInt(); ver >> 16 == 1234 && ((ver & 0xFFFF) == 5679 || (ver & 0xFFFF) == 5680); ver = in
							.readInt()) {
						out.write('N');
						out.flush();
						// Reads the next packet's length; the loop update then reads its code.
						in.readInt();
					}
					out.write(error.toMessage(PgBackEndMessage.ERROR, StandardCharsets.UTF_8));
					out.flush();
					s.shutdownOutput();
					// Draining to end of stream lets the client close first; a 3-second read
					// timeout surfaces as an IOException and is logged at debug level.
					while (in.read() != -1)
						;
				} catch (IOException ex) {
					LOG.debug("Connection closed while refusing it.", ex);
				}
			}
		}).start();
	}

	/**
	 * Closes every session in sessionMap, clears it, calls PerformanceLogger.closeAll and ends the
	 * JVM with status 0, so nothing after this call runs.
	 */
	public void stop() {
		System.out.println("Northwind Data Gateway server is existing.");
		stopped = true;
		for (Map.Entry<Integer, PgSession> e : sessionMap.entrySet())
			e.getValue().close();
		sessionMap.clear();

		PerformanceLogger.closeAll();
		System.exit(0);
	}

	static TimeZone getTimeZone() {
		return timeZone;
	}

	static String getTimeZoneID() {
		return timeZoneID;
	}

	SSLSocketFactory getSSLSocketFactory() {
		return sslSocketFactory;
	}

	PgSession getSession(int pid) {
		return sessionMap.get(pid);
	}

	public static void main(String[] args) throws IOException, IllegalArgumentException {
		// With no arguments the usage text is printed and an IllegalArgumentException thrown; the
		// action is matched case-insensitively.
		if (args.length < 1) {
			System.err.println("Starts or stops Northwind Data Gateway server.");
			System.err.println();
			System.err.println(String.format("java -cp ... %s action [port]", PgServer.class.getName()));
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
		} else
			throw new IllegalArgumentException(String.format("Invalid command: %s", cmd));
	}
}

/*
 * A process-wide singleton that sets up TLS once from the standard javax.net.ssl keystore system
 * properties, then starts or stops the PostgreSQL and SQL listeners from the command line. The
 * static field runs the constructor at class load, so SSL state is fixed before main reads its
 * arguments. When the keystore properties or file are missing, or loading fails, both SSL getters
 * return null and only plain connections are offered. main dispatches on the first argument,
 * validates ports, and calls start or stop on the two server singletons.
 */
package com.norrirex.server;

import com.norrirex.server.postgresql.PgServer;
import com.norrirex.server.sql.SqlServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * Starts and stops the PostgreSQL and SQL servers.
 */
public class Server {

	private static final Logger LOG = Logger.getLogger(Server.class);

	// Singleton instance
	private static final Server singleton = new Server();

	/**
	 * Both stay null unless the keystore loads fully; they are assigned together at the end of a
	 * successful load.
	 */
	private SSLSocketFactory sslSocketFactory = null;
	private SSLContext sslContext = null;

	// Singleton constructor
	private Server() {
		// Initialize SSL
		String keyStore = System.getProperty("javax.net.ssl.keyStore");
		String keyStorePass = System.getProperty("javax.net.ssl.keyStorePassword");
		// Both properties are required; a keystore path without a password is treated the same as
		// no SSL.
		if (keyStore == null || keyStorePass == null) {
			LOG.info("SSL not configured or not configured correctly, only plain connectiions will be supported.");
		} else {

			File ksFile = new File(keyStore);

			if (!ksFile.exists()) {
				LOG.info(String.format(
						"Keystore file '%s' does not exist, only plain connections will be supported.",
						ksFile.getAbsolutePath()));
			} else {
				try {
					KeyStore ks = KeyStore.getInstance("JKS");
					// The keystore must be in JKS format, and the same password unlocks the store
					// and its private keys.
					ks.load(new FileInputStream(keyStore), keyStorePass.toCharArray());
					KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
					kmf.init(ks, keyStorePass.toCharArray());

					SSLContext ctx = SSLContext.getInstance("TLS");
					// Null trust managers and random source make JSSE fall back to its defaults;
					// only the server key material is supplied here.
					ctx.init(kmf.getKeyManagers(), null, null);
					sslSocketFactory = ctx.getSocketFactory();
					sslContext = ctx;

					LOG.info("Successfaully initialize SSL, both SSL and non-SSL connections will be supported.");
				} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException
						| UnrecoverableKeyException | KeyManagementException | IOException e) {
					// Any load failure leaves both SSL fields null and the server keeps running
					// without SSL.
					LOG.error(String.format(
							"Failed initializing SSL from '%s', only plain connectiions will be supported.",
							ksFile.getAbsolutePath()), e);
				}
			}
		}
	}

	public static Server getInstance() {

		return singleton;
	}

	/**
	 * @return the sslSocketFactory
	 */
	public SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}

	/**
	 * The context of the socket factory; the TDS server runs TLS inside its own packets with it.
	 */
	public SSLContext getSslContext() {
		return sslContext;
	}

	/**
	 * PgServer starts first; if it throws, SqlServer is never started.
	 */
	private void start(int pgPort, int sqlPort) throws IOException {
		PgServer.getInstance().start(pgPort);
		SqlServer.getInstance().start(sqlPort);
	}

	private void stop() throws IOException {
		PgServer.getInstance().stop();
		SqlServer.getInstance().stop();
	}

	/**
	 * @param args
	 *            <code>start</code> [pgPort] [sqlPort]
	 *            <code>stop</code>
	 * @throws IOException
	 * @throws IllegalArgumentException 
	 */
	public static void main(String[] args) throws IOException, IllegalArgumentException {
		String cmd = args[0];
		int pgPort = -1;
		int sqlPort = -1;
		Server svr = Server.getInstance();
		// Commands are case-insensitive, so "START" and "start" both work.
		if ("start".equalsIgnoreCase(cmd)) {
			// Start needs exactly two ports after the command, e.g. "start 5432 1433".
			if (args.length != 3) {
				error("Invalid arguments.");
			}
			try {
				pgPort = Integer.parseInt(args[1]);
				// Only ports 1024 to 65535 are accepted: 5432 passes, 80 fails. error exits the
				// process, so no later check runs.
				if (pgPort <= 1023 || pgPort > 65535) {
					error(String.format("Invalid pgPort: %d", pgPort));
				}
			} catch (NumberFormatException e) {
				// Covers non-numeric input such as "abc", which never reaches the range check.
				error(String.format("Invalid pgPort %s.", args[1]));
			}
			try {
				sqlPort = Integer.parseInt(args[2]);
				if (sqlPort <= 1023 || sqlPort > 65535) {
					error(String.format("Invalid sqlPort: %d", sqlPort));
				}
			} catch (NumberFormatException e) {
				error(String.format("Invalid sqlPort %s.", args[2]));
			}

			svr.start(pgPort, sqlPort);

		} else if ("stop".equalsIgnoreCase(cmd)) {
			// Stop takes no port arguments.
			if (args.length != 1) {
				error("Invalid arguments.");
			}
			svr.stop();

		} else {
			error(String.format("Invalid command: %s", cmd));
		}
	}

	/**
	 * Writes the error and usage text to stdout and the log, then exits with status -1. It never
	 * returns, and the argument checks in main rely on that.
	 */
	private static void error(String err) {
		System.out.println(err);
		LOG.error(err);
		String help = err + "\n\nUsage:\nStarts or stops Norrirex Analytics Connector server.\n\n"
				+ String.format("java -cp ... %s action pgPort sqlPort", Server.class.getName())
				+ "\n\n  command    start|stop\n" +
				"  pgPort     port that Postgres server listens to\n" +
				"  sqlPort    port that SQL listens to";
		System.out.println(help);
		LOG.error(help);
		System.exit(-1);
	}

}

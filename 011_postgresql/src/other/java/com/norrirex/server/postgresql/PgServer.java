package com.norrirex.server.postgresql;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * PostgreSQL-like server for Norrirex Analytics Connector product.
 */

public class PgServer {
    private static final Logger LOG = Logger.getLogger(PgServer.class);

    // Names of the PostgreSQL catalog tables.
    static final String pg_type = "pg_type";
    static final String pg_database = "pg_database";
    static final String pg_catalog = "pg_catalog";
    static final String pg_namespace = "pg_namespace";
    static final String pg_class = "pg_class";
    static final String pg_attribute = "pg_attribute";
    static final String pg_attrdef = "pg_attrdef";
    /**
     * Sorted case-insensitively, so a lookup of "PG_CLASS" or "Pg_Class" finds the same table
     * name.
     */
    static final TreeSet<String> pg_tables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    // Names of the PostgreSQL session parameters.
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
    
    static {
        // Initializes the list of PostgreSQL tables.
        pg_tables.addAll(Arrays.asList(pg_type, pg_database, pg_namespace, pg_class, pg_attribute, pg_attrdef));
    }

    // Singleton implementation for server.
    private static PgServer singleton = new PgServer();

    // Default port number for PostgreSQL.
    private static final int PORT = 5432;
    
    // Thread safe random number generate to generate process ids.
    private static final Random RANDOM = new Random(System.currentTimeMillis());
    
    // Sets to true when server receives stop command.
    private boolean stopped = false;
    
    // Map of process id to sessions.
    private final Map<Integer, PgSession> sessionMap = new HashMap<>();
    
    // The default time zone of the JVM.
    private final TimeZone timeZone = java.util.TimeZone.getDefault();
    
    // The default time zone ID of the JVM.
    private final String timeZoneID = timeZone.getID();
    
    // The socket factory for SSL connection, set to null if non-SSL connection.
    private SSLSocketFactory sslSocketFactory = null;
    
    /**
     * Hidden constructor.
     */
    
    private PgServer() {
        // Both standard JSSE properties must be set for SSL to be offered; if either is missing
        // the server still starts and serves plain connections only.
        String keyStore = System.getProperty("javax.net.ssl.keyStore");
        String keyStorePass = System.getProperty("javax.net.ssl.keyStorePassword");
        // Check the key store and its password.
        if (keyStore == null || keyStorePass == null) {
            LOG.info("SSL not configured or not configured correctly, only plain connectiions will be supported.");    
        } else {
            File ksFile = new File(keyStore);
            if (!ksFile.exists()) {
                LOG.info(String.format("Keystore file '%s' does not exist, only plain connections will be supported.",
                        ksFile.getAbsolutePath()));
            } else {
                try {
                    // The key store is always read as JKS, and its password is also used as the
                    // key password in kmf.init, so the private key must share the store password.
                    KeyStore ks = KeyStore.getInstance("JKS");
                    ks.load(new FileInputStream(keyStore), keyStorePass.toCharArray());
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                    kmf.init(ks, keyStorePass.toCharArray());
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    // Null trust managers and null random make the JSSE defaults apply; client
                    // certificates are not verified here.
                    ctx.init(kmf.getKeyManagers(), null, null);
                    sslSocketFactory = ctx.getSocketFactory();
                    LOG.info("Successfaully initialize SSL, both SSL and non-SSL connections will be supported.");
                } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | KeyManagementException |IOException e) {
                    LOG.error(String.format("Failed initializing SSL from '%s', only plain connectiions will be supported.",
                            ksFile.getAbsolutePath()), e);
                }
            }
        }
    }

    /**
     * Starts accepting and handling connections from client.
     * @param args the arguments the start() function was called.
     * @throws IOException if IO error occurs.
     */
    private void start(String[] args) throws IOException {
        // Cleared on each start so a server that was stopped earlier can run the accept loop
        // again.
        stopped = false;
        // Get the port number to listen.
        int port = PORT;
        // args[0] is the action, so the optional port is args[1]; an unparsable value falls back
        // to 5432 rather than aborting.
        if (args.length > 1) {
            try {
                port = Integer.parseInt(args[1]);
            } catch(NumberFormatException e) {
                String msg = String.format("Invalid port number %s, default port number %d will be used.", args[1], PORT);
                System.err.println(msg);
                LOG.error(msg);
            }
        }
        @SuppressWarnings("resource")
        ServerSocket listener = new ServerSocket(port, 128);
        try {
            String msg = String.format("Norrirex Analytics Connector server is listening on port %d.", port);
            System.out.println(msg);
            LOG.info(msg);
            // Start accepting connections.
            while (!stopped) {
                // Generates process id, make sure it is unique.
                int pid = 0;
                do {
                    // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so a process id is never
                    // negative; the loop redraws until the id is not already in sessionMap.
                    pid = RANDOM.nextInt(Integer.MAX_VALUE);
                } while (sessionMap.containsKey(Integer.valueOf(pid)));
                // accept() blocks, so the stopped flag is only checked again after the next client
                // connects.
                PgSession session = new PgSession(this, pid, listener.accept());
                sessionMap.put(Integer.valueOf(pid), session);
                session.start();
            }
        } finally {
            listener.close();
        }
    }

    /**
     * Stops the server.
     */
    private void stop() {
        // stop() runs in whichever JVM was started with the "stop" action and closes only the
        // sessions held in that JVM's sessionMap.
        System.out.println("Norrirex Analytics Connector server is existing.");
        // Set the stop flag to true and close all sessions.
        stopped = true;
        for (Map.Entry<Integer, PgSession> e : sessionMap.entrySet()) {
            e.getValue().close();
        }
        // Force it to exit, in case some other threads or services are still running.
        System.exit(0);
    }
    
    TimeZone getTimeZone() {
        return timeZone;
    }

    String getTimeZoneID() {
        return timeZoneID;
    }

    /**
     * Returns the the socket factory for SSL connection. 
     * @return the the socket factory for SSL connection, can be {@code null} if SSL not configured or not configured correctly.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        // Callers must handle null, which means SSL requests can only be answered with a plain
        // connection.
        return sslSocketFactory;
    }
    
    /**
     * @param args action command:
     * <br>start to start the server, or;
     * <br>stop to stop the server;
     * <br>port is optional, it defines the port number the server should listen to.
     * @throws IOException if IO error occurs.
     * @throws IllegalArgumentException if the arguments are incorrect.
     */

    public static void main(String[] args) throws IOException, IllegalArgumentException {
        if (args.length < 1) {
            System.err.println("Starts or stops Norrirex Analytics Connector server.");
            System.err.println();
            System.err.println(String.format("java -cp ... %s action [port]", PgServer.class.getName()));
            System.err.println();
            System.err.println(String.format("  action    start|stop"));
            System.err.println(String.format("  port      port the server listens to"));
            throw new IllegalArgumentException("Missing action command: start or stop.");
        }
        String cmd = args[0];
        // The action is matched case-insensitively; anything other than start or stop is rejected.
        if ("start".equalsIgnoreCase(cmd)) {
            singleton.start(args);
        } else if ("stop".equalsIgnoreCase(cmd)) {
            singleton.stop();
        } else {
            throw new IllegalArgumentException(String.format("Invalid command: %s", cmd));
        }
    }
}

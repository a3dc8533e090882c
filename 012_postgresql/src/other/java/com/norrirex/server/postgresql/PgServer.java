/*
 * Command-line entry point of a server that accepts TCP connections, on port 5432 by default, and
 * hands each connection to a PgSession. main dispatches start or stop to one shared instance.
 * start opens a listener with a backlog of 128 and loops: it picks a random process id not yet in
 * the session map, blocks in accept, registers the new session under that id and starts it.
 * removeSession drops a session by its pid. The time zone is the JVM default, captured when the
 * instance is created. The static names list the catalog tables and server parameters used
 * elsewhere.
 */
package com.norrirex.server.postgresql;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeSet;

public class PgServer
{
    static final String pg_type = "pg_type", pg_database = "pg_database", pg_catalog = "pg_catalog";
    static final String pg_namespace = "pg_namespace", pg_class = "pg_class", pg_attribute = "pg_attribute", pg_attrdef = "pg_attrdef";
    /**
     * A case-insensitive set of catalog table names, filled by the static block below.
     */
    static final TreeSet<String> pg_tables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    static
    {
        pg_tables.addAll(Arrays.asList(pg_type, pg_database, pg_namespace, pg_class, pg_attribute, pg_attrdef));
    }

    static final String application_name = "application_name", client_encoding = "client_encoding", DateStyle = "DateStyle", integer_datetimes = "integer_datetimes", IntervalStyle = "IntervalStyle",
        is_superuser = "is_superuser", max_identifier_length = "max_identifier_length", server_encoding = "server_encoding", server_version = "server_version", session_authorization = "session_authorization",
        standard_conforming_strings = "standard_conforming_strings", TimeZone = "TimeZone", transaction_isolation = "transaction_isolation", lc_collate = "lc_collate";

    private static PgServer singleton = new PgServer();

    private boolean stopped = false;
    /**
     * Keyed by the random pid chosen in start; checking this key set is what keeps pids unique.
     */
    private final Map<Integer, PgSession> sessionMap = new HashMap<>();
    // Fully qualified: the simple name TimeZone is obscured by the String constant above.
    private final TimeZone timeZone = java.util.TimeZone.getDefault();
    private final String timeZoneID = timeZone.getID();

    private static final int PORT = 5432;

    private static final Random RANDOM = new Random(System.currentTimeMillis());

    private PgServer()
    {

    }

    private void start(String[] args)
        throws IOException
    {
        this.stopped = false;

        int port = PORT;
        // args[0] is the action, so the port comes from args[1]. A non-numeric value prints a
        // warning and falls back to 5432.
        if (args.length > 1)
        {
            try
            {
                port = Integer.parseInt(args[1]);
            }
            catch (NumberFormatException e)
            {
                System.err.println(String.format("Invalid port number %s, default port number %d will be used.", args[1], PORT));
            }
        }

        ServerSocket listener = new ServerSocket(port, 128);

        try
        {
            System.out.println(String.format("Norrirex Analytics Connector server is listening on port %d.", port));
            // stopped is checked only between connections, because accept blocks until a client
            // arrives.
            while (!stopped)
            {
                int pid = 0;
                do
                {
                    // nextInt draws from 0 to Integer.MAX_VALUE - 1 and repeats until the value is
                    // unused, so two registered sessions never share a pid.
                    pid = RANDOM.nextInt(Integer.MAX_VALUE);
                }
                while (sessionMap.containsKey(new Integer(pid)));

                PgSession session = new PgSession(this, pid, listener.accept());
                sessionMap.put(new Integer(pid), session);
                session.start();
            }
        }
        finally
        {
            // The listener is closed however the loop ends, including when accept throws an
            // IOException.
            listener.close();
        }
    }

    /**
     * Sets the flag, waits ten seconds, then ends the JVM with status 0.
     */
    private void stop()
    {
        System.out.println("Norrirex Analytics Connector server is existing.");
        this.stopped = true;

        try
        {
            Thread.sleep(10000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        System.exit(0);
    }

    void removeSession(PgSession session)
    {
        // Removal matches on the pid key, so the session must have been registered under the same
        // value that getPid returns.
        sessionMap.remove(session.getPid());
    }

    TimeZone getTimeZone()
    {
        return this.timeZone;
    }

    String getTimeZoneID()
    {
        return this.timeZoneID;
    }

    /**
     * Application entry point.
     */
    public static void main(String[] args)
        throws IOException, IllegalArgumentException
    {
        // Without an action, usage is printed to stderr and IllegalArgumentException is thrown.
        if (args.length < 1)
        {
            System.err.println("Starts or stops Norrirex Analytics Connector server.");
            System.err.println();
            System.err.println(String.format("java -cp ... %s action [port]", PgServer.class.getName()));
            System.err.println();
            System.err.println(String.format("  action    start|stop"));
            System.err.println(String.format("  port      port the server listens to"));
            throw new IllegalArgumentException("Missing action command: start or stop.");
        }

        String cmd = args[0];
        if ("start".equalsIgnoreCase(cmd))
        {
            PgServer.singleton.start(args);
        }
        else if ("stop".equalsIgnoreCase(cmd))
        {
            PgServer.singleton.stop();
        }
        else
        {
            throw new IllegalArgumentException(String.format("Invalid command: %s", cmd));
        }
    }
}

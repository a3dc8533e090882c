/*
 * Serves one client connection that speaks the PostgreSQL version 3 wire protocol, running as its
 * own thread. run() wraps the socket in streams and performs startup, with an optional TLS
 * upgrade, and the cleartext password exchange. That exchange opens a backend JDBC connection and
 * an in-memory HSQLDB catalog database, seeded from pg_catalog.sql and the backend's metadata. It
 * then loops, reading one message-type byte at a time and dispatching to simple-query or
 * extended-query handlers, which share the case-insensitive statement and portal maps, where the
 * empty name is the unnamed entry. SELECTs are prepared against either the catalog database or the
 * backend, parameters and results travel as text, and buffered output reaches the client only when
 * ReadyForQuery or the authentication steps flush it.
 */
package com.norrirex.server.postgresql;

import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.JdbcParameterMetaData;
import com.norrirex.jdbc.JdbcResultSetMetaData;
import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;
import com.norrirex.jdbc.SQLStateClass;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.ValueResultSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;
import org.hsqldb.jdbcDriver;

/**
 * PostgreSQL session.
 *
 */
class PgSession extends Thread {
    private static final Logger LOG = Logger.getLogger(PgSession.class);

    /**
     * These formatters are instance fields rather than static, so each session thread has its own
     * SimpleDateFormat, which is not thread-safe. The same three patterns format DATE, TIME and
     * TIMESTAMP cells in sendDataRow and parse bound parameter text in bindParameters.
     */
    private DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    private DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The value is 1048575 bytes. It is the upper bound that checkLength applies to startup and
     * password lengths, and the capacity of every ByteBuffer used to build outgoing messages and
     * to read NUL-terminated strings. A larger body makes ByteBuffer.put throw
     * BufferOverflowException, which the query loop reports as an internal_error.
     */
    private static final int MAX_BYTES = 1024 * 1024 - 1;
    /**
     * Holds every front-end message kind except PASSWORD and UNKNOWN. It appears only in the error
     * text built when an unexpected message type reaches the dispatch switch.
     */
    private static final List<PgFrontEndMessage> VALID_FE_MESSAGES;
    /**
     * run() sends no ReadyForQuery after these four message kinds, so the client receives one only
     * after the Sync that ends its extended-query batch.
     */
    private static final List<PgFrontEndMessage> EXTENDED_MESSAGES;
    /**
     * Parse rejects these cursor statements. The simple-query path still accepts them through
     * doDeclareStatement, doOpenStatement and doFetchStatement.
     */
    private static final List<PgStatement.Type> UNSPPORTED_STMT_TYPES_IN_PARSE_MSG;

    /**
     * A SecureRandom that supplies the per-session secret key sent in BackendKeyData.
     */
    private static final Random RANDOM;

    static {
        // Loading both driver classes runs their static initialisers, which register them with
        // DriverManager so that the jdbc: URLs in initConnection resolve. If either class is
        // missing, class initialisation fails with ExceptionInInitializerError.
        try {
            Class.forName(JdbcDriver.class.getName());
            Class.forName(jdbcDriver.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }

        // The list is copied into an ArrayList because the list from Arrays.asList is fixed-size
        // and remove would throw UnsupportedOperationException.
        VALID_FE_MESSAGES = new ArrayList<>(Arrays.asList(PgFrontEndMessage.values()));
        VALID_FE_MESSAGES.remove(PgFrontEndMessage.PASSWORD);
        VALID_FE_MESSAGES.remove(PgFrontEndMessage.UNKNOWN);
        EXTENDED_MESSAGES = Arrays.asList(PgFrontEndMessage.PARSE, PgFrontEndMessage.BIND,
                PgFrontEndMessage.DESCRIBE, PgFrontEndMessage.EXECUTE);
        UNSPPORTED_STMT_TYPES_IN_PARSE_MSG = Arrays.asList(PgStatement.Type.DECLARE, PgStatement.Type.OPEN,
                PgStatement.Type.FETCH);
        RANDOM = new SecureRandom();
    }

    /**
     * initConnection sets this schema on the backend connection right after connecting, and
     * prepareStatement later reads it back through jConn.getSchema() to resolve unqualified table
     * names.
     */
    private static final String DEFAULT_SCHEMA = "public";

    private final PgServer server;
    /**
     * A session number assigned by the server. It is sent to the client in BackendKeyData and
     * appears in every log line through toString.
     */
    private final int pid;
    /**
     * Holds "session_" followed by the pid, so pid 42 gives "session_42". It names both the
     * in-memory HSQLDB database, which makes each session's catalog private, and this thread.
     */
    private final String mdDbName;
    /**
     * nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE - 1, so the key sent
     * in BackendKeyData is never negative.
     */
    private final int secretKey;

    /**
     * Not final, because doStartup replaces it with an SSLSocket layered over the original when
     * the client asks for TLS.
     */
    private Socket socket;
    /**
     * Both streams are created in run() and rebuilt over the TLS socket after an SSL handshake.
     * All reads and writes go through them.
     */
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * Decodes every string read from the client and encodes every string written back.
     * setRuntimeParams replaces it when client_encoding is set, and the change applies from the
     * next read.
     */
    private Charset clientEncoding = StandardCharsets.UTF_8;
    /**
     * Stays null until startup and password succeed, so a failed login skips the query loop.
     * checkLength, closeSocket and end of input set it to TERMINATED, and the loop runs only while
     * it is OPEN.
     */
    private Status status;

    /**
     * Case-insensitive ordering makes "datestyle" and "DateStyle" the same key, for SET, SHOW and
     * the startup parameters alike.
     */
    private final TreeMap<String, String> runtimeParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * jConn reaches the backend data source, mdConn reaches this session's in-memory catalog
     * database, and pgCatalog mirrors the schemas, tables and columns of both in memory. All three
     * stay null until initConnection runs.
     */
    private Connection jConn = null;
    private Connection mdConn = null;
    private PgCatalog pgCatalog = null;

    /**
     * Both maps treat the empty name as the unnamed statement or portal, which Parse, Bind and
     * simple queries replace implicitly. DECLAREd cursors are stored in portalMap under their
     * cursor names.
     */
    private TreeMap<String, StatementWrapper> stmtMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private TreeMap<String, PortalWrapper> portalMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * The only transaction state kept here. BEGIN, COMMIT and ROLLBACK just set or clear it, and
     * sendReadyForQuery reports it as 'T' or 'I'.
     */
    private boolean inTrx = false;
    /**
     * When non-null, each iteration of the query loop throws it instead of reading a message, so
     * the client gets the same error after every request.
     */
    private PgError initError = null;

    /**
     * Creates Postgres session.
     *
     * @param server postgres server
     * @param pid    session pid
     * @param socket connection socket
     */
    public PgSession(PgServer server, int pid, Socket socket) {
        this.server = server;
        this.pid = pid;
        mdDbName = String.format("session_%d", this.pid);
        // The secret key is drawn once per session and never changes afterwards.
        secretKey = RANDOM.nextInt(Integer.MAX_VALUE);

        this.socket = socket;
        status = null;
        // These defaults are what ParameterStatus and SHOW report. The startup packet and SET can
        // overwrite them, subject to the checks in setRuntimeParams.
        runtimeParams.put("client_encoding", "UTF8");
        runtimeParams.put("DateStyle", "ISO");
        runtimeParams.put("integer_datetimes", "off");
        runtimeParams.put("IntervalStyle", "postgres");
        runtimeParams.put("is_superuser", "off");
        runtimeParams.put("lc_collate", "English_United States.1252");
        runtimeParams.put("max_identifier_length", "128");
        runtimeParams.put("server_encoding", "UTF8");
        runtimeParams.put("server_version", "9.3");
        runtimeParams.put("session_authorization", "postgres");
        runtimeParams.put("standard_conforming_strings", "on");
        runtimeParams.put("TimeZone", this.server.getTimeZoneID());
        runtimeParams.put("transaction_isolation", "read committed");

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("%s: Started, remote address = %s.", this, socket.getRemoteSocketAddress()));
        }

        // Naming the thread after the catalog database makes the session identifiable in thread
        // dumps and logs.
        setName(mdDbName);
    }

    /**
     * Gets session id.
     *
     * @return session id
     */
    int getPid() {
        return pid;
    }

    /**
     * Gets JDBC for backend data source.
     *
     * @return JDBC for backend data source
     */
    Connection getJdbcConnection() {
        return jConn;
    }

    /**
     * Gets JDBC catalog for backend data source.
     *
     * @return JDBC catalog
     */
    JdbcCatalog<PgColumn> getJdbcCatalog() {
        return pgCatalog;
    }

    /**
     * Initializes session and starts processing PostgreSQL wire messages.
     */
    @Override
    public void run() {
        // initialize i/o
        try {
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            // The output is buffered, so nothing reaches the client until a flush, which only
            // sendReadyForQuery, sendAuthenticationCleartextPassword, the SSL reply and the
            // failed-login path perform.
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException ex) {
            // If the streams cannot be obtained, the socket is closed and the thread ends before
            // any protocol exchange takes place.
            LOG.error(String.format("%s: Failed getting input or output stream.", this), ex);
            closeSocket();
            return;
        }

        try {
            // handle start up and password messages
            try {
                // Startup must come before the password step, because doStartup collects user and
                // database and doPassword needs both to connect. Only when both succeed does
                // status become OPEN.
                doStartup();
                doPassword();
                status = Status.OPEN;
            } catch (PgError e) {
                // On a failed login the client receives ErrorResponse and NoData, flushed
                // immediately. status stays null, so the loop below is skipped and the finally
                // block closes everything.
                sendErrorResponse(e);
                sendNoData();
                out.flush();
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("%s: Authetication failed, user = '%s', closing socket.",
                            this, runtimeParams.get("user")));
                }
            }

            // handle queries
            while (status == Status.OPEN) {
                // feMsg starts as null, so an error thrown before the type byte is decoded still
                // lets the finally block send ReadyForQuery, because null is not among the
                // extended messages.
                PgFrontEndMessage feMsg = null;
                try {
                    if (initError != null) {
                        throw initError;
                    }
                    char feType;
                    // Marking, reading and resetting peeks one byte to tell a clean end of stream
                    // (read returns -1) from data. readByte alone would throw EOFException, an
                    // IOException, and end the session through the outer catch.
                    in.mark(1);
                    if (in.read() == -1) {
                        // socket closed
                        in.close();
                        // status is set before the throw, so after the error is sent the finally
                        // block skips ReadyForQuery and the loop exits.
                        status = Status.TERMINATED;
                        throw new PgError(PgSeverity.ERROR, PgCode.connection_exception,
                                "Socket is closed by client.", null);
                    } else {
                        in.reset();
                        feType = (char) in.readByte();
                    }
                    // Bytes that match no known message kind come back as UNKNOWN and fall through
                    // to the default branch below.
                    feMsg = PgFrontEndMessage.fromType(feType);
                    // QUERY is the simple protocol, PARSE through EXECUTE form the extended
                    // protocol, and SYNC closes an extended batch. TERMINATE returns at once,
                    // which still runs the inner and outer finally blocks.
                    switch (feMsg) {
                        case QUERY:
                            doQuery();
                            break;
                        case PARSE:
                            doParse();
                            break;
                        case DESCRIBE:
                            doDescribe();
                            break;
                        case BIND:
                            doBind();
                            break;
                        case EXECUTE:
                            doExecute();
                            break;
                        case SYNC:
                            doSync();
                            break;
                        case CLOSE:
                            doClose();
                            break;
                        case TERMINATE:
                            doTerminate();
                            return;
                        default:
                            // A PASSWORD message arriving after login is a known type, so it gets
                            // the second message, which lists the accepted kinds.
                            String errorMsg = feMsg.equals(PgFrontEndMessage.UNKNOWN)
                                    ? String.format("%s: Unknown request type '%s'.", this, feType)
                                    : String.format("%s: PgServer expected one of following requests: %s, but received %s.",
                                    this, PgSession.VALID_FE_MESSAGES, feMsg);
                            throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported, errorMsg, null);
                    }
                } catch (PgError e) {
                    sendErrorResponse(e);
                } catch (RuntimeException e) {
                    sendErrorResponse(new PgError(e, PgSeverity.ERROR, PgCode.internal_error,
                            "Internal runtime exception.", e.getMessage()));
                } finally {
                    // ReadyForQuery follows QUERY, SYNC, CLOSE and error cases, but never PARSE,
                    // BIND, DESCRIBE or EXECUTE. It is also suppressed once the session is
                    // TERMINATED.
                    if (!PgSession.EXTENDED_MESSAGES.contains(feMsg) && status.equals(Status.OPEN)) {
                        sendReadyForQuery();
                    }
                }
            }
        } catch (IOException ioe) {
            // An I/O failure anywhere in login or the loop ends the session. Sending the error is
            // attempted once, and if that also fails it is only logged.
            PgError e = new PgError(ioe, PgSeverity.ERROR, PgCode.io_error, ioe.getMessage(), null);
            try {
                sendErrorResponse(e);
            } catch (IOException ioe2) {
                LOG.error(String.format("%s: Failed sending notice to client.", this), ioe2);
            }
        } finally {
            // Backend and catalog connections close right away, while the socket is closed by a
            // separate thread after a 10000 ms sleep. An interrupt only cuts the wait short, and
            // closeSocket still runs.
            closeConnections();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {

                    }
                    PgSession.this.closeSocket();
                }
            }).start();
        }
    }

    /**
     * Handles startup message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doStartup() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding startup message.", this));
        }

        // The loop exists because an SSLRequest packet comes before the real startup packet, so
        // after answering it the method reads the next packet.
        int len = -1;
        int ver = -1;
        while (true) {
            // int (length, int (standardVerison), strings (payload)
            len = in.readInt();
            ver = in.readInt();

            // The code splits the 32-bit value into a high and a low 16-bit half. A value is
            // treated as an SSL request if its high half is 1234 or its low half is 5679.
            if (ver >> 16 == 1234 || (ver & 65535) == 5679) {
                // SSL request
                out.writeByte(server.getSSLSocketFactory() == null ? 'N' : 'S');
                out.flush();
                if (server.getSSLSocketFactory() == null) {
                    // no SSL available, client continues unencrypted
                    continue;
                }

                // The TLS socket wraps the already connected socket, with autoClose set to true,
                // and acts in server mode. After the handshake, the streams are rebuilt over it
                // and the old buffered streams are dropped.
                SSLSocket sslSocket = (SSLSocket)
                        server.getSSLSocketFactory().createSocket(
                                socket,
                                socket.getLocalAddress().getHostName(),
                                socket.getLocalPort(),
                                true
                        );
                sslSocket.setUseClientMode(false);
                sslSocket.startHandshake();
                socket = sslSocket;

                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            } else if ((ver >> 16) == 3 && (ver & 65535) == 0) {
                // startup message
                checkLength(len, 8, MAX_BYTES);
                byte[] bytes = new byte[len - 8];
                in.read(bytes);
                String payload = new String(bytes, clientEncoding);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("%s: Start up message, payload = '%s'.",
                            this, payload));
                }
                // The payload is name NUL value NUL pairs closed by an extra NUL. String.split
                // drops trailing empty strings, so "user\0bob\0database\0db\0\0" becomes [user,
                // bob, database, db]. A dangling name with no value is passed with a null value.
                String[] params = payload.split("\000");
                for (int i = 0; i < params.length; i += 2) {
                    setRuntimeParams(params[i], (i + 1) < params.length ? params[i + 1] : null);
                }
                String value = runtimeParams.get("user");
                // A missing or blank user name is FATAL. run() reports it and the session ends
                // without asking for a password.
                if (value == null || value.trim().length() == 0) {
                    throw new PgError(PgSeverity.FATAL, PgCode.invalid_authorization_specification,
                            String.format("%s: Database user name is missing.", this), null);
                }
                value = runtimeParams.get("database");
                // As in PostgreSQL, the database defaults to the user name when the client does
                // not name one.
                if (value == null || value.trim().length() == 0) {
                    setRuntimeParams("database", runtimeParams.get("user"));
                }
                // Asks the client for a cleartext password and returns. doPassword reads the reply
                // as the next message.
                sendAuthenticationCleartextPassword();
                return;
            } else {
                // Any protocol code that is neither an SSL request nor 3.0 is rejected as FATAL.
                throw new PgError(PgSeverity.FATAL, PgCode.protocol_violation,
                        String.format("%s: Only wire protocol 3.0 is supported, but client protocol is %d.%d.",
                                this, ver >> 16, ver & 65535), null);
            }
        }
    }

    /**
     * Handles password message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doPassword() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.PASSWORD));
        }

        // The first byte must be the PASSWORD message type. Anything else means the client did not
        // answer the cleartext request and ends the login.
        char feType = (char) in.readByte();
        if (feType != PgFrontEndMessage.PASSWORD.getType()) {
            throw new PgError(PgSeverity.FATAL, PgCode.invalid_authorization_specification,
                    String.format("%s: PgServer exepected %s from client, but received %s.",
                            this, PgFrontEndMessage.PASSWORD, feType), null);
        }
        // The length counts itself (4 bytes), the password and its NUL, so the minimum is 5. For
        // example, len 12 leaves a 7-byte password, and skipBytes(1) then drops the terminator.
        int len = in.readInt();
        checkLength(len, (Integer.SIZE / Byte.SIZE) + 1, MAX_BYTES);
        byte[] bytes = new byte[len - (Integer.SIZE / Byte.SIZE) - 1];
        in.read(bytes);
        String password = new String(bytes, clientEncoding);
        in.skipBytes(1);

        // The password is checked only by the backend connection attempt. If that throws, no
        // AuthenticationOk is sent.
        initConnection(password);

        // AuthenticationOk, the ParameterStatus list and BackendKeyData sit in the output buffer
        // until sendReadyForQuery flushes them in one go. application_name is sent as an empty
        // value when the client supplied none.
        sendAuthenticationOK();
        sendParameterStatus("application_name");
        sendParameterStatus("client_encoding");
        sendParameterStatus("DateStyle");
        sendParameterStatus("integer_datetimes");
        sendParameterStatus("IntervalStyle");
        sendParameterStatus("is_superuser");
        sendParameterStatus("server_encoding");
        sendParameterStatus("server_version");
        sendParameterStatus("session_authorization");
        sendParameterStatus("standard_conforming_strings");
        sendParameterStatus("TimeZone");
        sendBackendKeyData();
        sendReadyForQuery();

        // The catalog is filled after ReadyForQuery has already been flushed. If this throws,
        // run() sends ErrorResponse and NoData with status still null, and the session ends.
        populateCatalog();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: User '%s' successfully logged in, pid = '%s', catalog db = '%s', user db = '%s'.",
                    this, runtimeParams.get("user"), pid, mdDbName, runtimeParams.get("database")));
        }
    }

    /**
     * Handles query message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doQuery() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.QUERY));
        }

        // The length counts itself and the query's NUL terminator, hence the minimum of 5. The
        // only upper bound is Integer.MAX_VALUE.
        int len = in.readInt();
        checkLength(len, (Integer.SIZE / Byte.SIZE) + 1, Integer.MAX_VALUE);
        byte[] bytes = null;
        bytes = new byte[len - (Integer.SIZE / Byte.SIZE) - 1];
        in.read(bytes);
        in.skipBytes(1);
        // A simple query discards the unnamed portal, and its result set, before running.
        closePortalImplicitly();
        String queries = new String(bytes, clientEncoding);
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: %s, queries = '%s'.",
                    this, PgFrontEndMessage.QUERY, queries));
        }
        // Comments are removed before splitting, so SQL comments cannot hide statement separators.
        // Each statement is then parsed and dispatched in order, and a PgError from one aborts the
        // rest of the message.
        queries = SQLUtils.removeComments(queries);
        for (String query : SQLUtils.splitStatements(queries)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("%s: %s, query = %s.", this, PgFrontEndMessage.QUERY, query));
            }

            PgStatement pgStmt;
            try {
                // Parse failures surface as internal_error naming the offending statement.
                pgStmt = PgStatement.parseStatement(this, query);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("%s: parsed pgStmt = %s.", this, pgStmt));
                }
            } catch (java.sql.SQLException ex) {
                throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                        String.format("%s: Failed parsing query: %s.", this, query), null);
            }

            // Each statement type has its own handler. UNSUPPORTED statements send their own
            // ErrorResponse without throwing, so later statements in the same message still run.
            switch (pgStmt.getType()) {
                case BEGIN:
                    doBeginStatement((PgBeginStatement) pgStmt);
                    break;
                case START:
                    doStartStatement((PgStartStatement) pgStmt);
                    break;
                case COMMIT:
                    doCommitStatement((PgCommitStatement) pgStmt);
                    break;
                case ROLLBACK:
                    doRollbackStatement((PgRollbackStatement) pgStmt);
                    break;
                case SAVEPOINT:
                    doSavepointStatement((PgSavepointStatement) pgStmt);
                    break;
                case RELEASE:
                    doReleaStatement((PgReleaseStatement) pgStmt);
                    break;
                case CLOSE:
                    doCloseStatement((PgCloseStatement) pgStmt);
                    break;
                case DEALLOCATE:
                    doDeallocateStatement((PgDeallocateStatement) pgStmt);
                    break;
                case DECLARE:
                    doDeclareStatement((PgDeclareStatement) pgStmt);
                    break;
                case EMPTY:
                    doEmptyStatement((PgEmptyStatement) pgStmt);
                    break;
                case FETCH:
                    doFetchStatement((PgFetchStatement) pgStmt);
                    break;
                case OPEN:
                    doOpenStatement((PgOpenStatement) pgStmt);
                    break;
                case SELECT:
                    doSelectStatement((PgSelectStatement) pgStmt);
                    break;
                case SET:
                    doSetStatement((PgSetStatement) pgStmt);
                    break;
                case SHOW:
                    doShowStatement((PgShowStatement) pgStmt);
                    break;
                case UNSUPPORTED:
                    doUnsupportedStatement((PgUnsupportedStatement) pgStmt);
                    break;
                default:
                    throw new PgError(PgSeverity.ERROR, PgCode.internal_error,
                            String.format("%s: Unexpected statement type '%s'.", this, pgStmt.getType()),
                            String.valueOf(pgStmt));
            }
        }
    }

    /**
     * Handles parse message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doParse() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.PARSE));
        }

        // get parse message
        in.readInt(); // int (length)
        String stmtName = readString();
        String query = readString();
        // The count is read as a signed short, so a negative value fails checkLength, which ends
        // the session with a FATAL error.
        int paramNum = in.readShort();
        checkLength(paramNum, 0, Short.MAX_VALUE);
        PgType[] paramTypes = new PgType[paramNum];
        for (int i = 0; i < paramNum; i++) {
            // Type OID 0 means unspecified and is stored as null. bindParameters takes parameter
            // types from the JDBC parameter metadata rather than from this array.
            int oid = in.readInt();
            paramTypes[i] = oid == 0 ? null : PgType.fromOid(oid);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: %s, stmtName = '%s', query = '%s', paramTypes = '%s'.",
                    this, PgFrontEndMessage.PARSE, stmtName, query, Arrays.asList(paramTypes)));
        }

        query = SQLUtils.removeComments(query);

        try {
            StatementWrapper stmtWrap = stmtMap.get(stmtName);

            // Re-parsing under an existing name is refused for named statements. The unnamed
            // statement is silently closed and replaced.
            if (stmtWrap != null) {
                if (!stmtName.equals("")) {
                    throw new PgError(PgSeverity.ERROR, PgCode.invalid_transaction_state,
                            String.format("%s: Named prepared statement '%s' is not closed yet.",
                                    this, stmtName), null);
                } else {
                    closeStatementImplicitly();
                }
            }

            PgStatement pgStmt = PgStatement.parseStatement(this, query);

            // DECLARE, OPEN and FETCH are refused here, after parsing but before anything is
            // stored.
            if (UNSPPORTED_STMT_TYPES_IN_PARSE_MSG.contains(pgStmt.getType())) {
                throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                        String.format("%s: %s statement is not supported in parse message.", this, pgStmt.getType()),
                        String.valueOf(pgStmt));
            }

            stmtWrap = new StatementWrapper(stmtName, pgStmt, paramTypes);
            // Only SELECT gets a JDBC PreparedStatement at parse time. Other statement types keep
            // jStmt null, and their handlers work from the parsed statement alone.
            if (pgStmt.getType().equals(PgStatement.Type.SELECT)) {
                PgSelectStatement pgSelect = (PgSelectStatement) pgStmt;
                stmtWrap.jStmt = prepareStatement(pgSelect);
            }
            // The wrapper is stored before ParseComplete is queued. Nothing is flushed until the
            // client's Sync produces ReadyForQuery.
            stmtMap.put(stmtName, stmtWrap);
            sendParseComplete();
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed parsing query: %s.", this, query), null);
        }
    }

    /**
     * Handles describe message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doDescribe() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.DESCRIBE));
        }

        in.readInt(); // int (length)
        char type = (char) in.readByte();
        String name = readString();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: %s, type = '%s', name = '%s'.",
                    this, PgFrontEndMessage.DESCRIBE, type, name));
        }

        // Describing a statement ('S') sends ParameterDescription followed by RowDescription.
        // Describing a portal ('P') sends only RowDescription. Any other type byte sends nothing.
        if (type == 'S') {
            StatementWrapper stmtWrap = getStmtWrapper(name);
            sendParameterDescription(getParameterMetaData(stmtWrap));
            sendRowDescription(getResultSetMetaData(stmtWrap));
        } else if (type == 'P') {
            PortalWrapper portalWrap = getPortalWrapper(name);
            // For non-SELECT statements, other than SHOW, the metadata has zero columns, so the
            // client receives a RowDescription with a column count of 0.
            sendRowDescription(getResultSetMetaData(portalWrap.stmtWrapper));
        }
    }

    /**
     * Handles bind message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doBind() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.BIND));
        }

        in.readInt(); // int (length)
        String portalName = readString();
        String stmtName = readString();
        short num = in.readShort();
        checkLength(num, 0, Short.MAX_VALUE);

        // A format count of 0 means every parameter is text, so a single TEXT entry stands for all
        // of them. readFormat rejects any binary format code.
        PgFormat[] paramFormats = null;
        if (num == 0) {
            //use default format 'TEXT'
            paramFormats = new PgFormat[]{PgFormat.TEXT};
        } else {
            paramFormats = new PgFormat[num];
            for (int i = 0; i < num; i++) {
                paramFormats[i] = readFormat();
            }
        }

        num = in.readShort();
        checkLength(num, 0, Short.MAX_VALUE);
        // Each value is read as a 32-bit length followed by that many bytes, and a length of -1
        // marks SQL NULL. All values are decoded as text in the client encoding.
        String[] paramValues = new String[num];
        for (int i = 0; i < num; i++) {
            int len = in.readInt();
            if (len == -1) {
                paramValues[i] = null;
            } else {
                checkLength(len, 0, Integer.MAX_VALUE);
                byte[] bytes = new byte[len];
                in.read(bytes);
                paramValues[i] = new String(bytes, clientEncoding);
            }
        }

        // Result formats follow the same rule as parameter formats: none given means text, and
        // only text is accepted.
        num = in.readShort();
        checkLength(num, 0, Short.MAX_VALUE);
        PgFormat[] resultFormats = null;
        if (num == 0) {
            // use default format 'TEXT'
            resultFormats = new PgFormat[]{PgFormat.TEXT};
        } else {
            resultFormats = new PgFormat[num];
            for (int i = 0; i < num; i++) {
                resultFormats[i] = readFormat();
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: %s, stmtName = '%s', portalName = '%s', paramFormats = '%s', " +
                            "paramValues = '%s', resultFormats = '%s'.",
                    this, PgFrontEndMessage.BIND, stmtName, portalName, Arrays.asList(paramFormats),
                    Arrays.asList(paramValues), Arrays.asList(resultFormats)));
        }

        try {
            // The statement must already exist, otherwise the error is invalid_sql_statement_name.
            // A named portal still open is an error, while the unnamed portal is replaced.
            StatementWrapper stmtWrap = getStmtWrapper(stmtName);
            PortalWrapper portalWrap = portalMap.get(portalName);
            if (portalWrap != null) {
                if (!portalName.equals("")) {
                    throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_state,
                            String.format("%s: Named portal '%s' is not closed yet.",
                                    this, portalName), null);
                } else {
                    closePortalImplicitly();
                }
            }
            // Binding writes the values into the statement's shared PreparedStatement, so every
            // portal made from one statement uses the same JDBC object.
            portalWrap = new PortalWrapper(stmtWrap, portalName, paramValues);
            portalMap.put(portalName, portalWrap);
            bindParameters(portalWrap);
            sendBindComplete();
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed parsing prepared statement '%s' to portal '%s'.",
                            this, stmtName, portalName), null);
        }
    }

    /**
     * Handles execute message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doExecute() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.EXECUTE));
        }

        in.readInt(); // int (length)
        String portalName = readString();
        // A limit of 0 means all rows. Otherwise sendDataRow stops after limit rows.
        int limit = in.readInt();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: %s, portalName = '%s', limit = %d.",
                    this, PgFrontEndMessage.EXECUTE, portalName, limit));
        }

        PortalWrapper portalWrap = getPortalWrapper(portalName);
        StatementWrapper stmtWrap = portalWrap.stmtWrapper;
        PgStatement pgStmt = stmtWrap.pgStmt;
        PreparedStatement jStmt = stmtWrap.jStmt;

        switch (pgStmt.getType()) {
            case CLOSE:
                doCloseStatement((PgCloseStatement) pgStmt);
                break;
            case DEALLOCATE:
                doDeallocateStatement((PgDeallocateStatement) pgStmt);
                break;
            case DECLARE:
            case FETCH:
            case OPEN:
                throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                        String.format("%s: Executing %s statement is not supported.", this, pgStmt.getType()),
                        String.valueOf(pgStmt));
            case EMPTY:
                doEmptyStatement((PgEmptyStatement) pgStmt);
                break;
            case SELECT:
                PgSelectStatement pgSelect = (PgSelectStatement) pgStmt;
                // jRst is replaced by a fresh result on each Execute, and at most limit rows are
                // sent from it. No RowDescription is sent here, because the client is expected to
                // get one from Describe.
                portalWrap.jRst = executeQuery(jStmt, pgSelect);
                int rowCount = sendResultSet(portalWrap.jRst, limit, false);
                sendCommandComplete("SELECT " + rowCount);
                break;
            case SET:
                doSetStatement((PgSetStatement) pgStmt);
                break;
            case SHOW:
                doShowStatement((PgShowStatement) pgStmt);
                break;
            case UNSUPPORTED:
                doUnsupportedStatement((PgUnsupportedStatement) pgStmt);
                break;
            default:
                throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                        String.format("%s: Unexpected statement type %s.", this, pgStmt.getType()),
                        String.valueOf(pgStmt));
        }
    }

    /**
     * Handles sync message.
     *
     * @throws IOException
     */
    private void doSync() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.SYNC));
        }

        // Only the 4-byte length follows the Sync type byte. The ReadyForQuery it triggers comes
        // from the finally block in run().
        in.skip(4);
    }

    /**
     * Handles close message.
     *
     * @throws PgError
     * @throws IOException
     */
    private void doClose() throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.CLOSE));
        }

        in.readInt(); // int (length)
        char type = (char) in.readByte();
        String name = readString();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: %s, type = '%s', name = '%s'.",
                    this, PgFrontEndMessage.CLOSE, type, name));
        }

        // Both close paths throw for an unknown name, so CloseComplete is queued only on success.
        // A type byte other than 'S' or 'P' just gets CloseComplete.
        if (type == 'S') {
            closeStatement(name);
        } else if (type == 'P') {
            closePortal(name);
        }

        sendCloseComplete();
    }

    /**
     * Handles terminate message.
     *
     * @throws IOException
     */
    private void doTerminate() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.TERMINATE));
        }
        // After skipping the length, the socket and connections are closed here, and run() returns
        // right after this call.
        in.skip((Integer.SIZE / Byte.SIZE)); // int (length)

        closeSocket();
        closeConnections();
    }

    /**
     * Sends authentication type 'CLEARTEXT'.
     *
     * @throws IOException
     */
    private void sendAuthenticationCleartextPassword() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s, %s.", this, PgBackEndMessage.AUTHENTICATION,
                    PgBackEndMessage.Authentication.CLEARTEXT));
        }

        out.writeByte(PgBackEndMessage.AUTHENTICATION.getType()); //byte (type)
        // The length of 8 covers the length field and the 4-byte authentication code.
        out.writeInt((Integer.SIZE / Byte.SIZE) * 2); //int (length)
        out.writeInt(PgBackEndMessage.Authentication.CLEARTEXT.getCode()); // int (authentication type)
        // Flushed at once because the client must see the request before it sends its password.
        out.flush();
    }

    /**
     * Sends authentication OK.
     *
     * @throws IOException
     */
    private void sendAuthenticationOK() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s, %s.", this, PgBackEndMessage.AUTHENTICATION,
                    PgBackEndMessage.Authentication.OK));
        }

        out.writeByte(PgBackEndMessage.AUTHENTICATION.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE) * 2); //int (length)
        // This message is not flushed. It reaches the client together with the ParameterStatus and
        // BackendKeyData messages when sendReadyForQuery flushes.
        out.writeInt(PgBackEndMessage.Authentication.OK.getCode()); // int (authentication type)
    }

    /**
     * Sends backend key information, which a client uses for cancel requests.
     *
     * @throws IOException
     */
    private void sendBackendKeyData() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s, pid = '%s'.",
                    this, PgBackEndMessage.BACKEND_KEY_DATA, pid));
        }

        out.writeByte(PgBackEndMessage.BACKEND_KEY_DATA.getType()); //byte (type)
        // The length of 12 covers the length field, the pid and the secret key.
        out.writeInt(3 * (Integer.SIZE / Byte.SIZE)); //int (length)
        out.writeInt(pid); //int (pid)
        out.writeInt(secretKey); //int (secret key)
    }

    /**
     * Sends session status.
     *
     * @throws IOException
     */
    private void sendReadyForQuery() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s, status = '%s'.",
                    this, PgBackEndMessage.READY_FOR_QUERY, status));
        }

        out.writeByte(PgBackEndMessage.READY_FOR_QUERY.getType()); //byte (type)
        // The length of 5 covers the length field and the one status byte.
        out.writeInt((Integer.SIZE / Byte.SIZE) + 1); //int (length)
        // 'I' = if idle, 'T' = if in a transaction block
        out.writeByte(inTrx ? 'T' : 'I');
        // Every message queued since the last flush, such as results, completions and errors,
        // reaches the client at this point.
        out.flush();
    }

    /**
     * Sends no data message.
     *
     * @throws IOException
     */
    private void sendNoData() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.NO_DATA));
        }

        out.writeByte(PgBackEndMessage.NO_DATA.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE)); //int (length)
    }

    /**
     * Sends a runtime parameter status.
     *
     * @param name parameter name
     * @throws IOException
     */
    private void sendParameterStatus(String name) throws IOException {
        String value = runtimeParams.get(name);

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: Sending %s, %s = '%s'.",
                    this, PgBackEndMessage.PARAMETER_STATUS, name, value));
        }

        // The body is name NUL value NUL, with a null value sent as an empty string. For DateStyle
        // = ISO the body is 9 + 1 + 3 + 1 = 14 bytes, so the length field is 18.
        ByteBuffer bb = ByteBuffer.allocate(PgSession.MAX_BYTES);
        bb.put(name.getBytes(clientEncoding)).put((byte) 0);
        bb.put(value == null ? new byte[0] : value.getBytes(clientEncoding)).put((byte) 0);
        out.writeByte(PgBackEndMessage.PARAMETER_STATUS.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE) + bb.position()); //int (length)
        byte[] bytes = new byte[bb.position()];
        bb.rewind();
        bb.get(bytes);
        out.write(bytes); //[String], [bytes] (name, value)
    }

    /**
     * Sends command completing message.
     *
     * @param tag tag
     * @throws IOException
     */
    private void sendCommandComplete(String tag) throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s, tag = '%s'.",
                    this, PgBackEndMessage.COMMAND_COMPLETE, tag));
        }
        byte[] bytes = tag.getBytes(clientEncoding);
        out.writeByte(PgBackEndMessage.COMMAND_COMPLETE.getType()); //byte (type)
        // The length counts the length field, the tag bytes and the NUL terminator. For "SELECT 3"
        // the tag is 8 bytes, giving 13.
        out.writeInt((Integer.SIZE / Byte.SIZE) + bytes.length + 1); //int (length)
        out.write(bytes);
        out.writeByte(0);
    }

    /**
     * Sends empty query response.
     *
     * @throws IOException
     */
    private void sendEmptyQueryResponse() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.EMPTY_QUERY_RESPONSE));
        }
        out.writeByte(PgBackEndMessage.EMPTY_QUERY_RESPONSE.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE)); //int (length)
    }

    /**
     * Sends parse complete.
     *
     * @throws IOException
     */
    private void sendParseComplete() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.PARSE_COMPLETE));
        }
        out.writeByte(PgBackEndMessage.PARSE_COMPLETE.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE)); //int (length)
    }

    /**
     * Sends resultset.
     *
     * @param rs            resultset
     * @param fetchSize     fetch size
     * @param includeRowDesc true if need to send include row description
     * @return  number of rows sent
     * @throws PgError
     * @throws IOException
     */
    private int sendResultSet(ResultSet rs, int fetchSize, boolean includeRowDesc) throws PgError, IOException {
        // Returns the number of DataRow messages written. The row description is sent only when
        // the caller has not already sent one through Describe.
        try {
            if (includeRowDesc) {
                sendRowDescription(rs.getMetaData());
            }
            int rowCount = sendDataRow(rs, fetchSize);
            return rowCount;
        } catch (SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error, "Failed sending resultset to client.", null);
        }
    }

    /**
     * Sends resultset info.
     *
     * @param rsMd resultset metadata
     * @throws PgError
     * @throws IOException
     */
    private void sendRowDescription(ResultSetMetaData rsMd) throws PgError, IOException {
        try {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.ROW_DESCRIPTION));
            }

            ByteBuffer bb = ByteBuffer.allocate(PgSession.MAX_BYTES);
            // Each field is its name and a NUL, then table OID 0, attribute number 0, type OID,
            // type length, type modifier and format code. That comes to 18 fixed bytes per column
            // plus the name.
            bb.putShort((short) rsMd.getColumnCount()); //short (col count)
            for (int i = 1; i <= rsMd.getColumnCount(); i++) {
                bb.put(rsMd.getColumnName(i).getBytes(clientEncoding)).put((byte) 0); //[String] (colName)
                bb.putInt(0); //int (oid of table)
                bb.putShort((short) 0); //short (attr num of col)
                // The JDBC column type is mapped to a PostgreSQL type, and that type supplies the
                // OID, the length and, together with precision and scale, the type modifier.
                PgType pgType = PgType.fromJdbcType(rsMd.getColumnType(i));
                bb.putInt(pgType.getOid()); //int (oid of type)
                bb.putShort(pgType.getLen()); //short (len of col)
                bb.putInt(PgType.getPgTypeMod(pgType, rsMd.getPrecision(i), rsMd.getScale(i))); //int (type mod)
                // The format code is always text, which matches the text-encoded values written by
                // sendDataRow.
                bb.putShort(PgFormat.TEXT.getShortValue()); //short (format code)
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("%s: %s, index = %d, colName = '%s', pgType = '%s', sqlType = '%s'.",
                            this, PgBackEndMessage.ROW_DESCRIPTION, i, rsMd.getColumnName(i), pgType,
                            rsMd.getColumnTypeName(i)));
                }
            }
            out.writeByte(PgBackEndMessage.ROW_DESCRIPTION.getType()); //byte (type)
            out.writeInt((Integer.SIZE / Byte.SIZE) + bb.position()); //int (length)
            byte[] bytes = new byte[bb.position()];
            bb.rewind();
            bb.get(bytes);
            out.write(bytes);
        } catch (SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed sending %s to client.", this, PgBackEndMessage.ROW_DESCRIPTION), null);
        }
    }

    /**
     * Sends parameter description.
     *
     * @param pMd parameter metadata
     * @throws PgError
     * @throws IOException
     */
    private void sendParameterDescription(ParameterMetaData pMd) throws PgError, IOException {
        try {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.PARAMETER_DESCRIPTION));
            }

            ByteBuffer bb = ByteBuffer.allocate(PgSession.MAX_BYTES);
            // The body is the parameter count followed by one type OID per parameter, each mapped
            // from the JDBC parameter type.
            bb.putShort((short) pMd.getParameterCount()); //short (param count)
            for (int i = 1; i <= pMd.getParameterCount(); i++) {
                int sqlType = pMd.getParameterType(i);
                PgType pgType = PgType.fromJdbcType(sqlType);
                bb.putInt(pgType.getOid()); //int (type oid of each param)
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("%s: %s, index = %d, pgType = '%s'.",
                            this, PgBackEndMessage.PARAMETER_DESCRIPTION, i, pgType));
                }
            }
            out.writeByte(PgBackEndMessage.PARAMETER_DESCRIPTION.getType()); //byte (type)
            out.writeInt((Integer.SIZE / Byte.SIZE) + bb.position()); //int (length)
            byte[] bytes = new byte[bb.position()];
            bb.rewind();
            bb.get(bytes);
            out.write(bytes);
        } catch (SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed sending %s to client.", this, PgBackEndMessage.PARAMETER_DESCRIPTION),
                    null);
        }
    }

    /**
     * Writes one DataRow per row and returns how many it wrote. With a positive fetchSize the loop
     * stops before calling rs.next() again, so the cursor stays put and a later call continues
     * with the next row. For example, with 5 rows and fetchSize 2, one call sends rows 1 and 2 and
     * the next sends 3 and 4.
     */
    private int sendDataRow(ResultSet rs, int fetchSize) throws PgError, IOException {
        try {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.DATA_ROW));
            }

            int rowCnt = 0;
            byte[] bytes = null;
            // 0 means fetch all
            while ((rowCnt < fetchSize || fetchSize == 0) && rs.next()) {
                rowCnt++;
                ByteBuffer bb = ByteBuffer.allocate(PgSession.MAX_BYTES);
                ResultSetMetaData rsMd = rs.getMetaData();
                bb.putShort((short) rsMd.getColumnCount());

                for (int i = 1; i <= rsMd.getColumnCount(); i++) {
                    String cellValue = null;
                    // Booleans become PostgreSQL's "t" or "f", and dates, times and timestamps use
                    // the session formatters. Every other type uses the driver's getString text.
                    switch (rsMd.getColumnType(i)) {
                        case Types.BOOLEAN:
                            cellValue = rs.getBoolean(i) ? "t" : "f";
                            break;
                        case Types.DATE:
                            cellValue = rs.getDate(i) == null ? null : DATE_FORMAT.format(rs.getDate(i));
                            break;
                        case Types.TIME:
                            cellValue = rs.getTime(i) == null ? null : TIME_FORMAT.format(rs.getTime(i));
                            break;
                        case Types.TIMESTAMP:
                            cellValue = rs.getTimestamp(i) == null? null : TIMESTAMP_FORMAT.format(rs.getTimestamp(i));
                            break;
                        default:
                            cellValue = rs.getString(i);
                            break;
                    }
                    // wasNull refers to the last getter called in the switch. A NULL boolean
                    // therefore still becomes length -1 even though getBoolean returned false, and
                    // a NULL cell is sent as length -1 with no bytes.
                    if (rs.wasNull()) {
                        bb.putInt(-1); // [colIndex] int (length)
                    } else {
                        bytes = cellValue.getBytes(clientEncoding);
                        bb.putInt(bytes.length); // [colIndex] int (length)
                        bb.put(bytes); // [colIndex] [bytes] (value)
                    }
                }

                out.writeByte(PgBackEndMessage.DATA_ROW.getType()); //byte (type)
                out.writeInt((Integer.SIZE / Byte.SIZE) + bb.position()); //int (length)
                bytes = new byte[bb.position()];
                bb.rewind();
                bb.get(bytes);
                out.write(bytes);
            }
            return rowCnt;
        } catch (SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    "Failed sending result set to client.", null);
        }
    }

    /**
     * Sends bind complete.
     *
     * @throws IOException
     */
    private void sendBindComplete() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.BIND_COMPLETE));
        }
        out.writeByte(PgBackEndMessage.BIND_COMPLETE.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE)); //int (length)
    }

    /**
     * Sends closing complete.
     *
     * @throws IOException
     */
    private void sendCloseComplete() throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.CLOSE_COMPLETE));
        }
        out.writeByte(PgBackEndMessage.CLOSE_COMPLETE.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE)); //int (length)
    }

    /**
     * Sends error response.
     *
     * @param e PgError
     * @throws IOException
     */
    private void sendErrorResponse(PgError e) throws IOException {
        sendNoticeOrErrorResponse(e, PgBackEndMessage.ERROR);
    }

    /**
     * Sends notice response.
     *
     * @param e PgError
     * @throws IOException
     */
    private void sendNoticeResponse(PgError e) throws IOException {
        sendNoticeOrErrorResponse(e, PgBackEndMessage.NOTICE);
    }

    /**
     * Sends notice/error response.
     *
     * @param e PgError
     * @param beMsg notice or error
     * @throws IOException
     */
    private void sendNoticeOrErrorResponse(PgError e, PgBackEndMessage beMsg) throws IOException {
        // Every notice or error is logged at ERROR level. The session prefix is added unless the
        // message already starts with it.
        LOG.error(e.getMessage().startsWith(this + ":") ? e.getMessage() : this + ": " + e.getMessage(), e);
        if (e.getDetail() != null) {
            LOG.error("Detail info: " + e.getDetail());
        }
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Sending %s.", this, beMsg));
        }

        ByteBuffer bb = ByteBuffer.allocate(MAX_BYTES);
        PgError error = e;
        // Fields are tagged S (severity), C (SQLSTATE code), M (message) and the optional D
        // (detail), and each value is NUL-terminated.
        bb.put((byte) 'S').put(error.getSeverity().name().getBytes(clientEncoding)).put((byte) 0);
        bb.put((byte) 'C').put(error.getCode().getCode().getBytes(clientEncoding)).put((byte) 0);
        bb.put((byte) 'M').put(error.getMessage().getBytes(clientEncoding)).put((byte) 0);
        if (error.getDetail() != null) {
            bb.put((byte) 'D').put(error.getDetail().getBytes(clientEncoding)).put((byte) 0);
        }

        out.writeByte(beMsg.getType()); //byte (type)
        out.writeInt((Integer.SIZE / Byte.SIZE) + bb.position()); //int (length)
        byte[] bytes = new byte[bb.position()];
        bb.rewind();
        bb.get(bytes);
        out.write(bytes);
    }

    /**
     * Handles BEGIN.
     *
     * @param beginStmt BEGIN statement
     * @throws IOException
     */
    private void doBeginStatement(PgBeginStatement beginStmt) throws IOException {
        // Only the local flag changes, and no command reaches the backend connection. The next
        // ReadyForQuery reports 'T'.
        inTrx = true;
        sendCommandComplete("BEGIN");
    }

    /**
     * Handles COMMIT.
     *
     * @param commitStmt COMMIT statement
     * @throws IOException
     */
    private void doCommitStatement(PgCommitStatement commitStmt) throws IOException {
        // Clearing the flag makes the next ReadyForQuery report 'I'. Nothing is committed on jConn
        // or mdConn.
        inTrx = false;
        sendCommandComplete("COMMIT");
    }

    /**
     * Handles DECLARE.
     *
     * @param dclStmt    DECLARE statement
     * @throws PgError
     * @throws IOException
     */
    private void doDeclareStatement(PgDeclareStatement dclStmt) throws PgError, IOException {
        String cursorName = dclStmt.getCursorName();
        // Parameter types come from the JDBC type codes in the declared parameter map, taken in
        // its value order.
        PgType[] pgTypes = new PgType[dclStmt.getParameters().size()];
        int i = 0;
        for (Integer jDt : dclStmt.getParameters().values()) {
            pgTypes[i++] = PgType.fromJdbcType(jDt);
        }
        // The statement has no name and is never placed in stmtMap. It lives only inside the
        // cursor's portal.
        StatementWrapper stmtWrap = new StatementWrapper(null, dclStmt, pgTypes);
        PgSelectStatement selStmt = dclStmt.getSelectStatement();
        // The SELECT is prepared now but not executed. Execution waits for OPEN, or for the first
        // FETCH.
        PreparedStatement jStmt = prepareStatement(selStmt);
        stmtWrap.jStmt = jStmt;
        try {
            // Cursor names share portalMap with protocol portals, so a cursor cannot reuse the
            // name of an open portal.
            PortalWrapper portalWrap = portalMap.get(cursorName);
            if (portalWrap != null) {
                throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_state,
                        String.format("%s: Cursor '%s' is not closed yet.",
                                this, cursorName), null);
            }
            portalWrap = new PortalWrapper(stmtWrap, cursorName, null);
            portalMap.put(cursorName, portalWrap);
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed creating cursor '%s'.", this, cursorName), null);
        }
        sendCommandComplete("DECLARE CURSOR");
    }

    /**
     * Handles DEALLOCATE.
     *
     * @param dStmt DEALLOCATE statement
     * @throws PgError
     * @throws IOException
     */
    private void doDeallocateStatement(PgDeallocateStatement dStmt) throws PgError, IOException {
        // Removes the named statement from stmtMap and closes its JDBC statement. An unknown name
        // makes closeStatement throw.
        closeStatement(dStmt.getStmtName());
        sendCommandComplete("DEALLOCATE");
    }

    /**
     * Handles CLOSE.
     *
     * @param closeStmt CLOSE statement
     * @throws PgError
     * @throws IOException
     */
    private void doCloseStatement(PgCloseStatement closeStmt) throws PgError, IOException {
        // The cursor name is looked up in portalMap, and its open result set, if any, is closed.
        closePortal(closeStmt.getCursorName());
        sendCommandComplete("CLOSE CURSOR");
    }

    /**
     * Handles EMPTY query.
     *
     * @param eStmt empty statement
     * @throws IOException
     */
    private void doEmptyStatement(PgEmptyStatement eStmt) throws IOException {
        sendEmptyQueryResponse();
    }

    /**
     * Handles FETCH.
     *
     * @param fStmt FETCH statement
     * @throws PgError
     * @throws IOException
     */
    private void doFetchStatement(PgFetchStatement fStmt) throws PgError, IOException {
        String cursorName = fStmt.getCursorName();
        PortalWrapper portalWrap = getPortalWrapper(cursorName);
        StatementWrapper stmtWrap = portalWrap.stmtWrapper;
        // FETCH on a cursor that was never opened executes the query on the spot, with no
        // parameters bound by OPEN.
        if (portalWrap.jRst == null) {
            portalWrap.jRst = executeQuery(stmtWrap.jStmt, ((PgDeclareStatement) stmtWrap.pgStmt).getSelectStatement());
        }
        // The same result set is reused across FETCHes, so each call continues where the last one
        // stopped. The tag reports only the rows sent in this call.
        int rowCnt = sendResultSet(portalWrap.jRst, fStmt.getFetchSize(), false);
        sendCommandComplete("FETCH " + rowCnt);
    }

    /**
     * Handles OPEN
     *
     * @param oStmt OPEN statement
     * @throws PgError
     * @throws IOException
     */
    private void doOpenStatement(PgOpenStatement oStmt) throws PgError, IOException {
        String cursorName = oStmt.getCursorName();
        PortalWrapper portalWrap = getPortalWrapper(cursorName);
        StatementWrapper stmtWrap = portalWrap.stmtWrapper;

        PgDeclareStatement dclStmt = (PgDeclareStatement) stmtWrap.pgStmt;
        // Opening twice is refused while a result set exists. CLOSE removes the portal, so a
        // closed cursor must be declared again.
        if (portalWrap.jRst != null) {
            throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_state,
                    String.format("%s: Cursor '%s' is already open.", this, cursorName), null);
        }
        // Positional values take precedence over named ones. Named values are arranged in the
        // declared parameters' key order, and a name not supplied becomes null, which is bound as
        // SQL NULL.
        if (oStmt.getParamValueList().size() > 0) {
            portalWrap.paramValues = (String[]) oStmt.getParamValueList().toArray(new String[0]);
        } else if (oStmt.getParamValueMap().size() > 0) {
            portalWrap.paramValues = new String[oStmt.getParamValueMap().size()];
            int i = 0;
            for (String n : dclStmt.getParameters().keySet()) {
                portalWrap.paramValues[i++] = oStmt.getParamValueMap().get(n);
            }
        }
        // Parameters are bound before executing. The result set stays in the portal for later
        // FETCH and CLOSE.
        bindParameters(portalWrap);
        portalWrap.jRst = executeQuery(stmtWrap.jStmt, ((PgDeclareStatement) stmtWrap.pgStmt).getSelectStatement());
        sendCommandComplete("OPEN CURSOR");
    }

    /**
     * Handles RELEASE.
     *
     * @param pgStmt RELEASE statement
     * @throws IOException
     */
    private void doReleaStatement(PgReleaseStatement pgStmt) throws IOException {
        sendCommandComplete("RELEASE");
    }

    /**
     * Handles ROLLBACK.
     *
     * @param rollbackStmt ROLLBACK statement
     * @throws IOException
     */
    private void doRollbackStatement(PgRollbackStatement rollbackStmt) throws IOException {
        // Rolling back to a savepoint keeps the session in a transaction, while a plain ROLLBACK
        // leaves it.
        inTrx = rollbackStmt.getSavepointName() == null ? false : true;
        sendCommandComplete("ROLLBACK");
    }

    /**
     * Handles SAVEPOINT.
     *
     * @param pgStmt SAVEPOINT statement
     * @throws IOException
     */
    private void doSavepointStatement(PgSavepointStatement pgStmt) throws IOException {
        sendCommandComplete("SAVEPOINT");
    }

    /**
     * Handles SELECT.
     *
     * @param selectStmt SELECT statement
     * @throws PgError
     * @throws IOException
     */
    private void doSelectStatement(PgSelectStatement selectStmt) throws PgError, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Executing %s'.", this, selectStmt));
        }

        // Try-with-resources closes both the statement and its result set once all rows are sent.
        // Fetch size 0 sends every row, and the row description goes first.
        try (PreparedStatement jStmt = prepareStatement(selectStmt); ResultSet rs = executeQuery(jStmt, selectStmt)) {
            int rowCount = sendResultSet(rs, 0, true);
            sendCommandComplete("SELECT " + rowCount);
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed executing query: %s.", this, selectStmt.getQuery()), null);
        }
    }

    /**
     * Handles SET.
     *
     * @param setStmt SET statement
     * @throws PgError
     * @throws IOException
     */
    private void doSetStatement(PgSetStatement setStmt) throws PgError, IOException {
        // The name and value go through the same validation as startup parameters before they are
        // stored.
        setRuntimeParams(setStmt.getParamName(), setStmt.getParamValue());
        sendCommandComplete("SET");
    }

    /**
     * Handles SHOW.
     *
     * @param showStmt SHOW statement
     * @throws PgError
     * @throws IOException
     */
    private void doShowStatement(PgShowStatement showStmt) throws PgError, IOException {
        String paramName = showStmt.getParamName();
        // The lookup is case-insensitive through runtimeParams, and any parameter never set or
        // defaulted is reported as unsupported.
        String paramValue = runtimeParams.get(paramName);
        if (paramValue == null) {
            throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                    String.format("%s: Unsupported runtime parameter: %s", this, showStmt.getParamName()), null);
        }
        try {
            // The value is served as a one-row, one-column TEXT result named after the parameter,
            // with its own row description.
            PgColumn column = new PgColumn(null, paramName, PgType.TEXT, (short) -1);
            ValueResultSet rs = new ValueResultSet(null, column, paramValue);
            sendResultSet(rs, 0, true);
            sendCommandComplete("SHOW");
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
                    String.format("Failed getting value for runtime parameter '%s'.", paramName), null);
        }
    }

    /**
     * Handles START.
     *
     * @param pgStmt START statement
     * @throws IOException
     */
    private void doStartStatement(PgStartStatement pgStmt) throws IOException {
        sendCommandComplete("RELEASE");
    }

    /**
     * Handles unsupported statement.
     *
     * @param uStmt unsupported statement
     * @throws IOException
     */
    private void doUnsupportedStatement(PgUnsupportedStatement uStmt) throws IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Executing stmt = '%s'.", this, uStmt));
        }
        // The error is sent here rather than thrown, so the query loop, and any remaining
        // statements in a simple query, carry on.
        PgError e = new PgError(PgSeverity.ERROR, PgCode.feature_not_supported, "Unsupported query.",
                String.valueOf(uStmt));
        sendErrorResponse(e);
    }

    /**
     * Initializes user connection and metadata connection.
     *
     * @param password password
     * @throws PgError
     * @throws IOException
     */
    private void initConnection(String password) throws PgError, IOException {

        // Always connects to the first server in the data source configuration.
        JdbcDataSourceConfiguration.Server server = JdbcDataSourceConfiguration.getInstance().getServers().get(0);
        String serverName = server.getName();

        // create connection to user database
        Properties info = new Properties();
        info.setProperty("Server", serverName);
        info.setProperty("UID", runtimeParams.get("user"));
        info.setProperty("PWD", password);
        info.setProperty("Database", runtimeParams.get("database"));

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: initConnection(server = '%s', database = '%s', user = '%s', password ='%s').",
                    this, serverName, runtimeParams.get("database"), runtimeParams.get("user"), "********"));
        }

        try {
            String url = "jdbc:norrirex://" + serverName + ";";
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("%s: Connecting to '%s', user = '%s', database = '%s'.",
                        this, url, runtimeParams.get("user"), runtimeParams.get("database")));
            }
            jConn = DriverManager.getConnection(url, info);
            // Selecting the catalog named after the database and the public schema sets the
            // default context for the client's unqualified SQL.
            jConn.setCatalog(runtimeParams.get("database"));
            jConn.setSchema(DEFAULT_SCHEMA);
        } catch (java.sql.SQLException ex) {
            // SQLSTATE class 28 (invalid authorization) becomes an authentication error, and any
            // other connection failure becomes connection_exception.
            if (ex.getSQLState() != null && ex.getSQLState().startsWith(SQLStateClass.C28.getClassCode())) {
                throw new PgError(ex, PgSeverity.ERROR, PgCode.invalid_authorization_specification,
                        String.format("Invalid authentication.", this, serverName),
                        null);
            }
            throw new PgError(ex, PgSeverity.ERROR, PgCode.connection_exception,
                    String.format("%s: Failed connecting to BI server '%s'.",
                            this, serverName),
                    null);
        }

        // create connection to catalog db
        try {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("%s: Connecting to catalog db.", this));
            }
            // Each session gets its own in-memory HSQLDB database. shutdown=true lets HSQLDB
            // discard it when the last connection closes, which happens in closeConnections.
            mdConn = DriverManager.getConnection(
                    String.format(
                            "jdbc:hsqldb:mem:%s;user=%s;close_result=true;shutdown=true",
                            mdDbName, runtimeParams.get("user")
                    )
            );
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, "Failed connecting to catalog db.", null);
        }

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Initializing pg_catalog schema/tables and inserting metadata of pg_catalog schema.", this));
        }

        // create pg_catalog schema
        String[] queries = null;
        String pgCatalogSql = "pg_catalog.sql";
        String errorMsg = String.format("%s: Could not load '%s'.", this, pgCatalogSql);
        // The script is loaded relative to PgSession's package, and a missing resource is FATAL.
        try (InputStream is = PgSession.class.getResourceAsStream(pgCatalogSql)) {
            if (is == null) {
                throw new PgError(PgSeverity.FATAL, PgCode.internal_error, errorMsg, null);
            }
            // Lines starting with "--" are dropped, the rest are joined with newlines and the text
            // is cut at every ';'. A semicolon inside a literal would therefore split a statement.
            // joining keeps line order even on the parallel stream.
            String s = new BufferedReader(new InputStreamReader(is)).lines()
                    .parallel().filter(line -> !line.startsWith("--")) // discard comment line
                    .collect(Collectors.joining("\n"));
            queries = s.split(";");
        } catch (IOException ex) {
            throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error,
                    String.format("Could not read %s.", pgCatalogSql), null);
        }
        try (Statement stmt = mdConn.createStatement()) {
            for (int i = 0; i < queries.length; i++) {
                String query = queries[i].trim();
                // Empty fragments, such as the one after the last semicolon, are skipped, but the
                // untrimmed text is what gets executed.
                if (query.length() == 0 || query.startsWith("--")) {
                    continue;
                }
                stmt.execute(queries[i]);
            }
            // Any failing script statement rolls back and ends the login with FATAL.
            mdConn.commit();
        } catch (java.sql.SQLException ex) {
            try {
                mdConn.rollback();
            } catch (java.sql.SQLException rollbackEx) {
                LOG.warn("Rollback failed while trying to create pg_catalog schema and tables.", rollbackEx);
            }
            throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, "Failed initializing pg_catalog schema.",
                    null);
        }

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Creating pg_catalog schema object from pg_catalog tables.", this));
        }

        // load pg_catalog objects into memory
        errorMsg = String.format("%s: Failed creating pg_catalog schema object from pg_catalog tables.", this);
        // The first query finds the pg_catalog namespace, the second lists its ordinary tables
        // (relkind 'r') and the third lists each table's columns. Together they rebuild the
        // catalog schema in pgCatalog.
        try (PreparedStatement pStmt1 = mdConn.prepareStatement("select oid, nspname "
                + "from pg_catalog.pg_namespace where nspname = 'pg_catalog' "
                + "group by oid, nspname "
                + "having count(*) = 1");
             PreparedStatement pStmt2 = mdConn.prepareStatement("select oid, relname "
                     + "from pg_catalog.pg_class where relnamespace = ? "
                     + "and relkind = 'r'");
             PreparedStatement pStmt3 = mdConn.prepareStatement("select attname, atttypid, attnum from pg_catalog.pg_attribute "
                     + "where attrelid = ?")
        ) {
            // The in-memory catalog is named after the client's database, and populateTableColumns
            // later uses that name when it queries backend metadata.
            pgCatalog = new PgCatalog(runtimeParams.get("database"));
            JdbcSchema<PgColumn> jSchema = null;
            int schemaOid = -1;

            ResultSet rs1 = pStmt1.executeQuery();
            if (!rs1.next()) {
                throw new PgError(PgSeverity.FATAL, PgCode.internal_error, errorMsg,
                        "Schema 'pg_catalog' not found.");
            } else {
                jSchema = new JdbcSchema<>(pgCatalog, rs1.getString(2));
                schemaOid = rs1.getInt(1);
                JdbcTable<PgColumn> jTable = null;
                int tableOid = -1;
                int tableCnt = 0;

                pStmt2.clearParameters();
                pStmt2.setInt(1, schemaOid);
                ResultSet rs2 = pStmt2.executeQuery();
                while (rs2.next()) {
                    jTable = new JdbcTable<>(jSchema, rs2.getString(2), "TABLE");
                    tableOid = rs2.getInt(1);
                    tableCnt++;
                    int columnCnt = 0;

                    pStmt3.clearParameters();
                    pStmt3.setInt(1, tableOid);
                    ResultSet rs3 = pStmt3.executeQuery();
                    while (rs3.next()) {
                        // The new PgColumn is not kept in a local variable. It is constructed with
                        // jTable as its owner.
                        new PgColumn(jTable, rs3.getString(1), PgType.fromOid(rs3.getInt(2)), rs3.getShort(3));
                        columnCnt++;
                    }
                    // A catalog table without columns, or a catalog schema without tables, means
                    // the script did not build what the catalog queries expect, and login fails
                    // with FATAL.
                    if (columnCnt == 0) {
                        throw new PgError(
                                PgSeverity.FATAL, PgCode.internal_error, errorMsg,
                                String.format(
                                        "%s: No column found under table '%s.%s'",
                                        this, jSchema.getName(), jTable.getName()
                                )
                        );
                    }
                }
                if (tableCnt == 0) {
                    throw new PgError(PgSeverity.FATAL, PgCode.internal_error, errorMsg,
                            String.format("%s: No table found under schema '%s'", this, jSchema.getName())
                    );
                }
            }
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, errorMsg, null);
        }
    }

    /**
     * Creates catalog objects and insert JDBC user data source catalog data into metadata DB.
     *
     * @throws PgError
     */
    private void populateCatalog() throws PgError {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Creating catalog object and database data for user db.", this));
        }

        String errorMsg = "Failed populating catalog objects for user db.";
        try (PreparedStatement pStmt0 = mdConn.prepareStatement(
                "insert into pg_catalog.pg_database (oid, datname) values (?, ?)");
             PreparedStatement pStmt1 = mdConn.prepareStatement(
                     "insert into pg_catalog.pg_namespace (oid, nspname) values (?, ?)");
             PreparedStatement pStmt2 = mdConn.prepareStatement(
                     "insert into pg_catalog.pg_class (oid, relname, relnamespace, relkind, relhasoids, relhasrules, relhassubclass) "
                             + "values (?, ?, ?, 'r', false, false, false)");
             PreparedStatement pStmt3 = mdConn.prepareStatement(
                     "insert into pg_catalog.pg_attribute (attrelid, attname, atttypid, attlen, attnum, atttypmod, "
                             + "attnotnull, atthasdef, attidentity, attisdropped) "
                             + "values (?, ?, ?, ?, ?, ?, false, false, '', false)")
        ) {
            // A single counter hands out OIDs to databases, schemas and tables, starting at 5000.
            // For example, two databases take 5000 and 5001, the first schema 5002 and its first
            // table 5003.
            int oid = 5000;
            // insert user data source catalogs
            try (PreparedStatement tmpStmt = jConn.prepareStatement("SELECT DATABASE FROM SESSION.DATABASE"); ResultSet rs = tmpStmt.executeQuery()) {
                while (rs.next()) {
                    pStmt0.clearParameters();
                    pStmt0.setInt(1, oid++);
                    pStmt0.setString(2, rs.getString(1));
                    pStmt0.addBatch();
                }
                pStmt0.executeBatch();
            }
            DatabaseMetaData dbMD = jConn.getMetaData();
            // Walks catalogs, then schemas, then tables of type TABLE, then columns, mirroring
            // each level into both pgCatalog and the catalog database.
            try (ResultSet rs0 = dbMD.getCatalogs()) {
                while (rs0.next()) {
                    String catName = rs0.getString(1);
                    try (ResultSet rs1 = dbMD.getSchemas(catName, null)) {
                        while (rs1.next()) {
                            // The OID is taken before the SESSION check, so a skipped SESSION
                            // schema still uses up one number.
                            int schOid = oid++;
                            String schName = rs1.getString(1);
                            if (schName.equalsIgnoreCase("SESSION")) {
                                // skip the "SESSION" schema
                                continue;
                            }
                            JdbcSchema<PgColumn> jSchema = new JdbcSchema<>(pgCatalog, schName);

                            pStmt1.clearParameters();
                            pStmt1.setInt(1, schOid);
                            pStmt1.setString(2, schName);
                            pStmt1.execute();

                            try (ResultSet rs2 = dbMD.getTables(catName, schName, null, new String[]{"TABLE"})) {
                                while (rs2.next()) {
                                    int tblOid = oid++;
                                    String tblName = rs2.getString(3);
                                    JdbcTable<PgColumn> jTable = new JdbcTable<>(jSchema, tblName, "TABLE");
                                    if (!schName.equalsIgnoreCase("SESSION")) {
                                        pStmt2.clearParameters();
                                        pStmt2.setInt(1, tblOid);
                                        pStmt2.setString(2, tblName);
                                        pStmt2.setInt(3, schOid);
                                        pStmt2.execute();
                                    }
                                    // Standard DatabaseMetaData.getColumns positions are used: 4
                                    // is the name, 5 the JDBC type, 7 the size and 9 the decimal
                                    // digits. attnum counts from 1, while PgColumn positions count
                                    // from 0.
                                    try (ResultSet rs3 = dbMD.getColumns(catName, schName, tblName, null)) {
                                        int colNum = 0;
                                        while (rs3.next()) {
                                            colNum++;
                                            String colName = rs3.getString(4);
                                            PgType pgType = PgType.fromJdbcType(rs3.getInt(5));
                                            new PgColumn(jTable, colName, pgType, (short) (colNum - 1));
                                            if (!schName.equalsIgnoreCase("SESSION")) {
                                                pStmt3.clearParameters();
                                                pStmt3.setInt(1, tblOid);
                                                pStmt3.setString(2, colName);
                                                pStmt3.setInt(3, pgType.getOid());
                                                pStmt3.setInt(4, pgType.getLen());
                                                pStmt3.setInt(5, colNum);
                                                pStmt3.setInt(6, PgType.getPgTypeMod(pgType, rs3.getInt(7), rs3.getInt(9)));
                                                pStmt3.addBatch();
                                            }
                                        }
                                        // Each table's column batch runs only if the table had
                                        // columns.
                                        if (colNum > 0) {
                                            pStmt3.executeBatch();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("%s: Finished creating user db schema objects for user datasource.", this));
            }

            // The whole walk commits once, so any failure rolls back every row this call inserted
            // and ends the login with FATAL.
            mdConn.commit();
        } catch (java.sql.SQLException ex) {
            try {
                mdConn.rollback();
            } catch (java.sql.SQLException rollbackEx) {
                LOG.warn("Rollback failed while trying to populate pg_catalog data.", rollbackEx);
            }
            throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, errorMsg, null);
        }
    }

    /**
     * Populates columns for a specific table, which could be temporary table.
     *
     * @param jTable JDBC table
     * @throws PgError
     */
    private void populateTableColumns(JdbcTable<PgColumn> jTable) throws PgError {
        // Loads columns for one table whose object in pgCatalog has none yet. It finds the table's
        // OID by name and schema, then copies the backend's column metadata into pg_attribute and
        // the table object.
        String errorMsg = String.format("Failed populating columns for table %s.", jTable);
        try (Statement stmt = mdConn.createStatement();
             ResultSet rs = stmt.executeQuery(
                     String.format("select c.oid from pg_catalog.pg_class as c "
                                     + "join pg_catalog.pg_namespace as ns on (c.relnamespace = ns.oid) "
                                     + "where c.relname = '%s' "
                                     + "and ns.nspname = '%s'",
                             jTable.getName().replaceAll("'", "''"),
                             jTable.getSchema().getName().replaceAll("'", "''")
                     )
             );
             PreparedStatement pStmt3 = mdConn.prepareStatement(
                     "insert into pg_catalog.pg_attribute (attrelid, attname, atttypid, attlen, attnum, atttypmod, "
                             + "attnotnull, atthasdef, attidentity, attisdropped) "
                             + "values (?, ?, ?, ?, ?, ?, false, false, '', false)")
        ) {
            int tblOid = 0;

            // A table missing from pg_class raises an SQLException, which the catch below turns
            // into a rollback and a FATAL PgError.
            if (!rs.next()) {
                throw new SQLException(String.format("Table %s not found in pg_catalog.", jTable));
            }

            tblOid = rs.getInt(1);

            DatabaseMetaData dbMD = jConn.getMetaData();
            // Column metadata is requested under the catalog named after the client's database.
            // Numbering follows populateCatalog: attnum counts from 1, and the PgColumn position
            // counts from 0.
            try (ResultSet rs3 = dbMD.getColumns(pgCatalog.getName(), jTable.getSchema().getName(), jTable.getName(), null)) {
                int colNum = 0;
                while (rs3.next()) {
                    colNum++;
                    String colName = rs3.getString(4);
                    PgType pgType = PgType.fromJdbcType(rs3.getInt(5));
                    new PgColumn(jTable, colName, pgType, (short) (colNum - 1));

                    pStmt3.clearParameters();
                    pStmt3.setInt(1, tblOid);
                    pStmt3.setString(2, colName);
                    pStmt3.setInt(3, pgType.getOid());
                    pStmt3.setInt(4, pgType.getLen());
                    pStmt3.setInt(5, colNum);
                    pStmt3.setInt(6, PgType.getPgTypeMod(pgType, rs3.getInt(7), rs3.getInt(9)));
                    pStmt3.addBatch();
                }
                if (colNum > 0) {
                    pStmt3.executeBatch();
                }
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("%s: Finished creating user db schema objects for user datasource.", this));
            }

            mdConn.commit();
        } catch (java.sql.SQLException ex) {
            try {
                mdConn.rollback();
            } catch (java.sql.SQLException rollbackEx) {
                LOG.warn(String.format("Rollback failed while trying to populate columns for table %s.", jTable),
                        rollbackEx);
            }
            throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, errorMsg, null);
        }
    }

    /**
     * Prepares a SELECT statement.
     *
     * @param selectStmt SELECT statement
     * @return underlying prepared statement of jdbc
     * @throws PgError
     */
    private PreparedStatement prepareStatement(PgSelectStatement selectStmt) throws PgError {
        PreparedStatement jStmt = null;

        try {
            // Queries that selectFromCatalog flags run against the in-memory catalog database, and
            // all others run against the backend.
            if (selectStmt.selectFromCatalog()) {
                // execute the query against the local catalog
                jStmt = mdConn.prepareStatement(selectStmt.getQuery());
            } else {
                jStmt = jConn.prepareStatement(selectStmt.getQuery());
                // check if any column is missing in the local catalog
                for (net.sf.jsqlparser.schema.Table tbl : selectStmt.getRefTables()) {
                    JdbcTable<?> jTbl = SQLUtils.getTable(pgCatalog, jConn.getSchema(), tbl);
                    if (jTbl.getColumns().size() == 0) {
                        populateTableColumns(pgCatalog.getSchema(jTbl.getSchema().getName()).getTable(jTbl.getName()));
                    }
                }
            }
        } catch (java.sql.SQLException e) {
            // A statement already prepared is closed before the error is raised, so a failed
            // preparation leaves no open JDBC statement behind.
            if (jStmt != null) {
                try {
                    jStmt.close();
                } catch (java.sql.SQLException e1) {
                    LOG.warn(String.format("%s: Failed closing statement", this), e1);
                }
            }
            throw new PgError(e, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed to prepare query: %s.", this, selectStmt.getQuery()), null);
        }
        return jStmt;
    }

    /**
     * Executes a SELECT statement.
     *
     * @param jStmt      JDBC prepared statement
     * @param pgSelectStmt SELECT statement
     * @return resultset
     * @throws PgError
     */
    private ResultSet executeQuery(PreparedStatement jStmt, PgSelectStatement pgSelectStmt) throws PgError {
        // Any SQLException becomes internal_error, and the message includes the parsed statement.
        ResultSet rs = null;
        try {
            rs = jStmt.executeQuery();
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed executing %s.", this, pgSelectStmt), null);
        }
        return rs;
    }

    /**
     * Gets parameter metadata from a statement.
     *
     * @param stmtWrap statement wrapper
     * @return parameter metadata
     * @throws PgError
     */
    private ParameterMetaData getParameterMetaData(StatementWrapper stmtWrap) throws PgError {
        try {
            PgStatement pgStmt = stmtWrap.pgStmt;
            PreparedStatement jStmt = stmtWrap.jStmt;
            // Only SELECT statements report real parameters, taken from the JDBC driver. Every
            // other type gets empty metadata, so ParameterDescription reports 0 parameters.
            switch (pgStmt.getType()) {
                case SELECT:
                    return jStmt.getParameterMetaData();
                default:
                    // all other statements has no parameters
                    return new JdbcParameterMetaData();
            }
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed getting parameter metadata, stmtWrap = %s.", this, stmtWrap),
                    null);
        }
    }

    /**
     * Gets resultset metadata from a statement.
     *
     * @param stmtWrap statement wrapper
     * @return resultset metadata
     * @throws PgError
     */
    private ResultSetMetaData getResultSetMetaData(StatementWrapper stmtWrap) throws PgError {
        try {
            PgStatement pgStmt = stmtWrap.pgStmt;
            // SELECT metadata comes from the prepared statement, and SHOW is described as one TEXT
            // column named after the parameter. All other types yield zero columns.
            switch (pgStmt.getType()) {
                case SELECT:
                    return stmtWrap.jStmt.getMetaData();
                case SHOW:
                    PgShowStatement showStmt = (PgShowStatement) pgStmt;
                    PgColumn col = new PgColumn(
                            null, showStmt.getParamName(), PgType.toJdbcType(PgType.TEXT), (short) -1);
                    ResultSetMetaData rsMd = new JdbcResultSetMetaData(Arrays.asList(new JdbcColumn[]{col}));
                    return rsMd;
                default:
                    // all other statements does not return any resultsets
                    return new JdbcResultSetMetaData(Arrays.asList(new JdbcColumn[0]));
            }
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed getting result set metadata, stmtWrap = %s.", this, stmtWrap),
                    null);
        }
    }

    /**
     * Binds parameter values to a portal.
     *
     * @param portalWrap portal wrapper
     * @throws PgError
     */
    private void bindParameters(PortalWrapper portalWrap) throws PgError {
        StatementWrapper stmtWrap = portalWrap.stmtWrapper;
        PgStatement pgStmt = stmtWrap.pgStmt;
        PreparedStatement jStmt = stmtWrap.jStmt;
        String[] paramValues = portalWrap.paramValues;

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: Binding parameters to underlying statement, stmtName = '%s', " +
                            "portalName = '%s', paramValues = %s.", this, stmtWrap.stmtName,
                    portalWrap.portalName, Arrays.asList(paramValues)));
        }

        // The number of values supplied, not the metadata count, drives binding, and zero values
        // skip binding entirely.
        if (paramValues.length == 0) {
            // no paramter
            return;
        }
        try {
            switch (pgStmt.getType()) {
                case SELECT:
                    ParameterMetaData pMd = jStmt.getParameterMetaData();
                    // Types come from the JDBC parameter metadata, and each text value is
                    // converted to match. For example, "42" for an INTEGER parameter becomes
                    // setInt(42).
                    for (int i = 1; i <= paramValues.length; i++) {
                        String value = paramValues[i - 1];
                        int type = pMd.getParameterType(i);
                        String typeName = pMd.getParameterTypeName(i);
                        if (value == null) {
                            jStmt.setNull(i, type);
                            continue;
                        }
                        try {
                            switch (type) {
                                case Types.NCHAR:
                                case Types.NVARCHAR: {
                                    jStmt.setNString(i, value);
                                    break;
                                }
                                case Types.CHAR:
                                case Types.VARCHAR: {
                                    jStmt.setString(i, value);
                                    break;
                                }
                                case Types.BIGINT: {
                                    jStmt.setLong(i, Long.parseLong(value));
                                    break;
                                }
                                case Types.SMALLINT: {
                                    jStmt.setShort(i, Short.parseShort(value));
                                    break;
                                }
                                case Types.INTEGER: {
                                    jStmt.setInt(i, Integer.parseInt(value));
                                    break;
                                }
                                case Types.DECIMAL:
                                case Types.NUMERIC: {
                                    jStmt.setBigDecimal(i, new BigDecimal(value));
                                    break;
                                }
                                case Types.REAL: {
                                    jStmt.setFloat(i, Float.parseFloat(value));
                                    break;
                                }
                                case Types.FLOAT:
                                case Types.DOUBLE: {
                                    jStmt.setDouble(i, Double.parseDouble(value));
                                    break;
                                }
                                case Types.DATE: {
                                    jStmt.setDate(i, new java.sql.Date(DATE_FORMAT.parse(value).getTime()));
                                    break;
                                }
                                case Types.TIME: {
                                    jStmt.setTime(i, new java.sql.Time(TIME_FORMAT.parse(value).getTime()));
                                    break;
                                }
                                case Types.TIMESTAMP: {
                                    jStmt.setTimestamp(i, new Timestamp(TIMESTAMP_FORMAT.parse(value).getTime()));
                                    break;
                                }
                                // The value is upper-cased and trimmed, then parsed as a boolean
                                // expression. It is bound as true only when that expression's
                                // value is "true", ignoring case.
                                case Types.BOOLEAN: {
                                    value = value.toUpperCase().trim();
                                    jStmt.setBoolean(i,
                                            PgStatement.parseBooleanExpression(value).getValue().equalsIgnoreCase("true"));
                                    break;
                                }
                                // Any JDBC type not listed above is refused with
                                // invalid_parameter_value, which names the type and its 1-based
                                // index.
                                default:
                                    throw new PgError(PgSeverity.ERROR, PgCode.invalid_parameter_value,
                                            String.format("%s: Unsupported parameter type '%s' at index %d.",
                                                    this, typeName, i), null);
                            }
                        } catch (NumberFormatException | ParseException ex) {
                            throw new PgError(ex, PgSeverity.ERROR, PgCode.invalid_parameter_value,
                                    String.format("%s: Invalid value '%s' for '%s' parameter at index %d.",
                                            this, value, typeName, i), null);
                        }
                    }
                    break;
                // For SET, only the first value is used, and it becomes the parameter's value. The
                // later Execute then applies it through doSetStatement.
                case SET:
                    PgSetStatement pgSetStmt = (PgSetStatement) pgStmt;
                    pgSetStmt.setParamValue(paramValues[0]);
                    break;
                default:
                    throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                            String.format("%s: Binding parameter values to %s statement is not supported.",
                                    this, pgStmt.getType()), String.valueOf(pgStmt));
            }
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
                    String.format("%s: Failed binding parameters to portal.", this),
                    String.format("stmtWrap = %s, portalWrap = %s, paramValues = %s.", stmtWrap, portalWrap, paramValues));
        }
    }

    /**
     * Closes session socket.
     */
    private void closeSocket() {

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing socket.", this));
        }

        try {
            // Only an open socket is closed and marked TERMINATED, so later calls, such as the one
            // from the delayed close thread, do nothing.
            if (!socket.isClosed()) {
                socket.close();
                status = Status.TERMINATED;
            }
        } catch (IOException e) {
            LOG.error(String.format("%s: Failed closing socket.", this), e);
        }
    }

    /**
     * Closes connections.
     */
    private void closeConnections() {

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing connections.", this));
        }

        // The two connections are closed independently, so a failure on one is logged and does not
        // stop the other. Closing mdConn also discards the in-memory catalog database.
        try {
            if (jConn != null && !jConn.isClosed()) {
                jConn.close();
            }
        } catch (java.sql.SQLException e) {
            LOG.error(String.format("%s: Failed closing connection to user db.", this), e);
        }
        try {
            if (mdConn != null && !mdConn.isClosed()) {
                mdConn.close();
            }
        } catch (java.sql.SQLException e) {
            LOG.error(String.format("%s: Failed closing connection to metadata db.", this), e);
        }
    }

    /**
     * Close a statement.
     *
     * @param stmtName statement name
     * @throws PgError
     */
    private void closeStatement(String stmtName) throws PgError {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing statement, stmtName = '%s'.", this, stmtName));
        }

        try {
            // An unknown name throws invalid_sql_statement_name. The entry is removed only after
            // its JDBC statement closes, so a failed close leaves it in the map.
            StatementWrapper stmtWrap = getStmtWrapper(stmtName);
            if (stmtWrap.jStmt != null) {
                stmtWrap.jStmt.close();
            }
            stmtMap.remove(stmtName);
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
                    String.format("%s: Failed closing prepared statement '%s'.",
                            this, stmtName),
                    null);
        }
    }

    /**
     * Close an unnamed statement.
     *
     * @throws PgError if failed closing it
     */
    private void closeStatementImplicitly() throws PgError {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing unnamed statement implicitly.", this));
        }

        try {
            // Unlike closeStatement, a missing unnamed statement is not an error here.
            StatementWrapper stmtWrap = stmtMap.get("");
            if (stmtWrap != null) {
                if (stmtWrap.jStmt != null) {
                    stmtWrap.jStmt.close();
                }
                stmtMap.remove("");
            }
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
                    String.format("%s: Failed closing unnamed prepared statement implicitly.",
                            this), null);
        }
    }

    /**
     * Close all statements.
     */
    private void closeStatements() {

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing all statements.", this));
        }

        // iterate over a copy, closing removes entries from the map
        for (String n : new ArrayList<>(stmtMap.keySet())) {
            try {
                closeStatement(n);
            } catch (PgError e) {
                LOG.error(String.format("%s: Failed closing statement '%s'.", this, n), e);
            }
        }
        // close unnamed statement
        try {
            // The loop above already visits the "" key, so this call only finds an unnamed
            // statement that failed to close in the loop.
            closeStatementImplicitly();
        } catch (PgError e) {
            LOG.error(String.format("%s: Failed closing unnamed statement.", this), e);
        }
    }

    /**
     * Closes a portal.
     *
     * @param portalName portal name
     * @throws PgError
     */
    private void closePortal(String portalName) throws PgError {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing portal, portalName = '%s'.", this, portalName));
        }

        try {
            // An unknown name throws invalid_cursor_name. Only the portal's result set is closed,
            // and the statement it came from stays prepared.
            PortalWrapper portalWrap = getPortalWrapper(portalName);
            if (portalWrap.jRst != null) {
                portalWrap.jRst.close();
            }
            portalMap.remove(portalName);
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
                    String.format("%s: Failed closing portal '%s'.", this, portalName), null);
        }
    }

    /**
     * Closes unnamed portal.
     *
     * @throws PgError
     */
    private void closePortalImplicitly() throws PgError {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing unnamed portal implicitly.", this));
        }

        try {
            // A missing unnamed portal is not an error here, which lets every simple query call
            // this unconditionally.
            PortalWrapper portalWrap = portalMap.get("");
            if (portalWrap != null) {
                if (portalWrap.jRst != null) {
                    portalWrap.jRst.close();
                }
                portalMap.remove("");
            }
        } catch (java.sql.SQLException ex) {
            throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
                    String.format("%s: Failed closing unnamed portal implicitly.", this), null);
        }
    }
    /**
     * Close all portals.
     */
    private void closePortals() {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Closing all portals.", this));
        }
        // iterate over a copy, closing removes entries from the map
        for (String n : new ArrayList<>(portalMap.keySet())) {
            try {
                closePortal(n);
            } catch (PgError e) {
                LOG.error(String.format("%s: Failed closing portal '%s'.", this, n), e);
            }
        }
        // close unnamed portal
        try {
            // The loop above already visits the "" key, so this only finds an unnamed portal whose
            // close failed in the loop.
            closePortalImplicitly();
        } catch (PgError e) {
            LOG.error(String.format("%s: Failed closing unnamed portal.", this), e);
        }
    }

    /**
     * Closes socket, connections, statements, and portals.
     */
    void close() {
        // The order is socket, portal result sets, prepared statements, then the backend and
        // catalog connections.
        closeSocket();
        closePortals();
        closeStatements();
        closeConnections();
    }

    /**
     * Sets runtime parameters for client connection.
     *
     * @param name  parameter name
     * @param value parameter value
     * @throws PgError
     */
    private void setRuntimeParams(String name, String value) throws PgError {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s: Set runtime parameter, %s = '%s'.", this, name, value));
        }

        // reserved parameter
        if (name.equalsIgnoreCase("options")) {
            throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                    "Runtime parameter 'options' is not supported, please set runtime parameters individually.",
                    null);
        }
        // checks if runtime paramaters are valid
        if (name.equalsIgnoreCase("DateStyle")
                && !value.equalsIgnoreCase("ISO")) {
            throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                    String.format("%s: Invalid runtime parameter value '%s' for %s, only '%s' is supported.",
                            this, value, name, "ISO"), null);
        }
        // The comparison is with Java's canonical name "UTF-8", ignoring case.
        if (name.equalsIgnoreCase("server_encoding")
                && !value.equalsIgnoreCase(StandardCharsets.UTF_8.name())) {
            throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                    String.format("%s: Invalid runtime parameter value '%s' for %s, only '%s' is supported.",
                            this, value, name, StandardCharsets.UTF_8.name()), null);
        }
        // Charset.forName accepts Java aliases. Its UnsupportedCharsetException and
        // IllegalCharsetNameException are both IllegalArgumentException, so either one becomes
        // invalid_parameter_value.
        if (name.equalsIgnoreCase("client_encoding")) {
            try {
                clientEncoding = Charset.forName(value);
            } catch (IllegalArgumentException ex) {
                throw new PgError(ex, PgSeverity.ERROR, PgCode.invalid_parameter_value,
                        String.format("%s: Illegal client encoding '%s'.", this, value), null);
            }
            // The stored value is Java's canonical charset name, so SET client_encoding = 'UTF8'
            // is later shown as "UTF-8".
            value = clientEncoding.name();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s: Set runtime parameter %s = '%s'.",
                    this, name, value));
        }
        // Any other name is stored as given, which lets SET define new parameters that SHOW can
        // return.
        runtimeParams.put(name, value);
    }

    /**
     * Gets a statement wrapper.
     *
     * @param stmtName statement name
     * @return statement wrapper
     * @throws PgError
     */
    private StatementWrapper getStmtWrapper(String stmtName) throws PgError {
        // A missing name, including an unnamed statement that was never parsed, raises
        // invalid_sql_statement_name.
        StatementWrapper stmtWrap = stmtMap.get(stmtName);
        if (stmtWrap == null) {
            throw new PgError(PgSeverity.ERROR, PgCode.invalid_sql_statement_name,
                    String.format("%s: Invalid prepared statement name '%s'.",
                            this, stmtName),
                    null);
        }
        return stmtWrap;
    }

    /**
     * Gets a portal wrapper.
     *
     * @param portalName portal name
     * @return portal wrapper
     * @throws PgError
     */
    private PortalWrapper getPortalWrapper(String portalName) throws PgError {
        // Protocol portals and DECLAREd cursors are both found here, and a miss raises
        // invalid_cursor_name.
        PortalWrapper portalWrap = portalMap.get(portalName);
        if (portalWrap == null) {
            throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_name,
                    String.format("%s: Invalid portal name '%s'.", this, portalName),
                    null);
        }
        return portalWrap;
    }

    /**
     * Checks a length or count read from a message.
     *
     * @param len length read
     * @param min smallest accepted value
     * @param max largest accepted value
     * @throws PgError if the value is out of range
     */
    private void checkLength(int len, int min, int max) throws PgError {
        // Both bounds are inclusive. Marking the session TERMINATED before throwing means run()
        // sends the FATAL error and then leaves the loop, because the byte stream can no longer be
        // trusted. For example, a Parse with -1 parameter types closes the session.
        if (len < min || len > max) {
            status = Status.TERMINATED;
            throw new PgError(PgSeverity.FATAL, PgCode.protocol_violation,
                    String.format("%s: Invalid message length %d.", this, len), null);
        }
    }

    /**
     * Reads a Postgres style NUL-terminated string from message.
     *
     * @return string read
     * @throws IOException
     */
    private String readString() throws IOException {
        // Bytes are read until a zero byte, which is consumed but not stored, and decoded with the
        // client encoding. A string longer than MAX_BYTES overflows the buffer.
        ByteBuffer bb = ByteBuffer.allocate(MAX_BYTES);
        byte b = 0;
        while ((b = in.readByte()) != 0) {
            bb.put(b);
        }
        byte[] bytes = new byte[bb.position()];
        bb.rewind();
        bb.get(bytes);
        return new String(bytes, clientEncoding);
    }

    /**
     * Reads a format from message.
     *
     * @return format
     * @throws PgError
     * @throws IOException
     */
    private PgFormat readFormat() throws PgError, IOException {
        // Any format code other than text is refused with feature_not_supported.
        PgFormat fmt = PgFormat.fromShortValue(in.readShort());
        // only text format is supported
        if (!fmt.equals(PgFormat.TEXT)) {
            throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
                    String.format("%s: Only '%s' format is supported, but requested is '%s'.",
                            this, PgFormat.TEXT, fmt),
                    null);
        }
        return fmt;
    }

    @Override
    public String toString() {
        // Gives "PgSession(pid = 7)" for pid 7. Log lines and error messages use this as their
        // prefix, and sendNoticeOrErrorResponse checks for it to avoid adding it twice.
        return String.format("%s(pid = %d)", this.getClass().getSimpleName(), pid);
    }

    /**
     * Session status.
     */
    private enum Status {
        /**
         * Connection is open.
         */
        OPEN,
        /**
         * Connection is terminated, to be closed.
         */
        TERMINATED;
    }

    /**
     * Statement.
     */
    private class StatementWrapper {
        /**
         * stmtName is null for statements created by DECLARE, which are never stored in stmtMap.
         */
        private String stmtName;
        private PgStatement pgStmt;
        /**
         * The constructor turns null into an empty array, so this field is never null.
         */
        private PgType[] paramTypes;
        /**
         * Only SELECT statements from Parse and the SELECT inside a DECLARE get a
         * PreparedStatement. For all other types this stays null.
         */
        private PreparedStatement jStmt;

        private StatementWrapper(String stmtName, PgStatement pgStmt,
                                 PgType[] paramTypes) throws PgError, IOException {
            this.stmtName = stmtName;
            this.pgStmt = pgStmt;
            this.paramTypes = paramTypes == null ? new PgType[0] : paramTypes;
        }

        @Override
        public String toString() {
            return String.format("%s{stmtName = %s, pgStmt = %s}",
                    getClass().getSimpleName(), stmtName, pgStmt);
        }
    }

    /**
     * Portal.
     */
    private class PortalWrapper {
        private StatementWrapper stmtWrapper;
        private String portalName;
        /**
         * Starts as the Bind values, or as an empty array when null is passed, so bindParameters
         * can check its length. OPEN replaces it with the cursor's arguments.
         */
        private String[] paramValues;
        /**
         * Set by Execute, OPEN or the first FETCH, and closed by closePortal. FETCH continues from
         * this result set's current row.
         */
        private ResultSet jRst;

        private PortalWrapper(StatementWrapper stmtWrapper, String name,
                              String[] paramValues) throws PgError, SQLException {
            this.stmtWrapper = stmtWrapper;
            this.portalName = name;
            this.paramValues = paramValues == null ? new String[0] : paramValues;
        }

        @Override
        public String toString() {
            return String.format("%s{stmtName = %s, portalName = %s, paramValue = %s}",
                    getClass().getSimpleName(), stmtWrapper.stmtName, portalName, Arrays.asList(paramValues));
        }
    }
}

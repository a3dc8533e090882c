/*
 * Runs one client connection of a SQL server that speaks a packet-based login and query protocol,
 * and turns client batches into JDBC calls. A producer thread performs prelogin with an optional
 * TLS upgrade and then login, using either plain credentials or an NTLM exchange relayed to an
 * HTTP gateway; it then reads request packets into a blocking queue, and a consumer thread takes
 * them off and answers each one. Each login opens two connections: the user connection through the
 * jdbc:norrirex driver, and a private in-memory HSQLDB database that holds sys and
 * information-schema catalog tables built from scripts plus metadata copied from the user
 * connection. SELECTs run on one or the other and stream back as metadata and row tokens, while an
 * attention packet clears the queue and cancels the running query. The shared state field drives
 * both loops and the packet-type check, and FINAL ends them.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.J2JResultSet;
import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.JdbcResultSetMetaData;
import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.cognos.CognosDataSourceConfiguration;
import com.norrirex.server.ASession;
import com.norrirex.server.AStatement;
import com.norrirex.server.SelectStatement;
import com.norrirex.server.ServerUtil;
import com.norrirex.server.SetStatement;
import com.norrirex.server.StatementParser;
import com.norrirex.server.UnsupportedStatement;
import com.norrirex.server.ntlm.NTLMMessage;
import com.norrirex.server.sql.lang.Encryption;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenLong;
import com.norrirex.server.sql.lang.GenNull;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenUSVarByte;
import com.norrirex.server.sql.lang.GenUSVarChar;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketHeader;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;
import com.norrirex.server.sql.lang.PacketWriter;
import com.norrirex.server.sql.message.Attention;
import com.norrirex.server.sql.message.DatasetMetaData;
import com.norrirex.server.sql.message.Done;
import com.norrirex.server.sql.message.EnvChange;
import com.norrirex.server.sql.message.ErrorToken;
import com.norrirex.server.sql.message.Login7;
import com.norrirex.server.sql.message.LoginAck;
import com.norrirex.server.sql.message.PreLogin;
import com.norrirex.server.sql.message.RPC;
import com.norrirex.server.sql.message.Row;
import com.norrirex.server.sql.message.SSPI;
import com.norrirex.server.sql.message.SqlBatch;
import com.norrirex.util.PerformanceLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.hsqldb.jdbcDriver;

/**
 * Holds one client's socket, streams, both JDBC connections and the catalog model; every reply is
 * written to bos through a PacketWriter built by the private do* methods.
 */
public class SqlSession extends ASession {
    /**
     * Session lifecycle. Only INITIAL, LOGIN_READY, SPNEGO_NEG and LOGGED_IN have entries in
     * validMessageTypes, so packets pass checkMessageType only in those states; FINAL is what the
     * consumer loop waits for.
     */
    public static enum State {
        INITIAL, SSL_NEG, LOGIN_READY, SPNEGO_NEG, FED_AUTH_READY, LOGGED_IN, CLIENT_REQ_EXEC, ROUTING_COMPLETED, FINAL
    }

    private static final Logger LOG = Logger.getLogger(SqlSession.class);
    private static final PerformanceLogger SESSION_LOG = PerformanceLogger.getLogger("session");
    private static final PerformanceLogger REQUEST_LOG = PerformanceLogger.getLogger("request");
    private static final String DEFAULT_SCHEMA = "dbo";
    /**
     * Maps a state to the packet types a client may send in it; checkMessageType reads it before
     * each packet body is parsed.
     */
    private static final Map<State, Set<PacketHeader.Type>> validMessageTypes;

    static {
        try {
            // Loading the driver classes runs their static initialisers, which register them with
            // DriverManager before any jdbc:norrirex or jdbc:hsqldb URL is opened.
            Class.forName(JdbcDriver.class.getName());
            Class.forName(jdbcDriver.class.getName());
        } catch (ClassNotFoundException ex) {
            // A missing driver class fails class initialisation, so no session can be constructed
            // unless both drivers load.
            throw new ExceptionInInitializerError(ex);
        }

        // INITIAL accepts only PRE_LOGIN, LOGIN_READY only the login packet, SPNEGO_NEG only SSPI,
        // and LOGGED_IN the three request types; each set is unmodifiable.
        validMessageTypes = new HashMap<>();
        validMessageTypes.put(State.INITIAL, Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            new PacketHeader.Type[] { PacketHeader.Type.PRE_LOGIN }))));
        validMessageTypes.put(State.LOGIN_READY, Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            new PacketHeader.Type[] { PacketHeader.Type.TDS7_LOGIN }))));
        validMessageTypes.put(State.SPNEGO_NEG, Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            new PacketHeader.Type[] { PacketHeader.Type.SSPI }))));
        validMessageTypes.put(State.LOGGED_IN, Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            new PacketHeader.Type[] { PacketHeader.Type.SQL_BATCH, PacketHeader.Type.RPC, PacketHeader.Type.ATTENTION
        }))));
    }

    /**
     * Upper-case names of the SET parameters doSetStatement accepts; the parsed name is
     * upper-cased before lookup, so the case used in the query does not matter.
     */
    private static final Set<String> SET_PARAM_NAMES = new HashSet<>(Arrays.asList(
        new String[] { "COMMAND_TIMEOUT" }
    ));

    private final SqlServer server;
    private Socket socket;
    /**
     * Session number; it names the in-memory catalog database and both worker threads, and
     * toString puts it in front of every log line.
     */
    private final int pid;
    private BufferedInputStream bis;
    private BufferedOutputStream bos;
    /**
     * Set during prelogin: true whenever the server has an SSL socket factory, which sends the
     * session through SSL_NEG.
     */
    private boolean encryptConnection;
    private State state;
    /**
     * Taken from the login packet for password logins, or from the gateway's cc_session cookie for
     * SSPI logins; it also serves as the default database name.
     */
    private String loginUser;
    private String execUser;
    /**
     * User connection through the jdbc:norrirex driver; non-catalog SELECTs and all source
     * metadata go through it.
     */
    private Connection jConn;
    private String jDatabaseName;
    /**
     * Connection to this session's in-memory HSQLDB catalog; catalog queries run here, and its sys
     * tables are filled from jConn's metadata.
     */
    private Connection mdConn;
    private final String mdDatabaseName;
    /**
     * In-memory model of schemas, tables and columns built by populateCatalog and extended lazily
     * by populateTableColumns; used to resolve referenced tables and to derive result metadata.
     */
    private SqlCatalog sqlCatalog;
    /**
     * Hand-off between the producer (socket reader) and the consumer (executor) threads; an
     * Attention replaces whatever was queued.
     */
    private final BlockingQueue<PacketDataReader> requestQueue = new LinkedBlockingQueue<>();
    /**
     * Named prepared statements keyed case-insensitively, so 'S1' and 's1' are the same entry; the
     * empty name holds the unnamed statement.
     */
    private TreeMap<String,StatementWrapper> stmtMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private TreeMap<String,PortalWrapper> portalMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean inTrx = false;
    /**
     * Starts at 4096 and is raised at login to the client's requested size when that is larger;
     * every PacketWriter is built with the current value.
     */
    private int packetSize = 4096;
    /**
     * Public, case-insensitive name-to-expression map filled once in the static block below;
     * SQLCHARSET is its only entry.
     */
    public static final Map<String,Expression> DB_PROPS;
    /**
     * Request counter for the request log; each login and each statement within a batch takes the
     * next value.
     */
    private int reqSeq = 0;

    static {
        DB_PROPS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        DB_PROPS.put("SQLCHARSET", new LongValue(1));
    }

    /**
     * Wraps the raw socket streams in buffers and sets INITIAL; if either stream cannot be
     * obtained, the session is closed at once and its state is FINAL.
     */
    public SqlSession(SqlServer server, int pid, Socket socket) {
        this.server = server;
        this.pid = pid;
        // For pid 7 this gives session_7, used both as the in-memory database name and as the
        // thread name prefix.
        this.mdDatabaseName = String.format("session_%d", this.pid);
        this.socket = socket; // socket is replaced by SSL socket after encryption has been negotiated

        if (LOG.isInfoEnabled())
            LOG.info(String.format("%s: Started, remote address = %s.", this, socket.getRemoteSocketAddress()));

    	try {
    	    this.bis = new BufferedInputStream(socket.getInputStream());
    	    this.bos = new BufferedOutputStream(socket.getOutputStream());
            // Session log row holds the name, the start time and two empty slots; the producer's
            // finally block writes a matching row with the end time in the third slot.
            if (SESSION_LOG.isEnabled())
                SESSION_LOG.log(new Object[] { toString(), new Timestamp(System.currentTimeMillis()), null, null });
            this.state = State.INITIAL;
    	} catch (IOException ex) {
            LOG.error(String.format("%s: Failed getting input or output stream.", this), ex);
            close();
        }
    }

    public State getState() {
        return state;
    }

    @Override
    public Connection getJdbcConnection() {
        return jConn;
    }

    JdbcCatalog<SqlColumn> getJdbcCatalog() {
        return sqlCatalog;
    }

    /**
     * Starts the consumer and producer threads.
     */
    public void start() {
        // Consumer: runs until state becomes FINAL and executes queued requests one at a time, in
        // arrival order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(mdDatabaseName+"_consumer");

                try {
                    for(; !State.FINAL.equals(state) ; ) {
                        try {
                            // The 500 ms timeout lets the loop recheck state, so the thread exits
                            // within about half a second after another thread sets FINAL.
                            PacketDataReader request = requestQueue.poll(500L, TimeUnit.MILLISECONDS);

                            if (request == null)
                                continue;

                            if (request instanceof SqlBatch) {
                                doSqlBatch((SqlBatch) request);
                            } else if (request instanceof RPC) {
                                doRPC((RPC) request);
                            } else if (request instanceof Attention) {
                                doAttention((Attention) request);
                            }
                        } catch (InterruptedException ignored) {
                        } catch (SQLException | SqlError | PacketRWException ex) {
                            // Request failures are reported to the client as an error token plus
                            // Done, and the loop goes on with the next request.
                            sendErrorResponse(ex);
                        }
                    }
                } catch (IOException ex) {
                    // Only an I/O failure, including one while sending an error reply, ends the
                    // consumer, and it marks the session FINAL.
                    LOG.error(SqlSession.this + ": " +ex.getMessage(), ex);
                    state = State.FINAL;
                }
            }
        }).start();
        // Producer: runs the handshake and then, while LOGGED_IN, parses each incoming packet and
        // queues it for the consumer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(mdDatabaseName+"_producer");

                try {
                    // Prelogin and login each close the session when they fail. doLogin runs only
                    // if prelogin left the state at LOGIN_READY, and the read loop below runs only
                    // if login reached LOGGED_IN.
                    doPreLogin();

                    if (State.LOGIN_READY.equals(state))
                        doLogin();
                } catch (Throwable e) {
                    LOG.error(SqlSession.this + ": " +e.getMessage(), e);
                }

                try {
                    for(; State.LOGGED_IN.equals(state) ; ) {
                        try {
                            // Peeks one byte: mark then reset leaves it unread for PacketReader,
                            // while -1 means the client closed its end.
                            bis.mark(1);

                            if (bis.read() == -1) {
                                bis.close();
                                state = State.FINAL;
                                if (LOG.isDebugEnabled())
                                    LOG.debug("Socket is closed by client.", new IOException("Socket is closed by client."));
                                return;
                            }
                            bis.reset();

                            // PacketReader parses the header first, so the type can be checked
                            // before the body is read.
                            PacketReader r = new PacketReader(SqlSession.this, bis);
                            final PacketHeader ph = r.getHeader();

                            checkMessageType(r.getHeader().getType());

                            if (PacketHeader.Type.SQL_BATCH.equals(ph.getType())) {
                                SqlBatch sqlBatch = r.read(new SqlBatch(SqlSession.this));
                                requestQueue.add(sqlBatch);
                            } else if (PacketHeader.Type.RPC.equals(ph.getType())) {
                                RPC rpc = r.read(new RPC(SqlSession.this));
                                requestQueue.add(rpc);
                            } else if (PacketHeader.Type.ATTENTION.equals(ph.getType())) {
                                Attention att = r.read(new Attention(SqlSession.this));
                                // Clearing drops batches and calls not yet started, so the
                                // consumer reaches the attention right after the request it is
                                // running; a running SELECT is cancelled by its watcher thread,
                                // which peeks for this Attention.
                                requestQueue.clear();
                                requestQueue.add(att);
                            } else {
                                throw new PacketRWException("Unexpected %s.%s %s.", PacketHeader.class.getSimpleName(),
                                    PacketHeader.Type.class.getSimpleName(), ph.getType());
                            }
                        } catch (RuntimeException | PacketRWException ex) {
                            // A bad packet gets an error reply but keeps the session open; only
                            // IOException or Error leaves the loop.
                            sendErrorResponse(ex);
                        }
                    }
                } catch (IOException | Error ex) {
                    LOG.error(SqlSession.this + ": " + ex.getMessage(), ex);
                } finally {
                    // Cleanup runs however the loop ends: both JDBC connections close now, while
                    // the socket stays open for 3 more seconds and is then closed on its own
                    // thread.
                    closeConnections();
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try { Thread.sleep(3000); } catch (InterruptedException ignored) {}
                            closeSocket();
                        }
                    })).start();
                    // Setting FINAL here also stops the consumer loop at its next poll.
                    state = State.FINAL;

                    if (SESSION_LOG.isEnabled())
                        SESSION_LOG.log(new Object[] { SqlSession.this.toString(), null, new Timestamp(System.currentTimeMillis()), null });
                }
            }
        }).start();
    }

    /**
     * Looks up the allowed set for the current state; a packet type outside it raises
     * PacketRWException before the body is parsed.
     */
    private void checkMessageType(PacketHeader.Type type) throws PacketRWException {
        Set<PacketHeader.Type> validTypes = validMessageTypes.get(state);

        if (!validTypes.contains(type))
            throw new PacketRWException("Invalid packet type %s received, session state = %s.", type, state);
    }

    /**
     * Reads the client's PRE_LOGIN, answers with this server's version and an encryption choice,
     * and upgrades the socket to TLS when the reply commits to encryption; any failure closes the
     * session.
     */
    private void doPreLogin() {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: %s.", this, "doPreLogin"));

    	try {
    		PacketReader r = new PacketReader(this, bis);

            checkMessageType(r.getHeader().getType());

    		PreLogin inPreLogin = r.read(new PreLogin(this));
    		PacketHeader outHeader = createPacketHeader();
            outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.NORMAL.getValue()));
    		PacketWriter w = new PacketWriter(this, bos, outHeader, packetSize);
    		PreLogin outPreLogin = new PreLogin(this);

            outPreLogin.setMajorVersion(SqlServer.MAJOR_VERISON);
            outPreLogin.setMinorVersion(SqlServer.MINOR_VERISON);
            outPreLogin.setBuild(SqlServer.BUILD);
            outPreLogin.setSubBuild(SqlServer.SUB_BUILD);

            // Without an SSL factory, clients that send OFF, ON or NOT_SUP are told NOT_SUP and
            // stay plaintext; any other option is rejected by an exception thrown before the reply
            // is written.
            if (server.getSSLSocketFactory() == null) {
                switch (inPreLogin.getEncryption()) {
                case ENCRYPT_OFF :
                case ENCRYPT_ON :
                case ENCRYPT_NOT_SUP:
                    outPreLogin.setEncryption(Encryption.ENCRYPT_NOT_SUP);
                    encryptConnection = false;
                    break;
                default:
                    outPreLogin.setEncryption(Encryption.ENCRYPT_NOT_SUP);
                    throw new PacketRWException("Cannot support client encryption option %s when server encryption is set to %s", inPreLogin.getEncryption(), Encryption.ENCRYPT_NOT_SUP);
                }
            } else {
                // With an SSL factory, every accepted option leads to encryption: OFF and
                // CLIENT_CERT_OFF are answered REQ, and ON, REQ and the client-certificate
                // variants are answered ON. For example, a client sending ENCRYPT_OFF gets
                // ENCRYPT_REQ and the session moves to SSL_NEG.
                switch (inPreLogin.getEncryption()) {
                case ENCRYPT_OFF :
                case ENCRYPT_CLIENT_CERT_OFF:
                    outPreLogin.setEncryption(Encryption.ENCRYPT_REQ);
                    break;
                case ENCRYPT_ON :
                case ENCRYPT_REQ:
                case ENCRYPT_CLIENT_CERT_ON:
                case ENCRYPT_CLIENT_CERT_REQ:
                    outPreLogin.setEncryption(Encryption.ENCRYPT_ON);
                    break;
                default:
                    outPreLogin.setEncryption(Encryption.ENCRYPT_REQ);
                    throw new PacketRWException("Cannot support client encryption option %s when server encryption is set to %s", inPreLogin.getEncryption(), Encryption.ENCRYPT_NOT_SUP);
                }
                encryptConnection = true;
            }

            outPreLogin.setInstValidity(new byte[] { 0x00 });
            outPreLogin.setMars(SqlServer.MARS);
            // The federated-authentication flag is echoed from the client, and no nonce is sent.
            outPreLogin.setFedAuthRequired(inPreLogin.getFedAuthRequired());
            outPreLogin.setNonce(null);

    		w.write(outPreLogin);
    		// EOM is set after the body is written and before flush, the order every reply in this
    		// class follows.
    		outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
    		w.flush();

            if (encryptConnection)
                state = State.SSL_NEG;
        } catch (PacketRWException | IOException ex) {
            String err = String.format("%s PRELOGIN exception: %s", this, ex.getMessage());
            LOG.error(err);
            if (LOG.isDebugEnabled())
                LOG.debug(err, ex);
            close();
            return;
        }

        // SSL negotiation
    	try {
            if (State.SSL_NEG.equals(state)) {
                // Layers server-mode TLS over the connected socket with autoClose true, so closing
                // the SSL socket also closes the underlying one.
                SSLSocket sslSocket = (SSLSocket) server.getSSLSocketFactory().
                    createSocket(socket, socket.getLocalAddress().getHostName(), socket.getLocalPort(), true);

                sslSocket.setUseClientMode(false);
                sslSocket.startHandshake();
                // The old buffered streams wrap the plaintext socket, so both are rebuilt over the
                // SSL socket and later reads and writes go through TLS.
                socket = sslSocket;
                bis = new BufferedInputStream(socket.getInputStream());
                bos = new BufferedOutputStream(socket.getOutputStream());
            }
            state = State.LOGIN_READY;
        } catch (IOException ex) {
            String err = String.format("%s PRELOGIN exception: %s", this, ex.getMessage());
            LOG.error(err);
            if (LOG.isDebugEnabled())
                LOG.debug(err, ex);
            close();
            return;
    	}

        state = State.LOGIN_READY;
    }

    /**
     * Reads the login packet and authenticates it, either by relaying an NTLM exchange to the
     * gateway or by passing the user name and password on. It then opens both JDBC connections,
     * replies with a database change, a login ack, a packet size change and a Done, and builds the
     * catalog; state reaches LOGGED_IN only after all of that succeeds.
     */
    private void doLogin() {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: %s.", this, "doLogin"));

        Timestamp ts0 = new Timestamp(System.currentTimeMillis());
        final int reqID = reqSeq++;

    	try {
            PacketReader r = new PacketReader(this, bis);

            checkMessageType(r.getHeader().getType());

    		Login7 login7 = r.read(new Login7(this));
    		Properties info = new Properties();

    		// A non-empty SSPI block selects integrated login: the client's NTLM messages are
    		// forwarded to the gateway, and the passport it returns is used as the credential
    		// instead of a password.
    		if (login7.getSSPI() != null && login7.getSSPI().length > 0) {
    		    byte[] sspiData = login7.getSSPI();
                CloseableHttpClient clt = HttpClients.custom().build();
                HttpClientContext ctx = HttpClientContext.create();

                // One client and one cookie-holding context serve both gateway round trips, so
                // cookies set while negotiating are sent with the authenticate request, and its
                // cookies can be read afterwards.
                ctx.setCookieStore(new BasicCookieStore());

                try {
                    state = State.SPNEGO_NEG;

                    // Only a NEGOTIATE message triggers the challenge round trip; otherwise the
                    // code goes straight to reading the next SSPI packet.
                    NTLMMessage msg = NTLMMessage.readMessage(sspiData);

                    if (NTLMMessage.MessageType.NEGOTIATE.equals(msg.getMessageType()))
                        doSSPINegotiate(clt, ctx, sspiData);

                    // The client's next packet must be SSPI, as checkMessageType enforces in
                    // SPNEGO_NEG.
                    r = new PacketReader(this, bis);

                    checkMessageType(r.getHeader().getType());
                    // The payload size is the header's total length minus the 8-byte header, so a
                    // 120-byte packet yields 112 bytes of NTLM data.
                    sspiData = r.getData().readBytes(r.getHeader().getLength().intValue() - 8);
                    msg = NTLMMessage.readMessage(sspiData);

                    // An AUTHENTICATE message is relayed and the gateway's passport goes into the
                    // connection properties; loginUser is set as a side effect of this call.
                    if (NTLMMessage.MessageType.AUTHENTICATE.equals(msg.getMessageType())) {
                        String camPass = doSSPIAuthenticate(clt, ctx, sspiData);
                        info.setProperty("cam_passport", camPass);
                    }
    		    } finally {
                    // The HTTP client is closed whether or not authentication succeeded.
                    try { clt.close(); } catch (IOException ignored) {}
                }
    		} else {
                // Plain login: the trimmed user name becomes loginUser, and the password goes to
                // the driver as the PWD property.
                loginUser = login7.getUserName().trim();
                info.setProperty("PWD", new String(login7.getPassword()));
            }

    		// With no initial database in the login packet, the database defaults to the user's
    		// name, so user 'u1' connects to database 'u1'.
    		jDatabaseName = (login7.getInitDatabase() == null || login7.getInitDatabase().length() == 0) ?
    		    loginUser : login7.getInitDatabase();
    		// Only the first configured server is ever used.
    		info.setProperty("Server", JdbcDataSourceConfiguration.getInstance().getServers().get(0).getName());
    		info.setProperty("UID", loginUser);
    		info.setProperty("Database", jDatabaseName);
    		// Both connections must be open before the reply: initJConnection sets the catalog
    		// from jDatabaseName, and initMdConnection takes its user from loginUser.
    		initJConnection(info);
    		initMdConnection();

    		PacketHeader outHeader = createPacketHeader();
    		PacketWriter w = new PacketWriter(this, bos, outHeader, packetSize);

            w.write(new EnvChange(this, EnvChange.Type.DATABASE, login7.getUserName(), jDatabaseName));
    		w.write(new LoginAck(this, login7.getSqlInterface()));

            // Packet size only grows: a requested 8192 becomes 8192, while a requested 512 keeps
            // 4096. The EnvChange gives the client the old and new values before the field
            // changes.
            final int newPacketSize = Math.max(login7.getPacketSize().intValue(), packetSize);

            w.write(new EnvChange(this, EnvChange.Type.PACKET_SIZE, String.valueOf(packetSize), String.valueOf(newPacketSize)));
            packetSize = newPacketSize;

            Done done = new Done(this);
            done.setStatusFlag((short) 0);
            w.write(done);
    		outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
    		w.flush();

    		// The catalog is built after the login reply has been flushed; a failure here still
    		// goes to the catch block, so the client gets an error after its login ack and the
    		// session closes.
    		populateCatalog();

    		if (LOG.isDebugEnabled())
    		    LOG.debug(String.format("%s: User '%s' successfully logged in, pid = '%s', catalog db = '%s', user db = '%s'.", this, loginUser, pid, mdDatabaseName, jDatabaseName));

    		if (REQUEST_LOG.isEnabled())
                REQUEST_LOG.log(new Object[]  { toString(), reqID, "doLogin", ts0, new Timestamp(System.currentTimeMillis()), "",
                    SqlBackEndMessage.AUTHENTICATION+" "+SqlBackEndMessage.Authentication.OK, "" });

            state = State.LOGGED_IN;
    	} catch (PacketRWException | SQLException | IOException ex) {
            String err = String.format("%s login exception: %s", this, ex.getMessage());
            LOG.error(err);
            if (LOG.isDebugEnabled())
                LOG.debug(err, ex);
            try {
                // Only SQL failures are reported to the client before closing; protocol and I/O
                // errors just close the session.
                if (ex instanceof SQLException || ex instanceof SqlError)
                    sendErrorResponse(ex);
            }  catch (IOException ie) {
                LOG.error(String.format("%s : failed to send error message to client  %s", this, loginUser), ie);
            }
            close();
        }
    }

    /**
     * Sends the client's NTLM NEGOTIATE as a Negotiate Authorization header to the first server's
     * gateway URL, takes the challenge from the response, and returns it to the client as an SSPI
     * token.
     */
    private void doSSPINegotiate(CloseableHttpClient clt, HttpClientContext ctx, byte[] sspiData) throws PacketRWException, IOException {
        URL gateway = ((CognosDataSourceConfiguration.Server) JdbcDataSourceConfiguration.getInstance().getServers().get(0)).getGateway();
        HttpGet httpGet = new HttpGet(gateway.toString());

        httpGet.setHeader("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(sspiData));

        try (CloseableHttpResponse rsp = clt.execute(httpGet, ctx)) {
            // The challenge is looked for in an Authenticate header first, and in WWW-Authenticate
            // when none is present; the first value with the 'Negotiate ' prefix wins.
            Header[] headers = rsp.getHeaders("Authenticate");

            if (headers == null || headers.length == 0)
                headers = rsp.getHeaders("WWW-Authenticate");

            String challenge = null;

            for (Header h : headers) {
                String v = h.getValue();

                if (v.startsWith("Negotiate ")) {
                    challenge = v.substring("Negotiate ".length());
                    break;
                }
            }

            if (challenge == null)
                throw new IOException(String.format("Cannot get NTLM_CHALLENGE response from gateway %s.", gateway));

            PacketHeader outHeader = createPacketHeader();
            PacketWriter w = new PacketWriter(this, bos, outHeader, packetSize);

            // The gateway's Base64 challenge is decoded back to raw bytes before it is written
            // into the SSPI token.
            w.write(new SSPI(this, new GenUSVarByte(Base64.getDecoder().decode(challenge))));
            outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
            w.flush();
        }
    }

    /**
     * Relays the client's NTLM AUTHENTICATE to the gateway and requires HTTP 200. The cam_passport
     * cookie value is returned, and loginUser is taken from cc_session when that cookie carries an
     * e_user field.
     */
    private String doSSPIAuthenticate(CloseableHttpClient clt, HttpClientContext ctx, byte[] sspiData)
        throws IOException, PacketRWException {
        String camPassport = null;
        URL gateway = ((CognosDataSourceConfiguration.Server) JdbcDataSourceConfiguration.getInstance().getServers().get(0)).getGateway();
        HttpGet httpGet = new HttpGet(gateway.toString());

        httpGet.setHeader("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(sspiData));

        try (CloseableHttpResponse response = clt.execute(httpGet, ctx)) {
            if (response.getStatusLine().getStatusCode() != 200)
                throw new IOException("Login failed.");

            for (Cookie c : ctx.getCookieStore().getCookies()) {
                if ("cam_passport".equalsIgnoreCase(c.getName())) {
                    camPassport = c.getValue();
                } else if ("cc_session".equalsIgnoreCase(c.getName())) {
                    // cc_session is a pipe-separated list: for 'a:1|e_user:u1|b:2', loginUser
                    // becomes 'u1'. Without such a field, loginUser keeps its earlier value.
                    for (String str : c.getValue().split("\\|")) {
                        if (str.startsWith("e_user:")) {
                            loginUser = str.substring("e_user:".length());
                            break;
                        }
                    }
                }
            }

            // A missing passport cookie counts as a failed login even after a 200 response.
            if (camPassport == null)
                throw new IOException(String.format("Cannot get %s from gateway %s.", "cam_passport", gateway));
        }

        return camPassport;
    }

    /**
     * Strips comments, splits the batch into statements and runs each in order, dispatching on the
     * parsed type; each statement sends its own reply. The first failure is logged and rethrown,
     * so the statements after it are not run and the consumer sends one error reply.
     */
    private void doSqlBatch(SqlBatch sqlBatch) throws SQLException, SqlError, PacketRWException, IOException {
    	if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Responding %s.", this, "doSqlBatch"));

        String queries = sqlBatch.getSqlText().getString();

        if (LOG.isDebugEnabled())
            LOG.debug(String.format("%s: %s, queries = '%s'.", this, "doSqlBatch", queries));

        queries = SQLUtils.removeComments(queries);

    	for (String query : SQLUtils.splitStatements(queries)) {
    	    Timestamp ts0 = new Timestamp(System.currentTimeMillis());
    	    final int reqID = reqSeq++;

    	    try {
                if (LOG.isDebugEnabled())
                    LOG.debug(String.format("%s: %s, query = %s.", this, "doSqlBatch", query));

        		String resp = null;
        		AStatement aStmt;

        		try {
        		    StatementParser stmtParser = new StatementParser();

                    // Attaches a select modifier built for this session before parsing; parse
                    // SQLExceptions are wrapped as SqlError with the query in the message.
                    stmtParser.setSelectStatementModifier(new SqlSelectStatementModifier(SqlSession.this));
                    aStmt = stmtParser.parseStatement(SqlSession.this, query);

                    if (LOG.isDebugEnabled())
                        LOG.debug(String.format("%s: parsed sqlStmt = %s.", this, aStmt));
        		} catch (SQLException ex) {
        		    throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.internal_error,
        		        String.format("%s: Failed parsing query: %s.", this, query), null);
        		}

        		switch (aStmt.getType()) {
        		case SELECT:
                    doSelectStatement((SelectStatement) aStmt);
                    break;
                case SET:
                    doSetStatement((SetStatement) aStmt);
                    break;
                case UNSUPPORTED:
                    // Only unsupported statements produce a response text; for SELECT and SET,
                    // resp stays null in the request log.
                    resp = doUnsupportedStatement((UnsupportedStatement) aStmt);
                    break;
                default:
                    throw new SqlError(SqlSeverity.ERROR, SqlCode.internal_error,
                        String.format("%s: Unexpected statement type '%s'.", this, aStmt.getType()), String.valueOf(aStmt));
        		}

        		if (REQUEST_LOG.isEnabled())
                    REQUEST_LOG.log(new Object[] { toString(), reqID, "doSqlBatch", ts0, new Timestamp(System.currentTimeMillis()), query, resp, "" });
    	    } catch (SQLException | SqlError | PacketRWException | IOException ex) {
    	        if (REQUEST_LOG.isEnabled())
                    REQUEST_LOG.log(new Object[] { toString(), reqID, "doSqlBatch", ts0, new Timestamp(System.currentTimeMillis()), query,
                        SqlBackEndMessage.ERROR, ex.getMessage() });
        		throw ex;
            }
    	}
    }

    private void doRPC(RPC rpc) {
    }

    /**
     * Acknowledges a client attention with a Done whose status is 0x0020 rather than the 0 that
     * normal replies use; write failures become SqlError.
     */
    private void doAttention(Attention request) throws SqlError, IOException {
        try {
            PacketHeader ph = createPacketHeader();
            PacketWriter w = new PacketWriter(this, bos, ph, packetSize);
            Done done = new Done(this);
            done.setStatusFlag((short) 0x0020);
            w.write(done);
            ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
            w.flush();
        } catch (PacketRWException ex) {
            throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.internal_error, String.format("%s: Failed sending attention acknowleage.", SqlSession.this), null);
        }
    }

    /**
     * Prepares the query and starts a watcher thread that cancels it if an Attention arrives. It
     * then streams the result and a Done, and always closes the statement afterwards, which also
     * ends the watcher.
     */
    private void doSelectStatement(SelectStatement selectStmt) throws SqlError, IOException {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Executing %s'.", this, selectStmt));

        final PreparedStatement jStmt = prepareStatement(selectStmt);

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The watcher spins, yielding on each pass, until the statement is closed or it
                // has cancelled once; a failed cancel is logged and still ends the loop. It only
                // peeks, so the Attention itself stays queued for doAttention.
                boolean jStmtClosed = false, jStmtCancelled = false;

                while (!jStmtClosed && !jStmtCancelled) {
                    if (requestQueue.peek() != null && requestQueue.peek() instanceof Attention) {
                        try {
                            jStmt.cancel();

                            if (LOG.isDebugEnabled())
                                LOG.debug(String.format("%s: cancel query: %s.", SqlSession.this, selectStmt.getQuery()));
                            jStmtCancelled = true;
                        } catch (SQLException ex) {
                            LOG.error(String.format("%s: Failed to cancel query: %s.", SqlSession.this, selectStmt.getQuery()), ex);
                            jStmtCancelled = true;
                        }
                    }

                    try {
                        // A failing isClosed is taken as closed, so the watcher cannot loop
                        // forever on a broken statement.
                        jStmtClosed = jStmt.isClosed();
                    } catch (SQLException ignored) {
                        jStmtClosed = true;
                    }
                    Thread.yield();
                }
            }
        })).start();

        try (ResultSet rs = executeQuery(jStmt, selectStmt)) {
            PacketHeader ph = createPacketHeader();
            PacketWriter w = new PacketWriter(this, bos, ph, packetSize);

            // Column metadata goes out before the rows because true is passed for withMetadata.
            sendResultSet(w, rs, 0, true);

            Done done = new Done(this);
            done.setStatusFlag((short) 0);
            w.write(done);
            ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
            w.flush();
        } catch (SQLException | PacketRWException ex) {
            throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.internal_error,
                String.format("%s: Failed executing query: %s.", this, selectStmt.getQuery()), null);
        } finally {
            try {
                // Closing here is what lets the watcher see isClosed and stop.
                jStmt.close();
            } catch (SQLException e) {
                if (LOG.isDebugEnabled())
                    LOG.debug(String.format("%s: failed statement, query: %s.", this, selectStmt.getQuery()));
            }
        }
    }

    /**
     * Accepts only SET COMMAND_TIMEOUT with an integer value, stores it as the statement timeout
     * of the user connection, and replies with a bare Done.
     */
    private void doSetStatement(SetStatement setStmt) throws SQLException, PacketRWException, IOException {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Executing stmt = '%s'.", this, setStmt));

    	String n = setStmt.getParamName().toUpperCase();
    	String v = setStmt.getParamValue();

    	if (!SET_PARAM_NAMES.contains(n))
    	    throw new SQLException(String.format("%s: Unsupported set command: %s.", this, setStmt), "ERROR", 2002);

    	// A value of '30' sets 30, while '3.5' or 'abc' raises SQLException 2003; an unknown name
    	// has already raised 2002 before this point.
    	if ("COMMAND_TIMEOUT".equals(n)) {
            long l = -1L;

            try {
                l = Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new SQLException(String.format("%s: Invalid value '%s' in %s, only integer value is supported.", this, v, setStmt), "ERROR", 2003);
            }
    	    ((AJdbcConnection) jConn).getConnectionSettings().setStatementTimeout(l);
    	}

        PacketHeader ph = createPacketHeader();
        PacketWriter w = new PacketWriter(this, bos, ph, packetSize);
        Done done = new Done(this);
        done.setStatusFlag((short) 0);
        w.write(done);
        ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
        w.flush();
    }

    /**
     * Sends an unsupported-feature error to the client itself and returns the text the request log
     * records as the response.
     */
    private String doUnsupportedStatement(UnsupportedStatement uStmt) throws IOException {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Executing stmt = '%s'.", this, uStmt));
        SqlError e = new SqlError(SqlSeverity.ERROR, SqlCode.feature_not_supported, "Unsupported query.", String.valueOf(uStmt));
        sendErrorResponse(e);
        return "Unsupported query";
    }

    /**
     * Builds a fresh TABULAR header for every reply: length 8 (only the header), SPID 0, packet ID
     * 1 and no window. Status is left to callers, which set EOM before flushing.
     */
    private PacketHeader createPacketHeader() {
        PacketHeader ph = new PacketHeader();

        ph.setType(PacketHeader.Type.TABULAR);
        ph.setLength(new GenUShort((short) 8));
        ph.setSPID(new GenUShort((short) 0));
        ph.setPacketID(new GenUByte((byte) 1));
        ph.setWindow(GenNull.NULL);
        return ph;
    }

    /**
     * Writes an ErrorToken and a Done in one message, with number, state, class and line fixed at
     * 1 and empty server and procedure names. Packet write failures are only logged, but an
     * IOException escapes to the caller.
     */
    private void sendErrorResponse(Exception e) throws IOException {
    	LOG.error(e.getMessage());
    	if (LOG.isDebugEnabled())
            LOG.debug(String.format("Sending error '%s' to client.", e.getMessage()), e);

        try {
            PacketHeader ph = createPacketHeader();
            PacketWriter w = new PacketWriter(this, bos, ph, packetSize);

            ErrorToken error = new ErrorToken(this);

            error.setNumber(new GenLong(1));
            error.setState((byte) 1);
            error.setCls((byte) 1);
            // Message text is capped at 1000 characters: a 1500-character message sends only its
            // first 1000.
            error.setMsgText(new GenUSVarChar(e.getMessage().substring(0, Math.min(1000, e.getMessage().length()))));
            error.setServerName(new GenBVarChar(""));
            error.setProcName(new GenBVarChar(""));
            error.setLineNumer(new GenLong(1));
            w.write(error);

            Done done = new Done(this);
            done.setStatusFlag((short) 0);
            w.write(done);
    	    ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
            w.flush();
        } catch (PacketRWException ex) {
            LOG.error(String.format("%s failed sending error to client.", this), ex);
        }
    }

    /**
     * Builds DatasetMetaData from the result's metadata and writes it when asked, then writes one
     * Row token per result row, numbered from 1; each Row reads its values from rs using that
     * metadata.
     */
    private void sendResultSet(PacketWriter w, ResultSet rs, int fetchSize, boolean withMetadata) throws SQLException, PacketRWException, IOException {
        final DatasetMetaData dsMD = new DatasetMetaData(this, rs.getMetaData());

        if (withMetadata)
            w.write(dsMD);

        int rowNum = 0;

        while (rs.next()) {
            ++rowNum;
            Row row = new Row(this, dsMD, rs, rowNum);
            w.write(row);
        }
    }

    /**
     * Opens the user connection through the jdbc:norrirex driver with the login properties, then
     * sets the catalog to the login database and the schema to dbo.
     */
    private void initJConnection(Properties info) throws SQLException, IOException {
        final String svr = info.getProperty("Server");
        final String db = info.getProperty("Database");
        final String uid = info.getProperty("UID");
        // Present only after an SSPI login; the trace line shows which kind of credential was used
        // but masks its value.
        final String camPass = info.getProperty("cam_passport");
        final String url;

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: initConnection(server = %s, database = '%s', user = '%s', %s ='%s').",
                this, svr, db, uid, (camPass==null)? "password" : "cam_password", "*******"));

    	url = "jdbc:norrirex://"+svr+";";

    	if (LOG.isDebugEnabled())
            LOG.debug(String.format("%s: Connecting to '%s', user = '%s', database = '%s'.",
                this, url, uid, db));

    	jConn = DriverManager.getConnection(url, info);
    	// Catalog and schema are set after connecting, and the schema is always dbo.
    	jConn.setCatalog(jDatabaseName);
    	jConn.setSchema(DEFAULT_SCHEMA);
    }

    /**
     * Opens this session's private in-memory HSQLDB database, e.g. jdbc:hsqldb:mem:session_7 for
     * pid 7, so sessions never share catalog tables; ignore-case is switched on both in the URL
     * and by SET IGNORECASE.
     */
    private void initMdConnection() throws SQLException {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Connecting to catalog db.", this));

    	final String url = String.format("jdbc:hsqldb:mem:%s;close_result=true;shutdown=true;get_column_name=false;sql.ignore_case=true", mdDatabaseName);
    	final Properties mdInfo = new Properties();

    	// String.valueOf turns a null loginUser into the text 'null' rather than leaving the
    	// property unset.
    	mdInfo.setProperty("user", String.valueOf(loginUser));
    	mdConn = DriverManager.getConnection(url, mdInfo);
        mdConn.createStatement().execute("SET IGNORECASE TRUE");
    }

    /**
     * Runs the sys and information-schema scripts in the catalog database and mirrors the built-in
     * schemas into sqlCatalog. It then copies the databases, schemas, tables and columns of the
     * user connection into both the sys tables and sqlCatalog.
     */
    private void populateCatalog() throws SQLException {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Populating metadata schemas and creating catalog objects.", this));

        // Both scripts must run before the queries below read sys.schemas, sys.objects and
        // sys.columns.
        createMetadataSchema("sys".toLowerCase());
        createMetadataSchema("SQL_INFORMATION".toLowerCase());

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Creating catalog objects from %s/%s schemas.", this, "sys", "SQL_INFORMATION"));

        // Only schema ids up to 4 are read here; user schemas inserted later start at 5, so the
        // two sets never mix.
        try (PreparedStatement pStmt1 = mdConn.prepareStatement("select schema_id, name from sys.schemas where schema_id <= 4")) {
            try (PreparedStatement pStmt2 = mdConn.prepareStatement("select object_id, name from sys.objects where schema_id = ? and type in ('S', 'U', 'V') order by name")) {
                try (PreparedStatement pStmt3 = mdConn.prepareStatement("select name, system_type_id, max_length, precision, scale from sys.columns where object_id = ? order by column_id")) {
                    sqlCatalog = new SqlCatalog(jDatabaseName);

                    JdbcSchema<SqlColumn> jSchema = null;
                    SqlTable jTable;
                    int schema_id = -1, object_id = -1;
                    ResultSet rs1 = pStmt1.executeQuery();

                    while (rs1.next()) {
                        schema_id = rs1.getInt(1);

                        String schName = rs1.getString(2);

                        // INFORMATION_SCHEMA is exposed as SQL_INFORMATION, the name that
                        // createMetadataSchema and the check after the loop use.
                        schName = "INFORMATION_SCHEMA".equals(schName.toUpperCase()) ?
                            "SQL_INFORMATION" : schName;

                        jSchema = new JdbcSchema<SqlColumn>(sqlCatalog, schName);

                        jTable = null;
                        pStmt2.clearParameters();
                        pStmt2.setInt(1, schema_id);

                        ResultSet rs2 = pStmt2.executeQuery();

                        while (rs2.next()) {
                            object_id = rs2.getInt(1);
                            // Every built-in object is modelled as a TABLE, whatever its S, U or V
                            // type in sys.objects.
                            jTable = new SqlTable(jSchema, rs2.getString(2), "TABLE", object_id);
                            pStmt3.clearParameters();
                            pStmt3.setInt(1, object_id);

                            ResultSet rs3 = pStmt3.executeQuery();

                            while (rs3.next()) {
                                new SqlColumn(jTable, rs3.getString(1), SqlType.fromSystemTypeID(rs3.getInt(2)), rs3.getShort(3),
                                    rs3.getInt(4), rs3.getInt(5));
                            }
                            // A built-in object with no rows in sys.columns stops catalog
                            // building.
                            if (jTable.getColumns().size() == 0)
                                throw new SQLException(String.format("%s: No column found under table '%s.%s'.",
                                    this, jSchema.getName(), jTable.getName()));
                        }
                    }
                    // Both built-in schemas must now exist in sqlCatalog; otherwise the scripts
                    // did not create them.
                    if (sqlCatalog.getSchema("sys") == null || sqlCatalog.getSchema("SQL_INFORMATION") == null)
                        throw new SQLException(String.format("%s: Failed creating catalog objects from %s or %s schema.", this, "sys", "SQL_INFORMATION"));
                }
            }
        }

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Creating catalog objects and inserting metadata for user schemas.", this));

        try (PreparedStatement pStmt0 = mdConn.prepareStatement("insert into sys.databases (name, database_id, create_date, service_broker_guid, is_current_db) values ( ?, ?, current_timestamp, ?, ?)")) {
            try (PreparedStatement pStmt11 = mdConn.prepareStatement("insert into sys.schemas (schema_id, name) values (?, ?);")) {
                try (PreparedStatement pStmt2 = mdConn.prepareStatement("insert into sys.objects (object_id, name, schema_id, parent_object_id, type, type_desc, create_date, modify_date) values (?, ?, ?, 0, 'V', 'VIEW', current_timestamp, current_timestamp)")) {
                    try (PreparedStatement pStmt3 = mdConn.prepareStatement("insert into sys.columns ( object_id, name, column_id, system_type_id, user_type_id, max_length, precision, scale, collation_name, is_nullable, is_ansi_padded) values (?, ?, ?, ?, ?, ?, ?, ?, ?, true, ?)")) {
                        // The user connection lists its databases through SESSION.DATABASE, and
                        // each one becomes a sys.databases row.
                        PreparedStatement selectStmt = jConn.prepareStatement("SELECT DATABASE FROM SESSION.DATABASE");
                        ResultSet rs = selectStmt.executeQuery();
                        // Ids are pre-incremented, so the first user database gets 5 and the
                        // second 6; is_current_db is 1 only for the login database, matched
                        // case-insensitively.
                        int database_id = 4;

                        while (rs.next()) {
                            ++database_id;

                            pStmt0.clearParameters();
                            pStmt0.setString(1, rs.getString(1));
                            pStmt0.setInt(2, database_id);
                            pStmt0.setString(3, UUID.randomUUID().toString().toUpperCase());
                            pStmt0.setInt(4, jDatabaseName.equalsIgnoreCase(rs.getString(1)) ? 1 : 0);
                            pStmt0.addBatch();
                        }
                        // The batch runs only when at least one database row was added.
                        if(database_id > 4)
                            pStmt0.executeBatch();

                        DatabaseMetaData dbMD = jConn.getMetaData();
                        // Schema ids start after 4 and object ids after 600000001, each
                        // pre-incremented, so the first user schema is 5 and the first table is
                        // 600000002. The SESSION schema is skipped but still uses up a schema id.
                        int schema_id = 4, object_id = 600000001;

                        ResultSet rs1 = dbMD.getSchemas(null, null);

                        while (rs1.next()) {
                            ++schema_id;

                            String schName = rs1.getString("TABLE_SCHEM");

                            if (schName.equalsIgnoreCase("SESSION"))
                                continue;

                            JdbcSchema<SqlColumn> jSchema = new JdbcSchema<SqlColumn>(sqlCatalog, schName);

                            pStmt11.clearParameters();
                            pStmt11.setInt(1, schema_id);
                            pStmt11.setString(2, schName);
                            pStmt11.execute();

                            // Only objects of type TABLE are read, and each is registered as a
                            // view (V, VIEW) in sys.objects.
                            ResultSet rs2 = dbMD.getTables(null, schName, null, new String[] { "TABLE" });

                            while (rs2.next()) {
                                ++object_id;

                                String tblName = rs2.getString("TABLE_NAME");
                                SqlTable jTable = new SqlTable(jSchema, tblName, "TABLE", object_id);

                                if (!schName.equalsIgnoreCase("SESSION")) {
                                    pStmt2.clearParameters();
                                    pStmt2.setInt(1, object_id);
                                    pStmt2.setString(2, tblName);
                                    pStmt2.setInt(3, schema_id);
                                    pStmt2.execute();
                                }

                                ResultSet rs3 = dbMD.getColumns(null, schName, tblName, null);

                                int colNum = 0;
                                while (rs3.next()) {
                                    ++colNum;

                                    String colName = rs3.getString("COLUMN_NAME");
                                    // Each column's JDBC type, size and digits give a
                                    // JdbcDataType; from it, SqlType supplies the system type id,
                                    // which is stored as both system_type_id and user_type_id.
                                    JdbcDataType jdType = JdbcDataType.createDataType(rs3.getInt("DATA_TYPE"),
                                        rs3.getInt("COLUMN_SIZE"), rs3.getInt("DECIMAL_DIGITS"));
                                    SqlType sqlType = SqlType.fromJdbcType(jdType.getType());
                                    new SqlColumn(jTable, colName, jdType);

                                    if (!schName.equalsIgnoreCase("SESSION")) {
                                        pStmt3.clearParameters();
                                        pStmt3.setInt(1, object_id);
                                        pStmt3.setString(2, colName);
                                        pStmt3.setInt(3, colNum);
                                        pStmt3.setShort(4, sqlType.getSystemTypeID().shortValue());
                                        pStmt3.setInt(5, sqlType.getSystemTypeID().shortValue());
                                        // max_length is the declared precision for string types
                                        // and the SqlType's fixed length otherwise; precision and
                                        // scale are 0 when the type has none. String columns also
                                        // get a collation and is_ansi_padded true.
                                        pStmt3.setShort(6, (short) (jdType.isString() ? jdType.getPrecision() : sqlType.getMaxLength().intValue()));
                                        pStmt3.setShort(7, (short) (jdType.hasPrecision() ? jdType.getPrecision() : 0));
                                        pStmt3.setShort(8, (short) (jdType.hasScale() ? jdType.getScale() : 0));
                                        pStmt3.setString(9, jdType.isString() ? "SQL_Latin1_General_CP1_CS_AS" : null);
                                        pStmt3.setBoolean(10, jdType.isString());
                                        pStmt3.addBatch();
                                    }
                                }
                                // Each table's columns are sent as one batch, and only if it has
                                // any.
                                if (colNum > 0)
                                    pStmt3.executeBatch();
                            }
                        }

                        if (LOG.isTraceEnabled())
                            LOG.trace(String.format("%s: Finished creating catalog objects and inserting metadata for user schemas.", this));

                        mdConn.commit();
                    }
                }
            }
        } catch (SQLException ex) {
            // On any SQL failure a rollback is attempted, and the original error is wrapped with
            // the session name.
            try {
                mdConn.rollback();
            } catch (SQLException rollbackEx) {
                LOG.warn("Rollback failed while trying to populate sql_catalog data.", rollbackEx);
            }
            throw new SQLException(String.format("%s: Failed creating catalog objects and inserting metadata for user schemas; %s", this, ex.getMessage()), ex);
        }
    }

    /**
     * Loads <schemaName>.sql from beside this class, e.g. sys.sql, and runs its statements against
     * the catalog database through ServerUtil, replacing the current-database placeholder with
     * jDatabaseName.
     */
    private void createMetadataSchema(String schemaName) throws SQLException {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Initializing %s schema and inserting data.", this, schemaName));

        final Map<String,String> replacement = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // The key carries backslash escapes before its braces, @ and underscore, and ServerUtil
        // receives it in that form.
        replacement.put("\\{\\@CURRENT\\_DATABASE\\}", jDatabaseName);

        try (InputStream is = SqlSession.class.getResourceAsStream(schemaName+".sql")) {
            // A missing resource is reported as an SQLException, and every load or run failure is
            // rethrown with the schema name.
            if (is == null)
                throw new SQLException(String.format("%s: Could not load '%s.sql'.", this, schemaName));
            ServerUtil.executeQueries(mdConn, is, replacement);
        } catch (IOException ex) {
            throw new SQLException(String.format("%s: Could not load '%s.sql'; %s.", this, schemaName, ex.getMessage()), ex);
        } catch (SQLException ex) {
            throw new SQLException(String.format("%s: Failed initializing %s schema; %s", this, schemaName, ex.getMessage()), ex);
        }
    }

    /**
     * Fills in the columns of one table that has none yet. It finds the table's object_id in
     * sys.objects by schema and name, reads column metadata from the user connection, and adds
     * SqlColumns to the table along with matching sys.columns rows; failures become a FATAL
     * SqlError.
     */
    private void populateTableColumns(SqlTable jTable) throws SqlError {
        String errorMsg = String.format("Failed populating columns for table %s.", jTable);

        try (Statement stmt = mdConn.createStatement()) {
            try (PreparedStatement pStmt = mdConn.prepareStatement("select t.object_id from sys.objects as t join sys.schemas as s on (t.schema_id = s.schema_id) where s.name = ? and t.name = ?")) {
                try (PreparedStatement pStmt3 = mdConn.prepareStatement("insert into sys.columns ( object_id, name, column_id, system_type_id, user_type_id, max_length, precision, scale, collation_name, is_nullable, is_ansi_padded) values (?, ?, ?, ?, ?, ?, ?, ?, ?, true, ?)")) {
                        pStmt.setString(1, jTable.getSchema().getName());
                        pStmt.setString(2, jTable.getName());

                        ResultSet rs = pStmt.executeQuery();

                        int object_id = 0;

                        // A table absent from sys.objects cannot receive columns, so its absence
                        // is raised as an error.
                        if (!rs.next())
                            throw new SQLException(String.format("Table %s not found in sys.objects.", jTable));

                        object_id = rs.getInt(1);

                        DatabaseMetaData dbMD = jConn.getMetaData();

                        // Unlike populateCatalog, this lookup passes the catalog name as well as
                        // the schema and table.
                        try (ResultSet rs3 = dbMD.getColumns(sqlCatalog.getName(), jTable.getSchema().getName(), jTable.getName(), null)) {
                            int colNum = 0;

                            while (rs3.next()) {
                                ++colNum;

                                String colName = rs3.getString("COLUMN_NAME");
                                JdbcDataType jdType = JdbcDataType.createDataType(rs3.getInt("DATA_TYPE"),
                                    rs3.getInt("COLUMN_SIZE"), rs3.getInt("DECIMAL_DIGITS"));
                                SqlType sqlType = SqlType.fromJdbcType(jdType.getType());
                                new SqlColumn(jTable, colName, jdType);

                                pStmt3.clearParameters();
                                pStmt3.setInt(1, object_id);
                                pStmt3.setString(2, colName);
                                pStmt3.setInt(3, colNum);
                                pStmt3.setShort(4, sqlType.getSystemTypeID().shortValue());
                                pStmt3.setInt(5, sqlType.getSystemTypeID().shortValue());
                                pStmt3.setShort(6, (short) (jdType.isString() ? jdType.getPrecision() : sqlType.getMaxLength().intValue()));
                                pStmt3.setShort(7, (short) (jdType.hasPrecision() ? jdType.getPrecision() : 0));
                                pStmt3.setShort(8, (short) (jdType.hasScale() ? jdType.getScale() : 0));
                                pStmt3.setString(9, jdType.isString() ? "SQL_Latin1_General_CP1_CS_AS" : null);
                                pStmt3.setBoolean(10, jdType.isString());
                                pStmt3.addBatch();
                            }
                            if (colNum > 0)
                                pStmt3.executeBatch();
                        }

                        if (LOG.isTraceEnabled())
                            LOG.trace(String.format("%s: Finished creating user db schema objects for user datasource.", this));

                        mdConn.commit();
                }
            }
        } catch (SQLException ex) {
            try {
                mdConn.rollback();
            } catch (SQLException rollbackEx) {
                LOG.warn(String.format("Rollback failed while trying to populate columns for table %s.", jTable), rollbackEx);
            }
            throw new SqlError(ex, SqlSeverity.FATAL, SqlCode.internal_error, errorMsg, null);
        }
    }

    /**
     * Catalog queries are prepared on the in-memory database. Other queries are prepared on the
     * user connection, after each referenced table is resolved against sqlCatalog and any table
     * with no columns is populated first. The statement is closed on failure, so callers receive
     * it open only on success.
     */
    private PreparedStatement prepareStatement(SelectStatement selectStmt) throws SqlError {
        PreparedStatement jStmt = null;
        try {
            if (selectStmt.isCatalogQuery()) {
                jStmt = mdConn.prepareStatement(selectStmt.getQuery());
            } else {
                jStmt = jConn.prepareStatement(selectStmt.getQuery());

                for (Table tbl : SQLUtils.getRefTables(selectStmt.getSelectBody())) {
                    JdbcTable<?> jTbl = SQLUtils.getTable(sqlCatalog, jConn.getSchema(), tbl);

                    if (jTbl.getColumns().size() == 0)
                        populateTableColumns((SqlTable) sqlCatalog.getSchema(jTbl.getSchema().getName()).getTable(jTbl.getName()));
                }
            }
            return jStmt;
        } catch (SQLException e) {
            if (jStmt != null)
                try { jStmt.close(); } catch (SQLException ex) {
                    LOG.warn(String.format("%s: Failed closing statement", this), ex);
                }
            throw new SqlError(e, SqlSeverity.ERROR, SqlCode.internal_error, String.format("%s: Failed to prepare query: %s.", this, selectStmt.getQuery()), null);
        }
    }

    private ResultSet executeQuery(PreparedStatement jStmt, SelectStatement sqlSelectStmt) throws SqlError {
        try {
            ResultSet rst = jStmt.executeQuery();

            // The driver's result is wrapped with metadata derived from the parsed SELECT, so the
            // column names and types sent to the client come from the query rather than from the
            // driver.
            return new J2JResultSet(null, rst, getResultSetMetaData(sqlSelectStmt.getSelectBody()));
        } catch (SQLException ex) {
            throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.internal_error, String.format("%s: Failed executing %s.", this, sqlSelectStmt), null);
        }
    }

    /**
     * For a UNION or other set operation, the first branch's select list supplies the columns.
     * After normalize, each item must be an aliased expression item, and its alias becomes the
     * column name.
     */
    private ResultSetMetaData getResultSetMetaData(SelectBody sBody) throws SQLException {
        if (sBody instanceof SetOperationList)
            return getResultSetMetaData(((SetOperationList) sBody).getSelects().get(0));

        PlainSelect ps = (PlainSelect) sBody;

        (new SelectParser()).normalize(ps, sqlCatalog);

        List<SqlColumn> jColumns = new ArrayList<>();

        for (SelectItem si : ps.getSelectItems()) {
            SelectExpressionItem sei = (SelectExpressionItem) si;
            String aliasName = sei.getAlias().getName();
            Expression expr = SQLUtils.trimParenthesis(sei.getExpression());
            SqlColumn jColumn = null;

            // A plain column keeps its resolved JDBC type; any other expression uses the type
            // SQLUtils derives, or VARCHAR(MAX) when none can be derived.
            if (expr instanceof Column) {
                Column col = (Column) expr;

                jColumn = new SqlColumn(null, aliasName, col.getJdbcDataType());
            } else {
                JdbcDataType jDt = SQLUtils.getJdbcDataType(sei.getExpression());

                jColumn = new SqlColumn(null, aliasName, (jDt == null) ? JdbcDataType.DT_VARCHAR_MAX : jDt);
            }
            jColumns.add(jColumn);
        }

        return new JdbcResultSetMetaData(jColumns);
    }

    /**
     * State turns FINAL only when this call actually closes the socket; a close failure is logged.
     */
    private void closeSocket() {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing socket.", this));

        try {
            if (!socket.isClosed()) {
                socket.close();
                state = State.FINAL;
            }
        } catch (IOException e) {
            LOG.error(String.format("%s: Failed closing socket.", this), e);
        }
    }

    /**
     * Closes the user connection, then the catalog connection; each failure is logged and does not
     * stop the other.
     */
    private void closeConnections() {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing connections.", this));

        try {
            if (jConn  != null && !jConn.isClosed())
                jConn.close();
        } catch (SQLException e) {
            LOG.error(String.format("%s: Failed closing connection to user db.", this), e);
        }

        try {
            if (mdConn  != null && !mdConn.isClosed())
                mdConn.close();
        } catch (SQLException e) {
            LOG.error(String.format("%s: Failed closing connection to metadata db.", this), e);
        }
    }

    /**
     * Closes and forgets one named statement; an unknown name raises invalid_sql_statement_name
     * through getStmtWrapper.
     */
    private void closeStatement(String stmtName) throws SqlError {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing statement, stmtName = '%s'.", this, stmtName));

        try {
            StatementWrapper stmtWrap = getStmtWrapper(stmtName);

            if (stmtWrap.jStmt != null)
                stmtWrap.jStmt.close();
            stmtMap.remove(stmtName);
        } catch (SQLException ex) {
            throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.data_exception,
                String.format("%s: Failed closing prepared statement '%s'.", this, stmtName), null);
        }
    }

    /**
     * The unnamed statement is stored under the empty name, and its absence is not an error here.
     */
    private void closeStatement() throws SqlError {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing unnamed statement implicitly.", this));

        try {
            StatementWrapper stmtWrap = stmtMap.get("");

            if (stmtWrap != null) {
                if (stmtWrap.jStmt != null)
                    stmtWrap.jStmt.close();
                stmtMap.remove("");
            }
        } catch (SQLException ex) {
            throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.data_exception,
                String.format("%s: Failed closing unnamed prepared statement implicitly.", this), null);
        }
    }

    /**
     * Closes each named statement and then the unnamed one, logging each failure separately.
     */
    private void closeAllStatements() {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing all statements.", this));

        for (String n : stmtMap.keySet())
            try {
                closeStatement(n);
            } catch (SqlError e) {
                LOG.error(String.format("%s: Failed closing statement '%s'.", this, n), e);
            }

        try {
            closeStatement();
        } catch (SqlError e) {
            LOG.error(String.format("%s: Failed closing unnamed statement.", this), e);
        }
    }

    /**
     * Closes and forgets one named portal's result set; an unknown name raises invalid_cursor_name
     * through getPortalWrapper.
     */
    private void closePortal(String portalName) throws SqlError {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing portal, portalName = '%s'.", this, portalName));

        try {
            PortalWrapper portalWrap = getPortalWrapper(portalName);

            if (portalWrap.jRst != null)
                portalWrap.jRst.close();
            portalMap.remove(portalName);
        } catch (SQLException ex) {
            throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.data_exception,
                String.format("%s: Failed closing portal '%s'.", this, portalName), null);
        }
    }

    /**
     * The unnamed portal lives under the empty name, and its absence is not an error here.
     */
    private void closePortal() throws SqlError {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing unnamed portal implicitly.", this));

        try {
            PortalWrapper portalWrap = portalMap.get("");

            if (portalWrap != null) {
                if (portalWrap.jRst != null)
                    portalWrap.jRst.close();
                portalMap.remove("");
            }
        } catch (SQLException ex) {
            throw new SqlError(ex, SqlSeverity.ERROR, SqlCode.data_exception,
                String.format("%s: Failed closing unnamed portal implicitly.", this), null);
        }
    }

    /**
     * Closes each named portal and then the unnamed one, logging each failure separately.
     */
    private void closeAllPortals() {
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("%s: Closing all portals.", this));

        for (String n : portalMap.keySet())
            try {
                closePortal(n);
            } catch (SqlError e) {
                LOG.error(String.format("%s: Failed closing portal '%s'.", this, n), e);
            }

        try {
            closePortal();
        } catch (SqlError e) {
            LOG.error(String.format("%s: Failed closing unnamed portal.", this), e);
        }
    }

    /**
     * Closes the socket first, then portals, statements and connections, and always ends in FINAL;
     * the constructor, prelogin and login call it when they fail.
     */
    void close() {
        closeSocket();
        closeAllPortals();
        closeAllStatements();
        closeConnections();
        state = State.FINAL;
    }

    /**
     * Names compare case-insensitively because stmtMap uses CASE_INSENSITIVE_ORDER.
     */
    private StatementWrapper getStmtWrapper(String stmtName) throws SqlError {
        StatementWrapper stmtWrap = stmtMap.get(stmtName);

        if (stmtWrap == null)
            throw new SqlError(SqlSeverity.ERROR, SqlCode.invalid_sql_statement_name,
                String.format("%s: Invalid prepared statement name '%s'.", this, stmtName), null);
        return stmtWrap;
    }

    private PortalWrapper getPortalWrapper(String portalName) throws SqlError {
        PortalWrapper portalWrap = portalMap.get(portalName);

        if (portalWrap == null)
            throw new SqlError(SqlSeverity.ERROR, SqlCode.invalid_cursor_name,
                String.format("%s: Invalid portal name '%s'.", this, portalName), null);
        return portalWrap;
    }

    /**
     * For pid 7 this returns 'SqlSession$7', the prefix of every log and error message from this
     * session.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName()+"$"+pid;
    }

    /**
     * Pairs a statement name with its parsed statement and a JDBC statement; closeStatement closes
     * jStmt only when it is set.
     */
    private class StatementWrapper {
        private String stmtName;
        private AStatement aStmt;
        private PreparedStatement jStmt;

        private StatementWrapper(String stmtName, AStatement aStmt, SqlType[] paramTypes)
            throws SqlError, IOException {
            this.stmtName = stmtName;
            this.aStmt = aStmt;
        }

        @Override
        public String toString() {
            return String.format("%s{stmtName = %s, sqlStmt = %s}", getClass().getSimpleName(), stmtName, aStmt);
        }
    }

    /**
     * Binds a statement to parameter values and an open result set.
     */
    private class PortalWrapper {
        private StatementWrapper stmtWrapper;
        private String portalName;
        private String[] paramValues;
        private ResultSet jRst;

        private PortalWrapper(StatementWrapper stmtWrapper, String name, String[] paramValues) throws SqlError, SQLException {
            this.stmtWrapper = stmtWrapper;
            this.portalName = name;

            // A null parameter array is kept as an empty one, so toString prints [].
            this.paramValues = (paramValues == null) ? new String[0] : paramValues;
        }

        @Override
        public String toString() {
            return String.format("%s{stmtName = %s, portalName = %s, paramValue = %s}",
                getClass().getSimpleName(), stmtWrapper.stmtName, portalName, Arrays.asList(paramValues));
        }
    }
}

/*
 * Serves one client connection of a tabular wire protocol, from the first pre-login packet to
 * shutdown. The producer thread runs pre-login (optionally tunnelling a TLS handshake inside
 * pre-login packets) and login, either by password or by Kerberos/SPNEGO single sign-on that
 * trades the delegated credential for a gateway passport cookie. It then keeps reading SQL batch,
 * RPC and attention packets into a queue. The consumer thread takes requests from that queue and
 * runs SELECT and SET statements or procedure calls, writing tabular responses. User queries go to
 * a backend JDBC connection, and catalog queries go to a per-session in-memory HSQLDB database
 * filled at login. The state field gates which packet types are accepted, and close() is the
 * shared shutdown path that ends both loops.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.J2JResultSet;
import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.cognos.CognosDataSourceConfiguration;
import com.norrirex.server.ASession;
import com.norrirex.server.AStatement;
import com.norrirex.server.SelectStatement;
import com.norrirex.server.ServerUtil;
import com.norrirex.server.SetStatement;
import com.norrirex.server.StatementParser;
import com.norrirex.server.sql.lang.Encryption;
import com.norrirex.server.sql.lang.EnumValueLookupException;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenNull;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenULong;
import com.norrirex.server.sql.lang.GenULongLong;
import com.norrirex.server.sql.lang.GenUSVarByte;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketHeader;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;
import com.norrirex.server.sql.lang.PacketWriter;
import com.norrirex.server.sql.lang.SqlBit;
import com.norrirex.server.sql.lang.SqlInt;
import com.norrirex.server.sql.lang.TypeInfo;
import com.norrirex.server.sql.message.AbstractDone;
import com.norrirex.server.sql.message.Attention;
import com.norrirex.server.sql.message.ColMetaData;
import com.norrirex.server.sql.message.Done;
import com.norrirex.server.sql.message.DoneProc;
import com.norrirex.server.sql.message.EnvChange;
import com.norrirex.server.sql.message.ErrorStream;
import com.norrirex.server.sql.message.Login7;
import com.norrirex.server.sql.message.LoginAck;
import com.norrirex.server.sql.message.PreLogin;
import com.norrirex.server.sql.message.RPC;
import com.norrirex.server.sql.message.ReturnStatus;
import com.norrirex.server.sql.message.ReturnValue;
import com.norrirex.server.sql.message.Row;
import com.norrirex.server.sql.message.SSPI;
import com.norrirex.server.sql.message.SqlBatch;
import com.norrirex.server.sql.message.Token;
import com.norrirex.util.HttpClientUtil;
import com.norrirex.util.PerformanceLogger;
import com.sun.security.jgss.GSSUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.create.table.ColDataType;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;
import org.hsqldb.jdbcDriver;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * One instance per accepted socket; the constructor only wraps the socket, and start() must be
 * called to run the protocol.
 */
public class SqlSession extends ASession {

	/**
	 * Within this class the state moves from INITIAL through SSL_NEG (only when encrypting) to
	 * LOGIN_READY, through SPNEGO_NEG for integrated security, to LOGGED_IN, and any close() sets
	 * FINAL.
	 */
	public static enum State {
		INITIAL, SSL_NEG, LOGIN_READY, SPNEGO_NEG, FED_AUTH_READY, LOGGED_IN, CLIENT_REQ_EXEC, ROUTING_COMPLETED, FINAL
	}

	private static final Logger LOG = Logger.getLogger(SqlSession.class);
	private static final PerformanceLogger SESSION_LOG = PerformanceLogger.getLogger("session");
	private static final PerformanceLogger REQUEST_LOG = PerformanceLogger.getLogger("request");
	private static final PerformanceLogger SOCKET_LOG = PerformanceLogger.getLogger("socket");
	private static final PerformanceLogger CONNECTION_LOG = PerformanceLogger.getLogger("connection");
	private static final PerformanceLogger STATEMENT_LOG = PerformanceLogger.getLogger("statement");
	private static final PerformanceLogger RESULTSET_LOG = PerformanceLogger.getLogger("resultset");

	/**
	 * Allowed incoming packet types per state, used by checkMessageType. Only four states have an
	 * entry; the callers reach the check in INITIAL, LOGIN_READY, SPNEGO_NEG and LOGGED_IN
	 * respectively.
	 */
	private static final Map<State, Set<PacketHeader.Type>> validMessageTypes;
	static {
		// Loading both driver classes registers them with DriverManager. initJConnection depends
		// on the jdbc:norrirex URL and initMdConnection on the jdbc:hsqldb URL. Failing here makes
		// the whole class unusable rather than failing at the first login.
		try {
			Class.forName(JdbcDriver.class.getName());
			Class.forName(jdbcDriver.class.getName());
		} catch (ClassNotFoundException ex) {
			throw new ExceptionInInitializerError(ex);
		}

		// Each set is wrapped unmodifiable so a caller of checkMessageType cannot widen what a
		// state accepts.
		validMessageTypes = new HashMap<>();
		validMessageTypes.put(State.INITIAL, Collections
				.unmodifiableSet(new HashSet<>(Arrays.asList(new PacketHeader.Type[] { PacketHeader.Type.PRE_LOGIN }))));
		validMessageTypes.put(State.LOGIN_READY, Collections
				.unmodifiableSet(new HashSet<>(Arrays.asList(new PacketHeader.Type[] { PacketHeader.Type.TDS7_LOGIN }))));
		validMessageTypes.put(State.SPNEGO_NEG,
				Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new PacketHeader.Type[] { PacketHeader.Type.SSPI }))));
		validMessageTypes.put(State.LOGGED_IN, Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
				new PacketHeader.Type[] { PacketHeader.Type.SQL_BATCH, PacketHeader.Type.RPC, PacketHeader.Type.ATTENTION }))));
	}

	/**
	 * Fired by the producer thread for every queued request; a statement wrapper is registered
	 * only while it executes, so an attention packet can cancel the JDBC statement that is running
	 * at that moment.
	 */
	private static interface RequestEventListener {
		void newRequest(PacketDataReader r);
	}

	private static final String DEFAULT_SCHEMA = "dbo";
	/**
	 * Unwraps a whole-query sp_executesql call: for exec sp_executesql N'select ''x''' group 1 is
	 * select ''x'', and doSqlBatch then turns the doubled quotes into single ones. A query that
	 * does not end with the closing quote does not match and is parsed as is.
	 */
	private static final Pattern EXECUTE_SP_EXECUTESQL_P = Pattern.compile("^(?:exec(?:ute)?\\s+sp_executesql\\s*N?')(.*)'$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Public and mutable; keys compare case-insensitively, so lookups with any casing hit the same
	 * entry.
	 */
	public static final Map<String, Expression> DB_PROPS;
	static {
		DB_PROPS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		DB_PROPS.put("SQLCHARSET", new LongValue(1L));
		DB_PROPS.put("COLLATION", new StringValue("'SQL_Latin1_General_CP1_CI_AS'"));
	}

	private final SqlServer sqlServer;
	/**
	 * Stamped into every response header and exposed to queries as the SPID user value after
	 * login.
	 */
	private final short spid;
	private SqlSocket socket;
	/**
	 * Set during pre-login: true whenever the server has an SSL socket factory and the client's
	 * option is accepted, which moves the session into SSL_NEG.
	 */
	private boolean encryptConnection;
	/**
	 * Read in the loop conditions of both worker threads; close() setting FINAL is what makes the
	 * consumer loop exit.
	 */
	private State state;
	private String loginUser;
	/**
	 * Backend data connection, opened in doLogin only after authentication succeeds; null before
	 * that.
	 */
	private Connection jConn;
	private String jDatabaseName;
	/**
	 * Per-session in-memory HSQLDB connection that holds the sys and SQL_INFORMATION metadata
	 * tables and the procedures called by RPC.
	 */
	private Connection mdConn;
	/**
	 * Taken from toString(), which includes this object's identity hash, so sessions normally get
	 * separate in-memory databases.
	 */
	private final String mdDatabaseName;
	private SqlCatalog sqlCatalog;

	/**
	 * Producer adds, consumer polls; an attention packet clears the requests still waiting before
	 * it is itself queued.
	 */
	private final BlockingQueue<PacketDataReader> requestQueue = new LinkedBlockingQueue<>();

	/**
	 * Starts at 4096 and may only grow during login, when it becomes the larger of this and the
	 * client's requested size.
	 */
	private int packetSize = 4096;
	private String appName = null;
	/**
	 * Seeded from the server properties in the constructor; SPID is added once login completes.
	 */
	public final Map<String, Expression> userValues = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private int stmtSeq = 0;
	/**
	 * Statements prepared through sp_prepexec, keyed by the handle returned to the client.
	 */
	private Map<SqlInt, PreparedStatementWrapper> handleMap = new HashMap<>();
	/**
	 * Last issued prepared-statement handle; the object also serves as the lock for numbering, so
	 * the first handle is 1.
	 */
	private SqlInt handleSeq = new SqlInt(0);
	/**
	 * Holds the wrappers whose statements are executing; each executor adds its wrapper on entry
	 * and removes it in a finally block.
	 */
	private List<RequestEventListener> reqListeners = new ArrayList<>();

	/**
	 * The socket has not been read yet; the protocol only begins in start(). Any IOException while
	 * wrapping the socket closes the session at once.
	 */
	public SqlSession(SqlServer sqlServer, short spid, Socket socket) {
		this.sqlServer = sqlServer;
		this.spid = spid;
		// Assigned first so that log lines and the catalog database name are fixed for the whole
		// session.
		this.mdDatabaseName = toString();
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("%s: Started, remote address = %s.", this, socket.getRemoteSocketAddress()));
		}

		try {
			this.socket = new SqlSocket(this, socket);
			this.state = State.INITIAL;
			// Copies the entries into this session's map, so values added later, such as SPID, do
			// not reach the shared server properties.
			this.userValues.putAll(SqlServer.SERVER_PROPS);

			if (SESSION_LOG.isEnabled()) {
				SESSION_LOG.log(this, new Timestamp(System.currentTimeMillis()), null, this.socket.getSocket(),
						this.socket.getSocket().getRemoteSocketAddress().toString());
			}

			if (SOCKET_LOG.isEnabled()) {
				SOCKET_LOG.log(this, this.socket.getSocket(), this.socket.getSocket().getRemoteSocketAddress().toString(),
						new Timestamp(System.currentTimeMillis()), null);
			}
		} catch (IOException ex) {
			LOG.error(String.format("%s: Failed getting input or output stream.", this), ex);
			close();
		}
	}

	public String getAppName() {
		return appName;
	}

	public Map<String, Expression> getUserValues() {
		return userValues;
	}

	short getSpid() {
		return spid;
	}

	public SqlSocket getSqlSocket() {
		return socket;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public GenBVarChar getServerName() {
		return sqlServer.getName();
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
	 * Enables TCP keepalive (a failure here is only logged) and then starts two threads: a
	 * consumer that executes requests and a producer that performs pre-login, login and packet
	 * reading. Both threads end in close(), which is idempotent.
	 */
	public void start() {
		try {
			try {
				socket.getSocket().setKeepAlive(true);
			} catch (SocketException ex) {
				LOG.warn(String.format("%s: Failed to set keepalive.", this), ex);
			}

			// Any exception while resetting the state closes the session before either thread
			// exists.
			this.state = State.INITIAL;
		} catch (Exception ex) {
			LOG.error(String.format("%s: Failed to start session.", this), ex);
			close();
			return;
		}

		// Consumer thread: runs until the state becomes FINAL, taking one request at a time in
		// arrival order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(toString() + "_consumer");
				PacketDataReader request = null;
				PacketHeader.Type reqType = null;
				try {
					while (!State.FINAL.equals(state)) {
						try {
							// The 500 ms timeout lets the loop re-check the state, so it stops
							// within about half a second of close().
							request = requestQueue.poll(500, TimeUnit.MILLISECONDS);
							if (request == null) {
								continue;
							}
							// Requests are dispatched by their concrete class; the producer only
							// queues these three kinds.
							if (request instanceof SqlBatch) {
								reqType = PacketHeader.Type.SQL_BATCH;
								doSqlBatch((SqlBatch) request);
							} else if (request instanceof RPC) {
								reqType = PacketHeader.Type.RPC;
								doRPC((RPC) request);
							} else if (request instanceof Attention) {
								reqType = PacketHeader.Type.ATTENTION;
								doAttention((Attention) request);
							}
						} catch (InterruptedException ex) {
						} catch (SQLException | PacketRWException ex) {
							// A failed request is answered with a query-execution error and the
							// loop continues; only I/O and unexpected exceptions end the session.
							logRespondException(reqType, ex);
							sendError(ErrorStream.getInstance(SqlSession.this, ErrorStream.Number.QUERY_EXECUTION_FAILED));
						}

					}
				} catch (IOException ex) {
					// A network failure ends the session; the request type falls back to SQL_BATCH
					// for the log line when no request was seen.
					logRespondException((reqType == null ? PacketHeader.Type.SQL_BATCH : reqType), ex);
					sendError(ErrorStream.getInstance(SqlSession.this, ErrorStream.Number.NETWORK_FATAL_ERROR, ex.getMessage(), ""));
				} catch (Exception ex) {
					logUncheckedException(ex);
				} finally {
					close();
				}
			}
		}).start();

		// Producer thread: login runs on this thread, so the consumer sees requests only after the
		// state has reached LOGGED_IN.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(toString() + "_producer");
				PacketReader r = null;
				PacketHeader ph = null;
				try {
					// doPreLogin sets LOGIN_READY only on success, so the login step below is
					// skipped after any pre-login failure.
					if (isAlive()) {
						doPreLogin();
					}

					// doLogin sets LOGGED_IN only after the catalog is built, so a failed login
					// never enters the read loop below.
					if (State.LOGIN_READY.equals(state) && isAlive()) {
						doLogin();
					}

					while (State.LOGGED_IN.equals(state)) {
						try {
							if (!isAlive()) {
								return;
							}

							r = new PacketReader(SqlSession.this);
							ph = r.getHeader();
							// The else branch below throws for any other type, so an unexpected
							// packet becomes a protocol error reply rather than a queued request.
							checkMessageType(r.getHeader().getType());
							PacketDataReader pdr = null;
							if (PacketHeader.Type.SQL_BATCH.equals(ph.getType())) {
								pdr = r.read(new SqlBatch(SqlSession.this));
							} else if (PacketHeader.Type.RPC.equals(ph.getType())) {
								pdr = r.read(new RPC(SqlSession.this));
							} else if (PacketHeader.Type.ATTENTION.equals(ph.getType())) {
								pdr = r.read(new Attention(SqlSession.this));
								// Clearing before queueing drops requests not yet started, so the
								// attention reply follows the statement being cancelled instead of
								// waiting behind the dropped ones.
								requestQueue.clear();
							} else {
								throw new PacketRWException("Unexpected %s.%s %s.", PacketHeader.class.getSimpleName(),
										PacketHeader.Type.class.getSimpleName(), ph.getType());
							}
							// Listeners are told after queueing; for an attention packet this
							// cancels the statement the consumer is running.
							requestQueue.add(pdr);
							for (RequestEventListener l : reqListeners) {
								l.newRequest(pdr);
							}
						} catch (PacketRWException ex) {
							// A malformed packet is answered with an incorrect-TDS error and
							// reading continues with the next packet.
							logRequestException(ph.getType(), ex);
							sendError(ErrorStream.getInstance(SqlSession.this, ErrorStream.Number.INCORRECT_INCOMING_TDS));
						}
					}
				} catch (IOException ex) {
					logRequestException((ph == null ? PacketHeader.Type.SQL_BATCH : ph.getType()), ex);
					sendError(ErrorStream.getInstance(SqlSession.this, ErrorStream.Number.NETWORK_FATAL_ERROR, ex.getMessage(), ""));
				} catch (Exception ex) {
					logUncheckedException(ex);
				} finally {
					close();
				}
			}
		}).start();
	}

	/**
	 * Reads the client PRELOGIN, answers with the server version and the chosen encryption, and,
	 * when encrypting, relays the TLS handshake inside PRELOGIN packets before enabling TLS on the
	 * socket. Every failure closes the session and leaves the state unchanged, so the producer
	 * skips login.
	 */
	private void doPreLogin() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: %s.", this, "doPreLogin"));
		}
		PacketReader r = null;
		PreLogin inPreLogin = null;
		PacketHeader.Type reqType = null;
		try {
			r = new PacketReader(SqlSession.this);
			reqType = r.getHeader().getType();
			// A first packet of any other type closes the connection without a reply.
			if (!checkMessageType(reqType)) {
				close();
				return;
			}
			inPreLogin = r.read(new PreLogin(SqlSession.this));
		} catch (PacketRWException ex) {
			logRequestException(reqType, ex);
			close();
			return;
		} catch (Exception ex) {
			logUncheckedException(ex);
			close();
			return;
		}

		PacketWriter w = null;
		PreLogin outPreLogin = null;
		try {
			// The header starts as NORMAL; its status is switched to EOM only after all tokens are
			// written, just before flush.
			PacketHeader outHeader = createResponsePacketHeader();
			outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.NORMAL.getValue()));

			w = new PacketWriter(this, outHeader);

			outPreLogin = new PreLogin(SqlSession.this);
			outPreLogin.setMajorVersion(SqlServer.MAJOR_VERISON);
			outPreLogin.setMinorVersion(SqlServer.MINOR_VERISON);
			outPreLogin.setBuild(SqlServer.BUILD);
			outPreLogin.setSubBuild(SqlServer.SUB_BUILD);

			// Without a server SSL factory, OFF, ON and NOT_SUP all get NOT_SUP back and the
			// session stays plain; the requiring and client-certificate options are rejected.
			if (sqlServer.getSslSocketFactory() == null) {
				// not supporting SSL
				switch (inPreLogin.getEncryption()) {
				case ENCRYPT_OFF:
				case ENCRYPT_ON:
				case ENCRYPT_NOT_SUP:
					outPreLogin.setEncryption(Encryption.ENCRYPT_NOT_SUP);
					encryptConnection = false;
					break;
				// The exception is thrown before the reply is written, so the client gets no
				// PRELOGIN answer and the outer catch closes the session.
				default:
					outPreLogin.setEncryption(Encryption.ENCRYPT_NOT_SUP);
					throw new PacketRWException("Cannot support client encryption option %s when server encryption is set to %s",
							inPreLogin.getEncryption(), Encryption.ENCRYPT_NOT_SUP);
				}
			} else {
				// supporting SSL
				switch (inPreLogin.getEncryption()) {
				// With SSL available the reply is never OFF: a client offering OFF gets REQ, and
				// ON, REQ and the client-certificate options get ON. For example, ENCRYPT_OFF from
				// the client yields ENCRYPT_REQ and state SSL_NEG.
				case ENCRYPT_OFF:
				case ENCRYPT_CLIENT_CERT_OFF:
					outPreLogin.setEncryption(Encryption.ENCRYPT_REQ);
					break;
				case ENCRYPT_ON:
				case ENCRYPT_REQ:
				case ENCRYPT_CLIENT_CERT_ON:
				case ENCRYPT_CLIENT_CERT_REQ:
					outPreLogin.setEncryption(Encryption.ENCRYPT_ON);
					break;
				default:
					outPreLogin.setEncryption(Encryption.ENCRYPT_REQ);
					throw new PacketRWException("Cannot support client encryption option %s when server encryption is set to %s",
							inPreLogin.getEncryption(), Encryption.ENCRYPT_NOT_SUP);
				}
				// Reached only by the two accepting branches above, since the default branch
				// throws.
				encryptConnection = true;
			}

			// A single zero byte is the instance option sent back to every client.
			outPreLogin.setInstValidity(new byte[] { (byte) 0x00 });
			outPreLogin.setMars(SqlServer.MARS);
			// The fed-auth option is answered with zero only when the client included it, and left
			// out otherwise.
			outPreLogin.setFedAuthRequired(inPreLogin.getFedAuthRequired() == null ? null : new GenUByte((byte) 0));
			outPreLogin.setNonce(null);

			w.write(outPreLogin);

			outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
			w.flush();

			// The state change is made only after the reply is flushed, so the TLS step below runs
			// only once the client has read the chosen encryption.
			if (encryptConnection) {
				state = State.SSL_NEG;
			}
		} catch (PacketRWException | IOException ex) {
			logRespondException(reqType, ex);
			close();
			return;
		} catch (Exception ex) {
			logUncheckedException(ex);
			close();
			return;
		}

		if (State.SSL_NEG.equals(state)) {
			try {
				socket.startTlsTunnel();

				// Each loop round carries one piece of the TLS handshake: as long as the next byte
				// on the socket is the PRE_LOGIN type, the packet payload goes to the TLS engine
				// and its output goes back in a new PRELOGIN packet. The first packet of another
				// type, normally LOGIN7, ends the loop.
				while (PacketHeader.Type.PRE_LOGIN.getValue().intValue() == (socket.peekFirstByte() & 0xff)) {
					r = new PacketReader(SqlSession.this);
					inPreLogin = r.read(new PreLogin(SqlSession.this));

					byte[] tlsRep = socket.tlsExchange(inPreLogin.getSslPayload());

					// Built by hand because the handshake replies must carry the PRE_LOGIN type,
					// while createResponsePacketHeader always uses TABULAR.
					PacketHeader outHeader = new PacketHeader();
					outHeader.setType(PacketHeader.Type.PRE_LOGIN);
					outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.NORMAL.getValue()));
					outHeader.setLength(new GenUShort((short) 8));
					outHeader.setSPID(new GenUShort(spid));
					outHeader.setPacketID(new GenUByte((byte) 0x01));
					outHeader.setWindow(GenNull.NULL);
					w = new PacketWriter(this, outHeader);

					outPreLogin = new PreLogin(SqlSession.this);
					outPreLogin.setSslPayload(tlsRep);

					w.write(outPreLogin);

					outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
					w.flush();
				}

				// From here on, socket traffic is encrypted, so the login packet with its password
				// is read over TLS.
				socket.setTlsEnabled(true);
			} catch (IOException ex) {
				logRequestException(reqType, ex);
				close();
				return;
			} catch (Exception ex) {
				logUncheckedException(ex);
				close();
				return;
			}
		}

		// Reached only if no branch above returned, which the producer uses as the signal to
		// proceed to login.
		state = State.LOGIN_READY;
	}

	/**
	 * Reads LOGIN7, authenticates either by SSPI single sign-on or by user name and password,
	 * opens the backend connection, acknowledges the login, and then builds the catalog. The
	 * acknowledgement is flushed before the catalog exists, so a catalog failure reaches the
	 * client as a separate post-login error after LoginAck. Every failure closes the session.
	 */
	private void doLogin() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: %s.", this, "doLogin"));
		}
		final Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		final int stmtId = stmtSeq++;
		PacketReader r = null;
		Login7 login7 = null;
		PacketHeader.Type reqType = null;
		try {
			r = new PacketReader(SqlSession.this);
			reqType = r.getHeader().getType();
			if (!checkMessageType(reqType)) {
				close();
				return;
			}
			login7 = r.read(new Login7(SqlSession.this));
			appName = login7.getAppName();
		} catch (PacketRWException | IOException ex) {
			logRequestException(reqType, ex);
			close();
			return;
		} catch (Exception ex) {
			logUncheckedException(ex);
			close();
			return;
		}

		// Carries the connection settings to initJConnection: Server, UID and Database always,
		// plus either PWD or cam_passport.
		final Properties info = new Properties();
		// Uses the first configured server; this line is outside every try block, so an empty
		// server list fails in the producer thread's generic catch, which closes the session.
		info.setProperty("Server",
				JdbcDataSourceConfiguration.getInstance().getServers().get(0).getName());
		String domain = null;
		// Integrated security moves the state to SPNEGO_NEG so that sspiAuthenticate accepts the
		// follow-up SSPI packets.
		if (login7.intSecurity()) {
			state = State.SPNEGO_NEG;

			byte[] sspiData = login7.getSSPI();
			SSPIResult result = sspiAuthenticate(sspiData, reqType);
			if (result == null || result.gssContext == null) {
				close();
				return;
			}

			loginUser = result.clientName;
			// Kerberos can succeed while the gateway exchange fails; without a passport the login
			// is refused with the client name in the message.
			if (result.camPass == null) {
				ErrorStream es = ErrorStream.getInstance(this, ErrorStream.Number.LOGIN_FAILED,
						(domain == null ? "" : domain + "\\") + loginUser);
				LOG.error(String.format("%s: %s", this, es.getMsgText()));
				sendError(es);
				close();
				return;
			}

			info.setProperty("cam_passport", result.camPass);
		} else {
			// Password logins are passed straight to the backend; this code does not check the
			// password itself.
			loginUser = login7.getUserName().trim();
			info.setProperty("PWD", new String(login7.getPassword()));
		}

		try {
			// An absent or empty initial database falls back to the login name; for example, user
			// u1 with no database gets database u1.
			jDatabaseName = login7.getInitDatabase() == null || login7.getInitDatabase().length() == 0 ? loginUser
					: login7.getInitDatabase();
			info.setProperty("Server",
					JdbcDataSourceConfiguration.getInstance().getServers().get(0).getName());
			info.setProperty("UID", loginUser);
			info.setProperty("Database", jDatabaseName);
			initJConnection(info);
		} catch (SQLException ex) {
			ErrorStream es = ErrorStream.getInstance(this, ErrorStream.Number.LOGIN_FAILED,
					(domain == null ? "" : domain + "\\") + loginUser);
			logError(es.toString(), ex);
			sendError(es);
			close();
			return;
		} catch (Exception ex) {
			logUncheckedException(ex);
			close();
			return;
		}

		try {
			// The login reply is one message: a database change, LoginAck, a packet size change
			// and a final Done.
			PacketHeader outHeader = createResponsePacketHeader();
			PacketWriter w = new PacketWriter(SqlSession.this, outHeader);

			w.write(new EnvChange(SqlSession.this, EnvChange.Type.DATABASE, login7.getUserName(), jDatabaseName));

			w.write(new LoginAck(SqlSession.this, login7.getSqlInterface()));

			// For example, a client asking for 8000 gets an EnvChange from 4096 to 8000, while one
			// asking for 512 keeps 4096.
			int newPacketSize = Math.max((int) login7.getPacketSize().longValue(), packetSize);
			w.write(new EnvChange(SqlSession.this, EnvChange.Type.PACKET_SIZE, String.valueOf(packetSize), String.valueOf(newPacketSize)));
			packetSize = newPacketSize;

			Done done = new Done(SqlSession.this);
			done.setStatusFlag((short) 0);
			w.write(done);

			outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));

			w.flush();
		} catch (PacketRWException | IOException ex) {
			logRespondException(reqType, ex);
			close();
			return;
		} catch (Exception ex) {
			logUncheckedException(ex);
			close();
			return;
		}

		// Post-login setup: the catalog database, its contents, and SPID as a smallint cast
		// expression for queries to read.
		try {
			initMdConnection();
			populateCatalog();

			CastExpression cast = new CastExpression();
			cast.setLeftExpression(new LongValue(spid));
			ColDataType cdt = new ColDataType();
			cdt.setDataType("smallint");
			cast.setType(cdt);
			userValues.put("SPID", cast);
			// LOGGED_IN is set last, so the producer's read loop starts only after the catalog is
			// complete.
			state = State.LOGGED_IN;
		} catch (SQLException ex) {
			LOG.error(this + " : " + ex.getMessage(), ex);
			sendError(ErrorStream.getInstance(SqlSession.this, ErrorStream.Number.POST_LOGIN_FAILED));
			close();
		} catch (Exception ex) {
			logUncheckedException(ex);
			close();
		}

		// The log lines below report the state reached: LOGGED_IN means success, and anything
		// else, including FINAL, means failure.
		if (state == State.LOGGED_IN) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("%s: User '%s' successfully logged in, spid = '%s', catalog db = '%s', user db = '%s'.",
						this, loginUser, spid, mdDatabaseName, jDatabaseName));
			}
			if (REQUEST_LOG.isEnabled()) {
				REQUEST_LOG.log(this, stmtId, "doLogin", ts0, new Timestamp(System.currentTimeMillis()), "", "Login successful", "");
			}
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("%s: User '%s' login failed, spid = '%s', catalog db = '%s', user db = '%s'.", this, loginUser,
						spid, mdDatabaseName, jDatabaseName));
			}
			if (REQUEST_LOG.isEnabled()) {
				REQUEST_LOG.log(this, stmtId, "doLogin", ts0, new Timestamp(System.currentTimeMillis()), "", "Login failed", "");
			}
		}
	}

	/**
	 * Result of integrated login: the GSS context, the principal name with and without its realm,
	 * and the passport cookie from the gateway.
	 */
	private class SSPIResult {
		private GSSContext gssContext;
		private String clientName;
		private String clientFQN;
		private String camPass;

		/**
		 * Splits off the realm: u1@REALM gives u1, and a name with no '@' or with '@' first is
		 * kept whole.
		 */
		private void setClientFQN(String fqn) {
			this.clientFQN = fqn;
			if (fqn.indexOf('@') > 0) {
				clientName = fqn.substring(0, fqn.indexOf('@'));
			} else {
				clientName = fqn;
			}
		}
	}

	/**
	 * Performs Kerberos acceptance as the server subject, exchanging SSPI packets with the client.
	 * It then impersonates the client using its delegated credential, builds a SPNEGO token for
	 * the gateway's HTTP service, and calls the gateway to obtain the cam_passport cookie. It
	 * returns null only when the acceptance step throws. Failures after acceptance still return
	 * the result, with camPass left null.
	 */
	private SSPIResult sspiAuthenticate(final byte[] firstToken, final PacketHeader.Type reqType) {
		SSPIResult result = null;
		try {
			// Runs under the server's Kerberos subject so acceptSecContext can find the service
			// credential.
			result = Subject.doAs(SqlServer.getSubject(), new PrivilegedExceptionAction<SSPIResult>() {
				@Override
				public SSPIResult run() throws GSSException, SQLException {
					SSPIResult result = new SSPIResult();
					GSSManager manager = GSSManager.getInstance();
					GSSContext gssContext = manager.createContext(SqlServer.getCredential());
					result.gssContext = gssContext;
					byte[] clientToken = firstToken;
					byte[] serverToken = null;
					// At most three acceptSecContext calls are made; if the context is still not
					// established after the third, the exception below ends authentication.
					for (int i = 0; i < 3; i++) {
						// The returned token is only sent to the client when more rounds are
						// needed; on establishment the loop ends without sending it.
						serverToken = gssContext.acceptSecContext(clientToken, 0, clientToken.length);

						if (gssContext.isEstablished()) {
							break;
						}

						try {
							PacketHeader outHeader = createResponsePacketHeader();
							PacketWriter w = new PacketWriter(SqlSession.this, outHeader);

							SSPI sspi = new SSPI(SqlSession.this);
							sspi.setSSPI(new GenUSVarByte(serverToken));
							w.write(sspi);

							outHeader.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
							w.flush();
						} catch (PacketRWException | IOException ex) {
							logRespondException(reqType, ex);
							close();
							return result;
						} catch (Exception ex) {
							LOG.error(this + ": " + ex.getMessage(), ex);
							close();
							return result;
						}

						try {
							PacketReader r = new PacketReader(SqlSession.this);
							PacketHeader.Type reqType = r.getHeader().getType();
							if (!checkMessageType(reqType)) {
								close();
								return result;
							}

							// The next client token is the packet body, that is the header length
							// minus the 8-byte header; for example, a packet of length 1500 yields
							// 1492 bytes.
							clientToken = r.readBytes(r.getHeader().getLength().intValue() - 8);
						} catch (PacketRWException | IOException ex) {
							logRequestException(reqType, ex);
							close();
							return result;
						} catch (Exception ex) {
							LOG.error(this + ": " + ex.getMessage(), ex);
							close();
							return result;
						}
					}

					// The resulting SQLException leaves via PrivilegedActionException and is
					// logged through the non-GSS branch below, which closes the session and
					// returns null.
					if (!gssContext.isEstablished()) {
						throw new SQLException("Could not authenticate user based on initial SSPI token.");
					}

					result.setClientFQN(gssContext.getSrcName().toString());
					if (LOG.isDebugEnabled()) {
						LOG.debug(String.format("%s: Successfully authenticated user %s.", SqlSession.this, result.clientFQN));
					}

					return result;
				}

			});
		} catch (PrivilegedActionException ex) {
			if (ex.getCause() instanceof GSSException) {
				final String msg = String.format("%s: Failed to authenticate client from %s.", SqlSession.this,
						socket.getSocket().getRemoteSocketAddress());
				logError(msg, (GSSException) ex.getCause());
			} else {
				logUncheckedException(ex.getException());
			}
			close();
			return null;
		}

		// The gateway URL comes from the first configured server, whose configuration must be of
		// the gateway-aware server type for this cast.
		final URL gateway = ((CognosDataSourceConfiguration.Server) JdbcDataSourceConfiguration.getInstance().getServers().get(0))
				.getGateway();
		final SSPIResult fResult = result;
		byte[] negoToken = null;
		try {
			// Creates a subject for the authenticated client so that the next context acts as the
			// client.
			Subject client = GSSUtil.createSubject(result.gssContext.getSrcName(), null);
			negoToken = Subject.doAs(client, new PrivilegedExceptionAction<byte[]>() {
				@Override
				public byte[] run() throws Exception {
					// The gateway's HTTP service name is canonicalized for both mechanisms, and
					// the client's delegated credential is used; a client that did not delegate
					// cannot produce this token.
					Oid spnegoOid = new Oid("1.3.6.1.5.5.2");
					Oid krb5Oid = new Oid("1.2.840.113554.1.2.2");
					GSSManager manager = GSSManager.getInstance();
					GSSName spn = manager.createName(String.format("HTTP/%s", gateway.getAuthority()), null);
					GSSContext context = manager.createContext(spn.canonicalize(spnegoOid).canonicalize(krb5Oid), spnegoOid,
							fResult.gssContext.getDelegCred(), GSSContext.INDEFINITE_LIFETIME);
					context.requestMutualAuth(false);
					context.requestConf(true);
					context.requestInteg(true);
					// An empty input token yields the first SPNEGO token, which is sent once
					// without any further round trip.
					return context.initSecContext(new byte[0], 0, 0);
				}
			});
		} catch (GSSException | PrivilegedActionException ex) {
			String err = String.format("%s: Failed to create negotiate token on hehalf of user %s. Exception: %s", SqlSession.this,
					result.clientFQN, ex.getMessage());
			logError(err, ex);
			ex.printStackTrace();
			return result;
		}

		// A fresh cookie store per login means only cookies set by this one request are searched.
		try (CloseableHttpClient clt = HttpClientUtil.getBuilder().build()) {
			HttpClientContext ctx = HttpClientContext.create();
			ctx.setCookieStore(new BasicCookieStore());
			HttpGet httpGet = new HttpGet(gateway.toString());
			// The token is sent as a standard HTTP Negotiate authorization header in Base64.
			httpGet.setHeader("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(negoToken));
			try (CloseableHttpResponse rsp = clt.execute(httpGet, ctx);) {
				// Only status 200 is accepted; any other status leaves camPass null, and doLogin
				// then refuses the login.
				if (rsp.getStatusLine().getStatusCode() == 200) {
					String camPassport = null;
					// The cookie name is matched case-insensitively and the first match wins.
					for (Cookie c : ctx.getCookieStore().getCookies()) {
						if ("cam_passport".equalsIgnoreCase(c.getName())) {
							camPassport = c.getValue();
							break;
						}
					}
					if (camPassport == null) {
						LOG.error(
								String.format("%s: Cannot get cookie %s from gateway %s.", SqlSession.this, "cam_passport", gateway));
					} else if (LOG.isDebugEnabled()) {
						LOG.debug(String.format("%s: Successfully logged in user %s to Cognos gateway %s.", SqlSession.this,
								result.clientFQN, gateway));
					}
					result.camPass = camPassport;
				} else {
					LOG.error(String.format(
							"%s: Unexpected HTTP status code %s returned from Cognos gateway (with authentication token).",
							SqlSession.this, rsp.getStatusLine().getStatusCode()));
				}
			}
		} catch (IOException ex) {
			String err = String.format("%s: Failed to login Cognos gateway %s", SqlSession.this, gateway);
			logError(err, ex);
		}
		// Returned even when the token or HTTP steps failed; doLogin tells success apart by a
		// non-null camPass.
		return result;
	}

	/**
	 * Removes comments, splits the batch into statements and answers each statement with its own
	 * flushed response message, in order. The first failing statement stops the batch: later
	 * statements do not run, and the consumer sends a single error reply.
	 */
	private void doSqlBatch(SqlBatch sqlBatch) throws SQLException, PacketRWException, IOException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: doSqlBatch( %s ).", this, sqlBatch));
		}

		String queries = sqlBatch.getSqlText().getString();
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("%s: %s, queries = '%s'.", this, "doSqlBatch", queries));
		}

		queries = SQLUtils.removeComments(queries);
		for (String query : SQLUtils.splitStatements(queries)) {
			Timestamp ts0 = new Timestamp(System.currentTimeMillis());
			int stmtId = stmtSeq++;
			String resp = null;
			try {
				if (LOG.isDebugEnabled()) {
					LOG.debug(String.format("%s: %s, query = %s.", this, "doSqlBatch", query));
				}
				Matcher m = EXECUTE_SP_EXECUTESQL_P.matcher(query);
				if (m.matches()) {
					// The inner text is unquoted by turning each doubled quote back into one quote
					// before parsing.
					query = m.group(1).replaceAll("''", "'");
				}

				AStatement aStmt = parseStatement(query);

				// A fresh header and writer for each statement, so each statement's result is a
				// complete message.
				PacketHeader ph = createResponsePacketHeader();
				PacketWriter w = new PacketWriter(SqlSession.this, ph);

				switch (aStmt.getType()) {
				case SELECT:
					resp = executeSelectStatement(w, new SimpleStatementWrapper(stmtId, aStmt), true);
					break;
				case SET:
					resp = executeSetStatement(w, (SetStatement) aStmt);
					break;
				// Only SELECT and SET are executed; any other parsed type fails the batch.
				default:
					throw new SQLException(String.format("%s: Unexpected statement type '%s'. %s", this, aStmt.getType(), aStmt));
				}
				ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
				w.flush();
				if (REQUEST_LOG.isEnabled()) {
					REQUEST_LOG.log(this, stmtId, "doSqlBatch", ts0, new Timestamp(System.currentTimeMillis()), query, resp, "");
				}
			} catch (SQLException | PacketRWException | IOException ex) {
				if (REQUEST_LOG.isEnabled()) {
					REQUEST_LOG.log(this, stmtId, "doSqlBatch", ts0, new Timestamp(System.currentTimeMillis()), query, "Error",
							ex.getMessage());
				}
				// The request is logged as an error and the exception is rethrown, so the consumer
				// sends the error reply.
				throw ex;
			}
		}
	}

	/**
	 * Handles one RPC request in a single response message. Procedure-ID requests support only
	 * sp_prepexec; named procedures are looked up in the catalog database and called there. The
	 * message always ends with ReturnStatus, an optional ReturnValue and DoneProc.
	 */
	private void doRPC(RPC rpc) throws SQLException, PacketRWException, IOException {
		final int stmtId = stmtSeq++;
		PacketHeader ph = createResponsePacketHeader();
		PacketWriter w = new PacketWriter(SqlSession.this, ph);

		List<RPC.ParameterData> rpcParams = rpc.getParameters();
		ReturnValue returnValue = null;

		// Created up front so each branch can set its command before it is written at the end.
		DoneProc doneProc = (DoneProc) AbstractDone.createInstance(this, Token.DONE_PROC);
		doneProc.setStatusFlag((short) 0);

		if (rpc.getProcID() != null) {

			PreparedStatementWrapper stmtWrap = null;
			switch (rpc.getProcID()) {
			case Sp_ExecuteSql:
				throw new SQLException(String.format("Unsupported ProcID %s.", rpc.getProcID()));
			case Sp_Prepare:
				throw new SQLException(String.format("Unsupported ProcID %s.", rpc.getProcID()));
			case Sp_Execute:
				throw new SQLException(String.format("Unsupported ProcID %s.", rpc.getProcID()));
			case Sp_PrepExec:
				// sp_prepexec parameters are positional: 0 is the output handle, 1 the parameter
				// declaration, 2 the statement text, and 3 onward the values. With fewer than
				// three parameters this list access throws an index exception, which is not an
				// SQLException, so the consumer's outer catch ends the session.
				RPC.ParameterData pd = rpcParams.get(2);
				String query = pd.getValue().stringValue();
				pd = rpcParams.get(1);
				String declareParams = (pd == null || pd.getValue() == null) ? null : pd.getValue().stringValue();

				// Parses and prepares the query; for a SELECT the column metadata is written to
				// the response immediately.
				stmtWrap = spPrepare(w, stmtId, query);
				stmtWrap.declareParams(declareParams);

				// Numbering under the handleSeq lock gives handles 1, 2, 3 and so on within a
				// session.
				synchronized (handleSeq) {
					handleSeq.setValue(handleSeq.intValue() + 1);
					stmtWrap.handle = new SqlInt(handleSeq.intValue());
				}
				handleMap.put(stmtWrap.handle, stmtWrap);
				// For example, five RPC parameters leave two values, at indexes 3 and 4.
				stmtWrap.setParamData(rpcParams.subList(3, rpcParams.size()));
				// Metadata was already sent by spPrepare, so the execution writes only rows and a
				// DONE_IN_PROC.
				spExecute(w, stmtWrap, false);
				// The handle goes back as an output parameter named and typed like the client's
				// first parameter; if that parameter is null the ReturnValue is still written,
				// only without these fields.
				returnValue = new ReturnValue(this);
				pd = rpcParams.get(0);
				if (pd != null) {
					returnValue.setParamOrdinal(new GenUShort((short) 0));
					returnValue.setParamName(pd.getName());
					returnValue.setStatus(ReturnValue.Status.OUTPUT);
					returnValue.setUserType(new GenULong(0));
					returnValue.setTypeInfo(pd.getTypeInfo());
					returnValue.setValue(stmtWrap.handle);
				}
				doneProc.setCurCmd(AbstractDone.Command.SP_PREPEXEC);
				break;
			case Sp_PrepExecRpc:
				throw new SQLException(String.format("Unsupported ProcID %s.", rpc.getProcID()));
			case Sp_Unprepare:
				throw new SQLException(String.format("Unsupported ProcID %s.", rpc.getProcID()));
			default:
				throw new SQLException(String.format("Unsupported ProcID %s.", rpc.getProcID()));
			}
		} else {

			CallableStatementWrapper stmtWrap = null;
			// The name is parsed as a column reference, so dbo.myproc yields table dbo and column
			// myproc, and an unqualified name yields a null schema.
			String procName = rpc.getProcName().getString();

			Column col = null;
			try {
				col = (Column) CCJSqlParserUtil.parseExpression(procName);
			} catch (JSQLParserException ex) {
				throw new SQLException(String.format("Invalid proc name %s.", procName), ex);
			}
			stmtWrap = spPrepare(w, stmtId, col.getTable() == null ? null : col.getTable().getName(), col.getColumnName());
			stmtWrap.setParamData(rpcParams);

			// Named procedures send column metadata with each result set, since nothing was sent
			// while preparing.
			spExecute(w, stmtWrap, true);
		}

		// ReturnStatus comes after all result tokens and before DoneProc.
		ReturnStatus returnStatus = new ReturnStatus(this);
		w.write(returnStatus);

		if (returnValue != null) {
			w.write(returnValue);
		}

		w.write(doneProc);

		ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
		w.flush();
	}

	/**
	 * Acknowledges an attention packet with a single Done; the running statement was already
	 * cancelled by the listeners on the producer thread.
	 */
	private void doAttention(Attention attention) throws PacketRWException, IOException {
		try {
			PacketHeader ph = createResponsePacketHeader();
			PacketWriter w = new PacketWriter(this, ph);

			Done done = new Done(this);
			// This status flag value is the only difference from the login Done, which uses zero.
			done.setStatusFlag((short) 0x20);
			w.write(done);
			ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
			w.flush();
			if (REQUEST_LOG.isEnabled()) {
				REQUEST_LOG.log(this, stmtSeq++, "doAttention", new Timestamp(System.currentTimeMillis()),
						new Timestamp(System.currentTimeMillis()), "", "", "");
			}
		} catch (PacketRWException | IOException ex) {
			if (REQUEST_LOG.isEnabled()) {
				REQUEST_LOG.log(this, stmtSeq++, "doAttention", new Timestamp(System.currentTimeMillis()),
						new Timestamp(System.currentTimeMillis()), "", "Error", "");
			}
			throw ex;
		}
	}

	/**
	 * A new parser is built for each statement, with a SELECT modifier bound to this session.
	 */
	private AStatement parseStatement(String query) throws SQLException {
		StatementParser stmtParser = new StatementParser();
		stmtParser.setSelectStatementModifier(new SqlSelectStatementModifier(SqlSession.this));
		AStatement aStmt = stmtParser.parseStatement(SqlSession.this, query);

		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("%s: parsed sqlStmt = %s.", this, aStmt));
		}
		return aStmt;
	}

	/**
	 * Runs a SELECT, streams its rows and ends with DONE for plain statements or DONE_IN_PROC for
	 * prepared ones, returning a summary such as select 3 for the request log. The result set and
	 * the JDBC statement are both closed before returning, including the statement behind an
	 * sp_prepexec handle.
	 */
	private String executeSelectStatement(PacketWriter w, StatementWrapper stmtWrap, boolean includeColMetaData)
			throws SQLException, PacketRWException, IOException {

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: executeSelectStatement( %s, %s ).", this, w, stmtWrap));
		}

		// Registered while executing so that an attention packet arriving meanwhile can cancel
		// jStmt.
		reqListeners.add(stmtWrap);

		AbstractDone done = null;
		try {
			PreparedStatement jStmt = null;
			ResultSet rs = null;
			boolean bJConn = false;
			int rowCount = -1;
			try {

				// Plain statements are prepared here; prepared wrappers reuse the statement
				// created in spPrepare.
				if (stmtWrap instanceof SimpleStatementWrapper) {
					jStmt = prepareStatement((SelectStatement) stmtWrap.aStmt);
					stmtWrap.jStmt = jStmt;
				} else if (stmtWrap instanceof PreparedStatementWrapper) {
					jStmt = (PreparedStatement) stmtWrap.jStmt;
				} else {
					throw new SQLException(
							String.format("Unexpected StatementWrapper type %s", stmtWrap.getClass().getSimpleName()));
				}

				// Only statements on the backend connection are logged to the statement and result
				// set logs, not catalog queries.
				bJConn = jStmt.getConnection() == jConn;

				if (STATEMENT_LOG.isEnabled() && bJConn) {
					STATEMENT_LOG.log(jConn, jStmt, new Timestamp(System.currentTimeMillis()), null);
				}

				rs = new J2JResultSet(null, jStmt.executeQuery());

				if (RESULTSET_LOG.isEnabled() && bJConn) {
					RESULTSET_LOG.log(jStmt, rs, new Timestamp(System.currentTimeMillis()), null);
				}

				stmtWrap.jStmt = jStmt;
				// The fetch size passed here is zero.
				rowCount = sendResultSet(w, rs, 0, includeColMetaData);

				// The row count for the Done comes from the rows actually sent.
				done = AbstractDone.createInstance(this, stmtWrap instanceof SimpleStatementWrapper ? Token.DONE : Token.DONE_IN_PROC);
				done.setStatusFlag((short) 0x10);
				done.setCurCmd(AbstractDone.Command.SELECT);
				done.setRowCount(new GenULongLong(rowCount));
			} finally {
				// Close failures are swallowed so they cannot hide the execution result or
				// exception.
				if (rs != null) {
					try {
						rs.close();
						if (RESULTSET_LOG.isEnabled() && bJConn) {
							RESULTSET_LOG.log(jStmt, rs, null, new Timestamp(System.currentTimeMillis()));
						}
					} catch (SQLException ex) {
					}
				}

				if (jStmt != null) {
					try {
						jStmt.close();
						if (STATEMENT_LOG.isEnabled() && bJConn) {
							STATEMENT_LOG.log(jConn, jStmt, null, new Timestamp(System.currentTimeMillis()));
						}
					} catch (SQLException ex) {
					}
				}
			}
			// Written only after a successful execution; on an SQLException no Done is written
			// here and the caller sends the error.
			w.write(done);

			return "select " + rowCount;
		} catch (SQLException ex) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("%s: failed, executeSelectStatement( %s, %s ).", this, w, stmtWrap));
			}
			throw ex;
		} finally {
			// Deregistered on every path so that a later attention packet cannot cancel a
			// statement that has already finished.
			reqListeners.remove(stmtWrap);
		}
	}

	/**
	 * Normalizes the SET text and applies only COMMAND_TIMEOUT, as the backend statement timeout,
	 * answering with a plain Done. Unrecognized options still get a successful Done.
	 */
	private String executeSetStatement(PacketWriter w, SetStatement setStmt) throws SQLException, PacketRWException, IOException {

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: executeSetStatement( %s, %s ).", this, w, setStmt));
		}

		// Drops the first four characters whatever their case, then collapses whitespace and
		// uppercases. For example, set  command_timeout   30 ; becomes COMMAND_TIMEOUT 30 after
		// the semicolon is removed.
		String query = setStmt.getQuery().substring("set ".length()).trim();
		query = query.replaceAll("\\s\\s+", " ");
		query = query.toUpperCase();

		// The semicolon is removed before GO, so a trailing GO; is handled but ; GO leaves 30; as
		// the value and fails the number parse.
		if (query.endsWith(";")) {
			query = query.substring(0, query.length() - 1);
		}

		if (query.endsWith(" GO")) {
			query = query.substring(0, query.length() - " GO".length());
		}

		// only COMMAND_TIMEOUT is applied, other SET options are accepted and ignored
		if (query.startsWith("TRANSACTION ISOLATION LEVEL ")) {
		} else if (query.startsWith("DATEFIRST ")) {
		} else if (query.startsWith("COMMAND_TIMEOUT ")) {
			// The value after the option name is trimmed before parsing, so trailing spaces left
			// by the steps above do not matter.
			String v = query.substring("COMMAND_TIMEOUT ".length()).trim();
			long l = -1;
			try {
				l = Long.parseLong(v);
			} catch (NumberFormatException e) {
				// Only a whole decimal number is accepted; anything else fails with SQL state
				// ERROR and vendor code 2003.
				throw new SQLException(String.format("%s: Invalid value '%s' in %s, only integer value is supported.", this, v, setStmt),
						"ERROR", 2003);
			}
			((AJdbcConnection) jConn).getConnectionSettings().setStatementTimeout(l);
		}

		// The Done is written for every SET, whether or not an option was applied.
		AbstractDone done = AbstractDone.createInstance(this, Token.DONE);
		done.setStatusFlag((short) 0);
		w.write(done);

		return "set";
	}

	/**
	 * Binds the RPC parameter values, executes the catalog procedure call and walks every result
	 * using the standard JDBC sequence of execute, getMoreResults and getUpdateCount. Each result
	 * set becomes column metadata (if requested), rows and a DONE_IN_PROC, while update counts
	 * produce no tokens.
	 */
	private void executeCallableStatement(PacketWriter w, CallableStatementWrapper stmtWrap, boolean includeColMetaData)
			throws SQLException, PacketRWException, IOException {

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: executeCallableStatement( %s, %s ).", this, w, stmtWrap));
		}

		reqListeners.add(stmtWrap);

		try {
			// Despite their names, these wrapper methods clear and set the call's parameter values
			// rather than adding a JDBC batch.
			stmtWrap.clearBatch();
			stmtWrap.addBatch();
			// The callable statement is closed after this one execution.
			try (CallableStatement cStmt = (CallableStatement) stmtWrap.jStmt) {
				boolean hasMoreResults = cStmt.execute();
				int updateCount = hasMoreResults ? -1 : cStmt.getUpdateCount();
				// The loop ends only when the current result is neither a result set nor an update
				// count, that is, when getUpdateCount returns -1.
				for (;;) {
					if (hasMoreResults) {
						try (ResultSet rs = cStmt.getResultSet();) {
							int rowCount = sendResultSet(w, rs, 0, includeColMetaData);

							AbstractDone done = AbstractDone.createInstance(this, Token.DONE_IN_PROC);
							done.setStatusFlag((short) 0x10);
							done.setCurCmd(AbstractDone.Command.SELECT);
							done.setRowCount(new GenULongLong(rowCount));
							w.write(done);
						}
					} else {
						if (updateCount == -1) {
							break;
						}
					}
					// The update count is read only when there is no result set, matching the JDBC
					// rule for detecting the end of results.
					hasMoreResults = cStmt.getMoreResults();
					updateCount = hasMoreResults ? -1 : cStmt.getUpdateCount();
				}
			}
		} catch (SQLException ex) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("%s: failed, executeCallableStatement( %s, %s ).", this, w, stmtWrap));
			}
			throw ex;
		} finally {
			reqListeners.remove(stmtWrap);
		}
	}

	/**
	 * Parses and prepares an sp_prepexec statement. A SELECT gets a JDBC statement and its column
	 * metadata is written at once. A SET gets a wrapper without a JDBC statement, which spExecute
	 * then skips, so a SET sent this way has no effect.
	 */
	private PreparedStatementWrapper spPrepare(PacketWriter w, int stmtId, String query) throws SQLException, PacketRWException, IOException {
		AStatement aStmt = parseStatement(query);
		PreparedStatementWrapper stmtWrap = new PreparedStatementWrapper(stmtId, aStmt);

		switch (aStmt.getType()) {
		case SELECT:
			PreparedStatement jStmt = prepareStatement((SelectStatement) aStmt);
			stmtWrap.jStmt = jStmt;
			ColMetaData dsMD = new ColMetaData(this, jStmt.getMetaData());

			w.write(dsMD);
			break;
		case SET:
			break;
		default:
			throw new SQLException(String.format("%s: Unexpected statement type '%s'. %s", this, aStmt.getType(), aStmt));
		}
		return stmtWrap;
	}

	/**
	 * Resolves a schema-qualified procedure in the catalog database, loads its parameter list and
	 * prepares a JDBC call with one placeholder per parameter. An unknown name fails with an
	 * SQLException before anything is written.
	 */
	private CallableStatementWrapper spPrepare(PacketWriter w, int stmtId, String schemaName, String procName)
			throws SQLException, PacketRWException {

		schemaName = SQLUtils.trimIdentifier(schemaName);
		procName = SQLUtils.trimIdentifier(procName);

		// The catalog stores the information schema as SQL_INFORMATION, so the client name is
		// mapped first. For example, information_schema.x becomes SQL_INFORMATION.X after the
		// uppercasing below.
		if (schemaName.equalsIgnoreCase("INFORMATION_SCHEMA")) {
			schemaName = "SQL_INFORMATION";
		}

		// The built-in schemas are uppercased with their procedure names; user schema names keep
		// the client's casing.
		if (schemaName.equalsIgnoreCase("sys") || schemaName.equalsIgnoreCase("SQL_INFORMATION")) {
			schemaName = schemaName.toUpperCase();
			procName = procName.toUpperCase();
		}

		// The wrapper gets no parsed statement, so only the callable overload of spExecute applies
		// to it.
		CallableStatementWrapper stmtWrap = new CallableStatementWrapper(stmtId, null);
		stmtWrap.schemaName = schemaName;
		stmtWrap.procName = procName;

		int procId = -1;
		// Only procedure and function object types qualify, and the first matching row's id is
		// used.
		try (PreparedStatement pStmt = mdConn.prepareStatement(
				"select o.object_id from sys.all_objects as o join sys.schemas as s on (o.schema_id = s.schema_id) where o.type in ('P', 'FN', 'TF', 'IF') and s.name = ? and o.name = ?");) {
			pStmt.setString(1, schemaName);
			pStmt.setString(2, procName);
			pStmt.executeQuery();
			try (ResultSet rst = pStmt.getResultSet();) {
				if (rst.next()) {
					procId = rst.getInt(1);
				} else {
					throw new SQLException(String.format("Invalid procedure name [%s].[%s]", schemaName, procName));
				}
			}
		}

		// Parameters are read in parameter_id order, which fixes the positions used for binding
		// later.
		List<ColMetaData.ColumnData> paramMetaData = new ArrayList<>();
		try (PreparedStatement pStmt = mdConn.prepareStatement(
				"select p.name, p.parameter_id, p.system_type_id, p.user_type_id, p.max_length, p.precision, p.scale, p.is_output, p.is_cursor_ref, p.is_readonly, p.is_nullable from sys.all_parameters as p where p.object_id = ? order by p.parameter_id");) {
			pStmt.setInt(1, procId);
			pStmt.executeQuery();
			try (ResultSet rst = pStmt.getResultSet();) {
				while (rst.next()) {
					ColMetaData.ColumnData col = new ColMetaData.ColumnData();
					col.setColumnName(new GenBVarChar(rst.getString("name")));
					try {
						// Builds the wire type from the catalog type columns; an unknown system
						// type becomes an SQLException.
						TypeInfo ti = TypeInfo.getTypeInfo(rst.getInt("system_type_id"), rst.getInt("max_length"),
								rst.getInt("precision"), rst.getInt("scale"), rst.getBoolean("is_nullable"));
						col.setTypeInfo(ti);
					} catch (EnumValueLookupException ex) {
						throw new SQLException(ex.getMessage(), ex);
					}
					col.setUserType(new GenULong(rst.getInt("user_type_id")));
					col.setNullable(rst.getBoolean("is_nullable"));
					paramMetaData.add(col);
				}
			}
		}

		stmtWrap.setParamMetaData(paramMetaData);

		// For example, two parameters give call "SCH"."PROC"(?, ?), and none give empty
		// parentheses.
		String str = String.format("call \"%s\".\"%s\"(%s)", schemaName, procName,
				String.join(", ", Collections.nCopies(paramMetaData.size(), "?")));
		// Prepared on the catalog connection, so named procedures run in the in-memory database,
		// not on the backend.
		stmtWrap.jStmt = mdConn.prepareCall(str);

		return stmtWrap;
	}

	/**
	 * Dispatch by statement type; for SET there is nothing left to execute.
	 */
	private void spExecute(PacketWriter w, PreparedStatementWrapper stmtWrap, boolean includeColMetaData)
			throws SQLException, PacketRWException, IOException {

		switch (stmtWrap.aStmt.getType()) {
		case SELECT:
			executeSelectStatement(w, stmtWrap, includeColMetaData);
			break;
		case SET:
			break;
		default:
			throw new SQLException(
					String.format("%s: Unexpected statement type '%s'. %s", this, stmtWrap.aStmt.getType(), stmtWrap.aStmt));
		}
	}

	/**
	 * Overload used for named procedures; the static type of the wrapper selects it.
	 */
	private void spExecute(PacketWriter w, CallableStatementWrapper stmtWrap, boolean includeColMetaData)
			throws SQLException, PacketRWException, IOException {

		executeCallableStatement(w, stmtWrap, includeColMetaData);
	}

	/**
	 * Template header for server replies: TABULAR type, NORMAL status and packet id 1. Callers
	 * switch the status to EOM just before flushing.
	 */
	private PacketHeader createResponsePacketHeader() {
		PacketHeader ph = new PacketHeader();
		ph.setType(PacketHeader.Type.TABULAR);
		ph.setStatus(new GenUByte(PacketHeader.StatusFlag.NORMAL.getValue()));
		ph.setLength(new GenUShort((short) 8)); // minimum packet length, for
												// PacketWriter
		ph.setSPID(new GenUShort(spid));
		ph.setPacketID(new GenUByte((byte) 1));
		ph.setWindow(GenNull.NULL);
		return ph;
	}

	/**
	 * Writes an optional ColMetaData and then one Row per record, returning the number of rows
	 * written; an empty result returns zero.
	 */
	private int sendResultSet(PacketWriter w, ResultSet rs, int fetchSize, boolean includeColMetaData)
			throws SQLException, PacketRWException, IOException {
		// The metadata is always built because each Row uses it to encode values, even when it is
		// not sent.
		ColMetaData dsMD = new ColMetaData(this, rs.getMetaData());
		if (includeColMetaData) {
			w.write(dsMD);
		}

		// Row numbers start at 1 and equal the returned count after the loop.
		int rowNum = 0;
		while (rs.next()) {
			rowNum++;
			Row row = new Row(this, dsMD, rs, rowNum);
			w.write(row);
		}

		return rowNum;
	}

	/**
	 * Writes the error token and a Done in one message. Write failures are only logged, never
	 * thrown, so this is usable inside catch and finally paths.
	 */
	private void sendError(ErrorStream error) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("%s: Send error to client: %s", this, error.getMsgText().getString()));
		}
		try {
			PacketHeader ph = createResponsePacketHeader();
			PacketWriter w = new PacketWriter(this, ph);

			w.write(error);

			Done done = new Done(SqlSession.this);
			done.setStatusFlag((short) 0x2);
			w.write(done);

			ph.setStatus(new GenUByte(PacketHeader.StatusFlag.EOM.getValue()));
			w.flush();
		} catch (PacketRWException | IOException ex) {
			LOG.error(String.format("%s: Failed to send error to client. Error: %s", this, error.getMsgText()), ex);
		}
	}

	/**
	 * Opens the backend data connection. The URL names only the server; database, user and
	 * password or passport travel in the Properties. The trace line masks secrets.
	 */
	private void initJConnection(Properties info) throws SQLException {
		final String svr = info.getProperty("Server");
		final String db = info.getProperty("Database");
		final String uid = info.getProperty("UID");
		final String pass = info.getProperty("PWD");
		final String camPass = info.getProperty("cam_passport");
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format(
					"%s: initConnection(server = %s, database = '%s', user = '%s', password ='%s', camPass = '%s').", SqlSession.this,
					svr, db, uid, pass == null ? "null" : "******", camPass == null ? "null" : "*******"));
		}

		String url = "jdbc:norrirex://" + svr + ";";
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("%s: Connecting to '%s', user = '%s', database = '%s'.", this, url, uid, db));
		}
		// The driver was registered by the static initializer that loads its class.
		jConn = DriverManager.getConnection(url, info);
		// The catalog comes from jDatabaseName, which doLogin set to the same value as the
		// Database property before calling; the default schema is dbo.
		jConn.setCatalog(jDatabaseName);
		jConn.setSchema(DEFAULT_SCHEMA);

		if (CONNECTION_LOG.isEnabled()) {
			CONNECTION_LOG.log(this, jConn, new Timestamp(System.currentTimeMillis()), null);
		}

	}

	/**
	 * Creates the session's in-memory HSQLDB database, named after this session and owned by the
	 * login user.
	 */
	private void initMdConnection() throws SQLException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: initMdConnection().", SqlSession.this));
		}
		// With shutdown=true HSQLDB shuts the in-memory database down when its last connection
		// closes, so closeConnections discards the catalog.
		mdConn = DriverManager.getConnection(String.format(
				"jdbc:hsqldb:mem:%s;user=%s;close_result=true;shutdown=true;get_column_name=false;sql.ignore_case=true", mdDatabaseName,
				loginUser));
		mdConn.createStatement().execute("SET IGNORECASE TRUE");

		if (CONNECTION_LOG.isEnabled()) {
			CONNECTION_LOG.log(this, mdConn, new Timestamp(System.currentTimeMillis()), null);
		}
	}

	/**
	 * Builds the catalog in two phases. First it runs the bundled sys and SQL_INFORMATION scripts
	 * and mirrors their tables into the in-memory catalog objects. Then it copies the backend's
	 * databases, schemas, tables and columns into the sys tables and catalog objects. It needs
	 * both connections and jDatabaseName, and any failure rolls back the catalog database and is
	 * rethrown as one SQLException.
	 */
	private void populateCatalog() throws SQLException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: populateCatalog().", SqlSession.this));
		}

		// Resource names are lowercase, giving sys.sql and sql_information.sql.
		createMetaDataSchema("sys".toLowerCase());
		createMetaDataSchema("SQL_INFORMATION".toLowerCase());

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: Creating catalog objects from %s/%s schemas.", this, "sys", "SQL_INFORMATION"));
		}
		// Only schema ids up to 4 come from the scripts; user schemas are numbered from 5 in the
		// second phase.
		try (PreparedStatement pStmt1 = mdConn.prepareStatement("select schema_id, name from sys.schemas where schema_id <= 4");
				PreparedStatement pStmt2 = mdConn.prepareStatement("select object_id, name from sys.all_objects "
						+ "where schema_id = ? and type in ('S', 'U', 'V') " + "order by name");
				PreparedStatement pStmt3 = mdConn
						.prepareStatement("select name, system_type_id, max_length, precision, scale from sys.all_columns "
								+ "where object_id = ? " + "order by column_id");) {
			sqlCatalog = new SqlCatalog(jDatabaseName);
			JdbcSchema<SqlColumn> jSchema = null;
			int schema_id = -1;
			int object_id = -1;

			ResultSet rs1 = pStmt1.executeQuery();
			while (rs1.next()) {
				schema_id = rs1.getInt(1);

				String schName = rs1.getString(2);
				// The information schema is registered under the name SQL_INFORMATION, matching
				// the mapping in spPrepare.
				schName = "INFORMATION_SCHEMA".equals(schName.toUpperCase()) ? "SQL_INFORMATION" : schName;
				jSchema = new JdbcSchema<>(sqlCatalog, schName);

				SqlTable jTable = null;

				pStmt2.clearParameters();
				pStmt2.setInt(1, schema_id);
				ResultSet rs2 = pStmt2.executeQuery();
				while (rs2.next()) {
					object_id = rs2.getInt(1);

					// Creating the table and column objects adds them to their parents, which is
					// why the column count can be checked right after.
					jTable = new SqlTable(jSchema, rs2.getString(2), "TABLE", object_id);

					pStmt3.clearParameters();
					pStmt3.setInt(1, object_id);
					ResultSet rs3 = pStmt3.executeQuery();
					while (rs3.next()) {
						new SqlColumn(jTable, rs3.getString(1), SqlDataType.fromSystemTypeID(rs3.getInt(2)), rs3.getShort(3),
								rs3.getInt(4), rs3.getInt(5));
					}
					// Every system table must have at least one column; an empty one fails the
					// whole login.
					if (jTable.getColumns().size() == 0) {
						throw new SQLException(String.format("%s: No column found under table '%s.%s'.", this, jSchema.getName(),
								jTable.getName()));
					}

				}
			}

			// Both built-in schemas must exist after the scripts, or catalog queries could not be
			// resolved.
			if (sqlCatalog.getSchema("sys") == null || sqlCatalog.getSchema("SQL_INFORMATION") == null) {
				throw new SQLException(String.format("%s: Failed to create catalog objects from %s or %s schema.", SqlSession.this, "sys",
						"SQL_INFORMATION"));
			}
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: Creating catalog objects and inserting metadata for user schemas.", SqlSession.this));
		}
		try (PreparedStatement pStmt0 = mdConn.prepareStatement(
				"insert into sys.databases (name, database_id, create_date, service_broker_guid, is_current_db) values ( ?, ?, current_timestamp, ?, ?)");
				PreparedStatement pStmt11 = mdConn.prepareStatement("insert into sys.schemas (schema_id, name) values (?, ?);");
				PreparedStatement pStmt2 = mdConn.prepareStatement(
						"insert into sys.objects (object_id, name, schema_id, type, type_desc, create_date, modify_date) values (?, ?, ?, 'V', 'VIEW', current_timestamp, current_timestamp)");
				PreparedStatement pStmt3 = mdConn.prepareStatement(
						"insert into sys.columns (object_id, name, column_id, system_type_id, user_type_id, max_length, precision, scale, collation_name, is_nullable, is_ansi_padded) values (?, ?, ?, ?, ?, ?, ?, ?, ?, true, ?)")) {
			PreparedStatement selectStmt = jConn.prepareStatement("SELECT DATABASE FROM SESSION.DATABASE");
			ResultSet rs = selectStmt.executeQuery();
			// Database ids start above 4. For example, if the backend lists A and B and the user
			// database is B, A gets id 5 with is_current_db 0 and B gets id 6 with 1.
			int database_id = 4;
			while (rs.next()) {
				database_id++;
				pStmt0.clearParameters();
				pStmt0.setString(1, rs.getString(1));
				pStmt0.setInt(2, database_id);
				pStmt0.setString(3, UUID.randomUUID().toString().toUpperCase());
				pStmt0.setInt(4, jDatabaseName.equalsIgnoreCase(rs.getString(1)) ? 1 : 0);
				pStmt0.addBatch();
			}
			// The batch runs only if at least one database row was added.
			if (database_id > 4) {
				pStmt0.executeBatch();
			}

			DatabaseMetaData dbMD = jConn.getMetaData();
			// User schema ids continue from 5 and table object ids from 600000002, since both
			// counters are incremented before use.
			int schema_id = 4;
			int object_id = 600000001;
			ResultSet rs1 = dbMD.getSchemas(null, null);
			while (rs1.next()) {
				// The id is consumed before the SESSION check, so a skipped SESSION schema still
				// leaves a gap in the numbering.
				++schema_id;
				String schName = rs1.getString("TABLE_SCHEM");
				// The backend's SESSION schema is not copied into the catalog.
				if (schName.equalsIgnoreCase("SESSION")) {
					continue;
				}
				JdbcSchema<SqlColumn> jSchema = new JdbcSchema<SqlColumn>(sqlCatalog, schName);

				pStmt11.clearParameters();
				pStmt11.setInt(1, schema_id);
				pStmt11.setString(2, schName);
				pStmt11.execute();

				// Only objects of type TABLE are read, but they are recorded in sys.objects as
				// views.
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

					// Column ids are 1-based and follow the order returned by getColumns.
					ResultSet rs3 = dbMD.getColumns(null, schName, tblName, null);
					int colNum = 0;
					while (rs3.next()) {
						colNum++;
						String colName = rs3.getString("COLUMN_NAME");
						// The JDBC type, size and digits are turned into both the catalog column
						// type and the SQL system type written below.
						JdbcDataType jdType = JdbcDataType.createDataType(rs3.getInt("DATA_TYPE"), rs3.getInt("COLUMN_SIZE"),
								rs3.getInt("DECIMAL_DIGITS"));
						SqlDataType sqlType = SqlDataType.fromJdbcType(jdType.getType());
						new SqlColumn(jTable, colName, jdType);

						if (!schName.equalsIgnoreCase("SESSION")) {
							pStmt3.clearParameters();
							pStmt3.setInt(1, object_id);
							pStmt3.setString(2, colName);
							pStmt3.setInt(3, colNum);
							pStmt3.setShort(4, sqlType.getSystemTypeID().shortValue());
							pStmt3.setInt(5, sqlType.getSystemTypeID().shortValue());
							// max_length is the declared length for strings and a size derived
							// from the precision for other types. For example, varchar(50) gives
							// max_length 50, precision 0 and scale 0, with collation set and
							// is_ansi_padded true.
							pStmt3.setShort(6,
									(short) (jdType.isString() ? jdType.getPrecision()
											: TypeInfo.getDecimalSize((byte) jdType.getPrecision())));
							// Numbers without a declared precision get the type's precision limit.
							if (jdType.isNumber()) {
								pStmt3.setShort(7, (short) (jdType.hasPrecision() ? jdType.getPrecision()
										: JdbcDataType.getPrecisionLimit(jdType.getType())));
							} else {
								pStmt3.setShort(7, (short) 0);
							}
							pStmt3.setShort(8, (short) (jdType.hasScale() ? jdType.getScale() : 0));
							pStmt3.setString(9, jdType.isString() ? "SQL_Latin1_General_CP1_CS_AS" : null);
							pStmt3.setBoolean(10, jdType.isString());
							pStmt3.addBatch();
						}

					}
					// The column batch for a table is executed only if that table has at least one
					// column.
					if (colNum > 0) {
						pStmt3.executeBatch();
					}
				}

			}

			if (LOG.isTraceEnabled()) {
				LOG.trace(String.format("%s: Finished creating catalog objects and inserting metadata for user schemas.",
						SqlSession.this));
			}

			// Both phases' inserts are committed together here.
			mdConn.commit();
		} catch (SQLException ex) {
			// A rollback failure is only logged, so the original cause is the one reported.
			try {
				mdConn.rollback();
			} catch (SQLException ex1) {
				LOG.warn("Rollback failed while trying to populate sql_catalog data.", ex1);
			}

			throw new SQLException(String.format("%s: Failed to create catalog objects and inserting metadata for user schemas; %s",
					SqlSession.this, ex.getMessage()), ex);
		}
	}

	/**
	 * Runs the bundled <schemaName>.sql script, loaded from the class's package, against the
	 * catalog database, with statements separated by GO lines.
	 */
	private void createMetaDataSchema(String schemaName) throws SQLException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: createMetaDataSchema ( %s ).", this, schemaName));
		}

		Map<String, String> replacement = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// The key is a regular expression; each {@CURRENT_DATABASE} in the script becomes the
		// user's database name.
		replacement.put("\\{\\@CURRENT\\_DATABASE\\}", jDatabaseName);

		try (InputStream is = SqlSession.class.getResourceAsStream(schemaName + ".sql");) {
			if (is == null) {
				throw new SQLException(String.format("%s: Could not load '%s.sql'.", this, schemaName));
			}

			// Load and execution failures are both reported as SQLExceptions that name the schema.
			ServerUtil.executeQueries(mdConn, is, "GO", replacement);
		} catch (IOException ex) {
			throw new SQLException(String.format("%s: Could not load '%s.sql'; %s.", SqlSession.this, schemaName, ex.getMessage()), ex);
		} catch (SQLException ex) {
			throw new SQLException(
					String.format("%s: Failed to initialize %s schema; %s", SqlSession.this, schemaName, ex.getMessage()), ex);
		}
	}

	/**
	 * Catalog queries go to the in-memory database and all others to the backend connection.
	 */
	private PreparedStatement prepareStatement(SelectStatement selectStmt) throws SQLException {
		PreparedStatement jStmt = null;
		if (selectStmt.isCatalogQuery()) {
			jStmt = mdConn.prepareStatement(selectStmt.getQuery());
		} else {
			jStmt = jConn.prepareStatement(selectStmt.getQuery());
		}

		return jStmt;
	}

	/**
	 * Only an open socket is closed and logged, so repeated calls do nothing.
	 */
	private void closeSocket() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: closeSocket().", this));
		}

		if (!socket.isClosed()) {
			socket.close();
			if (SOCKET_LOG.isEnabled()) {
				SOCKET_LOG.log(this, socket, socket.getSocket().getRemoteSocketAddress().toString(), null,
						new Timestamp(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Each connection is closed in its own try block so that a failure on one still lets the other
	 * close; stack traces are logged only at debug level.
	 */
	private void closeConnections() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format("%s: closeConnections().", this));
		}

		// close JDBC connection
		try {
			if (jConn != null && !jConn.isClosed()) {
				jConn.close();
				if (CONNECTION_LOG.isEnabled()) {
					CONNECTION_LOG.log(this, jConn, null, new Timestamp(System.currentTimeMillis()));
				}
			}
		} catch (SQLException ex) {
			LOG.error(String.format("%s: Failed to close connection %s. Caused by: %s", this, jConn, ex.getMessage()),
					LOG.isDebugEnabled() ? ex : null);
		}

		// close catalog connection
		try {
			if (mdConn != null && !mdConn.isClosed()) {
				mdConn.close();
				if (CONNECTION_LOG.isEnabled()) {
					CONNECTION_LOG.log(this, mdConn, null, new Timestamp(System.currentTimeMillis()));
				}
			}
		} catch (SQLException ex) {
			LOG.error(String.format("%s: Failed to close connection %s. Caused by: %s", this, mdConn, ex.getMessage()),
					LOG.isDebugEnabled() ? ex : null);
		}
	}

	/**
	 * Returns false, logging at debug level, when the packet type is not allowed in the current
	 * state. Callers decide whether to close the session or send an error.
	 */
	private boolean checkMessageType(PacketHeader.Type type) {
		Set<PacketHeader.Type> validTypes = validMessageTypes.get(state);
		if (!validTypes.contains(type)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("%s: Current state %s, expecting message type(s) %s, but got %s.", this, state, validTypes, type));
			}
			return false;
		}
		return true;
	}

	/**
	 * Used for failures while reading a request; the stack trace is logged only at debug level.
	 */
	private void logRequestException(PacketHeader.Type reqType, Exception ex) {
		String err = String.format("%s: Exception while reading %s, %s", this, reqType, ex.getMessage());
		if (LOG.isDebugEnabled()) {
			LOG.error(err, ex);
		} else {
			LOG.error(err);
		}
	}

	private void logRespondException(PacketHeader.Type reqType, Exception ex) {
		String err = String.format("%s: Exception while responding %s. Caused by: %s", this, reqType, ex.getMessage());
		if (LOG.isDebugEnabled()) {
			LOG.error(err, ex);
		} else {
			LOG.error(err);
		}
	}

	/**
	 * Adds the session prefix and the cause message unless err already has them; the stack trace
	 * is logged only at debug level.
	 */
	private void logError(String err, Exception ex) {
		err = (err.startsWith(this.toString() + ":") ? "" : this.toString()) + ": " + err;
		err = err + (err.endsWith(" Caused by: " + ex.getMessage()) ? "" : (" Caused by: " + ex.getMessage()));
		if (LOG.isDebugEnabled()) {
			LOG.error((err.startsWith(this.toString() + ":") ? "" : this.toString()) + ": " + err, ex);
		} else {
			LOG.error(err);
		}
	}

	/**
	 * Falls back to the exception class name when there is no message, and adds the session prefix
	 * unless already present.
	 */
	private void logUncheckedException(Exception ex) {
		String err = ex.getMessage();
		err = (err == null ? ex.getClass().getName() : err);
		LOG.error((err.startsWith(this.toString() + ":") ? "" : this.toString() + ": ") + err, ex);
	}

	/**
	 * Reports whether SqlSocket still considers the client connected; the producer checks this
	 * before each blocking read.
	 */
	private boolean isAlive() {
		if (!socket.isAlive()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("%s: Socket is closed by client.", SqlSession.this));
			}
			return false;
		}
		return true;
	}

	/**
	 * Single shutdown path, synchronized and idempotent through the FINAL check, since both
	 * threads and many error paths call it. The finally block always sets FINAL and deregisters
	 * from the server, even if closing or logging throws.
	 */
	synchronized void close() {
		if (state.equals(State.FINAL)) {
			return;
		}

		try {
			closeSocket();
			closeConnections();
			if (LOG.isInfoEnabled()) {
				LOG.info(String.format("%s: Closed, remote address = %s.", SqlSession.this, socket.getSocket().getRemoteSocketAddress()));
			}

			if (SESSION_LOG.isEnabled()) {
				SESSION_LOG.log(this, null, new Timestamp(System.currentTimeMillis()), socket, jConn);
			}

		} finally {
			state = State.FINAL;
			sqlServer.removeSession(SqlSession.this);
		}
	}

	/**
	 * Class name plus identity hash; it prefixes log lines, names the worker threads and names the
	 * in-memory catalog database.
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
	}

	/**
	 * Pairs a parsed statement with the JDBC statement that runs it, and cancels that statement
	 * when an attention packet arrives during execution.
	 */
	private abstract class StatementWrapper implements RequestEventListener {

		final int stmtId;
		final AStatement aStmt;
		/**
		 * Set by the executing code; newRequest cancels only when this is non-null.
		 */
		Statement jStmt;

		private StatementWrapper(int stmtId, AStatement aStmt) {
			this.stmtId = stmtId;
			this.aStmt = aStmt;
		}

		@Override
		public void newRequest(PacketDataReader r) {
			if (r instanceof Attention) {
				// Cancelling on a separate thread keeps the producer thread free to go on reading
				// packets.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (jStmt != null) {
								jStmt.cancel();
								if (LOG.isDebugEnabled()) {
									LOG.debug(String.format("%s: cancel query: %s.", SqlSession.this, this));
								}
								// The wrapper deregisters itself once cancelled, so later
								// attention packets do not cancel it again.
								reqListeners.remove(StatementWrapper.this);
							}
						} catch (SQLException ex) {
							LOG.error(String.format("%s: Failed to cancel query: %s.", SqlSession.this, this), ex);
						}
					}
				}).start();
			}
		}

	}

	/**
	 * Wrapper for statements from SQL batches, prepared and closed within a single execution.
	 */
	private class SimpleStatementWrapper extends StatementWrapper {

		private SimpleStatementWrapper(int stmtId, AStatement aStmt) {
			super(stmtId, aStmt);
		}

		@Override
		public String toString() {
			return String.format("%s[stmtId = %d, aStmt = %s]", this.getClass().getSimpleName(), stmtId, aStmt);
		}

	}

	private class PreparedStatementWrapper extends StatementWrapper {

		/**
		 * Handle returned to the client by sp_prepexec and used as the key in handleMap.
		 */
		SqlInt handle;
		final List<TypeInfo> paramTypeInfos = new ArrayList<>();
		final List<RPC.ParameterData> paramData = new ArrayList<>();

		private PreparedStatementWrapper(int stmtId, AStatement aStmt) {
			super(stmtId, aStmt);
		}

		void declareParams(String declareParams) {
			// TODO: Parse params declaration
			this.paramTypeInfos.clear();
		}

		/**
		 * Replaces, rather than adds to, any values from an earlier call.
		 */
		void setParamData(List<RPC.ParameterData> newParamData) {
			paramData.clear();
			paramData.addAll(newParamData);
		}

		@Override
		public String toString() {
			return String.format("%s[stmtId = %d, handle = %s, aStmt = %s]", this.getClass().getSimpleName(), stmtId, handle, aStmt);
		}

	}

	/**
	 * Wrapper for a named catalog procedure: parameter metadata from sys.all_parameters plus the
	 * values sent in the RPC.
	 */
	private class CallableStatementWrapper extends StatementWrapper {

		String schemaName;
		String procName;
		/**
		 * Ordered by parameter_id, so index i - 1 matches JDBC parameter i.
		 */
		final List<ColMetaData.ColumnData> paramMetaData = new ArrayList<>();
		final List<RPC.ParameterData> paramData = new ArrayList<>();

		private CallableStatementWrapper(int stmtId, AStatement aStmt) {
			super(stmtId, aStmt);
		}

		void setParamMetaData(List<ColMetaData.ColumnData> paramMD) {
			this.paramMetaData.clear();
			if (paramMD != null) {
				this.paramMetaData.addAll(paramMD);
			}
		}

		void setParamData(List<RPC.ParameterData> params) {
			paramData.clear();
			if (params != null) {
				paramData.addAll(params);
			}
		}

		void clearBatch() throws SQLException {
			CallableStatement cStmt = (CallableStatement) jStmt;
			cStmt.clearBatch();
		}

		void addBatch() throws SQLException {
			CallableStatement cStmt = (CallableStatement) jStmt;

			// RPC values without a name are left out of this map and can only be matched by
			// position.
			Map<String, RPC.ParameterData> dataMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (RPC.ParameterData d : paramData) {
				if (d.getName() != null && d.getName().getString() != null && d.getName().getString().length() > 0) {
					dataMap.put(d.getName().getString(), d);
				}
			}

			for (int i = 1; i <= paramMetaData.size(); i++) {
				ColMetaData.ColumnData md = paramMetaData.get(i - 1);
				RPC.ParameterData d = null;
				String name = md.getColumnName() == null ? null : md.getColumnName().getString();
				// A named match takes priority over the value at the same position.
				if (dataMap.containsKey(name)) {
					d = dataMap.get(name);
				} else if (i <= paramData.size()) {
					d = paramData.get(i - 1);
				}

				if (d == null) {
					throw new SQLException(String.format("Parameter value at position %d is not provided.", i));
				}

				switch (md.getTypeInfo().getType()) {
				case INT1TYPE:

					break;
				// A plain bit must have a value; only the nullable bit type binds SQL NULL.
				case BITTYPE:
					cStmt.setBoolean(i, ((SqlBit) d.getValue()).booleanValue());
					break;
				case BITNTYPE:
					if (d.getValue() == null) {
						cStmt.setNull(i, Types.BOOLEAN);
					} else {
						cStmt.setBoolean(i, ((SqlBit) d.getValue()).booleanValue());
					}
					break;
				// Both character families bind with setString; only the JDBC type of the NULL
				// differs.
				case VARCHARTYPE:
				case BIGVARCHARTYPE:
					if (d.getValue() == null || d.getValue().stringValue() == null) {
						cStmt.setNull(i, Types.VARCHAR);
					} else {
						cStmt.setString(i, d.getValue().stringValue());
					}
					break;
				case NVARCHARTYPE:
					if (d.getValue() == null || d.getValue().stringValue() == null) {
						cStmt.setNull(i, Types.NVARCHAR);
					} else {
						cStmt.setString(i, d.getValue().stringValue());
					}
					break;
				default:
					if (d.getValue() == null) {
						cStmt.setNull(i, Types.NVARCHAR);
					}

					break;
				}
			}
		}

		@Override
		public String toString() {
			return String.format("%s[stmtId = %d, schemaName = %s, procName = %s]", this.getClass().getSimpleName(), stmtId, schemaName,
					procName);
		}

	}

}

/*
 * Runs one client session of a TDS-style SQL server on a single socket, from pre-login through
 * login to executing queries. start() launches two threads that talk through requestQueue: a
 * producer that reads each incoming packet and enqueues it, and a consumer that polls the queue
 * and writes responses. Both threads read the shared state field, which only moves forward
 * (INITIAL, optional SSL_NEG, LOGIN_READY, optional SPNEGO_NEG, LOGGED_IN, FINAL);
 * validMessageTypes limits which packet types each state accepts. After login, SELECTs run either
 * against the user's JDBC connection or against a per-session in-memory HSQLDB catalog that
 * populateCatalog fills from the user database's metadata.
 */
package com.norrirex.server.sql;

import static java.lang.String.format;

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
import com.norrirex.server.ntlm.NTLMAuthenticate;
import com.norrirex.server.ntlm.NTLMMessage;
import com.norrirex.server.ntlm.NTLMMessage.MessageType;
import com.norrirex.server.sql.lang.Encryption;
import com.norrirex.server.sql.lang.GenBVarChar;
import com.norrirex.server.sql.lang.GenNull;
import com.norrirex.server.sql.lang.GenUByte;
import com.norrirex.server.sql.lang.GenULongLong;
import com.norrirex.server.sql.lang.GenUSVarByte;
import com.norrirex.server.sql.lang.GenUShort;
import com.norrirex.server.sql.lang.PacketDataReader;
import com.norrirex.server.sql.lang.PacketHeader;
import com.norrirex.server.sql.lang.PacketHeader.StatusFlag;
import com.norrirex.server.sql.lang.PacketHeader.Type;
import com.norrirex.server.sql.lang.PacketRWException;
import com.norrirex.server.sql.lang.PacketReader;
import com.norrirex.server.sql.lang.PacketWriter;
import com.norrirex.server.sql.lang.TypeInfo;
import com.norrirex.server.sql.message.Attention;
import com.norrirex.server.sql.message.DatasetMetaData;
import com.norrirex.server.sql.message.Done;
import com.norrirex.server.sql.message.EnvChange;
import com.norrirex.server.sql.message.ErrorStream;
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
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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

import javax.net.ssl.SSLSocket;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.hsqldb.jdbcDriver;

public class SqlSession extends ASession {

	/**
	 * Of these values, this class itself assigns only INITIAL, SSL_NEG, LOGIN_READY, SPNEGO_NEG,
	 * LOGGED_IN and FINAL. The state field is private, so no other class can set it.
	 */
	public enum State {
		/**
		 * PRELOGIN stage.
		 */
		INITIAL, SSL_NEG, LOGIN_READY, 
		/**
		 * FEDAUTH stage.
		 */
		SPNEGO_NEG, FED_AUTH_READY,

		/**
		 * LOGGED IN stage.
		 */
		LOGGED_IN, CLIENT_REQ_EXEC, ROUTING_COMPLETED,
		/**
		 * End.
		 */
		FINAL
	}

	private static final Logger LOG = Logger.getLogger(SqlSession.class);
	private static final PerformanceLogger SESSION_LOG = PerformanceLogger.getLogger("session");
	private static final PerformanceLogger REQUEST_LOG = PerformanceLogger.getLogger("request");

	/**
	 * Maps each session state to the packet types a client may send in that state;
	 * checkMessageType looks the current state up here. States with no entry have no permitted
	 * types.
	 */
	private final static Map<State, Set<Type>> validMessageTypes;
	private static final String DEFAULT_SCHEMA = "dbo";
	private static final Set<String> SET_PARAM_NAMES;
	/**
	 * Matches a whole query of the form execute sp_executesql N'...', case-insensitively and
	 * across line breaks. Group 1 is the quoted body, which doSqlBatch then runs in place of the
	 * wrapper. For example, execute sp_executesql N'select ''a''' yields select ''a'', which
	 * becomes select 'a' once doubled quotes are collapsed.
	 */
	private static final Pattern EXECUTE_SP_EXECUTESQL_P = Pattern.compile("^(?:execute\\s+sp_executesql\\s*N?')(.*)'$",
			Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	/**
	 * Keys compare case-insensitively, so sqlcharset and SQLCHARSET find the same entry.
	 */
	public static final Map<String, Expression> DB_PROPS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	static {
		// Loading both driver classes here lets them register with DriverManager before
		// initJConnection and initMdConnection call getConnection. A missing class becomes an
		// ExceptionInInitializerError, so the class cannot be used at all.
		try {
			Class.forName(JdbcDriver.class.getName());
			Class.forName(jdbcDriver.class.getName());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
		validMessageTypes = new HashMap<>();
		validMessageTypes.put(State.INITIAL,
				Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Type[] { Type.PRE_LOGIN }))));
		validMessageTypes.put(State.LOGIN_READY,
				Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Type[] { Type.TDS7_LOGIN }))));
		validMessageTypes.put(State.SPNEGO_NEG,
				Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new Type[] { Type.SSPI }))));
		validMessageTypes.put(State.LOGGED_IN, Collections.unmodifiableSet(
				new HashSet<>(Arrays.asList(new Type[] { Type.SQL_BATCH, Type.RPC, Type.ATTENTION }))));

		// These are the only parameter names doSetStatement accepts; it compares against them
		// after upper-casing the incoming name.
		SET_PARAM_NAMES = new HashSet<>(Arrays.asList(new String[] { "COMMAND_TIMEOUT" }));
		
		DB_PROPS.put("SQLCHARSET", new LongValue(1));
	}
	
	private final SqlServer sqlServer;
	private final int pid;
	/**
	 * Built from pid, e.g. pid 7 gives session_7. It names this session's in-memory catalog
	 * database and prefixes the names of both worker threads.
	 */
	private final String mdDatabaseName;
	/**
	 * Carries parsed requests from the producer thread to the consumer thread. The cancel watcher
	 * in doSelectStatement also peeks at its head to detect an Attention.
	 */
	private final BlockingQueue<PacketDataReader> requestQueue = new LinkedBlockingQueue<>();

	/**
	 * Starts at 4096. doLogin only ever raises it, to the client's requested size when that is
	 * larger, and every PacketWriter is sized from it.
	 */
	private int packetSize = 4096;
	/**
	 * doPreLogin replaces the socket and both streams with TLS-wrapped ones when encryption is
	 * negotiated, so later reads and writes must go through these fields rather than any earlier
	 * copy.
	 */
	private Socket socket;
	private BufferedInputStream bis;
	private BufferedOutputStream bos;
	private boolean encryptConnection;
	private State state;
	/*
	 * Keep the login user name here.
	 */
	private String loginUser;
	/**
	 * jConn reaches the user database through the configured driver; mdConn is the per-session
	 * in-memory catalog. close() and the producer's finally block close both.
	 */
	private Connection jConn;
	private String jDatabaseName;
	private Connection mdConn;
	private SqlCatalog sqlCatalog;
	/**
	 * Incremented once for the login and once for each statement in a batch; its only use here is
	 * as the request id in REQUEST_LOG.
	 */
	private int reqSeq = 0;

	/**
	 * If either stream cannot be obtained, close() runs at once and state ends as FINAL instead of
	 * INITIAL.
	 */
	public SqlSession(SqlServer sqlServer, int pid, Socket socket) {
		this.sqlServer = sqlServer;
		this.pid = pid;
		this.mdDatabaseName = String.format("session_%d", this.pid);
		this.socket = socket;
		if (LOG.isInfoEnabled()) {
			LOG.info(format("%s: Started, remote address = %s.", this, socket.getRemoteSocketAddress()));
		}
		try {
			this.bis = new BufferedInputStream(socket.getInputStream());
			this.bos = new BufferedOutputStream(socket.getOutputStream());
			if (SESSION_LOG.isEnabled()) {
				SESSION_LOG.log(new Object[] { toString(), new Timestamp(System.currentTimeMillis()), null, null });
			}
			this.state = State.INITIAL;
		} catch (IOException ex) {
			LOG.error(format("%s: Failed getting input or output stream.", this), ex);
			close();
		}
	}

	public GenBVarChar getServerName() {
		return this.sqlServer.getName();
	}

	public State getState() {
		return this.state;
	}

	@Override
	public Connection getJdbcConnection() {
		return this.jConn;
	}

	JdbcCatalog<SqlColumn> getJdbcCatalog() {
		return this.sqlCatalog;
	}

	/**
	 * Neither thread depends on the other having started first, because the queue buffers any
	 * requests the producer adds before the consumer polls.
	 */
	public void start() {
		// Run consumer thread first.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(mdDatabaseName + "_consumer");
				PacketDataReader request = null;
				Type reqType = null;
				try {
					// Exits once state becomes FINAL, whether set by the producer's finally block,
					// close(), closeSocket() or isAlive().
					while (!State.FINAL.equals(state)) {
						// Poll the queue every 500 ms to see if there is anything in it.
						try {
							// The 500 ms timeout makes the loop re-check state regularly even when
							// no requests arrive, so the thread ends soon after the session does.
							request = requestQueue.poll(500, TimeUnit.MILLISECONDS);
							if (request == null) {
								continue;
							}
							// reqType records which request is being handled so that the catch
							// blocks can name it in their logs.
							if (request instanceof SqlBatch) {
								reqType = Type.SQL_BATCH;
								SqlSession.this.doSqlBatch((SqlBatch) request);
							} else if (request instanceof RPC) {
								reqType = Type.RPC;
								SqlSession.this.doRPC((RPC) request);
							} else if (request instanceof Attention) {
								reqType = Type.ATTENTION;
								SqlSession.this.doAttention((Attention) request);
							}
						} catch (InterruptedException ex) {
							// If we were interrupted
							// Fall back to the top of the loop
							// And re-check for cancellation.
						} catch (SQLException | PacketRWException ex) {
							// A failed query or a malformed response only produces an error reply
							// to the client; the loop goes on and the session stays open for the
							// next request.
							logRespondException(reqType, ex);
							SqlSession.this
									.sendError(ErrorStream.getInstance(SqlSession.this,
											ErrorStream.Number.QUERY_EXECUTION_FAILED));
						}
					}
				} catch (IOException ex) {
					logRespondException(reqType == null ? Type.SQL_BATCH : reqType, ex);
					SqlSession.this.sendError(
							ErrorStream.getInstance(SqlSession.this, ErrorStream.Number.NETWORK_FATAL_ERROR,
									ex.getMessage(), ""));
					SqlSession.this.close();
				} catch (Throwable th) {
					logUncaughtThrowable(th);
					SqlSession.this.close();
				}
			}
		} ).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(mdDatabaseName + "_producer");
				PacketReader r = null;
				PacketHeader ph = null;

				// ===== PRELOGIN stage.
				if (isAlive()) {
					doPreLogin();
				}

				// ===== LOGIN stage.
				if (State.LOGIN_READY.equals(state) && isAlive()) {
					doLogin();
				}
				
				// ===== LOGGED IN stage.
				try {
					// Each pass reads one whole client message. checkMessageType only logs here,
					// and the branches below throw PacketRWException for any type other than these
					// three.
					while (State.LOGGED_IN.equals(state)) {
						try {	
							if (!isAlive())
								break;

							r = new PacketReader(SqlSession.this, bis);
							ph = r.getHeader();
							checkMessageType(r.getHeader().getType());
							if (Type.SQL_BATCH.equals(ph.getType())) {
								SqlBatch sqlBatch = r.read(new SqlBatch(SqlSession.this));
								requestQueue.add(sqlBatch);
							} else if (Type.RPC.equals(ph.getType())) {
								RPC rpc = r.read(new RPC(SqlSession.this));
								requestQueue.add(rpc);
							} else if (Type.ATTENTION.equals(ph.getType())) {
								Attention att = r.read(new Attention(SqlSession.this));
								// Pending requests are dropped before the Attention is queued, so
								// the Attention ends up at the head of the queue, where the cancel
								// watcher in doSelectStatement looks for it.
								requestQueue.clear();
								requestQueue.add(att);
							} else {
								throw new PacketRWException("Unexpected %s.%s %s.", PacketHeader.class.getSimpleName(),
										Type.class.getSimpleName(), ph.getType());
							}
						} catch (PacketRWException ex) {
							logRequestException(ph.getType(), ex);
							sendError(ErrorStream.getInstance(SqlSession.this,
									ErrorStream.Number.INCORRECT_INCOMING_TDS));
						}
					}
				} catch (IOException ex) {
					logRequestException(ph == null ? Type.SQL_BATCH : ph.getType(), ex);
					SqlSession.this.sendError(
							ErrorStream.getInstance(SqlSession.this, ErrorStream.Number.NETWORK_FATAL_ERROR,
									ex.getMessage(), ""));
					SqlSession.this.close();
				} catch (Throwable th) {
					logUncaughtThrowable(th);
					SqlSession.this.close();
				} finally {
					SqlSession.this.closeConnections();
					// Try close socket after a couple of seconds.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException ex) {

							}

							SqlSession.this.closeSocket();
						}
					}).start();

					SqlSession.this.state = State.FINAL;

					if (SESSION_LOG.isEnabled()) {
						SESSION_LOG.log(new Object[] { toString(), null, new Timestamp(System.currentTimeMillis()), null });
					}
				}
			}
		}).start();
	}

	/**
	 * Reads exactly one PRE_LOGIN message and replies with the server version and the chosen
	 * encryption. When encryption is agreed it upgrades the socket to TLS, and on success it
	 * leaves state at LOGIN_READY; any failure closes the session instead.
	 */
	private void doPreLogin() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: %s.", this, "doPreLogin"));
		}

		PacketReader r = null;
		PreLogin inPreLogin = null;
		Type reqType = null;
		PacketWriter w;
		PreLogin outPreLogin;

		try {
			r = new PacketReader(this, bis);
			reqType = r.getHeader().getType();
			// Check message type.
			if (!checkMessageType(reqType)) {
				close();
				return;
			}
			inPreLogin = r.read(new PreLogin(this));
			w = null;
			outPreLogin = null;
		} catch (PacketRWException | IOException ex) {
			logRequestException(reqType, ex);
			close();
			return;
		} catch (Exception th) {
			logUncaughtThrowable(th);
			close();
			return;
		}

		try {
			PacketHeader outHeader = createResponsePacketHeader();
			outHeader.setStatus(new GenUByte(StatusFlag.NORMAL.getValue()));
			w = new PacketWriter(this, bos, outHeader, this.packetSize);
			outPreLogin = new PreLogin(this);
			outPreLogin.setMajorVersion(SqlServer.MAJOR_VERISON);
			outPreLogin.setMinorVersion(SqlServer.MINOR_VERISON);
			outPreLogin.setBuild(SqlServer.BUILD);
			outPreLogin.setSubBuild(SqlServer.SUB_BUILD);

			// Without an SSL socket factory, clients asking for OFF, ON or NOT_SUP are told
			// NOT_SUP. Any other option, such as REQ, throws before anything is written, and the
			// catch below closes the session.
			if (sqlServer.getSslSocketFactory() == null) {
				switch (inPreLogin.getEncryption()) {
				case ENCRYPT_OFF:
				case ENCRYPT_ON:
				case ENCRYPT_NOT_SUP:
					outPreLogin.setEncryption(Encryption.ENCRYPT_NOT_SUP);
					encryptConnection = false;
					break;
				default:
					outPreLogin.setEncryption(Encryption.ENCRYPT_NOT_SUP);
					throw new PacketRWException(
							"Cannot support client encryption option %s when server encryption is set to %s",
							inPreLogin.getEncryption(), Encryption.ENCRYPT_NOT_SUP);
				}
			} else {
				// With a factory, OFF and CLIENT_CERT_OFF are answered with REQ, and the on,
				// required and certificate options with ON. encryptConnection becomes true in both
				// cases. A client sending NOT_SUP falls into the default branch and is refused.
				switch (inPreLogin.getEncryption()) {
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
					throw new PacketRWException(
							"Cannot support client encryption option %s when server encryption is set to %s",
							inPreLogin.getEncryption(), Encryption.ENCRYPT_NOT_SUP);
				}
				encryptConnection = true;
			}
			outPreLogin.setInstValidity(new byte[] { (byte) 0x00 });
			outPreLogin.setMars(SqlServer.MARS);
			outPreLogin.setFedAuthRequired(inPreLogin.getFedAuthRequired());
			outPreLogin.setNonce(null);
			w.write(outPreLogin);
			// The header's status is switched from NORMAL to EOM just before flush, so the last
			// packet written is the one marked EOM; the other responses in this class follow the
			// same order.
			outHeader.setStatus(new GenUByte(StatusFlag.EOM.getValue()));
			w.flush();

			if (encryptConnection) {
				this.state = State.SSL_NEG;
			}
		} catch (PacketRWException | IOException ex) {
			logRespondException(reqType, ex);
			close();
			return;
		} catch (Exception th) {
			logUncaughtThrowable(th);
			close();
			return;
		}

		// Do SSL negotiation if requested.
		if (State.SSL_NEG.equals(state)) {
			// Wraps the existing connected socket in server mode, with autoClose true so closing
			// the TLS socket also closes the plain one. New buffered streams are then built over
			// it so that the login and all later traffic are encrypted.
			try {
				SSLSocket sslSocket = (SSLSocket) sqlServer.getSslSocketFactory().createSocket(socket,
						socket.getLocalAddress().getHostName(), socket.getLocalPort(), true);
				sslSocket.setUseClientMode(false);
				sslSocket.startHandshake();
				this.socket = sslSocket;
				this.bis = new BufferedInputStream(socket.getInputStream());
				this.bos = new BufferedOutputStream(socket.getOutputStream());
			} catch (IOException ex) {
				String err = format("%s SSL Negotiation exception: %s", this, ex.getMessage());
				LOG.error(err);
				if (LOG.isDebugEnabled()) {
					LOG.debug(err, ex);
				}
				close();
				return;
			}
		}

		// Reached both after a completed TLS handshake and when no encryption was agreed.
		this.state = State.LOGIN_READY;
	}

	/**
	 * Reads one TDS7_LOGIN and builds the driver Properties (Server, UID, Database, and either PWD
	 * or cam_passport). It authenticates by opening jConn, then sends the login acknowledgement
	 * and builds the metadata catalog. It moves state to LOGGED_IN only if every step succeeds;
	 * any failure closes the session.
	 */
	private void doLogin() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: %s.", this, "doLogin"));
		}
		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqID = reqSeq++;

		PacketReader r = null;
		Login7 login7 = null;
		Type reqType = null;
		try {
			// Expect single TDS7_LOGIN packet from client.
			r = new PacketReader(this, bis);
			reqType = r.getHeader().getType();
			// Check message type.
			if (!checkMessageType(reqType)) {
				close();
				return;
			}
			login7 = r.read(new Login7(this));
		} catch (PacketRWException | IOException ex) {
			logRequestException(reqType, ex);
			close();
			return;
		} catch (Exception th) {
			LOG.error(this + ": " + th.getMessage(), th);
			close();
			return;
		}

		Properties info = new Properties();
		// Always takes the first server in the data source configuration.
		info.setProperty("Server", ((JdbcDataSourceConfiguration.Server) JdbcDataSourceConfiguration.getInstance()
				.getServers().get(0)).getName());
		String domain = null;

		// A non-empty SSPI block selects the three-step NTLM exchange relayed through the HTTP
		// gateway. Setting SPNEGO_NEG first makes checkMessageType accept the SSPI packet read in
		// phase 3.
		if (login7.getSSPI() != null && login7.getSSPI().length > 0) {
			// SSPI.
			state = State.SPNEGO_NEG;
			byte[] sspiData = login7.getSSPI();
			// The same client and context serve both gateway requests, so cookies set during
			// negotiate are sent again, and stored, during authenticate. The finally block below
			// closes the client on every path.
			CloseableHttpClient clt = HttpClients.custom().build();
			HttpClientContext ctx = HttpClientContext.create();
			ctx.setCookieStore(new BasicCookieStore());

			try {
				// ===== PHASE 1 : Negotiate.
				String challenge = null;

				try {
					if (!checkSSPIData(sspiData, MessageType.NEGOTIATE)) {
						close();
						return;
					}
					challenge = doSSPINegotiate(clt, ctx, sspiData);
				} catch (IOException ex) {
					String err = format("%s: SSPI negotiate failed, %s.", this, ex.getMessage());
					LOG.error(err);
					if (LOG.isDebugEnabled()) {
						LOG.debug(err, ex);
					}
					close();
					return;
				} catch (Exception th) {
					LOG.error(this + ": " + th.getMessage(), th);
					close();
					return;
				}

				// ===== PHASE 2 : Challenge.
				try {
					PacketHeader outHeader = createResponsePacketHeader();
					PacketWriter w = new PacketWriter(this, bos, outHeader, packetSize);
					// The gateway returns the challenge in base64; it is decoded and sent to the
					// client as a raw SSPI token.
					w.write(new SSPI(this, new GenUSVarByte(Base64.getDecoder().decode(challenge))));
					outHeader.setStatus(new GenUByte(StatusFlag.EOM.getValue()));
					w.flush();
				} catch (PacketRWException | IOException ex) {
					logRespondException(reqType, ex);
					close();
					return;
				} catch (Exception th) {
					LOG.error(this + ": " + th.getMessage(), th);
					close();
					return;
				}

				// ===== PHASE 3 : Authenticate.
				try {
					r = new PacketReader(this, bis);
					reqType = r.getHeader().getType();
					// Check message type.
					if (!checkMessageType(reqType)) {
						close();
						return;
					}
					// Reads the rest of the packet as the authenticate token: the header's length
					// minus 8 bytes, e.g. a length of 200 yields 192 bytes.
					sspiData = r.getData().readBytes(r.getHeader().getLength().intValue() - 8);
					if (!checkSSPIData(sspiData, MessageType.AUTHENTICATE)) {
						close();
						return;
					}
				} catch (PacketRWException | IOException ex) {
					logRequestException(reqType, ex);
					close();
					return;
				} catch (Exception th) {
					LOG.error(this + ": " + th.getMessage(), th);
					close();
					return;
				}

				// checkSSPIData has already confirmed that this message parses with type
				// AUTHENTICATE.
				NTLMAuthenticate ntlmAuth = (NTLMAuthenticate) NTLMMessage.readMessage(sspiData);
				domain = ntlmAuth.getDomain();
				this.loginUser = ntlmAuth.getUserName();
				// Falls back to the user name when the client gives no initial database. The same
				// rule runs again after doSSPIAuthenticate, which may replace loginUser with the
				// name taken from the gateway's cc_session cookie.
				this.jDatabaseName = login7.getInitDatabase() == null || login7.getInitDatabase().length() == 0
						? this.loginUser : login7.getInitDatabase();

				String camPass = null;
				try {
					camPass = doSSPIAuthenticate(clt, ctx, sspiData);
				} catch (IOException ex) {
					String err = format("%s: SSPI authenticate failed for user %s\\%s, %s.", this, ntlmAuth.getDomain(),
							ntlmAuth.getUserName(), ex.getMessage());
					LOG.error(err);
					if (LOG.isDebugEnabled()) {
						LOG.debug(err, ex);
					}

					close();
					return;
				} catch (Exception th) {
					LOG.error(this + ": " + th.getMessage(), th);
					close();
					return;
				}
				// camPass is never null here, because doSSPIAuthenticate throws when the gateway
				// sets no cam_passport cookie.
				info.setProperty("cam_passport", camPass);
			} finally {
				try {
					clt.close();
				} catch (IOException ex) {

				}
			}
		} else {
			// Login password.
			this.loginUser = login7.getUserName().trim();
			info.setProperty("PWD", new String(login7.getPassword()));
		}

		try {
			// Recomputed here so that a user name replaced during SSPI also becomes the default
			// database, e.g. an empty initial database with cc_session user u1 gives Database u1.
			this.jDatabaseName = login7.getInitDatabase() == null || login7.getInitDatabase().length() == 0
					? this.loginUser : login7.getInitDatabase();
			info.setProperty("Server", ((JdbcDataSourceConfiguration.Server) JdbcDataSourceConfiguration.getInstance()
					.getServers().get(0)).getName());
			info.setProperty("UID", this.loginUser);
			info.setProperty("Database", this.jDatabaseName);
			initJConnection(info);
		} catch (SQLException ex) {
			ErrorStream es = ErrorStream.getInstance(this, ErrorStream.Number.LOGIN_FAILED,
					(domain == null ? "" : domain + "\\") + this.loginUser);
			if (LOG.isDebugEnabled()) {
				LOG.debug(es.getMsgText(), ex);
			}
			sendError(es);
			close();
			return;
		} catch (Exception th) {
			logUncaughtThrowable(th);
			close();
			return;
		}

		try {
			PacketHeader outHeader = createResponsePacketHeader();
			PacketWriter w = new PacketWriter(this, bos, outHeader, packetSize);
			w.write(new EnvChange(this, EnvChange.Type.DATABASE, login7.getUserName(), this.jDatabaseName));
			w.write(new LoginAck(this, login7.getSqlInterface()));
			// The client can only raise the packet size, e.g. a request for 8000 gives 8000, while
			// a request for 512 keeps 4096. The EnvChange reports the old and the new size before
			// the field is updated.
			int newPacketSize = Math.max((int) login7.getPacketSize().longValue(), packetSize);
			w.write(new EnvChange(this, EnvChange.Type.PACKET_SIZE, String.valueOf(packetSize),
					String.valueOf(newPacketSize)));
			packetSize = newPacketSize;
			Done done = new Done(this);
			done.setStatusFlag((short) 0);
			w.write(done);
			outHeader.setStatus(new GenUByte(StatusFlag.EOM.getValue()));
			w.flush();
		} catch (PacketRWException | IOException ex) {
			logRespondException(reqType, ex);
			close();
			return;
		} catch (Exception th) {
			logUncaughtThrowable(th);
			close();
			return;
		}

		// The catalog is built after the acknowledgement has been sent. A failure here still
		// closes the session, after sending POST_LOGIN_FAILED.
		try {
			initMdConnection();
			populateCatalog();
		} catch (SQLException ex) {
			sendError(ErrorStream.getInstance(this, ErrorStream.Number.POST_LOGIN_FAILED));
			close();
			return;
		} catch (Exception th) {
			logUncaughtThrowable(th);
			close();
			return;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug(format(
					"%s: User '%s' successfully logged in, pid = '%s', catalog db = '%s', user db = '%s'.", this,
					this.loginUser, this.pid, this.mdDatabaseName, this.jDatabaseName));
		}
		if (REQUEST_LOG.isEnabled()) {
			REQUEST_LOG.log(new Object[] { toString(), reqID, "doLogin", ts0,
					new Timestamp(System.currentTimeMillis()), "", "Login successful", "" });
		}
		// Setting LOGGED_IN is what lets the producer thread enter its request loop.
		this.state = State.LOGGED_IN;
	}

	/**
	 * Returns false instead of throwing when the token cannot be parsed or has a different NTLM
	 * message type, so callers only need to close the session.
	 */
	private boolean checkSSPIData(byte[] sspiData, MessageType expected) {
		NTLMMessage msg = null;
		try {
			msg = NTLMMessage.readMessage(sspiData);
		} catch (Exception th) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(format("%s: Failed to read %s.", this, NTLMMessage.class.getSimpleName()));
			}
			return false;
		}
		if (!expected.equals(msg.getMessageType())) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(format("%s: expecting %s of type %s, but got %s.", this, NTLMMessage.class.getSimpleName(),
						expected, msg.getMessageType()));
			}
			return false;
		}
		return true;
	}

	/**
	 * Sends the client's negotiate token to the configured gateway as Authorization: Negotiate
	 * <base64>. It searches the Authenticate headers, then WWW-Authenticate if there are none, and
	 * takes the first value starting with Negotiate followed by a space (case-sensitive); e.g.
	 * Negotiate abc gives abc. If no such value is found, it throws IOException.
	 */
	private String doSSPINegotiate(CloseableHttpClient clt, HttpClientContext ctx, byte[] sspiData) throws IOException {
		URL gateway = ((CognosDataSourceConfiguration.Server) JdbcDataSourceConfiguration.getInstance().getServers()
				.get(0)).getGateway();

		HttpGet httpGet = new HttpGet(gateway.toString());
		httpGet.setHeader("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(sspiData));
		try (CloseableHttpResponse rsp = clt.execute(httpGet, ctx)) {
			Header[] headers = rsp.getHeaders("Authenticate");
			if (headers == null || headers.length == 0) {
				headers = rsp.getHeaders("WWW-Authenticate"); 
			} 
			String challenge = null;

			for (Header h : headers) {
				String v = h.getValue();
				if (v.startsWith("Negotiate ")) {
					challenge = v.substring("Negotiate ".length());
					break;
				}
			}

			if (challenge == null) {
				throw new IOException(
						format("Cannot get NTLM_CHALLENGE response from gateway %s.", gateway));
			}

			return challenge;
		}
	}

	/**
	 * Sends the client's authenticate token and requires HTTP 200. It then scans every cookie
	 * stored in the shared context, including those from the negotiate request, returns the
	 * cam_passport value, and throws if that cookie is absent.
	 */
	private String doSSPIAuthenticate(CloseableHttpClient clt, HttpClientContext ctx, byte[] sspiData)
			throws IOException {
		String camPassport = null;
		URL gateway = ((CognosDataSourceConfiguration.Server) JdbcDataSourceConfiguration.getInstance().getServers()
				.get(0)).getGateway();
		HttpGet httpGet = new HttpGet(gateway.toString());
		httpGet.setHeader("Authorization", "Negotiate " + Base64.getEncoder().encodeToString(sspiData));

		try (CloseableHttpResponse response = clt.execute(httpGet, ctx)) {
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("Login failed.");
			}

			for (Cookie c : ctx.getCookieStore().getCookies()) {
				if ("cam_passport".equalsIgnoreCase(c.getName())) {
					camPassport = c.getValue();
				} else if ("cc_session".equalsIgnoreCase(c.getName())) {
					// Get the username from cc_session.
					for (String part : c.getValue().split("\\|")) {
						if (part.startsWith("e_user:")) {
							this.loginUser = part.substring("e_user:".length());
							break;
						}
					}
				}
			}
			if (camPassport == null) {
				throw new IOException(
						format("Cannot get %s from gateway %s.", "cam_passport", gateway));
			}
		}

		return camPassport;
	}

	/**
	 * Strips comments from the batch, splits it into statements and runs them in order, each
	 * writing its own complete response. The first failure is logged and rethrown, so the
	 * remaining statements of the batch are skipped and the consumer sends one error.
	 */
	private void doSqlBatch(SqlBatch sqlBatch) throws SQLException, PacketRWException, IOException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Responding %s.", this, "doSqlBatch"));
		}

		String queries = sqlBatch.getSqlText().getString();
		if (LOG.isDebugEnabled()) {
			LOG.debug(format("%s: %s, queries = '%s'.", this, "doSqlBatch", queries));
		}

		queries = SQLUtils.removeComments(queries);
		for (String query : SQLUtils.splitStatements(queries)) {
			Timestamp ts0 = new Timestamp(System.currentTimeMillis());
			// Each statement gets its own request id, so a batch of three statements uses three
			// consecutive ids.
			int reqID = reqSeq++;
			try {
				if (LOG.isDebugEnabled()) {
					LOG.debug(format("%s: %s, query = %s.", this, "doSqlBatch", query));
				}

				Matcher m = EXECUTE_SP_EXECUTESQL_P.matcher(query);
				if (m.matches()) {
					query = m.group(1).replaceAll("''", "'");
				}

				String resp = null;
				StatementParser stmtParser = new StatementParser();
				stmtParser.setSelectStatementModifier(new SqlSelectStatementModifier());
				AStatement aStmt = stmtParser.parseStatement(this, query);
				if (LOG.isDebugEnabled()) {
					LOG.debug(format("%s: parsed sqlStmt = %s.", this, aStmt));
				}
				// Only SELECT and SET are executed; any other parsed type fails the batch with an
				// SQLException.
				switch (aStmt.getType()) {
				case SELECT:
					doSelectStatement((SelectStatement) aStmt);
					break;
				case SET:
					doSetStatement((SetStatement) aStmt);
					break;
				default:
					throw new SQLException(format("%s: Unexpected statement type '%s'.", this, aStmt.getType()),
							String.valueOf(aStmt));
				}
				if (REQUEST_LOG.isEnabled()) {
					REQUEST_LOG.log(new Object[] { toString(), reqID, "doSqlBatch", ts0,
							new Timestamp(System.currentTimeMillis()), query, resp, "" });
				}
			} catch (SQLException | PacketRWException | IOException ex) {
				if (REQUEST_LOG.isEnabled()) {
					REQUEST_LOG.log(new Object[] { toString(), reqID, "doSqlBatch", ts0,
							new Timestamp(System.currentTimeMillis()), query, "Error", ex.getMessage() });
				}
				throw ex;
			}
		}
	}

	/**
	 * Every RPC request ends in an SQLException, which the consumer answers with
	 * QUERY_EXECUTION_FAILED.
	 */
	private void doRPC(RPC rpc) throws SQLException {
		throw new SQLException("Stored Procedures are not supported yet.");
	}

	/**
	 * Answers an Attention with a single Done token carrying status 32, and writes nothing else.
	 */
	private void doAttention(Attention request) throws PacketRWException, IOException {
		PacketHeader ph = createResponsePacketHeader();
		PacketWriter w = new PacketWriter(this, bos, ph, packetSize);
		Done done = new Done(this);
		done.setStatusFlag((short) 32);
		w.write(done);
		ph.setStatus(new GenUByte(StatusFlag.EOM.getValue()));
		w.flush();
	}

	/**
	 * Runs one SELECT and streams its metadata, rows and a final Done carrying the row count.
	 * While the query runs, a watcher thread spins until the statement is closed or an Attention
	 * reaches the head of requestQueue, and then cancels the statement once. The consumer thread
	 * stays inside this method meanwhile, so the Attention itself is answered only after the query
	 * returns or fails.
	 */
	private void doSelectStatement(SelectStatement selectStmt) throws SQLException, PacketRWException, IOException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Executing %s'.", this, selectStmt));
		}
		final PreparedStatement jStmt = prepareStatement(selectStmt);
		// start a new thread to handle cancellation notifications while we hit the
		// server
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean jStmtClosed = false;
				boolean jStmtCancelled = false;
				while (!jStmtClosed && !jStmtCancelled) {
					if (requestQueue.peek() != null && requestQueue.peek() instanceof Attention) {
						try {
							jStmt.cancel();
							if (LOG.isDebugEnabled()) {
								LOG.debug(format("%s: cancel query: %s.", SqlSession.this, selectStmt.getQuery()));
							}
						} catch (SQLException ex0) {
							LOG.error(format("%s: Failed to cancel query: %s.", SqlSession.this, selectStmt.getQuery()),
									ex0);
						} finally {
							jStmtCancelled = true;
						}
					}
					try {
						jStmtClosed = jStmt.isClosed();
					} catch (SQLException ignored) {
						jStmtClosed = true;
					}
					Thread.yield();
				}

			}
		} ).start();
		// Closing jStmt in the finally block makes isClosed() true, which ends the watcher thread
		// even when no cancel happened.
		try (ResultSet rs = executeQuery(jStmt, selectStmt)) {
			PacketHeader ph = createResponsePacketHeader();
			PacketWriter w = new PacketWriter(this, bos, ph, packetSize);

			// A fetch size of 0 and true make sendResultSet write the column metadata before the
			// rows.
			int rowCount = sendResultSet(w, rs, 0, true);
			Done done = new Done(this);
			done.setStatusFlag((short) 16);
			done.setCurCmd(Done.Command.SELECT);
			done.setRowCount(new GenULongLong(rowCount));
			w.write(done);
			ph.setStatus(new GenUByte(StatusFlag.EOM.getValue()));
			w.flush();
		} catch (SQLException | PacketRWException ex) {
			throw ex;
		} finally {
			try {
				jStmt.close();
			} catch (SQLException ignore) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(format("%s: failed statement, query: %s.", this, selectStmt.getQuery()));
				}
			}
		}
	}

	/**
	 * Supports only SET COMMAND_TIMEOUT, whose value must parse as a long: 30 sets a statement
	 * timeout of 30 on jConn's connection settings, while 30s fails with code 2003. Any other name
	 * fails with code 2002. Success is answered with a Done of status 0.
	 */
	private void doSetStatement(SetStatement setStmt) throws SQLException, PacketRWException, IOException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Executing stmt = '%s'.", this, setStmt));
		}
		String n = setStmt.getParamName().toUpperCase();
		String v = setStmt.getParamValue();
		if (!SET_PARAM_NAMES.contains(n)) {
			throw new SQLException(format("%s: Unsupported set command: %s.", this, setStmt), "ERROR", 2002);
		}
		if ("COMMAND_TIMEOUT".equals(n)) {
			long l = -1;
			try {
				l = Long.parseLong(v);
			} catch (NumberFormatException ex) {
				throw new SQLException(format("%s: Invalid value '%s' in %s, only integer value is supported.", this, v,
						setStmt), "ERROR", 2003);
			}
			((AJdbcConnection) jConn).getConnectionSettings().setStatementTimeout(l);
		}
		PacketHeader ph = createResponsePacketHeader();
		PacketWriter w = new PacketWriter(this, bos, ph, packetSize);
		Done done = new Done(this);
		done.setStatusFlag((short) 0);
		w.write(done);
		ph.setStatus(new GenUByte(StatusFlag.EOM.getValue()));
		w.flush();
	}

	/**
	 * Builds a fresh TABULAR header for each response: length 8, SPID 0, packet id 1 and no
	 * window. Callers set the status, NORMAL or EOM, themselves.
	 */
	private PacketHeader createResponsePacketHeader() {
		PacketHeader ph = new PacketHeader();
		ph.setType(Type.TABULAR);
		ph.setLength(new GenUShort((short) 8));
		ph.setSPID(new GenUShort((short) 0));
		ph.setPacketID(new GenUByte((byte) 1));
		ph.setWindow(GenNull.NULL);
		return ph;
	}

	/**
	 * Writes the metadata token only when withMetadata is true, then one Row per result row,
	 * numbered from 1. It returns the number of rows sent, which is 0 for an empty result.
	 * fetchSize plays no part in the result.
	 */
	private int sendResultSet(PacketWriter w, ResultSet rs, int fetchSize, boolean withMetadata)
			throws SQLException, PacketRWException, IOException {
		DatasetMetaData dsMD = new DatasetMetaData(this, rs.getMetaData());
		if (withMetadata)
			w.write(dsMD);
		Row row;
		int rowNum = 0;
		while (rs.next()) {
			rowNum += 1;
			row = new Row(this, dsMD, rs, rowNum);
			w.write(row);
		}
		return rowNum;
	}

	/**
	 * Writes the error token followed by a Done with status 2. A write failure is only logged, so
	 * callers go on to close the session normally.
	 */
	private void sendError(ErrorStream error) {
		LOG.error(format("%s: send error to client: %s", this, error.getMsgText().getString()));
		try {
			PacketHeader ph = createResponsePacketHeader();
			PacketWriter w = new PacketWriter(this, bos, ph, packetSize);
			w.write(error);

			Done done = new Done(this);
			done.setStatusFlag((short) 2);
			w.write(done);
			ph.setStatus(new GenUByte(StatusFlag.EOM.getValue()));
			w.flush();
		} catch (PacketRWException | IOException ex) {
			LOG.error(format("%s: failed to send error to client.", this), ex);
		}
	}

	/**
	 * Initialize Jdbc Connection.
	 *
	 * @throws SQLException
	 */
	private void initJConnection(Properties info) throws SQLException {
		String svr = info.getProperty("Server");
		String db = info.getProperty("Database");
		String uid = info.getProperty("UID");
		String camPass = info.getProperty("cam_passport");

		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: initConnection(server = %s, database = '%s', user = '%s', %s ='%s').", this, svr, db,
					uid, camPass == null ? "password" : "cam_password", "*******"));
		}
		String url = "jdbc:norrirex://" + svr + ";";
		if (LOG.isDebugEnabled()) {
			LOG.debug(format("%s: Connecting to '%s', user = '%s', database = '%s'.", this, url, uid, db));
		}

		jConn = DriverManager.getConnection(url, info);
		jConn.setCatalog(jDatabaseName);
		jConn.setSchema(DEFAULT_SCHEMA);
	}

	private void initMdConnection() throws SQLException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Connecting to catalog db.", this));
		}

		Properties mdInfo = new Properties();
		mdInfo.setProperty("user", this.loginUser);
		// Each session gets its own in-memory HSQLDB database named by mdDatabaseName. With
		// shutdown=true, HSQLDB shuts that database down when its last connection closes, so
		// closing mdConn discards the catalog.
		mdConn = DriverManager
				.getConnection(
						format(
								"jdbc:hsqldb:mem:%s;" + "close_result=true;shutdown=true;get_column_name=false;"
										+ "sql.ignore_case=true",
								this.mdDatabaseName), mdInfo);
		// In HSQLDB this makes VARCHAR columns created afterwards case-insensitive; it must run
		// before createMetadataSchema creates the sys tables.
		mdConn.createStatement().execute("SET IGNORECASE TRUE");
	}

	/**
	 * First runs the sys and sql_information scripts into mdConn and reads the created schemas
	 * back into SqlCatalog objects. It then copies the user database's databases, schemas, tables
	 * and columns into the sys tables and mirrors them as catalog objects, committing at the end.
	 * Any SQLException in that second part rolls back mdConn and is rethrown with context.
	 */
	private void populateCatalog() throws SQLException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Populating metadata schemas and creating catalog objects.", this));
		}

		createMetadataSchema("sys".toLowerCase());
		createMetadataSchema("SQL_INFORMATION".toLowerCase());

		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Creating catalog objects from %s/%s schemas.", this,
					"sys", "SQL_INFORMATION"));
		}
		// Reads back only schemas with schema_id 4 or below, i.e. those created by the scripts,
		// leaving room for user schemas numbered from 5.
		try (PreparedStatement pStmt1 = mdConn
				.prepareStatement("select schema_id, name from sys.schemas where schema_id <= 4");
				PreparedStatement pStmt2 = mdConn.prepareStatement(
						"select object_id, name from sys.objects where schema_id = ? and type in ('S', 'U', 'V') order by name");
				PreparedStatement pStmt3 = mdConn.prepareStatement(
						"select name, system_type_id, max_length, precision, scale from sys.columns where object_id = ? order by column_id");) {
			sqlCatalog = new SqlCatalog(this.jDatabaseName);

			JdbcSchema<SqlColumn> jSchema = null;
			SqlTable jTable= null;
			int schema_id = -1;
			int object_id = -1;
			ResultSet rs1 = pStmt1.executeQuery();
			ResultSet rs2, rs3;
			while (rs1.next()) {
				schema_id = rs1.getInt(1);
				String schName = rs1.getString(2);
				// INFORMATION_SCHEMA, matched in any case, is exposed in the catalog as
				// SQL_INFORMATION.
				schName = "INFORMATION_SCHEMA".equals(schName.toUpperCase())
						? "SQL_INFORMATION"
						: schName;
				jSchema = new JdbcSchema<>(sqlCatalog, schName);

				jTable = null;
				pStmt2.clearParameters();
				pStmt2.setInt(1, schema_id);
				rs2 = pStmt2.executeQuery();
				while (rs2.next()) {
					object_id = rs2.getInt(1);
					jTable = new SqlTable(jSchema, rs2.getString(2), "TABLE", object_id);

					pStmt3.clearParameters();
					pStmt3.setInt(1, object_id);
					rs3 = pStmt3.executeQuery();
					while (rs3.next()) {
						new SqlColumn(jTable, rs3.getString(1), SqlType.fromSystemTypeID(rs3.getInt(2)), rs3.getShort(3),
								rs3.getInt(4), rs3.getInt(5));
					}

					// Every script-created table must have at least one column, otherwise login
					// fails through POST_LOGIN_FAILED.
					if (jTable.getColumns().size() == 0) {
						throw new SQLException(format("%s: No column found under table '%s.%s'.", this,
								jSchema.getName(), jTable.getName()));
					}
				}
			}

			if (sqlCatalog.getSchema("sys") == null
					|| sqlCatalog.getSchema("SQL_INFORMATION") == null) {
				throw new SQLException(
						format("%s: Failed creating catalog objects from %s or %s schema.", this,
								"sys", "SQL_INFORMATION"));
			}
		}

		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Creating catalog objects and inserting metadata for user schemas.", this));
		}

		try (PreparedStatement pStmt0 = mdConn.prepareStatement(
				"insert into sys.databases (name, database_id, create_date, service_broker_guid, is_current_db) values ( ?, ?, current_timestamp, ?, ?)");
				PreparedStatement pStmt11 = mdConn
						.prepareStatement("insert into sys.schemas (schema_id, name) values (?, ?);");
				PreparedStatement pStmt2 = mdConn.prepareStatement(
						"insert into sys.objects (object_id, name, schema_id, parent_object_id, type, type_desc, create_date, modify_date) values (?, ?, ?, 0, 'V', 'VIEW', current_timestamp, current_timestamp)");
				PreparedStatement pStmt3 = mdConn.prepareStatement(
						"insert into sys.columns (object_id, name, column_id, system_type_id, user_type_id, max_length, precision, scale, collation_name, is_nullable, is_ansi_padded) values (?, ?, ?, ?, ?, ?, ?, ?, ?, true, ?)");
		) {
			PreparedStatement selectStmt = jConn.prepareStatement("SELECT DATABASE FROM SESSION.DATABASE");
			ResultSet rs = selectStmt.executeQuery();
			// Database ids start after 4, so the first database listed gets 5. is_current_db is 1
			// only for the name matching jDatabaseName, ignoring case. The batch runs only when at
			// least one row was added.
			int database_id = 4;
			while (rs.next()) {
				database_id += 1;
				pStmt0.clearParameters();
				pStmt0.setString(1, rs.getString(1));
				pStmt0.setInt(2, database_id);
				pStmt0.setString(3, UUID.randomUUID().toString().toUpperCase());
				pStmt0.setInt(4, this.jDatabaseName.equalsIgnoreCase(rs.getString(1)) ? 1 : 0);
				pStmt0.addBatch();
			}
			if (database_id > 4) {
				pStmt0.executeBatch();
			}

			DatabaseMetaData dbMD = jConn.getMetaData();
			int schema_id = 4;
			int object_id = 600000001;
			ResultSet rs1 = dbMD.getSchemas(null, null);
			while (rs1.next()) {
				// The id is incremented before the SESSION check, so a skipped SESSION schema
				// still uses up a number: dbo, SESSION, x get 5, none and 7.
				schema_id += 1;
				String schName = rs1.getString("TABLE_SCHEM");
				if (schName.equalsIgnoreCase("SESSION"))
					continue;
				JdbcSchema<SqlColumn> jSchema = new JdbcSchema<>(sqlCatalog, schName);
				pStmt11.clearParameters();
				pStmt11.setInt(1, schema_id);
				pStmt11.setString(2, schName);
				pStmt11.execute();

				ResultSet rs2 = dbMD.getTables(null, schName, null, new String[] { "TABLE" });
				while (rs2.next()) {
					// Incremented before use, so the first user table gets object id 600000002.
					// Each table is recorded in sys.objects as a VIEW.
					object_id += 1;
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
						colNum++;
						String colName = rs3.getString("COLUMN_NAME");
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
							// max_length is the precision for string types and
							// TypeInfo.getDecimalSize of the precision for all others. Only string
							// columns get a collation and is_ansi_padded true.
							pStmt3.setShort(6,
									(short) (jdType.isString() ? jdType.getPrecision()
											: TypeInfo.getDecimalSize((byte) jdType.getPrecision())));
							pStmt3.setShort(7, (short) (jdType.hasPrecision() ? jdType.getPrecision() : 0));
							pStmt3.setShort(8, (short) (jdType.hasScale() ? jdType.getScale() : 0));
							pStmt3.setString(9, jdType.isString() ? "SQL_Latin1_General_CP1_CS_AS" : null);
							pStmt3.setBoolean(10, jdType.isString());
							pStmt3.addBatch();
						}
					}
					// Each table's column inserts run as one batch, skipped when the table
					// reported no columns.
					if (colNum > 0) {
						pStmt3.executeBatch();
					}
				}
			}

			if (LOG.isTraceEnabled()) {
				LOG.trace(
						format("%s: Finished creating catalog objects and inserting metadata for user schemas.", this));
			}
			mdConn.commit();
		} catch (SQLException ex) {
			try {
				mdConn.rollback();
			} catch (SQLException ex0) {
				LOG.warn("Rollback failed while trying to populate sql_catalog data.", ex0);
			}
			throw new SQLException(format(
					"%s: Failed creating catalog objects and inserting metadata for user schemas; %s", this,
					ex.getMessage()), ex);
		}
	}

	private void createMetadataSchema(String schemaName) throws SQLException {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Initializing %s schema and inserting data.", this, schemaName));
		}
		Map<String, String> replacement = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		replacement.put("\\{\\@CURRENT\\_DATABASE\\}", jDatabaseName);
		try (InputStream is = SqlSession.class.getResourceAsStream(schemaName + ".sql")) {
			if (is == null) {
				throw new SQLException(format("%s: Could not load '%s.sql'.", this, schemaName));
			}
			ServerUtil.executeQueries(mdConn, is, replacement);
		} catch (IOException ex) {
			throw new SQLException(format("%s: Could not load '%s.sql'; %s.", this, schemaName, ex.getMessage()), ex);
		} catch (SQLException ex) {
			throw new SQLException(format("%s: Failed initializing %s schema; %s", this, schemaName, ex.getMessage()),
					ex);
		}
	}

	/**
	 * Catalog queries go to the in-memory metadata database; everything else goes to the user
	 * database.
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

	private ResultSet executeQuery(PreparedStatement jStmt, SelectStatement sqlSelectStmt) throws SQLException {
		ResultSet rst = jStmt.executeQuery();
		// The driver's result set is wrapped in J2JResultSet before it is streamed.
		return new J2JResultSet(null, rst);
	}

	/**
	 * Closes the socket only if it is still open, so the delayed close from the producer and an
	 * earlier close() do not conflict; state becomes FINAL only when this call actually closed the
	 * socket.
	 */
	private void closeSocket() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Closing socket.", this));
		}

		try {
			if (!socket.isClosed()) {
				socket.close();
				state = State.FINAL;
			}
		} catch (IOException ex) {
			LOG.error(format("%s: Failed closing socket.", this), ex);
		}
	}

	/**
	 * Each connection is checked and closed on its own, so a failure on one still lets the other
	 * close. The null checks cover sessions that end before login created them.
	 */
	private void closeConnections() {
		if (LOG.isTraceEnabled()) {
			LOG.trace(format("%s: Closing connections.", this));
		}
		try {
			if (jConn != null && !jConn.isClosed()) {
				jConn.close();
			}
		} catch (SQLException ex) {
			LOG.error(format("%s: Failed closing connection to user db.", this), ex);
		}
		try {
			if (mdConn != null && !mdConn.isClosed()) {
				mdConn.close();
			}
		} catch (SQLException ex) {
			LOG.error(format("%s: Failed closing connection to metadata db.", this), ex);
		}

	}

	/**
	 * Returns whether the current state permits this packet type, logging the mismatch at debug
	 * level when it does not.
	 */
	private boolean checkMessageType(Type type) {
		Set<Type> validTypes = validMessageTypes.get(this.state);
		if (!validTypes.contains(type)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(format("%s: current state %s, expecting message type(s) %s, but got %s.", this, this.state,
						validTypes, type));
			}
			return false;
		}
		return true;
	}
	
	private void logRequestException(Type reqType, Exception ex) {
		String err = format("%s: exception while reading %s, %s", this, reqType, ex.getMessage());
		LOG.error(err, ex);
	}

	private void logRespondException(Type reqType, Exception ex) {
		String err = format("%s: exception while responding %s, %s", this, reqType, ex.getMessage());
		LOG.error(err, ex);
	}

	private void logUncaughtThrowable(Throwable th) {
		LOG.error(this + ": " + th.getMessage(), th);
	}

	/**
	 * Blocks for one byte and then resets, so the byte stays in the buffer for the next
	 * PacketReader. End of stream or an I/O error marks the session FINAL and closes the input
	 * stream.
	 */
	private boolean isAlive() {
		bis.mark(1);
		try {
			if (bis.read() == -1) {
				state = State.FINAL;
				bis.close();
				if (LOG.isDebugEnabled()) {
					LOG.debug("Socket is closed by client.");
				}
				return false;
			}
			bis.reset();
			return true;
		} catch (IOException e) {
			state = State.FINAL;
			try {
				bis.close();
			} catch (IOException ignored) {
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("Socket is closed by client.", e);
			}
			return false;
		}
	}

	/**
	 * Closes the socket first and the connections second, then forces FINAL so that both worker
	 * loops stop.
	 */
	void close() {
		closeSocket();
		closeConnections();
		state = State.FINAL;
	}

	@Override
	public String toString() {
		// Gives log prefixes such as SqlSession$7 for pid 7.
		return this.getClass().getSimpleName() + "$" + this.pid;
	}
}

package com.norrirex.server.postgresql;

import com.norrirex.jdbc.AJdbcConnection;
import com.norrirex.jdbc.IColumnEnhancer;
import com.norrirex.jdbc.J2JResultSet;
import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.JdbcParameterMetaData;
import com.norrirex.jdbc.JdbcResultSetMetaData;
import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;
import com.norrirex.jdbc.SQLStateClass;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectEnhancer;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.ValueResultSet;
import com.norrirex.util.PerformanceLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.net.ssl.SSLSocket;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.apache.log4j.Logger;
import org.hsqldb.jdbcDriver;

class PgSession extends Thread {

	private static final Logger LOG = Logger.getLogger(PgSession.class);
	/**
	 * When enabled, SESSION_LOG records the session's start and end times and the user connection
	 * once it is made; REQUEST_LOG records one entry per handled request with its sequence number,
	 * timing, description and response tag.
	 */
	private static final PerformanceLogger SESSION_LOG = PerformanceLogger.getLogger("session");
	private static final PerformanceLogger REQUEST_LOG = PerformanceLogger.getLogger("request");
	/**
	 * Divisor that splits an unscaled BigInteger into base-10000 groups, the digit size of the
	 * binary numeric layout written in sendDataRow.
	 */
	private static final BigInteger TEN_THOUSAND = BigInteger.TEN.pow(4);
	/**
	 * Patterns for text-format result cells, matching DateStyle ISO, the only DateStyle
	 * setRuntimeParams accepts; the *_PARSER instances read text parameter values in
	 * bindParameters with the same patterns and the JVM default time zone.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
	private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final DateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat TIME_PARSER = new SimpleDateFormat("HH:mm:ss");
	private static final DateFormat TIMESTAMP_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Fixed non-DST offset and daylight-saving amount of the server time zone, used when
	 * converting binary DATE and TIMESTAMP cells; for a zone one hour east of UTC, RAW_OFFSET_MS
	 * is 3,600,000.
	 */
	private static final int RAW_OFFSET_MS = PgServer.getTimeZone().getRawOffset();
	private static final int DST_SAVING_MS = PgServer.getTimeZone().getDSTSavings();
	/**
	 * 24 × 60 × 60 × 1000 milliseconds; MS_PER_DAY / 24 in sendDataRow is one hour, 3,600,000 ms.
	 */
	private static final int MS_PER_DAY = 86400000;

	static {
		try {
			// Loads and initializes both JDBC driver classes before any session connects, because
			// initConnection later opens connections through DriverManager for the user server URL
			// and jdbc:hsqldb:mem. A missing class fails initialization of PgSession itself.
			Class.forName(JdbcDriver.class.getName());
			Class.forName(jdbcDriver.class.getName());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static final String USER = "user";
	private static final String DATABASE = "database";
	/**
	 * Epoch milliseconds of 1970-01-01 00:00 in the server time zone, the local midnight that
	 * binary TIME values count from; in UTC it is 0, and in a zone at UTC+2 it is -7,200,000.
	 */
	private static final long PG_JAVA_TIME_LAG_MS = getPgJavaTimeLagMS();

	/**
	 * clear() resets every calendar field to its default (1970-01-01 00:00:00.000) but keeps the
	 * zone, so getTime() yields that local midnight as an absolute instant.
	 */
	private static long getPgJavaTimeLagMS() {
		Calendar pc = new GregorianCalendar(PgServer.getTimeZone());
		pc.clear();
		return pc.getTime().getTime();
	}

	/**
	 * Epoch milliseconds of 2000-01-01 00:00 in the server zone, the zero point of binary
	 * timestamps; in UTC it is 946,684,800,000.
	 */
	private static final long PG_JAVA_TIMESTAMP_LAG_MS = getPgJavaTimestampLagMS();

	private static long getPgJavaTimestampLagMS() {
		Calendar pc = new GregorianCalendar(PgServer.getTimeZone());
		pc.clear();
		pc.set(2000, 0, 1);
		return pc.getTime().getTime();
	}

	/**
	 * Whole days from the Java epoch to 2000-01-01, truncated by TimeUnit: 946,684,800,000 ms
	 * gives 10,957 days in UTC. Binary DATE cells subtract it so that 2000-01-01 becomes day 0.
	 */
	private static final int PG_JAVA_DAYS_LAG = (int) TimeUnit.DAYS.convert(PG_JAVA_TIMESTAMP_LAG_MS,
			TimeUnit.MILLISECONDS);

	/**
	 * 1,048,575 bytes. It is the upper bound for startup, password and bind value lengths and the
	 * capacity of the row and description buffers; MAX_BYTES >> 4 (65,535) sizes the smaller
	 * string, cell and ParameterStatus buffers.
	 */
	private static final int MAX_BYTES = 0x000FFFFF;
	/**
	 * Every front-end message type except PASSWORD and UNKNOWN; it appears only in the error
	 * raised when the main loop receives a type that has no handler.
	 */
	private static final List<PgFrontEndMessage> VALID_FE_MESSAGES;
	/**
	 * Extended-protocol messages after which run() sends no ReadyForQuery; the client gets
	 * ReadyForQuery once it sends Sync or any other message outside this list.
	 */
	private static final List<PgFrontEndMessage> EXTENDED_MESSAGES;
	/**
	 * Cursor statements that doParse refuses, so cursors can only be created and used through a
	 * simple Query.
	 */
	private static final List<PgStatement.Type> UNSPPORTED_STMT_TYPES_IN_PARSE_MSG;
	/**
	 * SecureRandom source of each session's secretKey, which a cancel request must quote before it
	 * can cancel this session.
	 */
	private static final Random RANDOM;
	/**
	 * Schema set on jConn after login; prepareStatement passes jConn.getSchema() when it resolves
	 * table references that have no schema.
	 */
	private static final String DEFAULT_SCHEMA = "public";
	static {
		VALID_FE_MESSAGES = new ArrayList<PgFrontEndMessage>(Arrays.asList(PgFrontEndMessage.values()));
		VALID_FE_MESSAGES.remove(PgFrontEndMessage.PASSWORD);
		VALID_FE_MESSAGES.remove(PgFrontEndMessage.UNKNOWN);
	}

	static {
		EXTENDED_MESSAGES = Arrays.asList(PgFrontEndMessage.PARSE, PgFrontEndMessage.BIND, PgFrontEndMessage.DESCRIBE,
				PgFrontEndMessage.EXECUTE);
	}
	static {
		UNSPPORTED_STMT_TYPES_IN_PARSE_MSG = Arrays.asList(PgStatement.Type.DECLARE, PgStatement.Type.OPEN, PgStatement.Type.FETCH);
	}
	static {
		RANDOM = new SecureRandom();
	}
	/**
	 * Fixed at construction. server supplies the SSL factory and the session lookup for cancel
	 * requests; pid and secretKey are sent in BackendKeyData; mdDbName names both the in-memory
	 * catalog database and this thread.
	 */
	private final PgServer server;
	private final int pid;
	private final String mdDbName;
	private final int secretKey;

	/**
	 * Replaced by an SSLSocket when the client negotiates SSL in doStartup, after which in and out
	 * are rebuilt on it.
	 */
	private Socket socket;
	/**
	 * Buffered streams created in run(); nothing reaches the client until out is flushed, which in
	 * the message loop happens in sendReadyForQuery.
	 */
	private DataInputStream in;
	private DataOutputStream out;
	/**
	 * Decodes every string read from the client and encodes every string written to it;
	 * setRuntimeParams accepts only UTF-8 for client_encoding.
	 */
	private Charset clientEncoding = StandardCharsets.UTF_8;
	/**
	 * null until login completes, OPEN while the message loop runs, and TERMINATED once the socket
	 * is closed or the client disconnects; the loop in run() runs only while it is OPEN.
	 */
	private Status status;

	/**
	 * Case-insensitive, so "datestyle" and "DateStyle" name the same entry. It is seeded in the
	 * constructor, updated by startup parameters and SET, read by SHOW and ParameterStatus, and
	 * copied into pg_settings.
	 */
	private final TreeMap<String, String> runtimeParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * jConn carries user queries to the data server; mdConn is the in-memory catalog database.
	 * Both are opened in initConnection and closed in closeConnections.
	 */
	private Connection jConn = null;
	private Connection mdConn = null;
	/**
	 * In-memory model of schemas, tables and columns built in initConnection and populateCatalog;
	 * populateTableColumns fills in column lists of user tables that were registered without any.
	 */
	private PgCatalog pgCatalog = null;
	/**
	 * Prepared statements keyed case-insensitively by name; the key "" is the unnamed statement,
	 * which Parse replaces without error.
	 */
	private TreeMap<String, StatementWrapper> stmtMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Portals and DECLAREd cursors share this map, keyed case-insensitively; the key "" is the
	 * unnamed portal, which is closed before each simple Query and replaced by Bind.
	 */
	private TreeMap<String, PortalWrapper> portalMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Drives only the status byte of ReadyForQuery ('T' or 'I') from BEGIN, COMMIT and ROLLBACK
	 * text; no JDBC transaction call is made when it changes.
	 */
	private boolean inTrx = false;
	/**
	 * Request id for REQUEST_LOG. It advances once for startup, once for the password, once per
	 * extended message, and once per statement of a simple Query.
	 */
	private int reqSeq = 0;

	/**
	 * Only records state and seeds default runtime parameters; nothing is read from the socket
	 * until the thread's run() starts.
	 */
	public PgSession(PgServer server, int pid, Socket socket) {
		this.server = server;
		this.pid = pid;
		this.mdDbName = String.format("session_%d", this.pid);
		// nextInt(Integer.MAX_VALUE) yields 0 to 2,147,483,646, so the key is never negative.
		this.secretKey = RANDOM.nextInt(Integer.MAX_VALUE);
		this.socket = socket;
		this.status = null;
		// Defaults reported to the client as ParameterStatus after login and returned by SHOW;
		// startup parameters or SET may overwrite them through setRuntimeParams.
		this.runtimeParams.put("client_encoding", "UTF8");
		this.runtimeParams.put("DateStyle", "ISO");
		this.runtimeParams.put("integer_datetimes", "on");
		this.runtimeParams.put("IntervalStyle", "postgres");
		this.runtimeParams.put("is_superuser", "off");
		this.runtimeParams.put("lc_collate", "English_United States.1252");
		this.runtimeParams.put("max_identifier_length", "511");
		this.runtimeParams.put("server_encoding", "UTF8");
		this.runtimeParams.put("server_version", "10.7");
		this.runtimeParams.put("standard_conforming_strings", "on");
		this.runtimeParams.put("TimeZone", PgServer.getTimeZoneID());
		this.runtimeParams.put("transaction_isolation", "read committed");
		if (LOG.isInfoEnabled())
			LOG.info(String.format("%s: Started, remote address = %s.", this, socket.getRemoteSocketAddress()));
		// The thread name equals the catalog database name, e.g. "session_7" for pid 7.
		setName(mdDbName);
		if (SESSION_LOG.isEnabled())
			SESSION_LOG.log(toString(), new Timestamp(System.currentTimeMillis()), null, null);
	}

	int getPid() {
		return pid;
	}

	/**
	 * Returns the user-data connection; it is null until initConnection succeeds.
	 */
	Connection getJdbcConnection() {
		return this.jConn;
	}

	/**
	 * Returns the catalog model; it is null until initConnection builds it.
	 */
	JdbcCatalog<PgColumn> getJdbcCatalog() {
		return this.pgCatalog;
	}

	/**
	 * Session lifecycle: open the streams, run startup and password, loop over client messages
	 * until the client disconnects or terminates, then close both JDBC connections and, after a
	 * delay, the socket.
	 */
	public void run() {
		try {
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException ex) {
			LOG.error(String.format("%s: Failed getting input or output stream.", this), ex);
			closeSocket();
			if (SESSION_LOG.isEnabled())
				SESSION_LOG.log(toString(), new Timestamp(System.currentTimeMillis()), null, null);
			return;
		}
		try {
			try {
				// doStartup returns false after serving a cancel request, which leaves status
				// null, so the loop below never runs and this session ends.
				if (doStartup()) {
					doPassword();
					this.status = Status.OPEN;
				}
			} catch (PgError e) {
				// On a startup or login failure the error, a NoData message and a flush go out;
				// status stays null, so the loop is skipped and the finally block closes the
				// session.
				sendErrorResponse(e);
				sendNoData();
				out.flush();
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("%s: Authetication failed, user = '%s', closing socket.", this,
							runtimeParams.get(USER)));
			}
			while (this.status == Status.OPEN) {
				PgFrontEndMessage feMsg = null;
				try {
					// mark, read and reset peek one byte: -1 means the client closed the stream,
					// and otherwise reset pushes the byte back so readByte still gets the message
					// type.
					in.mark(1);
					if (in.read() == -1) {
						in.close();
						this.status = Status.TERMINATED;
						if (LOG.isDebugEnabled())
							LOG.debug("Socket is closed by client.",
									new PgError(PgSeverity.ERROR, PgCode.connection_exception,
											"Socket is closed by client.", null));
						break;
					}
					in.reset();
					char feType = (char) in.readByte();
					// Unknown type bytes map to UNKNOWN and reach the default branch, which raises
					// feature_not_supported without reading the rest of that message.
					feMsg = PgFrontEndMessage.fromType(feType);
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
						break;
					default:
						String errorMsg = (feMsg.equals(PgFrontEndMessage.UNKNOWN))
								? String.format("%s: Unknown request type '%s'.", this, feType)
								: String.format(
										"%s: PgServer expected one of following requests: %s, but received %s.",
										this, VALID_FE_MESSAGES, feMsg);
						throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported, errorMsg, null);
					}
				} catch (PgError | RuntimeException e) {
					// Per-message failures are reported to the client and the loop continues, with
					// a RuntimeException wrapped as internal_error. An IOException is not caught
					// here and ends the session.
					sendErrorResponse((e instanceof PgError) ? (PgError) e
							: new PgError(e, PgSeverity.ERROR, PgCode.internal_error, "Internal runtime exception.",
									e.getMessage()));
				} finally {
					// Runs after success and after failure alike. Parse, Bind, Describe and
					// Execute get no ReadyForQuery; any other message, Sync included, gets the
					// status byte and a flush. If feMsg is still null because the failure came
					// before the type was known, ReadyForQuery is also sent. After Terminate,
					// status is TERMINATED and nothing is sent.
					if (!EXTENDED_MESSAGES.contains(feMsg) && this.status.equals(Status.OPEN))
						sendReadyForQuery();
				}
			}
		} catch (IOException ioe) {
			PgError e = new PgError(ioe, PgSeverity.ERROR, PgCode.io_error, ioe.getMessage(), null);
			// A SocketException is only logged because the connection cannot carry a reply; other
			// I/O failures are reported to the client when writing still works.
			if (ioe instanceof SocketException) {
				LOG.error((e.getMessage().startsWith(this + ":")) ? e.getMessage() : this + ": " + e.getMessage(), e);
			} else {
				try {
					sendErrorResponse(e);
				} catch (IOException ioe2) {
					LOG.error(String.format("%s: Failed sending notice to client.", this), ioe2);
				}
			}
		} finally {
			// The connections close at once, but the socket closes on a separate thread after 3
			// seconds, so output already written can still reach the client.
			closeConnections();
			(new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000); // 3 sec
					} catch (InterruptedException ie) {
					}
					closeSocket();
				}
			})).start();
			if (SESSION_LOG.isEnabled())
				SESSION_LOG.log(toString(), null, new Timestamp(System.currentTimeMillis()), null);
		}
	}

	/**
	 * Returns true once a protocol 3.0 startup packet has been accepted and the password request
	 * sent, and false after serving a cancel request. The loop lets an SSL request precede the
	 * real startup packet.
	 */
	private boolean doStartup() throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding startup message.", this));

		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;
		try {
			int len = -1;
			int ver = -1;
			for (;;) {
				len = in.readInt();
				ver = in.readInt();
				// The version word holds the major number in its high 16 bits and the minor number
				// in its low 16 bits. 1234.5679 is the SSL negotiation request, 1234.5678 the
				// cancel request, and 3.0 a normal startup.
				if (ver >> 16 == 1234 && (ver & 0x0000FFFF) == 5679) {
					// Without an SSL factory the server answers 'N' and the client continues in
					// plain text. Otherwise it sends 'S', then wraps the existing socket and runs
					// the handshake in server mode before reading anything more.
					if (server.getSSLSocketFactory() == null) {
						out.writeByte('N');
						out.flush();
					} else {
						out.writeByte('S');
						out.flush();
						SSLSocket sslSocket = (SSLSocket) server.getSSLSocketFactory().createSocket(socket,
								socket.getLocalAddress().getHostName(), socket.getLocalPort(), true);
						sslSocket.setUseClientMode(false);
						sslSocket.startHandshake();
						socket = sslSocket;
					}
					in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
					// Both streams are rebuilt on the current socket, the SSL one if it was
					// wrapped, and the loop reads the client's next packet, which again starts
					// with a length and a version.
					continue;
				} else if (ver >> 16 == 1234 && (ver & 0x0000FFFF) == 5678) {
					// The cancel packet carries the target session's pid and secret key; both must
					// match a live session of this server before that session's statements are
					// cancelled.
					int targetPid = in.readInt();
					int targetSecretKey = in.readInt();
					PgSession targetSession = server.getSession(targetPid);
					if (targetSession == null || targetSession.secretKey != targetSecretKey)
						throw new PgError(PgSeverity.ERROR, PgCode.invalid_parameter_value,
								"Cannot cancel request, invalid process ID or secret key.", null);
					else {
						targetSession.doCancelRequest();
						return false;
					}
				} else if (ver >> 16 == 3 && (ver & 0x0000FFFF) == 0) {
					// len counts itself and the version word, so the payload is len - 8 bytes; a
					// length below 8 or a payload over MAX_BYTES ends the login with FATAL.
					if (len < 8 || len - 8 > MAX_BYTES)
						throw new PgError(PgSeverity.FATAL, PgCode.protocol_violation,
								String.format("%s: Invalid startup message length %d.", this, len), null);
					byte[] bytes = new byte[len - 8];
					in.read(bytes);
					String payload = new String(bytes, this.clientEncoding);
					if (LOG.isDebugEnabled())
						LOG.debug(String.format("%s: Start up message, payload = '%s'.", this, payload));
					// The payload holds alternating NUL-terminated names and values followed by
					// one extra NUL. split drops trailing empty strings, so
					// "user\0u1\0database\0sales\0\0" gives four entries, applied as user=u1 and
					// database=sales. A name without a value is passed with null.
					String[] params = payload.split("\000");
					for (int i = 0; i < params.length; i += 2) {
						setRuntimeParams(params[i], (i + 1 < params.length) ? params[i + 1] : null);
					}
					// A user name is required. It is echoed as session_authorization, and when no
					// database was given, the user name is used as the database name.
					String paramValue = this.runtimeParams.get(USER);
					if (paramValue == null || paramValue.trim().length() == 0)
						throw new PgError(PgSeverity.FATAL, PgCode.invalid_authorization_specification,
								String.format("%s: Database user name is missing.", this), null);
					this.runtimeParams.put("session_authorization", paramValue);
					paramValue = this.runtimeParams.get(DATABASE);
					if (paramValue == null || paramValue.trim().length() == 0)
						setRuntimeParams(DATABASE, this.runtimeParams.get(USER));
					// Asks for a cleartext password and flushes; doPassword reads the client's
					// answer.
					sendAuthenticationCleartextPassword();
					break;
				} else {
					throw new PgError(PgSeverity.FATAL, PgCode.protocol_violation,
							String.format(
									"%s: Only wire protocol 3.0 is supported, but client protocol is %d.%d.", this,
									ver >> 16, ver & 0x0000FFFF),
							null);
				}
			}
		} catch (PgError | RuntimeException e) {
			// Logs the failed startup with its error text, then rethrows so run() can reply and
			// end the session.
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, "STARTUP", ts0, new Timestamp(System.currentTimeMillis()),
						"", PgBackEndMessage.ERROR, e.getMessage());
			throw e;
		}
		if (REQUEST_LOG.isEnabled())
			REQUEST_LOG.log(toString(), reqId, "STARTUP", ts0, new Timestamp(System.currentTimeMillis()),
					"", PgBackEndMessage.Authentication.CLEARTEXT.name(), "");
		return true;
	}

	/**
	 * Reads the password message and opens both JDBC connections with it. It then sends
	 * AuthenticationOk, the ParameterStatus set, BackendKeyData and ReadyForQuery, and only then
	 * fills the catalog tables from the user connection.
	 */
	private void doPassword() throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.PASSWORD));

		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;
		try {
			// The very next message must be the password message; any other type ends the login.
			char feType = (char) in.readByte();
			if (feType != PgFrontEndMessage.PASSWORD.getType())
				throw new PgError(PgSeverity.FATAL, PgCode.invalid_authorization_specification,
						String.format("%s: PgServer exepected %s from client, but received %s.", this,
								PgFrontEndMessage.PASSWORD, feType),
						null);
			int len = in.readInt();
			// len counts its own 4 bytes and the password's NUL terminator, so it must be at least
			// 5; len - 5 bytes of text are read, then the terminator is skipped.
			if (len < 4 + 1 || len - 4 - 1 > MAX_BYTES)
				throw new PgError(PgSeverity.FATAL, PgCode.protocol_violation,
						String.format("%s: Invalid %s message length %d.", this, PgFrontEndMessage.PASSWORD, len),
						null);
			byte[] bytes = new byte[len - 4 - 1];
			in.read(bytes);
			String password = new String(bytes, this.clientEncoding);
			in.skipBytes(1);
			// A password wrapped in braces is unwrapped and each "}}" becomes "}", so "{ab}}c}"
			// gives "ab}c"; any other password is used as received.
			if (password.length() >= 2 && password.charAt(0) == '{'
					&& password.charAt(password.length() - 1) == '}') {
				password = password.substring(1, password.length() - 1);
				password = password.replaceAll("}}", "}");
			}
			try {
				initConnection(password);
			} catch (PgError | IOException e) {
				throw e;
			}
			// AuthenticationOk is not flushed on its own; it goes out together with the
			// ParameterStatus and BackendKeyData messages when sendReadyForQuery flushes.
			sendAuthenticationOK();
			// application_name has no default, so unless the client supplied it, the status
			// message carries an empty value.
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
			sendParameterStatus("max_identifier_length");
			// Gives the client the pid and secret key it must quote in a later cancel request.
			sendBackendKeyData();
			sendReadyForQuery();
			// Runs after ReadyForQuery has been flushed, so the client already sees login as
			// complete while the catalog is being filled. A failure here is a FATAL PgError; run()
			// reports it, status stays null, and the session ends.
			populateCatalog();
			if (LOG.isDebugEnabled())
				LOG.debug(String.format(
						"%s: User '%s' successfully logged in, pid = '%s', catalog db = '%s', user db = '%s'.", this,
						this.runtimeParams.get(USER), this.pid, this.mdDbName, this.runtimeParams.get(DATABASE)));
		} catch (PgError | RuntimeException e) {
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.PASSWORD, ts0,
						new Timestamp(System.currentTimeMillis()), "", PgBackEndMessage.ERROR.name(), e.getMessage());
			throw e;
		}
		if (REQUEST_LOG.isEnabled())
			REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.PASSWORD, ts0,
					new Timestamp(System.currentTimeMillis()), "", PgBackEndMessage.AUTHENTICATION + " "
							+ PgBackEndMessage.Authentication.OK, "");
	}

	/**
	 * Handles a simple Query. Comments are removed and the text is split into statements, which
	 * are parsed and run in order; each sends its own CommandComplete or result, and run() sends
	 * the single ReadyForQuery afterwards.
	 */
	private void doQuery() throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.QUERY));

		// A simple Query discards any unnamed portal left over from an extended-protocol exchange.
		closePortal();
		in.readInt(); // len
		String queries = readString();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: %s, queries = '%s'.", this, PgFrontEndMessage.QUERY, queries));

		// The first failing statement throws out of the loop, so later statements in the same
		// Query string are not run.
		queries = SQLUtils.removeComments(queries);
		for (String query : SQLUtils.splitStatements(queries)) {
			Timestamp ts0 = new Timestamp(System.currentTimeMillis());
			// Each statement gets its own request id and log entry, so a Query with three
			// statements advances reqSeq by three.
			int reqId = reqSeq++;
			try {
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("%s: %s, query = %s.", this, PgFrontEndMessage.QUERY, query));
				PgStatement pgStmt;
				String resp = null;
				try {
					// A SQLException from parsing is reported as internal_error, with the
					// statement text in the message.
					pgStmt = PgStatement.parseStatement(this, query);
					if (LOG.isDebugEnabled())
						LOG.debug(String.format("%s: parsed pgStmt = %s.", this, pgStmt));
				} catch (SQLException ex) {
					throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
							String.format("%s: Failed parsing query: %s.", this, query), null);
				}
				// Each handler writes its own reply messages and returns the tag or name that
				// REQUEST_LOG records.
				switch (pgStmt.getType()) {
				case BEGIN:
					resp = doBeginStatement((PgBeginStatement) pgStmt);
					break;
				case START:
					resp = doStartStatement((PgStartStatement) pgStmt);
					break;
				case COMMIT:
					resp = doCommitStatement((PgCommitStatement) pgStmt);
					break;
				case ROLLBACK:
					resp = doRollbackStatement((PgRollbackStatement) pgStmt);
					break;
				case SAVEPOINT:
					resp = doSavepointStatement((PgSavepointStatement) pgStmt);
					break;
				case RELEASE:
					resp = doReleaStatement((PgReleaseStatement) pgStmt);
					break;
				case CLOSE:
					resp = doCloseStatement((PgCloseStatement) pgStmt);
					break;
				case DEALLOCATE:
					resp = doDeallocateStatement((PgDeallocateStatement) pgStmt);
					break;
				case DECLARE:
					resp = doDeclareStatement((PgDeclareStatement) pgStmt);
					break;
				case EMPTY:
					resp = doEmptyStatement((PgEmptyStatement) pgStmt);
					break;
				case FETCH:
					resp = doFetchStatement((PgFetchStatement) pgStmt);
					break;
				case OPEN:
					resp = doOpenStatement((PgOpenStatement) pgStmt);
					break;
				case SELECT:
					resp = doSelectStatement((PgSelectStatement) pgStmt);
					break;
				case SET:
					resp = doSetStatement((PgSetStatement) pgStmt);
					break;
				case SHOW:
					resp = doShowStatement((PgShowStatement) pgStmt);
					break;
				case DISCARD:
					resp = doDiscardStatement((PgDiscardStatement) pgStmt);
					break;
				case UNSUPPORTED:
					resp = doUnsupportedStatement((PgUnsupportedStatement) pgStmt);
					break;
				default:
					throw new PgError(PgSeverity.ERROR, PgCode.internal_error,
							String.format("%s: Unexpected statement type '%s'.", this, pgStmt.getType()),
							String.valueOf(pgStmt));
				}
				if (REQUEST_LOG.isEnabled())
					REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.QUERY, ts0,
							new Timestamp(System.currentTimeMillis()), query, resp, "");
			} catch (PgError | IOException e) {
				if (REQUEST_LOG.isEnabled())
					REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.QUERY, ts0,
							new Timestamp(System.currentTimeMillis()), query, PgBackEndMessage.ERROR, e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Handles Parse. It reads the statement name, query text and declared parameter type OIDs,
	 * parses the query and stores a StatementWrapper under the name, then replies ParseComplete
	 * without flushing. Only SELECT gets a JDBC PreparedStatement at this point.
	 */
	private String doParse() throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.PARSE));
		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;

		// The message length is read and not used; the fields that follow are read one by one.
		in.readInt();
		String stmtName = readString();
		String orgQuery = readString();
		// read data types
		int paramNum = in.readShort();
		// One entry per declared type; OID 0 means the client left the type unspecified, and it is
		// stored as null.
		PgType[] paramTypes = new PgType[paramNum];
		for (int i = 0; i < paramNum; i++) {
			int oid = in.readInt();
			paramTypes[i] = oid == 0 ? null : PgType.fromOid(oid);
		}
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: %s, stmtName = '%s', query = '%s', paramTypes = '%s'.", this,
					PgFrontEndMessage.PARSE, stmtName, orgQuery, Arrays.asList(paramTypes)));

		// Comments are removed only from the text that is parsed; orgQuery is kept unchanged for
		// logging.
		String query = SQLUtils.removeComments(orgQuery);
		try {
			// clear and create statement
			StatementWrapper stmtWrap = stmtMap.get(stmtName);
			// Reusing the name of an open named statement is an error, while the unnamed statement
			// ("") is closed and replaced.
			if (stmtWrap != null) {
				if (!stmtName.equals(""))
					throw new PgError(PgSeverity.ERROR, PgCode.invalid_transaction_state,
							String.format("%s: Named prepared statement '%s' is not closed yet.", this, stmtName),
							null);
				else
					closeStatement();
			}
			PgStatement pgStmt = PgStatement.parseStatement(this, query);
			// DECLARE, OPEN and FETCH are refused here, so cursors exist only through simple
			// Query.
			if (UNSPPORTED_STMT_TYPES_IN_PARSE_MSG.contains(pgStmt.getType()))
				throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
						String.format("%s: %s statement is not supported in parse message.", this, pgStmt.getType()),
						String.valueOf(pgStmt));
			stmtWrap = new StatementWrapper(stmtName, pgStmt, paramTypes);
			// A SELECT is prepared now on the catalog or the user connection, which also loads
			// missing column metadata; other statement types keep jStmt null.
			if (pgStmt.getType().equals(PgStatement.Type.SELECT)) {
				PgSelectStatement pgSelect = (PgSelectStatement) pgStmt;
				stmtWrap.jStmt = prepareStatement(pgSelect);
			}
			// The wrapper is stored only after parsing and preparing succeed, so a failed Parse
			// leaves nothing under the name, and a previous unnamed statement is already gone.
			stmtMap.put(stmtName, stmtWrap);
			String resp = sendParseComplete();
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.PARSE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, stmtName = '%s', query = '%s', paramTypes = '%s'.",
								PgFrontEndMessage.PARSE, stmtName, orgQuery, Arrays.asList(paramTypes)),
						resp, "");
			return resp;
		} catch (SQLException ex) {
			PgError error = new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed parsing query: %s.", this, query), null);
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.PARSE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, stmtName = '%s', query = '%s', paramTypes = '%s'.",
								PgFrontEndMessage.PARSE, stmtName, orgQuery, Arrays.asList(paramTypes)),
						PgBackEndMessage.ERROR, error.getMessage());
			throw error;
		}
	}

	/**
	 * Handles Describe. Type 'S' sends ParameterDescription and then RowDescription for a
	 * statement, 'P' sends RowDescription for a portal, and any other type byte sends nothing.
	 */
	private String doDescribe() throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.DESCRIBE));
		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;

		in.readInt();
		char type = (char) in.readByte();
		String name = readString();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: %s, type = '%s', name = '%s'.", this, PgFrontEndMessage.DESCRIBE, type,
					name));
		try {
			if (type == 'S') {
				// An unknown name raises invalid_sql_statement_name through getStmtWrapper. The
				// formats used are the ones the last Bind stored on the statement, or null (all
				// text) if it was never bound.
				StatementWrapper stmtWrap = getStmtWrapper(name);
				sendParameterDescription(getParameterMetaData(stmtWrap));
				sendRowDescription(getResultSetMetaData(stmtWrap), stmtWrap.resultFormats);
			} else if (type == 'P') {
				PortalWrapper portalWrap = getPortalWrapper(name);
				sendRowDescription(getResultSetMetaData(portalWrap.stmtWrapper), portalWrap.stmtWrapper.resultFormats);
			}
			// The log records ROW_DESCRIPTION for both branches. Statements other than SELECT and
			// SHOW get a RowDescription with zero columns rather than NoData.
			String resp = PgBackEndMessage.ROW_DESCRIPTION.name();
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.DESCRIBE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, %s = '%s'.", (type == 'S') ? "statement" : "portal",
								PgFrontEndMessage.DESCRIBE, name),
						resp, "");
			return resp;
		} catch (PgError | IOException e) {
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.DESCRIBE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, %s = '%s'.", (type == 'S') ? "statement" : "portal",
								PgFrontEndMessage.DESCRIBE, name),
						PgBackEndMessage.ERROR.name(), e.getMessage());
			throw e;
		}
	}

	/**
	 * Handles Bind. It reads the portal and statement names, parameter formats, parameter values
	 * and result formats, stores the formats on the statement, creates the portal and binds the
	 * values to the statement's JDBC PreparedStatement, then replies BindComplete.
	 */
	private String doBind() throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.BIND));
		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;

		in.readInt();
		String portalName = readString();
		String stmtName = readString();

		short num = in.readShort();
		PgFormat[] paramFormats = null;
		// Zero format codes mean that all parameters are text; any binary code is refused before
		// the values are read.
		if (num == 0)
			paramFormats = new PgFormat[] { PgFormat.TEXT };
		else {
			paramFormats = new PgFormat[num];
			for (int i = 0; i < num; i++) {
				paramFormats[i] = PgFormat.fromShortValue(in.readShort());
				if (paramFormats[i].equals(PgFormat.BINARY))
					throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
							String.format("%s, binary parameter is not supported, parameter index %d.", this, i),
							null);
			}
		}
		num = in.readShort();
		String[] paramValues = new String[num];
		for (int i = 0; i < num; i++) {
			int len = in.readInt();
			// Length -1 marks a SQL NULL parameter; any other negative length, or one over
			// MAX_BYTES, is a protocol violation. Values are decoded as text in the client
			// encoding.
			if (len == -1)
				paramValues[i] = null;
			else {
				if (len < 0 || len > MAX_BYTES)
					throw new PgError(PgSeverity.ERROR, PgCode.protocol_violation,
							String.format("%s, invalid parameter value length %d at index %d.", this, len, i),
							null);
				byte[] bytes = new byte[len];
				in.read(bytes);
				paramValues[i] = new String(bytes, this.clientEncoding);
			}
		}
		num = in.readShort();
		PgFormat[] resultFormats = null;
		// Zero result format codes become a single TEXT entry, which normalizeResultFormat later
		// stretches to every column.
		if (num == 0)
			resultFormats = new PgFormat[] { PgFormat.TEXT };
		else {
			resultFormats = new PgFormat[num];
			for (int i = 0; i < num; i++)
				resultFormats[i] = PgFormat.fromShortValue(in.readShort());
		}
		if (LOG.isDebugEnabled())
			LOG.debug(String.format(
					"%s: %s, portalName = '%s', stmtName = '%s', paramFormats = '%s', paramValues = '%s', resultFormats = '%s'.",
					this, PgFrontEndMessage.BIND, portalName, stmtName, Arrays.asList(paramFormats),
					Arrays.asList(paramValues), Arrays.asList(resultFormats)));
		try {
			StatementWrapper stmtWrap = getStmtWrapper(stmtName);
			// Formats are stored on the statement, not on the portal, so every portal of that
			// statement uses the formats of the most recent Bind.
			stmtWrap.paramFormats = paramFormats;
			stmtWrap.resultFormats = resultFormats;
			PortalWrapper portalWrap = portalMap.get(portalName);
			// As with statements, a named portal must be closed before its name is reused, while
			// the unnamed portal is replaced.
			if (portalWrap != null) {
				if (!portalName.equals(""))
					throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_state,
							String.format("%s: Named portal '%s' is not closed yet.", this, portalName), null);
				closePortal();
			}
			// The portal is registered before the parameters are bound, so a binding error leaves
			// the portal in the map.
			portalWrap = new PortalWrapper(stmtWrap, portalName, paramValues);
			portalMap.put(portalName, portalWrap);
			bindParameters(portalWrap);
			String resp = sendBindComplete();
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.BIND, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format(
								"%s, portalName = '%s', stmtName = '%s', paramFormats = '%s', paramValues = '%s', resultFormats = '%s'.",
								PgFrontEndMessage.BIND, portalName, stmtName, Arrays.asList(paramFormats),
								Arrays.asList(paramValues), Arrays.asList(resultFormats)),
						resp, "");
			return resp;
		} catch (SQLException ex) {
			PgError error = new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed parsing prepared statement '%s' to portal '%s'.", this, stmtName,
							portalName),
					null);
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.BIND, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format(
								"%s, portalName = '%s', stmtName = '%s', paramFormats = '%s', paramValues = '%s', resultFormats = '%s'.",
								PgFrontEndMessage.BIND, portalName, stmtName, Arrays.asList(paramFormats),
								Arrays.asList(paramValues), Arrays.asList(resultFormats)),
						PgBackEndMessage.ERROR, error.getMessage());
			throw error;
		}
	}

	// execute prepared statement
	private String doExecute() throws PgError, IOException {
		// Handles Execute. It runs the portal's statement and replies with its results and
		// CommandComplete; the row limit becomes the fetch size, where 0 means every row.
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.EXECUTE));
		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;

		in.readInt();
		String portalName = readString();
		int limit = in.readInt();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: %s, portalName = '%s', limit = %d.", this, PgFrontEndMessage.EXECUTE,
					portalName, limit));
		PgStatement pgStmt = null;
		try {
			PortalWrapper portalWrap = getPortalWrapper(portalName);
			StatementWrapper stmtWrap = portalWrap.stmtWrapper;
			pgStmt = stmtWrap.pgStmt;
			PreparedStatement jStmt = stmtWrap.jStmt;
			String resp = null;
			// Statement types are handled as in a simple Query, except that BEGIN, START, COMMIT,
			// ROLLBACK, SAVEPOINT and RELEASE fall into the default branch and are refused here.
			switch (pgStmt.getType()) {
			case CLOSE:
				resp = doCloseStatement((PgCloseStatement) pgStmt);
				break;
			case DEALLOCATE:
				resp = doDeallocateStatement((PgDeallocateStatement) pgStmt);
				break;
			case DECLARE:
			case FETCH:
			case OPEN:
				throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
						String.format("%s: Executing %s statement is not supported.", this, pgStmt.getType()),
						String.valueOf(pgStmt));
			case EMPTY:
				resp = doEmptyStatement((PgEmptyStatement) pgStmt);
				break;
			case SELECT:
				PgSelectStatement pgSelect = (PgSelectStatement) pgStmt;
				// Each Execute runs the prepared query again and stores the new result set on the
				// portal. No RowDescription is sent here; the client gets it from Describe.
				portalWrap.jRst = executeQuery(jStmt, pgSelect);
				int rowCount = sendResultSet(portalWrap.jRst, portalWrap.stmtWrapper.resultFormats, limit, false);
				resp = sendCommandComplete("SELECT " + rowCount);
				break;
			case SET:
				resp = doSetStatement((PgSetStatement) pgStmt);
				break;
			case SHOW:
				resp = doShowStatement((PgShowStatement) pgStmt);
				break;
			case UNSUPPORTED:
				resp = doUnsupportedStatement((PgUnsupportedStatement) pgStmt);
				break;
			default:
				throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
						String.format("%s: Unexpected statement type %s.", this, pgStmt.getType()),
						String.valueOf(pgStmt));
			}
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.EXECUTE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, portalName = '%s', limit = %d, query = '%s'.",
								PgFrontEndMessage.EXECUTE, portalName, limit, pgStmt.query),
						resp, "");
			return resp;
		} catch (PgError | IOException e) {
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.EXECUTE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, portalName = '%s', limit = %d, query = '%s'.",
								PgFrontEndMessage.EXECUTE, portalName, limit,
								(pgStmt == null) ? null : pgStmt.query),
						PgBackEndMessage.ERROR.name(), e.getMessage());
			throw e;
		}
	}

	/**
	 * Sync has no body beyond its length. Returning lets run() send ReadyForQuery and flush
	 * everything queued since the last flush.
	 */
	private String doSync() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.SYNC));
		in.skip(4);
		return "";
	}

	/**
	 * Called on the thread of the session that received the cancel packet, and acts on this target
	 * session's statements: every JDBC statement is cancelled, then every prepared statement is
	 * closed and removed. Failures are ignored so that each statement is still attempted.
	 */
	private void doCancelRequest() {
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: Cancel request.", this));
		for (StatementWrapper stmtWrap : stmtMap.values()) {
			try {
				if (stmtWrap.jStmt != null)
					stmtWrap.jStmt.cancel();
			} catch (SQLException se) {
			}
		}
		// Iterates over a copy of the names because closeStatement removes entries from stmtMap.
		for (String stmtName : new ArrayList<>(stmtMap.keySet())) {
			try {
				closeStatement(stmtName);
			} catch (PgError e) {
			}
		}
	}

	/**
	 * Handles Close. 'S' closes a prepared statement and 'P' a portal, each raising an error for
	 * an unknown name. CloseComplete is sent in both cases, and also for any other type byte,
	 * where nothing is closed.
	 */
	private String doClose() throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.CLOSE));
		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;

		in.readInt(); // len
		char type = (char) in.readByte();
		String name = readString();
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: %s, type = '%s', name = '%s'.", this, PgFrontEndMessage.CLOSE, type,
					name));
		try {
			if (type == 'S')
				closeStatement(name);
			else if (type == 'P')
				closePortal(name);
			String resp = sendCloseComplete();
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.CLOSE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, %s = '%s'.", PgFrontEndMessage.CLOSE,
								(type == 'S') ? "statement" : "portal", name),
						resp, "");
			return resp;
		} catch (PgError | IOException e) {
			if (REQUEST_LOG.isEnabled())
				REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.CLOSE, ts0,
						new Timestamp(System.currentTimeMillis()),
						String.format("%s, %s = '%s'.", PgFrontEndMessage.CLOSE,
								(type == 'S') ? "statement" : "portal", name),
						PgBackEndMessage.ERROR, e.getMessage());
			throw e;
		}
	}

	// Terminate this session
	private String doTerminate() throws IOException {
		// Handles Terminate. closeSocket sets status to TERMINATED, which stops the loop in run()
		// and suppresses ReadyForQuery; run()'s finally block later calls closeConnections again,
		// which skips connections that are already closed.
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Responding %s.", this, PgFrontEndMessage.TERMINATE));
		Timestamp ts0 = new Timestamp(System.currentTimeMillis());
		int reqId = reqSeq++;

		in.skip(4); // len
		closeSocket();
		closeConnections();
		if (REQUEST_LOG.isEnabled())
			REQUEST_LOG.log(toString(), reqId, PgFrontEndMessage.TERMINATE, ts0,
					new Timestamp(System.currentTimeMillis()), PgFrontEndMessage.TERMINATE,
					"", "");
		return "";
	}

	/**
	 * The length 8 covers the length field and the 4-byte authentication code. The request is
	 * flushed at once because the client must answer it before anything else happens.
	 */
	private String sendAuthenticationCleartextPassword() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s, %s.", this, PgBackEndMessage.AUTHENTICATION,
					PgBackEndMessage.Authentication.CLEARTEXT));

		out.writeByte(PgBackEndMessage.AUTHENTICATION.getType());
		out.writeInt(8);
		out.writeInt(PgBackEndMessage.Authentication.CLEARTEXT.getCode());
		out.flush();
		return PgBackEndMessage.Authentication.CLEARTEXT.name();
	}

	/**
	 * Same layout as the cleartext request but with the OK code, and not flushed here.
	 */
	private String sendAuthenticationOK() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s, %s.", this, PgBackEndMessage.AUTHENTICATION,
					PgBackEndMessage.Authentication.OK));

		out.writeByte(PgBackEndMessage.AUTHENTICATION.getType());
		out.writeInt(8);
		out.writeInt(PgBackEndMessage.Authentication.OK.getCode());
		return PgBackEndMessage.Authentication.OK.name();
	}

	/**
	 * The length 12 covers the length field, the pid and the secret key.
	 */
	private String sendBackendKeyData() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s, pid = '%s', secretKey = '%s'.", this,
					PgBackEndMessage.BACKEND_KEY_DATA, this.pid, this.secretKey));

		out.writeByte(PgBackEndMessage.BACKEND_KEY_DATA.getType());
		out.writeInt(12);
		out.writeInt(pid);
		out.writeInt(secretKey);
		return PgBackEndMessage.BACKEND_KEY_DATA.name();
	}

	/**
	 * The status byte is 'T' while inTrx is set and 'I' otherwise; the tail flushes the stream,
	 * which is when queued replies in the message loop reach the client.
	 */
	private String sendReadyForQuery() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(
					String.format("%s: Sending %s, status = '%s'.", this, PgBackEndMessage.READY_FOR_QUERY, status));

		out.writeByte(PgBackEndMessage.READY_FOR_QUERY.getType());
		out.writeInt(4 + 1);
		out.writeByte((inTrx) ? 'T' : 'I');
		return sendReadyForQueryTail();
	}

	/**
	 * Returns for example "READY_FOR_QUERY(I)" for the request log.
	 */
	private String sendReadyForQueryTail() throws IOException {
		out.flush();
		return String.format("%s(%s)", PgBackEndMessage.READY_FOR_QUERY.name(), inTrx ? 'T' : 'I');
	}

	/**
	 * A message with only a 4-byte length and no body; run() sends it after a failed login.
	 */
	private String sendNoData() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.NO_DATA));

		out.writeByte(PgBackEndMessage.NO_DATA.getType());
		out.writeInt(4);
		return PgBackEndMessage.NO_DATA.name();
	}

	/**
	 * The body is the name and the value, each NUL-terminated, built in a 65,535-byte buffer; a
	 * parameter with no entry is sent with an empty value.
	 */
	private String sendParameterStatus(String name) throws IOException {
		String value = this.runtimeParams.get(name);
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: Sending %s, %s = '%s'.", this, PgBackEndMessage.PARAMETER_STATUS, name,
					value));
		ByteBuffer bb = ByteBuffer.allocate(MAX_BYTES >> 4);
		bb.put(name.getBytes(this.clientEncoding)).put((byte) 0);
		bb.put(((value == null) ? new byte[0] : value.getBytes(this.clientEncoding))).put((byte) 0);
		out.writeByte(PgBackEndMessage.PARAMETER_STATUS.getType());
		out.writeInt(4 + bb.position());
		byte[] bytes = new byte[bb.position()];
		bb.rewind();
		bb.get(bytes);
		out.write(bytes);
		return PgBackEndMessage.PARAMETER_STATUS.name();
	}

	/**
	 * The tag, e.g. "SELECT 3", is written NUL-terminated, so the length is 4 + tag bytes + 1.
	 */
	private String sendCommandComplete(String tag) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s, tag = '%s'.", this, PgBackEndMessage.COMMAND_COMPLETE, tag));

		byte[] bytes = tag.getBytes(this.clientEncoding);
		out.writeByte(PgBackEndMessage.COMMAND_COMPLETE.getType());
		out.writeInt(4 + bytes.length + 1);
		out.write(bytes);
		out.writeByte(0);
		return tag;
	}

	/**
	 * The reply to an empty statement carries only its length.
	 */
	private String sendEmptyQueryResponse() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.EMPTY_QUERY_RESPONSE));

		out.writeByte(PgBackEndMessage.EMPTY_QUERY_RESPONSE.getType());
		out.writeInt(4);
		return "";
	}

	private String sendParseComplete() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.PARSE_COMPLETE));

		out.writeByte(PgBackEndMessage.PARSE_COMPLETE.getType());
		out.writeInt(4);
		return PgBackEndMessage.PARSE_COMPLETE.name();
	}

	/**
	 * Expands resultFormats to one entry per column, optionally sends RowDescription, then sends
	 * DataRows, and returns the number of rows sent for the command tag.
	 */
	private int sendResultSet(ResultSet rs, PgFormat[] resultFormats, int fetchSize, boolean includeRowDesc)
			throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format(
					"%s: Sending result set rs = %s, resultFormats = %s, fetchSize = %d, includeRowDesc = %s", this, rs,
					(resultFormats == null) ? null : Arrays.asList(resultFormats), fetchSize, includeRowDesc));
		try {
			resultFormats = normalizeResultFormat(resultFormats, rs.getMetaData());
			// Execute passes false because the client gets the description from Describe; simple
			// Query, FETCH and SHOW pass true.
			if (includeRowDesc)
				sendRowDescription(rs.getMetaData(), resultFormats);
			int rowCount = sendDataRow(rs, resultFormats, fetchSize);
			return rowCount;
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error, "Failed sending resultset to client.",
					null);
		}
	}

	/**
	 * Builds the RowDescription body: the column count, then for each column its NUL-terminated
	 * name, table OID, attribute number, type OID, type length, type modifier and format code.
	 */
	private String sendRowDescription(ResultSetMetaData rsMd, PgFormat[] resultFormats)
			throws PgError, IOException {
		try {
			resultFormats = normalizeResultFormat(resultFormats, rsMd);
			if (LOG.isTraceEnabled())
				LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.ROW_DESCRIPTION));
			// The whole description must fit in MAX_BYTES; beyond that, ByteBuffer throws
			// BufferOverflowException.
			ByteBuffer bb = ByteBuffer.allocate(MAX_BYTES);
			bb.putShort((short) rsMd.getColumnCount());
			List<PgColumn> pgColumns = null;
			// Metadata built by getResultSetMetaData holds PgColumn objects that carry a table OID
			// and attribute number. Any other metadata gets types mapped from JDBC types, with
			// table OID and attribute number 0.
			if (rsMd instanceof JdbcResultSetMetaData)
				pgColumns = ((JdbcResultSetMetaData) rsMd).getColumns().stream().map(c -> (PgColumn) c)
						.collect(Collectors.toList());
			for (int i = 1; i <= rsMd.getColumnCount(); i++) {
				PgType pgType = null;
				if (pgColumns != null) {
					PgColumn iColumn = pgColumns.get(i - 1);
					pgType = iColumn.getPgType();
					bb.put(iColumn.getName().getBytes(this.clientEncoding)).put((byte) 0);
					bb.putInt(iColumn.getRelId());
					bb.putShort(iColumn.getNum());
				} else {
					pgType = PgType.fromJdbcType(rsMd.getColumnType(i));
					bb.put(rsMd.getColumnName(i).getBytes(this.clientEncoding)).put((byte) 0);
					bb.putInt(0);// attrelid
					bb.putShort((short) 0);// attnum
				}
				// A type that has a base type is reported under the base type's OID.
				bb.putInt(((pgType.getBaseType() != null) ? pgType.getBaseType() : pgType).getOid());
				bb.putShort(pgType.getLen());
				// The type modifier is derived from the column's precision and scale by
				// PgType.getMod.
				bb.putInt(PgType.getMod(pgType, rsMd.getPrecision(i), rsMd.getScale(i)));
				// The format of each column comes from the normalized array, which holds one entry
				// per column once a null or single-entry array has been expanded.
				bb.putShort(resultFormats[i - 1].getShortValue());
				if (LOG.isDebugEnabled())
					LOG.debug(String.format(
							"%s: %s, index = %d, colName = '%s', pgType = '%s', sqlType = '%s'.", this,
							PgBackEndMessage.ROW_DESCRIPTION, i, rsMd.getColumnName(i), pgType,
							rsMd.getColumnTypeName(i)));
			}

			out.writeByte(PgBackEndMessage.ROW_DESCRIPTION.getType());
			out.writeInt(4 + bb.position());
			byte[] bytes = new byte[bb.position()];
			bb.rewind();
			bb.get(bytes);
			out.write(bytes);
			return PgBackEndMessage.ROW_DESCRIPTION.name();
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed sending %s to client.", this, PgBackEndMessage.ROW_DESCRIPTION),
					null);
		}
	}

	/**
	 * Sends the parameter count followed by one type OID per parameter, mapped from the JDBC
	 * parameter types.
	 */
	private String sendParameterDescription(ParameterMetaData pMd) throws PgError, IOException {
		try {
			if (LOG.isTraceEnabled())
				LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.PARAMETER_DESCRIPTION));
			ByteBuffer bb = ByteBuffer.allocate(MAX_BYTES);
			bb.putShort((short) pMd.getParameterCount());
			for (int i = 1; i <= pMd.getParameterCount(); i++) {
				int sqlType = pMd.getParameterType(i);
				PgType pgType = PgType.fromJdbcType(sqlType);
				bb.putInt(pgType.getOid());
				if (LOG.isDebugEnabled())
					LOG.debug(String.format("%s: %s, index = %d, pgType = '%s'.", this,
							PgBackEndMessage.PARAMETER_DESCRIPTION, i, pgType));
			}
			out.writeByte(PgBackEndMessage.PARAMETER_DESCRIPTION.getType());
			out.writeInt(4 + bb.position());
			byte[] bytes = new byte[bb.position()];
			bb.rewind();
			bb.get(bytes);
			out.write(bytes);
			return PgBackEndMessage.PARAMETER_DESCRIPTION.name();
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed sending %s to client.", this,
							PgBackEndMessage.PARAMETER_DESCRIPTION),
					null);
		}
	}

	/**
	 * Writes one DataRow per row, each cell as a 4-byte length followed by its bytes, or -1 for
	 * NULL, and returns the number of rows written. fetchSize 0 sends every remaining row; a
	 * positive value stops after that many.
	 */
	private int sendDataRow(ResultSet rs, PgFormat[] resultFormats, int fetchSize)
			throws PgError, IOException {
		try {
			if (LOG.isTraceEnabled())
				LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.DATA_ROW));
			// rowBuf holds one whole row, up to MAX_BYTES; cellBuf (65,535 bytes) collects one
			// binary cell before its length is known.
			ByteBuffer rowBuf = ByteBuffer.allocate(MAX_BYTES);
			ByteBuffer cellBuf = ByteBuffer.allocate(MAX_BYTES >> 4);
			ResultSetMetaData rsMd = rs.getMetaData();
			int rowCnt = 0;
			byte[] bytes = null;
			Date d = null;
			Time t = null;
			Timestamp ts = null;
			long l = -1;
			BigDecimal dec = null;
			while (rs.next() && (rowCnt < fetchSize || fetchSize == 0)) {
				rowCnt++;
				rowBuf.clear();
				rowBuf.putShort((short) rsMd.getColumnCount());
				for (int i = 1; i <= rsMd.getColumnCount(); i++) {
					cellBuf.clear();
					// Text cells format dates and times with the ISO patterns and booleans as "t"
					// or "f"; every other type uses getString.
					if (resultFormats[i - 1].equals(PgFormat.TEXT)) {
						String cellValue = null;
						switch (rsMd.getColumnType(i)) {
						case java.sql.Types.DATE:
							d = rs.getDate(i);
							cellValue = (d == null) ? null : DATE_FORMAT.format(d);
							break;
						case java.sql.Types.TIME:
							t = rs.getTime(i);
							cellValue = (t == null) ? null : TIME_FORMAT.format(t);
							break;
						case java.sql.Types.TIMESTAMP:
							ts = rs.getTimestamp(i);
							cellValue = (ts == null) ? null : TIMESTAMP_FORMAT.format(ts);
							break;
						case java.sql.Types.BOOLEAN:
							cellValue = (rs.getBoolean(i)) ? "t" : "f";
							break;
						default:
							cellValue = rs.getString(i);
							break;
						}
						// A null value yields zero bytes here, but the wasNull check below writes
						// length -1 instead.
						bytes = (cellValue == null) ? new byte[0] : cellValue.getBytes(this.clientEncoding);
					} else {
						// Binary cells are written big-endian through ByteBuffer, in the width of
						// their JDBC type; types not listed fall back to the bytes of getString.
						switch (rsMd.getColumnType(i)) {
						case java.sql.Types.TINYINT:
							cellBuf.put(rs.getByte(i));
							break;
						case java.sql.Types.BIGINT:
							cellBuf.putLong(rs.getLong(i));
							break;
						case java.sql.Types.INTEGER:
							cellBuf.putInt(rs.getInt(i));
							break;
						case java.sql.Types.SMALLINT:
							cellBuf.putShort(rs.getShort(i));
							break;
						// NUMERIC and DECIMAL use the binary numeric layout: the digit count, the
						// weight of the first base-10000 group, the sign (0x4000 for negative),
						// the display scale, then the groups. The absolute unscaled value is
						// padded with zeros so that groups line up on the decimal point.
						case java.sql.Types.NUMERIC:
						case java.sql.Types.DECIMAL:
							dec = rs.getBigDecimal(i);
							if (dec != null) {
								int sign = dec.signum();
								int precision = dec.precision();
								int scale = dec.scale();
								BigInteger bi = dec.unscaledValue().abs();
								short weight = 0;// Weight of the first group
								short dScale = 0; // display scale
								List<Short> intDigits = new ArrayList<>();
								List<Short> decDigits = new ArrayList<>();
								// Scale of zero or less means an integer value: pad with (-scale)
								// % 4 zeros and cut groups from the right, skipping zero groups
								// until the first non-zero one. For example 1.2E+5 has unscaled
								// 12, scale -4 and precision 2; there is no padding, one group 12,
								// and weight (2 + 4 - 1) / 4 = 1, meaning 12 × 10000.
								if (scale <= 0) {
									short append = (short) ((-1 * scale) % 4);
									if (append != 0)
										bi = bi.multiply(BigInteger.TEN.pow(append));
									for (int k = precision + append; k > 0; k -= 4) {
										BigInteger[] dr = bi.divideAndRemainder(TEN_THOUSAND);
										if (dr[1].compareTo(BigInteger.ZERO) > 0 || intDigits.size() > 0)
											intDigits.add(0, dr[1].shortValue());
										bi = dr[0];
									}
									weight = (short) ((precision + (-1 * scale) - 1) / 4);
									dScale = 0;
								} else if (scale >= precision) {
									// A pure fraction, scale >= precision: pad to a multiple of
									// four fractional digits and collect groups, skipping trailing
									// zero groups. For 0.0012 (unscaled 12, scale 4, precision 2)
									// the padding is 0, there is one group 12, the weight is -((4
									// - 2) / 4) - 1 = -1, and the display scale is 4.
									short append = (short) (4 - scale % 4);
									if (append == 4)
										append = 0;
									if (append != 0)
										bi = bi.multiply(BigInteger.TEN.pow(append));
									for (int k = precision + append; k > 0; k -= 4) {
										BigInteger[] dr = bi.divideAndRemainder(TEN_THOUSAND);
										if (dr[1].compareTo(BigInteger.ZERO) > 0 || decDigits.size() > 0)
											decDigits.add(0, dr[1].shortValue());
										bi = dr[0];
									}
									weight = (short) ((-1) * ((scale - precision) / 4) - 1);
									dScale = (short) scale;
								} else {
									// A mixed value: the padded fractional digits are cut into
									// groups first, then the integer digits. For 123.45 (unscaled
									// 12345, scale 2, precision 5), padding 2 gives 1234500; the
									// fraction group is 4500, the integer group 123, the weight
									// ceil(3 / 4.) - 1 = 0, and the display scale 2.
									short append = (short) (4 - scale % 4);
									if (append == 4)
										append = 0;
									if (append != 0)
										bi = bi.multiply(BigInteger.TEN.pow(append));
									for (int k = scale + append; k > 0; k -= 4) {
										BigInteger[] dr = bi.divideAndRemainder(TEN_THOUSAND);
										decDigits.add(0, dr[1].shortValue());
										bi = dr[0];
									}
									for (int k = precision - scale; k > 0; k -= 4) {
										BigInteger[] dr = bi.divideAndRemainder(TEN_THOUSAND);
										intDigits.add(0, dr[1].shortValue());
										bi = dr[0];
									}
									weight = (short) ((Math.ceil((precision - scale) / 4.) - 1));
									dScale = (short) scale;
								}
								// ndigits counts every group written after the 8-byte header.
								cellBuf.putShort((short) (intDigits.size() + decDigits.size()));
								cellBuf.putShort(weight);
								cellBuf.putShort((short) ((sign == -1) ? 0x4000 : 0x0000));
								cellBuf.putShort(dScale);
								intDigits.forEach(num -> cellBuf.putShort(num));
								decDigits.forEach(num -> cellBuf.putShort(num));
							}
							break;
						case java.sql.Types.FLOAT:
						case java.sql.Types.DOUBLE:
							cellBuf.putDouble(rs.getDouble(i));
							break;
						case java.sql.Types.REAL:
							cellBuf.putFloat(rs.getFloat(i));
							break;
						case java.sql.Types.DATE:
							d = rs.getDate(i);
							// Days since 2000-01-01: the instant is shifted by minus the zone's
							// raw offset plus one hour, divided into whole days, and
							// PG_JAVA_DAYS_LAG is subtracted. In UTC, 2000-01-02 00:00 is
							// 946,771,200,000 ms; adding 3,600,000 and dividing by 86,400,000
							// gives 10,958, and subtracting 10,957 gives 1.
							if (d != null)
								cellBuf.putInt((int) ((d.getTime() - RAW_OFFSET_MS + MS_PER_DAY / 24)
										/ MS_PER_DAY - PG_JAVA_DAYS_LAG));
							break;
						case java.sql.Types.TIME:
							t = rs.getTime(i);
							// Microseconds since local midnight: the value minus
							// PG_JAVA_TIME_LAG_MS, times 1000. In UTC, 01:00:00 is 3,600,000 ms
							// and becomes 3,600,000,000.
							if (t != null)
								cellBuf.putLong((t.getTime() - PG_JAVA_TIME_LAG_MS) * 1000);
							break;
						case java.sql.Types.TIMESTAMP:
							ts = rs.getTimestamp(i);
							if (ts != null) {
								// Milliseconds since 2000-01-01 00:00 in the server zone; during
								// daylight time the zone's DST saving is added, and the result is
								// scaled by 1000 to microseconds.
								l = ts.getTime() - PG_JAVA_TIMESTAMP_LAG_MS;
								if (PgServer.getTimeZone().inDaylightTime(ts))
									l += DST_SAVING_MS;
								cellBuf.putLong(l * 1000);
							}
							break;
						case java.sql.Types.BOOLEAN:
							// Binary booleans are sent as the single character 't' or 'f' in the
							// client encoding.
							cellBuf.put(((rs.getBoolean(i)) ? "t" : "f").getBytes(this.clientEncoding));
							break;
						default:
							if (rs.getString(i) != null)
								cellBuf.put(rs.getString(i).getBytes(this.clientEncoding));
							break;
						}
						bytes = new byte[cellBuf.position()];
						cellBuf.rewind();
						cellBuf.get(bytes);
					}
					// wasNull reports on the last getter called for this column, so a NULL in any
					// branch becomes length -1 with no bytes.
					if (rs.wasNull())
						rowBuf.putInt(-1);
					else {
						rowBuf.putInt(bytes.length);
						rowBuf.put(bytes);
					}
				}
				// Each row is written as soon as it is built; ReadyForQuery flushes the stream
				// later.
				out.writeByte(PgBackEndMessage.DATA_ROW.getType());
				out.writeInt(4 + rowBuf.position());
				bytes = new byte[rowBuf.position()];
				rowBuf.rewind();
				rowBuf.get(bytes);
				out.write(bytes);
			}
			return rowCnt;
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error, "Failed sending result set to client.",
					null);
		}
	}

	/**
	 * Only the 4-byte length follows the type byte; it is written without a flush, like the other
	 * extended-protocol acknowledgements.
	 */
	private String sendBindComplete() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.BIND_COMPLETE));

		out.writeByte(PgBackEndMessage.BIND_COMPLETE.getType());
		out.writeInt(4);
		return PgBackEndMessage.BIND_COMPLETE.name();
	}

	private String sendCloseComplete() throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending %s.", this, PgBackEndMessage.CLOSE_COMPLETE));

		out.writeByte(PgBackEndMessage.CLOSE_COMPLETE.getType());
		out.writeInt(4);
		return PgBackEndMessage.CLOSE_COMPLETE.name();
	}

	// Response with error response
	private void sendErrorResponse(PgError e) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending error response %s.", this, e));
		sendNoticeOrErrorResponse(e, PgBackEndMessage.ERROR);
	}

	// Response with notice
	private void sendNoticeResponse(PgError e) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Sending notice response %s.", this, e));
		sendNoticeOrErrorResponse(e, PgBackEndMessage.NOTICE);
	}

	/**
	 * Every notice or error is logged at error level, prefixed with the session name unless the
	 * message already starts with it. It is then encoded by PgError.toMessage in the client
	 * encoding and queued without a flush.
	 */
	private void sendNoticeOrErrorResponse(PgError e, PgBackEndMessage beMsg) throws IOException {
		LOG.error((e.getMessage().startsWith(this + ":")) ? e.getMessage() : this + ": " + e.getMessage(), e);
		if (e.getDetail() != null)
			LOG.error("Detail info: " + e.getDetail());
		out.write(e.toMessage(beMsg, this.clientEncoding));
	}

	/**
	 * BEGIN only sets inTrx for the ReadyForQuery status; no transaction is started on jConn.
	 */
	private String doBeginStatement(PgBeginStatement beginStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, beginStmt));

		this.inTrx = true;
		return sendCommandComplete("BEGIN");
	}

	/**
	 * COMMIT only clears inTrx; no commit is issued on jConn.
	 */
	private String doCommitStatement(PgCommitStatement commitStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, commitStmt));

		this.inTrx = false;
		return sendCommandComplete("COMMIT");
	}

	/**
	 * CLOSE <cursor> closes the portal that DECLARE registered; an unknown name raises
	 * invalid_cursor_name.
	 */
	private String doCloseStatement(PgCloseStatement closeStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, closeStmt));

		closePortal(closeStmt.getCursorName());
		return sendCommandComplete("CLOSE CURSOR");
	}

	/**
	 * DECLARE takes its parameter types from the statement's declared parameters in iteration
	 * order, prepares the inner SELECT at once, and registers a portal under the cursor name with
	 * no values; OPEN or FETCH produce the rows later. The wrapper has a null name and is not put
	 * in stmtMap.
	 */
	private String doDeclareStatement(PgDeclareStatement dclStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, dclStmt));

		String cursorName = dclStmt.getCursorName();
		PgType[] pgTypes = new PgType[dclStmt.getParameters().size()];
		int i = 0;
		for (JdbcDataType jDt : dclStmt.getParameters().values())
			pgTypes[i++] = PgType.fromJdbcType(jDt.getType());
		StatementWrapper stmtWrap = new StatementWrapper(null, dclStmt, pgTypes);
		PgSelectStatement selStmt = dclStmt.getSelectStatement();
		PreparedStatement jStmt = prepareStatement(selStmt);
		stmtWrap.jStmt = jStmt;
		try {
			// Declaring a cursor whose name is still in portalMap is an error; names are compared
			// case-insensitively.
			PortalWrapper portalWrap = portalMap.get(cursorName);
			if (portalWrap != null)
				throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_state,
						String.format("%s: Cursor '%s' is not closed yet.", this, cursorName), null);
			portalWrap = new PgSession.PortalWrapper(stmtWrap, cursorName, null);
			portalMap.put(cursorName, portalWrap);
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed creating cursor '%s'.", this, cursorName), null);
		}
		return sendCommandComplete("DECLARE CURSOR");
	}

	/**
	 * DEALLOCATE closes the named prepared statement; an unknown name raises
	 * invalid_sql_statement_name.
	 */
	private String doDeallocateStatement(PgDeallocateStatement dStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, dStmt));

		closeStatement(dStmt.getStmtName());
		return sendCommandComplete("DEALLOCATE");
	}

	/**
	 * DISCARD sends two parameter statuses again and, for scope ALL, closes every portal and
	 * prepared statement; other scopes only get the acknowledgement.
	 */
	private String doDiscardStatement(PgDiscardStatement discardStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, discardStmt));

		sendParameterStatus("is_superuser");
		sendParameterStatus("session_authorization");
		if (discardStmt.getScope().equals(PgDiscardStatement.Scope.ALL)) {
			closePortals();
			closeStatements();
		}
		return sendCommandComplete("DISCARD");
	}

	private String doEmptyStatement(PgEmptyStatement eStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, eStmt));
		return sendEmptyQueryResponse();
	}

	/**
	 * FETCH runs the cursor's query on first use if OPEN has not, then sends a RowDescription and
	 * at most the requested number of rows (0 meaning all) as text, since a declared statement's
	 * resultFormats is never set.
	 */
	private String doFetchStatement(PgFetchStatement fStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, fStmt));

		String cursorName = fStmt.getCursorName();
		PortalWrapper portalWrap = getPortalWrapper(cursorName);
		StatementWrapper stmtWrap = portalWrap.stmtWrapper;
		if (portalWrap.jRst == null)
			portalWrap.jRst = executeQuery(stmtWrap.jStmt, ((PgDeclareStatement) stmtWrap.pgStmt).getSelectStatement());
		int rowCnt = sendResultSet(portalWrap.jRst, stmtWrap.resultFormats, fStmt.getFetchSize(), true);
		return sendCommandComplete("FETCH " + rowCnt);
	}

	/**
	 * OPEN binds values given by position or by name and runs the cursor's query; opening a cursor
	 * that already has a result set is an error.
	 */
	private String doOpenStatement(PgOpenStatement oStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, oStmt));

		String cursorName = oStmt.getCursorName();
		PortalWrapper portalWrap = getPortalWrapper(cursorName);
		StatementWrapper stmtWrap = portalWrap.stmtWrapper;
		PgDeclareStatement dclStmt = (PgDeclareStatement) stmtWrap.pgStmt;
		if (portalWrap.jRst != null)
			throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_state,
					String.format("%s: Cursor '%s' is already open.", this, cursorName), null);

		// Positional values are used as given. Named values are placed in the order of the
		// DECLARE's parameter names. With no values the portal keeps its empty array, and
		// bindParameters returns at once.
		if (oStmt.getParamValueList().size() > 0)
			portalWrap.paramValues = (String[]) oStmt.getParamValueList().toArray(new String[0]);
		else if (oStmt.getParamValueMap().size() > 0) {
			portalWrap.paramValues = new String[oStmt.getParamValueMap().size()];
			int i = 0;
			for (String n : dclStmt.getParameters().keySet())
				portalWrap.paramValues[i++] = oStmt.getParamValueMap().get(n);
		}
		bindParameters(portalWrap);
		portalWrap.jRst = executeQuery(stmtWrap.jStmt, ((PgDeclareStatement) stmtWrap.pgStmt).getSelectStatement());
		return sendCommandComplete("OPEN CURSOR");
	}

	private String doReleaStatement(PgReleaseStatement pgStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, pgStmt));
		return sendCommandComplete("RELEASE");
	}

	private String doRollbackStatement(PgRollbackStatement rollbackStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, rollbackStmt));
		// ROLLBACK TO a savepoint keeps the 'T' status; a plain ROLLBACK returns to 'I'.
		this.inTrx = (rollbackStmt.getSavepointName() != null) ? true : false;
		return sendCommandComplete("ROLLBACK");
	}

	/**
	 * SAVEPOINT, like RELEASE, gets only an acknowledgement, with no other effect.
	 */
	private String doSavepointStatement(PgSavepointStatement pgStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, pgStmt));
		return sendCommandComplete("SAVEPOINT");
	}

	/**
	 * A SELECT from a simple Query is prepared, run and streamed with a RowDescription and every
	 * row as text; try-with-resources closes both the statement and the result set afterwards.
	 */
	private String doSelectStatement(PgSelectStatement selectStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, selectStmt));
		try {
			try (PreparedStatement jStmt = prepareStatement(selectStmt)) {
				try (ResultSet rs = executeQuery(jStmt, selectStmt)) {
					int rowCount = sendResultSet(rs, null, 0, true);
					return sendCommandComplete("SELECT " + rowCount);
				}
			}
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed executing query: %s.", this, selectStmt.getQuery()), null);
		}
	}

	/**
	 * SET goes through setRuntimeParams, so it gets the same validation as startup parameters.
	 */
	private String doSetStatement(PgSetStatement setStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, setStmt));
		setRuntimeParams(setStmt.getParamName(), setStmt.getParamValue());
		return sendCommandComplete("SET");
	}

	/**
	 * SHOW answers only from runtimeParams, and an unknown name is feature_not_supported. The
	 * value is wrapped in a one-row, one-column TEXT result set named after the parameter.
	 */
	private String doShowStatement(PgShowStatement showStmt) throws PgError, IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing %s'.", this, showStmt));

		String paramName = showStmt.getParamName();
		String paramValue = this.runtimeParams.get(paramName);
		if (paramValue == null)
			throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
					String.format("%s: Unsupported runtime parameter: %s", this, showStmt.getParamName()), null);
		try {
			PgColumn column = new PgColumn(null, paramName, PgType.TEXT, (short) 0, -1);
			ValueResultSet rs = new ValueResultSet(null, column, paramValue);
			sendResultSet(rs, null, 0, true);
			return sendCommandComplete("SHOW");
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
					String.format("Failed getting value for runtime parameter '%s'.", paramName), null);
		}
	}

	private String doStartStatement(PgStartStatement pgStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing stmt = '%s'.", this, pgStmt));
		return sendCommandComplete("RELEASE");
	}

	/**
	 * An unsupported statement gets an ErrorResponse but nothing is thrown, so later statements in
	 * the same simple Query still run.
	 */
	private String doUnsupportedStatement(PgUnsupportedStatement uStmt) throws IOException {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Executing stmt = '%s'.", this, uStmt));
		PgError e = new PgError(PgSeverity.ERROR, PgCode.feature_not_supported, "Unsupported query.",
				String.valueOf(uStmt));
		sendErrorResponse(e);
		return "Unsupported query";
	}

	/**
	 * Opens the user-data connection with the startup user, database and password. It then creates
	 * the in-memory catalog database, loads the pg_catalog and pg_information scripts into it, and
	 * builds pgCatalog from their pg_namespace, pg_class and pg_attribute rows.
	 */
	void initConnection(String password) throws PgError, IOException {
		String errorMsg = null;
		// Always connects to the first server in the data-source configuration.
		final String serverName = JdbcDataSourceConfiguration.getInstance().getServers().get(0).getName();
		Properties info = new Properties();
		info.setProperty("Server", serverName);
		info.setProperty("UID", this.runtimeParams.get(USER));
		info.setProperty("PWD", password);
		info.setProperty("Database", this.runtimeParams.get(DATABASE));
		if (LOG.isTraceEnabled())
			LOG.trace(String.format(
					"%s: initConnection(server = '%s', database = '%s', user = '%s', password ='%s').", this,
					serverName, this.runtimeParams.get(DATABASE), this.runtimeParams.get(USER),
					"********"));
		try {
			final String url = "jdbc:norrirex://" + serverName + ";";
			if (LOG.isDebugEnabled())
				LOG.debug(String.format("%s: Connecting to '%s', user = '%s', database = '%s'.", this, url,
						this.runtimeParams.get(USER), this.runtimeParams.get(DATABASE)));
			this.jConn = DriverManager.getConnection(url, info);
			// The startup database becomes the JDBC catalog, and DEFAULT_SCHEMA becomes the
			// schema.
			this.jConn.setCatalog(this.runtimeParams.get(DATABASE));
			this.jConn.setSchema(DEFAULT_SCHEMA);
			if (SESSION_LOG.isEnabled())
				SESSION_LOG.log(toString(), null, null, this.jConn);
		} catch (SQLException ex) {
			// SQLState class 28 from the driver is reported as a failed login; any other
			// SQLException is reported as a connection failure.
			if (ex.getSQLState() != null && ex.getSQLState().startsWith(SQLStateClass.C28.getClassCode()))
				throw new PgError(ex, PgSeverity.ERROR, PgCode.invalid_authorization_specification,
						String.format("Invalid authentication.", this, serverName), null);
			else
				throw new PgError(ex, PgSeverity.ERROR, PgCode.connection_exception,
						String.format("%s: Failed connecting to BI server '%s'.", this, serverName), null);
		}

		try {
			if (LOG.isTraceEnabled())
				LOG.trace(String.format("%s: Connecting to catalog db.", this));
			// Each session gets its own in-memory HSQLDB database named after mdDbName;
			// shutdown=true drops it when its last connection closes, and IGNORECASE makes VARCHAR
			// columns created afterwards compare case-insensitively.
			this.mdConn = DriverManager.getConnection(String.format(
					"jdbc:hsqldb:mem:%s;user=%s;close_result=true;shutdown=true;get_column_name=false", mdDbName,
					runtimeParams.get(USER)));
			this.mdConn.createStatement().execute("SET IGNORECASE TRUE");
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, "Failed connecting to catalog db.", null);
		}

		createMetadataSchema("pg_catalog");
		createMetadataSchema("pg_information");
		if (LOG.isTraceEnabled())
			LOG.trace(String.format(
					"%s: Creating pg_catalog/pg_information schema object from db.", this));
		errorMsg = String.format(
				"%s: Failed creating pg_catalog/pg_information schema object from db.", this);
		try {
			// pStmt1 keeps only oid and name pairs that occur once, pStmt2 lists the tables and
			// views of a namespace, and pStmt3 lists a relation's columns.
			try (PreparedStatement pStmt1 = this.mdConn.prepareStatement(
					"select oid, nspname from pg_catalog.pg_namespace where nspname in ( 'pg_catalog', 'pg_information' ) group by oid, nspname having count(*) = 1")) {
				try (PreparedStatement pStmt2 = this.mdConn.prepareStatement(
						"select oid, relname from pg_catalog.pg_class where relnamespace = ? and relkind in  ( 'r', 'v' )")) {
					try (PreparedStatement pStmt3 = this.mdConn.prepareStatement(
							"select attname, atttypid, attnum, atttypmod from pg_catalog.pg_attribute where attrelid = ?")) {
						// The catalog is named after the startup database. Schemas, tables and
						// columns below are linked by passing the parent to each constructor,
						// which the final getSchema check relies on.
						this.pgCatalog = new PgCatalog(this.runtimeParams.get(DATABASE));
						JdbcSchema<PgColumn> jSchema = null;
						int schemaOid = -1;
						ResultSet rs1 = pStmt1.executeQuery();
						while (rs1.next()) {
							jSchema = new JdbcSchema<>(this.pgCatalog, rs1.getString(2));
							schemaOid = rs1.getInt(1);
							PgTable jTable = null;
							int tableOid = -1;
							int tableCnt = 0;
							pStmt2.clearParameters();
							pStmt2.setInt(1, schemaOid);
							ResultSet rs2 = pStmt2.executeQuery();
							while (rs2.next()) {
								tableOid = rs2.getInt(1);
								jTable = new PgTable(jSchema, rs2.getString(2), "TABLE", tableOid);
								tableCnt++;
								int columnCnt = 0;
								pStmt3.clearParameters();
								pStmt3.setInt(1, tableOid);
								ResultSet rs3 = pStmt3.executeQuery();
								while (rs3.next()) {
									new PgColumn(jTable, rs3.getString(1), PgType.fromOid(rs3.getInt(2)),
											rs3.getShort(3), rs3.getInt(4));
									columnCnt++;
								}
								// Every catalog table needs at least one column and every schema
								// at least one table; otherwise the login fails with FATAL.
								if (columnCnt == 0)
									throw new PgError(PgSeverity.FATAL, PgCode.internal_error, errorMsg,
											String.format("%s: No column found under table '%s.%s'", this,
													jSchema.getName(), jTable.getName()));
							}
							if (tableCnt == 0)
								throw new PgError(PgSeverity.FATAL, PgCode.internal_error, errorMsg,
										String.format("%s: No table found under schema '%s'", this,
												jSchema.getName()));
						}
						// Both metadata schemas must exist once loading is done.
						if (this.pgCatalog.getSchema("pg_catalog") == null
								|| this.pgCatalog.getSchema("pg_information") == null)
							throw new PgError(PgSeverity.FATAL, PgCode.internal_error, errorMsg, String.format(
									"Schema '%s' or '%s' not found.", "pg_catalog", "pg_information"));
					}
				}
			}
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, errorMsg, null);
		}
	}

	/**
	 * Loads <schemaName>.sql from the classpath next to this class, drops lines starting with
	 * "--", splits the text on ';', and runs each non-empty piece on mdConn in one transaction. It
	 * commits at the end and rolls back on the first failure.
	 */
	private void createMetadataSchema(String schemaName) throws PgError {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format(
					"%s: Initializing %s schema/tables and inserting metadata.", this,
					schemaName));
		String[] queries = new String[0];
		try (InputStream is = PgSession.class.getResourceAsStream(schemaName + ".sql")) {
			if (is == null)
				throw new PgError(PgSeverity.FATAL, PgCode.internal_error,
						String.format("%s: Could not load '%s.sql'.", this, schemaName), null);
			// lines() is ordered, and joining keeps encounter order even on a parallel stream, so
			// the statements stay in file order.
			final String s = new BufferedReader(new InputStreamReader(is)).lines().parallel()
					.filter(line -> !line.startsWith("--")).collect(Collectors.joining("\n"));
			queries = s.split(";");
		} catch (IOException ex) {
			throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error,
					String.format("%s: Could not load '%s.sql'.", this, schemaName), null);
		}
		String badQuery = null;
		try (Statement stmt = this.mdConn.createStatement()) {
			for (int i = 0; i < queries.length; i++) {
				String query = queries[i].trim();
				badQuery = query;
				// badQuery holds the current statement so that the failure log can name it.
				if (query.length() != 0 && !query.startsWith("--")) {
					stmt.execute(queries[i]);
				}
			}
			this.mdConn.commit();
		} catch (SQLException ex) {
			LOG.error(String.format("%s: Failed to execute query: %s", this, badQuery));
			try {
				this.mdConn.rollback();
			} catch (SQLException rollbackEx) {
				LOG.warn(String.format(
						"%s: Rollback failed while trying to create %s schema and tables.", this,
						schemaName), rollbackEx);
			}
			throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error,
					String.format("%s: Failed initializing %s schema.", this, schemaName), null);
		}
	}

	/**
	 * Copies the user server's metadata into the catalog database and pgCatalog: databases into
	 * pg_database, every schema except SESSION into pg_namespace, its tables into pg_class and
	 * their columns into pg_attribute. It then links namespaces to the session's database and
	 * copies runtimeParams into pg_settings, with one commit at the end and a rollback on failure.
	 */
	private void populateCatalog() throws PgError {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Creating catalog object and database data for user db.", this));
		final String errorMsg = "Failed populating catalog objects for user db.";
		try (PreparedStatement pStmt0 = this.mdConn
				.prepareStatement("insert into pg_catalog.pg_database (oid, datname) values (?, ?)")) {
			try (PreparedStatement pStmt1 = this.mdConn
					.prepareStatement("insert into pg_catalog.pg_namespace (oid, nspname) values (?, ?)")) {
				try (PreparedStatement pStmt2 = this.mdConn.prepareStatement(
						"insert into pg_catalog.pg_class (oid, relname, relnamespace, relkind, relhasoids, relhasrules, relhassubclass) values (?, ?, ?, 'r', false, false, false)")) {
					try (PreparedStatement pStmt3 = this.mdConn.prepareStatement(
							"insert into pg_catalog.pg_attribute (attrelid, attname, atttypid, attlen, attnum, atttypmod, attnotnull, atthasdef, attidentity, attisdropped) values (?, ?, ?, ?, ?, ?, false, false, '', false)")) {
						try (PreparedStatement pStmt4 = this.mdConn.prepareStatement(
								"update pg_catalog.pg_namespace set nspdatabase = (select oid from pg_catalog.pg_database where datname = ?)")) {
							try (PreparedStatement pStmt5 = this.mdConn.prepareStatement(
									"insert into pg_catalog.pg_settings ( name, setting ) values ( ?, ? );")) {
								// OIDs for databases, schemas and tables come from one counter
								// starting at 0x8000 (32,768); with two databases they take 32,768
								// and 32,769, and the first schema takes 32,770.
								int oid = 0x8000;
								try (PreparedStatement tmpStmt = jConn
										.prepareStatement("SELECT DATABASE FROM SESSION.DATABASE")) {
									try (ResultSet rs = tmpStmt.executeQuery()) {
										int dbCount = 0;
										while (rs.next()) {
											dbCount++;
											pStmt0.clearParameters();
											pStmt0.setInt(1, oid++);
											pStmt0.setString(2, rs.getString(1));
											pStmt0.addBatch();
										}
										if (dbCount > 0)
											pStmt0.executeBatch();
									}
								}
								DatabaseMetaData dbMD = this.jConn.getMetaData();
								try (ResultSet rs0 = dbMD.getCatalogs()) {
									while (rs0.next()) {
										String catName = rs0.getString(1);
										try (ResultSet rs1 = dbMD.getSchemas(catName, null)) {
											while (rs1.next()) {
												// The OID is taken before the SESSION check, so a
												// skipped SESSION schema still uses up a number.
												int schOid = oid++;
												String schName = rs1.getString(1);
												if (schName.equalsIgnoreCase("SESSION"))
													continue;
												// Each schema is also added to pgCatalog, and tables
												// and columns are attached through their
												// constructors; column numbers are zero-based in
												// pgCatalog but one-based in pg_attribute.
												JdbcSchema<PgColumn> jSchema = new JdbcSchema<>(
														this.pgCatalog, schName);
												pStmt1.clearParameters();
												pStmt1.setInt(1, schOid);
												pStmt1.setString(2, schName);
												pStmt1.execute();
												try (ResultSet rs2 = dbMD.getTables(catName, schName, null,
														new String[] { "TABLE" })) {
													while (rs2.next()) {
														int tblOid = oid++;
														String tblName = rs2.getString(3);
														PgTable jTable = new PgTable(jSchema, tblName, "TABLE",
																tblOid);
														if (!schName.equalsIgnoreCase("SESSION")) {
															pStmt2.clearParameters();
															pStmt2.setInt(1, tblOid);
															pStmt2.setString(2, tblName);
															pStmt2.setInt(3, schOid);
															pStmt2.execute();
														}
														try (ResultSet rs3 = dbMD.getColumns(catName, schName,
																tblName, null)) {
															int colNum = 0;
															while (rs3.next()) {
																colNum++;
																String colName = rs3.getString("COLUMN_NAME");
																PgType pgType = PgType
																		.fromJdbcType(rs3.getInt("DATA_TYPE"));
																int mod = PgType.getMod(pgType,
																		rs3.getInt("COLUMN_SIZE"),
																		rs3.getInt("DECIMAL_DIGITS"));
																new PgColumn(jTable, colName, pgType,
																		(short) (colNum - 1), mod);
																if (!schName.equalsIgnoreCase("SESSION")) {
																	pStmt3.clearParameters();
																	pStmt3.setInt(1, tblOid);
																	pStmt3.setString(2, colName);
																	pStmt3.setInt(3, pgType.getOid());
																	pStmt3.setInt(4, pgType.getLen());
																	pStmt3.setInt(5, colNum);
																	pStmt3.setInt(6, mod);
																	pStmt3.addBatch();
																}
															}
															if (colNum > 0)
																pStmt3.executeBatch();
														}
													}
												}
											}
										}
									}
								}
								// Sets nspdatabase on every pg_namespace row, including those from
								// the scripts, to the OID of the session's database.
								pStmt4.clearParameters();
								pStmt4.setString(1, this.pgCatalog.getName());
								pStmt4.executeUpdate();
								// runtimeParams is a TreeMap, so pg_settings rows are inserted in
								// case-insensitive name order.
								for (Map.Entry<String, String> entry : this.runtimeParams.entrySet()) {
									pStmt5.clearParameters();
									pStmt5.setString(1, entry.getKey());
									pStmt5.setString(2, entry.getValue());
									pStmt5.addBatch();
								}
								pStmt5.executeBatch();
								if (LOG.isTraceEnabled())
									LOG.trace(String.format(
											"%s: Finished creating user db schema objects for user datasource.",
											this));
								this.mdConn.commit();
							}
						}
					}
				}
			}
		} catch (SQLException ex) {
			try {
				this.mdConn.rollback();
			} catch (SQLException rollbackEx) {
				LOG.warn("Rollback failed while trying to populate pg_catalog data.", rollbackEx);
			}
			throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, errorMsg, null);
		}
	}

	/**
	 * Fills in the columns of one user table that was registered without any. It finds the table's
	 * OID in pg_class by table and schema name, asks the user server for its columns, adds
	 * PgColumn objects and pg_attribute rows, and commits.
	 */
	private void populateTableColumns(PgTable jTable) throws PgError {
		final String errorMsg = String.format("Failed populating columns for table %s.", jTable);
		try (Statement stmt = this.mdConn.createStatement()) {
			// Names are embedded as SQL literals with each single quote doubled, so a'b becomes
			// a''b.
			try (ResultSet rs = stmt.executeQuery(
					String.format("select c.oid from pg_catalog.pg_class as c join pg_catalog.pg_namespace as ns on (c.relnamespace = ns.oid) where c.relname = '%s' and ns.nspname = '%s'",
							jTable.getName().replaceAll("'", "''"),
							jTable.getSchema().getName().replaceAll("'", "''")))) {
				try (PreparedStatement pStmt3 = this.mdConn.prepareStatement(
						"insert into pg_catalog.pg_attribute (attrelid, attname, atttypid, attlen, attnum, atttypmod, attnotnull, atthasdef, attidentity, attisdropped) values (?, ?, ?, ?, ?, ?, false, false, '', false)")) {
					int tblOid = 0;
					// A table missing from pg_class raises a SQLException, which is rolled back
					// and reported as FATAL.
					if (!rs.next())
						throw new SQLException(String.format("Table %s not found in pg_catalog.", jTable));
					tblOid = rs.getInt(1);
					DatabaseMetaData dbMD = this.jConn.getMetaData();
					try (ResultSet rs3 = dbMD.getColumns(this.pgCatalog.getName(),
							jTable.getSchema().getName(), jTable.getName(), null)) {
						int colNum = 0;
						while (rs3.next()) {
							colNum++;
							String colName = rs3.getString("COLUMN_NAME");
							PgType pgType = PgType.fromJdbcType(rs3.getInt("DATA_TYPE"));
							int mod = PgType.getMod(pgType, rs3.getInt("COLUMN_SIZE"),
									rs3.getInt("DECIMAL_DIGITS"));
							new PgColumn(jTable, colName, pgType, (short) (colNum - 1), mod);
							pStmt3.clearParameters();
							pStmt3.setInt(1, tblOid);
							pStmt3.setString(2, colName);
							pStmt3.setInt(3, pgType.getOid());
							pStmt3.setInt(4, pgType.getLen());
							pStmt3.setInt(5, colNum);
							pStmt3.setInt(6, mod);
							pStmt3.addBatch();
						}
						if (colNum > 0)
							pStmt3.executeBatch();
					}
					if (LOG.isTraceEnabled())
						LOG.trace(String.format(
								"%s: Finished creating user db schema objects for user datasource.", this));
					this.mdConn.commit();
				}
			}
		} catch (SQLException ex) {
			try {
				this.mdConn.rollback();
			} catch (SQLException rollbackEx) {
				LOG.warn(String.format("Rollback failed while trying to populate columns for table %s.",
						jTable), rollbackEx);
			}
			throw new PgError(ex, PgSeverity.FATAL, PgCode.internal_error, errorMsg, null);
		}
	}

	/**
	 * Catalog queries are prepared on mdConn and all others on jConn. For jConn, every referenced
	 * table first gets its columns loaded into pgCatalog so that result metadata can be derived. A
	 * partly prepared statement is closed before the error is raised.
	 */
	private PreparedStatement prepareStatement(PgSelectStatement selectStmt) throws PgError {
		PreparedStatement jStmt = null;
		try {
			if (selectStmt.selectFromCatalog())
				jStmt = this.mdConn.prepareStatement(selectStmt.getQuery());
			else {
				jStmt = this.jConn.prepareStatement(selectStmt.getQuery());
				for (Table tbl : selectStmt.getRefTables()) {
					// Table references are resolved against pgCatalog, using the user connection's
					// current schema for unqualified names.
					JdbcTable<?> jTbl = SQLUtils.getTable(this.pgCatalog, this.jConn.getSchema(), tbl);
					if (jTbl.getColumns().size() == 0)
						populateTableColumns((PgTable) this.pgCatalog.getSchema(jTbl.getSchema().getName())
								.getTable(jTbl.getName()));
				}
			}
			return jStmt;
		} catch (SQLException e) {
			if (jStmt != null)
				try {
					jStmt.close();
				} catch (SQLException e1) {
					LOG.warn(String.format("%s: Failed closing statement", this), e1);
				}
			throw new PgError(e, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed to prepare query: %s.", this, selectStmt.getQuery()), null);
		}

	}

	/**
	 * Wraps the driver's rows in a J2JResultSet together with metadata computed from the parsed
	 * SELECT by getResultSetMetaData; a failure to run or wrap becomes internal_error.
	 */
	private ResultSet executeQuery(PreparedStatement jStmt, PgSelectStatement pgSelectStmt) throws PgError {
		try {
			ResultSet jRst = jStmt.executeQuery();
			return new J2JResultSet(null, jRst, getResultSetMetaData(pgSelectStmt));
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed executing %s.", this, pgSelectStmt), null);
		}
	}

	/**
	 * Only SELECT has a JDBC statement to ask; every other type reports an empty parameter list.
	 */
	private ParameterMetaData getParameterMetaData(StatementWrapper stmtWrap) throws PgError {
		try {
			PgStatement pgStmt = stmtWrap.pgStmt;
			PreparedStatement jStmt = stmtWrap.jStmt;
			switch (pgStmt.getType()) {
			case SELECT:
				return jStmt.getParameterMetaData();
			default:
				return new JdbcParameterMetaData();
			}
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed getting parameter metadata, stmtWrap = %s.", this, stmtWrap), null);
		}
	}

	/**
	 * Normalizes and enhances the parsed SELECT against pgCatalog, then builds one PgColumn per
	 * select item, named by its alias. Plain column references take their type, attribute number
	 * and table OID from properties set by the enhancer; other expressions get a JDBC type derived
	 * from the expression, or DT_VARCHAR_MAX when none can be derived.
	 */
	private ResultSetMetaData getResultSetMetaData(PgSelectStatement selectStmt) throws SQLException {
		PlainSelect ps = selectStmt.getPlainSelect();
		new SelectParser().normalize(ps, this.pgCatalog);
		SelectEnhancer<PgColumn> selectEnhancer = new SelectEnhancer<>();
		IColumnEnhancer<PgColumn> columnEnhancer = new PgColumnEnhancer();
		selectEnhancer.enhance(ps, this.pgCatalog, columnEnhancer);
		List<PgColumn> jColumns = new ArrayList<>();
		for (SelectItem si : ps.getSelectItems()) {
			SelectExpressionItem sei = (SelectExpressionItem) si;
			String aliasName = sei.getAlias().getName();
			Expression expr = SQLUtils.trimParenthesis(sei.getExpression());
			PgColumn jColumn = null;
			if (expr instanceof Column) {
				Column col = (Column) expr;
				PgType pgType = (PgType) col.getProperty("atttypid");
				jColumn = new PgColumn(null, aliasName, pgType, (short) col.getProperty("attnum"),
						PgType.getMod(pgType, col.getJdbcDataType().getPrecision(),
								col.getJdbcDataType().getScale()));
				jColumn.setRelId((int) col.getProperty("attrelid"));
			} else {
				JdbcDataType jDt = SQLUtils.getJdbcDataType(sei.getExpression());
				jColumn = new PgColumn(null, aliasName, (jDt == null) ? JdbcDataType.DT_VARCHAR_MAX : jDt, (short) 0);
			}
			jColumns.add(jColumn);
		}
		return new JdbcResultSetMetaData(jColumns);
	}

	/**
	 * SELECT and SHOW statements get their cached column list; every other type reports zero
	 * columns.
	 */
	private ResultSetMetaData getResultSetMetaData(StatementWrapper stmtWrap) throws PgError {
		try {
			PgStatement pgStmt = stmtWrap.pgStmt;
			switch (pgStmt.getType()) {
			case SELECT:
			case SHOW:
				return stmtWrap.getResultSetMetaData();
			default:
				return new JdbcResultSetMetaData(Arrays.asList(new PgColumn[] {}));
			}
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed getting result set metadata, stmtWrap = %s.", this, stmtWrap), null);
		}
	}

	/**
	 * Converts each text parameter to the JDBC type the prepared statement reports for its
	 * position and sets it. For SET, the first value becomes the parameter value; any other
	 * statement type that receives values is refused.
	 */
	private void bindParameters(PortalWrapper portalWrap) throws PgError {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Bind parameter.", this));
		StatementWrapper stmtWrap = portalWrap.stmtWrapper;
		PgStatement pgStmt = stmtWrap.pgStmt;
		PreparedStatement jStmt = stmtWrap.jStmt;
		String[] paramValues = portalWrap.paramValues;
		if (LOG.isDebugEnabled())
			LOG.debug(String.format(
					"%s: Binding parameters to underlying statement, stmtName = '%s', portalName = '%s', paramValues = %s.",
					this, stmtWrap.stmtName, portalWrap.portalName, Arrays.asList(paramValues)));
		// An empty value array returns before the statement type is checked, so a Bind without
		// parameters works for any statement type.
		if (paramValues.length == 0)
			return;
		try {
			switch (pgStmt.getType()) {
			case SELECT:
				ParameterMetaData pMd = jStmt.getParameterMetaData();
				for (int i = 1; i <= paramValues.length; i++) {
					String value = paramValues[i - 1];
					// Types come from the driver's parameter metadata, not from the OIDs the
					// client sent with Parse.
					int type = pMd.getParameterType(i);
					String typeName = pMd.getParameterTypeName(i);
					if (value == null)
						jStmt.setNull(i, type);
					else
						try {
							switch (type) {
							case Types.BIGINT:
								jStmt.setLong(i, Long.parseLong(value));
								break;
							case Types.BOOLEAN:
								// Booleans are upper-cased and evaluated by
								// PgStatement.parseBooleanExpression; only a result whose text is
								// "true" sets true.
								value = value.toUpperCase().trim();
								jStmt.setBoolean(i, PgStatement.parseBooleanExpression(value).getValue()
										.equalsIgnoreCase("true") ? true : false);
								break;
							case Types.SMALLINT:
								jStmt.setShort(i, Short.parseShort(value));
								break;
							case Types.INTEGER:
								jStmt.setInt(i, Integer.parseInt(value));
								break;
							case Types.DOUBLE:
							case Types.FLOAT:
								jStmt.setDouble(i, Double.parseDouble(value));
								break;
							case Types.REAL:
								jStmt.setFloat(i, Float.parseFloat(value));
								break;
							case Types.NUMERIC:
							case Types.DECIMAL:
								jStmt.setBigDecimal(i, new BigDecimal(value));
								break;
							case Types.CHAR:
							case Types.VARCHAR:
								jStmt.setString(i, value);
								break;
							case Types.NCHAR:
							case Types.NVARCHAR:
								jStmt.setNString(i, value);
								break;
							case Types.DATE:
								// Dates, times and timestamps must start with yyyy-MM-dd, HH:mm:ss
								// and yyyy-MM-dd HH:mm:ss respectively; DateFormat.parse ignores
								// any text after the match.
								jStmt.setDate(i, new Date(DATE_PARSER.parse(value).getTime()));
								break;
							case Types.TIME:
								jStmt.setTime(i, new Time(TIME_PARSER.parse(value).getTime()));
								break;
							case Types.TIMESTAMP:
								jStmt.setTimestamp(i, new Timestamp(TIMESTAMP_PARSER.parse(value).getTime()));
								break;
							default:
								throw new PgError(PgSeverity.ERROR, PgCode.invalid_parameter_value,
										String.format("%s: Unsupported parameter type '%s' at index %d.", this,
												typeName, i),
										null);
							}
						} catch (NumberFormatException | ParseException ex) {
							// Malformed numbers or dates become invalid_parameter_value, naming
							// the value and its index.
							throw new PgError(ex, PgSeverity.ERROR, PgCode.invalid_parameter_value,
									String.format("%s: Invalid value '%s' for '%s' parameter at index %d.", this,
											value, typeName, i),
									null);
						}
				}
				break;
			// A Bind on SET supplies the value that the SET statement applies when Execute runs
			// it.
			case SET:
				((PgSetStatement) pgStmt).setParamValue(paramValues[0]);
				break;
			default:
				throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
						String.format("%s: Binding parameter values to %s statement is not supported.", this,
								pgStmt.getType()),
						String.valueOf(pgStmt));
			}
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.internal_error,
					String.format("%s: Failed binding parameters to portal.", this),
					String.format("stmtWrap = %s, portalWrap = %s, paramValues = %s.", stmtWrap, portalWrap,
							paramValues));
		}
	}

	/**
	 * status becomes TERMINATED only when this call actually closed the socket.
	 */
	private void closeSocket() {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Closing socket.", this));
		try {
			if (!socket.isClosed()) {
				socket.close();
				this.status = Status.TERMINATED;
			}
		} catch (IOException e) {
			LOG.error(String.format("%s: Failed closing socket.", this), e);
		}
	}

	/**
	 * Each connection is closed on its own, so a failure on one does not skip the other;
	 * connections that are already closed or were never opened are left alone.
	 */
	private void closeConnections() {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Closing connections.", this));
		try {
			if (jConn != null && !jConn.isClosed())
				jConn.close();
		} catch (SQLException e) {
			LOG.error(String.format("%s: Failed closing connection to user db.", this), e);
		}
		try {
			if (mdConn != null && !mdConn.isClosed())
				mdConn.close();
		} catch (SQLException e) {
			LOG.error(String.format("%s: Failed closing connection to metadata db.", this), e);
		}
	}

	/**
	 * Closes the JDBC statement, if any, and removes the entry; an unknown name raises
	 * invalid_sql_statement_name before anything changes. If close throws, the entry stays in the
	 * map.
	 */
	private void closeStatement(String stmtName) throws PgError {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Closing statement, stmtName = '%s'.", this, stmtName));
		try {
			StatementWrapper stmtWrap = getStmtWrapper(stmtName);
			if (stmtWrap.jStmt != null)
				stmtWrap.jStmt.close();
			stmtMap.remove(stmtName);
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
					String.format("%s: Failed closing prepared statement '%s'.", this, stmtName), null);
		}
	}

	/**
	 * Unlike the named variant, does nothing when no unnamed statement exists.
	 */
	private void closeStatement() throws PgError {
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
			throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
					String.format("%s: Failed closing unnamed prepared statement implicitly.", this), null);
		}
	}

	/**
	 * Closes every statement, logging failures instead of propagating them; the final
	 * closeStatement() call does nothing once the loop has removed the unnamed one.
	 */
	private void closeStatements() {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Closing all statements.", this));
		for (String n : new ArrayList<>(stmtMap.keySet()))
			try {
				closeStatement(n);
			} catch (PgError e) {
				LOG.error(String.format("%s: Failed closing statement '%s'.", this, n), e);
			}
		try {
			closeStatement();
		} catch (PgError e) {
			LOG.error(String.format("%s: Failed closing unnamed statement.", this), e);
		}
	}

	/**
	 * Closes the portal's result set, if one was produced, and removes the portal; an unknown name
	 * raises invalid_cursor_name. The underlying statement stays open.
	 */
	private void closePortal(String portalName) throws PgError {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Closing portal, portalName = '%s'.", this, portalName));
		try {
			PortalWrapper portalWrap = getPortalWrapper(portalName);
			if (portalWrap.jRst != null)
				portalWrap.jRst.close();
			portalMap.remove(portalName);
		} catch (SQLException ex) {
			throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
					String.format("%s: Failed closing portal '%s'.", this, portalName), null);
		}
	}

	/**
	 * Does nothing when no unnamed portal exists; doQuery calls it before every simple Query.
	 */
	private void closePortal() throws PgError {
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
			throw new PgError(ex, PgSeverity.ERROR, PgCode.data_exception,
					String.format("%s: Failed closing unnamed portal implicitly.", this), null);
		}
	}

	/**
	 * Same pattern as closeStatements: iterates over a copy of the names, logs failures, then
	 * tries the unnamed portal.
	 */
	private void closePortals() {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Closing all portals.", this));
		for (String n : new ArrayList<>(portalMap.keySet()))
			try {
				closePortal(n);
			} catch (PgError e) {
				LOG.error(String.format("%s: Failed closing portal '%s'.", this, n), e);
			}
		try {
			closePortal();
		} catch (PgError e) {
			LOG.error(String.format("%s: Failed closing unnamed portal.", this), e);
		}
	}

	/**
	 * Package-level shutdown for callers outside the session thread: closes the socket, then the
	 * portals, statements and connections, logging failures instead of throwing.
	 */
	void close() {
		closeSocket();
		closePortals();
		closeStatements();
		closeConnections();
	}

	/**
	 * Validates and stores one runtime parameter, for startup parameters and SET. "options" is
	 * refused, DateStyle must be ISO, both encodings must be UTF-8, and statement_timeout must be
	 * an integer, which is also pushed into the user connection's settings.
	 */
	private void setRuntimeParams(String name, String value) throws PgError {
		if (LOG.isTraceEnabled())
			LOG.trace(String.format("%s: Set runtime parameter, %s = '%s'.", this, name, value));
		if (name.equalsIgnoreCase("options"))
			throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported,
					"Runtime parameter 'options' is not supported, please set runtime parameters individually.",
					null);
		if (name.equalsIgnoreCase("DateStyle") && !value.equalsIgnoreCase("ISO"))
			throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported, String.format(
					"%s: Invalid runtime parameter value '%s' for %s, only '%s' is supported.", this,
					value, name, "ISO"), null);
		if (name.equalsIgnoreCase("server_encoding")) {
			if (value.equalsIgnoreCase("UTF8") || value.equalsIgnoreCase("UTF-8"))
				StandardCharsets.UTF_8.name();
			else
				throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported, String.format(
						"%s: Invalid runtime parameter value '%s' for %s, only '%s' is supported.", this,
						value, name, StandardCharsets.UTF_8.name()), null);
		} else if (name.equalsIgnoreCase("client_encoding")) {
			// "UTF8" and "UTF-8", in any case, are stored as the canonical name "UTF-8".
			if (value.equalsIgnoreCase("UTF8") || value.equalsIgnoreCase("UTF-8"))
				value = StandardCharsets.UTF_8.name();
			else
				throw new PgError(PgSeverity.ERROR, PgCode.feature_not_supported, String.format(
						"%s: Invalid runtime parameter value '%s' for %s, only '%s' is supported.", this,
						value, name, StandardCharsets.UTF_8.name()), null);
		} else if (name.equalsIgnoreCase("statement_timeout")) {
			// For example, 90000 is above 86,400 and a multiple of 1000, so 90 is set; 5000 stays
			// 5000, and 90500 is not a whole multiple and stays 90500. The connection gets the
			// converted number, while runtimeParams keeps the original text.
			long l = -1;
			try {
				l = Long.parseLong(value);
			} catch (NumberFormatException e) {
				throw new PgError(PgSeverity.ERROR, PgCode.invalid_parameter_value,
						String.format(
								"%s: Invalid runtime parameter value '%s' for %s, only integer value is supported.",
								this, value, name),
						null);
			}
			// values above one day given as whole milliseconds are converted to seconds
			if (l > 24 * 60 * 60 && l / 1000 == l / 1000.)
				l /= 1000;
			((AJdbcConnection) this.jConn).getConnectionSettings().setStatementTimeout(l);
		}
		if (LOG.isDebugEnabled())
			LOG.debug(String.format("%s: Set runtime parameter %s = '%s'.", this, name, value));
		// On a case-insensitive match, put replaces only the value and keeps the spelling of the
		// key that was stored first.
		runtimeParams.put(name, value);
	}

	/**
	 * Turns a missing statement name into invalid_sql_statement_name.
	 */
	private StatementWrapper getStmtWrapper(String stmtName) throws PgError {
		StatementWrapper stmtWrap = stmtMap.get(stmtName);
		if (stmtWrap == null)
			throw new PgError(PgSeverity.ERROR, PgCode.invalid_sql_statement_name,
					String.format("%s: Invalid prepared statement name '%s'.", this, stmtName), null);
		return stmtWrap;
	}

	/**
	 * Turns a missing portal or cursor name into invalid_cursor_name.
	 */
	private PortalWrapper getPortalWrapper(String portalName) throws PgError {
		PortalWrapper portalWrap = portalMap.get(portalName);
		if (portalWrap == null)
			throw new PgError(PgSeverity.ERROR, PgCode.invalid_cursor_name,
					String.format("%s: Invalid portal name '%s'.", this, portalName), null);
		return portalWrap;
	}

	/**
	 * Expands formats to one per column: null or empty means all TEXT, a single code applies to
	 * every column, and a longer array is returned unchanged. For example [BINARY] with three
	 * columns becomes [BINARY, BINARY, BINARY].
	 */
	private PgFormat[] normalizeResultFormat(PgFormat[] resultFormats, ResultSetMetaData rsMetaData)
			throws SQLException {
		if (resultFormats == null || resultFormats.length == 0) {
			resultFormats = new PgFormat[rsMetaData.getColumnCount()];
			Arrays.setAll(resultFormats, i -> PgFormat.TEXT);
		} else if (resultFormats.length == 1) {
			PgFormat fmt = resultFormats[0];
			resultFormats = new PgFormat[rsMetaData.getColumnCount()];
			Arrays.setAll(resultFormats, i -> fmt);
		}
		return resultFormats;
	}

	/**
	 * Reads a NUL-terminated string of at most 65,535 bytes and decodes it in the client encoding;
	 * a longer string makes ByteBuffer throw BufferOverflowException.
	 */
	private String readString() throws IOException {
		ByteBuffer bb = ByteBuffer.allocate(MAX_BYTES >> 4);
		byte b = 0;
		while ((b = in.readByte()) != 0)
			bb.put(b);
		byte[] bytes = new byte[bb.position()];
		bb.rewind();
		bb.get(bytes);
		return new String(bytes, this.clientEncoding);
	}

	@Override
	public String toString() {
		// Yields for example "PgSession$7", used as the prefix of log and error messages.
		return getClass().getSimpleName() + "$" + pid;
	}

	private enum Status {
		OPEN, TERMINATED;
	}

	/**
	 * Server-side state of a prepared statement or a DECLARE: the parsed statement, declared
	 * parameter types, the formats from the latest Bind, cached result metadata, and for a SELECT
	 * its JDBC PreparedStatement.
	 */
	private class StatementWrapper {
		private String stmtName;
		private PgStatement pgStmt;
		private PgType[] paramTypes;
		private PgFormat[] paramFormats;
		private PgFormat[] resultFormats;
		private ResultSetMetaData rsMd;
		private PreparedStatement jStmt;

		private StatementWrapper(String stmtName, PgStatement pgStmt, PgType[] paramTypes)
				throws PgError, IOException {
			this.stmtName = stmtName;
			this.pgStmt = pgStmt;
			this.paramTypes = (paramTypes == null) ? new PgType[0] : paramTypes;
		}

		/**
		 * Computed on the first call and cached; only SELECT and SHOW produce metadata, and other
		 * types return null.
		 */
		private ResultSetMetaData getResultSetMetaData() throws SQLException {
			if (this.rsMd != null)
				return this.rsMd;
			if (pgStmt instanceof PgSelectStatement) {
				PgSelectStatement selectStmt = (PgSelectStatement) pgStmt;
				rsMd = PgSession.this.getResultSetMetaData(selectStmt);
			} else if (pgStmt instanceof PgShowStatement) {
				PgShowStatement showStmt = (PgShowStatement) pgStmt;
				PgColumn col = new PgColumn(null, showStmt.getParamName(), PgType.TEXT, (short) 0, -1);
				rsMd = new JdbcResultSetMetaData(Arrays.asList(col));
			}
			return this.rsMd;
		}

		@Override
		public String toString() {
			return String.format("%s{stmtName = %s, pgStmt = %s}", this.getClass().getSimpleName(),
					this.stmtName, this.pgStmt);
		}
	}

	/**
	 * A portal or cursor: its statement, its text parameter values, and the result set once the
	 * statement has run.
	 */
	private class PortalWrapper {
		private StatementWrapper stmtWrapper;
		private String portalName;
		private String[] paramValues;
		private ResultSet jRst;

		private PortalWrapper(StatementWrapper stmtWrapper, String name, String[] paramValues)
				throws PgError, SQLException {
			this.stmtWrapper = stmtWrapper;
			this.portalName = name;
			// A null array becomes an empty one, so bindParameters can test the length.
			this.paramValues = (paramValues == null) ? new String[0] : paramValues;
		}

		@Override
		public String toString() {
			return String.format("%s{stmtName = %s, portalName = %s, paramValue = %s}",
					this.getClass().getSimpleName(), this.stmtWrapper.stmtName, this.portalName,
					Arrays.asList(this.paramValues));
		}
	}

	/**
	 * Stores a parameter without the checks of setRuntimeParams, for callers outside this class.
	 */
	void setRuntimeParameter(String name, String value) {
		runtimeParams.put(name, value);
	}

}

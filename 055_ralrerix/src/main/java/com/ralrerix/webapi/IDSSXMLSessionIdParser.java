package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the fields of a session id. The augmented form is
 * <pre>
 *   id(32 characters) node ":" locale { "|" key "=" value }
 * </pre>
 * with the keys t (type: m master, p project, c configuration), port, pid (project id), ssp
 * (project of the session restored from), mid (message id) and rv (return value). An id without
 * a type is a master session id, the form the server's create-session answer gives.
 */
public class IDSSXMLSessionIdParser {

	public static final char FIELD_SEPARATOR = '|';

	static final String KEY_TYPE = "t";
	static final String KEY_PORT = "port";
	static final String KEY_PROJECT = "pid";
	static final String KEY_SS_PROJECT = "ssp";
	static final String KEY_MESSAGE = "mid";
	static final String KEY_RETVAL = "rv";

	private static final int ID_LENGTH = 32;

	String sessionId;
	String nodeName;
	int locale;
	final Map<String, String> fields = new LinkedHashMap<String, String>();

	private IDSSXMLSessionIdParser() {
	}

	public static IDSSXMLSessionIdParser builder(String sessionId, String nodeName, int port,
			IDSSXMLSessionId.TYPE type) {
		IDSSXMLSessionIdParser parser = new IDSSXMLSessionIdParser();
		parser.sessionId = sessionId;
		parser.nodeName = nodeName == null ? "" : nodeName;
		parser.addPort(port);
		parser.addType(type);
		return parser;
	}

	/**
	 * Reads a plain or augmented id; an id without the 32 characters, the node and ":" locale is
	 * refused.
	 */
	public static IDSSXMLSessionIdParser parse(String sessionId) throws MSTRWebAPIException {
		String plain = getPlainSessionId(sessionId);
		int colon = plain == null ? -1 : plain.lastIndexOf(':');
		if (plain == null || plain.length() <= ID_LENGTH || colon < ID_LENGTH) {
			throw invalid(sessionId);
		}
		IDSSXMLSessionIdParser parser = new IDSSXMLSessionIdParser();
		parser.sessionId = plain.substring(0, ID_LENGTH);
		parser.nodeName = plain.substring(ID_LENGTH, colon);
		try {
			parser.locale = Integer.parseInt(plain.substring(colon + 1));
		} catch (NumberFormatException e) {
			throw invalid(sessionId);
		}
		int start = plain.length();
		while (start < sessionId.length()) {
			int end = sessionId.indexOf(FIELD_SEPARATOR, start + 1);
			if (end < 0) {
				end = sessionId.length();
			}
			String field = sessionId.substring(start + 1, end);
			int eq = field.indexOf('=');
			if (eq <= 0) {
				throw invalid(sessionId);
			}
			parser.fields.put(field.substring(0, eq), field.substring(eq + 1));
			start = end;
		}
		if (parser.fields.containsKey(KEY_TYPE) && parser.getType() == null) {
			throw invalid(sessionId);
		}
		return parser;
	}

	private static MSTRWebAPIException invalid(String sessionId) {
		String errorMsg = ErrorMsgLib.getAndFormatString(-2147206924,
				new String[] { sessionId == null ? "" : sessionId });
		return new MSTRWebAPIException(errorMsg, -2147206924);
	}

	/**
	 * The plain form CDSSXMLCommand reads: the id without its extra fields.
	 */
	public static String getPlainSessionId(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		int cut = sessionId.indexOf(FIELD_SEPARATOR);
		return cut < 0 ? sessionId : sessionId.substring(0, cut);
	}

	/**
	 * The node name of a plain or augmented id, or null when it is not a session id.
	 */
	public static String getIServerNodeName(String sessionId) {
		try {
			return parse(sessionId).nodeName;
		} catch (MSTRWebAPIException e) {
			return null;
		}
	}

	/**
	 * The same server session used as a configuration session: the project is dropped.
	 */
	public static IDSSXMLSessionId convertToConfigSessionId(IDSSXMLSessionId sessionId) {
		IDSSXMLSessionIdParser parser = from(sessionId);
		parser.fields.remove(KEY_PROJECT);
		parser.fields.remove(KEY_MESSAGE);
		parser.fields.remove(KEY_RETVAL);
		parser.addType(IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID);
		return IDSSXMLSessionId.Factory.CreateSessionId(parser);
	}

	static IDSSXMLSessionIdParser from(IDSSXMLSessionId sessionId) {
		return ((CDSSXMLSessionId) sessionId).parser.copy();
	}

	IDSSXMLSessionIdParser copy() {
		IDSSXMLSessionIdParser parser = new IDSSXMLSessionIdParser();
		parser.sessionId = sessionId;
		parser.nodeName = nodeName;
		parser.locale = locale;
		parser.fields.putAll(fields);
		return parser;
	}

	public IDSSXMLSessionIdParser addType(IDSSXMLSessionId.TYPE type) {
		if (type == null) {
			fields.remove(KEY_TYPE);
		} else {
			fields.put(KEY_TYPE, type == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID ? "p"
					: type == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID ? "c" : "m");
		}
		return this;
	}

	public IDSSXMLSessionIdParser addPort(int port) {
		if (port > 0) {
			fields.put(KEY_PORT, String.valueOf(port));
		}
		return this;
	}

	public IDSSXMLSessionIdParser addLocale(int locale) {
		this.locale = locale;
		return this;
	}

	public IDSSXMLSessionIdParser addProjectId(String projectId) {
		return put(KEY_PROJECT, projectId);
	}

	public IDSSXMLSessionIdParser addSSProjectId(String projectId) {
		return put(KEY_SS_PROJECT, projectId);
	}

	public IDSSXMLSessionIdParser addMessageId(String messageId) {
		return put(KEY_MESSAGE, messageId);
	}

	public IDSSXMLSessionIdParser addRetVal(int retVal) {
		return put(KEY_RETVAL, String.valueOf(retVal));
	}

	private IDSSXMLSessionIdParser put(String key, String value) {
		if (value == null || value.length() == 0) {
			fields.remove(key);
		} else {
			if (value.indexOf(FIELD_SEPARATOR) >= 0) {
				throw new IllegalArgumentException("A session id field can not hold " + FIELD_SEPARATOR + ": " + value);
			}
			fields.put(key, value);
		}
		return this;
	}

	IDSSXMLSessionId.TYPE getType() {
		String t = fields.get(KEY_TYPE);
		if (t == null || "m".equals(t)) {
			return IDSSXMLSessionId.TYPE.MASTER_SESSION_ID;
		}
		return "p".equals(t) ? IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID
				: "c".equals(t) ? IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID : null;
	}

	String get(String key) {
		return fields.get(key);
	}

	String getPlain() {
		return sessionId + nodeName + ":" + locale;
	}

	public String toString() {
		StringBuilder b = new StringBuilder(getPlain());
		for (Map.Entry<String, String> e : fields.entrySet()) {
			b.append(FIELD_SEPARATOR).append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}
}

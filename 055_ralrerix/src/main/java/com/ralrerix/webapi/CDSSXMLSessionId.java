/*
 * Wraps a parsed session id and reads its fields from the parser. The parser exposes the session
 * id, node name and locale as fields, and the other values by key. create picks the subclass from
 * the parser's type, so callers can tell kinds apart with instanceof or the cast methods. Clone
 * builds a new wrapper over a copied parser. Equality, hash and text all come from the parser's
 * rendered string.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;

/**
 * The session id over its parsed fields; one class per session type so callers can tell the types
 * apart with instanceof.
 */
abstract class CDSSXMLSessionId implements IDSSXMLSessionId {

	/**
	 * Every getter reads through this on each call; nothing is cached in the wrapper.
	 */
	final IDSSXMLSessionIdParser parser;

	CDSSXMLSessionId(IDSSXMLSessionIdParser parser) {
		this.parser = parser;
	}

	/**
	 * Project and config types get their own classes; any other type, master included, falls to
	 * MasterSessionId.
	 */
	static CDSSXMLSessionId create(IDSSXMLSessionIdParser parser) {
		switch (parser.getType()) {
		case PROJECT_SESSION_ID:
			return new ProjectSessionId(parser);
		case CONFIG_SESSION_ID:
			return new ConfigSessionId(parser);
		default:
			return new MasterSessionId(parser);
		}
	}

	public TYPE getType() {
		return parser.getType();
	}

	public String getSessionId() {
		return parser.sessionId;
	}

	public String getIServerNodeName() {
		return parser.nodeName;
	}

	public int getPort() {
		String port = parser.get(IDSSXMLSessionIdParser.KEY_PORT);
		// An absent port reads as 0; a present value that is not a number throws
		// NumberFormatException.
		return port == null ? 0 : Integer.parseInt(port);
	}

	public boolean hasLocale() {
		// A locale of 0 counts as none, so getLocale throws instead of returning 0.
		return parser.locale != 0;
	}

	public int getLocale() throws MSTRWebAPIException {
		if (!hasLocale()) {
			throw noLocale();
		}
		return parser.locale;
	}

	public boolean hasProjectId() {
		return parser.get(IDSSXMLSessionIdParser.KEY_PROJECT) != null;
	}

	public String getProjectId() {
		return parser.get(IDSSXMLSessionIdParser.KEY_PROJECT);
	}

	public void addProjectId(String projectId) {
		parser.addProjectId(projectId);
	}

	public boolean hasSSProjectId() {
		return parser.get(IDSSXMLSessionIdParser.KEY_SS_PROJECT) != null;
	}

	public String getSSProjectId() {
		return parser.get(IDSSXMLSessionIdParser.KEY_SS_PROJECT);
	}

	public boolean hasMessageId() {
		return parser.get(IDSSXMLSessionIdParser.KEY_MESSAGE) != null;
	}

	public String getMessageId() {
		return parser.get(IDSSXMLSessionIdParser.KEY_MESSAGE);
	}

	public boolean hasRetVal() {
		return parser.get(IDSSXMLSessionIdParser.KEY_RETVAL) != null;
	}

	public int getRetVal() {
		String retVal = parser.get(IDSSXMLSessionIdParser.KEY_RETVAL);
		// Same rule as getPort: a missing value gives 0.
		return retVal == null ? 0 : Integer.parseInt(retVal);
	}

	public String getAugmentedSessionId() {
		return parser.toString();
	}

	/**
	 * Builds the clone over parser.copy() rather than this parser, then dispatches on type again
	 * through create.
	 */
	public IDSSXMLSessionId Clone() {
		return create(parser.copy());
	}

	public IMasterSessionId castMasterSessionId() throws MSTRWebAPIException {
		if (this instanceof IMasterSessionId) {
			return (IMasterSessionId) this;
		}
		throw wrongType(TYPE.MASTER_SESSION_ID);
	}

	public IProjectSessionId castProjectSessionId() throws MSTRWebAPIException {
		if (this instanceof IProjectSessionId) {
			return (IProjectSessionId) this;
		}
		throw wrongType(TYPE.PROJECT_SESSION_ID);
	}

	/**
	 * Both errors use the same message code with the augmented id as its argument, then append the
	 * reason; here the reason is the actual type and the wanted one.
	 */
	private MSTRWebAPIException wrongType(TYPE wanted) {
		String errorMsg = ErrorMsgLib.getAndFormatString(-2147206924, new String[] { getAugmentedSessionId() });
		return new MSTRWebAPIException(errorMsg + " (" + getType() + ", not " + wanted + ")", -2147206924);
	}

	private MSTRWebAPIException noLocale() {
		String errorMsg = ErrorMsgLib.getAndFormatString(-2147206924, new String[] { getAugmentedSessionId() });
		return new MSTRWebAPIException(errorMsg + " (no locale)", -2147206924);
	}

	public boolean equals(Object o) {
		// Compares only the rendered strings, so two ids of different subclasses with the same
		// text are equal; hashCode hashes that same string to stay consistent.
		return o instanceof CDSSXMLSessionId && getAugmentedSessionId().equals(((CDSSXMLSessionId) o).getAugmentedSessionId());
	}

	public int hashCode() {
		return getAugmentedSessionId().hashCode();
	}

	public String toString() {
		return getAugmentedSessionId();
	}

	static class MasterSessionId extends CDSSXMLSessionId implements IMasterSessionId {
		MasterSessionId(IDSSXMLSessionIdParser parser) {
			super(parser);
		}

		/**
		 * Narrows the return type to IMasterSessionId by building a MasterSessionId directly
		 * instead of going through create.
		 */
		public IMasterSessionId Clone() {
			return new MasterSessionId(parser.copy());
		}
	}

	static class ProjectSessionId extends CDSSXMLSessionId implements IProjectSessionId {
		ProjectSessionId(IDSSXMLSessionIdParser parser) {
			super(parser);
		}
	}

	static class ConfigSessionId extends CDSSXMLSessionId implements IConfigSessionId {
		ConfigSessionId(IDSSXMLSessionIdParser parser) {
			super(parser);
		}
	}
}

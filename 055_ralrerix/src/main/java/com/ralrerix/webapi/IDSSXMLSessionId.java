package com.ralrerix.webapi;

/**
 * A session id as the web objects hold it. Its augmented form (getAugmentedSessionId) is the plain
 * form CDSSXMLCommand reads, the 32-character id, the node name, ":" and the locale, followed by
 * the extra fields, each as "|" key "=" value (see IDSSXMLSessionIdParser). The plain form never
 * holds "|", so a plain id is an augmented id without fields.
 */
public interface IDSSXMLSessionId {

	/**
	 * A master session is the login on the server; a project session is opened on a master session
	 * for one project; a configuration session is a master session used without a project.
	 */
	enum TYPE {
		MASTER_SESSION_ID, PROJECT_SESSION_ID, CONFIG_SESSION_ID
	}

	interface IMasterSessionId extends IDSSXMLSessionId {
		IMasterSessionId Clone();
	}

	interface IProjectSessionId extends IDSSXMLSessionId {
	}

	interface IConfigSessionId extends IDSSXMLSessionId {
	}

	TYPE getType();

	/**
	 * The 32-character id the server knows the session by.
	 */
	String getSessionId();

	String getIServerNodeName();

	int getPort();

	boolean hasLocale();

	/**
	 * The locale; an id without one is refused.
	 */
	int getLocale() throws MSTRWebAPIException;

	boolean hasProjectId();

	String getProjectId();

	void addProjectId(String projectId);

	/**
	 * The project of the session this id was restored from (seamless session), when it differs.
	 */
	boolean hasSSProjectId();

	String getSSProjectId();

	boolean hasMessageId();

	String getMessageId();

	boolean hasRetVal();

	int getRetVal();

	String getAugmentedSessionId();

	IDSSXMLSessionId Clone();

	IMasterSessionId castMasterSessionId() throws MSTRWebAPIException;

	IProjectSessionId castProjectSessionId() throws MSTRWebAPIException;

	final class Factory {
		private Factory() {
		}

		/**
		 * Reads a plain or augmented session id.
		 */
		public static IDSSXMLSessionId CreateSessionId(String sessionId) throws MSTRWebAPIException {
			return CreateSessionId(IDSSXMLSessionIdParser.parse(sessionId));
		}

		public static IDSSXMLSessionId CreateSessionId(IDSSXMLSessionIdParser parser) {
			return CDSSXMLSessionId.create(parser.copy());
		}
	}
}

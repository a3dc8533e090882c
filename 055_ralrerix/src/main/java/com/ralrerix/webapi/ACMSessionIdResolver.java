package com.ralrerix.webapi;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Knows the master sessions this web server created and the project sessions opened on them, and
 * resolves an augmented session id (a master session id with a project id) to the session the
 * server runs the project's commands in.
 * <p>
 * Process flags (set from the web application's server type): 2 rebuilds restored session ids,
 * 8 keeps the project out of a rebuilt id, 32 uses asymmetric clustering.
 */
public class ACMSessionIdResolver {

	static final long FLAG_RECONSTRUCT = 2L;
	static final long FLAG_NO_PROJECT = 8L;
	static final long FLAG_ASYMMETRIC_CLUSTERING = 32L;

	private static ACMSessionIdResolver instance = new ACMSessionIdResolver();

	private volatile long processFlags;

	/** Master sessions by their 32-character id. */
	private final Map<String, IDSSXMLSessionId.IMasterSessionId> masters = new ConcurrentHashMap<>();
	/** Project sessions by master session id and project id. */
	private final Map<String, IDSSXMLSessionId> projectSessions = new ConcurrentHashMap<>();
	/** The master session of each project session, by the project session's id. */
	private final Map<String, IDSSXMLSessionId.IMasterSessionId> mastersOfProjects = new ConcurrentHashMap<>();
	/** Masters created for restored session ids, by the restored id. */
	private final Map<String, IDSSXMLSessionId.IMasterSessionId> seamless = new ConcurrentHashMap<>();
	private final Map<String, ReentrantLock> seamlessLocks = new ConcurrentHashMap<>();
	/** Remember-me tokens and their master session ids. */
	private final Map<String, String> rememberMeTokens = new ConcurrentHashMap<>();
	private final Map<String, Integer> rememberMeTimeouts = new ConcurrentHashMap<>();
	/** Last use of each session id, in milliseconds. */
	private final Map<String, Long> lastUse = new ConcurrentHashMap<>();

	public static ACMSessionIdResolver getInstance() {
		return instance;
	}

	/**
	 * Forgets every session; called when the web application stops. The process flags of the
	 * server type stay.
	 */
	public static void stop() {
		ACMSessionIdResolver next = new ACMSessionIdResolver();
		next.processFlags = instance.processFlags;
		instance = next;
	}

	public static boolean getUseAsymmetricClustering() {
		return instance.isProcessFlagOn(FLAG_ASYMMETRIC_CLUSTERING);
	}

	public void setProcessFlags(long flags) {
		processFlags = flags;
	}

	public boolean isProcessFlagOn(long flag) {
		return (processFlags & flag) == flag;
	}

	/**
	 * The session a command given this id runs in: the project session opened for the id's master
	 * session and project, else the id itself.
	 */
	public static IDSSXMLSessionId resolveSessionId(String augmentedSessionId) throws MSTRWebAPIException {
		IDSSXMLSessionId id = IDSSXMLSessionId.Factory.CreateSessionId(augmentedSessionId);
		if (id.hasProjectId()) {
			IDSSXMLSessionId project = instance.projectSessions.get(key(id.getSessionId(), id.getProjectId()));
			if (project != null) {
				return project;
			}
		}
		return id;
	}

	private static String key(String masterSessionId, String projectId) {
		return masterSessionId + IDSSXMLSessionIdParser.FIELD_SEPARATOR + projectId;
	}

	void registerMasterSession(IDSSXMLSessionId.IMasterSessionId master) {
		masters.put(master.getSessionId(), master);
	}

	void registerProjectSession(IDSSXMLSessionId.IMasterSessionId master, String projectId, IDSSXMLSessionId project) {
		projectSessions.put(key(master.getSessionId(), projectId), project);
		mastersOfProjects.put(project.getSessionId(), master);
	}

	/**
	 * Drops a closed session: a master with its project sessions, or one project session.
	 */
	void unregister(String sessionId) {
		if (masters.remove(sessionId) != null) {
			projectSessions.keySet().removeIf(k -> k.startsWith(sessionId + IDSSXMLSessionIdParser.FIELD_SEPARATOR));
			mastersOfProjects.values().removeIf(m -> m.getSessionId().equals(sessionId));
			rememberMeTokens.values().removeIf(m -> m.equals(sessionId));
			rememberMeTimeouts.remove(sessionId);
		} else if (mastersOfProjects.remove(sessionId) != null) {
			projectSessions.values().removeIf(p -> p.getSessionId().equals(sessionId));
		}
		lastUse.remove(sessionId);
	}

	/**
	 * The master session of an id: a master or configuration id stands for its own master session
	 * (without project); a project session id for the master it was opened on, when known.
	 */
	public IDSSXMLSessionId.IMasterSessionId getMasterSessionId(String augmentedSessionId) throws MSTRWebAPIException {
		IDSSXMLSessionId id = IDSSXMLSessionId.Factory.CreateSessionId(augmentedSessionId);
		if (id.getType() == IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID) {
			return mastersOfProjects.get(id.getSessionId());
		}
		IDSSXMLSessionId.IMasterSessionId known = masters.get(id.getSessionId());
		if (known != null) {
			return known;
		}
		IDSSXMLSessionIdParser parser = IDSSXMLSessionIdParser.from(id);
		parser.fields.remove(IDSSXMLSessionIdParser.KEY_PROJECT);
		parser.fields.remove(IDSSXMLSessionIdParser.KEY_MESSAGE);
		parser.fields.remove(IDSSXMLSessionIdParser.KEY_RETVAL);
		parser.addType(IDSSXMLSessionId.TYPE.MASTER_SESSION_ID);
		return (IDSSXMLSessionId.IMasterSessionId) IDSSXMLSessionId.Factory.CreateSessionId(parser);
	}

	/**
	 * The master session this web server created for the id's server session, if any.
	 */
	public Optional<IDSSXMLSessionId.IMasterSessionId> convertToMasterSessionId(IDSSXMLSessionId sessionId) {
		IDSSXMLSessionId.IMasterSessionId master = masters.get(sessionId.getSessionId());
		if (master == null) {
			master = mastersOfProjects.get(sessionId.getSessionId());
		}
		return Optional.ofNullable(master == null ? null : master.Clone());
	}

	public String getProjectId(IDSSXMLSessionId.IProjectSessionId projectSessionId) {
		return projectSessionId.getProjectId();
	}

	/**
	 * Clusters are told apart by their node and port.
	 */
	public String resolveClusterName(String nodeName, int port) {
		return nodeName + ":" + port;
	}

	public void extendTtlsByIdleTimeout(IDSSXMLSessionId sessionId) {
		if (sessionId != null) {
			lastUse.put(sessionId.getSessionId(), Long.valueOf(System.currentTimeMillis()));
		}
	}

	public IDSSXMLSessionId.IMasterSessionId getMasterSessionIdByRememberMeToken(String token) {
		String sessionId = token == null ? null : rememberMeTokens.get(token);
		return sessionId == null ? null : masters.get(sessionId);
	}

	public String getRememberMeTokenByMasterSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
		if (masterSessionId == null) {
			return null;
		}
		for (Map.Entry<String, String> e : rememberMeTokens.entrySet()) {
			if (e.getValue().equals(masterSessionId.getSessionId())) {
				return e.getKey();
			}
		}
		return null;
	}

	public int getRememberMeTimeoutByMasterSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
		Integer timeout = masterSessionId == null ? null : rememberMeTimeouts.get(masterSessionId.getSessionId());
		return timeout == null ? 0 : timeout.intValue();
	}

	void setRememberMeTimeout(IDSSXMLSessionId.IMasterSessionId masterSessionId, int timeout) {
		rememberMeTimeouts.put(masterSessionId.getSessionId(), Integer.valueOf(timeout));
	}

	/**
	 * Replaces a remember-me token (none at the first call) with a new one for the master session
	 * of the given session id; returns the new token, or null when the session is not known.
	 */
	public String updateRememberMeToken(String token, String sessionId) {
		IDSSXMLSessionId.IMasterSessionId master;
		try {
			master = getMasterSessionId(sessionId);
		} catch (MSTRWebAPIException e) {
			return null;
		}
		if (master == null || !masters.containsKey(master.getSessionId())) {
			return null;
		}
		if (token != null) {
			rememberMeTokens.remove(token);
		}
		String newToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		rememberMeTokens.put(newToken, master.getSessionId());
		return newToken;
	}

	/**
	 * The master session made for a restored session id, shared by the requests that restore the
	 * same id: one holds it at a time, from construction to close.
	 */
	public class SeamlessSession implements AutoCloseable {
		private final String restoredId;
		private final ReentrantLock lock;

		public SeamlessSession(IDSSXMLSessionId restoredSessionId) {
			restoredId = restoredSessionId.getSessionId();
			lock = seamlessLocks.computeIfAbsent(restoredId, k -> new ReentrantLock());
			lock.lock();
		}

		public IDSSXMLSessionId.IMasterSessionId getMasterSessionId() {
			return seamless.get(restoredId);
		}

		public void setMasterSessionId(IDSSXMLSessionId.IMasterSessionId masterSessionId) {
			seamless.put(restoredId, masterSessionId);
			registerMasterSession(masterSessionId);
		}

		public void close() {
			lock.unlock();
		}
	}
}

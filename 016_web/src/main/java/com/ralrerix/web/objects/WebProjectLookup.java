/*
 * Resolves projects on a server by name or ID, and reports a project's localization type, primary
 * locales and locale lists. All of this goes through caches held by one shared instance. Locale
 * queries go through getLocales, which picks a server/project-keyed cache or a per-session cache
 * depending on whether the session has a session ID. Project queries load a per-server Lookup from
 * the cluster and file it under the neutral locale, while addProjects files locale-specific lists
 * beside it. A project miss refreshes that server's entry once and then throws. Lookup guards its
 * maps with a read-write lock so concurrent readers can share it.
 */
package com.ralrerix.web.objects;

import com.google.common.base.Strings;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

public class WebProjectLookup {
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectLookup";

	/**
	 * Created during class initialization, before NOT_SPECIFIED is assigned; the constructor only
	 * creates empty caches, and Lookups that read NOT_SPECIFIED are built later on first cache
	 * load.
	 */
	private static final WebProjectLookup _instance = new WebProjectLookup();

	/**
	 * Keyed by server name plus project ID (see its getKey); getLocales uses it only when the
	 * session has no session ID.
	 */
	private ProjectLocalesCache projectLocalesCache = new ProjectLocalesCache();

	/**
	 * Per-session cache that getLocales uses when the session carries a session ID;
	 * flushAvailableLocalesCache drops one session's entry.
	 */
	private AvailableLocalesCache availableLocalesCache = new AvailableLocalesCache();

	/**
	 * Maps a normalized server name and port to a Lookup of that server's projects, filled from
	 * the cluster on the first get or after a refresh.
	 */
	private WebProjectLookup.ProjectIDNameByServerCache cache = new WebProjectLookup.ProjectIDNameByServerCache();

	/**
	 * Locale under which populate files the full project list, and the one getLocale falls back to
	 * when a session has no metadata locale.
	 */
	private static Locale NOT_SPECIFIED = LocaleInfo.NEUTRAL;

	/**
	 * Defaults the locale getters return when getLocales yields no handler; each holds one
	 * element, NOT_SPECIFIED and LCID 0, set in the static block.
	 */
	static final Locale[] EMPTY_LOCALES;
	static final Integer[] EMPTY_LOCALES_LCID;

	/**
	 * Project localization mode, stored as an int code in ProjectLocalesHandler and mapped back by
	 * getEnumConstantByValue.
	 */
	public static enum LocalizationType {
		NONE(1, "none"),
		SQL(2, "sql"),
		CONNECTION(3, "connection");

		private final int value;
		private final String name;

		private LocalizationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return this.value;
		}

		public String getName() {
			return this.name;
		}

		@Override
		public String toString() {
			return getName();
		}

		/**
		 * Unknown codes, for example 0 or 4, fall back to NONE instead of failing.
		 */
		public static LocalizationType getEnumConstantByValue(int value) {
			for (LocalizationType type : LocalizationType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return NONE;
		}

		/**
		 * Matches the lower-case name exactly and case-sensitively, so "SQL" or null throw
		 * IllegalArgumentException rather than defaulting, unlike getEnumConstantByValue.
		 */
		public static LocalizationType fromString(String name) {
			for (LocalizationType localizationType : LocalizationType.values()) {
				if (localizationType.getName().equals(name)) {
					return localizationType;
				}
			}

			throw new IllegalArgumentException(
					Strings.lenientFormat("Unsupported localization type: %s", name)
			);
		}
	}

	/**
	 * Returns the instance created during class initialization; no lazy creation happens here.
	 */
	public static synchronized WebProjectLookup getInstance() {
		return _instance;
	}

	/**
	 * Reads the code from the session's cached locale handler; a null handler yields NONE.
	 */
	public LocalizationType getProjectLocalizationType(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			if (handler != null) {
				return LocalizationType.getEnumConstantByValue(handler.localizationType);
			}
		} catch (CacheException e) {
			Log.logger.logp(
					Level.WARNING, "com.ralrerix.web.objects.WebProjectLookup", "getProjectLocalizationType",
					"EXCEPTION", e
			);
			// A CacheException whose cause is a WebObjectsException is rethrown as that cause, so
			// callers see the original error; any other cause is wrapped.
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			}

			throw new WebObjectsException(e);
		}

		return LocalizationType.NONE;
	}

	/**
	 * Returns 0 when no handler is found; cache failures are logged at SEVERE and unwrapped as in
	 * getProjectLocalizationType.
	 */
	public int getProjectPrimaryMetadataLocaleLCID(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			return handler == null ? 0 : handler.primaryMDLocale;
		} catch (CacheException e) {
			Log.logger.logp(
					Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectPrimaryMetadataLocaleLCID",
					"EXCEPTION", e
			);
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			} else {
				throw new WebObjectsException(e);
			}
		}
	}

	/**
	 * Same pattern as the metadata variant, reading the handler's primary data locale.
	 */
	public int getProjectPrimaryDataLocaleLCID(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			return handler == null ? 0 : handler.primaryDataLocale;
		} catch (CacheException e) {
			Log.logger.logp(
					Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectPrimaryDataLocaleLCID",
					"EXCEPTION", e
			);
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			} else {
				throw new WebObjectsException(e);
			}
		}
	}

	/**
	 * Drops one session's cached locales so the next getLocales with a session ID reloads them;
	 * failures to remove are ignored.
	 */
	public void flushAvailableLocalesCache(CacheHint session) {
		try {
			this.availableLocalesCache.remove(session);
		} catch (CacheException e) {
		}
	}

	/**
	 * Returns the handler's localesMD field directly, or the shared EMPTY_LOCALES when there is no
	 * handler; unlike the LCID getters, cache failures are not logged here.
	 */
	public Locale[] getProjectMetadataLocales(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			if (handler != null) {
				return handler.localesMD;
			}
		} catch (CacheException e) {
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			}

			throw new WebObjectsException(e);
		}

		return EMPTY_LOCALES;
	}

	/**
	 * Parallel to getProjectMetadataLocales but returns LCIDs, and logs cache failures at SEVERE
	 * before rethrowing.
	 */
	public Integer[] getProjectMetadataLocalesLCID(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			if (handler != null) {
				return handler.localesMDLCID;
			}
		} catch (CacheException e) {
			Log.logger.logp(
					Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectMetadataLocalesLCID",
					"EXCEPTION", e
			);
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			}

			throw new WebObjectsException(e);
		}

		return EMPTY_LOCALES_LCID;
	}

	/**
	 * Warehouse data locales, with the same null-handler default and unwrapping as the metadata
	 * locales getter.
	 */
	public Locale[] getProjectWarehouseDataLocales(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			if (handler != null) {
				return handler.localesWHD;
			}
		} catch (CacheException e) {
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			}

			throw new WebObjectsException(e);
		}

		return EMPTY_LOCALES;
	}

	/**
	 * LCID form of getProjectWarehouseDataLocales; failures are logged at SEVERE.
	 */
	public Integer[] getProjectWarehouseDataLocalesLCID(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			if (handler != null) {
				return handler.localesWHDLCID;
			}
		} catch (CacheException e) {
			Log.logger.logp(
					Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectWarehouseDataLocalesLCID",
					"EXCEPTION", e
			);
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			}

			throw new WebObjectsException(e);
		}

		return EMPTY_LOCALES_LCID;
	}

	/**
	 * Message locales; no handler gives EMPTY_LOCALES, and failures are rethrown without logging.
	 */
	public Locale[] getProjectMessagesLocales(WebIServerSession session) throws WebObjectsException {
		try {
			ProjectLocalesHandler handler = this.getLocales(session);
			if (handler != null) {
				return handler.localesMsgs;
			}
		} catch (CacheException e) {
			if (e.getCause() instanceof WebObjectsException) {
				throw (WebObjectsException) e.getCause();
			}

			throw new WebObjectsException(e);
		}

		return EMPTY_LOCALES;
	}

	/**
	 * Returns null only when session is null or projName is empty, since an unknown name makes
	 * getProjectByName throw.
	 */
	public String getProjectID(WebIServerSession session, String projName) throws WebObjectsException {
		WebProjectInstance projInstance = this.getProjectByName(session, projName);
		return projInstance == null ? null : projInstance.getProjectDSSID();
	}

	/**
	 * Uses the session's current project name, so a session without one returns null.
	 */
	public String getProjectID(WebIServerSession session) throws WebObjectsException {
		return this.getProjectID(session, session.getProjectName());
	}

	/**
	 * Returns null when the session or projectID is null; an unknown ID throws from
	 * getProjectByDSSID.
	 */
	public String getProjectName(WebIServerSession session, String projectID) throws WebObjectsException {
		WebProjectInstance projectInstance = this.getProjectByDSSID(session, projectID);
		return projectInstance != null ? projectInstance.getProjectName() : null;
	}

	/**
	 * An empty name clears every server's entry; otherwise a new session carrying only the server
	 * name serves as the key, so its port decides which entry normalize maps it to.
	 */
	public void flush(String serverName) {
		if (StringUtils.isEmpty(serverName)) {
			this.cache.clear();
		} else {
			WebIServerSession iss = WebObjectsFactory.getInstance().getIServerSession();
			iss.setServerName(serverName);

			try {
				// Failures to remove the entry are ignored.
				this.cache.remove(iss);
			} catch (CacheException e) {
			}
		}

	}

	/**
	 * Resolves the project the session is currently set to, by its ID.
	 */
	public WebProjectInstance getProject(WebIServerSession sessn) throws WebObjectsException {
		return this.getProjectByDSSID(sessn, sessn.getProjectID());
	}

	/**
	 * Tries the cached Lookup, and on a miss refreshes it once so a project added on the server
	 * after the list was loaded can still be found; a second miss is logged and thrown with a
	 * fixed error code.
	 */
	private WebProjectInstance getProjectByName(WebIServerSession session, String projName) throws WebObjectsException {
		if (session != null && !StringUtils.isEmpty(projName)) {
			// A session that carries a session ID is copied, so the cache receives the copy rather
			// than the caller's session object.
			if (StringUtils.isNotEmpty(session.getSessionID(false))) {
				session = session.createCopy();
			}

			WebProjectInstance projectInstance = null;

			try {
				WebProjectLookup.Lookup lookup = (WebProjectLookup.Lookup) this.cache.get(session);
				projectInstance = this.findProjectByName(session, projName, lookup);
				if (projectInstance == null) {
					// Refresh reloads the server's list through populate, which files it under
					// NOT_SPECIFIED only.
					lookup = (WebProjectLookup.Lookup) this.cache.refresh(session);
					projectInstance = this.findProjectByName(session, projName, lookup);
					if (projectInstance == null) {
						WebObjectsException e = new WebObjectsException(
								"Could not find project '" + projName + "' on " + session.getServerName() + ":" + session.getServerPort(),
								-2147209151
						);
						Log.logger.logp(
								Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectByName", "EXCEPTION",
								e
						);
						throw e;
					}
				}
			} catch (CacheException e) {
				throw new WebObjectsException(e);
			}

			return projectInstance;
		} else {
			return null;
		}
	}

	/**
	 * Builds a fresh session that copies only server name, port and metadata locale from the given
	 * one.
	 */
	private static WebIServerSession copySession(WebIServerSession session) {
		WebIServerSession copy = WebObjectsFactory.getInstance().getIServerSession();
		copy.setServerName(session.getServerName());
		copy.setServerPort(session.getServerPort());
		copy.setMetadataLocale(session.getMetadataWebLocale().getLocale());
		return copy;
	}

	/**
	 * If the session's metadata locale has its own map, that map's answer is final, even when
	 * null. Otherwise a neutral-map match is re-resolved in the session's locale by
	 * getProjectByID, which may query the server. Then comes the neutral map by name, then every
	 * locale map. Example: with locale fr and only the neutral map, the name yields ID X, find
	 * asks the server for X in fr, and a null there falls back to the neutral instance.
	 */
	private WebProjectInstance findProjectByName(WebIServerSession session, String projectName, WebProjectLookup.Lookup lookup) throws WebObjectsException {
		Locale metadataLocale = session.getMetadataWebLocale().getLocale();
		Locale localeUsed = null;
		WebProjectInstance project;
		if (metadataLocale != null) {
			if (lookup.containsEntryForLocale(metadataLocale)) {
				return lookup.getProjectByName(metadataLocale, projectName);
			} else {
				project = lookup.getProjectByName(NOT_SPECIFIED, projectName);
				if (project != null) {
					project = lookup.getProjectByID(session, project.getProjectDSSID(), true);
					if (project != null) {
						return project;
					}
				}
			}
		}

		if (lookup != null) {
			project = lookup.getProjectByName(NOT_SPECIFIED, projectName);
			if (project != null) {
				return project;
			}

			// Last resort: the first name match in any locale map; HashMap order decides which
			// locale wins when the name appears under several.
			try {
				project = lookup.traverseProjectByName(projectName);
				if (project != null) {
					return project;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag before converting to the checked
				// WebObjectsException, so code up the stack can still see the interruption.
				Thread.currentThread().interrupt();
				Log.logger.logp(
						Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "findProjectByName", "EXCEPTION",
						e
				);
				throw new WebObjectsException(e);
			}
		}

		return null;
	}

	/**
	 * Same cache-then-refresh pattern as getProjectByName, keyed by ID; a null ID returns null,
	 * while an empty ID is still searched and then throws.
	 */
	private WebProjectInstance getProjectByDSSID(WebIServerSession session, String projID) throws WebObjectsException {
		if (session != null && projID != null) {
			if (StringUtils.isNotEmpty(session.getSessionID(false))) {
				session = session.createCopy();
			}

			WebProjectInstance projectInstance = null;

			try {
				WebProjectLookup.Lookup lookup = (WebProjectLookup.Lookup) this.cache.get(session);
				projectInstance = this.findProjectByDSSID(session, projID, lookup);
				if (projectInstance == null) {
					lookup = (WebProjectLookup.Lookup) this.cache.refresh(session);
					projectInstance = this.findProjectByDSSID(session, projID, lookup);
					if (projectInstance == null) {
						WebObjectsException e = new WebObjectsException(
								"Could not find project '" + projID + "' on " + session.getServerName() + ":" + session.getServerPort(),
								-2147209151
						);
						Log.logger.logp(
								Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectByDSSID", "EXCEPTION",
								e
						);
						throw e;
					}
				}
			} catch (CacheException e) {
				throw new WebObjectsException(e);
			}

			return projectInstance;
		} else {
			return null;
		}
	}

	/**
	 * Mirrors findProjectByName by ID: a locale-specific map decides alone; if the neutral map has
	 * the ID, getProjectByID with findIfNeeded fetches the locale-specific instance from the
	 * server.
	 */
	private WebProjectInstance findProjectByDSSID(WebIServerSession session, String projDSSID, WebProjectLookup.Lookup lookup) throws WebObjectsException {
		Locale metadataLocale = session.getMetadataWebLocale().getLocale();
		Locale localeUsed = null;
		WebProjectInstance project;
		if (metadataLocale != null) {
			if (lookup.containsEntryForLocale(metadataLocale)) {
				return lookup.getProjectByID(metadataLocale, projDSSID);
			} else if (lookup.getProjectByID(NOT_SPECIFIED, projDSSID) != null) {
				project = lookup.getProjectByID(session, projDSSID, true);
				if (project != null) {
					return project;
				}
			}
		}

		if (lookup != null) {
			project = lookup.getProjectByID(NOT_SPECIFIED, projDSSID);
			if (project != null) {
				return project;
			}

			try {
				project = lookup.traverseProjectByID(projDSSID);
				if (project != null) {
					return project;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.logger.logp(
						Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "findProjectByDSSID", "EXCEPTION",
						e
				);
				throw new WebObjectsException(e);
			}
		}

		return null;
	}

	/**
	 * Picks the cache by whether the session has a session ID: without one, the
	 * server/project-keyed cache; with one, the per-session cache. Each caller maps a null handler
	 * to its own default.
	 */
	private ProjectLocalesHandler getLocales(WebIServerSession session) throws WebObjectsException, CacheException {
		ProjectLocalesHandler handle = null;
		if (StringUtils.isEmpty(session.getSessionID(false))) {
			handle = (ProjectLocalesHandler) this.projectLocalesCache.get(session);
		} else {
			handle = (ProjectLocalesHandler) this.availableLocalesCache.get(session);
		}

		return handle;
	}

	/**
	 * Files projects in the server's Lookup under the session's metadata locale, or NOT_SPECIFIED
	 * if it has none, first loading that Lookup from the cluster if it is absent; an interruption
	 * becomes a CacheException.
	 */
	void addProjects(WebIServerSession session, WebProjectInstances projects) throws CacheException {
		WebProjectLookup.Lookup lookup = (WebProjectLookup.Lookup) this.cache.get(session);

		try {
			lookup.add(getLocale(session), projects);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Log.logger.logp(
					Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "addProjects", "EXCEPTION",
					e
			);
			throw new CacheException(e);
		}
	}

	/**
	 * A null session or a null metadata locale both map to NOT_SPECIFIED, so the result can be
	 * used as a map key in Lookup.
	 */
	private static Locale getLocale(WebIServerSession session) {
		if (session != null) {
			Locale locale = session.getMetadataWebLocale().getLocale();
			if (locale != null) {
				return locale;
			}
		}

		return NOT_SPECIFIED;
	}

	static {
		// Static initializers run in textual order, so NOT_SPECIFIED is already set when this
		// block reads it.
		EMPTY_LOCALES = new Locale[]{NOT_SPECIFIED};
		EMPTY_LOCALES_LCID = new Integer[]{0};
	}

	/**
	 * Loads locale data only for sessions that carry a session ID; getLocales routes session-less
	 * requests elsewhere, and load rejects them with IllegalStateException.
	 */
	private static class AvailableLocalesCache extends SessionCacheBase {
		protected AvailableLocalesCache() {
			super("al");
		}

		protected Object load(CacheHint object) throws CacheException {
			WebIServerSession session = (WebIServerSession) object;

			try {
				if (StringUtils.isEmpty(session.getSessionID(false))) {
					throw new IllegalStateException("This method should not be triggered if no session ID is available");
				} else {
					return ((WebProjectSourceImpl) session.getFactory().getProjectSource()).getProjectLocales();
				}
			} catch (MSTRCheckedException e) {
				throw new CacheException(e);
			} catch (Exception e) {
				Log.logger.logp(
						Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup$AvailableLocalesCache", "load", "EXCEPTION",
						e
				);
				throw new CacheException(e);
			}
		}
	}

	/**
	 * Shared across sessions: entries are keyed by server and project, so sessions on the same
	 * project reuse one load.
	 */
	private static class ProjectLocalesCache extends CacheBase {
		protected ProjectLocalesCache() {
			super("lcls.prj", false, -3, -2, "lcpr");
		}

		/**
		 * The key is the server name, a newline and the project ID, or just the server name when
		 * no project is set; for example srvA with P1 gives srvA, newline, P1. An empty server
		 * name or a failure reading the project ID gives a null key, and unlike normalize the name
		 * keeps its case.
		 */
		protected Object getKey(CacheHint object) throws CacheException {
			WebIServerSession session = (WebIServerSession) object;
			if (session != null) {
				try {
					return StringUtils.isNotEmpty(session.getServerName())
							? (StringUtils.isNotEmpty(session.getProjectID())
							? session.getServerName() + StringUtils.NEWLINE + session.getProjectID() : session.getServerName())
							: null;
				} catch (WebObjectsException e) {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * Fetches locales for the session's project when one is set, else the project source's
		 * general locales; each of the three failure types is wrapped in CacheException.
		 */
		protected Object load(CacheHint object) throws CacheException {
			WebIServerSession session = (WebIServerSession) object;
			WebProjectSourceImpl projectSource = (WebProjectSourceImpl) session.getFactory().getProjectSource();

			try {
				return StringUtils.isNotEmpty(session.getProjectID())
						? projectSource.getProjectLocales(session.getProjectID())
						: projectSource.getProjectLocales();
			} catch (WebObjectsException e) {
				throw new CacheException(e);
			} catch (MSTRWebAPIException e) {
				throw new CacheException(e);
			} catch (SAXException e) {
				throw new CacheException(e);
			}
		}
	}

	/**
	 * One entry per server; the Lookup it holds gains per-locale maps as addProjects files more
	 * lists into it.
	 */
	private final class ProjectIDNameByServerCache extends CacheBase {
		protected ProjectIDNameByServerCache() throws IllegalArgumentException {
			super("pidn2", false, -3, -2);
		}

		/**
		 * Every non-session hint shares the empty-string key, and load gives it an empty Lookup.
		 */
		protected Object getKey(CacheHint object) throws CacheException {
			if (object instanceof WebIServerSession) {
				WebIServerSession iServerSession = (WebIServerSession) object;
				return this.normalize(iServerSession.getServerName(), iServerSession.getServerPort());
			} else {
				return "";
			}
		}

		protected Object load(CacheHint object) throws CacheException {
			WebProjectLookup.Lookup lookup = new WebProjectLookup.Lookup();
			if (object instanceof WebIServerSession) {
				this.populate((WebIServerSession) object, lookup);
			}

			return lookup;
		}

		/**
		 * Fails fast with a localized message naming the server when it is not reachable, before
		 * any cluster call. Otherwise it loads the cluster's projects through a stripped copy of
		 * the session and files them under NOT_SPECIFIED; a null cluster leaves the Lookup empty.
		 */
		private void populate(WebIServerSession session, WebProjectLookup.Lookup lookup) throws CacheException {
			if (!WebTools.isConnected(session.getServerName(), session.getServerPort())) {
				String[] substitutionParameters = new String[]{session.getServerName()};
				MSTRMessage msg = new MSTRMessage(-2147206923, substitutionParameters, session.getDisplayLocale());
				throw new CacheException(msg);
			} else {
				WebIServerSession iss = WebProjectLookup.copySession(session);
				WebClusterAdmin clusterAdmin = iss.getFactory().getClusterAdmin();

				try {
					WebClusterImpl cluster = (WebClusterImpl) clusterAdmin.getCluster(iss.getServerName());
					if (cluster != null) {
						WebProjectInstances projects = cluster.getProjects(iss.getFactory());
						lookup.add(WebProjectLookup.NOT_SPECIFIED, projects);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					CacheException cacheException = new CacheException(e);
					Log.logger.logp(
							Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "populate", "EXCEPTION",
							cacheException
					);
					throw cacheException;
				} catch (WebObjectsException e) {
					throw new CacheException(e);
				}
			}
		}

		/**
		 * Lower-cases the name and treats port 34952 as 0, so SrvA on 34952 and srva on 0 both
		 * give srva, a newline, then 0, and share one entry; a null name becomes empty.
		 */
		private String normalize(String serverName, int serverPort) {
			String key = serverName != null ? serverName.toLowerCase() : "";
			if (serverPort == 34952) {
				serverPort = 0;
			}

			key = key + StringUtils.NEWLINE + serverPort;
			return key;
		}
	}

	/**
	 * Per-server index of projects by locale, where each LookupByProject holds two maps over the
	 * same instances. The lock guards locale2Lookup and the inner maps, and the Internal methods
	 * expect the caller to hold it.
	 */
	private class Lookup {
		private ReadWriteLock lock = ReadWriteLockFactory.getInstance().createLock();
		private Map<Locale, WebProjectLookup.Lookup.LookupByProject> locale2Lookup = new HashMap();

		private boolean containsEntryForLocale(Locale locale) throws WebObjectsException {
			try {
				this.lock.readLock().acquire();
				return this.locale2Lookup.containsKey(locale);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.logger.logp(
						Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "containsEntryForLocale", "EXCEPTION",
						e
				);
				throw new WebObjectsException(e);
			} finally {
				this.lock.readLock().release();
			}
		}

		/**
		 * Checks the session's locale map under the read lock, then releases it before find so
		 * find's server calls do not run while holding the lock; find runs only with findIfNeeded
		 * and no hit.
		 */
		private WebProjectInstance getProjectByID(WebIServerSession session, String projDSSID, boolean findIfNeeded) throws WebObjectsException {
			WebProjectInstance project = null;

			try {
				this.lock.readLock().acquire();

				try {
					project = this.getProjectByIDInternal(WebProjectLookup.getLocale(session), projDSSID);
				} finally {
					this.lock.readLock().release();
				}

				if (project == null && findIfNeeded) {
					project = this.find(session, projDSSID);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.logger.logp(
						Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectByID", "EXCEPTION",
						e
				);
				throw new WebObjectsException(e);
			}

			return project;
		}

		private WebProjectInstance getProjectByID(Locale locale, String projDSSID) throws WebObjectsException {
			try {
				this.lock.readLock().acquire();
				return this.getProjectByIDInternal(locale, projDSSID);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.logger.logp(
						Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectByID", "EXCEPTION",
						e
				);
				throw new WebObjectsException(e);
			} finally {
				this.lock.readLock().release();
			}
		}

		private WebProjectInstance getProjectByName(Locale locale, String projectName) throws WebObjectsException {
			try {
				this.lock.readLock().acquire();
				return this.getProjectByNameInternal(locale, projectName);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.logger.logp(
						Level.SEVERE, "com.ralrerix.web.objects.WebProjectLookup", "getProjectByName", "EXCEPTION",
						e
				);
				throw new WebObjectsException(e);
			} finally {
				this.lock.readLock().release();
			}
		}

		/**
		 * Fetches the project from the cluster for the session's own metadata locale: it checks
		 * that the project lists that locale among its metadata locales, switches a session copy
		 * to it and looks the ID up. Returns null when the locale is not listed or itemByDSSID
		 * throws IllegalArgumentException; find itself does not add the result to this Lookup.
		 */
		private WebProjectInstance find(WebIServerSession session, String projID) throws WebObjectsException, InterruptedException {
			WebIServerSession iss = WebProjectLookup.copySession(session);
			iss.setProjectID(projID);
			Locale[] localesMD = WebProjectLookup.this.getProjectMetadataLocales(iss);
			if (localesMD != null && localesMD.length > 0) {
				WebClusterImpl cluster = (WebClusterImpl) iss.getFactory().getClusterAdmin().getCluster(iss.getServerName());

				for (int i = 0; i < localesMD.length; ++i) {
					if (localesMD[i].equals(WebProjectLookup.getLocale(session))) {
						iss.setMetadataLocale(localesMD[i]);
						WebProjectInstances projects = cluster.getProjects(iss.getFactory(), true);

						try {
							if (projID != null) {
								return projects.itemByDSSID(projID);
							}
						} catch (IllegalArgumentException e) {
						}
					}
				}
			}

			return null;
		}

		/**
		 * Builds a new locale map under the read lock, then stores it under the write lock after
		 * rechecking the key, since another thread may have stored one in between; in that case
		 * the missing projects are merged instead. For an existing locale, the write lock is taken
		 * only when some project ID is absent. A null locale is filed under NOT_SPECIFIED and a
		 * null list is ignored.
		 */
		private void add(Locale locale, WebProjectInstances projects) throws InterruptedException {
			if (projects != null) {
				WebProjectLookup.Lookup.LookupByProject lookupInternal = null;
				if (locale == null) {
					locale = WebProjectLookup.NOT_SPECIFIED;
				}

				Locale localeUsed = null;
				WebProjectLookup.Lookup.LookupByProject lookupPrepared = null;
				this.lock.readLock().acquire();

				try {
					lookupInternal = this.locale2Lookup.get(locale);
					if (lookupInternal == null) {
						lookupPrepared = new WebProjectLookup.Lookup.LookupByProject();
						Enumeration enumeration = projects.elements();

						while (enumeration.hasMoreElements()) {
							WebProjectInstanceImpl project = (WebProjectInstanceImpl) enumeration.nextElement();
							lookupPrepared.id2Project.put(project.getProjectDSSID(), project);
							// A repeated name keeps the last project seen, while each distinct ID
							// keeps its own entry.
							lookupPrepared.name2Project.put(project.getProjectName(), project);
						}
					}
				} finally {
					this.lock.readLock().release();
				}

				if (lookupPrepared != null) {
					this.lock.writeLock().acquire();

					try {
						// another thread may have registered this locale meanwhile
						lookupInternal = this.locale2Lookup.get(locale);
						if (lookupInternal == null) {
							this.locale2Lookup.put(locale, lookupPrepared);
						} else {
							this.addMissingProjectsInternal(projects, lookupInternal);
						}
					} finally {
						this.lock.writeLock().release();
					}
				} else {
					boolean writeLockNeeded = false;
					this.lock.readLock().acquire();

					try {
						writeLockNeeded = !this.findMissingProjectsInternal(projects, lookupInternal).isEmpty();
					} finally {
						this.lock.readLock().release();
					}

					if (writeLockNeeded) {
						this.lock.writeLock().acquire();

						try {
							// Recomputes the missing set under the write lock, so projects added
							// by other threads since the read check are not added twice.
							this.addMissingProjectsInternal(projects, lookupInternal);
						} finally {
							this.lock.writeLock().release();
						}
					}
				}

			}
		}

		/**
		 * Returns the first locale map that holds the ID; HashMap iteration order is unspecified.
		 */
		private WebProjectInstance traverseProjectByID(String projDSSID) throws InterruptedException {
			WebProjectInstance project = null;
			this.lock.readLock().acquire();

			try {
				Iterator iterator = this.locale2Lookup.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<Locale, WebProjectLookup.Lookup.LookupByProject> entry = (Map.Entry) iterator.next();
					project = this.getProjectByIDInternal(entry.getKey(), projDSSID);
					if (project != null) {
						break;
					}
				}
			} finally {
				this.lock.readLock().release();
			}

			return project;
		}

		private WebProjectInstance traverseProjectByName(String projectName) throws InterruptedException {
			WebProjectInstance project = null;
			this.lock.readLock().acquire();

			try {
				Iterator iterator = this.locale2Lookup.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry<Locale, WebProjectLookup.Lookup.LookupByProject> entry = (Map.Entry) iterator.next();
					project = this.getProjectByNameInternal(entry.getKey(), projectName);
					if (project != null) {
						break;
					}
				}
			} finally {
				this.lock.readLock().release();
			}

			return project;
		}

		/**
		 * The caller must hold the lock; an absent locale gives null.
		 */
		private WebProjectInstance getProjectByIDInternal(Locale locale, String projDSSID) {
			WebProjectInstance project = null;
			WebProjectLookup.Lookup.LookupByProject lookup = this.locale2Lookup.get(locale);
			if (lookup != null) {
				project = lookup.id2Project.get(projDSSID);
			}

			return project;
		}

		private WebProjectInstance getProjectByNameInternal(Locale locale, String projectName) {
			WebProjectLookup.Lookup.LookupByProject lookup = this.locale2Lookup.get(locale);
			WebProjectInstance project = null;
			if (lookup != null) {
				project = lookup.name2Project.get(projectName);
			}

			return project;
		}

		/**
		 * Adds each project by ID and name; a project whose ID is already known is skipped even if
		 * its name changed, so name2Project keeps the old name.
		 */
		private void addMissingProjectsInternal(WebProjectInstances projects, WebProjectLookup.Lookup.LookupByProject lookup) {
			Set<WebProjectInstance> missing = this.findMissingProjectsInternal(projects, lookup);
			if (!missing.isEmpty()) {
				Iterator iterator = missing.iterator();

				while (iterator.hasNext()) {
					WebProjectInstance project = (WebProjectInstance) iterator.next();
					lookup.id2Project.put(project.getProjectDSSID(), project);
					lookup.name2Project.put(project.getProjectName(), project);
				}
			}

		}

		/**
		 * Membership is decided by project ID only.
		 */
		private Set<WebProjectInstance> findMissingProjectsInternal(WebProjectInstances projects, WebProjectLookup.Lookup.LookupByProject lookup) {
			Set<WebProjectInstance> missing = new HashSet();
			Enumeration enumeration = projects.elements();

			while (enumeration.hasMoreElements()) {
				WebProjectInstance project = (WebProjectInstance) enumeration.nextElement();
				if (!lookup.id2Project.containsKey(project.getProjectDSSID())) {
					missing.add(project);
				}
			}

			return missing;
		}

		/**
		 * Both maps hold the same instances; id2Project decides what counts as present.
		 */
		private class LookupByProject {
			Map<String, WebProjectInstance> id2Project;
			Map<String, WebProjectInstance> name2Project;

			private LookupByProject() {
				this.id2Project = new HashMap();
				this.name2Project = new HashMap();
			}
		}
	}
}

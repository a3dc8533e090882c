/*
 * Maps project names and DSS IDs to project instances and reports a project's metadata,
 * warehouse-data and message locales, using three caches. WebProjectsCache is keyed by server name
 * and holds a map from metadata locale, or UNSPECIFIED_LOCALE, to the project list that server
 * returns under that locale. Name and ID lookups try the session's metadata locale first, then the
 * unspecified list, then every entry. On a miss they refresh that server's entry once and then
 * throw. Locale lookups use ProjectLocalesCache when the session has no session ID and
 * AvailableLocalesCache when it has one. Filling the project cache calls back into
 * getProjectMetadataLocales on the shared instance.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebTools;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.SAXException;

public class WebProjectLookup {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectLookup";
    /**
     * Server name to a map of locale key to WebProjectInstances; filled by
     * WebProjectsCache.populate.
     */
    private WebProjectsCache projectsCache;
    /**
     * Used by getLocales when the session has no session ID; keyed by server name, plus project ID
     * when one is set.
     */
    private ProjectLocalesCache projectLocalesCache;
    /**
     * Used by getLocales when the session has a session ID.
     */
    private AvailableLocalesCache availableLocalesCache;
    /**
     * Shared instance. WebProjectsCache.populate reads it directly, so every server's project map
     * depends on this instance's locale caches.
     */
    private static final WebProjectLookup _instance;
    /**
     * Map key for the project list fetched without a metadata locale. It comes from
     * WebProjectsCache.getNoKey, so it cannot clash with a real Locale key.
     */
    private static final Object UNSPECIFIED_LOCALE;
    static final Locale[] EMPTY_LOCALES;

    static {
        _instance = new WebProjectLookup();
        UNSPECIFIED_LOCALE = WebProjectsCache.getNoKey();

        EMPTY_LOCALES = new Locale[0];
    }

    /**
     * Each instance owns its own caches. populate still asks _instance for locales, whichever
     * instance triggered the load.
     */
    public WebProjectLookup() {
        this.projectsCache = new WebProjectsCache();
        this.projectLocalesCache = new ProjectLocalesCache();
        this.availableLocalesCache = new AvailableLocalesCache();
    }

    public static synchronized WebProjectLookup getInstance() {
        return _instance;
    }

    /**
     * A null handler gives EMPTY_LOCALES. A CacheException whose cause is a WebObjectsException
     * rethrows that cause unwrapped; any other cause is wrapped in a new WebObjectsException.
     */
    public Locale[] getProjectMetadataLocales(WebIServerSession session)
            throws WebObjectsException {
        ProjectLocalesHandler locales;
        try {
            locales = getLocales(session);
            return ((locales != null) ? locales.localesMD : EMPTY_LOCALES);
        } catch (CacheException e) {
            if ((e.getCause() instanceof WebObjectsException)) {
                throw ((WebObjectsException) e.getCause());
            }
            throw new WebObjectsException(e);
        }
    }

    /**
     * Same lookup and error handling as getProjectMetadataLocales, but returns the warehouse-data
     * locales.
     */
    public Locale[] getProjectWarehouseDataLocales(WebIServerSession session)
            throws WebObjectsException {
        ProjectLocalesHandler locales;
        try {
            locales = getLocales(session);
            return ((locales != null) ? locales.localesWHD : EMPTY_LOCALES);
        } catch (CacheException e) {
            if ((e.getCause() instanceof WebObjectsException)) {
                throw ((WebObjectsException) e.getCause());
            }
            throw new WebObjectsException(e);
        }
    }

    /**
     * Same lookup and error handling as getProjectMetadataLocales, but returns the message
     * locales.
     */
    public Locale[] getProjectMessagesLocales(WebIServerSession session)
            throws WebObjectsException {
        ProjectLocalesHandler locales;
        try {
            locales = getLocales(session);
            return ((locales != null) ? locales.localesMsgs : EMPTY_LOCALES);
        } catch (CacheException e) {
            if ((e.getCause() instanceof WebObjectsException)) {
                throw ((WebObjectsException) e.getCause());
            }
            throw new WebObjectsException(e);
        }
    }

    /**
     * Returns null only when the session is null or the name is empty. An unknown name throws from
     * getProjectByName instead.
     */
    public String getProjectID(WebIServerSession session, String projectName)
            throws WebObjectsException {
        WebProjectInstance project;
        String projectDssId;
        project = getProjectByName(session, projectName);

        projectDssId = (project == null) ? null : project.getProjectDSSID();
        return projectDssId;
    }

    public String getProjectID(WebIServerSession session)
            throws WebObjectsException {
        return getProjectID(session, session.getProjectName());
    }

    /**
     * Returns null when the session or the ID is null; an unknown ID throws.
     */
    public String getProjectName(WebIServerSession session, String projectDSSID)
            throws WebObjectsException {
        WebProjectInstance project;
        project = getProjectByDSSID(session, projectDSSID);

        return (project != null) ? project.getProjectName() : null;
    }

    /**
     * An empty server name clears the entries of every server. Otherwise a fresh session carrying
     * only that server name serves as the cache hint, so only that server's entry is removed. Only
     * the project cache is flushed; the locale caches keep their entries.
     */
    public void flush(String server) {
        if (StringUtils.isEmpty(server)) {
            this.projectsCache.clear();
        } else {
            WebIServerSession session = WebObjectsFactory.getInstance()
                    .getIServerSession();
            session.setServerName(server);
            try {
                this.projectsCache.remove(session);
            } catch (CacheException e) {
                // ignored
            }
        }
    }

    /**
     * Looks the project up by the session's current project ID.
     */
    public WebProjectInstance getProject(WebIServerSession session)
            throws WebObjectsException {
        return getProjectByDSSID(session, session.getProjectID());
    }

    private WebProjectInstance getProjectByName(WebIServerSession session,
            String projectName) throws WebObjectsException {
        if ((session == null) || (StringUtils.isEmpty(projectName))) {
            return null;
        }

        // A session that has a session ID is replaced by createCopy, and the copy, not the
        // caller's object, is passed to the cache as the hint.
        if (StringUtils.isNotEmpty(session.getSessionID(false))) {
            session = session.createCopy();
        }
        WebProjectInstance result = null;
        try {
            Map<Object, WebProjectInstances> projectInstancesMap = (Map) this.projectsCache
                    .get(session);
            result = findProjectByName(session, projectName,
                    projectInstancesMap);
            // First miss: the entry may be stale, so it is reloaded from the server and searched
            // again. A second miss throws with the server name and port, for example "Could not
            // find project 'Sales' on host:port".
            if (result == null) {
                projectInstancesMap = (Map) this.projectsCache.refresh(session);
                result = findProjectByName(session, projectName,
                        projectInstancesMap);
                if (result == null) {
                    WebObjectsException e = new WebObjectsException(
                            "Could not find project '"
                                    + projectName
                                    + "' on "
                                    + session.getServerName()
                                    + ":"
                                    + session.getServerPort(),
                            -2147209151
                    );

                    Log.logger.logp(Level.SEVERE,
                            "com.ralrerix.web.objects.WebProjectLookup",
                            "getProjectByName", "EXCEPTION", e);
                    throw e;
                }
            }
        } catch (CacheException e) {
            throw new WebObjectsException(e);
        }
        return result;
    }

    /**
     * Search order is the session's metadata locale, then the unspecified list, then every entry.
     * The last loop can revisit lists already checked.
     */
    private WebProjectInstance findProjectByName(
            WebIServerSession session,
            String projectName,
            Map<Object, WebProjectInstances> projectInstancesMap) {
        // Picks the list fetched under the session's metadata locale, which may carry
        // locale-specific project names.
        Locale locale = session.getMetadataWebLocale().getLocale();
        if (locale != null) {
            WebProjectInstances projects = projectInstancesMap.get(locale);
            if ((projects != null)
                    && (((WebProjectInstancesImpl) projects)
                            .contains(projectName))) {
                return projects.itemByName(projectName);
            }

        }

        if (projectInstancesMap != null) {
            WebProjectInstances projects = projectInstancesMap
                    .get(UNSPECIFIED_LOCALE);
            if (((WebProjectInstancesImpl) projects).contains(projectName)) {
                return projects.itemByName(projectName);
            }
            // Fallback across all locale lists. HashMap order is unspecified, so when a name
            // appears in several lists, which match wins is not fixed.
            for (Map.Entry<Object, WebProjectInstances> entry : projectInstancesMap
                    .entrySet()) {
                projects = entry.getValue();
                if ((((WebProjectInstancesImpl) projects).contains(projectName))) {
                    return projects.itemByName(projectName);
                }
            }
        }
        return null;
    }

    /**
     * Same two-pass cache search as getProjectByName, keyed on DSSID. Only a null ID returns null;
     * an empty ID is searched for and throws if no project has it.
     */
    private WebProjectInstance getProjectByDSSID(WebIServerSession session,
            String projectDSSID) throws WebObjectsException {
        if ((session == null) || (projectDSSID == null)) {
            return null;
        }

        if (StringUtils.isNotEmpty(session.getSessionID(false))) {
            session = session.createCopy();
        }
        WebProjectInstance result = null;
        try {
            Map<Object, WebProjectInstances> projectInstancesMap = (Map) this.projectsCache
                    .get(session);
            result = findProjectByDSSID(session, projectDSSID,
                    projectInstancesMap);
            if (result == null) {
                // lets update the cache.
                projectInstancesMap = (Map) this.projectsCache.refresh(session);
                result = findProjectByDSSID(session, projectDSSID,
                        projectInstancesMap);

                if (result == null) {
                    WebObjectsException e = new WebObjectsException(
                            "Could not find project '"
                                    + projectDSSID
                                    + "' on "
                                    + session.getServerName()
                                    + ":"
                                    + session.getServerPort(),
                            -2147209151
                    );

                    Log.logger.logp(Level.SEVERE,
                            "com.ralrerix.web.objects.WebProjectLookup",
                            "getProjectByDSSID", "EXCEPTION", e);
                    throw e;
                }
            }
        } catch (CacheException e) {
            throw new WebObjectsException(e);
        }
        return result;
    }

    /**
     * Same search order as findProjectByName, using the DSSID checks of WebProjectInstancesImpl.
     */
    private WebProjectInstance findProjectByDSSID(WebIServerSession session,
            String projectDSSID,
            Map<Object, WebProjectInstances> projectInstancesMap) {
        Locale locale = session.getMetadataWebLocale().getLocale();
        if (locale != null) {
            WebProjectInstances projects = (WebProjectInstances) projectInstancesMap
                    .get(locale);

            if ((projects != null)
                    && ((WebProjectInstancesImpl) projects)
                            .containsByDSSID(projectDSSID)) {
                return projects.itemByDSSID(projectDSSID);
            }
        }
        if (projectInstancesMap != null) {
            WebProjectInstances projects = (WebProjectInstances) projectInstancesMap
                    .get(UNSPECIFIED_LOCALE);
            if (((WebProjectInstancesImpl) projects)
                    .containsByDSSID(projectDSSID)) {
                return projects.itemByDSSID(projectDSSID);
            }
            for (Map.Entry<Object, WebProjectInstances> entry : projectInstancesMap
                    .entrySet()) {
                projects = (WebProjectInstances) entry.getValue();
                if ((((WebProjectInstancesImpl) projects)
                        .containsByDSSID(projectDSSID))) {
                    return projects.itemByDSSID(projectDSSID);
                }
            }
        }
        return null;
    }

    /**
     * The presence of a session ID picks the cache. With one, all locales of the project source
     * are loaded; without one, ProjectLocalesCache keys the lookup by server name and project ID.
     */
    private ProjectLocalesHandler getLocales(WebIServerSession session)
            throws WebObjectsException, CacheException {
        ProjectLocalesHandler locales;
        if (StringUtils.isEmpty(session.getSessionID(false))) {
            locales = (ProjectLocalesHandler) this.projectLocalesCache
                    .get(session);
        } else {
            locales = (ProjectLocalesHandler) this.availableLocalesCache
                    .get(session);
        }

        return locales;
    }

    /**
     * Loads locales through the session factory's project source with no project ID. Its
     * IllegalStateException for a missing session ID is caught by the generic catch below, logged
     * at SEVERE and wrapped in a CacheException.
     */
    private static class AvailableLocalesCache extends SessionCacheBase {
        protected AvailableLocalesCache() {
            super("al");
        }

        protected Object load(CacheHint hint) throws CacheException {
            Object locales = null;
            WebIServerSession s = (WebIServerSession) hint;
            try {
                String sessionID = s.getSessionID(false);
                if (StringUtils.isEmpty(sessionID)) {
                    throw new IllegalStateException(
                            "This method should not be triggered if no session ID is available");
                }
                WebProjectSourceImpl projectSourceImpl = (WebProjectSourceImpl) s
                        .getFactory().getProjectSource();
                locales = projectSourceImpl.getProjectLocales();
            } catch (MSTRCheckedException e) {
                throw new CacheException(e);
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE,
                        "com.ralrerix.web.objects.WebProjectLookup$AvailableLocalesCache",
                        "load", "EXCEPTION", e);
                throw new CacheException(e);
            }

            return locales;
        }
    }

    /**
     * Project-list cache keyed by server name. Each value is a HashMap from Locale, or the no-key
     * marker, to that server's project list.
     */
    private static class WebProjectsCache extends CacheBase {
        private static final String CLASS_NAME = "com.ralrerix.web.objects.WebProjectLookup$WebProjectsCache";

        private WebProjectsCache() {
            super("wps", false, -3, -2, "wps");
        }

        /**
         * A status of zero or more counts as available; only available projects have per-locale
         * lists fetched.
         */
        static boolean isAvailable(WebProjectInstance proj) {
            return (proj != null) && (proj.getStatus() >= 0);
        }

        static Object getNoKey() {
            return NO_KEY;
        }

        /**
         * A null session or an empty server name gives a null key.
         */
        protected Object getKey(CacheHint hint) throws CacheException {
            WebIServerSession s = (WebIServerSession) hint;
            return (s != null) && (StringUtils.isNotEmpty(s.getServerName())) ? s
                    .getServerName() : null;
        }

        /**
         * Builds a new map on every load, so a refresh replaces the old locale lists entirely. Any
         * WebObjectsException is wrapped in a CacheException.
         */
        protected Object load(CacheHint hint) throws CacheException {
            Map<Object, WebProjectInstances> map = null;
            try {
                WebIServerSession s = (WebIServerSession) hint;
                map = new HashMap<Object, WebProjectInstances>();
                populate(s, map);
            } catch (WebObjectsException e) {
                throw new CacheException(e);
            }

            return map;
        }

        /**
         * Fails fast with a message naming the server when its host and port cannot be reached.
         * Work is done on a copy holding only the server name and port, so the project ID and
         * metadata locale set below never touch the hint session.
         */
        private void populate(WebIServerSession session,
                Map<Object, WebProjectInstances> result)
                throws WebObjectsException {
            if (!WebTools.isConnected(session.getServerName(),
                    session.getServerPort())) {
                String[] arr = new String[1];
                arr[0] = session.getServerName();
                MSTRMessage m = new MSTRMessage(-2147206923, arr,
                        session.getDisplayLocale());
                throw new WebObjectsException(m);
            }
            WebIServerSession dupLocale = copy(session);

            WebClusterImpl serverProjects = (WebClusterImpl) dupLocale
                    .getFactory().getClusterAdmin()
                    .getCluster(dupLocale.getServerName());
            if (serverProjects != null) {
                WebProjectInstances projects = serverProjects
                        .getProjects(dupLocale.getFactory());
                // The list fetched with no metadata locale set is the one stored under
                // UNSPECIFIED_LOCALE.
                result.put(WebProjectLookup.UNSPECIFIED_LOCALE, projects);
                for (int i = 0; i < projects.size(); i++) {
                    WebProjectInstance proj = projects.get(i);
                    if (WebProjectsCache.isAvailable(proj)) {
                        // Setting the project ID makes the lookup return that project's own
                        // metadata locales.
                        dupLocale.setProjectID(proj.getProjectDSSID());
                        Locale[] locales = WebProjectLookup._instance
                                .getProjectMetadataLocales(dupLocale);
                        for (int x = 0; x < locales.length; x++) {
                            // For each locale, the full project list is fetched again under that
                            // locale. A locale shared by several projects is fetched again, and
                            // the later put replaces the earlier list.
                            dupLocale.setMetadataLocale(locales[x]);
                            WebProjectInstances projectsInLocale = serverProjects
                                    .getProjects(dupLocale.getFactory());
                            result.put(locales[x], projectsInLocale);
                        }
                        // A fresh copy after each available project, so its project ID and locale
                        // do not carry over to the next one.
                        dupLocale = copy(session);
                    }
                }
            }
        }

        /**
         * Copies only the server name and port into a new session from the singleton factory.
         */
        private static WebIServerSession copy(WebIServerSession session) {
            WebIServerSession dupLocale = WebObjectsFactory.getInstance()
                    .getIServerSession();
            dupLocale.setServerName(session.getServerName());
            dupLocale.setServerPort(session.getServerPort());

            return dupLocale;
        }
    }

    /**
     * Locale cache for sessions without a session ID; an entry holds one project's locales, or the
     * general list when no project ID is set.
     */
    private static class ProjectLocalesCache extends CacheBase {
        protected ProjectLocalesCache() {
            super("lcls.prj", false, -3, -2, "lcpr");
        }

        /**
         * Example: server "srv1" with project ID "ABC" gives the key "srv1", NEWLINE, "ABC".
         * Without a project ID the key is just "srv1". An empty server name or a
         * WebObjectsException while reading the project ID gives null.
         */
        protected Object getKey(CacheHint hint) throws CacheException {
            WebIServerSession s = (WebIServerSession) hint;
            if (s != null) {
                try {
                    if (!StringUtils.isNotEmpty(s.getServerName())) {
                        return null;
                    }
                    return (StringUtils.isNotEmpty(s.getProjectID())) ? s
                            .getServerName() + StringUtils.NEWLINE
                            + s.getProjectID() : s.getServerName();
                } catch (WebObjectsException e) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Mirrors getKey: the project-specific locales when a project ID is set, otherwise the
         * general list. The three checked exceptions are each wrapped in a CacheException.
         */
        protected Object load(CacheHint hint) throws CacheException {
            Object result = null;
            WebIServerSession s = (WebIServerSession) hint;
            WebProjectSourceImpl projectSourceImpl = (WebProjectSourceImpl) s
                    .getFactory().getProjectSource();
            try {
                if (StringUtils.isNotEmpty(s.getProjectID()))
                    result = projectSourceImpl.getProjectLocales(s
                            .getProjectID());
                else
                    result = projectSourceImpl.getProjectLocales();
            } catch (WebObjectsException e) {
                throw new CacheException(e);
            } catch (MSTRWebAPIException e) {
                throw new CacheException(e);
            } catch (SAXException e) {
                throw new CacheException(e);
            }

            return result;
        }
    }
}

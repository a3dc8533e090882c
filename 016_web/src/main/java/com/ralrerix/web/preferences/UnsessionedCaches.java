package com.ralrerix.web.preferences;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.Cache;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * The caches of the administrator preferences, which are kept in files and do not depend on a
 * session: the definitions (sys_defaults.xml) and the values set for the whole system, for a
 * server and for a project on a server. The value caches take as hint the
 * {@link SysDefaultPrefType} of a file, or a session, which stands for the file of its server and
 * project.
 */
final class UnsessionedCaches {

    private static final UnsessionedCaches INSTANCE = new UnsessionedCaches();

    private final Cache definition = new DefinitionCache();

    private final Cache system = new LevelCache("prfs.sys", EnumPreferenceLevels.SYSTEM);

    private final Cache server = new LevelCache("prfs.sys.srv", EnumPreferenceLevels.SERVER);

    private final Cache project = new LevelCache("prfs.sys.prj", EnumPreferenceLevels.PROJECT);

    private UnsessionedCaches() {
    }

    static UnsessionedCaches getInstance() {
        return INSTANCE;
    }

    /** The definitions of the administrator preferences (a {@link PreferenceDefinitionsMap}). */
    Cache getDefinition() {
        return definition;
    }

    /** The values set for the whole system. */
    Cache getSystem() {
        return system;
    }

    /** The values set for the server of the hint; none for a hint without server. */
    Cache getServer() {
        return server;
    }

    /** The values set for the project of the hint; none for a hint without project. */
    Cache getProject() {
        return project;
    }

    /**
     * The one definitions file, whatever the hint asks for.
     */
    private static final class DefinitionCache extends UnsessionedCacheBase {

        DefinitionCache() {
            super("prfs.sys.def");
        }

        PreferencesMap create(SysDefaultPrefType hint) {
            return new SessionedDefinitionsCache.Definitions(hint.getHint(), this);
        }

        SysDefaultPrefType correctLevel(SysDefaultPrefType hint) {
            return SysPrefType.getUnsessionedDefaults();
        }

        protected Object getKey(CacheHint hint) {
            return SysPrefType.getUnsessionedDefaults().getHint();
        }

        protected Object load(CacheHint hint) throws CacheException {
            return super.load(SysPrefType.getUnsessionedDefaults());
        }
    }

    /**
     * The values file of one level: the system's, the server's or the project's.
     */
    private static final class LevelCache extends UnsessionedCacheBase {

        private final PreferenceLevel level;

        LevelCache(String name, PreferenceLevel level) {
            super(name);
            this.level = level;
        }

        PreferencesMap create(SysDefaultPrefType hint) {
            PreferencesMap map = new PreferencesMap(hint.getHint(), level);
            map.setCache(this);
            return map;
        }

        /**
         * The file of this level for the hint's server and project, or null when the hint has no
         * server (for the server level) or no project (for the project level).
         */
        SysDefaultPrefType correctLevel(SysDefaultPrefType hint) {
            try {
                if (level == EnumPreferenceLevels.SYSTEM) {
                    return SysPrefType.getDefault();
                }
                String serverName = hint.getServerName();
                if (StringUtils.isEmpty(serverName)) {
                    return null;
                }
                if (level == EnumPreferenceLevels.SERVER) {
                    return SysPrefType.getDefault(serverName);
                }
                return StringUtils.isEmpty(hint.getProjectDSSID()) ? null : hint;
            } catch (PreferencesException e) {
                throw new MSTRUncheckedException(e);
            }
        }

        protected Object getKey(CacheHint hint) {
            return super.getKey(toType(hint));
        }

        protected Object load(CacheHint hint) throws CacheException {
            return super.load(toType(hint));
        }

        protected void store(CacheHint hint, Object value) throws CacheException {
            super.store(toType(hint), value);
        }

        /**
         * A session stands for the file of its server and project.
         */
        private static CacheHint toType(CacheHint hint) {
            if (hint instanceof WebIServerSession) {
                try {
                    return SysPrefType.getDefault((WebIServerSession) hint);
                } catch (PreferencesException e) {
                    throw new MSTRUncheckedException(e);
                }
            }
            return hint;
        }
    }
}

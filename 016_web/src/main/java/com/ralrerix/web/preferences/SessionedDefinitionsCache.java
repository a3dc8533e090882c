package com.ralrerix.web.preferences;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;

import java.io.IOException;
import java.io.InputStream;

/**
 * Caches the definitions of the user preferences (the file of {@link SysPrefType#getDefinition()},
 * sys_definitions.xml). There is one definitions map whatever the hint, so the map also serves as
 * the values of its root level, the definition defaults, for any session.
 */
class SessionedDefinitionsCache extends CacheBase {

    private static final String CLASSNAME = "com.ralrerix.web.preferences.SessionedDefinitionsCache";

    SessionedDefinitionsCache() {
        super("prfs.def", false, -3, -2);
    }

    protected Object getKey(CacheHint hint) {
        return SysPrefType.getDefinition().getHint();
    }

    protected Object load(CacheHint hint) throws CacheException {
        SysPrefType type = SysPrefType.getDefinition();
        PreferenceDefinitionsMap map = new Definitions(type.getHint(), this);
        InputStream in = null;
        try {
            in = type.getInputStream();
            // A missing file leaves the map without definitions.
            if (in != null) {
                map.load(in);
                map.applyCustomizations(FileLoader.getInstance().getRelativePath(type.getFilePath()));
            }
        } catch (MSTRCheckedException e) {
            throw new CacheException(e);
        } catch (IOException e) {
            CacheException ce = new CacheException(e);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "load", "EXCEPTION", ce);
            throw ce;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "load", "EXCEPTION", e);
                }
            }
        }
        return map;
    }

    /**
     * The definitions map of the application's levels, rooted at the system level.
     */
    static final class Definitions extends PreferenceDefinitionsMap {
        private static final long serialVersionUID = 1L;

        Definitions(String name, com.ralrerix.utils.cache.Cache rootCache) {
            super(name, EnumPreferenceLevels.SYSTEM, EnumPreferenceLevels.getApplicationInstance(), rootCache);
        }
    }
}

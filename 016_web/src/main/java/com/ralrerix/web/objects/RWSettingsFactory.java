package com.ralrerix.web.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the document execution settings registered for each mode. RWSettingsInitializerFromFile
 * registers them on first use; every request gets its own copy, bound to the caller's session, so
 * changes made to it never reach the registered defaults.
 */
class RWSettingsFactory {
    private static final RWSettingsFactory instance = new RWSettingsFactory();

    private final Map<Integer, RWSettingsImpl> settingsByType = new HashMap<Integer, RWSettingsImpl>();
    private boolean initialized;

    private RWSettingsFactory() {
    }

    static RWSettingsFactory getInstance() {
        return instance;
    }

    /**
     * Registers the settings for their mode (getType), replacing any registered before.
     */
    synchronized void addSettings(RWSettingsImpl settings) {
        settingsByType.put(Integer.valueOf(settings.getType()), settings);
    }

    /**
     * Returns a copy of the settings registered for the mode; a mode nobody registered gets
     * settings carrying only the mode.
     */
    RWSettingsImpl getSettings(int type, WebIServerSession session) {
        RWSettingsImpl registered;
        synchronized (this) {
            if (!initialized) {
                initialized = true;
                RWSettingsInitializerFromFile.getInstance().init();
            }
            registered = settingsByType.get(Integer.valueOf(type));
        }
        RWSettingsImpl settings = new RWSettingsImpl(type, session);
        if (registered != null) {
            RWSettingsImpl.copy(registered, settings);
        }
        return settings;
    }
}

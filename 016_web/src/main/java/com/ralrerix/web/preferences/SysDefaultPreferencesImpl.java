package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;

/**
 * The default preferences of the system, of a server, or of a project on a server. Without a
 * level, values are read and written at the level the defaults file stands for: the project's
 * when it names a project, the server's when it names a server, else the system's.
 */
class SysDefaultPreferencesImpl extends PreferencesImpl {

    private final ReadWriteLock lock = ReadWriteLockFactory.getInstance().createLock();

    SysDefaultPreferencesImpl(SysDefaultPrefType type, PreferenceDefinitionsMap defs) {
        super(type, defs.getLevels(), defs);
    }

    ReadWriteLock getLock() {
        return lock;
    }

    PreferenceLevel deduceValidationScope(PreferenceLevel level) {
        if (level != null) {
            return level;
        }
        SysDefaultPrefType type = (SysDefaultPrefType) hint;
        if (type == null || StringUtils.isEmpty(type.getServerName())) {
            return EnumPreferenceLevels.SYSTEM;
        }
        return StringUtils.isEmpty(type.getProjectDSSID()) ? EnumPreferenceLevels.SERVER : EnumPreferenceLevels.PROJECT;
    }
}

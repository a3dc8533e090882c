package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * The preferences of the user of a session. Without a level, values are read and written at the
 * user's level in the session's project, or at the user's level when the session has no project.
 */
class UserPreferencesImpl extends PreferencesImpl {

    private final ReadWriteLock lock = ReadWriteLockFactory.getInstance().createLock();

    UserPreferencesImpl(WebIServerSession session, PreferenceDefinitionsMap defs) {
        super(session, defs.getLevels(), defs);
    }

    ReadWriteLock getLock() {
        return lock;
    }

    PreferenceLevel deduceValidationScope(PreferenceLevel level) {
        if (level != null) {
            return level;
        }
        String projectID = null;
        if (hint instanceof WebIServerSession) {
            try {
                projectID = ((WebIServerSession) hint).getProjectID();
            } catch (WebObjectsException e) {
                // no project to tell: the user's level
            }
        }
        return StringUtils.isEmpty(projectID) ? EnumPreferenceLevels.USER : EnumPreferenceLevels.USER_PROJECT;
    }
}

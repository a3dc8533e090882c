package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * Base class for QueryBuilder tasks; adds a lookup of the request timeout
 * configured in the system default preferences.
 */
abstract class QBAbstractAppTask extends AbstractAppTask {

    /**
     * Constructor.
     *
     * @param desc the task description
     */
    public QBAbstractAppTask(final String desc){
      super(desc);

    }
    
    /**
     * Returns -1 when the preference is unset or when any exception occurs while reading it.
     */
    public int getRequestTimeout() {
 		int intRequestTimeout = -1;
 		PreferencesMgr preferencesManager;
 		String key = "DIAlternativeSessionRequestTimeout";
 		int defaultValue = -1;
 		try {
 			preferencesManager = PreferencesMgr.getInstance();
 			intRequestTimeout = preferencesManager.getSysDefaultPreferences()
 					.getIntValue(key, defaultValue);
 		} catch (Exception ex) {

 		}
 		return intRequestTimeout;
 	} 
}

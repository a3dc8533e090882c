/*
 * Base for tasks that keep, in the "lastMsgID" browser setting, a JSON object mapping a session
 * key to a message ID. saveLastMsgIDtoCookie first strips the keys of each node in the active
 * session's cluster. If the automatic session recovery preference is "1", it then adds the current
 * session's key and trims the map to a size limit, and flushes the settings. The helpers share one
 * read path that treats an empty value as "{}", and return the string as read when it is not valid
 * JSON. getRequestTimeout reads a timeout preference on its own.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Iterator;

/**
 * Abstract task which keeps the last message IDs in a browser cookie.
 */
abstract class DIAbstractAppTask extends AbstractAppTask {
	
	public DIAbstractAppTask(String description) {
		super(description);
	}

    /**
     * Returns the request timeout from the system default preferences,
     * or -1 if it cannot be read.
     */
    public int getRequestTimeout() {
    	// -1 is returned both when the preference falls back to its default and when reading it
    	// throws.
    	int timeout = -1;
    	try {
			timeout = PreferencesMgr.getInstance().getSysDefaultPreferences().getIntValue("DIAlternativeSessionRequestTimeout", -1);
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, DIAbstractAppTask.class.getSimpleName(),"getRequestTimeout",e.getMessage());
		}
    	return timeout;
    }
	
	protected void saveLastMsgIDtoCookie(TaskRequestContext context, WebIServerSession wis, String msgID) {
		AppContext appContext = getAppContext(context);
		BrowserSettings browserSettings = appContext.getBrowserSettings();
		Preferences prefs = appContext.getPreferences();
		
		// remove the last message IDs stored for the cluster nodes
		resetLastMsgIDFromClusterNodes(context);
		
        // With no preferences the method returns here, before the recovery check and before the
        // browser settings are flushed.
        if (prefs == null) {
        	return; // no preferences available
        }
		
		// The new ID is stored only when the preference value is exactly "1".
		if("1".equals(prefs.getValue("enableAutomaticSessionRecovery"))) {
			String combinedIds = addLastMsgIDToCookie(context, msgID);
			browserSettings.setValue("lastMsgID", combinedIds);
		}
		browserSettings.flush();
	}
	
	private AppContext getAppContext(TaskRequestContext context) {		
        AppTaskRequestContext wdc = (AppTaskRequestContext) context;
        return wdc.getAppContext();		
	}
	
    /**
     * Per-node keys are removed only for clusters of more than one node; a missing cluster, a
     * single node or a WebObjectsException leaves the setting untouched.
     */
    private void resetLastMsgIDFromClusterNodes(TaskRequestContext context) {
        WebClusterAdmin clusterAdmin = WebObjectsFactory.getInstance().getClusterAdmin();
        
        AppContext appContext = getAppContext(context);
        
        try {
        	WebAppSessionManager sessionMgr = appContext.getAppSessionManager();
            WebIServerSession wis = sessionMgr.getActiveSession();
            WebCluster cluster = clusterAdmin.getCluster(wis.getServerName());
            if (cluster == null) {
            	return;
            }
			final int clusterSize = cluster.size();
			if (clusterSize > 1) {
				BrowserSettings browserSettings = appContext.getBrowserSettings();
				for (int i = 0; i < clusterSize; i++) {
					WebClusterNode node = cluster.get(i);
					// The session manager builds each node's key from its node name. Each pass
					// reads the lastMsgID value, removes that key and writes the result back.
					int lastMessageKey = sessionMgr
							.buildLastMessageKey(node.getNodeName());
					String combinedIds = removeLastMsgIDFromCookie(context,
							String.valueOf(lastMessageKey));
					browserSettings.setValue(
							"lastMsgID", combinedIds);
				}
			}
        } catch (WebObjectsException e) {
        	// ignored
		}
    }
	
	private String removeLastMsgIDFromCookie(TaskRequestContext context, String key) {
        String combinedIds = getLastMsgIDCookieValue(context);

        try {
            // If the stored value is not valid JSON, the exception is swallowed and the value is
            // returned unchanged.
            JSONObject idListMap = new JSONObject(combinedIds);
            idListMap.remove(String.valueOf(key));
            combinedIds = idListMap.toString();
        } catch (JSONException e) {
        	// Not valid json object, ignore.
        }

        return combinedIds;
	}

    private String getLastMsgIDCookieValue(TaskRequestContext context) {
        AppContext appContext = getAppContext(context);
        BrowserSettings browserSettings = appContext.getBrowserSettings();

        String combinedIds = browserSettings.getValue("lastMsgID");
        if (StringUtils.isEmpty(combinedIds)) {
            combinedIds = "{}";
        }
        return combinedIds;
    }
	
	private String addLastMsgIDToCookie(TaskRequestContext context, String msgID)  {
        // This default of 10 stays in force when there are no system preferences or reading them
        // throws PreferencesException.
        int maxMessageIds = 10;
		try {
            Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
            if (prefs != null) {
                maxMessageIds = prefs.getIntValue("MaxMessageIdsInCookie", maxMessageIds);
            }
		} catch (PreferencesException e) {}
	
        String combinedIds = getLastMsgIDCookieValue(context);
        try {
            String key = String.valueOf(getLastMessageKey(context));
            JSONObject idListMap = new JSONObject(combinedIds);
            // The current session's entry is replaced with the new ID; an empty setting starts
            // from "{}" and ends as a one-entry map.
            idListMap.remove(key);
            idListMap.put(key, String.valueOf(msgID));
            
            // Example: with a limit of 10 and 12 entries after the put, countToRemove is 2. The
            // loop test passes at 0<2 and 1<2, removing the first two keys that keys() yields, and
            // stops at 2<2.
            int countToRemove = Math.max(idListMap.length() - maxMessageIds, 0);
            if (countToRemove > 0) {
                int removedCount = 0;
                Iterator<?> keys = idListMap.keys();
                while (removedCount++ < countToRemove && keys.hasNext()) {
                    idListMap.remove((String)keys.next());
                }
            }
            combinedIds = idListMap.toString();
        } catch (JSONException e) {
        	// Not valid json object, ignore.
        }

        return combinedIds;
	}

    /**
     * Key for the current session, built without a node name, unlike the per-node keys removed in
     * resetLastMsgIDFromClusterNodes.
     */
    private int getLastMessageKey(TaskRequestContext context) {
        AppContext appContext = getAppContext(context);
        WebAppSessionManager sessionMgr = appContext.getAppSessionManager();
        return sessionMgr.buildLastMessageKey();
    }
}

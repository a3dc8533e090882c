/*
 * Builds and caches the system-default preferences for each node of the cluster that the hint
 * session's server belongs to, with one server-level session per node. Those sessions come from
 * the helper in DependentPreferencesClusteredServerFiles. The result stays null, and the next call
 * tries again, when the hint, its session or its factory is null, when WebTools.isConnected
 * returns false, or when no cluster is found. A WebObjectsException is wrapped in a
 * PreferencesException.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.WebTools;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;
import java.util.List;

class DependentPreferencesClusteredProjectFiles implements DependentPreferences {


    DependentPreferencesClusteredProjectFiles(SysDefaultPrefType hint) {
        this.hint = hint;
    }

    public PreferencesImpl[] getPreferences() throws PreferencesException {

        // lazy load; stays null if there is no session or no cluster
        if (preferences == null) {

            if (hint != null && hint.getSession() != null && hint.getSession().getFactory() != null) {
                try {
                    // The connectivity check runs before the cluster admin is asked. When it
                    // fails, nothing is cached, so a later call checks again.
                    if (WebTools.isConnected(hint.getSession().getServerName(), hint.getSession().getServerPort())) {
                        WebCluster cluster = hint.getSession().getFactory().getClusterAdmin().getCluster(hint.getSession().getServerName());
                        List list = new ArrayList();
                        if (cluster != null) {
                            for (int i = 0; i < cluster.size(); i++) {
                                WebClusterNode curNode = cluster.get(i);
                                // one session per server node of the cluster
                                WebIServerSession session = DependentPreferencesClusteredServerFiles.newSession(hint, curNode.getNodeName());
                                list.add(PreferencesMgr.getInstance().getSysDefaultPreferences(session));
                            }       
                            // The array follows the cluster's node order. An empty cluster gives
                            // an empty array, which is non-null and so is cached for good.
                            preferences = (PreferencesImpl[])list.toArray(new PreferencesImpl[list.size()]);
                        }
                    }
                }
                catch (WebObjectsException e) {
                    throw new PreferencesException(e);
                }
            }
        }
        return preferences;
    }

    private PreferencesImpl[] preferences;
    SysDefaultPrefType hint;
}

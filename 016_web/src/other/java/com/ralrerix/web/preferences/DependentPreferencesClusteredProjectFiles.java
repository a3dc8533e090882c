/*
 * Collects the system default preferences of each node in the cluster of the hint's server.
 * getPreferences checks the hint's session and factory and confirms the server is reachable. It
 * then looks up the cluster by server name and opens a session per node. It asks the shared
 * PreferencesMgr for each node's defaults and caches the resulting array.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.WebTools;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;
import java.util.List;

/**
 * DependentPreferencesClusteredProjectFiles provides dependent preferences by querying the
 * cluster of the current server for its nodes.
 * For each of those nodes, calls PreferencesMgr.getSysDefaultPreferences() to retrieve the
 * system default preferences for that server.
 */
class DependentPreferencesClusteredProjectFiles implements DependentPreferences {

	private PreferencesImpl[] preferences;
	SysDefaultPrefType hint;
	
	DependentPreferencesClusteredProjectFiles (SysDefaultPrefType hint) {
		this.hint = hint;
	}

	/* @see DependentPreferences#getPreferences() */
	@Override
	public PreferencesImpl[] getPreferences() throws PreferencesException {
		// The cache stays null when the server is unreachable or no cluster is found, so that call
		// returns null and the next call queries again.
		if (preferences == null && hint != null && hint.getSession() != null && hint.getSession().getFactory() != null) {
			try  {
				if(WebTools.isConnected(hint.getSession().getServerName(), hint.getSession().getServerPort())) {
					WebCluster cluster = hint.getSession().getFactory().getClusterAdmin().getCluster(hint.getSession().getServerName());
					List list = new ArrayList();
					
					if (cluster != null) {
						for (int i = 0; i < cluster.size(); ++i) {
							WebClusterNode node = cluster.get(i);
							// The node session takes its server name from the node and only its
							// port from the hint.
							WebIServerSession session = DependentPreferencesClusteredServerFiles.newSession(hint, node.getNodeName());
							PreferencesMgr mgr = PreferencesMgr.getInstance();
							SysDefaultPrefType sysDefaultPref = mgr.getSysDefaultPreferences(session);
							list.add(sysDefaultPref);
						}
						preferences = new PreferencesImpl[list.size()];
						list.toArray(preferences);
					}
				}				
			}
			catch (WebObjectsException genericWE) {
				// Wrapped so callers handle a single exception type.
				throw new PreferencesException(genericWE);
			}
		}
		return preferences;
	}

}

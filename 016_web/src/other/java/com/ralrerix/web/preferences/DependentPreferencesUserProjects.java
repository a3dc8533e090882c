package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebIServerSessionProxyFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The dependent preferences handler for project level preferences.
 * This handler provides the user/server/project dependent preferences.
 * It retrieves the projects the user has access to, and creates
 * user/server/project preferences objects for each project.
 */
class DependentPreferencesUserProjects implements DependentPreferences {
	PreferencesImpl[] prefs;
	WebIServerSession hint;

	DependentPreferencesUserProjects(WebIServerSession hint) {
		this.hint = hint;
	}

	/* @see DependentPreferences#getPreferences() */
	@Override
	public PreferencesImpl[] getPreferences() throws PreferencesException {
		// Built once per instance; a project whose preferences fail is left out instead of failing
		// the whole list.
		if (prefs == null) {
			Iterator it = getAccessibleProjects().iterator();
			List list = new ArrayList();
			while (it.hasNext()) {
				String projectDssId = (String)it.next();
				try {
					WebIServerSession session;

					// The hint is reused unwrapped when it already targets this project or is
					// null.
					if (hint != null && StringUtils.isNotEqual(hint.getProjectID(), projectDssId)) {
						session = WebIServerSessionProxyFactory.getInstance().
						newInstance(hint, projectDssId);
					} else {
						session = hint;
					}
					UserPrefType userPref = PreferencesMgr.getInstance().getUserPreferences(session);
					list.add(userPref);
				} catch (WebObjectsException e) {
					// skip projects whose preferences cannot be retrieved
				}
			}
			prefs = new PreferencesImpl[list.size()];
			list.toArray(prefs);
		}
		return prefs;
	}

	/**
	 * Queries the server to determine which projects the current user has
	 * permission to access.  Returns a collection of project ids as String.
	 * @return a collection of project ids as String.
	 * @throws PreferencesException
	 */
	private Set<String> getAccessibleProjects() throws PreferencesException {
		try {
			Set<String> accessibleProjectIDs = new HashSet<String>();
			WebProjectInstances accessibleProjects = null;
			WebIServerSession auxSession = hint;

			try {
				// A proxy is unwrapped so the project list comes from the real session's factory,
				// which the fallback also uses.
				if (hint instanceof WebIServerSessionProxyFactory.Proxy) {
					auxSession = ((WebIServerSessionProxyFactory.Proxy)hint).getUnderlyingSession();
					accessibleProjects = auxSession.getFactory().getProjectSource().getAccessibleProjectsInCluster();
				} else {
					accessibleProjects = auxSession.getFactory().getProjectSource().getAccessibleProjectsInCluster();
				}
			} catch (WebObjectsException woe) {
				// For this error code only, the project source's full project list is used instead
				// of cluster-accessible projects.
				if (woe.getErrorCode() == -2147209160) {
					// fall back to the project list of the project source
					accessibleProjects = auxSession.getFactory().getProjectSource().getProjects();
				} else {
					throw woe;
				}
			}

			for (int i = 0; i < accessibleProjects.size(); i++) {
				WebProjectInstance projectInstance = accessibleProjects.get(i);
				// Projects with a negative status are excluded.
				if ((projectInstance.getStatus() >= 0)) {
					accessibleProjectIDs.add(projectInstance.getProjectDSSID());
				}
			}
			return accessibleProjectIDs;
		} catch (WebObjectsException woe) {
			throw new PreferencesException(woe);
		}
	}
}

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
 * Loads the user preferences of every accessible project whose status is not negative, using the
 * given session as the base.
 */
class DependentPreferencesUserProjects implements DependentPreferences {

    DependentPreferencesUserProjects(WebIServerSession hint) {
        this.hint = hint;
    }

    public PreferencesImpl[] getPreferences() throws PreferencesException {
        if (prefs == null) {
            Iterator projectIt = getAccessibleProjects().iterator();
            List list = new ArrayList();
            while (projectIt.hasNext()) {
                String projectGUID = (String)projectIt.next();

                try {
                    // other projects get a proxy session based on the current one
                    WebIServerSession alternateProjectSession = null;
                    // A proxy session is created only for projects other than the hint's current
                    // one. A null hint falls to the else branch and is passed on as is.
                    if (hint != null && StringUtils.isNotEqual(hint.getProjectID(), projectGUID)) { 
                        alternateProjectSession = WebIServerSessionProxyFactory.getInstance().
                        newInstance(hint, projectGUID);
                    }
                    else {
                        // since the project is the current project, the current project session
                        // can be used
                        alternateProjectSession = hint;
                    }
                    // This local variable shadows the field prefs; the field is assigned only once
                    // all projects have been processed.
                    PreferencesImpl prefs = (PreferencesImpl) PreferencesMgr.getInstance().getUserPreferences(alternateProjectSession);
                    list.add(prefs);
                } 
                catch (WebObjectsException e) {
                    // don't load a project if there is an error
                }
            }        
            // Projects that failed to load are left out, so the array can be shorter than the
            // project set and can be empty.
            prefs = (PreferencesImpl[])list.toArray(new PreferencesImpl[list.size()]);
        }
        return prefs;
    }

    /**
     * Returns the DSS IDs of the accessible projects; a negative status excludes a project.
     */
    private Set<String> getAccessibleProjects() throws PreferencesException {
        try {         
            Set/*String*/ aSet = new HashSet();
            WebProjectInstances instances;
            /*
             * Uses the accessible projects in the cluster; on one specific error code
             * the projects of the project source are used instead.
             */
            
            {
                WebIServerSession session = hint;
                try {  
                    try {
                        // For a proxy the underlying session is used, since the fallback below
                        // needs that same session.
                        if (hint instanceof WebIServerSessionProxyFactory.Proxy) {
                            session = ((WebIServerSessionProxyFactory.Proxy)hint).getUnderlyingSession();
                            instances = session.getFactory().getProjectSource().getAccessibleProjectsInCluster();
                        }
                        else {
                            instances = hint.getFactory().getProjectSource().getAccessibleProjectsInCluster();
                        }
                    } catch (WebObjectsException e) {
                        // Only this error code switches to the project-source list; every other
                        // code is rethrown.
                        if (e.getErrorCode() == -2147209160) {
                            // fall back to the projects of the project source
                            instances =  session.getFactory().getProjectSource().getProjects();
                        }
                        else {
                            // an unexpected error code
                            throw e;
                        }
                    }
                } 
                catch (WebObjectsException e) {
                    // only unexpected error codes surface to this handler
                    throw e;
                }
            }
          
            
            // loop thru and check the status of each project; skip projects with a negative status
            for (int i = 0; i < instances.size(); i++) {
                WebProjectInstance instance = instances.get(i);
                int status = instance.getStatus();
                if (status >= 0) {
                    aSet.add(instance.getProjectDSSID());
                }
            } 
            return aSet;
        } catch (WebObjectsException e) {
            throw new PreferencesException(e);
        }
    }   
    
    WebIServerSession hint;
    
    PreferencesImpl[] prefs;
}

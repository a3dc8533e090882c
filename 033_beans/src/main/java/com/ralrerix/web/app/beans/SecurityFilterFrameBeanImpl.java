/*
 * Holds a security filter editor, a folder browser and a user entity, all tied to one project
 * chosen from the cluster. The project list is fetched once and filtered to active projects the
 * user holds a privilege on. Choosing a project resets the cached project session, hands the new
 * session to the folder and filter child beans, and points the filter bean at the user's filter
 * for that project. When no project has been chosen, asking for the current project or its session
 * falls back to the first listed project. The chosen DSS ID is kept in the flat state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.SecurityFilterBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;
import com.ralrerix.web.objects.admin.users.WebUserSecurityFilters;

class SecurityFilterFrameBeanImpl 
    extends AbstractFrameContainerBean
    implements SecurityFilterFrameBean {

	private static final String CLASSNAME =
        "com.ralrerix.web.app.beans.SecurityFilterFrameBeanImpl";

	/**
	 * ID of the chosen project, null until one is set; a null value never equals a real project's
	 * ID, so the first setCurrentProjectDSSID call always propagates.
	 */
	private String				      currentProjectDSSID;
	private SimpleListObj	          _projects;
	/**
	 * Session bound to the chosen project. It is built lazily by getCurrentProjectSession and set
	 * back to null whenever the project changes, so the next use rebuilds it.
	 */
	private WebIServerSession         currentProjectSession;

	/**
     * @see com.ralrerix.web.app.beans.SecurityFilterFrameBean#getFolderBean()
     */
    public FolderBean getFolderBean() {

        return (FolderBean) searchChildByClass(FolderBean.class);
    }

	/**
     * @see com.ralrerix.web.app.beans.SecurityFilterFrameBean#getSecurityFilterBean()
     */
    public SecurityFilterBean getSecurityFilterBean() {

        return (SecurityFilterBean) searchChildByClass(SecurityFilterBean.class);
    }

    /**
     * @see com.ralrerix.web.app.beans.SecurityFilterFrameBean#getProjects()
     */
    public SimpleList getProjects() throws WebAppException {

		// The list is built on the first call and reused afterwards, so projects whose state
		// changes later are not seen by this bean.
		if (_projects == null) {
		    _projects = new SimpleListObj();
		    WebProjectSource source = getWebObjectsFactory().getProjectSource();
			try {
				WebProjectInstances projectsInCluster = source.getProjectsInCluster();
				if (projectsInCluster != null) {
					WebProjectInstances projectInstances = projectsInCluster
							.find(WebProjectInstances.STATUS_ACTIVE_EXECIDLE);
					// add projects based on privileges
					for (int i = 0; i < projectInstances.size(); i++) {
						WebProjectInstance instance = projectInstances.get(i);
						// Only projects in the active-or-idle state for which the user passes the
						// privilege check with ID 103 are kept.
						if (source.checkPrivilege(instance.getProjectDSSID(), 103))
							_projects.add(instance);
					}
				}				
			} catch (WebObjectsException e) {
				throw new WebAppException(e);
			}
		}

		// The cached list is marked read-only before it is handed out.
		_projects.setReadOnly(true);
		return _projects;
	}

	/**
     * @see com.ralrerix.web.app.beans.SecurityFilterFrameBean#setCurrentProjectDSSID()
     */
    public void setCurrentProjectDSSID(String projectDSSID) 
    throws WebAppException {

        // Only IDs from the filtered project list are accepted. An unknown or null ID is logged at
        // SEVERE and raised as an unchecked exception.
        WebProjectInstance project = getProjectById(projectDSSID);
        if (project == null) {
            MSTRUncheckedException mue =
                new MSTRUncheckedException(
                    "Could not find project with DSS ID: " //$NON-NLS-1$
                        + projectDSSID);
            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "setCurrentProjectDSSID", //$NON-NLS-1$
                "EXCEPTION", //$NON-NLS-1$
                mue);
            throw mue;
        }
        // Setting the same project again keeps the existing session and child state. The ID is
        // stored and the session cleared before anything is propagated, because propagation builds
        // the new session through getCurrentProject, which looks the project up by this ID.
        if (!project.getProjectDSSID().equals(currentProjectDSSID)) {
			this.currentProjectDSSID = projectDSSID;
			this.currentProjectSession = null;
			SecurityFilterBean secFilterBean = getSecurityFilterBean();
	        propagateCurrentProjectSession(getFolderBean());
	        propagateCurrentProjectSession(secFilterBean);
	        // The filter bean is re-pointed last, since propagateSecurityFilterID matches filter
	        // keys against the project ID of the session just built.
	        propagateSecurityFilterID(secFilterBean, getUserEntityBean());
		}
    }
    
    private WebProjectInstance getProjectById(String dssID) 
    throws WebAppException {
        
        WebProjectInstance project = null;
        
		SimpleList projects = getProjects();
		int l = projects.size();

		// Linear scan that returns the first match, or null for an unknown or null ID.
		for (int i = 0; i < l; i++) {
			if (((WebProjectInstance) projects.item(i)).getProjectDSSID()
					.equals(dssID)) {
				project = (WebProjectInstance) projects.item(i);
				break;
			}
		}

		return project;	   
    }

	/**
     * @see com.ralrerix.web.app.beans.SecurityFilterFrameBean#getCurrentProject()
     */
    public WebProjectInstance getCurrentProject() 
    throws WebAppException {

		WebProjectInstance project = getProjectById(currentProjectDSSID);
		// When no valid project is chosen, the first listed one becomes current, which also
		// rebuilds the session and updates the child beans. With no projects at all the result is
		// null.
		if (project == null && !getProjects().isEmpty()) {
			project = (WebProjectInstance) getProjects().item(0);
			setCurrentProjectDSSID(project.getProjectDSSID());
		}

		return project;
	}
    
    /**
     * @see com.ralrerix.web.app.beans.SecurityFilterFrameBean#getUserEntityBean()
     */
    public UserEntityBean getUserEntityBean() {
        WebComponent targetBean = getTargetBean();
        // A target bean that is a UserEntityBean takes precedence over a child of that class.
        if (targetBean instanceof UserEntityBean) {
            return (UserEntityBean) targetBean;
        }
        return (UserEntityBean) searchChildByClass(UserEntityBean.class);
    }

    /**
     * @see com.ralrerix.web.beans.WebComponent#getFeaturesManager()
     */
    public WebFeatures getFeaturesManager() {
        // Created on first use and kept in the _features field inherited from the base class.
        if (_features == null) {
            _features = new SecurityFilterFrameBeanFeaturesImpl(this);
        }
        return _features;
    }
    
    /**
     * @see com.ralrerix.web.beans.WebComponent#collectData()
     */
    public void collectData() throws WebBeanException {

        SecurityFilterBean secFilterBean = getSecurityFilterBean();
        // App and bean failures in this block are caught and dropped, so the caller always sees a
        // normal return.
        try {
            // Nothing is collected when the user has no eligible projects.
            if (getProjects().size() > 0) {
                // Once a project has been chosen, setCurrentProjectDSSID has already handed its
                // session to the children, so collection runs directly.
                if (!StringUtils.isEmpty(currentProjectDSSID)
                    || !StringUtils.isEmpty(secFilterBean.getObjectID())) {
                    super.collectData();
                } else {                
                    // Otherwise the first project is chosen implicitly. Building the session calls
                    // getCurrentProject, which falls back to the first project, and both children
                    // receive that session before they collect.
                    propagateCurrentProjectSession(getFolderBean());
                    propagateCurrentProjectSession(secFilterBean);
                    super.collectData();
                }
            }
        } catch (WebAppException e) {
            
        } catch (WebBeanException e) {
            
        }
        
    }
    
    /**
     * @see
     * com.ralrerix.web.beans.WebComponent#doCollectData()
     */
    public void doCollectData() {
        SecurityFilterBean secFilterBean = getSecurityFilterBean();
        super.doCollectData();
        try {
            // Children collect first. Afterwards, a filter bean that still has no object ID is
            // pointed at the user's filter for the current project or set up as new, and failures
            // are only logged at SEVERE.
            if (StringUtils.isEmpty(secFilterBean.getObjectID())) {
                propagateSecurityFilterID(secFilterBean, getUserEntityBean());
            }
        } catch (WebAppException e) {
            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "doCollectData", //$NON-NLS-1$
                "EXCEPTION", //$NON-NLS-1$
                e);
        } catch (IllegalArgumentException e) {
            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "doCollectData", //$NON-NLS-1$
                "EXCEPTION", //$NON-NLS-1$
                e);
        } catch (WebBeanException e) {
            Log.logger.logp(
                Level.SEVERE,
                CLASSNAME,
                "doCollectData", //$NON-NLS-1$
                "EXCEPTION", //$NON-NLS-1$
                e);
        }
    }
    
    /**
     * Points the security filter bean at the user's filter for the current
     * project, or initializes it as new when there is none.
     */
    private void propagateSecurityFilterID(
        SecurityFilterBean secFilterBean,
        UserEntityBean userEntityBean)
        throws WebAppException, IllegalArgumentException {

        try {
            // Nothing changes when either bean or the user entity object is missing.
            if (userEntityBean != null
                && secFilterBean != null
                && userEntityBean.getUserEntityObject() != null) {
                WebUserSecurityFilters secFilters = userEntityBean
                        .getUserEntityObject().getSecurityFilters();
                WebProject keys[] = secFilters.getKeys();
                WebMDSecurityFilter filter = null;
                if (keys != null && keys.length > 0) {
                    for (int i = 0; i < keys.length; i++) {
                        WebProject  p = keys[i];
                        // A filter belongs to this project when its key project's ID equals the
                        // project ID of the current project session, and the first match wins.
                        if (p.getID().equals(this.getCurrentProjectSession().getProjectID())) {
                            filter = secFilters.get(p);
                            break;
                        }                        
                    }
                }
                if (filter != null) {
                    secFilterBean.setObjectID(filter.getID());
                } else {
                    // With no keys, or no matching key, the user has no filter in this project, so
                    // the filter bean starts a new one.
                    secFilterBean.InitAsNew();
                }
            }
        } catch (WebBeanException e) {
            // Bean and object-layer failures are both rethrown as WebAppException.
            throw new WebAppException(e);
        } catch (WebObjectsException e) {
           throw new WebAppException(e);
        }
        
    }
    
    /**
     * @see com.ralrerix.web.beans.EventDispatcher#newDefaultEventHandler()
     */
    protected WebEventHandler newDefaultEventHandler() {

        return new SecurityFilterFrameBeanEventHandler();
    }

    /**
     * @see
     * com.ralrerix.web.beans.WebComponent#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer,
     * int, com.ralrerix.utils.serialization.FlatStateTokenizer)
     */
    protected void doFlatState(
        FlatStateSerializer serializer,
        int flags,
        FlatStateTokenizer tokenizer) {
        
        super.doFlatState(serializer, flags, tokenizer);

        // One method serves both directions: a serializer means write, and otherwise the tokenizer
        // is read.
        boolean toState = (serializer != null);

        if (toState) {
            // The DSS ID is written only when a session with a non-empty project name exists;
            // otherwise an empty string is written, so the reader always finds exactly one string
            // token here. For example, a bean whose session was never built restores with no
            // project chosen.
            if(currentProjectSession != null
                && !StringUtils.isEmpty(currentProjectSession.getProjectName())) {
            	serializer.addStr(currentProjectDSSID);
            }
            else {
                serializer.addStr("");
            }
        } else {            
            try {
                String projectDSSID = tokenizer.nextStr();
                // An empty token leaves the project unset, and a non-empty one goes through
                // setCurrentProjectDSSID, which rebuilds the session and updates the children. A
                // WebAppException is ignored, but an ID no longer in the project list raises the
                // unchecked exception.
                if (!StringUtils.isEmpty(projectDSSID)) {
                    setCurrentProjectDSSID(projectDSSID);
                }
            } catch (WebAppException e) {

            }                
        }
    }
    
	/**
	 * @see com.ralrerix.web.app.beans.SecurityFilterFrameBean#getCurrentProjectSession()
	 */
	public WebIServerSession getCurrentProjectSession() 
    throws WebAppException, WebObjectsException {

		// The session object comes from the shared WebObjectsFactory and is filled from the
		// session that retrieveOrCreateProjectSession finds or opens. It stays cached until the
		// project changes.
		if (this.currentProjectSession == null) {
			this.currentProjectSession = WebObjectsFactory.getInstance().getIServerSession();
			this.currentProjectSession.populate(retrieveOrCreateProjectSession());
		}
		
		return currentProjectSession;
	}
	
	private WebIServerSession retrieveOrCreateProjectSession()
		throws WebAppException, WebObjectsException {

		WebIServerSession session;		
		// The session active on entry is remembered so that the finally block can make it active
		// again, whatever happens in between.
		WebIServerSession serverSession =
			getAppSessionManager().getActiveSession();
		// A session is looked up for the same server name and port as the active one, but for the
		// current project's name.
		session =
			getAppSessionManager().getSession(
				serverSession.getServerName(),
				serverSession.getServerPort(),
				getCurrentProject().getProjectName());
		try {
			// The project session is made active before it is validated.
			session.setActive();
			getAppSessionManager().validateSession(session);
		} catch (WebAppException sce) {
			// Error code -7 gets one more validation attempt, and -31 and -43 are accepted with
			// the session returned anyway; any other code is rethrown.
			switch (sce.getErrorCode()) {
				case -7 :
					getAppSessionManager().validateSession(session);
					break;
				case -31 :
				case -43 :
					break;
				default :
					throw sce;
			}
		} finally {
			serverSession.setActive();
		}

		return session;
	}

	private void propagateCurrentProjectSession(WebBean webBean)
		throws WebAppException {

        // A missing child bean is skipped, and object-layer failures while building the session
        // become WebAppException.
        if (webBean != null) {
            try {
                webBean.setSessionInfo(getCurrentProjectSession());
            } catch (WebObjectsException e) {
                throw new WebAppException(e);
            }
        }
	}
	
	private WebAppSessionManager getAppSessionManager() {
		// Fails at once with IllegalStateException when the app context or its session manager is
		// missing, instead of failing on a null later.
		if (getAppContext() == null || getAppContext().getAppSessionManager() == null) {
			throw new IllegalStateException("Please configure AppContext and AppSessionManager first");
		}
		return getAppContext().getAppSessionManager();
	}
}

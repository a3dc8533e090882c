/*
 * Keeps the users and groups of a target security role for one chosen project, reading and
 * changing them through that role's security-role-users object. The project list is built once
 * from the cluster's active projects that pass a privilege check, and the selected project
 * defaults to the first of them. addItem, removeItem and clearItems, called by the event handler,
 * each look up the role's users and the selected project before changing membership. doCollectData
 * and getSelectedItems rebuild the current membership as a new UserEntitiesBean each time. Only
 * the selected project id is persisted, in flat and in XML state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.SecurityRoleBean;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.admin.users.WebSecurityRoleUsers;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

public class SecurityRoleUserEntitiesSelectorBeanImpl extends AbstractPersistableAppComponent
		implements SecurityRoleUserEntitiesSelectorBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SecurityRoleUserEntitiesSelectorBeanImpl";

	/**
	 * Child browser created or found by getUserEntitiesBrowserBean and cached after the first
	 * lookup.
	 */
	private UserEntitiesBrowserBean userEntitiesBrowser;
	private String selectedProjectId;
	/**
	 * _targetBean and securityRoleUsers are cached on the first successful lookup and never reset
	 * in this class, so later calls keep using the first role found.
	 */
	private SecurityRoleBean _targetBean;
	private WebSecurityRoleUsers securityRoleUsers;

	/**
	 * Cached list of permitted projects, built once by getProjects and then marked read-only.
	 */
	private SimpleListObj _projects;

	public SecurityRoleUserEntitiesSelectorBeanImpl() {

	}

	public SecurityRoleUserEntitiesSelectorBeanImpl(boolean isNested) {
		super(isNested);
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new SecurityRoleUserEntitiesSelectorEventHandler();
	}

	/**
	 * Reuses an existing child of the browser type if there is one, so the component tree never
	 * gets a second browser; otherwise it creates one named srueb and registers it under that
	 * name.
	 */
	public UserEntitiesBrowserBean getUserEntitiesBrowserBean() {

		if (this.userEntitiesBrowser == null) {

			this.userEntitiesBrowser = (UserEntitiesBrowserBean) getChildByClass(UserEntitiesBrowserBean.class);
			if (this.userEntitiesBrowser == null) {

				this.userEntitiesBrowser = ((UserEntitiesBrowserBean) BeanFactory.getInstance()
						.newBean("UserEntitiesBrowserBean"));
				this.userEntitiesBrowser.setName("srueb");
				addChild(this.userEntitiesBrowser.getName(), this.userEntitiesBrowser);

			}

		}

		return this.userEntitiesBrowser;

	}

	/**
	 * Defaults lazily to the first permitted project. A failure in getProjects is swallowed and
	 * leaves the id null; with no permitted projects it also stays null, and getProject then
	 * throws.
	 */
	public String getSelectedProjectId() {
		if (this.selectedProjectId == null) {
			SimpleList projects = null;
			try {
				projects = getProjects();
			} catch (WebAppException e) {
				// do nothing
			}
			if ((projects != null) && (projects.size() > 0)) {
				this.selectedProjectId = ((WebProjectInstance) projects.item(0)).getProjectDSSID();
			}
		}
		return this.selectedProjectId;
	}

	/**
	 * On the first call it takes the cluster's projects, narrows them to the active-status filter,
	 * and keeps only those whose id passes the privilege check for 149. Later calls return the
	 * cached list even if the cluster has changed. Because _projects is assigned before the try, a
	 * WebObjectsException leaves the empty or partly filled list cached when it is rethrown as
	 * WebAppException.
	 */
	public SimpleList getProjects() throws WebAppException {
		if (this._projects == null) {
			this._projects = new SimpleListObj();
			WebProjectSource projectSource = getWebObjectsFactory().getProjectSource();
			WebProjectInstances projects = null;
			try {
				projects = projectSource.getProjectsInCluster();

				if (projects != null) {
					WebProjectInstances availproj = projects.find(WebProjectInstances.STATUS_ACTIVE_EXECIDLE);
					for (int i = 0; i < availproj.size(); i++) {
						WebProjectInstance proj = availproj.get(i);
						if (projectSource.checkPrivilege(proj.getProjectDSSID(), 149)) {
							this._projects.add(proj);
						}
					}
				}

			} catch (WebObjectsException e) {
				throw new WebAppException(e);
			}
		}

		// Callers get the shared cached list, so it is locked against changes before it is
		// returned.
		this._projects.setReadOnly(true);
		return this._projects;
	}

	/**
	 * A null id is ignored, so the selection can be changed here but not cleared; passing an equal
	 * id changes nothing.
	 */
	public void setSelectedProjectId(String projectId) {
		if ((projectId != null) && (!projectId.equals(this.selectedProjectId)))
			this.selectedProjectId = projectId;
	}

	/**
	 * Creates the browser child if needed before the superclass pass, then rebuilds the selection;
	 * the bean that is returned is not kept.
	 */
	public void doCollectData() {
		getUserEntitiesBrowserBean();
		super.doCollectData();
		collectSelectedItems();
	}

	public UserEntitiesBean getSelectedItems() {
		return collectSelectedItems();
	}

	/**
	 * Never returns null. A WebBeanException, such as having no permitted project, or a missing
	 * target role both yield a new empty UserEntitiesBean.
	 */
	private UserEntitiesBean collectSelectedItems() {
		UserEntitiesBean items = null;
		try {
			items = doCollectSelectedItems();
		} catch (WebBeanException e) {

		}
		if (items == null) {
			items = createNewUserEntitiesBean();
		}
		return items;
	}

	private UserEntitiesBean createNewUserEntitiesBean() {
		UserEntitiesBean bean = (UserEntitiesBean) BeanFactory.getInstance().newBean("UserEntitiesBean");
		bean.setSessionInfo(getSessionInfo());
		return bean;
	}

	private WebSessionInfo getSessionInfo() {
		return getAppContext().getAppSessionManager().getActiveSession();
	}

	/**
	 * Only a target that is a SecurityRoleBean is cached. Any other target gives null, and that
	 * makes the membership operations do nothing.
	 */
	private SecurityRoleBean getTargetSecurityRoleBean() {

		if (this._targetBean == null) {
			WebComponent component = getTargetBean();
			if ((component instanceof SecurityRoleBean)) {
				this._targetBean = ((SecurityRoleBean) component);
			}
		}
		return this._targetBean;
	}

	private WebSecurityRoleUsers getSecurityRoleUsers() {
		if (this.securityRoleUsers == null) {
			SecurityRoleBean snapshotBean = getTargetSecurityRoleBean();
			if (snapshotBean != null) {
				this.securityRoleUsers = snapshotBean.getSecurityRole().getSecurityRoleUsers();
			}
		}
		return this.securityRoleUsers;
	}

	/**
	 * Scans the permitted project list for the given id; if the list is empty it returns null.
	 */
	private WebProjectInstance getProjectById(String selectedProjectId) throws WebAppException {
		WebProjectInstance prjInstance = null;
		SimpleList prjInstances = getProjects();
		for (int i = 0; i < prjInstances.size(); i++) {
			prjInstance = (WebProjectInstance) prjInstances.item(i);
			if (prjInstance.getProjectDSSID().equals(selectedProjectId)) {
				break;
			}
		}
		return prjInstance;
	}

	/**
	 * Fetches the selected project as a WebProject only when the permitted list has an entry. Both
	 * kinds of lookup failure are wrapped in WebBeanException. A null project, for example when no
	 * project passes the privilege check, is logged and thrown, so callers never receive null.
	 */
	private WebProject getProject() throws WebBeanException {
		WebProjectInstance prjInstance = null;
		WebProject project = null;
		try {
			prjInstance = getProjectById(getSelectedProjectId());
			if (prjInstance != null) {
				project = (WebProject) getWebObjectsFactory().getObjectSource().getObject(getSelectedProjectId(), 32,
						false);
			}
		} catch (WebAppException e) {
			throw new WebBeanException(e);
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
		if (project == null) {
			WebBeanException webB = new WebBeanException(
					"Cannot modify the users associated with this security role because there are no projects with required privileges.");
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getProject", "Null project", webB);
			throw webB;
		}
		return project;
	}

	/**
	 * Adds the user to the role on the server for the selected project first, and only after that
	 * to the collected items. If there is no role users object, nothing happens.
	 */
	void addItem(UserEntityBean itemToAdd) throws WebBeanException {
		this.securityRoleUsers = getSecurityRoleUsers();
		UserEntitiesBean userItems = getSelectedItems();

		if (this.securityRoleUsers != null) {
			try {
				WebProject project = getProject();

				if (project != null) {
					this.securityRoleUsers.addUser(project, itemToAdd.getUserEntityObject());
					userItems.add(itemToAdd);
				}
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}

		}

	}

	/**
	 * Removes every user of the role for the selected project on the server, then empties the
	 * collected items.
	 */
	void clearItems() throws WebBeanException {
		UserEntitiesBean userItemsToClear = getSelectedItems();
		this.securityRoleUsers = getSecurityRoleUsers();

		if (this.securityRoleUsers != null) {
			try {
				WebProject project = getProject();
				if (project != null) {
					this.securityRoleUsers.removeAllUsers(project);
					userItemsToClear.clear();
				}

			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}

		}

	}

	/**
	 * Removes one user from the role on the server for the selected project.
	 */
	void removeItem(UserEntityBean itemToRemove) throws WebBeanException {
		UserEntitiesBean userItems = getSelectedItems();
		this.securityRoleUsers = getSecurityRoleUsers();

		if (this.securityRoleUsers != null) {
			try {
				WebProject project = getProject();
				if (project != null) {
					this.securityRoleUsers.removeUser(project, itemToRemove.getUserEntityObject());
					userItems.clear();
				}

			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}

		}

	}

	/**
	 * Returns null when there is no security role target or no role users object; otherwise it
	 * lists the role's users for the selected project. When no project is available getProject
	 * throws, and collectSelectedItems turns that into an empty bean.
	 */
	protected UserEntitiesBean doCollectSelectedItems() throws WebBeanException {
		SecurityRoleBean snapshotBean = getTargetSecurityRoleBean();
		UserEntitiesBean userItems = null;
		if (snapshotBean != null) {
			this.securityRoleUsers = getSecurityRoleUsers();
			if (this.securityRoleUsers != null)

			{
				try {
					WebProject project = getProject();
					if (project != null) {
						WebUserEntity[] userEntities = this.securityRoleUsers.getUsers(project);
						userItems = populateUserEntitiesFromArray(userEntities);
					}
				} catch (WebObjectsException e) {
					throw new WebBeanException(e);
				}
			}
		}
		return userItems;
	}

	/**
	 * Wraps each entity in a new UserGroupBean or UserBean, chosen by its group flag, carrying
	 * only the object id and the active session. A null array gives an empty bean.
	 */
	private UserEntitiesBean populateUserEntitiesFromArray(WebUserEntity[] userEntities) throws WebBeanException {
		UserEntitiesBean userItems = createNewUserEntitiesBean();
		if (userEntities != null) {
			for (int i = 0; i < userEntities.length; i++) {
				WebUserEntity userEntity = userEntities[i];
				UserEntityBean userEntityBean = null;
				if (userEntity.isGroup()) {
					userEntityBean = (UserEntityBean) BeanFactory.getInstance().newBean("UserGroupBean");

				} else {
					userEntityBean = (UserEntityBean) BeanFactory.getInstance().newBean("UserBean");
				}
				userEntityBean.setObjectID(userEntity.getID());
				userEntityBean.setSessionInfo(getSessionInfo());

				userItems.add(userEntityBean);
			}

		}
		return userItems;
	}

	/**
	 * Flat state holds only the selected project id, after the superclass fields. A null
	 * serializer means the state is being loaded, so the next token is read into the id.
	 */
	protected void doFlatState(FlatStateSerializer serializer, int howMuchState, FlatStateTokenizer tokenizer) 
	{
		super.doFlatState(serializer,howMuchState,tokenizer);
		boolean isSaving = (serializer != null);
		if (isSaving) 
		{
			if (this.selectedProjectId != null)
			{
				serializer.addStr(this.selectedProjectId);
			}
		} else
		{
			this.selectedProjectId = tokenizer.nextStr();
		}

	}

	/**
	 * Accepts only howMuchState 1 or 2. A value of 0 is rejected as unsupported and any other
	 * value as illegal, and each is logged before it is thrown. Writes a single SRUserSelectorBean
	 * element with the selected project as an attribute.
	 */
	protected void saveXMLState(XMLStateSerializer serializer, int howMuchState) 
	{
	    if ( howMuchState == 0 )
	    {
	      UnsupportedOperationException e = new UnsupportedOperationException( "Search Bean does not support this method for howMuchState = " + howMuchState );
	      Log.logger.logp(Level.WARNING, CLASS_NAME, "saveXMLState", "EXCEPTION", e);
	      throw e;
	    }
	    if ( (howMuchState != 1) && (howMuchState != 2) )
	    {
	      IllegalArgumentException e = new IllegalArgumentException( "Input parameter for howMuchState should be a value in EnumWebPersistableState." );
	      Log.logger.logp(Level.WARNING, CLASS_NAME, "saveXMLState", "EXCEPTION", e);
	      throw e;
	    }

	    serializer.addChild("SRUserSelectorBean");

	    serializer.addAttribute("selectedProject", this.selectedProjectId);

	    serializer.closeElement();
	  }

	protected AbstractHandler getStateHandler() 
	{
		return new StateHandler();
	}

	class StateHandler extends AbstractHandler 
	{
		StateHandler() 
		{

		}

		protected void doStartElement(String pUri, String pLocalName, String pQName, AttributesXt pAtts)
				throws Exception 
		{
			// Only the element at depth 1 is read, matching the single element that saveXMLState
			// writes.
			if ((depth == 1) && ("SRUserSelectorBean".equals(pLocalName))) 
			{
				selectedProjectId = pAtts.getStrValue("selectedProject");
			}
		}

		protected void doEndElement(String pUri, String pLocalName, String pQName) throws Exception
		{

		}
	}
}

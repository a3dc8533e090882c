package com.ralrerix.web.objects;

import com.ralrerix.utils.DeltaProperties;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.users.WebEditablePrivileges;
import com.ralrerix.web.objects.admin.users.WebLDAPLoginInfo;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebPrivileges;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;
import com.ralrerix.web.objects.admin.users.WebSimpleSecurityPluginLoginInfo;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserGroup;
import com.ralrerix.web.objects.admin.users.WebUserList;
import com.ralrerix.web.objects.admin.users.WebUserSecurityFilters;
import com.ralrerix.web.objects.admin.users.WebUserSecurityRoles;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The <code>WebUserEntity</code> class is the class from which both the <code>WebUserGroup</code>
 * and the <code>WebUser</code> classes extend. It is abstract and thus cannot be directly
 * instantiated. It encapsulates all properties that are common to both of the extending classes.
 */

abstract class WebUserEntityImpl
    extends WebObjectInfoImpl
    implements WebUserEntity
{

	private WebLocalPrivilegesImpl localPrivileges =
	    new WebLocalPrivilegesImpl(factory, this);
	private ParentsList parents = new ParentsList();
	private Map<String, WebUserGroup> ancestors = null;
	private WebUserSecurityFiltersImpl filters =
	    new WebUserSecurityFiltersImpl(factory, this);
	private WebUserSecurityRolesImpl roles;
	private WebPrivilegesImpl inheritedPrivileges;
	private WebPrivilegeCategories privilegeCategories;
	private WebSimpleSecurityPluginLoginInfo simpleSecurityPluginLoginInfo;
	private WebLDAPLoginInfo ldapLoginInfo;
	private String simpleSecurityPluginUid;

	DeltaProperties mainProps = new DeltaProperties();
	static final String TAG_WLOGIN = "wlogin";
	static final String TAG_USER_WAREHOUSE_UNLOCKPHRASE =
	    "user_warehouse_password";

	private boolean isUserXMLModified;

	DeltaProperties uProps = new DeltaProperties();

	static final String ATT_IS_NEW = "isNew";
	static final String ATT_COPY_ID = "copyID";

	// Everyone is a special case. It is cached so it only has to be looked
	// up and populated once.
	private WebUserEntity USER_GROUP_EVERYONE;

	private WebLinkItems _aqLinkItems = null;
	private boolean _isAQModified = false;
	private static final String QUOTA_PROP = "Quota Properties";
	
	WebUserDelta delta = new WebUserDelta(this);

	private static final String CLASSNAME =
	    "com.ralrerix.web.objects.WebUserEntityImpl";

	private boolean includeParents;
	private List<EnumUserGroupSourceType> sourceType = null;

    /**
     * Parent list that keeps the inherited privilege list in sync when a
     * parent is added or removed.
     */
	private class ParentsList
	    extends UpdatableUserListImpl
	{
		ParentsList()
		{
			super(WebUserEntityImpl.this);
		}

		void addLazyDeltas(WebUserDelta delta)
		{
			delta.addParentsDelta(newEntries);
			delta.removedParentsDelta(removedEntries);
		}

		/**
		 * The parent is added to the list first and then its privileges are merged into
		 * inheritedPrivileges. The merge is a no-op when the full list has not been built yet.
		 */
		public void add(WebUserEntity user)
		{
			super.add(user);
			addParentPrivileges(user);
		}

		public void remove(WebUserEntity user)
		{
			super.remove(user);
			removeParentPrivileges(user);
		}

		public void clear()
		{
			// Each removal goes through remove() rather than clearing the backing list, so
			// removeParentPrivileges runs for every parent and the cached full privilege list
			// stays consistent. The loop always takes index 0 because remove shrinks entries until
			// it is empty.
			while (entries.size() > 0)
			{
				remove((WebUserEntity) entries.get(0));
			}
		}
	}

	/**
	 * Default constructor for a user or group entity object.
	 * 
	 * @param factory
	 *            A <code>WebObjectsFactory</code> object associated with this
	 *            session.
	 */
	WebUserEntityImpl(WebObjectsFactory factory, int subType)
	{
		super(factory, 34);
		super.setSubType(subType);
		mainProps.initialize(ATT_IS_NEW, false);
	}

	/**
	 * Default constructor for a user or group entity object.
	 * 
	 * @param factory
	 *            A <code>WebObjectsFactory</code> object associated with this
	 *            session.
	 */
	WebUserEntityImpl(WebObjectsFactory factory, String dssID, int subType)
	{
		super(factory, dssID, 34, subType);
	}

	public boolean isGroup()
	{
		// Subtype 8705 identifies a group. Any other subtype is treated as a user.
		return (this.getSubType() == 8705);
	}

	/**
	 * Get the <code>WebUserSecurityFilters</code> for this object. The
	 * <code>WebUserSecurityFilters</code> holds the security filters of this
	 * object. It is populated on first access unless the user is new or copied.
	 * 
	 * @return a <code>WebUserSecurityFilters</code> object with the security
	 *         filters of this object.
	 */
	public WebUserSecurityFilters getSecurityFilters()
	    throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getSecurityFilters", "ENTRY");
		}
		WebUserSecurityFilters returned = null;
		try
		{
			// populate the object
			if (!isNewUser() && !isCopiedUser())
			{
				if (!filters.isPopulated())
				{
					filters.populate();
				}
			}
			returned = filters;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE,
				    CLASSNAME,
				    "getSecurityFilters",
				    "RETURN",
				    returned);
			}
		}
		// The same filters object is returned whether or not it was populated. New and copied
		// users get it unpopulated.
		return filters;
	}

	/**
	 * This method is access to the local privileges for this object. The
	 * WebEditablePrivileges object has method to remove and add privileges.
	 * 
	 * @see WebEditablePrivileges#grant(int)
	 * @see WebEditablePrivileges#revoke(int)
	 * 
	 * @return WebEditablePrivileges object contains the list of local
	 *         privileges assigned to this object.
	 */
	public WebEditablePrivileges getLocalPrivileges()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE,
			    CLASSNAME,
			    "getLocalPrivileges",
			    "Property value",
			    localPrivileges);
		}
		return localPrivileges;
	}

	/**
	 * Retrieves the full name of the user or group.
	 * 
	 * @return The full name of the user or group.
	 */
	public String getFullName()
	{
		return mainProps.get("user_full_name");
	}

	/**
	 * Set the full name of the user or group. The name of the object is set
	 * to the same value.
	 * 
	 * @param fullName
	 *            the full name of the user or group.
	 */
	public void setFullName(String fullName)
	{
		// Empty or null names are rejected. The object's name is always set to the same value as
		// the full name.
		if (StringUtils.isEmpty(fullName))
		{
			throw new MSTRUncheckedException(ErrorMsgLib.getAndFormatString(
			    -2147216984),
			    -2147216984);
		}
		setFullNameImpl(fullName);
		setNameImpl(fullName);
	}

	void setFullNameImpl(String fullName)
	{
		mainProps.set("user_full_name", fullName);
	}

	/**
	 * The Everyone group is fetched once per entity with a block size of 0, so it is fully loaded,
	 * and is then cached. On a WebObjectsException the failure is logged and the method returns
	 * null, leaving the field null so that the next call retries.
	 */
	private WebUserEntity getEveryOneGroup()
	{
		try
		{
			if (USER_GROUP_EVERYONE == null)
			{
				USER_GROUP_EVERYONE =
				    factory.getObjectSource().getUserServicesSource().getNamedUser(2);
				// full load 
				 ((WebUserGroupImpl)USER_GROUP_EVERYONE).setBlockSize(0);
				USER_GROUP_EVERYONE.populate();
							
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING,
			    "com.ralrerix.web.objects.WebUserEntityImpl",
			    "getEveryOneGroup",
			    "Unable to get the everyone user",
			    e);
		}
		return USER_GROUP_EVERYONE;
	}

	/**
	 * Retrieves the parent or parents of this user or group. The groups in this
	 * list are the actual parent(s) and not for example, the grandparent of an
	 * object. A new user without parents gets the Everyone group as parent.
	 * 
	 * @return An <code>WebUserList</code> object containing the parent or
	 *         parents of this user or group.
	 */
	public WebUserList getParents()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE,
			    CLASSNAME,
			    "getParents",
			    "Property value",
			    parents);
		}
		// A new user, never a group, that has no parents gets the Everyone group as its single
		// parent the first time the list is read. If the Everyone lookup failed, getEveryOneGroup
		// returns null and null is added.
		if (isNewUser() && !isGroup() && parents.size() == 0)
		{
			parents.add((WebUserEntity) getEveryOneGroup());
		}
		return parents;
	}

	/**
	 * Sets the origin types of the group members.
	 * 
	 * @param sourceType
	 *            List of type enum <code>EnumUserGroupSourceType</code>.
	 */
	public void setSourceType(List<EnumUserGroupSourceType> sourceType)
	{
		this.sourceType = sourceType;
	}

	/**
	 * Return the sourceType attribute set to the user
	 */
	public List<EnumUserGroupSourceType> getSourceType()
	{
		return this.sourceType;
	}

	/**
	 * Sets whether changed parents are written to the user XML body when not
	 * building state.
	 */
	void setIncludeParents(boolean included)
	{
		this.includeParents = included;
	}

	/**
	 * Retrieves all the privileges of this object: the local privileges
	 * combined with those inherited from parents and security roles.
	 * 
	 * @return <code>WebPrivileges</code>The list of all privileges.
	 */

	public WebPrivileges getAllPrivileges()
	    throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getAllPrivileges", "ENTRY");
		}
		try
		{
			// The full privilege list is built once and cached. For an existing user it is
			// populated from the server. Local, parent and role changes that were made before this
			// first call are then replayed, because the incremental hooks (fixFullPrivileges,
			// addParentPrivileges, addRolePrivileges) do nothing while inheritedPrivileges is
			// null.
			if (inheritedPrivileges == null)
			{
				WebPrivilegesImpl temp =
				    new WebPrivilegesImpl(factory, this);
				// New and copied users have nothing on the server yet, so their full list starts
				// empty and is filled only from the pending edits below.
				if (!isNewUser() && !isCopiedUser())
				{
					temp.populateFullPrivileges(null);
				}
				inheritedPrivileges = temp;
				if (localPrivileges != null && localPrivileges.isModified())
				{
					inheritedPrivileges.fixLocalPrivileges(localPrivileges);
				}
				if (parents.hasDelta())
				{
					inheritedPrivileges.fixFullPrivilegesForParents();
				}
				if (roles != null && roles.modified)
				{
					inheritedPrivileges.fixFullPrivilegesForRoles();
				}
			}
			return inheritedPrivileges;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE,
				    CLASSNAME,
				    "getAllPrivileges",
				    "RETURN",
				    inheritedPrivileges);
			}
		}
	}

	/**
	 * Returns the licensing privileges for the current user, including those
	 * granted by security roles.
	 * 
	 * @see #getAllPrivileges()
	 * @return the licensing privileges of the user
	 */

	WebPrivileges getPrivilegesForLicensing()
	    throws WebObjectsException
	{
		return getPrivilegesForLicensing(false);
	}

	/**
	 * Returns the licensing privileges for the current user, freshly
	 * populated on every call.
	 * 
	 * @param ignoreUserSecRole
	 *            if true, role granted privileges are ignored
	 * @see #getAllPrivileges()
	 * @return the licensing privileges of the user
	 */
	WebPrivileges getPrivilegesForLicensing(boolean ignoreUserSecRole)
	    throws WebObjectsException
	{
		WebPrivilegesImpl temp =
		    new WebPrivilegesImpl(factory, this);
		temp.populateLicensingPrivileges(ignoreUserSecRole);
		return temp;
	}

	/**
	 * This method will return all the projects over which this user has access,
	 * directly or through its ancestor groups.
	 * 
	 * @return A WebProject[] pointing to the projects that this user can log
	 *         into
	 * @see WebProject
	 * @throws WebObjectsException
	 */
	public WebProject[] getAccessibleProjects()
	    throws WebObjectsException
	{

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE,
			    CLASSNAME,
			    "getAccessibleProjects",
			    "ENTRY");
		}
		WebProject[] returned = null;
		try
		{
			// get the parents
			Map ancestors = getAncestorUsers();
			// build the list
			WebObjectInfo[] objs =
			    new WebObjectInfo[ancestors.size() + 1];
			ancestors.values().toArray(objs);
			objs[ancestors.size()] = this;
			List<WebProject> list = new ArrayList<WebProject>();
			// use the security role link cache to get a list of keys
			WebLinkItems secRoleLinkItems =
			    WebLinkCaches.getInstance().getSecurityRoleLinkCache().getItems(objs,
			        factory.getIServerSession());
			for (int x = 0; x < secRoleLinkItems.size(); x++)
			{
				WebLinkItem item = secRoleLinkItems.get(x);
				// items that fail to resolve are skipped
				try
				{
					String exists =
					    item.getPropertySets().get(0).findItemByName("Exists").getValue();
					// A link counts only when its "Exists" value is non-null and not "0". A
					// project reached through several links is added only once.
					if (exists != null && !"0".equals(exists))
					{
						// the link exists, keep its project once
						WebProject key = (WebProject) item.getKeys().item(0);
						if (!list.contains(key))
						{
							list.add(key);
						}
					}
				}
				catch (Exception shouldNeverHappen)
				{
					continue;
				}
			}
			returned = list.toArray(new WebProject[list.size()]);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE,
				    CLASSNAME,
				    "getAccessibleProjects",
				    "RETURN",
				    returned);
			}
		}
		return returned;
	}

	/**
	 * @return an <code>WebLDAPLoginInfo</code> object that can be used to
	 *         access the LDAP login information
	 */

	public WebLDAPLoginInfo getLDAPLoginInfo()
	{
		if (ldapLoginInfo == null)
		{
			ldapLoginInfo = new WebLDAPLoginInfoImpl(this);
		}

		return ldapLoginInfo;
	}

	/**
	 * Returns the related PrivilegeCategories object.
	 * 
	 * @throws WebObjectsException
	 * @see WebPrivilegeCategories
	 * @return the related PrivilegeCategories object.
	 */
	WebPrivilegeCategories getPrivilegeCategories()
	    throws WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE,
			    CLASSNAME,
			    "getPrivilegeCategories",
			    "ENTRY");
		}
		try
		{
			if (privilegeCategories == null)
			{
				// Check if the Privilege Configuration file is loaded.
				PrivilegeCategoryLoader instance =
				    PrivilegeCategoryLoaderImpl.getInstance();
				// When no privilege configuration file is loaded, a single category of type 0 is
				// built that holds every privilege of the user. If those privileges cannot be
				// read, the category's privilege array stays null.
				if (instance.isPrivilegeConfigFileLoaded())
				{
					privilegeCategories =
					    new WebPrivilegeCategoriesImpl(factory,
					        this,
					        instance.getCategoryTypes(),
					        instance.getCategoryPrivileges(),
					        instance.getCategoryNameKeys(),
					        instance.getResourceName());
				}
				else
				{
					// Get all the privileges to create the default category.
					int[][] arrCategoryPrivileges = new int[1][];
					try
					{
						WebPrivileges privList = getAllPrivileges();
						int[] categoryPrivileges =
						    new int[privList.size()];
						for (int index = 0; index < privList.size(); index++)
						{
							categoryPrivileges[index] = privList.get(index).getType();
						}
						arrCategoryPrivileges[0] = categoryPrivileges;
					}
					catch (WebObjectsException we)
					{
						Log.logger.logp(Level.WARNING,
						    CLASSNAME,
						    "getPrivilegeCategories",
						    "Unable to get privileges for user: "
						        + getFullName(),
						    we);
					}
					privilegeCategories =
					    new WebPrivilegeCategoriesImpl(factory,
					        this,
					        new int[] { 0 },
					        arrCategoryPrivileges,
					        null,
					        null);
				}
			}
			return privilegeCategories;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE,
				    CLASSNAME,
				    "getPrivilegeCategories",
				    "RETURN",
				    privilegeCategories);
			}
		}
	}

	public boolean hasInheritedSecurityRoles(WebProject project)
	    throws WebObjectsException
	{
		WebLinkItems items = getInheritedWebLinkItemsForSecurityRole(project, true);
		return !items.isEmpty();
	}

	protected WebLinkItems getInheritedWebLinkItemsForSecurityRole(WebProject project, boolean self)
	    throws WebObjectsException
	{
		WebLinkImpl extLink = WebLinkCaches.getInstance().getSecurityRoleLinkCache().getLink(factory.getIServerSession());
		WebLinkItems items = getInheritedWebLinkItems(extLink, project, self);
		return items;
	}

	protected WebLinkItems getInheritedWebLinkItemsForSecurityFilter(WebProject project, boolean self)
	    throws WebObjectsException
	{
		WebLinkImpl extLink =
			WebLinkCaches.getInstance().getSecurityFilterLinkCache().getLink(factory.getIServerSession());
		WebLinkItems items = getInheritedWebLinkItems(extLink, project, self);
		return items;
	}

	private WebLinkItems getInheritedWebLinkItems(WebLinkImpl extLink, 
			WebProject project, boolean self)
			throws WebObjectsException
	{
		// load the parents
		Map ancestors = getAncestorUsers();
		List<WebObjectInfo> keys = new ArrayList<WebObjectInfo>();
		keys.addAll(ancestors.values());
		if (self)
		{
			keys.add(this);
		}
		// With no ancestors and self excluded there is nothing to look up, so an empty item list
		// is returned. In that case the project is never appended as a key.
		if (keys.isEmpty())
		{
			return new WebLinkItemsImpl(extLink, factory);
		}
		// add the project to the list
		keys.add(project);
		WebObjectInfo[] first = new WebObjectInfo[keys.size()];
		keys.toArray(first);
		WebLinkItems items =
				extLink.getLinkItems(first, factory);
		return items;
	}
	/**
	 * Returns an array of WebUserGroup objects that point to the ancestors of
	 * this user.
	 * 
	 * @return An array of WebUserGroup objects that point to the ancestors of
	 *         this user, which may include the built in group "Everyone".
	 * @throws WebObjectsException
	 */
	public WebUserGroup[] getAncestorGroups()
	    throws WebObjectsException
	{
		Map ancestorMap = getAncestorUsers();
		// some part of the code may have added the everyone group as the parent
		// of this user,
		// so we must do our own thing and add this group if it isn't already
		// there
		int count = ancestorMap.size();
		boolean includeEveryoneGroup = false;
		WebUserEntity everyone = getEveryOneGroup();
		if (everyone != null)
		{
			includeEveryoneGroup =
			    !ancestorMap.containsKey(everyone.getID());
			if (includeEveryoneGroup)
			{
				count++;
			}
		}
		WebUserGroup[] ansceters =
		    (WebUserGroup[]) ancestorMap.values().toArray(new WebUserGroup[count]);
		if (includeEveryoneGroup)
		{
			ansceters[count - 1] = (WebUserGroup) getEveryOneGroup();
		}
		return ansceters;
	}

	/**
	 * Ancestors are computed once and cached. The map is keyed by ID so that each group appears
	 * once, and a LinkedHashMap keeps insertion order, which puts direct parents first for new
	 * users. The cache is never invalidated here, so parents changed after the first call are not
	 * reflected in it.
	 */
	Map<String,WebUserGroup> getAncestorUsers()
	    throws WebObjectsException
	{
		if (ancestors == null)
		{
			ancestors = new LinkedHashMap<String,WebUserGroup>(parents.size());
			WebObjectSource source = factory.getObjectSource();
			WebSearch search = source.getNewSearchObject();
			search.setSearchFlags(128);
			search.setSearchRoot(source.getFolderID(79));
			search.setDomain(4);
			search.types().add(34);
			search.setAsync(false);

			// A new user does not exist on the server yet, so it cannot be the target of the
			// search. Its direct parents are therefore added to the map and used as the search
			// targets instead. An existing user is searched directly.
			if (isNew())
			{
				Enumeration enumer = parents.elements();
				while (enumer.hasMoreElements())
				{
					WebUserGroup user =
					    (WebUserGroup) parents.nextImpl(enumer);
					ancestors.put(user.getID(), user);
					search.usedBy().add(user);
				}
			}
			else
			{
				search.usedBy().add(this);
			}
			search.submit();
			WebFolder folder = search.getResults();
			search.purge();
			for (int i = 0; i < folder.size(); i++)
			{
				WebUserEntity u = (WebUserEntity) folder.get(i);
				// Only results that are groups are kept. Any plain users the search returns are
				// dropped.
				if (u.isGroup())
				{
					ancestors.put(u.getID(), (WebUserGroup) u);
				}
			}
		}
		return ancestors;
	}

	boolean isCopyDistinguished()
	{	
		return mainProps.isModified("user_full_name");
	}

	/**
	 * Returns the role assignments for this user to projects.
	 * 
	 * @see WebSecurityRole
	 * @return the role assignments for this user to projects.
	 * @throws WebObjectsException
	 */
	public WebUserSecurityRoles getSecurityRoles()
	    throws WebObjectsException
	{
		if (roles == null)
		{
			roles =
			    new WebUserSecurityRolesImpl(this,factory);
		}
		return roles;
	}

	boolean hasInheritedPrivilegeList()
	{
		return (inheritedPrivileges != null);
	}

	void fixFullPrivileges(int type, boolean delete)
	{
		if (inheritedPrivileges != null)
		{
			if (delete)
			{
				inheritedPrivileges.removeLocalPrivilege(type);
			}
			else
			{
				inheritedPrivileges.addLocalPrivilege(type);
			}
		}
	}



	void clearFullLocalPrivileges()
	{
		if (inheritedPrivileges != null)
		{
			inheritedPrivileges.clearLocalPrivileges();
		}
	}

	void flushFullUserPrivileges()
	{
		if (inheritedPrivileges != null)
		{
			inheritedPrivileges.setIsStale(true);
		}
	}

	void setIsNew(boolean isNew)
	{
		super.setIsNew(isNew);
		if (isNew)
		{
			setIsNewUser();
		}
	}

	boolean isNewUser()
	{
		return mainProps.getBoolean(ATT_IS_NEW);
	}

	void setIsNewUser()
	{
		mainProps.set(ATT_IS_NEW, true);
		super.setIsNew(true);
	}

	boolean isCopiedUser()
	{
		// A user counts as copied only while a non-empty copy ID is stored in uProps.
		return StringUtils.isNotEmpty(uProps.get(ATT_COPY_ID));
	}

	String getCopyID()
	{
		return uProps.get(ATT_COPY_ID);
	}

	boolean isUserXMLModified()
	{
		return isUserXMLModified || uProps.isModified() || isBodyDirty()
		    || isMainPropsUserModified();
	}

	/**
	 * The ATT_IS_NEW flag alone does not count as a modification of the user XML. Any other
	 * modified key, or a second modified key, does.
	 */
	private boolean isMainPropsUserModified()
	{
		if (mainProps.isModified())
		{
			Set modKeys = mainProps.getModifiedKeys();
			if (modKeys.size() == 1)
			{
				return !modKeys.contains(ATT_IS_NEW);
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	void setUserXMLModified(boolean modified)
	{
		isUserXMLModified = modified;
		super.setBodyDirty(modified);
	}

	// needed to build deltas for Delta Appliers
	WebUserDelta getDelta()
	{
		return delta;
	}

	String getLDAPDN()
	{
		return mainProps.get("ldap");
	}

	void setLDAPDN(String dn)
	{
		mainProps.set("ldap", dn);
	}

	/**
	 * The copy is marked as modified and receives this entity's ID as its copy ID, so that it
	 * saves as a copy. Parents are added through addInternal, which skips the privilege hooks.
	 * Roles are re-added and then modified is reset, so copied roles do not count as a user edit;
	 * they are still saved because toSaveRole also checks isCopiedUser. A role lookup failure is
	 * only logged, which leaves the copy with partial roles.
	 */
	void copyInto(WebUserEntityImpl other)
	{
		other.setSubType(this.getSubType());
		other.isUserXMLModified = true;
		/*
		 * get the deltas so they exist on the next save
		 */
		this.delta.copyInto(other.getDelta());
		other.mainProps = (DeltaProperties) this.mainProps.clone();
		/*
		 * copy the parents
		 */
		if (this.parents != null)
		{
			other.parents = other.new ParentsList();
			Enumeration enumer = this.parents.elements();
			while (enumer.hasMoreElements())
			{
				other.parents.addInternal(this.parents.nextImpl(enumer));
			}
		}
		/*
		 * copy local privileges
		 */
		for (int i = 0; i < this.localPrivileges.size(); i++)
		{
			other.localPrivileges.grant(this.localPrivileges.get(i).getType());
		}
		other.uProps = (DeltaProperties) this.uProps.clone();
		other.uProps.set(ATT_COPY_ID, this.getID());
		try
		{
			other.roles =
			    new WebUserSecurityRolesImpl(other,
			        factory);
			WebProject[] projects =
			    this.getSecurityRoles().getKeys();
			for (int i = 0; i < projects.length; i++)
			{
				WebSecurityRole[] roles =
				    this.roles.getRoles(projects[i]);
				for (int j = 0; j < roles.length; j++)
				{
					other.roles.addRole(projects[i], roles[j]);
				}
			}
			other.roles.modified = false;
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING,
			    CLASSNAME,
			    "copyInto",
			    e.getMessage(),
			    e);
		}
	}

	void overrideDSSID(String sid)
	{
		super.overrideDSSID(sid);
		try
		{
			((WebUserSecurityRolesImpl) getSecurityRoles()).overrideDSSID(sid);
		}
		catch (WebObjectsException e)
		{
			// should never happen
		}
	}

	/**
	 * uProps modifications are persisted, then the new flag is cleared both locally and in the
	 * superclass.
	 */
	protected void clearNewOrCopy()
	{
		this.uProps.persistModifications();
		this.mainProps.set(ATT_IS_NEW, false);
		super.setIsNew(false);
	}

	private void addParentPrivileges(WebUserEntity parent)
	{
		try
		{
			if (inheritedPrivileges != null)
			{
				inheritedPrivileges.addParentPrivileges(parent);
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING,
			    CLASSNAME,
			    "addParentPrivileges",
			    "unable to correctly fix the full privilege list",
			    e);
		}
	}

	private void removeParentPrivileges(WebUserEntity parent)
	{
		try
		{
			if (inheritedPrivileges != null)
			{
				inheritedPrivileges.removeParentPrivileges(parent);
			}
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING,
			    CLASSNAME,
			    "removeParentPrivileges",
			    "unable to correctly fix the full privilege list",
			    e);
		}
	}

	void addRolePrivileges(WebSecurityRole role, WebProject project)
	{
		if (inheritedPrivileges != null)
		{
			try
			{
				inheritedPrivileges.addSecurityRolePrivileges(role, project);
			}
			catch (WebObjectsException e)
			{
				Log.logger.logp(Level.WARNING,
				    CLASSNAME,
				    "addRolePrivileges",
				    "unable to correctly fix the full privilege list",
				    e);
			}
		}
	}

	void removeRolePrivileges(WebSecurityRole role, WebProject project)
	{
		if (inheritedPrivileges != null)
		{
			inheritedPrivileges.removeSecurityRolePrivileges(role, project);
		}
	}

	// /// State Handling
	private boolean buildingState = false;
	private int howMuchState = 0;

	/**
	 * Answer true if we are building this user's state.
	 */
	boolean isBuildingState()
	{
		return buildingState;
	}

	/**
	 * Answer the howMuchState value passed to us in saveXMLState
	 */
	int howMuchState()
	{
		return this.howMuchState;
	}

	public void saveXMLState(StringBuffer xmlReturn, int howMuchState)
	    throws UnsupportedOperationException
	{

		buildingState = true;
		this.howMuchState = howMuchState;

		WebXMLBuilder builder = new WebXMLBuilder(xmlReturn);
		builder.addChild("state");

		builder.addAttribute("did", getID());
		builder.addAttribute("tp", getType());
		builder.addAttribute("stp", getSubType());

		try
		{
			// State XML is written for a full save (howMuchState 2), or for howMuchState 1 only
			// when something changed, the user is new or copied, or the self body is dirty.
			// Because && binds tighter than ||, the howMuchState 1 branch needs one of those
			// conditions, while 2 always writes. buildingState is true at this point, so the last
			// term reduces to isSelfBodyDirty().
			if (howMuchState == 2
			    || howMuchState == 1
			    && (isDirty() || isNewUser() || isCopiedUser() || isBuildingState()
			        && isSelfBodyDirty()))
			{
				super.buildXML(builder);
			}
		}
		finally
		{
			// Both flags are reset in finally so that a failure while building cannot leave the
			// entity in state-building mode. If the reset were skipped, later getXML calls would
			// take the state branches of buildUserXMLBody and buildUserOis.
			this.buildingState = false;
			this.howMuchState = 0;
			builder.closeElements("state", true);
		}
	}

	protected AbstractHandler getStateHandler()
	    throws UnsupportedOperationException
	{
		return new StateHandler();
	}

	public boolean restoreState(SAXSupport parser,
	                            String uri,
	                            String localname,
	                            String qname,
	                            Attributes attrs)
	{
		try
		{
			super.handleEmbeddedMi(parser);
		}
		catch (SAXException se)
		{
			return false;
		}
		return true;
	}

	/**
	 * Get the xml equivalent of this object. This represents the XML
	 * representation of this object.
	 * 
	 * @param ignoreDeltas
	 *            passed on to the XML builder
	 */
	public String getXML(boolean ignoreDeltas)
	{
		StringBuffer xml = null;
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getXML", "ENTRY", String.valueOf(ignoreDeltas));
		}
		
		try
		{
			WebXMLBuilder builder = new WebXMLBuilder(1024, ignoreDeltas);
			super.buildXML(builder);
			
			return builder.getBuffer().toString();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "getXML", xml);
			}			
		}
	}

	void handleBody(SAXSupport parser, String uri, AttributesXt attrs)
	    throws SAXException
	{

		if ("u".equals(uri))
		{
			handleUserAttributes(attrs);
			handleUserBody(parser, attrs.getBoolValue("isState"));
			setFullyPopulated(true);
			setPopulated(true);
		}
	}

	void handleUserAttributes(AttributesXt attrs)
	    throws SAXException
	{
		// A missing isNew or is_modified attribute is read as false. A missing uid leaves the
		// plugin uid null.
		mainProps.initialize(ATT_IS_NEW, "1".equals(attrs.getValue(
		    ATT_IS_NEW)));
		uProps.initialize(ATT_COPY_ID, attrs.getValue(ATT_COPY_ID));
		this.isUserXMLModified = "1".equals(attrs.getValue(
		    "is_modified"));
		this.simpleSecurityPluginUid = attrs.getStrValue("uid", null);
	}

    abstract void handleUserBody(SAXSupport parser,  boolean isState)
    		throws SAXException;

	void buildOis(WebXMLBuilder builder)
	{
		super.buildOis(builder);
		buildUserOis(builder);
	}

	void buildXMLBody(WebXMLBuilder builder)
	{
		builder.addChild("u");

		if (StringUtils.isNotEmpty(uProps.get(ATT_COPY_ID)))
		{
			builder.addAttribute(ATT_COPY_ID, uProps.get(ATT_COPY_ID));
		}
		builder.addBoolAttribute("isState", buildingState);

		// The user body is written when anything is modified, when the entity is fully populated,
		// when building state with a dirty self body, or when deltas are pending. Otherwise only
		// the empty "u" element with its attributes is emitted.
		if (isUserXMLModified() || isFullyPopulated() || buildingState
		    && isSelfBodyDirty() || hasDelta())
		{
			builder.addBoolAttribute("is_modified",
			    isUserXMLModified);
			buildUserXMLBody(builder);
		}
		builder.closeElements("u", true);
	}

	void buildUserOis(WebXMLBuilder builder)
	{
		parents.buildOis(builder);
		if (isBuildingState())
		{
			if ((this.howMuchState() == 2
			    || filters != null && filters.isModified())
			    && filters != null)
			{
				filters.buildOis(builder);
			}
			// save fullPrivileges
			if (((this.howMuchState() == 1) || (this.howMuchState() == 2))
			    && this.inheritedPrivileges != null)
			{
				inheritedPrivileges.buildOis(builder);
			}
			if (toSaveRole())
			{
				roles.buildOis(builder);
			}
		}
	}

	private boolean toSaveRole()
	{
		return roles != null  && 
				(this.howMuchState() == 2 || roles.modified || isCopiedUser()) ;
	}
	void buildUserXMLBody(WebXMLBuilder builder)
	{
		if (this.simpleSecurityPluginUid != null)
		{
			builder.addAttribute("uid", this.simpleSecurityPluginUid);
		}
		// save the full name
		if (!mainProps.getBoolean(ATT_IS_NEW)
		    && mainProps.isModified("user_full_name"))
		{
			builder.addChild("user_full_name");
			builder.addText(mainProps.get("user_full_name"));
			builder.closeElement();
		}

		// save local privileges
		if (localPrivileges.isModified() || buildingState)
		{
			localPrivileges.buildXMLBody(builder);
		}

		if (isBuildingState())
		{
			// save parentlist
			builder.addChild("parents");
			builder.addAttribute("cn", parents.size());
			parents.buildXMLBody(builder, true);
			builder.closeElements("parents", true);

			// save filters
			if ((howMuchState() == 2
			    || this.filters != null && filters.isModified())
			    && this.filters != null)
			{
				filters.buildXMLBody(builder);
			}
			// save roles
			if (toSaveRole())
			{
				roles.buildXMLBody(builder, howMuchState());
			}

			// save fullPrivileges
			if ((this.howMuchState() == 1)
			    && this.inheritedPrivileges != null)
			{
				builder.addChild("full_privileges");
				inheritedPrivileges.buildXMLBody(builder);
				builder.closeElement();
			}

			// save delta
			if (delta.isNotEmpty())
			{
				builder.addChild("deltas");
				builder.addText(delta.toString());
				builder.closeElement();
			}
		}
		else
		{
			if (mainProps.isModified("ldap"))
			{
				builder.addChild("ldap");
				builder.addAttribute("n",
				    mainProps.get("ldap"));
				builder.closeElement();
			}

			// Outside state building, parents are written only on request through
			// setIncludeParents, and only when the parent list changed.
			if (includeParents && parents.hasDelta())
			{
				builder.addChild("parents");
				builder.addAttribute("cn", parents.size());
				parents.buildXMLBody(builder, false);
				builder.closeElement();
			}
		}
	}

	boolean hasDelta()
	{
		return delta.isNotEmpty() || parents.hasDelta();
	}

    /**
     * Stored deltas come first, followed by a fresh delta built from the parents' pending
     * additions and removals, so the stored delta itself is not changed.
     */
    String getDeltaXml() 
    {
    	StringBuffer xml = new StringBuffer();
    	xml.append(delta.getBuffer());
    	WebUserDelta temp = new WebUserDelta(this);
    	addLazyDeltas(temp);
    	xml.append(temp.getBuffer());
    	return xml.toString(); 
    }
    

	void addLazyDeltas(WebUserDelta temp)
	{
		parents.addLazyDeltas(temp);
	}


	void clearDeltas()
	{
		delta.reset();
		parents.clearDeltas();
	}
	
	public boolean isDirty()
	{
		return super.isDirty() || isUserXMLModified() || hasDelta()
		    || roles != null && roles.modified;
	}

	public class StateHandler
	    extends AbstractHandler
	{
		protected void doStartElement(String uri,
		                              String localname,
		                              String qname,
		                              Attributes attrs)
		    throws Exception
		{
			// Only a "state" element at depth 1 is handed to the superclass embedded handler.
			// Everything else is ignored.
			if (super.depth == 1 && "state".equals(localname))
			{
				WebUserEntityImpl.super.handleEmbedded(parser);
			}
		}

		protected void doEndElement(String uri, String localname, String qname)
		    throws Exception
		{
			;
		}

	}

	abstract class UserHandler
	    extends AbstractHandler
	{

		UserHandler(SAXSupport parser, boolean isState)
		    throws SAXSupportException
		{
			super(parser);
			this.isState=isState;
		}
		boolean isState;

		protected void doStartElement(String uri,
		                              String localname,
		                              String qname,
		                              AttributesXt attrs)
		    throws SAXException
		{
			if (super.depth == 1)
			{
				if (localname.equals("parents"))
				{
					parents.handleUserList(parser, this.isState);
				}
				else if (localname.equals("privileges"))
				{
					// The modified flag from the XML is restored before the privileges are parsed,
					// so a restored edit is still saved later.
					if ("1".equals(attrs.getValue("modified")))
					{
						localPrivileges.setModified(true);
					}
					localPrivileges.handlePrivileges(parser);
				}
				else if (localname.equals("ldap"))
				{
					mainProps.initialize("ldap",
					    attrs.getValue("n"));
				}
				else if (localname.equals("user_security_filters"))
				{
					filters.handleSecurityFiltersState(
					    parser,
					    WebUserEntityImpl.this,
					    attrs);
				}
				// user security roles element is "sr"
				else if (localname.equals("sr"))
				{
					// Each "sr" element replaces the whole roles object rather than merging into
					// it.
					roles =
					    new WebUserSecurityRolesImpl(
					        WebUserEntityImpl.this,
					        factory);
					roles.handleEmbeded(parser, attrs);
				}
				else if (localname.equals("full_privileges"))
				{
					inheritedPrivileges =
					    new WebPrivilegesImpl(factory,WebUserEntityImpl.this);
					inheritedPrivileges.handleState(
					        parser, WebUserEntityImpl.this);
				}
			}
		}

		protected void doEndElement(String uri, String localname, String qname)
		    throws SAXException
		{
			if (super.depth == 1)
			{
				if (localname.equals("user_full_name"))
				{
					mainProps.initialize("user_full_name",
					    getText());
				}
				else if (localname.equals("deltas"))
				{
					delta.init(getText());
				}
			}
		}
	}

	// / Simple Security Plugin

	void setSimpleSecurityPluginUid(String simpleSecurityPluginUid)
	{
		this.simpleSecurityPluginUid = simpleSecurityPluginUid;
		this.setUserXMLModified(true);
	}

	String getSimpleSecurityPluginUid()
	{
		return simpleSecurityPluginUid;
	}

	public WebSimpleSecurityPluginLoginInfo getSimpleSecurityPluginLoginInfo()
	{
		if (simpleSecurityPluginLoginInfo == null)
		{
			simpleSecurityPluginLoginInfo =
			    new WebSimpleSecurityPluginLoginInfoImpl(this);
		}
		return simpleSecurityPluginLoginInfo;
	}

	@Override
	void postSave()
	    throws WebObjectsException
	{
		super.postSave();
		// Analysis quota links are saved after the entity itself, and only when they were changed.
		if (this._aqLinkItems != null && _isAQModified)
		{
			this._aqLinkItems.save();
			_isAQModified = false;
		}
	}

	public String getAnalysisQuota(WebProject key)
	    throws WebObjectsException
	{
		String ret = null;
		WebLinkItem item = getOrCreateAQLinkItem(key, false);
		if (item != null)
		{
			WebProperty prop = getAQProperty(item);
			if (prop != null)
			{
				ret = prop.getValue();
			}
		}
		return ret;
	}

	public void setAnalysisQuota(int quota, WebProject key)
	    throws WebObjectsException
	{

		// The property is updated and the save flag set only when the value actually changes. If
		// the link item has no quota property set, the call does nothing.
		String strQuota = String.valueOf(quota);
		WebLinkItem item = getOrCreateAQLinkItem(key, true);
		WebProperty prop = getAQProperty(item);
		if (prop != null)
		{
			if (!strQuota.equals(prop.getValue()))
			{
				prop.setValue(strQuota);
				this._isAQModified = true;
			}
		}
	}

	public void removeAnalysisQuota(WebProject key)
	    throws WebObjectsException
	{
		WebLinkItems list = getAQLinkItems();
		if (list != null)
		{
			list.remove(new WebObjectInfo[] { this, key });
			_isAQModified = true;
		}
	}

	private WebProperty getAQProperty(WebLinkItem item)
	{
		WebProperty prop = null;
		if (item != null)
		{
			WebPropertySet propSets =
			    item.getPropertySets().getItemByName(QUOTA_PROP);
			if (propSets != null && !propSets.isEmpty())
			{
				prop = propSets.get(0);
			}
		}
		return prop;
	}

	private WebLinkItems getAQLinkItems()
	    throws WebObjectsException
	{
		if (this._aqLinkItems == null)
		{
			WebLinkCache cache =
			    WebLinkCaches.getInstance().getAnalysisQuotaLinkCache();
			// New and copied users have no server links yet, so they start with an empty item list
			// bound to the analysis quota link.
			if (!(isNewUser() || isCopiedUser()))
			{

				this._aqLinkItems =
				    cache.getItems(new WebObjectInfo[] { this },
				        getFactory().getIServerSession());
			}
			else
			{
				_aqLinkItems =
				    new WebLinkItemsImpl(
				        cache.getLink(factory.getIServerSession()),
				        factory);
			}
		}
		return _aqLinkItems;
	}

	private WebLinkItem getOrCreateAQLinkItem(WebProject key, boolean create)
	    throws WebObjectsException
	{
		WebLinkItem item = null;
		WebLinkItems list = getAQLinkItems();
		if (list != null)
		{
			item = list.get(new WebObjectInfo[] { this, key });
			if (create && item == null)
			{
				item = list.add(new WebObjectInfo[] { this, key });
			}

		}
		return item;
	}

	private void copyAQLinkItems(WebUserEntityImpl impl)
	    throws WebObjectsException
	{
		WebLinkItems list1 = this.getAQLinkItems();
		if (list1 != null && !list1.isEmpty())
		{
			WebLinkItems list2 = impl.getAQLinkItems();
			for (int i = 0; i < list1.size(); i++)
			{
				// Each copied item is keyed by this entity together with the project (type 32) of
				// the source item, and its quota value is copied when both items have the quota
				// property.
				WebObjectInfo key = list1.get(i).getKeyByType(32);
				WebLinkItem item = list2.add(
						new WebObjectInfo[] { this, key });
				WebProperty prop1 = getAQProperty(item);
				WebProperty prop2 = getAQProperty(list1.get(i));
				if (prop2 != null && prop1 != null)
				{
					prop1.setValue(prop2.getValue());
				}
			}
			impl._isAQModified = true;
		}
	}

	private void overrideAQLinkItemKeys(String did)
	{
		if (this._aqLinkItems != null)
		{
			for (int i = 0; i < _aqLinkItems.size(); i++)
			{
				WebUserEntityImpl userEntityImpl =
				    (WebUserEntityImpl) _aqLinkItems.get(i).getKeyByType(
				        34);
				// Each user key (type 34) that does not already match the given ID is re-pointed
				// to it in place.
				if (!userEntityImpl.getID().equals(did))
				{
					userEntityImpl.setDssIDInternally(did);
				}
			}
		}
	}

	/**
	 * Set the block-begin for the list
	 * 
	 * @param blockBegin
	 *            The blockBegin to set.
	 */
	public void setBlockBegin(int blockBegin)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE,
			    CLASSNAME,
			    "setBlockBegin",
			    "Property value",
			    String.valueOf(blockBegin));
		}
		// The cache is cleared only when the block range really changes, so setting the same value
		// keeps cached results.
		if (this.blockBegin != blockBegin)
		{
			super.clearCache();
		}
		this.blockBegin = blockBegin;

	}
	/**
	 * Set the block-count for the list
	 * 
	 * @param blockCount
	 *            The blockCount to set.
	 */
	public void setBlockCount(int blockCount)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE,
			    CLASSNAME,
			    "setBlockCount",
			    "Property value",
			    String.valueOf(blockCount));
		}
		if (this.blockCount != blockCount)
		{
			super.clearCache();
		}
		this.blockCount = blockCount;
	}
}

package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.licensing.LicensedUsers;
import com.ralrerix.web.objects.admin.licensing.UserLicenseAudit;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * Holds one UserList per license type, types 1 to 19 stored at index type minus one; the
 * unlicensed set is computed once and then reused.
 */
class UserLicenseAuditImpl implements UserLicenseAudit {

	/**
	 * This list contains the UserList objects that represent each license type's audited users
	 */
	private UserList[] usersByLicenseType;
	
	/**
	 * This object represents the unlicensed users, that is, members of the audited group
	 * that are not included on the audit for any license type.
	 */
	private LicensedUsersImpl unlicensedUsers = null;
	
	/**
	 * This object refers to the group at the top level of the tree-like data structure that
	 * represents this object.
	 */
	private WebUserEntityImpl auditedGroup;
	
	/**
	 * A reference to the factory.
	 */
	private WebObjectsFactory factory;

	/**
	 * Constructor: Creates a new UserLicenseAudit with a null value for unlicensedUsers.
	 */
	UserLicenseAuditImpl(WebObjectsFactory factory, WebUserEntityImpl auditedGroup) {
		
		// init licensed users (19 license types)
		usersByLicenseType = new UserList[19];
		// Index i holds license type i + 1, so type 1 is at index 0.
		for (int i = 0; i < 19; i++) {
			usersByLicenseType[i] = new UserList(i + 1);
		}
		
		// init certainly-not-going-to-be-accessed-until-later instance variable to null
		unlicensedUsers = null;
		
		// init strongly typed reference to audited group
		this.auditedGroup = auditedGroup;
		
		// set factory
		this.factory = factory;
	}	

	/**
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicensedUsers(int)
	 */
	@Override
	public LicensedUsers getLicensedUsers(int licenseType) {
		// 3 = all users
		return getLicensedUsers(licenseType, 3);
	}

	/**
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicensedUsers(int, int)
	 */
	@Override
	public LicensedUsers getLicensedUsers(int licenseType, int subset) {

		// Subset values 1, 2 and 3 select enabled, disabled and all users; anything else throws.
		LicensedUsers retVal = null;
		// make sure license type is valid
		if (licenseType < 1 ||
				licenseType - 1 >= usersByLicenseType.length) {
			throw new IllegalArgumentException("License Type " + licenseType + " is invalid.");
		} else { // license type is valid
			
			// get UserList for this license type
			UserList requestedUserList = usersByLicenseType[licenseType - 1];

			// return value depending on subset: 1 = enabled, 2 = disabled, 3 = all
			if (subset == 1) {
				retVal = requestedUserList.getEnabledUsers();
			}
			else if (subset == 2) {
				retVal = requestedUserList.getDisabledUsers();
			}
			else if (subset == 3) {
				retVal = requestedUserList.getAllUsers();
			}
			else {
				throw new IllegalArgumentException("Invalid subset setting - please use a setting " +
				"from EnumDSSXMLAuditUserFilter");
			}
			
		}
		return retVal;
	}
	
	/**
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicenseTypeList()
	 */
	@Override
	public int[] getLicenseTypeList() {
		// create a list 
		LinkedList licenseTypeList = new LinkedList();
		// Only types with at least one audited user are returned, in ascending order, e.g. users
		// under types 2 and 5 give {2, 5}.
		int i = 0;
		
		// step through license types
		for (i = 0; i < 19; i++) {
			// if there are audited users using this license, add it to linked list
			if (usersByLicenseType[i].getAllUsers().size() > 0) 
				licenseTypeList.add(Integer.valueOf(i + 1));		
		}
		
		// create int[] from linked list
		int retVal[] = new int[licenseTypeList.size()];
		for (i = 0; i < licenseTypeList.size(); i++) {
			retVal[i] = ((Integer)licenseTypeList.get(i)).intValue();
		}
		
		// return the int[]
		return retVal;
	}

	/**
	 * This method adds the input User to the appropriate UserList field of the usersByLicenseType
	 * array.  The appropriate field is determined by the int licenseType parameter.  Valid arguments
	 * for licenseType are 1 through 19.
	 * @param user
	 * @param licenseType
	 * @param isEnabled
	 */
	void add(WebUserEntity user, int licenseType, boolean isEnabled) {
		// add the input WebUser to the appropriate UserList for its license type
		usersByLicenseType[licenseType - 1].add(user, isEnabled);
	}

	/**
	 * Short description: This method returns a LicensedUsers object containing all the Users
	 * that are unlicensed.  This means that they are members of the audited group
	 * and are not contained within any of the audited LicensedUsers objects.
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getUnlicensedUsers()
	 */
	@Override
	public LicensedUsers getUnlicensedUsers() throws WebObjectsException {
		
		// unless we have already populated this object
		if (unlicensedUsers == null) {
			
			// ensure that the groupAudited is populated
			if (!auditedGroup.isFullyPopulated()) auditedGroup.populate();
			
			// get the administrator to exclude him
			WebUserEntity admin = factory.getObjectSource().getUserServicesSource()
					.getNamedUser(1);
			
			// build an ArrayList to hold the unlicensed people
			ArrayList iAmCertainlyNotLicensed = new ArrayList();
			
			// get group members
			WebUserList groupMembers = ((WebUserGroupImpl)auditedGroup).getMembers();
			
			// get list of license types
			int licenseTypes[] = getLicenseTypeList();
			
			// for each group member skip admin
			Enumeration membersEnum = groupMembers.elements();
			// Members found under any audited license type, and the named user 1, are excluded;
			// the rest are unlicensed. The result is cached, so users added afterwards do not
			// change it.
			while (membersEnum.hasMoreElements()) {
				WebUserEntity nextMember = groupMembers.next(membersEnum);
				// admin is the receiver of equals, so a null member does not throw here.
				if (admin.equals(nextMember)) continue;
				
				// member not excluded
				boolean licensed = false;
				for (int i = 0; i < licenseTypes.length; i++) {
					// Each lookup rebuilds the combined list for that type, so the cost grows with
					// members times license types.
					if (((LicensedUsersImpl)getLicensedUsers(licenseTypes[i])).contains(nextMember)) {
						licensed = true;
						break;
					}
				}
				if (!licensed) iAmCertainlyNotLicensed.add(nextMember);
			}
			
			// build unlicensed users object
			unlicensedUsers = new LicensedUsersImpl(0, iAmCertainlyNotLicensed);
		}
		
		return unlicensedUsers;	
	}

	/**
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getUnlicensedUsers(int)
	 */
	@Override
	public LicensedUsers getUnlicensedUsers(int subset) throws WebObjectsException {
		// Subset 3 returns the cached object itself; 1 and 2 build a new filtered list on each
		// call.
		LicensedUsers retVal = getUnlicensedUsers();
		// 3 = all users
		if (subset == 3) return retVal;
		
		// 1 = enabled users, 2 = disabled users
		if (subset == 1 ||
				subset == 2) {
			
			ArrayList modifiedList = new ArrayList();
			
			// populate all the users in retVal and copy the desired ones to modifiedlist
			for (int i = 0; i < retVal.size(); i++) {
				WebUser user = (WebUser)retVal.get(i);
				WebObjectInfoImpl hack = (WebObjectInfoImpl)user;
				
				// populate this user (so isEnabled() will work)
				if (!hack.isFullyPopulated()) {
					// Flag bit 1 is set only for this populate call and the previous flags are
					// restored afterwards, so the user's own flag setting is left as it was.
					int currentFlags = hack.getFlags();
					int newFlags = currentFlags | 1;
					hack.setFlags(newFlags);
					hack.populate();
					hack.setFlags(currentFlags);
				}
				
				// add the desired users to modifiedList based on enabled status
				if ((subset == 1 && user.isEnabled())||
						(subset == 2 && !user.isEnabled())) {
					modifiedList.add(user);
				}
			}
			
			// create retVal
			retVal = new LicensedUsersImpl(0, modifiedList);		
		}
		else { // invalid subset argument
			throw new IllegalArgumentException("Invalid subset setting - please use a setting " +
						"from EnumDSSXMLAuditUserFilter");
		}
		
		return retVal;
	}
	

	/**
	 * 
	 * This class represents a collection of all the users for one license type.
	 * It maintains one ArrayList reference to users found to be using the license type
	 * and enabled and one ArrayList reference to users using the license type but
	 * disabled.  Using this UserList, one should be able to get a list of enabled users
	 * with the specified licensing type, a list of disabled users, or a list of all
	 * users with the specified licensing type
	 * @see UserLicenseAudit For methods that return these lists.
	 */
	static class UserList {
		/**
		 * The list of all enabled users
		 */
		private ArrayList enabledList;
		
		/**
		 * The list of all disabled users
		 */
		private ArrayList disabledList;
		
		/**
		 * The license type of the users in this list
		 */
		private int licenseType;
		
		/**
		 * Constructor
		 */
		UserList(int licenseType) {
			this.licenseType = licenseType;
			enabledList = new ArrayList();
			disabledList = new ArrayList();
		}
		
		/**
		 * This method returns the list of Users that are enabled and have the
		 * specified license type
		 */
		LicensedUsers getEnabledUsers() {
			// The returned object is built over the live list rather than a copy, so users added
			// later may show up in it.
			return new LicensedUsersImpl(licenseType, enabledList);
		}
		
		/**
		 * This method returns the list of Users that are disabled and have the
		 * specified license type 
		 */
		LicensedUsers getDisabledUsers() {
			return new LicensedUsersImpl(licenseType, disabledList);
		}
		
		/**
		 * This method returns the list of Users that have the specified license type
		 */
		LicensedUsers getAllUsers() {
			
			// add the enabled and disabled user lists
			ArrayList bothLists = new ArrayList();
			// Enabled users come before disabled ones in the combined list.
			bothLists.addAll(enabledList);
			bothLists.addAll(disabledList);
			
			return new LicensedUsersImpl(licenseType, bothLists);
		}
		
		/**
		 * This method adds a User to the ArrayList field that corresponds to
		 * its enabled status
		 * @param user
		 * @param enabled - pass in whether the input user is enabled
		 */
		void add(WebUserEntity user, boolean enabled) {			
			if (enabled) enabledList.add(user);
			else disabledList.add(user);
		}
	}
}

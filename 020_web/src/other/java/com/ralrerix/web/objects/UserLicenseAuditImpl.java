/*
 * Groups the users of one audited group by license type and by enabled state, then answers queries
 * over those groups. The factory builds the object and feeds each user in through add, into twenty
 * lists for license types 1 to 20, each split into enabled and disabled users. getLicensedUsers
 * picks a type and a subset, and getLicenseTypeList reports which types hold users.
 * getUnlicensedUsers works out, once, which group members appear under none of the types in use,
 * and its overload can filter them by enabled state.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.licensing.LicensedUsers;
import com.ralrerix.web.objects.admin.licensing.UserLicenseAudit;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;

class UserLicenseAuditImpl implements UserLicenseAudit {

	

    // User lists, partitioned by license type
	private UserList[] usersByLicenseType;
	private LicensedUsersImpl unlicensedUsers = null;
    private WebUserEntityImpl auditedGroup;
    private WebObjectsFactory factory;

	
    /**
     * One license type's users, kept in two lists by enabled state; every LicensedUsers view it
     * hands out carries that license type.
     */
    static class UserList {
        private ArrayList enabledList;
        private ArrayList disabledList;
        private int licenseType;
        
        UserList(int licenseType) {
            this.licenseType = licenseType;
            enabledList  = new ArrayList();
            disabledList = new ArrayList();
        }

        LicensedUsers getEnabledUsers() {
            return  new LicensedUsersImpl(licenseType, enabledList);
        }
        
        LicensedUsers getDisabledUsers() {
            return  new LicensedUsersImpl(licenseType, disabledList);
            
        }

        /**
         * Built fresh on each call, with enabled users first and disabled ones after.
         */
        LicensedUsers getAllUsers() {
            ArrayList newList = new ArrayList();
            newList.addAll(enabledList);
            newList.addAll(disabledList);
            return new LicensedUsersImpl(licenseType, newList);
        }
        
        void add(WebUserEntity user, boolean enabled) {
            if (enabled) {
                enabledList.add(user);
            }
            else {
                disabledList.add(user);
            }
        }
    }
    
	/**
	 * protected visibility constructor (factory only)
	 */
	UserLicenseAuditImpl(WebObjectsFactory factory,
			WebUserEntityImpl auditedGroup) {
		// one list per license type, license types are indexed from 1
		usersByLicenseType = new UserList[20];
		
		// Slot index holds type index+1, so slot 0 is type 1 and slot 19 is type 20.
		for (int index = 0; index < usersByLicenseType.length; index++) {
			usersByLicenseType[index] = new UserList(index+1);
		}
		unlicensedUsers = null;
		this.auditedGroup = auditedGroup;
		this.factory = factory;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicensedUsers(int)
	 */
	public LicensedUsers getLicensedUsers(int licenseType) {
		// subset 3: all users
		return getLicensedUsers(licenseType, 3);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicensedUsers(int, int)
	 */
	public LicensedUsers getLicensedUsers(int licenseType, int subset) {
		// Accepts 1 to 20. For 21, licenseType-1 is 20, which is not below the array length, so it
		// throws; 20 maps to slot 19.
		if (licenseType < 1 || (licenseType -1) >= usersByLicenseType.length) {
			throw new IllegalArgumentException("License Type " + licenseType + " is invalid.");
		}
		UserList userList = usersByLicenseType[licenseType - 1];
		
		// subsets: 1 = enabled, 2 = disabled, 3 = all
		if (subset == 1) {
			return userList.getEnabledUsers();
		}
		else if (subset == 2) {
			return userList.getDisabledUsers();
		}
		else if (subset == 3) {
			return userList.getAllUsers();
		}
		else {
			throw new IllegalArgumentException("Invalid subset setting - please use a setting from EnumDSSXMLAuditUserFilter");
		}
	}


	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getLicenseTypeList()
	 */
	public int[] getLicenseTypeList() {
		LinkedList licensesFound = new LinkedList();
		for (int index = 0; index < usersByLicenseType.length; index++) {
			
			// Each check builds a combined list only to test its size. Types come out in ascending
			// order, so users under types 2 and 5 give [2, 5].
			if (usersByLicenseType[index].getAllUsers().size() > 0) {
				licensesFound.add(index + 1);
			}
		}
		
		int retVal[] = new int[licensesFound.size()];
		
		for (int index = 0; index < licensesFound.size(); index++) {
			// The list holds Integers autoboxed by the add above.
			retVal[index] = ((Integer)licensesFound.get(index)).intValue();
		}
		
		return retVal;
	}
	
	/**
	 * Add a new user to the internal data structures. Note that it is 
	 * expected that this call will be called shortly after getObjectInfos
	 * is called.
	 * 
	 * @param object User to add.
	 * @param licenseType License type for user (indexed from 1)
	 * @param enabled 
	 */
	void add(WebUserEntity object, int licenseType, boolean enabled) {
		// Unlike getLicensedUsers, this does not check the range, so a license type of 0 or above
		// 20 throws ArrayIndexOutOfBoundsException.
		usersByLicenseType[licenseType - 1].add(object, enabled);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getUnlicensedUsers()
	 */
	public LicensedUsers getUnlicensedUsers() throws WebObjectsException {
        // Computed once and cached, so users added after the first call do not change the result.
        if (unlicensedUsers == null) {
            // Members are read from the group, so the group is populated first if it is not fully
            // populated.
            if (!auditedGroup.isFullyPopulated()) {
                auditedGroup.populate();
            }
            // named user 1: the administrator, who is never reported as unlicensed
            WebUserEntity administrator = factory.getObjectSource().getUserServicesSource().getNamedUser(1);
    
            ArrayList unsearchedList = new ArrayList();
            WebUserList originalList = ((WebUserGroupImpl)auditedGroup).getMembers();
            int[] licenseTypes = getLicenseTypeList();
            for (Enumeration enumeration = originalList.elements(); enumeration.hasMoreElements(); ) {
                WebUserEntity currentUser = originalList.next(enumeration);
                // The named user 1 is skipped by equals, so it is never placed in the unlicensed
                // list.
                if (administrator.equals(currentUser)) {
                    continue;
                }
                boolean found = false;
                // A member counts as licensed if any type in use contains it; with types [2, 5], a
                // user found only under 5 still counts.
                for (int index = 0; index < licenseTypes.length; index++) {
                    if (((LicensedUsersImpl)getLicensedUsers(licenseTypes[index])).contains(currentUser)) {
                        found = true;
                        break;
                    }
                }
                
                if (!found) {
                    unsearchedList.add(currentUser);
                }
            }
            // The unlicensed list carries license type 0, outside the 1 to 20 range used for real
            // types.
            unlicensedUsers = new LicensedUsersImpl(0, unsearchedList);
        }
        return unlicensedUsers;
	}

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.licensing.UserLicenseAudit#getUnlicensedUsers(int)
     */
    public LicensedUsers getUnlicensedUsers(int subset) throws WebObjectsException {
        LicensedUsers userlist = getUnlicensedUsers();
        LicensedUsers retVal = null;
        // subsets: 1 = enabled, 2 = disabled, 3 = all
        if (subset == 3) {
            // Subset 3 returns the cached list object itself.
            retVal = userlist;
        }
        else if (subset == 1 || subset == 2) {
            // add all enable/disabled entries
            ArrayList list = new ArrayList();
            for (int index = 0; index < userlist.size(); index++) {
                WebUser user = (WebUser)userlist.get(index);
                WebObjectInfoImpl userImpl = (WebObjectInfoImpl)user;
                if(!userImpl.isFullyPopulated()){
                    int saveFlags = userImpl.getFlags();
                    // Bit 1 is set only for this populate call and the saved flags are put back
                    // afterward, so the user's flags end as they began.
                    int flags = saveFlags | 1;
                    
                    userImpl.setFlags(flags);
                    userImpl.populate();
                    userImpl.setFlags(saveFlags);
                }
            
                // The enabled state is read after any population above, and users not in the
                // wanted state are dropped. The result is a new list with license type 0.
                if ((subset == 1 && user.isEnabled())
                    || (subset == 2 && !user.isEnabled())) {
                    list.add(user);
                }
                
            }
            retVal = new LicensedUsersImpl(0, list);
        }
        else {
            throw new IllegalArgumentException("Invalid subset setting - please use a setting from EnumDSSXMLAuditUserFilter");
        }

        return retVal;
    }
}

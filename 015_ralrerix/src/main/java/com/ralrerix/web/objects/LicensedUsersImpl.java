/*
 * Exposes a license type and a user list through the LicensedUsers interface, passing size,
 * lookup, containment and enumeration straight to the list given at construction. Most accessors
 * log the value they return at FINE level, checking isLoggable first so the string conversion is
 * skipped when FINE is off.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.licensing.LicensedUsers;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/*package*/ class LicensedUsersImpl implements LicensedUsers
{
	private ArrayList userList_;
	private int licenseType_;

	private static final String CLASSNAME = "com.ralrerix.web.objects.LicensedUsersImpl";

	/*package*/ LicensedUsersImpl(int licenseType, ArrayList userList)
	{
		licenseType_ = licenseType;
		// The reference is stored as given, not copied, so later changes the caller makes to the
		// list show through every method here.
		userList_ = userList;
	}

	public int size()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
							String.valueOf(userList_.size()));
		return userList_.size();
	}

	public boolean contains(WebUserEntity entity)
	{
		return userList_.contains(entity);
	}

	public int getLicenseType()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getLicenseType", "Property value",
							String.valueOf(licenseType_));
		return licenseType_;
	}

	public WebUserEntity get(int index)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
		WebUserEntity user = null;
		try {
			// An index outside 0 to size()-1 makes ArrayList throw IndexOutOfBoundsException, and
			// the finally block still logs the exit, with user still null.
			user = (WebUserEntity)userList_.get(index);
			return user;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASSNAME, "get", user);
		}
	}

	public boolean isEmpty()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value",
							String.valueOf(userList_.isEmpty()));
		return userList_.isEmpty();
	}

	public Enumeration elements()
	{
		Enumeration retval = Collections.enumeration(userList_);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "elements", "Property value", retval);
		return retval;
	}
}

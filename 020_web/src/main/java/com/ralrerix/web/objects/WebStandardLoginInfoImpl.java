/*
 * Exposes the standard-login password settings of one user account by forwarding every getter and
 * setter to the owning WebUserImpl, with a FINE-level trace of the value read or written. It holds
 * no state of its own, so each read reflects the owner's current values and each write changes the
 * owner directly.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebStandardLoginInfo;

import java.util.Date;

class WebStandardLoginInfoImpl implements WebStandardLoginInfo {
    private static final String CLASSNAME =
	WebStandardLoginInfoImpl.class.getName();
    /**
     * Source and target of every property here; nothing is cached locally.
     */
    private WebUserImpl ownerAccount;
	       
    /**
     * The owner is not checked, so a null owner surfaces as a NullPointerException on the first
     * property call.
     */
    WebStandardLoginInfoImpl(WebUserImpl owner) {
	this.ownerAccount = owner;
    }

    public void setPassword(String newPassword) {
	// Only the method name is traced; the new password is never passed to the logger.
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "setPassword",
		"Property value");
	}

	ownerAccount.setPassword(newPassword);
    }

    public boolean isPasswordModifiable() {
	// Getters read from the owner first and trace afterwards, so the trace shows exactly the value
	// returned.
	boolean return_result = ownerAccount.isPasswordModifiable();
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "isPasswordModifiable",
		"Property value", String.valueOf(return_result));
	}
	return return_result;
    }

    public void setPasswordModifiable(boolean b) {
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "setPasswordModifiable",
		"Property value", String.valueOf(b));
	}
	
	ownerAccount.setPasswordModifiable(b);
    }

    public boolean getPasswordExpiresAutomatically() {
	boolean return_result = ownerAccount.getPasswordExpiresAutomatically();
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME,
		"getPasswordExpiresAutomatically", "Property value",
		String.valueOf(return_result));
	}
	return return_result;
    }

    public void setPasswordExpiresAutomatically(boolean b) {
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME,
		"setPasswordExpiresAutomatically", "Property value",
		String.valueOf(b));
	}
	
	ownerAccount.setPasswordExpiresAutomatically(b);
    }

    public Date getPasswordExpirationDate() {
	java.util.Date return_result = null;
	// The Date is returned as the owner gave it and is handed to the logger as an object rather
	// than a string.
	return_result = ownerAccount.getPasswordExpirationDate();
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME,
		"getPasswordExpirationDate", "Property value",
		return_result);
	}
	return return_result;
    }

    public void setPasswordExpirationDate(Date theDate) {
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME,
	    "setPasswordExpirationDate", "Property value", theDate);
	}

	// Any date, null included, is passed straight to the owner with no check here.
	ownerAccount.setPasswordExpirationDate(theDate);
    }

    public boolean getRequiresNewPassword() {
	boolean return_result = ownerAccount.getRequiresNewPassword();
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "getRequiresNewPassword",
		"Property value", String.valueOf(return_result));
	}
	return return_result;
    }

    public void setRequiresNewPassword(boolean b) {
	// Unlike the other setters, the owner is updated before the trace, so a failing update leaves
	// no trace entry.
	ownerAccount.setRequiresNewPassword(b);
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "setRequiresNewPassword",
		"Property value", String.valueOf(b));
	}

    }

    public int getPasswordExpirationFrequency() {
	int return_result = ownerAccount.getPasswordExpirationFrequency();
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME,
		"getPasswordExpirationFrequency", "Property value",
		String.valueOf(return_result));
	}
	return return_result;
    }

    /**
     * Determines if Standard Authentication is allowed for this account.
     * 
     * @return true if Standard Authentication is allowed, false if not.
     */
    public boolean isStandardAuthAllowed() {
	boolean return_result = ownerAccount.isStandardAuthAllowed();
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "isStandardAuthAllowed",
		"Property value", String.valueOf(return_result));
	}
	return return_result;
    }

    /**
     * Sets whether Standard Authentication is allowed for this account.
     * 
     * @param canUse
     *                The state of Standard Authentication - enabled or disabled
     */
    public void setStandardAuthAllowed(boolean canUse) {
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME, "setStandardAuthAllowed",
		"Property value", String.valueOf(canUse));
	}
	ownerAccount.setStandardAuthAllowed(canUse);
    }

    public void setPasswordExpirationFrequency(int nDays) {
	if (Log.logger.isLoggable(Level.FINE)) {
	    Log.logger.logp(Level.FINE, CLASSNAME,
		"setPasswordExpirationFrequency", "Property value",
		String.valueOf(nDays));
	}

        // No range check is made here, so zero or negative day counts reach the owner unchanged.
        ownerAccount.setPasswordExpirationFrequency(nDays);
    }
}

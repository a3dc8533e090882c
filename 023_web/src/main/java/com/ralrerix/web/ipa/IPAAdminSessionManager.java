/*
 * Admin-app session manager that hands session validation and restoring to an IPASessionManager
 * built from the same AppContext. The bypass flag starts false and is passed to each
 * validateSession call, so bypassSessionCheck must come before validation to take effect.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.WebAppSessionManagerImpl;

public class IPAAdminSessionManager extends WebAppSessionManagerImpl {
	private AppContext _appContext = null;
	private IPASessionManager _ipaSessionManager;
	private boolean _byPassSessions = false;
	
	public IPAAdminSessionManager(AppContext context) {
		super(context);
		
		_appContext = context;
		_ipaSessionManager = new IPASessionManager(_appContext);
	}
	
	public String getKey() {
		return "ipaAdminSmgr";
	}
	
	public void bypassSessionCheck(boolean bypass) {
		_byPassSessions = bypass;
	}

	public void validateSession () throws WebAppException {
		_ipaSessionManager.validateSession(_byPassSessions);
	}

	public void restoreSessionFromURLSeperatedParas() throws WebAppException {
		_ipaSessionManager.restoreSessionFromURLSeperatedParas();
	}
}

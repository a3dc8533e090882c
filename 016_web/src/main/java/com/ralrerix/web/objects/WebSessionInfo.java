/*
 * Declares the contract for a user session. It covers the session ID, locale, display locale and
 * time zone, login and password changes, remember-me tokens, liveness and reconnection, and saving
 * or restoring session state as a string or an identity token. Because it extends the cache-hint
 * and persistable interfaces, implementations also take part in caching and serialization. Flags
 * record whether the session was restored from an identity token or from session recovery, and
 * setActive and isActive mark and report the current active session.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.serialization.Persistable;

import java.util.Locale;
import java.util.TimeZone;

public interface WebSessionInfo extends CacheHint, Persistable {

	/**
	 * An interface field, so it is implicitly public static final. It is read once when the
	 * interface initializes, so later changes to the JVM default zone are not reflected.
	 */
	static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

	int getSessionType();

	String getSessionID() throws WebObjectsException;

	String getSessionID(boolean isFromServerSessionClone)
			throws WebObjectsException;

	int getRememberMeTimeout();

	String getRememberMeToken();
	
	String getMasterSessionIdByRememberMeToken(String oldToken);
	
	String updateRememberMeToken(String oldToken, String iserverSessionId);

	void setSessionID(String sessionID);

	int getLocaleID();

	void setLocaleID(int localeID);

	Locale getLocale();

	void setLocale(Locale locale);

	String getTimeZoneID();

	void setTimeZoneID(String timeZoneID);

	TimeZone getTimeZone();

	void setTimeZone(TimeZone theTimeZone);

	String getLogin();

	void setLogin(String login);

	void setPassword(String password);

	/**
	 * Changes the password used for logging into this session.
	 */
	@Deprecated
	void changePassword(String newPassword) throws WebObjectsException;

	void changePassword(String oldPassword, String newPassword)
			throws WebObjectsException;
	
	boolean canChangePassword();

	void closeSession() throws WebObjectsException;

	WebObjectInfo getUserInfo() throws WebObjectsException;

	WebObjectInfo getUserInfo(boolean forceLoad) throws WebObjectsException;

	boolean isAlive() throws WebObjectsException;

	boolean isAlive(boolean forceLoad) throws WebObjectsException;

	void refresh() throws WebObjectsException;

	void reconnect() throws WebObjectsException;

	WebObjectsFactory getFactory();

	boolean isDirty();

	void setDirty(boolean dirty);

	Locale getDisplayLocale();

	void setDisplayLocale(Locale locale);

	WebSessionInfoList getSessionList();

	/**
	 * Marks this session as the current active session.
	 */
	void setActive();

	boolean isActive();

	String saveSessionState(int projectStates, boolean saveDisplayLocale);

	boolean restoreSessionState(String state, boolean restoreDisplayLocale);

	void clone(WebIServerSession session);

	String createIdentityToken(int maxExpires) throws WebObjectsException;

	boolean restoreStateFromIdentityToken(String idToken)
			throws WebObjectsException;

	boolean isRestoredFromIdToken();

	void setRestoredFromIdToken(boolean flag);

	void setRestoredFromSessionRecovery(boolean restore);

	boolean isRestoredFromSessionRecovery();
}

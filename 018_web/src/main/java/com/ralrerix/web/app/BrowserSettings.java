/*
 * Declares the contract for one user's browser settings: three stores of string values (plain
 * values, HTTP-session values, and session values scoped to a server session), browser detection
 * queries, preferences, and a definition list that supplies defaults. In AbstractBrowserSettings
 * the setters change only cached data until flush writes it back.
 */
package com.ralrerix.web.app;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumBrowserType;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.Preferences;

public interface BrowserSettings extends EnumBrowserType
{
	void						setSession(WebIServerSession session);
	WebIServerSession			getSession();
	
	String						getValue(String key);
	boolean						hasValueSet(String key);
	String						getHttpSessionValue(String key);
	String						getSessionValue(String key);
	/**
	 * In AbstractBrowserSettings the overloads that take a session switch the current session
	 * first, so later single-argument calls also use that session.
	 */
	String						getSessionValue(String key, WebIServerSession session);
	void						setValue(String key, String value);
	void						setHttpSessionValue(String key, String value);
	void						setSessionValue(String key, String value);
	void						setSessionValue(String key, String value, WebIServerSession session);
	
	int 						getBrowserType();
	int 						getBrowserTypeAndVersion();
	String 						getBrowserName();
	String 						getBrowserCompatName();
	String 						getBrowserVersion();
	boolean						isDHTMLSupported();
	boolean						isCSS2Supported();
	String 						getUserAgent();
	@Deprecated
	String 						getLocale();
	
	void						setPreferences(Preferences pref);
	Preferences     			getPreferences();
	@Deprecated
	void						clearSessionBrowserSettings();
	void						clearSessionValues();
	void						clearSessionValues(WebIServerSession session);	
	void						flush();
	void						setDefinitionList(BrowserSettingDefinitionList bsdl);
	BrowserSettingDefinitionList getDefinitionList();
	/**
	 * In AbstractBrowserSettings the value getters return this when a key is unset or its stored
	 * value fails the XSS check.
	 */
	String						getDefaultValue(String key);

	void 						setIframeVisibility(String iFrameVisible);
	void 						clearHttpSessionValues();
	public MarkupOutput 		getDebugOut();
	public boolean 				isEdgeModeEnabled();
}

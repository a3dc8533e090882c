/*
 * Declares the browser settings contract. It covers named values read and written at three scopes:
 * persistent, HTTP session and project session, whose overloads first switch to a given session.
 * It also covers browser detection queries, preferences, definition defaults, clearing and flush.
 * In AbstractBrowserSettings, written values stay in memory until flush stores them.
 */
package com.ralrerix.web.app;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumBrowserType;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.Preferences;

public interface BrowserSettings extends EnumBrowserType
{    	
    /**
     * In AbstractBrowserSettings this drops the loaded HTTP-session and project-session values, so
     * the next access reloads them. The persistent values stay loaded.
     */
    public void setSession(WebIServerSession session);
    
    public WebIServerSession getSession();
    
    public String getValue(String name);
    
    public boolean hasValueSet(String name);

    public String getHttpSessionValue(String name);
    
    public String getSessionValue(String name);
    
    /**
     * Switches the current session to the one given before reading, so later calls without a
     * session use it too.
     */
    public String getSessionValue(String name, WebIServerSession session);
    
    public void setValue(String name, String value);
    
    public void setHttpSessionValue(String name, String value);
    
    public void setSessionValue(String name, String value);
    
    public void setSessionValue(String name, String value, WebIServerSession session);
    
    public int getBrowserType();
       	
    public int getBrowserTypeAndVersion();
    
    public String getBrowserVersion();
    
    public boolean isDHTMLSupported();
    
    public boolean isCSS2Supported();
    
    public String getUserAgent();
    
    public String getLocale();
    
    public void setPreferences(Preferences pref);
    
    public Preferences getPreferences();
    
    public void clearSessionBrowserSettings();
    
    public void clearSessionValues();
    
    public void clearSessionValues(WebIServerSession session);
    
    /**
     * Writes back each of the three value sets that was loaded and modified.
     */
    public void flush();
           	
    public void setDefinitionList(BrowserSettingDefinitionList definitionList);
    
    public BrowserSettingDefinitionList getDefinitionList();
    
    /**
     * The value getters in AbstractBrowserSettings return this when the loaded set has no entry
     * for the name.
     */
    public String getDefaultValue(String name);
    
    public void setIframeVisibility(String value);
    
    public void clearHttpSessionValues();
        
    /*
     * ========== Debug related methods ============ 
     */
    public MarkupOutput getDebugOut();
    
}

package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;

/**
 * Abstract BrowserSettings class that implements a default set of functionality for the
 * BrowserSettings interface.
 * <p>
 * Settings are kept at three levels: the persistent browser settings, the HTTP session
 * settings and the per-project session settings.
 */
public abstract class AbstractBrowserSettings extends GenericBrowserSettings
{
    private static final String CLASS_NAME = AbstractBrowserSettings.class.getName();
    
    protected BrowserSettingElement _bSetHttpSession;
    protected BrowserSettingElement _bSetSession;
    protected BrowserSettingElement _bSet;
    
    /**
     * Default constructor that sets up the base <code>GenericBrowserSettings</code> 
     * members for the class.
     * 
     * @param definitionList The list of {@link BrowserSettingDefinition} instances.
     * @param preferences The {@link Preferences} instance.
     * @param containerServices  The {@link ContainerServices} instance that allows access to session values.
     */
    protected AbstractBrowserSettings(
        BrowserSettingDefinitionList definitionList, 
        Preferences preferences, 
        ContainerServices containerServices)
    {
        _containerServices = containerServices;
        setDefinitionList(definitionList);
        setPreferences(preferences);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.BrowserSettings#setSession(com.ralrerix.web.objects.WebIServerSession)
     */
    @Override
    public void setSession(WebIServerSession session)
    {
        // Any change of server session invalidates the cached HTTP-session and project-session
        // elements, so the next read or write reloads them for the new session. The persistent
        // element _bSet is kept because it does not depend on the session.
        super.setSession(session);
        _bSetHttpSession = null;
        _bSetSession = null;
    }
    
    /**
     * @param name
     * @param value
     * @see com.ralrerix.web.app.BrowserSettings#setValue(java.lang.String, java.lang.String)
     */
    public void setValue(String name, String value)
    {
        // Elements are loaded lazily on first use. Every accessor must go through this check,
        // because flush() and the store methods accept a null element and skip it.
        if (_bSet == null)
        {
            _bSet = loadValues();
        }
        
        _bSet.setValue(name, value);
    }  
    
    /**
     * @param name
     * @return
     * @see com.ralrerix.web.app.BrowserSettings#getValue(java.lang.String)
     */
    public String getValue(String name)
    {
        if (_bSet == null)
        {
            _bSet = loadValues();
        }
        
        return this.getValue(_bSet, name);
    }
    
    /**
     * @param name
     * @return
     * @see com.ralrerix.web.app.BrowserSettings#hasValueSet(java.lang.String)
     */
    @Override
    public boolean hasValueSet(String name)
    {
        if (_bSet == null)
        {
            _bSet = loadValues();
        }
        
        // Unlike getValue(String), this does not fall back to the definition default, so it
        // reports only values that were explicitly stored.
        return _bSet.getValue(name) != null;
    } 
    
    /**
     * @param name
     * @param value
     * @see com.ralrerix.web.app.BrowserSettings#setHttpSessionValue(java.lang.String, java.lang.String)
     */
    public void setHttpSessionValue(String name, String value)
    {
        if (_bSetHttpSession == null)
        {
            _bSetHttpSession = loadHttpSessionValues();
        }
        
        _bSetHttpSession.setValue(name, value);
    }    
    
    /**
     * @param name
     * @return
     * @see com.ralrerix.web.app.BrowserSettings#getHttpSessionValue(java.lang.String)
     */
    public String getHttpSessionValue(String name)
    {
        if (_bSetHttpSession == null)
        {
            _bSetHttpSession = loadHttpSessionValues();
        }
        
        return this.getValue(_bSetHttpSession, name);
    }    
    
    /**
     * @param name
     * @param value
     * @see com.ralrerix.web.app.BrowserSettings#setSessionValue(java.lang.String, java.lang.String)
     */
    public void setSessionValue(String name, String value)
    {
        if (_bSetSession == null)
            _bSetSession = loadSessionValues();
           
        _bSetSession.setValue(name, value);
    }
    
    /**
     * @param name
     * @param value
     * @param session
     * @see com.ralrerix.web.app.BrowserSettings#setSessionValue(java.lang.String, java.lang.String, com.ralrerix.web.objects.WebIServerSession)
     */
    public void setSessionValue(String name, String value, WebIServerSession session)
    {
        // setting the session drops the loaded settings so they are reloaded for this session
        this.setSession(session);

        // The project key is taken from the session just set, so the value lands under that
        // session's server and project.
        this.setSessionValue(name, value);
    }
    
    /**
     * @param name
     * @return
     * @see com.ralrerix.web.app.BrowserSettings#getSessionValue(java.lang.String)
     */
    public String getSessionValue(String name)
    {
        if (_bSetSession == null)
            _bSetSession = loadSessionValues();
        
        return this.getValue(_bSetSession, name);
    }
    
    /**
     * @param name
     * @param session
     * @return
     * @see com.ralrerix.web.app.BrowserSettings#getSessionValue(java.lang.String, com.ralrerix.web.objects.WebIServerSession)
     */
    public String getSessionValue(String name, WebIServerSession session)
    {
        // setting the session drops the loaded settings so they are reloaded for this session
        this.setSession(session);

        return this.getSessionValue(name);
    }
    
    /**
     * @see com.ralrerix.web.app.BrowserSettings#flush()
     */
    public void flush()
    {
        // Only elements that were loaded and modified are written. canStore rejects null or
        // unmodified elements, so untouched levels never overwrite what is in the container.
        this.storeValues(_bSet);    
        this.storeHttpSessionValues(_bSetHttpSession);
        this.storeSessionValues(_bSetSession);
    }   
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.BrowserSettings#clearSessionValues()
     */
    public void clearSessionValues()
    {
        this.clearSessionValues(this.getSession());
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.BrowserSettings#clearSessionValues(com.ralrerix.web.objects.WebIServerSession)
     */
    public void clearSessionValues(WebIServerSession session)
    {
        String projectKey = this.getProjectKey(session);
        
        // Without a project key there is no stored attribute to blank. The cached element is still
        // reset below.
        if(_containerServices!=null && projectKey!=null)
        {
            // The attribute is blanked with "" rather than removed. A later load then parses an
            // empty string and finds no sub-keys.
            _containerServices.setSessionAttribute(projectKey, "");
        }
        
        // The new element starts with an empty value and is unmodified, so flush() will not write
        // it back.
        _bSetSession = new BrowserSettingElement("");
    } 
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.BrowserSettings#clearHttpSessionValues()
     */
    public void clearHttpSessionValues()
    {
        // "bSetTemp" is the single HTTP-session attribute that holds the serialized HTTP-level
        // settings. Load, store and clear must all use the same name.
        if (_containerServices != null)
            _containerServices.setSessionAttribute("bSetTemp", "");
        
        _bSetHttpSession = new BrowserSettingElement("");
    }
    
    /*
     * ================ Abstract storage methods specifics to the different settings types ===============
     */
    
    /**
     * Load method for the base BrowserSettings functionality.
     * <p>
     * Return an instance of {@link BrowserSettingElement} that stores and manages
     * the user browser preferences.
     * 
     * @return BrowserSettingElement instance.
     * @see AbstractBrowserSettings#storeValues(BrowserSettingElement)
     */
    protected abstract BrowserSettingElement loadValues();
    
    /**
     * Store the settings contained in bSet.
     * <p>
     * The {@link BrowserSettingElement} instance contains the 
     * modified settings that need to be stored.
     * 
     * @param bSet instance of {@link BrowserSettingElement}.
     * @see AbstractBrowserSettings#loadValues()
     */
    protected abstract void storeValues(BrowserSettingElement bSet);
    
    /**
     * Load method for HttpSession level data.
     * <p>
     * Return an instance of {@link BrowserSettingElement} that stores and manages
     * the user browser preferences for this HTTP session.
     * 
     * @return BrowserSettingElement instance.
     * 
     * @see AbstractBrowserSettings#storeHttpSessionValues(BrowserSettingElement)
     */
    protected BrowserSettingElement loadHttpSessionValues()
    {
        BrowserSettingElement bSetHttpSession;
        
        if (_containerServices == null)
        {
            bSetHttpSession = new BrowserSettingElement();
        }
        else
        {
            // A missing attribute gives a null value, and the element then holds no sub-keys until
            // one is set.
            bSetHttpSession = new BrowserSettingElement((String)_containerServices.getSessionAttribute("bSetTemp"));
        }
        
        return bSetHttpSession;
    }
    
    /**
     * Store the settings contained in bSetHttpSession.
     * <p>
     * The {@link BrowserSettingElement} instance contains the 
     * modified settings that need to be stored.
     * 
     * @param bSetHttpSession instance of {@link BrowserSettingElement}.
     * @see AbstractBrowserSettings#loadHttpSessionValues()
     */
    protected void storeHttpSessionValues(BrowserSettingElement bSetHttpSession)
    {
        if (
            this.canStore(bSetHttpSession) && 
            _containerServices != null)
        {
            _containerServices.setSessionAttribute("bSetTemp", bSetHttpSession.getValue());
        }
    }
    
    /**
     * Load method for session level data.
     * <p>
     * Return an instance of {@link BrowserSettingElement} that stores and manages
     * the user browser preferences for this session.
     * 
     * @return BrowserSettingElement instance.
     * 
     * @see AbstractBrowserSettings#storeSessionValues(BrowserSettingElement)
     */
    protected BrowserSettingElement loadSessionValues()
    {
        BrowserSettingElement bSetSession;
        String projectKey = this.getProjectKey(this.getSession());
        
        // With no project key or no container the element is kept only in memory.
        // storeSessionValues then has nowhere to write it either.
        if (projectKey == null || _containerServices == null)
        {
            bSetSession = new BrowserSettingElement();
        }
        else
        {
            bSetSession = new BrowserSettingElement((String)_containerServices.getSessionAttribute(projectKey));
        }
        
        return bSetSession;
    }
    
    /**
     * Store the settings contained in bSetSession.
     * <p>
     * The {@link BrowserSettingElement} instance contains the 
     * modified settings that need to be stored.
     * 
     * @param bSetSession instance of {@link BrowserSettingElement}.
     * @see AbstractBrowserSettings#loadSessionValues()
     */
    protected void storeSessionValues(BrowserSettingElement bSetSession)
    {
        String projectKey = this.getProjectKey(this.getSession());
        
        if (	this.canStore(bSetSession) && 
            projectKey != null && 
            _containerServices != null)
        {   
            _containerServices.setSessionAttribute(projectKey, bSetSession.getValue());
        }
    }
     
    /*
     * ===== Internal helper methods =====
     */
    
    /*
     * Return the value of the specified key from the specified element.
     * If the value is null, get the value from the default values.
     */
    private String getValue(BrowserSettingElement element, String name)
    {
        String value = element.getValue(name);
        
        if (value == null)
        {
            // Falls back to the default from the definition list when the stored value is absent,
            // which means null; an empty stored string is returned as is.
            value = this.getDefaultValue(name);
        }
        
        return value;
    }
    
    /**
     * Return the appropriate session key used to store values at the session level.
     * <p>
     * The key is built from the server name and project ID of the session; without
     * a {@link WebIServerSession} there is no key.
     *  
     * @param session The {@link WebIServerSession} instance used to store non-HttpSession
     * values.
     * @return Session key value which may be null.
     */
    protected String getProjectKey(WebIServerSession session)
    {
        String projectKey = null;
        
        // Both the server name and the project ID must be non-empty, otherwise the result is null
        // and project-level settings are not persisted.
        if (session != null && (StringUtils.isNotEmpty(session.getServerName())))
        {
            try 
            {
                if(StringUtils.isNotEmpty(session.getProjectID()))
                {
                    // For example, server "srv1" and project ID "ABC" give the key
                    // "bProj_srv1ABC", which is then URL-encoded.
                    projectKey = "bProj_" + session.getServerName() + session.getProjectID();
                    projectKey = WebURLEncoder.encode(projectKey, "UTF-8");
                }
            }
            catch (Exception ex) {}
        }
        
        return projectKey;
    }
    
    /**
     * Verify whether the BrowserSettingElement is modified and that it's value exists.
     * This implementation will not allow you to store a <code>null</code> value, but
     * you are able to store <code>""</code>.
     * 
     * @param element Instance of {@link BrowserSettingElement} to verify.
     * @return True if it can be stored, otherwise false.
     */
    protected boolean canStore(BrowserSettingElement element)
    {
        // An empty string "" passes this check and can be stored, but null cannot.
        return (element != null && element.isModified() && element.getValue() != null);
    }
}

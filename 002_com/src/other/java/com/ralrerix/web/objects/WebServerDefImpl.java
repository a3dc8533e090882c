package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

/**
 * The WebServerDefImpl class represents a WebServerDef. Since WebServerDef is a managed object, all the getters
 * call unCache() before returning their value.
 */
class WebServerDefImpl extends WebObjectInfoImpl implements WebServerDef
{
  /**
   * Handler for the Project references of a Server definition
   */ 
  private WebProjectReferencesImpl projReferences;

  /**
   * Handler for the LDAP settings of a Server definition
   */
  private WebLDAPSettingsImpl ldapSettings;

    /**
   * Handler for the SimpleSecurityPlugin settings of a Server definition
   */
  private WebSimpleSecurityPluginSettingsImpl sspSettings;
  
  private WebChannelsImpl channels;
  private WebServerSettingsImpl serverSettings;
  private WebServerDefDelta serverDefDelta;
  
  /**
   * Whether the changes to the object are to be applied on save
   */
  private boolean applyOnSave;

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebServerDefImpl";

  /**
   * Create an instance of this object that represents a new server definition
   */
  WebServerDefImpl(WebObjectsFactory factory)
  {
    // 33 is passed to the base class as this object's type. Both constructors pass it and then
    // call init.
    super(factory, 33);
    init();
  }

  /**
   * Create an instance of this object that represents the server definition with the given id
   */
  WebServerDefImpl(WebObjectsFactory factory, String id)
  {
    super(factory, id, 33);
        
    init();
  }

  /**
   * Initialize for the constructors
   */
  private void init()
  {
    // The delta is created with this owner so that it can later read the LDAP and plugin settings
    // through the public getters.
    serverDefDelta = new WebServerDefDelta(factory, this);
    projReferences = new WebProjectReferencesImpl(factory, this);
    // Unlike project references, settings and channels, the LDAP and plugin settings are not given
    // this owner. Their changes are tracked by their own modified flags.
    ldapSettings = new WebLDAPSettingsImpl(factory);
    sspSettings = new WebSimpleSecurityPluginSettingsImpl(factory);
    serverSettings = new WebServerSettingsImpl(factory, this);
    channels = new WebChannelsImpl(factory, this);
    // Changes are not applied on save unless setApplyOnSave(true) is called.
    applyOnSave = false;    
  }

  /**
   * Get a collection representing the project references for this server definition
   * @return the project references.
   */
  public WebProjectReferences getProjectReferences()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectReferences", "ENTRY");
    }
    try
    {
      // unCache runs before the field is returned, so the caller sees the loaded state of the
      // managed object. The same pattern is used in every getter below.
      unCache();
      return projReferences;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, CLASSNAME, "getProjectReferences", "RETURN",
          projReferences);
      }
    }
  }

    /**
   * Get a WebChannels object that represents all the channels in this WebServerDef object. <br>
   * The WebChannels object returned by this method provides attributes and operations to
   * manage and configure channels in this WebServerDef. 
   * @return The channels in this WebServerDef.
   */
  public WebChannels getChannels()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getChannels", "ENTRY");
    }
    
    try
    {
      unCache();
      return this.channels;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, CLASSNAME, "getChannels", "RETURN", channels);
      }
    }
 }
  
  /**
   * Get a WebServerSettings object that represents the Settings of this WebServerDef object.<br>
   * The WebServerSettings object that returned by this method provides attributes and operation to
   * manage and configure the settings in this WebServerDef.
   * @return The settings in this WebServerDef.
   */
  public WebServerSettings getServerSettings()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getServerSettings", "ENTRY");
    }
    
    try
    {
      unCache();
      return this.serverSettings;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, CLASSNAME, "getServerSettings", "RETURN", serverSettings);
      }
    }  
   }
 
  /**
   * Get the ldapSettings element of the server definition
   * @return the LDAP settings.
   */  
  public WebLDAPSettings getLDAPSettings()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSettings", "ENTRY");
    }
    
    try
    {
      unCache();
      return ldapSettings;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSettings", "RETURN",
          ldapSettings);
      }
    }
  }

  /**
   * Get the simpleSecurityPluginSettings element of the server definition
   * @return the Simple Security Plugin settings.
   */  
  public WebSimpleSecurityPluginSettings getSimpleSecurityPluginSettings()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSimpleSecurityPluginSettings", "ENTRY");
    }
    
    try
    {
      unCache();
      return sspSettings;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSimpleSecurityPluginSettings", "RETURN",
          sspSettings);
      }
    }
  }
  
  
  /**
   * Overriding this method to handle the parsing of the handleBody elements for the server definition.
   */
  void handleBody(SAXSupport support, String uri, AttributesXt attr) throws SAXException
  {
    super.handleBody(support, uri, attr);

    // Only the svrd element gets the nested handler. Everything else is parsed by the base class
    // first.
    if ("svrd".equals(uri))
    {
      new SvrdHandler(support);
    }
  }

  /**
   * Builds the XML for the server definition.
   */
  void buildXMLBody(WebXMLBuilder builder)
  {
    builder.addChild("svrd");
    // The element is keyed by idAttr through the rfd attribute.
    builder.addAttribute("rfd", idAttr);

    // The LDAP and plugin settings are not written into the body. They reach the server only
    // through the delta built in getDeltaXML.
    if (projReferences != null)
    {
      projReferences.buildXMLBody(builder);
    }

    if (serverSettings != null)
    {
      serverSettings.buildXMLBody(builder);
    }

    if (channels != null)
    {
      channels.buildXMLBody(builder);
    }

    builder.closeElements("svrd", true);
  }

  /**
   * Get the reference to the Server definition delta generator.
   */
  WebServerDefDelta getServerDefDelta()
  {
    return serverDefDelta;
  }
  
  /**
   * Return whether this Server Definition is modified.
   */
  boolean isServerDefModified()
  {
    // The LDAP and plugin flags are checked here as well as the delta, because
    // WebServerDefDelta.isEmpty does not look at the plugin settings.
    if (serverDefDelta.isEmpty() && !ldapSettings.isModified() && !sspSettings.isModified())
    {
      return false;
    }

    return true;
  }

  /**
   * Return whether the changes to this Server definition are to be applied on save
   */
  public boolean getApplyOnSave()
  {
    return applyOnSave;
  }

  /**
   * Sets whether the changes to this WebServerDef are to be applied on save.
   * @param applyOnSave
   */
  public void setApplyOnSave(boolean applyOnSave)
  {
    this.applyOnSave = applyOnSave;
  }
  
  public boolean isDirty()
  {
    // The object is dirty if either the base object state or any server definition delta has
    // changed.
    return super.isDirty() || isServerDefModified();
  }
  
  /**
   * Notification  that a save has taken place, mark as unmodified.
   */
  void markAsUnmodified()
  {
    // After a save, the delta buffer and both settings flags are reset, so the next getDeltaXML
    // returns "" until a new change is made.
    super.markAsUnmodified();
    getServerDefDelta().clear();
    ldapSettings.setModified(false);
    sspSettings.setModified(false);
  }

  /**
   * This class is the handler for parsing the child nodes for the server definition.
   */
  private class SvrdHandler extends AbstractHandler
  {
    SvrdHandler(SAXSupport support) throws SAXSupportException
    {
      super(support);
    }

    protected void doStartElement(String uri, String name, String rawname, AttributesXt attr)
      throws SAXException
    {
      // Only direct children of svrd are dispatched. Deeper elements are parsed by the handlers
      // that the delegates install on the parser.
      if (depth == 1)
      {
        if (name.equals("prjrefs"))
        {
          // Let the project references handler handle its elements
          projReferences.handlePrjRefs(parser);
        }
        else if (name.equals("ss"))
        {
          // Let the server settings handler handle its elements
          serverSettings.handleSS(parser);
        }
        else if (name.equals("cns"))
        {
          // Let the channel handlers handle its element
          channels.handleCNS(parser);
        }
      }
    }

    protected void doEndElement(String uri, String name, String rawname) throws SAXException
    {
      
    }
  }
}

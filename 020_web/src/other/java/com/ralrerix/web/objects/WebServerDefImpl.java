package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

class WebServerDefImpl extends WebObjectInfoImpl implements WebServerDef {

    private WebProjectReferencesImpl projReferences;
    private WebLDAPSettingsImpl ldapSettings;
    private WebSimpleSecurityPluginSettingsImpl sspSettings;

    private WebChannelsImpl channels;
    private WebServerSettingsImpl serverSettings;
    private WebServerDefDelta serverDefDelta;          // all modifications to this map since populate was called

    /** Flag used to indicate whether an apply method should be called on save.*/
    private boolean applyOnSave;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebServerDefImpl";

  // 33: server definition object type
  WebServerDefImpl(WebObjectsFactory factory) {
    // Both constructors go through init() so every child collection and the delta exist before any
    // getter is called.
    super(factory, 33);
    init();
  }

  WebServerDefImpl(WebObjectsFactory factory, String inuname) {
     super(factory, inuname, 33);
    init();
  }

  /**
   * Initialize the server definition entity.
   */
  private void init() {
    // The delta collects every change made since the last populate, and isServerDefModified()
    // reads it to report unsaved work.
    serverDefDelta = new WebServerDefDelta(factory, this);
    projReferences = new WebProjectReferencesImpl(factory, this);
    ldapSettings = new WebLDAPSettingsImpl(factory);
    sspSettings = new WebSimpleSecurityPluginSettingsImpl(factory);
    serverSettings = new WebServerSettingsImpl(factory, this);
    channels = new WebChannelsImpl(factory, this);
    // A fresh object does not apply settings on save until setApplyOnSave(true) is called.
    applyOnSave = false;
  }


  /** {@inheritDoc} */
    public WebProjectReferences getProjectReferences() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getProjectReferences", "ENTRY");
        }
        try {
            // Each getter calls unCache() first so the returned child object reflects a loaded
            // definition.
            unCache();
            return projReferences;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getProjectReferences",
                        "RETURN", projReferences);
            }
        }
    }


    /** {@inheritDoc} */
    public WebChannels getChannels() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getChannels", "ENTRY");
        }
        try {
            unCache();
            return channels;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getChannels",
                        "RETURN", channels);
            }
        }
    }

    /**
     * Returns a WebServerSettings object that represents the server settings
     * associated with this IS.
     *
     * @return  com.ralrerix.web.objects.WebServerSettings
     */
    public com.ralrerix.web.objects.WebServerSettings getServerSettings() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getServerSettings", "ENTRY");
        }
        try {
            unCache();
            return serverSettings;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getServerSettings",
                        "RETURN", serverSettings);
            }
        }
    }

    /**
     * Returns a WebLDAPSettings object that represents the LDAP settings
     * associated with this IS.
     *
     * @return  com.ralrerix.web.objects.WebLDAPSettings
     */
    public com.ralrerix.web.objects.WebLDAPSettings getLDAPSettings() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSettings", "ENTRY");
        }
        try {
            unCache();
            return ldapSettings;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSettings",
                        "RETURN", ldapSettings);
            }
        }
    }

    /**
     * Returns a WebSimpleSecurityPluginSettings object that represents the simple plugin settings
     * associated with this IS.
     *
     * @return  com.ralrerix.web.objects.WebSimpleSecurityPluginSettings
     */
    public WebSimpleSecurityPluginSettings getSimpleSecurityPluginSettings() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSimpleSecurityPluginSettings", "ENTRY");
        }
        try {
            unCache();
            return sspSettings;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME,
                        "getSimpleSecurityPluginSettings", "RETURN", sspSettings);
            }
        }
    }

    void handleBody(SAXSupport parser,
                     String name,
                     AttributesXt hAttributes) throws SAXException {
        super.handleBody(parser, name, hAttributes);
        if ("svrd".equals(name))
            new SvrdHandler(parser);
    }

  /**
   * Populate a WebXMLBuilder with the xml contents of this object.
   *
   * Will enclose w/ <svrd> tags
   *
   * @param builder WebXMLBuilder
   */
  @Override
  void buildXMLBody(WebXMLBuilder builder) {
    builder.addChild("svrd");
    // The owning object's ID goes on the element so it can be matched when the XML is read back.
    builder.addAttribute("rfd", super.idAttr);

    // LDAP and simple security plugin settings are not written here; LDAP values travel inside the
    // server settings element.
    if (projReferences != null)
        projReferences.buildXMLBody(builder);
    if (serverSettings != null)
        serverSettings.buildXMLBody(builder);
    if (channels != null)
        channels.buildXMLBody(builder);

    builder.closeElements("svrd", true);
  }

    WebServerDefDelta getServerDefDelta() { return serverDefDelta; }

    boolean isServerDefModified()
    {
        // The definition counts as modified if any setting change was recorded or either the LDAP
        // or simple plugin settings were changed directly.
        if (getServerDefDelta().isEmpty() && !ldapSettings.isModified() && !sspSettings.isModified())
        {
            return false;
        }

        return true;
    }

    public boolean getApplyOnSave() {
        return applyOnSave;
    }


    public void setApplyOnSave(boolean applyOnSave) {
        this.applyOnSave = applyOnSave;
    }

    /**
     * Indicates if there are any modifications that should be persisted with the next call to save.
     *
     * @return <tt>true</tt> if there are unsaved changes associated with this object <tt>false</tt> otherwise.
     */
    @Override
    public boolean isDirty() {
        return super.isDirty() || isServerDefModified();
    }

    /**
     * Resets the modified flag. The modified flag indicates if an object has been
     * modified since the last retrieval or save operation.
     */
    @Override
    void markAsUnmodified() {
        super.markAsUnmodified();
        // The delta and both settings objects are reset along with the base flag so isDirty()
        // reports false right after.
        getServerDefDelta().clear();
        ldapSettings.setModified(false);
        sspSettings.setModified(false);
    }



    private class SvrdHandler extends AbstractHandler
    {
       SvrdHandler(SAXSupport parser) throws SAXSupportException
       {
          super(parser);
       }

       protected void doStartElement(String uri, String name, String qname,
          AttributesXt hAttributes) throws SAXException
       {


           // Only direct children of "svrd" are dispatched; deeper elements are handled by the
           // child handlers.
           if (depth == 1)
           {
            if (name.equals("prjrefs"))
                projReferences.handlePrjRefs(parser);
            else if (name.equals("ss"))
                serverSettings.handleSS(parser);
            else if (name.equals("cns"))
                channels.handleCNS(parser);
           }


       }
       protected void doEndElement(String uri, String name, String qname)
          throws SAXException
       {
       }
    }
}

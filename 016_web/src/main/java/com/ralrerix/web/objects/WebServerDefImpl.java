/*
 * Represents one server definition: it owns project references, server settings and channels, plus
 * separate LDAP, simple security plugin and warehouse passthrough settings objects, all created
 * together in init. Reading XML, handleBody passes the "svrd" element to an inner SAX handler,
 * which dispatches its "prjrefs", "ss" and "cns" children to the owning objects. Writing XML emits
 * those three in the same order. Loading "ss" also refills the LDAP, plugin and passthrough
 * objects as a side effect, because their contents arrive as server setting values. Pending edits
 * live in a delta object and in modified flags on those three objects, which isDirty combines and
 * markAsUnmodified resets.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

/**
 * Each accessor calls the inherited unCache first and then returns the same child instance every
 * time, so callers share and mutate those instances rather than copies.
 */
class WebServerDefImpl extends WebObjectInfoImpl implements WebServerDef {

        private WebProjectReferencesImpl      projReferences;
        private WebLDAPSettingsImpl           ldapSettings;
        private WebSimpleSecurityPluginSettingsImpl sspSettings;
        private WebWarehousePassthroughSettings whpSettings;
        private WebServerSettingsImpl         serverSettings;
        private WebChannelsImpl               channels;
        /**
         * Collects pending edits; WebServerSettingImpl.setValue appends to it through
         * getServerDefDelta, and a non-empty delta alone makes the definition dirty.
         */
        private WebServerDefDelta             serverDefDelta;
        /**
         * Stays null until getFences first loads it; isServerDefModified skips the fence check
         * while it is null.
         */
        private WebFences webFences;
        /**
         * Only stored and returned here; init starts it at false.
         */
        private boolean applyOnSave;
        
        private static final String CLASSNAME = "com.ralrerix.web.objects.WebServerDefImpl";


        //////////////////////////////////////////////////////////////////////////
        // Constructor
        //////////////////////////////////////////////////////////////////////////
    
        // 33: object type of a server definition
        WebServerDefImpl(WebObjectsFactory factory) {
            super(factory, 33);

            // Both constructors share init so that every child object exists before any accessor
            // or parser handler touches it; without it the SvrdHandler dispatch would hit null
            // fields.
            init();
        }


        /**
         * Variant for an existing object known by its ID; it uses the same type code 33 as the
         * other constructor.
         */
        WebServerDefImpl(WebObjectsFactory factory, String id) {
            super(factory, id, 33);

            init();
        }


        /**
         * The delta, project references, server settings and channels receive this definition as
         * owner; the LDAP, plugin and passthrough objects get only the factory and are filled
         * later through setting entries 72, 119 and 112.
         */
        private void init() {
            serverDefDelta = new WebServerDefDelta(factory, this);
            projReferences = new WebProjectReferencesImpl(factory, this);
            ldapSettings = new WebLDAPSettingsImpl(factory);
            sspSettings = new WebSimpleSecurityPluginSettingsImpl(factory);
            whpSettings = new WebWarehousePassthroughSettings(factory);
            serverSettings = new WebServerSettingsImpl(factory, this);
            channels = new WebChannelsImpl(factory, this);
            applyOnSave = false;
    	}

    
    

        //////////////////////////////////////////////////////////////////////////
        // Accessors
        //////////////////////////////////////////////////////////////////////////

        @Override
        public WebProjectReferences getProjectReferences() {
            // Entry and return are logged only at FINE; the finally block logs the child even when
            // unCache throws.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getProjectReferences", "ENTRY");
            }
            try {
                unCache();
                return projReferences;
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getProjectReferences", "RETURN", projReferences);
                }
            }
        }


        @Override
        public WebChannels getChannels() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getChannels", "ENTRY");
            }
            try {
                unCache();
                return channels;
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getChannels", "RETURN", channels);
                }
            }
        }


        @Override
        public WebServerSettings getServerSettings() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getServerSettings", "ENTRY");
            }
            try {
                unCache();
                return serverSettings;
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getServerSettings", "RETURN", serverSettings);
                }
            }
        }


        @Override
        public WebLDAPSettings getLDAPSettings() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSettings", "ENTRY");
            }
            try {
                unCache();
                return ldapSettings;
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getLDAPSettings", "RETURN", ldapSettings);
                }
            }
        }

        
        @Override
        public WebSimpleSecurityPluginSettings getSimpleSecurityPluginSettings() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getSimpleSecurityPluginSettings", "ENTRY");
            }
            try {
                unCache();
                return sspSettings;
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getSimpleSecurityPluginSettings", "RETURN", sspSettings);
                }
            }
        }

        @Override
        public WebWarehousePassthroughSettings getWarehousePassthroughSettings() {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getWarehousePassthroughSettings", "ENTRY");
            }
            try {
                unCache();
                return whpSettings;
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getWarehousePassthroughSettings", "RETURN", whpSettings);
                }
            }
        }

        @Override
        public WebFences getFences() throws WebObjectsException{
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getWebFences", "ENTRY");
            }
            // Parsed once from this definition's ID and then cached. If the parse throws, or
            // returns null, the field stays null and the next call parses again.
            if (webFences == null) {
                WebFencesImpl webFencesImpl = new WebFencesImpl(factory);
                webFences = webFencesImpl.handleParseWebFences(getID());
            }
            return webFences;
        }
         //////////////////////////////////////////////////////////////////////////
        // XML Parsing and Building Methods
        //////////////////////////////////////////////////////////////////////////

        @Override
        void handleBody(SAXSupport parser, String elementName, AttributesXt attrList) throws SAXException {
            // The superclass handles its common elements first; only "svrd" gets the
            // server-definition handler.
            super.handleBody(parser, elementName, attrList);
            
            if ("svrd".equals(elementName)) {
                // The instance is not stored; its constructor receives the parser, and that is how
                // it comes to see the nested elements.
                new SvrdHandler(parser);
            }
        }


        @Override
        void buildXMLBody(WebXMLBuilder builder) {
            // The inherited ID attribute goes out as "rfd". The children follow in the order
            // prjrefs, ss, cns, which matches the names SvrdHandler accepts.
            builder.addChild("svrd");
            builder.addAttribute("rfd", super.idAttr);

            if (projReferences != null) {
                projReferences.buildXMLBody(builder);
            }
            if (serverSettings != null) {
                serverSettings.buildXMLBody(builder);
            }
            if (channels != null) {
                channels.buildXMLBody(builder);
            }
            // NOTES: LDAPSettings should not be reserialized. LDAP settings are built into
            // the "serverSettings"
            builder.closeElements("svrd", true);
        }


        /**
         * Depth 1 means direct children of "svrd". Deeper elements belong to the handlers the
         * owners start, so they are ignored here, and unknown child names are skipped silently.
         */
        private class SvrdHandler extends AbstractHandler {
            SvrdHandler(SAXSupport parser) throws SAXSupportException {
                super(parser);
            }


            @Override
            protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrList) throws SAXException {
                if (depth == 1) {
                    if (localName.equals("prjrefs")) {
                        projReferences.handlePrjRefs(parser);
                    } else if (localName.equals("ss")) {
                        // Loading settings also reloads the LDAP, plugin and passthrough objects,
                        // through the WebServerSettingImpl constructor.
                        serverSettings.handleSS(parser);
                    } else if (localName.equals("cns")) {
                        channels.handleCNS(parser);
                    }
                }
            }


            /**
             * Nothing happens on close; the owners have already stored the parsed state.
             */
            protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {}
        }
        
        //////////////////////////////////////////////////////////////////////////
        // Maintainence Methods
        //////////////////////////////////////////////////////////////////////////
        
        WebServerDefDelta getServerDefDelta() {
            // Returns the live delta, so appends made by settings land here directly.
            return serverDefDelta;
        }


        boolean isServerDefModified() {
            // Dirty if any one source reports a change. For example, a single setValue on any
            // setting makes the delta non-empty, so this is true even when all three flags are
            // false.
            boolean retVal = (!serverDefDelta.isEmpty() || ldapSettings.isModified() || sspSettings.isModified() || whpSettings.isModified());
            if (webFences == null) {
                return retVal;
            } else {
                // The cast requires the cached fences object to be a WebFencesImpl.
                return retVal || ((WebFencesImpl) webFences).isFenceModified();
            }
        }
        
        @Override
        public boolean getApplyOnSave() {
            return applyOnSave;
        }

        @Override
        public void setApplyOnSave(boolean applyOnSave) {
            this.applyOnSave = applyOnSave;
        }

        @Override
        public boolean isDirty() {
            // Changes tracked by the superclass and changes tracked by the definition both count.
            return super.isDirty() || isServerDefModified();
        }


        @Override
        /*package*/ void markAsUnmodified() {
            // Fences keep their own modified state, which this method does not touch.
            super.markAsUnmodified();

            getServerDefDelta().clear();
            ldapSettings.setModified(false);
            sspSettings.setModified(false);
            whpSettings.setModified(false);
        }
        
    
}

/*
 * Represents one server setting: an integer ID, a data type and a string value, owned by a server
 * definition. A few IDs are special. On construction, the value of ID 72, 119 or 112 is parsed
 * into the owner's LDAP, simple security plugin or warehouse passthrough settings object, or that
 * object is cleared when the value is empty. When the LDAP or passthrough object has been
 * modified, output emits its regenerated XML instead of the stored value: getValue does so for 72,
 * and buildXMLBody for 72 and 112. setValue records edits in the owner's delta and refuses ID 72.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import org.xml.sax.SAXException;

class WebServerSettingImpl implements WebServerSetting {

        private WebServerDefImpl ownerServerDef;
        private int id;
        private int dataType;
        /**
         * The value as parsed or last set. For 72 and 112 the owner's settings objects may hold
         * newer content, which is why the output paths check their modified flags.
         */
        private String value;
        
        private static final String CLASSNAME = "com.ralrerix.web.objects.WebServerSettingImpl";


        WebServerSettingImpl(WebObjectsFactory factory, WebServerDefImpl ownerServerDef,
                             int id, int dataType, String value) throws SAXException {
            // The owner must be assigned before the special-ID checks below, which reach its
            // settings objects through the accessors.
            this.ownerServerDef = ownerServerDef;
            this.id = id;
            this.dataType = dataType;
            this.value = value;
            
            
            // special setting 72: DssXmlServerAuthSettings - needs to be parsed from XML right away
            if (this.id == 72) {
                // Null and empty values are treated alike. For example, ID 72 with value "" calls
                // clearInternal instead of loadFromXML.
                if (this.value != null && this.value.length() > 0) {
                    ((WebLDAPSettingsImpl) this.ownerServerDef.getLDAPSettings()).loadFromXML(this.value);
                } else {
                    // empty value: reset the settings
                	((WebLDAPSettingsImpl) this.ownerServerDef.getLDAPSettings()).clearInternal();
                }
            } else if (this.id == 119) {
                // simple security plugin settings
                if (this.value != null && this.value.length() > 0) {
                    ((WebSimpleSecurityPluginSettingsImpl) this.ownerServerDef.getSimpleSecurityPluginSettings()).loadFromXML(this.value);
                } else {
                    ((WebSimpleSecurityPluginSettingsImpl) this.ownerServerDef.getSimpleSecurityPluginSettings()).clearInternal();
                }
			} else if (this.id == 112) {
				// warehouse passthrough settings
				if (StringUtils.isNotEmpty(this.value)) {
					// StringUtils.isNotEmpty applies the same null-or-empty rule as the length
					// checks above.
					this.ownerServerDef.getWarehousePassthroughSettings()
							.loadFromXML(this.value);
				} else {
					this.ownerServerDef.getWarehousePassthroughSettings().clearInternal();
				}
			} 
        }


        //////////////////////////////////////////////////////////////////////////
        // Accessors
        //////////////////////////////////////////////////////////////////////////

        @Override
        public int getID() {
            // Log property
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getID", "Property value", String.valueOf(id));
            }
            
            return id;
        }


        @Override
        public int getDataType() {
            // Log property
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getDataType", "Property value", String.valueOf(dataType));
            }
            
            return dataType;
        }


        @Override
        public String getValue() {
            String returnValue = null;
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "ENTRY");
            }
            try {
                // special setting: DssXmlServerAuthSettings - if modified, it needs to be rebuilt each time
                if (id == 72 &&
                    ((WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings()).isModified()) {
                    // The XML is regenerated only while the LDAP object is modified; right after
                    // parsing, the stored string is returned instead.
                    returnValue = ((WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings()).getXML();
                } else {
                    returnValue = value;
                }
                
                
                return returnValue;
            } finally {
                
                // Log return
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "RETURN", returnValue);
                }
            }
        }


        @Override
        public void setValue(String value) {
            // Log parameter
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "ENTRY", value);
            }
            
            try {
            
                // ID 72 can only be edited through the LDAP settings object, whose modified flag
                // then makes output rebuild the value.
                if (id == 72) {
                    throw new UnsupportedOperationException
                        ("Please use the WebLDAPSettings interface to modify the DssXmlServerAuthSettings server setting.");
                }
                // setting 148 is always stored with data type 8
                if ( id==148 ) {
                    // The data type is forced before the delta entry is recorded, so both the
                    // delta and later output carry 8 for this ID.
                    dataType = 8;		
                }
                
                // The delta entry is appended before the value is stored; if the append throws,
                // the local value stays unchanged.
                ownerServerDef.getServerDefDelta().appendSetServerSetting(id, dataType, value);
                this.value = value;
            
            } finally {
                
                // Log return
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "RETURN");
                }
            }
        }
        
        //////////////////////////////////////////////////////////////////////////
        // XML Parsing and Building Methods
        //////////////////////////////////////////////////////////////////////////
        
        void buildXMLBody(WebXMLBuilder builder) {
            builder.addChild("s");
            builder.addAttribute("ix", String.valueOf(id));
            builder.addAttribute("dt", getDataType());
            
            
            // special settings: if modified, they need to be rebuilt each time
            if (id == 72 &&
                ((WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings()).isModified()) {
                builder.addAttribute
                    ("v", ((WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings()).getXML());
			} else if (id == 112 
					&& ownerServerDef.getWarehousePassthroughSettings().isModified() ) {
				builder.addAttribute(
						"v",
						ownerServerDef.getWarehousePassthroughSettings().getXML());
            } else {
                // Reaching this branch with ID 72 means the LDAP object is unmodified, so getValue
                // returns the stored value.
                builder.addAttribute("v", getValue());
            }
            
            builder.closeElement();
        }
}

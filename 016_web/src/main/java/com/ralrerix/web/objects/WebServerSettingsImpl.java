/*
 * Holds the server settings of one server definition as an ordered list plus an ID-keyed map over
 * the same WebServerSettingImpl objects. handleSS empties both and starts a SAX handler that adds
 * one setting per direct "s" child, reading its ID, data type and value attributes. buildXMLBody
 * writes the settings back in list order under an "ss" element that carries their count. Lookups
 * use the list for positions and enumeration and the map for IDs.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.xml.sax.SAXException;

class WebServerSettingsImpl implements WebServerSettings {

        /**
         * Settings in parse order; get, elements and buildXMLBody read from it.
         */
        private ArrayList settingList;
        /**
         * Keys are boxed Integer IDs. A duplicate ID in the XML adds a second list entry, but the
         * map keeps only the later object, so size can exceed the number of distinct IDs.
         */
        private HashMap settingIDMap;
        
        private WebObjectsFactory  factory;
        /**
         * Passed to each new setting so that it can load the special settings objects and record
         * edits in this owner's delta.
         */
        private WebServerDefImpl   ownerServerDef;

        private static final String CLASSNAME = "com.ralrerix.web.objects.WebServerSettingsImpl";


        /*package*/ WebServerSettingsImpl (WebObjectsFactory factory, WebServerDefImpl ownerServerDef) {
            this.factory = factory;
            this.ownerServerDef = ownerServerDef;
            settingList = new ArrayList();
            settingIDMap = new HashMap();
        }


        //////////////////////////////////////////////////////////////////////////
        // Collection Methods
        //////////////////////////////////////////////////////////////////////////

        /**
         * Gets the number of settings in the collection.
         * @return The number of settings in the collection.
         */ 
        @Override
        public int size() {
            // Log method entry
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "size", "ENTRY");
            }
            
            try {
                return settingList.size ();
            } finally {
                
                // Log method return
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "size", "RETURN", String.valueOf(settingList.size ()));
                }
            }
        }

        @Override
        public WebServerSetting get(int index) {
        	WebServerSetting returnSetting = null;
            // Log parameters
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(index));
            }
            
            try {
                // An out-of-range index throws IndexOutOfBoundsException from ArrayList; the
                // finally block still logs a null result.
                returnSetting = (WebServerSetting) settingList.get(index);
            } finally {
                
                // Log return
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN", returnSetting);
                }
            }
            
            return returnSetting;
        }


        @Override
        public WebServerSetting getItemByID(int id) {
        		WebServerSetting returnItem = null;
            // Log parameters
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getItemByID", "ENTRY", String.valueOf(id));
            }
            
            try {
                // The int is autoboxed to Integer to match the keys SSHandler puts. A missing ID
                // throws IllegalArgumentException instead of returning null.
                returnItem = (WebServerSetting) settingIDMap.get(id);
                if (returnItem == null) {
                    throw new IllegalArgumentException("Item with id " + id + " does not exist in the settings collection.");
                }
                return returnItem;
            } finally {
                
                // Log return
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "getItemByID", "RETURN", returnItem);
                }
            }
        }


        @Override
        public Enumeration elements() {
            Enumeration returnEnum = null;
            // Log parameters
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "elements", "ENTRY");
            }
            
            try {
                // Wraps an iterator over the live list, so a handleSS reparse during iteration can
                // make it fail.
                returnEnum = Collections.enumeration (settingList);
                return returnEnum;
            } finally {
                
                // Log return
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "elements", "RETURN", returnEnum);
                }
            }
        }


        @Override
        public boolean contains(int id) {
            boolean result = false;
            // Log parameter
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "contains", "ENTRY", String.valueOf(id));
            }
            
            try {
                // Checks the map only, so it is true for any ID seen in the last parse.
                result = settingIDMap.containsKey(id);
            } finally {
                
                // Log return
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, CLASSNAME, "contains", "RETURN", String.valueOf(result));
                }
            }
        
            return result;
        }
    
        
        //////////////////////////////////////////////////////////////////////////
        // XML Parsing and Building Methods
        //////////////////////////////////////////////////////////////////////////
        
        void handleSS(SAXSupport parser) throws SAXSupportException {
            // Both structures are cleared first so that a reparse replaces the settings rather
            // than appending to them.
            settingList.clear();
            settingIDMap.clear();
            new SSHandler(parser);
        }
       
        
        void buildXMLBody(WebXMLBuilder builder) {
            builder.addChild("ss");
            // "cn" is the list size, which counts duplicate IDs too.
            builder.addAttribute("cn", String.valueOf(settingList.size()));
            
            for (int i = 0; i < settingList.size(); i++) {
                WebServerSettingImpl nextSetting = (WebServerSettingImpl) settingList.get(i);
                nextSetting.buildXMLBody(builder);
            }
            builder.closeElements("ss", true);
        }

        
        private class SSHandler extends AbstractHandler {
            SSHandler(SAXSupport parser) throws SAXSupportException {
                super(parser);
            }


            @Override
            protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrList) throws SAXException {
                // Only direct "s" children become settings; all other elements are ignored.
                if (depth == 1 && localName.equals("s")) {
                    int id = attrList.getIntValue("ix");
                    int dataType = attrList.getIntValue("dt");
                    String value = attrList.getValue("v");
                    
                    // The constructor may load LDAP, plugin or passthrough settings into the owner
                    // and can throw SAXException. If it throws, this entry is not added, but the
                    // entries added before it remain.
                    WebServerSettingImpl newSetting = new WebServerSettingImpl(factory, ownerServerDef, id, dataType, value);
                    settingList.add(newSetting);
                    settingIDMap.put(id, newSetting);
                }
            }


            protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException { }
        }
}

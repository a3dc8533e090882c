/*
 * Holds the result of one lock query: state, lock time, comment, machine name, and the governor
 * and owner objects. populate runs a SAX parse of the reply with ObjectLockHandler. That handler
 * copies comment and machine text straight into the fields and keeps state and time as strings.
 * For governor and ow elements it starts an ObjectInfoHandler that records the object's type and
 * ID. postParsing then converts state and time and resolves both objects through the factory's
 * object source, so it must run after the parse. Each getter logs its value at FINE.
 */
package com.ralrerix.web.objects.admin;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ObjectLockImpl implements ObjectLock {
    /**
     * State, time, comment, machine name, governor and owner keep their defaults (0 or null) when
     * populate gets an empty reply or the matching element is missing.
     */
    private int state;
    private Date time;
    private String comment;
    private String machineName;
    private WebObjectInfo governor;
    private WebObjectInfo owner;
    private WebObjectsFactory factory;
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.ObjectLockImpl";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    ObjectLockImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    public int getState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockImpl", "getState", "Property value", String.valueOf(this.state));
        }

        return this.state;
    }

    public Date getTime() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockImpl", "getTime", "Property value", this.time);
        }

        return this.time;
    }

    public String getComment() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockImpl", "getComment", "Property value", this.comment);
        }

        return this.comment;
    }

    public String getMachineName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockImpl", "getMachineName", "Property value", this.machineName);
        }

        return this.machineName;
    }

    public WebObjectInfo getGovernor() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockImpl", "getGovernor", "Property value", this.governor);
        }

        return this.governor;
    }

    public WebObjectInfo getOwner() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.ObjectLockImpl", "getOwner", "Property value", this.owner);
        }

        return this.owner;
    }

    void populate(String xml) throws WebObjectsAdminException {
        // A null or empty reply parses nothing and throws nothing.
        if (StringUtils.isNotEmpty(xml)) {
            try {
                ObjectLockHandler handler = new ObjectLockHandler();
                SAXSupport.getInstance().parse(xml, handler);
                handler.postParsing();
            } catch (SAXSupportException e) {
                throw new WebObjectsAdminException(e);
            } catch (SAXException e) {
                WebObjectsAdminException adminException = new WebObjectsAdminException(e);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.admin.ObjectLockImpl", "populate", "EXCEPTION", adminException);
                throw adminException;
            }
        }

    }

    private class ObjectLockHandler extends AbstractHandler {
        String strState = null;
        String strTime = null;
        ObjectInfoHandler governorHandler;
        ObjectInfoHandler ownerHandler;
        private static final String CLASSNAME = "com.ralrerix.web.objects.admin.ObjectLockImpl$ObjectLockHandler";

        private ObjectLockHandler() {
        }

        /**
         * Each governor or ow start element creates a new handler bound to the same parser. If the
         * element repeats, the later handler replaces the earlier one.
         */
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws SAXException {
            if ("governor".equals(localName)) {
                this.governorHandler = ObjectLockImpl.this.new ObjectInfoHandler(this.parser);
            } else if ("ow".equals(localName)) {
                this.ownerHandler = ObjectLockImpl.this.new ObjectInfoHandler(this.parser);
            }

        }

        protected void doEndElement(String uri, String localName, String qName) {
            // Text is taken when each element ends; if an element repeats, its last text is kept.
            if ("state".equals(localName)) {
                this.strState = this.getText();
            } else if ("time".equals(localName)) {
                this.strTime = this.getText();
            } else if ("comment".equals(localName)) {
                ObjectLockImpl.this.comment = this.getText();
            } else if ("machine".equals(localName)) {
                ObjectLockImpl.this.machineName = this.getText();
            }

        }

        void postParsing() throws SAXSupportException {
            // Example: state text "2" becomes 2, while text "x" throws NumberFormatException,
            // which is logged and rethrown as SAXSupportException.
            if (StringUtils.isNotEmpty(this.strState)) {
                try {
                    ObjectLockImpl.this.state = Integer.parseInt(this.strState);
                } catch (NumberFormatException e) {
                    SAXSupportException saxException = new SAXSupportException(e);
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.admin.ObjectLockImpl$ObjectLockHandler", "postParsing", "EXCEPTION", saxException);
                    throw saxException;
                }
            }

            if (StringUtils.isNotEmpty(this.strTime)) {
                // Lock times are reported in GMT
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT"));

                try {
                    ObjectLockImpl.this.time = format.parse(this.strTime);
                } catch (ParseException e) {
                    SAXSupportException saxException = new SAXSupportException(e);
                    Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.admin.ObjectLockImpl$ObjectLockHandler", "postParsing", "EXCEPTION", saxException);
                    throw saxException;
                }
            }

            // Governor and owner are resolved only here, after the parse, when each handler has
            // seen its whole element. A missing element leaves the field null.
            if (this.governorHandler != null) {
                ObjectLockImpl.this.governor = this.governorHandler.getObject();
            }

            if (this.ownerHandler != null) {
                ObjectLockImpl.this.owner = this.ownerHandler.getObject();
            }

        }
    }

    /**
     * Extends SAXXMLStringDumper. It captures the type and ID of a qualifying oi element, and its
     * getString text is later passed to the looked-up object's populate.
     */
    private class ObjectInfoHandler extends SAXXMLStringDumper {
        String objectID;
        int objectType;

        ObjectInfoHandler(SAXSupport support) {
            super(support);
        }

        protected void doStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.doStartElement(uri, localName, qName, attributes);
            // The base class handles the element first. An oi element is used only at depth 3 and
            // with mf true; mf counts as false when absent. If no element matches, objectID stays
            // null and objectType stays 0.
            if (this.depth == 3 && "oi".equals(localName) && SAXSupport.getBoolAttribute(attributes, "mf", false)) {
                this.objectType = SAXSupport.getIntAttribute("oi", attributes, "tp");
                this.objectID = SAXSupport.getStrAttribute("oi", attributes, "did");
            }

        }

        /**
         * Fetches the object by the captured ID and type from the factory's object source, then
         * fills it from the dumped XML. A WebObjectsException from either step is rethrown as
         * SAXSupportException.
         */
        WebObjectInfo getObject() throws SAXSupportException {
            try {
                WebObjectInfo objectInfo = ObjectLockImpl.this.factory.getObjectSource().getObject(this.objectID, this.objectType);
                objectInfo.populate(this.getString());
                return objectInfo;
            } catch (WebObjectsException e) {
                throw new SAXSupportException(e);
            }
        }
    }
}

/*
 * Holds the state, time, comment, machine name, governor and owner of an object lock, filled from
 * an XML string by populate and then read through getters that log at FINE. populate parses the
 * XML with ObjectLockHandler. That handler writes comment and machine text straight into the outer
 * fields but keeps state and time text and two ObjectInfoHandler sub-handlers until postParsing
 * converts them. Each sub-handler records the id and type of its top-level oi element, and
 * getObject turns them into a WebObjectInfo through the factory's object source. Parse and
 * conversion failures reach the caller as WebObjectsAdminException.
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

class ObjectLockImpl implements ObjectLock
{

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.ObjectLockImpl";

    /** lock state */
    private int state;

    /** lock time */
    private Date time;

    /** comment */
    private String comment;

    /** machine name */
    private String machineName;

    /** governor information */
    private WebObjectInfo governor;

    /** owner information */
    private WebObjectInfo owner;

    /** factory to create object instances */
    private WebObjectsFactory factory;

    /**
     * postParsing reads lock time text with this pattern as GMT, and text that does not fit it
     * makes populate fail.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The constructor
     * 
     * @param factory the factory
     */
    ObjectLockImpl(WebObjectsFactory factory)
    {
        this.factory = factory;
    }

    /**
     * Like every getter here, logs only when FINE is enabled, which skips the String.valueOf call
     * otherwise; state stays 0 unless populate parsed a non-empty state element.
     */
    public int getState()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getState", "Property value", String.valueOf(state));

        return state;
    }

    /**
     * Null until populate has parsed a non-empty time element.
     */
    public Date getTime()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getTime", "Property value", time);

        return time;
    }

    public String getComment()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getComment", "Property value", comment);

        return comment;
    }

    public String getMachineName()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getMachineName", "Property value", machineName);

        return machineName;
    }

    /**
     * Null if no governor element was parsed or if its top-level oi did not have mf true with a
     * non-empty did.
     */
    public WebObjectInfo getGovernor()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getGovernor", "Property value", governor);

        return governor;
    }

    public WebObjectInfo getOwner()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getOwner", "Property value", owner);

        return owner;
    }

    /**
     * This method populates the lock state from an XML string
     * 
     * @param src the XML string from which to parse
     */
    void populate(String src) throws WebObjectsAdminException
    {
        // Null or empty input leaves every field untouched and throws nothing.
        if (StringUtils.isNotEmpty(src))
        {
            try
            {
                ObjectLockHandler handler = new ObjectLockHandler();
                SAXSupport.getInstance().parse(src, handler);
                // State, time, governor and owner are converted only after the whole document has
                // been read, so the sub-handlers have their collected text when getObject asks for
                // it.
                handler.postParsing();
            }
            catch (SAXSupportException e)
            {
                // postParsing logs its own conversion failures before throwing
                // SAXSupportException, so this path wraps without logging.
                throw new WebObjectsAdminException(e);
            }
            catch (SAXException e)
            {
                WebObjectsAdminException ex = new WebObjectsAdminException(e);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "EXCEPTION", ex);
                throw ex;
            }
        }
    }

    /**
     * This class parses the lock XML.
     */
    private class ObjectLockHandler extends AbstractHandler
    {

        private static final String CLASSNAME = "com.ralrerix.web.objects.admin.ObjectLockImpl$ObjectLockHandler";

        /**
         * Raw text kept for postParsing, so a bad number or date is reported only after the parse
         * has finished.
         */
        String strState = null;

        String strTime = null;

        // handlers
        ObjectInfoHandler governorHandler = null;

        ObjectInfoHandler ownerHandler = null;

        /**
         * {@inheritDoc}
         */
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws SAXException
        {

            // A second governor or ow element replaces the earlier sub-handler, so only the last
            // one of each kind becomes an object.
            if ("governor".equals(localName))
            {
                governorHandler = new ObjectInfoHandler(parser);
            }
            else if ("ow".equals(localName))
            {
                ownerHandler = new ObjectInfoHandler(parser);
            }
        }

        /**
         * {@inheritDoc}
         */
        protected void doEndElement(String namespaceURI, String localName, String qName)
        {
            // Comment and machine text go straight into the outer fields, while state and time
            // stay as text for postParsing to convert.
            if ("state".equals(localName))
                strState = getText();
            else if ("time".equals(localName))
                strTime = getText();
            else if ("comment".equals(localName))
                comment = getText();
            else if ("machine".equals(localName))
                machineName = getText();
        }

        /**
         * Do some post-parsing work
         * 
         * @throws SAXSupportException if post-parsing steps fail
         */
        void postParsing() throws SAXSupportException
        {

            if (StringUtils.isNotEmpty(strState))
            {
                try
                {
                    // A non-numeric state such as "abc" is logged and rethrown as
                    // SAXSupportException, which populate wraps as WebObjectsAdminException.
                    state = Integer.parseInt(strState);
                }
                catch (NumberFormatException e)
                {
                    SAXSupportException ex = new SAXSupportException(e);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "postParsing", "EXCEPTION", ex);
                    throw ex;
                }
            }

            if (StringUtils.isNotEmpty(strTime))
            {
                // A fresh formatter is built on each call, because SimpleDateFormat instances are
                // not thread-safe to share; GMT makes the text read the same whatever the JVM's
                // default zone is.
                DateFormat df = new SimpleDateFormat(DATE_TIME_PATTERN);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                try
                {
                    time = df.parse(strTime);
                }
                catch (ParseException e)
                {
                    SAXSupportException ex = new SAXSupportException(e);
                    Log.logger.logp(Level.SEVERE, CLASSNAME, "postParsing", "EXCEPTION", ex);
                    throw ex;
                }
            }
            // A sub-handler exists only if its start tag appeared, and getObject may still return
            // null.
            if (governorHandler != null)
            {
                governor = governorHandler.getObject();
            }
            if (ownerHandler != null)
            {
                owner = ownerHandler.getObject();
            }
        }
    }

    /**
     * An inner class which extract Object_info part of XML string returned from
     * Intelligence Server. Ignore all other parts.
     */
    private class ObjectInfoHandler extends SAXXMLStringDumper
    {
        /** Object ID */
        String objectID;

        /** Object Type */
        int objectType;

        /**
         * Constructor.
         * 
         * @param parser the parser in use
         */
        ObjectInfoHandler(SAXSupport parser)
        {
            super(parser);
            objectID = null;
        }

        /**
         * {@inheritDoc}
         */
        protected void doStartElement(String namespaceURI, String localName, String qName, Attributes attrs)
                throws SAXException
        {
            super.doStartElement(namespaceURI, localName, qName, attrs);

            // process only the top level <oi> element
            if ((depth == 3) && ("oi".equals(localName)))
            {
                // Type and id are set only when the oi has mf true; otherwise objectID stays null
                // and getObject returns null.
                if (SAXSupport.getBoolAttribute(attrs, "mf", false))
                {
                    objectType = SAXSupport.getIntAttribute("oi", attrs, "tp");
                    objectID = SAXSupport.getStrAttribute("oi", attrs, "did");
                }
            }
        }

        /**
         * Create an WebObjectInfo (web API object) and return it
         * 
         * @return the object created
         */
        WebObjectInfo getObject() throws SAXSupportException
        {
            WebObjectInfo ret = null;
            try
            {
                // An empty id returns null before the factory is consulted.
                if (StringUtils.isEmpty(objectID))
                {
                    return null;
                }
                // The object source creates an object for the recorded id and type, and populate
                // fills it from the XML text this dumper collected; a WebObjectsException is
                // rethrown as SAXSupportException and so reaches populate's caller as
                // WebObjectsAdminException.
                ret = factory.getObjectSource()
                        .getObject(objectID, objectType);
                ret.populate(getString());
            }
            catch (WebObjectsException e)
            {
                throw new SAXSupportException(e);
            }
            return ret;
        }
    }

}

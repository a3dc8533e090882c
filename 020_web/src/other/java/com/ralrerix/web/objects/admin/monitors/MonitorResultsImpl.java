package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * <code>MonitorResultsImpl</code> is the Abstract implementation of the
 * MonitorResults interface.
 * <p>
 * Title: MonitorResultsImpl
 * </p>
 * <p>
 * Description: Package-protected
 * </p>
 * 
 */
abstract class MonitorResultsImpl implements MonitorResults {
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorResultsImpl";

    /**
     * This class handles parsing the XML document returned from the server that
     * describes the monitor results.
     * 
     * First it will load the CountSummary information, than it will hand off the
     * rest of the document to the concrete implementation (through it's abstract
     * parent class).
     */
    private class MonitorResultsHandler extends AbstractHandler
    {
                
        /**
         * The "recc" child fills the count summary, and every other child at depth 2 goes to the
         * subclass handler.
         */
        protected void doStartElement(
                String namespaceURI, String localName, String qName,
                AttributesXt attributes) throws SAXException {
            
            if (depth != 2) {
                // depth of 2 is the root node of each entity
                return;
            }

            if ("recc".equals(localName)) {
                // this is the count summary
                MonitorResultsImpl.this.countSummary = new CountSummaryImpl();
                // A later "recc" in the same document replaces the earlier summary instead of
                // merging with it.
                MonitorResultsImpl.this.countSummary.handleCountSummary(parser, attributes);
            } else {
                // we'll hand this off to our subclass
                handleTypeSpecific(parser, attributes);
            }
        }
        
        protected void doEndElement(
                String namespaceURI, String localName, String qName) {
            
        }
    }

    /**
     * Stays null until populate finds a "recc" element or getCountSummary creates an empty one.
     */
    private CountSummaryImpl countSummary;
    /**
     * Never set in this class, so subclasses are expected to keep it in step with their parsed
     * data.
     */
    protected int count;
    protected int level;
    protected MonitorSource source;
    
    
    /**
     * Subclasses fill this list, and elements() enumerates it live, without copying it.
     */
    protected ArrayList resultElements;

    /**
     * Constructs a <code>MonitorResultsImpl</code> to reflect the specified
     * source.
     * 
     * @param source
     *            the <code>MonitorSource</code> to which this
     *            <code>MonitorResultsImpl</code> applies.
     * @param level
     *            the level of detail returned for this collection by the server.
     */
    MonitorResultsImpl(MonitorSource source, int level) {
        this.source = source;
        this.level = level;
        resultElements = new ArrayList();
    }

    /**
     * Returns the number of elements represented with this object.
     * 
     * @return the number of elements represented by this object.
     * 
     * @see MonitorResults
     */
    public int getCount() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCount", "Property value",
                    String.valueOf(count));
        }
        return count;
    }

    /**
     * Returns a {@link CountSummary}containing a summary of the number of records
     * of each type in the collection.
     * 
     * @return A {@link CountSummary}containing a summary of the number of
     *         records of each type in the collection.
     *
     * @see MonitorResults
     */
    public CountSummary getCountSummary() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .logp(Level.FINE, CLASSNAME, "getCountSummary", "ENTRY");
        }

        try {
            // Callers always get a non-null summary; when the server sent none, it is empty.
            if (countSummary == null) {
                countSummary = new CountSummaryImpl();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getCountSummary",
                        "RETURN", countSummary);
            }
        }
        return countSummary;
    }

    /**
     * Retrieves the current collection.
     * 
     * @return The current collection.
     *
     * @see MonitorResults
     */
    public Enumeration elements() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "elements", "ENTRY");
        }

        Enumeration ret = null;

        try {
            // Built over the live list, so changing resultElements during enumeration has
            // unspecified behaviour.
            ret = Collections.enumeration(resultElements);
        } finally {

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "elements", "RETURN",
                        ret);
            }
        }

        return ret;
    }

    /**
     * The level of detail this collection contains.
     * 
     * @return The level of detail this collection contains.
     *
     * @see MonitorResults
     */
    public int getLevel() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLevel",
                    "Property value", String.valueOf(level));
        }

        return level;
    }

    // **************************************************
    // Start of general helper methods
    // **************************************************
    
    abstract void handleTypeSpecific(SAXSupport parser, AttributesXt attributes)
            throws SAXException;

    /**
     * Repopulates this object with information received from the server
     * 
     * @throws WebObjectsAdminException
     *             if the xml cannot be parsed
     */
    void populate(String xml) throws WebObjectsAdminException {
       
        // Null or empty xml leaves the current state untouched, so populate does not clear earlier
        // results.
        if (StringUtils.isEmpty(xml)) {
            // Avoid parsing empty string
            return;
        }
       
        try {
            SAXSupport.getInstance().parse(xml, new MonitorResultsHandler());
        } catch (SAXSupportException x) {
            // Checked before SAXException, which would otherwise catch it; only the general SAX
            // case is logged at SEVERE.
            throw new WebObjectsAdminException(x);
        } catch (SAXException sx) {
            WebObjectsAdminException x = new WebObjectsAdminException(sx);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "EXCEPTION", x);
            throw x;
        }
    }
}

/*
 * Base for monitor result sets: populate parses the server's XML with an inner SAX handler, and
 * subclasses turn record elements into entries through handleTypeSpecific. The handler reads the
 * busy flag from a depth-1 mr element and, at depth 2, passes each element to the subclass except
 * a recc element without an lcn attribute, which becomes the count summary. This class never
 * assigns count or total and only creates the empty resultElements list; the getters return the
 * fields as they stand. getCountSummary supplies an empty summary when parsing found none.
 */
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
 * <code>MonitorResultsImpl</code> provides the common functionality for the
 * results objects for all monitor types.
 */
abstract class MonitorResultsImpl implements MonitorResults {
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorResultsImpl";  // $NON-NLS-1$

    private class MonitorResultsHandler extends AbstractHandler {
        protected void doStartElement(String uri, String localname, String name, AttributesXt attrs) throws SAXException {
            // Depth 2 holds the records. A recc with lcn and any other element go to the subclass,
            // and a recc without lcn builds the summary.
            if (depth == 2) {
                if ("recc".equals(localname)) { //$NON-NLS-1$
                    // A non-null type means the lcn attribute is present on this element.
                    if (attrs.getAttrs().getType("lcn") != null )
                        MonitorResultsImpl.this.handleTypeSpecific( parser, attrs );
                    else {
                        // Each summary recc replaces any earlier one, so the last in the document
                        // wins.
                        countSummary = new CountSummaryImpl();
                        countSummary.handleCountSummary( parser, attrs );
                    }
                }
                else
                    MonitorResultsImpl.this.handleTypeSpecific( parser, attrs );
            }
            else if (depth == 1 && "mr".equals(localname)){ //$NON-NLS-1$
                // Read only from a depth-1 mr element; it stays false when that element or
                // attribute does not set it.
                serverBusyIndicator = attrs.getBoolValue("busy_indicator"); //$NON-NLS-1$
            }
        }
        protected void doEndElement( String uri, String localName, String name ) {
        }      
    }

    protected MonitorSource source;

    /**
     * Set once by the constructor and only read back by getLevel.
     */
    protected int level;
    protected int count;
    protected int total;
    protected boolean serverBusyIndicator = false;
    /**
     * Null until a summary recc is parsed or getCountSummary creates an empty one.
     */
    private CountSummaryImpl countSummary;
    protected ArrayList resultElements;

    MonitorResultsImpl(MonitorSource source, int level) {
        this.source = source;
        this.level = level;
        resultElements = new ArrayList();
    }

    /**
     * @see com.ralrerix.web.objects.admin.monitors.MonitorResults#getCount()
     */
    public int getCount() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getCount", "Property value", String.valueOf(count));  // $NON-NLS-1$//$NON-NLS-2$
        return count;
    }

    /**
     * @see com.ralrerix.web.objects.admin.monitors.MonitorResults#getTotal()
     */
    public int getTotal() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getTotal", "Property value", String.valueOf(total));  // $NON-NLS-1$//$NON-NLS-2$
        return total;
    }

    /**
     * @see com.ralrerix.web.objects.admin.monitors.MonitorResults#getServerBusyIndicator()
     */
    public boolean getServerBusyIndicator() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getServerBusyIndicator", "Property value", String.valueOf(serverBusyIndicator));  // $NON-NLS-1$//$NON-NLS-2$
        return serverBusyIndicator;
    }

    /**
     * @see com.ralrerix.web.objects.admin.monitors.MonitorResults#getCountSummary()
     */
    public CountSummary getCountSummary() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getCountSummary", "ENTRY");  // $NON-NLS-1$ //$NON-NLS-2$
        try {
            // Callers never get null: the first call creates an empty summary if none was parsed
            // and keeps it for later calls.
            if (countSummary == null)
                countSummary = new CountSummaryImpl();
            return countSummary;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getCountSummary", "RETURN", countSummary);  // $NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * @see com.ralrerix.web.objects.admin.monitors.MonitorResults#elements()
     */
    public Enumeration elements() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "elements", "ENTRY");  // $NON-NLS-1$ //$NON-NLS-2$
        Enumeration retEn = null;
        try {
        // The enumeration is built over the live resultElements list.
        retEn = Collections.enumeration(resultElements);
        return retEn;
        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "elements", "RETURN", retEn);  // $NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    public int getLevel() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getLevel", "Property value", String.valueOf( level ));  // $NON-NLS-1$
        return level;
    }

    /**
     * Subclass hook called for each depth-2 element except a summary recc; it receives the parser
     * as well as the attributes.
     */
    abstract void handleTypeSpecific( SAXSupport parser, AttributesXt attrs) throws SAXException;

    void populate(String xml) throws WebObjectsAdminException {

        // Parsing is skipped when StringUtils.isNotEmpty rejects the input, leaving every field at
        // its default.
        if (StringUtils.isNotEmpty(xml)) {
            // A SAXSupportException is wrapped without logging, while a SAXException is logged at
            // SEVERE and then wrapped and rethrown.
            try {
				SAXSupport.getInstance().parse(xml, new MonitorResultsHandler());
			} catch (SAXSupportException e) {
				throw new WebObjectsAdminException(e);
			} catch (SAXException e) {
                Exception wrapE = new WebObjectsAdminException(e);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "populate", "EXCEPTION", wrapE);	 //$NON-NLS-1$
				throw (WebObjectsAdminException) wrapE;
			}
        }
    } 
}

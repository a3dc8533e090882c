package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Implements the <code>WebDocReportInstances</code> interface, which contains the <code>WebReportInstance</code>
 * objects of a document instance.
 */
class WebDocReportInstancesImpl implements WebDocReportInstances {
    /**
     * Property for the DocumentInstance object.
     */
    private WebDocumentInstanceImpl ownerDocumentInstance;
    /**
     * Property for a collection of WebReportInstance objects.
     */
    private ArrayList reportInstances;

    /**
     * Property for a static string representing the class name (DocReportInstancesImpl)
     */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDocReportInstancesImpl";

    /**
     * Parses the inbox XML, passing message elements to the document message and collecting the report instances.
     */
    private class InboxXMLHandler extends AbstractHandler{
        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws Exception {
            // Only ic and im elements are passed to the document message, which reads them with
            // the same parser.
            if ("ic".equals(localName) || "im".equals(localName))
                ((WebDocumentMessageImpl)ownerDocumentInstance.getMessage(false)).handle(parser, namespaceURI, localName, qName, attrs);
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Report instances are collected when mi ends, by then the message's child messages
            // have been parsed.
            if (localName.equals("mi")) {          // At the end of "mi", collect the report instances of the child report messages

                Enumeration reportMsgs;
                try {
                    reportMsgs = ownerDocumentInstance.getMessage(false).getChildMessages().elements();
                }
                catch (WebObjectsException e) {
                    // Checked exceptions are wrapped in SAXException so they leave the handler;
                    // the constructor unwraps them again.
                    throw new SAXException(e);
                }

                if (reportMsgs != null) {
                    while (reportMsgs.hasMoreElements()) {
                        WebReportMessage rptMsg = (WebReportMessage)reportMsgs.nextElement();

                        try {
                            reportInstances.add(rptMsg.getReportInstance());
                        }
                        catch (WebObjectsException e) {
                            throw new SAXException(e);
                        }
                    }
                }
            }
        }

    }


    /**
     * <p>Constructor function.</p>
     *
     * Builds the collection by parsing the given inbox XML of the document instance.
     *
     * @param session WebObjectsFactory
     */
    WebDocReportInstancesImpl (WebObjectsFactory session, WebDocumentInstanceImpl inst, String xml) {
        this.ownerDocumentInstance = inst;

        // Create the list of report instances
        reportInstances = new ArrayList();

        try {
            WebUtils.parseXML(xml, new InboxXMLHandler());       // Parse the XML for this document
        }
        catch (SAXException e)
        {
            // The wrapped cause is used when there is one, so WebObjectsException error codes
            // reach the runtime exception.
            Exception e2 = e.getException() != null ? e.getException() : e;
            if (e2 instanceof WebObjectsException) {
                WebObjectsRuntimeException e3 = new WebObjectsRuntimeException(((WebObjectsException)e2).getMessage(), ((WebObjectsException)e2).getErrorCode());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "<init>", "EXCEPTION", e3);
                throw e3;
            }
            else {
                // Any other parse failure becomes IllegalArgumentException, with the parser
                // message appended directly to the text.
                IllegalArgumentException e3 = new IllegalArgumentException("Inbox XML could not be parsed correctly" + e.getMessage());
                Log.logger.logp(Level.SEVERE, CLASSNAME, "<init>", "EXCEPTION", e3);
                throw e3;
            }
        }

    }

    /**
     * <p>Returns a WebReportInstance object at a particular index in the WebReportInstances collection.</p>
     *
     * @param i int - The index in the WebReportInstances collection
     * @return com.ralrerix.web.objects.WebReportInstance - Returns the WebReportInstance object
     */
    public WebReportInstance get(int i)
    throws ArrayIndexOutOfBoundsException {
        WebReportInstance retval = null;
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "get", new Object[]{String.valueOf(i)});
            // An index outside 0 to size() - 1 throws from ArrayList.get, and the exit is still
            // logged with null.
            retval = (WebReportInstance)reportInstances.get(i);
            return retval;
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "get", retval);
        }
    }



    /**
     * <p>Indicates whether the WebReportInstances collection is empty.</p>
     *
     * @return boolean - A value that provides information about whether the WebReportInstances collection is empty
     */
    public boolean isEmpty() {
        boolean retval = reportInstances.isEmpty();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value",
                    String.valueOf(retval));
        return retval;
    }



    /**
     * <p>Retrieves the number of WebReportInstance objects in the WebReportInstances collection.</p>
     *
     * @return int - Returns the number of WebReportInstance objects in the WebReportInstances collection
     */
    public int size() {
        int retval = reportInstances.size();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
                    String.valueOf(retval));
        return retval;
    }



    /**
     * <p>Returns an enumeration of the WebReportInstances collection.</p>
     *
     * <p>Use the Enumeration interface methods to iterate through the collection.
      *           For more information about the Enumeration interface methods, see
      *           the java.util.Enumeration API documentation.</p>
     *
     * @return java.util.Enumeration - Returns an enumeration of the WebReportInstances collection.
     */
    public Enumeration elements() {
        return Collections.enumeration(reportInstances);
    }

}

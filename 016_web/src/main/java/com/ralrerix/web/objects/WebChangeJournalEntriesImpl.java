/*
 * Collects change-journal entries parsed from XML. populate passes the text to a reusable SAX
 * handler, which creates an entry at each "cje" start element and appends it to the list when that
 * element closes. Repeated populate calls append to the existing list, so clear() must come first
 * when the contents should be replaced.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class WebChangeJournalEntriesImpl implements WebChangeJournalEntries {

	private ArrayList<WebChangeJournalEntry> changeJournalList;

	WebObjectsFactory factory;
	
	private WebChangeJournalEntriesLoader wcjLoader;

	private static final String CLASSNAME = WebChangeJournalEntriesImpl.class.getName();

	WebChangeJournalEntriesImpl(WebObjectsFactory factory)
	{
		this.factory = factory;
		changeJournalList = new ArrayList<>();
	}

	public int size()
	{
		return changeJournalList.size();
	}
	/**
	 * An out-of-range index throws IndexOutOfBoundsException from the list, and the exit log then
	 * records null.
	 */
	public WebChangeJournalEntry get(int index) throws IndexOutOfBoundsException
	{

		WebChangeJournalEntry ret = null;

		try
		{
			if(Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.entering(CLASSNAME, "get", new Object[]{String.valueOf(index)});
			}
			ret = changeJournalList.get(index);
			return ret;

		}
		finally
		{
			if(Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "get", ret);
			}
		}

	}
	public void clear()
	{

		try
		{
			if(Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.entering(CLASSNAME, "clear");
			}

			changeJournalList.clear();
		}
		finally
		{
			if(Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "clear");
			}
		}

	}
	
    void populate(String xml) throws WebObjectsException {
        try {
            // The loader is built once and reused, so its current-entry field carries over between
            // populate calls.
            if (wcjLoader == null) {
            	wcjLoader = new WebChangeJournalEntriesLoader();
            }
            
            WebUtils.parseXML(xml, wcjLoader);

        } catch (org.xml.sax.SAXException e) {
            // A WebObjectsException wrapped in the SAXException is rethrown as it is; any other
            // SAXException becomes a WebObjectsException carrying the full stack trace. Other
            // exceptions keep only their message.
            Exception innerException = ((e.getException() == null) ? e : e.getException());

            if (innerException instanceof WebObjectsException) {
                throw (WebObjectsException) innerException;
            } else {
                throw new WebObjectsException(LoggerHelper.getStackTrace(e));
            }

        } catch (Exception e) {
            throw new WebObjectsException(e.getMessage());
        }
    }
    
    private class WebChangeJournalEntriesLoader extends AbstractHandler {
        WebChangeJournalEntryImpl wsm = null;
        
        WebChangeJournalEntriesLoader() {
        	
        }
        
        protected void doStartElement(String namespaceURI, String localName, String qname, AttributesXt attr) throws Exception {
            if ("cje".equals(localName)) {
                wsm = new WebChangeJournalEntryImpl(factory);

                // Passes the parser and the start element's name and attributes to the new entry,
                // which continues reading from there.
                wsm.handle(parser, localName, attr);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws org.xml.sax.SAXException {
            // The null check skips a "cje" end element that arrives before any entry has been
            // created.
            if ("cje".equals(localName) && wsm != null) {
            	changeJournalList.add(wsm);
            }
        }
    }

}

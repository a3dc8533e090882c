package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * The implementation of com.ralrerix.web.objects.WebChangeJournalLinkitemEntries.
 * 
 * @exclude
 */
public class WebChangeJournalLinkitemEntriesImpl implements WebChangeJournalLinkitemEntries{

	/**
	 * The list of com.ralrerix.web.objects.WebChangeJournalLinkitemEntry.
	 * @link aggregation
	 * @supplierCardinality 0..*
	 * @directed
	 */
	private ArrayList<WebChangeJournalLinkitemEntry> changeJournalLinkitemList ;
	private WebObjectsFactory factory;
	
	/**
     * The name of this class.
     */
    private final static String CLASSNAME =
        "com.ralrerix.web.objects.WebChangeJournalLinkitemEntriesImpl";
	
	  /**
	   * Constructor for WebChangeJournalLinkitemEntriesImpl.
	   */
	public WebChangeJournalLinkitemEntriesImpl(WebObjectsFactory factory) {
		this.factory = factory;
		// Starts empty so size() is 0 and get throws IndexOutOfBoundsException until parsing adds
		// entries.
		changeJournalLinkitemList = new ArrayList<WebChangeJournalLinkitemEntry>();
	}
	
	/**
	 * Returns the number of WebChangeJournalLinkitemEntry in the list.
	 * 
	 * @return the number of WebChangeJournalLinkitemEntry in the list
	 */
	@Override
	public int size() {
		return changeJournalLinkitemList.size();
	}

	  /**
	   * Retrieves a WebChangeJournalLinkitemEntry from the list.
	   * 
	   * @param index - The index in the list of the requested WebChangeJournalLinkitemEntry.
	   * @return The WebChangeJournalLinkitemEntry at the specified index in the list.
	   * @throws IndexOutOfBoundsException - if the index is out of range (index &lt;0 || index
	   *           &gt;=size())
	   */
    @Override
    public WebChangeJournalLinkitemEntry get(int index) throws IndexOutOfBoundsException {
        // Kept outside the try so the finally block can log whatever was fetched, or null when get
        // throws.
        WebChangeJournalLinkitemEntry returnValue = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "get", new Object[] {String.valueOf(index)});
            }
            returnValue = changeJournalLinkitemList.get(index);
            return returnValue;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "get", returnValue);
            }
        }
    }

    /**
     * Clears the WebChangeJournalLinkitemEntry list, all WebChangeJournalLinkitemEntry are removed
     * from the list.
     */
    @Override
    public void clear() {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "clear");
            }
            changeJournalLinkitemList.clear();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "clear");
            }
        }
    }

	  /**
	   * Starts processing SAX parsing events related to this class.
	   * 
	   * @param parser A SAX parser.
	   * @param namespaceURI
	   * @param atts
	   * @throws SAXSupportException
	   */
	  public void handle( SAXSupport parser, String namespaceURI,
	                      AttributesXt atts)
	      throws SAXSupportException {
	    // The loader is built for its side effect: the WebAbstractHandler constructor takes over
	    // the parser's events, so nothing needs to keep a reference to it.
	    new WebChangeJournalLinkitemEntriesLoader(parser, null);
	  }

	  /**
	   * Turns each "cjlie" element into an entry and appends it to the enclosing list once the
	   * element closes.
	   */
	  private class WebChangeJournalLinkitemEntriesLoader extends WebAbstractHandler {

	    WebChangeJournalLinkitemEntryImpl entry = null;

	    WebChangeJournalLinkitemEntriesLoader( SAXSupport parser,
	                               WebObjectInfoImpl obj ) {
	      super(parser, obj);
	    }

	    @Override
	    protected void doStartElement( String namespaceURI, String localName,
	                                   String name, AttributesXt atts)
	        throws Exception {
	      // A fresh entry is made for each "cjlie" start, and its own handler then receives the
	      // events for that element's children.
	      if("cjlie".equals(localName)){
	        entry = new WebChangeJournalLinkitemEntryImpl(factory);
	        entry.handle(parser, localName, atts);
	      }
	    }

	    protected void doEndElement( String namespaceURI, String localName,
	                                 String name )
	        throws SAXException{
	      // The entry is appended only when its element ends, so a list read during parsing never
	      // holds a half-loaded entry.
	      if("cjlie".equals(localName)){
	        // Guards against an end tag seen without a matching start; note that a second end
	        // without a new start would add the same entry twice.
	        if(entry!=null){
	          changeJournalLinkitemList.add(entry);
	        }
	      }
	    }
	  }
}

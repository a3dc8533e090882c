package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Iterator;
import java.util.List;

/**
 * The implementation of com.ralrerix.web.objects.WebChangeJournalSearch
 * 
 * @see com.ralrerix.web.objects.WebChangeJournalSearch
 * 
 * @exclude
 */
public class WebChangeJournalSearchImpl extends WebSearchImpl implements
		WebChangeJournalSearch {

	  /**
	   * The name of this class.
	   */
	  private static final String CLASSNAME = 
	      "com.ralrerix.web.objects.WebChangeJournalSearchImpl";
	  
	  /**
	   * The list of com.ralrerix.web.objects.WebObjectInfo Objects constituting the USER List for the Object Query
	   * 
	   * @link aggregation
	   * @supplierCardinality 0..*
     * @directed
	   */
	private List<WebObjectInfo> users;
	
	/**
	 * The list of String Objects constituting the MACHINE LIST for the Object Query
	 * 
	 * @link aggregation
	 * @supplierCardinality 0..*
     * @directed
	 */
	private List<String> machines;
	
	/**
	 * The list of String Objects constituting the SESSION LIST for the Object Query
	 * 
	 * @link aggregation
	 * @supplierCardinality 0..*
     * @directed
	 */
	private List<String> sessions;
	
	/**
	 * The list of com.ralrerix.web.objects.WebObjectInfo Objects constituting the OBJECT List for the Object Query
	 * 
	 * @link aggregation
	 * @supplierCardinality 0..*
     * @directed
	 */
	private List<WebObjectInfo> affectedObjects;

	/**
	 * The list of com.ralrerix.web.objects.WebObjectInfo Objects constituting the PROJECT List for the Object Query
	 * 
	 * @link aggregation
	 * @supplierCardinality 0..*
     * @directed
	 */
	private List<WebObjectInfo> affectedProjects;
	
	/**
	 * The list of Integer Objects constituting the TRANSACTION TYPE List for the Object Query
	 * 
	 * @link aggregation
	 * @supplierCardinality 0..*
     * @directed
	 */
	private List<Integer> transactionTypes;
	
	/**
	 * The list of Integer Objects constituting the CHANGE TYPE List for the Object Query
	 * 
	 * @link aggregation
	 * @supplierCardinality 0..*
     * @directed
	 */
	private List<Integer> changeTypes;
	
	/**
	 * The list of Integer Objects constituting the APPLICATION List for the Object Query
	 * 
	 * @link aggregation
	 * @supplierCardinality 0..*
     * @directed
	 */
	private List<Integer> applicationTypes;
	
	/**
	 * The beginning transaction ID for the Object Query
	 */
	private String beginTransactionID;
	
	/**
	 * The end transaction ID for the Object Query
	 */
	private String endTransactionID;


	/**
	 * Class constructor
	 */
	public WebChangeJournalSearchImpl(WebObjectsFactory factory) {
		super(factory);
		init();
	}
	
    private void init() {
        // Empty strings, not null, so buildSearchContentXML leaves out the matching attributes by
        // default.
        beginTime = "";
        endTime = "";
        beginTransactionID = "";
        endTransactionID = "";
        // -1 is passed as the object limit in submit unless a caller sets one.
        maxObjects = -1;
      }
    
	/**
	 * @param users the users to set
	 */
	@Override
	public void setUsers(List<WebObjectInfo> users) {
		this.users = users;
	}

	/**
	 * @param machines the machines to set
	 */
	@Override
	public void setMachines(List<String> machines) {
		this.machines = machines;
	}
	
	/**
	 * @param sessions the sessions to set
	 */
	@Override
	public void setSessions(List<String> sessions) {
		this.sessions = sessions;
	}

	/**
	 * @param affectedObjects the affectedObjects to set
	 */
	@Override
	public void setAffectedObjects(List<WebObjectInfo> affectedObjects) {
		this.affectedObjects = affectedObjects;
	}
	
	/**
	 * @param affectedProjects the affectedProjects to set
	 */
	@Override
	public void setAffectedProjects(List<WebObjectInfo> affectedProjects) {
		this.affectedProjects = affectedProjects;
	}
	
	/**
	 * @param transactionTypes the transactionTypes to set
	 */
	@Override
	public void setTransactionTypes(List<Integer> transactionTypes) {
		this.transactionTypes = transactionTypes;
	}
	
	/**
	 * @param changeTypes the changeTypes to set
	 */
	@Override
	public void setChangeTypes(List<Integer> changeTypes) {
		this.changeTypes = changeTypes;
	}
	
	/**
	 * @param applicationTypes the applicationTypes to set
	 */
	@Override
	public void setApplicationTypes(List<Integer> applicationTypes) {
		this.applicationTypes = applicationTypes;
	}

	/**
	 * @param beginTime the beginTime to set
	 */
	@Override
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * @return the beginTime
	 */
	public String getBeginTime() {
		return beginTime;
	}
	
	/**
	 * @param endTime the endTime to set
	 */
	@Override
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}
	

	/**
	 * @param beginTran the beginTransactionID to set
	 */
	@Override
	public void setBeginTransactionID(String beginTran) {
		this.beginTransactionID = beginTran;
	}

	/**
	 * @return the beginTransactionID
	 */
	public String getBeginTransactionID() {
		return beginTransactionID;
	}
	
	/**
	 * @param endTran the endTransactionID to set
	 */
	@Override
	public void setEndTransactionID(String endTran) {
		this.endTransactionID = endTran;
	}

	/**
	 * @return the endTransactionID
	 */
	public String getEndTransactionID() {
		return endTransactionID;
	}

	
	/**
	  *Submits the search query.
	  *
	  *@exception com.ralrerix.web.objects.WebObjectsException when an error
	  *           occurs.
	  */
	@Override
	public void submit() throws WebObjectsException {
	    try {
	      if (Log.logger.isLoggable(Level.FINE)) {
	       Log.logger.entering(CLASSNAME, "submit", new Object[] {});
	      }
	          
	      IDSSXMLObjectServer os = WebUtils.getObjectServer();
	      try {
	    	  // The server returns a search id that later calls to getResultsAsXML use to fetch
	    	  // results.
	    	  String aSearchID = os.ChangeJournalSearch(
	    	                  factory.getIServerSession().getSessionID(),
	    	                  getMaxObjects(),		    	                    		
	    	                  buildSearchContentXML());
	    	  setSearchID(aSearchID);
	      } catch (MSTRWebAPIException e) { 
	          throw new WebObjectsException(e);
	      }
	      
	    } catch (WebObjectsException e) {
	      Log.logger.throwing(CLASSNAME, "submit", e);
	      throw e;
	    } finally {
	      if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.exiting(CLASSNAME, "submit");
	      }
	    }
	  }	
	  
	/**
	  *Gets the change journal search results
	  */
	@Override
	public WebChangeJournalEntries getChangeJournalResults() throws WebObjectsException {
		String xml = getResultsAsXML();
		WebChangeJournalEntries objs = new WebChangeJournalEntriesImpl(factory);
		// A null or empty result, meaning the search is not finished, gives an empty entry
		// collection instead of an error.
		if (xml != null && xml.length() > 0)
			((WebChangeJournalEntriesImpl)objs).populate(xml);
		
		return objs;
	}
	
	@Override
	String getResultsAsXML() throws WebObjectsException {
        // Results cannot be requested before submit has stored a search id.
        if (getSearchID() == null || getSearchID().trim().equals("")) {
          String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205095);
          WebObjectsException e = new WebObjectsException(msg, -2147205095);
          Log.logger.logp(Level.SEVERE, CLASSNAME, "getResultsAsXML", "EXCEPTION", e);
          throw e;
        }
        
        int status = 1;
        int elapsedTime = 0;
        long startTime = 0;
        String xmlResult = ""; 
        IntWrapper wStatus = new IntWrapper();
        IDSSXMLObjectServer os = WebUtils.getObjectServer();
        
        try {
        	// The first fetch always happens; in async mode its status is returned as is with no
        	// polling.
        	xmlResult = os.GetChangeJournalSearchResults(
        	          factory.getIServerSession().getSessionID(),
        	          getSearchID(), 
        	          wStatus,
        	          blockBegin, 
        	          blockCount);
        } catch (MSTRWebAPIException e) { 
            throw new WebObjectsException(e);
        }
                
        // A status of 0 means the search has completed and xmlResult holds the results.
        status = wStatus.getInt();
        if (!isAsync()) {
        	// poll until the search completes or the maximum wait time elapses
        	while (status != 0
        			&& (elapsedTime < this.getMaxWait() || this.getMaxWait() == -1)) {
        		startTime = System.currentTimeMillis();
        		WebStatsHelper.sleep(this.getPollingFrequency(), CLASSNAME, "getResultsAsXML");
        		try {
	            	xmlResult = os.GetChangeJournalSearchResults(
	        	          factory.getIServerSession().getSessionID(),
	        	          getSearchID(), 
	        	          wStatus,
	        	          blockBegin, 
	        	          blockCount);
	            } catch (MSTRWebAPIException e) { 
	                throw new WebObjectsException(e);
	            }
                status = wStatus.getInt();
                // Elapsed time counts sleep plus server round trip; each loop measures from its
                // own start, so the total can pass max wait by up to one polling cycle.
                elapsedTime += System.currentTimeMillis() - startTime;
            }
        }
        // Null tells the caller that the wait ran out before the search finished.
        return (status == 0) ? xmlResult : null;
    }

	/**
	 * Builds the request as a "cjsct" element inside "mi". Time and transaction bounds become
	 * attributes, and each non-empty filter list becomes a child element; null or empty lists are
	 * left out.
	 */
	private String buildSearchContentXML()
	{	  
	  XMLBuilder xml = new XMLBuilder();
	  xml.addChild("mi");
	  {
		  xml.addChild("cjsct");
		  {
			  // Attributes must be added before any child element is opened, so these four checks
			  // have to stay ahead of the list sections.
			  if (StringUtils.isNotEmpty(getBeginTime()))
				  xml.addAttribute("bt", getBeginTime());
				  
			  if (StringUtils.isNotEmpty(getEndTime()))
				  xml.addAttribute("edt", getEndTime());
			  
			  if (StringUtils.isNotEmpty(getBeginTransactionID()))
				  xml.addAttribute("btxid", getBeginTransactionID());
				 
			  if (StringUtils.isNotEmpty(getEndTransactionID()))
				  xml.addAttribute("etxid", getEndTransactionID());  
				  
				if (changeTypes != null && changeTypes.size() > 0) {
					xml.addChild("ctps");
					for (Integer f : changeTypes) {
						xml.addChild("ctp").addText(Integer.toString(f)).closeElement();
					}
					xml.closeElement();
				}
				
				if (machines != null && machines.size() > 0) {
					xml.addChild("machines");
					for (String f : machines) {
						xml.addChild("machine").addText(f).closeElement();
					}
					xml.closeElement();
				}
				
				if (affectedObjects != null && affectedObjects.size() > 0) {
 					// Null entries in the list are skipped, so the emitted child count can be
 					// smaller than the list size.
 					xml.addChild("obrfs");
             				for (Iterator<WebObjectInfo> iter = affectedObjects.iterator(); iter.hasNext(); ) {
               					WebObjectInfo info = iter.next();
               					if (info != null) {
                 					xml.addChild("change_journal_search_object");
                 						xml.addAttribute("did", info.getID());
                 						xml.addAttribute("dst", info.getType());
                 						xml.addText(info.getName());
                 					xml.closeElement();
               					}
             				}
					xml.closeElement();
				}
				 
				if (affectedProjects != null && affectedProjects.size() > 0) {
					// "cn" holds the list size including null entries, so it may be larger than
					// the number of "project" children written.
					xml.addChild("prjrefs").addAttribute("cn", affectedProjects.size());
             				for (Iterator<WebObjectInfo> iter = affectedProjects.iterator(); iter.hasNext(); ) {
               					WebObjectInfo info = iter.next();
               					if (info != null) {
                 					xml.addChild("project");
                 						xml.addAttribute("did", info.getID());
                 						xml.addAttribute("dst", info.getType());
                 					xml.closeElement();
               					}
             				}
					xml.closeElement();
				}
				
				if (sessions != null && sessions.size() > 0) {
					xml.addChild("sessns");
					for (String f : sessions) {
						xml.addChild("sessn").addText(f).closeElement();
					}
					xml.closeElement();
				}
				
				if (applicationTypes != null && applicationTypes.size() > 0) {
					xml.addChild("apptps");
					for (Integer f : applicationTypes) {
						xml.addChild("apptp").addText(Integer.toString(f)).closeElement();
					}
					xml.closeElement();
				}
				
				if (transactionTypes != null && transactionTypes.size() > 0) {
					xml.addChild("trntps");
					for (Integer f : transactionTypes) {
						xml.addChild("trntp").addText(Integer.toString(f)).closeElement();
					}
					xml.closeElement();
				}
				
				if (users != null && users.size() > 0) {
 					// As with projects, "cn" counts null users that are left out of the output.
 					xml.addChild("usrfs").addAttribute("cn", users.size());
             				for (Iterator<WebObjectInfo> iter = users.iterator(); iter.hasNext(); ) {
               					WebObjectInfo info = iter.next();
               					if (info != null) {
                 					xml.addChild("u");
                 						xml.addAttribute("did", info.getID());
                 						xml.addAttribute("dst", info.getType());
                 						xml.addText(info.getName());
                 					xml.closeElement();
               					}
             				}
					xml.closeElement();
				}
		  }
		  xml.closeElement();
	  }
	  // Closes the outer "mi" element and anything still open before the document is turned into a
	  // string.
	  xml.closeAll();
	  
	  return xml.toString();	  

	}
}

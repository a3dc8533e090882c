package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLClusterAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * <p>The membership of the cluster the session is connected to</p>.
 */
class WebClusterMembershipImpl implements WebClusterMembership {
	
	private WebObjectsFactory factory;

    /**
     * Filled lazily from the server; "populated" says whether its contents are current.
     */
    private List<WebClusterMember> members;
    private IDSSXMLClusterAdmin admin;
    private boolean populated;
    private WebProjectManipulator projManip;
	
    /**
     * Constructor.
     * 
     * @param factory the factory providing the server session
     */
    WebClusterMembershipImpl( WebObjectsFactory factory ) {
    	this.admin = WebUtils.getClusterAdmin();
    	this.factory = factory;
        members = new ArrayList<WebClusterMember>();
        populated = false;
        this.projManip = null;
    }
    


	/**
     * Converts a string which may be repsenting a host name or an IP address
     * into a fully qualified host name. 
     * @param s  The string of the host name to verify.
     * @return The fully qualified host name 
     */
    private String getFullHostName(String s) throws WebObjectsException {

        InetAddress host;
        String result = "";
        
        try {
            // Host lookup may block on DNS; an unknown name becomes a WebObjectsException rather
            // than a not-found result.
            host = InetAddress.getByName(s);
        } catch (UnknownHostException e) {
            throw new WebObjectsException(e);
        }
            
        result = host.getCanonicalHostName();
        
        return result;
    }

    /**
     * Find the index of the cluster member with the provided name, or -1 if not found.
     * The comparison will be done on the resolved version of the host name.
     * @param s 
     */
    private int findIndex(String s) throws WebObjectsException {
        int result = -1;
        // The argument is resolved before populating, so a bad name fails without a server round
        // trip.
        String fullName = getFullHostName(s);
        
    	if ( !this.isPopulated() ) {
    		this.populate();
    	};
    	
    	for (int i=0; i<members.size(); i++) {
    		WebClusterMember clusMember = members.get(i);
            // Every member name is resolved on each search, so one unresolvable member makes the
            // whole lookup throw even if an earlier member would match.
            String clusMbrResolvedName = getFullHostName(clusMember.getName());
            if ( clusMbrResolvedName.equals(fullName) ) {
    			result = i;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Find the index of the cluster member with the provided name, or raise an exception. 
     * @param s 
     */
    private int findIndexOrFail(String s) throws WebObjectsException {
        int result = -1;
        
        result = findIndex(s);
        
        if ( result < 0 ) {
            WebObjectsException ex = new WebObjectsException(
                "The string " + s + " does not identify a member within the membership");
            
            throw ex;
        }
        
        return result;
    }

	/**
	 * Get the cluster member at the given index
	 * @param i 
	 *          the index
	 * @return the WebClusterMember
	 */
	public WebClusterMember get(int i) throws WebObjectsException {
		if ( ! this.isPopulated() ) {
			this.populate();
		}
		// No range check; an invalid index throws IndexOutOfBoundsException from the list.
		return members.get(i);
	}
	
    public WebClusterMember get( String s ) throws WebObjectsException {
        int index = findIndexOrFail(s);
        return this.get(index);
    }

	/**
	 * Joins an I-Server to the membership
	 * @param serverName
	 *            The name or IP address of the server. If it's a socket, format
	 *            is &lt;IP or name&gt;:&lt;port&gt;. if no port is provided
	 *            then it is assumed to be default (0).
	 * @throws WebObjectsException
	 *             if the cluster state is invalid or the server is not a
	 *             part of the cluster
	 */
	public void joinMember(String serverName) throws WebObjectsException{
		String sess = null;
		try{
		    sess  = factory.getIServerSession().getSessionID();
		    this.admin.JoinCluster(sess, serverName);
		}
		catch (MSTRWebAPIException e){
			throw new WebObjectsException(e);
		}finally{
			//need to update the internal info, i.e. repopulate
			this.populated = false;
		}
	}

    /**
     * Remove a member from the cluster
     * @param index
     *            The index of the member in the cluster 
     * 
     * @throws WebObjectsException
     *             if the cluster state is invalid
     */
    public void leaveMember( int index ) throws WebObjectsException {
        String sess = null;
        try{
            sess  = factory.getIServerSession().getSessionID();
            WebClusterMember mbr = this.get(index);
            this.admin.LeaveCluster(sess, mbr.getName() );
            
            // Removes locally instead of repopulating; when not populated the next read fetches
            // fresh state anyway.
            if (populated) {
                // Only the index shifts for later members; callers holding indices past this one
                // now point one further along.
                members.remove(index);                
            }
            
        } catch (MSTRWebAPIException e){
            throw new WebObjectsException(e);
        } 
    }
	   
	public void leaveMember(String nodeName) throws WebObjectsException {
        int index = findIndexOrFail(nodeName);
        this.leaveMember(index);
	}
	    
    public void leaveMember(WebClusterMember mbr) throws WebObjectsException {
        this.leaveMember(mbr.getName());
    }

	   /**
	 * For more than simple startup and shutdown facilities, a WebProjectManipulator is needed 
     * Using the project manipulator, taskadmin requests are relayed to all members contained by 
     * this membership.  
	 * @return the WebProjectManipulator
	 * @throws WebObjectsException
	 *             if the cluster state is invalid
	 */
	public WebProjectManipulator getManipulator() throws WebObjectsException{
		if (projManip == null)
			projManip = new WebProjectManipulatorClusterImpl(factory, admin);
		return projManip;
	}

	    
	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebClusterMembership#size()
	 */
	public int size() throws WebObjectsException {
		if ( !this.populated ) {
			this.populate();
		}
		return this.members.size();
	}

	/**
	 * Does the given server belong to the cluster
	 * 
	 * @param serverName
	 *            The name of the server. 
	 * @return true if serverName is a member of the cluster; false otherwise
	 * @throws WebObjectsException
	 *             if the cluster state is invalid
	 */
	public boolean isMember( String serverName ) throws WebObjectsException {
	    
	    // Can still throw when the name or any member name fails to resolve, rather than answering
	    // false.
	    boolean result = this.findIndex(serverName) != -1;
	    return result;
	}

	boolean isPopulated() {
		return populated;
	}

    /**
     * This method parses the XML</p>
     * @param parser  The parser in use
     * @param atts    The attributes associated with this element (ignored)
     * @throws SAXException Any Exception of any type on error
     * @throws IllegalArgumentException 
     */
    void handle( SAXSupport parser, 
                 AttributesXt atts ) throws 
                                            SAXException, 
                                            IllegalArgumentException {
        if (parser != null) {            
        }
        else {
            throw new IllegalArgumentException("Null SAXSupport argument");
        }
        
        new MembershipParsingHandler(parser);        
    }

	
	/**
	 * Use this to populate the membership from an XML string.
     * @param xmlData
     *      the xml string to parse.
	 */
	void populate( String xmlData ) throws SAXException {
		// Clearing first stops a repeated populate from doubling the list; populated is only set
		// true if parsing completes.
		members.clear();
        WebUtils.parseXML(xmlData, new TopHandler());
		populated = true;
	}

	/**
	 * Populate the members internally 
	 * @throws WebObjectsException if the cluster state is invalid
	 */
	void populate(  ) throws WebObjectsException {
		
		String sess = null;
		
		try{
            WebIServerSession s = factory.getIServerSession();
            sess  = s.getSessionID();
            // The second argument is passed through to the WebAPI as given.
            String xmlData = admin.GetClusterMembership(sess, 1);
			this.populate(xmlData);
		}catch (MSTRWebAPIException e){
			throw new WebObjectsException(e);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
	}
	
    List getMembers() {
        // Returns the live list, not a copy, and does not trigger populate.
        return this.members;
    }

    /*
     * This is just a simple top level handler that calls the handle() method on 
     * this object when the tag 'clusters' is seen - that method takes over the parsing 
     * from SAX after that. 
     */
    private class TopHandler extends AbstractHandler {
        TopHandler() {
        }

        protected void doEndElement(String nsURI, 
                                    String localName, 
                                    String qName) throws Exception {
        }

        protected void doStartElement(String namespaceURI, 
                                      String localName, 
                                      String qName, 
                                      AttributesXt atts) throws Exception {
            
            // we're interested only in 'clusters' tags
            if (localName.equals("clusters")) {
                // Hands parsing over to a MembershipParsingHandler for the contents of "clusters".
                handle(parser, atts);
            }
        }
    };

    /*
    * XML parser handler used to build the list of members
    */
    private class MembershipParsingHandler 
    extends AbstractHandler {

    MembershipParsingHandler(SAXSupport parser) {
        super(parser);
        this.parser = parser;
    }

    MembershipParsingHandler() {
    }
 

        protected void doEndElement(String nsURI, 
                                    String localName, 
                                    String qName) throws Exception {
        }

        protected void doStartElement(String namespaceURI, 
                                      String localName, 
                                      String qName, 
                                      AttributesXt atts) throws Exception {
            
            if (localName.equals("cluster")) {
                WebClusterMemberImpl newMember = new WebClusterMemberImpl(factory, admin);                
                // Added before handle() so list order follows document order even though its
                // attributes are read after.
                members.add(newMember);
                newMember.handle(parser, atts);
            }
            else {
                // we skip the elements - unknown & not handled
                // for now.
            }
        }
    };

}

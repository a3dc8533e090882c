package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLClusterAdmin;

import org.xml.sax.SAXException;

/**
 * <p>A wrapper for the member of a cluster.
 * @webbean
 */
class WebClusterMemberImpl implements WebClusterMember  {
    
    private WebObjectsFactory factory;
    private String memberID;
    private int status;
    private int port;
    private int protocol;
    private int load;
    private WebClusterProjectInfoCollectionImpl projCollection;
    private IDSSXMLClusterAdmin admin;
    private WebProjectManipulatorServerImpl projManip;
    
    
    static final String Att_member = "member";
    static final String Att_status = "status";
    /**
     * The attribute names must match the server's XML exactly, including the spelling of this one.
     */
    static final String Att_port = "pot";
    static final String Att_protocol = "prot";
    static final String Att_load = "load";

    
    WebClusterMemberImpl(WebObjectsFactory factory, IDSSXMLClusterAdmin admin) {
    	this.factory = factory;
    	this.admin = admin;
        memberID = "";
        load = 0;
        protocol = 0;
        port = 0;
        status = 0;
        projCollection = null;
        projManip = null;
    }
    
    /** Get the cluster member load
     * @webproperty
     */
    public int getLoad() {
        return load;
    }

    /** Get the member name
     * @webattribute
     */
    public String getName() {
        return memberID;
    }

    /** Get the member port
     * @webproperty
     */
    public int getPort() {
        return port;
    }
    /** Get the collection of projects which are loaded on the element
     * @webrelationship
     */
    public WebClusterProjectInfoCollection getProjectInfoCollection() {
        return projCollection;
    }
    /** Returns the communication protocol
     * @webproperty
     */
    public int getProtocol() {
        return protocol;
    }
    
    /** Get the cluster member status
     * @webproperty
     */
    public int getStatus() {
        return status;
    }
    

    /**
     * This method parses the XML</p>
     * @param parser  The parser in use
     * @param atts    The attributes associated with this element
     * @throws SAXException Any Exception of any type on error
     * @throws IllegalArgumentException 
     */
    void handle(SAXSupport parser, 
                AttributesXt atts) throws 
                                          SAXException, 
                                          IllegalArgumentException {
        if (parser != null) {
        }
        else {
            throw new IllegalArgumentException("Null SAXSupport argument");
        }
        
        // The handler registers itself with the parser on construction; the member's nested
        // elements, such as its project list, are read by it after this method returns.
        new MemberParsingHandler(parser);
        
         // Attributes are read right away, so memberID is already set when the nested "projects"
         // element builds its collection with it.
         memberID = atts.getValue(Att_member);
         // A missing numeric attribute is handled by AttributesXt, not here.
         status = atts.getIntValue(Att_status);
         port = atts.getIntValue(Att_port);
         protocol = atts.getIntValue(Att_protocol);
         load = atts.getIntValue(Att_load);
    }
    /**
     * XML parser handler used to build the member
     */
    private class MemberParsingHandler 
        extends AbstractHandler {

        MemberParsingHandler(SAXSupport parser) {
            super(parser);
            this.parser = parser;
        }

        MemberParsingHandler() {
        }

        protected void doEndElement(String nsURI, 
                                    String localName, 
                                    String qName) throws Exception {
        }

        protected void doStartElement(String namespaceURI, 
                                      String localName, 
                                      String qName, 
                                      AttributesXt atts) throws Exception {
            
            if (localName.equals("projects")) {
                // The collection is tied to this member's name so its projects can be compared
                // against the session's current server.
                projCollection = new WebClusterProjectInfoCollectionImpl(factory, memberID);
                projCollection.handle(parser, atts);
            }
            else {
                // we skip the elements - unknown & not handled
                // for now.
            }
        }
    };



	public WebProjectManipulator getManipulator() throws WebObjectsException {
		
		// Created once on first use and reused; it keeps the memberID at that moment.
		if (projManip == null){
			this.projManip = new WebProjectManipulatorServerImpl(memberID, factory, admin);			
		}
		return projManip;
	}

}

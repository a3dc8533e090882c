/*
 * Parses an XML list of servers in one SAX pass inside the constructor. Each server element
 * directly under the root becomes an IPAServer keyed by its id, and a parallel map holds that
 * server's username and password under the same id. The parse finishes before the constructor
 * returns, so both maps are complete by the time any getter can be called. SAX errors come out as
 * WebException.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class ServersParser extends AbstractHandler {

	/**
	 * Holds one server's username and password as read from its attributes. Because this is a
	 * non-static inner class, each instance also keeps a reference to the parser that made it.
	 */
	public class WebServerCredentials {

		private String mUsername; 
		private String mPassword;
		
		WebServerCredentials(String username, String password) {
			mUsername = username;
			mPassword = password;
		}
		
		public String getUserName() {
			return mUsername;
		}
		
		public String getPassword() {
			return mPassword;
		}
		
	}
	
    public static final String NODE_NAME = "server";

    public static final String NODE_ATTR_ID = "id";
    public static final String NODE_ATTR_TN = "tn";
    public static final String NODE_ATTR_NAME = "name";
    public static final String NODE_ATTR_PORT = "port";
    public static final String NODE_ATTR_TYPE = "type";
    public static final String NODE_ATTR_USERNAME = "username";
    public static final String NODE_ATTR_PASSWORD = "password";
    
    /**
     * Both maps use the server id as key and are filled in the same step, so a given id is in both
     * maps or in neither.
     */
    private Map<String, IPAServer> mIdToServerMap = null;
    private Map<String, WebServerCredentials> mIdToServerCredentialsMap = null;
    
    public ServersParser(String serversAsXML) throws WebException {
        mIdToServerMap = new HashMap<String,IPAServer>();
        mIdToServerCredentialsMap = new HashMap<String, ServersParser.WebServerCredentials>();
        
        try {
            SAXSupport.getInstance().parse(serversAsXML, this);
        } catch (SAXException e) {
            throw (new WebException(e));
        }
    }
    
    /**
     * This returns the field itself, not a copy, so changes a caller makes are seen by later
     * callers.
     */
    public Map<String, IPAServer> getIdToServerMap() {
        return mIdToServerMap;
    }
    
    public Map<String, WebServerCredentials> getIdToServerCredentialsMap() {
    	return mIdToServerCredentialsMap;
    }
    
    @Override
    protected void doStartElement(String namespaceURI, String localname, String qname, AttributesXt attrs) throws SAXException, NodeDoesNotExistException {
        // Only server elements at depth 2 are taken, and one at any other level is ignored. A
        // repeated id overwrites the earlier entry in both maps, so the last one in document order
        // wins.
        if ((depth == 2) && (NODE_NAME.equals(localname))) /*2 = servers.server*/{
            String id = attrs.getValue(NODE_ATTR_ID);
            String tn = attrs.getValue(NODE_ATTR_TN);
            String port = attrs.getValue(NODE_ATTR_PORT);
            String type = attrs.getValue(NODE_ATTR_TYPE);
            String name = attrs.getValue( NODE_ATTR_NAME );
            String username = attrs.getValue(NODE_ATTR_USERNAME);
            String password = attrs.getValue(NODE_ATTR_PASSWORD);

            // The username and password are not set on the IPAServer. They go only into the
            // credentials map.
            IPAServer server = new IPAServer();
            server.setId(id);
            server.setTemplateName(tn);
            server.setPortNum(port);
            server.setType(type);
            server.setName(name);
            
            mIdToServerMap.put(id, server);
            mIdToServerCredentialsMap.put(id, new WebServerCredentials(username, password));
            
        }

    }

    /**
     * Nothing is collected from end tags, because all the data comes from start-tag attributes.
     */
    @Override
    protected void doEndElement(String namespaceURI, String localname, String qname) throws SAXException {
        // don't need anything here
    }


}

/*
 * Keeps a user's map of projects to security filters and mirrors every put, remove and clear into
 * the owner user's delta, setting isModified. populate fills the map by requesting the user's
 * filters from the server and parsing the reply, and handleSecurityFiltersState fills it from
 * saved state. Both go through SecurityFiltersHandler, which empties the map before adding
 * entries. buildOis and buildXMLBody write the map out as dependents plus a user_security_filters
 * body, the form the handler reads. getInheritedSecurityFilters separately walks the user's parent
 * groups for the filters they carry in a project.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserSecurityFilters;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Represents the security filters assigned to a user, one per project.
 * Changes are recorded in the owner user's delta.
 */
class WebUserSecurityFiltersImpl implements WebUserSecurityFilters
{
	// maps each project to the security filter assigned to the user in it
	private WebObjectsFactory   factory;
	/**
	 * The user whose delta records each change; it also supplies the ID sent by populate and owns
	 * the dependents added in buildOis.
	 */
	private WebUserEntityImpl   ownerUser;
	/**
	 * Keys are projects and values are filters, so lookups depend on the keys' equals and
	 * hashCode; buildOis, buildXMLBody and the handlers treat both as WebObjectInfoImpl.
	 */
	private HashMap             projectFilterMap;  
	/**
	 * isPopulated turns true once populate succeeds or saved state is read; isModified is written
	 * into the state XML and read back from it.
	 */
	private boolean             isPopulated;
	private boolean				isModified;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebUserSecurityFiltersImpl";
	
	/**
     * Constructs a WebUserSecurityFiltersImpl object.
     * 
     * @param iFactory      The WebObjectsFactory this object associates
     *                      to.
     * @param iUsrEntity    A WebUserEntity object for which this object is a
     *                      property.
     */
	WebUserSecurityFiltersImpl(WebObjectsFactory iFactory, WebUserEntityImpl iUsrEntity) {
		// isPopulated starts false, and reset creates the empty map and clears isModified.
		this.factory = iFactory;
        this.ownerUser = iUsrEntity;
        this.isPopulated = false;

        reset();
	}
	
	/**
	 * Replaces the map rather than emptying it and records nothing in the delta;
	 * SecurityFiltersHandler calls it before loading entries.
	 */
	private void reset() {
		this.projectFilterMap  = new HashMap();
		isModified = false;
	}
	
    /**
     * A null project or filter throws IllegalArgumentException before anything changes. A project
     * already in the map has its filter replaced, and the new pair is recorded in the delta as an
     * addition.
     */
    public void put(WebProject project, WebMDSecurityFilter iListItem) throws IllegalArgumentException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "put", "ENTRY", new Object[] { project, iListItem });
        }
        try {
			if ( iListItem == null || project == null ) {
				throw new IllegalArgumentException("Cannot pass null to add method");
			}
			this.projectFilterMap.put(project, iListItem);
			
			ownerUser.getDelta().addSecurityFilterDelta(project.getID(), iListItem.getID());
			isModified = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME, "put", "RETURN");
	        }
		}
    }

    public WebMDSecurityFilter get(WebProject projectKey) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", projectKey);
        }
        WebMDSecurityFilter result = null;
        try {
			result = (WebMDSecurityFilter)this.projectFilterMap.get(projectKey);
			return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN", result);
	        }
		}
    }

    /**
     * An absent project throws IllegalArgumentException. The entry is dropped and isModified set
     * in every other case, but a removal is recorded in the delta only when the stored filter is
     * non-null.
     */
    public void remove(WebProject key) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY", key);
        }
        try {
	        // try to remove the object from the map
			if ( !this.projectFilterMap.containsKey(key) ) {
			    throw new IllegalArgumentException("Item not found in collection.");
			}
			
			WebObjectInfo filter = (WebObjectInfo)this.projectFilterMap.get(key);
			this.projectFilterMap.remove(key);
			if ( filter != null ) {
			    ownerUser.getDelta().removeSecurityFilterDelta(key.getID(), filter.getID());
			}
			isModified = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "RETURN");
	        }
		}
    }

    /**
     * isModified becomes true even when the map was already empty.
     */
    public void clear() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY");
        }
        try {
	        // enumerate the map to record each removal in the owner's delta
	    
	        Iterator its = this.projectFilterMap.keySet().iterator();
	        while (its.hasNext()) {
	        	WebProject key = (WebProject)its.next();
				WebObjectInfo filter = (WebObjectInfo)this.projectFilterMap.get(key);
				if ( filter != null ) {
					ownerUser.getDelta().removeSecurityFilterDelta(key.getID(), filter.getID());
				}
	        }
	
	        // clear the map itself
	        this.projectFilterMap.clear();
	        isModified = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "RETURN");
	        }
		}
    }

    public int size() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(this.projectFilterMap.size()));
        }
        return this.projectFilterMap.size();
    }

    /**
     * The array follows HashMap iteration order, which is not defined, and changing it does not
     * change the map.
     */
    public WebProject[] getKeys() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getKeys", "ENTRY");
        }
        WebProject[] result = null;
        try {
	        // create a set from the keys in the map
	        Set values = this.projectFilterMap.keySet();
	
	        // copy the Set into an array
	        Iterator its = values.iterator();
	        result = new WebProject[values.size()];
	        int i = 0;
	        while (its.hasNext()) {
	            result[i] = (WebProject)its.next();
	            i++;
	        }
	        return result;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME, "getKeys", "RETURN", result);
	        }
		}
    }

    /**
     * The security filters the user gets in the project through its parent groups, and their
     * parents in turn; each group is visited once.
     */
    public List<WebSecurityFilterRecord> getInheritedSecurityFilters(WebProject aForProject) throws WebObjectsException {
        List<WebSecurityFilterRecord> result = new ArrayList<WebSecurityFilterRecord>();
        collectInherited(ownerUser, aForProject, result, new ArrayList<String>());
        return result;
    }

    /**
     * Walks parent groups depth first: each parent's filter for the project is added, then that
     * parent's own parents are visited. visited holds group IDs for the whole walk, so a group
     * reached by two paths or through a cycle is handled once. For a user in groups A and B that
     * both belong to C, the order is A, C, B.
     */
    private static void collectInherited(WebUserEntity entity, WebProject project,
            List<WebSecurityFilterRecord> result, List<String> visited) throws WebObjectsException {
        Enumeration parents = entity.getParents().elements();
        while (parents.hasMoreElements()) {
            WebUserEntity parent = (WebUserEntity) parents.nextElement();
            if (visited.contains(parent.getID())) {
                continue;
            }
            visited.add(parent.getID());
            WebMDSecurityFilter filter = parent.getSecurityFilters().get(project);
            if (filter != null) {
                result.add(new WebSecurityFilterRecord(filter, parent));
            }
            collectInherited(parent, project, result, visited);
        }
    }

	/**
     * @return Returns the isPopulated.
     */
    boolean isPopulated() {
        return isPopulated;
    }
    
	/**
     * @return Returns the isModified.
     */
    boolean isModified() {
        return isModified;
    }
    
    /**
     * Populate this object. The method sends a get security filters request
     * for the owner user to the Intelligence Server. The result is given to
     * SecurityFilterMainHandler to be filled in this object.
     * @throws WebObjectsException
     */
    void populate() throws WebObjectsException {
        // The request names the owner user by ID and sets include_group to 0. Server API errors,
        // and SAX or I/O errors while parsing the reply, are wrapped in WebObjectsException.
        // isPopulated is set only after parsing finishes, so a failure leaves it false.
        StringBuffer message = new StringBuffer();

        message.append("<mi><user_acct_svcs><user_acct_svc>");
        message.append("<user_acct_svc_method>7</user_acct_svc_method>");
        message.append("<u did=\"" + this.ownerUser.getID() + "\" />");
        message.append("<include_group>0</include_group>");
        message.append("</user_acct_svc></user_acct_svcs></mi>");
    
        IDSSXMLConfigServer requestServer = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
        String szreturnXML = null;
        try {
            szreturnXML = requestServer.SubmitUserDelta(this.factory.getIServerSession().getSessionID(), message.toString());
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        
        SecurityFilterMainHandler myHandler = new SecurityFilterMainHandler();

        try {
            myHandler.handleStandalone(szreturnXML);
        } catch (SAXException e1) {
            throw new WebObjectsException(e1);
        } catch (IOException e1) {
            throw new WebObjectsException(e1);
        }

        this.isPopulated = true;
    }
	
    /**
     * The handler's constructor resets the map and clears isModified, so the modified attribute
     * must be read after the handler is created, as here.
     */
    void handleSecurityFiltersState(SAXSupport parser, WebObjectInfoImpl mainHandler, Attributes atts) {
		new SecurityFiltersHandler(parser, mainHandler);
		this.isModified = "1".equals(atts.getValue("modified"));
		this.isPopulated = true;
	}

    /**
     * Add the projects and security filters of the map as dependents of the
     * owner user.
     * 
     * @param xmlString  The XML builder the dependents are added to.
     */
	void buildOis(WebXMLBuilder xmlString) {
		// Each project and its filter are added as dependents of the owner, which are the IDs that
		// buildXMLBody writes and SecurityFiltersHandler resolves through getDependent.
		Iterator iter = projectFilterMap.keySet().iterator();
		while ( iter.hasNext() ) {
			WebObjectInfoImpl proj = (WebObjectInfoImpl)iter.next();
			WebObjectInfoImpl filter = (WebObjectInfoImpl)projectFilterMap.get(proj);
			ownerUser.addDependent(xmlString, proj);
			ownerUser.addDependent(xmlString, filter);
		}
	}

    /**
     * Build the XML body describing the project to security filter map.
     * 
     * @param xmlString  The XML builder the body is written to.
     */
	void buildXMLBody(WebXMLBuilder xmlString) {
        // Writes modified as 1 or 0, then one security_filter_map for each entry, with the
        // filter's idAttr in sf_id and the project's idAttr in pid.
        Set keys = this.projectFilterMap.keySet();
        Iterator it = keys.iterator();

        xmlString.addChild("user_security_filters");
        xmlString.addAttribute("modified", isModified ? "1" : "0");
        while ( it.hasNext() ) {
            WebObjectInfoImpl key = (WebObjectInfoImpl)it.next();
            WebObjectInfoImpl value = (WebObjectInfoImpl)this.projectFilterMap.get(key);
            xmlString.addChild("security_filter_map");
            xmlString.addAttribute("sf_id", value.idAttr);
            xmlString.addAttribute("pid", key.idAttr);
            xmlString.closeElement();
        }
        xmlString.closeElements("user_security_filters", true);    
    }
    
	/**
	 * Creating it empties the map through reset, so earlier entries and isModified are lost. Each
	 * security_filter_map element then adds the project and filter that mainHandler's dependents
	 * resolve for pid and sf_id.
	 */
	class SecurityFiltersHandler extends AbstractHandler {
		WebObjectInfoImpl mainHandler;
		SecurityFiltersHandler(SAXSupport parser, WebObjectInfoImpl handler) {
			super(parser);
			WebUserSecurityFiltersImpl.this.reset();
			this.mainHandler = handler;
		}

		protected void doStartElement(String uri, 
                                      String localName, 
                                      String qName,
                                      Attributes atts) throws SAXException
        {
			if ( localName.equals("security_filter_map") ) {
				String sfID = atts.getValue("sf_id");
				String projectID = atts.getValue("pid");
				projectFilterMap.put(mainHandler.getDependent(projectID), mainHandler.getDependent(sfID));
			}
		}
		
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		}
	}
	
    /**
     * A WebObjectInfoImpl created with 0 only to parse populate's reply. When the reply reaches
     * user_acct_svc_results, it starts a SecurityFiltersHandler that resolves IDs against this
     * object's dependents.
     */
    class SecurityFilterMainHandler extends WebObjectInfoImpl {
		SecurityFilterMainHandler() {
			super(WebUserSecurityFiltersImpl.this.factory, 0);
		}
		
		void handleBody(SAXSupport parser, String tag, AttributesXt atts) throws SAXException {
			if ( tag.equals("user_acct_svc_results")) {
				new SecurityFiltersHandler(parser, this);
			}
		}
    }
}

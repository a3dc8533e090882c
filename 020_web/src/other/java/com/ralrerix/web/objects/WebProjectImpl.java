/*
 * Models a project object whose body carries an alias, a default drill map, a unit drill map, a
 * schema and a list of database roles. Parsing runs through the inner handler, which resolves each
 * reference from its rfd attribute through the SAX parser's dependents. Building runs through
 * buildOis and buildXMLBody, which write the same pj element back. Database-role changes are sent
 * to the config server, and the in-memory list changes only when the object is populated. Setters
 * that change body fields mark the body dirty so that getEmptyXMLBody rebuilds it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

/**
 * A WebProject is a WebObjectInfo that can have a dueling drill map.
 */
class WebProjectImpl extends WebObjectInfoImpl implements WebProject {
    WebObjectInfo drillMap;
    WebObjectInfo unitDrillMap;
    WebObjectInfo schema;
    SimpleList dbRoles;
    WebDBRole _primaryDBRole;
    private String alias;

    WebProjectImpl(WebObjectsFactory sourceFactory) {
        super(sourceFactory, 32);
    }

    WebProjectImpl(WebObjectsFactory sourceFactory, String name) {
        super(sourceFactory, name, 32);
    }

    public WebObjectInfo getDefaultDrillMap() {
        return drillMap;
    }

    public WebObjectInfo getSchema() {
        return schema;
    }

    public void setDefaultDrillMap(WebObjectInfo drmp) throws WebObjectsException {
        // Rejects any object whose type code is not 56 before storing it; a null argument fails at
        // the getType call.
        if(drmp.getType() != 56) {
            throw new WebObjectsException("Cannot assign a non-drillMap type WebObjectInfo to this project's drillMap");
        }
        this.drillMap = drmp;
        setBodyDirty(true);
    }

    public SimpleList getDBRoles() throws WebObjectsException{
        // Created lazily so callers and the parser never see null; it stays empty until a dbrs
        // body is parsed or a role is added.
        if (dbRoles == null){
            dbRoles = new SimpleListImpl();
        }
    	return dbRoles;
    }

    public WebDBRole getPrimaryDBRole() {
    	return _primaryDBRole;
    }

    public void setPrimaryDBRole(WebDBRole dbRole) throws WebObjectsException {
    	// Goes through the shared add path with setPrimary true, so the primary is set locally
    	// when populated and is also flagged on the server.
    	addDBRole(dbRole, true);
    }

    public void addDBRole(WebDBRole dbRole) throws WebObjectsException {
    	addDBRole(dbRole, false);
    }

    public void removeDBRole(WebDBRole dbRole) throws WebObjectsException {
    	// The server removal runs first, and the local list changes only if that call succeeds and
    	// the object is populated.
    	IDSSXMLConfigServer configSource = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
        try {
            configSource.RemoveDBRoleFromProject(factory.getIServerSession().getSessionID(), new String[]{dbRole.getID()}, this.getDssIDInternally());
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }

        if (isPopulated()){
    		getDBRoles().remove(dbRole);
    	}
    }

    public void setAlias(String alias) throws WebObjectsException {
        this.alias = alias;
        setBodyDirty(true);
    }

    /**
     * @see com.ralrerix.web.objects.WebObjectInfoImpl#handleBody(com.ralrerix.utils.xml.SAXSupport, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
     */
    void handleBody(SAXSupport parser, String name, AttributesXt attributes)
            throws SAXException {
        // The handler is built on the current parser and fills drillMap, unitDrillMap, schema and
        // the role list from the body's child elements.
        new ProjectParsingHandler(parser);
    }

    /**
     * @see com.ralrerix.web.objects.WebObjectInfoImpl#buildOis(com.ralrerix.web.objects.WebXMLBuilder)
     */
    void buildOis(WebXMLBuilder b) {
        // Only the two drill maps get entries here; the schema that buildXMLBody writes gets none
        // from this method.
        super.buildOis(b);

        // Add drmp, if there is one
        if (drillMap != null) {
            ((WebObjectInfoImpl)drillMap).addOi(b, false);
        }

        if (unitDrillMap != null) {
            ((WebObjectInfoImpl)unitDrillMap).addOi(b, false);
        }
    }

    /**
     * @see com.ralrerix.web.objects.WebObjectInfoImpl#buildXMLBody(com.ralrerix.web.objects.WebXMLBuilder)
     */
    void buildXMLBody(WebXMLBuilder b) {
        super.buildXMLBody(b);
        b.addChild("pj");
        if(alias != null) {
            b.addAttribute("alias", alias);
        }
        // Each reference child carries the referenced object's idAttr as rfd and its name as text;
        // the unit drill map differs only by is_unit_drillmap=1.
        if (drillMap != null) {
            b.addChild("drmp");
            b.addAttribute("rfd", ((WebObjectInfoImpl)drillMap).idAttr);
            b.addText(drillMap.getName());
            b.closeElement();
        }

        if (unitDrillMap != null) {
            b.addChild("drmp");
            b.addAttribute("rfd", ((WebObjectInfoImpl)unitDrillMap).idAttr);
            b.addAttribute("is_unit_drillmap", 1);
            b.addText(unitDrillMap.getName());
            b.closeElement();
        }

        if (schema != null) {
            b.addChild("sch");
            b.addAttribute("rfd", ((WebObjectInfoImpl)schema).idAttr);
            b.addText(schema.getName());
            b.closeElement();
        }
        
        b.closeElements("pj", true);
    }

    /**
     * Parser helper for the WebProjectImpl
     */
    private class ProjectParsingHandler extends AbstractHandler {
        ProjectParsingHandler(SAXSupport parser) {
            super(parser);
            this.parser = parser;
        }

        /**
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String uri, String name, String qName, AttributesXt attributes) throws Exception {
            // Direct children of the body (drmp, sch, dbrs) arrive at depth 1, and the dbr entries
            // nested in dbrs arrive at depth 2.
            if (depth == 1) {
                if ("drmp".equals(name)) {
                	
                	if (attributes.getBoolValue("is_unit_drillmap", false)){
                        unitDrillMap = (WebObjectInfo) WebProjectImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
                	} else {                		
                        drillMap = (WebObjectInfo) WebProjectImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
                	}
                    // This node also contains the DrillMap's name, but we can ignore it since we can get it from the dueling object that was created
                }
                else if ("sch".equals(name)) {
                	schema = (WebObjectInfo) WebProjectImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
                }
                else if ("dbrs".equals(name)) {
                    // Clearing here makes the list mirror the parsed body and leaves it empty, so
                    // the first dbr that follows becomes the primary.
                    getDBRoles().clear();
                }
            } else if (depth == 2) {
                if ("dbr".equals(name)) {
                	 WebDBRoleImpl dbRole = (WebDBRoleImpl) WebProjectImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
                	 
                	 // the first db role is the primary.
                	 if (getDBRoles().size() == 0) {
                		 // For example, dbrs holding roles A then B gives primary A and the list
                		 // [A, B]; a repeated A is skipped by addToList and does not change the
                		 // primary.
                		 _primaryDBRole = dbRole; 
                	 }
                	 addToList(dbRole);
                }
            }
        }

        protected void doEndElement(String uri, String name, String qName) throws Exception {
        }
    }

    
    private void addToList(WebDBRole dbRole) throws WebObjectsException,
			UnsupportedOperationException, ClassCastException {

		// The contains check keeps the list free of duplicates, with equality defined by the role
		// objects.
		if (!getDBRoles().contains(dbRole)){
			getDBRoles().add(dbRole);
		}
	}
    
    private void addDBRole(WebDBRole dbRole, boolean setPrimary) throws WebObjectsException{

    	// An unpopulated project's list is left alone but the role still goes to the server.
    	// Because the local change comes first, a failed server call leaves the role, and any
    	// primary, set locally.
    	if (isPopulated()){
    		addToList(dbRole);
    		if (setPrimary){
    			_primaryDBRole = dbRole;
    		}
    	}
    	IDSSXMLConfigServer configSource = (IDSSXMLConfigServer) DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
        try {
            configSource.AddDBRoleToProject(factory.getIServerSession().getSessionID(), new String[]{dbRole.getID()}, this.getDssIDInternally(), setPrimary);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebObjectInfoImpl#getEmptyXMLBody()
     */
    String getEmptyXMLBody() {
        // A dirty body is rebuilt from the current fields so that unsaved alias or drill map
        // changes appear; otherwise the parent's empty body is used.
        if (isBodyDirty()) {
            WebXMLBuilder b = new WebXMLBuilder();
            buildXMLBody(b);
            return b.toString();
        } else {
            return super.getEmptyXMLBody();
        }
    }
}

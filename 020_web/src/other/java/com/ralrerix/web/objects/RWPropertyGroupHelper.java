package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * this class extends WebPropertyGroupList to extract and retrieve
 * property groups established on server side
 */
final class RWPropertyGroupHelper extends WebPropertyGroupList {
    /** id to be used to access the doc pg in the general framework */
    final static int OBJECT_TYPE = 4;


    /** cached pg's */
    WebReportPropertyGroupImpl docPg = null;


    // constructor
    public RWPropertyGroupHelper(WebObjectsFactory webObjectsFactory) {
        super(webObjectsFactory);
    }

    // constructor
    public RWPropertyGroupHelper(WebObjectsFactory factory, WebReportPropertyGroupImpl pg) {
        super(factory);
        // Stores the group directly in the inherited slot for OBJECT_TYPE without going through
        // setPropertyGroup.
        propertyGroup[OBJECT_TYPE] = pg;
    }

    /**
     * Set property group into internal storage
     * The storage is different based on types (Grid, etc)
     *
     * @param pg property group
     */
    void setPropertyGroup(WebReportPropertyGroupImpl pg) {
        super.setPropertyGroup(pg, OBJECT_TYPE);
    }

    /**
     * Get property group from saved location.
     * Before returning the property it will call server to populate based on filter
     *
     * @param nodeKey         if not null The node key of the object to retrieve
     *                        properties from server
     * @param objectId        document id (guid)
     * @param instanceId      instance to read properties from
     * @param extendableParms names of the properties to add to the filter
     * @return WebReportPropertyGroup stored internally
     * @throws WebObjectsException
     */
    WebReportPropertyGroupImpl getPropertyGroup(String nodeKey, String objectId, int instanceId, String[] extendableParms)
        throws WebObjectsException {
        // May call the server. Requested names are merged into the filter first, so they count
        // toward whether a fetch is needed.
        populateProps(nodeKey, objectId, instanceId, extendableParms);
        return super.getPropertyGroup(OBJECT_TYPE);
    }

    /**
     * Get property group from saved location.
     * ***Before calling this method make sure properties are already retrieved or set otherwise they will be empty***
     *
     * @return WebReportPropertyGroup stored internally
     */
    WebReportPropertyGroupImpl getPropertyGroup() {
        // Never contacts the server; returns whatever is already stored, possibly null.
        return super.getPropertyGroup(OBJECT_TYPE);
    }

    SimpleList getFilter() {
        return super.getFilter(OBJECT_TYPE);
    }

    /**
     * method to generate the property groups delta.
     */
    void generateDelta(WebXMLBuilder deltaBuilder) {
        super.generateDelta(deltaBuilder, getNewPropertyGroupBuilder(), true, false);
    }

    /**
     * method to generate property groups deltas only for doc level
     *
     * @param deltaBuilder xml delta builder
     */
    void generateDocPropertiesDelta(WebXMLBuilder deltaBuilder) {
        // The doc builder returns empty strings for every wrapper tag, whereas the general builder
        // names rw_property_group and report_manipulation tags.
        super.generateDelta(deltaBuilder, getNewDocPropertyGroupBuilder(), false, false);
    }

    void setProperty(String pgName, String propertyName, String propertyVal)
        throws WebObjectsException, IllegalArgumentException {
        super.setProperty(OBJECT_TYPE, pgName, propertyName, propertyVal);
    }

    /**
     * when using extendable XML sections, filter string needs to be provided extendable parameters
     *
     * @return xml to pass to the extendable parameters
     */
    String getMissingFilterXML() {
        return super.getMissingFilterXML(OBJECT_TYPE, getNewPropertyGroupBuilder(), false);
    }

    boolean isFilterFulfilledByGroup() {
        return super.isFilterFulfilledByGroup(OBJECT_TYPE);
    }

    private PropertyGroupBuilder getNewDocPropertyGroupBuilder() {
        return new PropertyGroupBuilder() {

            public String onStart() {
                return "";
            }

            public String onStartPropertyGroup() {
                return "";
            }

            public String onReportObject(int objectId) {
                return "";
            }

            public String onStartManipulation() {
                return "";
            }

            public String onStartManipulationMethod() {
                return "";
            }
        };
    }

    private PropertyGroupBuilder getNewPropertyGroupBuilder() {
        return new PropertyGroupBuilder() {

            public String onStart() {
                return "";
            }

            public String onStartPropertyGroup() {
                return "rw_property_group";
            }

            public String onReportObject(int objectId) {
                return "";
            }

            public String onStartManipulation() {
                return "report_manipulation";
            }

            public String onStartManipulationMethod() {
                return "report_manipulation_method";
            }
        };
    }

    /**
     * merge the property filter with the one saved allready
     *
     * @param props string array of property names
     */
    private void mergePropertyFilter(String[] props) {
        SimpleList list = getFilter();
        // Null or empty input changes nothing. Null names and names already present
        // (case-sensitive) are skipped, so the filter holds no duplicates.
        if (null == props || props.length <= 0) {
            return;
        }
        for (int i = 0; i < props.length; i++) {
            boolean itemExist = false;
            String nm = props[i];
            if (null == nm) {
                continue;
            }
            for (int j = 0; j < list.size(); j++) {
                if (nm.equals((String) list.item(j))) {
                    itemExist = true;
                    break;
                }
            }
            if (!itemExist) {
                list.add(nm);
            }
        }
    }

    /**
     * return the extendable XML string passed to a SOAP manipulation call.
     * based on property filter and document node keys.
     *
     * @param nodeKey       if NULL then tag will be ingored in xml string
     * @param useExtendable if true extendable tags will be added around the xml
     * @return xml string
     */
    String getExtParams(String nodeKey, boolean useExtendable) {
        WebXMLBuilder builder = new WebXMLBuilder();
        if (useExtendable) {
            builder.addChild("extendable_parameter");
        }
        // With an empty filter no properties section is written. With useExtendable true the
        // result is then just an empty extendable_parameter element.
        if (getFilter().size() > 0) {
            builder.addChild("rw_template_grid_properties");
            builder.addChild("rw_property_group");
            // With nodeKey "K" the section reads rw_template_grid_properties > rw_property_group >
            // rw_node_key "K", followed by the missing-filter XML.
            if (null != nodeKey) {
                builder.addChild("rw_node_key");
                builder.addText(nodeKey);
                builder.closeElement();
            }
            if (getFilter().size() > 0) {
                builder.addRawXML(getMissingFilterXML());
            }
            builder.closeElement(); // property_group
            builder.closeElement(); // properties
        }
        if (useExtendable) {
            builder.closeElement(); // extendable params
        }
        return builder.getBuffer().toString();
    }


    /**
     * checks if a call to the server is needed and fetch the property groups according to filter object
     *
     * @param nodeKey         document node key
     * @param objectId        document guid
     * @param instanceId      document instance id
     * @param extendableParam names of the properties to add to the filter
     * @throws WebObjectsException
     */
    void populateProps(String nodeKey, String objectId, int instanceId, String[] extendableParam) throws WebObjectsException {
        // Merge happens before the check so the new names are counted. If the stored group already
        // covers the filter, no server call is made.
        mergePropertyFilter(extendableParam);
        if (isFilterFulfilledByGroup()) {
            return;
        }
        // Parameters are wrapped in extendable_parameter, as the server call expects.
        String serverXML = getPropertiesFromServer(getExtParams(nodeKey, true), objectId, instanceId);
        try {
            SAXSupport parser = SAXSupport.getInstance();
            parser.parse(serverXML, new RWPropertiesHandler());
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
        // Also called at the end of each rwtp element by RWPropertiesHandler, so it runs once per
        // group plus once after the parse.
        this.callOnPropertySetParse();
    }


    void handleDocumentPropertiesState(SAXSupport parser, String tag, AttributesXt attr) throws SAXException {
        if ("properties_xml".equals(tag)) {
            // The stored group is cleared before parsing. A dirty result is stored as changed,
            // otherwise as the base group.
            setPropertyGroup(null);
            WebReportPropertyGroupImpl pg = new WebReportPropertyGroupImpl(factory, null, null);
            pg.handlePropertySets(parser);
            if (pg.isDirty()) {
                setChangedPropertyGroup(pg, OBJECT_TYPE);
            } else {
                setPropertyGroup(pg, OBJECT_TYPE);
            }
        }
    }


    private class PropertiesStateHandler extends AbstractHandler {
        PropertiesStateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String nsURI, String local, String raw, AttributesXt attr) throws SAXException {
            // Only direct children of the element where this handler started are examined.
            if (depth == 1) {
                if ("properties_xml".equals(local)) {
                    setPropertyGroup(null);
                    WebReportPropertyGroupImpl pg = new WebReportPropertyGroupImpl(factory, null, null);
                    pg.handlePropertySets(parser);
                    if (pg.isDirty()) {
                        setChangedPropertyGroup(pg, OBJECT_TYPE);
                    } else {
                        setPropertyGroup(pg, OBJECT_TYPE);
                    }
                }
            }
        }

        protected void doEndElement(String nsURI, String local, String raw) throws SAXException {
        }
    }

    void handleState(SAXSupport parser) {
        new PropertiesStateHandler(parser);
    }

    void handlePropertiesState(SAXSupport parser, String tag, AttributesXt attr) throws SAXException {
        new PropertiesStateHandler(parser);
    }

    void handleTemplateProperties(SAXSupport parser, String tag, Attributes attr) {
        this.getMissingFilterXML();
        new TemplatePropHandler(parser);
        this.callOnPropertySetParse();
    }

    public void handleDocumentPropertiesEnd() throws SAXException {
        // Processes only if a start was seen, then resets to null so a group is never processed
        // twice.
        if (docPg != null) {
            processPropertySet(docPg, OBJECT_TYPE);
        }
        docPg = null;
    }

    public void handleDocumentPropertiesStart(SAXSupport parser, String tag, AttributesXt attr) throws SAXException {
        // Must be assigned before DocumentGroupHandler is built, since its constructor hands docPg
        // to PgHandler.
        docPg = new WebReportPropertyGroupImpl(factory, null);
        new DocumentGroupHandler(parser);
    }

    /**
     * requests the document properties from the server
     *
     * @param extParams  extendable parameters xml
     * @param objectId   document guid
     * @param instanceId document instance id
     * @return xml returned by the server
     * @throws WebObjectsException
     */
    private String getPropertiesFromServer(String extParams, String objectId, int instanceId) throws WebObjectsException {
        IntWrapper resultWrapper = new IntWrapper();
        IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();
        int requestFlags = 64;
        try {
            return documentServer.GetExecutionResultsEx(factory.getIServerSession().getSessionID(), objectId, requestFlags,
                instanceId, extParams, resultWrapper);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    private class RWPropertiesHandler extends AbstractHandler {
        RWPropertiesHandler() {
        }

        // call back. attr: all fields of prs
        protected void doStartElement(String nsURI, String local, String raw, AttributesXt attr) throws SAXException {
            // Each rwtp element is parsed into a property group and announced on its end tag.
            if ("rwtp".equals(local)) {
                RWPropertyGroupHelper.this.handlePropertyGroup(parser, factory);
            }
        }

        protected void doEndElement(String nsURI, String local, String raw) throws SAXException {
            if ("rwtp".equals(local))
                RWPropertyGroupHelper.this.callOnPropertySetParse();
        }
    }

    /**
     * Parses property set XML and populates a property group from the property group definition
     */
    private class PgHandler extends AbstractHandler {

        WebPropertyGroupImpl myPg;
        WebPropertyGroupImpl defPg;
        WebPropertySetImpl curPrs;

        PgHandler(SAXSupport parser, WebPropertyGroupImpl pg, int pgId) {
            super(parser);
            myPg = pg;
            defPg = WebPropertyGroupFactory.getPgDefinition(factory.getIServerSession(), pgId);
        }

        public void doStartElement(String uri, String localName, String raw, AttributesXt attr) throws SAXException {
            if (depth == 1) {
                if ("prs".equals(localName)) {
                    String nm = attr.getStrValue("n");
                    WebPropertySetImpl prsDef;
                    // An unnamed property set is logged and skipped. curPrs becomes null so its pr
                    // children are ignored below.
                    if (StringUtils.isNotEmpty(nm)) {
                        prsDef = (WebPropertySetImpl) defPg.getItemByName(nm);
                        curPrs = myPg.createPropertySet(prsDef.getID());
                        curPrs.copy(prsDef);
                        myPg.addPropertySet(curPrs);
                    } else {
                        curPrs = null;
                        Log.logger.logp(Level.SEVERE, this.getClass().getName(), "doStartElement", "EXCEPTION",
                            new Exception(
                                "Ignoring empty property set (possibly due to cache corruption). " + "Please check xml - we should not get empty prs"));
                    }
                }
            } else if (depth == 2) {
                if ("pr".equals(localName) && curPrs != null) {
                    // Properties are looked up by numeric "pri"; unknown ids are ignored, and
                    // "pru" defaults to false.
                    WebPropertyImpl pr = (WebPropertyImpl) curPrs.getByID(attr.getIntValue("pri"));
                    if (pr != null) {
                        pr.setValueImpl(attr.getStrValue("v"));
                        pr.setUseDefaultImpl(attr.getBoolValue("pru", false));
                    }
                }
            }
        }

        protected void doEndElement(String uri, String localName, String raw) throws Exception {
        }
    }


    private class TemplatePropHandler extends AbstractHandler {
        private WebReportPropertyGroupImpl myPg;

        /**
         * Starts at OBJECT_TYPE and is overwritten by a report_object element; non-numeric text
         * throws NumberFormatException.
         */
        int reportObjectType = OBJECT_TYPE;

        TemplatePropHandler(SAXSupport parser) {
            super(parser);
        }

        public void doStartElement(String uri, String localName, String raw, AttributesXt attr) throws SAXException {
            if (depth == 1) {
                if ("properties_xml".equals(localName)) {
                    myPg = new WebReportPropertyGroupImpl(factory, null);
                    new PgHandler(parser, myPg, 2);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String raw) throws SAXException {
            if (depth == 1) {
                if ("report_object".equals(localName)) {
                    reportObjectType = Integer.parseInt(getText());
                }
            } else if (depth == 0) {
                // Depth 0 is the end of the handled element. Processing needs a non-zero type and
                // a parsed properties_xml.
                if (reportObjectType != 0 && myPg != null) {
                    processPropertySet(myPg, reportObjectType);
                }
            }
        }
    }


    private class DocumentGroupHandler extends PgHandler {
        DocumentGroupHandler(SAXSupport parser) {
            super(parser, docPg, 55);
        }

        protected void doEndElement(String uri, String localName, String raw) throws SAXException {
            if (depth == 0) {
                // fill up the cache from information in defPg
                for (int i = 0, sz = defPg.size(); i < sz; i++) {
                    WebPropertySetImpl prsDef = defPg.getImpl(i);
                    if (myPg.getByName(prsDef.getName()) == null) {
                        curPrs = myPg.createPropertySet(prsDef.getID());
                        curPrs.copy(prsDef);
                        myPg.addPropertySet(curPrs);
                    }
                }
            }
        }
    }


    void buildCloneXmlBody(WebXMLBuilder builder) {
        super.saveXMLState(builder);
    }

    /**
     * Adds an extendable property id to the extendable property names list in case
     * it's missing.
     *
     * @param extendablePropName The name of the extendable property to add.
     */
    public void addToFilterIfRequired(String extendablePropName) {

        // Name must not be null. Matching is case-sensitive; filterModified is called only when
        // the name is actually added.
        SimpleList propNamesList = getFilter();
        boolean itemExist = false;
        for (int j = 0; j < propNamesList.size(); j++) {
            if (extendablePropName.equals((String) propNamesList.item(j))) {
                itemExist = true;
                break;
            }
        }
        if (!itemExist) {
            propNamesList.add(extendablePropName);
            filterModified(OBJECT_TYPE);
        }
    }
}

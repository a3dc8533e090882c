/*
 * Keeps the property group stored in slot OBJECT_TYPE of the inherited property group list, along
 * with a filter of property names that must be present. populateProps merges requested names into
 * that filter. If the stored group does not satisfy the filter, it builds an extendable-parameter
 * XML request, fetches execution results from the document server and parses the reply with
 * RWPropertiesHandler. Other SAX handlers read groups from saved state or template XML. PgHandler
 * fills a group from prs/pr elements against a definition for an object type. docPg exists only
 * between handleDocumentPropertiesStart and handleDocumentPropertiesEnd.
 */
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

final class RWPropertyGroupHelper extends WebPropertyGroupList {
    /**
     * Slot index passed to the inherited per-type accessors for the group and the filter held
     * here.
     */
    final static int OBJECT_TYPE = 4;

    /**
     * Non-null only while a document properties element is being parsed. It is handed to
     * processPropertySet and cleared at the end.
     */
    WebReportPropertyGroupImpl docPg = null;

    public RWPropertyGroupHelper(WebObjectsFactory factory) {
        super(factory);
    }


    public RWPropertyGroupHelper(WebObjectsFactory factory,
                                 WebReportPropertyGroupImpl propertyGroup) {
        super(factory);
        // Writes the slot directly instead of going through setPropertyGroup.
        this.propertyGroup[OBJECT_TYPE] = propertyGroup;
    }

    void setPropertyGroup(WebReportPropertyGroupImpl propertyGroup) {
        super.setPropertyGroup(propertyGroup, OBJECT_TYPE);
    }

    WebReportPropertyGroupImpl getPropertyGroup(String nodeKey, String instanceID, int executionStage, String[] filters) throws WebObjectsException {
        // May contact the server, so the returned group reflects the merged filter.
        populateProps(nodeKey, instanceID, executionStage, filters);
        return super.getPropertyGroup(OBJECT_TYPE);
    }

    WebReportPropertyGroupImpl getPropertyGroup() {
        return super.getPropertyGroup(OBJECT_TYPE);
    }

    SimpleList getFilter() {
        return super.getFilter(OBJECT_TYPE);
    }

    void generateDelta(WebXMLBuilder builder) {
        super.generateDelta(builder, getNewPropertyGroupBuilder(), true, false);
    }

    void generateDocPropertiesDelta(WebXMLBuilder builder) {
        // Uses the document builder, whose hooks all return empty names, and passes false where
        // generateDelta passes true.
        super.generateDelta(builder, getNewDocPropertyGroupBuilder(), false, false);
    }

    void setProperty(String propset, String property, String value)
            throws WebObjectsException, IllegalArgumentException {
        super.setProperty(OBJECT_TYPE, propset, property, value);
    }

    String getMissingFilterXML() {
        return super.getMissingFilterXML(OBJECT_TYPE, getNewPropertyGroupBuilder(), false);
    }

    boolean isFilterFulfilledByGroup() {
        return super.isFilterFulfilledByGroup(OBJECT_TYPE);
    }

    /*
    * This builder is intended to be used to construct document properties clone tag.
    * Differences with standard propertyGroup clone: Property group and document instance are absent in the note.
    */
    private WebPropertyGroupList.PropertyGroupBuilder getNewDocPropertyGroupBuilder() {
        // Every hook returns an empty string, so no property group, report object or manipulation
        // tag names are written.
        return new PropertyGroupBuilder() {
            @Override
            public String onStart() {
                return "";
            }

            @Override
            public String onStartPropertyGroup() {
                return "";
            }

            @Override
            public String onReportObject(int objectType) {
                return "";
            }

            @Override
            public String onStartManipulation() {
                return "";
            }

            @Override
            public String onStartManipulationMethod() {
                return "";
            }
        };
    }

    private WebPropertyGroupList.PropertyGroupBuilder getNewPropertyGroupBuilder() {
        // Supplies the tag names rw_property_group, report_manipulation and
        // report_manipulation_method; the start and report-object hooks stay empty.
        return new PropertyGroupBuilder() {
            @Override
            public String onStart() {
                return "";
            }

            @Override
            public String onStartPropertyGroup() {
                return "rw_property_group";
            }

            @Override
            public String onReportObject(int objectType) {
                return "";
            }

            @Override
            public String onStartManipulation() {
                return "report_manipulation";
            }

            @Override
            public String onStartManipulationMethod() {
                return "report_manipulation_method";
            }
        };
    }

    /**
     * Adds each distinct non-null name not already in the filter. A null or empty array leaves it
     * unchanged. For example, filter [A] with props [A, null, B, B] becomes [A, B].
     */
    private void mergePropertyFilter(String[] props) {

        /*
         * add the given ones to the filter list
         */
        SimpleList filter = getFilter();
        if (props != null && props.length > 0) {
            for (int i = 0; i < props.length; i++) {
                String sproperty = props[i];
                boolean found = false;
                if (sproperty != null) {
                    for (int k = 0; k < filter.size(); k++) {
                        if (sproperty.equals((String) filter.item(k))) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        filter.add(sproperty);
                    }
                }
            }

        }
    }

    /**
     * Builds the request parameters for the server. With nodeKey "K1", extendable true and a
     * non-empty filter, the result is extendable_parameter > rw_template_grid_properties >
     * rw_property_group, holding rw_node_key "K1" followed by the missing-filter XML. With an
     * empty filter, only the optional extendable_parameter element is produced.
     */
    String getExtParams(String nodeKey, boolean extendable) {
        WebXMLBuilder builder = new WebXMLBuilder();
        if (extendable)
            builder.addChild("extendable_parameter");
        if (getFilter().size() > 0) {
            builder.addChild("rw_template_grid_properties");
            builder.addChild("rw_property_group");

            if (nodeKey != null) {
                builder.addChild("rw_node_key");
                builder.addText(nodeKey);
                builder.closeElement();
            }

            if (getFilter().size() > 0) {
                builder.addRawXML(getMissingFilterXML());
            }
            builder.closeElement();
            builder.closeElement();
        }
        if (extendable)
            builder.closeElement();
        return builder.getBuffer().toString();

    }

    void populateProps(String nodeKey, String instanceID, int executionStage,
                       String[] props) throws WebObjectsException {

        // Merging must come first, so the fulfilment check covers the newly requested names.
        mergePropertyFilter(props);

        if (!isFilterFulfilledByGroup()) {
            String extParams = getExtParams(nodeKey, true);

            String propertiesXML = getPropertiesFromServer(extParams, instanceID, executionStage);

            SAXSupport parser = SAXSupport.getInstance();
            try {
                // A parse failure is rethrown as WebObjectsException, and callOnPropertySetParse
                // is then not reached.
                parser.parse(propertiesXML, new RWPropertiesHandler());
            } catch (SAXException e) {
                throw new WebObjectsException(e);
            }
            callOnPropertySetParse();
        }
    }

    void handleDocumentPropertiesState(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
        if ("properties_xml".equals(localName)) {
            // The old group is dropped before parsing. A dirty parsed group is stored as a changed
            // group, and a clean one as the plain group.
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

    void handlePropertiesState(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
        new PropertiesStateHandler(parser);
    }


    void handleTemplateProperties(SAXSupport parser, String localName, Attributes attributes) {
        getMissingFilterXML();
        new TemplatePropHandler(parser);
        callOnPropertySetParse();

    }

    public void handleDocumentPropertiesEnd() throws SAXException {
        if (docPg != null) {
            // The collected group is processed under slot OBJECT_TYPE. docPg is cleared even when
            // it was null, so an end without a matching start does nothing.
            processPropertySet(docPg, OBJECT_TYPE);
        }
        docPg = null;
    }

    public void handleDocumentPropertiesStart(SAXSupport parser, String localName, AttributesXt attributes) throws SAXException {
        docPg = new WebReportPropertyGroupImpl(factory, null);
        new DocumentGroupHandler(parser);
    }

    private class TemplatePropHandler extends AbstractHandler {
        private WebReportPropertyGroupImpl myPg;
        /**
         * Defaults to 4 until a report_object element at depth 1 supplies another value.
         */
        int reportObjectType = 4;

        TemplatePropHandler(SAXSupport parser) {
            super(parser);
        }


        public void doStartElement(String nsURI, String localName, String qName, AttributesXt attributes) throws SAXException {

            if (depth == 1) {
                if ("properties_xml".equals(localName)) {
                    myPg = new WebReportPropertyGroupImpl(factory, null);
                    // Template properties are read against the definition for object type 2.
                    new PgHandler(parser, myPg, 2);

                }
            }

        }


        protected void doEndElement(String nsURI, String localName, String qName) throws SAXException {
            if (depth == 1 && "report_object".equals(localName)) {
                // The element text must be an integer, otherwise Integer.parseInt throws
                // NumberFormatException.
                String strVal = getText();
                reportObjectType = Integer.parseInt(strVal);
            } else if (depth == 0 && reportObjectType != 0 && myPg != null) {
                processPropertySet(myPg, reportObjectType);
            }


        }
    }

    /*
    * Read property values from xml node
    * on start : supply pg - WebReportPropertyGroupImpl to handle; objectType - defines set of valid property sets
    * */
    private class PgHandler extends AbstractHandler {
        /**
         * myPg receives the parsed values; defPg is the definition for the object type and
         * supplies the valid sets and their defaults.
         */
        WebPropertyGroupImpl myPg, defPg;
        WebPropertySetImpl curPrs;


        PgHandler(SAXSupport parser, WebPropertyGroupImpl myPg, int objType) {
            super(parser);
            this.myPg = myPg;
            defPg = WebPropertyGroupFactory.getPgDefinition(factory.getIServerSession(), objType);

        }


        public void doStartElement(String nsURI, String localName, String qName, AttributesXt attributes) throws SAXException {

            if (depth == 1) {
                if ("prs".equals(localName)) {
                    String psetName = attributes.getStrValue("n");

                    if (StringUtils.isNotEmpty(psetName)) {
                        // The set is looked up by name in the definition. The new set keeps the
                        // definition's ID and copies its contents, so pr values read later
                        // overwrite the defaults.
                        WebPropertySetImpl defPrs = (WebPropertySetImpl) defPg.getItemByName(psetName);
                        String id = defPrs.getID();
                        curPrs = myPg.createPropertySet(id);
                        curPrs.copy(defPrs);
                        myPg.addPropertySet(curPrs);
                    } else {
                        /*
                        * a property set without a name is skipped and logged;
                        * curPrs stays null so its properties are ignored
                        */
                        curPrs = null;
                        Log.logger.logp(Level.SEVERE, this.getClass().getName(),
                                "doStartElement", "EXCEPTION",
                                new Exception("Ignoring empty property set (possibly due to cache corruption). Please check xml - we should not get empty prs"));
                    }
                }
            } else if (depth == 2 && "pr".equals(localName)) {

                // Properties are applied only to a current named set. A "pri" id unknown to that
                // set is ignored.
                if (curPrs != null) {
                    int id = attributes.getIntValue("pri");
                    WebPropertyImpl sI = (WebPropertyImpl) curPrs.getByID(id);
                    if (sI != null) {
                        sI.setValueImpl(attributes.getStrValue("v"));
                        // When "pru" is absent, the property is marked as not using its default.
                        sI.setUseDefaultImpl(attributes.getBoolValue("pru", false));
                    }
                }

            }
        }


        protected void doEndElement(String s, String s1, String s2) throws Exception {

        }


    }


    private class DocumentGroupHandler extends PgHandler {
        DocumentGroupHandler(SAXSupport parser) {
            // Fills docPg, so docPg must already be set before this handler is created.
            super(parser, docPg, 55);
        }


        protected void doEndElement(String nsURI, String localName, String qName) throws SAXException {
            if (depth == 0) {           // add the defined property sets missing from the xml
                int size = defPg.size();
                for (int idx = 0; idx < size; idx++) {
                    // Sets are matched by name. For example, if the definition has X and Y and the
                    // XML held only X, Y is added with the definition's contents.
                    WebPropertySetImpl defPrs = defPg.getImpl(idx);

                    if (myPg.getByName(defPrs.getName()) == null) {
                        String id = defPrs.getID();
                        curPrs = myPg.createPropertySet(id);
                        curPrs.copy(defPrs);
                        myPg.addPropertySet(curPrs);
                    }
                }
            }
        }


    }

    private class RWPropertiesHandler extends AbstractHandler {

        RWPropertiesHandler() {
        }

        protected void doStartElement(String nsURI, String localName,
                                      String qName, AttributesXt attributes) throws SAXException {
            if ("rwtp".equals(localName)) {
                // Each rwtp element starts group parsing, and its end triggers
                // callOnPropertySetParse. populateProps calls it once more after the whole parse.
                handlePropertyGroup(parser, factory);
            }
        }

        protected void doEndElement(String nsURI, String localName, String qName)
                throws SAXException {
            if ("rwtp".equals(localName)) {
                callOnPropertySetParse();
            }

        }
    }

    private class PropertiesStateHandler extends AbstractHandler {

        PropertiesStateHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String nsURI, String localName,
                                      String qName, AttributesXt attributes) throws SAXException {
            // Only properties_xml at depth 1 is read. A dirty group is stored as changed,
            // otherwise as the plain group.
            if ((depth == 1) && ("properties_xml".equals(localName))) {
                RWPropertyGroupHelper.this.setPropertyGroup(null);
                WebReportPropertyGroupImpl pg = new WebReportPropertyGroupImpl(factory, null, null);
                pg.handlePropertySets(parser);
                if (pg.isDirty()) {
                    RWPropertyGroupHelper.this.setChangedPropertyGroup(pg, OBJECT_TYPE);
                } else {
                    RWPropertyGroupHelper.this.setPropertyGroup(pg, OBJECT_TYPE);
                }
            }
        }

        protected void doEndElement(String nsURI, String localName, String qName)
                throws SAXException {
        }
    }


    private String getPropertiesFromServer(String extParams, String instanceID, int executionStage) throws WebObjectsException {
        String res = null;
        IntWrapper errCode = new IntWrapper();

        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        int flags = 64;
        try {
            // Failures from the document server are rethrown as WebObjectsException. The result
            // string is returned unchecked.
            res = docServer.GetExecutionResultsEx(factory.getIServerSession()
                    .getSessionID(), instanceID, flags, executionStage, extParams, errCode);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return res;
    }

    void buildCloneXmlBody(WebXMLBuilder xmlBuilder) {
        super.saveXMLState(xmlBuilder);
    }


    void handleState(SAXSupport parser) {
        // Uses the same handler as handlePropertiesState.
        new PropertiesStateHandler(parser);
    }

    /**
     * property must not be null, because equals is called on it. filterModified is signalled only
     * when the name is actually added, so repeated calls with the same name change nothing.
     */
    public void addToFilterIfRequired(String property) {

        SimpleList filter = getFilter();
        boolean found = false;
        for (int i = 0; i < filter.size(); i++) {
            if (property.equals((String) filter.item(i))) {
                found = true;
                break;
            }
        }
        if (!found) {
            filter.add(property);
            filterModified(OBJECT_TYPE);
        }
    }
}

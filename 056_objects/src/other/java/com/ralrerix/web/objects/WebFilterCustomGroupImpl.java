/*
 * Represents an object that is either a plain filter or a custom group. It holds an expression
 * tree plus, for custom groups, the aggregation, flatten, parent-first and
 * report-filter-interaction settings. Those settings go through propInstance. setSubType(257)
 * installs CustomGroupProperties, which reads and writes the outer fields, while every other type
 * gets the base class, which throws. XML flows in through populate, handleBody and ShortXmlHandler
 * and out through buildXMLBody and the saveState family, with the forState flag set only for the
 * duration of a save. setNodeKey picks one element node of the tree, and the format, band-name and
 * display-option methods act on that node.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * internal object implementation of WebFilterCustomGroup API
 *
 */
class WebFilterCustomGroupImpl extends WebObjectInfoImpl implements WebFilter,
        WebCustomGroup {
    /**
     * Passed as the source class name in every log record this class writes.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebFilterCustomGroupImpl";
    /**
     * Set to 1 by resetProperties and to 2 by setSubType(257). The value 2 makes buildXMLBody emit
     * custom_group_properties and makes getXML build a property set for new objects.
     */
    private int filterType;
    private boolean parentFirst;
    private int aggregation;
    private boolean flatten;
    /**
     * Set when the whole object has been repopulated, cleared by resetExpression, and read by
     * isFilterModified, isWebStateDirty and internalIsStale alongside the expression's own
     * modified flag.
     */
    private boolean modified;
    /**
     * Strategy object chosen by subtype, so the public property accessors need no type checks of
     * their own.
     */
    private FilterCustomGroupProperties propInstance;
    /**
     * Key of the custom group element that getNode looks up in the expression, set only through
     * setNodeKey.
     */
    private int cgElementNodeKey;
    /**
     * Cached result of looking up cgElementNodeKey, set lazily by getNode and cleared by
     * setNodeKey.
     */
    private WebNodeImpl currentCGElement;
    /**
     * A value of -1 means use the default. When a saved property exists, its value overrides this
     * field on read.
     */
    private int reportFilterInteraction;
    private boolean shortcutFlag;
	
	/**
	 * Null until something needs it. getExpression and buildXMLBody create an empty one on demand,
	 * so code that must not create one checks for null directly.
	 */
	WebExpressionImpl expression;

    /**
     * Used for standalone filters. Every accessor throws, so custom group settings can't be read
     * or written until setSubType(257) swaps in CustomGroupProperties. The first six accessors
     * throw IllegalStateException and the last two throw UnsupportedOperationException.
     */
    private class FilterCustomGroupProperties {
        // for filters
        public int getAggregation() {
            throw new IllegalStateException(
                    "Property 'getAggregation' not supported.");
        }

        public void setAggregation(int agg) {
            throw new IllegalStateException(
                    "Property 'setAggregation' not supported.");
        }

        public boolean isFlatten() {
            throw new IllegalStateException(
                    "Property 'isFlatten' not supported.");
        }

        public void setFlatten(boolean flatten) {
            throw new IllegalStateException(
                    "Property 'setFlatten' not supported.");
        }

        public boolean isParentFirst() {
            throw new IllegalStateException(
                    "Property 'isParentFirst' not supported.");
        }

        public void setParentFirst(boolean isParentFirst) {
            throw new IllegalStateException(
                    "Property 'setParentFirst' not supported.");
        }

        public int getReportFilterInteraction() {
            throw new UnsupportedOperationException(
                    "Property 'getReportFilterInteraction' not supported.");
        }

        public void setReportFilterInteraction(int reportFilterInteraction) {
            throw new UnsupportedOperationException(
                    "Property 'getReportFilterInteraction' not supported.");
        }
    }

    // for filter custom group
    private class CustomGroupProperties extends FilterCustomGroupProperties {
        /**
         * Created only by setSubType(257). Its accessors store into the outer object's fields, so
         * the values survive later swaps of propInstance even though they can't be read through
         * the base class.
         */
        private CustomGroupProperties() {
            super();
        }

        public int getAggregation() {
            return aggregation;
        }

        public void setAggregation(int agg) {
            aggregation = agg;
        }

        public boolean isFlatten() {
            return flatten;
        }

        public void setFlatten(boolean flatten) {
            // The qualified this is needed because the parameter shadows the outer field.
            WebFilterCustomGroupImpl.this.flatten = flatten;
        }

        public boolean isParentFirst() {
            return parentFirst;
        }

        public void setParentFirst(boolean isParentFirst) {
            parentFirst = isParentFirst;
        }

        public int getReportFilterInteraction() {
            // A saved property overrides the cached field. useDefault maps to -1, otherwise the
            // stored string is parsed, so "2" yields 2. With no property (new object or failed
            // lookup), the last value set is returned.
            WebProperty prop = getReportFilterInteractionProperty();
            if (prop != null) {
                if (prop.getUseDefault()) {
                	reportFilterInteraction = -1;
                }
                else {
                	reportFilterInteraction = Integer.parseInt(prop.getValue());
                }
            }
           
            return reportFilterInteraction;
        }

        public void setReportFilterInteraction(int reportFilterInteraction) {
            // -1 only switches the property to its default and leaves its value unchanged. Any
            // other number is stored as text, so 3 becomes "3". The field is updated either way,
            // so createPropertySetForSave can use it for new objects.
            WebProperty prop = getReportFilterInteractionProperty();
            if (prop != null) {
                if (reportFilterInteraction == -1) {
                	prop.setUseDefault(true);
                }
                else {
                    prop.setValue(Integer.valueOf(reportFilterInteraction).toString());
                }
            }
            WebFilterCustomGroupImpl.this.reportFilterInteraction = reportFilterInteraction;
        }
    }

    /**
     * True only inside the saveState methods and buildXML(buf, forState). Each of them resets it
     * in a finally block, so a failed save can't leave it set.
     */
    private boolean forState = false;

    // package visability only
    WebFilterCustomGroupImpl(WebObjectsFactory f, String objid) {
        super(f, objid, 1);
        // Both constructors reset, so every new object starts as a standalone filter with no
        // expression.
        reset();
    }

    // package visability only
    WebFilterCustomGroupImpl(WebObjectsFactory f) {
        super(f, 1);
        reset();
    }

    /* Clears data structures to initial state */
    private void reset() {
        resetExpression();
        resetProperties();
    }

    /* Resets filter properties for a standalone filter */
    private void resetProperties() {
        // Defaults for a standalone filter: aggregation 2, parent first, not flattened, type 1.
        // The throwing properties mean these values are kept but can't be read through the
        // accessors until the subtype becomes 257.
        aggregation = 2;
        parentFirst = true;
        flatten = false;

        filterType = 1;
        propInstance = new FilterCustomGroupProperties();
    }

    /* Resets the expression tree */
    private void resetExpression() {
        expression = null;
        modified = false;
    }


    /**
     * Returns the filter type
     * 
     * @see EnumFilterType
     */
    public int getFilterType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFilterType", "ENTRY");
        }
        try {
            // Every public accessor in this class calls super.unCache() before touching the
            // fields.
            super.unCache();
            return filterType;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getFilterType",
                        "Property value", String.valueOf(filterType));
            }
        }
    }

    /**
     * Sets the filter type
     * 
     * @see EnumFilterType
     */
    public void setFilterType(int type) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setFilterType", "ENTRY");
        }
        try {
            super.unCache();
            // Only an actual change reaches adjustInternalState, so setting the same type again
            // keeps the existing property instance and root-node settings.
            if (filterType != type) {
                filterType = type;
                adjustInternalState(type);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setFilterType",
                        "Property value", String.valueOf(type));
            }
        }
    }

    /**
     * Overridden to add result flags to the extra request parameters.
     * 
     */
    protected String getExtParams() {
        WebXMLBuilder buf = new WebXMLBuilder();
        // Produces a single result_flags_2 element with the text 131072 for the inherited
        // request-building code.
        buf.addChild("result_flags_2");
        buf.addText(String.valueOf(131072));
        buf.closeElement();
        return buf.getBuffer().toString();
    }

    public WebExpression getExpression() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExpression", "ENTRY");
        }
        try {
            super.unCache();
            // Lazy creation, so this never returns null. The new expression is owned by this
            // object.
            if (expression == null) {
                expression = new WebExpressionImpl(factory, this);
            }
            return expression;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getExpression",
                        "RETURN", expression);
            }
        }
    }

    public int getAggregation() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAggregation", "ENTRY");
        }
        try {
            super.unCache();
            // For a standalone filter this propagates the IllegalStateException thrown by the base
            // properties class.
            return propInstance.getAggregation();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getAggregation",
                        "Property value", String.valueOf(filterType));
            }
        }
    }

    public void setAggregation(int agg) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAggregation", "ENTRY");
        }
        try {
            super.unCache();
            // The body is marked dirty before delegating, so it is flagged even when the delegate
            // throws for a standalone filter.
            setBodyDirty(true);
            propInstance.setAggregation(agg);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setAggregation",
                        "Property value", String.valueOf(filterType));
            }
        }
    }

    public boolean isFlatten() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isFlatten", "ENTRY");
        }
        try {
            super.unCache();
            return propInstance.isFlatten();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isFlatten",
                        "Property value", String.valueOf(filterType));
            }
        }
    }

    public void setFlatten(boolean flatten) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setFlatten", "ENTRY");
        }
        try {
            super.unCache();
            setBodyDirty(true);
            propInstance.setFlatten(flatten);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setFlatten",
                        "Property value", String.valueOf(filterType));
            }
        }
    }

    public boolean isParentFirst() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isParentFirst", "ENTRY");
        }
        try {
            super.unCache();
            return propInstance.isParentFirst();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isParentFirst",
                        "Property value", String.valueOf(filterType));
            }
        }
    }

    public void setParentFirst(boolean parentFirst) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setParentFirst", "ENTRY");
        }
        try {
            super.unCache();
            setBodyDirty(true);
            propInstance.setParentFirst(parentFirst);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setParentFirst",
                        "Property value", String.valueOf(filterType));
            }
        }
    }

    /*
     * Make internal adjustments for subtype changes
     */
    private void adjustInternalState(int type) {
        // Type 2 goes through setSubType(257), which installs CustomGroupProperties and configures
        // the root node. Any other type gets fresh throwing properties and subtype 256, whose
        // override touches neither filterType nor the tree.
        if (type == 2) {
            setSubType(257);
        } else {
            propInstance = new FilterCustomGroupProperties();
            setSubType(256);
        }
    }

    Set getSelectedUnits() {
        super.unCache();
        // Returns the shared empty set instead of calling getExpression, which would create an
        // expression just to answer the query.
        if (expression == null) {
            return Collections.EMPTY_SET; // Special case for empty filters
        }
        return expression.getSelectedUnits();
    }

    public void populate() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "populate");
            }
            // Clears the expression and the custom group settings first, so values from earlier
            // content can't survive when the new XML omits them. super.populate then refills them
            // through handleBody.
            reset(); // Drop any existing state
            super.populate();
            super.unCache();
        } catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "populate", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "populate");
            }
        }
    }

    public void populate(String xml) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "populate", new Object[] { xml });
            }
            reset(); // Drop any existing state
            super.populate(xml);
            super.unCache();
            // Marks the object and the root node modified so isDirty reports true after loading
            // from a string.
            setModified(true); // make sure the object is dirty
        } catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME, "populate", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "populate");
            }
        }
    }

    public String getXML(boolean includeValuePrompt) {
        String result = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getXML", "ENTRY");
        }
        try {
            // A new custom group has no saved property set yet. One is built before serialising so
            // the report filter interaction setting goes out with the object.
            if (getFilterType() == 2 && isNew()) {
                createPropertySetForSave();
            }
            WebXMLBuilder buf = new WebXMLBuilder(1024, includeValuePrompt);
            super.buildXML(buf);
            return buf.getBuffer().toString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getXML", result);
            }
        }
    }

    private static final String CG_ID_VLDB_SELECT = "A2185AB0DD7C11D29FE500C04F8E7129";

    private static final String CG_PROPSET_VLDB_SELECT = "VLDB Select";

    private static final String CG_PROPNAME_REPORT_FILTER_INTERACTION = "CG Custom Group Interaction With the Report Filter";

    private static final int CG_INDEX_PROP_REPORT_FILTER_INTERACTION = 79;

    private static final int CG_DATATYPE_PROP_REPORT_FILTER_INTERACTION = 3;

    private static final String CG_DEFAULT_PROP_REPORT_FILTER_INTERACTION = "0";

    private void createPropertySetForSave() {
        // Runs only when no property set exists, so repeated getXML calls add no duplicates.
        // Builds the group, then the set named by CG_PROPSET_VLDB_SELECT, then property index 79
        // of data type 3 with default "0".
        if (getPropertySetsInternally() == null) {
            WebPropertyGroupImpl propGroup = new WebPropertyGroupImpl(getFactory(), this);
            this.setPropertySetsInternally(propGroup);

            WebPropertySetImpl propSet = new WebPropertySetImpl(factory, CG_ID_VLDB_SELECT);
            propSet.setName(CG_PROPSET_VLDB_SELECT);

            propGroup.add(propSet);

             WebPropertyImpl property = new WebPropertyImpl(factory,
             CG_INDEX_PROP_REPORT_FILTER_INTERACTION,
                    CG_PROPNAME_REPORT_FILTER_INTERACTION,
                    CG_DEFAULT_PROP_REPORT_FILTER_INTERACTION, true);
             property.setTypeImpl(CG_DATATYPE_PROP_REPORT_FILTER_INTERACTION);
             property.setDefaultValueImpl(CG_DEFAULT_PROP_REPORT_FILTER_INTERACTION);
     
             // Example: -1 stores "0" flagged as default, while 2 stores "2" with useDefault
             // false.
             if (reportFilterInteraction == -1) {
                 property.setValueImpl(CG_DEFAULT_PROP_REPORT_FILTER_INTERACTION);
                 property.setUseDefaultImpl(true);
             }
             else {
                 property.setUseDefaultImpl(false);
                   
                 Integer v = Integer.valueOf(reportFilterInteraction);
                 property.setValueImpl(v.toString());
             }
     
             propSet.add(property);
        }
    }

    public String getXML() {
        return getXML(false);
    }

    void buildOis(WebXMLBuilder buf) {
        super.buildOis(buf);
        // An absent expression is skipped here rather than created.
        if (expression != null) {
            expression.buildOis(buf, this);
        }
    }

    /* Write the XML for the body of this object (the expression) */
    void buildXMLBody(WebXMLBuilder buf, boolean forState) {
        super.unCache();
        // Creates an empty expression when there is none, so the body always has expression
        // content.
        if (expression == null) {
            expression = new WebExpressionImpl(factory, this);
        }
        expression.buildXMLBody(buf, forState);

        // Booleans are written as "-1" or "0". Flatten true with parent-first false gives
        // flatten="-1" and is_parent_first="0". handleBody reads flatten back by comparing with
        // "-1".
        if (filterType == 2) {
            buf.addChild("custom_group_properties");
            buf.addAttribute("filter_type", filterType);
            buf.addAttribute("agg", aggregation);
            buf.addAttribute("flatten", flatten ? "-1" : "0");
            buf.addAttribute("is_parent_first", parentFirst ? "-1" : "0");
            buf.closeElements("custom_group_properties", true);
        }
    }

    void buildXMLBody(WebXMLBuilder buf) {
        // Hands the forState field to the two-argument overload, so a buildXML(buf) call made
        // inside saveState writes the state form.
        buildXMLBody(buf, forState);
    }

    void buildXML(WebXMLBuilder buf, boolean forState) {
        try {
            // Cleared in finally so an exception during the build can't leave later plain builds
            // in state mode.
            this.forState = forState;
            buildXML(buf);
        } finally {
            this.forState = false;
        }
    }

    public void buildShortXML(WebXMLBuilder buf) {
        // Opens the object element, which stays open while the expression writes its short form
        // and is closed afterwards.
        super.buildShortObjectElt(buf, false);
        if (expression != null) {
            expression.buildShortXML(buf, false);
        }
        buf.closeElement();
    }

    /**
     * Overridden build handler to include the expression
     * 
     */
    void handleBody(SAXSupport parser, String qName, AttributesXt attrs)
            throws SAXException {
        // An exp element replaces any existing expression: modified is cleared, the object is
        // marked fully populated, and the new tree is parsed from this element.
        // custom_group_properties is ignored unless the subtype is already 257.
        if (qName.equals("exp")) {
            resetExpression();
            setFullyPopulated(true);
            expression = new WebExpressionImpl(factory, this);
            expression.handleRoot(parser, this, attrs);
        } else if (qName.equals("custom_group_properties")
                && getSubType() == 257) {

            /* If we receive the custom group properties, set the filter type: */
            setFilterType(attrs.getIntValue("filter_type"));

            // These setters store values only while propInstance is CustomGroupProperties. A
            // filter_type other than 2 swaps in the throwing class first.
            propInstance.setAggregation(attrs.getIntValue("agg"));
            // flatten is matched against the literal "-1", whereas is_parent_first goes through
            // getBoolValue.
            propInstance.setFlatten("-1".equals(attrs.getStrValue("flatten")));
            propInstance.setParentFirst(attrs.getBoolValue("is_parent_first"));
        }
    }

    boolean isFilterModified() {

        // A replaced object counts as modified even when its new expression tree reports no edits.
        if (modified) // object's expression is replaced.
            return true;

        if (expression != null) {
            return expression.isModified();
        } else {
            return false;
        }
    }

    void setModified(boolean modified) {
        this.modified = modified;
        if (expression != null) {
            // Only the root node receives the flag. The cast assumes the root is a WebNodeImpl.
            WebNodeImpl node = (WebNodeImpl) expression.getRootNode();
            node.setModified(modified);
        }
    }

    public WebDisplayHelper getDisplayHelper() {
        // Each call builds a new helper bound to this object.
        WebDisplayHelperImpl retValue = new WebDisplayHelperImpl(factory, this);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "getDisplayHelper", "Property value", retValue);
        }
        return retValue;
    }

    void generateDisplayXMLFragment(WebXMLBuilder buf)
            throws WebObjectsException {
        unCache();
        super.generateDisplayXMLFragment(buf);
    }

    void generateDisplayXMLBody(WebXMLBuilder buf) throws WebObjectsException {
        // Writes nothing unless displayUnitDetailed is set. Otherwise it wraps the expression
        // fragment in an f element, and getExpression creates an empty expression if needed.
        if (displayUnitDetailed) {
            buf.addChild("f");
            ((WebExpressionImpl) this.getExpression())
                    .generateDisplayXMLFragment(buf);
            buf.closeElement();
        }
    }

    Element generateDisplayXMLFragment(Node parentNode)
            throws WebObjectsException {
        unCache();
        Element root = super.generateDisplayXMLFragment(parentNode);
        Document doc = root.getOwnerDocument();

        // DOM counterpart of generateDisplayXMLBody, building f, then exp, then the root node's
        // element under the base element.
        if (displayUnitDetailed) {
            Element elt = doc.createElement("f");
            root.appendChild(elt);

            Element expElt = doc.createElement("exp");
            elt.appendChild(expElt);

            expElt.appendChild(((WebNodeImpl) ((WebExpressionImpl) this.getExpression())
                    .getRootNode()).generateDisplayXMLNode(doc));
        }

        return root;
    }

    boolean isShortcut() {
        return shortcutFlag;
    }

    void setShortcut(boolean flag) {
        shortcutFlag = flag;
    }

    /* Returns true if any descendant node has a particular shortcut object */
    private boolean subtreeHasShortcutObject(WebNode node, WebObjectInfo wrapper) {
        // Node type 5 compares its shortcut target, and node type 1 compares both its attribute
        // and its form. wrapper.equals is called, so the wrapper must not be null.
        if (node.getNodeType() == 5) {
            WebObjectInfo target = ((WebShortcutNodeImpl) node).getTarget();
            if (wrapper.equals(target)) {
                return true;
            }
        } else if (node.getNodeType() == 1) {
            WebFormShortcutNode fsNode = (WebFormShortcutNode) node;
            WebObjectInfo attribute = fsNode.getAttributeInfo();
            if (wrapper.equals(attribute)) {
                return true;
            }
            WebObjectInfo form = fsNode.getFormInfo();
            if (wrapper.equals(form)) {
                return true;
            }
        }
        // Depth-first over all children, stopping at the first match.
        for (int i = 0; i < node.getChildCount(); i++) {
            if (subtreeHasShortcutObject(node.getChild(i), wrapper)) {
                return true;
            }
        }
        return false;
    }

    /* Returns true if any node has the shortcut to a particular object */
    boolean hasShortcutObject(WebObjectInfo target) {
        // getExpression creates an empty expression when none exists, which then yields false
        // unless the new root matches.
        return subtreeHasShortcutObject(getExpression().getRootNode(), target);
    }

    boolean isWebStateDirty() {
        // Same test as internalIsStale: the object was repopulated or its expression tree reports
        // changes.
        if (modified || (expression != null && expression.isModified())) {
            return true;
        } else {
            return false;
        }
    }

    boolean internalIsStale() {
        if (modified || (expression != null && expression.isModified())) {
            return true;
        } else {
            return false;
        }
    }

    public void saveState(StringBuffer xmlBuff, int flags)
            throws UnsupportedOperationException {
        try {
            WebXMLBuilder buf = new WebXMLBuilder(xmlBuff);
            // Builds into a builder over the caller's buffer. forState is raised only for this
            // build.
            forState = true;
            buildXML(buf);
        } finally {
            forState = false;
        }

    }

    void saveState(WebXMLBuilder buf, int flags)
            throws UnsupportedOperationException {
        try {
            forState = true;
            buildXML(buf);
        } finally {
            forState = false;
        }
    }

    public String saveState(int flags) {
        // Unlike the other overloads, this one goes straight to super.buildXML with a new
        // 1024-capacity builder and returns the text. The flags argument is not consulted.
        forState = true;
        try {
            WebXMLBuilder buf = new WebXMLBuilder(1024);
            super.buildXML(buf);
            return buf.getBuffer().toString();
        } finally {
            forState = false;
        }
    }

    public String saveState() {
        // Uses 1 as the default flags value.
        return saveState(1);
    }

    public boolean restoreState(String s) {
        try {
            // Any exception from parsing is swallowed and reported as false.
            super.populate(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void populateFromShortXML(String xml) throws WebObjectsException {
        try {
            // SAX failures are wrapped in the checked WebObjectsException.
            WebUtils.parseXML(xml,new ShortXmlHandler());
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Handles short xml
     */
    private class ShortXmlHandler extends AbstractHandler {
        protected void doStartElement(String uri,String localName,String qName,AttributesXt attrs) throws SAXException {        	
	        // Matches on localName, not qName as handleBody does. Only exp elements are acted on,
	        // and end elements are ignored.
	        if ("exp".equals(localName)) {
	            // resetExpression also clears the modified flag
	            resetExpression();
	            setFullyPopulated(true);
	            expression = new WebExpressionImpl(factory, WebFilterCustomGroupImpl.this);
	            expression.handleShortXML(parser,attrs);
	        }
        }
        protected void doEndElement(String uri,String localName,String qName) throws Exception {

        }
    }

    public boolean restoreState(SAXSupport parser, String namespaceURI,
            String localName, String qName, Attributes attrs) {
        try {
            // Any exception during the embedded parse is reported as false instead of propagating.
            super.handleEmbedded(parser);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isDirty() {
        // Dirty if the base reports dirty, the object was repopulated, or the expression tree
        // changed.
        return super.isDirty() || isFilterModified();
    }

    void setSubType(int sub) {
        super.setSubType(sub);
        // Only 257 has extra effects. The cast requires the root to be an operator node, which
        // then gets function 20 and is made expandable and spliced. Other subtypes only update the
        // base.
        if (sub == 257) {
            filterType = 2;
            propInstance = new CustomGroupProperties();

            // Set the supported custom group default properties, i.e., isSpliced and expandable
            WebOperatorNodeImpl root = (WebOperatorNodeImpl)getExpression().getRootNode();
            root.setFunction(20);
            root.setCanExpand(true);
            root.setIsSpliced(true);
        }
    }

    /**
     * Returns true if the stand-alone state bit is set and the pointer state
     * bit is not.
     */
    boolean isStandAlone() {
        // Example: state 0x100 gives true, 0x8100 gives false because the pointer bit is set, and
        // 0 gives false.
        return ((getState() & 0x100) != 0) && (getState() & 0x8000) == 0;
    }

    boolean isPromptsSubstituted() {
        // True when bit 0x40000 of the state is set.
        return ((getState() & 0x40000) != 0);
    }

    public WebFormat getGridFormat() throws IllegalArgumentException {
        return getFormat("grid_format");
    }

    public WebFormat getHeaderFormat() throws IllegalArgumentException {
        return getFormat("header_format");
    }

    public WebFormat getChildGridFormat() throws IllegalArgumentException {
        return getFormat("child_grid_format");
    }

    public WebFormat getChildHeaderFormat() throws IllegalArgumentException {
        return getFormat("child_header_format");
    }

    private WebFormat getFormat(String formatType) {
        // getNode throws IllegalArgumentException when no node matches the key, so every format
        // getter can throw for an unset or wrong key.
        WebFormat format = getNode().getFormat(formatType);
        return format;
    }
    
    private WebNodeImpl getNode() {
        // The lookup result is cached until setNodeKey changes the key.
        if (currentCGElement == null) {
            currentCGElement = (WebNodeImpl) getExpression().findNode(cgElementNodeKey);
            if (currentCGElement == null) {
                throw new IllegalArgumentException("Please set the correct nodeKey of the custom group element.");
            }
        }
        return currentCGElement;
    }

    public void setNodeKey(int nodeKey) {
        cgElementNodeKey = nodeKey;
        currentCGElement = null; // reset the element
    }

    public void setBandNames(String[] names) {
        WebNode node = getNode();
        // All three checks run before anything is changed: operator node (type 4), expression type
        // 20, and a banding function. Any failure throws IllegalArgumentException.
        if (node.getNodeType() != 4) {
            throw new IllegalArgumentException("Node specified by setNodeKey() is not an operator node");
        }
        if (node.getExpressionType() != 20) {
            throw new IllegalArgumentException("Node specified by setNodeKey() is not of expression type ExpressionBanding");
        }
        if (!WebOperatorNodeImpl.isBandingFunction(((WebOperatorNode) node).getFunction())) {
            throw new IllegalArgumentException("Node specified by setNodeKey() is not of function type FunctionBanding");
        }
        ((WebOperatorNodeImpl) node).setBandNames(names);
    }

    public String[] getBandNames() {
        WebNode node = getNode();
        // Same three checks as setBandNames, so reading names from a non-banding node fails the
        // same way.
        if (node.getNodeType() != 4) {
            throw new IllegalArgumentException("Node specified by setNodeKey() is not an operator node");
        }
        if (node.getExpressionType() != 20) {
            throw new IllegalArgumentException("Node specified by setNodeKey() is not of expression type ExpressionBanding");
        }
        if (!WebOperatorNodeImpl.isBandingFunction(((WebOperatorNode) node).getFunction())) {
            throw new IllegalArgumentException("Node specified by setNodeKey() is not of function type FunctionBanding");
        }
        return ((WebOperatorNodeImpl) node).getBandNames();
    }

    public void setDisplayOption(int selectedOption) {
        // Mapping: 0 is neither expandable nor spliced, 1 is spliced only, 2 is both, 3 is
        // expandable only. Any other value leaves the node unchanged.
        switch (selectedOption) {
        case 0:
            getNode().setCanExpand(false);
            getNode().setIsSpliced(false);
            break;
        case 1:
            getNode().setCanExpand(false);
            getNode().setIsSpliced(true);
            break;
        case 2:
            getNode().setCanExpand(true);
            getNode().setIsSpliced(true);
            break;
        case 3:
            getNode().setCanExpand(true);
            getNode().setIsSpliced(false);
            break;
        }
    }

    public int getDisplayOption() {
        // Inverse of setDisplayOption. For example, expandable and not spliced gives 3.
        int displayOption = 0;
        WebNodeImpl node = getNode();
        if (node != null) {
            if (node.getCanExpand()) {
                if (node.getIsSpliced()) {
                    displayOption = 2;
                } else {
                    displayOption = 3;
                }
            } else {
                if (node.getIsSpliced()) {
                    displayOption = 1;
                } else {
                    displayOption = 0;
                }
            }
        }
        return displayOption;
    }


    void copy(WebFilterCustomGroupImpl filter) {
        try {
            // Clears the current state, then rebuilds it by parsing the other object's full XML.
            // Any failure is printed and rethrown unchecked.
            reset(); // Drop any existing state
            

            handleStandalone(filter.getXML());
        } catch (Exception e) {
            e.printStackTrace();
            throw new MSTRUncheckedException(e.toString());
        }
    }

    public int getReportFilterInteraction() {
        // For a standalone filter, the base properties class throws UnsupportedOperationException.
        return propInstance.getReportFilterInteraction();
    }

    public void setReportFilterInteraction(int reportFilterInteraction) {
        propInstance.setReportFilterInteraction(reportFilterInteraction);
    }

    private WebProperty getReportFilterInteractionProperty() {
        // A new object has no saved property sets, so null is returned and callers fall back to
        // the cached field. Any lookup failure, such as a missing set or property, also yields
        // null.
        if (!isNew()) {
            try {
                WebPropertyGroup g = getPropertySets();
                WebPropertySet s = g.getItemByName(CG_PROPSET_VLDB_SELECT);
                WebProperty prop = s.getItemByName(CG_PROPNAME_REPORT_FILTER_INTERACTION);
                return prop;
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        // getExpression creates an empty expression if none exists. Empty means no root, or an
        // operator root with function 19, expression type 14 and no children.
        WebNode root = this.getExpression().getRootNode();
        if (root == null) {
            return true;
        } else {
            if (root.getNodeType() == 4 && ((WebOperatorNode)root).getFunction() == 19 && root.getExpressionType() == 14 && root.getChildCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}

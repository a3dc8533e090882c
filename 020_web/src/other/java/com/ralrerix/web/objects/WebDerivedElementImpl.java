/*
 * Models a derived element: an expression tree tied to an attribute, plus show and visibility
 * flags, aggregation settings and up to four formats. The type-taking constructors build a new
 * element with a starter expression chosen by type. Other elements get their state through SAX
 * callbacks, where handleBody handles each child element and handleBodyEnd fills show flags that
 * were never read from the expression's effective root. buildXMLBody writes the state back out,
 * and getDeltaXml reuses it with forDelta set, which copies the show flags onto the expression
 * root and leaves out formats. Change tracking is split between data, formats, a map of changed
 * properties and a pending position.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Acts as the format host for its own formats, passing itself to every format it creates or
 * clones.
 */
class WebDerivedElementImpl extends WebObjectInfoImpl implements WebDerivedElement, WebFormatHost {
    private final static String CLASSNAME = WebDerivedElementImpl.class.getName();
    /**
     * -1 means the type is not yet known; getElementType then computes it lazily, and buildXMLBody
     * leaves out "tp" while it stays -1.
     */
    private int deType = -1;
    private WebExpressionImpl expression;
    private WebAttributeImpl attribute;
    /**
     * MAYBE marks a flag that has not been set or read; handleBodyEnd uses this to decide whether
     * to take the flags from the expression root.
     */
    private EnumTriStateIndicator showChildren = EnumTriStateIndicator.MAYBE;
    private EnumTriStateIndicator showParent = EnumTriStateIndicator.MAYBE;
    private boolean visible;
    /**
     * Last acknowledged visibility; visibleChanged compares it with visible, and it is serialized
     * as "vsbCh".
     */
    private boolean oldVisible;
    private boolean isSmart;
    private int aggregationMode = 1;
    private boolean applyToAllOthers = true;
    /**
     * Created lazily by getChangedProperties; while null, propertiesChanged is false and no
     * "chCeps" element is written.
     */
    private ChangedProperties changedProperties;
    /**
     * -1 means no pending position; any value of 0 or more makes positionChanged, and therefore
     * isDirty, true.
     */
    private int position = -1;
    /**
     * Lazily created, four slots indexed like formatNames; a null slot is a format not yet created
     * or read.
     */
    private WebFormatImpl[] formats;
    /**
     * The order fixes the slot index, so "child_header_format" always lives in formats[2], and
     * indexOfFormatName maps XML element names back to these slots.
     */
    private final String[] formatNames = {
            "header_format",
            "grid_format",
            "child_header_format",
            "child_grid_format" 
    };
    /**
     * True only while getDeltaXml runs; it is cleared again in its finally block.
     */
    private boolean forDelta;

    /**
     * Used for elements that are read from XML or duplicated; fields keep their defaults until
     * handleBody or copyDerivedElement fills them.
     */
    WebDerivedElementImpl(WebObjectsFactory objectContext, String dssId) {
        super(objectContext, dssId,
              48);
    }

    WebDerivedElementImpl(WebObjectsFactory objectContext) {
        super(objectContext, 48);
    }

    /**
     * Creates a new element whose id is a freshly generated GUID.
     */
    WebDerivedElementImpl(WebObjectsFactory objectContext, int type, WebAttribute attribute) {
        this(objectContext, type, GUID_Generator.getGUID(), attribute);
    }

    /**
     * Builds a brand-new element: marks it new, shows the parent but not children, and makes it
     * visible with no pending visibility change, then seeds the expression according to type.
     */
    WebDerivedElementImpl(WebObjectsFactory objectContext, int type, String dssId,
                          WebAttribute attribute) {
        super(objectContext, dssId,
              48);
        this.attribute = (WebAttributeImpl) attribute;
        // Bit 0x8000 is the same bit copyDerivedElement sets, and while it is set isStandAlone
        // returns false.
        setStateInternally(getState() | 0x8000);
        setIsNew(true);
        setShowChildren(false);
        setShowParent(true);
        // Sets both visible and oldVisible, so visibleChanged starts out false.
        setVisibleValue(true);

        deType = type;
        expression = new WebExpressionImpl(this.factory);
        // Type 1 starts from an elements-object node for the attribute, type 2 from an operator
        // node, type 3 from an empty expression, and type 4 from a residue node; any other value
        // throws after the superclass is already constructed.
        switch (type) {
            case 1:
                WebNode root = expression.getRootNode();
                WebElementsObjectNode eln = expression.createElementsObjectNode(attribute, root);
                eln.setExpressionType(25);
                break;
            case 2:
                expression.createOperatorNode(1, 1);
                break;
            case 3:
                // no expression node is created for this type
                break;
            case 4:
                // Uses the factory's localized descriptor when one is available, otherwise the
                // literal name.
                setName(factory.hasDescriptors() ? factory.getDescriptor("mstrWeb.5698") : "All Others");
                // Type 4 reverses the defaults set above: children shown, parent hidden.
                setShowChildren(true);
                setShowParent(false);
                expression.createResidueNode(attribute, null);
                break;
            default:
                throw new IllegalArgumentException("Wrong element type " + type);
        }
    }

    /**
     * Fills every empty slot on each call, so the returned array never contains nulls; unlike
     * getFormatsImpl, this call creates formats.
     */
    public WebFormat[] getFormats() {
        if (formats == null) {
            formats = new WebFormatImpl[4];
        }
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == null) {
                formats[i] = WebFormatFactory.createFormat(getFactory().getIServerSession(),
                                                           formatNames[i],
                                                           this);
            }
        }
        return formats;
    }

    /**
     * Returns the raw array without creating anything, so it may be null or contain null slots.
     */
    WebFormat[] getFormatsImpl() {
        return formats;
    }

    /**
     * Get the expression of a derived element.
     */
    public WebExpression getExpression() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExpression", "ENTRY");
        }

        // The finally block logs the expression field even when getExpressionImpl throws.
        try {
            return getExpressionImpl();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getExpression", "RETURN", expression);
            }
        }
    }

    /**
     * Calls unCache before handing out the expression, as getSelectedUnits also does, since
     * callers may go on to change it.
     */
    WebExpressionImpl getExpressionImpl() {
        super.unCache();
        return expression;
    }

    public WebAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(WebAttribute attr) {
        attribute = (WebAttributeImpl) attr;
    }

    /**
     * Returns the derived element type, computing it from the expression if it is not known yet.
     *
     * @return the derived element type
     */
    public int getElementType() {
        // Once known, the value is reused; computing it throws if the expression is null or not
        // recognised.
        if (deType == -1) {
            deType = getElementType(expression);
        }
        return deType;
    }

    /**
     * Classifies by the shape of the expression without touching the field; for example, a root
     * with one operator child of expression type 5 gives 3, while an operator of type 1 gives 2.
     */
    public int getElementType(WebExpression express) {
        // Local variable shadowing the field, so this overload never changes the cached type.
        int deType = -1;

        if (express != null) {
            WebNode root = express.getRootNode();
            // Any child count other than one, including an empty root, falls into the else branch
            // and yields 3.
            if (root.getChildCount() == 1) {
                WebNode node = root.getChild(0);
                int nodeType = node.getNodeType();
                if (nodeType == 2) {
                    deType = 1;
                } else if (nodeType == 8) {
                    deType = 4;
                } else if (nodeType == 4) {
                    int opType = node.getExpressionType();
                    if (opType == 2 ||
                        opType == 5 ||
                        opType == 14) {
                        deType = 3;
                    } else {
                        deType = 2;
                    }
                } else if (nodeType == 3 ||
                           nodeType == 10 ||
                           nodeType == 6 ||
                           nodeType == 5) {
                    // A single child whose node type matches none of the listed values leaves -1,
                    // which leads to the exception below.
                    deType = 2;
                }
            } else {
                // more than one child under the root
                deType = 3;
            }
        }

        if (deType == -1) {
            throw new IllegalArgumentException("Expression is null or is not a limit expression");
        }

        return deType;
    }

    public boolean getShowChildren() {
        return showChildren.mapToBoolean();
    }

    /**
     * Stores the flag as a tri-state and marks the body dirty only when the stored value actually
     * differs.
     */
    public void setShowChildren(boolean showChildren) {
        EnumTriStateIndicator tri = EnumTriStateIndicator.mapFromBoolean(showChildren);
        if (this.showChildren != tri) {
            setBodyDirty(true);
            this.showChildren = tri;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Changes only visible, so visibleChanged reports true until resetVisibleChanged; it does not
     * mark the object dirty.
     */
    public void setVisible(boolean vis) {
        this.visible = vis;
    }

    boolean visibleChanged() {
        return oldVisible != visible;
    }

    void resetVisibleChanged() {
        oldVisible = visible;
    }

    void setVisibleValue(boolean vis) {
        visible = oldVisible = vis;
    }

    public boolean getShowParent() {
        return showParent.mapToBoolean();
    }

    public void setShowParent(boolean showParent) {
        EnumTriStateIndicator tri = EnumTriStateIndicator.mapFromBoolean(showParent);
        if (this.showParent != tri) {
            setBodyDirty(true);
            this.showParent = tri;
        }
    }

    /**
     * Returns the root's only child when it has node type 2, the shape that getElementType maps to
     * 1; it returns null for a null expression or any other shape.
     */
    public WebElementsObjectNode getListNode() {
        WebElementsObjectNode listNode = null;
        if (expression != null) {
            WebNode root = expression.getRootNode();
            if (root.getChildCount() == 1 &&
                root.getChild(0).getNodeType() == 2) {
                listNode = (WebElementsObjectNode) root.getChild(0);
            }
        }
        return listNode;
    }

    /**
     * Same shape test as getListNode, for a single operator node of node type 4.
     */
    public WebOperatorNode getCalculationNode() {
        WebOperatorNode calNode = null;
        if (expression != null) {
            WebNode root = expression.getRootNode();
            if (root.getChildCount() == 1 &&
                root.getChild(0).getNodeType() == 4) {
                calNode = (WebOperatorNode) root.getChild(0);
            }
        }
        return calNode;
    }

    /**
     * Gets the selected units and the components in unit.
     *
     * @return Set
     */
    Set getSelectedUnits() {
        // With no expression this returns the shared immutable empty set rather than a new one.
        super.unCache();
        if (expression == null) {
            return Collections.EMPTY_SET;
        }
        return expression.getSelectedUnits();
    }


    /**
     * True only when bit 0x100 is set and bit 0x8000 is clear, so elements just created by the
     * type constructors or by copying are not standalone.
     */
    boolean isStandAlone() {
        return (getState() & 0x100) != 0 &&
               (getState() & 0x8000) == 0;
    }

    /**
     * If some attributes of this object has changed, return true
     *
     * @return boolean
     */
    public boolean isDirty() {
        // Short-circuits in this order, so the cheaper base and expression checks run before the
        // format scan.
        return isDataDirty() ||
               isFormatDirty() ||
               propertiesChanged() ||
               positionChanged();
    }

    boolean isDataDirty() {
        // The data is dirty if the base object is dirty or the expression reports itself modified.
        if (super.isDirty()) {
            return true;
        } else if (expression != null && expression.isModified()) {
            return true;
        }
        return false;
    }

    /**
     * Clears both sources checked by isDataDirty; format, property and position changes are not
     * affected.
     */
    void resetDataDirty() {
        resetIsDirty();
        if (expression != null) {
            expression.setModified(false);
        }
    }


    /**
     * Looks only at formats that already exist, so an element whose formats were never requested
     * or read is never format-dirty.
     */
    boolean isFormatDirty() {
        if (formats != null) {
            for (int i = 0; i < formats.length; i++) {
                if (formats[i] != null && formats[i].isDirty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restoring the flag in finally ensures later full serializations include formats even if
     * getXML throws.
     */
    String getDeltaXml() {
        forDelta = true;
        try {
            return getXML();
        } finally {
            forDelta = false;
        }
    }

    // Registers the dependents of the expression and the attribute.
    void buildOis(WebXMLBuilder myXMLBuilder) {
        // Base dependents are registered first, then the expression's, then the attribute.
        super.buildOis(myXMLBuilder);
        if (expression != null) {
            expression.buildOis(myXMLBuilder, this);
        }
        if (attribute != null) {
            addDependent(myXMLBuilder, attribute);
        }
    }

    void buildXMLBody(WebXMLBuilder myXMLBuilder) {
        // "ceps" always carries the current values, whereas "chCeps" lists only the properties
        // changed through the setters.
        myXMLBuilder.addChild("ceps");
        myXMLBuilder.addBoolAttribute("is", isSmart);
        myXMLBuilder.addAttribute("dea", aggregationMode);
        myXMLBuilder.addRequiredBoolAttribute("atao", applyToAllOthers);
        myXMLBuilder.closeElement();

        if (propertiesChanged()) {
            myXMLBuilder.addChild("chCeps");
            changedProperties.save(myXMLBuilder);
            myXMLBuilder.closeElement();
        }

        if (expression != null) {
            expression.setRemoveEmpty(true);
            // for a delta, copy the show flags onto the effective root of the expression
            if (forDelta) {
                // This writes into the expression's nodes, so they keep these flags after the
                // delta has been built.
                WebNodeImpl root = expression.getEffectiveRoot();
                if (root != null) {
                    root.setShowChildren(getShowChildren());
                    root.setShowParent(getShowParent());
                }
            }
            expression.buildXMLBody(myXMLBuilder, true);
        }
        if (attribute != null) {
            myXMLBuilder.addChild("ext");
            attribute.buildObjectNode(myXMLBuilder);
            myXMLBuilder.closeElement();
        }
        myXMLBuilder.addChild("pr");
        // Tri-states are written as ints, so MAYBE survives a round trip through mapFromInt in
        // handleBody.
        myXMLBuilder.addAttribute("sch", showChildren.mapToInt());
        myXMLBuilder.addAttribute("spr", showParent.mapToInt());
        if (deType != -1) {
            myXMLBuilder.addAttribute("tp", deType);
        }
        myXMLBuilder.addBoolAttribute("vsb", visible);
        // "vsbCh" carries the previous visibility, not a changed flag; handleBody restores it into
        // oldVisible.
        myXMLBuilder.addBoolAttribute("vsbCh", oldVisible);
        myXMLBuilder.addAttribute("pos", position);
        myXMLBuilder.closeElement();
        // Formats are left out of deltas, and only existing formats are written.
        if (formats != null && !forDelta) {
            for (int i = 0; i < formats.length; i++) {
                if (formats[i] != null) {
                    formats[i].buildXMLBody(myXMLBuilder);
                }
            }
        }
    }

    /**
     * Dispatches on the child element name; names that match neither a known tag nor a format name
     * are ignored.
     */
    void handleBody(SAXSupport _inputXML, String elementName, AttributesXt atts) throws SAXException {
        if ("exp".equals(elementName)) {
            // Reading "exp" replaces the expression and drops all formats, so format elements read
            // before "exp" are lost.
            setFullyPopulated(true);
            expression = new WebExpressionImpl(factory);
            formats = null;
            expression.handleRoot(_inputXML, this, atts);
        } else if ("ext".equals(elementName)) {
            // The handler consumes the "ext" subtree and sets attribute from its "rfd" reference.
            new ExtHandler(_inputXML);
        } else if ("ceps".equals(elementName)) {
            isSmart = atts.getBoolValue("is");
            aggregationMode = atts.getIntValue("dea");
            applyToAllOthers = atts.getBoolValue("atao");
        } else if ("chCeps".equals(elementName)) {
            // A fresh map replaces any earlier one, so only the changes listed in this element
            // remain.
            changedProperties = new ChangedProperties();
            changedProperties.restore(_inputXML, elementName, atts);
        } else if ("pr".equals(elementName)) {
            showChildren = EnumTriStateIndicator.mapFromInt(atts.getIntValue("sch"));
            showParent = EnumTriStateIndicator.mapFromInt(atts.getIntValue("spr"));
            // A missing "tp" leaves the type unknown so that getElementType can compute it later;
            // the same applies to "pos", which defaults to no pending position.
            deType = atts.getIntValue("tp", -1);
            visible = atts.getBoolValue("vsb");
            oldVisible = atts.getBoolValue("vsbCh");
            position = atts.getIntValue("pos", -1);
        } else {
            // For example, "grid_format" gives 1, and a newly created format is read into
            // formats[1].
            int type = indexOfFormatName(elementName);
            if (type >= 0) {
                // we received a format node, read it into the
                // appropriate format
                if (formats == null) {
                    formats = new WebFormatImpl[4];
                }
                handleFormat(_inputXML, type, atts);
            }
        }
    }

    /**
     * Linear search over the four names; returns -1 for any other tag.
     */
    private int indexOfFormatName(String tagName) {
        for (int i = 0; i < formatNames.length; i++) {
            if (tagName.equals(formatNames[i])) return i;
        }
        return -1;
    }

    /**
     * Replaces whatever was in the slot; the caller must have allocated formats first.
     */
    void handleFormat(SAXSupport in, int formatType, AttributesXt atts) throws SAXException {
        WebFormatImpl format = WebFormatFactory.createFormat(factory.getIServerSession(),
                                                             formatNames[formatType],
                                                             this);
        formats[formatType] = format;
        format.handleFmt(in, atts);
    }

    void handleBodyEnd(SAXSupport in, String nodeName) throws SAXException {
        // Only showChildren is tested, but both flags are then taken from the root, so a
        // showParent that was read is overwritten in that case.
        super.handleBodyEnd(in, nodeName);
        // if the show flags were not read, take them from the effective root of the expression
        if (showChildren == EnumTriStateIndicator.MAYBE && expression != null) {
            WebNodeImpl root = expression.getEffectiveRoot();
            if (root != null) {
                showChildren = EnumTriStateIndicator.mapFromBoolean(root.getShowChildren());
                showParent = EnumTriStateIndicator.mapFromBoolean(root.getShowParent());
            }
        }
    }


    public String saveState() {
        return saveState(1);
    }

    /**
     * Any exception is swallowed and reported as false, and the object may be left partly
     * populated.
     */
    public boolean restoreState(String data) {
        try {
            super.populate(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean restoreState(SAXSupport in, String uri, String localname,
                                String qname, Attributes attrs) {
        try {
            // Only the SAX support is used; the element name and attribute parameters are ignored.
            super.handleEmbedded(in);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Keeps the same id; all other state comes from copyDerivedElement.
     */
    WebDerivedElementImpl duplicate() {
        WebDerivedElementImpl dup = new WebDerivedElementImpl(factory, this.getID());
        return copyDerivedElement(dup);
    }

    /**
     * The attribute is shared rather than copied, the expression is rebuilt and marked unmodified,
     * and formats are cloned with dup as their host; changed properties and position are not
     * copied, so dup starts with no pending changes of either kind.
     */
    WebDerivedElementImpl copyDerivedElement(WebDerivedElementImpl dup) {
        dup.copyOi(this);
        // Set after copyOi so the copied state cannot clear it, which makes the copy
        // non-standalone.
        dup.setStateInternally(dup.getState() | 0x8000);
        dup.attribute = attribute;
        dup.showChildren = showChildren;
        dup.showParent = showParent;
        dup.visible = visible;
        dup.oldVisible = oldVisible;
        dup.deType = deType;
        dup.isSmart = isSmart;
        dup.aggregationMode = aggregationMode;
        dup.applyToAllOthers = applyToAllOthers;
        if (expression != null) {
            dup.expression = new WebExpressionImpl(factory);
            dup.expression.populate(expression);
            dup.expression.setModified(false);
        }
        if (formats != null) {
            dup.formats = new WebFormatImpl[4];
            for (int i = 0; i < formats.length; i++) {
                if (formats[i] != null) {
                    dup.formats[i] = formats[i].cloneFormat(dup);
                }
            }
        }
        return dup;
    }

    /**
     * Same copy, then assigns a different DSS id.
     */
    WebDerivedElementImpl copyDerivedElement(WebDerivedElementImpl dup, String dssId) {
        WebDerivedElementImpl de = copyDerivedElement(dup);
        de.setDssId(dssId);
        return de;
    }

    /**
     * Format changes are not turned into deltas for this object.
     */
    public void generateFormatDelta(WebFormat format, WebPropertyObj prop) {
        // intentionally empty
    }

    public WebObjectsFactory getFactory() {
        return super.getFactory();
    }

    public int getAggregationMode() {
        return aggregationMode;
    }

    /**
     * Records only real changes, under the same "dea" key that "ceps" uses; chCeps entries are
     * later read back under their element names.
     */
    public void setAggregationMode(int aggregationMode) {
        if (this.aggregationMode != aggregationMode) {
            this.aggregationMode = aggregationMode;
            getChangedProperties().set("dea", aggregationMode);
        }
    }

    public boolean getApplyToAllOthers() {
        return applyToAllOthers;
    }

    public void setApplyToAllOthers(boolean applyToAllOthers) {
        if (this.applyToAllOthers != applyToAllOthers) {
            this.applyToAllOthers = applyToAllOthers;
            getChangedProperties().set("atao", applyToAllOthers);
        }
    }

    public boolean isSmart() {
        return isSmart;
    }

    public void setIsSmart(boolean smart) {
        if (isSmart != smart) {
            isSmart = smart;
            getChangedProperties().set("is", smart);
        }
    }

    /**
     * Creates the map on first use, so the setters never see null.
     */
    private ChangedProperties getChangedProperties() {
        if (changedProperties == null) {
            changedProperties = new ChangedProperties();
        }

        return changedProperties;
    }

    /**
     * Both a null map and an empty map mean nothing changed.
     */
    boolean propertiesChanged() {
        return changedProperties != null && changedProperties.size() > 0;
    }

    /**
     * Empties the map but keeps it, so propertiesChanged returns false afterwards.
     */
    void resetPropertiesChanged() {
        changedProperties.clear();
    }

    /**
     * Writes the same entries as save, but without the enclosing "chCeps" element.
     */
    void buildPropertyChangeDeltaBody(XMLBuilder builder) {
        if (changedProperties != null) {
            changedProperties.buildPropertyChangeDeltaBody(builder);
        }
    }

    /**
     * Raw map from property name to string value; for example, setAggregationMode(3) stores "dea"
     * as "3", and booleans are stored as "1" or "0".
     */
    private static class ChangedProperties extends HashMap {
        void set(String propertyName, int propertyValue) {
            put(propertyName, String.valueOf(propertyValue));
        }

        void set(String propertyName, boolean propertyValue) {
            put(propertyName, propertyValue ? "1" : "0");
        }

        void save(XMLBuilder builder) {
            // Iterates in HashMap order, so the order of the written tags is not fixed.
            for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
                builder.addValueTag(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        void buildPropertyChangeDeltaBody(XMLBuilder builder) {
            for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
                builder.addValueTag(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        void restore(SAXSupport _inputXML, String elementName, AttributesXt atts) throws SAXSupportException {
            // The handler reads the nested value tags, so the element name and attributes are not
            // used.
            new MyHandler(_inputXML);
        }

        private class MyHandler extends AbstractHandler {
            MyHandler(SAXSupport _xml) throws SAXSupportException {
                super(_xml);
            }

            protected void doEndElement(String uri, String localName, String qName) throws
                    Exception {
                // Each closing element is stored under its local name with its text content.
                put(localName, getText());
            }
        }
    }

    public void setName(String name) {
        super.setName(name);
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * Any position of 0 or more counts as a pending change; resetPositionChanged sets it back to
     * -1.
     */
    boolean positionChanged() {
        return position >= 0;
    }

    void resetPositionChanged() {
        position = -1;
    }

    /**
     * Reads the "ext" subtree to resolve which attribute this element refers to.
     */
    private class ExtHandler extends AbstractHandler {

        ExtHandler(SAXSupport _inputXML) throws SAXSupportException {
            super(_inputXML);
        }

        protected void doStartElement(String uri, String localname,
                                      String qname, AttributesXt atts) throws SAXException {
            // Only elements directly inside "ext" are read, and their "rfd" value is looked up
            // among the enclosing object's dependents.
            if (depth == 1) {
                String dsschId = atts.getValue("rfd");
                attribute = (WebAttributeImpl) getDependent(dsschId);
            }
        }

        protected void doEndElement(String uri, String localNm,
                                    String qName) throws Exception {
        }
    }
}

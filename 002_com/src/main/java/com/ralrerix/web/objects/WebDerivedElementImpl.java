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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebDerivedElementImpl extends WebObjectInfoImpl implements
        WebDerivedElement, WebFormatHost {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebDerivedElementImpl";

    private int deType = -1;

    private WebExpressionImpl expression;

    private WebAttributeImpl attribute;

    private EnumTriStateIndicator showChildren = EnumTriStateIndicator.MAYBE;

    private EnumTriStateIndicator showParent = EnumTriStateIndicator.MAYBE;

    private boolean visible;

    private boolean oldVisible;

    private boolean isSmart;

    // Xml name "dea"
    private int aggregationMode = 1;

    // Xml name "atao"
    private boolean applyToAllOthers = true;

    // Xml name "chCeps"
    private ChangedProperties changedProperties;

    private int position = -1;

    private WebFormatImpl[] formats;

    private final String[] formatNames = { "header_format", "grid_format",
            "child_header_format", "child_grid_format" };

    private HashMap<String, RdfSetting> rdfMap;

    boolean isNewDE = false;

    private boolean isDormant;

    private boolean forDelta;

    // Xml name "pte"
    private String passThroughExpression;

    // Xml name "usg"
    private int usage;

    // Xml names "pid" and "pn"
    private WebElementImpl parentElement;

    private WebTokenStream expressionTokenStream;

    private boolean generateDeltaByTokenStream;

    WebDerivedElementImpl(WebObjectsFactory objectsFactory, String id) {
        super(objectsFactory, id, 48);
    }

    WebDerivedElementImpl(WebObjectsFactory objectsFactory) {
        super(objectsFactory, 48);
    }

    WebDerivedElementImpl(WebObjectsFactory objectsFactory, int dstype,
            WebAttribute rfdWebAttribute) {
        this(objectsFactory, dstype, GUID_Generator.getGUID(), rfdWebAttribute);
    }

    /**
     * Builds a new element of the given type. The 0x8000 state bit is set here and in
     * copyDerivedElement, and isStandAlone() returns false whenever it is set.
     */
    WebDerivedElementImpl(WebObjectsFactory objectsFactory, int dstype,
            String id, WebAttribute rfdWebAttribute) {
        super(objectsFactory, id, 48);

        this.attribute = (WebAttributeImpl) rfdWebAttribute;
        setStateInternally(getState() | 0x8000);
        setIsNew(true);
        setShowChildren(false);
        setShowParent(true);

        setVisibleValue(true);
        this.deType = dstype;
        expression = new WebExpressionImpl(factory);

        // Types 1 to 4 each seed the expression differently; type 3 leaves it empty, and any other
        // value throws after the fields above are already set.
        switch (dstype) {
            case 1: // element list
                WebNode rootNode = expression.getRootNode();
                WebElementsObjectNode objectNode = expression
                        .createElementsObjectNode(rfdWebAttribute, rootNode);
                objectNode.setExpressionType(25);
                break;
            case 2: // calculation
                expression.createOperatorNode(1, 1);
                break;
            case 3: // filter
                break;
            case 4: // all others
                // Falls back to the literal name when the factory has no descriptors.
                setName(factory.hasDescriptors() ? factory
                        .getDescriptor("mstrWeb.5698") : "All Others");
                setShowChildren(true);
                setShowParent(false);
                expression.createResidueNode(rfdWebAttribute, null);
                break;
            default:
                throw new IllegalArgumentException("Wrong element type "
                        + dstype);
        }
    }

    /**
     * This function returns an array of WebFormat objects containing
     * formatting information for the derived element. Derived element formats
     * are: Header format, Grid format, Child header format, and Child grid
     * format.
     * 
     * @return List of WebFormat objects
     */
    public WebFormat[] getFormats() {
        // Creates all four formats on first access, in formatNames order; getFormatsImpl returns
        // the raw array, which may be null or hold null slots.
        if (formats == null) {
            formats = new WebFormatImpl[4];
        }

        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == null) {
                formats[i] = WebFormatFactory.createFormat(getFactory()
                        .getIServerSession(), formatNames[i], this);
            }
        }

        return formats;
    }

    WebFormat[] getFormatsImpl() {
        return formats;
    }

    /**
     * Returns expression tree for this derived element.
     * 
     * @return <code>{@link WebExpression} </code>expression tree for this
     *         derived element
     */
    public WebExpression getExpression() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExpression", "ENTRY");
        }

        try {
            return getExpressionImpl();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getExpression",
                        "RETURN", expression);
            }
        }
    }

    /*
     * Implementation
     */
    WebExpressionImpl getExpressionImpl() {
        super.unCache();
        return expression;
    }

    /**
     * Gets the WebAttribute associated with this derived element.
     * 
     * @return Attribute associated with this derived element.
     */
    public WebAttribute getAttribute() {
        return this.attribute;
    }

    /**
     * Sets the WebAttribute associated with this derived element.
     * 
     * @param attr
     *            New Attribute associated with this derived element.
     */
    public void setAttribute(WebAttribute attr) {
        this.attribute = (WebAttributeImpl) attr;
    }

    /**
     * Gets the type of the derived element.
     * 
     * @return type of the derived element
     */
    public int getElementType() {
        // The type is derived lazily from the expression only when it was never set by a
        // constructor or by the "tp" attribute; a -1 result is impossible here because
        // getElementType(exp) throws instead.
        if (deType == -1) {
            deType = getElementType(expression);
        }
        return this.deType;
    }

    /**
     * Classifies an expression by its root: a single child of node type 2 gives 1, type 8 gives 4,
     * type 4 gives 3 for expression types 2, 5 or 14 and 2 otherwise, types 3, 10, 6 or 5 give 2,
     * and any child count other than one gives 3. Any other single child, or a null expression,
     * throws IllegalArgumentException.
     */
    public int getElementType(WebExpression exp) {
        int result = -1;

        if (exp != null) {
            WebNode rn = exp.getRootNode();

            if (rn.getChildCount() == 1) {
                WebNode child = rn.getChild(0);
                int childType = child.getNodeType();

                if (childType == 2) {
                    result = 1;
                } else if (childType == 8) {
                    result = 4;
                } else if (childType == 4) {
                    int exprType = child.getExpressionType();

                    if (exprType == 2
                            || exprType == 5
                            || exprType == 14) {
                        result = 3;
                    } else {
                        result = 2;
                    }
                } else if (childType == 3
                        || childType == 10
                        || childType == 6
                        || childType == 5) {
                    result = 2;
                }
            } else
                result = 3;
        }

        if (result == -1) {
            throw new IllegalArgumentException(
                    "Expression is null or is not a limit expression");
        }

        return result;
    }

    /**
     * Determines whether this derived element shows the children of the
     * elements that it displays.
     * 
     * @return <code>true</code> if this derived element shows the children of
     *         its displayed elements, otherwise <code>false</code>
     * @see #setShowChildren(boolean)
     */
    public boolean getShowChildren() {
        return showChildren.mapToBoolean();
    }

    /**
     * Set the value that determines whether this derived element shows the
     * children of the elements that it displays.
     * 
     * @param value
     *            <code>true</code> if this derived element shows the
     *            children of its displayed elements, otherwise; <code>false</code>
     * @see #getShowChildren()
     */
    public void setShowChildren(boolean value) {
        EnumTriStateIndicator tmp = EnumTriStateIndicator
                .mapFromBoolean(value);

        // The body is marked dirty only on a real change, so setting the same value twice does not
        // produce a delta.
        if (showChildren != tmp) {
            setBodyDirty(true);

            showChildren = tmp;
        }
    }

    /**
     * @return Returns the visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param visible
     *            The visible to set.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean visibleChanged() {
        return (oldVisible != visible);
    }

    void resetVisibleChanged() {
        oldVisible = visible;
    }

    /**
     * Sets both the value and its baseline, so no visibility change is reported.
     */
    void setVisibleValue(boolean visible) {
        this.visible = visible;
        oldVisible = visible;
    }

    /**
     * Determines whether this derived element shows the parent of the elements
     * that it displays.
     * 
     * @return <code>true</code> if this derived element shows the parent of
     *         its displayed elements, otherwise <code>false</code>
     * @see #setShowParent(boolean)
     */
    public boolean getShowParent() {
        return showParent.mapToBoolean();
    }

    /**
     * Sets the value that determines whether this derived element shows the
     * parent of the elements that it displays.
     * 
     * @param value
     *            <code>true</code> if this derived element shows the parent
     *            of its displayed elements, otherwise <code>false</code>
     * @see #getShowParent()
     */
    public String getPassThroughExpression() {
        return passThroughExpression;
    }

    public void setPassThroughExpression(String expressionText) {
        passThroughExpression = expressionText;
        setBodyDirty(true);
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        if (this.usage != usage) {
            setBodyDirty(true);
            this.usage = usage;
        }
    }

    public WebTokenStream getExpressionTokenStream() {
        return expressionTokenStream;
    }

    public void setExpressionTokenStream(WebTokenStream ts) {
        expressionTokenStream = ts;
    }

    public void setGenerateDeltaByTokenStream(boolean value) {
        generateDeltaByTokenStream = value;
    }

    public void setParentElement(String pid, String pname) {
        setParentElementImpl(pid, pname);
        setBodyDirty(true);
    }

    private void setParentElementImpl(String pid, String pname) {
        parentElement = new WebElementImpl(factory, attribute, pid);
        parentElement.setDisplayName(pname);
    }

    public WebElement getParentElement() {
        return parentElement;
    }

    public void clearParentElement() {
        if (parentElement != null) {
            parentElement = null;
            setBodyDirty(true);
        }
    }

    public void setShowParent(boolean value) {
        EnumTriStateIndicator tmp = EnumTriStateIndicator
                .mapFromBoolean(value);

        if (showParent != tmp) {
            setBodyDirty(true);

            showParent = tmp;
        }
    }

    /**
     * Gets the WebElementsObjectNode of this derived element, if its
     * expression consists of a single elements node.
     * <p>
     * Returns <code>null</code> otherwise.
     * 
     * @return the list node associated with this element, or <code>null</code>
     *         if it's not a list object
     */
    public WebElementsObjectNode getListNode() {
        WebElementsObjectNode node = null;

        if (expression != null) {
            WebNode rn = expression.getRootNode();

            if (rn.getChildCount() == 1) {
                WebNode child = rn.getChild(0);
                int childType = child.getNodeType();

                if (childType == 2) {
                    node = (WebElementsObjectNode) rn.getChild(0);
                }
            }
        }

        return node;
    }

    /**
     * Gets the WebOperatorNode of this derived element, if its expression
     * consists of a single operator node.
     * 
     * <p>
     * Returns <code>null</code> otherwise.
     * 
     * @return the
     * 
     * <br>
     *         {@link WebOperatorNode}<br>
     *         associated with this derived element. Returns <code>null</code>
     *         if it is not a calculation.
     */
    public WebOperatorNode getCalculationNode() {
        WebOperatorNode opNode = null;

        if (expression != null) {
            WebNode rn = expression.getRootNode();

            if (rn.getChildCount() == 1) {
                WebNode child = rn.getChild(0);
                int childType = child.getNodeType();

                if (childType == 4) {
                    opNode = (WebOperatorNode) rn.getChild(0);
                }
            }
        }

        return opNode;
    }

    /*
     * Implementation
     */
    Set getSelectedUnits() {
        super.unCache();
        if (expression == null) {
            return Collections.EMPTY_SET;
        }
        return expression.getSelectedUnits();
    }

    boolean isStandAlone() {
        // True only when state bit 0x100 is set and bit 0x8000 is clear; elements built by the
        // typed constructors or by copying always have 0x8000 set.
        return ((getState() & 0x100) != 0 && (getState() & 0x8000) == 0);
    }

    /**
     * Dirty if the data, any format, a changed property or the position differs; a position of -1
     * means unchanged.
     */
    public boolean isDirty() {
        return (isDataDirty() || isFormatDirty() || propertiesChanged() || positionChanged());
    }

    boolean isDataDirty() {
        if (super.isDirty()) {
            return true;
        }

        if (expression != null && ((WebExpressionImpl) expression).isModified()) {
            return true;
        }

        return false;
    }

    void resetDataDirty() {
        resetIsDirty();

        if (expression != null) {
            ((WebExpressionImpl) expression).setModified(false);
        }
    }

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

    public String getDeltaXml() {
        return getDeltaXml(false);
    }

    /**
     * Gets the dirty portion of this xml as a delta xml string.
     * 
     * @param isNew
     *            <code>true</code> if these elements were <code>new</code>
     * @return dirty portion of this xml as a delta xml string
     */
    public String getDeltaXml(boolean isNew) {
        // isNewDE stays set after this call and also affects later full XML builds; forDelta is
        // reset in finally so an exception during getXML cannot leave delta mode on.
        this.isNewDE = isNew;
        forDelta = true;

        try {
            return getXML(isNew);
        } finally {
            forDelta = false;
        }
    }

    void buildOis(WebXMLBuilder builder) {
        super.buildOis(builder);

        if (expression != null) {
            ((WebExpressionImpl) expression).buildOis(builder, this);
        }

        // The attribute is registered as a dependent so that the "rfd" reference in the "ext"
        // element can be resolved on reading.
        if (attribute != null) {
            // the attribute is added as dependent.
            addDependent(builder, attribute);
        }
    }

    void buildXMLBody(WebXMLBuilder builder) {
        // The "ceps" element carries the current values, while "chCeps" below lists only the
        // properties changed through the setters.
        builder.addChild("ceps");
        builder.addBoolAttribute("is", isSmart);
        builder.addAttribute("dea", aggregationMode);
        builder.addRequiredBoolAttribute("atao", applyToAllOthers);
        builder.closeElement();

        if (propertiesChanged()) {
            builder.addChild("chCeps");
            changedProperties.save(builder);
            builder.closeElement();
        }

        if (expression != null) {
            expression.setRemoveEmpty(true);

            // For delta XML the root node is given the element's show-children and show-parent
            // flags before the expression is written, so the delta carries the values held on this
            // object.
            if (forDelta) {
                WebNodeImpl tmp = expression.getEffectiveRoot();
                if (tmp != null) {
                    tmp.setShowChildren(getShowChildren());
                    tmp.setShowParent(getShowParent());
                }
            }

            // The expression of a new element is written whole, as modified.
            if (isNewDE) {
                expression.setModified(true);
            }
            // A delta asked to follow the token stream carries the stream instead of the tree.
            if (forDelta && generateDeltaByTokenStream && expressionTokenStream != null) {
                ((WebTokenStreamImpl) expressionTokenStream).buildXML(builder);
            } else {
                expression.buildXMLBody(builder, true);
            }
        }

        if (attribute != null) {
            builder.addChild("ext");
            attribute.buildObjectNode(builder);
            builder.closeElement();
        }

        builder.addChild("pr");
        builder.addAttribute("sch", showChildren.mapToInt());
        builder.addAttribute("spr", showParent.mapToInt());

        if (deType != -1) {
            builder.addAttribute("tp", deType);
        }

        builder.addBoolAttribute("vsb", visible);
        // "vsbCh" carries the old visibility, and handleBody reads it back into oldVisible, so a
        // pending visibility change survives a save and restore.
        builder.addBoolAttribute("vsbCh", oldVisible);

        builder.addAttribute("pos", position);

        builder.addAttribute("usg", usage);
        if (passThroughExpression != null) {
            builder.addAttribute("pte", passThroughExpression);
        }
        if (parentElement != null) {
            builder.addAttribute("pid", parentElement.getElementID());
            builder.addAttribute("pn", parentElement.getDisplayName());
        }

        builder.closeElement();

        // Formats are written only for full XML, never for delta XML, since forDelta is true only
        // inside getDeltaXml.
        if (formats != null && forDelta == false) {
            for (int i = 0; i < formats.length; i++) {
                if (formats[i] != null) {
                    formats[i].buildXMLBody(builder);
                }
            }
        }
    }

    void handleBody(SAXSupport support, String qName, AttributesXt attributes)
            throws SAXException {
        // An expression tag replaces the whole expression and drops any formats already read, so
        // format tags must come after it in the XML to survive.
        if ("exp".equals(qName)) {
            // an expression tag means the DE has been fully populated
            setFullyPopulated(true);

            expression = new WebExpressionImpl(factory);
            formats = null;
            expression.handleRoot(support, this, attributes);
        } else if ("ext".equals(qName)) {
            new ExtHandler(support);
        } else if ("ceps".equals(qName)) {
            isSmart = attributes.getBoolValue("is");
            aggregationMode = attributes.getIntValue("dea");
            applyToAllOthers = attributes.getBoolValue("atao");
        } else if ("chCeps".equals(qName)) {
            changedProperties = new ChangedProperties();
            changedProperties.restore(support, qName, attributes);
        } else if ("pr".equals(qName)) {
            showChildren = EnumTriStateIndicator
                    .mapFromInt(attributes.getIntValue("sch"));
            showParent = EnumTriStateIndicator.mapFromInt(attributes
                    .getIntValue("spr"));

            // "tp" and "pos" default to -1 when absent, which means the type is derived later and
            // the position is unchanged.
            deType = attributes.getIntValue("tp", -1);
            visible = attributes.getBoolValue("vsb");
            oldVisible = attributes.getBoolValue("vsbCh");
            position = attributes.getIntValue("pos", -1);
            usage = attributes.getIntValue("usg", 0);
            passThroughExpression = attributes.getStrValue("pte", null);
            String pid = attributes.getStrValue("pid", null);
            parentElement = null;
            if (pid != null) {
                setParentElementImpl(pid, attributes.getStrValue("pn", ""));
            }
        } else // recursively get formats
        {
            // See if this is a format tag
            int formatTagIndex = indexOfFormatName(qName);

            // Is this a format tag?
            if (formatTagIndex >= 0) {
                // create formats array
                if (formats == null) {
                    formats = new WebFormatImpl[4];
                }

                // handle format tag
                handleFormat(support, formatTagIndex, attributes);
            }
        }
    }

    private int indexOfFormatName(String formatName) {
        for (int i = 0; i < formatNames.length; i++) {
            if (formatName.equals(formatNames[i]))
                return i;
        }

        return -1;
    }

    /**
     * Replaces any format already in this slot; the caller must have allocated the formats array.
     */
    void handleFormat(SAXSupport support, int formatTagIndex,
            AttributesXt attributes) throws SAXException {
        // create format
        WebFormatImpl format;
        format = WebFormatFactory.createFormat(factory.getIServerSession(),
                formatNames[formatTagIndex], this);

        // set the format in the array
        formats[formatTagIndex] = format;

        // handle format tag
        format.handleFmt(support, attributes);
    }

    void handleBodyEnd(SAXSupport support, String qNameInit)
            throws SAXException {
        super.handleBodyEnd(support, qNameInit);

        // Show-children and show-parent are taken from the expression's effective root only when
        // no "pr" tag set them; both are copied from the root together, so a lone "spr" value is
        // overwritten whenever "sch" was absent.
        if (showChildren == EnumTriStateIndicator.MAYBE && expression != null) {
            // get effective root
            WebNodeImpl nd = (WebNodeImpl) expression.getEffectiveRoot();

            // make sure it's non-null
            if (nd != null) {
                showChildren = EnumTriStateIndicator.mapFromBoolean(nd
                        .getShowChildren());
                showParent = EnumTriStateIndicator.mapFromBoolean(nd
                        .getShowParent());
            }
        }
    }

    public String saveState() {
        return saveState(1);
    }

    /**
     * Any exception while populating is reported as false, and the object may be left partly
     * restored.
     */
    public boolean restoreState(String str) {
        try {
            super.populate(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean restoreState(SAXSupport support, String namespaceURI,
            String localName, String qName, Attributes atts) {
        try {
            super.handleEmbedded(support);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    WebDerivedElementImpl duplicate() {
        WebDerivedElementImpl dupDE = new WebDerivedElementImpl(factory,
                getID());
        copyDerivedElement(dupDE);

        return dupDE;
    }

    /**
     * Copies fields into toDE and gives it its own expression and format clones; the attribute is
     * shared by reference and the changed properties, position, rdf map and dormant flag are not
     * copied.
     */
    WebDerivedElementImpl copyDerivedElement(WebDerivedElementImpl toDE) {
        toDE.copyOi(this);
        toDE.setStateInternally(toDE.getState() | 0x8000);
        toDE.attribute = this.attribute;
        toDE.showChildren = this.showChildren;
        toDE.showParent = this.showParent;
        toDE.visible = this.visible;
        toDE.oldVisible = this.oldVisible;
        toDE.deType = this.deType;
        toDE.isSmart = this.isSmart;
        toDE.aggregationMode = this.aggregationMode;
        toDE.applyToAllOthers = this.applyToAllOthers;

        if (expression != null) {
            toDE.expression = new WebExpressionImpl(factory);
            toDE.expression.populate(expression);
            // The copy starts unmodified, so it is not data-dirty just from being copied.
            toDE.expression.setModified(false);
        }

        if (this.formats != null) {
            toDE.formats = new WebFormatImpl[4];

            for (int i = 0; i < this.formats.length; i++) {
                if (this.formats[i] != null) {
                    toDE.formats[i] = this.formats[i].cloneFormat(toDE);
                }
            }
        }

        return toDE;
    }

    WebDerivedElementImpl copyDerivedElement(WebDerivedElementImpl toDE,
            String dssId) {
        toDE = copyDerivedElement(toDE);
        toDE.setDssId(dssId);
        return toDE;
    }

    public void generateFormatDelta(WebFormat format, WebPropertyObj propObj) {
        // Derived elements generate no format delta.
    }

    public WebObjectsFactory getFactory() {
        return (WebObjectsFactory) super.getFactory();
    }

    /**
     * Gets the aggregation mode.
     * 
     * @return the aggregation mode.
     */
    public int getAggregationMode() {
        return aggregationMode;
    }

    /**
     * Sets the aggregation mode.
     * 
     * @param value
     *            the aggregation mode to set
     */
    public void setAggregationMode(int value) {
        // Only real changes are recorded in changedProperties, which then makes
        // propertiesChanged() and isDirty() true.
        if (aggregationMode != value) {
            aggregationMode = value;
            getChangedProperties().set("dea", value);
        }
    }

    /**
     * Gets whether this element applies to all others.
     * 
     * @return <code>true</code> if this element applies to all others.
     */
    public boolean getApplyToAllOthers() {
        return applyToAllOthers;
    }

    /**
     * Sets whether this element applies to all others.
     * 
     * @param value
     *            <code>true</code> if this element applies to all
     *            others
     */
    public void setApplyToAllOthers(boolean value) {
        if (applyToAllOthers != value) {
            applyToAllOthers = value;
            getChangedProperties().set("atao", value);
        }
    }

    /**
     * Gets whether this element is 'smart'.
     * 
     * @return <code>true</code> if this element is 'smart'.
     */
    public boolean isSmart() {
        return isSmart;
    }

    /**
     * Sets whether this element is 'smart'.
     * 
     * @param value
     *            <code>true</code> if this element is 'smart'.
     */
    public void setIsSmart(boolean value) {
        if (isSmart != value) {
            isSmart = value;
            getChangedProperties().set("is", value);
        }
    }

    private ChangedProperties getChangedProperties() {
        if (changedProperties == null) {
            changedProperties = new ChangedProperties();
        }

        return changedProperties;
    }

    boolean propertiesChanged() {
        return changedProperties != null && changedProperties.size() > 0;
    }

    /**
     * Throws NullPointerException if no property was ever set or restored; callers should check
     * propertiesChanged() first.
     */
    void resetPropertiesChanged() {
        changedProperties.clear();
    }

    void buildPropertyChangeDeltaBody(XMLBuilder xmlBuilder) {
        if (changedProperties != null) {
            changedProperties.buildPropertyChangeDeltaBody(xmlBuilder);
        }
    }

    public void setName(String name) {
        super.setName(name);
    }

    public boolean isDormant() {
        return isDormant;
    }

    public void setDormant(boolean dormant) {
        isDormant = dormant;
    }

    /**
     * Returns -1 if position does not change.
     * 
     * @return position of this Derived Element.
     */
    int getPosition() {
        return position;
    }

    void setPosition(int pos) {
        position = pos;
    }

    /**
     * Any position of 0 or more counts as a change; resetPositionChanged puts it back to -1.
     */
    boolean positionChanged() {
        return position >= 0;
    }

    void resetPositionChanged() {
        position = -1;
    }

    /**
     * Gets the map of element id and count settings, created on first use.
     * 
     * @return Map object of elementId->RdfSetting
     */
    Map getRdfMap() {
        if (rdfMap == null) {
            rdfMap = new HashMap();
        }

        return rdfMap;
    }

    static class RdfSetting {
        private String id;

        private int count;

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Property name to value, with booleans stored as "1" or "0" and integers as decimal text, for
     * example dea 3 becomes "3".
     */
    private static class ChangedProperties extends HashMap {
        void set(String property, int value) {
            put(property, String.valueOf(value));
        }

        void set(String property, boolean value) {
            put(property, (value ? "1" : "0"));
        }

        /**
         * Writes one value tag per changed property, in HashMap order, which is not guaranteed.
         */
        void save(XMLBuilder builder) {
            for (Iterator i = entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                builder.addValueTag(entry.getKey().toString(), entry.getValue()
                        .toString());
            }
        }

        void buildPropertyChangeDeltaBody(XMLBuilder xmlBuilder) {
            for (Iterator i = entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                xmlBuilder.addValueTag(entry.getKey().toString(), entry
                        .getValue().toString());
            }
        }

        void restore(SAXSupport support, String qNameInit, AttributesXt attrs)
                throws SAXSupportException {
            // push handler for the sub-xml tags
            new MyHandler(support);
        }

        private class MyHandler extends AbstractHandler {
            MyHandler(SAXSupport support) throws SAXSupportException {
                super(support);
            }

            /**
             * Each closing tag under "chCeps" is stored by its local name with its text, so a
             * repeated tag keeps the last value.
             */
            protected void doEndElement(String uri, String localName,
                    String qName) throws Exception {
                // store each property tag's text under its name
                ChangedProperties.this.put(localName, getText());
            }
        }
    }

    private class ExtHandler extends AbstractHandler {
        ExtHandler(SAXSupport support) throws SAXSupportException {
            super(support);
        }

        protected void doStartElement(String uri, String localName,
                String qName, AttributesXt attrs) throws SAXException {
            // Only the outer ext element is read, and its "rfd" attribute selects the dependent
            // attribute; nested tags are ignored.
            switch (depth) {
                case 1: // <ext>
                {
                    attribute = (WebAttributeImpl) getDependent(attrs
                            .getValue("rfd"));
                }
                    break;
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
                throws Exception {
            // no-op
        }
    }
}

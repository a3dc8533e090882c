package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is the WebTemplateMetricSubtotal implementation.
 */
class WebTemplateMetricSubtotalImpl implements WebTemplateMetricSubtotal {
    /******************************************************
     * Private Members
     ******************************************************/
    /**
     * the type of the subtotal item; -9 marks a custom subtotal
     */
    private int type;

    /**
     * the metric definition of the subtotal Received only if customized
     */
    private WebMetric metricDefinition;

    /**
     * the axis subtotal vector the subtotal active axis the valid axis are defined as constants
     */
    private int[] axisSetting;

    /**
     * the sub total onits
     */
    private WebSubtotalUnitListImpl unitList;

    /**
     * Returns whether this template metric object is valid.
     */
    private boolean isValid;

    /**
     * the owner collection associated with this subtotal
     */
    private WebTemplateMetricSubtotalsImpl ownerCollection;

    /**
     * the ownerTemplate associated with this subtotal
     */
    private WebTemplateImpl ownerTemplate;

    /**
     * the subtotal key
     */
    private int key;

    /**
     * Valid subtotal styles run from MINSUBTOTALSTYLE to MAXSUBTOTALSTYLE inclusive; style 1 is
     * the value used to mean no subtotal on an axis.
     */
    static final int MAXSUBTOTALSTYLE = 4;
    static final int MINSUBTOTALSTYLE = 1;

    /**
     * Reference to the WebIFactory implementation
     */
    private WebObjectsFactory factory;

    /**
     * Logging variables for this class.
     */
    private static final String CLASSNAME = WebTemplateMetricSubtotalImpl.class.getName();

    /*******************************************************
     * Constructors
     ******************************************************/
    WebTemplateMetricSubtotalImpl(WebObjectsFactory factory,
            WebTemplateMetricSubtotalsImpl ownerCollection, WebTemplateImpl ownerTemplate) {
        // The owner collection supplies the metric ID and the owner template supplies the delta
        // when axis changes are recorded, so both must be set before addAxisSubtotal is called
        // with delta recording.
        this.ownerCollection = ownerCollection;
        this.ownerTemplate = ownerTemplate;
        // A key of -1 marks a subtotal whose key has not been set yet by setKey or by reading XML.
        key = -1;
        this.factory = factory;
        metricDefinition = null;
        // A new subtotal starts as custom (-9) with no metric definition, so getDefinition returns
        // null until one is set or read.
        type = -9;
        init();
    }

    /******************************************************
     * Private/Protected methods
     ******************************************************/

    // Initialize the subtotal so that no axis is active
    // and no units is active
    private void init() {
        // Both the constructor and clearWithoutDelta call this, so clearing drops the unit list
        // and all axis styles without touching the delta or the key and type.
        isValid = true;
        unitList = null;
        // Slot i-1 holds the style for axis i, for axes 1 to 3; every slot starts at 1, so a
        // freshly built subtotal is inactive.
        axisSetting = new int[3];
        for (int i = 1; i <= 3; i++) {
            // 1 means no subtotal on this axis
            axisSetting[i - 1] = 1;
        }
    }

    /**
     * Gets the owner collection associated with this subtotal
     */
    WebTemplateMetricSubtotalsImpl getOwnerCollection() {
        return ownerCollection;
    }

    /******************************************************
     * Public methods implementing WebTemplateMetricSubtotal
     ******************************************************/

    /**
     * Returns the subtotal key
     */
    public int getKey() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                    Level.FINE,
                    CLASSNAME,
                    "getKey",
                    "Property value", String
                            .valueOf(key));
        }
        return key;
    }

    /**
     * Sets the subtotal key
     */
    void setKey(int key) {
        this.key = key;
    }

    /**
     * set the subtotal valid
     */
    void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * Returns whether this template metric object is valid.
     */
    boolean isValid() {
        return isValid;
    }

    /**
     * Returns the type of the subtotal 
     * @return the type of the subtotal, -9 for a custom subtotal
     */
    public int getType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(
                    Level.FINE,
                    CLASSNAME,
                    "getType",
                    "Property value", String
                            .valueOf(type));
        }
        return type;
    }

    /**
     * Sets the subtotal type.
     */
    void setType(int type) {
        this.type = type;
        // Only custom subtotals keep a metric definition, so switching to any other type drops it.
        if (this.type != -9) {
            metricDefinition = null;
        }

        // The unit list tracks the custom flag separately and must follow every type change.
        if (unitList != null) {
            unitList.setIsCustom(this.type == -9);
        }
    }

    /**
     * Returns the metric definition of the sub total.
     * Only available when the subtotal is customized
     * 
     * @return The metric definition of the subtotal
     */
    public WebMetric getDefinition() throws UnsupportedOperationException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDefinition", "ENTRY");
        }

        try {
            // If the type is not custom, then metricDefinition is not valid.
            if (type != -9) {
                UnsupportedOperationException e = new UnsupportedOperationException(
                        "Non-Custom subtotal metric of type " + type + " is not supported");

                Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefinition", "EXCEPTION", e);
                throw e;
            }
            return metricDefinition;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getDefinition", "RETURN",
                        metricDefinition);
            }
        }
    }

    /**
     * Set the metric definition
     */
    void setDefinition(WebMetric metricDefinition) {
        // The definition is stored before setType(-9), and setType keeps it because the type is
        // then custom.
        this.metricDefinition = metricDefinition;
        setType(-9);
    }

    /**
     * returns whether this sub total object is set to be active on any of the axes?
     */
    public boolean isActive() {
        boolean result = false;
        boolean along = false;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isActive", "ENTRY");
        }
        try {
            // check whether the subtotal is active on any axis
            // or has any units in the associated subtotal unit list.
            // An invalid subtotal is not active on any axis.
            if (isValid) {
                int i = 0;
                for (i = 0; i < 3; i++) {
                    if (axisSetting[i] != 1) {
                        // if the axisSetting is not NONE then it is active
                        return (result = true);
                    }
                }
                // The subtotal is also active if there are any units
                along = (unitList != null && unitList.size() > 0);
                return (result = along);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "isActive", "RETURN",
                        String.valueOf(result));
            }
        }

        // not valid so this is not active.
        return (result = false);
    }

    /**
     * Returns the sub total value set on any of the requested axis
     * 
     * @param axis a valid axis
     * @return the subtotal operation for the axis NONE if not set.
     * @throws IllegalArgumentException
     */
    public int getAxisSubtotal(int axis) throws IllegalArgumentException {
        int result = -1;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "getAxisSubtotal", new Object[] { String
                        .valueOf(axis) });
            }
            // Axis indexes are 1-based; for example axis 2 reads axisSetting[1], and 0 or 4
            // throws.
            if (axis > 0 && axis <= 3) {
                return (result = axisSetting[axis - 1]);
            }

            IllegalArgumentException e = new IllegalArgumentException("Invalid axis index.");

            // log the exception before it is thrown
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getAxisSubtotal", "EXCEPTION", e);
            throw e;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "getAxisSubtotal", String.valueOf(result));
            }
        }
    }

    /**
     * Sets the subtotal to be active for the requested axis using the subtotal value
     * 
     * @param axis the axis index (1 to 3)
     * @param style the subtotal style for this axis
     * @param updateDelta whether the change is recorded in the template delta
     * @throws IllegalArgumentException - if the passed axis or style is invalid.
     */
    private void addAxisSubtotal(int axis, int style, boolean updateDelta) {
        if (!isValid) {
            UnsupportedOperationException e = new UnsupportedOperationException(
                    "Cannot add axis subtotal to invalid subtotal.");

            Log.logger.logp(Level.SEVERE, CLASSNAME, "addAxisSubtotal", "EXCEPTION", e);
            throw e;
        }

        // The style is checked before the axis, so a call with both out of range reports the
        // style.
        if (style >= MINSUBTOTALSTYLE && style <= MAXSUBTOTALSTYLE) {
            if (axis > 0 && axis <= 3) {
                // A delta entry is appended only when the style actually changes, so setting the
                // same style twice records nothing.
                if (updateDelta && axisSetting[axis - 1] != style) {
                    // The custom branch reads metricDefinition.getID(), so a custom subtotal must
                    // have a definition before an axis change is recorded.
                    if (type == -9) {
                        ownerTemplate.getTemplateDelta().appendAxisSubtotalObjToDelta(
                                ownerCollection.getMetric().getID(), axis,
                                metricDefinition.getID(), style);
                    } else {
                        ownerTemplate.getTemplateDelta().appendAxisSubtotalToDelta(
                                ownerCollection.getMetric().getID(), getType(), axis, style);
                    }
                }
                // The new style is stored only after the delta entry has been appended.
                axisSetting[axis - 1] = style;
                return;
            }

            IllegalArgumentException e = new IllegalArgumentException("Invalid axis Index.");

            // log the exception before it is thrown
            Log.logger.logp(Level.SEVERE, CLASSNAME, "addAxisSubtotal", "EXCEPTION", e);
            throw e;
        }

        // operation is not valid
        IllegalArgumentException e = new IllegalArgumentException("Subtotal style " + style
                + " is not a valid style");

        // log the exception before it is thrown
        Log.logger.logp(Level.SEVERE, CLASSNAME, "addAxisSubtotal", "EXCEPTION", e);
        throw e;
    }

    /**
     * Sets the subtotal to be active for the requested axis using the subtotal value
     * 
     * @param axis the axis index (1 to 3)
     * @param style the subtotal style for this axis
     * @throws IllegalArgumentException - if the passed axis or style is invalid.
     * @throws UnsupportedOperationException if the subtotal is invalid
     */
    public void addAxisSubtotal(int axis, int style) throws IllegalArgumentException,
            UnsupportedOperationException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "addAxisSubtotal", new Object[] {
                        String.valueOf(axis), String.valueOf(style) });
            }
            addAxisSubtotal(axis, style, true);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "addAxisSubtotal");
            }
        }
    }

    /**
     * Sets the subtotal style for the requested axis without creating a delta entry
     * 
     * @param axis the axis index (1 to 3)
     * @param style the subtotal style for this axis
     * @throws UnsupportedOperationException if the subtotal is invalid
     * @throws IllegalArgumentException - if the passed axis or style is invalid.
     */
    void addAxisSubtotalWithoutDelta(int axis, int style) throws IllegalArgumentException,
            UnsupportedOperationException {
        addAxisSubtotal(axis, style, false);
    }

    /**
     * Remove the pass axis from subtotal active axis
     * 
     * @param axis the axis index (1 to 3)
     * @throws UnsupportedOperationException if the subtotal is invalid
     * @throws IllegalArgumentException - if the passed axis is invalid.
     */
    public void removeAxisSubtotal(int axis) throws IllegalArgumentException,
            UnsupportedOperationException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "removeAxisSubtotal", new Object[] { String
                        .valueOf(axis) });
            }
            // addAxisSubtotal will check the valid range of index, and also set axis to
            // no subtotal
            addAxisSubtotal(axis, 1);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "removeAxisSubtotal");
            }
        }
    }

    /**
     * Returns the sub total units included in this subtotal definition
     * 
     * @return the subtotal unit list, created if needed
     */
    public SimpleList getUnits() {

        if (unitList == null) {
            // The list is created lazily, which makes isActive true once units are added to it,
            // and it takes the current custom flag.
            unitList = new WebSubtotalUnitListImpl(factory, ownerTemplate, this, type == -9);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUnits", "Property value", unitList);
        }

        return unitList;
    }

    /******************************************************
     * Non public methods
     ******************************************************/

    /**
     * Resets the subtotal back to all axis are none and reset the units to be inactive
     */
    void removeAll() {
        // Set all axis subtotal to none
        for (int i = 1; i <= 3; i++) {
            // Each reset goes through the delta-recording path, unlike clearWithoutDelta, and
            // throws if the subtotal is invalid.
            removeAxisSubtotal(i);
        }

        // resets the unit list if any to reset all units
        if (unitList != null) {
            unitList.clear();
        }
    }

    /**
     * Handles a subtotal XML object
     */
    void handleSubtotal(SAXSupport parser) {
        new SubtotalHandler(parser);
    }

    /**
     * Builds OIs for the subtotal if any.
     */
    void buildOis(WebXMLBuilder builder) {
        // Inactive subtotals add no dependents, which matches buildXMLBody writing nothing for
        // them.
        if (isActive()) {
            WebObjectInfoImpl dependentContainer = ownerTemplate.getDependentContainer();

            if (metricDefinition != null) {
                dependentContainer.addDependent(builder, (WebMetricImpl) metricDefinition);
            }

            if (unitList != null) {
                unitList.buildOis(builder);
            }
        }
    }

    /**
     * Builds the XML for the subtotal.
     * 
     * <subtotal> <key>549</key> <subtotal_type>30</subtotal_type> <mt
     * rfd="W12345670:%7*63*4:Average"> <link_info linkID="10-1"/> </mt> <axes> <axis>
     * <index>2</index> <subtotal_style>2</subtotal_style> </axis> </axes> <template_units uri="N10000001W0" unit_ids="378 107 426 421
     * 422 423 424 427 428 425 "/> </subtotal>
     */
    void buildXMLBody(WebXMLBuilder builder) {
        // Inactive or invalid subtotals produce no element at all.
        if (isActive()) {
            int style;
            builder.addChild("subtotal");
            builder.addTextOptionToNode("key", String.valueOf(key));
            builder.addTextOptionToNode("subtotal_type", String.valueOf(type));
            // The metric node is written only for custom subtotals that have a definition.
            if (metricDefinition != null && type == -9) {
                ((WebObjectInfoImpl) metricDefinition).buildObjectNode(builder);
            }
            // build axes
            builder.addChild("axes");
            for (int i = 1; i <= 3; i++) {
                style = axisSetting[i - 1];
                // Axes left at style 1 are skipped, so an active subtotal with units only writes
                // an empty axes element.
                if (style != 1) {
                    builder.addChild("axis");
                    builder.addTextOptionToNode("index", String.valueOf(i));
                    builder.addTextOptionToNode("subtotal_style", String.valueOf(style));
                    builder.closeElements("axis", true);
                }
            }
            builder.closeElements("axes", true);

            // the unit list if they are any
            if (unitList != null) {
                unitList.buildXMLBody(builder);
            }

            builder.closeElements("subtotal", true);
        }
    }

    /**
     * Clears the subtotal definition but does not create an delta entries.
     */
    void clearWithoutDelta() {
        init();
    }

    /******************************************************
     * Axes Handler class
     ******************************************************/

    /**
     * This handler class is used to read the axes of a subtotal from XML
     */

    private class AxesHandler extends AbstractHandler {
        // temp variables
        int index = -1;
        int style = 1;

        private static final String CLASSNAME = "com.ralrerix.web.objects.WebTemplateMetricSubtotalImpl$AxesHandler";

        AxesHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String name, String qName,
                Attributes attrs) throws SAXException {
        }

        protected void doEndElement(String namespaceURI, String name, String qName)
                throws SAXException {
            if (depth == 1 && "axis".equals(name)) {
                // A missing index stays -1 and is rejected here, so every axis element must
                // contain an index from 1 to 3.
                if (index <= 0 || index > 3) {
                    WebObjectsRuntimeException e = new WebObjectsRuntimeException(
                            "Internal error: Cannot load subtotal collection. Axis index is "
                                    + index);

                    Log.logger.logp(Level.SEVERE, CLASSNAME, "doEndElement", "EXCEPTION", e);
                    throw e;
                }
                // The style falls back to 1 when the element has no subtotal_style, and both
                // temporaries are then reset for the next axis.
                axisSetting[index - 1] = style;
                index = -1;
                style = 1;
            } else if (depth == 2) {
                if ("index".equals(name)) {
                    // The index and style are read from the text of the children of axis, which
                    // sit at depth 2 in this handler.
                    index = Integer.parseInt(getText());
                } else if ("subtotal_style".equals(name)) {
                    style = Integer.parseInt(getText());
                }
            }
        }
    }

    /******************************************************
     * Subtotal Handler class
     ******************************************************/

    /**
     * This handler class is used to build subtotal from an XML subtotal object
     */

    private class SubtotalHandler extends AbstractHandler {
        SubtotalHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String name, String qName,
                Attributes attrs) throws SAXException {
            if (depth == 1) {
                // new Subtotal unit list is required to be read
                if ("template_units".equals(name)) {
                    // Reading template_units always replaces any unit list that already exists.
                    unitList = new WebSubtotalUnitListImpl(factory, ownerTemplate, WebTemplateMetricSubtotalImpl.this, type == -9);
                    unitList.handleSubtotalTemplateUnits(parser);
                } else if ("mt".equals(name)) {
                    String value = attrs.getValue("rfd");
                    // The rfd value is looked up among the template's dependents, so that
                    // container must already hold the metric before this XML is read.
                    metricDefinition = (WebMetric) ownerTemplate.getDependentContainer()
                            .getDependent(value);
                    // set the type to custom subtotal as metrics can only be in custom subtotals
                    type = -9;
                } else if ("axes".equals(name)) {
                    new AxesHandler(parser);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String name, String qName)
                throws SAXException {
            if (depth == 1) {
                if ("subtotal_type".equals(name)) {
                    // setType clears the metric definition when the type is not -9, so a
                    // non-custom subtotal_type read after an mt element drops it.
                    setType(Integer.parseInt(getText()));
                } else if ("key".equals(name)) {
                    key = Integer.parseInt(getText());
                }
            } else if (depth == 0 && unitList != null) {
                // At the end of the subtotal element, the unit list is brought in line with the
                // final type, which may have changed after the list was read.
                unitList.setIsCustom(type == -9);
            }
        }
    }

}

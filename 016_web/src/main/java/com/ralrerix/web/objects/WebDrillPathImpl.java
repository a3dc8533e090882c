/*
 * Holds one drill option's properties, which package-level setters fill in and the public getters
 * return, most of them logging the value at FINE. getKey packs the index, drill flags, template
 * location, metric index and an optional node key and tree type into a flat state string. That
 * string is cached until a setter that feeds it clears the cache. The static getDrillXML reads
 * such a key back in the same order and builds a drt request with dru, dpoi, dres, drill-action
 * and group-by children. getFilterOnSelectionsXML builds a similar request around a fixed action
 * of type 8 and an optional node key. getPropertyValue turns selected property values into "1"/"0"
 * flags or their plain string form.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.Enumeration;
import java.util.Map;

/**
 * Represents a single drilling option
 */
class WebDrillPathImpl implements WebDrillPath {
    private String name;
    /**
     * Parsed from a string in setID; stays 0 when that string is null.
     */
    private int ID;
    /**
     * Defaults to 1 rather than 0 in the constructor.
     */
    private int importance;
    private boolean isDrillWithin;
    /**
     * Written into the key only when nodeKey is non-null and treeType is non-zero, and both are
     * set together by setNodeKeyAndTreetype.
     */
    private String nodeKey = null;
    private int treeType = 0;


    private String desc;
    private String setName;
    /**
     * Created lazily by getDrillActions, so it stays null until that getter is first called.
     */
    private WebDrillActionsImpl actions;

    private int axis;  // a positive value indicates a template drill path
    /**
     * Like axis, written into the key only when axis is positive.
     */
    private int position;
    private WebReportGridFactory gridFactory;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillPathImpl";
    /**
     * Set by setRefId or by setMetricIndex, so whichever of the two runs last decides the value.
     */
    private WebObjectInfo pathObject;
    //FlatState begin
    private int index;
    /**
     * Stays -1 until setMetricIndex runs; getKey writes any value not above 0 as -1.
     */
    private int metricIndex;
    private int type;

    /**
     * Both constants double as row indices into DRILL_ACTION_PROPERTIES, so row 0 holds flag
     * properties.
     */
    private static final int DATATYPE_BOOL = 0;
    private static final int DATATYPE_INT = 1;

    // the row index is the data type of the properties in that row
    private static final String[][] DRILL_ACTION_PROPERTIES = {
            {"ko", "kt", "disfp"}
    };

    /**
     * Cached result of getKey. Every setter that changes a value getKey reads resets it to null,
     * so the next call rebuilds it.
     */
    private String drillPathKey = null;
    private int drillParameters;
    /**
     * -1 means no mode has been set; updateDisplayMode never writes -1 over an existing mode.
     */
    private int _displayMode;

    protected WebDrillPathImpl(WebReportGridFactory gridFactory) {
        this.gridFactory = gridFactory;
        name = "";
        ID = 0;
        importance = 1;
        desc = "";
        setName = "";
        actions = null;

        axis = 0;
        position = 0;
        pathObject = null;
        metricIndex = -1;
        drillPathKey = null;
        drillParameters = 0;
        _displayMode = -1;

    }

    int getMetricIndex() {
        return metricIndex;
    }

    /**
     * Builds the action list on first use from the grid factory's objects factory and grid
     * instance. getRootActionType reads the same field without creating it, so it returns -1 until
     * this has run.
     */
    public WebDrillActions getDrillActions() {
        if (actions == null ){
            actions = new WebDrillActionsImpl(gridFactory.getWebObjectsFactory(), gridFactory.getGridInstance());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDrillActions", "Property value", actions);
        }
        return actions;
    }

    public String getName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value", name);
        }
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDescription", "Property value", desc);
        }
        return desc;
    }

    void setDescription(String desc) {
        this.desc = desc;
    }

    public int getImportance() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getImportance", "Property value", String.valueOf(importance));
        }
        return importance;
    }

    void setImportance(int importance) {
        this.importance = importance;
    }

    public boolean isDrillWithin() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "isDrillWithin", "Property value", String.valueOf(isDrillWithin));
        }
        return isDrillWithin;
    }

    void setIsDrillWithin(boolean drillWithin) {
        this.isDrillWithin = drillWithin;
    }

    void setDisplayMode(int mode) {
        this._displayMode = mode;
    }

    /**
     * Unlike setDisplayMode, a value of -1 leaves the current mode in place.
     */
    void updateDisplayMode(int mode) {
        if (mode != -1)
            this._displayMode = mode;
    }

    public String getSetName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSetName", "Property value", setName);
        }
        return setName;
    }

    void setSetName(String setName) {
        this.setName = setName;
    }

    public int getID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                            "getID", "Property value", String.valueOf(ID));
        }
        return ID;
    }

    /**
     * A non-numeric id throws NumberFormatException from parseInt.
     */
    void setID(String id) {
        if (id != null) {
            ID = Integer.parseInt(id);
        }
    }

    /**
     * Axis and position both feed getKey, so the cached key is dropped.
     */
    void setLocation(int axis, int position) {
        this.axis = axis;
        this.position = position;
        drillPathKey = null;
    }

    void setNodeKeyAndTreetype(String s, int treeType) {
        nodeKey = s;
        this.treeType = treeType;
        drillPathKey = null;
    }

    int getAxis() {
        return axis;
    }

    int getPosition() {
        return position;
    }

    boolean isPathForTemplateUnit() {
        return (axis > 0);
    }

    /**
     * A null refID leaves any earlier path object in place.
     */
    void setRefId(String refID) throws WebObjectsException {
        if (refID != null) {
            pathObject = gridFactory.getWebObjectInfo(refID);
        }
    }

    public WebObjectInfo getPathObject() {
        return pathObject;
    }

    /**
     * Writes the values in the order getDrillXML reads them back. For example, index 3, flags 0,
     * axis 0 and metric index 2 give the ints 3, 0, -1, -1, 2 with no trailing node key.
     */
    public String getKey() {
        if (drillPathKey == null) {
            FlatStateSerializer serializer = new FlatStateSerializer();
            serializer.addInt(index);
            serializer.addInt(drillParameters);
            // A non-positive axis is written as -1, -1, and getDrillXML then leaves out the fa and
            // fps attributes.
            if (axis > 0){
                serializer.addInt(axis);
                serializer.addInt(position);
            }
            else {
                serializer.addInt(-1);
                serializer.addInt(-1);
            }

            // A metric index of 0 is written as -1, the same as an unset one.
            if (metricIndex > 0) {
                serializer.addInt(metricIndex);
            }
            else {
                serializer.addInt(-1);
            }

            // These two tokens are optional; getDrillXML finds them by checking hasMoreTokens.
            if (nodeKey != null && treeType != 0){
                serializer.addStr(nodeKey);
                serializer.addInt(treeType);
            }

            drillPathKey = serializer.getState();
        }

        return drillPathKey;
    }

    void setType(int newpathtype) {
        type = newpathtype;
    }

    public int getDrillType() {
        return type;
    }

    void setIndex(int theIndex) {
        index = theIndex;
        drillPathKey = null;
    }

    void setDrillFlags(int drillFlags) {
        drillParameters = drillFlags;
        drillPathKey = null;
    }

    /**
     * A non-numeric string throws before the lookup. A RuntimeException from the lookup is logged
     * and clears pathObject, but the parsed metricIndex is kept.
     */
    void setMetricIndex(String metricIndex) {
        this.metricIndex = Integer.parseInt(metricIndex);

        try
        {
            pathObject = gridFactory.getWebReportGrid().getMetricFromIndex(metricIndex);
        }
        catch (RuntimeException re)
        {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setMetricIndex",
            "Could not resolve the metric index during drill path parsing", re);

            pathObject = null;
        }

        drillPathKey = null;
    }

    //FlatState end

    static String getDrillXML(String key, String[] selectedElements, Map selectedProperties, String[] selectedAttributeElements,
                              WebObjectsFactory fact) {
        // A null paramMap puts the node key, tree type and slice_id into the dru element as
        // attributes.
        return getDrillXML(key, selectedElements, selectedProperties, selectedAttributeElements, fact, null);
    }

    /**
     * @param pathKey flat state key of the drill path: drill path index, drill flags, template unit axis,
     *                template unit position, metric index, and optionally node key and tree type.
     *                May be null.
     * @param units the selected units to be passed into drill
     * @param selectedProperties all drill action to be applied to the drill request
     * @param selectedAttributeElements group-by element IDs
     * @param fact WebObjectsFactory
     * @param paramMap Parameters map to be appended to drill request
     * @return the drill XML
     */
    static String getDrillXML(String pathKey,
                              String[] units,
                              Map selectedProperties,
                              String[] selectedAttributeElements,
                              WebObjectsFactory fact, Map<String, String> paramMap) {

        XMLBuilder builder = new XMLBuilder();
        builder.addChild("drt");

        // When x or y is present, the request is built with a graph-coordinates action instead of
        // the generic da element.
        boolean isGraphCoordinateDrill = false;
        if (selectedProperties != null) {
            isGraphCoordinateDrill = (selectedProperties.containsKey("x") || selectedProperties.containsKey("y"));
        }

        // Without a key, neither dru nor dpoi is written.
        if (pathKey != null)
        {
            FlatStateTokenizer tokenizer = new FlatStateTokenizer(pathKey);

            // The read order must match the write order in getKey.
            int drillPathIndex = tokenizer.nextInt();
            int drillParameters = tokenizer.nextInt();
            int axis = tokenizer.nextInt();
            int position = tokenizer.nextInt();
            int metricIndex = tokenizer.nextInt();
            builder.addChild("dru");
            // The metric index is written only alongside a template location, so a key with axis
            // -1 drops it.
            if (axis != -1){
                builder.addAttribute("fa", axis).addAttribute("fps", position);
                if (metricIndex != -1) {
                    builder.addAttribute("mix", metricIndex);
                }
            }

            if (tokenizer.hasMoreTokens()) {
                String nodeKey = tokenizer.nextStr();
                int treeType = tokenizer.nextInt();
                // When a parameter map is given, the node key and tree type go into the map
                // instead of the XML.
                if (paramMap == null) {
                    builder.addAttribute("nk", nodeKey).addAttribute("trt", treeType);
                } else {
                    paramMap.put("rw_node_key", nodeKey);
                    paramMap.put("rw_tree_type", String.valueOf(treeType));
                }
            }
            // slice_id is only emitted when a path key is present.
            if (selectedProperties != null && selectedProperties.containsKey("slice_id")) {
                String value = getPropertyValue(DATATYPE_INT, selectedProperties, "slice_id");
                if (paramMap == null) {
                    builder.addAttribute("slice_id", value);
                } else {
                    paramMap.put("slice_id", value);
                }
            }
            builder.closeElement();

            // Written after dru is closed, so dpoi is its sibling inside drt.
            builder.addChild("dpoi").addAttribute("drpr", drillParameters).addAttribute("dpi", drillPathIndex).closeElement();
        }

        builder.addChild("dres");
        if (selectedProperties != null && selectedProperties.containsKey("fpb")) {
            // A type of 0 is DATATYPE_BOOL, so fpb and fapbe are normalized to "1" or "0".
            builder.addAttribute("fpb", getPropertyValue(0, selectedProperties, "fpb"));
        }
        if (selectedProperties != null && selectedProperties.containsKey("fapbe")) {
            builder.addAttribute("fapbe", getPropertyValue(0, selectedProperties, "fapbe"));
        }
        if (units != null) {
            // Only the presence of the key matters, not its value.
            boolean useElementIds = (selectedProperties != null && selectedProperties.containsKey("useElementIds"));
            new WebDrillElementsImpl(units, useElementIds).addDres(builder);
        }
        builder.closeElements("dres", true);

        if (isGraphCoordinateDrill) {
            WebDrillActions dActions = new WebDrillActionsImpl(fact, null);
            // Adds an action of type 11 and casts it to WebGraphCoordinatesDrillAction to set the
            // pixel and size values.
            WebGraphCoordinatesDrillAction action = (WebGraphCoordinatesDrillAction) dActions.add(11);
            if (selectedProperties != null) {
                if (selectedProperties.containsKey("x")) {
                    // Non-numeric coordinate values throw NumberFormatException, which is not
                    // caught here.
                    int x = Integer.parseInt(getPropertyValue(DATATYPE_INT, selectedProperties, "x"));
                    action.setXPixel(x);
                }
                if (selectedProperties.containsKey("y")) {
                    int y = Integer.parseInt(getPropertyValue(DATATYPE_INT, selectedProperties, "y"));
                    action.setYPixel(y);
                }
                if (selectedProperties.containsKey("h")) {
                    int h = Integer.parseInt(getPropertyValue(DATATYPE_INT, selectedProperties, "h"));
                    action.setGraphHeight(h);
                }
                if (selectedProperties.containsKey("w")) {
                    int w = Integer.parseInt(getPropertyValue(DATATYPE_INT, selectedProperties, "w"));
                    action.setGraphWidth(w);
                }
                if (selectedProperties.containsKey("ko")) {
                    String keepOriginal = getPropertyValue(DATATYPE_BOOL, selectedProperties, "ko");
                    action.setKeepOriginal(
                            ((String) keepOriginal).equals("1"));
                }
                if (selectedProperties.containsKey("kt")) {
                    String keepThresholds = getPropertyValue(DATATYPE_BOOL, selectedProperties, "kt");
                    action.setKeepThresholds(
                            ((String) keepThresholds).equals("1"));
                }
                if (selectedProperties.containsKey("disfp")) {
                    String isSubtotalRawdata = getPropertyValue(DATATYPE_BOOL, selectedProperties, "disfp");
                    action.setInheritSubtotals(
                            ((String) isSubtotalRawdata).equals("1"));
                }
            }

            // Each action writes its own header. A WebObjectsException is logged as a warning, and
            // the loop goes on to the next action.
            for (Enumeration e = dActions.elements(); e.hasMoreElements();) {
                try {
                    WebDrillActionImpl da = (WebDrillActionImpl) e.nextElement();
                    da.buildHeader(builder);
                } catch (WebObjectsException ex) {
                    Log.logger.logp(Level.WARNING, CLASSNAME, "getDrillXML", ex.getMessage());
                }
            }
        }             // done graph coordinate drill
        else {
            // Copies any of ko, kt and disfp into one da element, which is opened only when the
            // first of them is found.
            if (selectedProperties != null && (selectedProperties.size() > 0)) {
                boolean da_opened = false;
                for (int i = 0; i < DRILL_ACTION_PROPERTIES.length; i++) {
                    for (int j = 0; j < DRILL_ACTION_PROPERTIES[i].length; j++) {
                        if (selectedProperties.containsKey(DRILL_ACTION_PROPERTIES[i][j])) {
                            // A failure on one property, such as a key mapped to null, leaves that
                            // attribute out and keeps the rest.
                            try {
                                if (!da_opened) {
                                    builder.addChild("da");
                                    da_opened = true;
                                }
                                // The row index is the data type, so all three current properties
                                // are read as flags.
                                int dataType = i;
                                builder.addAttribute(
                                        DRILL_ACTION_PROPERTIES[i][j],
                                        getPropertyValue(dataType, selectedProperties, DRILL_ACTION_PROPERTIES[i][j])
                                );
                            }
                            catch (RuntimeException ignored) {
                            }
                        }
                    }
                }

                // If none of the keys was found, no da element was opened and none is closed.
                if (da_opened)
                    builder.closeElements("da", true);
            }
        }
        // Group-by elements are added after the actions in both branches.
        addGroupByElements(selectedAttributeElements, builder);
        builder.closeAll();
        return builder.getBuffer().toString();
    }

    /**
     * A null or empty array writes nothing. Otherwise each id becomes the ei attribute of its own
     * rwpbe child.
     */
    private static void addGroupByElements(String[] groupByElements, XMLBuilder builder) {
        if (groupByElements != null && groupByElements.length > 0) {
            builder.addChild("rwpbes");
            for (int i = 0; i < groupByElements.length; i++) {
                builder.addChild("rwpbe").addAttribute("ei", groupByElements[i]);
                builder.closeElement();
            }
            builder.closeElement();
        }
    }

    static String getFilterOnSelectionsXML(String[] selectedElements,
                                           Map selectedProperties,
                                           String nk,
                                           int trt) {
        return getFilterOnSelectionsXML(selectedElements, selectedProperties, nk, trt, null);
    }

    static String getFilterOnSelectionsXML(String[] selectedElements,
                                           Map selectedProperties,
                                           String nk,
                                           int trt,
                                           String[] selectedAttributeElements) {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("drt");

        // A dru element is written only when a node key is given and the tree type is non-zero.
        if (nk != null && trt != 0) {
            builder.addChild("dru");
            builder.addAttribute("nk", nk).addAttribute("trt", trt);
            if (selectedProperties != null && selectedProperties.containsKey("slice_id")) {
                builder.addAttribute("slice_id",
                        getPropertyValue(DATATYPE_INT, selectedProperties, "slice_id"));
            }
            builder.closeElement();
        }

        builder.addChild("dres");
        if (selectedProperties != null && selectedProperties.containsKey("fpb")) {
            builder.addAttribute("fpb", getPropertyValue(0, selectedProperties, "fpb"));
        }

        if (selectedElements != null) {
            // Uses the constructor without the useElementIds flag that getDrillXML passes.
            new WebDrillElementsImpl(selectedElements).addDres(builder);
        }

        builder.closeElements("dres", true);

        // One action of type 8 is always added, with a null factory and grid.
        WebDrillActions dActions = new WebDrillActionsImpl(null, null);
        WebDrillAction da = dActions.add(8);

        if (selectedProperties != null && (selectedProperties.containsKey("kt"))) {
            String keepThresholds = getPropertyValue(DATATYPE_BOOL, selectedProperties, "kt");
            da.setKeepThresholds(((String) keepThresholds).equals("1"));
        }

        for (Enumeration e = dActions.elements(); e.hasMoreElements();) {
            try {
                WebDrillActionImpl dai = (WebDrillActionImpl) e.nextElement();
                dai.buildHeader(builder);
            }
            catch (WebObjectsException ex) {
                Log.logger.logp(Level.WARNING, CLASSNAME, "getFilterOnSelectionsXML", ex.getMessage());
            }
        }
        builder.closeElements("da", true);
        addGroupByElements(selectedAttributeElements, builder);
        builder.closeAll();
        return builder.getBuffer().toString();
    }

    /**
     * The value's toString is called, so a key mapped to null throws NullPointerException. For
     * flags, "TRUE" or "1" give "1", and "yes" or "0" give "0"; other types return the string
     * unchanged.
     */
    private static String getPropertyValue(int propertyType, Map selectedProperties, String key) {
        Object value = selectedProperties.get(key);
        if (propertyType == DATATYPE_BOOL){
            if (Boolean.TRUE.toString().equalsIgnoreCase(value.toString()) || "1".equals(value.toString())) {
                return "1";
            }
            else {
                return "0";
            }
        }
        else { // int
            return value.toString();
        }
    }


    /**
     * Get the type of the first drill action
     * @return -1 if no action is defined
     */
    int getRootActionType() {
        // Returns -1 when the action list was never created or is empty; otherwise returns the
        // first action's drill type.
        int actionType = -1;
        if (actions != null && !actions.isEmpty()) {
            actionType = (actions.get(0)).getDrillType();
        }
        return actionType;

    }


    /**
     * -1 unless a mode was set by setDisplayMode or updateDisplayMode.
     */
    public int getDisplayMode() {
        return this._displayMode;
    }


}

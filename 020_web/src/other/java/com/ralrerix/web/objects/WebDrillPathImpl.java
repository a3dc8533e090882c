package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.Enumeration;
import java.util.Map;

/**
 * Holds one drill path of a report grid, with its location, flags and index, and builds the drill
 * request XML from a key string.
 */
class WebDrillPathImpl implements WebDrillPath {
    private String name;
    private int ID;
    private int importance;
    private boolean isDrillWithin;
    private String desc;
    private String setName;
    private WebDrillActionsImpl actions;
    private int axis;
    private int position;
    private String nodeKey = null;
    private int treeType = 0;
    private WebReportGridFactory gridFactory;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebDrillPathImpl";
    private WebObjectInfo pathObject;
    private int index;
    private int metricIndex;
    private int type;
    private static final int DATATYPE_BOOL = 0, DATATYPE_INT = 1;
    private static final String[][] DRILL_ACTION_PROPERTIES = {{"ko", "kt"}};
    private String drillPathKey = null;
    private int drillParameters;
    private int _displayMode;

    protected WebDrillPathImpl(WebReportGridFactory factory) {
        this.gridFactory = factory;
        this.name = "";
        this.ID = 0;
        this.importance = 1;
        this.desc = "";
        this.setName = "";
        this.actions = null;
        this.axis = 0;
        this.position = 0;
        this.pathObject = null;
        this.metricIndex = -1;
        this.drillPathKey = null;
        this.drillParameters = 0;
        this._displayMode = -1;
    }

    int getMetricIndex() {
        return this.metricIndex;
    }

    /**
     * Actions are created lazily on first access, so getRootActionType returns -1 until this has
     * been called and an action added.
     */
    public WebDrillActions getDrillActions() {
        if (this.actions == null)
            this.actions = new WebDrillActionsImpl(this.gridFactory.getWebObjectsFactory(), this.gridFactory.getGridInstance());

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                            "getDrillActions",
                            "Property value",
                            actions);
        }

        return this.actions;
    }

    public String getName() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "getName",
                            "Property value",
                            name);
        }

        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getDescription() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "getDescription",
                            "Property value",
                            desc);
        }

        return this.desc;
    }

    void setDescription(String desc) {
        this.desc = desc;
    }

    public int getImportance() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "getImportance",
                            "Property value",
                            String.valueOf(importance));
        }

        return this.importance;
    }

    void setImportance(int importance) {
        this.importance = importance;
    }

    public boolean isDrillWithin() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "isDrillWithin",
                            "Property value",
                            String.valueOf(isDrillWithin));
        }
        return this.isDrillWithin;
    }

    void setIsDrillWithin(boolean value) {
        this.isDrillWithin = value;
    }

    void setDisplayMode(int displayMode) {
        _displayMode = displayMode;
    }

    /**
     * -1 means "no display mode given" and keeps the current value; setDisplayMode overwrites
     * unconditionally.
     */
    void updateDisplayMode(int displayMode) {
        if (displayMode != -1)
            _displayMode = displayMode;
    }

    public String getSetName() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "getSetName",
                            "Property value",
                            setName);
        }

        return this.setName;
    }

    void setSetName(String setName) {
        this.setName = setName;
    }

    public int getID() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "getID",
                            "Property value",
                            String.valueOf(ID));
        }

        return this.ID;
    }

    /**
     * A null ID leaves the current value; a non-numeric ID throws NumberFormatException.
     */
    void setID(String ID) {
        if (ID != null)
            this.ID = Integer.parseInt(ID);
    }

    /**
     * Any change to a key field clears the cached key so getKey rebuilds it.
     */
    void setLocation(int axis, int position) {
        this.axis = axis;
        this.position = position;
        this.drillPathKey = null;
    }

    void setNodeKeyAndTreetype(String nodeKey, int treeType) {
        this.nodeKey = nodeKey;
        this.treeType = treeType;
        this.drillPathKey = null;
    }

    int getAxis() {
        return this.axis;
    }

    int getPosition() {
        return this.position;
    }

    /**
     * Only a positive axis counts as a template unit, matching how getKey encodes the location.
     */
    boolean isPathForTemplateUnit() {
        return this.axis > 0;
    }

    void setRefId(String refId) throws WebObjectsException {
        if (refId != null) {
            this.pathObject = this.gridFactory.getWebObjectInfo(refId);
        }
    }

    public WebObjectInfo getPathObject() {
        return this.pathObject;
    }

    /**
     * The key is cached until a setter that feeds it clears it. The field order is index, flags,
     * axis, position, metric index, then an optional node key and tree type. getDrillXML reads the
     * fields back in that same order, so both sides must change together.
     */
    public String getKey() {
        if (this.drillPathKey == null) {
            FlatStateSerializer fss = new FlatStateSerializer();

            fss.addInt(this.index);
            fss.addInt(this.drillParameters);

            // Paths not tied to a template unit (axis 0 or below) write -1 for both axis and
            // position. getDrillXML then skips the location attributes.
            if (this.axis > 0) {
                fss.addInt(this.axis);
                fss.addInt(this.position);
            } else {
                fss.addInt(-1);
                fss.addInt(-1);
            }

            // A metric index of 0 or below is written as -1, so index 0 is encoded the same as "no
            // metric".
            if (this.metricIndex > 0) {
                fss.addInt(this.metricIndex);
            } else {
                fss.addInt(-1);
            }

            // The node key and tree type are appended only when both are set. The reader detects
            // them only by there being more tokens, so they must stay last.
            if (this.nodeKey != null && this.treeType != 0) {
                fss.addStr(this.nodeKey);
                fss.addInt(this.treeType);
            }

            this.drillPathKey = fss.getState();
        }

        return this.drillPathKey;
    }

    void setType(int type) {
        this.type = type;
    }

    public int getDrillType() {
        return this.type;
    }

    void setIndex(int index) {
        this.index = index;
        this.drillPathKey = null;
    }

    void setDrillFlags(int drillParameters) {
        this.drillParameters = drillParameters;
        this.drillPathKey = null;
    }

    /**
     * A non-numeric metricIndex throws before the metric lookup. A lookup failure is logged and
     * leaves pathObject null instead of failing the parse.
     */
    void setMetricIndex(String metricIndex) {
        this.metricIndex = Integer.parseInt(metricIndex);

        try {
            this.pathObject = this.gridFactory.getWebReportGrid().getMetricFromIndex(metricIndex);
        } catch (RuntimeException re) {
            Log.logger.logp(Level.SEVERE,
                            CLASSNAME,
                            "setMetricIndex",
                            "Could not resolve the metric index during drill path parsing",
                            re);
            this.pathObject = null;
        }

        this.drillPathKey = null;
    }

    /**
     * Used to get the XML representation of a drill mutation on the grid.  This includes the drill
     * path, browse form values for the highlighted elements, and the property values that the 
     * caller would like to send regarding the drill.
     * 
     * @param state state encoded with the drill path
     * @param valueSet browse form values for front end selections that are highlighted
     * @param propValues Map of property ids to property values
     * @param propIds element keys added as group-by elements
     * @param factory WebObjectsFactory
     * @return the XML representation of the drill request.
     */
    static String getDrillXML(String state, String[] valueSet, Map propValues, String[] propIds, WebObjectsFactory factory) {
        return getDrillXML(state, valueSet, propValues, propIds, factory, null);
    }

    /**
     * Used to get the XML representation of a drill mutation on the grid.  This includes the drill
     * path, browse form values for the highlighted elements, and the property values that the 
     * caller would like to send regarding the drill.
     * 
     * @param state state encoded with the drill path
     * @param valueSet browse form values for front end selections that are highlighted
     * @param propValues Map of property ids to property values
     * @param propIds element keys added as group-by elements
     * @param factory WebObjectsFactory
     * @param groupInfo if not null, receives the node key, tree type and slice id instead of the XML
     * @return the XML representation of the drill request.
     */
    static String getDrillXML(String state, String[] valueSet, Map propValues, String[] propIds, WebObjectsFactory factory, Map<String, String> groupInfo) {
        XMLBuilder xmlBuilder = new XMLBuilder();
        xmlBuilder.addChild("drt");
        boolean isGraph = propValues != null && (propValues.containsKey("x") || propValues.containsKey("y"));

        // Without a state only the selections, actions and group-by parts are built; no location
        // or path index is sent.
        if (state != null) {
            FlatStateTokenizer fst = new FlatStateTokenizer(state);
            int drillIndex = fst.nextInt();
            int drillFlags = fst.nextInt();
            int axis = fst.nextInt();
            int position = fst.nextInt();
            int metricIndex = fst.nextInt();

            xmlBuilder.addChild("dru");
            if (axis != -1) {
                xmlBuilder.addAttribute("fa", axis);
                xmlBuilder.addAttribute("fps", position);

                if (metricIndex != -1)
                    xmlBuilder.addAttribute("mix", metricIndex);
            }

            // Tokens after the metric index can only be the optional node key and tree type pair
            // written by getKey.
            if (fst.hasMoreTokens()) {
                String nodeKey = fst.nextStr();
                int treeType = fst.nextInt();
                // When groupInfo is given, the node key, tree type and slice id go into that map
                // instead of onto the dru element.
                if (groupInfo == null) {
                    xmlBuilder.addAttribute("nk", nodeKey);
                    xmlBuilder.addAttribute("trt", treeType);
                } else {
                    groupInfo.put("rw_node_key", nodeKey);
                    groupInfo.put("rw_tree_type", String.valueOf(treeType));
                }
            }
            if (propValues != null && propValues.containsKey("slice_id")) {
                String sliceID = getPropertyValue(DATATYPE_INT, propValues, "slice_id");
                if (groupInfo == null) {
                    xmlBuilder.addAttribute("slice_id", sliceID);
                } else {
                    groupInfo.put("slice_id", sliceID);
                }
            }

            xmlBuilder.closeElement();

            xmlBuilder.addChild("dpoi");
            xmlBuilder.addAttribute("drpr", drillFlags);
            xmlBuilder.addAttribute("dpi", drillIndex);
            xmlBuilder.closeElement();
        }

        xmlBuilder.addChild("dres");

        if (propValues != null && propValues.containsKey("fpb")) {
            String fpb = getPropertyValue(DATATYPE_BOOL, propValues, "fpb");
            xmlBuilder.addAttribute("fpb", fpb);
        }

        if (valueSet != null) {
            WebDrillElementsImpl drillElements = new WebDrillElementsImpl(valueSet);
            drillElements.addDres(xmlBuilder);
        }
        xmlBuilder.closeElements("dres", true);


        // Graph clicks send a coordinates action built from x and y. Otherwise a plain da element
        // carries only the ko and kt flags.
        if (isGraph) {//Graph coordinates action
            WebDrillActions coordinateActions = new WebDrillActionsImpl(factory, null);
            // 11 is the graph coordinates drill action type
            WebGraphCoordinatesDrillAction coordinateAction = (WebGraphCoordinatesDrillAction) coordinateActions.add(11);

            // x and y must be integer strings; Integer.parseInt throws NumberFormatException
            // otherwise.
            if (propValues != null && propValues.containsKey("x")) {
                String xPixel = getPropertyValue(DATATYPE_INT, propValues, "x");
                coordinateAction.setXPixel(Integer.parseInt(xPixel));
            }

            if (propValues != null && propValues.containsKey("y")) {
                String yPixel = getPropertyValue(DATATYPE_INT, propValues, "y");
                coordinateAction.setYPixel(Integer.parseInt(yPixel));
            }

            if (propValues != null && propValues.containsKey("ko")) {
                String keepOriginal = getPropertyValue(DATATYPE_BOOL, propValues, "ko");
                coordinateAction.setKeepOriginal("1".equals(keepOriginal));
            }

            if (propValues != null && propValues.containsKey("kt")) {
                String keepThresholds = getPropertyValue(DATATYPE_BOOL, propValues, "kt");
                coordinateAction.setKeepThresholds("1".equals(keepThresholds));
            }

            Enumeration elements = coordinateActions.elements();
            while (elements.hasMoreElements()) {
                try {
                    ((WebDrillActionImpl) elements.nextElement()).buildHeader(xmlBuilder);
                } catch (WebObjectsException e) {
                    e.printStackTrace();
                }
            }
        } else { /* isGraph= false */
            // An empty or null property map adds no da element at all.
            if (propValues != null && propValues.size() > 0) {
                xmlBuilder.addChild("da");
                for (int i = 0; i < DRILL_ACTION_PROPERTIES.length; i++) {
                    for (int j = 0; j < DRILL_ACTION_PROPERTIES[i].length; j++) {
                        if (propValues.containsKey(DRILL_ACTION_PROPERTIES[i][j])) {
                            try {
                                // The row index i is passed as the data type, so every property in
                                // row 0 is read as a boolean. Adding a row would change how its
                                // values are read.
                                xmlBuilder.addAttribute(DRILL_ACTION_PROPERTIES[i][j], getPropertyValue(i, propValues, DRILL_ACTION_PROPERTIES[i][j]));
                            } catch (RuntimeException re) {
                                // a property that cannot be read is skipped
                            }
                        }
                    }
                }
                xmlBuilder.closeElements("da", true);
            }
        }

        addGroupByElements(propIds, xmlBuilder);

        //cleanup
        xmlBuilder.closeAll();

        return xmlBuilder.getBuffer().toString();
    }

    /**
     * An empty or null key array writes no rwpbes element.
     */
    private static void addGroupByElements(String[] groupElementKeys, XMLBuilder xmlBuilder) {
        if (groupElementKeys != null && groupElementKeys.length > 0) {
            xmlBuilder.addChild("rwpbes");
            for (int i = 0; i < groupElementKeys.length; i++) {
                xmlBuilder.addChild("rwpbe");
                xmlBuilder.addAttribute("ei", groupElementKeys[i]);
                xmlBuilder.closeElement();
            }
            xmlBuilder.closeElement();
        }
    }

    /**
     * Used to get the XML representation of a DA:8, front end selection driven filter
     * @param valueSet browse form values for front end selections that are highlighted
     * @param propValues Map of property ids to property values
     * @param nodeKey Node Key for the element source of the filter.  null if unknown.
     * @param treeType treeType of the element source of the filter.  0 if unknown.
     * @return the XML representation of the drill request.
     */
    static String getFilterOnSelectionsXML(String[] valueSet, Map propValues, String nodeKey, int treeType) {
        return getFilterOnSelectionsXML(valueSet, propValues, nodeKey, treeType, null);
    }

    /**
     * Used to get the XML representation of a DA:8, front end selection driven filter
     * @param valueSet browse form values for front end selections that are highlighted
     * @param propValues Map of property ids to property values
     * @param nodeKey Node Key for the element source of the filter.  null if unknown.
     * @param treeType treeType of the element source of the filter.  0 if unknown.
     * @param propIds element keys added as group-by elements
     * @return the XML representation of the drill request.
     */
    static String getFilterOnSelectionsXML(String[] valueSet, Map propValues, String nodeKey, int treeType, String[] propIds) {
        XMLBuilder xmlBuilder = new XMLBuilder();
        xmlBuilder.addChild("drt");
        // The dru element is written only when both node key and tree type are known, using the
        // same null and 0 meanings as in getKey.
        if (nodeKey != null && treeType != 0) {
            xmlBuilder.addChild("dru");
            xmlBuilder.addAttribute("nk", nodeKey);
            xmlBuilder.addAttribute("trt", treeType);
            if (propValues != null && propValues.containsKey("slice_id")) {
                xmlBuilder.addAttribute("slice_id", getPropertyValue(DATATYPE_INT, propValues, "slice_id"));
            }
            xmlBuilder.closeElement();
        }

        xmlBuilder.addChild("dres");

        if (propValues != null && propValues.containsKey("fpb")) {
            String fpb = getPropertyValue(DATATYPE_BOOL, propValues, "fpb");
            xmlBuilder.addAttribute("fpb", fpb);
        }

        if (valueSet != null) {
            WebDrillElementsImpl drillElements = new WebDrillElementsImpl(valueSet);
            drillElements.addDres(xmlBuilder);
        }
        xmlBuilder.closeElements("dres", true);

        // 8 is the action type this method's doc names as the selection driven filter.
        WebDrillActions actions = new WebDrillActionsImpl(null, null);
        WebDrillAction filterOnSelectionsAction = actions.add(8);
        if (propValues != null && propValues.containsKey("kt")) {
            String keepThresholds = getPropertyValue(DATATYPE_BOOL, propValues, "kt");
            filterOnSelectionsAction.setKeepThresholds("1".equals(keepThresholds));
        }

        Enumeration elements = actions.elements();
        while (elements.hasMoreElements()) {
            try {
                ((WebDrillActionImpl) elements.nextElement()).buildHeader(xmlBuilder);
            } catch (WebObjectsException e) {
                e.printStackTrace();
            }
        }

        // Closing "da" assumes buildHeader left that element open.
        xmlBuilder.closeElements("da", true);

        addGroupByElements(propIds, xmlBuilder);

        //cleanup
        xmlBuilder.closeAll();
        return xmlBuilder.getBuffer().toString();
    }

    // translate boolean props into a single number
    private static String getPropertyValue(int dataType, Map propValues, String propName) {
        Object propObj = propValues.get(propName);

        if (dataType == DATATYPE_BOOL) {
            return Boolean.TRUE.toString().equalsIgnoreCase(propObj.toString()) || "1".equals(propObj.toString()) ?
                   "1" : "0";
        }
        return propObj.toString();
    }

    /**
     * The type of the first action, or -1 when there are no actions.
     */
    int getRootActionType() {
        int urType = -1;

        if (actions != null && !actions.isEmpty())
            urType = actions.get(0).getDrillType();

        return urType;
    }

    public int getDisplayMode() {
        return _displayMode;
    }
}

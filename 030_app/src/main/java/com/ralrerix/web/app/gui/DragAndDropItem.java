/*
 * Holds the drag-and-drop settings of one item and renders them in two forms: as a name-to-value
 * map through getAttributes or addAttributes, and as a run of name="value" pairs appended to a
 * MarkupOutput through generateOutput. Setters fill the fields first, and both renderers then read
 * them. Booleans that are false, ints still at -1 and strings that are empty are skipped. The two
 * renderers do not emit the same set of names: only the map form carries PX and ost, and it drops
 * FRMPOS while that is 1, whereas the markup form writes FRMPOS for every value. Each method that
 * traces guards its entering and exiting calls with an isLoggable check on FINE.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DragAndDropItem implements EnumDragAndDropProperties
{
    /**
     * Boolean flags are written as TRUE only when set; a false flag adds no entry at all, so false
     * and absent look the same in both outputs.
     */
    private boolean isDraggable = false;
    private boolean isTargetable = false;
    private String type = "";
    private String orientation = "";
    /**
     * maxPosition, axisID, depth and objectType use -1 as unset: both renderers skip them while
     * they hold -1, so the value -1 itself is never sent for these four.
     */
    private int maxPosition = -1;
    private int axisID = -1;
    private int depth = -1;
    private String description = "";
    private String imageName = "";
    /**
     * firstElement is passed through HTMLHelper.encode before rendering in both forms, while the
     * other strings go out as stored.
     */
    private String firstElement = "";
    private String objectID = "";
    private int objectType = -1;
    private String hierarchyInfo = "";
    private boolean isMetrics = false;
    private String pointerInfo = "";
    private String originalStyleInfo = "";
    /**
     * attFormID, attFormName and attFormList have length() called on them in both renderers, so
     * they must stay non-null; an empty value simply omits the entry.
     */
    private String attFormID = "";
    /**
     * Defaults to 1; the map form leaves FRMPOS out while it is 1, but the markup form writes it
     * for every value, for example FRMPOS="1".
     */
    private int attFormPosition = 1;
    private String attFormName = "";
    private String attFormList = "";
    private String objectDescription = "";
    /**
     * isLocked and canAddThresholds are emitted as ilk and thr with the value -1 when true and
     * omitted when false; canAddThresholds starts true, so thr is present unless it is cleared.
     */
    private boolean isLocked;
    /**
     * Reaches only the map form, as ost, and only when objectType is 1 or 12; in that case it is
     * written even while still -1, since that branch has no -1 check.
     */
    private int objectSubType = -1;
    private boolean canAddThresholds = true;

    /**
     * Source class name passed to every entering and exiting trace call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.DragAndDropItem";

    /**
     * Creates a fresh MarkupOutput from the WebBeanFactory singleton, fills it through
     * generateOutput(MarkupOutput) and returns that same object.
     */
    public MarkupOutput generateOutput() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "generateOutput" );
        MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
        generateOutput(mo);
        MarkupOutput result = mo;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "generateOutput", result );
        return result;
    }

    /**
     * Returns a new HashMap on each call, so changes to the result do not touch this item; the map
     * keeps no particular key order.
     */
    public Map getAttributes() {
        Map m = new HashMap();
        addAttributes(m);
        return m;
    }

    /**
     * Adds into the caller's map, so existing keys with the same names are replaced, while names
     * skipped here because their value is unset leave any earlier entry in place. Example: setting
     * isDraggable true and maxPosition 5 on an otherwise default item puts DG mapped to TRUE and
     * MX mapped to 5, plus thr mapped to -1 from the default canAddThresholds.
     */
    public void addAttributes(Map m) {
        if(isDraggable)
            addAttribute(m,"DG",String.valueOf(isDraggable).toUpperCase(Locale.ENGLISH));
        if(isTargetable)
            addAttribute(m,"TG",String.valueOf(isTargetable).toUpperCase(Locale.ENGLISH));
        addAttribute(m,"OR",orientation);
        if(maxPosition != -1)
            addAttribute(m,"MX", String.valueOf(maxPosition));
        // AX, oid, MH, oty, STY and DPT come from addGridCellInitInfo, so any change to that
        // method also changes what getAttributes returns.
        addGridCellInitInfo(m);
        if(attFormPosition != 1)
            addAttribute(m,"FRMPOS", String.valueOf(attFormPosition));
        addAttribute(m,"DS", description);
        addAttribute(m,"otd", objectDescription);
        addAttribute(m,"IM", imageName);
        addAttribute(m,"FE", com.ralrerix.web.app.utils.HTMLHelper.encode(firstElement));
        if(attFormID.length() > 0)
            addAttribute(m,"FRMID", attFormID);
        if(attFormName.length() > 0)
            addAttribute(m,"FRMNAME", attFormName);
        if(attFormList.length() > 0)
            addAttribute(m,"FRMLIST", attFormList);
        // ost depends on objectType being exactly 1 or 12; for any other type, including the unset
        // -1, the subtype is left out.
        if(objectType == 1 ||
            objectType == 12)
            addAttribute(m,"ost", String.valueOf(objectSubType));
        addAttribute(m,"HR", hierarchyInfo);
        addAttribute(m,"PX", pointerInfo);
        addAttribute(m,"OS", originalStyleInfo);
        if(isLocked)
        	addAttribute(m, "ilk", "-1");
        if(canAddThresholds)
        	addAttribute(m, "thr", "-1");
    }

    /**
     * Public, so the grid-cell subset can be put into a map without the rest of the attributes; it
     * applies the same -1 and empty-value skips as addAttributes.
     */
    public void addGridCellInitInfo(Map m) {
        if(axisID != -1)
            addAttribute(m,"AX", String.valueOf(axisID));
        addAttribute(m,"oid", objectID);
        if(isMetrics)
            addAttribute(m,"MH", String.valueOf(isMetrics).toUpperCase(Locale.ENGLISH));
        if(objectType != -1)
            addAttribute(m,"oty", String.valueOf(objectType));
        addAttribute(m,"STY",type);
        if(depth != -1)
            addAttribute(m,"DPT", String.valueOf(depth));
    }

    /**
     * Appends each non-empty field as a space plus name="value", in the fixed order below, and
     * ends with one more space; output must be non-null because that final append runs
     * unconditionally. Example: isDraggable true and maxPosition 5 on a default item give
     * DG="TRUE", MX="5", FRMPOS="1" and thr="-1" in that order, with FE added only if encoding the
     * empty firstElement yields text.
     */
    public void generateOutput(MarkupOutput output) {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "generateOutput", new Object[] { output } );
        
        if(isDraggable)
            generateField(output,"DG",String.valueOf(isDraggable).toUpperCase(Locale.ENGLISH));
        if(isTargetable)
            generateField(output,"TG",String.valueOf(isTargetable).toUpperCase(Locale.ENGLISH));
        generateField(output,"STY",type);
        generateField(output,"OR",orientation);
        if(maxPosition != -1)
            generateField(output,"MX", String.valueOf(maxPosition));
        if(axisID != -1)
            generateField(output,"AX", String.valueOf(axisID));
        if(depth != -1)
            generateField(output,"DPT", String.valueOf(depth));
        // No check against the default here, unlike addAttributes, so FRMPOS is always written.
        generateField(output,"FRMPOS", String.valueOf(attFormPosition));
        generateField(output,"DS", description);
        generateField(output,"otd", objectDescription);
        generateField(output,"IM", imageName);
        // Only firstElement is encoded before being placed between the quotes; every other value
        // is appended unchanged.
        generateField(output,"FE", com.ralrerix.web.app.utils.HTMLHelper.encode(firstElement));
        generateField(output,"oid",objectID);
        if(attFormID.length() > 0)
            generateField(output,"FRMID", attFormID);
        if(attFormName.length() > 0)
            generateField(output,"FRMNAME", attFormName);
        if(attFormList.length() > 0)
            generateField(output,"FRMLIST", attFormList);

        if(objectType != -1)
            generateField(output,"oty", String.valueOf(objectType));
        generateField(output,"HR",hierarchyInfo);
        if(isMetrics)
            generateField(output,"MH",String.valueOf(isMetrics).toUpperCase(Locale.ENGLISH));
        generateField(output,"OS", originalStyleInfo);
        if(isLocked)
        	generateField(output,"ilk","-1");
        if(canAddThresholds)
            generateField(output,"thr","-1");
        // The trailing space ends the block, so text appended next to the same output starts
        // separated from the last attribute.
        output.append(" ");
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "generateOutput" );
    }

    /**
     * Gate for the map form: a value that StringUtils.isNotEmpty rejects is never put, so an
     * earlier entry under that name survives.
     */
    private void addAttribute(Map m,String name, String value) {
        if (StringUtils.isNotEmpty(value)) {
            m.put(name, value);
        }
    }

    /**
     * Writes nothing for null or zero-length values; otherwise it appends the five pieces in
     * order, so name MX with value 5 becomes the text  MX="5" with a leading space. The value is
     * placed between the quotes exactly as passed.
     */
    private void generateField(MarkupOutput output,String name,String value) {
        // The isLoggable guard keeps the argument array from being built for every field when FINE
        // tracing is off.
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "generateField", new Object[] { output, name, value } );
        if(value != null && value.length() > 0){
            output.append(" ");
            output.append(name);
            output.append("=\"");
            output.append(value);
            output.append("\"");
        }
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "generateField" );
    }

    /**
     * The value is read into a local so the same value is both logged on exit and returned; the
     * traced getters below follow this pattern.
     */
    public boolean isDraggable() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "isDraggable" );
        boolean result = isDraggable;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "isDraggable", String.valueOf( result ) );
        return result;
    }

    /**
     * Setters only store the value; nothing is rendered until one of the output methods runs, so
     * fields may be set in any order.
     */
    public void setDraggable(boolean d){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setDraggable", new Object[] { String.valueOf( d ) } );
        isDraggable = d;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setDraggable" );
    }

    public boolean isTargetable() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "isTargetable" );
        boolean result = isTargetable;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "isTargetable", String.valueOf( result ) );
        return result;
    }

    public void setTargetable(boolean t){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setTargetable", new Object[] { String.valueOf( t ) } );
        isTargetable = t;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setTargetable" );
    }

    public String getType() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getType" );
        String result = type;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getType", result );
        return result;
    }

    /**
     * type renders as STY in both forms, and an empty value omits it.
     */
    public void setType(String t){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setType", new Object[] { t } );
        type = t;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setType" );
    }

    public String getOrientation() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getOrientation" );
        String result = orientation;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getOrientation", result );
        return result;
    }

    /**
     * orientation goes out as OR in both forms, with no condition other than the empty-value skip.
     */
    public void setOrientation(String o){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setOrientation", new Object[] { o } );
        orientation = o;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setOrientation" );
    }

    public int getMaxPosition() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getMaxPosition" );
        int result = maxPosition;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getMaxPosition", String.valueOf( result ) );
        return result;
    }

    /**
     * Setting -1 restores the unset state, so MX disappears from both outputs.
     */
    public void setMaxPosition(int m){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setMaxPosition", new Object[] { String.valueOf( m ) } );
        maxPosition = m;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setMaxPosition" );
    }

    public int getAxisID() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getAxisID" );
        int result = axisID;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getAxisID", String.valueOf( result ) );
        return result;
    }

    /**
     * As with maxPosition, -1 means unset and AX then vanishes from both outputs.
     */
    public void setAxisID(int a){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setAxisID", new Object[] { String.valueOf( a ) } );
        axisID = a;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setAxisID" );
    }

    public int getDepth() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getDepth" );
        int result = depth;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getDepth", String.valueOf( result ) );
        return result;
    }

    /**
     * -1 suppresses DPT in both outputs; any other value, including 0, is written.
     */
    public void setDepth(int d){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setDepth", new Object[] { String.valueOf( d ) } );
        depth = d;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setDepth" );
    }

    public String getDescription() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getDescription" );
        String result = description;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getDescription", result );
        return result;
    }

    /**
     * Rendered as DS in both forms.
     */
    public void setDescription(String d){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setDescription", new Object[] { d } );
        description = d;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setDescription" );
    }

    public String getImageName() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getImageName" );
        String result = imageName;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getImageName", result );
        return result;
    }

    public void setImageName(String i){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setImageName", new Object[] { i } );
        imageName = i;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setImageName" );
    }

    public String getFirstElement() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getFirstElement" );
        String result = firstElement;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getFirstElement", result );
        return result;
    }

    /**
     * Stored raw; encoding happens only when rendering, so getFirstElement returns the text as it
     * was set.
     */
    public void setFirstElement(String e){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setFirstElement", new Object[] { e } );
        firstElement = e;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setFirstElement" );
    }

    public String getObjectID() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getObjectID" );
        String result = objectID;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getObjectID", result );
        return result;
    }

    /**
     * Rendered as oid; the map form adds it through addGridCellInitInfo.
     */
    public void setObjectID(String o){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setObjectID", new Object[] { o } );
        objectID = o;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setObjectID" );
    }

    /**
     * Unlike the other boolean getters, the result is passed to exiting without String.valueOf, so
     * it is logged as a boxed Boolean.
     */
    public boolean getCanAddThresholds() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getCanAddThresholds" );
        boolean result = canAddThresholds;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getCanAddThresholds", result );
        return result;
    }

    /**
     * Passing false removes thr from both outputs.
     */
    public void setCanAddThresholds(boolean t){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setCanAddThresholds", new Object[] { t} );
        canAddThresholds = t;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setCanAddThresholds" );
    }

    public int getObjectType() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getObjectType" );
        int result = objectType;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getObjectType", String.valueOf( result ) );
        return result;
    }

    /**
     * Besides emitting oty, objectType decides whether the map form includes ost; values other
     * than 1 and 12 suppress it.
     */
    public void setObjectType(int o){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setObjectType", new Object[] { String.valueOf( o ) } );
        objectType = o;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setObjectType" );
    }

	/**
	 * Stores the subtype without trace logging, unlike the neighbouring setters; it only affects
	 * the map form.
	 */
	public void setObjectSubType(int objectSubType) {
		this.objectSubType = objectSubType;
	}
	
	public int getObjectSubType() {
		return objectSubType;
	}
    public String getHierarchyInfo() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getHierarchyInfo" );
        String result = hierarchyInfo;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getHierarchyInfo", result );
        return result;
    }

    /**
     * Rendered as HR in both forms.
     */
    public void setHierarchyInfo(String h){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setHierarchyInfo", new Object[] { h } );
        hierarchyInfo = h;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setHierarchyInfo" );
    }

    public boolean isMetrics() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "isMetrics" );
        boolean result = isMetrics;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "isMetrics", String.valueOf( result ) );
        return result;
    }

    /**
     * When true, MH="TRUE" appears in markup and MH mapped to TRUE in the map, the latter through
     * addGridCellInitInfo.
     */
    public void setMetrics(boolean m){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setMetrics", new Object[] { String.valueOf( m ) } );
        isMetrics = m;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setMetrics" );
    }

    /**
     * Deprecated
     * @deprecated
     * @return pointerInfo stored in this object
     */
    @Deprecated
    public String getPointerInfo() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getPointerInfo" );
        // pointerInfo is read only by the map form, as PX; generateOutput never writes it.
        String result = pointerInfo;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getPointerInfo", result );
        return result;
    }

    /**
     * Deprecated
     * @deprecated
     * @param ptr pointer Info
     */
    @Deprecated
    public void setPointerInfo(String ptr) {
        // A value set here shows up in getAttributes but not in the generated markup.
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setPointerInfo", new Object[] { ptr } );
        pointerInfo = ptr;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setPointerInfo" );
    }

    public String getOriginalStyleInfo() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getOriginalStyleInfo" );
        String result = originalStyleInfo;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getOriginalStyleInfo", result );
        return result;
    }

    /**
     * Rendered as OS in both forms.
     */
    public void setOriginalStyleInfo(String s){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setOriginalStyleInfo", new Object[] { s } );
        originalStyleInfo = s;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setOriginalStyleInfo" );
    }

    public int getAttFormPosition() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getAttFormPosition" );
        int result = attFormPosition;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getAttFormPosition", String.valueOf( result ) );
        return result;
    }

    /**
     * Any value other than 1 adds FRMPOS to the map; the markup form writes it whatever the value.
     */
    public void setAttFormPosition(int p){
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setAttFormPosition", new Object[] { String.valueOf( p ) } );
        attFormPosition = p;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setAttFormPosition" );
    }

    public String getAttFormId() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getAttFormId" );
        String result = attFormID;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getAttFormId", result );
        return result;
    }

    /**
     * Must not be null, since both renderers call length() on it; the matching getter is named
     * getAttFormId.
     */
    public void setAttFormID(String a) {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setAttFormID", new Object[] { a } );
        attFormID = a;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setAttFormID" );
    }

    public String getAttFormName() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getAttFormName" );
        String result = attFormName;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getAttFormName", result );
        return result;
    }

    /**
     * Same non-null rule as attFormID; an empty name omits FRMNAME.
     */
    public void setAttFormName(String a) {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setAttFormName", new Object[] { a } );
        attFormName = a;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setAttFormName" );
    }

    public String getAttFormList() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getAttFormList" );
        String result = attFormList;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getAttFormList", result );
        return result;
    }

    /**
     * Same non-null rule; an empty list omits FRMLIST.
     */
    public void setAttFormList(String a) {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setAttFormList", new Object[] { a } );
        attFormList = a;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setAttFormList" );
    }

    public String getObjectDescription() {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "getObjectDescription" );
        String result = objectDescription;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "getObjectDescription", result );
        return result;
    }

    /**
     * Rendered as otd in both forms.
     */
    public void setObjectDescription(String s) {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setObjectDescription", new Object[] { s } );
        objectDescription = s;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setObjectDescription" );
    }
    
    public boolean isLocked()
    {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "isLocked" );
        boolean result = isLocked;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "isLocked", String.valueOf( result ));
        return result;
    }
    
    /**
     * When true, ilk with value -1 is added to both outputs. The entering call passes a single
     * String rather than an Object array, so the trace records it as one parameter.
     */
    public void setIsLocked(boolean isLocked)
    {
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.entering( CLASS_NAME, "setIsLocked", String.valueOf( isLocked));
        this.isLocked = isLocked;
        if(Log.logger.isLoggable( Level.FINE )) Log.logger.exiting( CLASS_NAME, "setIsLocked");
    }
} // public class DragAndDropItem

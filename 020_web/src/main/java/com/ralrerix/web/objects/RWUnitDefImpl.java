package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.EnumRWUnitTypes;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWThreshold;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is a base class for the objects wrapping the various report-writer document units.
 */
abstract class RWUnitDefImpl implements RWUnitDef, EnumRWUnitTypes, KeyedObject, WebFormatHost {
    
    private static final String CLASSNAME = RWUnitDefImpl.class.getName();
    
    
    private String key;
    int type;
    private RWSectionDefImpl parent;
    private RWDefinitionImpl rwDef;
    private Map formats = new HashMap();
    protected DummyObjectImpl dummyObject;
    /**
     * Separates the tree type from the key in getKeyContext, so neither part should contain this
     * character.
     */
    static final String ID_SEPARATOR = "\u001e"; // ASCII record separator.
    private String treeType;
    WebThresholdsRWUnitDefImpl thresholdsObj;
    /**
     * Shared immutable empty lists. Code must replace them rather than add to them.
     */
    List ctlGroupBys = Collections.EMPTY_LIST;
    List ctlLinks = Collections.EMPTY_LIST;
    // lazy initialized
    protected WebVisualizationSettings visualizationSettings;

    WebObjectInfoImpl dependentContainer;
    //Formatting info for the filter details panel.
    private FilterDetailsFormattingImpl filterDetailsFormatting;
    // theme applied to this unit; fields take the theme of their group
    private WebTheme theme;

    void copy(RWUnitDefImpl defImpl) {
        copyContent(defImpl, false);
    }

    public String getID() {
        return key;
    }

    
    RWUnitDefImpl(int type, String key, RWDefinitionImpl defImpl) {
        this.type = type;
        // The key is always passed through the definition's adjustKey, both here and in
        // setKeyImpl, so stored keys are the adjusted form and not necessarily the raw argument.
        this.key = defImpl.adjustKey(key);
        rwDef = defImpl;
    }

    public List getAllControlGroupBys() {
        return ctlGroupBys;
    }

    public String getKey() {
        // The log call is guarded so nothing is built unless FINE logging is on.
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, "getKey", "Property value", key);
        }
        return key;
    }

    final String getKeyImpl() {
        return key;
    }

    void setKeyImpl(String key) {
        this.key = rwDef.adjustKey(key);
    }

    public final int getType() {
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, "getType", "Property value",
                    String.valueOf(type));
        }
        return type;
    }

    public RWSectionDef getParent() {
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, "getParent", "Property value", parent);
        }
        return parent;
    }

    public RWDefinition getRwDefinition() {
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, "getRwDefinition", "Property value", rwDef);
        }
        return rwDef;
    }

    final RWDefinitionImpl getRwDefImpl() {
        return rwDef;
    }

    String getMessageID() {
        return getRwDefinition().getRwInstance().getMessageID();
    }

    public WebFormat getFormat() {
        if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, "getFormat", "ENTRY");
        }
        RWFormatImpl format = null;
        try {
            // return primary format
            format = getFormatImpl();
            return format;
        } finally {
            if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
                Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, "getFormat", "Property value",
                        format);
            }
        }
    }
    
    // ---------------- implementation of WebThresholds interface

    public int getThresholdCount() {
        return getThresholdsImpl().size();
    }

    public RWThreshold getThreshold(int index) {
        return getThresholdImpl(index);
    }

    private RWThresholdImpl getThresholdImpl(int index) {
        return (RWThresholdImpl) getThresholdsImpl().get(index);
    }

    public RWThreshold getThreshold(String id) {
        return (RWThreshold) getThresholdsImpl().get(id);
    }
    
    public WebFormat getFormat(String objectID) {
        return ((RWThreshold) getThresholdsImpl().get(objectID)).getFormat();
    }
    
    public WebFormat getFormat(int nature) {
        return getFormatImpl(nature);
    }

    // ---------------- implementation of WebThresholds interface end

    /**
     * Returns the tree type and the key of this unit joined by the ID separator.
     */
    public String getKeyContext() {
        return getTreeType() + ID_SEPARATOR + getKey();
    }

    RWFormatImpl getFormatImpl() {
        // Nature 1 is the primary format, used by getFormat, visibility and name.
        return getFormatImpl(1);
    }

    RWFormatImpl getFormatImpl(int formatNature) {
      return getFormatImpl(Integer.valueOf(formatNature));
    }

    /**
     * Get the format implementation.  This is done lazily if it hasn't been initialized yet.
     * @param primaryFormatNatureKey format nature of the requested format
     */
    RWFormatImpl getFormatImpl(Integer primaryFormatNatureKey) {
      // The map is keyed by Integer. Int overloads box their argument, so lookups and the puts in
      // handleFormat and onAdd hit the same entries.
      RWFormatImpl format = (RWFormatImpl)formats.get(primaryFormatNatureKey);
      if (format == null) {
        // A format created here is populated with defaults and cached. Later calls for the same
        // nature return the same object.
        format = createFormatImpl(primaryFormatNatureKey, true);
        formats.put(primaryFormatNatureKey, format);
      }
      
      return format;
    }
    
    /**
     * <p>Flushes formatting changes of this unit to the delta.</p>
     * 
     * @param resetDirty if true, the format deltas are tagged as advanced formatting
     */
    public void flushFormatChanges(boolean resetDirty) {
        addFormatDeltas(true, resetDirty);
    }

    /**
     * Copies the primary format of the given unit into the primary format of this unit.
     * @param destDef unit whose format is copied
     * @throws WebObjectsException
     */    
    public void copyFormat(RWUnitDef destDef) throws WebObjectsException {
        getFormatImpl().copyFormat(((RWUnitDefImpl)destDef).getFormatImpl());
    }

    /**
    * Returns true if this unit is first in section
    */
    public boolean isFirst() {
        // Requires a parent. The check is by identity with the parent's first child.
        return this == parent.getChild(0);
    }

    /**
    * Returns true if this unit is last in section
    */
    public boolean isLast() {
        // Requires a parent. Because this unit is one of its children, the child count is at least
        // 1 and the index is valid.
        return this == parent.getChild(parent.getChildCount() - 1);
    }

    /**
    * Returns next sibling of this unit within a section or null if it's the last one
    */
    public RWUnitDef nextSibling() {
        RWUnitDef unit = null;
        int index = parent.indexOf(this);
        // Returns null for the last child.
        if (index < parent.getChildCount() - 1)
            unit = parent.getChild(index + 1);
        return unit;
    }

    /**
    * Returns previous sibling of this unit within a section or null if it's the first one
    */
    public RWUnitDef prevSibling() {
        RWUnitDef unit = null;
        int index = parent.indexOf(this);
        if (index > 0)
            unit = parent.getChild(index - 1);
        return unit;
    }

    /**
     * Returns visibility of this component. It depends on a setting of specific property and parents.
     * 
     * @return true | false
     */
    public boolean isVisible() throws WebObjectsException {
        boolean result = true;
        // A unit is visible only if its own flag is set and every ancestor is visible. A hidden
        // parent hides all its descendants.
        if (isVisibleImpl()) {
            if (parent != null) {
                result = parent.isVisible();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns visibility of this component. It depends on a setting of specific property.
     * 
     * @return true | false
     */
    protected boolean isVisibleImpl() throws WebObjectsException {
        // Visible defaults to true when the property is not set.
        return getFormatImpl().getBoolValue("FormattingAppearance", "Visible", true);
    }

    /**
     * Sets visibility for this element.
     * 
     * @param newVal new value for the visibility flag
     */
    public void setVisible(boolean newVal) throws WebObjectsException {
        RWFormatImpl format = getFormatImpl();
        // True is stored as "-1" and false as "0".
        format.setValue("FormattingAppearance", "Visible", newVal ? "-1" : "0");
    }
    
    /**
     * <p>Provides access to all threshold information</p>
     */
    public WebThresholds getThresholds() {
        return getThresholdsImpl();
    }
    
    /**
     * <p>Provides access to all rw unit threshold information</p>
     */
    WebThresholdsRWUnitDefImpl getThresholdsImpl() {
        if(thresholdsObj == null) {
            thresholdsObj = new WebThresholdsRWUnitDefImpl(getFactory(), this);
        }
        return thresholdsObj;
    }

    private WebThresholdsRWUnitDefImpl transactionsObj;

    public WebThresholds getTransactions() {
        return getTransactionsImpl();
    }

    WebThresholdsRWUnitDefImpl getTransactionsImpl() {
        if(transactionsObj == null) {
            transactionsObj = new WebThresholdsRWUnitDefImpl(getFactory(), this);
        }
        return transactionsObj;
    }

    /**
     * Return key of the corresponding unit def.
     */
    public Object _getObKey() {
        return key;
    }

    /**
     * Copies unit to provided specified section
     * 
     * @param key unique key for the new unit
     * @param parent parent unit
     * @param sibKey key of a sibling after which copied unit should be placed
     * @param withContent true if unit content should be also copied (referenced elements, constants, etc)
     * @return copied unit
     */
    RWUnitDefImpl copyUnitImpl(String key, RWSectionDefImpl parent, String sibKey, boolean withContent) {
        // Pending changes of the source are flushed into the delta first, so they come before the
        // copy action.
        addDeltas(true);
        RWUnitDefImpl anUnit = null;
        // The new unit comes from this definition's factory and has the same type. Content is
        // copied before it is attached to the parent, and the copy delta is written last.
        anUnit = rwDef.createUnitImpl(getType(), key);
        anUnit.copyContent(this, withContent);
        parent.internalAddChild(anUnit, sibKey);
        generateCopyDelta(anUnit);
        return anUnit;
    }

    /**
     * Copies unit object formatting content. This method overridden at subclasses to copy other parts of unit – formats
     * of column headers, thresholds and all other
     * 
     * @param unit source unit from which data should be copied
     * @param withContent if true, draw context information (e.g. DE sources) will be copied as well.
     */
    void copyContent(RWUnitDefImpl unit, boolean withContent) {
        for (Iterator iter = unit.formats.entrySet().iterator(); iter.hasNext();) {
            Map.Entry me = (Map.Entry) iter.next();
            RWFormatImpl format = (RWFormatImpl) me.getValue();
            // Each format is cloned for the new owner so the two units never share a format
            // object. Formats on this unit for natures the source lacks are left in place.
            formats.put(me.getKey(), RWFormatImpl.cloneFormat(format, this));
        }
        int count = unit.getThresholdCount();
        if (count > 0) {
            WebThresholdsRWUnitDefImpl thresholds = this.getThresholdsImpl();
            
            //Shouldn't be any, but let's play it safe
            thresholds.clear();
            
            for (int i = 0; i < count; ++i) {
                // Copied thresholds get fresh GUIDs so their ids never collide with the source's.
                thresholds.addImpl(GUID_Generator.getGUID(), (RWThresholdImpl) unit.getThresholdImpl(i), false);
            }
        }
    }

    /**
     * Called when unit is added to RWDefinition
     */
    void onAdd() {
        // The add delta is written before the default formats are cloned in. The formats map is
        // filled afterwards and is not part of this delta.
        generateAddDelta();
        int[] types = getFormatTypes();
        for (int i = 0; i < types.length; i++) {
            RWFormatImpl rwfmt = rwDef.getDefaultFormatImpl(type, types[i]);
            // One clone of the definition default per nature of this unit type, replacing any
            // format already held for that nature.
            formats.put(types[i], RWFormatImpl.cloneFormat(rwfmt, this));
        }
    }

    /**
     * Returns array of rw format natures supported by this type of RW unit e.g. 1 -> default format, 2 -> index format
     * for column headers
     */
    public int[] getFormatTypes() {
        return getRwDefImpl().getFormatTypes(getType());
    }

    void internalSetParent(RWSectionDefImpl parent) {
        this.parent = parent;
    }

    void setParentVal(RWSectionDefImpl parentVal) {
        parent = parentVal;
    }

    final RWSectionDefImpl getParentImpl() {
        return parent;
    }

    public final WebObjectsFactory getFactory() {
        return rwDef.getFactory();
    }

    /**
     * Instantiates and returns new RWFormatImpl object for this rw unit
     * 
     * @param formatNatureKey Integer id of the format nature that should be returned
     * @param populate If true, populate format object with default settings.
     * @return new RWFormatImpl object
     */
    RWFormatImpl createFormatImpl(Integer formatNatureKey, boolean populate) {
        int natureKey = RWControlFormats.toDssFormatType(type, formatNatureKey.intValue());
        return RWFormatFactory
                .createFormat(natureKey, "rwfmt", this, populate);
    }

    void setDefaultFormats() {
        // Defaults are first overwritten from this unit's formats, then one delta per nature
        // records the change.
        updateDefaultFormats();
        generateDefaultFormatsDeltas();
    }
    
    void generateDefaultFormatsDeltas() {
        int[] formatNatures = getFormatTypes();
        for (int i = 0; i < formatNatures.length; i++) {
            rwDef.addDefaultFormatDelta(getType(), formatNatures[i]);
        }
    }

    void updateDefaultFormats() {
        int[] formatNatures = getFormatTypes();
        for (int i = 0; i < formatNatures.length; i++) {
            // The direction is from this unit into the definition-wide default format, not the
            // reverse.
            rwDef.getDefaultFormatImpl(getType(), formatNatures[i]).copyFormat(
                    getFormatImpl(formatNatures[i]));
        }
    }

    int getChildCount() {
        return 0;
    }

    RWUnitDefImpl getChildImpl(int index) {
        // Leaf units have no children. getChildCount returns 0, so this is never reached through
        // the loops in this class.
        throw new IndexOutOfBoundsException();
    }

    RWUnitDef findUnit(String aKey) {

        if (getKey().equals(aKey)) { return this; }
        int count = getChildCount();
        RWUnitDef result = null;
        RWUnitDef unit = null;
        for (int i = 0; i < count; i++) {
            unit = getChildImpl(i).findUnit(aKey);
            if (unit != null) {
                result = unit;
                break;
            }
        }

        // A section's field group is not among its children, so it is checked separately. This
        // only happens when no child matched.
        if (result == null && this instanceof RWSectionDef) {
            // check also the field group unit, if exists
            RWSectionDef sec = (RWSectionDef) this;
            RWFieldGroupDefImpl fld = (RWFieldGroupDefImpl) sec.getFieldGroup();

            if ((fld != null) && (fld.getKey().equals(aKey))) {
                result = fld;
            }
        }
        return result;
    }

    RWControlImpl findControlImpl(String key) {
        int count = getChildCount();
        RWControlImpl rt = null;
        for (int i = 0; i < count; i++) {
            rt = getChildImpl(i).findControlImpl(key);
            if (rt != null) {
                break;
            }
        }
        return rt;
    }

    /**
     * information chain method.
     * 
     * @return the rw unit index represented in back end.
     */
    int getBackendIndex() {

    	int result = -1;
        RWSectionDefImpl section = getParentImpl();
        String key = getKey();
        int count = section.getChildCount();
        for (int i = 0; i < count; i++) {
            RWUnitDef thisChild = section.getChild(i);
            if (key.equals(thisChild.getKey())) {
                result = i;
                break;
            }
        }
        // Positions are 1-based, so the third child of the parent section gives 3. If no sibling
        // has this key, the result stays -1 and the method returns 0. This method requires a
        // parent section.
        return result + 1;
    }

    /**
     * Returns true if unit or any of its child unit contain at least one object belonging to provided dataset.
     * 
     * @param ds dataset to check.
     */
    boolean hasUnitsBelongingTo(RWDataSet ds) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildImpl(i).hasUnitsBelongingTo(ds)) { return true; }
        }
        return false;
    }

    /**
     * Resets all data container objects which belong to provided dataset. Called before result set is deleted from
     * cache.
     */
    void onRemoveDataset(RWDataSet dataSetObj) {
    }

    void addExtendableParams(WebXMLBuilder builder) {
    }

    RWUnitImpl getDummyUnit() {

        if (dummyObject == null) {
            dummyObject = new DummyObjectImpl();
        }
        return dummyObject;
    }

    Object getDisplayValue() {

        return "Unit " + getKey();
    }
    
    RWDelta startDelta(int deltaID) {

        RWDelta delta = rwDef.getDelta();
        delta.startDelta(deltaID);
        delta.addValueTag("rw_tree_type", getTreeType());
        return delta;
    }

    void endDelta() {
        rwDef.getDelta().endDelta();
    }

    void generateAddDelta() {

        RWDelta deltaObj = startDelta(getAddActionCode());
        generateAddDeltaBody(deltaObj);
        // An add delta carries the edit body as well, so a newly added unit's full state goes out
        // in one action.
        generateEditDeltaBody(deltaObj);
        endDelta();
    }

    void generateEditDelta() {
        // A unit not yet attached to a section emits no edit delta.
        if (getParentImpl()!=null) {
        	RWDelta deltaObj = startDelta(getEditActionCode());
            generateEditDeltaBody(deltaObj);
            endDelta();
        }	
    }

    void generateRemoveDelta() {

        startDelta(getRemoveActionCode());
        endDelta();
    }

    /**
     * @param destUnit - a unit where this unit should be copied
     */
    void generateCopyDelta(RWUnitDefImpl destUnit) {
        RWDelta deltaObj = startDelta(getCopyActionCode());
        destUnit.generateCopyDeltaBody(deltaObj);
        // The new unit belongs to the same definition, so this closes the delta opened above on
        // that definition.
        destUnit.endDelta();
    }
    
    
    void generateCopyDeltaBody(RWDelta deltaObj) {
        deltaObj.addValueTag("rw_tree_type_dest", getTreeType());
    }
    

    void generateMoveDelta(RWSectionDefImpl origParent, RWSectionDefImpl newParent) {
        
        String controlNodeKey = RWGroupByControlImpl.getMoveKey(this);
        // Units bound to a group-by control are moved as the control node, with action 30 and the
        // control's key, instead of the unit's own move action.
        if (controlNodeKey != null) {
            RWDelta deltaObj = rwDef.getDelta();
            deltaObj.startDelta(30);
            deltaObj.addValueTag("rw_tree_type", origParent.getTreeType());
            deltaObj.addValueTag("rw_node_key", 
                    controlNodeKey);
            deltaObj.addValueTag("rw_tree_type_dest", newParent.getTreeType());
            deltaObj.addValueTag("rw_node_key_parent", newParent.getKey());
            deltaObj.endDelta();
        } else {            
            RWDelta rwdelta = startMoveDelta(origParent);
            generateMoveDeltaBody(rwdelta);
            rwdelta.endDelta();
        }
    }

    RWDelta startMoveDelta(RWSectionDefImpl origParent) {
        RWDelta deltaObj = rwDef.getDelta();
        String nodeKey = getMoveNodeKey(origParent);
        deltaObj.startDelta(getMoveActionCode());
        deltaObj.addValueTag("rw_tree_type", origParent.getTreeType());
        if (nodeKey != null) {
            deltaObj.addValueTag("rw_node_key", nodeKey);
        }
        return deltaObj;
    }
    /**
     * Returns the node key used in move deltas; null by default.
     */
    String getMoveNodeKey(RWSectionDefImpl parent){
        return null;
    }

    void generateMoveDeltaBody(RWDelta deltaObj) {
        deltaObj.addValueTag("rw_tree_type_dest", getTreeType());
    }

    int getCopyActionCode() {
        // Units that support copying must override this. The base type throws for any copy.
        throw new UnsupportedOperationException("Copying is not supported for the units of type " + type);
    }
    
    int getMoveActionCode() {
        // Units that support moving must override this, or generateMoveDelta throws.
        throw new UnsupportedOperationException("Moving is not supported for the units of type " + type);
    }

    abstract int getAddActionCode();

    abstract int getEditActionCode();

    abstract int getRemoveActionCode();

    abstract int getFormatActionCode();

    abstract void generateAddDeltaBody(RWDelta deltaObj);

    abstract void generateEditDeltaBody(RWDelta deltaObj);

    /**
     * Adds increments to a delta objectem. Subclasses may override this to add more formats there.
     * 
     * @param onAdd if true, the whole format should be pushed to the delta, otherwise only dirty formats, and the
     *            increments only
     * @param resetDirty if true, the format deltas are tagged as advanced formatting
     */
    void addFormatDeltas(boolean onAdd, boolean resetDirty) {
        for (Iterator iter = formats.entrySet().iterator(); iter.hasNext();) {
            Map.Entry me = (Map.Entry) iter.next();
            RWFormatImpl format = (RWFormatImpl) me.getValue();
            // Only formats with pending changes produce a delta, one per nature, tagged with the
            // nature key.
            if (format != null && format.hasDelta()) {
                RWDelta deltaObj = startDelta(getFormatActionCode());
                if (resetDirty) {
                    deltaObj.addValueTag("advs", "1"); // advanced formatting
                }
                deltaObj.addValueTag("rw_format_type", String.valueOf(me.getKey()));
                format.generateDeltaBody(deltaObj, onAdd);
                endDelta();
            }
        }
    }

    /**
     * Adds increments to a delta objectem. Subclasses may override this to add more formats there.
     */
    void addDeltas(boolean onAdd) {
        // Filter details formatting is written back into the primary format before the format
        // deltas are built, so its values are included.
        if (filterDetailsFormatting != null)
            filterDetailsFormatting.updatePropertyValue(getFormat());
        addFormatDeltas(onAdd, false);
        // Thresholds are emitted only if their object was ever created, which avoids building an
        // empty one.
        if (thresholdsObj != null) {
            getThresholdsImpl().buildDelta(rwDef.getDelta());
        }
    }

    void discardDeltas() {
        for (Iterator iter = formats.entrySet().iterator(); iter.hasNext();) {
            Map.Entry me = (Map.Entry) iter.next();
            RWFormatImpl format = (RWFormatImpl) me.getValue();
            if (format != null) {
                // Clears dirty state without writing any delta, so pending format edits are lost
                // from the delta.
                format.setDirtyAll(false);
            }
        }
    }

    public String getTreeType() {

        String tt = null;
        if (treeType == null) {
            // With no tree type set, the value is taken from the parent chain. A unit with neither
            // a tree type nor a parent fails here with a NullPointerException.
            tt = getParentImpl().getTreeType();
        } else {
            tt = treeType;
        }
        return tt;
    }

    void setTreeType(String treeType) {
        this.treeType = treeType;
    }

    /**
     * @return node key to use when generating a creation delta for a control. 
     * Subclasses should override with the value otherwise used in the tagged doc
     */
    String getNodeKey() {
        return getKey();
    }

    /**
     * @return the index of the node in the parent unit's child collection plus one. 
     * Used when generating unit deltas to identify the unit.
     */
    int getDeltaIndex() {
        // Same 1-based numbering as getBackendIndex: the first child of the parent gives 1. This
        // method requires a parent.
        return getParentImpl().indexOf(this)+1;
    }

    public void generateFormatDelta(WebFormat format, WebPropertyObj property) {
        
    }

    /**
     * Handles Xml state for unit block. Block name can be one of units def inherits from e.g. &lt;template&gt;,
     * &lt;attr&gt;, &lt;colmhdr&gt;, etc... Initializes handlers for sub blocks like &lt;rwfmt&gt; or &lt;thresholds&gt;
     * enclosed in block, and calls implementation methods for particular units to handle unit specific declaration part.
     * Subclass handleTag method initiates new handler object while body state handler method is used by super class
     * handler to collect unit definition.
     * 
     * @param parser SAXSupport object passed by a parser
     * @param elementName block name
     * @param attrs attributes collection of the block e.g |id="blockid" hidden=true|
     * @throws SAXException
     */
    void handle(SAXSupport parser, String elementName, Attributes attrs, WebObjectInfoImpl dependentContainer) 
            throws SAXException {
        // Kept for getDependentContainer after parsing.
        this.dependentContainer = dependentContainer;
        handleTag(parser, elementName, attrs, dependentContainer);
        // handleTag runs before handleBody, so unit attributes are read before nested handlers are
        // set up.
        handleBody(parser, elementName, attrs, dependentContainer);
    }

    /**
     * Method called when unit definition is passed to the RW xml handler.
     */
    abstract void handleTag(SAXSupport parser, String elementName, Attributes attrs, WebObjectInfoImpl dependentContainer)
            throws SAXException;

    /**
     * When overriden in a subclass, method adds rw unit specific handlers to extend Xml handling. This method is
     * responsible for parsing nested elements but is called inside subclasses handlers initialization.
     */
    abstract void handleBody(SAXSupport parser, String elementName, Attributes attrs, WebObjectInfoImpl dependentContainer)
            throws SAXException;

    /**
     * Initializes and pushes to the stack handler object for the &lt;rwfmt&gt; block.
     * 
     * @param parser SAXSupport object passed by a parser
     * @param attrs attributes collection of the block
     * @throws SAXSupportException
     */
    void handleFormat(SAXSupport parser, AttributesXt attrs) throws SAXSupportException {
        int nature;
        if (attrs.getBoolValue("is_resolved_format", false)) {
            // A resolved format is stored under nature -100, apart from the regular natures read
            // from "rwft" (default 1). It replaces any earlier resolved format.
            nature = -100;
        } else {
            nature = attrs.getIntValue("rwft", 1);
        }
        RWFormatImpl format = createFormatImpl(nature, false);
        // A later rwfmt block with the same nature replaces the format parsed before it.
        formats.put(nature, format);
        String baseFmtID = attrs.getValue("sfmt_id");
        if (StringUtils.isNotEmpty(baseFmtID)) {
            // The shared base format is attached before handleFmt parses this block's own values.
            format.setBaseImpl(rwDef.getSharedFormatImpl(baseFmtID));
        }
        format.handleFmt(parser, attrs);
    }

    void handleCtlFormat(SAXSupport parser, AttributesXt attrs) throws SAXSupportException {
        
    }
    
    /**
     * Collects tags in the state for unit object placed in <rwdefis> and <rwdefs> blocks. e.g. &lt;pivot&gt; Sets
     * attributes to the WebXMLBuilder and fills body with &lt;rwfmt&gt; tags and unit details. This method should be
     * overriden in a subclass to provide a collection of special properties (i.e. static widgets). If the overriden
     * method is called, parental unit construction is finished by call of the <i>closeUnitTag()</i> method. Here should
     * be added body related XML objects only.
     * 
     * @param aBuilder WebXMLBuilder object which buffers rw unit xml chunk
     */
    void buildStateOis(WebXMLBuilder aBuilder, WebObjectInfoImpl dependencyContainer, int childIndex) {        
        RWGroupByControlImpl.buildGroupByOis(aBuilder, dependencyContainer, this);
        // Calling getThresholdsImpl creates the thresholds object if it is missing, which later
        // makes addDeltas and buildStateBody consider it.
        if (!getThresholdsImpl().isEmpty()) {
            getThresholdsImpl().buildOis(aBuilder, dependencyContainer);
        }
    }

    /**
     * Collects tags in the state for unit object placed in <rwdefis> block and <rwdefs> blocks e.g. &lt;pivot&gt; Sets
     * attributes to the WebXMLBuilder and fills body with &lt;rwfmt&gt; tags and unit details. This method should be
     * overriden in a subclass to provide an collection of special properties (i.e. static widgets). If the overriden
     * method is called, parental unit construction is finished by call of the <i>closeUnitTag()</i> method.
     * 
     * @param aBuilder WebXMLBuilder object which buffers rw unit xml chunk
     */
    void buildStateBody(WebXMLBuilder aBuilder, WebObjectInfoImpl dependencyContainerImpl, int childIndex) {
        RWGroupByControlImpl.buildGroupByTags(aBuilder, dependencyContainerImpl, this);
        buildUnitTag(aBuilder, dependencyContainerImpl, childIndex);
        for (Iterator iter = formats.entrySet().iterator(); iter.hasNext();) {
            Map.Entry me = (Map.Entry) iter.next();
            RWFormatImpl format = (RWFormatImpl) me.getValue();
            if (format != null && !format.isEmpty()) {
                aBuilder.addChild("rwfmt");
                // All keys are Integer because every put boxes an int. HashMap order is
                // unspecified, so rwfmt blocks may come out in any order. Empty formats are
                // skipped.
                aBuilder.addAttribute("rwft", ((Integer) me.getKey()).intValue());
                format.buildContentXml(aBuilder, false);
                aBuilder.closeElement();
            }
        }
        if (thresholdsObj != null) {
            getThresholdsImpl().buildBody(aBuilder, false);
        }
        buildUnitBody(aBuilder, dependencyContainerImpl, childIndex);
        // The unit tag is closed before the group-by wrappers opened by buildGroupByTags, keeping
        // the nesting balanced.
        closeUnitTag(aBuilder);
        RWGroupByControlImpl.closeGroupByTags(aBuilder, this);
     }

    /**
     * Adds specific unit tag with from-aBuilder able attributes e.g.
     * <p>
     * &lt;branch key="e" w="200" &gt;
     * 
     * @param aBuilder WebXMLBuilder buffering XML for unit
     */
    void buildUnitTag(WebXMLBuilder aBuilder, WebObjectInfoImpl dependencyContainerImpl, int childIndex) {
    }

    /**
     * Adds specific unit children tags to the definition. SubClasses should call this method in its own
     * <i>buildStateBody</i> method implementation.
     * 
     * @param aBuilder aBuilder with xml
     */
    void buildUnitBody(WebXMLBuilder aBuilder, WebObjectInfoImpl dependencyContainerImpl, int childIndex) {
    }

    /**
     * Appends closing tag for the unit object as it was added with buildUnitTag method. Subclasses has to call parent's
     * implementation of this method once, after closing <i>buildUnitTag</i> settings, before closing last unit tag.
     * 
     * @param aBuilder WebXMLBuilder object buffering XML
     */
    void closeUnitTag(WebXMLBuilder aBuilder) {
        aBuilder.closeElement();
    }

    /**
     * Reverts formatting of all formats to default values.
     */
    public void revertToFormatDefaults() {
        int[] formatTypes = getFormatTypes();
        for (int i = 0; i < formatTypes.length; i++) {
            getFormatImpl(formatTypes[i]).copyFormat(
                    (RWFormatImpl) getRwDefinition().getDefaultFormat(getType(),
                            formatTypes[i]));
        }
    }

    /**
     * Checks whatever this element or any of its descendants has any threshold defined.
     */
    boolean hasThresholds() throws WebObjectsException {
        // check if this element has any definined thresholds
        boolean result = getThresholdsImpl().isEmpty() == false;
        
        // now, recursively perform the check for all child elements, if needed
        if (!result) {
            // The loop stops at the first child with thresholds.
            for (int i = 0, iCount = getChildCount(); i < iCount && !result; i++) {
                result = getChildImpl(i).hasThresholds();
            }
        }
        
        return result;
    }

    /**
     * Checks whatever this element or any of its descendants has custom thresholds defined that can be turned on and off
     * by the user.
     */
    boolean hasToggleableThresholds() throws WebObjectsException {
        // Any threshold on this unit counts, whether or not it is toggleable. Otherwise the
        // descendants are searched.
        if (getThresholdsImpl().isEmpty()) {
            for (int i = 0, iCount = getChildCount(); i < iCount; i++) {
                if (getChildImpl(i).hasToggleableThresholds()) { return true; }
            }
            return false;
        }

        return true;
    }
    
    /**
     * Checks whatever this element or any of its descendants has any enabled threshold
     * that are defined by the user.
     */
    boolean hasEnabledThresholds() throws WebObjectsException {
        boolean result = false;
        
        // Returns true at the first enabled threshold on this unit, before any children are
        // visited.
        for (int i = 0, iCount = getThresholdsImpl().size(); i < iCount && !result; i++) {
            result = getThresholdImpl(i).isEnabled();
        }
        
        if (!result) {
            for (int i = 0, iCount = getChildCount(); i < iCount && !result; i++) {
                result = getChildImpl(i).hasEnabledThresholds();
            }
        }
        
        return result;
    }
    
    /**
     * Sets the enabled state for all thresholds.
     */
    void setThresholdsEnabled(boolean enabled) throws WebObjectsException {
        for (int i = 0, iCount = getThresholdsImpl().size(); i < iCount; i++) {
            getThresholdImpl(i).setEnabled(enabled);
        }
        
        for (int i = 0, iCount = getChildCount(); i < iCount; i++) {
            getChildImpl(i).setThresholdsEnabled(enabled);
        }
    }
    
    void findUnitsByType(int type, ArrayList rv) {
        if (getType() == type) {
            rv.add(this);
        }
        
        for (int i = 0, iCount = getChildCount(); i < iCount; i++) {
            getChildImpl(i).findUnitsByType(type, rv);
        }
    }

    /**
     * This method will return the dependent container for this report definition.
     * 
     * @return WebObjectInfoImpl
     */
    WebObjectInfoImpl getDependentContainer() {
        return dependentContainer;
    }
    
    /**
     * <p>Returns the formatting for the filter details panel.</p>
     * 
     * @return Filter details panel formatting
     */
    public FilterDetailsFormatting getFilterDetailsFormatting() {
        if (filterDetailsFormatting == null) {
            filterDetailsFormatting = new FilterDetailsFormattingImpl();            
            // The panel formatting is populated from the primary format once, on first use.
            filterDetailsFormatting.populate(getFormat());            
        }
        return filterDetailsFormatting;
    }
    
    /**
     * Instantiates new unit object implementation. Subclasses may override this method to instantiate object of
     * specific subclass.
     */
    RWObjectImpl newObject() {
        return new RWObjectImpl(this);
    }
    
    /**
     * Called when parsing ends. Subclasses may override.
     */
    void onParsingEnd() {
        
    }

    /**
     * @return node key of this units control json representation. Should be overridden if key of the 
     * control is different from the key of the unit.
     */
    String getControlNodeKey() {
        throw new UnsupportedOperationException();
    }

    /** 
     * Returns true if another unit is this unit or an ancestor (direct or not) of this unit.
     */
    boolean belongsTo(RWUnitDefImpl unit) {
        if (unit == this) {
            return true;
        }
        if (parent == null) {
            return false;
        }
        // The ancestor test also matches a different object with the same key as the parent.
        if (parent.getKeyImpl().equals(unit.getKeyImpl())) {
            return true;
        }
        return parent.belongsTo(unit);
    }

    /**
     * Override this method to return unit controls. 
     */
    List getControlsImpl() {
        return Collections.EMPTY_LIST;
    }
    
    public WebTheme getTheme() {
        return theme;
    }

    WebTheme getThemeInternally() {
        return theme;
    }

    void setThemeInternally(WebTheme theme) {
        this.theme = theme;
    }

    public String getName() {
        String name = "";
        // The name is "" when the format lookup throws WebObjectsException.
        // IllegalArgumentException is printed and also yields "".
        try {
            name = getFormatImpl().getValue("FormattingAppearance", "Name");
        } catch (WebObjectsException e) {
            // keep the default empty name
        } catch (IllegalArgumentException e){
        	e.printStackTrace();
        }
        return name;
    }
    
    public void setName(String newName) {
        try {
            // Failures are ignored, so the name may remain unchanged without notice.
            getFormat().setValue("FormattingAppearance", "Name", newName);
        } catch (WebObjectsException e) {
            // ignored
        }
    }

    /**
     * Add the missing cells in the section.
     */
    void addMissingData(RWDataImpl data, RWSectionImpl sectionObj, int firstRow) {
    }

    /**
     * Unset sort data which belongs to the specified element source.
     */
    public void initElementSource(WebAttribute header, WebElementSource source) {
    	//do nothing
    }
    
    /**
     * Returns the hyperlinks for the report unit 
     *  
     * @return WebHyperLinks group of hyperlinks
     */
    public WebHyperLinks getHyperLinks() throws WebObjectsException {
        return null;
    }

    public RWControlGroupBys getElementControlGroupBys() {
    	return null;
    }

    /**
     * Gets visualization settings of this RW unit
     * @return WebVisualizationSettings visualization settings of this unit
     * @throws WebObjectsException
     */
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException 
    {
    	if (visualizationSettings == null)
    	{
    		// Created once, on first use, from the primary format.
    		visualizationSettings = new RWUnitVisualizationSettingsImpl(getFormat());
    	}
    	
    	return visualizationSettings;
    }

    /**
     * Xml sax parser handler for the unit block. For a nested &lt;rwfmt&gt; or &lt;thresholds&gt; element,
     * an additional sub handler is pushed to stack.
     */
    class UnitHandler extends WebAbstractHandler {

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs)
                throws SAXException {

            // Only direct children of the unit element are handled here. Deeper elements are left
            // to the sub handlers pushed here.
            if (depth == 1) {
                if ("rwfmt".equals(localName)) {
                    RWUnitDefImpl.this.handleFormat(parser, attrs);
                } else if ("thresholds".equals(localName)) {
                    RWUnitDefImpl.this.getThresholdsImpl().pushThresholdsHandler(parser);
                } else if ("transactions".equals(localName)) {
                    // the unit's transaction thresholds, read as the "thresholds" element is
                    RWUnitDefImpl.this.getTransactionsImpl().pushTransactionThresholdsHandler(parser, _oiMap);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {
        }

        public UnitHandler(SAXSupport parent, WebObjectInfoImpl dependencyContainerImpl) {
            super(parent, dependencyContainerImpl);
        }
    }
    
    /**
     * Fake unit object to represent default displayed unit in the rw in the UI
     */
    class DummyObjectImpl extends RWObjectImpl {

        DummyObjectImpl() {
            super(RWUnitDefImpl.this);
        }
        
        public Object getValue()
        {
            // The displayed value is "Unit " plus the key, e.g. "Unit K3" for key "K3".
            return RWUnitDefImpl.this.getDisplayValue();
        }
        
        public RWSection getParent() {
            RWSectionDefImpl parentImpl = RWUnitDefImpl.this.getParentImpl();
            // Requires a parent section. The dummy of the parent is cast to RWSection.
            return (RWSection)parentImpl.getDummyUnit();
        }
        
        public String getKey() {
            return RWUnitDefImpl.this.key;
        }
    }
}

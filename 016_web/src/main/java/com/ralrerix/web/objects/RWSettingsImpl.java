/*
 * Holds the options for executing and fetching a document, and turns them into execution and
 * result flag words and into request XML fragments written through a WebXMLBuilder. Setters store
 * raw values. getExecutionFlags, getResultFlags, getExecutionFlagsExtension and
 * getJsonContextDetailFlags work out the values actually sent from the type code, the result
 * filter mode, the export settings and the boolean switches. The unit, slice, control, node and
 * updated-object filters decide which XML blocks the add...ExtendableParams methods write, and
 * whether the request counts as partial data. Partial CSS entries per node key live in a map that
 * is serialized as one nested flat-state string and restored from it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.tasks.DocumentBinaryResultsTask;
import com.ralrerix.webapi.EnumJSONContextDetailFlags;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class RWSettingsImpl implements RWSettings {
	private int type;
	private int resultFlags;
	private int executionFlags;
	private int executionFlagsExtension;
	private int jsonContextDetailFlags;
	/**
	 * Mode 1 falls through the switch in getResultFlags, so by default the stored resultFlags are
	 * returned unchanged.
	 */
	private int resultFilterMode = 1;
	private String[] templatePropertySets;
	private String[] instTemplatePropertySets;
	private boolean saveToInbox;
	private RWExportSettings exportSettings;
	private boolean freshExecution;
	private boolean updateDSCaches;
	private boolean noDelatXML = false;
	private boolean predictiveCaching = false;
	/**
	 * Filter sets start as the shared empty set, and their setters pass through safeSet, so
	 * isPartialData and the XML builders can call isEmpty without a null check.
	 */
	private Set<String> unitsFilter = Collections.emptySet();
	private Set<String> sliceFilter = Collections.emptySet();
	private Map unitsFilterDefnProps = null;
	private Map unitsFilterDataProps = null;
	private Set<String> controlsFilter = Collections.emptySet();
	private Set<String> nodesFilter = Collections.emptySet();
	private WebIServerSession session;
	/**
	 * Maps a node key to a nested flat-state string whose first token is the mcss value and whose
	 * second is the token attribute, as read by addPartialCSSFilterExtendableParams.
	 */
	private Map<String, String> partialCSSInfoMap = null;
	private String executionDelta;
	private SelectorInfo selectorInfo;
	private boolean includeFilterUnits = false;
	private boolean jsonMode;
	private int convertFromVI;

	public boolean isJsonMode() {
		return jsonMode;
	}

	public void setJsonMode(boolean jsonMode) {
		this.jsonMode = jsonMode;
	}

	RWSettingsImpl(WebIServerSession session) {
		this.session = session;
	}

	RWSettingsImpl(int type, WebIServerSession session) {
		this.type = type;
		this.session = session;
	}

	/**
	 * This constructor leaves session null, so addWebServerExtParameter can only be used on such
	 * an instance for type 9.
	 */
	RWSettingsImpl(int type) {
		this.type = type;
	}

	/**
	 * Does nothing when cpy is null. The two property-set arrays get fresh copies, while filter
	 * sets, the CSS map, export settings and selector info are shared by reference between src and
	 * cpy.
	 */
	static void copy(RWSettingsImpl src, RWSettingsImpl cpy) {
		if (cpy != null) {
			cpy.instTemplatePropertySets = copyArray(src.instTemplatePropertySets);
			cpy.templatePropertySets = copyArray(src.templatePropertySets);
			cpy.executionFlags = src.executionFlags;
			cpy.resultFlags = src.resultFlags;
			cpy.executionFlagsExtension = src.executionFlagsExtension;
            cpy.jsonContextDetailFlags = src.jsonContextDetailFlags;
			cpy.type = src.type;
			cpy.saveToInbox = src.saveToInbox;
			cpy.exportSettings = src.exportSettings;
			cpy.resultFilterMode = src.resultFilterMode;
			cpy.updateDSCaches = src.updateDSCaches;
			cpy.unitsFilter = src.unitsFilter;
			cpy.sliceFilter = src.sliceFilter;
			cpy.partialCSSInfoMap = src.partialCSSInfoMap;
			cpy.jsonContextDetailFlags = src.jsonContextDetailFlags;
			cpy.controlsFilter = src.controlsFilter;
			cpy.updatedUnitsFilter = src.updatedUnitsFilter;
			cpy.updatedObjectsFilter = src.updatedObjectsFilter;
			cpy.executionDelta = src.executionDelta;
			cpy.selectorInfo = src.selectorInfo;
			cpy.includeFilterUnits = src.includeFilterUnits;
			cpy.predictiveCaching = src.predictiveCaching;
		}
	}

	/**
	 * Copies element references into a new array of the same length, and null stays null. Setters
	 * use it so that later changes to the caller's array do not reach these settings.
	 */
	static String[] copyArray(String[] obj) {
		String[] cpy;

		if (obj == null) {
			cpy = null;
		} else {
			cpy = new String[obj.length];

			for (int i = 0; i < obj.length; i++) {
				cpy[i] = obj[i];
			}
		}

		return cpy;
	}

	public int getType() {
		return type;
	}

	/**
	 * A result filter mode from 2 to 6 replaces the stored flags with a fixed word. For example,
	 * mode 5 returns 0xA000041 whatever setResultFlags stored, while mode 1 or any other value
	 * returns the stored flags.
	 */
	public int getResultFlags() {
		int answer = resultFlags;
		switch (resultFilterMode) {
		case 2:
		case 3:
			answer = 0x2000000;
			break;
		case 4:
			answer = 0x2000041;
			break;
		case 5:
			answer = 0xA000041;
			break;
		case 6:
			answer = 0x2800041;
			break;
		default:
			break;
		}
		return answer;
	}

	public void setResultFlags(int flags) {
		resultFlags = flags;
	}

	/**
	 * Type 5 is rejected outright. Bits are ORed into the stored executionFlags field, so they
	 * stay set for later calls, while export modes -1, 0, 1 and 3 overwrite the field. Example:
	 * type 3, not inbox, export mode 0 and updateDSCaches false give 0x10000000 | 0x2000 | 0x10000
	 * = 0x10012000.
	 */
	public int getExecutionFlags() {
		if (type == 5) {
			throw new IllegalArgumentException(
					"Should not try to reexecute while still in save mode"); //$NON-NLS-1$
		}

		// Inbox saving takes precedence: for types 1, 3, 4, 8, 9 and 10 it only adds 0x40, and the
		// export branch is skipped even for an export type.
		if(saveToInbox){
			switch(type){
			case 1:
			case 3:
			case 4:
			case 8:
			case 9:
			case 10:
				executionFlags |= 0x40;
				break;
			}
		}
		else if (isExportMode() && exportSettings != null) {
			int mode = exportSettings.getMode();
			switch (mode) {
			case -1:
			case 3:
				executionFlags = getBaseExecutionFlagForExport();
				break;
			case 0:
				executionFlags = getBaseExecutionFlagForExport()
						| 0x2000;
				break;
			case 1:
				executionFlags = 4;
				break;
			// Any export mode other than -1, 0, 1 and 3 throws here.
			default:
				throw new UnsupportedOperationException(
						"Unsupported execution mode set on export settings: "
								+ mode);
			}
		}

		// These three switches apply after either branch, so they also add to a value the export
		// branch just overwrote. Because updateDSCaches defaults to false, 0x10000 is added unless
		// setUpdateDSCaches(true) was called.
		if (freshExecution) {
			executionFlags |= 1;
		}
		if (!updateDSCaches) {
			executionFlags |= 0x10000;
		}
        if (noDelatXML) {
            executionFlags |= 0x100000;
        }
		return executionFlags;
	}

    /**
     * Like getExecutionFlags, this sets bit 1 in the stored field, so the bit persists after
     * setPredictiveCaching(false) until setExecutionFlagsExtension replaces the word.
     */
    public int getExecutionFlagsExtension() {
        if (predictiveCaching) {
            executionFlagsExtension |= 0x1;
        }
        return executionFlagsExtension;
    }

    public void setExecutionFlagsExtension(int execFlagsExtension) {
        this.executionFlagsExtension = execFlagsExtension;
    }

	/**
	 * Maps the document type to the base export word. Types 3, 4, 7, 10 and 18 are accepted and
	 * any other type throws; for example, type 7 gives 0x4000000.
	 */
	private int getBaseExecutionFlagForExport() {
		int answer;

		switch (type) {
		case 3:
			answer = 0x10000000;
			break;
		case 4:
			answer = 0x20000000;
			break;
		case 7:
			answer = 0x4000000;
			break;
		case 10:
			answer = 0x40000000;
			break;
		case 18:
			answer = 8;
			break;
		default:
			throw new UnsupportedOperationException(
					"Incorrect execution mode for export"); //$NON-NLS-1$
		}
		return answer;
	}

	public void setExecutionFlags(int flags) {
		executionFlags = flags;
	}

	public void setTemplatePropertiesFilter(String[] filter) {
		templatePropertySets = copyArray(filter);
	}

	public String[] getTemplatePropertiesFilter() {
		return templatePropertySets;
	}

	public void setInstanceTemplatePropertiesFilter(String[] filter) {
		instTemplatePropertySets = copyArray(filter);
	}

	public String[] getInstanceTemplatePropertiesFilter() {
		return instTemplatePropertySets;
	}

	/**
	 * Expects the instance template filter to have been set, since its length is read first; an
	 * empty filter writes nothing. Otherwise it looks up property group definition 2 and writes
	 * one prs element carrying the set's ID for each name that group knows.
	 */
	public void addTemplateExtendableParams(WebXMLBuilder builder) {
		if (instTemplatePropertySets.length == 0) {
			return;
		}
		
		WebPropertyGroup pg = WebPropertyGroupFactory.getPgDefinition(session,
				2);

		builder.addChild("rw_template_grid_properties"); //$NON-NLS-1$
		{
			builder.addChild("rw_property_group"); //$NON-NLS-1$
			{
				builder.addChild("properties_xml"); //$NON-NLS-1$
				{
					builder.addBoolAttribute("dft", true); //$NON-NLS-1$
					for (int i = 0; i < instTemplatePropertySets.length; ++i) {
						String setName = instTemplatePropertySets[i];
						
						// property sets unknown to the property group are skipped silently
						if (pg.hasItemByName(setName)) {
							WebPropertySet ps = pg.getItemByName(setName);
							builder.addChild("prs"); //$NON-NLS-1$
							builder.addAttribute("did", ps.getID()); //$NON-NLS-1$
							builder.closeElement();
						}
					}
				}
				builder.closeElement();
			}
			builder.closeElement();
		}
		builder.closeElement();
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.objects.RWSettings#setConvertFromVI(int)
	 */
	public void setConvertFromVI(int val) {
		convertFromVI = val;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.objects.RWSettings#getConvertFromVI()
	 */
	public int getConvertFromVI() {
		return convertFromVI;
	}

	public void setResultFilterMode(int mode) {
		resultFilterMode = mode;
	}

	public boolean getSaveToInbox() {
		return saveToInbox;
	}

	public void setSaveToInbox(boolean val) {
		saveToInbox = val;
	}

	public boolean getUpdateDSCaches() {
		return updateDSCaches;
	}

	public void setUpdateDSCaches(boolean val) {
		updateDSCaches = val;
	}

	public int getResultFilterMode() {
		return resultFilterMode;
	}

	public void setExportSettings(RWExportSettings settings) {
		exportSettings = settings;
	}

	public boolean isExportMode() {
		// Types 3, 4, 7 and 10 count as export, and getExecutionFlags consults exportSettings only
		// for these.
		return (type == 10
				|| type == 3
				|| type == 4 || type == 7);
	}

	public boolean getFreshExecution() {
		return freshExecution;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralrerix.web.objects.RWSettings#setFreshExecution(boolean)
	 */
	public void setFreshExecution(boolean val) {
		freshExecution = val;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.RWSettings#isNoDelatXML()
	 */
    public boolean isNoDelatXML () {
        return noDelatXML;
    }

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.RWSettings#setNoDelatXML(boolean)
	 */
    public void setNoDelatXML (boolean noDelatXML) {
        this.noDelatXML = noDelatXML;
    }

    public void setPredictiveCaching(boolean b) {
        predictiveCaching = b;
    }

    public void setUnitsFilter(Set filter) {
        unitsFilter = safeSet(filter);
    }

	public void setSliceFilter(Set filter) {
		sliceFilter = safeSet(filter);
	}

    public void setUnitsFilterProps(Map defnProps, Map dataProps) {
		unitsFilterDefnProps = defnProps;
        unitsFilterDataProps = dataProps;
    }

    public void setControlFilter(Set filter) {
        controlsFilter = safeSet(filter);
    }

    public void setNodesFilter(Set filter) {
        nodesFilter = safeSet(filter);
    }

    public Set<String> getNodesFilter(){
        return nodesFilter;
    }

    /**
     * Empty or null keys are ignored. Because equals compares set contents, any empty set,
     * including the shared one from the default or safeSet, is replaced by a new HashSet before
     * the add.
     */
    public void appendNodesFilter(String nodeKey ){
        if(StringUtils.isNotEmpty(nodeKey)){
            if(nodesFilter == null || nodesFilter.equals(Collections.emptySet())){
                nodesFilter = new HashSet<String>();
            }
            nodesFilter.add(nodeKey);
        }
    }

	public void includeFilterUnits(){
		includeFilterUnits = true;
	}

    /**
     * Turns null into the shared empty set. setUpdatedUnitsFilter and setUpdatedObjectsFilter
     * store their argument as is, which is why the checks on those two fields also test for null.
     */
    private static Set safeSet(Set set) {
        return set != null ? set : (Set)Collections.emptySet();
    }

    private Set<String> updatedUnitsFilter = Collections.emptySet();    //store RWnodekey
    public void setUpdatedUnitsFilter (Set updatedUnitsFilter) {
        this.updatedUnitsFilter = updatedUnitsFilter;
    }

    private Set<MojoRWUpdatedObjectsSettings> updatedObjectsFilter = Collections.emptySet();    //store RWobject
    public void setUpdatedObjectsFilter (Set updatedObjectsFilter) {
        this.updatedObjectsFilter = updatedObjectsFilter;
    }

    /**
     * True when any filter has entries; getJsonContextDetailFlags uses it to add the partial
     * retrieval flag.
     */
    boolean isPartialData() {
        return !unitsFilter.isEmpty()
                || !controlsFilter.isEmpty()
                || !nodesFilter.isEmpty()
                || (updatedUnitsFilter != null && updatedUnitsFilter.size() > 0)
                || (updatedObjectsFilter != null && updatedObjectsFilter.size() > 0);
    }

    public void addUnitsFilterExtendableParams(WebXMLBuilder builder) {
        addUnitsFilterExtendableParams(builder, null);
    }

	/**
	 * Slice keys are copied into a TreeSet so that slice_id elements come out sorted whatever the
	 * set's iteration order; an empty filter writes no element.
	 */
	public void addSliceFilterExtendableParams(WebXMLBuilder builder) {
		if (!sliceFilter.isEmpty()) {
			SortedSet unitKeys = new TreeSet();
			for (String unitKey : sliceFilter) {
				unitKeys.add(unitKey);
			}

			builder.addChild("slice_id_collection"); //$NON-NLS-1$
			{
				for (String unitKey : (SortedSet<String>)unitKeys) {
					builder.addChild("slice_id"); //$NON-NLS-1$
					builder.addText(unitKey);
					builder.closeElement();
				}
			}
			builder.closeElement();
		}
	}

	private void appendFilterSet(WebXMLBuilder builder, String tag, Set<String> filters) {
		if (filters != null && filters.size() > 0) {
			for (String filter : filters) {
				builder.addChild(tag);
				{
					builder.addText(filter);
				}
				builder.closeElement();
			}
		}
	}

	private void appendUpdateObjectsFilter(WebXMLBuilder builder, String tag,
			Set<MojoRWUpdatedObjectsSettings> filters) {
		if (filters != null && filters.size() > 0) {
			for (MojoRWUpdatedObjectsSettings updateObj : filters) {
				builder.addChild(tag);
				{
					builder.addAttribute("tp", updateObj.getType());
					builder.addAttribute("fg", updateObj.getFlag());
					builder.addText(updateObj.getObjectID());
				}
				builder.closeElement();
			}
		}
	}

    /**
     * Unit keys are sorted the same way and handed, together with the definition and data property
     * maps, to DocumentBinaryResultsTask, which writes the target key collection.
     */
    public void addUnitsFilterExtendableParams(WebXMLBuilder builder, RWInstanceImpl instance) {
        if (!unitsFilter.isEmpty()) {
            SortedSet unitKeys = new TreeSet();
            for(String unitKey : unitsFilter){
                unitKeys.add(unitKey);
            }

            DocumentBinaryResultsTask.addSortedTargetKeyCollection(builder, unitKeys, unitsFilterDefnProps, unitsFilterDataProps);
        }


        // update_key_collection is written when any of the four update filters has entries.
        // include_piks is set only after includeFilterUnits was called, and object_id entries are
        // written only in JSON mode.
        if (!controlsFilter.isEmpty() || !nodesFilter.isEmpty()
        		|| (updatedUnitsFilter != null && updatedUnitsFilter.size() > 0)
        		|| (updatedObjectsFilter != null && updatedObjectsFilter.size() > 0) ) {

            builder.addChild("update_key_collection");
            {
				if (includeFilterUnits) {
					builder.addAttribute("include_piks", "1");
				}
                appendFilterSet(builder, "rw_control_key", controlsFilter);
                // Keys from updatedUnitsFilter and nodesFilter both go out as rw_node_key, updated
                // units first, so a key present in both sets is written twice.
                appendFilterSet(builder, "rw_node_key", updatedUnitsFilter);
                appendFilterSet(builder, "rw_node_key", nodesFilter);
                if(jsonMode){
                	appendUpdateObjectsFilter(builder, "object_id", updatedObjectsFilter);
                }
            }
            builder.closeElement();
        }
    }

    /**
     * Type 9 writes nothing. Every other type needs the session to be a WebIServerSessionImpl,
     * since it is cast before delegating.
     */
    public void addWebServerExtParameter(WebXMLBuilder builder) {
    	if (type == 9 ) {
    		return;
    	}

    	((WebIServerSessionImpl) session).addWebServerExtParam(builder);
    }

    /**
     * Type 9 writes nothing; otherwise a graph properties element carrying the given resolution
     * wraps one empty gpp element.
     */
    public void addGraphExtParameter(WebXMLBuilder builder, String dotsPerInch) {
        if (type != 9) {
            builder.addChild("rw_template_graph_properties"); //$NON-NLS-1$
            builder.addAttribute("dots_per_inch", dotsPerInch);
                {
                addMinimalGraphProperties(builder);
            }
            builder.closeElement();
        }
    }

    private void addMinimalGraphProperties(WebXMLBuilder builder) {
        builder.addChild("gpp");
        builder.closeElement();
    }

    /**
     * @deprecated Use setExecutionFlags, due to spelling issues.
     * @param flags
     */
    @Deprecated
    public void setExecitonFlags(int flags) {
    	setExecutionFlags(flags);
    }

    /**
     * Reads the one string that serializePartialCSSInfo wrote at the same position of the outer
     * state. A null string leaves the current map untouched; otherwise a new map is built from
     * alternating key and value tokens of the nested state.
     */
    void restoreParialCSSInfo(FlatStateTokenizer tk){
    	String value = tk.nextStr();
    	if(value == null)return;

    	partialCSSInfoMap = new HashMap<String,String> ();
    	tk = new FlatStateTokenizer(value);
    	while(tk.hasMoreTokens()){
    		partialCSSInfoMap.put(tk.nextStr(), tk.nextStr());
    	}
    }

    /**
     * Writes exactly one string to the outer serializer, null when there is no map, so
     * restoreParialCSSInfo always consumes exactly one token.
     */
    void serializePartialCSSInfo(FlatStateSerializer sr) {
    	if (partialCSSInfoMap == null) {
			sr.addStr(null);
			return;
		}

		FlatStateSerializer innerSr = new FlatStateSerializer();
		for (Map.Entry<String,String> e : partialCSSInfoMap.entrySet()) {
			innerSr.addStr(e.getKey());
			innerSr.addStr(e.getValue());
		}
		sr.addStr(innerSr.getState());
    }

    void addPartialCSSInfo(String nodeKey, String css) {
		if (partialCSSInfoMap == null) {
			partialCSSInfoMap = new HashMap<String, String>();
    	}
		partialCSSInfoMap.put(nodeKey, css);
	}

    void addPartialCSSFilterExtendableParams(WebXMLBuilder builder){
    	// Runs only when the result flags have bit 0x40000. getResultFlags returns fixed words in
    	// filter modes 2 to 6, and none of those words has that bit, so no pcssinfo is written in
    	// those modes. Node keys are sorted for a stable order, and empty mcss or token values are
    	// left out.
    	if((getResultFlags() & 0x40000) > 0 && partialCSSInfoMap != null && partialCSSInfoMap.size() > 0){
    		builder.addChild("pcssinfo");
    		for(String nk : new TreeSet<String>(partialCSSInfoMap.keySet())){
    			builder.addChild("target_info");{
    				builder.addAttribute("nk", nk);
    				String value = partialCSSInfoMap.get(nk);
    				FlatStateTokenizer tk = new FlatStateTokenizer(value);

    				String mcss = tk.nextStr();
    				if(StringUtils.isNotEmpty(mcss)){
    					builder.addAttribute("mcss", mcss);
    				}
    				String token = tk.nextStr();
           			if (StringUtils.isNotEmpty(token)) {
    					builder.addAttribute("token",token);
    				}
    			}
    			builder.closeElement();
    		}
    		builder.closeElement();
    	}
    }

	public String getExecutionDelta() {
		return this.executionDelta;
	}

	public void setExecutionDelta(String json) {
		this.executionDelta = json;
	}

    /**
     * Both accessors go through getSelectorInfo, so reading or writing the previous message ID
     * creates a SelectorInfo if none exists.
     */
    public void setPreviousMessageID(String msgID) {
        getSelectorInfo().setPreviousMessageID(msgID);
    }

    public String getPreviousMessageID() {
        return getSelectorInfo().getPreviousMessageID();
    }

	/**
	 * Drops one node's entry. The map stays even when it becomes empty, and
	 * addPartialCSSFilterExtendableParams then writes nothing for it.
	 */
	void disablePartialCSSForGridGraph(String nodeKey){
		if (partialCSSInfoMap != null && partialCSSInfoMap.containsKey(nodeKey)) {
			partialCSSInfoMap.remove(nodeKey);
		}
	}

	public void clearPartialCSS(){
		partialCSSInfoMap = null;
	}

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.RWSettings#getSelectorInfo()
     */
    public SelectorInfo getSelectorInfo() {
        // Created lazily so callers never receive null, even after setSelectorInfo(null).
        if (this.selectorInfo == null) {
            this.selectorInfo = new SelectorInfo();
        }
        return this.selectorInfo;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.RWSettings#setSelectorInfo(com.ralrerix.web.objects.SelectorInfo)
     */
    public void setSelectorInfo(SelectorInfo info) {
        this.selectorInfo = info;
    }

    public int getJsonContextDetailFlags(){
    	// The partial retrieval bit is ORed into the stored field, so once any filter has had
    	// entries the bit stays set until setJsonContextDetailFlags replaces the word.
    	if( isPartialData() )
    		jsonContextDetailFlags |=  EnumJSONContextDetailFlags.PARTIAL_RETRIEVAL.getValue();

    	return jsonContextDetailFlags;
    }

    public void setJsonContextDetailFlags(int jsonContextDetailFlags){
    	this.jsonContextDetailFlags = jsonContextDetailFlags;
    }

	public Map<String, String> getPartialCSS(){
		return partialCSSInfoMap;
	}

	public void setPartialCSS(Map<String, String> partialCss){
		partialCSSInfoMap = partialCss;
	}
}

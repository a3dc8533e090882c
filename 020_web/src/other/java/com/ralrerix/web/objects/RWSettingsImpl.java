/*
 * Holds the options for an execution request and turns them into execution flags, result flags and
 * XML parameters. getExecutionFlags derives its value from the settings type, inbox saving, export
 * settings, fresh execution and cache refresh, while getResultFlags lets the result filter mode
 * replace the stored flags. The add...Params methods write template property sets, unit, control
 * and node filters and partial CSS info into a WebXMLBuilder. The partial CSS map also round-trips
 * through flat state strings. Selector info is created lazily on first access.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.rw.RWExportSettings;
import com.ralrerix.web.tasks.DocumentBinaryResultsTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class RWSettingsImpl implements RWSettings {
    // Filter mode
    private int resultFilterMode = 1;

	/**
	 * The setters store copies made by copyArray, but the getters hand back the stored arrays
	 * themselves.
	 */
	private String []templatePropertySets;
    private String []instTemplatePropertySets;
    private int type;
    private int resultFlags;
    private int executionFlags;
    private boolean saveToInbox;
    private RWExportSettings exportSettings;
    private boolean freshExecution;
    
    /**
     * The filters start as empty sets and safeSet turns null into an empty set, so isPartialData
     * and addUnitsFilterExtendableParams can call isEmpty and iterate without null checks.
     */
    private Set<String> unitsFilter = Collections.<String>emptySet();
    private Set<String> controlsFilter = Collections.<String>emptySet();
    private Set<String> nodesFilter = Collections.<String>emptySet();
    private boolean updateDSCaches;
    /**
     * Only the constructors taking a session assign this; the type-only constructor leaves it
     * null, and addTemplateExtendableParams and addWebServerExtParameter read it.
     */
    private WebIServerSession session;
    /**
     * Maps a grid or graph node key to a flat-state string holding the mcss value and then the
     * token; null is serialized as a null string, whereas an empty map is serialized as an empty
     * nested state.
     */
    private Map<String, String> partialCSSInfoMap = null;
    private String executionDelta;
    private SelectorInfo selectorInfo;
    /**
     * Set only by includeFilterUnits; it adds include_piks="1" to the update key collection.
     */
    private boolean includeFilterUnits = false;

    RWSettingsImpl(WebIServerSession session) {
        this.session = session;
    }

    RWSettingsImpl(int type, WebIServerSession session)
    {
        this.type = type;
        this.session = session;
    }

    RWSettingsImpl(int type)
    {
        this.type = type;
    }
  
    /**
     * A null dest is ignored; only the two property arrays are duplicated, while the export
     * settings, units filter, partial CSS map and selector info are shared with src.
     */
    static void copy(RWSettingsImpl src, RWSettingsImpl dest)
    {
        if (dest != null)
        {
            dest.instTemplatePropertySets = copyArray(src.instTemplatePropertySets);
            dest.templatePropertySets = copyArray(src.templatePropertySets);
            dest.executionFlags = src.executionFlags;
            dest.resultFlags = src.resultFlags;
            dest.type = src.type;
            dest.saveToInbox = src.saveToInbox;
            dest.exportSettings = src.exportSettings;
            dest.resultFilterMode = src.resultFilterMode;
            dest.updateDSCaches = src.updateDSCaches;
            dest.unitsFilter = src.unitsFilter;
            dest.partialCSSInfoMap = src.partialCSSInfoMap;
            dest.executionDelta = src.executionDelta;
            dest.selectorInfo = src.selectorInfo;
            dest.includeFilterUnits = src.includeFilterUnits;
        }
    }

    /**
     * Shallow copy of the array; the strings themselves are shared, null gives null and a
     * zero-length array gives a new zero-length array.
     */
    static String[] copyArray(String[] prop)
    {
        if (prop != null)
        {
            String[] aryCopy = new String[prop.length];
            for (int iSet = 0; iSet < prop.length; ++iSet) {
                aryCopy[iSet] = prop[iSet];
            }
            return aryCopy;
            
        }
        return null;
    }



	public int getType() {
		return type;
	}


	/**
	 * Filter mode 1, the default, and any mode not listed return the stored flags; modes 2 to 6
	 * return a fixed value instead, so with mode 4 the result is 0x02000041 even after
	 * setResultFlags(0).
	 */
	public int getResultFlags()
	{
		int currentResultFlagSetting = resultFlags;
		
		// the filter mode overrides the stored result flags
		int iFilterMode = this.resultFilterMode;
		if (iFilterMode == 2) 
		    currentResultFlagSetting = 0x02000000;
		
		else if (iFilterMode == 3) 
		    currentResultFlagSetting = 0x02000000; 

		else if (iFilterMode == 4)  
		    currentResultFlagSetting = 0x02000041;

		else if (iFilterMode == 5) 
		    currentResultFlagSetting = 0x0A000041;

		else if (iFilterMode == 6) 
		    currentResultFlagSetting = 0x02800041;

		return currentResultFlagSetting;
	}
	public void setResultFlags(int resultFlags) {
		this.resultFlags = resultFlags;
	}

	public int getExecutionFlags() {
        // Type 5 is refused before any flag is derived.
        if ( type == 5 ) {
            throw new IllegalArgumentException("Should not try to reexecute while still in save mode");
        } else if ( saveToInbox ) {
            // if we are trying to save to Inbox, we should run in save mode
            switch (type) {
            // Only these five types gain 0x40; because the branches are chained, saving to the
            // inbox also skips the export branch for every type.
            case 1:
            case 3:
            case 4:
            case 8:
            case 9:
            	// must override to save mode
                executionFlags |= 0x40;
                break;
            default:
                break;
            }
        } else if ( isExportMode() && exportSettings != null ) {
            // Modes -1 and 3 take the type's base export flag, mode 0 adds 0x2000 to it, mode 1
            // uses 4 whatever the type, and other modes throw; these assignments replace any bits
            // set earlier.
            int iMode = exportSettings.getMode();
            switch ( iMode ) {
            case -1:
            case 3:
                executionFlags = getBaseExecutionFlagForExport();
                break;
            case 0:
            	executionFlags = getBaseExecutionFlagForExport() | 0x2000;
            	break;
            case 1:
                executionFlags = 4;
                break;
            default:
                throw new UnsupportedOperationException("Unsupported execution mode set on export settings: " + iMode);
            }
        }
               
        // force a fresh execution if flag is set
        if ( freshExecution)
        	executionFlags |= 1;
		
        // Example: type 3, export mode 0, fresh execution on and cache refresh off gives
        // 0x10000000 | 0x2000 = 0x10002000, then | 1 and | 0x10000 = 0x10012001.
        if( !updateDSCaches ) // if false, then we don't update the caches during this execution
        {
            executionFlags |= 0x10000;
        }        

        // The bits are ORed into the field itself, so they remain for later calls unless
        // setExecutionFlags or an export branch assigns the field again.
        return executionFlags;
    }

    /**
     * Only types 3, 4 and 7, the same set isExportMode accepts, have a base flag; other types
     * throw.
     */
    private int getBaseExecutionFlagForExport() {
        switch ( type ) {
        case 3:
            return 268435456;
        case 4:
           return 536870912;
        case 7:
            return 67108864;
        default:
            throw new UnsupportedOperationException("Incorrect execution mode for export");
        }
    }
    
    public void setExecutionFlags(int executionFlags) {
        this.executionFlags = executionFlags;
    }

	public void setTemplatePropertiesFilter(String[] templatePropertyFilter){
		templatePropertySets = copyArray(templatePropertyFilter);
	}

	public String[] getTemplatePropertiesFilter(){
		return templatePropertySets;
	}
	
	public void setInstanceTemplatePropertiesFilter(String[] instTemplatePropertyFilter){
		instTemplatePropertySets = copyArray(instTemplatePropertyFilter);
	}
	
	public String[] getInstanceTemplatePropertiesFilter(){
		return instTemplatePropertySets;
	}

	/**
	 * An empty selection writes nothing; otherwise it opens three nested elements and adds one prs
	 * entry per selected name found in property group definition 2 for the session.
	 */
	public void addTemplateExtendableParams(WebXMLBuilder wxb){
		
		// Bail out if no property was selected
		if (instTemplatePropertySets.length == 0)
			return;

		WebPropertyGroup templateProps = WebPropertyGroupFactory.getPgDefinition(
                session, 
				2);
		wxb.addChild("rw_template_grid_properties");
		wxb.addChild("rw_property_group");
		wxb.addChild("properties_xml");

		// The attribute lands on properties_xml, the element opened last.
		wxb.addBoolAttribute("dft", true);

		// add a property set entry for each selected set known to the group definition
		for (int iSet = 0; iSet < instTemplatePropertySets.length; ++iSet) {

			String propSetName = instTemplatePropertySets[iSet];
			// Names the group definition does not know are skipped without error.
			if (templateProps.hasItemByName(propSetName)) {
				WebPropertySet propSet = templateProps
						.getItemByName(instTemplatePropertySets[iSet]);
				wxb.addChild("prs");
				wxb.addAttribute("did", propSet.getID());
				wxb.closeElement(); 
			}
		}		
		// Closes properties_xml, rw_property_group and rw_template_grid_properties, matching the
		// three addChild calls.
		wxb.closeElement();
		wxb.closeElement();
		wxb.closeElement();
	}

	public void setResultFilterMode(int mode)
	{
		resultFilterMode = mode;
	}
	
	public boolean getSaveToInbox()
	{
		return saveToInbox;
	}

	public void setSaveToInbox(boolean value)
	{
		saveToInbox = value;
	}
	
	public boolean getUpdateDSCaches()
	{
		return updateDSCaches;
	}
	
	public void setUpdateDSCaches(boolean value)
	{
		updateDSCaches = value;
	}
	
	public int getResultFilterMode()
	{
		return resultFilterMode;		
	}

    public void setExportSettings(RWExportSettings value) {
        this.exportSettings = value;
    }

    public boolean isExportMode() {
		return ( type == 3 
				|| type == 4 
				|| type == 7);
    }

	public boolean getFreshExecution() {
		return freshExecution;
	}
	public void setFreshExecution(boolean freshExecution) {
		this.freshExecution = freshExecution;
	}

	public void setUnitsFilter(Set units) {
        unitsFilter = safeSet(units);
    }
	
	public void setControlFilter(Set controls) {
	    controlsFilter = safeSet(controls);
	}
	
	public void setNodesFilter(Set nodes) {
	    nodesFilter = safeSet(nodes);
	}
	
	public void includeFilterUnits() {
	    this.includeFilterUnits = true;
	}
	
	private static Set safeSet(Set set) {
	    return set != null ? set : Collections.emptySet();
	}
	
	/**
	 * True when any of the three filters holds at least one key.
	 */
	boolean isPartialData() {
	    return !unitsFilter.isEmpty() || !controlsFilter.isEmpty() || !nodesFilter.isEmpty();
	}

	public void addUnitsFilterExtendableParams(WebXMLBuilder wxb) {
	    this.addUnitsFilterExtendableParams(wxb, null);		
	}
	public void addUnitsFilterExtendableParams(WebXMLBuilder wxb, RWInstanceImpl rwi)
    {
        if (!unitsFilter.isEmpty()) {
        	// Copying into a TreeSet writes the unit keys in natural string order whatever the
        	// source set's order, so {"b","a"} is written as a then b.
        	SortedSet<String> target = new TreeSet<String>();
            for(String pik: unitsFilter) {
                target.add(pik);
            }
          
    		DocumentBinaryResultsTask.addSortedTargetKeyCollection(wxb, target);
        }
        
        // Control keys and node keys share one update_key_collection element, with all control
        // keys written before the node keys.
        if (!controlsFilter.isEmpty() || !nodesFilter.isEmpty()) {

	    	wxb.addChild("update_key_collection");
	    	if(includeFilterUnits) {
	    		wxb.addAttribute("include_piks", "1");
	    	}

    		for(String controlkey: controlsFilter) {
	    		wxb.addChild("rw_control_key");
                wxb.addText(controlkey);
	    		wxb.closeElement();
	    	}
	    	for(String nodekey: nodesFilter) {
	    	    wxb.addChild("rw_node_key");
	    	    wxb.addText(nodekey);
	    	    wxb.closeElement();
	    	}
	    	wxb.closeElement();
        }
    }

    public void addWebServerExtParameter(WebXMLBuilder wxb) {
        // Type 9 gets no web server parameter; the same type is excluded in addGraphExtParameter.
        if (type != 9)
            ((WebIServerSessionImpl)session).addWebServerExtParam(wxb);
    }

    public void addGraphExtParameter(WebXMLBuilder wxb, String dotsPerInch) {
        if (type != 9) {
	        wxb.addChild("rw_template_graph_properties");
	        wxb.addAttribute("dots_per_inch", dotsPerInch);
	        addMinimalGraphProperties(wxb);
	        wxb.closeElement();
        }
    }

    private void addMinimalGraphProperties(WebXMLBuilder wxb) {
        wxb.addChild("gpp");
        wxb.closeElement();        
    }

    public void setExecitonFlags(int executionFlags) {
        setExecutionFlags(executionFlags);        
    }

	/**
	 * restore partial css info from flat state
	 */
	void restoreParialCSSInfo(FlatStateTokenizer st) 
	{
		// A null string leaves the current map untouched; otherwise the map is replaced by the
		// pairs read back.
		String sCssInfo = st.nextStr();
		
		if (sCssInfo == null)
		    return;
		
		partialCSSInfoMap = new HashMap<String, String>();
		FlatStateTokenizer cssInfoTokenizer = new FlatStateTokenizer(sCssInfo);
		
		// Tokens are read in key then value pairs, the order serializePartialCSSInfo writes them.
		while (cssInfoTokenizer.hasMoreTokens()) {
			String gridgraphKey = cssInfoTokenizer.nextStr();
			String cssInfo = cssInfoTokenizer.nextStr();
            partialCSSInfoMap.put(gridgraphKey, cssInfo);
		}	
	}
	
	/**
	 * serialize partial css info into flat state
	 */
	void serializePartialCSSInfo(FlatStateSerializer pkg) 
	{
		if (partialCSSInfoMap == null)
		{
			pkg.addStr(null);
			return;			
		}

		// A nested serializer packs the whole map into one string, matching the single nextStr
		// that restoreParialCSSInfo reads first; pair order follows HashMap iteration.
		FlatStateSerializer fss = new FlatStateSerializer();
		
		for (Map.Entry<String, String> entry : partialCSSInfoMap.entrySet()) {
			fss.addStr(entry.getKey());
		    fss.addStr(entry.getValue());
		}
		pkg.addStr(fss.getState());		
	}
	
	void addPartialCSSInfo(String gridgraphKey, String cssInfo)
	{
		if (partialCSSInfoMap == null)
		    partialCSSInfoMap = new HashMap<String, String>();
		
		// An existing entry for the same key is overwritten.
		partialCSSInfoMap.put(gridgraphKey, cssInfo);
	}
	
	void addPartialCSSFilterExtendableParams(WebXMLBuilder wxb)
	{
		// None of the fixed values for filter modes 2 to 6 contains 0x40000, so this block runs
		// only when the stored result flags are in use and include that bit.
		if ((getResultFlags() & 0x40000) > 0 && partialCSSInfoMap != null && partialCSSInfoMap.size() > 0)
		{
			wxb.addChild("pcssinfo");
			
			for (String gridgraphKey : partialCSSInfoMap.keySet()) {

				wxb.addChild("target_info");

				wxb.addAttribute("nk", gridgraphKey);
				
				// the stored info holds the mcss value followed by the token
				FlatStateTokenizer cssInfoTokenizer = new FlatStateTokenizer(partialCSSInfoMap.get(gridgraphKey));
				String strMdx = cssInfoTokenizer.nextStr();
				// A null or empty mcss value or token leaves that attribute off.
				if (StringUtils.isNotEmpty(strMdx)) 
					wxb.addAttribute("mcss", strMdx);
				
				String strToken = cssInfoTokenizer.nextStr();
				if (StringUtils.isNotEmpty(strToken)) 
					wxb.addAttribute("token", strToken);
				
				wxb.closeElement();
			}
			
			wxb.closeElement();
		}
	}

	public String getExecutionDelta() {
		return executionDelta;
	}

	public void setExecutionDelta(String executionDelta) {
		this.executionDelta = executionDelta;
	}

	public void setPreviousMessageID(String strPrevousMsgID){
		// Goes through getSelectorInfo so a selector info object exists before the ID is stored.
		getSelectorInfo().setPreviousMessageID(strPrevousMsgID);
	}
	
	public String getPreviousMessageID(){
		return getSelectorInfo().getPreviousMessageID();
	}

	void disablePartialCSSForGridGraph(String gridGraphDocumentNodeKey) 
	{
		
		// The entry is removed but the map is kept even when it becomes empty, so it still
		// serializes as a non-null state.
		if (partialCSSInfoMap != null && partialCSSInfoMap.containsKey(gridGraphDocumentNodeKey))
		    partialCSSInfoMap.remove(gridGraphDocumentNodeKey);

	}

    public void clearPartialCSS() {
    	// Null rather than an empty map, so serialization writes a null string and
    	// addPartialCSSFilterExtendableParams writes nothing.
    	partialCSSInfoMap = null;
    }

	public SelectorInfo getSelectorInfo() {
		// Checked on every call, so after setSelectorInfo(null) the next access creates a fresh
		// instance.
		if(selectorInfo == null)
			selectorInfo = new SelectorInfo();
		return selectorInfo;
	}

	public void setSelectorInfo(SelectorInfo selInfo) {
		this.selectorInfo = selInfo;
	}
}

package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;

import org.xml.sax.SAXException;

/**
 * Selector control state: show-all flag, "all" alias, auto-sync mode, current element selection,
 * unset status and count, and target type. Each public setter that changes client-visible state
 * also emits a delta.
 */
abstract class RWSelectorControlImpl extends RWControlImpl
		implements RWSelectorControl {
	private boolean showAllFlag;

	private String allAlias;
	
	/**
	 * Defaults to 2 until a "current_element_status" tag or setAutoSyncMode replaces it.
	 */
	private int autoSyncMode = 2;

	/**
	 * Stays null until first read or until an <es> tag is parsed; buildTypeSpecific writes <es>
	 * only when this is non-null.
	 */
	private RWGroupByElementsImpl curElements;

	/**
	 * Both unset fields start at 1 and are overwritten from the "sus" and "suc" tags while
	 * parsing.
	 */
	private int unsetStatus = 1;
	private int unsetCount = 1;
	
	/**
	 * Stays 0 unless a "rwtg_datasets" tag is parsed, which sets it to 1.
	 */
	private int targetType = 0;

	RWSelectorControlImpl(int childID, String name, RWUnitDefImpl embedding) {
		super(childID, name, embedding);
	}

    /**
     * Return an RWGroupByElements of the user-selected values for this control's
     * current selection. The collection is created on first access.
     * 
     * @return an RWGroupByElements of the user-selected values for this control's
     *         current selection
     */
    public RWGroupByElements getCurrentElements() {
    	return getCurrentElementsImpl();
    }
    
	/**
	 * Lazily creates the collection, so callers never get null, but once created an empty <es>
	 * element is serialized.
	 */
	RWGroupByElementsImpl getCurrentElementsImpl() {
		if(curElements==null)
			curElements = new RWGroupByElementsImpl();
		
		return curElements;
	}

    public void setTargetType(int type) {
        this.targetType = type;
    }
    
    public int getTargetType() {
    	return this.targetType;
    }

    public int getAutoSyncMode() {
		return autoSyncMode;
	}

	/**
	 * Sets the auto-sync mode of this control and fires off an element status delta.
	 * 
	 * @param mode the new auto-sync mode
	 */
	public void setAutoSyncMode(int mode) {
		// The delta is fired even when the mode is unchanged, unlike setShowAll and setAllAlias.
		autoSyncMode = mode;
        
        // fire off a property delta
        RWDelta delta = startDelta(82);
        delta.addValueTag("element_status",autoSyncMode);
        delta.endDelta();

	}
    
	/**
	 * Returns a new, detached collection; it does not replace or touch the current selection.
	 */
	public RWGroupByElements createElements(){
		RWGroupByElementsImpl groupByElements = new RWGroupByElementsImpl();
		return groupByElements;
	}

	void onSetMultiSelect(boolean inbMultiSelect)
	{
		onSetMultiSelect(inbMultiSelect, false);
	}
	/**
	 * Trims the current selection to its first element when multi-select is turned off. With
	 * withName the delta value becomes "id;displayName", for example "h1;Q1". Turning multi-select
	 * on, or having no selection, emits nothing.
	 */
	void onSetMultiSelect(boolean inbMultiSelect, boolean withName)
	{
		// when switching to single-select, only the first current selection is kept
		if (inbMultiSelect == false && curElements != null)
		{
			// Remove all but the first one
			for (int i = curElements.size()-1; i >= 1; i--)
			{
				curElements.remove(i);
			}
			
			// fabricate a delta assigning the remaining element, if any
			if(curElements.size() > 0)
			{
				RWDelta delta = startDelta(63);
				delta.addChild("element_ids_collection");
				RWGroupByElement firstElemWID = curElements.get(0);
				String sElem = firstElemWID.getID();
				if(withName)
					sElem += ";" + firstElemWID.getDisplayName();
				
				delta.addValueTag("element_id", sElem);
				delta.closeElement();
				delta.endDelta();
			}
		}
	}
	
	public boolean isShowAll() {
		return showAllFlag;
	}
	
	public void setShowAll(boolean b) {
		if ( b != showAllFlag) { // avoid a delta when the value is unchanged
			showAllFlag = b;
			// fire off a property delta
			RWDelta delta = startDelta(78);
			delta.addValueTag("show_all",showAllFlag);
			delta.endDelta();
		}
	}

	String getAllAlias() {
		return allAlias;
	}
	
	void setAllAlias(String s) {
		// Uses a null-aware comparison, so switching from null to "" still counts as a change and
		// fires a delta.
		if (StringUtils.isNotEqual(allAlias, s)) { // update when a different value is provided; could be set to emptystring

	        allAlias = s; 

            // fire off a property delta
            RWDelta delta = startDelta(81);
            delta.addValueTag("rw_all_alias",s);
            delta.endDelta();

		}
	}

	/**
	 * Both factories build the same object type, so a dummy unit is an ordinary selector control
	 * object.
	 */
	RWObjectImpl newObject(RWControlDefImpl ctlDefinition)
	{
		return new RWSelectorControlObjectImpl(ctlDefinition);
	}

	RWUnitImpl newDummyUnit(RWControlDefImpl ctlDefinition)
	{
		return new RWSelectorControlObjectImpl(ctlDefinition);
	}

	/**
	 * The current element selection is not copied, so the copy starts with none until first read.
	 */
	void copyContent(RWControlImpl toCopy)
	{
		super.copyContent(toCopy);
		showAllFlag = ((RWSelectorControlImpl)toCopy).showAllFlag;
		allAlias = ((RWSelectorControlImpl)toCopy).allAlias;
		autoSyncMode = ((RWSelectorControlImpl)toCopy).autoSyncMode;
		unsetCount = ((RWSelectorControlImpl)toCopy).unsetCount;
		unsetStatus = ((RWSelectorControlImpl)toCopy).unsetStatus;
		targetType = ((RWSelectorControlImpl)toCopy).targetType;
	}

	///////////////////////
	// TW layer

	void populateAddDelta(RWDelta delta)
	{
		super.populateAddDelta(delta);

		delta.addValueTag("show_all",showAllFlag);
	}

	/**
	 * Only "sa" and "aals" are read directly here; a missing "aals" leaves the alias null. The
	 * "iatu" flag goes through setUnset.
	 */
	void handleTag(String tagName, AttributesXt attribs, WebObjectInfoImpl objInfo) throws SAXException 
	{
		showAllFlag = attribs.getBoolValue("sa",false);
		allAlias = attribs.getStrValue("aals",null);
		setUnset(attribs.getBoolValue("iatu", false));
	}

	// strictly for handling the handling of the current element set
	
	void handleBody(SAXSupport handler, String tagName, AttributesXt attributes, WebObjectInfoImpl objInfo) throws SAXException
	{
		new SelectorCtlHandler(handler, objInfo);
	}
	
    /**
     * Create an interior handler which sets state just for the child objects
     * of the control i.e. the <es> tag, the current element status, the unset
     * status and count and the dataset target tag
     *
     */
    class SelectorCtlHandler extends RwctlHandler
    {
        SelectorCtlHandler(SAXSupport parent, WebObjectInfoImpl objInfo) 
        {
            super(parent,objInfo);
        }

        public void doStartElement(String nameUri, 
                                   String localName, 
                                   String qname, 
                                   AttributesXt attr) throws SAXException 
        {
            // Only an <es> directly under the control replaces the selection. Deeper <es> tags
            // fall through to the base handler.
            if(depth == 1 && "es".equals(localName))
            {
                curElements = new RWGroupByElementsImpl();
                curElements.handleCtlElements(parser, _oiMap);
            }
            else
            {
                super.doStartElement(nameUri, localName, qname, attr);
            }
        }

        protected void doEndElement(String nameUri, String localName, String qname) throws SAXException
        {
            if (depth == 1)
            {
                // An empty status text is ignored, so it does not cause a parse error; a
                // non-numeric text throws NumberFormatException.
                if ("current_element_status".equals(localName) && getText().length() > 0)
                {
                    autoSyncMode = Integer.parseInt(getText());
                    // Returns early, so the base handler never sees this tag; the other tags below
                    // still reach it.
                    return;
                }
                // Unlike the status tag, empty text here throws NumberFormatException.
                if ("sus".equals(localName))
                {
                    unsetStatus = Integer.parseInt(getText());
                }
                if ("suc".equals(localName))
                {
                    unsetCount = Integer.parseInt(getText());
                }
                if ("rwtg_datasets".equals(localName))
                {
					targetType = 1;
                }
            }
            super.doEndElement(nameUri, localName, qname);
        }            
    }

	void buildStateAttributes(WebXMLBuilder state) throws XMLBuilderException {
		super.buildStateAttributes(state);
		
		state.addBoolAttribute("sa", showAllFlag);
		// A null alias is passed through as is; how the builder treats null is decided there.
		state.addAttribute("aals", allAlias);
	}
    
	void buildTypeSpecific(WebXMLBuilder state, WebObjectInfoImpl wii, int mode)
	{
		super.buildTypeSpecific(state, wii, mode);
		// build the <es> state - if available

        if (curElements != null)
        {
            state.addChild("es");
            int cnt = curElements.size();
            for (int i=0; i < cnt; i++)
            {
                RWGroupByElementImpl elem = (RWGroupByElementImpl)curElements.get(i);
                elem.buildStateBody(state, mode);
            }
            state.closeElement();
        }
        
        // add the current auto-sync mode
        
        state.addValueTag("current_element_status",autoSyncMode);
	}

	public int getUnsetCount() {
		return unsetCount;
	}
	
	void setUnsetCountImpl(int cnt) {
		unsetCount = cnt;
	}
	
	public int getUnsetStatus() {
		return unsetStatus;
	}
	
	void setUnsetStatusImpl(int status) {
		unsetStatus = status;
	}

    /**
     * Sets the unset status and count of this control and fires off an unset delta.
     * 
     * @param statusVal the unset status
     * @param unsetCount the unset count; a negative value is not encoded on the delta
     */
    public void setUnsetStatus(int statusVal, int unsetCount) {
    	// Both fields are stored before the delta is built, so the delta always carries the new
    	// values.
    	this.unsetStatus = statusVal;
    	this.unsetCount = unsetCount;
    	RWDelta delta = startDelta(96);
    	// encode the unset values on this delta - both status and the # of items selected/unselected
    	setUnsetStatusOnDelta(delta, unsetStatus, unsetCount);
    }

    /**
     * This call also ends the delta, so callers must not add to it or end it afterwards.
     */
    static void setUnsetStatusOnDelta(RWDelta delta, int unsetStatusVal, int unsetCountVal) {
        delta.addValueTag("sus", unsetStatusVal);
        // A negative count means "not known", so the "suc" tag is left out and only the status is
        // sent.
        if(unsetCountVal >= 0) {
            // only add the token if greater than -1
            delta.addValueTag("suc", unsetCountVal);
        }
        delta.endDelta();
    }
}

/*
 * Keeps a selector control's selection state: the selected group-by elements, the show-all flag
 * and its alias, an auto-sync mode, and an unset status and count. Setters record changes by
 * starting a delta with a numeric code, adding value tags and ending it. Parsing runs in two
 * stages: handleTag reads attributes, then handleBody installs SelectorCtlHandler, which rebuilds
 * the element list from an "es" child and reads status values from body tags. buildStateAttributes
 * and buildTypeSpecific write the same state back. copyContent copies the flags, alias, sync mode
 * and unset values, but not the element list or sduc.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;

import org.xml.sax.SAXException;

abstract class RWSelectorControlImpl extends RWControlImpl implements
		RWSelectorControl {

	protected RWGroupByElementsImpl curElements;

	private boolean showAllFlag;
	private String allAlias;
	private boolean sduc = false;
	
	RWSelectorControlImpl(int type, String key, RWUnitDefImpl def) {
		super(type, key, def);
		// The field is assigned directly, so constructing a control sends no delta, unlike
		// setAutoSyncMode.
		autoSyncMode = 2;
	}

	
	/**
	 * Gets the group by elements (pairs of Group By unit ID and Element ID)
	 * are current selected by the control.
	 * @see com.ralrerix.web.objects.rw.RWGroupByElements
	 * @return the group by elements that are selected by the control, which comprised
	 * of pairs of Group By unit ID and Element ID
	 */	
	public RWGroupByElements getCurrentElements() {
		return getCurrentElementsImpl();
	}
	
	RWGroupByElementsImpl getCurrentElementsImpl() {
		// Lazy creation means callers never get null, but afterwards buildTypeSpecific writes an
		// "es" element even if the list stays empty.
		if(curElements == null)
			curElements = new RWGroupByElementsImpl();
		return curElements;
	}

	private int autoSyncMode;

	public int getAutoSyncMode() {
		return autoSyncMode;
	}
		
	public void setAutoSyncMode(int autoSyncMode) {
		this.autoSyncMode = autoSyncMode;
		// The delta is sent on every call, even when the mode is unchanged.
		RWDelta delta = startDelta(82);
		delta.addValueTag("element_status", this.autoSyncMode);
		delta.endDelta();
	}
	
	/**
	 * Create a new RWGroupByElements object belong to this control.
	 */
	public RWGroupByElements createElements() {
		// The new list is returned without being stored in curElements, so it does not change the
		// current selection.
		return new RWGroupByElementsImpl();
	}

	void onSetMultiSelect(boolean isMultiSelect) {
		onSetMultiSelect(isMultiSelect, false);
	}
	
	void onSetMultiSelect(boolean isMultiSelect, boolean withDisplayName) {
		if(!isMultiSelect && null != curElements) {
			// Leaving multi-select keeps only the first element. Removal runs from the end down to
			// index 1 so that earlier indices do not shift; with size 3 it removes index 2, then
			// index 1.
			for (int i = curElements.size() - 1; i >= 1; i--){
				curElements.remove(i);
			}
			if(curElements.size() > 0){
				RWDelta delta = startDelta(63);
				delta.addChild("element_ids_collection");
				RWGroupByElement ge = curElements.get(0);
				String geID = ge.getID();
				// With display names the id is sent as "id;name".
				if(withDisplayName)
					geID = geID + ";" + ge.getDisplayName();
				delta.addValueTag("element_id", geID);
				delta.closeElement();
				delta.endDelta();				
			}
		}
	}

	public boolean isShowAll() {
		return showAllFlag;
	}

	public void setShowAll(boolean isShowAll) {
		// A delta is recorded only when the value actually changes.
		if (isShowAll != showAllFlag) {
			showAllFlag = isShowAll;
			RWDelta delta = startDelta(78);
			delta.addValueTag("show_all", showAllFlag);
			delta.endDelta();
		}
	}

	String getAllAlias() {
		return allAlias;
	}

	void setAllAlias(String allAlias) {
		if (StringUtils.isNotEqual(this.allAlias, allAlias)) {
			this.allAlias = allAlias;
			RWDelta delta = startDelta(81);
			delta.addValueTag("rw_all_alias", allAlias);
			delta.endDelta();
		}
	}

	public boolean getSduc() {
		return sduc;
	}
	
	RWObjectImpl newObject(RWControlDefImpl def) {
		return new RWSelectorControlObjectImpl(def);
	}

	RWUnitImpl newDummyUnit(RWControlDefImpl def) {
		return new RWSelectorControlObjectImpl(def);
	}

	void copyContent(RWControlImpl other) {
		super.copyContent(other);
		RWSelectorControlImpl sel = (RWSelectorControlImpl) other;
		showAllFlag = sel.showAllFlag;
		allAlias = sel.allAlias;
		autoSyncMode = sel.autoSyncMode;
	
		unsetCount = sel.unsetCount;
		unsetStatus = sel.unsetStatus;
	}

	void populateAddDelta(RWDelta delta) {
		super.populateAddDelta(delta);
		delta.addValueTag("show_all", showAllFlag);
	}

	void handleTag(String localName, AttributesXt a, WebObjectInfoImpl info)
			throws SAXException {
		super.handleTag(localName, a, info);
		// Missing attributes reset the fields to their defaults (false, null), so each parse
		// replaces the earlier state rather than merging with it.
		showAllFlag = a.getBoolValue("sa", false);
		allAlias = a.getStrValue("aals", null);
		sduc = a.getBoolValue("sduc", false);
		setTargetType(a.getIntValue("is_target_dataset", 0));
		setUnset(a.getBoolValue("iatu", false));
	}

	void handleBody(SAXSupport parser, String localName, AttributesXt a,
			WebObjectInfoImpl info) throws SAXException {
		// The handler is created only for its effect on the parser; the reference is not kept.
		new SelectorCtlHandler(parser, info);
	}

	void buildStateAttributes(WebXMLBuilder builder) throws XMLBuilderException {
		super.buildStateAttributes(builder);
		builder.addBoolAttribute("sa", showAllFlag);
		builder.addAttribute("aals", allAlias);
	}

	void buildTypeSpecific(WebXMLBuilder builder, WebObjectInfoImpl valueCtx,
			int scope) {
		super.buildTypeSpecific(builder, valueCtx, scope);
		if (curElements != null) {
			builder.addChild("es");
			int size = curElements.size();
			for (int i = 0; i < size; i++) {
				RWGroupByElementImpl ge = (RWGroupByElementImpl) curElements
						.get(i);
				ge.buildStateBody(builder, scope);
			}
			builder.closeElement();
		}
		// This tag is read back by SelectorCtlHandler.doEndElement.
		builder.addValueTag("current_element_status", autoSyncMode);
	}

	class SelectorCtlHandler extends RwctlHandler {
		SelectorCtlHandler(SAXSupport parser, WebObjectInfoImpl valueCtx) {
			super(parser, valueCtx);
		}

		public void doStartElement(String uri, String localName,
				String qName, AttributesXt a) throws SAXException {
			// Only direct children of the control body are matched, so a nested "es" reaches the
			// superclass handler.
			if (depth == 1 && "es".equals(localName)) {
				curElements = new RWGroupByElementsImpl();
				curElements.handleCtlElements(parser, _oiMap);
			} else
				super.doStartElement(uri, localName, qName, a);
		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {
			if (depth == 1) {
				// Empty text leaves autoSyncMode unchanged and passes the tag to the superclass. A
				// parsed value returns early and skips super.
				if ("current_element_status".equals(localName)
						&& getText().length() > 0) {
					autoSyncMode = Integer.parseInt(getText());
					return;
				} else if ("sus".equals(localName)) {
					// Integer.parseInt throws NumberFormatException on empty or non-numeric text
					// in "sus" or "suc".
					unsetStatus = Integer.parseInt(getText());
				}
				if ("suc".equals(localName)) {
					unsetCount = Integer.parseInt(getText());
				}
			}
			super.doEndElement(uri, localName, qName);
		}
	}

	/**
	 * Both unset values start at 1 until they are parsed, copied or set.
	 */
	private int unsetCount = 1;
	
	public int getUnsetCount() {
		return unsetCount;
	}

	void setUnsetCountImpl(int unsetCount) {
		this.unsetCount = unsetCount;
	}
	
	private int unsetStatus = 1;

	public int getUnsetStatus() {
		return unsetStatus;
	}
	
	void setUnsetStatusImpl(int unsetStatus) {
		this.unsetStatus = unsetStatus;
	}

	public void setUnsetStatus(int status, int count) {
		this.unsetStatus = status;
		this.unsetCount = count;
		RWDelta delta = startDelta(96);
		setUnsetStatusOnDelta(delta, status, count);		
	}
	
	static void setUnsetStatusOnDelta(RWDelta delta, int status, int count){
		delta.addValueTag("sus", status);
		// A negative count leaves out the "suc" tag, although setUnsetStatus still stores it in
		// the field.
		if (count >= 0)
			delta.addValueTag("suc", count);
		// The delta is ended here, so callers must not add tags after this call.
		delta.endDelta();
	}
	
	
}

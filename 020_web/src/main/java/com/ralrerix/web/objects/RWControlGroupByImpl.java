/*
 * Represents one group-by control of a unit, identified by a key, and works out which web object
 * it groups by. The source comes from the first linked group-by control when there is one,
 * otherwise from the object that the nested SAX handler resolves through an rfd attribute. Any
 * control with a source counts as an element control. An effective change of data filter mode
 * records a delta on the unit's definition and forces the instance to apply changes, so a unit
 * must be set first.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.RWControlGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElements;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

class RWControlGroupByImpl implements EnumRWCtlSelectionStatus, RWControlGroupBy {

	RWControlGroupByImpl() {
	}
	
	RWControlGroupByImpl(String key, RWUnitDefImpl unit) {
		// Assigned before setUnit so that adjustKey receives this key rather than null.
		this.key = key;	
		setUnit(unit);
	}
	
	void setUnit(RWUnitDefImpl unit) {
		this.unit = unit;
		unit.getRwDefImpl().adjustKey(key);
	}

	void handleAttrs(AttributesXt attrs) throws SAXSupportException{
		this.key = attrs.getStrValue("nk");
	}
	
	public String getKey() {
		return this.key;
	}
	
	/**
	 * A linked control's source takes priority over the parsed src. If the first link's control
	 * returns null, src is used instead, and it may be null too.
	 */
	public WebObjectInfo getSource() {
		
		WebObjectInfoImpl ret = null;
		
		if (links != null && links.size() > 0) {
			
			RWControlImpl.Link l = (RWControlImpl.Link)links.get(0);
			ret = ((RWGroupByControlImpl)l.ctl).getSourceImpl();
		}
		
		return ret != null ? ret : src;
	}
	
	/**
	 * The current elements of the first linked group-by control, the one getSource reads; empty
	 * when no control is linked.
	 */
	public RWGroupByElements getElements() {
		if (links != null && links.size() > 0) {
			RWControlImpl.Link l = (RWControlImpl.Link)links.get(0);
			return ((RWGroupByControlImpl)l.ctl).getCurrentElementsImpl();
		}
		return new RWGroupByElementsImpl();
	}
	
	boolean isElementControlGroupBy() {
		return getSource() != null;
	}
	
	public int getDataFilterMode() {
		return this.dataFilterMode;
	}
	
	public void setDataFilterMode(int dataFilterMode) {
		// Only modes 0 and 1 are accepted, and any other value throws without changing state.
		// Setting the current mode again records no delta.
		if (dataFilterMode == 1
			|| dataFilterMode == 0) {
		
			boolean changeMode = setDataFilterModeImpl(dataFilterMode);
			if (changeMode) {
				addModeDelta();
			}
		}
		else {
			throw new IllegalArgumentException("Can not change data filter mode to " 
				+ dataFilterMode + ". That mode is not supported");
		}
	}
	
	boolean setDataFilterModeImpl(int dataFilterMode) {
		boolean ret = false; 
		if (dataFilterMode != this.dataFilterMode) {
			this.dataFilterMode = dataFilterMode;
			ret = true;
		}
		return ret;
	}
	
	
	private void addModeDelta() {

		// Mode 0 gives delta 95 and mode 1 gives delta 94, and each carries the unit's tree type
		// and this control's key.
		RWDelta delta = this.unit.getRwDefImpl().getDelta();
		// the delta id depends on the new data filter mode
		int deltaId = this.dataFilterMode == 0 ? 
						95 
					:	94;
					
		delta.startDelta(deltaId);
		delta.addValueTag("rw_tree_type", this.unit.getTreeType());
		delta.addValueTag("rw_node_key", this.key);
		delta.endDelta();
		
		this.unit.getRwDefImpl().getRwInstanceImpl().forceApplyChanges();
	}

	void handleRwsgbu(SAXSupport sax, WebObjectInfoImpl oim) {
		new RwsgbuHandler(sax, oim);
	}
	
	
	class RwsgbuHandler extends WebAbstractHandler {

		public RwsgbuHandler(SAXSupport sax, WebObjectInfoImpl oim) {
			
			super(sax, oim);
		}
	
		@Override
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws SAXException {
		
			// Only direct children named at, con or f are examined. A non-empty rfd attribute sets
			// src to the dependent registered under that key, and a later matching child
			// overwrites an earlier one.
			if (depth == 1 
			    && 
			    (
					"at".equals(localName)
					|| "con".equals(localName)
					|| "f".equals(localName)
				) 
			  ) {
			  
				String rfdKey = attrs.getValue("rfd");
				if (StringUtils.isNotEmpty(rfdKey)) {
					src = _oiMap.getDependent(rfdKey);
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
		}
	}

	RWUnitDefImpl unit;
	String key;
	/**
	 * Holds RWControlImpl.Link entries whose ctl must be an RWGroupByControlImpl, otherwise the
	 * casts in getSource and getElements fail.
	 */
	List links = new ArrayList();
	private int dataFilterMode = 0;
	private WebObjectInfoImpl src;
}

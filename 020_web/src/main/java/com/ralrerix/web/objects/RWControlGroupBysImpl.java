/*
 * Exposes the group-by controls of one unit as an ordered collection and reorders them. Moves
 * change the unit's own ctlGroupBys list. get and size index a filtered list that holds only
 * element controls, which init rebuilds after each move, while getItemByKey searches every
 * control. Each move records a delta on the definition before the list is changed.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.rw.RWControlGroupBy;
import com.ralrerix.web.objects.rw.RWControlGroupBys;

import java.util.ArrayList;
import java.util.List;

class RWControlGroupBysImpl implements RWControlGroupBys {

	RWControlGroupBysImpl(RWUnitDefImpl ownerUnitDef,RWDefinitionImpl rwDef) {
		
		this.ownerUnitDef = ownerUnitDef;
		this.rwDef = rwDef;
		// Shares the reference rather than copying it, so reordering here reorders the unit's
		// list.
		this.ctlGroupBys = this.ownerUnitDef.ctlGroupBys;		
		
		
		init();
	}
	
	/**
	 * Element status is read only when init runs, so later changes to links or sources show up in
	 * get and size only after the next move.
	 */
	private void init() {
		elementCtlGroupBys = new ArrayList<RWControlGroupByImpl>();
		for (int i = 0; i < this.ctlGroupBys.size(); ++i) {
			RWControlGroupByImpl ctlgb = (RWControlGroupByImpl)this.ownerUnitDef.ctlGroupBys.get(i);
			if (ctlgb.isElementControlGroupBy()) {
				elementCtlGroupBys.add(ctlgb);
			}
		}
	}

	public RWControlGroupBy get(int i) {
		return getElementCtlGroupBys().get(i);
	}

	public RWControlGroupBy getItemByKey(String key) {
		for (int i = 0; i < this.ctlGroupBys.size(); i++) {
			RWControlGroupBy ctlGroupBy = (RWControlGroupBy)ctlGroupBys.get(i);
			String cgbKey = ctlGroupBy.getKey();
			if (key.equals(cgbKey)) {
				return ctlGroupBy;
			}
		}

	    throw new IllegalArgumentException("Item with key: "+key+" not found");
	    
	}

	/**
	 * Moves the item down by moving the next element control up past it. An item in last position
	 * or an unknown key does nothing.
	 */
	public void moveDown(String key) {
		RWControlGroupByImpl selectedItem = getCGByItemByKey(key);
		if (selectedItem != null) {
			int index = this.ctlGroupBys.indexOf(selectedItem);
			if (index < (this.ctlGroupBys.size() - 1)) { 
				
				int prevEltIndx = -1;
				RWControlGroupByImpl prevItem = null;
				for (int i = index + 1; i < this.ctlGroupBys.size(); ++i) {
					prevItem = (RWControlGroupByImpl) this.ctlGroupBys.get(i);
					if (prevItem.isElementControlGroupBy()) {
						prevEltIndx = i;
						break;
					}
				}
				
				if (prevEltIndx >= 0 && prevItem != null) {
					moveUp(prevItem.getKey());
				}
			}
		}
	}

	public void moveUp(String key) {
		RWControlGroupByImpl selectedItem = getCGByItemByKey(key);
		if (selectedItem != null) {
			int prevEltIndx = -1;
			int selectedIndx = this.ctlGroupBys.indexOf(selectedItem);
			if (selectedIndx > 0) { //not first
				
				RWControlGroupByImpl prevItem = null;
				for (int i = selectedIndx - 1; i >= 0; --i) {
					prevItem = (RWControlGroupByImpl)this.ctlGroupBys.get(i);
					if (prevItem.isElementControlGroupBy()) {
						prevEltIndx = i;
						break;
					}
				}
				
				// Non-element controls in between are skipped: for [A, B, C] where B is not an
				// element control, moving C targets A at index 0 and yields [C, A, B]. Removing C
				// first does not shift index 0, because the target lies before the selected item.
				if (prevEltIndx >= 0 && prevItem != null) {
					generateMoveCGBDelta(key, prevItem.getKey());
					this.ctlGroupBys.remove(selectedItem);
					this.ctlGroupBys.add(prevEltIndx, selectedItem);
					init();
				}
			}
		}
	}
	
	public int size() {
		return getElementCtlGroupBys().size();
	}

	/**
	 * Returns null for an unknown key, unlike getItemByKey, which throws.
	 */
	private RWControlGroupByImpl getCGByItemByKey(String key) {
		RWControlGroupByImpl ret = null;
		
		if (StringUtils.isEmpty(key))
			throw new IllegalArgumentException("Key cannot be null");

		for (int i = 0; i < this.ctlGroupBys.size(); i++) {
			RWControlGroupByImpl ctlGroupBy = (RWControlGroupByImpl)ctlGroupBys.get(i);
			String cgbKey = ctlGroupBy.getKey();
			if (key.equals(cgbKey)) {
				ret = ctlGroupBy;
				break;
			}
		}
		return ret;
	}

	private void generateMoveCGBDelta(String key, String targetKey) {
		RWDelta delta = rwDef.getDelta();
		// control group-by move delta
		delta.startDelta(92);
		delta.addValueTag("rw_node_key", key);
		delta.addValueTag("rw_tree_type", ownerUnitDef.getTreeType());
		// Source and destination tree types are equal because moves stay within the owner unit.
		delta.addValueTag("rw_tree_type_dest", ownerUnitDef.getTreeType());
		delta.addValueTag("rw_node_key_dest", targetKey);
		delta.endDelta();
	}		

	private RWUnitDefImpl ownerUnitDef;
	private RWDefinitionImpl rwDef;
	private List<RWControlGroupByImpl> ctlGroupBys;
	private List<RWControlGroupByImpl> elementCtlGroupBys;
	
	
	private List<RWControlGroupByImpl> getElementCtlGroupBys() {
		return this.elementCtlGroupBys;
	}
	
}

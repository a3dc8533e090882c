/*
 * Links selector controls to target units through control group-by nodes. Linking a target reuses
 * a compatible group-by on that unit or creates one, records an add delta in the document, and
 * ties the two with a GbLink. Removing the last link drops the group-by and records a removal
 * delta. Static helpers install a unit's group-bys, register them by key and write their XML nodes
 * and dependents. Actual current elements kept here are pushed into each matching target's
 * elements by initSelections and resent when a target is added.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class RWGroupByControlImpl extends RWSelectorControlImpl implements EnumRWCtlSelectionStatus
{
	/**
	 * Created lazily; null means no actual current elements were set, which initSelections treats
	 * as nothing to apply.
	 */
	private RWGroupByElementsImpl actualCurElements;
	
	RWGroupByControlImpl(int type, String title, RWUnitDefImpl parent)
	{
		super(type, title, parent);
	}
	
	public boolean canMultiSelect() { return true; }
	
	RWGroupByElementsImpl getCurrentElementsImpl()
	{
		if (actualCurElements == null)
		{
			actualCurElements = new RWGroupByElementsImpl();
		}
		return actualCurElements;
	}
	
	Link newLink(RWUnitDefImpl target, String key)
	{
		RWControlGroupByImpl cgb = findCtlGroupBy(target);
		// True only when the target has no compatible group-by, so a new one is created and the
		// subclass can choose a mode for a first target.
		boolean bFirst = cgb == null;
		if (bFirst)
		{
			cgb = addCtlGroupBy(target,key);
		}
		int newMode = getDataFilterModeForNewTarget(bFirst);
		// A returned -1 keeps the group-by's current filter mode.
		if (newMode != -1) cgb.setDataFilterMode(newMode);
		
		// The GbLink constructor adds itself to cgb.links, which removeTarget later counts.
		return new GbLink(this,cgb);
	}

	void removeTarget(Link link)
	{
		super.removeTarget(link);
		// The cast requires links made by this class, which always creates GbLink.
		GbLink glink = (GbLink)link;
		// Check if we have no more links
		if (glink.cgb.links.size() == 0)
		{
			// Remove the control group by
			glink.target.ctlGroupBys.remove(glink.cgb);
			// Generate the delta
			RWDelta delta = this.getRwDefImpl().getDelta();
			// The removal delta names the group-by by its key within the target's tree type.
			delta.startDelta(66);
			delta.addValueTag("rw_tree_type", glink.target.getTreeType());
			delta.addValueTag("rw_node_key", glink.cgb.key);
			delta.endDelta();
		}
	}

	RWControlGroupByImpl findCtlGroupBy(RWUnitDefImpl target)
	{
		int siz = target.ctlGroupBys.size();
		// Returns the first group-by on the target that the subclass accepts as compatible, or
		// null when none matches.
		for (int i = 0; i < siz; i++)
		{
			RWControlGroupByImpl cgb = (RWControlGroupByImpl)
				target.ctlGroupBys.get(i);
			if (isCompatible(cgb)) return cgb; // found one, use it
		}
		return null;
	}
	
	/**
	 * An empty key falls back to the definition's auto key. The shared Collections.EMPTY_LIST is
	 * immutable, so it is swapped for an ArrayList before the first add.
	 */
	private RWControlGroupByImpl addCtlGroupBy(RWUnitDefImpl target, String key)
	{
		// Get the key
		if (StringUtils.isEmpty(key)) key = getRwDefImpl().getAutoKey();
		// Create the control
		RWControlGroupByImpl cgb = new RWControlGroupByImpl(key, target);
		// Check if the list needs to be built
		if (target.ctlGroupBys == Collections.EMPTY_LIST)
			target.ctlGroupBys = new ArrayList();
		// Add the new group by
		target.ctlGroupBys.add(cgb);
		// Get the delta to the document
		RWDelta delta = this.getRwDefImpl().getDelta();
		// Get the key to apply to
		String targetKey = target.getType() == 111
				? target.getControlNodeKey() : target.getKey();
		// Generate the delta
		delta.startDelta(64);
		delta.addValueTag("rw_tree_type", target.getTreeType());
		// For unit type 111 the child key is the control node key rather than the unit key.
		delta.addValueTag("rw_node_key_child", targetKey);
		delta.addValueTag("rw_node_key", key);
		this.populateGbDelta(delta);
		delta.endDelta();
		// Return the control
		return cgb;
	}

	void generateAddTargetDelta(Link link)
	{
		// write out the basic view filter delta
		super.generateAddTargetDelta(link);

		// if we have any actual current elements, then write those, too
		RWGroupByElementsImpl curElems = getCurrentElementsImpl();
		// The current element IDs are sent in order in one delta. With no current elements,
		// nothing beyond the base delta is written.
		int csize = curElems.size();
		if (csize > 0)
		{
			List elemIDs = new ArrayList(csize);
			for (int i=0; i < csize; i++)
				elemIDs.add(curElems.get(i).getID());
			generateSetCurrentElementsDelta(elemIDs);
		}
	}
	
	abstract boolean isCompatible(RWControlGroupByImpl cgb);	
	
	abstract void populateGbDelta(RWDelta delta);
	
	abstract int getDataFilterMode();
	
	void linkTo(String key)
	{
		// An unknown key finds no group-by and creates no link.
		RWControlGroupByImpl cgb = (RWControlGroupByImpl)
				getRwDefImpl().ctlGroupBys.get(key);
		if (cgb != null) new GbLink(this,cgb);
	}
	
	void copyLink(Link link)
	{
		// The copy shares the same group-by, so it counts toward that node's links.
		new GbLink(this,((GbLink)link).cgb);
	}
	
	static void addControlGroupBys(RWUnitDefImpl target, List cgbs)
	{
		// A null or empty list leaves the unit untouched. Otherwise the unit's list is replaced,
		// not appended to.
		if (cgbs == null || cgbs.size() == 0) return;
		target.ctlGroupBys = new ArrayList();
		RWDefinitionImpl defImpl = target.getRwDefImpl();
		int siz = cgbs.size();
		for (int i = 0; i < siz; i++)
		{
			RWControlGroupByImpl cgb = (RWControlGroupByImpl)cgbs.get(i);
			cgb.setUnit(target);
			target.ctlGroupBys.add(cgb);
			defImpl.ctlGroupBys.put(cgb.key, cgb);
		}
	}
	
	static String getMoveKey(RWUnitDefImpl target)
	{
		// Key of the unit's first group-by, or null when it has none.
		return target.ctlGroupBys.size() > 0
				? ((RWControlGroupByImpl)target.ctlGroupBys.get(0)).key : null;
	}
	
	static void buildGroupByOis(WebXMLBuilder xmlBuilder, WebObjectInfoImpl owner, 
		RWUnitDefImpl unit)
	{
		int siz = unit.ctlGroupBys.size();
		for (int i = 0; i < siz; i++)
		{
			RWControlGroupByImpl cgb = (RWControlGroupByImpl)unit.ctlGroupBys.get(i);
			WebObjectInfoImpl groupBy = (WebObjectInfoImpl)cgb.getSource();
			// we need to check for null because users could add ctrl groupbys without
			// setting the source. In this case, we can just ignore them
			if (groupBy != null)
			{
				owner.addDependent(xmlBuilder, groupBy);
			}
		}
	}
	
	static void buildGroupByTags(WebXMLBuilder xmlBuilder, WebObjectInfoImpl owner,
		RWUnitDefImpl unit)
	{
		int siz = unit.ctlGroupBys.size();
		for (int i = 0; i < siz; i++)
		{
			RWControlGroupByImpl cgb = (RWControlGroupByImpl)
					unit.ctlGroupBys.get(i);
			// Each rwn element stays open here. closeGroupByTags must run later on the same unit
			// so that one closeElement matches each group-by.
			xmlBuilder.addChild("rwn");

			xmlBuilder.addAttribute("nk",cgb.key);
			xmlBuilder.addAttribute("rwnt",
					1);
			// Mode 0 writes 15; any other mode writes 18.
			xmlBuilder.addAttribute("sctt",
					cgb.getDataFilterMode() == 0
					? 15 : 18);
			
			WebObjectInfoImpl groupBy = (WebObjectInfoImpl)cgb.getSource();
			if (groupBy != null)
			{
				xmlBuilder.addChild("rwsgbu");
				groupBy.buildObjectNode(xmlBuilder);
				xmlBuilder.closeElement();
			}
		}
	}
	
	static void closeGroupByTags(WebXMLBuilder xmlBuilder, RWUnitDefImpl unit)
	{
		int siz = unit.ctlGroupBys.size();
		for (int i = 0; i < siz; i++)
			xmlBuilder.closeElement();
	}

	void addActualCurrentElement(String id)
	{
		// Uses the ID as display name, with type 1.
		addActualCurrentElement(id, id, 1);
	}
	
	void addActualCurrentElement(String id, String dispName, int type)
	{
		if (actualCurElements == null)
			actualCurElements = new RWGroupByElementsImpl();
		actualCurElements.add(new RWGroupByElementImpl(id, dispName, type, false));
	}	

	protected void updateCurElements(RWGroupByElementsImpl allElements, RWGroupByElementsImpl curElements)
		throws WebObjectsException
	{
		// A current element whose ID is missing from allElements keeps its own type and name, and
		// no template is flagged.
		if (allElements != null && curElements != null)
		{
			int csize = curElements.size();
			for (int i=0; i < csize; i++)
			{
				RWGroupByElementImpl curElem = (RWGroupByElementImpl) curElements.get(i);
				RWGroupByElementImpl templateItem = (RWGroupByElementImpl) allElements.get(curElem.getID());
				if (templateItem != null)
				{
					templateItem.setCurrent(true);
					curElem.setType(templateItem.getType());
					curElem.setDisplayName(templateItem.getDisplayName());
				}
			}
		}
	}
	
	void initSelections(RWDataImpl rwData) throws WebObjectsException
	{
		// no actual current elements to apply
		if (actualCurElements == null) return;

		// Every unit found under this control's key gets the same actual selections applied to its
		// elements.
		List filterTargets = rwData.findUnits(getKey());
		int targetSize = filterTargets.size();
		for (int i = 0; i < targetSize; i++)
		{
			RWSelectorControlObjectImpl filterTarget =
				(RWSelectorControlObjectImpl)filterTargets.get(i);

			// now copy over the selections
			updateCurElements(filterTarget.getElementsImpl(), actualCurElements);
		
		}
	}
	
	protected abstract int getDataFilterModeForNewTarget(boolean bFirstTarget);

	static class GbLink extends Link
	{
		RWControlGroupByImpl cgb;
		
		GbLink(RWControlImpl source, RWControlGroupByImpl cgb)
		{
			// The link's target is the unit owning the group-by.
			super(source,cgb.unit);
			this.cgb = cgb;
			if (this.cgb.links == null) this.cgb.links = new ArrayList();
			this.cgb.links.add(this);
		}
		
		void unlink()
		{
			super.unlink();
			// Removing the link here is what lets removeTarget see an empty list and delete the
			// group-by.
			cgb.links.remove(this);
		}
		
		/**
		 * The backend addresses the group-by key, not the target unit's key.
		 */
		String getBackendTargetKey() { return this.cgb.key; }
	}
}

/*
 * Base class for the report tree's units. It holds the unit's definition, its parent section and a
 * threshold id. Sibling and root navigation are answered through the parent's child list, and
 * subclasses supply the children and the visitor traversal.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class RWUnitImpl implements RWUnit {
	private static final String CLASSNAME = RWUnitImpl.class.getName();

	private RWUnitDefImpl definition;
	private RWSectionImpl parent;
	private String _thresholdId;

	RWUnitImpl(final RWUnitDefImpl definition) {
		this.definition = definition;
	}

	/**
	 *  @exclude  
	 */
	void setParent(final RWSectionImpl parent){
		this.parent = parent;
	}

	public RWUnitDef getDefinition() {
		// The check keeps the log call out when FINE logging is off.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getDefinition", "Property value", definition);
		}
		return definition;
	}
	
	RWUnitDefImpl getDefImpl() {
		return definition;
	}
	
	public RWSection getParent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getParent", "Property value", parent);
		}
		return parent;
	}

	abstract int getChildCount();

	abstract RWUnitImpl getChildImpl(final int index);

	public boolean isFirst() {
		// Uses identity comparison and needs a non-null parent.
		return this == getParent().getChild(0);
	}

	public boolean isLast() {
		return this == getParent().getChild(getParent().getChildCount() - 1);
	}

	/**
	 * Returns null when this unit is the parent's last child.
	 */
	public RWUnit nextSibling() {
		RWUnit n = null;
		int idx = getParent().indexOf(this);
		if (idx < getParent().getChildCount() - 1) {
			n = getParent().getChild(idx + 1);
		}
		return n;
	}

	/**
	 * Returns null when this unit is the parent's first child.
	 */
	public RWUnit prevSibling() {
		RWUnit n = null;
		int idx = getParent().indexOf(this);
		if (idx > 0) {
			n = getParent().getChild(idx - 1);
		}
		return n;
	}

	public String getThresholdId() {
		return this._thresholdId;
	}

	void setThresholdId(final String thresholdId) {
		this._thresholdId = thresholdId;
	}

	public RWSection getRoot() {
		// Walks up the parents until one has none. That top unit is cast to RWSection, so the root
		// must be a section.
		if (getParent() == null) {
			return (RWSection) this;
		} else {
			return getParent().getRoot();
		}
	}

	RWSectionImpl getParentImpl() {
		return parent;
	}
	
	abstract void iterate(RWVisitor visitor, final RWIterateSettings is) throws WebObjectsException;

	/**
	 * @exclude  
	 */
	void registerUnits(final Map keyMap) {
		// Groups units under their definition's key. The list is created on first use, so several
		// units sharing one definition end up in the same list.
		List units = (List) keyMap.get(getDefImpl().getKeyImpl());
		if (units == null) {
			units = new ArrayList();
			keyMap.put(getDefImpl().getKeyImpl(), units);
		}
		units.add(this);
	}

}

package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Section unit that keeps its child units in order. Every child's definition must be a direct
 * child of this section's definition.
 */
class RWSectionImpl extends RWUnitImpl implements RWSection {

	private List children;

	private static final String CLASSNAME = "com.ralrerix.web.objects.RWSectionImpl";

	// because when one page repeats beyond one sheet, RWSection object will be
	// constructed twice for the same RWUnitInstance,
	// this will make sure the children are iterated just one time.
	private boolean _isSkippedChildrenOnce = false;
	private boolean _isBeginOfHorizontalSections = false;
	private boolean _isEndOfHoriztonalSections = false;

	private SimpleList groupByElements;
	
	RWSectionImpl(RWSectionDefImpl parent) {
		super(parent);
		children = new ArrayList();
	}

	/**
	 * Definitions are compared by identity, not equals. The parent is set before the child is
	 * added, so a rejected unit stays out of the list and keeps its old parent.
	 */
	void add(RWUnitImpl unit) {
		if (unit.getDefinition().getParent() != getDefinition())
			throw new IllegalArgumentException(
					"Child's definition is not a child of this section definition");
		unit.setParent(this);
		children.add(unit);
	}

	/**
	 * Same check as add(unit); index must be between 0 and the current size, otherwise the list
	 * throws.
	 */
	void add(RWUnitImpl unit, int index) {
		if (unit.getDefinition().getParent() != getDefinition())
			throw new IllegalArgumentException(
					"Child's definition is not a child of this section definition");
		unit.setParent(this);
		children.add(index, unit);
	}
	/**
	 * Returns the number of child nodes in this section * @returns the number
	 * of child node in this section
	 */

	public int getChildCount() {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getChildCount", "Property value", String.valueOf(children.size()));
		}
		return children.size();
	}

	/**
	 * Retrieves the child node associated with the parameter * @param iThe index
	 * of the child node * @return The child node associated with this index *
	 * 
	 * @see getChildCount
	 */

	public RWUnit getChild(int i) {
		RWUnit unit =  (RWUnit) children.get(i);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getChild", "Property value", unit);
		}
		return unit;
	}

	
	public int indexOf(RWUnit unit) {
		return children.indexOf(unit);
	}
	
	
	/**
	 * This option is used for AlwaysKeepOnSamePage section when duplicating, as
	 * there are already iterated children, so just ignore it
	 */
	public void setSkippedChildrenOnce(boolean toSkip) {
		_isSkippedChildrenOnce = toSkip;
	}

	
	/**
	 * Currently, only supports Normal Section and Layout. It sorts the elements
	 * of Collection and updates or generates corresponding rw objects. It does
	 * not allow users to move a collection element from one section/panel
	 * unless the section/panel is a layout
	 * 
	 * @throws UnsupportedOperationException
	 *             is not supported if the section definition is not Normal or
	 *             Layout
	 */
	public void sortChildren(Comparator comparator) {
		// 4: normal section, 9: layout
		if (getDefImpl().getType() != 4
				&& getDefImpl().getType() != 9)
			throw new UnsupportedOperationException(
					"Sorting is not allowed for this section type.");
		else {
			// The sort changes the list in place, so later iterate, getChild and indexOf calls see
			// the new order.
			Collections.sort(children, comparator);
		}
	}
	
	RWUnitImpl getChildImpl(int i) {
		return (RWUnitImpl) children.get(i);
	}

	/**
	 * Does nothing unless settings allow this section to be visited. Once allowed, onStartSection
	 * and onEndSection are always called as a pair, even when the children are skipped.
	 */
	void iterate(RWVisitor visitor, RWIterateSettings settings)
			throws WebObjectsException {

		boolean proceed = settings.visitVisibleOnly(this);
		if (proceed) {
			boolean isMasterHeaderFooterExcluded = false;
			visitor.onStartSection(this);

			if (!_isSkippedChildrenOnce) {
				
				if (getDefImpl() instanceof RWLayoutSectionDef) {
					try {
						// The flag defaults to true when the format lacks it. If reading it fails,
						// the children are iterated plainly.
						isMasterHeaderFooterExcluded = getDefImpl()
								.getFormat().getBoolValue("FormattingLayout", 
									"UseMasterPageHeaderFooter", true);
					} catch (WebObjectsException e) {
						isMasterHeaderFooterExcluded = false;
					}
				}

				if (isMasterHeaderFooterExcluded)
					specialIterate(visitor, settings);
				else {

					for (int i = 0, len = getChildCount(); i < len; i++) {
						RWUnitImpl child = getChildImpl(i);
						child.iterate(visitor, settings);
					}
				}
			}

			// Cleared after every visited pass, so setSkippedChildrenOnce(true) suppresses exactly
			// one child traversal.
			_isSkippedChildrenOnce = false;
			visitor.onEndSection(this);
		}

	}

	// 6: master page header, 7: master page footer
	void specialIterate(RWVisitor visitor, RWIterateSettings settings)
			throws WebObjectsException {
		// The root's first child is visited before this section's children if its type is 6, and
		// the root's last child after them if its type is 7. This section's own type 6 and 7
		// children are dropped. For example, with 5 children of types 6,4,4,4,7, only indices 1 to
		// 3 are visited. The root must have at least one child.
		RWUnitImpl masterPage = (RWUnitImpl) getRoot();
		RWUnitImpl masterHeader = masterPage.getChildImpl(0);

		if (masterHeader.getDefImpl().getType() == 6)
			masterHeader.iterate(visitor, settings);

		int start = 0; // exclude master page header
		int end = getChildCount(); // exclude master page footer
		if (end > 0) {
			RWUnitImpl child0 = getChildImpl(0);
			if (child0.getDefImpl().getType() == 6)
				start = 1; // exclude Mastr Page Header

			RWUnitImpl child1 = getChildImpl(end - 1);
			if (child1.getDefImpl().getType() == 7)
				end--; // exclude Master Page Footer
		}

		for (int l = start; l < end; l++) {
			RWUnitImpl child = getChildImpl(l);
			child.iterate(visitor, settings);
		}

		int lastChildIdx = masterPage.getChildCount() - 1;
		RWUnitImpl masterFooter = masterPage.getChildImpl(lastChildIdx);

		if (masterFooter.getDefImpl().getType() == 7)
			masterFooter.iterate(visitor, settings);

	}
	
	
	protected void setBeginOfHorizontalSections(boolean value) {
		_isBeginOfHorizontalSections = value;
	}

	protected void setEndOfHorizontalSections(boolean value) {
		_isEndOfHoriztonalSections = value;
	}

	
	public boolean isBeginOfHorizontalSections() {
		return _isBeginOfHorizontalSections;
	}

	
	public boolean isEndOfHorizontalSections() {
		return _isEndOfHoriztonalSections;
	}

	
	void setGroupByElements(SimpleList elements) {
		groupByElements = new SimpleListObj();
		groupByElements.addAll(elements);
	}
	
	
	public SimpleList getGroupByElements()
	{
		// Created on first access, so this never returns null.
		if (groupByElements == null) groupByElements = new SimpleListObj();
		return groupByElements;
	}
	
	/**
	 * Registers this unit first, then every descendant recursively.
	 */
	void registerUnits(Map units) {
		super.registerUnits(units);
		for (int l = 0, len = children.size(); l < len; l++) {
			RWUnitImpl child = (RWUnitImpl) children.get(l);
			child.registerUnits(units);
		}
	}

	/**
	 * Applies only to on-demand panel stacks. The data holds at most the current panel; children
	 * are rebuilt in definition order, with new empty sections for the other panels. Zero children
	 * is a no-op. More than one child, or a child whose key differs from the current panel key,
	 * throws IllegalStateException.
	 */
	void addMissingPanels(RWDataImpl data) {
		if (!(getDefImpl() instanceof RWPanelStackDefImpl))
			return;

		RWPanelStackDefImpl currentDef = (RWPanelStackDefImpl) getDefImpl();
		if (!currentDef.onDemandPanels()) {
			return;
		}

		if (children.size() == 0) {
			return;
		}
		if (children.size() > 1) {
			throw new IllegalStateException(
					"There shall be only one child panel.");
		}

		String curPanelKey = currentDef.getCurPanelKey();
		// Removed so that it can be re-added at its definition position.
		RWUnitImpl child = (RWUnitImpl) children.remove(0);
		if (StringUtils.isNotEqual(child.getDefImpl().getKey(), curPanelKey)) {
			throw new IllegalStateException("Wrong current panel in data.");
		}

		for (int l = 0, len = currentDef.getChildCount(); l < len; l++) {
			RWSectionDefImpl defChild = (RWSectionDefImpl) currentDef
					.getChild(l);
			if (!defChild.getKey().equals(curPanelKey)) {
				RWSectionImpl newSection = data.newSection(defChild);
				add(newSection);
				data.registerUnit(newSection);
			}
			else {
				add(child);
			}
		}
	}
	
	/**
	 * Adds a hidden placeholder for each definition child, except type 8, that has no unit here.
	 * Matching uses definition identity. Placeholders are appended after the existing children.
	 */
	void addMissingUnitsInPanel(RWDataImpl data) {
		if (!(getDefImpl() instanceof RWPanelDefImpl))
			return;

		RWPanelDefImpl currentDef = (RWPanelDefImpl) getDefImpl();
		int i = 0;
		for (int l = 0, len = currentDef.getChildCount(); l < len; l++) {
			RWUnitDefImpl defChild = currentDef.getChildImpl(l);
			// 8: control unit
			if (defChild.getType() == 8)
				continue;
			boolean equalFound = false;
			for (i = 0; i < children.size(); i++) {
				if (((RWUnitImpl) children.get(i)).getDefImpl() == defChild) {
					equalFound = true;
					break;
				}
			}
			if (!equalFound) {
				RWObjectImpl emptyUnit = data.newObject(defChild);
				emptyUnit.setHidden(true);
				add(emptyUnit);
				data.registerUnit(emptyUnit);
			}
		}
	}

}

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

class RWSectionImpl extends RWUnitImpl implements RWSection
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWSectionImpl";

    private List children = new ArrayList();

    private boolean _isSkippedChildrenOnce = false;

    private boolean _isBeginOfHorizontalSections = false;

    private boolean _isEndOfHoriztonalSections = false;

    private SimpleList groupByElements;

    RWSectionImpl(RWSectionDefImpl defImpl)
    {
        super(defImpl);
    }

    void add(RWUnitImpl child)
    {
        // special code for Def/Data relationship
        if (child.getDefinition().getParent() != this.getDefinition())
        {
            throw new IllegalArgumentException("Child's definition is not a child of this section definition");
        }

        child.setParent(this);
        children.add(child);
    }

    void add(RWUnitImpl child, int index)
    {
        // special code for Def/Data relationship
        if (child.getDefinition().getParent() != this.getDefinition())
        {
            throw new IllegalArgumentException("Child's definition is not a child of this section definition");
        }

        child.setParent(this);
        children.add(index, child);
    }

    public int getChildCount()
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWSectionImpl", "getChildCount", "Property value", String.valueOf(children.size())); //$NON-NLS-1$
        }
        return children.size();
    }

    public RWUnit getChild(int index)
    {
        RWUnit unit = (RWUnit) children.get(index);
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWSectionImpl", "getChild", "Property value", unit); //$NON-NLS-1$
        }
        return unit;
    }

    public int indexOf(RWUnit unit)
    {
        return children.indexOf(unit);
    }

    /**
     * 
     * @param isSkippedChildOnce
     * 
     * Used to say, for this render, don't iterate over the children of the associated RWSectionImpl. then after that the RWSectionImpl reverts back to iterating children. 
     */
    public void setSkippedChildrenOnce(boolean isSkippedChildOnce)
    {
        _isSkippedChildrenOnce = isSkippedChildOnce;
    }

    public void sortChildren(Comparator comparator)
    {
        // Only section types 4 and 9 may be reordered; any other type throws.
        if (getDefImpl().getType() != 4 && getDefImpl().getType() != 9)
        {
            throw new UnsupportedOperationException("Sorting is not allowed for this section type.");
        }
        Collections.sort(children, comparator);
    }

    // -----------------------------------------------------------
    // Below here is an implementation of RWUnitImpl abstract methods
    // for objects that support iteration
    // -----------------------------------------------------------
    RWUnitImpl getChildImpl(int childIndex)
    {
        return (RWUnitImpl) children.get(childIndex);
    }

    void iterate(RWVisitor v, RWIterateSettings settings) throws WebObjectsException
    {
        if (settings.visitVisibleOnly(this))
        {

            v.onStartSection(this);

            if (!_isSkippedChildrenOnce)
            {
                boolean masterPageIgnoreHeaderFooter = false;
                if (getDefImpl() instanceof RWLayoutSectionDef)
                {
                    try
                    {
                        // The format flag defaults to true, and a failure to read it leaves it
                        // false, so the children are iterated normally.
                        masterPageIgnoreHeaderFooter = getDefImpl().getFormat().getBoolValue("FormattingLayout", "UseMasterPageHeaderFooter", true);
                    }
                    catch (WebObjectsException ignore)
                    {
                    }
                }

                if (!masterPageIgnoreHeaderFooter)
                {
                    int size = getChildCount();
                    for (int i = 0; i < size; i++)
                        getChildImpl(i).iterate(v, settings);
                }
                else
                {
                    specialIterate(v, settings);
                }
            }
            // The skip flag lasts for one iteration only; it is cleared even when children were
            // iterated.
            _isSkippedChildrenOnce = false; // reset for later use
            v.onEndSection(this);
        }
    }

    // Iterates the children, replacing this layout's own report header/footer
    // with the header/footer of the root (master page).
    void specialIterate(RWVisitor v, RWIterateSettings settings) throws WebObjectsException
    {
        // To make sure always render real headers and footers
        RWUnitImpl rootImpl = (RWUnitImpl) getRoot();
        
        // The master page header is taken from the root's first child when that child is type 6;
        // an empty root would fail here with an index exception.
        if (rootImpl.getChildImpl(0).getDefImpl().getType() == 6)
        {
            rootImpl.getChildImpl(0).iterate(v, settings);
        }
        int start = 0;
        int size = getChildCount();
        if (size > 0)
        {
            // This layout's own header (first child, type 6) and footer (last child, type 7) are
            // skipped so only the root's are rendered. For example, 5 children with both present
            // iterate indexes 1 to 3.
            if (getChildImpl(0).getDefImpl().getType() == 6)
            {
                start = 1;
            }
            if (getChildImpl(size - 1).getDefImpl().getType() == 7)
            {
                size = size - 1;
            }
        }
        
        for (int i = start; i < size; i++)
        {
            getChildImpl(i).iterate(v, settings);
        }
        // The root's last child is rendered as footer only when it is type 7, after this layout's
        // body.
        if (rootImpl.getChildImpl(rootImpl.getChildCount() - 1).getDefImpl().getType() == 7)
        {
            rootImpl.getChildImpl(rootImpl.getChildCount() - 1).iterate(v, settings);
        }
    }

    /**
     * Sets whether or not this object is the beginning of the horizontally intersecting sections.
     */
    protected void setBeginOfHorizontalSections(boolean is)
    {
        _isBeginOfHorizontalSections = is;
    }

    /**
     * Sets whether or not this object is the end of the horizontally intersecting sections.
     * 
     * @param is
     */
    protected void setEndOfHorizontalSections(boolean is)
    {
        _isEndOfHoriztonalSections = is;
    }

    /**
     * Returns true if the object is marked as the beginning of the horizontally intersecting sections.
     */
    public boolean isBeginOfHorizontalSections()
    {
        return _isBeginOfHorizontalSections;
    }

    /**
     * Returns true if the object is marked as the end of the horizontally intersecting sections.
     */
    public boolean isEndOfHorizontalSections()
    {
        return _isEndOfHoriztonalSections;
    }

    void setGroupByElements(SimpleList groupByElements)
    {
        // The list is copied so later changes to the caller's list do not alter this section.
        this.groupByElements = new SimpleListObj();
        this.groupByElements.addAll(groupByElements);
    }

    public SimpleList getGroupByElements()
    {
        return groupByElements;
    }

    /**
     * Collect units into the units map.
     */
    void registerUnits(Map unitRegistryMap)
    {
        // register this unit
        super.registerUnits(unitRegistryMap);

        // register children
        // do not modify children while iterating
        int size = this.children.size();
        for (int i = 0; i < size; i++)
        {
            RWUnitImpl child = (RWUnitImpl) children.get(i);
            child.registerUnits(unitRegistryMap);
        }
    }

    void addMissingPanels(RWDataImpl data)
    {
        RWPanelStackDefImpl pstackDef = (RWPanelStackDefImpl) getDefImpl();

        // static document, no need to do anything here
        if (!pstackDef.onDemandPanels())
        {
            return;
        }

        // for on-demand panels only the current panel is in the data tree:
        // remove it, then walk the panels defined in the panelstack def,
        // creating the missing ones and putting the current panel back in place

        // no child panel in the data tree, nothing to do
        if (children.size() == 0)
        {
            return;
        }

        // An on-demand panel stack must arrive with at most the current panel loaded.
        if (children.size() > 1)
        {
            throw new IllegalStateException("There shall be only one child panel.");
        }

        String curPanelKey = pstackDef.getCurPanelKey();
        RWUnitImpl loadedPanel = (RWUnitImpl) children.remove(0);
        // The loaded panel is removed first so that re-adding all panels in definition order puts
        // it back at its defined position.
        if (StringUtils.isNotEqual(loadedPanel.getDefImpl().getKey(), curPanelKey))
        {
            throw new IllegalStateException("Wrong current panel in data.");
        }

        int count = pstackDef.getChildCount();
        for (int i = 0; i < count; i++)
        {
            RWSectionDefImpl childDef = (RWSectionDefImpl) pstackDef.getChild(i);
            if (!childDef.getKey().equals(curPanelKey))
            {
                // Panels that were not loaded get empty sections, each registered with the data so
                // it can be looked up by key.
                RWSectionImpl section = data.newSection(childDef);
                this.add(section);
                data.registerUnit(section);
            }
            else
            {
                this.add(loadedPanel);
            }
        }
    }
}

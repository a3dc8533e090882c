/*
 * Keeps an ordered list of display units and lets callers add, remove, find, count, sort and visit
 * them. A read-only flag blocks add, remove, clear and sort. Package code can still load units
 * with addInternal, which also records a key per unit in an identity map so that later loads can
 * be placed before a given unit. childCount holds a total that may differ from the list size. It
 * starts unset at -1, and while it is set every add and remove adjusts it. Searches descend into
 * units that have details through their own findDisplayUnits, and visitors can walk into each
 * unit's own children.
 */
package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.IdentityHashMap;

import org.w3c.dom.Node;

class WebDisplayUnitsImpl
implements WebDisplayUnits
{

    /**
     * childCount starts at -1, the unset value, so getChildCount reports the list size until
     * setChildCount gives a total.
     */
    WebDisplayUnitsImpl(WebObjectsFactory factory)
    {
        childCount = -1;
        unitCollection = new ArrayList();
        this.factory = factory;
        readOnly = false;
    }

    /**
     * Once set, add, remove, clear and sort throw UnsupportedOperationException; addInternal,
     * setSelected and the highlighting methods still work.
     */
    void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public void add(WebDisplayUnit oUnit)
        throws UnsupportedOperationException
    {
        if(readOnly)
        {
            throw new UnsupportedOperationException("Cannot add to a read-only collection.");
        } else
        {
            unitCollection.add(oUnit);
            // Only a set total is moved: with childCount 50 and 10 units held, an add makes it 51;
            // at -1 it stays unset.
            if(childCount >= 0)
                childCount++;
            return;
        }
    }

    /**
     * Adds a unit read from the server, at the end; loading code may fill a read-only
     * collection. The key names the unit for later addInternal calls.
     */
    void addInternal(WebDisplayUnit oUnit, int key)
    {
        addInternal(oUnit, key, -1);
    }

    /**
     * Adds a unit read from the server before the unit added with the key 'before', or at the
     * end when before is -1 or no unit has that key.
     */
    void addInternal(WebDisplayUnit oUnit, int key, int before)
    {
        // The default position is the end. The search below looks keys up by the identity of each
        // held unit, so units added with add, which have no key, never match.
        int position = unitCollection.size();
        if(before != -1)
        {
            // With units keyed 4 and 7, addInternal(u, 9, 7) finds key 7 at index 1 and inserts u
            // there, giving the order 4, 9, 7.
            for(int i = 0; i < unitCollection.size(); i++)
            {
                Integer unitKey = (Integer)unitKeys.get(unitCollection.get(i));
                if(unitKey != null && unitKey.intValue() == before)
                {
                    position = i;
                    break;
                }
            }
        }
        unitCollection.add(position, oUnit);
        // IdentityHashMap keys on the unit object itself, so two equal but distinct units keep
        // separate keys.
        unitKeys.put(oUnit, Integer.valueOf(key));
        if(childCount >= 0)
            childCount++;
    }

    public WebDisplayUnit get(int i)
        throws IndexOutOfBoundsException
    {
        return (WebDisplayUnit)unitCollection.get(i);
    }

    public void remove(int i)
        throws UnsupportedOperationException, IndexOutOfBoundsException
    {
        if(readOnly)
        {
            throw new UnsupportedOperationException("Cannot remove from a read-only collection.");
        } else
        {
            unitCollection.remove(i);
            if(childCount >= 0)
                childCount--;
            return;
        }
    }

    /**
     * indexOf uses equals, so the first equal unit is the one removed. A missing unit raises
     * IllegalArgumentException before remove(int) makes its read-only check.
     */
    public void remove(WebDisplayUnit unit)
        throws UnsupportedOperationException, IllegalArgumentException
    {
        int i = unitCollection.indexOf(unit);
        if(i < 0)
            throw new IllegalArgumentException("Object not found in the collection.");
        remove(i);
    }

    public void clear()
        throws UnsupportedOperationException
    {
        if(readOnly)
        {
            throw new UnsupportedOperationException("Cannot clear a read-only collection.");
        } else
        {
            // Subtract before clearing, while size() still counts the units: a total of 50 with 10
            // units held becomes 40.
            if(childCount >= 0)
                childCount -= size();
            unitCollection.clear();
            return;
        }
    }

    public boolean isEmpty()
    {
        return unitCollection.isEmpty();
    }

    public int size()
    {
        return unitCollection.size();
    }

    public Enumeration elements()
    {
        // The enumeration iterates the live list, so changing the collection while it is read can
        // throw ConcurrentModificationException.
        return Collections.enumeration(unitCollection);
    }

    /**
     * Returns the first unit equal to oType. Each unit is checked before the units found inside
     * it, and a whole subtree before later siblings. Returns null when nothing matches.
     */
    public WebDisplayUnit findItem(Object oType)
    {
        for(int i = 0; i < unitCollection.size(); i++)
        {
            WebDisplayUnit oUnit = (WebDisplayUnit)unitCollection.get(i);
            if(oUnit.equals(oType))
                return oUnit;
            // Only units with details that are WebObjectInfoImpl are searched further; any other
            // unit type is skipped through the caught ClassCastException.
            if(!oUnit.hasDetails())
                continue;
            WebObjectInfoImpl oChild;
            try
            {
                oChild = (WebObjectInfoImpl)oUnit;
            }
            catch(ClassCastException e)
            {
                continue;
            }
            ArrayList oRecursiveList = oChild.findDisplayUnits(oType);
            if(oRecursiveList != null && oRecursiveList.size() > 0)
                return (WebDisplayUnit)oRecursiveList.get(0);
        }

        return null;
    }

    /**
     * Gathers every unit equal to oType, both the units held here and those found inside units
     * with details, into a new collection. It returns null, not an empty collection, when nothing
     * matches.
     */
    public WebDisplayUnits findAllItems(Object oType)
    {
        WebDisplayUnitsImpl oReturn = new WebDisplayUnitsImpl(factory);
        for(int i = 0; i < unitCollection.size(); i++)
        {
            WebDisplayUnit oUnit = (WebDisplayUnit)unitCollection.get(i);
            if(oUnit.equals(oType))
                oReturn.add(oUnit);
            if(!oUnit.hasDetails())
                continue;
            WebObjectInfoImpl oChild;
            try
            {
                oChild = (WebObjectInfoImpl)oUnit;
            }
            catch(ClassCastException e)
            {
                continue;
            }
            ArrayList oRecursiveList = oChild.findDisplayUnits(oType);
            if(oRecursiveList != null && oRecursiveList.size() > 0)
            {
                for(int j = 0; j < oRecursiveList.size(); j++)
                    oReturn.add((WebDisplayUnit)oRecursiveList.get(j));

            }
        }

        // The result is made read-only only after it is filled, because add would throw on a
        // read-only collection.
        if(oReturn.size() > 0)
        {
            oReturn.setReadOnly(true);
            return oReturn;
        } else
        {
            return null;
        }
    }

    public void highlightUnits()
    {
        for(int i = 0; i < unitCollection.size(); i++)
            ((WebDisplayUnit)unitCollection.get(i)).highlightUnit();

    }

    public void highlightUnits(boolean bHighlightDetails)
        throws WebObjectsException
    {
        for(int i = 0; i < unitCollection.size(); i++)
            ((WebDisplayUnit)unitCollection.get(i)).highlightUnit(bHighlightDetails);

    }

    public void addDetails(boolean bAddDetailOptions)
        throws WebObjectsException
    {
        for(int i = 0; i < unitCollection.size(); i++)
            ((WebDisplayUnit)unitCollection.get(i)).addDetails(bAddDetailOptions);

    }

    public void setSelected(boolean selected)
    {
        for(int i = 0; i < unitCollection.size(); i++)
            ((WebDisplayUnit)unitCollection.get(i)).setSelected(selected);

    }

    /**
     * A set total wins over the list size, even when it is smaller.
     */
    public int getChildCount()
    {
        if(childCount < 0)
            return size();
        else
            return childCount;
    }

    public void setChildCount(int childCount)
    {
        this.childCount = childCount;
    }

    public int getSelectedCount()
    {
        int iReturnCount = 0;
        int iCount = size();
        for(int i = 0; i < iCount; i++)
        {
            WebDisplayUnit oCurrentUnit = get(i);
            if(oCurrentUnit.isSelected())
                iReturnCount++;
        }

        return iReturnCount;
    }

    public int getBlockBegin()
    {
        return blockBegin;
    }

    public void setBlockBegin(int blockBegin)
    {
        this.blockBegin = blockBegin;
    }

    public int getBlockCount()
    {
        return blockCount;
    }

    public void setBlockCount(int blockCount)
    {
        this.blockCount = blockCount;
    }

    // Counts the units whose display unit type matches iObjectType.
    public int getObjectCount(int iObjectType)
    {
        // The for clause adds one per unit and the body takes one back on a mismatch. For types 8,
        // 3, 8 and iObjectType 8 the total runs 1, 1, 2.
        Enumeration e = elements();
        int iReturn = 0;
        for(; e.hasMoreElements(); iReturn++)
        {
            WebDisplayUnit oCurrentUnit = (WebDisplayUnit)e.nextElement();
            if(oCurrentUnit.getDisplayUnitType() != iObjectType)
                iReturn--;
        }

        return iReturn;
    }

    // All units are held here, so the folders are the units of the folder type (8).
    public int getFolderCount()
    {
        return getObjectCount(8);
    }

    public boolean containsObject(WebDisplayUnit unit)
    {
        return unitCollection.contains(unit);
    }

    // Keys are positions in the collection, as in entries().
    public boolean containsKey(int key)
    {
        return key >= 0 && key < unitCollection.size();
    }

    public void removeItemByKey(int key)
        throws UnsupportedOperationException, IllegalArgumentException
    {
        // Checking the position range first turns an out-of-range key into
        // IllegalArgumentException instead of IndexOutOfBoundsException; remove(int) still applies
        // the read-only check.
        if(!containsKey(key))
            throw new IllegalArgumentException("No unit with the key " + key + " in the collection.");
        remove(key);
    }

    // The key of each entry is the unit's position in the collection.
    public Enumeration entries()
    {
        // Builds a snapshot: the entries made now keep their positions as keys even if the
        // collection changes later.
        ArrayList entries = new ArrayList(unitCollection.size());
        for(int i = 0; i < unitCollection.size(); i++)
            entries.add(new UnitEntry(i, (WebDisplayUnit)unitCollection.get(i)));

        return Collections.enumeration(entries);
    }

    public void sort(Comparator c)
        throws UnsupportedOperationException
    {
        if(readOnly)
            throw new UnsupportedOperationException("Cannot sort a read-only collection.");
        // Sorting entries lets the comparator see each unit's current position. Collections.sort
        // is stable, so units the comparator calls equal keep their order. Writing back with set
        // leaves the list size and childCount unchanged.
        ArrayList entries = Collections.list(entries());
        Collections.sort(entries, c);
        for(int i = 0; i < entries.size(); i++)
            unitCollection.set(i, ((WebDisplayUnitEntry)entries.get(i)).getValue());
    }

    /**
     * Appends the display XML of each unit, in order, to the parent node.
     */
    void generateDisplayXMLFragment(Node parent)
        throws WebObjectsException
    {
        // Each held unit must be a WebDisplayUnitImpl; any other implementation makes the cast
        // throw ClassCastException.
        for(int i = 0; i < unitCollection.size(); i++)
            ((WebDisplayUnitImpl)unitCollection.get(i)).generateDisplayXMLFragment(parent);
    }

    public Enumeration getSelectedItems(boolean recursive)
        throws WebObjectsException
    {
        final ArrayList selected = new ArrayList();
        // shallContinue always answers true, so every unit is visited. With recursive set, a
        // unit's selected children follow it in the result, before its later siblings.
        applyVisitor(new DisplayUnitsVisitor() {
            public void visit(WebDisplayUnit unit)
            {
                if(unit.isSelected())
                    selected.add(unit);
            }

            public boolean shallContinue()
            {
                return true;
            }

            public Object getResult()
            {
                return selected;
            }
        }, recursive);
        return Collections.enumeration(selected);
    }

    public void applyVisitor(DisplayUnitsVisitor visitor, boolean recursive)
        throws WebObjectsException
    {
        // shallContinue is asked before each unit and again after visiting it. A visitor that
        // stops on a unit therefore neither enters its children nor reaches its later siblings.
        for(int i = 0; i < unitCollection.size() && visitor.shallContinue(); i++)
        {
            WebDisplayUnit unit = (WebDisplayUnit)unitCollection.get(i);
            visitor.visit(unit);
            if(recursive && visitor.shallContinue())
                unit.applyVisitor(visitor, recursive);
        }
    }

    /**
     * Immutable pair of a position key and a unit, produced by entries and consumed by sort.
     */
    private static class UnitEntry
        implements WebDisplayUnitEntry
    {

        UnitEntry(int key, WebDisplayUnit value)
        {
            this.key = key;
            this.value = value;
        }

        public int getKey()
        {
            return key;
        }

        public WebDisplayUnit getValue()
        {
            return value;
        }

        private final int key;
        private final WebDisplayUnit value;
    }

    /**
     * Stored for callers only; nothing in this class reads blockBegin or blockCount.
     */
    private int blockBegin;
    private int blockCount;
    private boolean readOnly;
    private int childCount;
    private ArrayList unitCollection;
    /**
     * Filled only by addInternal and read only by its position search.
     */
    private final IdentityHashMap unitKeys = new IdentityHashMap();
    /**
     * Handed on to the collections that findAllItems creates.
     */
    private WebObjectsFactory factory;
}

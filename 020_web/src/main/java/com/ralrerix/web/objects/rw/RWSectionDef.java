/*
 * A document section definition holding child unit definitions, reachable by index or key, that
 * can be added, removed, located and sorted, with its group-by, group-by level and field group.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;

import java.util.Comparator;

public interface RWSectionDef extends RWUnitDef {

    public RWGroupBy getGroupBy();

    public int getGroupByLevel();

    public int getChildCount();

    /** Whether the children of the section are laid out horizontally. */
    public boolean isHorizontal();

    public void setHorizontal(boolean horizontal) throws WebObjectsException;

    public RWUnitDef getChild(int i);

    public RWUnitDef getChildByKey(String key);

    /**
     * Each overload takes a unit type, optionally a key and a node key, and returns a unit
     * definition.
     */
    public RWUnitDef addChild(int unitType);

    public RWUnitDef addChild(int unitType, String key);

    public RWUnitDef addChild(int unitType, String key, String nodeKey);

    /**
     * The control overloads likewise take a key and type, optionally a subtype and node key.
     */
    public RWControlDef addControl(String ctlKey, int type);

    public RWControlDef addControl(String ctlKey, int type, String controlNodeKey);

    public RWControlDef addControl(String ctlKey, int type, EnumWebControlSubType subType, String controlNodeKey);

    public RWUnitDef removeChildByKey(String key);

    public int indexOf(RWUnitDef unit);

    public void sortChildren(Comparator comparator);

    public RWFieldGroupDef getFieldGroup();
}

package com.ralrerix.web.objects.rw;

/**
 * An interface that represents the current state of a document unit, ie. a
 * template or dataset unit. 
 * 
 * <p>
 * 
 * @exclude
 */
public interface RWUnit {

    /**
     * Gives the definition behind this runtime unit; the definition carries the keys and
     * formatting.
     */
    RWUnitDef getDefinition();

    RWSection getParent();

    /**
     * The root section of the instance this unit belongs to.
     */
    RWSection getRoot();

    /**
     * isFirst and isLast tell whether prevSibling or nextSibling has a neighbour to return.
     */
    boolean isFirst();

    boolean isLast();

    /**
     * Return the next sibling of this node.
     */
    RWUnit nextSibling();

    /**
     * Return the previous sibling of this node.
     */
    RWUnit prevSibling();

    /**
     * ID of the threshold currently applied to this unit.
     */
    String getThresholdId();
}

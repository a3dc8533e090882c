package com.ralrerix.web.objects;

/**
 * A unit that can appear in display XML, optionally with child details, and can be highlighted and
 * selected.
 */
public interface WebDisplayUnit
{

    public abstract int getDisplayUnitType();

    public abstract String getID();

    public abstract boolean hasDetails();

    public abstract boolean isSelected();

    public abstract boolean isHighlighted();

    /**
     * @return Whether the unit can be highlighted; true unless the unit says otherwise
     */
    public default boolean canHighlight() {
        return true;
    }

    public abstract void highlightUnit();

    /**
     * The flag is passed on as whether details are highlighted too.
     */
    public abstract void highlightUnit(boolean flag)
        throws WebObjectsException;

    public abstract void addDetails(boolean flag)
        throws WebObjectsException;

    public abstract String getDisplayXML()
        throws WebObjectsException;

    public abstract String getDisplayName();

    public abstract void setDisplayName(String s);

    public abstract WebDisplayUnits getChildUnits() throws WebObjectsException;

    /**
     * Visits the child units of this unit, and theirs when recursive is true.
     */
    public abstract void applyVisitor(DisplayUnitsVisitor visitor, boolean recursive) throws WebObjectsException;

    public abstract void setSelected(boolean flag);

    public abstract boolean isObjectInfo();
}

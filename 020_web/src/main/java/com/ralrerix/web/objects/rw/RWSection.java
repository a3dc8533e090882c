package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.SimpleList;
import java.util.Comparator;

public interface RWSection extends RWUnit {

    public int getChildCount();

    public RWUnit getChild(int index);

    public int indexOf(RWUnit unit);

    /**
     * 
     * @param isSkippedChildOnce
     * 
     * Used to say, for this render, don't iterate over the children of the associated RWSection. then after that the RWSection reverts back to iterating children. 
     */
    public void setSkippedChildrenOnce(boolean isSkippedChildOnce);

    public void sortChildren(Comparator comparator);

    /**
     * Returns true if the object is marked as the beginning of the horizontally intersecting sections.
     */
    public boolean isBeginOfHorizontalSections();

    /**
     * Returns true if the object is marked as the end of the horizontally intersecting sections.
     */
    public boolean isEndOfHorizontalSections();

    public SimpleList getGroupByElements();
}

package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectInfo;

public interface RWGroupByUnit {

    /**
     * Returns the type of this group by unit.
     *
     * @return the type of this group by unit.
     */
    public int getType();

    /**
     * Returns the <code>WebObjectInfo</code> object for the object represented by this group by unit.
     *
     * @return the <code>WebObjectInfo</code> object for the object represented by this group by unit.
     */
    public WebObjectInfo getTarget();

    /**
     * Sets the page-by style of the group by this unit belongs to.
     *
     * @param value the page-by style value
     */
    public void setPageByStyle(int value);

    /**
     * Returns the page-by style of the group by this unit belongs to.
     *
     * @return the page-by style value.
     */
    public int getPageByStyle();

    /**
     * Returns the current page-by element, or <code>null</code> if none is set.
     *
     * @return the current page-by element.
     */
    public RWGroupByElement getCurrentElement();

    /**
     * Returns the collection of page-by elements of this unit, creating it on first use.
     *
     * @return a collection of page-by elements.
     */
    public RWGroupByElements getElements();
}

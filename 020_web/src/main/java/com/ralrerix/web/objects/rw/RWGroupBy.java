package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebSorts;

/**
 * A group-by of a document: the section it groups and the unit whose elements it groups on.
 * Levels 1 to 99 are page-by levels, 100 is the detail (unit) level.
 */
public interface RWGroupBy {

    /** The key of the group-by, which is the key of its section. */
    public String getKey();

    /** The level of this group-by, see {@link EnumRWGroupByLevels}. */
    public int getLevel();

    /** The next group-by in the collection, or null. */
    public RWGroupBy getNext();

    /** The previous group-by in the collection, or null. */
    public RWGroupBy getPrevious();

    /** The section this group-by groups. */
    public RWSectionDef getSection();

    /** The unit whose elements are grouped. */
    public RWGroupByUnit getUnit();

    /** The sorts applied to the group-by. */
    public WebSorts getSorts();

    /** The subtotals of the group-by. */
    public RWSubtotals getSubtotals();

    /** How the attribute forms of the unit are displayed. */
    public int getAttributeFormsDisplayType();

    /** The attribute forms displayed for the unit. */
    public WebAttributeForms getDisplayAttributeForms();
}

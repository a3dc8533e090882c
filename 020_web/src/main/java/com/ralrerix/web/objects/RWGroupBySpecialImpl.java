package com.ralrerix.web.objects;

/**
 * A group by that is not made by the user: the root of the definition (level -2), the document
 * section (level -1), a layout (level 0) or the details (level 100). Its level is fixed when it is
 * created rather than taken from its place among the group-by sections.
 */
class RWGroupBySpecialImpl extends RWGroupByImpl
{
    private int level;

    RWGroupBySpecialImpl(RWGroupBysImpl groupBys, int level, String key)
    {
        super(groupBys, key);
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }
}

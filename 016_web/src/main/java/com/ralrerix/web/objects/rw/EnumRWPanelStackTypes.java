/*
 * Int codes 0 to 4 for kinds of panel stack, all declared in one statement.
 */
package com.ralrerix.web.objects.rw;

public interface EnumRWPanelStackTypes
{
    public static final int
    PANELS = 0,

    FILTERS = 1,

    VISUALIZATION_CONTENT = 2,

    PAGEBY = 3,

    VISUALIZATIONS = 4;
}

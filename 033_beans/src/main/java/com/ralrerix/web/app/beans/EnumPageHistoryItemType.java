/*
 * Integer codes for the kinds of page history item, with 0 held as reserved.
 */
package com.ralrerix.web.app.beans;

public interface EnumPageHistoryItemType 
{
    static final public int PageHistoryItemTypeReserved = 0;
    static final public int PageHistoryItemTypeNewDashboard = 1;
    static final public int PageHistoryItemTypePrompts = 2;
}

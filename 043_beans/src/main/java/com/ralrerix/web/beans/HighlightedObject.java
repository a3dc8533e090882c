/*
 * Describes one highlighted object by its ID and type, with a changeable block range, given as a
 * begin and a count, and a changeable filter.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebFilter;

public interface HighlightedObject {

    public String getObjectId();

    public int getObjectType();

    public int getBlockBegin();

    public int getBlockCount();

    public WebFilter getFilter();

    public void setBlockBegin(int begin);

    public void setBlockCount(int count);

    public void setFilter(WebFilter filter);
}

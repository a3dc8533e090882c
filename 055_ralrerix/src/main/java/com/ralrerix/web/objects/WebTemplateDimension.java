/*
 * Reports an axis index, a position and the dimension's object info.
 */
package com.ralrerix.web.objects;

public interface WebTemplateDimension {

    public int getAxisIndex();

    public int getPosition();

    public WebObjectInfo getDimensionInfo();
}

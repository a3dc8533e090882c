/*
 * A node of a count tree: a field, its value, its count and unique count, indexed children and its
 * parent.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface CountInfo {

    public int getField();

    public String getValue();

    public int getCount();

    public boolean hasChildren();

    public int size();

    public CountInfo get(int index);

    public CountInfo getParent();

    public int getUniqueCount();
}

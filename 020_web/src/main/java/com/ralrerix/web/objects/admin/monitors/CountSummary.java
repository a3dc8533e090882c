/*
 * A total and a unique count, with an indexed list of CountInfo entries.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface CountSummary {

    public int getCount();

    public int getUniqueCount();

    public int size();

    public CountInfo get(int i);
}

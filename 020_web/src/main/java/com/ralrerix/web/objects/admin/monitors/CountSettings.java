/*
 * An ordered list of int field numbers, added one at a time or replaced all at once by set.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface CountSettings {

    public void add(int field);

    public void clear();

    public void set(int[] newVals);

    public int get(int index);

    public int size();

    public int[] getAll();
}

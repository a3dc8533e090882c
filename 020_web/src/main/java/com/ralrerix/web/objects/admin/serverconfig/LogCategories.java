/*
 * A read-only collection of performance counter categories, reachable by index, by name or as an
 * enumeration.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import java.util.Enumeration;

public interface LogCategories {

    public Enumeration elements();

    public LogCategory get(int i);

    public LogCategory getItemByName(String s);

    public int size();

    public boolean isEmpty();
}

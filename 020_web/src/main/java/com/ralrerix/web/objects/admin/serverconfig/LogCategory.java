/*
 * One named category of performance counters that lists its LogCounter entries; getItemByName
 * declares IllegalArgumentException for unknown names.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import java.util.Enumeration;

public interface LogCategory {

    public Enumeration elements();

    public LogCounter get(int i);

    public LogCounter getItemByName(String s) throws IllegalArgumentException;

    public int size();

    public String getName();

    public boolean isEmpty();
}

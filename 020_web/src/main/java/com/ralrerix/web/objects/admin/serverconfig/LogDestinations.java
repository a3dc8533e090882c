/*
 * The editable list of log destinations. add, remove and clear change the list, and save writes
 * it, reporting failure as ServerConfigException. The debug output and system log destinations
 * have their own getters.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import java.util.Enumeration;

public interface LogDestinations {

    public LogDestination add(String name, int type) throws IllegalArgumentException;

    public LogDestination get(int index);

    public LogDestination remove(int index);

    public boolean remove(LogDestination logDestination) throws IllegalArgumentException;

    public Enumeration elements();

    public int size();

    public LogDestination getItemByName(String itemName);

    public boolean isEmpty();

    public LogDestination getDebugOutputDestination();

    public LogDestination getSystemLogDestination();

    public void clear();

    public void save() throws ServerConfigException;
}

/*
 * Groups settings modules in insertion order and finds one by its module ID with a linear scan.
 * Positional access through get and ID lookup through getItemByModuleID are separate. Modules come
 * in only through the package-private add, which does not check for duplicates, so lookups return
 * the first module with a matching ID.
 */
package com.ralrerix.web.objects;

import java.util.ArrayList;

class WebProjectSettingsGroupImpl
    implements WebProjectSettingsGroup
{

    WebProjectSettingsGroupImpl(WebObjectsFactory wobjectsfactory)
    {
        group = new ArrayList();
    }

    /**
     * Returns the list position of the first module whose ID equals i, or -1 when there is none.
     * contains and getItemByModuleID both depend on that -1 sentinel.
     */
    private int find(int i)
    {
        for (int j = 0; j < group.size(); j++)
            if (((WebProjectSettingsModule)group.get(j)).getModuleID() == i)
                return j;

        return -1;
    }

    public boolean contains(int i)
    {
        return find(i) != -1;
    }

    /**
     * The argument is a position in the list, not a module ID. An out-of-range value throws
     * IndexOutOfBoundsException.
     */
    public WebProjectSettingsModule get(int i)
    {
        return (WebProjectSettingsModule)group.get(i);
    }

    public WebProjectSettingsModule getItemByModuleID(int i)
        throws IllegalArgumentException
    {
        int j = find(i);
        if (j >= 0)
            return get(j);
        else
            throw new IllegalArgumentException("Item with id " + i + " does not exist in this group");
    }

    public int size()
    {
        return group.size();
    }

    void add(WebProjectSettingsModule webprojectsettingsmodule)
    {
        group.add(webprojectsettingsmodule);
    }

    private ArrayList group;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectSettingsGroupImpl";
}

/*
 * Read-only view of a data source name entry, giving its name and its description.
 */
package com.ralrerix.web.objects;

public interface WebDSN {

    /**
     * @see com.ralrerix.web.objects.WebDSN#getDescription()
     */
    public String getDescription();

    /**
     * @see com.ralrerix.web.objects.WebDSN#getName()
     */
    public String getName();
}

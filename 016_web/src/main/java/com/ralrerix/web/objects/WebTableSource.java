package com.ralrerix.web.objects;

/**
 * A table source object (type 54): the table prefix a database role puts in front of the
 * warehouse tables it reads.
 */
public interface WebTableSource extends WebObjectInfo {

    /**
     * @return the table prefix of this table source, or null when it has none
     */
    public String getPrefix();

    /**
     * Sets the table prefix of this table source.
     * @param prefix the new table prefix
     */
    public void setPrefix(String prefix);
}

package com.ralrerix.web.objects.admin.monitors;

public interface AccessedTable {

    /**
     * Returns the table name.
     * 
     * @return Table name.
     */
    public String getName();
}

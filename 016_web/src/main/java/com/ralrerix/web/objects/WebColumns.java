package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebColumns {

    public Enumeration<WebColumn> enumeration();

    public int size();

    public WebColumn get(int i);

    /**
     * Returns the first column whose key equals name; a null name or no match gives null.
     */
    public WebColumn get(String name);

    /**
     * Defaults to 1 when the view is not a WebViewInstanceImpl, when it has no result window, or
     * when reading it throws.
     */
    public int getStartingColumn();
}

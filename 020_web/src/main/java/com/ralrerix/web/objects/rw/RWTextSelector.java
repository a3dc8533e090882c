package com.ralrerix.web.objects.rw;

import java.util.Enumeration;

/**
 * A selector whose selection is typed in as text values.
 */
public interface RWTextSelector extends RWSelectorControl {

    public int getDataType();

    public Enumeration getValues();
}

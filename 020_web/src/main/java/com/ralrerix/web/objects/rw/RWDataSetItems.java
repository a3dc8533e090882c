/*
 * Positional access to a dataset's items through size and get.
 */
package com.ralrerix.web.objects.rw;

public interface RWDataSetItems {

    public int size();

    public RWDataSetItem get(int position);
}

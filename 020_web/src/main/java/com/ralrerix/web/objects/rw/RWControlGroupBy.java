package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectInfo;

public interface RWControlGroupBy {

    public String getKey();

    public WebObjectInfo getSource();

    public int getDataFilterMode();

    /**
     * Only modes 0 and 1 are accepted; any other value throws. A delta is written only when the
     * mode actually changes.
     */
    public void setDataFilterMode(int dataFilterMode);

    /**
     * @return the elements currently selected in the control of this group-by
     */
    public RWGroupByElements getElements();
}

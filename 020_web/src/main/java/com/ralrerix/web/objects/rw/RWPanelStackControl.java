/*
 * A selector control that sets its current element by key and reports multi-select.
 */
package com.ralrerix.web.objects.rw;

public interface RWPanelStackControl extends RWSelectorControl {

    public void setCurrentElement(String elementKey);

    public boolean isMultiSelect();

    public boolean canMultiSelect();
}

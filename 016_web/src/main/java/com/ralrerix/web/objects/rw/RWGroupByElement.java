package com.ralrerix.web.objects.rw;

/**
 * An element of a group-by unit or of a selector, with its place in the element tree.
 */
public interface RWGroupByElement {

    public String getID();

    public String getDisplayName();

    public String getMatchName();

    public boolean isCurrent();

    public String getWbFormValue();

    public RWGroupByElement getParent();

    public RWGroupByElements getChildren();

    public int getType();
}

package com.ralrerix.web.beans;

/**
 * A bean whose pending manipulations can be applied; the views of a report bean apply their
 * changes through it.
 */
public interface Manipulatable {

    /**
     * Applies the pending changes.
     */
    public void applyChanges() throws WebBeanException;
}

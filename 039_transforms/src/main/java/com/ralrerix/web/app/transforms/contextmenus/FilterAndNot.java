/*
 * Filter-operator item whose toggle function is 3, the value read by its filter-operator base
 * class.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class FilterAndNot extends AbstractFilterOperatorContextMenuItemBuilder {

    public FilterAndNot(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    public int getToggleFunction() {
        return 3;
    }
}

/*
 * Filter-operator item reporting toggle function 2 to the shared abstract filter-operator builder.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class FilterOr extends AbstractFilterOperatorContextMenuItemBuilder {

    public FilterOr(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    public int getToggleFunction() {
        return 2;
    }

}

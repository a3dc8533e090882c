/*
 * Filter-operator item that supplies toggle function 4 to its abstract filter-operator builder
 * parent.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class FilterOrNot extends AbstractFilterOperatorContextMenuItemBuilder {

    public FilterOrNot(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    public int getToggleFunction() {
        return 4;
    }
}

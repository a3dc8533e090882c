/*
 * Filter-operator item that hands toggle function 1 to the shared filter-operator builder base
 * class.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

public class FilterAnd extends AbstractFilterOperatorContextMenuItemBuilder {
    
    public FilterAnd(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    public int getToggleFunction() {
        return 1;
    }
}

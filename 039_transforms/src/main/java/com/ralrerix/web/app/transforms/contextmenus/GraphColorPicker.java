package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.transforms.RWLayoutTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.transform.Transform;

/**
* Defines the context menu option available in a graph that allows the user to select their colors.
*/
public class GraphColorPicker extends ContextMenu.DefaultContextMenuItemBuilder {
    public GraphColorPicker(Shortcut definition) {
        super(definition);
    }
    
    /**
     * @param ctx Contains all the data that this item has to work with.
     * @return true if the transform is an RWLayoutTransform that has charts
     */
    public boolean isItemAvailable(TransformContext ctx) {
    	Transform transform = ctx.getTransform();

		// Any other transform type, or a layout with no charts, hides the item.
		if(transform instanceof RWLayoutTransform &&
		   ((RWLayoutTransform)transform).hasCharts()) {
			return true;
		}
		
    	return false;
    }
}

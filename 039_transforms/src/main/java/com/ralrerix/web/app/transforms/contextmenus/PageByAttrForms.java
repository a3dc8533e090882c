/*
 * Builds an attribute-forms item whose submenu comes from the context's menu manager for a page-by
 * unit. The first submenu entry, which passes 1 to the page-by script, is always added. A second
 * entry, which passes 4, is added unless the unit's target subtype is 257 or 12032. The entry that
 * matches the unit's display type gets image type 1 and an extra argument.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.PageByUnit;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.PageByTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;

public class PageByAttrForms extends AbstractPagebyContextMenuItemBuilder {
	public PageByAttrForms(Shortcut parent) {
		super(parent);
	}

	@Override
	public boolean isActionEnabled(TransformContext context) {		
		PageByUnit unit = getPageByUnit(context);       
        return !(unit == null);
    }
	
	public ContextMenuItem createItem(TransformContext context) {
		PageByTransform transform = getTransform(context);
        // The unit is used without a null check below; isActionEnabled reports false when no unit
        // exists.
        PageByUnit unit= getPageByUnit(context);

		ContextMenuItem item = super.createItem(context);
		
        ContextMenu subMenu = context.getContextMenuManager().getMenu();
        String menuScript = getContextMenusScript(context); 
        
        if (unit.getDisplayType()==1) {
        	subMenu.addItem(transform.getDescriptor(6019), menuScript , "'attrForms'," + 1 + ", 'dummyrArg'").setImageType(1);
        }
        else {
        	subMenu.addItem(transform.getDescriptor(6019), menuScript , "'attrForms'," + 1);
        }

		int subType=unit.getTarget().getSubType(); // get the sub type.
		                                         		                                        
        // Subtypes 257 and 12032 get only the first entry, with no entry for value 4.
        if (subType != 257 && subType != 12032) {
        	if (unit.getDisplayType()==4) {
        		WebAttributeForms selectedForms=unit.getDisplayAttrForms();
        		String temp = "";
        		// Each selected form is written as ID|type|displayName plus a comma; for example,
        		// two forms give a|1|Name,b|2|Desc, and the substring then drops the last comma.
        		for (int i=0; i<selectedForms.size(); i++) {
        			WebAttributeForm form = selectedForms.get(i);
        			temp = temp+form.getID()+"|"+form.getType()+"|"+form.getDisplayName()+",";
        		}
        		// For this selected entry, the script first passes the selected forms to the
        		// bone's updateSelectedForms and then runs the page-by script.
        		subMenu.addItem(transform.getDescriptor(5870), "ralrerix.bone('" + getBoneID(context) + "').updateSelectedForms('" + temp.substring(0, temp.length()-1)  + "');"+ menuScript , "'attrForms'," + 4 + ", 'dummyrArg'").setImageType(1);
        	}
        	else {
        		subMenu.addItem(transform.getDescriptor(5870), menuScript , "'attrForms'," + 4);
        	}
        }
        
        item.setSubMenu(subMenu);

		return item;
	}
}

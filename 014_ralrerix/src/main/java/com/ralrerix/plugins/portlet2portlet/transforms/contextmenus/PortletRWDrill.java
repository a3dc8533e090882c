/*
 * Builds a drill menu item for a document layout whose sub menu holds one entry for each unit ID
 * of every hyperlink the layout transform reports. Each entry runs a drill command keyed by its
 * hyperlink's key. When shown, it first asks the viewer whether drill paths are enabled for its
 * unit, and only then generates the portlet drill sub menu. The item is returned only if that sub
 * menu ends up non-empty; otherwise the result is null.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.RWHyperLinkObjectLinks;
import com.ralrerix.web.app.transforms.RWLayoutTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.RWDrill;

public class PortletRWDrill extends RWDrill {
	public PortletRWDrill(Shortcut inItem) {
		super(inItem);
	}
	
	public ContextMenuItem createItem(TransformContext inContext) {
        // get the sub menu
		RWLayoutTransform rwTransform =  getTransform(inContext);
        // The parent item is built with the shortcut's own label and then given a sub menu filled
        // below.
        ContextMenuItem item = super.createItem(inContext, (String) null);
        item.setImageType(7);
        ContextMenu menu = inContext.getContextMenuManager().getMenu();
        String boneManagerPrefix = "ralrerix.bone('rwb_viewer').commands.exec";
        HashList hyperLinksHashMap = rwTransform.getHyperLinks();
        // Hyperlinks are read by index so that each key stays paired with its link object.
        for(int index=0; index<hyperLinksHashMap.size(); index++) {
            String key = (String)hyperLinksHashMap.getKey(index); 
            RWHyperLinkObjectLinks rwHyperLinkObjectLinks = (RWHyperLinkObjectLinks)hyperLinksHashMap.get(index);
            // A link whose unit list is 'a,b' yields two entries that share the same key, each
            // labelled by getLinkName for its own unit.
            String[] unitIds = rwHyperLinkObjectLinks.getObjectForLink().split(",");
            for(int i = 0; i<unitIds.length; i++) {
                ContextMenuItem child = menu.addItem(rwHyperLinkObjectLinks.getLinkName(unitIds[i]), boneManagerPrefix, "'drill', '" + key + "'");
                String jsToGenerateMark = "ralrerix.sendLinkToPortlet('" + key + "'";
                
                String jsToGenerateXXXMenu = PortletReportCellDrill.getShowJSToGenerateDrillSubMenu(menu.getManagerName(),child.getName(), jsToGenerateMark, false);
                StringBuilder jsBuilder2 = new StringBuilder();
                // Because of the &&, the sub menu script runs only when queryEnabled returns a
                // truthy value for this unit.
                jsBuilder2.append("ralrerix.bone('rwb_viewer').commands.queryEnabled('showDrillPaths', '")
                    .append(unitIds[i]).append("') && ")
                    .append(jsToGenerateXXXMenu);
                child.showItem(jsBuilder2.toString());
            }
        }
        item.setSubMenu(menu);
        // An empty sub menu makes the method return null so no drill item appears; a filled one is
        // explicitly enabled.
        if(item.getSubMenu() != null && item.getSubMenu().getMenuSize() > 0){
        	item.setIsDisabled(false);
        } else {
            return null;
        }
        return item;
    }
}

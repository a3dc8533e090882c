/*
 * Keeps the parent's click script when the item has a target; otherwise it sends the item's link
 * to the default portlet in the same way as the other folder items.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class FolderRunViewMedia extends com.ralrerix.web.app.transforms.contextmenus.FolderRunViewMedia {

	public FolderRunViewMedia(Shortcut inItem) {
		super(inItem);
	}
	
	@Override
	protected String getJSCode(TransformContext context) {
		String jsCode = "";
		// A target that StringUtils.isNotEmpty rejects selects the portlet branch, which builds
		// the call from getLinkForMenuItem.
		if (StringUtils.isNotEmpty(getTarget(context))){
			jsCode = super.getJSCode(context);
		}  else {
			String url = getLinkForMenuItem(context, getTransform(context));
       jsCode = "mstrPortlet.sendLinkToDefaultPortlet(" + "'" + url + "');";        
		}
        
        return jsCode;
    }
}

/*
 * Replaces the parent's click script with a call to mstrPortlet.sendLinkToDefaultPortlet carrying
 * this item's link from getLinkForMenuItem; for example, the link /x gives
 * mstrPortlet.sendLinkToDefaultPortlet('/x');.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class FolderEdit extends com.ralrerix.web.app.transforms.contextmenus.FolderEdit {

	public FolderEdit(Shortcut inItem) {
		super(inItem);
	}
	
	protected String getJSCode(TransformContext context) {
        String url = getLinkForMenuItem(context, getTransform(context));
        StringBuilder jsBuilder = new StringBuilder();
        jsBuilder.append("mstrPortlet.sendLinkToDefaultPortlet(");
        jsBuilder.append("'").append(url).append("');");

        return jsBuilder.toString();
    }

}

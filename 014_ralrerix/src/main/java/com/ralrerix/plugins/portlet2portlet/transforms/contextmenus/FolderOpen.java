/*
 * Replaces the parent's click script so this item hands its link, built by getLinkForMenuItem from
 * the context and its transform, to mstrPortlet.sendLinkToDefaultPortlet as a single-quoted
 * string.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class FolderOpen extends com.ralrerix.web.app.transforms.contextmenus.FolderOpen {

	public FolderOpen(Shortcut inItem) {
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

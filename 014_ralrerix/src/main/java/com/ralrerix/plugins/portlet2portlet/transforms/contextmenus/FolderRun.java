/*
 * Replaces the parent's click script with mstrPortlet.sendLinkToDefaultPortlet('<link>');, where
 * the link comes from getLinkForMenuItem called with the context and the transform that
 * getTransform returns.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class FolderRun extends com.ralrerix.web.app.transforms.contextmenus.FolderRun {

	public FolderRun(Shortcut inItem) {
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

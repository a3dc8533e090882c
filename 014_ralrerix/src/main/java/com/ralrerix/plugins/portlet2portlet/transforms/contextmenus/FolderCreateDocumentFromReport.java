/*
 * Overrides the parent's click script so the item calls mstrPortlet.sendLinkToDefaultPortlet with
 * the link that getLinkForMenuItem builds from the context and its transform.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;

public class FolderCreateDocumentFromReport extends com.ralrerix.web.app.transforms.contextmenus.FolderCreateDocumentFromReport {

	public FolderCreateDocumentFromReport(Shortcut inItem) {
		super(inItem);
	}
	
	protected String getJSCode(TransformContext context) {
        String url = getLinkForMenuItem(context, getTransform(context));
        StringBuilder jsBuilder = new StringBuilder();
        jsBuilder.append("mstrPortlet.sendLinkToDefaultPortlet(");
        // The URL is placed between single quotes exactly as getLinkForMenuItem returned it.
        jsBuilder.append("'").append(url).append("');");

        return jsBuilder.toString();
    }
}

package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

/**
 * Displays a context menu item that lets the user share a folder item.
 */
public class FolderShareLink extends FolderExportLink {

	/**
	 * Holds state between calls: getJSCode sets it and getJsCommand reads it, so getJSCode must
	 * run first. It keeps the last seen value when no object is selected.
	 */
	private int subType = -1;

	public FolderShareLink(Shortcut definition) {
		super(definition);
	}

	/**
	 * Overrides the method in FolderExportLink to get the link that creates an HTML5 VI
	 * when the item is a shortcut to an object with subtype 776 or 779.
	 * 
	 * @param ctx
	 *            Contains all the data that this item has to work with.
	 * @param t
	 * @returns a URL to select the item to share
	 */
	protected String getLinkForMenuItem(TransformContext ctx, FolderViewTransform t) {
		try {
			WebObjectInfo selectedObject = getObjectInfo(ctx);

			if (selectedObject != null && selectedObject.getType() == 18) {
				WebShortcut ws = (WebShortcut) selectedObject;
				WebObjectInfo targetObjectInfo = ws.getTarget();

				// Shortcuts to subtypes 776 or 779 link to the event that creates an HTML5 VI from
				// the target; all other objects use the inherited link.
				if ((targetObjectInfo.getSubType() == 776 || targetObjectInfo.getSubType() == 779)) {
					return getTransform(ctx).getEventManager().getEventLink(t.getCreateHTML5VIFromReportEvent(targetObjectInfo, true));
				}
			}
		} catch (Exception e) {

		}
		// Any exception above, including a null shortcut target, also falls through to the
		// inherited link.
		return super.getLinkForMenuItem(ctx, t);

	}

	protected String getJSCode(TransformContext ctx) {
		// stores the subtype used by getJsCommand()
		WebObjectInfo selectedObject = getObjectInfo(ctx);

		if (selectedObject != null) {
			subType = selectedObject.getSubType();
		}

		return super.getJSCode(ctx);
	}

	protected String getJsCommand() {
		// Subtype 779 opens the ACL editor; any other subtype, or -1 when never set, opens the
		// share editor.
		return (subType == 779) ? "ACLEditor" : "shareEditor";
	}

	protected boolean checkCSRF() {
		return true;
	}

	/**
	 * Determines whether or not this menu item will be displayed.
	 * 
	 * @returns false if there is no selected object, or if the sharing editor is not available
	 *          and the object's subtype is one of the excluded subtypes; true otherwise.
	 * @param ctx
	 *            Contains all the data that this item has to work with.
	 */
	protected boolean isActionEnabled(TransformContext ctx) {
		WebObjectInfo oi = getObjectInfo(ctx);
		
		if (oi == null) {
			return false;
		}
		
		int child_subType = oi.getSubType();

		FolderViewTransform t = (FolderViewTransform) ctx.getTransform();
		
		// Without the sharing editor feature, the listed subtypes are hidden; with it, every
		// selected object is enabled.
		if (!t.isFeatureAvailable("web-use-sharing-editor")) {
			if ((child_subType == 1024) || (child_subType == 257)
					|| (child_subType == 772) || (child_subType == 776)
					|| (child_subType == 777) || (child_subType == 779)) {
				return false;
			}
		}

		return true;
	}

	
}

/*
 * Context menu item for editing a user-manager object. It is enabled only when an object is
 * selected, UserEntitiesTransform allows editing it, and the transform supplies an edit event for
 * it, which getEvent returns.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.UserEntitiesTransform;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public class UserMgrEdit extends AbstractUserMgrContextMenuItemBuilder
{

	public UserMgrEdit(Shortcut action)
	{
		super(action);
	}
		
	protected boolean isActionEnabled(TransformContext tcx)
	{
		UserEntitiesTransform uet = getTransform(tcx);
		WebObjectInfo info = getObjectInfo(tcx);
		return ((info != null) && uet.canEdit(info) && (getEvent(tcx) != null) );
	}
	
	protected WebEvent getEvent(TransformContext tcx)
	{
		WebObjectInfo info = getObjectInfo(tcx);
		UserEntitiesTransform uet = getTransform(tcx);
		return uet.getEditEvent(info);
	}

}

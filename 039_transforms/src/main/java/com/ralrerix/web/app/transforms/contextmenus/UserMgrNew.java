/*
 * Context menu item for creating user-manager objects. It is enabled only when the transform
 * permits creation in general, user creation and group creation together; unlike its siblings,
 * isActionEnabled does not consult getEvent.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.UserEntitiesTransform;
import com.ralrerix.web.beans.WebEvent;

public class UserMgrNew extends AbstractUserMgrContextMenuItemBuilder
{

	public UserMgrNew(Shortcut action)
	{
		super(action);
	}

	protected boolean isActionEnabled(TransformContext tcx)
	{
		UserEntitiesTransform uet = getTransform(tcx);
		return (uet.canCreate() && uet.canCreateUser() && uet.canCreateGroup());
	}

	protected WebEvent getEvent(TransformContext tcx)
	{
		return null; // this item has no event of its own
	}

}

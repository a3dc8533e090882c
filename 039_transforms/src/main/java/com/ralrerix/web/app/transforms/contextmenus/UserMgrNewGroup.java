/*
 * Context menu item for creating a group. getEvent asks the transform for its new-group event, and
 * the item is enabled only when group creation is allowed and that event is non-null.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.UserEntitiesTransform;
import com.ralrerix.web.beans.WebEvent;

public class UserMgrNewGroup extends AbstractUserMgrContextMenuItemBuilder
{

	public UserMgrNewGroup(Shortcut action)
	{
		super(action);
	}

	@Override
	protected boolean isActionEnabled(TransformContext tcx)
	{
		UserEntitiesTransform uet = getTransform(tcx);
		return uet.canCreateGroup() && getEvent(tcx)!=null;
	}
	
	protected WebEvent getEvent(TransformContext tcx)
	{
		return getTransform(tcx).getNewGroupEvent();
	}


}

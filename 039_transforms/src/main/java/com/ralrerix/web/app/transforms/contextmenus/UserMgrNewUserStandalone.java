/*
 * Variant of UserMgrNewUser with one extra condition: it is enabled only while the transform
 * denies group creation, alongside the inherited user checks.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.UserEntitiesTransform;

public class UserMgrNewUserStandalone extends UserMgrNewUser
{

	public UserMgrNewUserStandalone(Shortcut action)
	{
		super(action);
	}

	@Override
	protected boolean isActionEnabled(TransformContext tcx)
	{
		UserEntitiesTransform uet = getTransform(tcx);
		return uet.canCreateUser() && !uet.canCreateGroup() && getEvent(tcx)!=null;
	}


}

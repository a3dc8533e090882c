/*
 * Variant of UserMgrNewGroup with one extra condition: it is enabled only while the transform
 * denies user creation, alongside the inherited group checks.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.UserEntitiesTransform;

public class UserMgrNewGroupStandalone extends UserMgrNewGroup
{

	public UserMgrNewGroupStandalone(Shortcut action)
	{
		super(action);
	}

	@Override
	protected boolean isActionEnabled(TransformContext tcx)
	{
		UserEntitiesTransform uet = getTransform(tcx);
		return uet.canCreateGroup() && !uet.canCreateUser() && getEvent(tcx)!=null;
	}
	
}

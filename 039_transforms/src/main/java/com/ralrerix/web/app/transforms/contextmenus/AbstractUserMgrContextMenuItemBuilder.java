/*
 * Base for context menu items on user entity lists. An item is offered only for a
 * UserEntitiesTransform context and only when the subclass enables it. Its script submits the
 * subclass's event through the transform's event manager.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.UserEntitiesTransform;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public abstract class AbstractUserMgrContextMenuItemBuilder extends ContextMenu.DefaultContextMenuItemBuilder
{
	public AbstractUserMgrContextMenuItemBuilder(Shortcut shortcut) 
	{
		super(shortcut);
	}

	/**
	 * Unlike the report cell builder, this method does not consult super.isItemAvailable.
	 */
	public boolean isItemAvailable(TransformContext context) 
	{
		boolean available = false;
		if (context instanceof UserEntitiesTransform.Context) 
		{
			available = isActionEnabled(context);
		}
		return available;
	}
	
	protected UserEntitiesTransform getTransform(TransformContext context)
	{
 		return (UserEntitiesTransform)((UserEntitiesTransform.Context)context).getTransform();
 	}

	protected String getJSCode(TransformContext context) 
	{
 		UserEntitiesTransform trans = getTransform(context);
 		WebEvent e = getEvent(context);
 		if (e == null) 
 			return null;
 		// Example: an event link L gives submitCM('L', false);.
 		return "submitCM('" + trans.getEventManager().getEventLink(e) + "', false);";
 	}

	protected abstract WebEvent getEvent(TransformContext context);

	public ContextMenuItem createItem(TransformContext context)
	{
		ContextMenuItem cxm = super.createItem(context);
		
		if (context instanceof UserEntitiesTransform.Context) 
		{
			String jsCode = getJSCode(context);
			// An item without a script stays enabled only when it has sub-menu entries. A non-null
			// empty script is still set, since only null is tested.
			if (jsCode != null) 
			{
				cxm.setJSCode(jsCode);
			}
			else if(cxm.getSubMenu() == null || cxm.getSubMenu().getMenuSize() == 0)
			{
				cxm.setIsDisabled(true);
			}
		}
		return cxm;
	}

	protected abstract boolean isActionEnabled(TransformContext context);

	protected WebObjectInfo getObjectInfo(TransformContext context) 
	{
		return ((UserEntitiesTransform.Context)context).getWebObjectInfo();
	}
}

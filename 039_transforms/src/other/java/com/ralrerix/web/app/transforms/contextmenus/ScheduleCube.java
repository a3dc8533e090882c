/*
 * Folder context menu action that opens data import to schedule a cube. isActionEnabled needs four
 * things: the "scheduling" feature on the web component, a non-folder object whose type-18
 * shortcut target exists, a target that passes isEmmaDICube and fails isDDACube, and bit 0x80 set
 * in the target's granted access. createItem sets an openDataImport command with StatusCode 3
 * whenever the definition has a non-empty base bone.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

public class ScheduleCube extends FolderSimpleAction
{
	public ScheduleCube(Shortcut action)
	{
		super(action);
	}

protected boolean isActionEnabled(TransformContext tcx)
{
		int statusCode = 1;	
		
		boolean schedulingEnabled = true;
		WebComponent comp = tcx.getWebComponent();
		// comp is used without a null check, so a web component must be present in the context.
		schedulingEnabled = comp.isFeatureAvailable("scheduling");
		if (!schedulingEnabled)
		{
			return schedulingEnabled;
		}
				
		boolean enabled = false;
		
		
		WebObjectInfo info = getObjectInfo(tcx);
		if (info == null || isFolder(info))
				return false;
				
		// Disable for shortcuts whose target is missing
		if (18 == info.getType() && ((WebShortcut)info).getTarget() == null)
				return false; 
				
		
		WebObjectInfo target = (18 == info.getType()) ? ((WebShortcut)info).getTarget() : info;
		boolean isWritable = ((target.getAccessGranted() & 0x80) > 0);	
	
				
				
		// All three conditions must hold; otherwise enabled stays false and the item is disabled.
		if(isEmmaDICube(target) && !isDDACube(target) && isWritable)
		{
			enabled = true;
		}
		
		return enabled;
}
	
public ContextMenuItem createItem(TransformContext tcx)
{ 
	ContextMenuItem item=super.createItem(tcx);
	
	WebObjectInfo info = getObjectInfo(tcx);
	// target is used without null checks and relies on the same conditions that isActionEnabled
	// tests.
	WebObjectInfo target = (18 == info.getType()) ? ((WebShortcut)info).getTarget() : info;
	
	JsonEncoder enc = new JsonEncoder();
	String jsCode = null; 
	
	String baseBone = this.getDefinition().getBaseBone();
	String folderId = getParentFolderId(tcx, target);

	
	String tmpl = "{isEdit: %s, StatusCode: %d, ReportId: '%s', CubeName: '%s', CubeDesc: '%s', FolderId: '%s'}";
	int statusCode = 3;

	//encode ' , " , \ as \' , \", \\ respectively
	String cubeName = enc.encode(HTMLHelper.encode(target.getName())).toString().replace("&#39;", "&#92;&#39;");
	String cubeDesc = enc.encode(HTMLHelper.encode(target.getDescription())).toString().replace("&#39;", "&#92;&#39;");

	// With StatusCode 3 this yields "{isEdit: false, StatusCode: 3, ReportId: '<id>', CubeName:
	// '...', CubeDesc: '...', FolderId: '...'}", which is passed to the base bone's openDataImport
	// command.
	tmpl = String.format(tmpl, "false", statusCode, target.getID(), cubeName, cubeDesc, folderId);
	jsCode = (baseBone != null) ? (("ralrerix.bone('" + baseBone + "').commands.exec('openDataImport', " + tmpl + ")")) : (null);

	// The script is set only for a non-empty base bone; otherwise the inherited item's script
	// stays.
	if (StringUtils.isNotEmpty(baseBone))
	{
		item.setJSCode(jsCode);
	}

return item;
	}
}

/*
 * Folder context menu action that republishes a cube report. Every method first resolves a type-18
 * object to its WebShortcut target. isActionEnabled needs a non-folder object, a target of type 3
 * with subtype 776 or 779, bit 0x10000 clear in its view media modes, and an event from the folder
 * transform. For targets with the 0x80 access bit that pass one of the data-import cube checks,
 * createItem swaps the item's script for a republishCube command. getJSCode prefers any code from
 * getJSCodeForInvalidSFConfiguration.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.JsonEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

public class RepublishCube extends FolderSimpleAction
{
	public RepublishCube(Shortcut action)
	{
		super(action);
	}

	protected boolean isActionEnabled(TransformContext tcx)
	{
		// Enable republish only for cube reports (type 3, subtype 776 or 779).
		FolderViewTransform fvt = getTransform(tcx);
		WebObjectInfo info = getObjectInfo(tcx);

		if (info == null || isFolder(info))
		{
			return false;
		}
		// Disable for shortcuts whose target is missing
		if (18 == info.getType())
		{
			if (((WebShortcut) info).getTarget() == null)
				return false;
		}

		WebObjectInfo target = (18 == info
				.getType()) ? ((WebShortcut) info).getTarget() : info;
			
		if (3 == target.getType()
				&& (776 == target.getSubType()
						|| 779 == target.getSubType()))
		{
			// When bit 0x10000 is set in the available modes, the item is disabled before any
			// event lookup.
			int mv = target.getViewMediaSettings().getAvailableModes();
			if((mv & 0x10000)>0)
				return false;
			WebEvent event = fvt.getEvent(target, true);
			return event != null;
		}

		return false;
	}
	
	protected String getJSCode(TransformContext tcx)
	{
		// A non-empty result from getJSCodeForInvalidSFConfiguration replaces the inherited code
		// entirely.
		String code=getJSCodeForInvalidSFConfiguration(tcx);
		if(StringUtils.isNotEmpty(code))
			return code;
		return super.getJSCode(tcx);
	}
	
	public ContextMenuItem createItem(TransformContext tcx)
	{ 
		ContextMenuItem item=super.createItem(tcx);
		
		// createItem expects a selected object, because info is used without a null check.
		WebObjectInfo info = getObjectInfo(tcx);
		WebObjectInfo target = (18 == info.getType()) ? ((WebShortcut) info).getTarget() : info;
		// Without a target that has bit 0x80 set in getAccessGranted, the inherited item is
		// returned unchanged.
		boolean isWritable = target != null && (target.getAccessGranted() & 0x80) > 0;

		if(!isWritable || target==null)
			return item;
		
		boolean isDataImportCube = isEmmaDICube(target) || isOldDICube(target) || isSparkCube(target);
		if(!isDataImportCube)
			return item;
		
		JsonEncoder enc = new JsonEncoder();
		String baseBone = this.getDefinition().getBaseBone();
		String folderId = getParentFolderId(tcx, target);

		// With StatusCode 2 and a non-Spark cube this yields "{isEdit: false, StatusCode: 2,
		// ReportId: '<id>', ..., isSparkCube: false}". The name and description are
		// apostrophe-escaped for HTML, then JSON-encoded, then placed between single quotes.
		String tmpl = "{isEdit: %s, StatusCode: %d, ReportId: '%s', CubeName: '%s', CubeDesc: '%s', FolderId: '%s', isSparkCube: %s}";
		String cubeName = enc.encode(HTMLHelper.encodeEscapeApostrophe(target.getName()));
		String cubeDesc = enc.encode(HTMLHelper.encodeEscapeApostrophe(target.getDescription()));
		tmpl = String.format(tmpl, "false", 2, target.getID(), cubeName, cubeDesc, folderId, isSparkCube(target));
		String jsCode = (baseBone != null) ? (("ralrerix.bone('" + baseBone + "').commands.exec('republishCube', " + tmpl + ")")) : (null);
		// The script is replaced only when baseBone is non-empty; otherwise the inherited script
		// stays.
		if (StringUtils.isNotEmpty(baseBone))
		{
			item.setJSCode(jsCode);
		}
		return item;
	}

	/**
	 * Returns null for a missing target or one passing isEmmaDICube; otherwise returns the folder
	 * transform's event for the target with the flag true.
	 */
	protected WebEvent getEvent(TransformContext tcx)
	{
		FolderViewTransform fvt = getTransform(tcx);

		WebObjectInfo info = getObjectInfo(tcx);
		WebObjectInfo target = (18 == info.getType()) ? ((WebShortcut) info).getTarget() : info;

		if(target==null)
			return null;

		if(isEmmaDICube(target))
			return null;

		return fvt.getEvent(target, true);
	}
}

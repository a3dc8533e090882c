/*
 * Decides whether the delete item for report working-set sources is offered, and gives the built
 * item image type 2. isItemAvailable runs a fixed chain of checks, and their order decides the
 * result: first the inherited check, then a feature flag on the frame's report bean, then design
 * mode, then the number of objects in the working set. isDesignMode and isLastUnit both read from
 * the same TransformContext. isLastUnit answers true whenever the working set cannot be read, and
 * that hides the item.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.beans.ReportWorkingSetBrowserTabBean;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ObjectBrowserTabReportWorkingSetTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;

public class ReportWSDelete extends ContextMenu.DefaultContextMenuItemBuilder
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportWSDelete";
	
	public ReportWSDelete(Shortcut shortcut)
	{
		super(shortcut);
	}
	
	/**
	 * The feature check below casts tcx.getTransform() directly, so this method expects an
	 * ObjectBrowserTabReportWorkingSetTransform. isDesignMode, by contrast, tests the type before
	 * casting.
	 */
	public boolean isItemAvailable(TransformContext tcx)
	{
		if (!super.isItemAvailable(tcx))
		{
			return false;
		}
		
		// Do not allow to delete report sources when the custom SQL report feature is available
		boolean hasNonSourceUnit = ((ObjectBrowserTabReportWorkingSetTransform)tcx.getTransform()).getFrame().getReportBean().isFeatureAvailable("xda-customsql-report");
		if(hasNonSourceUnit)
		{
			return false;
		}
		
		// Always allow to delete report sources in Design Mode
		if(isDesignMode(tcx))
		{
			return true;
		}
		
		// Do not allow to delete report source if there is only 1 report source
		if(isLastUnit(tcx))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	private boolean isDesignMode(TransformContext tcx)
	{
		boolean designMode = false;
		if (tcx.getTransform() instanceof ObjectBrowserTabReportWorkingSetTransform)
		{
			designMode = ((ObjectBrowserTabReportWorkingSetTransform)tcx.getTransform()).isDesignMode();
		}
		return designMode;
	}
	
	/**
	 * Starts from true and turns false only when the working set's object folder can be read and
	 * holds two or more entries. For example, size 1 gives true and size 3 gives false. Another
	 * component type, null contents, or a logged exception all keep the default true.
	 */
	private boolean isLastUnit(TransformContext tcx)
	{
		boolean isLastUnit = true;
		WebComponent comp = tcx.getWebComponent();
		if (comp instanceof ReportWorkingSetBrowserTabBean)
		{
			ReportWorkingSetBrowserTabBean wsBean = (ReportWorkingSetBrowserTabBean) comp;
			try
			{
				Object contents = wsBean.getContents();
				if (contents != null)
				{
					WebFolder workingSetObjects = null;
					try
					{
						// The cast assumes contents is a WebWorkingSet; a RuntimeException here,
						// including a ClassCastException, is logged and leaves workingSetObjects
						// null.
						workingSetObjects = ((WebWorkingSet) contents).getWorkingSetObjects();
					}
					catch (RuntimeException e)
					{
						Log.logger.logp(Level.WARNING, CLASS_NAME, "isLastUnit", "EXCEPTION", e);
					}
					if(workingSetObjects != null)
					{
						isLastUnit = workingSetObjects.size() <=1;
					}
				}
			}
			catch (WebObjectsException e)
			{
				Log.logger.logp(Level.WARNING, CLASS_NAME, "isLastUnit", "EXCEPTION", e);
			}
		}
		return isLastUnit;
	}
	
	/**
	 * Keeps everything from the inherited item and changes only its image type.
	 */
	public ContextMenuItem createItem(TransformContext tcx)
	{
		ContextMenuItem item = super.createItem(tcx);
		item.setImageType(2);
		return item;
	}
}

/*
 * Builds the script for a thresholds menu item on report grid header and title cells. getJSCode
 * asks a builder for the cell's key and looks up that key's position with
 * ThresholdsTemplateParser. It then emits a processContextMenus call on the active context menu's
 * bone, passing the editor name from getThresholdsEditor and that index.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellColTitleImpl;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellRowTitle;
import com.ralrerix.web.app.transforms.ReportGridCellRowTitleImpl;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.ThresholdsTemplateParser;
import com.ralrerix.web.beans.ViewBean;

public abstract class AbstractReportCellThresholds extends AbstractReportCellContextMenuItemBuilder
{
	
	public AbstractReportCellThresholds(Shortcut s)
	{
		super(s);
	}
	protected boolean isActionEnabled(TransformContext context)
	{
		// Always true, so availability rests on the parent checks. createItem then disables the
		// item when getJSCode returns null for an unsupported cell.
		return true;
	}
	protected String getJSCode(TransformContext context)
	{
		String jsCode = null;
		ThresholdsContextMenuBuilder thresholdsContextMenuBuilder = getThresholdsContextMenuBuilder(context);
		// The web component must be a ViewBean. The cast runs before the builder test, so this
		// holds even for cells that get no script.
		ViewBean viewBean = (ViewBean)context.getWebComponent();
		if(thresholdsContextMenuBuilder != null)
		{
			ThresholdsTemplateParser parser = new ThresholdsTemplateParser(viewBean);
			int index = parser.getTemplateElementIndex(thresholdsContextMenuBuilder.getKey());
			// the index is shifted by one when insert new metric is not available
			if(!viewBean.isFeatureAvailable("insert-new-metric"))
			{
				// Example: a parser index of 3 becomes 4 when insert-new-metric is unavailable.
				index++;
			}
			jsCode = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('" + getThresholdsEditor() + "'," + index + ");";
		}
		return jsCode;
	}

	abstract protected String getThresholdsEditor();

	protected ThresholdsContextMenuBuilder getThresholdsContextMenuBuilder(TransformContext context)
	{
		CellHeaderThresholdsBuilder builder = null;
		// Header cells, row titles and column title implementations get a builder. Any other cell
		// gets null and therefore no script.
		if(getCell(context) instanceof ReportGridCellHeader ||
			getCell(context) instanceof ReportGridCellRowTitle ||
			getCell(context) instanceof ReportGridCellColTitleImpl)
		{
			builder = new CellHeaderThresholdsBuilder((ReportGridDisplayCell.Context)context);
		}
		return builder;
	}

	protected interface ThresholdsContextMenuBuilder
	{
		public int getKey();
	}
	
	private static abstract class AbstractThresholdsContextMenuBuilder implements ThresholdsContextMenuBuilder
	{
		ReportGridDisplayCell.Context _context = null;
		
		public AbstractThresholdsContextMenuBuilder(ReportGridDisplayCell.Context context)
		{
			_context = context;
		}
		
		public ReportGridDisplayCell.Context getContext()
		{
			return _context;
		}
	}
	
	private static class CellHeaderThresholdsBuilder extends AbstractThresholdsContextMenuBuilder
	{
		public CellHeaderThresholdsBuilder(ReportGridDisplayCell.Context context)
		{
			super(context);
		}
		
		/**
		 * Checks the row and column title implementations first. Any other cell is cast to
		 * ReportGridCellHeader to get its key.
		 */
		public int getKey()
		{
			ReportGridDisplayCell displayCell = getContext().getDisplayCell();
			if(displayCell instanceof ReportGridCellRowTitleImpl)
			{
				return ((ReportGridCellRowTitleImpl)displayCell).getKey();
			} else if(displayCell instanceof ReportGridCellColTitleImpl)
			{
				return ((ReportGridCellColTitleImpl)displayCell).getKey();
			} else
			{
				return ((ReportGridCellHeader)displayCell).getKey();
			}
		}
	}
	

}

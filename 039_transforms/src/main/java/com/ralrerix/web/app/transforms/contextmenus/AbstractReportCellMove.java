package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;

/**
 * @desc This is the class for the ReportCellMove context menus
 * 
 */
public abstract class AbstractReportCellMove extends AbstractReportCellContextMenuItemBuilder 
{
	/**
	 * @desc Constructs the Context menu with the provided shortcut object.
	 * @param s shortcut to be passed in.
	 */	
    public AbstractReportCellMove(Shortcut s) 
	{
		super(s);
	}

	/**
	 * @desc Get the pivot code.
	 * @return the pivot code.
	 */	
	protected abstract int getPivotCode(); 

	/**
	 * @desc Determines if the cell supports move option.
	 * @param context the TransformContext
	 * @return true if cell support move.
	 */	  
    protected boolean isCellSupported(TransformContext context) {
		return true;
	}

	/**
	 * @desc Determines if the action is enabled.
	 * @param context the TransformContext
	 * @return true if the action is enabled.
	 */	  
	protected boolean isActionEnabled(TransformContext context) 
	{
		// All four tests must pass; the two canPivot calls check pivoting in general and then the
		// specific code from getPivotCode.
		return (this.isTrue(context, "showPivotRMC") && this.isCellSupported(context) && 
				    ((ReportGridDisplayCell.Context)context).getDisplayCell().canPivot() && 
					((ReportGridDisplayCell.Context)context).getDisplayCell().canPivot(getPivotCode()));
	}
    
	/**
	 * @desc Gets the javascript code will be saved in context menu item. 
	 * @param context the TransformContext
	 * @return the javascript code.
	 */		
	protected String getJSCode(TransformContext context)
	{
		// The script comes straight from the shortcut definition's onclick, so an empty onclick
		// disables the item.
		return getDefinition().getOnclick();
	}
}

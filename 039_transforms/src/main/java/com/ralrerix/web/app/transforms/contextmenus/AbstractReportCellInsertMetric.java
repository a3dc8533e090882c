package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

/* 
 * This is the superclass for Report Cell's Insert Metric
 * It defines the structure of such a class
 */
public abstract class AbstractReportCellInsertMetric extends AbstractReportCellContextMenuItemBuilder
{
    /**
     * @desc the name of the class (used in the logger to log debugging info)
     */
	private final static String CLASS_NAME = AbstractReportCellInsertMetric.class.getName();

	/**
	 * @desc Creates a new item with the given short cut.
	 * @param s the shortcut object.
	 */	
	public AbstractReportCellInsertMetric(Shortcut s) 
	{
		super(s);
	}
	
	/**
	 * @desc Get the event which will be fired.
	 * @param context the TransformContext
	 * @return the web event.
	 */
	protected abstract WebEvent getEvent(TransformContext context);
	
	/**
	 * @desc Determines if the cell header supports  to insert a metric.
	 * @param context the TransformContext
	 * @return true if cell supports insert metric.
	 */
	protected boolean isActionEnabled(TransformContext context) 
	{
		// A null here means the cell is not a header, so the item is disabled for all other cell
		// kinds.
		ReportGridCellHeader cell = getDisplayCell(context);
		return (cell != null && cell.canInsertShortcutMetric() && 
				getEvent(context) != null);
	}

	/**
	 * @desc Gets the javascript code will be saved in context menu item. 
	 * @param context the TransformContext
	 * @return the javascript code.
	 */
	protected String getJSCode(TransformContext context) 
	{
		try
		{
			WebEvent e = getEvent(context);
			StringBuffer code = new StringBuffer();
			// With no event the result is an empty string, which makes createItem disable the
			// item.
			if (e != null) 
			{
				code.append("submitCM(");
				code.append("'");
				code.append(((AbstractAppTransform) getTransform(context)).getEventManager().getEventLink(e));
				code.append("'");
				// The second argument to submitCM is 1 when iframe mode is in effect, else 0; for
				// example "submitCM('<link>',1)".
				code.append(","+((isIframeEnabled(context)) ? "1" : "0"));
				code.append(")");
			}
			return code.toString();		
		}
		catch(ClassCastException exc)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getJSCode", "EXCEPTION", exc);
			throw exc;
		}
	}

	/**
	 * @desc Gets the header report cell.
	 * @param context the TransformContext
	 * @return the report cell header.
	 */
	protected ReportGridCellHeader getDisplayCell(TransformContext context)
	{
		// Unlike getCell, this casts to ReportGridDisplayCell.Context, so the context must
		// implement that type.
		ReportGridDisplayCell cell = ((ReportGridDisplayCell.Context)context).getDisplayCell();
		return (cell instanceof ReportGridCellHeader) ? (ReportGridCellHeader)cell : null;
	}
}

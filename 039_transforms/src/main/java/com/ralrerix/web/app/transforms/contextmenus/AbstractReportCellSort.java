/*
 * Decides whether a sort item is offered on a report grid cell, and builds its submit script. Each
 * query builds a fresh helper chosen by the cell's class. The helper reports validity, the current
 * sort state and the ascending or descending event. The sortType field, set through setSortType,
 * selects whether row or column sorting applies. The display flags are read through the parent
 * builder's formal parameter helpers.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.ReportGridCellColHeader;
import com.ralrerix.web.app.transforms.ReportGridCellColTitle;
import com.ralrerix.web.app.transforms.ReportGridCellRowTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

/* 
 * This is the superclass for Report Cell's Sort objects
 */
public abstract class AbstractReportCellSort extends AbstractReportCellContextMenuItemBuilder 
{
	/**
	 * Values for the sortBy argument of getSortEvent, which returns the descending event only for
	 * SORT_DESCENDING and the ascending event for any other value.
	 */
	protected static final int SORT_ASCENDING = 1;
	protected static final int SORT_DESCENDING = 2;
	
	/**
	 * Compared with sortType by the helpers: the row title and column header helpers need ROWSORT,
	 * and the column title helper needs COLSORT.
	 */
	protected static final int ROWSORT = 1;
	protected static final int COLSORT = 2;
	
	/**
	 * Stays 0 until setSortType is called. 0 matches neither ROWSORT nor COLSORT, so every
	 * helper's isValid returns false and the item is not enabled.
	 */
	private int sortType = 0;
    /**
     * @desc the name of the class (used in the logger to log debugging info)
     */
	private final static String CLASS_NAME = AbstractReportCellSort.class.getName();

	/**
	 * @desc Constructs the menu item with the controller shortcut object
	 * @param s controller shortcut
	 */
	public AbstractReportCellSort(Shortcut s) 
	{
		super(s);
	}
	
	/**
	 * Returns a new helper on every call, matched to the cell's class, with the column header case
	 * tested first. Any other cell class yields null, which callers treat as not enabled, unsorted
	 * or no event. The context is cast to ReportGridDisplayCell.Context, so any other context type
	 * throws ClassCastException.
	 */
	private SortContextMenuBuilderHelper getBuilderHelper(TransformContext context)
	{
            AbstractSortContextMenuBuilder builder = null;
            if (getCell(context) instanceof ReportGridCellColHeader) 
			{
				builder = new ColHeaderSortContextMenuBuilderHelper((ReportGridDisplayCell.Context)context);
			}
			else if (getCell(context) instanceof ReportGridCellRowTitle) 
			{
				builder = new RowTitleSortContextMenuBuilderHelper((ReportGridDisplayCell.Context)context);
			}		
			else if (getCell(context) instanceof ReportGridCellColTitle) 
			{
				builder = new ColTitleSortContextMenuBuilderHelper((ReportGridDisplayCell.Context)context);
			}
			return builder;
	}

	/**
	 * @desc Determines if the action is enabled.
	 * @param context the TransformContext
	 * @return true if the action is enabled.
	 */	  
	protected boolean isActionEnabled(TransformContext context) 
	{
		SortContextMenuBuilderHelper builder = getBuilderHelper(context);
		// canSort is tested here and again in the helper's base isValid. The null test must come
		// before isValid so that isValid is never called on a missing helper.
		return (((ReportGridDisplayCell.Context)context).getDisplayCell().canSort()&& builder!= null &&
			builder.isValid(this));
	}	
	
		
	/**
	 * @desc Determines if the cell is sorted.
	 * @param context the TransformContext
	 * @return true if the cell is sorted.
	 */
	protected boolean isSorted(TransformContext context)
	{
		SortContextMenuBuilderHelper builder = getBuilderHelper(context);
		// Without a helper the cell counts as unsorted, and isSortAscending below likewise reports
		// false.
		return (builder != null)? builder.isSorted() : false;
	}

	/**
	 * @desc Determines if the sort type is ascending or not.
	 * @param context the TransformContext
	 * @return true if the sort type is ascending.
	 */
	protected boolean isSortAscending(TransformContext context)
	{
		SortContextMenuBuilderHelper builder = getBuilderHelper(context);
		return (builder != null)? builder.isSortAscending() : false;
	}

	/**
	 * @desc Gets the sort event for a certain cell.
	 * @param context the TransformContext
	 * @return the web event.
	 */
	protected WebEvent getSortEvent(TransformContext context, int sortBy)
	{
		SortContextMenuBuilderHelper builder = getBuilderHelper(context);
		// Example: sortBy 2 gives the descending event, while sortBy 1 or 0 gives the ascending
		// one. The result is null when the cell has no helper.
		return (builder != null)? ((sortBy == SORT_DESCENDING)? builder.getSortDescendingEvent() : builder.getSortAscendingEvent()) : null;
	}

	/**
	 * @desc Gets the javascript code will be saved in context menu item. 
	 * @param context the TransformContext
	 * @param e the web event will be submitted.
	 * @return the javascript code.
	 */
	protected String getJSCode(TransformContext context, WebEvent e)
	{
		try
		{
			// Builds submitCM('<event link>',1) when both the iframeEnabled parameter and the
			// i-frame feature hold, and submitCM('<event link>',0) otherwise. This overload takes
			// the event from the caller and does not implement the abstract single-argument
			// getJSCode.
			StringBuffer code = new StringBuffer("submitCM(");
			boolean useIframe = isTrue(context, "iframeEnabled") &&
			                            isFeatureAvailable(context, "i-frame");
			code.append("'");
			code.append(((AbstractAppTransform) getTransform(context)).getEventManager().getEventLink(e));
			code.append("'");
			code.append(","+(useIframe ? "1" : "0"));
			code.append(")");
			return code.toString();
		}
		catch(ClassCastException exc)
		{
			// The failed cast of the transform to AbstractAppTransform is logged and then rethrown
			// to the caller.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getJSCode", "EXCEPTION", exc);
			throw exc;
		}
	}

	public int getSortType()
	{
		return this.sortType;
	}

	public void setSortType(int sortType)
	{
		this.sortType = sortType;
	}
	
	/**
	 * The contract each cell-specific helper fulfils. isValid receives the owning sort item so it
	 * can read its sortType.
	 */
	private interface SortContextMenuBuilderHelper
	{
		public boolean isValid(AbstractReportCellSort cellSort);

		public boolean isSorted();

		public boolean isSortAscending();

		public WebEvent getSortAscendingEvent();

 		public WebEvent getSortDescendingEvent();
	}

	private abstract class AbstractSortContextMenuBuilder
		implements SortContextMenuBuilderHelper
	{
		ReportGridDisplayCell.Context _context = null;
		
		public AbstractSortContextMenuBuilder(ReportGridDisplayCell.Context context)
		{
			_context = context;
		}
		
		public ReportGridDisplayCell.Context getContext()
		{
			return _context;
		}
		
		/**
		 * The base rule shared by all helpers is that the cell must allow sorting. Subclasses add
		 * axis, sort type and parameter checks on top.
		 */
		public boolean isValid(AbstractReportCellSort sort)
		{
			return getContext().getDisplayCell().canSort();
		}
	}
	
	/**
	 * A non-static inner class, so isValid can call the outer isTrue with this helper's context.
	 */
	private class RowTitleSortContextMenuBuilderHelper
		extends AbstractSortContextMenuBuilder
	{
		public RowTitleSortContextMenuBuilderHelper(ReportGridDisplayCell.Context context)
		{
			super(context);
		}
		
		protected ReportGridCellRowTitle getDisplayCell()
		{
			return (ReportGridCellRowTitle)getContext().getDisplayCell();
		}
		
		public boolean isValid(AbstractReportCellSort sort)
		{
			// axis type 1 is the rows axis
			boolean rowAxis = (getDisplayCell().getWebTitle().getAxisType() == 1);
			boolean isRowSort = sort.getSortType() == AbstractReportCellSort.ROWSORT;
			// The showSortRMCForAttributes parameter is read last, only after the axis, sort type
			// and canSort checks have passed.
			return rowAxis && isRowSort && super.isValid(sort) &&
			       isTrue(getContext(), "showSortRMCForAttributes");
		}
		
		public boolean isSorted()
		{
			return getDisplayCell().isSorted();
		}

		public boolean isSortAscending()
		{
			return getDisplayCell().isSortAscending();
		}

		public WebEvent getSortAscendingEvent()
		{
			getDisplayCell();
			// The cell's getSortEvent is called with 1 for ascending and 0 for descending. These
			// values are not the SORT_ASCENDING and SORT_DESCENDING constants.
			return ((ReportGridCellRowTitle)getDisplayCell()).getSortEvent(1);
			
		}

 		public WebEvent getSortDescendingEvent()
		{
			getDisplayCell();
			return ((ReportGridCellRowTitle)getDisplayCell()).getSortEvent(0);
		}
	}

	private class ColHeaderSortContextMenuBuilderHelper
		extends AbstractSortContextMenuBuilder
	{
		public ColHeaderSortContextMenuBuilderHelper(ReportGridDisplayCell.Context context)
		{
			super(context);
		}
		
		protected ReportGridCellColHeader getDisplayCell()
		{
			return (ReportGridCellColHeader)getContext().getDisplayCell();
		}
					
		public boolean isValid(AbstractReportCellSort sort)
		{
			boolean metricAxis = getContext().getDisplayCell() instanceof ReportGridCellColHeader;
			// Column headers are sorted under ROWSORT, not COLSORT, and are offered only when
			// showSortRMCForMetrics is set.
			boolean isRowSort = (sort.getSortType() == AbstractReportCellSort.ROWSORT);
			return metricAxis && isRowSort && super.isValid(sort) &&
			       isTrue(getContext(), "showSortRMCForMetrics");
		}
		
		public boolean isSorted()
		{
			return getDisplayCell().isSorted();
		}

		public boolean isSortAscending()
		{
			return getDisplayCell().isSortAscending();
		}

		public WebEvent getSortAscendingEvent()
		{
			getDisplayCell();
			return ((ReportGridCellColHeader)getDisplayCell()).getSortEvent(1);
			
		}

 		public WebEvent getSortDescendingEvent()
		{
			getDisplayCell();
			return ((ReportGridCellColHeader)getDisplayCell()).getSortEvent(0);
		}
	}
	
	private class ColTitleSortContextMenuBuilderHelper
		extends AbstractSortContextMenuBuilder
	{
		public ColTitleSortContextMenuBuilderHelper(ReportGridDisplayCell.Context context)
		{
			super(context);
		}

		protected ReportGridCellColTitle getDisplayCell()
		{
			return (ReportGridCellColTitle)getContext().getDisplayCell();
		}

		public boolean isValid(AbstractReportCellSort sort)
		{
			// axis type 2 is the columns axis
			boolean columnAxis = (getDisplayCell().getWebTitle().getAxisType() == 2);
			// Column titles need COLSORT and the columns axis. With sortType set to ROWSORT this
			// returns false, even on a sortable column title.
			boolean isColSort = sort.getSortType() == AbstractReportCellSort.COLSORT;
			return columnAxis && isColSort && super.isValid(sort) &&
			       isTrue(getContext(), "showSortRMCForAttributes");
		}
		
		public boolean isSorted()		
		{
			return getDisplayCell().isSorted();
		}

		public boolean isSortAscending()
		{
			return getDisplayCell().isSortAscending();
		}

		public WebEvent getSortAscendingEvent()
		{
			getDisplayCell();
			return ((ReportGridCellColTitle)getDisplayCell()).getSortEvent(1);
		}

 		public WebEvent getSortDescendingEvent()
		{
			getDisplayCell();
			return ((ReportGridCellColTitle)getDisplayCell()).getSortEvent(0);
		}
	}
}

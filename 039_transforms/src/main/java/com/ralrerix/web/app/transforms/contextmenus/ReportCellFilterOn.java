/*
 * Builds a context menu item that filters the report on the selected title or header cell. A small
 * strategy, chosen by the cell's class, fetches the cell's filter-on event. isActionEnabled needs
 * both canFilterOn and a non-null event. getJSCode turns that event into a link through the grid
 * transform's event manager and wraps it in a submitCM call.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;

/**
 * Context menu item that filters the report on the selected cell.
 * 
 */
public class ReportCellFilterOn extends AbstractReportCellContextMenuItemBuilder {
    
    private static final String CLASS_NAME =
            "com.ralrerix.web.app.transforms."
                    + "contextmenus."
                    + "ReportCellFilterOn";

    public ReportCellFilterOn(Shortcut shortcut) {
        super(shortcut);
    }
    @Override
    protected String getJSCode(TransformContext context) {
        // A null event, from any cell other than a title or header or from one with no filter
        // event, yields no script.
        WebEvent event = getEvent(context);
        if(event== null)
        {
            return null;
        }
        // The result has the form submitCM('<link>', 1); where the second argument is 1 when
        // isIframeEnabled holds and 0 otherwise. The cast to ReportGridDisplayCell.Context holds
        // here, because getEvent only builds a strategy under that same cast.
        return  "submitCM" + '(' + "'" + 
                    ((ReportGridDisplayCell.Context) context).getReportGridTransform().
                    getEventManager().getEventLink(event) + 
                "', " +
                (isIframeEnabled(context) ? "1" : "0") +
                ");";
        
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        return getCell(context).canFilterOn() && getEvent(context) != null;
    }
    
    /**
     * Returns null for cells that are neither headers nor titles; otherwise it delegates to the
     * matching strategy.
     */
    protected WebEvent getEvent(TransformContext context)
    {
        FilterOnContextMenuBuilder builder = getFilterOnContextMenuBuilder(context);
        return (builder != null) ? builder.getEvent() : null;
        
    }
    
    /**
     * The header test runs before the title test. A new strategy holding only the context is
     * created on every call.
     */
    private FilterOnContextMenuBuilder getFilterOnContextMenuBuilder(TransformContext context) {
        FilterOnContextMenuBuilder builder = null;
        if (getCell(context) instanceof ReportGridCellHeader) {
            builder = new CellHeaderFilterOnBuilder((ReportGridDisplayCell.Context) context);
        }
        else if (getCell(context) instanceof ReportGridCellTitle) {
            builder = new CellTitleFilterOnBuilder((ReportGridDisplayCell.Context) context);
        }
        
        return builder;
    }
    
    
   
    /**
     * Lets header and title cells be read for their filter-on event through one call.
     */
    private interface FilterOnContextMenuBuilder
    {
        public WebEvent getEvent();
    }
    
    /**
     * Holds the display-cell context that the subclasses read their cell from.
     */
    private static abstract class AbstractFilterOnContextMenuBuilder implements FilterOnContextMenuBuilder
    {
         ReportGridDisplayCell.Context _context = null;
        
        public AbstractFilterOnContextMenuBuilder (ReportGridDisplayCell.Context context )
        {
            this._context = context;
        }
            
        public ReportGridDisplayCell.Context getContext ()
        {
            return _context;
        }
    }   
    
    private static class CellTitleFilterOnBuilder extends AbstractFilterOnContextMenuBuilder
    {
        
        public  CellTitleFilterOnBuilder (ReportGridDisplayCell.Context context)
        {
            super(context);
        }
        
        public  WebEvent getEvent ()
        {
            
            // The cast holds because this strategy is only created for title cells.
            return ((ReportGridCellTitle)(getContext().getDisplayCell())).getFilterOnEvent();
            
        }
    }
    
    private static class CellHeaderFilterOnBuilder extends AbstractFilterOnContextMenuBuilder
    {
        
        public CellHeaderFilterOnBuilder (ReportGridDisplayCell.Context context)
        {
            super(context);
        }
        
        public  WebEvent getEvent()
        {
            
            // The cast holds because this strategy is only created for header cells.
            return ((ReportGridCellHeader) (getContext().getDisplayCell())).getFilterOnEvent();
            
        }
    
    }
}

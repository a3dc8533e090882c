package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.TemplateParser;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebTemplateMetric;

/**
 * Transform the default context menu item 'Rename'
 */

public class ReportCellRename extends AbstractReportCellContextMenuItemBuilder  {

    // The name of the current class for logger
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellRename";
    
    /**
     * Create the instance of the report cell rename item.
     * @param shortcut
     */
    public ReportCellRename(Shortcut shortcut) {
        super(shortcut);
    }
    
    /*
     * Verify if the selected cell supports the rename functionality
     * @param A TransformContext object
     * @return true for derived metrics, otherwise whether renaming is shown and supported by the cell
     */
    protected boolean isActionEnabled(TransformContext context) {
        // A derived metric short-circuits the checks below, so it can be renamed even when
        // "showRenameRMC" is off or the cell's canRename() returns false.
        WebTemplateMetric metric = getMetric(context);
        // derived metrics can always be renamed
        if (metric != null && metric.isDerived()) {
            return true;
        }
        // Both the "showRenameRMC" flag and the cell's own canRename() must hold; the flag is
        // checked first, so getCell is only consulted when the flag is on.
        return
            isTrue(context, "showRenameRMC") &&
            // if the selected cell supports its own rename functionality
            getCell(context).canRename();
    }
      
    /**
     * Returns the template metric only for a metric header cell reached through a
     * ReportGridDisplayCell.Context; any other context or cell yields null, which isActionEnabled
     * treats as not derived.
     */
    private WebTemplateMetric getMetric(TransformContext context) {
        if (context instanceof ReportGridDisplayCell.Context) {
            ReportGridDisplayCell displayCell = ((ReportGridDisplayCell.Context)context).getDisplayCell();
            if (displayCell instanceof ReportGridCellHeader) {
                ReportGridCellHeader cell = (ReportGridCellHeader)displayCell;
                if (cell.isMetric()) {
                    return cell.getWebTemplateMetric(true);
                }
            }
        }
        return null;
    }
    
    /**
     * Get the JS code for report services documents
     * @param context
     * @return
     */
    private String getJSCodeForRW(TransformContext context){
        // Stays null when the cell is neither a header nor a title, so the caller gets no script
        // for unsupported cells.
        String create = null ;
        RenameContextMenuBuilder rcmb = getRenameContextMenuBuilder(context);
        ViewBean vBean = (ViewBean)context.getWebComponent();
        if ( rcmb != null) {
            TemplateParser parser = new TemplateParser(vBean);
            // Documents identify the cell by its position in the template, so the builder's key is
            // turned into an element index before it is passed to the client-side
            // processContextMenus call.
            int index = parser.getTemplateElementIndex(rcmb.getKey());
            create = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('rename'," + index + ");";
        }
        return create;   
    }
    
    /**
     * Get the JS code for reports
     * @param context
     * @return
     */
    private String getJSCodeForReport(TransformContext context) {
        String sCreate = null;
        RenameContextMenuBuilder rcmb = getRenameContextMenuBuilder(context);
        if ( rcmb != null ) {
            // Reports submit the cell's own rename event rather than a template index.
            sCreate = getJSCode(context, rcmb.getRenameEvent());
        }
        return sCreate;
    }
    
    /*
     * Get the JS Code 
     * @param context
     * @return JS code for a document or a report, or null if the cell cannot be renamed
     */
    protected String getJSCode(TransformContext context) {
        String sCreate = null; 
        // Documents and reports need different scripts; either branch can return null when no
        // rename builder applies.
        if(isRW(context)){
            sCreate = getJSCodeForRW(context); 
        }else{
            sCreate = getJSCodeForReport(context);
        }
        return sCreate;
    }
    
    /*
     * Get the JS Code 
     * @param context
     * @param rename event to be fired
     * @return JS code submitting the rename event, or an empty string if there is no event
     */
    private String getJSCode(TransformContext context, WebEvent renameEvent) {
        // The transform must be an AbstractAppTransform to reach its event manager; a mismatch is
        // logged and rethrown, not swallowed.
        try {
            StringBuffer buff = new StringBuffer();
            // With no rename event the buffer stays empty, so an empty string is returned rather
            // than null.
            if (renameEvent != null) {
                buff.append("submitCM(");
                buff.append("'");
                buff.append(((AbstractAppTransform)getTransform(context)).getEventManager().getEventLink(renameEvent));
                buff.append("'");
                // The second submitCM argument is "1" when the iframe is enabled and "0"
                // otherwise.
                buff.append(",").append(isIframeEnabled(context)?"1":"0");
                buff.append(")");
            }
            return buff.toString();
        } catch (ClassCastException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getJSCode", "EXCEPTION", e);
            throw e;
        }
    }
    
    /*
     * Get the Web Event
     * @param context
     * @return Rename Web Event
     */
    public WebEvent getEvent(TransformContext context) {
        // Null when the cell is neither a header nor a title.
        RenameContextMenuBuilder menuBuilder = getRenameContextMenuBuilder(context);
        return menuBuilder != null ? menuBuilder.getRenameEvent() : null; 
    }
    
    /**
     * Picks a builder by cell type, header checked before title; the cast of context assumes the
     * cell came from a ReportGridDisplayCell.Context. Any other cell yields null.
     */
    private RenameContextMenuBuilder getRenameContextMenuBuilder(TransformContext context) {
        AbstractRenameContextMenuBuilder menuBuilder = null;

        if (getCell(context) instanceof ReportGridCellHeader) {
            menuBuilder = new CellHeaderRenameBuilder((ReportGridDisplayCell.Context)context);
        } else if (getCell(context) instanceof ReportGridCellTitle) {
            menuBuilder = new CellTitleRenameBuilder((ReportGridDisplayCell.Context)context);
        }
        return menuBuilder;
    }
    /**
     * Hides whether the rename event and key come from a header or a title cell.
     */
    private interface RenameContextMenuBuilder{
        public WebEvent getRenameEvent();
        public int getKey();
    }
    
    /*
     * Abstract Rename context menu builder
     */
    private static abstract class AbstractRenameContextMenuBuilder implements RenameContextMenuBuilder {
        ReportGridDisplayCell.Context _context = null;
        
        public AbstractRenameContextMenuBuilder(ReportGridDisplayCell.Context context) {
            _context = context;
        }
        public ReportGridDisplayCell.Context getContext() {
            return _context;
        }
    }
    /*
     * Cell Title Rename builder
     */
    private static class CellTitleRenameBuilder extends AbstractRenameContextMenuBuilder {

        public CellTitleRenameBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }

        /**
         * Assumes the context's display cell is a ReportGridCellTitle, which
         * getRenameContextMenuBuilder checks before creating this builder.
         */
        @Override
        public WebEvent getRenameEvent() {
            return ((ReportGridCellTitle) getContext().getDisplayCell()).getRenameEvent();
        }

        @Override
        public int getKey() {
            return ((ReportGridCellTitle) getContext().getDisplayCell()).getKey();
        }
    }

    /*
     * Cell Header Rename builder
     */
    private static class CellHeaderRenameBuilder extends AbstractRenameContextMenuBuilder {
        public CellHeaderRenameBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }

        /**
         * Assumes the context's display cell is a ReportGridCellHeader, which
         * getRenameContextMenuBuilder checks before creating this builder.
         */
        @Override
        public WebEvent getRenameEvent() {
            return ((ReportGridCellHeader) getContext().getDisplayCell()).getRenameEvent();
        }

        @Override
        public int getKey() {
            return ((ReportGridCellHeader) getContext().getDisplayCell()).getKey();
        }
    }

}

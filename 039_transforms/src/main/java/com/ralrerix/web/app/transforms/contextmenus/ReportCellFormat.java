/*
 * Builds the format context menu item for grid title and header cells. Header and title strategies
 * supply two events: one sets the format editor's target and one opens the editor. The item is
 * enabled only when the showFormattingRMC flag is true, the cell can be formatted and the open
 * event exists. In RW mode the action asks the active menu's bone for 'gridFormat', and createItem
 * attaches a client-side check built from the viewer ID. Otherwise both events are packed into URI
 * parameters and sent through submitCM.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.transform.FormalParameter;

public class ReportCellFormat extends AbstractReportCellContextMenuItemBuilder {

    public ReportCellFormat(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
    	return  isTrue(context, "showFormattingRMC") && getCell(context).canFormat() && getOpenFormatEditorEvent(context) != null;
    }

    @Override
    public ContextMenuItem createItem(TransformContext context) {
        // getJSShowItem returns null outside RW mode or when no rwbViewerID parameter exists, and
        // that null is passed to showItem unchanged.
        ContextMenuItem item = super.createItem(context);
        String showMenu = getJSShowItem(context);
        item.showItem(showMenu);
        
        return item;
    }

    @Override
    protected String getJSCode(TransformContext context) {

        String jsCode = null;

        if (isRW(context))
        {
            jsCode = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('gridFormat');";
        } 
        else
        {
            // Returns null when the builder produced no parameters, which leaves the item without
            // a script.
            jsCode = getJSCodeForReport(context);
        }

        return jsCode;
    }

    private String getJSCodeForReport(TransformContext context) {
        String jsCode = null;

        ParameterBuilder builder = getContextParameterBuilder(context);

        // only build the call if the builder received some parameters
        if (!builder.isEmpty()) {
            String param = builder.toString();
            if (StringUtils.isNotEmpty(param)) {
                // For example, a parameter string P with iframes enabled yields submitCM('P',1);
                jsCode = new StringBuffer("submitCM('")
                        .append(param)
                        .append("',")
                        .append(isIframeEnabled(context) ? "1" : "0")
                        .append(")")
                        .append(";")
                        .toString();
            }
        }
        return jsCode;
    }

    /**
     * The script is true only when the viewer bone named by rwbViewerID reports both 'onegrid' and
     * 'enableGridFormat' as enabled. The viewer ID appears twice in the same expression.
     */
    protected String getJSShowItem(TransformContext context) {
    	
    	String jsShowItem = null;
    	
        if (isRW(context)) {
            FormalParameter fpViewerID = getFormalParameter(context, "rwbViewerID");
        	
        	if(fpViewerID != null)
        	{
        		jsShowItem = "ralrerix.bone('" + fpViewerID.getValue() + "').commands.queryEnabled('onegrid') && ralrerix.bone('" + fpViewerID.getValue() + "').commands.queryEnabled('enableGridFormat');";
        	}
        }

    	return jsShowItem;
    }
    
    protected ParameterBuilder getContextParameterBuilder(TransformContext context)
    {
        // The builder comes from the container services; when it is null nothing is added and null
        // is returned.
        ParameterBuilder builder = context.getAppContext().getContainerServices().newURIParameterBuilder();

        if (builder != null) {
            WebEvent onFormatEvent = getOpenFormatEditorEvent(context);
            WebEvent targetEvent = getSetFormatEditorTargetEvent(context);
            // The target event is added before the open event, so its parameters come first. Each
            // numeric flag parameter is added only when the builder is non-empty at that point. As
            // a result, the second flag depends on everything added so far, not only on the open
            // event.
            if (targetEvent != null) {
                builder.addEventInfo(targetEvent, 352, 0);
                if (!builder.isEmpty()) {
                    builder.addParameter(String.valueOf(72001), "true");
                }
            }
            if (onFormatEvent != null) {
                builder.addEventInfo(onFormatEvent, 368, 0);
                if (!builder.isEmpty()) {
                    builder.addParameter(String.valueOf(5010), "true");
                }
            }
            
        }
        return builder;
    }
    
    
    
    /**
     * Each call builds a new strategy from the cell's class and returns null for cells that are
     * neither headers nor titles.
     */
    public WebEvent getOpenFormatEditorEvent(TransformContext context)
    {
        FormatContextMenuBuilder builder = getFormatContextMenuBuilder(context);
        return (builder != null) ? builder.getOpenFormatEditorEvent() : null;
    }
    
    public WebEvent getSetFormatEditorTargetEvent(TransformContext context)
    {
        FormatContextMenuBuilder builder = getFormatContextMenuBuilder(context);
        return (builder != null) ? builder.getSetFormatEditorTargetEvent() : null;
    }

    
    /**
     * As in the filter-on item, the header test runs before the title test.
     */
    private FormatContextMenuBuilder getFormatContextMenuBuilder(TransformContext context) {
        FormatContextMenuBuilder builder = null;
        if (getCell(context) instanceof ReportGridCellHeader) {
            builder = new CellHeaderFormatBuilder((ReportGridDisplayCell.Context) context);
        }
        else if (getCell(context) instanceof ReportGridCellTitle) {
            builder = new CellTitleFormatBuilder((ReportGridDisplayCell.Context) context);
        }
        
        return builder;
    }
    
    
   
    /**
     * Gives header and title cells one interface for reading the two format-editor events.
     */
    private interface FormatContextMenuBuilder
    {
        public WebEvent getSetFormatEditorTargetEvent();
        
        public WebEvent getOpenFormatEditorEvent();
    }
    
    private static abstract class AbstractFormatContextMenuBuilder implements FormatContextMenuBuilder
    {
         ReportGridDisplayCell.Context _context = null;
        
        public AbstractFormatContextMenuBuilder (ReportGridDisplayCell.Context context )
        {
            this._context = context;
        }
            
        public ReportGridDisplayCell.Context getContext ()
        {
            return _context;
        }
    }   
    
    private static class CellTitleFormatBuilder extends AbstractFormatContextMenuBuilder
    {
        
        public  CellTitleFormatBuilder (ReportGridDisplayCell.Context context)
        {
            super(context);
        }
        
        public  WebEvent getSetFormatEditorTargetEvent()
        {
            
            // The cast holds because this strategy is only created for title cells.
            return ((ReportGridCellTitle)(getContext().getDisplayCell())).getSetFormatEditorTargetEvent();
            
        }
        
        public  WebEvent getOpenFormatEditorEvent ()
        {
            return ((ReportGridCellTitle)(getContext().getDisplayCell())).getOpenFormatEditorEvent();
        }
    }
    
    private static class CellHeaderFormatBuilder extends AbstractFormatContextMenuBuilder
    {
        
        public CellHeaderFormatBuilder (ReportGridDisplayCell.Context context)
        {
            super(context);
        }
        
        public  WebEvent getSetFormatEditorTargetEvent()
        {
            
            // The cast holds because this strategy is only created for header cells.
            return ((ReportGridCellHeader) (getContext().getDisplayCell())).getSetFormatEditorTargetEvent();
            
        }
        
        public  WebEvent getOpenFormatEditorEvent()
        {
            return ((ReportGridCellHeader) (getContext().getDisplayCell())).getOpenFormatEditorEvent();
            
        }
    
    }
}

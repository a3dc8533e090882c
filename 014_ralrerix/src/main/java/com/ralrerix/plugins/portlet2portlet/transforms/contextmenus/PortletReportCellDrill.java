/*
 * Adapts report grid drill menus to the portlet by attaching to each drill entry a script that
 * generates a drill sub menu in the portlet. getShowJSToGenerateDrillSubMenu builds that script.
 * The nested builders for metric-value, title and header cells call it from addDrillMenuItem,
 * passing each item's own click script as the mark. getComposedContextMenuBuilder picks one of
 * these builders from the type of the clicked cell. For titles of type 3, the title builder also
 * controls how paths are added, collapsing consecutive drill type 6 paths into one entry.
 */
package com.ralrerix.plugins.portlet2portlet.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellMetricValue;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.transforms.contextmenus.ComposedContextMenuBuilder;
import com.ralrerix.web.app.transforms.contextmenus.ReportCellDrill;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebTitle;

public class PortletReportCellDrill extends ReportCellDrill {
	public PortletReportCellDrill(Shortcut inItem) {
		super(inItem);
	}
    
	/**
     * Builds the script that generates the portlet drill sub menu for a menu item.
     *
     * @param managerName
     * @param name
     * @param jsToGenerateMark
     * @param dynamic
     * @return
     */
    protected static String getShowJSToGenerateDrillSubMenu(String managerName, String name, String jsToGenerateMark, boolean dynamic) {
        StringBuilder jsBuilder2 = new StringBuilder();
        // Both branches produce the same argument layout and differ only in the function name;
        // with managerName m, name n, mark x and dynamic false, the result is
        // mstrPortlet.generateDrillSubMenu('m','n',"x");.
        if(!dynamic){
	        jsBuilder2.append("mstrPortlet.generateDrillSubMenu(")
	            .append("'").append(managerName).append("',")
	            .append("'").append(name).append("',")
	            .append("\"").append(jsToGenerateMark).append("\"")
	            .append(");");
        }
        else{
        	jsBuilder2.append("mstrPortlet.generateDynamicDrillSubMenu(")
            .append("'").append(managerName).append("',")
            .append("'").append(name).append("',")
            .append("\"").append(jsToGenerateMark).append("\"")
            .append(");"); 
        }

        return jsBuilder2.toString();
    }
    
    /**
     * Return ComposedContextMenuBuilder based on the Context of the cell
     * The builder should be order sensitive
     */
    protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext inContext) {
    	ComposedContextMenuBuilder cellMenuBuilder = null;
    	// The checks run in the order header, title, metric value, and a cell of any other type
    	// falls back to the parent's drill builder.
    	if(this.getCell(inContext) instanceof ReportGridCellHeader){
    		cellMenuBuilder = new HeaderDrillContextMenuBuilder(inContext);
    	}
    	else if(this.getCell(inContext) instanceof ReportGridCellTitle){
    		cellMenuBuilder = new TitleDrillContextMenuBuilder(inContext);
    	}
    	else if(this.getCell(inContext) instanceof ReportGridCellMetricValue){
    		cellMenuBuilder = new RowValueDrillContextMenuBuilder(inContext);
    	}
    	else {
    		cellMenuBuilder = super.getDrillContextMenuBuilder(inContext);
    	}

    	return cellMenuBuilder;
    }

    /**
     * The ContextMenuBuilder for Grid cell
     *
     */
	public static class RowValueDrillContextMenuBuilder extends ReportCellDrill.RowValueDrillContextMenuBuilder {
        public RowValueDrillContextMenuBuilder(TransformContext inContext) {
            super(inContext);
        }

       @Override
       protected ContextMenuItem addDrillMenuItem(WebDrillPath inPath, ContextMenu inItem, boolean isForDynamicDrill) {
           ContextMenuItem menuItem = super.addDrillMenuItem(inPath, inItem, isForDynamicDrill);
           // When the parent adds nothing it returns null and no script is attached; the dynamic
           // flag chooses between the dynamic and plain sub menu functions.
           if(menuItem != null){
               menuItem.showItem(PortletReportCellDrill.getShowJSToGenerateDrillSubMenu(inItem.getManagerName(), menuItem.getName(), menuItem.getJSCode(), isForDynamicDrill));
           }
           return menuItem;
       }
       
       @Override
       protected void setWebDrillMap(WebDrillMap inWebDrillMap) {
           // Only delegates; redeclaring it in this package lets the factory, which is in the same
           // package, call this protected setter.
           super.setWebDrillMap(inWebDrillMap);
       }
    }
    
    /**
     * The ContextMenuBuilder for Grid Title Cell
     *
     */
    public static class TitleDrillContextMenuBuilder extends ReportCellDrill.TitleDrillContextMenuBuilder {
    	/**
    	 * True when the last path added had drill type 6, and a type 6 path is skipped while it is
    	 * true; the sequence 6, 6, 2, 6 adds the first 6, skips the second, adds 2 (clearing the
    	 * flag) and then adds the last 6.
    	 */
    	private boolean childMetricsAdded = false;
    	
        public TitleDrillContextMenuBuilder(TransformContext inContext) {
            super(inContext);
        }

        // attaches the portlet drill sub menu script to the added item
        @Override
        protected ContextMenuItem addDrillMenuItem(WebDrillPath inPath, ContextMenu inItem, boolean isForDynamicDrill) {
            // As in the row value builder, the sub menu script is attached only when the parent
            // returns a non-null item.
            ContextMenuItem menuItem = super.addDrillMenuItem(inPath, inItem, isForDynamicDrill);
            if(menuItem != null){
                menuItem.showItem(PortletReportCellDrill.getShowJSToGenerateDrillSubMenu(inItem.getManagerName(), menuItem.getName(), menuItem.getJSCode(), isForDynamicDrill));
            }
            return menuItem;
        }
        
        private boolean isTemplateMetrics() {
        	// Needs a title; without one, addDrillPathToMenu keeps the parent's handling.
        	return (this.getWebTitle() != null) && (this.getWebTitle().getType() == 3);
        }
        
     // only handle TM and keep original flow for others
        @Override
        protected void addDrillPathToMenu(WebDrillPath inPath) {
        	if(isTemplateMetrics()) {
	        	// In the element-testing pass the method only records that options exist and adds
	        	// no entry.
	        	if (this.isTestForElements()) {
	        		this.setAreThereOptions(true);
	        		return;
	        	}
	        	if(!this.childMetricsAdded || inPath.getDrillType() != 6) {
	        		ContextMenuItem menuItem = null;
	        		
	        		if (inPath.getDrillType() == 6) {
	        			// Drill type 6 entries use the label from descriptor 1113 instead of the
	        			// path name.
	        			menuItem = getSubMenu().addItem(getDescriptor(1113), getJavaScriptFunction(), getDrillParameters(inPath, false));
	        		} else {
	        			menuItem = getSubMenu().addItem(inPath.getName(), getJavaScriptFunction(), getDrillParameters(inPath, false));
	        		}
	        		
	        		this.childMetricsAdded =(inPath.getDrillType() == 6);
	                // The new item takes the builder's iframe setting and its path's image type,
	                // and then gets the non-dynamic sub menu script.
	                menuItem.setIsIFrameEnabled(this.isIframeEnabled());
	                setImageType(inPath, menuItem);
	                menuItem.showItem(PortletReportCellDrill.getShowJSToGenerateDrillSubMenu(getSubMenu().getManagerName(), menuItem.getName(), menuItem.getJSCode(), false));
	        	}
        	} else {
        		super.addDrillPathToMenu(inPath);
        	}
        }
        
        @Override
        protected void setWebTitle(WebTitle inWebTitle) {
            // Only delegates, so the factory in this package can set the title.
            super.setWebTitle(inWebTitle);
        }
    }
    
    /**
     * The ContextMenuBuilder for Grid Header Cell
     *
     */
    public static class HeaderDrillContextMenuBuilder extends ReportCellDrill.HeaderDrillContextMenuBuilder {
        public HeaderDrillContextMenuBuilder(TransformContext inContext) {
            super(inContext);
        }

        // attaches the portlet drill sub menu script to the added item
        @Override
        protected ContextMenuItem addDrillMenuItem(WebDrillPath inPath, ContextMenu inItem, boolean isForDynamicDrill) {
            ContextMenuItem menuItem = super.addDrillMenuItem(inPath, inItem, isForDynamicDrill);
            if(menuItem != null){
                menuItem.showItem(PortletReportCellDrill.getShowJSToGenerateDrillSubMenu(inItem.getManagerName(), menuItem.getName(), menuItem.getJSCode(), isForDynamicDrill));
            }
            return menuItem;
        }
        
        @Override
        protected void setWebHeader(WebHeader inWebHeader) {
            // Only delegates, so the factory in this package can set the header.
            super.setWebHeader(inWebHeader);
        }
    }
}

/*
 * Fills a block's "items" list with one "ItemInfo" entry for each page widget in the given scope,
 * for the ribbon toolbar. addWidgetsToModel gets the widgets from the page manager and creates the
 * list if it is absent. Each entry gets a packed "dssid" string, a display name and a CSS class,
 * and getWidgetTitle resolves the name.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Widget;
import com.ralrerix.web.app.Widgets;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;

public class DocumentToolbarTransform extends RibbonToolbarTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DocumentToolbarTransform";
    
    public DocumentToolbarTransform()
    {        
    }
    
	private static final String _separator = ";";
	public void addWidgetsToModel(Block block, int scope, boolean addVIPrefix)
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "addWidgetsToModel", new Object[]{block, scope});
    	
    	// Fetched before the try block, so a failure here is not caught by the warning handler
    	// below.
    	Widgets widgets =  getAppContext().getPageManager().getWidgets();
    	
    	try
    	{    		
    		BlockList listItems = (BlockList)block.getProperty("items").getValue();
    		// When the property holds no list, a new one is stored so the appended entries belong
    		// to the block.
    		if (listItems == null)
    		{
    			listItems = BlockFactory.getInstance().newBlockList();
    			block.getProperty("items").setValue(listItems);
    		}

    		BlockFactory factory = BlockFactory.getInstance();
    		
    		for (int i=0, n=widgets.size(); i < n; i++)
    		{
    			Widget widget = widgets.getWidget(i);
    			// Widgets whose scope differs are skipped; nothing else filters them.
    			if ( widget.getScope() == scope )
    			{
    				Block listItem = factory.newBlock("ItemInfo");
    				
        			StringBuilder sb = new StringBuilder(); 

        			if (addVIPrefix)
        				sb.append("113|");
        			
        			// Seven fields are joined with ';' in a fixed order. For example, scope 1 and
        			// app flag true give "...;true;1;...". A null field appears as the text
        			// "null".
        			sb.append(widget.getJavaClass() + _separator + widget.getRslPath() + _separator + getWidgetTitle(widget) + _separator +
    						widget.getPreviewImage() + _separator + widget.isApp() + _separator + widget.getScope() + _separator + widget.getDefaultDHTMLStyel());        			

    				listItem.getOrCreateProperty("dssid", "String").setValue(sb.toString());
    				listItem.getOrCreateProperty("n", "String").setValue(getWidgetTitle(widget));   
    				// For scope 4 and widget id "chart", the class is "ToolbarList T4_chart".
    				listItem.getOrCreateProperty("cssClass", "String").setValue("ToolbarList T" + scope + "_" + widget.getId());

    				// Nothing clears the list first, so repeated calls accumulate entries.
    				listItems.add( listItem );    				
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		// Any exception in the loop stops it, and the entries already added are kept.
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "addWidgetsToModel", "Unable to retrieve widgets insert menu", e);
    	}
    	    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "addWidgetsToModel");    	
    }

    private String getWidgetTitle(Widget widget)
    {
        String title = "";

        // A non-empty title id takes precedence and is looked up as a descriptor; otherwise the
        // raw title is returned.
        if (StringUtils.isNotEmpty(widget.getTitleId()))
        	title = getDescriptor(widget.getTitleId());
        else
        	title = widget.getTitle();
                	
    	return title;
    }
    
}

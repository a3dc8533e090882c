/*
 * Fills a block's "items" list with one "ItemInfo" entry for each page widget whose scope equals
 * the requested scope. addWidgetsToModel reads the widgets from the page manager, creates the list
 * when it is missing, and gives each entry a packed "dssid" string, a title and a CSS class.
 * getWidgetTitle picks each title.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Widget;
import com.ralrerix.web.app.Widgets;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;

public class DocumentInsertToolbarBlockLoaderTransform extends GuiElementsBlockTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DocumentInsertToolbarBlockLoaderTransform";
    
    public DocumentInsertToolbarBlockLoaderTransform()
    {
    }
    
	private static String _separator = ";";
    public void addWidgetsToModel(Block block, int scope, boolean addVIPrefix)
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "addWidgetsToModel", new Object[]{block, scope});
    	
    	// Read outside the try block, so an exception here reaches the caller instead of being
    	// logged.
    	Widgets widgets =  getAppContext().getPageManager().getWidgets();
    	
    	try
    	{    		
    		BlockList listItems = (BlockList)block.getProperty("items").getValue();
    		// A missing list is created and stored back on the block, so the entries added below
    		// stay attached to it.
    		if (listItems == null)
    		{
    			listItems = BlockFactory.getInstance().newBlockList();
    			block.getProperty("items").setValue(listItems);
    		}

    		BlockFactory factory = BlockFactory.getInstance();
    		
    		for (int i=0, n=widgets.size(); i < n; i++)
    		{
    			Widget widget = widgets.getWidget(i);
    			if ( widget.getScope() == scope )
    			{
    				Block listItem = factory.newBlock("ItemInfo");
    				
        			StringBuilder sb = new StringBuilder(); 

        			// The fixed prefix goes in front of the packed fields only when the caller
        			// asks for it.
        			if (addVIPrefix)
        				sb.append("113|");        			
        			// Fields are joined in a fixed order: class, path, title, preview image, app
        			// flag, scope, style. For example, a non-app widget in scope 3 gives
        			// "...;false;3;...".
        			sb.append(widget.getJavaClass() + _separator + widget.getRslPath() + _separator + getWidgetTitle(widget) + _separator +
    						widget.getPreviewImage() + _separator + widget.isApp() + _separator + widget.getScope() + _separator + widget.getDefaultDHTMLStyel()); 
        			    			
    				listItem.getOrCreateProperty("dssid", "String").setValue(sb.toString());
    				listItem.getOrCreateProperty("n", "String").setValue(getWidgetTitle(widget));   
    				// For scope 2 and widget id "w7", this gives "ToolbarList T2_w7".
    				listItem.getOrCreateProperty("cssClass", "String").setValue("ToolbarList T" + scope + "_" + widget.getId());

    				// Entries are appended to any existing list, so calling this again adds
    				// entries without clearing the old ones.
    				listItems.add( listItem );    				
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		// Entries added before the failure stay in the list.
    		Log.logger.logp(Level.WARNING, CLASS_NAME, "addWidgetsToModel", "Unable to retrieve widgets insert menu", e);
    	}
    	    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "addWidgetsToModel");    	
    }

    /**
     * A non-empty title id wins and is resolved through getDescriptor; otherwise the widget's
     * plain title is used.
     */
    private String getWidgetTitle(Widget widget)
    {
        String title = "";

        if (StringUtils.isNotEmpty(widget.getTitleId()))
        	title = getDescriptor(widget.getTitleId());
        else
        	title = widget.getTitle();
                	
    	return title;
    }
}

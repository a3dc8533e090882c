/*
 * Applies the resize editor's row and column choices to a view bean. handleApply finds the active
 * view bean from the editor's target, either a definition bean of an RWBean keyed by the active
 * view key or a ReportBean's own view bean, then reads the rowMode, rowHeight, colMode, colWidth
 * and colSelector request values. Each change is sent as a WebEvent fetched from that view bean,
 * filled with string arguments and passed back to its handleRequest. setWebComponent must run
 * first, since it stores the editor bean every other method reads.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.Preferences;

/**
 * This class handles the Resize Pane events.
 * 
 * @exclude
 */

class ResizeEditorEventHandler extends AbstractEditorEventHandler {
    /**
     * @exclude
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ResizeEditorEventHandler";
	/**
	 * Same object as the component given to setWebComponent, held as a ResizeEditorBean; null
	 * until then.
	 */
	private ResizeEditorBean _resizeEditorBean;
	
    /**
     * @exclude
     */
	ResizeEditorEventHandler()
	{
		setHandlerType(45);
	}

    /**
     * @exclude
     */
	public void setWebComponent(WebComponent wbean)
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[] {wbean});
        }
        
			super.setWebComponent(wbean);

		// Throws ClassCastException for any component that is not a ResizeEditorBean.
		_resizeEditorBean = (ResizeEditorBean)wbean;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
	}
		
	/**
	 * apply the resize panel option
	 */	
	public boolean handleApply(RequestKeys reqKeys)
		throws com.ralrerix.web.beans.WebException
	{
		// Never set to false: the helper results are ignored, so true is returned even when
		// nothing was applied.
		boolean result = true;

		//apply changes to active ViewBean		
		boolean isSelf = (_resizeEditorBean.getTargetBean() != null && _resizeEditorBean.getTargetBean() instanceof RWBean);

		ViewBean activeViewBean = null;

        try
		{
		    if (isSelf && _resizeEditorBean.getActiveViewKey() != null)
		    {
				activeViewBean = (ViewBean)((RWBean)_resizeEditorBean.getTargetBean()).getDefinitionWebBean(_resizeEditorBean.getActiveViewKey());
		    }
		    else if (_resizeEditorBean.getTargetBean() instanceof ReportBean)
		    {
		        activeViewBean = ((ReportBean)_resizeEditorBean.getTargetBean()).getViewBean();
		    }
		}
		catch (Exception e)
		{
            //Without a usable ViewBean no resize logic is run.
		}		
		
		// Without a view bean no request value is read, so a malformed rowMode or colMode is then
		// ignored.
		if (activeViewBean != null)
		{
		    //Row Resize Scenario
			if (reqKeys.getValue("rowMode") != null)
			{
			    //If we are in the User Defined scenario, then generate the event/request data based on that
			    //otherwise, just set the scenario
			    
			    if (Integer.parseInt(reqKeys.getValue("rowMode")) == 3)
			    {			    
			        String units = "2";
			        String dpi = "96";
			        int height;
			        
			        // Without an application context nothing is converted and height 0 is sent,
			        // which still passes the height >= 0 check in setRowScenario.
			        if (getAppComponent() != null && getAppComponent().getAppContext() != null)
			        {			        
        				Preferences pref = getAppComponent().getAppContext().getPreferences();
        				if (pref != null)
        				{
        					// Once preferences exist they replace both defaults, units "2" and dpi
        					// "96", with whatever the preferences hold.
        					units = pref.getValue("units");
        					dpi = pref.getValue("dpiConversion");
        				}
    					String stringVal = OptionsHelper.convertUnitsToUS(reqKeys.getValue("rowHeight"), activeViewBean.getBeanContext().getMessages().getLocale(), units, HTTPHelper.fixInt(dpi, 96));				    					
    					// The converted value is multiplied by 96 and floored; for example a
    					// converted 0.25 gives height 24.
    					height = (int) Math.floor(Double.parseDouble(stringVal) * 96.0);
			        }
			        else
			        {
			            height = 0;
			        }
			        			        
					setRowScenario(activeViewBean, 3, height);
			    }
			    else
			    {
			        // Any rowMode other than 3 selects scenario 2 with height -1, so no height
			        // argument is added.
			        setRowScenario(activeViewBean, 2, -1); 
			    }
			}
			
			//Column Resize Scenario
			if (reqKeys.getValue("colMode") != null)
			{
			    // A non-numeric colMode throws NumberFormatException out of handleApply, as a
			    // non-numeric rowMode does above.
			    int colScenario = Integer.parseInt(reqKeys.getValue("colMode"));
			    
			    switch (colScenario)
			    {
			        case 3:
			        {
    					// A missing or empty colWidth in mode 3 sends no event.
    					if (reqKeys.getValue("colWidth") != null && reqKeys.getValue("colWidth").length() > 0)
    					{                    					    
    					    
    					    //get the value in inches converted to pixels
    					    double dval = -1;
    					    
    					    try
    					    {
    					        dval = Double.parseDouble(reqKeys.getValue("colWidth"));
    					        
    					        if (dval < 0)
    					            dval = 0;
    					    }
    					    catch (NumberFormatException nfe)
    					    {
    					        dval = -1;
    					    }
    					    
    					    // Examples: 1.5 gives 144, a negative entry is clamped to 0 and gives
    					    // 0, and unparsable text keeps -1 and gives -96.
    					    int pval = (int) Math.round(dval * 96);
    					    
            			    // A * selector sets the all-same flag with pval as both content and
            			    // header width, then sends a single-column event for the id
            			    // allcolumns.
            			    if (reqKeys.getValue("colSelector") != null && reqKeys.getValue("colSelector").equalsIgnoreCase("*"))
            			    {
            			        //set all columns to the same value
            			        setColumnScenario(activeViewBean, 3, true, pval, pval);
            			        setSingleColumnWidth(activeViewBean, "allcolumns", pval);
            			    }
            			    else
            			    {
        			    	    // For one column the scenario event carries the defaultGridWidth
        			    	    // and defaultHeaderWidth preferences, parsed as integers, rather
        			    	    // than pval.
        			    	    int dwh = Integer.parseInt(_resizeEditorBean.getAppContext().getPreferences().getValue("defaultHeaderWidth"));

            			        //set a single column to the value selected
            			        setColumnScenario(activeViewBean, 3, false, Integer.parseInt(_resizeEditorBean.getAppContext().getPreferences().getValue("defaultGridWidth")), dwh);
   
            			        setSingleColumnWidth(activeViewBean, reqKeys.getValue("colSelector"), pval);
            			    }
    					    
    					}
    					break;
			        }
                    
			        case 1:
			        case 2:
			        {
    					// Modes 1 and 2 pass -1 for both widths; any other colMode is ignored.
    					setColumnScenario(activeViewBean, colScenario, false, -1, -1); 
    					break;
			        }
                    
			        default:
			            break;
			    }
			
									
			}
 		}
						
		return result;
	}
	

	/**
	 * This method adds the default width values to a WebEvent so that it can be sent for 
	 * processing by the View Bean.
	 * 
	 */
	private void configureDefaultWidths(ViewBean activeViewBean, WebEvent webEvent)
	{
	    // Uses the editor bean's lazy getters, so the first use may compute and cache those widths
	    // and invalidate child state.
	    webEvent.setArgumentValue(4155, String.valueOf(_resizeEditorBean.getDefaultHeaderWidth()));
	    webEvent.setArgumentValue(4156, String.valueOf(_resizeEditorBean.getDefaultGridWidth()));
	}

    /**
	 * This method sets a single column to the specified width
	 */
	private boolean setSingleColumnWidth(ViewBean activeViewBean, String colID, int pxlWidth)
		throws WebException
	{
		boolean result = true;
   	   
		// When the view bean supplies no event, nothing is sent and true is returned; the other
		// two helpers behave the same way.
		WebEvent webEvent = activeViewBean.getWebEvent(4096035);
		if (webEvent != null)
		{
		    webEvent.setArgumentValue(4159, colID);
		    webEvent.setArgumentValue(4160, String.valueOf(pxlWidth));
		    configureDefaultWidths(activeViewBean, webEvent);
			
			result = activeViewBean.handleRequest(new StringRequestKeys(webEvent, 352));
		}
		
		return result;
	}

    /**
    * This method sets the Row Scenario. 
    */
	private boolean setRowScenario(ViewBean activeViewBean, int scenario, int height)
		throws WebException
	{
		boolean result = true;
		
		WebEvent webEvent = activeViewBean.getWebEvent(4096037);
		if (webEvent != null)
		{
		    webEvent.setArgumentValue(4154, String.valueOf(scenario));
		    // A negative height, such as the -1 sent when rowMode is not 3, leaves the height
		    // argument unset.
		    if (height >= 0) //we have a valid height value to set
		    {
		    	webEvent.setArgumentValue(4157, String.valueOf(height));
		    }
			
			result = activeViewBean.handleRequest(new StringRequestKeys(webEvent, 352));
		}
		
		return result;
	}

    /**
    * This method sets the Column Scenario. 
    */
	private boolean setColumnScenario(ViewBean activeViewBean, int scenario, boolean allSame, int contentWidth, int headerWidth)
	    throws WebException
	{
		boolean result = true;
		
		WebEvent webEvent = activeViewBean.getWebEvent(4096036);
		
		if (webEvent != null)
		{
		    webEvent.setArgumentValue(4153, String.valueOf(scenario));
		    
		    // The all-same argument is only ever set to 1; when allSame is false it is left out
		    // rather than sent as 0.
		    if (allSame)
		    {
		        webEvent.setArgumentValue(4161, "1");
		    }
		    
		    webEvent.setArgumentValue(4156, String.valueOf(contentWidth));
		    webEvent.setArgumentValue(4155, String.valueOf(headerWidth));			
			
			result = activeViewBean.handleRequest(new StringRequestKeys(webEvent, 352));
		}
		
		return result;
	}

	/**
	 * Returns the bean type that setWebComponent casts to.
	 */
	public Class getSupportedWebComponentType() {
		return ResizeEditorBean.class;
	}
}

/*
 * Adapts a resize editor to its target bean: it reports whether editing is enabled, decides
 * whether the option panel shows, and supplies default header and grid widths plus the grid-width
 * object from the target's view instance. The two default widths and the grid widths are filled
 * lazily on first read and then cached, and computing a default width also invalidates child
 * state. doFlatState writes the options flag and the two cached widths after the superclass data
 * and reads them back in the same order. Request handling goes to a ResizeEditorEventHandler made
 * by newDefaultEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebGridWidths;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * This class implements the ResizeEditorBean interface. 
 * 
 * @exclude
 */

class ResizeEditorBeanImpl extends com.ralrerix.web.app.beans.AbstractViewBeanParserBean implements ResizeEditorBean 
{
	/**
     * @exclude
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ResizeEditorBeanImpl";
    
	/**
	 * Stored option-panel flag; it only affects isOptionsVisible once _changed is true.
	 */
	private boolean _optionsVisible = true;	
	/**
	 * Set by setOptionsVisible, including the call made while restoring flat state, and never
	 * cleared; until then isOptionsVisible ignores _optionsVisible.
	 */
	private boolean _changed = false;	
			
	/**
	 * Null means not yet computed: getDefaultHeaderWidth fills it and doFlatState saves it as
	 * text. _defGridWidth follows the same rule.
	 */
	private Integer _defHeaderWidth = null;
	private Integer _defGridWidth = null;
	
	/**
	 * Stays null after a failed getGridWidths call, so the next call tries again.
	 */
	private WebGridWidths _widths = null;
	
	public ResizeEditorBeanImpl()
	{
	}
		
    /**
     * @exclude
     */
	public boolean isEditor() 
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
        }
        return true;
	}

    /**
     * @exclude
     */
	public boolean isEnabled()
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isEnabled");
        }

        boolean enabled = true;

        // Editing is turned off only for a ReportBean target when the check-graph-mode feature is
        // available.
        if (getTargetBean() instanceof ReportBean && isFeatureAvailable("check-graph-mode"))
        {
            enabled = false;
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(enabled));
        }
        return enabled;
	}		
		
	// record ResizeEditorBeanImpl instance into a flat state
	protected void doFlatState(FlatStateSerializer s, int fsType, FlatStateTokenizer t) 
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] {s, String.valueOf(fsType), t} );
        }
        
        // Superclass state comes first, so save and restore must keep the same order after it:
        // flag, header width, grid width.
        super.doFlatState(s, fsType, t);
        
		// A non-null serializer means save; otherwise the tokenizer t is read to restore.
		boolean store = (s != null);		
		
		if (store)
		{
			// save instance data
			s.addBoolean(_optionsVisible); 	
					
			// A width not yet computed is written as a null string, so restore leaves the field
			// null and it is computed again lazily.
			if (_defHeaderWidth != null)
				s.addStr(_defHeaderWidth.toString());
			else
				s.addStr(null);
				
			if (_defGridWidth != null)
				s.addStr(_defGridWidth.toString());
			else
				s.addStr(null);
		}
		else
		{
			// restore instance data
			setOptionsVisible(t.nextBoolean());
			
			// A null token leaves the field unchanged; a non-numeric token makes Integer.valueOf
			// throw NumberFormatException.
			String sTempVal =  t.nextStr();
			if (sTempVal != null)
				_defHeaderWidth = Integer.valueOf(sTempVal);
			
			sTempVal =  t.nextStr();
			if (sTempVal != null)
				_defGridWidth = Integer.valueOf(sTempVal);		
		}
		
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
        
	}
	
    /**
     * @exclude
     */
	public int getDefaultHeaderWidth() 
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDefaultHeaderWidth", "Property value", String.valueOf(_defHeaderWidth));
        }
        
		// Resolved once per instance: the view's own default wins, then the defaultHeaderWidth
		// preference, then 100.
		if (_defHeaderWidth == null) 
		{
			_defHeaderWidth = 100;
			int prefWidth = 100;
			
			AppContext a = getAppContext();
			
			if ((a != null) && (a.getPreferences() != null))
			{
				prefWidth = a.getPreferences().getIntValue("defaultHeaderWidth", prefWidth);			
			}
			
			// Example: with no view bean the field stays 100, which is not -1, so 100 is returned
			// even if the preference is 120; a view value of -1 with preference 120 gives 120.
			ViewBean viewBean = getViewBean();
			try
			{
			    if (viewBean != null) 
			    {
			        _defHeaderWidth = viewBean.getViewInstance().getGridWidths().getDefaultHeaderWidth();
			    }
			    
			    if (_defHeaderWidth.intValue() == -1)
			    {
			        _defHeaderWidth = prefWidth;
			    }
			}
			catch (Exception e)
			{
			    // Any failure while reading the view's widths falls back to the preference value.
			    _defHeaderWidth = prefWidth;
			}

			// Runs only when a new value was just computed, never on cached reads.
			invalidateChildrenState();
		}
		
		return _defHeaderWidth.intValue();
	}
	
    /**
     * @exclude
     */
	public int getDefaultGridWidth() 
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDefaultGridWidth", "Property value", String.valueOf(_defGridWidth));
        }
        
		// Resolved the same way as the header width, with the defaultGridWidth preference as
		// fallback.
		if (_defGridWidth == null) 
		{
			_defGridWidth = 100;
			int prefWidth = 100;
			
			AppContext a = getAppContext();
			
			if ((a != null) && (a.getPreferences() != null))
			{
				prefWidth = a.getPreferences().getIntValue("defaultGridWidth", prefWidth);			
			}
			
			ViewBean viewBean = getViewBean();
			
			try
			{
			    if (viewBean != null)
			    {
			        _defGridWidth = viewBean.getViewInstance().getGridWidths().getDefaultGridWidth();
			    }
			    
			    if (_defGridWidth.intValue() == -1)
			    {
			        _defGridWidth = prefWidth;
			    }
			}
			catch (Exception e)
			{
			    _defGridWidth = prefWidth;
			}

			invalidateChildrenState();
		}
		
		return _defGridWidth.intValue();
	}
	
	/**
	 * Returns if the Resize Pane is in options-displaying mode, which displays
	 * various options for each view mode that can be selected. If set to false, the Resize Pane
	 * only shows the view modes without options and is in a more compact form.
     * @supported
	 */
	public boolean isOptionsVisible() 
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isOptionsVisible");
        }
        
		boolean ret = false;
		
		// After any setOptionsVisible call the stored flag is returned; before that, options show
		// only for an RWBean target.
		if (_changed)
		{
			ret = _optionsVisible;
		}		
		else
		{
			Class c = getTargetBean() instanceof RWBean ? RWBean.class : null;
			if (c != null)
			{
				ret = true;
			}
		}
		
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isOptionsVisible", String.valueOf(ret));
        }
        
		return ret;
	}
	
	/**
	 * Sets if the Resize Pane is in options-displaying mode, which displays
	 * various options for each different resize mode that can be selected. If set to false, the Resize Pane
	 * only shows the tabs without options and is in a more compact form.
     * @supported
	 */
	public void setOptionsVisible(boolean displayOptions) 
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setOptionsVisible", String.valueOf(displayOptions));
        }
		_optionsVisible = displayOptions;
		// Marking the change lets the explicit choice override the RWBean default in
		// isOptionsVisible.
		_changed = true;
		invalidateChildrenState();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setOptionsVisible");
        }
	}

    /**
     * @exclude
     */
	public boolean isGridDataNecessary()
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isGridDataNecessary", "Property value", Boolean.TRUE);
        }
		return true;
	}	
	
    /**
     * Provides a direct reference to the bean providing the grid data.
     * @exclude
     */
	public WebGridWidths getGridWidths()
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getGridWidths");
        }
        
		// If the view lookup throws, the error is logged at SEVERE and null is returned.
		if (_widths == null)
		{
			try 
			{
				_widths = getViewBean().getViewInstance().getGridWidths();
			} 
			catch (WebObjectsException e) 
			{
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGridWidths", "Unable to obtain width information from the ViewInstance object", e);
			}
			catch (WebBeanException e) 
			{
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGridWidths", "Unable to obtain width information from the ViewInstance object", e);
			}
		}
		
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getGridWidths", _widths);
        }
		
		return _widths;
	}

    /**
     * @exclude
     */
    public int getResultFilterMode()
    {
        return 1;
    }

	/**
	* @exclude
	*/
    
	protected WebEventHandler newDefaultEventHandler()
	{
		// The handler casts its component to ResizeEditorBean in setWebComponent, which this bean
		// implements.
		return new ResizeEditorEventHandler();
	}		
}

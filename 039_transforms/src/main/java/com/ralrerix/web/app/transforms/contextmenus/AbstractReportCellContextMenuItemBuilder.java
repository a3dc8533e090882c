package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.AbstractReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridTransformImpl;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.Transform;

/**
 * This class has many helper functions to be used by context menu items.
 *
 */
public abstract class AbstractReportCellContextMenuItemBuilder extends ContextMenu.DefaultContextMenuItemBuilder
{
	/**
	 * @desc The name of this class. 
	 * 		 Use this for logging purposes
	 */
	private static final String CLASS_NAME = AbstractReportCellContextMenuItemBuilder.class.getName();

	/**
	 * @desc Constructs a new context menu item builder with the given short cut.
	 * @param s shortcut object.
	 */
	public AbstractReportCellContextMenuItemBuilder(Shortcut s) 
	{
		super(s);
	}

	/**
	 * @desc Get the ReportGridTransformImpl for the given context
	 * @param context
	 * @return the ReportGridTransformImpl object
	 */
	protected Transform getTransform(TransformContext context)
	{
		// The cast fails with ClassCastException unless the context is an
		// AbstractReportGridDisplayCell.Context; isItemAvailable checks this before any subclass
		// method runs.
		return (ReportGridTransformImpl)((AbstractReportGridDisplayCell.Context)context).getTransform();
	}
	
	/**
	 * @desc Get the ReportGridDisplayCell for the given context
	 * @param context
	 * @return the ReportGridDisplayCell object
	 */
	protected ReportGridDisplayCell getCell(TransformContext context)
	{
		return ((AbstractReportGridDisplayCell.Context)context).getDisplayCell();
	}	
	
	/**
	 * @desc Get the formal parameter with the given name from the Report transform.
	 * @param context the TransformContext
	 * @param key the name of parameter
	 * @return the parameter. 
	 */
	protected FormalParameter getFormalParameter(TransformContext context, String key)
	{
		FormalParameter fp = null;
		try
		{
			// The exception is logged and rethrown, so callers still see it; isItemAvailable turns
			// it into "not available".
			ReportGridTransformImpl impl = (ReportGridTransformImpl)getTransform(context);
			if(impl != null)
			{
				// Returns null, not an exception, when the transform has no parameter under this
				// key.
				if(impl.getFormalParams().containsFormalParameter(key))
				{
					fp = impl.getFormalParams().getFormalParameter(key);
				}
			}
		}
		catch(ClassCastException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getFormalParameter", "EXCEPTION", e);
			throw e;
		}
		return fp;
	}
	
	
	/**
	 * @desc Get the boolean flag value of the formal parameter. 
	 * @param context the TransformContext
	 * @param key the name of parameter
	 * @return the boolean status of the given parameter.
	 */
	protected boolean isTrue(TransformContext context, String key)
	{
		boolean value = false;
		FormalParameter fp = getFormalParameter(context, key);
		if (fp != null)
		{
			// type 4 is a boolean parameter
			value = (fp.getType() == 4) ?
			    ((Boolean)fp.getValue()).booleanValue() : false;
		}
		return value;
	}

	/**
	 * @desc Ask the transform if a specific feature is available  for current TransformContext. 
	 * @param context the TransformContext
	 * @param featureName
	 * @return if the feature is available.
	 */
	protected boolean isFeatureAvailable(TransformContext context, String featureName) 
	{
		try
		{
			ReportGridTransformImpl impl = (ReportGridTransformImpl)getTransform(context);
			return (impl == null) ? false : impl.isFeatureAvailable(featureName);
		}
		catch(ClassCastException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isFeatureAvailable", "EXCEPTION", e);
			throw e;
		}
	}	

	/**
	 * @desc Get the integer value of the given formal parameter.
	 * @param context the TransformContext
	 * @param key the name of parameter
	 * @param defaultValue
	 * @return the int value.
	 */
	protected int getIntValue(TransformContext context, String key, int defaultValue)
	{
		FormalParameter fp = getFormalParameter(context, key);
		// type 2 is an integer parameter
		return (fp != null  && fp.getType() == 2 ) ?
			    ((Integer)fp.getValue()).intValue() : defaultValue;
	}

	protected String getStringValue(TransformContext context, String key, String defaultValue)
	{
		FormalParameter fp = getFormalParameter(context, key);
		// type 1 is a string parameter
		return (fp != null  && fp.getType() == 1 ) ?
				(String)fp.getValue() : defaultValue;
	}	
	
	/**
	 * @desc Determines if the iframe mode is enabled.
	 * @param context the TransformContext
	 * @return if iframe mode is enabled.
	 */
	protected boolean isIframeEnabled(TransformContext context) 
	{
		// Both the transform parameter and the "i-frame" feature must be on; either alone gives
		// false.
		return isTrue(context, "iframeEnabled") && isFeatureAvailable(context,"i-frame");
	}
		
	/**
	 * @desc Determines if the action is enabled.
	 * @param context the TransformContext
	 * @return true if the action is enabled.
	 */
	protected abstract boolean isActionEnabled(TransformContext context); 

	/**
	 * @desc Determines if the context menu item is available.
	 * @param context the TransformContext
	 * @return true if the context menu item is available.
	 */	
	public boolean isItemAvailable(TransformContext context) 
	{
		try
		{
			// The instanceof test comes first so the casts in the helpers never run on another
			// context type; any exception thrown while checking hides the item instead of breaking
			// the whole menu.
			return (context instanceof AbstractReportGridDisplayCell.Context) &&
			       super.isItemAvailable(context) && isActionEnabled(context);
		}
		catch (Exception e)
		{
			return false;
		}               
	}
	
	/**
	 * @desc Creates the context menu item
	 * @return the context menu item
	 */
	public ContextMenuItem createItem(TransformContext context) 
	{
		ContextMenuItem cxm = super.createItem(context);
		if (context instanceof AbstractReportGridDisplayCell.Context)
		{
			// An empty or null script leaves the item shown but disabled rather than removing it.
			String jsCode = getJSCode(context);
			if (StringUtils.isNotEmpty(jsCode)) 
			{
				cxm.setJSCode(jsCode);
			} 
			else
			{
				cxm.setIsDisabled(true);
			}
		}
		return cxm;
	}

	/**
	 * @desc Gets the JS code will be used later.
	 * @param context the TransformContext
	 * @return the JS code string
	 */
	protected abstract String getJSCode(TransformContext context);
	
	/**
	 * @desc Check if user has the right access as the define derived 
	 * elements or save derived elements.
	 * @param context the TransformContext
	 * @return true if user has the access.
	 */
	protected boolean canDefineDerivedElements(TransformContext context)
	{
		return (isFeatureAvailable(context,"define_derived_elements") || 
				isFeatureAvailable(context,"save_derived_elements"));
	}
	
	/**
	 * @desc Check if the component is in RW or not.
	 * @param context the TransformContext
	 * @return true if the  component is in RW.
	 */
	protected boolean isRW(TransformContext context) 
	{
		boolean ret = false;
		WebComponent wc = context.getWebComponent();
		if (wc != null)
		{
			// Only the immediate parent is checked, so a component nested more deeply under an
			// RWBean is not reported as RW.
			ret = (wc.getParent() instanceof RWBean);
		}
		return ret;
	}
	
	/**
	 * @desc Get the current pass through mode
	 * @param context the TransformContext
	 * @return the pass through mode
	 */
	protected int getPassThroughMode(TransformContext context)
	{
		// 0 is returned when the component is not a ViewBean, its instance is not a report, or
		// reading the mode fails; those exceptions are swallowed.
		int dataEngineMode = 0;
		WebComponent wc = context.getWebComponent();
		if (wc instanceof ViewBean)
		{
			try
			{
				WebViewInstance viewInstance = ((ViewBean)wc).getViewInstance();
				if(viewInstance instanceof WebReportInstance)
				{
					dataEngineMode = ((WebReportInstance)viewInstance).getDESourceMode(null);
				}
			}
			catch (WebBeanException e){}
			catch (WebObjectsException e){}
		}	
		return dataEngineMode;
	}
}

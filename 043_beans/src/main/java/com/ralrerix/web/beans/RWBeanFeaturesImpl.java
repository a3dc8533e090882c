/*
 * Decides, by feature name, whether an action or display option is available for the document bean
 * this object wraps. resolveFeature matches the name against fixed strings and combines a few
 * checks: whether the message is archived, numbered user privileges, bit masks of view media,
 * threshold and visualization settings, and the layouts in the document definition. Some features
 * are built from other features through isFeatureAvailable, so those checks run in a set order.
 * Most helpers catch failures, log a warning and fall back to a fixed answer, so an unreadable
 * instance never throws to the caller.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.rw.RWDefinition;

class RWBeanFeaturesImpl extends AbstractWebFeatures
    implements EnumWebFeatures
{
	private static final String CLASSNAME = "com.ralrerix.web.beans.RWBeanFeaturesImpl";

	
	RWBeanFeaturesImpl(RWBeanImpl webcompmgr) throws MSTRUncheckedException
    {
      super(webcompmgr);
    }
	
	/**
	 * Checks the name against each string in turn and returns on the first match. Because f starts
	 * as true, an unknown name returns true. A failure partway through a check is logged and also
	 * returns true, since f is only reassigned after the expression has finished.
	 */
	public boolean resolveFeature(String s)
    {
		boolean f=true;
		try
		{
			if (s.equals("reprompt"))
			{				
				// Reprompting needs three things: the message is not archived, the bean is
				// prompted, and the report is not an unsaved converted report.
				f=resolveNotArchived() && getRWBean().isPrompted() && !getRWBean().isUnsavedConvertedReport();
				return f;
			}
			
			if (s.equals("publish"))
			{				
				f=resolveNotArchived();
				return f;
			}
			
			if (s.equals("save-report-privilege"))
			{				
				f=resolveNotArchived();
				return f;
			}
			

			if (s.equals("savetemplatefilter"))
			{				
				f=resolveNotArchived();
				return f;
			}
					
			if (s.equals("modify-report-list"))
			{				
				f=resolveNotArchived() && checkUserPrivilege(73);
				return f;
			}

			if (s.equals("add-to-history-list"))
			{				
				// The privilege test comes first. Because && short-circuits, the inbox lookup in
				// resolveAddToHistoryList only runs when privilege 36 is held.
				f=checkUserPrivilege(36) && resolveAddToHistoryList() && resolveNotArchived();
				return f;
			}
			if (s.equals("refresh"))
			{				
				f = (!getRWBean().isUnsavedConvertedReport());
				return f;
			}
			
			if (s.equals("reexecute"))
			{				
				// Reexecute builds on refresh, so an unsaved converted report can never be
				// reexecuted, whatever privileges the user holds.
				f = isFeatureAvailable("refresh") && checkUserPrivilege(80);
				return f;
			}
			
			if(s.equals("quicklinks-refresh"))
			{
				// Offered only when reexecute is not available on the bean, so the two options do
				// not both appear.
				f = resolveNotArchived() && isFeatureAvailable("refresh") && !getRWBean().isFeatureAvailable("reexecute");
				return f;
			}
			
			if (s.equals("rw-document-has-thresholds"))
			{
				f = resolveDocumentHasThresholds();
				return f;
			}
			
			if (s.equals("rw-check-document-thresholds"))
			{
				f = resolveCheckDocumentThresholds();
				return f;
			}
			
			if (s.equals("is-doc-visualization-mode"))
			{
				f = resolveIsVisualizationMode();
				return f;
			}
			
			if (s.equals("visualizations-supported"))
			{
				f = resolveVisualizationsSupported();
				return f;
			}
			
			if (s.equals("visualization-enabled"))
			{
				f = resolveVisualizationModeEnabled();
				return f;
			}
			
			if(s.equals("is-multi-layout-doc"))
			{
				f = resolveIsMultiLayoutDoc();
				return f;
			}
			
			if (s.equals("web-export-to-excel"))
			{
				f = resolveViewMedia(16);
				return f;
			}

			if (s.equals("web-export-to-pdf"))
			{
				f = resolveViewMedia(32);
				return f;
			}

			if (s.equals("web-export-to-flash"))
			{
				f= resolveViewMedia(128);
				return f;
			}
			
			if (s.equals("web-export-to-html"))
			{
				f = resolveViewMedia(64);
				return f;
			}
			
			if (s.equals("rw-static-view-mode-available"))
			{
				// Each view-mode feature tests one bit of the bean's available view media. This
				// one tests bit 1, and the next ones test 2, 4 and 8.
				f=(getRWBean().getAvailableViewMedia() & 1)>0;
				return f;
			}
			
			if (s.equals("rw-interactive-view-mode-available"))
			{
				f=(getRWBean().getAvailableViewMedia() & 2)>0;
				return f;
			}

			if (s.equals("rw-editable-view-mode-available"))
			{								
				// Beyond bit 4, the editable mode also needs the bean to report the
				// "documents-design-mode" feature.
				f=(getRWBean().getAvailableViewMedia() & 4)>0 &&
						getRWBean().isFeatureAvailable("documents-design-mode");
				return f;
			}
			
			if (s.equals("rw-flash-view-mode-available"))
			{				
				f=(getRWBean().getAvailableViewMedia() & 8)>0;				
				return f;
			}
			
			if(s.equals("show-report-sql"))
			{
				f = checkUserPrivilege(31);
				return f;
			}
		}
		catch(Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveFeature", "EXCEPTION", e);				
		}        
       return f;
    }
	
	/**
	 * @param mediaType view media mode bit to check
	 * @return true if the media type is enabled.
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean resolveViewMedia(int mediaType) throws WebBeanException, WebObjectsException
	{	
		boolean f = false;
		WebViewMediaSettings webViewMediaSettings = getRWBean().getRWInstance().getViewMediaSettings();
		
		// was no preference set at the doc level.  use default doc settings...
		if (webViewMediaSettings.isDefault())
		{
			f = true;
		}
		else
		{
			if ((webViewMediaSettings.getAvailableModes() & mediaType) > 0)
	    	{
	    		f = true;
	    	}   		
		}
		
		return f;
	}
		
	@SuppressWarnings("static-access")
	private boolean resolveCheckDocumentThresholds()
	{
		boolean checkDocumentThresholds = false;
		
		RWDefinition defn = getRWDefinition();
		if (defn != null)
		{
			try
			{
				checkDocumentThresholds = defn.hasEnabledThresholds();
			}
			catch (WebObjectsException e)
			{
				Log.logger.logp(Level.WARNING, CLASSNAME, "resolveCheckDocumentThresholds", e.getMessage(), e);
			}
		}

		return checkDocumentThresholds;
	}
	
	
	@SuppressWarnings("static-access")
	private boolean resolveDocumentHasThresholds()
	{
		boolean hasThresholds = false;

		try
		{
			RWDefinition defn = getRWDefinition();
			if (defn != null)
			{
				boolean canToggleThresholds = false;
				try
				{
					canToggleThresholds = defn.canToggleThresholds();
				}
				catch (IllegalArgumentException e)
				{
					Log.logger.logp(Level.WARNING, CLASSNAME, "resolveDocumentHasThresholds", e.getMessage(), e);
				}
				
				if (canToggleThresholds)
				{
					hasThresholds = defn.hasThresholds();
				}
			}
		}
		catch (WebObjectsException webObj)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveDocumentHasThresholds", webObj.getMessage(), webObj);
		}

		return hasThresholds;
	}

	@SuppressWarnings("static-access")
	private RWDefinition getRWDefinition()
	{
		RWDefinition defn = null;

		try
		{
			if (getRWBean().getRWInstance() != null)
				defn = getRWBean().getRWInstance().getDefinition();
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "getRWDefinition", e.getMessage(), e);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "getRWDefinition", e.getMessage(), e);
		}

		return defn;
	}

	public RWBeanImpl getRWBean()
	{
		return (RWBeanImpl) _wc;		
	}
	/**
	 * Returns the opposite of the archived flag. If the instance or its message cannot be read, f
	 * stays false, so the document is treated as not archived and the method returns true.
	 */
	private boolean resolveNotArchived()
	{
		boolean f=false;
		
		try
		{
			f=getRWBean().getRWInstance().getMessage().isArchivedMessage();
		}
		catch(Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveNotArchived", e.getMessage());				
		}
		
		return !f;
	}
	/**
	 * Returns true when the result is not yet saved in the inbox. When the XML status is 3, the
	 * answer comes from the instance's message, and execution mode 2 short-circuits to true.
	 * Otherwise the message ID is looked up in the session factory's inbox source. A missing
	 * message, inbox source or ID leaves the result false.
	 */
	private boolean resolveAddToHistoryList()
    {        
		boolean f=false;
		try
		{
	        if(getRWBean().getXMLStatus()==3)
		    {
			   if(getRWBean().getExecutionMode()==2)
					return true;		
			   WebMessage m = null;
			   m = getRWBean().getRWInstance().getMessage(true);
			   if(m!=null)
			       f=!m.isSavedInInbox();			 
			}
			else
			{
			    String MessageID = null;
			    WebInboxSource insource = null;
			    	insource = getRWBean().getSessionInfo().getFactory().getInboxSource();
			    
			    MessageID=((AbstractResultSetBean)getRWBean()).getMessageIDImpl();
			    if(insource!=null && MessageID!=null)
					f =!insource.isSavedInInbox(MessageID);			
			}
		}
		catch(Exception e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveAddToHistoryList", e.getMessage());				
		}
		
        return f;
    }
	
	/**
	 * True when visualizations are supported and either the bean's own visualization view mode or
	 * the current layout's mode counts as visualization mode. Any bean or objects failure gives
	 * false.
	 */
	private boolean resolveIsVisualizationMode()
	{		
		try
		{
			return (getRWBean().isFeatureAvailable("visualizations-supported")  && 
					(Visualization.isObjectInVisualizationMode(getRWBean().getVisualizationViewMode()) 
					|| Visualization.isObjectInVisualizationMode(getCurrentLayoutVisualizationMode())));
		}
		catch (WebBeanException e)
		{
			return false;
		}
		catch (WebObjectsException e)
		{
			return false;
		}		
	}
	
	/**
	 * Returns 0 when the definition has no current layout.
	 */
	private int getCurrentLayoutVisualizationMode()throws WebObjectsException, WebBeanException
	{
		int currentLayoutVizViewMode = 0;

		if(getRWBean().getRWInstance().getDefinition().getCurrentLayout() != null)
		{
			currentLayoutVizViewMode = getRWBean().getRWInstance().getDefinition().getCurrentLayout().getVisualizationSettings().getMode();
		}
		
		return currentLayoutVizViewMode;
	}
	
	/**
	 * Supported simply means the instance returned visualization settings. A lookup failure gives
	 * null and therefore false.
	 */
	private boolean resolveVisualizationsSupported()
	{
		return (getVisualizationSettings() != null);	
	}
	
	private boolean resolveVisualizationModeEnabled()
	{
		// The && ensures isEnabled is only called after the supported check has reported true.
		return isFeatureAvailable("visualizations-supported")  && getVisualizationSettings().isEnabled();
	}
	
	private WebVisualizationSettings getVisualizationSettings()
	{
		WebVisualizationSettings vizSettings = null;
		try
		{
			vizSettings = getRWBean().getRWInstance().getVisualizationSettings();
		}
		catch (WebObjectsException e)
		{
			return null;
		}
		catch (WebBeanException e)
		{
			return null;
		}
		
		return vizSettings;
	}
	
	private boolean resolveIsMultiLayoutDoc()
	{
		boolean f = false;
		RWDefinition defn = null;
		try
		{
			defn = getRWBean().getRWInstance().getDefinition();
			// A document counts as multi-layout only if its definition says so and it has more
			// than one layout. A multi-layout flag with a single layout gives false.
			f = defn.isMultiLayout() && defn.getLayoutCount() > 1;
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveIsMultiLayoutDoc", e.getMessage(), e);
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveIsMultiLayoutDoc", e.getMessage(), e);
		}
		
		return f;
	}
	
}

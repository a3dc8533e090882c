/*
 * Renders the print, PDF and export options preferences on top of the generic preferences
 * transform. initializeTransform stores the bean as an OptionsBean, and every later method reads
 * it through getOptionsBean, so initialization must run first. The bean's show-options flag
 * decides whether the save message, the outline-mode hidden input, the save-properties event and
 * the stored header/footer inputs are produced. Subclasses supply the save event ID, export event
 * ID and action type that getSaveReportPropertiesEvent copies into the event. They may also set a
 * mapper that getPreference reads from.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.OptionsBean;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.ReportPreferencePropertyListMapper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractOptionsTransform extends PreferencesGenericTransform
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractOptionsTransform";
	
	public static final String ACTION_TYPE_PDF = "1";
	public static final String ACTION_TYPE_PRINT = "2";
	public static final String ACTION_TYPE_EXPORT = "3";

	public String getDescription()
	{
		return "This transform is used to render print/pdf/export options preferences"; 
	}
	
	/**
	 * There are three outcomes. If options are hidden or the parent page component carries error
	 * info, the generic error output is used. If there are validation errors, the invalid message
	 * is drawn between rules and the options form is rendered again. Otherwise a report bean whose
	 * XML status is 4 renders itself, and any other case falls back to the generic error output.
	 */
	public void transformForRequestInError(MarkupOutput output)
	{
		PageComponent pc = (PageComponent)this.getPreferencesBean().getParent();
		if(!((OptionsBean)getPreferencesBean()).getShowOptions() || pc.getErrorInfo() != null)
		{
			super.transformForRequestInError(output);
		}
		else
		{
			// we have some validation errors
			if(getPreferencesBean().hasValidationErrors())
			{
				output.append("<HR SIZE=1 />");
				renderInvalidMessage(output);
				output.append("<HR SIZE=1 /></SPAN>\n");
				// render the options menu correctly
				transformForRequestWaitingForUserInput(output);
			}
			else
			{
				ReportBean reportBean = getOptionsBean().getReportBean();
				if(reportBean!=null && reportBean.getXMLStatus()==4)
				{
					try
					{
						output.append(reportBean.transform());
					}
					catch(TransformDoesNotExistException e)
					{
						// A report bean with no transform to run gets the generic error rendering
						// instead of failing the request.
						super.transformForRequestInError(output);							
					}
				}
				else
					super.transformForRequestInError(output);
			}
		}
	}

	/**
	 * Set only by initializeTransform and null before it, so every getter below that dereferences
	 * it needs initialization to have run.
	 */
	private OptionsBean _optionsBean;

	public void initializeTransform(Transformable bean)
	{
		super.initializeTransform(bean);
		_optionsBean = (OptionsBean)bean;
	}


	public void renderSaveMessage(MarkupOutput output)
	{
		// While options are shown, the save message is suppressed.
		if (!isShowingOptions())
		    super.renderSaveMessage(output);
	}
	
	/**
	 * Render the OutlineMode hidden input
	 */
	protected void renderOutlineModeHiddenInput(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderOutlineModeHiddenInput");
		
		// When options are hidden, no outline-mode input is written at all.
		if (!isShowingOptions())
			return;
		
		// The argument name comes from event 3014 on the root bean. The hidden input is written
		// only when the current request already has a value under that name, which carries the
		// value forward unchanged into the next submit.
		WebEvent updateViewEvent = getOptionsBean().getRoot().getWebEvent(3014);
		if (updateViewEvent != null) {
			String outlineModeArgName = updateViewEvent.getArgumentName(3114);
			RequestKeys rks = getRequestKeys();
			if (rks != null && rks.getValue(outlineModeArgName) != null) {
				InputTag inputHidden = HTMLHelper.newInputHidden(outlineModeArgName,
						rks.getValue(outlineModeArgName), newNamespaceEncoder());				
				inputHidden.render(output);
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderOutlineModeHiddenInput");

	}
	
	public boolean isShowingOptions()
	{
		return getOptionsBean().getShowOptions();
	}

	public String getTitle()
	{
		return getPreferencesBean().getCurrentGroup();
	}
	
	protected OptionsBean getOptionsBean()
	{
		return this._optionsBean;
	}

	public Class getSupportedBeanType()
	{
		return OptionsBean.class;
	}
	
	public boolean isGridGraphOptions()
	{
	    ReportBean reportBean = getOptionsBean().getReportBean();
	    // View mode 3 makes all three of these checks true, mode 1 counts only as grid and mode 2
	    // only as graph. A missing report bean makes each check return false.
	    return reportBean == null? false: reportBean.getViewMode() == 3;
	}
	
	public boolean isGridOptions()
	{
   	    ReportBean reportBean = getOptionsBean().getReportBean();
	    return reportBean == null? false: (reportBean.getViewMode() == 1) || (reportBean.getViewMode() == 3) ;
	}
	
	public boolean isGraphOptions()
	{
   	    ReportBean reportBean = getOptionsBean().getReportBean();
	    return reportBean == null? false: reportBean.getViewMode() == 2 || reportBean.getViewMode() == 3;
	}
	
	public boolean isReportPageByNotEmpty()
    {
	    ReportBean reportBean = getOptionsBean().getReportBean();
	    if(reportBean != null)
	    	return !PrintBeanHelper.isReportPageByEmpty(reportBean);
	    else
	    	return false;
    }

	public WebEvent getValidatePreferencesEvent()
	{
		return getOptionsBean().getWebEvent(25006);
	}
	
	protected WebEvent getSaveReportPropertiesEvent()
	{
	    if (Log.logger.isLoggable(Level.FINE))
		    Log.logger.entering(CLASS_NAME, "getSaveReportPropertiesEvent");
	    
	    // Returns null while options are hidden, and also when the root bean has no such event, so
	    // callers must handle null.
	    if(!isShowingOptions())
	        return null;
	    WebEvent event = getOptionsBean().getRoot().getWebEvent(getSaveReportPropertiesEventID());
	    
	    if(event != null){
	        // Argument 3128 is set to "true" only when direct export is off. The export event ID
	        // and action type are added only when non-empty, and since the defaults below return
	        // empty strings, neither is set unless a subclass overrides them.
	        if(!getOptionsBean().getDirectExportBean().getDirectExport())
	            event.setArgumentValue(3128, "true");
	
	        if (StringUtils.isNotEmpty(getExportEventID()))
	            event.setArgumentValue(3153, getExportEventID());
	        
	        if(StringUtils.isNotEmpty(getActionType()))
	            event.setArgumentValue(3154, getActionType());
	    }
	    
	    if (Log.logger.isLoggable(Level.FINE))
		     Log.logger.exiting(CLASS_NAME, "getSaveReportPropertiesEvent", event);
			    	    
	    return event;
	}
	
	protected int getSaveReportPropertiesEventID()
	{
	    // Subclasses override this to fetch a different event from the root bean.
	    return 3131;
	}
	
	protected String getExportEventID()
	{
	    return "";
	}
	
	protected String getActionType()
	{
		return "";
	}
	
	public void renderHeaderAndFooterButton(MarkupOutput output, String transformKey)
	{
		// The button appears only if the bean exposes event 25002. Its arguments carry the
		// transform key, "0" and the current group name, and the encoded event inputs are written
		// before the submit button, which is named by the event ID.
		WebEvent headerFooterEvent = this.getOptionsBean().getWebEvent(25002);
		if(headerFooterEvent != null)
		{
			headerFooterEvent.setArgumentValue(25001, transformKey);
			headerFooterEvent.setArgumentValue(25028, "0");
			headerFooterEvent.setArgumentValue(25029, this.getOptionsBean().getCurrentGroupName());
			ParameterBuilder hiddenInputBuilder = this.newHiddenInputBuilder();
			hiddenInputBuilder.addEventInfo(headerFooterEvent,352,0);
			output.append(hiddenInputBuilder.toString());

			InputTag eventButton = HTMLHelper.newInputSubmit(String.valueOf(headerFooterEvent.getID()),this.getDescriptor(2740)+"...",this.newNamespaceEncoder());
			eventButton.setCssClass("mstrButton");
			eventButton.render(output);
		}
		
		// render the stored header and footer properties as hidden inputs
		if (isShowingOptions())
		{
			// Each stored entry with a non-empty key becomes a hidden input named by the
			// XML-attribute-encoded key, so the values travel with the next submit. Entries with
			// empty keys are dropped.
			HashMap headerAndFooter = this.getOptionsBean().getHeaderFooterProps();
			if (headerAndFooter.size() > 0)
			{
				String name = null;
				String key = "";
				String val = "";
				Set entries = headerAndFooter.entrySet();
				Iterator i = entries.iterator();
				while(i.hasNext())
				{
					Map.Entry e = (Map.Entry)i.next();
					key = (String)e.getKey();
					val = (String)e.getValue();
					if(StringUtils.isNotEmpty(key))
					{
					    HTMLHelper.newInputHidden(XMLUtils.encodeXMLAttribute(key), val, newNamespaceEncoder()).render(output);
					}
				}
			}
		}
	}
	
	/**
	 * Render a submit button for the given event, followed by the hidden
	 * inputs describing that event.
	 * 
	 * @param output
	 *            the markup output
	 * @param event
	 *            a WebEvent object denoting the event that should be triggered
	 */
	protected void renderCustomHeaderFooterButton(MarkupOutput output, WebEvent event)
	{
		// there is an event to be processed here
		if(event != null)
		{
			// create the button that we will submit when clicked
			InputTag eventButton = HTMLHelper.newInputSubmit(String
					.valueOf(event.getID()),
					this.getDescriptor(2740) + "...",
					this.newNamespaceEncoder());
			// Unlike renderHeaderAndFooterButton, this writes the button before the event's hidden
			// inputs and leaves the event's arguments untouched.
			eventButton.setCssClass("mstrButton");
			eventButton.render(output);
			
			// what happens when the button is clicked? let's make a hidden input that'll do just that
			ParameterBuilder hiddenInputBuilder = newHiddenInputBuilder();
			hiddenInputBuilder.addEventInfo(event,
					352,
					0);
			output.append(hiddenInputBuilder.toString());
		}
	}
	
	// optional mapper used to read preference values
	protected ReportPreferencePropertyListMapper mapper = null;
	protected String getPreference(String key)
	{
		String value = null;
		// no validation errors: read the value through the mapper
		if (mapper != null && !getOptionsBean().hasValidationErrors()) {
			value = mapper.getPreferenceValue(key);
		}
		// otherwise fall back to the default lookup
		else {
			value = super.getPreference(key);
		}
		return value;
	}
	
	protected void renderPreferenceBodyText(MarkupOutput output, String prefKey,
			String prefText, String forText)
	{
		Tag prefsText = getTagsFactory().newSpanTag();
		// For prefKey "x" the span id is "x_label". The class switches to the invalid style when
		// the bean rejects the preference, and the label's for attribute ties the text to the
		// control whose id is forText.
		prefsText.setAttribute("id", prefKey+"_label");
		if(getPreferencesBean().isValidPreference(prefKey))
			prefsText.setCssClass("prefs-content-text");
		else
			prefsText.setCssClass("prefs-content-text-invalid");
		
		Tag innerTag = prefsText.addChild("label");
		innerTag.setAttribute("for", forText);
		innerTag.addTextChild(prefText);
		prefsText.render(output);
	}
}

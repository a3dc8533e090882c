package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PreferencesBean;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Base transform for preferences pages. Subclasses supply the body and single-preference
 * rendering; this class draws the panel frame, the form, the apply and load-defaults controls,
 * confirmation messages and numbered notes.
 */
public abstract class AbstractPreferencesTransform extends
		AbstractAppTransform implements LayoutTransform
{
	private PreferencesBean _prefsBean;

	private WebEvent _updateEvent;

	private WebEvent _loadDefaultsEvent;
	
	private HashList<Integer, String> _notes;

    /**
     * The LEVEL_* values are bit flags tested against the levelFlag parameter through checkLevel,
     * so several can be combined. LEVEL_ALL is -1, which has every bit set and therefore passes
     * every check.
     */
    public static final int LEVEL_PREFERENCES = 0x0001;

    public static final int LEVEL_APPLY = 0x0002;

    public static final int LEVEL_APPLY_TO = 0x0004;

    public static final int LEVEL_LOAD_DEFAULTS = 0x0008;

    public static final int LEVEL_FORM = 0x0010;

    public static final int LEVEL_ALL = -1;

	public FormalParameter levelFlag;

	public static final String FP_LEVEL_FLAG = "levelFlag";

	@Deprecated
	public FormalParameter upperLeftCornerImage;

	public static final String FP_UPPER_LEFT_CORNER_IMAGE = "upperLeftCornerImage";

	@Deprecated
	public FormalParameter upperRightCornerImage;

	public static final String FP_UPPER_RIGHT_CORNER_IMAGE = "upperRightCornerImage";

	public FormalParameter formID;
    
	public static final String FP_FORM_ID = "formID";	

	private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractPreferencesTransform";
	
	@Deprecated
	protected String _upperLeftCornerImage;
	
	@Deprecated
	protected String _upperRightCornerImage;
	
    public AbstractPreferencesTransform()
    {
        super();

        // Add formal parameters

        levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, -1,
                "Indicates the level of information to use when displaying the preferences.");
        //decide whether to display these button
        setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);

        upperLeftCornerImage = addFormalParameter(
                FP_UPPER_LEFT_CORNER_IMAGE,
                1,
                "loginUpperLeftCorner.gif",
                "Specifies the image for the upper left corner of the preferences' frame.");
       
        //disallow changing these things
        setAnnotation(upperLeftCornerImage, FormalParameterAnnotation.NOT_USED);
        
        upperRightCornerImage = addFormalParameter(
                FP_UPPER_RIGHT_CORNER_IMAGE,
                1,
                "loginUpperRightCorner.gif",
                "Specifies the image for the upper right corner of the preferences' frame.");
       
        //disallow changing these things
        setAnnotation(upperRightCornerImage, FormalParameterAnnotation.NOT_USED);        

        formID = addFormalParameter(FP_FORM_ID, 1, "PreferenceForm",
                "Specifies the ID to use for the preferences's HTML Form.");
        
        setAnnotation(formID, FormalParameterAnnotation.USABLE);  
    }

	public String getDescription()
	{
	    return "This transform is used to render preferences";
	}

	public void initializeTransform(Transformable transformable)
	{
		super.initializeTransform(transformable);
		// The cast assumes the bound bean is a PreferencesBean, matching getSupportedBeanType. Any
		// other bean type throws ClassCastException here.
		_prefsBean = (PreferencesBean) transformable;
		_updateEvent = _prefsBean
				.getWebEvent(25003);
		// The load-defaults event is reset on every initialization and looked up lazily in
		// getLoadDefaultsEvent. The note list is also recreated, so note numbers restart at 1 on
		// each render.
		_loadDefaultsEvent = null;
		_notes = new HashList<Integer, String>();
	}

    /**
	 * Render update confirmation if differences in the preferences have been
	 * made.
	 * 
	 */
	public void renderUpdateConfirmation(MarkupOutput output)
	{
		if (getPreferencesBean().havePreferencesChanged())
		{
			if (getPreferencesBean().hasValidationErrors())
				renderInvalidMessage(output);
			else
				renderSaveMessage(output);
		}
	}

	/**
	 * Render transform for state of bean WaitingForUserInput.
	 * 
	 */
    @Override
	public void transformForRequestWaitingForUserInput(MarkupOutput output)
	{
	    // The form is opened and closed under the same LEVEL_FORM check, so the start and end tags
	    // stay paired.
	    if (checkLevel(LEVEL_FORM, levelFlag))
		    renderFormStart(output, getUpdateEvent());
	    
		// Render the update Confirmation (most of the time nothing displayed
        // here)
		renderUpdateConfirmation(output);

		// A layout, when one is defined, replaces the whole default panel. Only the confirmation
		// message, the script and the form wrapper are still emitted around it.
		if (!renderLayout(output)) {
			Tag panel = getTagsFactory().newDivTag();

			panel.setCssClass("mstrPanelPortrait");

			Tag title = panel.addChild("div");
			title.setCssClass("mstrPanelTitleBar");

			Tag header = title.addChild("div");
			header.setCssClass("mstrPanelTitle");
			transformHeader(header.getContent());

			if (checkLevel(LEVEL_PREFERENCES, levelFlag)) {
				Tag body = panel.addChild("div");
				body.setCssClass("mstrPanelBody");
				transformBody(body.getContent());
			}
			// The flags are distinct bits, so adding them is the same as OR-ing them. The footer
			// appears if any one of apply, apply-to or load-defaults is enabled.
			if(checkLevel(LEVEL_APPLY + LEVEL_APPLY_TO + LEVEL_LOAD_DEFAULTS, levelFlag))
			{
				Tag footer = panel.addChild("div");
				footer.setCssClass("mstrPanelButtonBar");
				transformFooter(footer.getContent());
			}
			panel.render(output);
		}

		renderJavascript(output);

		if (checkLevel(LEVEL_FORM, levelFlag))
		    renderFormEnd(output, getUpdateEvent());
    }

    @Override
    public void transformForRequestSuccessful(MarkupOutput output)
    {
        ClientLog.logStartTime(getID() + "PreferencesTransform", output);
        transformForRequestWaitingForUserInput(output);
        ClientLog.logEndTime(getID() + "PreferencesTransform", output);
    }

    protected void transformHeader(MarkupOutput output)
    {
	    renderTitle(output);
    }

    public void renderTitle(MarkupOutput out)
	{
		out.appendHtml(getTitle());
	}

	public String getTitle()
	{
		return getPreferencesBean().getCurrentGroup();
	}
    
    protected void transformFooter(MarkupOutput output)
    {
        // With no update event there is nothing to submit, so neither the apply controls nor the
        // load-defaults button are drawn.
        if (getUpdateEvent() != null)
        {
            TableTag table = getTagsFactory().newTableTag();
            table.setAttribute("width", "100%");
            RowTag row = table.addRow();
            Tag cell;            
            cell = row.addCell();
            cell.setAttribute("width", "70%");
            if (checkLevel(LEVEL_APPLY + LEVEL_APPLY_TO, levelFlag))
            	renderApplyChanges(cell.getContent());
            cell = row.addCell();
            cell.setAttribute("width", "30%");
            cell.setAttribute("align", "right");
            cell.setAttribute("valign", "top");

            if (checkLevel(LEVEL_LOAD_DEFAULTS, levelFlag))
            	renderLoadDefaults(cell.getContent());
            table.render(output);
        }
        else
        {
            //Without an event to process, just add an empty cell.
            output.append(emptyCell());
        }
    }
    
/**
 * Render "Apply Changes" select box and button in preferences transformer.
 * @param output the output to render to
 */
public void renderApplyChanges(MarkupOutput output)
{   
    if (getUpdateEvent() == null)
    {
        return ;
    }
       
    // This hidden default-event field makes a submit without a named button, such as pressing
    // Enter, still fire the update event.
    HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST,
            String.valueOf(getUpdateEvent().getID()),
            newNamespaceEncoder()).render(output);
    
	TableTag table = getTagsFactory().newTableTag();
	RowTag row = table.addRow();	
	row.addCell().setAttribute("width", "10px");	 
	renderApplyChangesCombobox( row.addCell().getContent() );
	table.render(output);

	renderApplyChangesButton(output);
}
	
/**
 * Render "Apply Changes" button in preferences transformer.
 * @param output the output to render to
 */
public void renderApplyChangesButton(MarkupOutput output)
{   
	if (getUpdateEvent() == null)
	{
		return ;
	}
	
	InputTag input = HTMLHelper.newInputSubmit(
			String.valueOf(getUpdateEvent().getID()),
			getDescriptor(134),
			newNamespaceEncoder());


	input.setCssClass("mstrButton");

    input.render(output);    
    
} 

public void renderApplyChangesCombobox(MarkupOutput output)
{
	if (getUpdateEvent() == null)
	{
		return;
	}            
     
	// get server and project names
	AppContext appContext = getAppContext();
	String sName = "";
	String pName = "";
	if (appContext != null)
	{
        WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
        if (null != session)
        {
            sName = session.getServerName();
            pName = session.getProjectName();
        }
	}		
	
	// The apply-scope combo is always shown at user level. At server or project level it is shown
	// only when allowApplyAllProjectsOption permits it; otherwise a hidden field fixes the scope
	// value to "0".
	if (!isAdminLevel() || allowApplyAllProjectsOption())
	{
		
		HashList options = AdminServersHelper.getApplyOptions(sName, pName, this);
		String selectedOption = getPreference("defaultApplyOption");
		SelectTag applyChangesCombobox = getTagsFactory().newSelectTag();
		applyChangesCombobox.setId(getUpdateEvent().getArgumentName(25004));
		applyChangesCombobox.addOptions(options, selectedOption, true);
		// This onchange handler is attached only when the useDHTML preference is "3". It keeps the
		// element with id 'projectLevel' in step with the selected index of 'allProjects', and
		// assumes both elements exist on the page.
		if("3".equals(getPreference("useDHTML")))
		{
			applyChangesCombobox.setAttribute("onchange", "document.getElementById('projectLevel').options[document.getElementById('allProjects').options.selectedIndex].selected=true;");
		}
		applyChangesCombobox.render(output);
	}
	else
	{
		// render a hidden field instead of the combo box, indicating the current project
		InputTag hidden = getTagsFactory().newInputHiddenTag();
		hidden.setAttribute("name", getUpdateEvent().getArgumentName(25004));
		hidden.setAttribute("value", "0");
		hidden.render(output);
	}
}

	/**
	 * The result is true only if the current group enables apply-to-all-projects and the system
	 * default allowAdminApplyAllProjects is "1"; a missing key counts as "1". If the system
	 * defaults cannot be read, the config factor is ignored and only the group setting counts.
	 */
	private boolean allowApplyAllProjectsOption()
	{
		//The value returned will be true unless there's a config override.
		boolean returnValue = true;
				

		if (_prefsBean != null)
		{
			returnValue &= _prefsBean.getCurrentGroupInfo().isApplyAllProjectsEnabled();
		}

		try
		{
			//The value returned from above will be anded with the config 
			//boolean if it's true, otherwise it stays false.
			returnValue &= 
				"1".equals(	((PreferencesMgr.getInstance()
											.getSysDefaultPreferences()))
											.getValue("allowAdminApplyAllProjects", "1"));

		}
		catch (PreferencesException e)
		{
			returnValue &= true;
		}

		return returnValue;
	}


	/**
	 * Render "Load Defaults" button in preferences transformer.
	 * 
	 * @param output
	 *            the output to render to
	 */
	public void renderLoadDefaults(MarkupOutput output)
	{

		// Generate the button , using appropriate language
		InputTag input = HTMLHelper.newInputSubmit(
				String.valueOf(getLoadDefaultsEvent().getID()),
				getDescriptor(507),
				newNamespaceEncoder());

		input.setCssClass("mstrButton");

		input.render(output);

		// The hidden inputs carry the load-defaults event's arguments, so the submit button above
		// can trigger that event.
		HTMLHelper.generateHiddenInputsForEvent(output,
				newHiddenInputBuilder(), 0, getLoadDefaultsEvent(), true);
	}

	/**
	 * Render the body of the preferences panel.
	 * 
	 * @param output
	 *            the output to render to
	 */
	protected abstract void transformBody(MarkupOutput output);

	/**
	 * Renders the preference header.
	 * 
	 * @param name
	 *            the name of the preference
	 * @param text
	 *            the text to display.
	 */
	@SuppressWarnings("unused")
	@Deprecated
    protected void renderPreferenceHeader(String name, String text, MarkupOutput output)
    {
        renderPreferenceHeader(output, name, text);
    }
    
    /**
     * The name argument is not used; only the text is written.
     */
    protected void renderPreferenceHeader(MarkupOutput output, String name, String text)
    {        
        output.append("<SPAN CLASS=prefs-input>");
        output.append("<NOBR>");
        output.append(text);
        output.append("</NOBR>");
        output.append("</SPAN>");
    }

	/**
	 * Renders the preference text.
	 * 
	 * @param name
	 *            the name of the preference
	 * @param text
	 *            the text to display.
	 */
	@SuppressWarnings("unused")
	@Deprecated
    protected void renderPreferenceBodyText(String name, String text, MarkupOutput output)
    {
        renderPreferenceBodyText(output, name, text);
    }
	
	protected void renderPreferenceBodyText(MarkupOutput output, String name, String text)
	{
	    // An empty notes array selects the notes overload, which produces a label with no note
	    // links.
	    renderPreferenceBodyText(output, name, text, new String[0]);
	}
	
    /**
     * This overload wraps the text in a label element tied to the control id labelFor. Invalid
     * preferences get the "-invalid" css class instead of the highlighted class used by the notes
     * overload.
     */
    protected void renderPreferenceBodyText(MarkupOutput output, String name, String text, String labelFor)
    {
        Tag label = getTagsFactory().newSpanTag();
        label.setAttribute("id", name + "_label");
        if (getPreferencesBean().isValidPreference(name)) 
            label.setCssClass("prefs-content-text");
        else
            label.setCssClass("prefs-content-text-invalid");
        final Tag labelTag = label.addChild("label");
        labelTag.setAttribute("for", labelFor);
        labelTag.addTextChild(text);

        label.render(output);
    }

    protected void renderPreferenceBodyText(MarkupOutput output, String name, String text, String[] notes)
    {
        Tag label = getTagsFactory().newSpanTag();
        label.setAttribute("id", name + "_label");
        if (getPreferencesBean().isValidPreference(name))
            label.setCssClass("prefs-content-text");
        else
            label.setCssClass("mstrStandardHighlighted");
        label.addTextChild(text);
        
        if (notes != null)
        {
            for (int i = 0; i < notes.length; i++)
            {
                // The same note text always gets the same number, so repeated notes share one
                // footnote that renderNoteInformation lists later.
                int noteInd = getNoteIndex(notes[i]);
                Tag noteTag = getTagsFactory().newAnchorTag();
                noteTag.setAttribute("href", "#note" + String.valueOf(noteInd));
                noteTag.setCssClass("prefs-content-text-note");
                noteTag.addTextChild("("+noteInd+")");
                label.addChild(noteTag);
            }
        }
        label.render(output);
    }
    
    /**
     * Returns a 1-based footnote number. If the note is new it is appended. For example, with two
     * notes already stored, a third distinct note returns 3. The search is a linear scan, so it is
     * quadratic in the number of notes.
     */
    private int getNoteIndex(String note)
    {
        int i;
        for (i=0; i<_notes.size(); i++)
            if (_notes.get(i).equals(note))
                return i + 1;
        _notes.add(i, note);
        return i + 1;
    }
    
    public void renderNoteInformation(MarkupOutput output)
    {       
        if (_notes != null && _notes.size() > 0)
        {
            for (int i = 0; i < _notes.size(); i++)
            {
                String note = (String) _notes.get(i);
                Tag a = getTagsFactory().newAnchorTag();
                // The anchor name "noteN" is the target of the "#noteN" links built in
                // renderPreferenceBodyText. Both sides use the 1-based index.
                a.setAttribute("name", "note" + String.valueOf(i + 1));
                a.setCssClass("prefs-content-text");
                a.addTextChild("("+ (i+1) +")&nbsp;");
                a.render(output);
                Tag span = getTagsFactory().newSpanTag();
                span.setCssClass("prefs-content-text");
                span.addTextChild(note);
                span.render(output);
                getTagsFactory().newTag("br").render(output);
            }
        }
    }

	/**
	 * Renders the preference note.
	 * 
	 * @param name
	 *            the name of the preference
	 * @param text
	 *            the note text to display.
	 */
	@SuppressWarnings("unused")
	@Deprecated
    protected void renderPreferenceBodyNote(String name, String text, MarkupOutput output)
	{
	    renderPreferenceBodyNote(output, name, text);
	}
	
    protected void renderPreferenceBodyNote(MarkupOutput output, String name, String text)
	{
        Tag note = getTagsFactory().newSpanTag();
        note.setCssClass("prefs-content-small-text");
        note.addTextChild(text);
        note.render(output);
	}

    protected void renderJavascript(MarkupOutput output)
    {
    	//nothing
    }

    public void renderImage(MarkupOutput output, String imgSrc)
    {
        // Only the two frame-corner images are drawn here, at a fixed 11x11 size. Any other image
        // is handled by the superclass. imgSrc must not be null.
        if (imgSrc.equalsIgnoreCase(_upperLeftCornerImage) ||
        		imgSrc.equalsIgnoreCase(_upperRightCornerImage))
        {
        		ImageTag img = getTagsFactory().newImageTag();
                img.setSrc(imgSrc);
                img.setWidth("11");
                img.setHeight("11");
                img.render(output);            
        }
        else
        {
            super.renderImage(output, imgSrc);
        }
            
    }

    /**
     * Render the form tag for the given event
     * @param output
     */
    public void renderFormStart(MarkupOutput output, WebEvent evt)
    {    	
    	if (evt != null)
    	{
    		// Before the form is opened, the current preference level's label is stored in the
    		// event so the submit records which level was edited.
    		evt.setArgumentValue(25002, "" + _prefsBean.getCurrentLevel().getLabel());
    		getPreferencesBean().getEventManager().generateOpenFormForEvent(
    				output,
    				0, 
    				evt, 
    				getFormID(), 
    				"POST");
    	}
    } 

    protected String getFormID()
    {
        return getStringValue(formID);
    }

    /**
     * Render the standard close event information and form tag into the transform output
     */
    public void renderFormEnd(MarkupOutput output, WebEvent evt)
    {
        // generate hidden inputs for default
		HTMLHelper
				.generateHiddenInputsForEvent(output, newHiddenInputBuilder(),
                0, evt);                
        
        output.append("</FORM>\n");
    }

    /**
     * Render the text displayed when the user saves the preferences 
     */
    public void renderSaveMessageText(MarkupOutput output)
	{
    	output.append("<div class=\"mstrStandardHighlighted\" >");
		output.append(getDescriptor(453));
		output.append("</div>\n");
		if (isAdminLevel()) // display the project administrator message
		{
			output.append(getDescriptor(893));
		}
		else
		{
			output.append(getDescriptor(454));
		}

     } 
    
    /**
	 * Render the save message 
	 * 
	 * @param output
	 *            the output to render to
	 */
    public void renderSaveMessage(MarkupOutput output)
	{        
        // Generate the confirmation tag with appropriate message
        output.append("<div class=\"mstrPrefUpdateConfirmation\">");
        renderSaveMessageText(output);
        output.append("</div>\n");
    }	
    
    /**
     * Render the error message 
     * 
     * @param output
     *            the output to render to
     */
    public void renderInvalidMessage(MarkupOutput output)
    {        
        // Generate the invalid confirmation tag with appropriate message
        output.append("<div class=\"mstrPrefUpdateConfirmation\">");
        output.append("<div CLASS=\"mstrStandardHighlighted\">");
        output.append(getDescriptor(459));
        output.append("</div>\n");
        output.append(getDescriptor(460));      
        output.append("</div>\n");
    }

	/**
     * Get the specified preference.
     * 
     * @param key
     *            the requested property.
     * @param level
     *            the level to retrieve the property for.
     */
	protected String getPreference(String key, PreferenceLevel level)
	{
		String val = null;
		PreferencesBean prefsBean = getPreferencesBean();
		// Values are resolved in order. First, after a failed validation, the user's submitted
		// request value is used, so their input is redisplayed. Next come temporal values, then
		// the stored preference at the given level. Last, for admin levels only, the system
		// defaults of the active server are used. An unresolved value becomes "".
		if (prefsBean.hasValidationErrors()
				&& prefsBean.getAppContext().getRequestKeys()
						.getValue(key) != null)
		{
			val = prefsBean.getAppContext().getRequestKeys().getValue(
					key);

			// When a checkbox on the client is selected and a hidden input
			// exists for the checkbox, the request arg may contain both
			// values ("1,0" or "0,1"); treat that as checked.
			if (prefsBean.getAppContext().getRequestKeys()
					.getValueCount(key) == 2
					&& (val.equals("1,0") || val.equals("0,1")))
				val = "1";
		}
		else
			if (prefsBean.getTemporalValues().containsKey(key))
			{
				val = (String) prefsBean.getTemporalValues().get(
						key);
			}
			else
			{
				Preferences prefs = prefsBean.getAppContext()
						.getPreferences();
				if (prefs.containsPreference(key))
					val = prefs.getValueFrom(key, level);
				else
				{
					// on an admin page we want to fall back to system-defaults
					// if the preference has not explicitly been set on the
					// server level
					if (isAdminLevel())
					{
						// For administrators we want to see the system defaults
						// if the preference has not yet been set.
						WebIServerSession s = prefsBean
								.getAppContext()
								.getAppSessionManager()
								.getActiveSession();
						if (s != null)
						{
							String serverName = s.getServerName();
							// System defaults are looked up only when the session has a non-empty
							// server name.
							if (serverName != null && serverName.length() > 0)
							{
								try
								{
									Preferences p = PreferencesMgr.getInstance()
															.getSysDefaultPreferences(
																s);
									if (p.containsPreference(key))
									{
										val = p.getValueFrom(key,
																level);
									}
								}
								catch (PreferencesException ex)
								{
									// A failure to read the defaults is logged, not thrown, and
									// the value falls back to "".
									Log
											.logger
											.logp(
													Level.
															WARNING,
													CLASS_NAME,
													"getPreference",
													"Could not obtain system default preferences: "
															+ ex.getMessage());
								}
							}
						}
					}
				}
			}
		if (val == null)
			val = "";
		return val;
	}

        
        /**
         * Get the specified property value, taking validation errors into
         * account. this is just a helper method to simplify the overall rendering.
         * 
         * @param defaultValue
         *            the default value if there were no preferences errored set
         *            the specified value.
         * @param token
         *            the name of the property value.
         * @return the property value
         */
	protected String getPropertyValue(String defaultValue, String token)
	{
		String val = null;
		PreferencesBean prefsBean = getPreferencesBean();
		if (prefsBean.hasValidationErrors())
		{
			// After validation errors the request value wins even if it is null, so defaultValue
			// is ignored and a missing token yields "".
			val = prefsBean.getAppContext().getRequestKeys().getValue(
					token);

			// When a checkbox on the client is selected and a hidden input
			// exists for the checkbox, the request arg may contain both
			// values ("1,0" or "0,1"); treat that as checked.
			if (prefsBean.getAppContext().getRequestKeys()
					.getValueCount(token) == 2
					&& (val.equals("1,0") || val.equals("0,1")))
				val = "1";
		}
		else
			val = defaultValue;
		if (val == null)
			val = "";
		return val;
	}
        
        /**
         * Get the specified property at current preference level. This method rely
         * on method getPreference(String, PreferenceLevel), which also considers
         * prefsBean.hasValidationErrors().
         * 
         * @param propName
         *            property name
         * @return property value at current preference level
         */
	protected String getPreference(String propName)
	{
		PreferencesBean prefsBean = getPreferencesBean();
		String propValue = "";
		// This temporal-values check duplicates the one in getPreference(key, level). It is kept
		// here so temporal values take priority over a request value that came back after a
		// validation error.
		if (prefsBean.getTemporalValues().containsKey(propName))
		{
			propValue = (String) prefsBean.getTemporalValues().get(
					propName);
		}
		else
		{
			propValue = getPreference(propName,
					prefsBean.getCurrentLevel());
		}
		return propValue;
	}

    /**
     * Get the preferences bean.
     * @return the preferences bean.
     */
    protected PreferencesBean getPreferencesBean()
    {
        return _prefsBean;
    }

    /**
     * Get the update event.
     * @return the update event.
     */
    protected WebEvent getUpdateEvent()
    {
        return _updateEvent;
    }

    /**
     * Return the Load Defaults Web Event.
     * @return the load defaults event.
     */
    protected WebEvent getLoadDefaultsEvent()
    {
        // The event is fetched from the bean on first use and cached until the next
        // initializeTransform.
        if (_loadDefaultsEvent == null)
        {
            _loadDefaultsEvent = _prefsBean.getWebEvent(25008);
        }
        return _loadDefaultsEvent;
    }

    /**
     * Determines whether the current preferences group is part of the 
     * administrator section.
     * @return true if the current preferences group is part of the administrator 
     * section.
     */
    protected boolean isAdminLevel()
    {
        boolean isAdminLevel = false;
        if (_prefsBean != null)
        {
            // Only the server and project levels count as admin. This choice drives the save
            // message, the apply-scope combo and the fallback to system defaults.
            isAdminLevel = _prefsBean.getCurrentLevel() == EnumPreferenceLevels.SERVER ||
                           _prefsBean.getCurrentLevel() == EnumPreferenceLevels.PROJECT;
        }
            
        return isAdminLevel;
    }
    
    public void initializeImages()
    {
        super.initializeImages();
        
        // Initialize the images used
        String resourcesFolder = getResourcesFolder("Image");
        // The parameter values are relative names; prefixing the image resources folder gives the
        // paths that renderImage compares against.
        _upperLeftCornerImage = resourcesFolder + upperLeftCornerImage.getValue();
        _upperRightCornerImage = resourcesFolder + upperRightCornerImage.getValue();        
    }    
    
    /**
     * This method should render a single preference.
     * 
     * @param name
     *           The name of the single preference we will render
     * @param output
     */
    @Deprecated
    public abstract void renderPreference(String name, MarkupOutput output);
    
    public Class getSupportedBeanType()
    {
 	  return PreferencesBean.class;
    }
}

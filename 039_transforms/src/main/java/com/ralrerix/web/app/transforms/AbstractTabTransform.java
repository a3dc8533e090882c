package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.beans.TabManagerBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ShortcutListElement;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.HashMap;
import java.util.Map;

/**
 * AbstractTabTransform is a TabBean transform class which is used to generate
 * tab HTML. This class should be extended for specific tabs.
 *
 */
public abstract class AbstractTabTransform extends AbstractAppTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractTabTransform";

	/** FormalParameter for tabHeight, defaults to 100% to fill the section */
	public FormalParameter tabHeight = addFormalParameter("tabHeight", 1, "100%", "Indicates the height of the tabs on the editor.");

	/** FormalParameter ID */
	public static final String FP_TAB_HEIGHT = "tabHeight";

    /** HashList for picker drop down */
    private HashList<String, ShortcutList> _pickersList;

    /** CSS style for the list of pickers. */
    protected String cssPickers;

    /** CSS style for the pickers. */
    protected String cssPicker;
	
	protected String cssFrame;
	protected String cssBody;

	protected String styFrame;
	protected String styBody;
	protected String tyFrame;
	protected String tyBody;
	
	protected String scriptClassFrame;
	protected String scriptClassBody;
	
	/**
	 * AbstractTabTransform: Constructor.
	 */
	public AbstractTabTransform() {
		super();
		
		// tabHeight
		setAnnotation(tabHeight, FormalParameterAnnotation.USABLE);		
	}
	
	/**
	 * Renders the html for the tab section.
	 * The method essentially wraps renderContents with the html for the tab frame.
	 * @param outHTML the markup output in which the html is written
	 */
	public void renderTabFrame(MarkupOutput outHTML)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderTabFrame", outHTML);
		
		Tag tagDIVBase = this.getTagsFactory().newDivTag();		
		tagDIVBase.setCssClass(this.cssFrame);
		tagDIVBase.setAttribute("id", this.getTabBean().getTabId());	
		tagDIVBase.setAttributes(getAttributesFrame());
        	
        // The contents are written into the frame's own output before the frame is rendered, so
        // the body ends up nested inside the frame div.
        MarkupOutput baseMO = tagDIVBase.getContent();
        
        renderContents(baseMO);
        
        tagDIVBase.render(outHTML);
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderTabFrame");
	}

	/**
	 * Checks if this tab is the current tab so we know which one to show.
	 * Default is true as we want the selected tab to be rendered even if
	 * the TabManagerBean is not available.
	 * @return true if it is the bean that is currently active, false if it is not. 
	 */
	public boolean isCurrentTab()
	{
		// Without a tab manager every tab counts as current, so all such tabs are rendered
		// visible.
		boolean isCurrent = true;		
		final TabManagerBean tabManagerBean = getTabManagerBean();			
		
		if (tabManagerBean != null)
		{			
			// The tab manager's current tab and the tab this bean represents are compared by
			// reference, not by equals.
			if (tabManagerBean.getCurrentTab() == getTabBean().getTabRepresented())
			{				
				isCurrent = true;
			}
			else
			{
				isCurrent = false;
			}
		}
		return isCurrent;
	}

	/**
	 * Retrieves the TabManagerBean for the current tab
	 * @return the TabManagerBean for the current tab
	 */
	protected TabManagerBean getTabManagerBean()
	{
		return getTabBean().getTabManager();
	}

	/**
	 * Retrieves the TabBean for the current transformation
	 * @return the TabBean for the current transformation
	 */
	protected TabBean getTabBean()
	{
		return (TabBean) _bean;
	}

	/**
	 * Renders the body wrapper of the tab and the content inside it via renderContentsBody.
	 * @param outHTML the markup output in which the html is written
	 */
	public void renderContents(MarkupOutput outHTML) {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderContents", outHTML);
		
		Tag tagDIVBase = this.getTagsFactory().newDivTag();		
		tagDIVBase.setCssClass(this.cssBody);
		tagDIVBase.setAttributes(getAttributesBody());
        
        // The body content is filled before the body div is rendered, so the subclass output
        // appears inside it.
        MarkupOutput baseMO = tagDIVBase.getContent();							
        
        renderContentsBody(baseMO);
        
        tagDIVBase.render(outHTML);
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderContents");
	}
	
	/**
	 * Actually renders the content of the tab.
	 * 
	 * @param outHTML the markup output in which the html is written
	 */
	public abstract void renderContentsBody(MarkupOutput outHTML);

	/**
	 * Renderes a title section that is used within a Tab. This should be used when
	 * multiple sections are needed within a tab. By default, this function will add
	 * an HR plus a span tag with the css class '_cssPrefix + title' containing
	 * whatever text is in the titleText string input variable. 
     * @deprecated
	 * @param outHTML Markup Output object used for this transformation
	 * @param titleText Text of the title
	 */
	@Deprecated
	public void renderTabSectionTitle(MarkupOutput outHTML, String titleText) 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderTabSectionTitle", new Object[]{outHTML, titleText});
        
        Tag tagHR = this.getTagsFactory().newTag("hr");
        tagHR.render(outHTML);
        
        Tag tagTextHTML = this.getTagsFactory().newSpanTag();
        tagTextHTML.setCssClass(this._cssPrefix + "title");
        tagTextHTML.addTextChild(titleText);
        tagTextHTML.render(outHTML);
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderTabSectionTitle");
    }

    /**
	 * Renderes a title section that is used within a Tab. This should be used when
	 * multiple sections are needed within a tab. This function will return a fieldset tag
	 * with a legend child containing the text inputted.
	 * @param legendText text to include in the legend tag
	 * @return Tag object representing the field.
	 */
	public Tag getFieldSetTag(String legendText) 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getFieldSetTag", new Object[]{legendText});

        Tag fieldTag = this.getTagsFactory().newTag("fieldset");
        Tag legendTag = fieldTag.addChild("legend");
        legendTag.addTextChild(legendText);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getFieldSetTag", fieldTag);
        return fieldTag;
	}

	/**
	 * Renders the sources required for the additional Javascript this tab uses. By default, this
	 * function will do nothing. It is up to subclasses to decide if they need additional Javascript
	 * for their widgets or not.
	 * @param outHTML Markup Output object used for this transformation
	 */
	public void renderJavascriptLinks(MarkupOutput outHTML) 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", outHTML);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
	}

	public Class getSupportedBeanType() 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", TabBean.class);		

        return TabBean.class;
	}

	public String getDescription() 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");

		return "This transform renders the content of a TabBean."; 
	}	
	   
    /**
     * Use this method to render the tab to the client - this is usually the main method that will be invoked while rendering this tab. The
     * simplest way to modify this functionality is to modify the renderContents method and its submethods.
     * @param outHTML Markup Output object used for this transformation
     */
    public void transformForRequestSuccessful(MarkupOutput outHTML) 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", outHTML);

		renderTabFrame(outHTML);
        
        // Pickers are rendered after the frame and outside it, because they are collected while
        // renderTabFrame runs the contents; calling renderPickers earlier would render nothing.
        renderPickers(outHTML);
        
        renderJavascriptLinks(outHTML);
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
    
    /**
     * renderDropdown renders the dropdown html including the input html and a drop down picker. The script will open the picker
     * when this dropdown is clicked. There is no default value for the dropdown, so you must pass one in.
	 *	@param outHTML Markup Output object used for this transformation
     *	@param cmdId ID used to identify the dropwdown
     *	@param defaultVal Default value set for the dropdown when it is first rendered on the screen
     *	@param list ShortcutList use for the drop down picker contents
     *	@param inputValue string representing the input value. 
     */
	public void renderDropdown(MarkupOutput outHTML, String cmdId, String defaultVal, ShortcutList list, String inputValue) 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderDropdown", new Object[]{outHTML, cmdId, defaultVal, list, inputValue});

		// The input value is appended as raw HTML inside the dropdown span.
		Tag tagSpan = getDropDownTag(cmdId, defaultVal, list, "picker");
        tagSpan.getContent().appendHtml(inputValue);
        tagSpan.render(outHTML);

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderDropdown");
	}

    /**
     * renderColorDropdown renders the dropdown html including a span set to a background color and a drop down picker. The script will
     * open the picker when this dropdown is clicked.
	 *	@param outHTML Markup Output object used for this transformation
     *	@param cmdId ID used to identify the dropwdown
     *	@param defaultVal Default value set for the dropdown when it is first rendered on the screen
     *	@param list ShortcutList use for the drop down picker contents
     */
	public void renderColorDropdown(MarkupOutput outHTML, String cmdId, String defaultVal, ShortcutList list) 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderColorDropdown", new Object[]{outHTML, cmdId, defaultVal, list});

		Tag tagSpan = getDropDownTag(cmdId, defaultVal, list, "colorpicker");
        // The raw default value is copied into the color attribute even when it holds several
        // colors or "-2".
        tagSpan.setAttribute("color", defaultVal);	        
        Tag tagDiv = tagSpan.addChild("span");
        // Don't render the style which only contains the array of colors.
        if(defaultVal.indexOf(",") < 0)
        {
           tagDiv.setAttribute("style", "background-color: " + defaultVal + ";");
        }
        // Render 'Auto' if the default value is 'none' (-2)
		if (defaultVal.equalsIgnoreCase(String.valueOf(-2)))
        {
			tagDiv.addTextChild(getDescriptor(5774)); // Auto
		}
        
        tagSpan.render(outHTML);

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderColorDropdown");
	}
      
	/**
	 * Renders the flash warning.
	 * @param outHTML Markup Output object used for this transformation
	 */
	public void renderFlashWarning(MarkupOutput outHTML) 
    {
        Tag tagSpan = this.getTagsFactory().newSpanTag();
        tagSpan.setCssClass(_cssPrefix + "warning");
        tagSpan.setId(this.getTabBean().getTabId() + "_flashWarning");
        
        tagSpan.addTextChild(this.getDescriptor(4875));
        tagSpan.render(outHTML);         
    } 

    /**
     * getDropDownTag generates the html for a drop down with a picker.
     *	@param cmdId ID used to identify the dropwdown
     *	@param defaultVal Default value set for the dropdown when it is first rendered on the screen
     *	@param list ShortcutList use for the drop down picker contents    
     *  @param type The type of picker.
     *	@return Tag representing the dropwdown
     */
    protected Tag getDropDownTag(String cmdId, String defaultVal, ShortcutList list, String type) 
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getDropDownTag", new Object[]{cmdId, defaultVal, list});

        // When no list is given, a plain span with a message is returned and no picker is
        // registered, so the caller still has a tag to render.
        if (list == null)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDropDownTag", "Picker could not be found. Please make sure the pageConfig includes a Picker with this name.");

            Tag tagSpan = this.getTagsFactory( ).newSpanTag( );
            tagSpan.getContent( ).append( this.getDescriptor( 3216 ) );
            
            return tagSpan;
        }    
        
        // The picker must be registered before the span is returned, because renderPickers later
        // emits only the lists collected here; a dropdown whose list was never added would open a
        // picker id that has no markup on the page.
        addPicker(list); // Add the shortcut to the list of pickers to add to the page

        Tag tagSpan = this.getTagsFactory().newSpanTag();
    	// The element id is the tab id followed by the command id, for example "t1" and "fontSize"
    	// give "t1fontSize".
    	String drpDwnId = this.getTabBean().getTabId() + cmdId;
        String pickerId = this.getPickerId(list);
    	tagSpan.setAttribute("onclick", "ralrerix.bone('" + this.getTabBean().getTabId() + "').togglePicker(true,'" + pickerId + "',this);");
        tagSpan.setAttribute("cmdid", cmdId);
        tagSpan.setAttribute("cmdtp", "3");      
        tagSpan.setAttribute("cmdpk", pickerId);
        tagSpan.setId(drpDwnId);      
        tagSpan.setCssClass(this._cssPrefix + "mstrPulldown");
        tagSpan.setAttribute("type", type);
        
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getDropDownTag", tagSpan);
        
        return tagSpan;
    }    

    /**
     * Add a new picker to the list of pickers to be added to the page.
     * 
     * @param shortcutList The shortcut list containing the picker.
     */
    protected void addPicker(ShortcutList shortcutList)
    {
        if(shortcutList != null)
        {
            // Pickers are keyed by list name, so several dropdowns sharing one ShortcutList render
            // a single picker; the first list added under a name wins and later lists with the
            // same name are ignored.
            if(!this._pickersList.containsKey(shortcutList.getName()))
            {
            	this._pickersList.add(shortcutList.getName(), shortcutList);
            }
        }
    }

    /**
     * Return the id to use for the picker.
     * 
     * @param shortcutList The shortcut list containing the picker.
     * @return Return a string to use as the picker id.
     */
    protected String getPickerId(ShortcutList shortcutList)
    {
        // The picker id is the tab id followed by the list name with no separator, for example tab
        // "t1" and list "fontPicker" give "t1fontPicker"; the dropdown's cmdpk and onclick and the
        // rendered picker element all rely on this same value.
        return this.getTabBean().getTabId() + shortcutList.getName();
    }

    /**
     * Render all the pickers accumulated during the transform.
     * 
     * NOTE: All the pickers are rendered after the tab frame instead of inside the tab HTML.
     * 
     * @param outHTML The output list used to render the pickers into.
     */
    protected void renderPickers(MarkupOutput outHTML)
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "renderPickers", outHTML);

        // Add the pickers
        if(this._pickersList.size() > 0)
        {
            Tag divTag = this.getTagsFactory().newDivTag();
            divTag.setCssClass(cssPickers);

            // Pickers are rendered in the order they were first added, read by index from the
            // HashList.
            for(int i = 0; i < this._pickersList.size(); i++)
            {
                ShortcutListElement shortcutElement = (ShortcutListElement) GuiElementFactory.getInstance().newShortcutList(getAppContext());
                ShortcutList shortcutList = (ShortcutList) this._pickersList.get(i);
                shortcutElement.setId(getPickerId(shortcutList));
                shortcutElement.setShortcutList(shortcutList);
                shortcutElement.setWebComponent(this._bean);
                shortcutElement.setGroupCss(this.cssPicker);
                shortcutElement.setIncludeSubItems(false);
                shortcutElement.renderElement(divTag.getContent());
            }

            divTag.render(outHTML);
        }

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "renderPickers");
    }

    /**
     * Initializes the JavaScript related attributes (sty, ty and script classes) of the frame and body.
     */
    public void initializeJavaScriptAttributes()
    {   
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
		
		this.styFrame = "tabSection";
		this.styBody = "body";
		this.tyFrame = null;
		this.tyBody = null;

        // Set up JS class name section        
		if (StringUtils.isEmpty((String)this.scriptClass.getValue())) {
			this.scriptClass.setValue("mstrTabImpl");			
		}
		this.scriptClassFrame = getScriptClass();	
		this.scriptClassBody = null;		
		
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
    }
    
    /**
	 * initializeCss: initializes the member variables used to make CSS.
	 */
	public void initializeCss()
	{		
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeCss");
		
	    // The superclass sets up the CSS prefix first, and every class name below is built from
	    // it.
	    super.initializeCss();
	    
	    this.cssFrame = this._cssPrefix + "mstrTabSection";		
		this.cssBody = this._cssPrefix + "body";		
        this.cssPickers = this._cssPrefix + "mstrPickers";
        this.cssPicker = this._cssPrefix + "mstrPicker";
				
	    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeCss");
	}

    public void initializeTransform(Transformable transformable)
    {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "initializeTransform", transformable);
        
        // The superclass is initialized first, and the JavaScript attributes are set before
        // rendering because getAttributesFrame and getAttributesBody read them.
        super.initializeTransform(transformable);

        initializeJavaScriptAttributes();
        
        // The picker list is created fresh on every initialization, so pickers never carry over
        // between transforms; addPicker and renderPickers assume this has already run and would
        // fail on a null list otherwise.
        this._pickersList = new HashList<String, ShortcutList>();

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }
    
    /**
	 * builds a map of attributes used to render the DIV element.
	 * @return Map of attributes to be rendered as attributes of the DIV.
	 */		
    protected Map getAttributesFrame(){
    	HashMap map = new HashMap();
    	
    	// Iframe/DHTML    	
    	map.put("sty", this.styFrame);
    	map.put("ty", this.tyFrame);
		
        // JavaScript
        map.put("scriptClass", this.scriptClassFrame);
        
        // Hide tab if it's not active.
        if (isCurrentTab()){
        	map.put("style", "display: block");
        }else{
        	map.put("style", "display: none");
        }
        
		return map;
	}
    
    /**
     * Returns true if tab needs to be rendered inside an iframe, false if it's to be rendered inside an HTML DIV.
     * Partial Update with DHTML always returns true.
     */
    protected boolean isIFrameEnabled(){
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "isIFrameEnabled");
    	
    	boolean shouldUseIFrame = false;
    	
    	// Partial update in DHTML mode always uses an iframe; in every other case the superclass
    	// decides.
    	if(((TabBean)_bean).isPartialUpdate() && isDhtml())
    	{
        shouldUseIFrame = true;
    	}
    	else
    	{
        shouldUseIFrame = super.isIFrameEnabled();
    	}
    	
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "isIFrameEnabled", String.valueOf(shouldUseIFrame));
		return shouldUseIFrame;
    }
        
    /**
	 * Builds a map of attributes used to render the body DIV element.
	 * @return Map of attributes to be rendered as attributes of the body DIV.
	 */
    protected Map getAttributesBody(){
    	HashMap map = new HashMap();
    	    	
        // String used to identify the specific tab this area is
        String tabIdString = "tabBodyId";		
                 
        // HTML
        map.put("id", tabIdString);
       
		// JavaScript        
        map.put("sty", this.styBody);
        map.put("ty", this.tyBody);
        map.put("scriptClass", this.scriptClassBody);	                    
		
	    // CSS        
	    if (StringUtils.isNotEmpty(getStringValue(this.tabHeight))) {
	        map.put("style", "height:" + getStringValue(this.tabHeight));
	    }	    
		
        return map;
    }
       
    /**
	 * getArgumentName will retrieve the WebEvent argument
	 * @param event the WebEvent where the argument is retrieved from
	 * @param i The index of the Argument
	 * @return The string of the Argument
	 */
	protected String getArgumentName(WebEvent event, int i)
	{
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getArgumentName", new Object[]{event, String.valueOf(i)});

		String argumentName = null;

		// A null event gives a null argument name instead of failing.
		if (event != null)
		{
			argumentName = event.getArgumentName(i);
		}

		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getArgumentName", argumentName);
		return argumentName;
	}

    /**
     * Includes JS code to validation integer text boxes. Adds min, max, field, and data type attributes to tag.
     * 
     * @param textTag The tag to add the validation info onto
     * @param dataType The datatype of this textbox
     * @param min The minimum value allowed
     * @param max The maximum value allowed
     * @param field Field name to show user when validation fails
     * @param error Error message string. 
     */
     public void addJSValidationInfo(Tag textTag, String dataType, String min, String max, String field, String error)
     {
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "addJSValidationInfo", new Object[]{textTag, min, max, field, error});

         // Each validation attribute is written only when its value is non-null and non-empty, so
         // earlier values on the tag are kept otherwise.
         if (min != null && min.length() > 0)
         {
             textTag.setAttribute("MIN", min);
         }
    
         if (max != null && max.length() > 0)
         {
             textTag.setAttribute("MAX", max);
         }
    
         if (field != null && field.length() > 0)
         {
             textTag.setAttribute("FLD", field);
         }

         if (dataType != null && dataType.length() > 0)
         {
             textTag.setAttribute("DTY", dataType);
         }
    
         if (error != null && error.length() > 0)
         {
             textTag.setAttribute("ERR", error);
         }
         
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "addJSValidationInfo");
     }

    /**
     * Generate a label tag with an ID derived from the id it is for.
     * @param forId The id to use for the label
     * @param labelText Text for the label
     * @return The label tag to be added
     */
    protected Tag getLabelTag(String forId, String labelText) {
        Tag labelTag = this.getTagsFactory().newTag("label");
        labelTag.setAttribute("for", forId);
        // The label id is the target id with "_label" appended, for example "size" gives
        // "size_label".
        labelTag.setAttribute("id", forId + "_label");
        labelTag.addTextChild(labelText);
        return labelTag;
    }
    
    /**
     * 
     * @param outHTML
     * @param cmdId identifier for the checkbox action
     * @param value checkbox selection; selected unless null or "0"
     * @param labelText text content for the label tag
     * @param isDisabled boolean flag indicating if the checkbox is disabled or not
     */
    protected void renderSingleOption(MarkupOutput outHTML, String cmdId, String value, String labelText, boolean isDisabled) {
        // Any value except null or exactly "0" counts as selected, so "false" or "" would still
        // check the box.
        boolean isSelected = (value != null) && (! value.equals("0"));

        renderSingleOption(outHTML, cmdId, isSelected, labelText, isDisabled, false);
    }    

    /**
     * Method to render a checkbox input and its corresponding <label>.
     *
     * @param outHTML
     * @param cmdId identifier for the checkbox action
     * @param isSelected boolean flag indicating checkbox selection
     * @param labelText text content for the label tag
     * @param isDisabled boolean flag indicating if the checkbox is disabled or not
     * @param generateCommandValue boolean flag indicating if the method should generate the cmdvl attribute
     */    
    protected void renderSingleOption(MarkupOutput outHTML, String cmdId, boolean isSelected, String labelText, boolean isDisabled, boolean generateCommandValue) {
        // Checkbox
        InputTag cbInput = HTMLHelper.newInputCheck(this.getTabBean().getTabId() + "ob" + cmdId, "-1", isSelected, newNamespaceEncoder());
        cbInput.setAttribute("cmdid", cmdId);
        if (generateCommandValue) {
        	// The command value is written only when asked for, "1" for checked and "0" for
        	// unchecked.
        	cbInput.setAttribute("cmdvl", (isSelected ? "1" : "0"));
        }
        cbInput.setAttribute("onclick", "ralrerix.bone('" + this.getTabBean().getTabId() + "').updateCheck(this);");        

        if(isDisabled) {
            cbInput.setAttribute("disabled", "true");
        }

        cbInput.render(outHTML);

        // Add a space for formatting purposes.
        outHTML.append("&nbsp;"); 

        // Text
        Tag labelTag = this.getTagsFactory().newTag("label");
        labelTag.setAttribute("for", this.getTabBean().getTabId() + "ob" + cmdId);
        labelTag.setAttribute("id", this.getTabBean().getTabId() + "ob" + cmdId + "_label");
        labelTag.addTextChild(labelText);

        if(isDisabled) {
            labelTag.setAttribute("class", "disabledLabel");
        }
        
        labelTag.render(outHTML);
    }
    
    /** 
     * Please use addJSValidationInfo instead
     * @deprecated
     */
    @Deprecated
    public void AddJSValidationInfo(Tag textTag, String dataType, String min, String max, String field, String error)
    {
        // This method only forwards to addJSValidationInfo with the same arguments.
        addJSValidationInfo(textTag, dataType, min, max, field, error);
    }
}

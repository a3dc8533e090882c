package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Transform to implement document properties "Advanced" tab.
 * 
 */
@Deprecated
public class TabDocumentAdvancedTransform extends AbstractTabTransform implements LayoutTransform
{
	// Set the class name for the log file.
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabDocumentAdvancedTransform";
	
	
    private static String PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES = "AnalyticalEngineProperties";
    private static String PROPERTY_REMOVE_NULL_GROUPS = "RemoveNullGroups";
    private static String PROPERTY_TRIM_NO_DATA_SECTIONS = "TrimEmptySections";
	private RWBean _rwb;
	private String _tabId;
    
    /**
     * Renders the tab contents. Renders the layout if there is one,
     * otherwise the data section.
     * 
     * @param out The output device
     */
    public void renderContentsBody(MarkupOutput out)
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "renderContentsBody", out);
    	
    	// _tabId and _rwb are stored as fields here because the render helpers read them later.
    	// _rwb keeps its previous value, possibly null, when the target is not an RWBean.
    	TabBean tabBean = (TabBean)_bean;
    	
        _tabId = ((TabBean)_bean).getTabId();
        
        if(tabBean.getTargetBean() instanceof RWBean)
    	{
    		this._rwb = (RWBean) tabBean.getTargetBean();
    	}
    	
    	// The data section is rendered only when no layout was rendered.
    	if (!renderLayout(out))
    	{
			renderDataSection(out);
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "renderContentsBody");
    }

    /**
     * Renders the data section containing properties remove null groups and
     * trim the sections without data.
     * 
     */
	public void renderDataSection(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "renderDataSection", new Object[] {out});
		
		try
		{
			Object definition = null;	
			
			// Relies on _rwb having been set by renderContentsBody. If the target bean was never
			// an RWBean, this line dereferences null.
			if (this._rwb.getRWInstance() != null)
			{				
				definition = this._rwb.getRWInstance().getDefinition();
			}
			
			// Nothing is rendered when the document has no definition.
			if (definition != null)
			{
				Tag fieldSetTag = getFieldSetTag(getDescriptor(1910));
				Tag ulTag = fieldSetTag.addChild("ul");
				
				renderRemoveNullGroups(ulTag.getContent());
				renderTrimNoSectionData(ulTag.getContent());
				
				fieldSetTag.render(out);
			}
			
		}
		catch (WebObjectsException e)
		{
			// Failures are logged as warnings and the fieldset is skipped. They are not
			// propagated.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDataSection", e.getMessage());
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDataSection", e.getMessage());
		}
		
		if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "renderDataSection");
	}
	
	/**
	 * Renders the remove null group property.
	 * @param out
	 */
	public void renderRemoveNullGroups(MarkupOutput out)
	{
		Tag liDiv = getTagsFactory().newTag("li");
		
		// The box is checked only when the stored property value is exactly "-1". Any other value,
		// including null, leaves it unchecked.
		InputTag input = HTMLHelper.newInputCheck(_tabId +"obRemoveNullGroups","1",
					"-1".equals(RWTransformHelper.getRWPropertyValue(this._rwb, PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES, PROPERTY_REMOVE_NULL_GROUPS)),
					newNamespaceEncoder());
		
		input.setAttribute("cmdid", "RemoveNullGroups");
		// The tab ID is used as the bone ID, so the client handler is resolved per tab.
		input.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
		liDiv.addChild(input);
		
		Tag labelTag = getTagsFactory().newTag("label");		
		labelTag.setAttribute("for", _tabId +"obRemoveNullGroups");
		labelTag.setAttribute("id", _tabId +"obRemoveNullGroups"+"_label");
		labelTag.addTextChild("*Remove the groups that contain null elements*"); //TODO: localize 		
		liDiv.addTextChild("&nbsp;");
		liDiv.addChild(labelTag);
		
		liDiv.render(out);
	}
	
	/**
	 * Renders the trim no section data property.
	 * @param out
	 */
	public void renderTrimNoSectionData(MarkupOutput out)
	{
		Tag liDiv = getTagsFactory().newTag("li");
		
		// Follows the same "-1" rule as renderRemoveNullGroups, here for TrimEmptySections.
		InputTag input = HTMLHelper.newInputCheck(_tabId +"obTrimNoSectionData", "1",
				"-1".equals(RWTransformHelper.getRWPropertyValue(this._rwb, PROPERTYSET_TABLE_OF_CONTENTS_PROPERTIES, PROPERTY_TRIM_NO_DATA_SECTIONS)),
				newNamespaceEncoder());

		// The cmdid names the client command, and it differs from the property name
		// TrimEmptySections.
		input.setAttribute("cmdid", "TrimNoSectionData");
		input.setAttribute("onclick", "ralrerix.bone('" + _tabId + "').updateCheck(this);");
		liDiv.addChild(input);
		Tag labelTag = getTagsFactory().newTag("label");		
		labelTag.setAttribute("for", _tabId +"obTrimNoSectionData");
		labelTag.setAttribute("id", _tabId +"obTrimNoSectionData"+"_label");
		labelTag.addTextChild("*Trim the sections for which no data was available (this applies only to metric values)*"); //TODO: localize 
		liDiv.addTextChild("&nbsp;");		
		liDiv.addChild(labelTag);
		
		liDiv.render(out);
	}
    
    /**
     * Renders the links to Javascript files required for the 
     * script to be used with the tag instance associated with 
     * this transform. The transform should render javascript links 
     * to external script file(s) required for its associated tag 
     * to work.
     * 
     * @param out The output device
     */
    public void renderJavascriptLinks(MarkupOutput out)
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", out);

        super.renderJavascriptLinks(out);

        BeanContext bc = _bean.getBeanContext();
		// The script is added only when the bean context is an AppContext, because
		// generateDynamicScript needs one.
		if (bc instanceof AppContext)
		{
			// Add advancedProp.js
			HTMLHelper.generateDynamicScript(out, (AppContext)bc, 
					"advancedProp.js", "mstrAdvancedPropTabImplScript");
		} 
    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
    }
    
    /**
    *
    * Return a Class object that describes the only interface
    * that will allow getting and setting of bean proprties.
    *
    * This transform can be used with any object of type <code>TabBean</code>.
    *
    * @return A Class object that corresponds to <code>TabBean</code>.
    */
   public Class getSupportedBeanType()
   {
   	if (Log.logger.isLoggable(Level.FINE))
   		Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");

       return TabBean.class;
   }
   
   /**
   * Returns a short description of what this transform does.
   *
   * @return A short description of what this transform does.
   */
  public String getDescription()
  {
	  	if (Log.logger.isLoggable(Level.FINE))
	  		Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
		
	    return "This transform renders the Document properties \"Advanced\" tab.";
  }
    /**
     * Initializes the names of the css for this transform.
     */
    public void initializeCss()
    {    
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "initializeCss");

        super.initializeCss();

        cssFrame = _cssPrefix + "mstrTabSection";
        cssBody = null;

    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "initializeCss");
    }
 
    /**
     * Initializes the names of the javascript classes for this transform. The
     * default tab implementation for this tag.
     */
    public void initializeJavaScriptAttributes()
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");

        super.initializeJavaScriptAttributes();

        // Fixed values replace whatever the superclass set, and the frame type is cleared.
        styFrame = "tabSection";
        tyFrame = null;
        scriptClassFrame = "mstrAdvancedPropTabImpl";

    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
    }
}

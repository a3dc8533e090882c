package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppBeanError;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.TreeBox;
import com.ralrerix.web.app.gui.TreeNode;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptObject;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebDefaultDisplaySettings;
import com.ralrerix.web.objects.WebDimensionAttribute;
import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The Prompt Iframe Transform. It generates the content for the iframe containing a prompt obj.
 * This transform extends from the PromptsClassicTransform where it gets most of its methods and 
 * overwrites a few to enclose the content in an iframe.
 * 
 */

public class PromptsIFrameTransform extends PromptsClassicTransform
{

	/**
	 * The class name of this transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PromptsIFrameTransform";
    
	/**
	 * The Vector describing how the tree within a Prompt object should be rendered.
	 */
	protected Vector _treeList = new Vector();

	/**
	 * The sequential location of the prompt being processed.
	 */
	protected int _promptPosition = 0;
	
	protected static final int ARGUMENT_PANE_STATUS = -4;
	protected static final int ARGUMENT_PANE_SELECT = -3;
	protected static final int ARGUMENT_PANE_QUALIFY = -2;
	
	/**
	 * The image to use for the error indicator
	 */
	public FormalParameter imgError;	
	private String _imgError;
	
	  /**
	   * The image to use for the hierarchy tree node in the tree transform.
	   */
	  public FormalParameter hierarchyImage;
	  protected String _hierarchyImage;
	  /**
	   * The image to use for the attribute tree node in the tree transform.
	   */
	  public FormalParameter attributeImage;
	  protected String _attributeImage;
	  /**
	   * The image to use for the locked attribute tree node in the tree transform.
	   */
	  public FormalParameter attributeLockedImage;
	  protected String _attributeLockedImage;
	  /**
	   * The image to use for the attribute element tree node in the tree transform.
	   */
	  public FormalParameter elementImage;
	  protected String _elementImage;
	  /**
	   * The image to use for the folder element tree node in the tree transform.
	   */
	  public FormalParameter folderImage;
	  protected String _folderImage;	
	
	/**
	 * Error found while building the prompt content; null if there is none.
	 */
	private WebBeanError _promptError = null;
	
	private Boolean _isXDAMDXReport = null;
	
	/**
	 * Constructor
	 */
	public PromptsIFrameTransform()
	{
		super();
		// The CSS file is cleared, and the parameter is marked ignored below, because the iframe
		// content uses no stylesheet of its own.
		cssFile.setValue("");
		
		imgError = addFormalParameter("errorImage", 
			1, 
			"promptError_white.gif", // default value  
			"Specifies the image to use to highlight an error in a prompt.");
		
        hierarchyImage = addFormalParameter("hierarchyImage",
                1,
                "hierarchy.png",
                "Specifies the image to use to represent a hierarchy object in tree.");
        
        attributeImage = addFormalParameter("attributeImage",
                1,
                "treeAttribute.gif",
                "Specifies the image to use to represent an attribute object in tree.");
        
        attributeLockedImage = addFormalParameter("attributeLockedImage",
                1,
                "treeAttributeLocked.gif",
                "Specifies the image to use to represent a locked attribute object in tree.");        

        elementImage = addFormalParameter("elementImage",
                1,
                "treeAttributeElement.gif",
                "Specifies the image to use to represent an attribute's eleement object in tree.");
        
        folderImage = addFormalParameter("folderImage",
                1,
                "treeFolderClosed.gif",
                "Specifies the image to use to represent a folder object in tree.");      
        
        setAnnotation(attributeImage, FormalParameterAnnotation.USABLE);
        setAnnotation(attributeLockedImage, FormalParameterAnnotation.USABLE);
        setAnnotation(elementImage, FormalParameterAnnotation.USABLE);
        setAnnotation(folderImage, FormalParameterAnnotation.USABLE);
        setAnnotation(hierarchyImage, FormalParameterAnnotation.USABLE);
		setAnnotation(imgError, FormalParameterAnnotation.USABLE);
		// Ignore form parameters that are valid for promptsTransform.
		setAnnotation(cssFile, FormalParameterAnnotation.IGNORED);
		setAnnotation(multiplePromptCssFile, FormalParameterAnnotation.IGNORED);
		setAnnotation(formID, FormalParameterAnnotation.IGNORED);
		setAnnotation(displayMode, FormalParameterAnnotation.IGNORED);
		setAnnotation(blockCount, FormalParameterAnnotation.IGNORED);
		setAnnotation(showRequiredFirst, FormalParameterAnnotation.IGNORED);
		setAnnotation(showMatchCase, FormalParameterAnnotation.IGNORED);
		setAnnotation(incrementalAttrElemBlockCount, FormalParameterAnnotation.IGNORED);
		setAnnotation(incrementalObjectsBlockCount, FormalParameterAnnotation.IGNORED);
		setAnnotation(levelFlag, FormalParameterAnnotation.IGNORED);
		setAnnotation(promptQuestionLevelFlag, FormalParameterAnnotation.IGNORED);
		setAnnotation(showRequired, FormalParameterAnnotation.IGNORED);
		setAnnotation(showExecuteAtTop, FormalParameterAnnotation.IGNORED);
		setAnnotation(showExecuteAtBottom, FormalParameterAnnotation.IGNORED);
		setAnnotation(exportReportLabel, FormalParameterAnnotation.IGNORED);
		setAnnotation(exportDocumentLabel, FormalParameterAnnotation.IGNORED);
		setAnnotation(executeButtonLabel, FormalParameterAnnotation.IGNORED);
		setAnnotation(renderForm, FormalParameterAnnotation.IGNORED);

		
	}
	
    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    public void initializeTransform(Transformable target) 
    {
    	// Access the prompts bean surrounded by the schedule or subscriptions bean.
     if (target instanceof ScheduleBean)
    	{target = ((ScheduleBean)target).getPromptsBean();}

    else if (target instanceof SubscriptionBean)
    	{target = ((SubscriptionBean)target).getPromptsBean();}

        super.initializeTransform(target);
		
        // Set the 'iframe' display mode for the transform.
        setIFrameDisplayMode(false);
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.Transform#initializeImages()
     */
    public void initializeImages() 
    {
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "initializeImages");}
				
        super.initializeImages();
        initializeTreeImages();

		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "initializeImages");}  
    }  
    
	/**
	 * Returns a description of this PromptsIFrameTransform.
	 * @return java.lang.String
	 */
	public String getDescription()
	{
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "getDescription");}  
		
		String description = "This is the Transform that renders the tree node elements of the hierarchical tree transform.";
		
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "getDescription", description);}  
		
		return description;
	}		

	/**
	 * Wraps the tree node and support javascript into a div tag.
	 * @param markup com.ralrerix.web.beans.MarkupOutput
	 */
	public void transformForRequestSuccessful(MarkupOutput markup)
	{
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", markup);}  
			
		MarkupOutput mFrameOutput = WebBeanFactory.getInstance().newMarkupOutput();
		
		try
		{
			// If the request contains the url event 8027 then return without generating the
			// tree for the iframe.

			if ( (getAppContext() != null) && (getAppContext().getRequestKeys() != null) && String.valueOf(8027).equals((getAppContext().getRequestKeys().getValue(GenericWebEvent.URL_EVENT_NAME))))
			{
				if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");}  
				return;
			}
		
			// Build the tree node elements only if the transformable contains prompts.
			if (getPromptsBean().getCount(63) > 0)
			{
				if (getPromptsBean() != null)
				{
					getPromptsBean().setDefaultStateLevel(1);
		
					// determine the displayed prompt: Assume first prompt for backwards compatibility.
					AppContext appContext  = getPromptsAppContext();
					
					if (appContext != null)
					{
						RequestKeys requestKeys = appContext.getRequestKeys();
						// The position must be set before processTreeList, because every node,
						// event and tree name built there uses it.
						_promptPosition = getPromptPosition(requestKeys);
						
						processTreeList();
		
						TreeBox treeBox = GuiElementFactory.getInstance().newTreeBox(appContext);
						treeBox.setWebComponent(getPromptsBean());
						
						treeBox.renderNodes(mFrameOutput, _treeList.elements());
					}
				}
			}
			
		}
		catch(WebBeanException exc)
		{
			// The exception is kept so the error block rendered below shows it instead of the
			// prompt's validation info.
			Log.logger.log(Level.WARNING,exc.getMessage());
            _promptError = new AppBeanError(exc);
		}
        
		//Render the java script for updating the current frame
		//and other likewise methods.
		renderJavaScriptFooter(mFrameOutput);
        
        
        Tag wrapperDiv = getTagsFactory().newDivTag();
		wrapperDiv.setId(getID());
		wrapperDiv.setStyle(getStyleShellDiv());
		wrapperDiv.setAttributes(getAttributesShellDiv());
		wrapperDiv.addChild(mFrameOutput);
        
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        
        wrapperDiv.render(output);
        
        Tag iframeTag = generateWrapperTag(output,getID());
		iframeTag.render(markup);

        // Generate a Wrapper tag for the error message
        MarkupOutput mErrOutput = WebBeanFactory.getInstance().newMarkupOutput();
        renderPromptErrorMessage(mErrOutput);
        
        // This wrapper's ID matches the DIV ID written inside renderPromptErrorMessage for the
        // same position.
        Tag iframeErrTag = generateWrapperTag(mErrOutput,"DetailErrorDisplay_"+_promptPosition);
        iframeErrTag.render(markup);

        
        
        
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");}  
        
	}
    
    private Tag generateWrapperTag(MarkupOutput contentMarkup, String id)
	{
		// Generate the IFrame wrapper object which shows the results.
		Tag iframeTag= generateIFrameTag(id);
		
		if ((contentMarkup != null) && (contentMarkup.chunkCount() > 0))
		{
			iframeTag.addChild(contentMarkup);
		}
					
		return iframeTag;
	}
    
    
	
	/**
	 * Writes the appropriate tag OR description OR NONE for an error.
	 * @param markup com.ralrerix.web.beans.MarkupOutput
	 */
	 public void renderPromptErrorMessage(MarkupOutput markup) 
	 {
		 if(Log.logger.isLoggable(Level.FINE))
		 {
			 Log.logger.entering(CLASS_NAME, "renderPromptErrorMessage", markup);
		 }

		 String promptPos = String.valueOf(_promptPosition);

		 // Try to generate an error message based on the _promptPosition value
		 // in the PromptTransform. If an error is found then generate the icon + 
		 // short text to notify the user.
		 WebBeanError validationError = _promptError;
		 
		 // An error recorded during tree building takes precedence. Validation info is consulted
		 // only when there is none.
		 if (validationError == null)
		 {
		     try 
		     {
		    	// Just extract the error messages from the WebPrompt information.
		        PromptObject promptObj = getPromptsBean().getPromptObject(_promptPosition);
		        validationError = promptObj.getValidationInfo();
		     } 
		     catch (WebBeanException e) 
		     {
		          // Handle errors independently from rendering failures
				  Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPromptErrorMessage", "("+e.getErrorCode()+") Error found while validating the prompt ("+_promptPosition+"): "+e.getMessage());
		     }
		 }

		 markup.append("<DIV ID=\"DetailErrorDisplay_");
		 markup.append(promptPos);
		 markup.append("\" NAME=\"DetailErrorDisplay_");
		 markup.append(promptPos);
		 markup.append("\" IFRAME=\"TRUE\" >");
		 // With no error, an empty DIV is still written so the placeholder always exists for this
		 // position.
		 if (validationError != null)
		 {
			ImageTag errorImage = getTagsFactory().newImageTag();
			errorImage.setSrc(_imgError);
			errorImage.setWidth("23");
			errorImage.setHeight("23");
			errorImage.setAlt(getDescriptor(981));
			errorImage.setAttribute("align", "middle");
			errorImage.render(markup);
			markup.append("<SPAN CLASS=\"prompt-error-description\">");
			markup.appendHtml(getErrorMessage(validationError));
			markup.append("</SPAN>");
		 }
				
		 markup.append("</DIV>");
			
		 if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "renderPromptErrorMessage");}

	}
	
	/**
	 * Returns the error message text associated with the prompt.
	 * @param error
	 * @return String
	 */
	protected String getErrorMessage(WebBeanError error)
	{
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "getErrorMessage", error);}
				
		String errMessage = "";
		AppContext context = getPromptsAppContext();
		int promptPosition = 0;
		
		try
		{
			// If the position cannot be read, the exception itself becomes the error that is
			// described below.
			promptPosition = (getPromptsBean().getPromptObject()).getPromptPosition();
		}
		catch (WebBeanException e) 
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getErrorMessage", e.getMessage(), e);
            error = new AppBeanError(e);
		}

		// Position 0 uses the bare name and any other position gets a suffix. For example,
		// position 3 reads "filterString_3".
		String filterParameterName = "filterString"+((promptPosition > 0 ? "_"+promptPosition : ""));
			
		if ( (context != null) && (context.getRequestKeys() != null) && (filterParameterName != null) && (filterParameterName.length() > 0))
		{
			// Check to see if the search filter is less then the min requirement and generate
			// the appropriate error.
			String filterValue = context.getRequestKeys().getValue(filterParameterName);

			// Any non-empty search filter replaces the error text with descriptor 716, whatever
			// the actual error code is.
			if (filterValue != null && filterValue.length() > 0)
			{
				errMessage = getDescriptor(716);
			}
			else
			{
				errMessage = getIFrameErrorMessage(error);
			}

		}
		else if (error != null)
		{
			// The context doesn't contain the search filter so display the error information.
			errMessage = getIFrameErrorMessage(error);
		}
        
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "getErrorMessage", errMessage);}
        
		return errMessage;
	}
    
    /**
     * Returns the error message text for the given WebBeanError. This method provides the more detailed
     * information for certain error codes only.
     * @param error
     * @return String
     */
    protected String getIFrameErrorMessage(WebBeanError error)
    {
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "getIFrameErrorMessage", error);}
        String errMessage = "";
        
        // The error must not be null. Callers check this before calling.
        int eCode = error.getErrorCode();
        
        switch (eCode)
        {
            case -2147214570:
            case -2147207172:
                errMessage = this.getDescriptor(743);
            break;
            case -2147205101:
                errMessage = getDescriptor(475);
            break;
            case -2147205100:
            case -2147205099:
            	try
            	{
	    			WebPrompt prompt = getPromptsBean().getPromptObject(_promptPosition).getWebPrompt();
	
	    			if (eCode == -2147205099)
	    			{
			        	if (prompt.getPromptType() == 2)
			            	errMessage = getDescriptor(466);
			        	else if (prompt.getPromptType() == 4)
			            	errMessage = getDescriptor(464);
			        	else if (prompt.getPromptType() == 3)
			            	errMessage = getDescriptor(592);
			        	else if (prompt.getPromptType() == 5)
							errMessage = getDescriptor(595);
	    			}
	    			else
	    			{
			        	if (prompt.getPromptType() == 2)
			            	errMessage = getDescriptor(467);
			        	else if (prompt.getPromptType() == 4)
			            	errMessage = getDescriptor(465);
			        	else if (prompt.getPromptType() == 3)
			            	errMessage = getDescriptor(594);
			        	else if (prompt.getPromptType() == 5)
							errMessage = getDescriptor(596);
	    			}
            	}
            	catch (WebBeanException e)
            	{
                  Log.logger.logp(Level.WARNING, CLASS_NAME, "getIFrameErrorMessage", "("+e.getErrorCode()+") Error obtaining the prompt information ("+_promptPosition+"): "+e.getMessage());
            	}
                // Use the generic error if no specific message was found
                if (errMessage.length() <= 0)
                	errMessage = getDescriptor(899);
            break;
            case -2147205034:
                errMessage = this.getDescriptor(2360);
                break;
            case -2147205030:
                errMessage = getDescriptor(476);
            break;
            case -2147205029:
                errMessage = this.getDescriptor(472);
            break;
            case -2147205027:
                errMessage = this.getDescriptor(2361);
            break;
                
            default:
                // Unlisted codes get two descriptors joined with no separator.
                errMessage = this.getDescriptor(826) + this.getDescriptor(456);
                break;
        }
                
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "getIFrameErrorMessage", errMessage);}
         
        return errMessage;
    }
	
	/**
	 * Returns the PromptObject for the current prompt position. NULL is returned, if it can't be obtained.
	 * @return com.ralrerix.web.beans.PromptObject
	 */
	protected PromptObject getPromptObj()
	{
		PromptObject prObj = null;
		
		if (getPromptsBean() != null)
		{
			try
			{
				prObj = getPromptsBean().getPromptObject(_promptPosition);
			}
			catch (WebBeanException e)
			{
				Log.logger.logp(Level.WARNING,CLASS_NAME,"getPromptObj", e.getMessage(), e);
                _promptError = new AppBeanError(e);
			}
		}
		return prObj;
	}
	
	/**
	 * Returns the WebPrompt for the Specified position. NULL is returned, if no prompt is found.
	 * @return com.ralrerix.web.objects.WebPrompt
	 */
	protected WebPrompt getWebPrompt()
	{
		WebPrompt webPrompt = null;
		
		PromptObject prObj = getPromptObj();
		
		if (prObj != null)
		{
			webPrompt = prObj.getWebPrompt();
		}	
		
		return webPrompt;
	}

	/**
	 * Formats a Vector that defines the tree that will be displayed within a Prompt object
	 */
	protected void processTreeList()
	{
		try 
		{
			PromptObject promptObj = getPromptObj();

			if (promptObj != null)
			{
				// Get the tree list
				WebPrompt webPrompt = getWebPrompt();
				
				WebDisplayHelper displayHelper = promptObj.getDisplayHelper();
				
				if (displayHelper != null && webPrompt != null)
				{
					WebDisplayUnit highlightedItem = null;
					WebDisplayUnits availableItems = null;
					
                    // Get the available display units
                    WebDefaultDisplaySettings wddSettings = displayHelper.getDefaultDisplaySettings();
                    
                    // Always tell the system to use the default selection stored on the web object.
                    wddSettings.setUseDefaultSelection(true);
                    
                    // Highlighting is turned off so that the highlighted unit found below is the
                    // one the request marked.
                    wddSettings.setUseDefaultHighlighting(false);
                    wddSettings.setUseDetailedHighlighting(false);
                    
					availableItems = displayHelper.getAvailableDisplayUnits();

					// Add items based on what event was selected.  If the root
					// folder was selected only display top folder selections.
					if (this.isBrowseFolderEvent())
					{
						// An empty result adds a single "none" leaf so the tree is never blank.
						if (availableItems != null && availableItems.size() > 0)
						{
							// Only add item if template contains any items.
							String folderId = ((WebSearch)((WebExpressionPrompt)webPrompt).getOrigin()).getSearchRoot();
							int numberDisplayUnits = availableItems.size();
							
							for (int i = 0; i < numberDisplayUnits; i++)
							{
								WebDisplayUnit folderItem = availableItems.get(i);
								
								if (folderItem != null)
                                {
                                    TreeNode treeNode = addTreeNodeToList(folderItem, 0);
                                    WebEvent wEvent = null;
                                    
                                    // This information provides the folder identifer needed for the properties.
                                    // in the format of Id~Type~Name
                                    String folderInfo = folderItem.getID()+"~"+folderItem.getDisplayUnitType()+"~"+folderItem.getDisplayName();

                                    // Hierarchies (type 14) get the hierarchy-browse event with
                                    // the search root. Folders (type 8) get the folder event.
                                    // Other types get no event.
                                    if (folderItem.getDisplayUnitType() == 14)
                                    {
	                                    // Setup the Event for handling box expansion.
	                                    wEvent = getPromptEvent(8025);
	                                    wEvent.setArgumentValue(8219, _promptPosition, folderInfo);
	                                    wEvent.setArgumentValue(8207, _promptPosition, folderId);
                                    }
                                    else if (folderItem.getDisplayUnitType() == 8)
                                    {
                                        // Setup the Event for handling box expansion.
										wEvent = getPromptEvent(8018);
										wEvent.setArgumentValue(8225, _promptPosition, folderInfo);                                            
                                    }
                                     
                                    // The prompt position is added only when an event was created
                                    // above.
                                    if (wEvent != null)
                                    {
                                        wEvent.setArgumentValue(8201, String.valueOf(_promptPosition));
                                        treeNode.setWebEvent(wEvent);
                                    }
								}
								
								
								
							} // For all of the folder nodes
						}
						else
						{
							TreeNode treeNode = new TreeNode();

							treeNode.setDisplayName("--- "+getDescriptor(512)+" ---");
							treeNode.setLeaf(true);
							treeNode.setID("none");
							_treeList.add(treeNode);
						}
					
						
					} // If this is a folder request
					else
					{
						highlightedItem = getFirstHighlightedItem(availableItems);
	
						// Make sure that there is something highlighted
						if (highlightedItem != null)
						{
							boolean isHierarchy = isBrowseHierarchyEvent();
							
							highlightedItem.highlightUnit(true);
							WebDisplayUnits children = highlightedItem.getChildUnits();

							int childCount = children.size(); 
							
							if (childCount > 0)
							{
								// Only get the selected item if this is not the
								// request for the Hierarchy List; but for working
								// with the Elements only.
								if (!isHierarchy)
								{
                                    boolean canProcessChildren = true;
                                    
                                    // During an element browse, a prompt that already has
                                    // validation errors shows no elements.
                                    if (this.isBrowseElementsEvent() && promptObj.getValidationInfo() != null)
                                    {
                                        // There are errors that need to be fixed.
                                        // Do not continue.
                                        canProcessChildren = false;
                                    }
									// This is the request for elements so only the
									// a single selected item is handled and displayed.
									if (canProcessChildren)
									{
										WebDisplayUnit firstSelectedItem = getFirstHighlightedItem(children);
										
										// Process the Elements for the attribute 
										if (firstSelectedItem != null)
										{
											// A shortcut is followed to its target before the
											// dimension attribute check, so shortcut attributes
											// are expanded too.
											if (firstSelectedItem.isObjectInfo() && firstSelectedItem instanceof WebShortcut)
                                            {
                                                WebDisplayUnit target = ((WebShortcut) firstSelectedItem).getTarget();
                                                if (target != null)
                                                        firstSelectedItem = target;
                                            }
											if (firstSelectedItem instanceof WebDimensionAttribute)
                                            {
												processTreeAttributeElements((WebDimensionAttribute) firstSelectedItem, highlightedItem, 0);
                                            }
										}
									}
								}
								else
								{
									// Get the folderId that is being searched.
									String folderId = "";
									
									WebObjectInfo wsInfo = ((WebExpressionPrompt)webPrompt).getOrigin();
									
									// The search root is read only when the origin is of type 39.
									// Otherwise the folder ID stays empty.
									if (wsInfo.getType() == 39)
									{
										folderId = ((WebSearch)wsInfo).getSearchRoot();
									}
									
									// Process the List for the elements hierarchy.
									for (int i = 0; i< childCount; i++)
									{
										WebDisplayUnit hItem = children.get(i);
										
										if(hItem != null)
                                        {
                                            if (hItem.isObjectInfo() && hItem instanceof WebShortcut)
                                            {
                                                // For shortcuts, use the target, not the shortcut itself
                                                WebDisplayUnit target = ((WebShortcut) hItem).getTarget();
                                                if (target != null)
                                                {
                                                    hItem = target;
                                                }
                                            }
                                            
                                            // Non-object units are always allowed. Dimension
                                            // attributes must also pass the check on their
                                            // underlying attribute.
                                            boolean hasAccess = !hItem.isObjectInfo() || hasAccessGranted((WebObjectInfo) hItem);

                                            // Need to also check if browse is allowed for the attribute.
                                            if (hasAccess && hItem instanceof WebDimensionAttribute)
                                            {
                                                WebDimensionAttribute wDAtr = (WebDimensionAttribute) hItem;
                                                hasAccess = hasAccessGranted(wDAtr.getAttribute());
                                            }
                                                    
											if (hasAccess)
											{
												if (hItem instanceof WebDimensionAttribute)
												{
													
													WebDimensionAttribute wDAtr = (WebDimensionAttribute)hItem;
													
													boolean lockedAttribute  = false;
													boolean lockedSearch = false;
													
													// Only add the lock status to the entry point attributes.
													if (wDAtr.isEntryPoint())
													{
														// If the attribute is locked or the browse is suppressed then 
														// the fetch element action needs to be suppressed (This is called a locked attribute).
														if (this.isLocked(wDAtr) && wDAtr.getLockType() != 3)
														{
															lockedAttribute = true;
															lockedSearch = true;
														}
														
														// An attribute that is not locked may still be
														// flagged as unsearchable when it has no browse
														// forms.
														if (!lockedSearch)
														{
															if (!isSearchPossible(wDAtr))
															{
																lockedSearch = true;
															}
														}	

														WebAttribute wAttribute = wDAtr.getAttribute();

														TreeNode treeNode = addTreeNodeToList(wAttribute,0);
														HashList nodeTagList = treeNode.extraArguments();
														
														// Setup the element browse event for WebAttributes which are unlocked
														if (lockedAttribute == false)
														{
															WebEvent wEvent = this.getPromptEvent(8017);
															wEvent.setArgumentValue(8201, String.valueOf(_promptPosition));
                                                            
                                                            String highlightedInfo = highlightedItem.getID()+"~"+highlightedItem.getDisplayUnitType()+"~"+highlightedItem.getDisplayName();
                                                            wEvent.setArgumentValue(8232, _promptPosition, highlightedInfo);
                                                            wEvent.setArgumentValue(8207, _promptPosition, folderId);
                                                            wEvent.setArgumentValue(8202, _promptPosition, wAttribute.getID()+"~"+wAttribute.getDisplayUnitType()+"~"+wAttribute.getDisplayName());
															treeNode.setWebEvent(wEvent);
                                                                                                                        
                                                            nodeTagList.add("dimensionId", highlightedInfo);
														}
														else
														{
															treeNode.setLeaf(true);
															treeNode.setNodeImage(_attributeLockedImage);
															nodeTagList.add("locked", "1");
														}

                                                        if (lockedSearch)
														{
															nodeTagList.add("searchLocked", "1");
														}
													}									
												}
											} // If the item can be added.
										} // If not null 
									} // For all children node elements and attributes
								
								}
							}
						}
					}
				} // If helper and webPrompt are not null
			} // If the prompt is not null
		}
        catch (WebObjectsException e)
        {
              Log.logger.logp(Level.WARNING, CLASS_NAME, "processTreeList", "("+e.getErrorCode()+") Error processing the tree list: "+e.getMessage());
              _promptError = new AppBeanError(e);
        }
		catch (Exception e) 
        {
              Log.logger.logp(Level.WARNING, CLASS_NAME, "processTreeList", e+"Error processing the tree list information: "+e.getMessage());
              _promptError = new AppBeanError(e);
        }
	}

	/**
	 * Does nothing.
	 * @param attribute com.ralrerix.web.objects.WebDimensionAttribute
	 * @param attributeOrHier com.ralrerix.web.objects.WebDisplayUnit
	 * @param indentLevel int
	 * @throws WebObjectsException
	 */
    @Deprecated
	public void renderAttributeElements(	WebDimensionAttribute attribute, 
											WebDisplayUnit attributeOrHier, 
											int indentLevel
									) 
        throws WebObjectsException 
    {
	}

	/**
	 * Adds the element nodes for the selected attribute, with their
	 * sub-attribute nodes, to the quick selection tree.
	 * @param attribute com.ralrerix.web.objects.WebDimensionAttribute
	 * @param attributeOrHier com.ralrerix.web.objects.WebDisplayUnit
	 * @param indentLevel int
	 * @throws WebObjectsException
	 */
	protected void processTreeAttributeElements(	WebDimensionAttribute attribute, 
													WebDisplayUnit attributeOrHier, 
													int indentLevel
												) throws WebObjectsException 
    {
	
		if (attribute != null  && attributeOrHier != null)
		{
			// Check to see if any sub-elements should be display
			boolean hasSubAttributes = false;
			
			Vector subAttributes = new Vector();
			
			WebAttribute wAttribute = attribute.getAttribute();
			
			// Maintain the block count and begin for the current attribute - Support 
			// for UI suppression when browsing and selecting elements.
			WebElementSource wes = wAttribute.getElementSource();
			int blockCount = getIntValue(incrementalAttrElemBlockCount);
			// With no element source, the index stays at 1, so no "previous" node is added.
			int curIndex = 1;
			
			if (wes != null)
			{
				curIndex = wes.getBlockBegin();
				
				// A lock of type 3 does not stop browsing; it caps how many elements one fetch
				// returns. For example, a lock limit of 10 with a block count of 30 fetches 10.
				if (isLocked(attribute) && attribute.getLockType() == 3)
                {
					int limit = attribute.getLockLimit();
					
					if (limit < blockCount)
						blockCount = limit;
                }
						
				// The block count is set on the element source before the child units are read
				// below, so the fetch uses the capped size.
				wes.setBlockCount(blockCount);
			}
			
			wAttribute.highlightUnit(true);
			
			WebDisplayUnits subAttributeUnits = wAttribute.getChildUnits();
			
			
			boolean [] lockedProperty = new	boolean [attribute.getChildren().size()];
			boolean  [] lockedPropertySearch = new boolean [attribute.getChildren().size()];

            int propCount = attribute.getChildren().size();
			
			for (int i = 0; i < propCount; i++)
			{
				hasSubAttributes = true;
				WebDimensionAttribute subAttribute = (WebDimensionAttribute) attribute.getChildren().item(i);

                if (hasAccessGranted(subAttribute.getAttribute()))
				{
					if (isLocked(subAttribute) && subAttribute.getLockType() != 3)
					{
						lockedProperty[i] = true;
						lockedPropertySearch[i] = true;
					}
					
					if (lockedPropertySearch[i] != true)
					{
						if (!isSearchPossible(subAttribute))
						{
							lockedPropertySearch[i] = true;
						}
					}
					
					WebAttribute subAttr = subAttribute.getAttribute();
					if (subAttr != null)
                        subAttributes.add(subAttr);
				}
			}	
			
			if (subAttributeUnits != null && subAttributeUnits.getChildCount() > 0)
			{
					if (curIndex > 1)
					{
						// Add a node for incremental fetch previous
						String fetchPreviousLabel = getDescriptor(1058)+"...";
						String fetchPreviousId = "incrementalFetch";
						String fetchPreviousClass = "fetchPrevious";
						
						// The previous block begins one block count back. For example, curIndex 31
						// with blockCount 30 begins at 1. The fourth argument is the block size,
						// not an index.
						addIncrementalFetchNode(	fetchPreviousLabel, 
													fetchPreviousId, 
													curIndex - blockCount, 
													blockCount, 
													indentLevel, 
													wAttribute, 
													attributeOrHier,
													fetchPreviousClass
													);								
					}					
				int subAttrCount = subAttributeUnits.size();
				for (int i = 0; i < subAttrCount; i++)
				{
					WebDisplayUnit child = subAttributeUnits.get(i);
					// Do not process any element items that are already selected on the answers side.
					if ( !child.isSelected())
					{
						// Elements already selected on the answers side are left out of the tree.
						TreeNode treeNode = addTreeNodeToList(child, indentLevel);
						
						// Without sub-attributes each element is a leaf; otherwise sub-attribute
						// nodes are nested one level deeper.
						if (!hasSubAttributes)
						{
							treeNode.setLeaf(true);
						}
						else
						{
							// Add each sublevel for this attribute element to allow drill down
							if (subAttributes.size() > 0)
							{
								// The following information identifies the attribute or hierarchy for the current element, in
								// Id~Type~Name format.
								String attrInfo = attributeOrHier.getID()+"~"+attributeOrHier.getDisplayUnitType()+"~"+attributeOrHier.getDisplayName();
								
								// The folderId searched by the prompt.
								String hierarchy_or_folderId = null;
								
								try
								{
									WebPrompt webPrompt = getWebPrompt(); 
									if (webPrompt != null)
									{
										WebObjectInfo webObjInfo = ((WebExpressionPrompt)webPrompt).getOrigin();
										if (webObjInfo != null && webObjInfo instanceof WebSearch)
										{
											hierarchy_or_folderId = ((WebSearch) webObjInfo).getSearchRoot();                        
										}
									}
								}
								catch (Exception e)
								{
									Log.logger.logp(Level.WARNING, CLASS_NAME, "processTreeAttributeElements", "Could not determine the root folderId for the search object for prompt "+_promptPosition, e);
                                    _promptError = new AppBeanError(e);
								}
								
                                // Nest the attributes of the Units following the Units Node.
								for (int j=0; j<subAttributes.size(); j++)
								{
									WebAttribute subAttr = (WebAttribute) subAttributes.get(j);
									if (subAttr != null)
									{
										TreeNode subNode = addTreeNodeToList(subAttr, indentLevel+1);
										if (subNode != null)
										{
											subNode.setExpanded(false);
											HashList nodeTagList = subNode.extraArguments();
                                            
											// Setup incremental fetches
											if (lockedProperty[j] != true)
											{
													WebEvent wEvent = getPromptEvent(8016);

													if (wEvent != null)
													{
														wEvent.setArgumentValue(8201,String.valueOf(_promptPosition));
														wEvent.setArgumentValue(8232, _promptPosition, attrInfo);
														wEvent.setArgumentValue(8207, _promptPosition, hierarchy_or_folderId);
														wEvent.setArgumentValue(8233, _promptPosition, wAttribute.getID()+"~"+wAttribute.getDisplayUnitType()+"~"+wAttribute.getDisplayName());
														wEvent.setArgumentValue(8227, _promptPosition, subAttr.getID()+"~"+subAttr.getDisplayUnitType()+"~"+subAttr.getDisplayName());
														wEvent.setArgumentValue(8215, _promptPosition, child.getID()+"~"+child.getDisplayUnitType()+"~"+child.getDisplayName());
						                                
														subNode.setWebEvent(wEvent);
                                                        
														// addTreeNodeToList already set onclick to
														// setTreeSearch. The browse-path call is put in
														// front of it, so the handler becomes, for example,
														// "appendBrowsePath(this, 2);setTreeSearch(this,
														// 2);". The old entry is removed before the combined
														// one is added.
														String onClick =  (String)nodeTagList.get("onclick");
														if (onClick != null)
                                                        {
															onClick = "appendBrowsePath(this, "+_promptPosition+");"+ onClick;
															nodeTagList.remove("onclick");
														}
														else
                                                        {
															// When no handler exists yet, the browse-path call's
															// return value becomes the click result.
															onClick = "return appendBrowsePath(this, "+_promptPosition+");" ;
                                                        }
                                                        
														
														nodeTagList.add("onclick", onClick);
													}
														
													// Pass the applied form information for the cleanup.
													nodeTagList.add("dimensionId", attrInfo);
                                                        

                                                    //If XDA/MDX, we need to send attribute form IDs that should be ignored during the browse path building
                                                    //because they cannot be used for report limits or selectors. 
                                                    boolean isMDXorXDA = this.isXDA_MDX_Report();
                                                    if (isMDXorXDA)
                                                    {
                                                        // forms for attributes on MDX/XDA reports
                                                        if (subAttr.isPopulated() == false)
                                                            subAttr.populate();

                                                        StringBuffer ignoredFormIDs = new StringBuffer();
                                                        //identify hidden forms
                                                        WebAttributeForms forms = subAttr.getForms();
                                                        if (forms != null)
                                                        {
                                                            int numforms = forms.size();
                                                            for (int ff = 0; ff < numforms; ff++)
                                                            {
                                                                WebAttributeForm form = forms.get(ff);
                                                                if (!form.canBeUsedInReportLimits())
                                                                {
                                                                    // Each ID is followed by a comma, so two ignored
                                                                    // forms give "A,B," with a trailing comma.
                                                                    ignoredFormIDs.append(form.getID());
                                                                    ignoredFormIDs.append(",");
                                                                }
                                                            }
                                                        }
                                                        // The hiddenForms entry is added only when at least
                                                        // one form cannot be used in report limits.
                                                        if (ignoredFormIDs.length() > 0)
                                                        {
                                                            nodeTagList.add("hiddenForms", ignoredFormIDs.toString());
                                                        }
                                                    }
											}
											else
											{
												subNode.setLeaf(true);
												subNode.setNodeImage(_attributeLockedImage);
												nodeTagList.add("locked", "1");
											}
											
											
											if (lockedPropertySearch[j])
											{
												nodeTagList.add("searchLocked", "1");
											}
											
											// The element node is collapsed once it has at least
											// one sub-attribute node.
											treeNode.setExpanded(false);
										}									
									}
								}
							}						
						
						}
					}
				}
				
                //If there are more elements to fetch, add a next fetch element.
				if ((curIndex + blockCount-1) < subAttributeUnits.getChildCount())
				{
					// Add the next level for continuing incremental fetches
					String fetchNextLabel = getDescriptor(1059)+"...";
					String fetchNextId = "incrementalFetch";
					String fetchNextClass = "fetchMore";
					addIncrementalFetchNode(fetchNextLabel, fetchNextId, curIndex + blockCount, blockCount, indentLevel, wAttribute, attributeOrHier, fetchNextClass);							

				}
				
			}
			else
			{
				// Need to add a node if no elements are returned to show nothing.
				TreeNode treeNode = new TreeNode();
				
				// An attribute with no elements gets a single "none" leaf in place of element
				// nodes.
				treeNode.setDisplayName("--- "+getDescriptor(512)+" ---");
				treeNode.setLeaf(true);
				treeNode.setID("none");
				_treeList.add(treeNode);
			}
		}
	}
	
	/**
	 * Renders no JavaScript footer for the iframe content.
	 */
	public void renderJavaScriptFooter(MarkupOutput wbfOutput) {
	}
	
	
	protected boolean isBrowseHierarchyEvent()
	{
		// A prompts app context and request keys must exist, because this is not null-checked.
		String eventKey = this.getPromptsAppContext().getRequestKeys().getValue("evt");

		if (eventKey != null && eventKey.equals(String.valueOf(8025)))
			return true;

		return false;
	}
	
	protected boolean isBrowseElementsEvent()
	{
		String eventKey = this.getPromptsAppContext().getRequestKeys().getValue("evt");

		if (eventKey != null && eventKey.equals(String.valueOf(8013)))
			return true;

		return false;		
	}

	protected boolean isHighlightDimensionAttributeEvent()
	{
		String eventKey = this.getPromptsAppContext().getRequestKeys().getValue("evt");

		if (eventKey != null && eventKey.equals(String.valueOf(8017)))
			return true;

		return false;
	}
	
	protected boolean isBrowseDimensionAttributeElementsEvent()
	{
		String eventKey = this.getPromptsAppContext().getRequestKeys().getValue("evt");

		if (eventKey != null && eventKey.equals(String.valueOf(8028)))
			return true;

		return false;
	}
	
	protected boolean isBrowseFolderEvent()
	{
		String eventKey = this.getPromptsAppContext().getRequestKeys().getValue("evt");

		// Both 8018 and 8024 count as a folder browse.
		if (eventKey != null && (eventKey.equals(String.valueOf(8018)) || eventKey.equals(String.valueOf(8024))))
			return true;

		return false;
		 
	}

	
	protected void addIncrementalFetchNode(	String displayName, 
											String id, 
											int begin, 
											int curIndex, 
											int level,
											WebAttribute wAttribute, 
											WebDisplayUnit attribOrHier,
											String cssClass
										) {
		TreeNode treeNode = new TreeNode();

		treeNode.setDisplayName(displayName);
		treeNode.setID(id);
		WebEvent wEvent = null;
		
		// Incremental fetches keep the kind of browse in progress. They use 8028 after a highlight
		// or dimension-attribute browse, and 8013 otherwise.
		if (isHighlightDimensionAttributeEvent() || isBrowseDimensionAttributeElementsEvent())
		{
			wEvent = getPromptEvent(8028);
		}
		else
		{
			wEvent = getPromptEvent(8013);
		}
		
		wEvent.setArgumentValue(8233, _promptPosition, wAttribute.getID()+"~"+wAttribute.getDisplayUnitType()+"~"+wAttribute.getDisplayName());
		wEvent.setArgumentValue(8232, _promptPosition, attribOrHier.getID()+"~"+attribOrHier.getDisplayUnitType()+"~"+attribOrHier.getDisplayName());
		wEvent.setArgumentValue(8201, String.valueOf(_promptPosition));

		wEvent.setArgumentValue(8204, _promptPosition, String.valueOf(begin));
		wEvent.setArgumentValue(8205, _promptPosition, String.valueOf(curIndex));
		
		treeNode.setWebEvent(wEvent);
	
		treeNode.setLevel(level);	
	
		HashList nodeTagList = treeNode.extraArguments();
		
        // The click selects the node for tree search first, then returns the browse-path result
        // for the incremental fetch.
        String onclick = "setTreeSearch(this, "+_promptPosition+");return appendBrowsePathForIncrementalFetch(this, " + _promptPosition + ");";

        nodeTagList.add("onclick",onclick);

		// The CSS class must not be null. An empty string adds no class.
		if(cssClass.length() > 0)
			nodeTagList.add("CLASS",cssClass);
        
		_treeList.add(treeNode);
	}

    /**
	 * Returns the WebEvent of the prompts bean for the given event id.
	 * 
	 * @param eventId int
	 * @return com.ralrerix.web.beans.WebEvent
	 */
	protected WebEvent getPromptEvent(int eventId)
	{
		return getPromptsBean().getWebEvent(eventId);

	}	
	
	protected int getPromptPosition(RequestKeys rKeys)
	{
        WebEvent wEvent = getPromptsBean().getWebEvent(8016);

        int promptPosition = 0;
        // The argument name comes from event 8016's argument 8201, the same argument that is
        // written with the prompt position on the events built below.
        String promptPositionValue =  rKeys.getValue(wEvent.getArgumentName(8201));
        
        try
		{
        	// A missing or non-numeric position falls back to 0, the first prompt.
        	// Integer.parseInt throws NumberFormatException for null as well, so null also lands
        	// here.
        	promptPosition = Integer.parseInt(promptPositionValue);
		}
        catch (NumberFormatException nfe)
        {
      	  
        }
        
        return promptPosition; 
	}

	protected TreeNode addTreeNodeToList(WebDisplayUnit item, int level)
	{
		TreeNode treeNode = new TreeNode();
		
		// A null item still returns a new node, but the node is not added to the list.
		if (item != null)
		{
            // Shortcuts are replaced by their target when one exists, so the image, ID and name
            // describe the real object.
            if (item.isObjectInfo())
              {
                  WebDisplayUnit target = null;
                  if (item instanceof WebShortcut)
                  {
                      target = ((WebShortcut)item).getTarget();
                      if (target != null)
                              item = target;
                  }
              }
              
			int type = item.getDisplayUnitType();
			
			// Type 8 is shown as a folder, 12 as an attribute and 14 as a hierarchy; anything else
			// gets the element image. Multi-select is turned off for types 12 and 14.
			switch (type)
			{
				case 8:
					treeNode.setNodeImage(_folderImage);
					break;
				case 12:
					treeNode.setNodeImage(_attributeImage);
					treeNode.setMultiSelect(false);
					break;
				case 14:
					treeNode.setNodeImage(_hierarchyImage);
					treeNode.setMultiSelect(false);
					break;
				default:
                    treeNode.setNodeImage(_elementImage);
					break;
			}
			
			
			treeNode.setDisplayName(item.getDisplayName());
			treeNode.setID(item.getID());
			treeNode.setLevel(level);
			
			String valStr = item.getID()+"~"+item.getDisplayUnitType()+"~"+item.getDisplayName();
            
			treeNode.extraArguments().add("val", valStr);
			treeNode.extraArguments().add("tp",String.valueOf(item.getDisplayUnitType()));
            
            // Select the node for the tree search on click.
            String onClickMethod = "setTreeSearch(this, "+_promptPosition+");";
            
            treeNode.extraArguments().add("onclick", onClickMethod);

            // Add a doubleclick that adds the item to the answers.

            String treeName = "tree1";
            // The tree name follows the same suffix rule as the filter parameter. Position 0 gives
            // "tree1" and position 2 gives "tree1_2".
            if (_promptPosition > 0)
              treeName += "_"+_promptPosition;
            
             
            StringBuffer onDblClickBuffer = new StringBuffer();
            
            onDblClickBuffer.append("AddItemsbyListObjectForHIInTree('");
            onDblClickBuffer.append(treeName);
            onDblClickBuffer.append("','");
            onDblClickBuffer.append(this.getAnswerEvent().getArgumentName(8216, _promptPosition));
            onDblClickBuffer.append("','");
            onDblClickBuffer.append(_promptPosition);
            onDblClickBuffer.append("',");
            // The Java boolean is appended as the literal true or false, so it becomes a
            // JavaScript boolean argument.
            onDblClickBuffer.append(!isSAPExpression());
            onDblClickBuffer.append(",'");
            // XDA/MDX reports pass 4 and true to the double-click handler; all other reports pass
            // 1 and false.
            if (isXDA_MDX_Report())
            {
                onDblClickBuffer.append(String.valueOf(4));
                onDblClickBuffer.append("',true");
            }
            else
            {
                onDblClickBuffer.append(String.valueOf(1));
                onDblClickBuffer.append("',false");
            }
            // Cancelling the bubble keeps the double-click from also reaching enclosing elements.
            onDblClickBuffer.append(");event.cancelBubble=true;");

            treeNode.extraArguments().add("ondblclick", onDblClickBuffer.toString());
			
			_treeList.add(treeNode);
		}
		
		return treeNode;
	}
    
    
    /**
     * Checks whether a WebDisplayUnit is locked for the user's privileges.
     * 
     * @param attributeObj
     * @return true if the lock type of its dimension attribute is 2 or 3
     */
    protected boolean isLocked(WebDisplayUnit attributeObj)
    {
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "isLocked", new Object []{attributeObj});}
        	  
        boolean lockedAttribute = false;
        
        WebDimensionAttribute dAtt = getDimensionAttribute(attributeObj);
        if (dAtt != null)
        {
	        int lockType = dAtt.getLockType();
	        
	        // Lock types 2 and 3 both count as locked. Callers separate type 3, which only limits
	        // the fetch size.
	        if (lockType == 2 || lockType == 3)
	        	lockedAttribute = true;
        }
        
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "isLocked", String.valueOf(lockedAttribute));}
        
        return lockedAttribute;
    }
    
    
    protected WebDisplayUnit getFirstHighlightedItem(WebDisplayUnits item)
    {
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "getFirstHighlightedItem", new Object []{item});}
    	
        WebDisplayUnit rItem = null;
        if ((item) != null)
        {
            for (Enumeration allItems = item.elements(); allItems.hasMoreElements();)
            {
                WebDisplayUnit foundItem = (WebDisplayUnit) allItems.nextElement();
                if ((foundItem != null) && foundItem.isHighlighted())
                {
                	rItem = foundItem;
                	break;
                }
            }
        }
    	
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "getFirstHighlightedItem", rItem);}
        
        return rItem;
    }
    
    protected boolean isXDA_MDX_Report()
    {
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "isXDA_MDX_Report");}

        // The result is computed once per transform instance and kept. Later calls return the
        // first answer even if the prompt position changes.
        if (_isXDAMDXReport == null)
        {
	        _isXDAMDXReport = Boolean.FALSE;
	        
	        WebPrompt webPrompt = getWebPrompt();
	        if ( webPrompt != null)
	        {
	            if (webPrompt.getXDATypes() != null) 
	            {
	                int[] xdaTypes = webPrompt.getXDATypes();
	                for (int i = 0;i<xdaTypes.length;i++)
	                {
	                    // A single XDA type equal to 2 is enough to mark the report. A null type
	                    // array or a missing prompt leaves it FALSE.
	                    if (xdaTypes[i] == 2)
	                    {
	                    	_isXDAMDXReport = Boolean.TRUE;
	                    	break;
	                    }   
	                }
	            }			
	        }
        }
        
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "isXDA_MDX_Report", _isXDAMDXReport);}
        
        return _isXDAMDXReport.booleanValue();
    }
    
    protected WebDimensionAttribute getDimensionAttribute(WebDisplayUnit attributeObj)
    {
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "getDimensionAttribute", new Object[]{attributeObj});}

    	WebDimensionAttribute dAtt = null;
    	
        if (attributeObj instanceof WebDimensionAttribute)
        {
            dAtt = (WebDimensionAttribute) attributeObj;
        }
        else if (attributeObj instanceof WebAttribute)
        {
            WebAttribute webAtt = (WebAttribute) attributeObj;
            
            try
            {
                dAtt = webAtt.getDimensionAttribute();
            }
            catch (WebObjectsException e)
            {
                 Log.logger.logp(Level.WARNING,CLASS_NAME,"getDimensionAttribute", "Couldn't retireve dimension attribute.", e);
            }
        }
        
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "getDimensionAttribute", String.valueOf(dAtt));}
        
        return dAtt;
    }    
    
	/**
	 * Initializes the images used in the gui elements of the transform.
	 */
	protected void initializeTreeImages()
	{
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "initializeTreeImages");}

    	// The images folder is set by super.initializeImages, which is why this runs after that
    	// call.
    	_imgError = _imagesFolder + imgError.getValue();
    
        _hierarchyImage = _imagesFolder + hierarchyImage.getValue();
        _folderImage = _imagesFolder + folderImage.getValue();
        _attributeImage = _imagesFolder + attributeImage.getValue();
        _elementImage =  _imagesFolder + elementImage.getValue();
        _attributeLockedImage = _imagesFolder + attributeLockedImage.getValue();
        
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "initializeTreeImages");}
	}

    protected boolean isSearchPossible(WebDisplayUnit searchUnit)
    {
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "isSearchPossible", new Object [] {searchUnit});}
        
        boolean searchPossible = true;
        if (searchUnit instanceof WebDimensionAttribute)
        {
            WebDimensionAttribute dAtt = (WebDimensionAttribute) searchUnit;
            WebAttribute wAtt = dAtt.getAttribute();           
            
            searchPossible = isSearchPossible(wAtt);
        }
        else if (searchUnit instanceof WebAttribute)
        {
            WebAttribute wAtt = (WebAttribute) searchUnit;
            
            if (!wAtt.hasDetails()) 
            {
                try
                {
                    // The block count is saved, set to 0 while the details are added, and then
                    // restored. This keeps the later element fetch at its configured size.
                    int blockCount = wAtt.getElementSource().getBlockCount();
                    wAtt.getElementSource().setBlockCount(0);
                    wAtt.addDetails(true);		
                    wAtt.getElementSource().setBlockCount(blockCount);
                }
                catch (WebObjectsException e)
                {
                      Log.logger.log(Level.WARNING,e.getMessage());
                }
            }
            
            // No browse forms means the attribute cannot be searched, even when adding the details
            // failed and was only logged.
            if (wAtt.getBrowseForms() == null)
                searchPossible = false;
        }
        
         if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "isSearchPossible", new Object [] {searchPossible ? Boolean.TRUE : Boolean.FALSE});}
        
        return searchPossible;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.beans.Transform#getID()
     */
	public String getID()
	{
		// The ID is fixed, so every instance renders the same shell DIV ID.
		return "divTreeWait";
	}
	
    public boolean supports(Class c)
    {
        return com.ralrerix.web.beans.PromptsBean.class.isAssignableFrom(c)
        	  ||
        	  com.ralrerix.web.beans.ScheduleBean.class.isAssignableFrom(c)
              ||
              com.ralrerix.web.beans.SubscriptionBean.class.isAssignableFrom(c);
    }

    public boolean supports(Transformable target)
    {
        // The supported targets are the same three bean types accepted by supports(Class).
        return canTransform(target);
    }
    
    protected boolean isSAPExpression()
    {   
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "isSAPExpression");}
    	
    	boolean result = false;

		WebPrompt webPrompt = getWebPrompt();
		WebExpressionPrompt expPrompt = null;
		
		if (webPrompt instanceof WebExpressionPrompt)
		{
			expPrompt = (WebExpressionPrompt)webPrompt;
			
			// Only expression type 22 counts. Prompts that are not expression prompts always give
			// false.
			if (expPrompt.getExpressionType() == 22)
				result = true;
		}
		
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "isSAPExpression");}
        
		return result;
    }    
    
    /**
     * Returns true if the user has access to view the object info.
     */
    protected boolean hasAccessGranted(WebObjectInfo info)
    {
        boolean hasAccess = true;
        // Only objects of type 12 are checked. Any other type, or null, is treated as accessible.
        // Access is denied only when bit 1 of the granted mask is clear.
        if ((info != null) && (info.getType() == 12) && ((info.getAccessGranted() & 1) == 0))
        {
        	// Bit wise operation that checks to see if Browse is allowed for the Object
        	hasAccess = false;
        }

        return hasAccess;
    }
    
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.Transform#canTransform(com.ralrerix.web.beans.Transformable)
	 */
	public boolean canTransform(Transformable element) 
	{
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "canTransform", new Object [] {element});}
	
		boolean result = false;
 
    	if (element instanceof PromptsBean) 
    	{
    		result = true;
    	}
    	else if (element instanceof ScheduleBean) 
    	{
    		result = true;
    	}
    	else if (element instanceof SubscriptionBean) 
    	{
    		result = true;
    	}

		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "canTransform", String.valueOf(result));}
    
		return result;
	}
	    
}

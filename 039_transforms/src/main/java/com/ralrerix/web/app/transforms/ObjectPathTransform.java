package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandlerFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Transform for {@link ObjectBean} that shows a bar with the
 * path ancestors and eventually the title of the object.
 * <br>
 * These are the available formal paramaters:
 * <ul>
 * 		<li><code>cssPrefix</code>: Indicates an extra string to be added before all
 * 		CSS style elements.  This is usually used to differentiate different CSS styles
 * 		between Transforms.</li>
 * 		<li><code>dividerCharacters</code>: Indicates the character(s) to be used for
 * 		separating each one of the different elements when displaying the path.</li>
 * 		<li><code>extraItemNameHREFAnchorInfo</code>: Indicates any extra information
 * 		that will be rendered as attributes of the Anchor tag.</li>
 * 		<li><code>hiddenFolderCharacters</code>: Indicates the character(s) to be used
 * 		as placeholders when displaying a hidden folder inside the path. </li>
 * 		<li><code>isSelfContained</code>: Indicates if the current object being transformed
 * 		should be used when generating the events that will be used for creating the links
 * 		for accessing other folders.</li>
 * 		<li><code>levelFlag</code>: Indicates the level of information to use when displaying
 * 		each item on the path.  See the level flag constants for the
 *      different levels that can be used for this.</li>
 * 		<li><code>openFolderImage</code>: Indicates the image to use before displaying the current
 * 		object on the path (if requested on the <code>levelFlag</code> formal parameter).</li>
 * 		<li><code>showLink</code>: Indicates if an object name or icon on the path should have a link.</li>
 * </ul>
 */
@Deprecated
public class ObjectPathTransform extends AbstractAppTransform implements LayoutTransform{
	// Constants for including level information based on the object being transformed.
    /**
     * Level Flag for indicating that a line break should be added before
     * the name of the object being transformed.
     */
	public static final int LEVEL_LINE_BEFORE_LAST = 1;
    /**
     * Level Flag for indicating that an open folder image should be rendered
     * before the name of the object being transformed.
     */
	public static final int LEVEL_OPEN_FOLDER_IMAGE = 2;
	/**
	 * Level Flag for indicating that we can add a link for going to the
	 * home page of RalreRix Web.
	 */
    @Deprecated
    public static final int LEVEL_HOME_LINK = 4;
    /**
     * Level Flag for indicating that we can add a link for going to the
     * current user's desktop, labelled with the project name when a
     * session is available.
     */
    @Deprecated
    public static final int LEVEL_DESKTOP_LINK = 8;
    /**
     * Level Flag for indicating that the current item should be rendered as a
     * link.  This option is only available for Folder Objects.
     */
    @Deprecated
    public static final int LEVEL_ITEM_LINK = 16;
    /**
     * Level Flag for indicating that a title should be rendered before the path.
     */
    @Deprecated
    public static final int LEVEL_TITLE = 32;
    /**
     * Level Flag for indicating that the items on the path should be rendered
     * as links.
     */
    @Deprecated
    public static final int LEVEL_LINKS = 64;
    /**
     * Level Flag for indicating that the ancestor folders of the object should
     * be rendered.
     */
    @Deprecated
    public static final int LEVEL_ANCESTORS_PATH = 128;
    /**
     * Level Flag that enables all the levels.
     */
    @Deprecated
    public static final int LEVEL_ALL = -1;

    /**
     * Indicates if an object name or icon on the path is a link.
     */
    public FormalParameter showLink;
    /**
     * Indicates the level of information to use when displaying each item on the
     * path.  See the level flag constants for the different
     * levels that can be used for this.
     */
    @Deprecated
    public FormalParameter levelFlag;
    private int _levelFlag;
    /**
     * Indicates the character(s) to be used for separating each one of the different
     * elements when displaying the path.
     */
    public FormalParameter dividerCharacters;
    private String _divideCharacters;
    /**
     * Indicates the character(s) to be used as placeholders when displaying a hidden
     * folder inside the path.
     */
    public FormalParameter hiddenFolderCharacters;
    private String _hiddenFolderCharacters;
    /**
     * Indicates any extra information that will be rendered as attributes of the
     * Anchor tag.
     * @deprecated Please customize the generated link instead.
     */
    @Deprecated
    public FormalParameter extraItemNameHREFAnchorInfo;
    /**
     * Indicates if the current object being transformed should be used when generating
     * the events that will be used for creating the links for accessing other folders.
     */
    public FormalParameter isSelfContained;
    /**
     * Indicates the image to use before displaying the current object on the path (if
     * requested on the <code>levelFlag</code> formal parameter).
     */
    public FormalParameter openFolderImage;
    private String _imgOpenFolder;

    /**
     * Formal Parameter name for indicating if the object hyperlink will be
     * rendered with the object path.
     */
    public static final String FP_SHOW_LINK = "showLink";
    /**
     * Formal Parameter name for indicating the level of information to use when
     * displaying each item on the path.
     */
    public static final String FP_LEVEL_FLAG = "levelFlag";
    /**
     * Formal Parameter name for indicating the character(s) to be used for
     * separating each one of the different elements when displaying the path.
     */
    public static final String FP_CHARS_FOR_DIVIDER = "dividerCharacters";
    /**
     * Formal Parameter name for indicating the character(s) to be used as
     * placeholders when displaying a hidden folder inside the path.
     */
    public static final String FP_CHARS_FOR_HIDDEN_FOLDERS = "hiddenFolderCharacters";
    /**
     * Formal Parameter name for indicating any extra information that will be
     * rendered as attributes of the Anchor tag.
     */
    public static final String FP_EXTRA_ANCHOR_INFO = "extraItemNameHREFAnchorInfo";
    /**
     * Formal Parameter name for indicating the image to use before displaying
     * the current object on the path.
     */
    public static final String FP_OPEN_FOLDER_IMAGE = "openFolderImage";
    /**
     * Formal Parameter name for indicating if the current object being
     * transformed should be used when generating the events that will be used
     * for creating the links for accessing other folders.
     */
    public static final String FP_IS_SELF_CONTAINED = "isSelfContained";


    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectPathTransform";
    private int _sysParentFolder = 0;
	
	protected String cssItemNameCache = "";
	protected String cssUnselectedItemNameCache = "";
	private ObjectBean _ob;
	private int lastHiddenAncestor = -1;
	private boolean _hasAncestors = false;
	private WebFolder _ancestorFolder = null;

    /** Whether the items on the path are rendered as links. Set in initializeTransform. */
    protected boolean _showLink = false;
    
	//Constructor
	/**
	 * Constructs the transform for a {@link ObjectBean}.
	 */
	public ObjectPathTransform() {
		super();
		_ancestorFolder = null;
		
		// Define the formal parameters for this class
		levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, Integer.valueOf(LEVEL_ALL), "Indicates the level of information to use when displaying each item.");
		dividerCharacters = addFormalParameter(FP_CHARS_FOR_DIVIDER, 1, "&gt;", "Indicates the character(s) to be used for separating each one of the different elements when displaying the path."); 
		hiddenFolderCharacters = addFormalParameter(FP_CHARS_FOR_HIDDEN_FOLDERS, 1, "[ ... ]", "Indicates the character(s) to be used as placeholders when displaying a hidden folder inside the path. ");
		extraItemNameHREFAnchorInfo = addFormalParameter(FP_EXTRA_ANCHOR_INFO, 1, "", "Indicates any extra information that will be rendered as attributes of the Anchor tag.");
		openFolderImage = addFormalParameter(FP_OPEN_FOLDER_IMAGE, 1, "folder_open.gif", "Indicates the image to use before displaying the current object on the path (if requested on the <code>levelFlag</code> formal parameter).");
		isSelfContained = addFormalParameter(FP_IS_SELF_CONTAINED, 4, Boolean.TRUE, "Indicates if the current object being transformed should be used when generating the events that will be used for creating the links for accessing other folders.");
        showLink = addFormalParameter(FP_SHOW_LINK, 4, Boolean.TRUE, "Indicates if the object hyperlink will be rendered with the object path");


        setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);
        setAnnotation(dividerCharacters, FormalParameterAnnotation.USABLE);
        setAnnotation(hiddenFolderCharacters, FormalParameterAnnotation.USABLE);
        setDeprecated(extraItemNameHREFAnchorInfo, "Please customize the generated link instead.");
        setAnnotation(openFolderImage, FormalParameterAnnotation.USABLE);
        setAnnotation(isSelfContained, FormalParameterAnnotation.USABLE);
        setAnnotation(cssPrefix, FormalParameterAnnotation.USABLE);
        setAnnotation(showLink, FormalParameterAnnotation.USABLE);
	}
	
	
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeTransform(com.ralrerix.web.app.beans.AppBean)
     */
    public void initializeTransform(Transformable t) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                    "initializeTransform",
                    new Object[] { t });
        }
        super.initializeTransform(t);
        
        // Get all the necessary objects
    	_ob         = (ObjectBean) t;
    	
        _divideCharacters = (String) dividerCharacters.getValue();
        _hiddenFolderCharacters = (String) hiddenFolderCharacters.getValue();
      	_levelFlag = ((Integer) levelFlag.getValue()).intValue();
      	// The cached system folder ID is cleared on each initialization so that getSysFolderID
      	// looks it up again for the new bean.
      	_sysFolderID = null;
        // Links are shown only when both the showLink parameter is true and the LEVEL_LINKS bit is
        // set in levelFlag.
        if (!((Boolean) showLink.getValue()).booleanValue()) {
            _showLink = false;
        } else if (checkLevel(LEVEL_LINKS) == false) {
            _showLink = false;
        } else {
            _showLink = true;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");; 
        }
      }	 

	 
	/**
	 * Renders the same content as for a successful request.
	 */
	public void transformForRequestProcessing(MarkupOutput body)
	{
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME,
	                            "transformForRequestProcessing",
	                            new Object[] { body });
	             
	       }
	       transformForRequestSuccessful(body);
	       
	       if (Log.logger.isLoggable(Level.FINE)) {
	      	  	Log.logger.exiting(CLASS_NAME, "transformForRequestProcessing"); 
	      }
	}
	 

    /**
     * Renders the same content as for a successful request.
     * @param body The HTML page or data stream to append to
     */
    public void transformForRequestWaitingForUserInput(MarkupOutput body)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME,
                                "transformForRequestWaitingForUserInput",
                                new Object[] { body });
                 
           }
           transformForRequestSuccessful(body);
           
           if (Log.logger.isLoggable(Level.FINE)) {
          	  	Log.logger.exiting(CLASS_NAME, "transformForRequestWaitingForUserInput"); 
          }    }

 
	/**
	 * Renders the same content as for a successful request.
	 */
	public void transformForRequestInError(MarkupOutput body)
	{
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME,
	                            "transformForRequestInError",
	                            new Object[] { body });
	             
	       }
	       transformForRequestSuccessful(body);
	       
	       if (Log.logger.isLoggable(Level.FINE)) {
	      	  	Log.logger.exiting(CLASS_NAME, "transformForRequestInError"); 
	      }    }
	 
	 /**
	  * Returns the description of the bean.
	  * @return the description of the bean.
	  */
	 public String getDescription() {
	        if (Log.logger.isLoggable(Level.FINE)) {
        		Log.logger.entering(CLASS_NAME,
                                    "getDescription");
		    }

        String descriptor = "This is the Transform that makes a yahoo path view of Folder Bean.";
		
		if (Log.logger.isLoggable(Level.FINE)) {
	      	  	Log.logger.exiting(CLASS_NAME, 
                                                                    "getDescription", 
								    descriptor);
		}
		
		return  descriptor;
	}
 
	/**
	 * Transforms the content of the object bean.
	 */

	public void transformForRequestSuccessful(MarkupOutput body)
    {
	    if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "transformForRequestSuccessful",
                                new Object[] { body });
        }    

		Tag divPath;
		try {
		
			// The fallback div is rendered only when renderLayout reports that it did not produce
			// the output itself.
			if (renderLayout(body) == false) {
				divPath = getTagsFactory().newDivTag();
				divPath.setCssClass(_cssPrefix + "path");
				renderContent(divPath.getContent());
				divPath.render(body);
				
				Tag spacerTag = getTagsFactory().newDivTag();
				spacerTag.setCssClass(_cssPrefix + "mstrSpacer");
				spacerTag.render(body);
			}
		}
		catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "Could not execute transform properly: " + e.getMessage());
			Tag spacerTag = getTagsFactory().newDivTag();
			spacerTag.setCssClass(_cssPrefix + "mstrSpacer");
			spacerTag.render(body); //Render this tag just to be sure MSTR is still consistant with DIV tags.
		}

		if (Log.logger.isLoggable(Level.FINE)) {
      	  	Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful"); 
      }    	 
	}

	public void renderContent(MarkupOutput separateOutput) {
		// The order of these calls fixes the order of the output: title, home, desktop, ancestors,
		// line break, image, and then the current item. The current item is always rendered.
		if (checkLevel(LEVEL_TITLE)) renderTitle(separateOutput);
		if (checkLevel(LEVEL_HOME_LINK)) renderLinkForHome(separateOutput);
		if (checkLevel(LEVEL_DESKTOP_LINK)) renderLinkForDesktop(separateOutput);
		if (checkLevel(LEVEL_ANCESTORS_PATH)) renderAncestors(separateOutput);
		if (checkLevel(LEVEL_LINE_BEFORE_LAST)) renderNewLine(separateOutput);
		if (checkLevel(LEVEL_OPEN_FOLDER_IMAGE)) { renderOpenFolderImage(separateOutput); }
		renderCurrentItem(separateOutput);
	}
    
    public void renderTitle(MarkupOutput separateOutput) {
    	separateOutput.append(getDescriptor(51));
    	separateOutput.append(" ");
    }
    	
	public void renderLinkForHome(MarkupOutput separateOutput) {
		renderSimpleLink(separateOutput, getOpenDesktopEvent(), getDescriptor(1), cssUnselectedItemNameCache, _showLink);
	}
	
    public void renderLinkForDesktop(MarkupOutput separateOutput) {
        WebEvent desktopEvent = getOpenDesktopEvent();
        WebSessionInfo sessionInfo;
        sessionInfo = getObjectBean().getSessionInfo();
        // Without an Intelligence Server session, the hidden folder placeholder is used as the desktop label
        String desktopName = _hiddenFolderCharacters;
        // The project alias is used only for session type 1, where the session info is cast to
        // WebIServerSession. Any other type keeps the placeholder as the label.
        if (sessionInfo != null && sessionInfo.getSessionType() == 1) {
            desktopName = HTTPHelper.getProjectAlias((WebIServerSession) sessionInfo);
        }
        renderSimpleLink(separateOutput, desktopEvent, desktopName, cssUnselectedItemNameCache, _showLink);
    }

    /**
     * This returns the folder just above the object and caches it in _ancestorFolder. It returns
     * null, and caches nothing, when the object is itself a special folder.
     */
    public WebFolder getAncestorFolder() {
        WebFolder retObject = _ancestorFolder;
        if (retObject == null) {
            // Check if the current folder is a special folder.
            String specialFolderName = null;
            try {
                boolean useAncestorFolder = true;
                if (getObjectBean() instanceof FolderBean) {
                    specialFolderName = getSpecialFolderName(((FolderBean) getObjectBean()).getFolderObject());
                    if (specialFolderName != null) useAncestorFolder = false;
                }
                if (useAncestorFolder) {
                    // If we are using parent ancestors, then we should use the parent folder itself
                    if (useParentAncestors()) {
                        FolderBean fb = getParentFolderBean();
                        if (fb != null) retObject = fb.getFolderObject();
                    } else {
                        SimpleList ancestors = getAncestors();
                        if (ancestors != null && ancestors.size() > 0)
                            retObject = (WebFolder)ancestors.item(ancestors.size()-1);                        
                    }
                    _ancestorFolder = retObject;
                }
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAncestorFolder", e.getMessage());
            }
        }
        return retObject;
    }
    
    /**
     * Renders the whole path for the objects.  This is a combination of the renderFolder
     * and renderSimpleLink methods.
     */
    @Deprecated
    public void renderAncestors(MarkupOutput separateOutput) { 
        // Check if the current folder is a special folder.
        String specialFolderName = null;
        try {
            if (getObjectBean() instanceof FolderBean) {
                specialFolderName = getSpecialFolderName(((FolderBean) getObjectBean()).getFolderObject());
            }
            if (specialFolderName == null) {
	            SimpleList ancestors = getAncestors();

                if (ancestors != null) {
                    // Check if we need to start from the Parent Bean in case this is a report bean
                    if (useParentAncestors()) {
                        // For reports, getAncestors has already appended the parent folder.
                        // Passing size() as the index, one past the last element, makes the parent
                        // render first and then recurse through the whole list.
                        renderFolder(separateOutput, getParentFolderBean().getFolderObject(), ancestors, ancestors.size(), _showLink);
                    } else if (ancestors.size() > 0) {                        
                        // For other beans, the last ancestor is passed both as the folder and at
                        // its own index, so it is rendered once and then recursion continues up
                        // the list.
                        renderFolder(separateOutput, (WebFolder)ancestors.item(ancestors.size() - 1), ancestors, ancestors.size() - 1, _showLink);
                    }
                }
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING,CLASS_NAME, "renderAncestors", "EXCEPTION" ,e);
        }
    }
	
	public void renderCurrentItem(MarkupOutput separateOutput) {
		try {
            WebEvent eventForSelfItem = null;
            String selfItemName = null;
			if (getObjectBean() instanceof FolderBean) {
				// Check for any special folder that should use a different title.
                WebFolder selfFolderObj = ((FolderBean) getObjectBean()).getFolderObject();
                selfItemName = getSpecialFolderName(selfFolderObj);
				// Only folder beans get a link on the current item, and only when LEVEL_ITEM_LINK
				// is set. Other bean types always render the name as plain text.
				if (checkLevel(LEVEL_ITEM_LINK)) eventForSelfItem = getBrowseFolderEvent(selfFolderObj);
			}
			if (selfItemName == null) {
                selfItemName = getObjectBean().getObjectName();
			}
			
			Tag divItemName = getTagsFactory().newSpanTag();	
			divItemName.setCssClass(_cssPrefix + "last");
			renderSimpleLink(divItemName.getContent(), eventForSelfItem, selfItemName, cssItemNameCache, _showLink);		
			divItemName.render(separateOutput);
		} catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME,"renderCurrentItem", "EXCEPTION", e );
		}	
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeImages()
	 */
	public void initializeImages() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,
                                "initializeImages");
        }
        super.initializeImages();
        _imgOpenFolder = getResourcesFolder("Image") + (String) openFolderImage.getValue();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "initializeImages");
        }
	}
	
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeCss()
     */
    public void initializeCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.entering(CLASS_NAME,
	                            "initializeCss");
        }
        super.initializeCss();
		cssItemNameCache = " CLASS=\"" + _cssPrefix + "item-name\" ";
		cssUnselectedItemNameCache = " CLASS=\"" + _cssPrefix + "regular-item-name\" ";
        if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.exiting(CLASS_NAME,
	                           "initializeCss");
        }
    }
    
    
	private FolderBean _fb = null;
	protected String _objectName = "";

	protected WebEvent _event = null;
    private WebComponent _eventSource = null;	

	/**
	 * @return the FolderBean associated with the parent of this object,
     * or null if it could not be retrieved.
	 */
	public FolderBean getParentFolderBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
	        Log.logger.entering(CLASS_NAME,
	                            "getParentFolderBean");
        }
		if (_fb == null) {
			try {
                ObjectBean objectSelfBean = getObjectBean();
                // The parent folder bean is created once, named after this bean with "_fb"
                // appended, and cached. A null result or an exception leaves _fb null, so the next
                // call tries again.
                _fb = objectSelfBean.getParentFolderBean(objectSelfBean.getName() + "_fb");
                if (_fb != null) {
                    // Attach the new FolderBean to this bean's hierarchy.
                    _fb.setParent(objectSelfBean);
                    _fb.setBeanContext(objectSelfBean.getBeanContext());
                    
                    _fb.setOutputFormat(objectSelfBean.getOutputFormat());
                    // The new bean is attached to this bean's context, output format and a new
                    // event handler so that events built on it are processed in the same
                    // hierarchy.
                    _fb.setWebEventHandler(WebEventHandlerFactory.getInstance().newEventHandler(2));         
                    }
			} catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getParentFolderBean", "Couldn't retrieve parent folder bean for bean " + getObjectBean().getName(), e);
			}
		}
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                               "getParentFolderBean",
               					_fb);
    
        }

		return _fb;
	}
	
	
	private SimpleList _ancestors = null;

    /**
     * @return the ancestors for this object.  If the current object is a
     * report inside a folder, then this method returns the ancestors
     * of the parent folder followed by the parent folder itself.
     */
	public SimpleList getAncestors() {
        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,
                                "getAncestors");
		}
		
		if (_ancestors == null) {
			try {
                if (useParentAncestors()) {
                    // A null object info leaves _ancestors null, so the lookup is repeated on the
                    // next call. An exception is ignored, with the same effect.
                    if (getParentFolderBean().getObjectInfo() != null) {
                        _ancestors = getParentFolderBean().getObjectInfo().getAncestors();
                        // add the parent itself to the list 
                        _ancestors.add(getParentFolderBean().getFolderObject());
                    }
                } else if (getObjectBean().getObjectInfo() != null) {
                    _ancestors = getObjectBean().getObjectInfo().getAncestors();
                }
            } catch (WebBeanException e) {
            }
		}

        if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,
                               "getAncestors",
                               _ancestors);
		}

		return _ancestors;
	}
	

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.WebBeanTransform#getSupportedBeanType()
     */
    public Class getSupportedBeanType() {
        return ObjectBean.class;
    }
    
    /**
     * @return whether an item has already been rendered on the current path line.
     */
    public boolean getHasAncestors() {
        return _hasAncestors;
    }

    /**
     * Whether the current path has at least an ancestor or not.
     * @param hasAncestors
     */
    public void setHasAncestors(boolean hasAncestors) {
        this._hasAncestors = hasAncestors;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#generateAnchor(com.ralrerix.web.beans.WebEvent)
     */
    protected AnchorTag generateAnchor(WebEvent event) {
        AnchorTag anchorTag = super.generateAnchor(event);
        
        // Check if the link should be self contained, which means that we will use
        // the current bean to process the navigation
        if (isTrue(isSelfContained)) {
            // Self-contained links carry a different set of event elements than links routed
            // through the parent bean. Neither kind includes child state.
            anchorTag.setEventElements(880);
            anchorTag.setChildStateToInclude(0);
        } else {
            // Otherwise, we will be using the parent bean to process the navigation 
            anchorTag.setEventElements(368);
            anchorTag.setChildStateToInclude(0);
        }
        
        return anchorTag;
        
    }
    

    
    // HELPER METHODS
    protected WebEvent getOpenHomeEvent() {
        return getEventSource().getWebEvent(3001);
    }
    
    protected WebEvent getOpenDesktopEvent() {
        return getEventSource().getWebEvent(3010);
    }

    protected WebEvent getBrowseFolderEvent(WebFolder fObj) {
        WebEvent browseFolderEvent = getEventSource().getWebEvent(2001);
        if (browseFolderEvent != null) {
            // A special folder is browsed through its system parent folder ID. This uses
            // _sysParentFolder, which getSpecialFolderName has just set as a side effect of this
            // same check.
            if (getSpecialFolderName(fObj) != null) {
                browseFolderEvent.setArgumentValue(2023, String.valueOf(this._sysParentFolder));
            } else {
                browseFolderEvent.setArgumentValue(1001, fObj.getID());
                // If the object is a system object, then we need to add the system parent folder
                int sysFolderID = getSysFolderID();
                // A system folder ID of 0 means the object lives under none of the checked system
                // folders, so no extra argument is added.
                if (sysFolderID != 0) 
                    browseFolderEvent.setArgumentValue(2023, String.valueOf(sysFolderID));
            }
        }
        return browseFolderEvent;
    }
    
    protected int getSysFolderID() {
        int sysFolderID = 0;
        // The lookup runs at most once after initialization if a folder matches. If none matches,
        // _sysFolderID stays null and the check is repeated on every call, each time returning 0.
        if (_sysFolderID == null) {
            WebObjectInfo objectInfo = null;
            
            // Get the current object information from the ObjectBean
            try {
                objectInfo = getObjectBean().getObjectInfo();
            } catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getSysFolderID", "Cannot obtain object info object from object bean.", e);
            }

            // Get the system folder ID from the object Info object (if it exists)
            if (objectInfo != null) {
                try {
                    // Check which system folder the object lives under
                    if (objectInfo.isAncestorNamedFolder(7)) {
                        _sysFolderID = 7;
                    } else if (objectInfo.isAncestorNamedFolder(20)) {
                        _sysFolderID = 20;
                    } else if (objectInfo.isAncestorNamedFolder(16)) {
                        _sysFolderID = 16;
                    } else if (objectInfo.isAncestorNamedFolder(60)) {
                        _sysFolderID = 60;
                    }
                } catch (WebObjectsException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getSysFolderID", "Could not get System Folder ID from object.", e);
                }
            }
        }
        if (_sysFolderID != null) sysFolderID = _sysFolderID.intValue(); 
        return sysFolderID;
    }
    
    protected void renderFolder(MarkupOutput separateOutput, WebFolder sonFolder, SimpleList ancestors, int folderIndex, boolean showFolderLink) {
        try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASS_NAME, "renderFolder", new Object[] {separateOutput, ancestors, String.valueOf(folderIndex), String.valueOf(showFolderLink)});
			}

			//First check if, by user settings, we shouldn't go up to the next level.
			if (folderIndex < (checkLevel(LEVEL_DESKTOP_LINK) ? 1 : 0)) return;
	
			//If this is a special folder, then display the special name (instead of the original object name of the folder)
			WebFolder fObj = sonFolder;
			String currentFolderName = getSpecialFolderName(fObj);
			if (currentFolderName == null) {
				//Render Ancestors recursively, starting from the topmost one
				currentFolderName = ShortcutHelper.getEffectiveName(getAppContext(), fObj);
                // The recursion runs before this item is rendered, so the output goes from the
                // topmost ancestor down to the given folder. A special folder stops the recursion,
                // so nothing above it is shown.
                if (folderIndex > 0) renderFolder(separateOutput, (WebFolder)ancestors.item(folderIndex - 1), ancestors, folderIndex - 1, showFolderLink);
			}
			Tag item = null;
			
			//Check if it is hidden or not (by not having a normal name or because it is has a hidden flag property)
			if (fObj != null && (fObj.isHidden() || currentFolderName == null || currentFolderName.length() == 0)) {
				//1. It is a hidden folder.
				if (lastHiddenAncestor == folderIndex - 1) {
					//The previous folder was hidden as well, so skip display of placeholder chars
					lastHiddenAncestor = folderIndex;
					return;
				}
				item = getTagsFactory().newSpanTag();
				renderSimpleLink(item.getContent(), null, _hiddenFolderCharacters, cssUnselectedItemNameCache, false);
				// This records the index so that the next deeper hidden folder can be merged into
				// this placeholder.
				lastHiddenAncestor = folderIndex;
			} else {
				//2. It is a normal folder (it has a name)
				item = getTagsFactory().newSpanTag();
				// The "first" CSS class marks the leftmost visible item. That item is index 0 only
				// when no desktop link precedes it.
				if (folderIndex == 0 && checkLevel(LEVEL_DESKTOP_LINK) == false) {
					item.setCssClass(_cssPrefix + "first");
				}
				renderSimpleLink(item.getContent(), getBrowseFolderEvent(fObj), currentFolderName, cssUnselectedItemNameCache, showFolderLink);
			}
			
			item.render(separateOutput);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderFolder");
			}
		}
    }

    /** 
     * This function is used to render the path items.
     * @param separateOutput
     * @param event
     * @param itemName
     * @param cssSelector
     * @param showLink
     */
    protected void renderSimpleLink(MarkupOutput separateOutput,
    								WebEvent event, 
                                    String itemName, 
                                    String cssSelector, 
                                    boolean showLink) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
                                "renderSimpleLink",
                                new Object[] {separateOutput, event, itemName, cssSelector, String.valueOf(showLink)});
    	       
    	}
        // The divider is written before every item except the first one on the current line. The
        // flag also persists across lines until renderNewLine clears it.
        if (getHasAncestors()) {
            separateOutput.append(_divideCharacters);
        } else {
            setHasAncestors(true);
        }
        
        // Now, add the link if needed, and add the item name itself
        Tag anchorTag = null;
        MarkupOutput hrefBody = separateOutput;
        // With no event, or with linking turned off, the name is written as plain text straight
        // into the output. Otherwise it is written inside an anchor that is rendered afterwards.
        if (event != null && showLink) {
            anchorTag = generateAnchor(event);
            hrefBody = anchorTag.getContent();
        }
        
        // Write the HTML for the Item name
        hrefBody.append("<FONT ");
        hrefBody.append(cssSelector);
        hrefBody.append(" >");
        // The item name goes through appendHtml while the CSS selector is appended as-is. The
        // selector must therefore already be a well-formed attribute string, as built in
        // initializeCss.
        hrefBody.appendHtml(itemName);	    
        hrefBody.append("</FONT>");

        if (anchorTag != null) {
            anchorTag.render(separateOutput);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.exiting(CLASS_NAME, "renderSimpleLink");      
	    }
    }
    

	protected boolean checkLevel(int level) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "checkLevel", new Object[] {String.valueOf(level)});
		}
		
		// A level counts as enabled when its bit is set in the flag. With LEVEL_ALL (-1) every bit
		// is set, so every level passes; with 130 (128 + 2) only the ancestors path and the open
		// folder image are rendered.
		boolean retVal = ((_levelFlag & (level)) > 0);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(retVal));
		}
		
		return retVal;
	}
    
    /**
     * @return Returns the ObjectBean that is being transformed.
     */
    protected ObjectBean getObjectBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getObjectBean");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getObjectBean", _ob);
        }
        return _ob;
    }
    
    /**
     * @return Returns true if we should use the parent folder as our first ancestor 
     */
    protected boolean useParentAncestors() {
        return (getObjectBean() instanceof ReportBean && getParentFolderBean() != null);
    }


    
    /**
     * Renders a simple line separator.
     * @param separateOutput The MarkupOutput object for rendering the content.
     */
    public void renderNewLine(MarkupOutput separateOutput) {
        // A line break closes the current line with a trailing divider, then resets the flag so
        // the first item on the next line has no leading divider.
        if (getHasAncestors()) {
            separateOutput.append(_divideCharacters);
            setHasAncestors(false);
        }
        separateOutput.append("<BR />");
        ImageTag spacingImageTag = TagsFactory.getInstance().newImageTag();
        spacingImageTag.setSrc(_imgBlank);
        spacingImageTag.setWidth("1");
        spacingImageTag.setHeight("3");
        spacingImageTag.render(separateOutput);
        separateOutput.append("<BR />");
    }


    
    /**
     * Renders the image for the currently opened folder.
     * @param separateOutput The MarkupOutput object for rendering the icon.
     */
    public void renderOpenFolderImage(MarkupOutput separateOutput) {
        ImageTag imgTagFolderOpen = TagsFactory.getInstance().newImageTag();
        imgTagFolderOpen.setSrc(_imgOpenFolder);
        imgTagFolderOpen.setWidth("16");
        imgTagFolderOpen.setHeight("16");
        imgTagFolderOpen.render(separateOutput);
        separateOutput.append(" ");
    }    
    
    
    /**
     * Retrieves the object that will be used as the source for the event
     * for the symbolic links inside this Path Transform.
     * @return The object that will act as the source for the event.
     */
    private WebComponent getEventSource() {
        WebComponent retVal = _eventSource;
        if (retVal == null) {
            // The parent bean becomes the event source only when one exists and links are not
            // self-contained. The choice is cached for the life of the transform.
            if (getObjectBean().getParent() != null && !isTrue(isSelfContained)) {
                _eventSource = getObjectBean().getParent();
            } else {
                _eventSource = getObjectBean();
            }
            retVal = _eventSource;
        }
        return retVal;
    }

    private Integer _sysFolderID = null;
    
    private String getCustomSharedReportsFolderID() {
        String sharedReportsFolderID = null;
        AppContext context = getAppContext();
        if (context != null) {
            Preferences prefs = context.getPreferences();
            if (prefs != null) {
                sharedReportsFolderID = prefs.getValue("sharedReportsFolderID"); //$NON-NLS-1$
            }
        }
        return sharedReportsFolderID;
    }

    /**
     * Retrieves the name associated with a certain Folder that is considered special.
     * @param folderObject The folder that we need to check.
     * @return The special name for the folder, or
     *         null if no special name exists for the folder.
     */
    protected String getSpecialFolderName(WebFolder folderObject) {
        String specialFolderName = null;
        // Check first if this is the configured 'Shared Reports' folder
        String sharedReportsFolderID = getCustomSharedReportsFolderID();
        // The configured folder ID takes priority over every other check. When no ID is
        // configured, equalsIgnoreCase receives null and returns false.
        if (folderObject.getID().equalsIgnoreCase(sharedReportsFolderID)) {
            specialFolderName = getDescriptor(2);
            _sysParentFolder = 7;
            return specialFolderName;
        }
        try {
            if (folderObject.isNamedFolder(7)) {
                // Only use the special name if no other folder was configured in its place.
                boolean isSharedReports = true;
                // A configured ID that differs from this folder means the built-in folder loses
                // its special name and is shown like an ordinary folder.
                if (StringUtils.isEmpty(sharedReportsFolderID) == false && folderObject.getID().equals(sharedReportsFolderID) == false) {
                    specialFolderName = null;
                    isSharedReports = false;
                }
                if (isSharedReports) {
                    specialFolderName = getDescriptor(2);
                    _sysParentFolder = 7;
                }
            } else if (folderObject.isNamedFolder(16)) {
                specialFolderName = getDescriptor(5);
                _sysParentFolder = 16;
            } else if (folderObject.isNamedFolder(60) ||
                       folderObject.isNamedFolder(90)) {
                specialFolderName = getDescriptor(2918);
                _sysParentFolder = 60;
            } else if (folderObject.isNamedFolder(20)) {
                specialFolderName = getDescriptor(3);
                _sysParentFolder = 20;
            } else if (getObjectBean() != null && folderObject.isRoot()) {
                WebSessionInfo sessInfo = getObjectBean().getSessionInfo();
                WebIServerSession session = null;
                        
                if (sessInfo instanceof WebIServerSession)
                    session = (WebIServerSession) sessInfo;

                if (session != null) {                    
                    String projectAlias = HTTPHelper.getProjectAlias(session);
                    if (StringUtils.isNotEmpty(projectAlias)) {
                        // Use the project name as the name for the root folder.
                        specialFolderName = projectAlias;
                    }
                }
                _sysParentFolder = 39;
            }
        } catch (WebObjectsException e) {
            // Any failure while checking named folders makes the folder count as not special. A
            // _sysParentFolder value already set before the failure is left as it is.
            specialFolderName = null;
        }        
        return specialFolderName;
    }

}

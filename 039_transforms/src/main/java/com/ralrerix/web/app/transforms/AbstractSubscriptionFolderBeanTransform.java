package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.SubscriptionFolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * <p>This class contains utility methods used by the 
 * com.ralrerix.web.app.transforms.SubscriptionFolderBeanTransform 
 * class and its subclasses.</p>
* 
 * @see com.ralrerix.web.app.transforms.SubscriptionFolderBeanTransform
 */
public abstract class AbstractSubscriptionFolderBeanTransform extends AbstractAppTransform
{
    
    /**
	 * The class name used in log entries.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform"; //$NON-NLS-1$
    
    /**
     * SubscriptionFolderBean associated with the transform object.
     */
    protected SubscriptionFolderBean _sfb;
    private SimpleList _list;
    private JsonGenerator _boneProps = null;

    
  
    
    // defines how much detail to show in each subscription
    /**
     * Constant used to add the image of the item to the information
     * displayed for each subscription.
     */
    public static final int LEVEL_ICON = 0x1;
    /**
     * Constant used to add the name of the item to the information
     * displayed for each subscription.
     */
    public static final int LEVEL_NAME = 0x2;
    /**
     * Constant used to add the indicator of whether or not the
     * child item has been personalized to the information displayed
     * for each subscription.
     */
    public static final int LEVEL_PERSONALIZED = 0x4;
    /**
     * Constant used to add a checkbox allowing selection of the
     * item for deletion.
     */
    public static final int LEVEL_REMOVE = 0x10;
    /**
     * Constant used to add an edit link allowing the item to be
     * edited/run.
     */
    public static final int LEVEL_EDIT = 0x20;
    /**
     * Constant used to add a set of links allowing the user to 
     * re-order the subscriptions by manipulating the icons.
     */
    public static final int LEVEL_SORT_ICONS = 0x40;
    /**
     * Constant used to add the last run time of the item to the information
     * displayed for each subscription.
     */
    public static final int LEVEL_TIME = 0x80;
    /**
     * Constant used to add the owner of the subscription to the information
     * displayed for each subscription.
     */
    public static final int LEVEL_OWNER = 0x100;
    /**
     * Constant used to add the recipient of the subscription to the information
     * displayed for each subscription.
     */
    public static final int LEVEL_RECIPIENT = 0x200;
    /**
     * Constant used to add the name of the subscription to the information
     * displayed for each subscription.
     */
    public static final int LEVEL_SUBSCRIPTION_NAME = 0x400;
    
    /**
     * Constant used to add all of the items to the information
     * displayed for each subscription.
     * 
     * @see #LEVEL_ICON
     * @see #LEVEL_NAME
     * @see #LEVEL_PERSONALIZED
     * @see #LEVEL_REMOVE
     * @see #LEVEL_EDIT
     * @see #LEVEL_SORT_ICONS
     * @see #LEVEL_TIME
     * @see #LEVEL_OWNER
     * @see #LEVEL_RECIPIENT
     * @see #LEVEL_SUBSCRIPTION_NAME
     */
    public static final int LEVEL_ALL = 0xFFFF;
    
    
    // image files used in rendering
    /**
     * Constant for the name of the image formal parameter that indicates 
     * which image will be used to display the icon for the subscriptions 
     * that display a graph.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public final static String FP_IMG_GRAPH = "graphImage"; //$NON-NLS-1$    
    /**
     * Formal parameter that determines which image to use in the list for 
     * documents that have a grid.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public final static String FP_IMG_GRID = "gridImage"; //$NON-NLS-1$
    /**
     * Formal parameter that determines which image to use in the list for 
     * documents that have a datamart.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */    
    @Deprecated
    public final static String FP_IMG_DATAMART = "datamartImage"; //$NON-NLS-1$
    /**
     * Formal parameter that determines which image to use in the list for 
     * documents that have both a grid and a graph.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */    
    @Deprecated
    public final static String FP_IMG_GRID_GRAPH = "gridGraphImage"; //$NON-NLS-1$
    /**
     * Formal parameter that determines which image to use in the list for 
     * reports as documents.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */    
    @Deprecated
    public final static String FP_IMG_DOCUMENT = "documentImage"; //$NON-NLS-1$
    /**
     * Formal parameter that determines which image to use in the list for 
     * RWD.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */    
    @Deprecated
    public final static String FP_IMG_RW_DOCUMENT = "rwDocumentImage"; //$NON-NLS-1$
        

    /**
     * Formal parameter that determines which image to use for the ascending
     * sort button displayed next to the icon that does not currently have 
     * an ascending sort.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */        
    @Deprecated
    public final static String FP_IMG_SORT_ASC = "sortAscendingImage"; //$NON-NLS-1$
    /**
     * Formal parameter that determines which image to use for the descending
     * sort button displayed next to the icon that does not currently have 
     * a descending sort.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */        
    @Deprecated
    public final static String FP_IMG_SORT_DESC = "sortDescendingImage"; //$NON-NLS-1$

    /**
     * Formal parameter that determines which image to use for the ascending
     * sort button when that is the sort currently applied to this icon. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    public final static String FP_IMG_SORT_ASC_ACTIVE = "activeSortAscendingImage"; //$NON-NLS-1$
    /**
     * Formal parameter that determines which image to use for the descending
     * sort button when that is the sort currently applied to this icon. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    public final static String FP_IMG_SORT_DESC_ACTIVE = "activeSortDescendingImage"; //$NON-NLS-1$

    /**
     * Formal parameter that specifies which levels to show in the 
     * display.
     * 
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_ICON
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_NAME
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_PERSONALIZED
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_REMOVE
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_EDIT
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_SORT_ICONS
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_TIME
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_OWNER
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_RECIPIENT
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_SUBSCRIPTION_NAME
     * @see com.ralrerix.web.app.transforms.AbstractSubscriptionFolderBeanTransform#LEVEL_ALL
     */
    public final static String FP_LEVEL_FLAG = "levelFlag"; //$NON-NLS-1$

    /**
	 * Formal parameter that specifies the maximum number of items displayed in the 
	 * list.  Use -1 to show all.
     */
    public final static String FP_MAX_ITEMS_COUNT = "maxItemCount"; //$NON-NLS-1$

    /**
	 * Formal parameter that specifies the delivery mode items displayed in the 
	 * list. 
     */
    public final static String FP_DELIVERY_MODE = "deliveryMode"; //$NON-NLS-1$
    
    
    /*
     * formal parameters
     */
    
    /**
     * Name of the image used to indicate a graph subscription. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter graphImage = addFormalParameter(FP_IMG_GRAPH, 1, "graph.gif",  //$NON-NLS-1$
                                         "Name of the image used to indicate a graph subscription." ); //$NON-NLS-1$
    /**
     * Name of the image that will be used to display graph subscriptions.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgGraph;
    
    /**
     * Name of the image used to indicate a grid subscription. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter gridImage = addFormalParameter(FP_IMG_GRID, 1, "report2.gif",  //$NON-NLS-1$
                                         "Name of the image used to indicate a grid subscription." ); //$NON-NLS-1$
    /**
     * Name of the image that will be used to display grid subscriptions.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgGrid;
    
    /**
     * Name of the image used to indicate a datamart subscription. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter datamartImage = addFormalParameter(FP_IMG_DATAMART, 1, "datamart.gif",  //$NON-NLS-1$
                                         "Name of the image used to indicate a datamart subscription." ); //$NON-NLS-1$
    /**
     * Name of the image that will be used to display datamart subscriptions.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgDatamart;

    /**
     * Name of the image used to indicate a grid-graph subscription. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter gridGraphImage = addFormalParameter(FP_IMG_GRID_GRAPH, 1, "gridGraphIconForHelp.gif",  //$NON-NLS-1$
                                         "Name of the image used to indicate a grid-graph subscription." ); //$NON-NLS-1$
    /**
     * Name of the image that will be used to display grid-graph subscriptions.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgGridGraph;
    
    /**
     * Name of the image used to indicate a document subscription. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter documentImage = addFormalParameter(FP_IMG_DOCUMENT, 1, "document.gif",  //$NON-NLS-1$
                                         "Name of the image used to indicate a document subscription." ); //$NON-NLS-1$
    /**
     * Name of the image that will be used to display report as a document subscriptions.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgDocument;
    
    /**
     * Name of the image used to indicate a report writing document subscription. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter rwDocumentImage = addFormalParameter(FP_IMG_RW_DOCUMENT, 1, "rwdocument.gif",  //$NON-NLS-1$
                                         "Name of the image used to indicate a report writing document subscription." ); //$NON-NLS-1$
    /**
     * Name of the image that will be used to display report writing as a document subscriptions.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgRwDocument;    

    /**
     * Name of the image used to allow the user to perform an ascending sort. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter sortAscendingImage = addFormalParameter(FP_IMG_SORT_ASC, 1, "sort_row.gif",  //$NON-NLS-1$
                                           "Name of the image used to allow the user to perform an ascending sort." ); //$NON-NLS-1$
    /**
     * Name of the image that will used to perform an ascending sort.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgSortAscending;

    /**
     * Name of the image used to allow the user to perform a descending sort. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter sortDescendingImage = addFormalParameter(FP_IMG_SORT_DESC, 1, "sort.gif", //$NON-NLS-1$
                                            "Name of the image used to allow the user to perform a descending sort." ); //$NON-NLS-1$
    /**
     * Name of the image that will used to perform a descending sort.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgSortDescending;
    
    /**
     * Name of the image used to indicate that the current column is sorted 
     * in the ascending order. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter activeSortAscendingImage = addFormalParameter(FP_IMG_SORT_ASC_ACTIVE, 1, "sort_asc.gif",  //$NON-NLS-1$
                                            "Name of the image used to indicate that the current column is sorted in the ascending order." ); //$NON-NLS-1$
    /**
     * Name of the image that will used to display the ascending sort is active.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgActiveSortAscending;
    
    /**
     * Name of the image used to indicate that the current column is sorted 
     * in the descending order. 
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */
    @Deprecated
    public FormalParameter activeSortDescendingImage = addFormalParameter(FP_IMG_SORT_DESC_ACTIVE, 1, "sort_desc.gif",  //$NON-NLS-1$
                                            "Name of the image used to indicate that the current column is sorted in the descending order." ); //$NON-NLS-1$
    /**
     * Name of the image that will used to display the descending sort is active.
     * 
     * @deprecated We no longer use these images. Instead, we use 
     * transforms from the com.ralrerix.web.app.transforms.xhtml 
     * package where we render images with CSS classes.
     */            
    @Deprecated
    protected String _imgActiveSortDescending;
    

    /**
     * Specifies what information is displayed for each subscription. 
     */
    public FormalParameter levelFlag = addFormalParameter(FP_LEVEL_FLAG, 2, LEVEL_ALL, 
                                          "Specifies what information is displayed for each subscription." ); //$NON-NLS-1$
    /**
     * Cached value of the levelFlag parameter.
     */
    protected int _levelFlag;
    
    /**
     * Indicates how many subscriptions will be displayed in the list. A negative 
     * value will display all. 
     */
    public FormalParameter maxItemCount = addFormalParameter(FP_MAX_ITEMS_COUNT, 2, 
    		Integer.valueOf(-1), "Indicates how many subscriptions will be displayed in the list. A negative value will display all." ); //$NON-NLS-1$
    /**
     * Cached value of the maxItemCount parameter.
     */
    protected int _maxItemCount;
    
    /**
     * Indicates which subscriptions will be displayed 
     */
    public FormalParameter deliveryMode = addFormalParameter(FP_DELIVERY_MODE, 2, 28671, "Indicates which subscriptions will be displayed" ); //$NON-NLS-1$
    /**
     * Cached value of the deliveryMode parameter.
     */
    protected int _deliveryMode;
    
    
    
    /**
     * Default constructor, performs these tasks:
     * <p>Calls the super constructor for the transform.</p>
     */
    public AbstractSubscriptionFolderBeanTransform()
    {
        super();
        
        // the image formal parameters are marked as deprecated
        setDeprecated(graphImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated(gridImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated(datamartImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated(gridGraphImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated(documentImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated(rwDocumentImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated( sortAscendingImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated( sortDescendingImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated( activeSortAscendingImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        setDeprecated( activeSortDescendingImage, "We no longer use these images. Instead we use transforms from the com.ralrerix.web.app.transforms.xhtml package where we render images with CSS classes"); //$NON-NLS-1$
        
        // Only the level, count and delivery mode parameters are annotated as usable.
        setAnnotation( levelFlag, FormalParameterAnnotation.USABLE);
        setAnnotation( maxItemCount, FormalParameterAnnotation.USABLE);
        setAnnotation( deliveryMode, FormalParameterAnnotation.USABLE);
    }

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
	 */
	@Override
	public void initializeTransform(Transformable transformMe)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[] { transformMe }); //$NON-NLS-1$
		}

	    // do our base behavior first.
	    super.initializeTransform(transformMe);
	    
	    // load the local variables from the formal parameters
	    _levelFlag = ((Integer)levelFlag.getValue()).intValue();
	    // The intValue casts assume the Integer values that the parameter defaults declare. A
	    // value of any other type throws ClassCastException.
	    _maxItemCount = ((Integer)maxItemCount.getValue()).intValue();
	    // The default 28671 is used as a mask of delivery modes passed to the bean as is.
	    _deliveryMode = ((Integer)deliveryMode.getValue()).intValue();

	    // we also have some other variables that we cache
	    try
	    {
		    // A bean of another type throws ClassCastException, which this handler does not catch.
		    // Only WebBeanException is logged here.
		    _sfb = (SubscriptionFolderBean)transformMe;	        
		    // If loading fails, _list stays as it was (null on first use), and isEmpty then treats
		    // the folder as having no subscriptions.
		    _list = _sfb.getComponentsByDeliveryMode(_deliveryMode);	        
	    }
	    catch(WebBeanException wbe)
	    {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform", //$NON-NLS-1$
							wbe.getLocalizedMessage(), wbe);
	    }
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

    /* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeImages()
	 */
	@Override
	public void initializeImages()
    {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "initializeImages"); //$NON-NLS-1$
		}
        super.initializeImages();
        
        // load the names of the images
        String imagesFolder = getResourcesFolder("Image"); //$NON-NLS-1$
        // Every image path is the resources folder joined to the parameter value with no separator
        // added, so the folder value must end with its own separator.
        _imgBlank = imagesFolder + "1ptrans.gif"; //$NON-NLS-1$
        _imgGraph = imagesFolder + graphImage.getValue(); 
        _imgGrid = imagesFolder + gridImage.getValue(); 
        _imgDatamart = imagesFolder + datamartImage.getValue(); 
        _imgGridGraph = imagesFolder + gridGraphImage.getValue(); 
        _imgDocument = imagesFolder + documentImage.getValue();
        _imgRwDocument = imagesFolder + rwDocumentImage.getValue();

        _imgSortAscending = imagesFolder + sortAscendingImage.getValue();
        _imgSortDescending = imagesFolder + sortDescendingImage.getValue();
        _imgActiveSortAscending = imagesFolder + activeSortAscendingImage.getValue();
        _imgActiveSortDescending = imagesFolder + activeSortDescendingImage.getValue();
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "initializeImages"); //$NON-NLS-1$
		}
    }
    
    
    
    
    
    
    
    
    
    /**
     * Determines whether or not there are any child objects within the 
     * Subscription Folder.  
     * 
     * @return True if there are no subscriptions, false if there are any.
     */
    protected boolean isEmpty()
    {
     // A null list, such as one left after a failed load, is treated the same as an empty one.
     return ((_list == null) || (_list.size() == 0));
    }
    
    
    // primary rendering methods
    /* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput markupOutput)
    {  
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] { markupOutput }); //$NON-NLS-1$
		}
		// render the header and footer if necessary, etc.
		// if layout is disabled then the body is rendered directly
		if (!renderLayout(markupOutput)) {
			// The body renders either the empty message or the list, depending on _list.
			transformForRequestSuccessfulBody(markupOutput);
		}
        // in all cases, register the bone
        
        renderRegisterBone(markupOutput);
        
        // Bone registration runs in both branches, so client-side wiring happens even for an empty
        // list.
        if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful"); //$NON-NLS-1$
		}
    }

    /**
     * @param info WebObjectInfo whose tooltip you desire.
     * @return tooltip of info object; empty string for other object types.
     */ 
    protected String getImageTooltip(WebObjectInfo info) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getImageTooltip", info); //$NON-NLS-1$
		}
        String result = ""; //$NON-NLS-1$
        // Only type codes 3 and 55 get their own descriptor text, and every other type yields an
        // empty tooltip. A null info throws NullPointerException.
        switch (info.getType()) {
            case 3:
                result = getDescriptor(2560);
                break;
            // Shortcuts recurse on their target. A target that is null throws
            // NullPointerException, and a chain of shortcuts recurses once per link.
            case 18:
                // shortcut: use the tooltip of its target
                result = getImageTooltip(((WebShortcut)info).getTarget());
                break;
            case 55:
                result = getDescriptor(2562);
                break;
            default:
                break;    
        }
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getImageTooltip", result); //$NON-NLS-1$
		}
        return result;
    }
    
    /**
     * <p>Displays a message indicating that there are no subscriptions.
     * If a generic message from Messages.properties 
     * "No subscriptions available" is desired, then pass in:
     * <code>getDescriptor( DialogConstants.DESC_NO_SUBSCRIPTIONS_AVAILABLE )</code>
     * 
     * @param markupOutput who gets the text
     */
    public abstract void renderEmptyList( MarkupOutput markupOutput);

    /**
     * Displays the list of subscriptions to the user.
     * @param markupOutput is the markup stream we write to.
     * @param objects - the list of subscriptions
     */
    public abstract void renderList( MarkupOutput markupOutput, SimpleList objects);
    
    
    
    // helper methods to accelerate parsing
    /**
     * Determines whether a particular flag is set in the initial formal parameters.
     * 
     * @param flag The flag we want to check is set.
     * @return True if the flag is set, false otherwise.
     */
    protected boolean checkLevel ( int flag)
    {     
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "checkLevel", new Object[] { String.valueOf(flag) }); //$NON-NLS-1$
		}
        // This tests for any overlap with the mask, not all bits. With the default 0xFFFF, every
        // single-bit flag passes. Because the test is "> 0", a mask with the sign bit set still
        // passes when it shares another bit.
        boolean result = (_levelFlag & flag) > 0;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(result)); //$NON-NLS-1$
		}
        return result;
    }
    
    
    /**
     * Actually iterates thru the various possible levels and counts how many
     * fields will be displayed.
     * 
     * @return The total number of fields that will be displayed in the level of
     * detail.
     */
    protected int getFieldCount()
    {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getFieldCount"); //$NON-NLS-1$
		}
        // Only seven levels are counted. Owner, recipient and subscription name do not add to the
        // total, so the default 0xFFFF gives 7.
        int totalFields = 0;
        
        if ( checkLevel(LEVEL_ICON) )
        {
            totalFields++;
        }
        if ( checkLevel( LEVEL_NAME ) )
        {
            totalFields++;
        }
        if ( checkLevel( LEVEL_TIME ) )
        {
            totalFields++;
        }
        if ( checkLevel( LEVEL_PERSONALIZED ) )
        {
            totalFields++;
        }
        if ( checkLevel(LEVEL_REMOVE) )
        {
            totalFields++;
        }
        if ( checkLevel( LEVEL_EDIT ) )
        {
            totalFields++;
        }
        if ( checkLevel(LEVEL_SORT_ICONS) )
        {
            totalFields++;
        }
        
        
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getFieldCount", String.valueOf(totalFields)); //$NON-NLS-1$
		}
        return totalFields;
    }
    
    
    /**
     * @param markupOutput is the markup stream to write to
     * @param name of the image to show
     * @param alt attribute (Popup text)
     */
    public void renderImage ( MarkupOutput markupOutput, String name, String alt )
    {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderImage", new Object[] { markupOutput, name, alt }); //$NON-NLS-1$
		}
        // The comparison ignores case and matches the full path built in initializeImages, so a
        // bare file name falls through to the superclass. A null name throws NullPointerException.
        if ( name.equalsIgnoreCase ( _imgGraph ) || name.equalsIgnoreCase( _imgGrid ) || 
                name.equalsIgnoreCase( _imgGridGraph ) || name.equalsIgnoreCase( _imgDocument )
                || name.equalsIgnoreCase( _imgDatamart ) || name.equalsIgnoreCase( _imgRwDocument ))
        {
            ImageTag imageTag = getTagsFactory().newImageTag();
            imageTag.setSrc(name);
            // Object-type icons are drawn at 16 by 16 and sort icons at 17 by 8. Other names go to
            // the superclass without alt text.
            imageTag.setWidth("16"); //$NON-NLS-1$
            imageTag.setHeight("16"); //$NON-NLS-1$
            imageTag.setAlt(alt);
            imageTag.render(markupOutput);
        }
        else if (   name.equalsIgnoreCase( _imgSortAscending ) || name.equalsIgnoreCase( _imgSortDescending ) ||
                    name.equalsIgnoreCase( _imgActiveSortAscending ) || name.equalsIgnoreCase( _imgActiveSortDescending ) )
        {
            ImageTag imageTag = getTagsFactory().newImageTag();
            imageTag.setSrc(name);
            imageTag.setWidth("17"); //$NON-NLS-1$
            imageTag.setHeight("8"); //$NON-NLS-1$
            imageTag.setAlt(alt);
            imageTag.render(markupOutput);               
        }
        else
        {
        	// This branch delegates to the two-argument superclass method, which this class
        	// overrides. It therefore dispatches back to the overload below, which calls this
        	// method again with an empty alt.
        	super.renderImage(markupOutput, name);
        }
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderImage"); //$NON-NLS-1$
		}
    }
    
    /**
     * @param markupOutput is the markup stream to write to
     * @param name of the image to show (empty tooltip)
     */
    @Override
    public void renderImage ( MarkupOutput markupOutput, String name )
    {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderImage", new Object[] { markupOutput, name }); //$NON-NLS-1$
		}
        // Delegates with an empty alt so there is a single rendering path.
        renderImage ( markupOutput, name, "" ); //$NON-NLS-1$
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderImage"); //$NON-NLS-1$
		}
    }

    /**
     * Renders a simple span opening tag
     *
     * @param tagOutput output for the tag
     * @param hoverClass text appended inside the opening tag
     */
    void renderSpanStart(MarkupOutput tagOutput, 
                         String hoverClass)
    {
        tagOutput.append("<SPAN"); //$NON-NLS-1$
        // The text is appended raw inside the tag. It needs its own leading space and attribute
        // quoting, for example " class=\"x\"" gives <SPAN class="x">.
        tagOutput.append(hoverClass);
        tagOutput.append(">"); //$NON-NLS-1$
    }
    
    /**
     * Renders a simple span closing tag
     *
     * @param tagOutput output for the tag
     */
    void renderSpanEnd(MarkupOutput tagOutput, 
                         String layout)
    {
        // The layout argument has no effect on output.
        tagOutput.append("</SPAN>"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#renderFooter(com.ralrerix.web.beans.MarkupOutput)
     */
    public void renderFooter(MarkupOutput markupOutput) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFooter", markupOutput); //$NON-NLS-1$
		}

    	// Render the footer div
    	Tag mstrListViewFooter = getTagsFactory().newDivTag();
    	// The footer is an empty div whose class carries the current CSS prefix.
    	mstrListViewFooter.setCssClass(_cssPrefix + "mstrListViewFooter"); //$NON-NLS-1$
		mstrListViewFooter.render(markupOutput);
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "renderFooter"); //$NON-NLS-1$
		}
	}

   

    // higher level rendering methods
    
   
    /**
     * Renders a single column sort link in the header.
     * 
     * @param markupOutput is the markup stream we write to.
     * @param field indicates which field the link allows sorting for.
     */
    protected void renderSort( MarkupOutput markupOutput, int field )
    {
        // we don't show sort links if there is only one item in the list
        if (_list.size() > 1) {        
	        // Assumes _list is non-null from an earlier load. A null list throws
	        // NullPointerException on the size check above. When the bean returns no event,
	        // nothing is rendered.
	        WebEvent webEvent = getSubscriptionFolderBean().getWebEvent(128002);

	        if (webEvent != null) {
	            // set the field
	            webEvent.setArgumentValue(128003,
	                    	                String.valueOf(field));
	
	            // set the delivery mode
	            webEvent.setArgumentValue(128009, String.valueOf(_deliveryMode));
	            
	            // check if the current sorted column is this
	            String image = "";
	            // An unsorted column keeps the plain ascending icon class. The "Selected" variants
	            // mark the active sort column.
	            String iconClass = "mstrIcon-btnSortAsc";
	            // The link toggles direction only for the column currently sorted. If ascending,
	            // it requests "0" (descending); if descending, it requests "1". Any other column
	            // always requests ascending "1".
	            if (_sfb.getSortField(_deliveryMode) == field) {
	                // check if inverted
	                if (_sfb.isSortAscending(_deliveryMode)) {
	                    // then invert the sort order
	                    webEvent.setArgumentValue(128004,
	                                String.valueOf("0")); //$NON-NLS-1$
	                    iconClass = "mstrIcon-btnSortAscSelected";
	            		image = getDescriptor(192);
	                }
	                else {
	                    // switch back to ascending
	                    webEvent.setArgumentValue(128004,
	                                                String.valueOf("1")); //$NON-NLS-1$
	                    iconClass = "mstrIcon-btnSortDscSelected";
	                    image = getDescriptor(191);
	                }
	            }
	            else {
	                // not sorted on this field yet: sort ascending
	                webEvent.setArgumentValue(128004,
	                                String.valueOf("1")); //$NON-NLS-1$
	                image = getDescriptor(191);
	            }
	
	            // The base "mstrIcon-btn" class is prepended in every case, so the final class
	            // becomes, for example, "mstrIcon-btn mstrIcon-btnSortAsc" after the CSS prefix.
	            iconClass = "mstrIcon-btn " + iconClass;
	            // the <a> tag goes around the img
	            Tag aTag = generateAnchor(webEvent);
	            ImageTag imageTag = getTagsFactory().newImageTag();
	            // A transparent blank image is used as the source, and the visible icon comes from
	            // the CSS class.
	            imageTag.setSrc(_imgBlank);
	            imageTag.setCssClass(_cssPrefix + iconClass);
	            imageTag.setAttribute("alt", image); //$NON-NLS-1$
	            // In DHTML mode the anchor is not rendered. The image carries the field in a "fld"
	            // attribute for client code, while other modes wrap the image in the event link
	            // and add a title.
	            if(isDhtml()) {
	            	imageTag.setAttribute("fld", String.valueOf(field)); //$NON-NLS-1$
	            	imageTag.render(markupOutput);
	            } else {
	            	imageTag.setAttribute("title", image); //$NON-NLS-1$
	            	aTag.addChild(imageTag);
	            	aTag.render(markupOutput);
	            }
	            
	            
	        }
        }
    }
    
    /**
     * Simple check to determine whether an item has some kind of non-blank
     * name that can be displayed.
     * 
     * @param childInfo The childInfo whose name we wish to query.
     * @return True if a non-blank name is available, false otherwise.
     */
    protected boolean isDisplayInfoAvailable ( WebObjectInfo childInfo )
    {
        // Names made only of whitespace count as unavailable, and getName is called twice.
        return ( childInfo != null && childInfo.getName() != null
              && childInfo.getName().trim().length() > 0 );
    }
    
    /**
     * Retrieves the enclosing bean for the current transform.
     * @return The bean this transform is rendering.
     */
    public SubscriptionFolderBean getSubscriptionFolderBean()
    {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getSubscriptionFolderBean"); //$NON-NLS-1$
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getSubscriptionFolderBean", String.valueOf(_sfb)); //$NON-NLS-1$
		}
        return _sfb;
    }

    /**
     * @param name
     * @return Preferences value stored on Application level by given name
     */ 
    @Override
    public String getPreferenceValue(String name) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "getPreferenceValue"); //$NON-NLS-1$
		}
        String result = ""; //$NON-NLS-1$
        // The instanceof test already excludes null, so the null check on context never fails. The
        // result stays empty unless an AppContext with preferences is present, and it may be null
        // if the preference itself returns null.
        if (_sfb.getBeanContext() instanceof AppContext) {
            AppContext context = (AppContext)_sfb.getBeanContext();
            if (context != null) {
                Preferences preferences = context.getPreferences();
                if (preferences != null)
                    result = preferences.getValue(name);
            }
        }
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME, "getPreferenceValue", String.valueOf(result)); //$NON-NLS-1$
		}
        return result;
    }
    
    /*
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#getSupportedBeanType()
     */
    @Override
    public Class getSupportedBeanType() {
        return SubscriptionFolderBean.class;
    }
    
    /**
     * <p>This method renders the table. It is called initially passing in as an
     * argument the <code>deliveryMode</code> parameter set when initializing the transform.
     * In DHTML mode the bone properties of the table are stored in JSON under the
     * <code>deliveryMode</code> value.</p>
     * 
     * @param markupOutput The markup stream we write to.
     * @param deliveryMode the delivery mode which determines which subscriptions to display.
     */
    public void renderSubscriptionsByDeliveryMode(MarkupOutput markupOutput, int deliveryMode) {
        // The mode passed in replaces the cached parameter value for the rest of this transform's
        // life. Sort links rendered afterwards carry this mode.
        _deliveryMode = deliveryMode;
        try {
            // The list must be reloaded before rendering the body, because isEmpty and renderList
            // both read _list.
            _list = _sfb.getComponentsByDeliveryMode(_deliveryMode);
            transformForRequestSuccessfulBody(markupOutput);
            // Bone properties are produced only in DHTML mode, and only after the body, so they
            // describe the same list that was rendered.
            if(isDhtml()) {
            	JsonGenerator bonePropsPerSource;
            	bonePropsPerSource = generateBoneProperties(_list);
            	if (bonePropsPerSource != null) {
            		// Entries are keyed by the decimal delivery mode, so a repeated mode
            		// overwrites its earlier entry.
            		getJSGenerator().setProperty(String.valueOf(deliveryMode), bonePropsPerSource);
                }
            }
        } catch(WebBeanException wbe) {
            // Display error message.             
            displayError(markupOutput, CLASS_NAME, "renderSetDeliveryMode", wbe); //$NON-NLS-1$
        }
    }
    
    /**
     * Renders the table of subscriptions based on the list.
     *  
     * @param markupOutput
     */
    private void transformForRequestSuccessfulBody(MarkupOutput markupOutput) {
        if (isEmpty()) {
            renderEmptyList(markupOutput);
        }
        else {
        	renderList(markupOutput, _list);
        }
    }
    
    protected JsonGenerator getJSGenerator() {
    	// The generator is created lazily on first use and then reused, so all delivery modes
    	// share one JSON object.
    	if (this._boneProps == null) {
    		// delay the creation of the JSGenerator object until it is needed
    		this._boneProps = new JsonGenerator();
    	}
        
        return this._boneProps;
    }

    /**
     * Generates the bone properties per row on the table widget
     * 
     * @param list
     * @return
     */
    protected JsonGenerator generateBoneProperties(SimpleList list) {
		// This base version produces no properties, so nothing is stored unless a subclass
		// overrides it.
		return null;
	}

    /**
     * Checks whether there are subscriptions for a given deliveryMode.
     * 
     * @param deliveryMode
     * @return 
     */
    public boolean shouldShowSubscriptionsList(int deliveryMode) {
        try {
            // On a WebBeanException the error is swallowed and _list keeps its previous contents,
            // so the result can reflect an earlier delivery mode. This method also replaces the
            // list used by later rendering.
            _list = _sfb.getComponentsByDeliveryMode(deliveryMode);
        } catch(WebBeanException wbe) {
            // ignore error.             
       }
       // Null and empty lists both count as nothing to show.
       return (_list != null && _list.size() > 0);
    }

    /** 
     * This method renders the table of personal view subscriptions.
     *  
     * @param markupOutput The markup stream it writes to.
     * @param isDesktop Whether to render the desktop or the mobile personal view subscriptions.
     */
    public void renderPersonalViewSubscriptions(MarkupOutput markupOutput,  boolean isDesktop) {
        // Personal view subscriptions always use delivery mode 4096 and overwrite both
        // _deliveryMode and _list. Later renderSort links and bone keys therefore refer to this
        // mode, not the formal parameter.
        _deliveryMode = 4096;
        try {
            _list = _sfb.getComponentsByDeliveryMode(_deliveryMode);
            // Filtering must come before rendering so that the body and the bone properties cover
            // only the desktop or only the mobile items.
            updatePersonalViewItems(isDesktop);
            transformForRequestSuccessfulBody(markupOutput);
            if(isDhtml()) {
            	JsonGenerator bonePropsPerSource;
            	bonePropsPerSource = generateBoneProperties(_list);
            	if (bonePropsPerSource != null) {
            		// Separate the desktop and mobile.
            		int blade = isDesktop? 1 : 0;  
            		// The desktop and mobile tables share delivery mode 4096, so the key gets a
            		// suffix to keep them apart. Desktop gives "4096_1" and mobile gives "4096_0".
            		// A later call with the same key replaces the earlier entry.
            		getJSGenerator().setProperty(String.valueOf(4096)+"_"+String.valueOf(blade), bonePropsPerSource);
                }
            }
        } catch(WebBeanException wbe) {
            // Display error message.             
            displayError(markupOutput, CLASS_NAME, "renderSetDeliveryMode", wbe); //$NON-NLS-1$
        }
    }
    
    /**
     * Checks whether there are personal view subscriptions for desktop or mobile.
     * 
     * @param isDesktop
     * @return 
     */
    public boolean shouldShowPersonalViewSubscriptionsList(boolean isDesktop) {
        try {
            // This check reloads and filters _list as a side effect, so it also changes what a
            // following render call sees.
            _list = _sfb.getComponentsByDeliveryMode(4096);
            updatePersonalViewItems(isDesktop);
        } catch(WebBeanException wbe) {
            // ignore error.             
       }
       // When the load throws, _list keeps its previous value, so the answer may describe the list
       // that was loaded before.
       return (_list != null && _list.size() > 0);
    }
    
    /**
     * Updates internal _list to conditionally matches the given isDesktop. This method must be used with extreme caution.
     * Its caller isn't expected to restore _list again.
     * @param isDesktop
     */
    private void updatePersonalViewItems(boolean isDesktop) {
        // Builds a new list rather than filtering in place, so the list the bean returned is never
        // modified. Afterwards _list holds only the matching subset, and later calls such as
        // isEmpty and renderList see that subset until _list is reloaded.
        SimpleList list = new SimpleListObj();
        // An empty _list gives an empty result. A null _list, left after a failed load, throws
        // NullPointerException here.
        for(int i=0; i<_list.size(); i++){
            WebSubscription originalSubscription = (WebSubscription)_list.item(i);
            // The cast assumes every item in the list is a WebSubscription whose delivery mode is
            // personal view properties. A differently typed item fails with a ClassCastException,
            // which the WebBeanException handlers of the callers do not catch.
            WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl deliveryModeProps = (WebIServerSubscriptionDeliveryModePersonalViewPropertiesImpl)originalSubscription.getDeliveryMode();
            // personal view mode 1 is listed for desktop, mode 0 for mobile
            boolean isMatchingSubscription = ((deliveryModeProps.getPersonalViewMode() == 1) && isDesktop) ||
                                   ((deliveryModeProps.getPersonalViewMode() == 0) && !isDesktop);
            // A subscription whose personal view mode is neither 1 nor 0 is dropped for both
            // desktop and mobile.
            if(isMatchingSubscription){
            	list.add(originalSubscription);            	
            }                    		
        }
        _list = list;
    }
    
    /**
     * 
     * @return whether there are subscitions.
     */
    public boolean hasSubscriptions() {
        try {
            // This checks all components, not just the current delivery mode, and it leaves _list
            // untouched. A load failure is reported as no subscriptions.
            SimpleList comp = _sfb.getComponents();
            if(comp != null && comp.size() > 0) {
                return true;
            }
        } catch(WebBeanException e) {
            // ignore error.
        }
        return false;
    }

    /**
     * This method renders show message pane.
     *  
     * @param markupOutput The markup stream we write to.
     */
    public void renderShowMessage(MarkupOutput markupOutput) {
        Tag divShowMessage = getTagsFactory().newDivTag();
        // The message pane is a plain div with no CSS class.
        divShowMessage.addTextChild(getDescriptor(6139));
        divShowMessage.render(markupOutput);
    }
}

package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

/**
 * This transforms renders a list of siblings of a WebObjectInfo. To do this, it just
 * transforms its parentFolderBean.
 * 
 */
public class ObjectSiblingsTransform
    extends AbstractAppTransform
{

    /////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORSS
    /////////////////////////////////////////////////////////////////////////

    /**
     * Initializes formal parameters associated with this transform by the name of
     * its corresponding constants.
     */
    public ObjectSiblingsTransform()  {
        // The style defaults to "", which makes getFolderTransform fall back to the default
        // FolderBulletTransform.
        folderBeanStyle = addFormalParameter(FP_FOLDER_STYLE, 
                1, "", "Indicates the name of the style to use for " +
                		"rendering the sibling information of the object.");
    	setAnnotation(folderBeanStyle,FormalParameterAnnotation.USABLE); 
        selectedName = addFormalParameter(FP_SELECTED_NAME,
        		1, DEFAULT_SELECTED_NAME, "Indicates the name of the formal " +
                		"parameter to use on the style specified for indicating where to set " +
                		"the current selected object if this is to be done according to the " +
                		"object being transformed.");
        // Marked as not used: nothing in this class reads selectedName; only the parameter
        // declaration remains.
        setAnnotation(selectedName,FormalParameterAnnotation.NOT_USED);      
    }
    
	/////////////////////////////////////////////////////////////////////////
    // FORMAL PARAMETERS
    /////////////////////////////////////////////////////////////////////////

    /**
     * Indicates the name of the style to use for rendering the sibling
     * information of the object.  
     */
    public FormalParameter folderBeanStyle;
    
    /**
     * Indicates the name of the formal parameter to use on the style specified for 
     * indicating where to set the current selected object if this is to be done according
     * to the object being transformed.  
     */
    public FormalParameter selectedName;
	
    /////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    /////////////////////////////////////////////////////////////////////////
    
	/** Indicates the name of the style to use for rendering the sibling information of the object */
    public static final String FP_FOLDER_STYLE = "folderBeanStyle"; 
    
	/** Indicates the name of the formal parameter to use on the style specified for indicating where to set the current selected object */
    public static final String FP_SELECTED_NAME = "selectedName"; 
    
    /** For logging, the name of the class */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectSiblingsTransform";
    
    /** Default value of the selectedName formal parameter. */
    private static final String DEFAULT_SELECTED_NAME = "selectedItems";

    /////////////////////////////////////////////////////////////////////////
    // INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////

    /**  @see #folderBeanStyle */
    private String _folderBeanStyle = null;


    /////////////////////////////////////////////////////////////////////////
    // BEAN HELPER METHODS
    /////////////////////////////////////////////////////////////////////////

    
    /**
     * 
     * @return - the object bean being transformed
     */
    protected ObjectBean getObjectBean() {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getObjectBean");

    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getObjectBean", _bean);
        // _bean is cast here on every call, so this relies on initializeTransform having received
        // an ObjectBean.
        return (ObjectBean)_bean;
    }
    
    /**
     * 
     * @return - Parent folder bean of the object, or null if it cannot be obtained.  
     */
    public FolderBean getFolderBean() {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFolderBean");

    	FolderBean folderBean = null;
    	try {
    		// getParentFolderBean actually fetches the parent... Not good if we
    		// try with wrong parent...
    		folderBean = getObjectBean().getParentFolderBean(_bean.getName() + "_fb");
    		// A null result and a WebBeanException both end with null being returned, and
    		// transformForRequestSuccessful then renders its inline message table instead.
    		if (folderBean != null) {
    			// Parent, bean context and output format are copied from this bean so the folder
    			// bean renders in the same context and format.
    			folderBean.setParent(_bean);
    			folderBean.setBeanContext(_bean.getBeanContext());
    			folderBean.setOutputFormat(_bean.getOutputFormat());
    		}
    	} catch (WebBeanException e) {
    		// just do nothing.. return null 
    	}

    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFolderBean", folderBean);
    	
        return folderBean;
    }
    
    /**
     * Returns a TransformInstance. In this case, the
     * instance returned is the instance of the transform specified in the formal
     * parameter from the style or the default transform if not specified.
     */
    protected TransformInstance getFolderTransform(FolderBean fb) {
       	TransformInstance transformInstance = null;
       	String folderBeanStyle = _folderBeanStyle;
		// A null or empty style skips the style lookup and goes straight to the default transform.
		if (!StringUtils.isEmpty(folderBeanStyle)) {
			// create transformInstance with styles
			transformInstance = BeanHelper.addStyle(fb, folderBeanStyle);
		}
		// This also catches the case where a style was named but BeanHelper.addStyle gave no
		// instance.
		if (transformInstance == null) {
			transformInstance = fb.addTransform(new FolderBulletTransform());
			try {
				// The default instance gets a predictable key (for example
				// "obj1_fb_MSTRDefaultTransform"). If setting the key fails, the failure is only
				// logged and the instance is still returned.
				transformInstance.setKey(fb.getName() + "_MSTRDefaultTransform");
			} catch (Exception ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderTransform",
						"Key could not be defined for default transform", ex);
			}
		}
        // if clients does not give delegate request values, set it ourselves
        try {
            // objectID is added only when the request has none, so a value supplied by the caller
            // wins and repeated calls do not add duplicates.
            if (getRequestKeys().getValueCount("objectID") == 0) {
                getRequestKeys().add("objectID", getObjectBean().getObjectID());
            }            
        } catch (Exception e) {
	        // This catch calls getObjectBean() again to name the bean in the log.
	        Log.logger.logp(Level.WARNING, CLASS_NAME, "getFolderTransform", 
                    "Cannot obtain the object ID fromt the bean " + getObjectBean().getName() + ".", e);
        }

        return transformInstance;
    }

    /////////////////////////////////////////////////////////////////////////
    // TRANSFORM METHODS
    /////////////////////////////////////////////////////////////////////////

    /**
     * Overview
     * 
     * Transform outputs the FolderBean contained by this bean, which corresponds to the
     * parent folder bean of the object whose information is being rendered.
     * 
     * If the property of the transform specifying the style to render the sibling information
     * is set, then that style is used to render each of the sibling objects. Otherwise, the
     * default. The style is used by getting the TransformInstance with the specified name and 
     * transforming the folderBean with that instance.
     */
    public void transformForRequestSuccessful(MarkupOutput output)
    {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);

		FolderBean folderBean = null;
        // A null folder bean, whether from a missing parent or a swallowed WebBeanException, leads
        // to the red message table below.
        if ((folderBean = getFolderBean()) != null) {
	        try {
	            TransformInstance transformInstance = getFolderTransform(folderBean);
	            // Missing key or transform is only logged, so nothing is appended for the folder
	            // in that case.
	            output.append(folderBean.transform(transformInstance.getKey()));
	        } catch (KeyDoesNotExistException e) {
	            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", 
                        "Transforming FolderBean failed: Key does not exists.", e);
	        } catch (TransformDoesNotExistException e) {
	            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", 
                        "Transforming FolderBean failed: Transform does not exists.", e);
	        }
	    } else {
            String resourcesFolder = getResourcesFolder("Image");

            // Fallback markup is a 3x8 transparent spacer cell followed by a descriptor message in
            // red.
            output.append("<TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"2\">\n");
            output.append("<TR><TD WIDTH=\"3\">\n");
            HTMLHelper.generateIMG(output, 0, resourcesFolder, "1ptrans.gif",3,8,"", 0, "");
	        output.append("</TD>\n");
	        output.append("<TD><FONT COLOR=#CC0000>\n");
	        output.append(getDescriptor(0x46));
	        output.append("</FONT></TD></TR>\n");
	        output.append("</TABLE>\n");
	    }

        // The bone is registered in DHTML mode whichever branch above ran.
        if(isDhtml())
        {
            renderRegisterBone(output);
        }

        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
    
    /**
     * Equal to {@link #transformForRequestSuccessful(MarkupOutput)}
     * @see com.ralrerix.web.transform.Transform#transformForRequestProcessing(com.ralrerix.web.beans.MarkupOutput)
     */
    public void transformForRequestProcessing(MarkupOutput output)
    {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestProcessing", output);

        // Processing, error and waiting-for-input states all render exactly like the successful
        // state.
        transformForRequestSuccessful(output);
        
        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestProcessing");
    }
    
    public void transformForRequestInError(MarkupOutput output) {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestInError", output);

        transformForRequestSuccessful(output);
        
        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestInError");
    }
    
    public void transformForRequestWaitingForUserInput(MarkupOutput output){
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestWaitingForUserInput", output);

        transformForRequestSuccessful(output);
        
        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestWaitingForUserInput");
    }

    /**
     * Setup styles
     *
     * Reads the folder bean style formal parameter and registers the script dependency.
     * 
     * @see #getFolderTransform(FolderBean)
     */
	public void initializeTransform(Transformable transformable)
	{
        super.initializeTransform(transformable);
        // _bean is replaced by the same transformable cast to ObjectBean; getObjectBean relies on
        // this cast.
        _bean = (ObjectBean)transformable;

        // Figure out styles.
        _folderBeanStyle = (String) folderBeanStyle.getValue();
		
        // The script dependency is added only when a script class is configured and the output is
        // DHTML.
        if (StringUtils.isNotEmpty(getScriptClass()) && isDhtml())
            getClientSideHelper().addScriptDependency("relatedReports.js", "mstrRelatedReportsImplScript");
	}

    /////////////////////////////////////////////////////////////////////////
    // TRANSFORM METHODS DEFINITIONS
    /////////////////////////////////////////////////////////////////////////

    /** @see com.ralrerix.web.transform.Transform#getSupportedBeanType() */
    public Class getSupportedBeanType() { return ObjectBean.class; }
    
    /** @see com.ralrerix.web.transform.Transform#getDescription() */
    public String getDescription() {
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescription");

        String description = "This transforms renders a list of siblings of a WebObject. To do this, " +
                "it just transforms its parentFolderBean.";

        if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		return description;
    }    
}

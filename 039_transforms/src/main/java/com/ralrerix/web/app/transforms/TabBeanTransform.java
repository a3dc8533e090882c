package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Transform to implement tab bean transforms.
 * 
 * The tab renders either a bean looked up by name, or the children of the tab bean.
 * 
 */
public class TabBeanTransform extends AbstractTabTransform implements LayoutTransform
{
	// Set the class name for the log file.
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabBeanTransform";

	/**
	 * String property for the bean name that is the target for this tab.
	 */
    FormalParameter beanName = addFormalParameter("beanName", 1, "", "");
    /**
	 * String property for the style name that is the target for this tab.
	 */
    FormalParameter styleName;
	/**
	 * String property that contains the name of the javascript file
	 * that implements the dhtml behavior for this tab.
	 */
	FormalParameter scriptFile;
	
    /**
     * Creates a new instance of this transform.
     */
    public TabBeanTransform() 
    {
        super();

        // beanName is created in its field initializer, before this constructor body runs. The
        // other parameters are created here, each with the same USABLE annotation.
        setAnnotation(beanName, FormalParameterAnnotation.USABLE);        
        styleName = addFormalParameter("styleName", 1, "", "");
        setAnnotation(styleName, FormalParameterAnnotation.USABLE);        
        scriptFile = addFormalParameter("scriptFile", 1, "", "");
        setAnnotation(scriptFile, FormalParameterAnnotation.USABLE);        
    }    
    
    /**
     * This method is called once to initialize a new transform.
     * <P>
     * Sets the iframe display mode of this transform.
     * 
     * @param bean The bean associated with this transform.
     */
    public void initializeTransform(Transformable bean) 
    {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "initializeTransform", bean);

    	super.initializeTransform(bean);
    	
    	// This must run after the superclass initialization, because isIFrameEnabled may depend on
    	// state that the superclass sets up.
    	setIFrameDisplayMode(isIFrameEnabled());

    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }
    
    /**
     * Renders the tab contents. If a bean name is set, that bean is rendered;
     * otherwise the children beans contained in the tab bean are rendered
     * in their order.
     * 
     * @param out The output device
     */
    public void renderContentsBody(MarkupOutput out)
    {
    	String beanId = getStringValue(beanName);
    	String styleId = getStringValue(styleName);
    	// A null or empty bean name switches to child rendering.
    	if (beanId == null || beanId.length() <= 0)	
    	{
	    	// A hidden placeholder is written when there are no children and no layout was
	    	// rendered, so the tab body is never empty markup.
	    	if (_bean.getChildCount() == 0 && !renderLayout(out))
	    	{
	    		out.append("<div style=\"display:none\">&nbsp;</div>");
	    	}	    
	    	
	    	for (int i = 0; i < _bean.getChildCount(); i++)
	        {    		
	    		// In block mode, children that render sub-blocks take on this tab's display mode
	    		// before they generate output.
	    		if (isBlockMode() && renderSubBlock() && (_bean.getChild(i) instanceof Transformable)) 
	    		{
	    			TransformInstance ti = ((Transformable)_bean.getChild(i)).getTransformInstance();
	    			if(ti.getTransform() instanceof AbstractAppTransform) 
	    			{
	    				((AbstractAppTransform)ti.getTransform()).setDisplayMode(getDisplayMode());
	    			}
	    		}
	                        	
	        	out.append(_bean.getChild(i).generateOutput());
	        }
    	}
    	else 
    	{
    		// Without a root, the search is skipped, but renderBean is still called.
    		if (_bean.getRoot() != null)
			{
				// Hard wiring, search in the tree
				WebComponent bean = _bean.getRoot().searchChild(beanId);
				// Marks the target as changed so that it renders again, and opens it if it is an
				// AppComponent.
				if (bean != null)
				{
					// Make sure root bean will re-render and load the component to rendering context
					bean.setChanged(true);
					
					if (bean instanceof AppComponent) 
					{
						((AppComponent)bean).setIsOpen(true);
					}
				}
			}
    		// An empty or null style name falls back to the bean's own style.
    		if (styleId != null && styleId.length() > 0)
    		{
    	    	renderBean(out, beanId, styleId);
    		}
    		else
    		{
    	    	renderBean(out, beanId);
    		}
    	}    
    }

    /**
     * Returns the name of the bean that is the target for this tab.
     * 
     * @return The bean name.
     */
	public String getBeanName()
	{
		// Returns an empty string instead of failing when the parameter field is null.
		return ((beanName!=null)?getStringValue(beanName):"");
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
        
    	// The tab script is loaded only in DHTML mode when an application context is present.
    	if ((getAppContext() != null) && isDhtml())
    	{
			HTMLHelper.generateDynamicScript(out, getAppContext(), getScriptFileName(), getScriptClass() + "Script");
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
    }
    
    /**
	 * Returns the name of the javascript file that contains
	 * the implementation of script subclass for this transform.
	 * 
	 * The javascript file name is defined by the formal parameter
	 * scriptFile. If this formal parameter is empty (or null), then
	 * the file name will be the script class name + .js extension,
	 * or tab.js for the mstrTabImpl script class.
	 * 
	 * @return The subclass javascript file name.
	 */
	protected String getScriptFileName()
	{
		String file = getStringValue(scriptFile);
		if (StringUtils.isEmpty(file))
		{
			String script = getScriptClass();
			// The comparison ignores case, so any casing of mstrTabImpl maps to tab.js.
			if (script.equalsIgnoreCase("mstrTabImpl"))
			{
				file = "tab.js";
			}
			else
			{
				file = script + ".js";
			}
		}	
		return file;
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
        // Overrides any frame script class set by the superclass with this transform's own script
        // class.
        scriptClassFrame = getScriptClass();
        
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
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
        // The body CSS class is cleared, so only the section frame class applies.
        cssBody = null;

    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "initializeCss");
    }
}

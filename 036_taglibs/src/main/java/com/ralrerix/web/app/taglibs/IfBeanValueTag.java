package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * Custom tag that processes its body depending on a Java bean property value that is in context. 
 */
public class IfBeanValueTag extends AbstractIfTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfBeanValueTag";
    private static final long serialVersionUID = -27596434004236112L;
    /**
     * Transient, so after deserialization the field is null. getHelper recreates the helper, but
     * the setters use the field directly.
     */
    private transient IfBeanValueTagHelper _helper;
	
	/**
	 *  Creates the tag helper.
	 *
	 */
	public IfBeanValueTag() {
		super();
		_helper = new IfBeanValueTagHelper();
    }
	
	/**
	 * clean up the tag class
	 */
	public void release() {
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "release");}
	   super.release();
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "release");}
	}

	    /**
     * @return Returns the _helper.
     */
    public AbstractIfTagHelper getHelper() {
    	final String methodName = "getHelper";
        if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE,  CLASS_NAME, methodName, "Property value", _helper);}

        if(_helper == null){
            _helper =  new IfBeanValueTagHelper();
        }
        
        return _helper;
    }


	/**
	 * Name of the Java object found within the JSP page context
	 * at request time.
	 * 
	 * This is the same argument called 'bean'	
	 * @deprecated
	 */
	 @Deprecated 
	public void setName(String name)
	{
	    final String methodName = "setName";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, name);}
	    // Same effect as setBean; both set the helper's name.
	    _helper.setName(name);
	    
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
	
	/**
	 * Name of the JSP page bean whose value will be compared, which is found within the JSP page context
	 * at request time.
	 */
	public void setBean(String bean)
	{
	    final String methodName = "setBean";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, bean);}
		// Sets the helper's name, which is the bean ID searched from the page root.
		_helper.setName(bean);
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
	
    /**
	 * Java bean property whose value will be compared to the value argument.
	 */
	public void setProperty(String property)
	{
	    final String methodName = "setProperty";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, property);}
	    _helper.setProperty(property);
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}

	/**
	 * If the Java Bean Property on the object (JSP Page bean) in context
	 * corresponds to this value the body of the tag will be processed.
	 */
	public void setValue(String value)
	{
	    final String methodName = "setValue";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName, value);}
	    _helper.setValue(value);
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName);}
	}
}

package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebComponent;

/**
 * 
 * This custom helper outputs the body of an ifBeanValue when the current value of its property
 * matches that of the value argument. When the values are not equal the body
 * of the tag is not invoked.
 * 
 * <ifBeanValue property="displayMessage" value="Edit">
 * 
 * Outputs the body only when the displayMessage property getter of the bean returns a value equal to "Edit".
 * A Boolean property value decides the result directly.
 * 
 */
public class IfBeanValueTagHelper extends AbstractIfTagHelper  {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfBeanValueTagHelper";
	
	private String _property = null;
	private String _name = null;
	private String _value = null;
	
	
   
	public IfBeanValueTagHelper() {
		super();
    }

    /**
	 * clean up the instance
	 */
	public void cleanState() {
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "cleanState");}
	   super.cleanState();
	   _property = null;
		_name = null;
		_value = null;
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "cleanState");}
	}
    /**
     * Checks the if the property and value pair are matched on the bean.
     * @return Returns true if property matched the value, false otherwise.
     */
    public boolean checkCondition() throws MSTRCheckedException {
    	final String methodName = "checkCondition";
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName);}

        boolean flag = false;
        
        if (_mstrPage == null)
        {
        	return flag;
        }
        
        try {
        	WebComponent bean = null;
        	
        	// A null or empty name means the property is read from the page itself.
        	if ((_name != null) && (_name.length() > 0))
        	{
        		bean =  _mstrPage.getRoot().searchChild(_name);
        	}
        	else
        	{
        		bean = _mstrPage;
        	}
        	
        	if (bean != null)
        	{
            	// When no property is given, the condition is true as soon as the bean exists.
            	if (StringUtils.isEmpty(_property)) // No required property to match, just return true
            	{
            		flag = true;
            	}
            	else
            	{
	        		Object value = getValue(bean);
	            			
	        		if (value != null)
	        		{
	        			// A Boolean property decides the result directly and ignores _value.
	        			if (value instanceof Boolean)
	        			{
	        				flag = ((Boolean)value).booleanValue();
	        			}
	        			else
	        			{
	        				// When no value is given, any non-null property value counts as a
	        				// match.
	        				if ((_value != null) && (_value.length() > 0))
	        				{
	        					// Compares against toString(), so the match is exact and
	        					// case-sensitive; for example, the Integer 5 matches "5".
	        					flag = value.toString().equals(_value);
	        				}
	        				else
	        				{
	        					flag = true;
	        				}
	        			}
	        		}
	        		else // value is null
	        		{
	        			// check if required value is "null" and if so return true;
	        			if ((_value != null) && (_value.length() > 0) && (_value.equals("null")))
	        			{
	        				flag = true;
	        			}
	        		}
            	}
        	}
        	else
        	{
        		Log.logger.logp(Level.INFO, CLASS_NAME, methodName, "Specified bean name (" + _name + ") was not found on the page. Method will default to false.");
        	}
        	
        } 
        catch (NoSuchMethodException exc)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "CUSTOMIZATION: " + _property + " is not a valid property for the IfBeanValue tag " + _name + "(Page: " + _mstrPage.getName() + "). Please review the documentation and replace with a valid property value." );
        }
        catch (Exception exc) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "Could not obtain bean (" + _name + ") property (" + _property + ") value successfully (" + exc.getMessage() + "). Method will default to false." );
            
            flag = false;
        }

        if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(flag));}
        return flag;
    }
    
    /**
     * Get the correct property value for the request component
     * @param bean
     * @return the property value
     * @throws Exception
     */
    private Object getValue(Object bean) throws Exception {
        // Reads the property named by _property through its getter, by reflection.
        return ReflectionHelper.invokeGetter(bean, _property);
    }
    
    public void setName(String name)
	{
		final String methodName = "setName";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE,  CLASS_NAME,methodName,"Property value", name);}
	   _name = name;
	}
	  
	public void setProperty(String property)
	{
		final String methodName = "setProperty";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, methodName,  "Property value", property);}
	    this._property = property;
	}	
	
	public void setValue(String value)
	{
		final String methodName = "setValue";
		if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "Property value", value);}
	    this._value = value;
	}

}

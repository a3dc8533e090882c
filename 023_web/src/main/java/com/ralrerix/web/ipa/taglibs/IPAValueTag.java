/*
 * A body-less page tag that takes two attributes, type and name, and passes each straight to an
 * IPAValueTagHelper. The helper holds the tag's state and renders its output; the tag itself keeps
 * only the helper reference.
 */
package com.ralrerix.web.ipa.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.taglibs.AbstractNoBodyTag;
import com.ralrerix.web.app.taglibs.AbstractNoBodyTagHelper;
import com.ralrerix.web.app.tags.Log;

public class IPAValueTag 
extends AbstractNoBodyTag
{
	private static final long serialVersionUID = -9165980749532348421L;

	private static final String CLASS_NAME = "com.ralrerix.web.ipa.IPAPrivilegesTag";
	
    //Tag Helper takes care of all private variables
    private transient IPAValueTagHelper _helper = new IPAValueTagHelper();
    
    /**
     * The helper field is transient, so it is null after deserialization. This method rebuilds it
     * in that case rather than returning null.
     */
    public AbstractNoBodyTagHelper getHelper() 
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
        if (_helper == null) {
            _helper = new IPAValueTagHelper();
        }

        return _helper;
    }
    
    /**
     * Forwards the value unchanged; the helper decides what each type means.
     */
    public void setType(String s){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setType", s);
        }
        
        _helper.setType(s);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setType");
        }
    }
           
    /**
     * Stored on the helper only; the tag keeps no copy of its own.
     */
    public void setName(String name) 
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setName", name);

        _helper.setName(name);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setName");
    }          
}

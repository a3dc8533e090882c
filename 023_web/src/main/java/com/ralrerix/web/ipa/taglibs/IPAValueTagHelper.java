/*
 * Renders the value tag's output, with the type attribute choosing what is written. For
 * "privileges", matched ignoring case, it validates the user's IPA session, fetches all accesses
 * as a Block and adds that block to the markup output under a JSON block context. For "jreversion"
 * it appends the JVM's java.class.version property. Any other type, an empty type or a null type
 * returns an empty output. cleanState resets both attributes so earlier values do not carry over
 * to the next use of this instance.
 */
package com.ralrerix.web.ipa.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.taglibs.AbstractNoBodyTagHelper;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.ipa.IPAPrivileges;
import com.ralrerix.web.ipa.IPASessionManager;

import java.io.IOException;

public class IPAValueTagHelper 
extends AbstractNoBodyTagHelper 
{
	private static final String CLASS_NAME = "com.ralrerix.web.ipa.IPAPrivilegesTagHelper";
	
    //Attribute name
    private String _type = null;
	private String _name = null;
    
    /**
     * The superclass state is cleared first, then this helper's own attributes are cleared.
     */
    public void cleanState() 
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "cleanState");

        super.cleanState();
        _name = null;
        _type = null;
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "cleanState");      
    }
    
    public MarkupOutput getContent() throws IOException {
    	
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getContent");

        String s = "";
        //Uses factory to create markupout
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();

        // A null or empty type skips both branches, and the freshly created, empty output is
        // returned.
        if(_type !=null && _type.length() > 0) {

        	if(_type.equalsIgnoreCase("privileges")) {
        		
            	// Reuses a block context already on out, or installs a new JSON one, before the
            	// privileges block is added.
            	out.setBlockContext(getBlockContext(out));
            	
            	out.addBlock(getPrivileges(_name));

        	}
        	else {
        		if(_type.equalsIgnoreCase("jreversion")) {
        			// This property is the class-file format version, such as 52.0 on Java 8, not
        			// the product version. When it is null nothing is appended.
        			String jrversion = System.getProperty("java.class.version");
        			if(jrversion != null) {
        				out.append(jrversion);
        			}
        		}
        	}

        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getContent");  
        
        return out;
    }
    
    public void setType(String s){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setType", s);
        }
        
        this._type = s;
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setType");
        }
    }
           
    public void setName(String name) 
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "setName", name);

        _name = name;
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "setName");
    }
    
    /**
     * Validates the session before any accesses are read. A WebAppException from validation, or
     * any exception from getAllAccesses, is rethrown as an IOException that keeps only the
     * localized message, which lets getContent declare just IOException.
     */
    private Block getPrivileges(String name) throws IOException {
    	
    	Block result = null;
    	
        IPASessionManager sm = new IPASessionManager(_mstrPage.getAppContext());
        
        try {
			sm.validateSession();
		} catch (WebAppException e1) {

			throw new IOException(e1.getLocalizedMessage());
		}
        
        try {
        	
        	result = IPAPrivileges.getInstance().getAllAccesses(sm);
        	
		} catch (Exception e) {

			throw new IOException(e.getLocalizedMessage());
		}
    	
    	return result;
    }
    
    /**
     * Rejects a null output with IllegalArgumentException. An existing context on the output is
     * returned as is. Otherwise a new one is built with content type forced to json and the app
     * context's container services, stored on the output, and returned.
     */
    private BlockContext getBlockContext(MarkupOutput output) {
    	
    	BlockContext result = null;
    	
    	if(output == null) {
    		throw new IllegalArgumentException("In com.ralrerix.web.ipa.IPAPrivilegesTagHelper.getBlockContext: the markupOutput parameter is null.");
    	}
    	
        result = output.getBlockContext();
        if(result != null) {
        	return result;
        }
    	
    	result = new BlockContext();
    	
    	result.setUnconditionalContentType("json");
    	result.setContainerServices(_mstrPage.getAppContext().getContainerServices());
    	
        output.setBlockContext(result);

    	return result;
    }
}

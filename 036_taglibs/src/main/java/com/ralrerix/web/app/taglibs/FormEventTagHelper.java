/*
 * Renders an HTML form built around a page event. getContentHead resolves the event, opens the
 * form for it through the page's event manager and writes the event's hidden inputs;
 * getContentTail then closes the form. The two calls share _formEvent, so the head must run before
 * the tail, and the tail writes </FORM> only when the head found an event. The form name, form
 * method and append-page-state flag come from tag attributes.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;

import java.io.IOException;

public class FormEventTagHelper extends EventTagHelper {

	
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.FormEventTagHelper";


	private String _formName = null;
	private String _formMethod = null;
	/**
	 * Defaults to true; the same flag goes both to the form opening and to the hidden-input
	 * generation.
	 */
	private boolean _appendPageState = true;
	

	/**
	 * Set by getContentHead; a non-null value is what makes getContentTail close the form.
	 */
	private WebEvent _formEvent;
	
	public FormEventTagHelper(){
		super();
		
	}

	/**
	 * clean up the state of the tag
	 */
	public void cleanState() {
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, "cleanState");}
	   super.cleanState();
	   _formName = null;
		_formMethod = null;
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, "cleanState");}
	}
	
    /**
     * Outputs the HTML for intializing the form tag, as well 
     * as the hidden inputs for the event.
     * 
     * @throws IOException
     */
    public MarkupOutput getContentHead() throws IOException
    {
    	final String methodName = "getContentHead";
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName);}
		
    	MarkupOutput output = null;
    	// Without a page there is nothing to render with, so null is returned and no form is
    	// opened.
    	if (_mstrPage == null)
    	{
    		return output;
    	}
    	
    	try
    	{
	    	output = WebBeanFactory.getInstance().newMarkupOutput();
	        // Missing or empty attributes are normalized: the name becomes empty, the method
	        // becomes POST and the target becomes empty, so the TARGET fragment reads TARGET=''
	        // and never contains the text null.
	        if(_formName == null || _formName.length() == 0)
	            _formName = "";
	        if(_formMethod == null || _formMethod.length() == 0)
	            _formMethod = "POST";
	        if(this.target == null || this.target.length() == 0)
	        {
	            this.target = "";
	        }

	        _formEvent = getEvent();
	
	        if(_formEvent != null)
	        {
	        	_mstrPage.getEventManager().generateOpenFormForEvent(output, 0, _formEvent,
	                    _formName, _formMethod, "", "TARGET='" + this.target + "' ",_appendPageState);	 

	        	HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, _formEvent, false, 0,_appendPageState);
	        } else
	        {
	            // With no event, a localized message with its first ## replaced by the event ID is
	            // written in place of the form; _formEvent stays null, so no closing tag follows.
	            output.appendHtml(_mstrPage.getBeanContext().getMessages().getString("mstrWeb.4848").replaceFirst("##", this.eventID));
	        }
	        return output;
    	}
    	finally
    	{
    		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName, output);}
    	}
    }       

    public MarkupOutput getContentTail() throws IOException
    {
    	final String methodName = "getContentTail";
    	if(Log.logger.isLoggable(Level.FINE)){Log.logger.entering(CLASS_NAME, methodName);}
    	MarkupOutput markup = null;
    	try
    	{
	        // Null is returned when the head found no event, so no unmatched </FORM> is written.
	        if(_formEvent != null)
	        {
	        	markup = WebBeanFactory.getInstance().newMarkupOutput();
	        	markup.append("</FORM>");
	        }
	        return markup;
    	}
    	finally
    	{
    		if(Log.logger.isLoggable(Level.FINE)){Log.logger.exiting(CLASS_NAME, methodName, markup);}
    	}
    } 

    
	

	/**
	 * Name of the form being opened.
	 */
	public void setFormName(String name)
	{
		final String methodName = "setFormName";
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINER,  CLASS_NAME,methodName,"Property value", name);}
	    this._formName = name;
	}
	   
	/**
	 * Method for the form to be opened via (GET or POST)
	 */
	public void setFormMethod(String method)
	{
		final String methodName = "setFormMethod";
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINER,  CLASS_NAME, methodName, "Property value", method);}
	    this._formMethod = method;
	}
	
	public void setAppendPageState(boolean appendPageState) {
		final String methodName = "setFormAppendPageState";
	    if(Log.logger.isLoggable(Level.FINE)){Log.logger.logp(Level.FINER,  CLASS_NAME, methodName, "Property value", appendPageState);}
	    this._appendPageState = appendPageState;
	}
}

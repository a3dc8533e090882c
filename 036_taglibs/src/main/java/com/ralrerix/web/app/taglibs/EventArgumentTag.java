/*
 * A JSP tag with no body that passes an argument to the event of the nearest enclosing event link
 * tag. The container calls the setters, which only store attribute values. doStartTag then hands
 * name, value, type and base to the enclosing tag's EventTagHelper, which records them on the
 * link's WebEvent. If no enclosing EventTag exists, it logs a warning and adds nothing.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class EventArgumentTag extends TagSupport
{
	private static final long serialVersionUID = 1;
	private static final String CLASS_NAME = EventArgumentTag.class.getName();
	
	private String _name;
	private String _value;
	/**
	 * Null unless the type attribute is set; the helper treats a null or empty type as a plain
	 * argument.
	 */
	private String _type = null;
	/**
	 * Only read by the helper when type is "eventParameter".
	 */
	private String _base = null;
	/*
	 * Default Constructor
	 */
	public EventArgumentTag()
	{
		super();
	}

	/*
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		if( Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering( CLASS_NAME, "doStartTag" );
		}
		// findAncestorWithClass walks the whole parent chain, so the EventTag need not be the
		// direct parent.
		EventTag eventTag = (EventTag)findAncestorWithClass(this, EventTag.class);
		//get the event of our parent
		if (eventTag != null)
		{
			// EventTag.getHelper returns its _helper field, declared as EventTagHelper, so this
			// cast holds for any EventTag.
			EventTagHelper hlper = (EventTagHelper) eventTag.getHelper();
			hlper.addEventArgument(_name, _value, _type, _base);
		}
		else
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "doStartTag", 
					"No parent EventTag was found, the tag contents" +
			" will not be displayed.");
		}
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "doStartTag", String.valueOf(SKIP_BODY));
		}
		// The body is never evaluated; the argument is taken only from the attributes.
		return SKIP_BODY;
	}
	
	public void setValue(String value){
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setValue", "Property value", value);
		}
		_value = value;
	}
	
	public void setName(String name){
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", name);
		}
		_name = name;
	}
	public void setType(String type) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setType", "Property value", type);
		}
		_type = type;
	}

	public void setBaseEvent(String baseEvent) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setBaseEvent", "Property value", baseEvent);
		}
		_base = baseEvent;	
	}

}

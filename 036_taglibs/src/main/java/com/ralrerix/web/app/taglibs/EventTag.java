package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * Abstract superclass of Event tags.<br>
 * The purpose of the tag is to create a link that hands an event and corresponding arguments to the RalreRix Web application.
 */
public abstract class EventTag extends AbstractBodyTag
{
	private static final long serialVersionUID = 1;
	private static final String CLASS_NAME = EventTag.class.getName();
	
	/*
	 * EventTag helper instance
	 */
	protected EventTagHelper _helper;
	
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.taglibs.AbstractBodyTag#getHelper()
	 */
	public AbstractBodyTagHelper getHelper()
	{
		return _helper;
	}
	
	/**
	 * Sets a cascading style sheet class for the link tag.
	 * @param cssClass The name of a CSS class.
	 * @jsp.attribute required="false"
	 * @see #setEnableEvent
	 */
	public void setCssClass(String cssClass)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setCssClass", cssClass );
		}
		_helper.setCssClass(cssClass);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setCssClass");
		}	
	}

	/**
	 * Sets the <code>WebEvent</code> identifier that identifies which RalreRix event will be executed. 
	 * @param eventID 
	 * @jsp.attribute required="false"
	 */
	public void setEventID(String eventID)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setEventID", eventID );
		}
		_helper.setEventID(eventID);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setEventID");
		}	
	}
	
	/**
	 * Sets the target frame for the link tag.  When a link is clicked, 
	 * the target window property is used to determine where the RalreRix Web 
	 * response should be displayed.
	 * @param target The name of the target frame for the RalreRix Web HTML response. 
	 * @jsp.attribute required="false"
	 */
	public void setTarget(String target)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setTarget", target );
		}		
		_helper.setTarget(target);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setTarget");
		}
	}

	/**
	 * Sets the <code>rel</code> HTML attribute of the link tag.
	 * @param rel 
	 * @jsp.attribute required="false"
	 */
	public void setRel(String rel)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setRel", rel );
		}
		
		_helper.setRel(rel);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setRel");
		}	
	}
	
	/**
	 * Determines if the link should include the current state.
	 * @param includeState
	 * @jsp.attribute required="false"
	 */
	public void setIncludeState(boolean includeState)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setIncludeState", String.valueOf(includeState) );
		}	
		_helper.setIncludeState(includeState);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setIncludeState" );
		}
	}

	/**
	 * Determines to what level the state should be included.
	 * @param stateLevel
	 * @jsp.attribute required="false"
	 */
	public void setStateLevel(int stateLevel)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setStateLevel", String.valueOf(stateLevel) );
		}
		_helper.setStateLevel(stateLevel);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setStateLevel");
		}
	}

	/**
	 * Enables the link only if the given feature is available.
	 * @param enableEvent
	 * @jsp.attribute required="false"
	 */	
	public void setEnableEvent(String enableEvent)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setEnableEvent", enableEvent );
		}
		_helper.setEnableEvent(enableEvent);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setEnableEvent");
		}
	}
	
	/**
	 * Sets the css class name that is applied if the link is enabled.
	 * @param enabledCssClass
	 * @jsp.attribute required="false"
	 * @see #setEnableEvent
	 * @see #setCssClass
	 */
	public void setEnabledCssClass(String enabledCssClass)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setEnabledCssClass", enabledCssClass );
		}
		_helper.setEnabledCssClass(enabledCssClass);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setEnabledCssClass" );
		}	
	}
	
	/**
	 * Attaches extra URL parameters to this Web event.
	 * @param extraURL
	 * @jsp.attribute required="false"
	 */
	public void setExtraURL(String extraURL)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setExtraURL", extraURL );
		}
		_helper.setExtraURL(extraURL);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setExtraURL" );
		}	
	}
	
	/**
	 * Indicates which bean triggers the event.
	 * @param baseBean
	 * @jsp.attribute required="false"
	 */
	public void setBaseBean(String baseBean)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setBaseBean", baseBean );
		}	
		_helper.setBaseBean(baseBean);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setBaseBean");
		}
	}
	
	/**
	 * Sets other optional attributes of an HTML link tag.
	 * @param linkAttributes
	 * @jsp.attribute required="false"
	 */
	public void setLinkAttributes(String linkAttributes)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setLinkAttributes", linkAttributes );
		}
		_helper.setLinkAttributes(linkAttributes);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setLinkAttributes");
		}
	}

	/**
	 * Sets the title ID of the link.
	 * @param titleID
	 * @jsp.attribute required="false"
	 */
	public void setTitleID(String titleID)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setTitleID", titleID );
		}
		_helper.setTitleID(titleID);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setTitleID");
		}
	}
	
}

/*
 * Holds the attribute values of an event link tag and resolves and fills in the WebEvent they
 * name. Tag setters copy attributes into the fields. getEvent looks up the event once, from the
 * page or from a named child bean, and caches it in event. addEventArgument, called by nested
 * argument tags, writes argument values onto that cached event. isLinkEnabled checks feature
 * availability once and caches the answer in linkIsEnabled. cleanState puts these caches and most
 * attributes back to their defaults, so the helper can serve the next use of the tag.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper class for EventTag.
 *
 */
public abstract class EventTagHelper extends AbstractBodyTagHelper
{
	private static final String CLASS_NAME = EventTagHelper.class.getName();
	
	/**
	 * Three-state cache for isLinkEnabled: UNKNOWN means not yet computed.
	 */
	protected static final int LINK_UNKNOWN = 0;
	protected static final int LINK_ENABLED = 1;
	protected static final int LINK_DISABLED = 2;
		
	/**
	 * Set by getEvent when resolving the event throws; event then stays null.
	 */
	protected Exception eventEx;

	protected String cssClass = null;
	protected String eventID = null;
	protected String target = null;
	protected String rel = null;
	protected boolean includeState = true;
	protected int stateLevel = 0;
	protected String enableEvent = null;
	protected String extraURL = null;
	protected String baseBean = null;
	protected String _linkAttributes = "";
	protected String enabledCssClass = null;
	/**
	 * Cache filled by getEvent; null until a lookup succeeds.
	 */
	protected WebEvent event = null;
	/**
	 * Set to true by isLinkEnabled only when enableEvent is non-empty.
	 */
	protected boolean checkEnabled = false;
	protected int linkIsEnabled = LINK_UNKNOWN;
	protected String titleID = null;

	/*
	 * Default Constructor
	 */
	public EventTagHelper()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.taglibs.AbstractBodyTagHelper#cleanState()
	 */
	public void cleanState()
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering( CLASS_NAME, "cleanState" );
		}
		// Parent state is reset first, then this class's fields.
		super.cleanState();
		cssClass = null;
		eventID = null;
		target = null;
		rel = null;
		includeState = true;
		stateLevel = 0;
		enableEvent = null;
		enabledCssClass = null;
		event = null;
		linkIsEnabled = LINK_UNKNOWN;
		checkEnabled = false;
		baseBean = null;
		titleID = null;
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	public boolean isTagVisible()
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering( CLASS_NAME, "isTagVisible" );
		}
		// Visibility does not depend on any attribute here; it is always true.
		boolean retVal = true;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting( CLASS_NAME, "isTagVisible", String.valueOf(retVal));
		}
		return retVal;
	}

	/*
	 * @see com.ralrerix.web.app.taglibs.AbstractBodyTagHelper#shallRepeatTag()
	 */
	public boolean shallRepeatTag()
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE, CLASS_NAME, "shallRepeatTag", "Property value", String.valueOf(false));
		}
		// False, so the tag body is rendered at most once.
		return false;
	}

	public boolean isLinkEnabled()
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering( CLASS_NAME, "isLinkEnabled" );
		}
        boolean retVal = false;
		
		// Computed only on the first call after cleanState; later calls reuse the cached value
		// even if enableEvent has changed since.
		if(linkIsEnabled == LINK_UNKNOWN)
		{
			// Enabled by default: with an empty enableEvent, or with no page (_mstrPage null), the
			// link stays enabled.
			linkIsEnabled = LINK_ENABLED;
			// check the feature if we need to (if we have a page)
			if (enableEvent!=null && enableEvent.length() > 0)
			{
				checkEnabled = true;
				// Only a feature reported as unavailable by the page's app context disables the
				// link.
				if(_mstrPage != null && (!_mstrPage.getAppContext().getFeatures().isFeatureAvailable(enableEvent)))
					linkIsEnabled = LINK_DISABLED;
			}
		}

		retVal = (linkIsEnabled == LINK_ENABLED);

		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting( CLASS_NAME, "isLinkEnabled", String.valueOf(retVal));
		}
		return retVal;
	}

	/**
	 * @param argName
	 * @param value
	 */
	public void addEventArgument(String argName, String value, String type, String base)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering( CLASS_NAME, "addEventArgument", new Object[]{argName, value, type, base} );
		}
		// May be null when there is no page or eventID, or when the lookup failed; each branch
		// below checks for that.
		WebEvent ev = getEvent();
		// A non-empty type other than "eventParameter" adds nothing, and so does an empty base or
		// value.
		if ( type != null && type.length() > 0)
		{
			if(type.equals("eventParameter"))
			{
				if(base != null && base.length() > 0)
				{
					if (value != null && value.length() > 0 && ev != null)
					{
						GenericWebEvent ve, be;
						// base and value are enumeration names, turned into event IDs (0 if they
						// do not resolve to a number) and looked up on the component that owns ev.
						be = (GenericWebEvent)ev.getSource().getWebEvent(HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(base), 0), true);
						ve = (GenericWebEvent)ev.getSource().getWebEvent(HTTPHelper.fixInt(ReflectionHelper.getEnumerationValue(value), 0), true);
						// Stays empty if either event is missing or no builder is returned; the
						// argument is then set to "".
						String sPost = "";
						if(ve!=null && be!=null){
							ParameterBuilder pb = newURIBuilder();
							if(pb!=null){
								// The constants passed to addEventInfo and setArgumentValue are
								// used as given.
								pb.addEventInfo(be, 880, 0);
								sPost = pb.toString();
								try
								{
									// Encoding lets the base event's parameter string travel as a
									// single argument value. The Java platform always supports
									// UTF-8, so on the rare failure sPost stays unencoded.
									sPost=URLEncoder.encode(sPost,"UTF-8");
								}
								catch (UnsupportedEncodingException uee)
								{
									Log.logger.logp(Level.WARNING, CLASS_NAME, "addEventArgument", uee.getMessage());
								}
								ve.setArgumentValue(3004, sPost);
								// A fresh builder is used so the value event's info is not
								// appended to the base event's.
								pb = newURIBuilder();
								pb.addEventInfo(ve, 352, 0);
								sPost=pb.toString();
							}
						}

						// The nested string built above becomes the value of the argument named
						// argName.
						ev.setArgumentValue(resolveNumericAttribute(argName), sPost);
					}
				}
			}
		}
		else if (ev != null)
		{
			try
			{
				// Only WebAppRuntimeException from an unknown argument name is caught and logged;
				// other exceptions propagate to the tag.
				ev.setArgumentValue(resolveNumericAttribute(argName), value);
			}
			catch(WebAppRuntimeException ex)
			{
				String evname =argName;
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addEventArgument", "CUSTOMIZATION: "+evname+"is not a valid argument. " +
						"Please review the enumeration and assign the correct value for it. ("+ex.getMessage()+")");
			}
		}
		if(Log.logger.isLoggable(Level.FINE)){
			// Logs the cached event, which getEvent filled in at the start of this call.
			Log.logger.exiting( CLASS_NAME, "addEventArgument", this.event);
		}
	}

	/**
	 * @param string
	 */
	public void setCssClass(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setCssClass", "Property value", string );
		}
		this.cssClass = string;
	}

	/**
	 * @param string
	 */
	public void setEventID(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setEventID", "Property value", string );
		}
		// getEvent reads eventID only while no event is cached, so a change after resolution has
		// no effect until cleanState.
		this.eventID = string;
	}

	/**
	 * @param string
	 */
	public void setTarget(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setTarget", "Property value", string );
		}
		this.target = string;
	}

	/**
	 * @param string
	 */
	public void setRel(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setRel", "Property value", string );
		}
		this.rel = string;
	}

	/**
	 * @param b
	 */
	public void setIncludeState(boolean b)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setIncludeState", "Property value", String.valueOf(b) );
		}
		this.includeState = b;
	}

	/**
	 * @param i
	 */
	public void setStateLevel(int i)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setStateLevel", "Property value", String.valueOf(i) );
		}
		this.stateLevel = i;
	}

	/**
	 * @param string
	 */
	public void setEnableEvent(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setEnableEvent", "Property value", string );
		}
		// Read by isLinkEnabled only on its first call after cleanState.
		this.enableEvent = string;
	}

	/**
	 * @param string
	 */
	public void setEnabledCssClass(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setEnabledCssClass", "Property value", string );
		}
		this.enabledCssClass = string;
	}

	/**
	 * @param string
	 */
	public void setExtraURL(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setExtraURL", "Property value", string );
		}
		this.extraURL = string;
	}

	/**
	 * @param string
	 */
	public void setBaseBean(String string)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setBaseBean", "Property value", string );
		}
		// Like eventID, only read while no event is cached.
		this.baseBean = string;
	}

	/**
	 * @param linkAttributes
	 */
	public void setLinkAttributes(String linkAttributes)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setLinkAttributes", "Property value", String.valueOf(linkAttributes) );
		}
		_linkAttributes = linkAttributes;
	}

	/**
	 * @param titleID
	 */
	public void setTitleID(String titleID)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp( Level.FINE, CLASS_NAME, "setTitleID", "Property value", titleID );
		}
		this.titleID = titleID;
	}

	protected WebEvent getEvent()
	{
		if( Log.logger.isLoggable( Level.FINE ) ) {
			Log.logger.entering( CLASS_NAME, "getEvent" );
		}
		try
		{
			// Without a page or eventID this returns the cached event or null, without trying a
			// lookup.
			if( event == null && _mstrPage != null && eventID != null)
			{	
				// With a non-empty baseBean, the event comes from that child of the page root. If
				// the child is not found, event stays null and the next call tries again.
				if(baseBean!=null && baseBean.length()>0)
				{
					// if we have a base bean id, use that instead
					WebComponent base = _mstrPage.getRoot().searchChild(baseBean);
					if(base!=null)
						event = base.getWebEvent(resolveNumericAttribute(eventID), true);
				}
				else
				{
					// With no baseBean, the event is looked up on the page itself.
					event = _mstrPage.getWebEvent(resolveNumericAttribute(eventID), true);
				}

			}
		}
		catch( Exception e )
		{
			// Any failure, including an unresolvable eventID, is logged as a warning and null is
			// returned.
			eventEx = e;
			// log the exception
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getEvent", e.getMessage() );	
		}
		if( Log.logger.isLoggable( Level.FINE ) ) {
			Log.logger.exiting( CLASS_NAME, "getEvent", event );
		}
		return event;
	}
}

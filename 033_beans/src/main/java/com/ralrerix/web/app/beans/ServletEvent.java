package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.EventInfo;
import com.ralrerix.web.beans.GenericEventHandler;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * The <code>ServletEvent</code> is an implementation of <code>WebEvent</code> for
 * use in the <code>ServletWebComponent</code> servlet controlled application model.
 * 
 * 
 * <p>
 * This implementation of WebEvent is expected to have a target page, which will be transitioned to after the event is processed.
 * 
 * @see com.ralrerix.web.app.beans.ServletEventHandlerImpl
 * @see com.ralrerix.web.app.beans.ServletWebComponent
 * @see com.ralrerix.web.app.beans.AbstractControlledWebComponent
 * 
 * @see com.ralrerix.web.beans.WebEvent
 *  
 */

public class ServletEvent extends GenericWebEvent {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ServletEvent";	

	private String _defaultTarget = null;
	private String _target = null;
	private RequestKeys _keys = null;

	/**
	 * Requires a target from the event info; an empty or null target is only logged, so the event
	 * still initializes and getTargetPage may later return null or empty.
	 */
	protected void init(EventInfo info) {
		super.init(info);
		_defaultTarget = info.getTarget();
		if (_defaultTarget == null || _defaultTarget.length() == 0) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "init", "Event \"" + getID() + "\" has no target attribute, it cannot be used in the application by the ServletComponent.");
		}
	}

    private static final String ATT_TARGET	= "target";
	
	/**
	 * @deprecated  use init(EventInfo info).
	 */

	public boolean initFromXML(Element event) {
        // The FINE guard keeps the entry log's argument array from being built when that level is
        // off.
        if (Log.logger.isLoggable(Level.FINE)){  // test the most normal logging level
            Log.logger.entering(CLASS_NAME, "initFromXML", new Object[] { event });
        }
        boolean bReturn = false;
		// An absent attribute yields an empty string from the DOM, so the length check below is
		// what rejects it.
		_defaultTarget = event.getAttribute(ATT_TARGET);
		if (_defaultTarget != null && _defaultTarget.length() != 0) {
			// Parent XML init runs only when a target exists, so an event without one returns
			// false and stays uninitialized.
			bReturn = super.initFromXML(event);
		} else {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initFromXML", "Event \"" + event.getAttribute("id") + "\" has no target attribute, it will not be available in the application.");
		}
        if (Log.logger.isLoggable(Level.FINE)){  // test the most normal logging level
            Log.logger.exiting(CLASS_NAME, "initFromXML", String.valueOf(bReturn)); 
        }
        return bReturn;
	}	
	
	/**
	 * Request values are copied onto matching arguments by name before the builder writes the
	 * event, so the URL carries request values over defaults; null values leave the argument
	 * unchanged.
	 */
	public void addEventInfo (ParameterBuilder param, int type, int key) {
		if (_keys != null) {
			for (Enumeration e = getArguments(); e.hasMoreElements();) {
				WebEvent.Argument arg = (WebEvent.Argument)e.nextElement();
				String v = _keys.getValue(arg.getName());
				if (v != null) {
					setArgumentValue(arg.getID(), v);
				}
			}
		}
		// A null builder still gets the argument copy; only the URL output is skipped.
		if (param != null) {
			param.addEventInfo(this, type, key);
		}
	}

	/**
	 * Falls back to the request's source key only when the parent has no source path.
	 */
	public String getSourcePath () {
		String s = super.getSourcePath();
		if (s == null && _keys != null) {
			s = _keys.getValue(URL_SOURCE_NAME);
		}
		return s;
	}
	
	/**
	 * <p>
	 * Initialize the <code>ServletEvent</code> from a request.  This will be called automatically by the framework when you set the ID property.
	 * </p>
	 * 
	 * <p>
	 * If the request contains more than one event, the keys are filtered
	 * so that the event name key is not passed on.
	 * </p>
	 *
	 * @param keys	Request keys to initialize the event from.
	 * 
	 * @return always true.
	 * 
	 * @advanced
	 */
	public boolean initFromRequest(RequestKeys keys) {
        if (Log.logger.isLoggable(Level.FINE)){  // test the most normal logging level
            Log.logger.entering(CLASS_NAME, "initFromRequest", new Object[]{keys});
        }
		// Stored first so a later setID can re-run this method with the same keys.
		_keys = keys;
        
				
		if (keys != null) {			
            // With more than one event name in the request, the keys are wrapped so this event
            // does not pass the event name key on.
            if (keys.getValueCount(URL_EVENT_NAME) > 1) {
				_keys = new EventKeys(keys, getID());
			}
		}
        
        if (Log.logger.isLoggable(Level.FINE)){  // test the most normal logging level
            Log.logger.exiting(CLASS_NAME, "initFromRequest", String.valueOf(true));
        }       
		return true;	
	}
    
	/**
	 * Re-initializes from the saved keys because the key wrapping depends on the event ID; with no
	 * keys yet this only stores null again.
	 */
	public void setID(int id){
        if (Log.logger.isLoggable(Level.FINEST)){
            Log.logger.logp(Level.FINEST, CLASS_NAME, "setID", "Property value", new Object[]{String.valueOf(id)});
        }        
		super.setID(id);
		
		// Keys must already be set for this to filter them; before initFromRequest it passes null
		// and clears nothing.
		initFromRequest(_keys);
	}
	
    public void setTargetPage(String page){
        if (Log.logger.isLoggable(Level.FINEST)){
            Log.logger.logp(Level.FINEST, CLASS_NAME, "setTargetPage", "Property value", new Object[]{String.valueOf(page)});    
        }
		_target = page;
	}
	
	
	/**
	 * Returns the target page of this event, falling back to the default target.
	 * @return string target
	 */
    public String getTargetPage(){
        if (Log.logger.isLoggable(Level.FINE)){  // test the most normal logging level
            Log.logger.entering(CLASS_NAME, "getTargetPage");
        }     
		String target = null;
		// Check event ID to obtain target from event argument or define event target path based 
		// on event source and target names.
		if (_target == null && _keys !=  null){
			switch(getID()){
				// Both IDs read the target from the argument named for 3004, so they share one
				// request key.
				case 3004:
				case 3025:
					_target = _keys.getValue (getArgumentName(3004));
					break;
				default:
					String sSrc = _keys.getValue(URL_SOURCE_NAME);
					// Any other event derives the next page from its source path and the request's
					// source name.
					_target = GenericEventHandler.getNextSourceName(getSource().getPath(), sSrc);
					break;
			}
		}
		target = _target;		
		
		// The configured default target is used only when no explicit or derived target exists.
		if (target == null){
			target = _defaultTarget;
		}
        
        if (Log.logger.isLoggable(Level.FINE)){  // test the most normal logging level
            Log.logger.exiting(CLASS_NAME, "getTargetPage", target);
        }   
		return target;
	}
	
    public RequestKeys getRequestKeys(){
        if (Log.logger.isLoggable(Level.FINEST)){
            Log.logger.logp(Level.FINEST, CLASS_NAME, "getRequestKeys", "Property value");
        }     
		return _keys;
	}
	
	/**
	 * A subclass of <code>GenericEventKeys</code> that removes
	 * the <code>GenericWebEvent.URL_EVENT_NAME</code> key.
	 *
	 */
	private static class EventKeys extends GenericEventHandler.GenericEventKeys {
		
		EventKeys(RequestKeys keys, int eventID) {
			super(keys, eventID);
		}
		
		/**
		 * Drops every event name key so the parent handler does not see this request as carrying
		 * more events.
		 */
		protected boolean canAddKey(String key) {
			return !URL_EVENT_NAME.equals(key);
		}
	}
}

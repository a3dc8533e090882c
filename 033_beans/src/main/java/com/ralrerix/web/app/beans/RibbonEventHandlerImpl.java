package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;

/**
 * Event handler for the ribbon bean. It handles three event IDs itself and passes every other ID
 * to the parent handler's processRequest.
 */
public class RibbonEventHandlerImpl extends AbstractAppComponentEventHandler implements
        EnumRibbonEvents {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RibbonEventHandlerImpl";

	private com.ralrerix.web.app.beans.AppComponent _ribbon;

    private static final String RIBBON_SELECTED_PREF_NAME = "reportSelectedRibbon";
    private static final String RW_SELECTED_PREF_NAME = "rwSelectedRibbon";

	/**
	 * Constructor
	 */
	public RibbonEventHandlerImpl() {
		// Every event ID this handler switches on in processRequest starts with these digits.
		setHandlerType(120);
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebEventHandler#getSupportedWebComponentType()
	 */
	public Class getSupportedWebComponentType() {
		return RibbonBean.class;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.WebEventHandler#setWebComponent(com.ralrerix.web.beans.WebComponent)
	 */
	public void setWebComponent(WebComponent component) {
		super.setWebComponent(component);
		
		// A component that is not an AppComponent leaves _ribbon unchanged. The handlers below
		// dereference _ribbon, so they need an AppComponent to have been set first.
		if (component instanceof com.ralrerix.web.app.beans.AppComponent) {
			this._ribbon = (com.ralrerix.web.app.beans.AppComponent)component;
		}
	}

	protected com.ralrerix.web.beans.WebComponent getRibbon() {
		return _ribbon;
	}
	
	public boolean processRequest(RequestKeys rk) throws com.ralrerix.web.beans.WebException {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "processRequest", new Object[] {rk});
		}
		
		boolean result = false;

		// A null request, or one without a recognised event, returns false and does no handling.
		if (rk != null) {
			WebEvent evt = getWebEvent(rk);
			
			// check to see if we need to handle
			if (evt != null) {
				switch (evt.getID()) {				
					case 120001:
						result = handleGenericEvent(rk);
						break;
                    case 120002:
                        result = handleUpdateSelectedRibbon(rk);
                        break;
                    case 120003:
                        result = handleUpdateSelectedRWRibbon(rk);
                        break;
					default:
						result = super.processRequest(rk);
						break;
				}
			}
		}
		
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "processRequest");
		}
		
		return result;
			
	}

    /**
     * Call from the framework to update the user preference with the selected ribbon
     * @param rk
     * @return
     */
    private boolean handleUpdateSelectedRibbon(RequestKeys rk) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "handleUpdateSelectedRibbon", new Object[] {rk});
        }

        boolean result = false;

        WebEvent evt = getWebEvent(120002);
        // When the request lacks the argument, "0" is stored as the selected ribbon.
        String ribbonKey = HTTPHelper.fixString(rk, evt.getArgumentName(120005), "0");

        Preferences prefs = _ribbon.getAppContext().getPreferences();
        try {
            // The value is stored at user-project level, so each user keeps a separate choice in
            // each project.
            prefs.setValue(RIBBON_SELECTED_PREF_NAME, EnumPreferenceLevels.USER_PROJECT, ribbonKey);
            result = true;
        } catch (PreferencesException e) {
            // we can't do anything here
            return result;
        }
        
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "handleUpdateSelectedRibbon");
        }

        return result;
    }

    /**
     * Call from the framework to update the user preference with the selected ribbon
     * @param rk
     * @return
     */
    private boolean handleUpdateSelectedRWRibbon(RequestKeys rk) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "handleUpdateSelectedRWRibbon", new Object[] {rk});
        }

        boolean result = false;

        WebEvent evt = getWebEvent(120003);
        // Same argument and default as handleUpdateSelectedRibbon, but it writes to a different
        // preference name. This keeps the document ribbon choice apart from the report one.
        String ribbonKey = HTTPHelper.fixString(rk, evt.getArgumentName(120005), "0");

        Preferences prefs = _ribbon.getAppContext().getPreferences();
        try {
            prefs.setValue(RW_SELECTED_PREF_NAME, EnumPreferenceLevels.USER_PROJECT, ribbonKey);
            result = true;
        } catch (PreferencesException e) {
            // we can't do anything here
            return result;
        }

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "handleUpdateSelectedRWRibbon");
        }

        return result;
    }

	/**
	 * Handles a generic Ribbon Bean event
	 * @param rk
	 * @return
	 * @throws com.ralrerix.web.beans.WebException 
	 */
	protected boolean handleGenericEvent(RequestKeys rk) throws com.ralrerix.web.beans.WebException {
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, "handleGenericEvent", new Object[] {rk});
		}

		boolean result = false;
		
		// get the web event - who cares what the target is really
		WebEvent evt = getWebEvent(120001);

		// Get the component - the arguments *should* tell us where we need to go look for it
		String componentID = HTTPHelper.fixString(rk, evt.getArgumentName(120002), "rb");
		
		// Get a reference to the component
		com.ralrerix.web.beans.WebComponent root = this._ribbon.getRoot();
		// componentID falls back to "rb" when the request does not name a component.
		com.ralrerix.web.beans.WebComponent componentTarget = root.searchChild(componentID);
		
		// Build the event(s) to be executed
		// string will be event IDs separated with pipes
		String eventIDs = HTTPHelper.fixString(rk, evt.getArgumentName(120003), "");
		// For example, "3|7" gives two events, each fetched from the target component and later
		// run in that order. An empty string splits into one empty element, which Integer.parseInt
		// rejects with a NumberFormatException.
		String[] ids = eventIDs.split("\\|");
		com.ralrerix.web.beans.WebEvent[] targetEvents = new com.ralrerix.web.beans.WebEvent[ids.length];

		for (int i = 0; i < ids.length; i++) {
			int idID = Integer.parseInt(ids[i]);
			targetEvents[i] = componentTarget.getWebEvent(idID, true);
		}
		
		// Build the arguments
		// string will be arguments separated with pipes
		// argument will be constructed by argID:argValue
		String arguments = HTTPHelper.fixString(rk, evt.getArgumentName(120004), "");
		// For example, "5:abc|6" sets argument 5 to "abc" and argument 6 to "" on every target
		// event. A value that itself contains ":" splits into more than two parts, so that
		// argument is set to "".
		if (arguments != null && arguments.length() > 0) {
			String[] argPairs = arguments.split("\\|");
			for (int i = 0; i < argPairs.length; i++) {
				String[] argPair = argPairs[i].split(":");
				
				// apply to all target events
				for (int j = 0; j < targetEvents.length; j++) {
					if (argPair.length == 2) {
						targetEvents[j].setArgumentValue(Integer.parseInt(argPair[0]), argPair[1]);
					} else {
						targetEvents[j].setArgumentValue(Integer.parseInt(argPair[0]), "");
					}
				}
			}
		}

		// Execute the target event(s)
		StringRequestKeys targetRKs;

		for (int i = 0; i < targetEvents.length; i++) {
			// Each target event gets its own request keys and is dispatched from the root, so the
			// component tree routes it to its target.
			targetRKs = new StringRequestKeys(targetEvents[i], 352);
			// The iframe flag is passed on only when the incoming request sets it to "true",
			// ignoring case.
			if (rk.getValue("iframe") != null && rk.getValue("iframe").equalsIgnoreCase("true"))
				targetRKs.add("iframe", "true");
			root.handleRequest(targetRKs);
		}

		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, "handleGenericEvent");
		}
		
		return result;
	}
}

/*
 * Dispatches request events for an app component: processRequest records the event ID, handles the
 * set top/left position event itself and passes all others to the base handler. The component is
 * cached as an AppComponent, either by setWebComponent or lazily by getAppComponent, and requests
 * are ignored while none is attached.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

abstract class AbstractAppComponentEventHandler extends SysEventHandler
												implements EnumAppComponentEvents {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractAppComponentEventHandler";
	private AppComponent _component;
	private int _currentEventID = -1;
	
	public void setWebComponent(WebComponent wc) {
		super.setWebComponent(wc);
		
		// A bean of another type is still set on the base handler but leaves the cache unchanged,
		// and only a non-null one is logged.
		if (wc instanceof AppComponent) {
			_component = (AppComponent)wc;
		}
		else {
			if(wc != null) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "setWebComponent",
								"Bean is not of AppComponent type: " + wc.getName());
			}
		}
	}
	
	protected AppComponent getAppComponent() {
		
		if(_component == null && this.getWebComponent() instanceof AppComponent) {
			_component = (AppComponent)this.getWebComponent();
		}
		
		return _component;
	}

	protected int getCurrentEventID() {
		return _currentEventID;
	}

	protected String getArgumentValue(WebEvent ev, int argID) {
		String value = null;
		
		if (ev != null) {
			value = ev.getArgumentValue(argID);
		}
		
		return value;
	}
	
	public boolean processRequest(RequestKeys keys) throws WebException{
	
		boolean bRetVal = false;
			
		// Without an AppComponent nothing is dispatched, and the current event ID keeps its last
		// value.
		if (getAppComponent() == null) {
			return bRetVal;
		}

		if (keys != null) {
			WebEvent ev = getWebEvent(keys);
			if(ev != null) {
				_currentEventID = ev.getID();
				
				switch(ev.getID()) {
				// set top/left position event
				case 73001: 
						bRetVal = handleSetTopLeftPosition(keys);
					break;
				default:
					bRetVal = super.processRequest(keys);
				}
			}
		}			
		return bRetVal;
	}

	protected boolean handleSetTopLeftPosition(RequestKeys keys) {
		boolean bRetVal = false;
		
		WebEvent ev = getWebEvent(73001);
		if(ev != null) {
			// Left comes from event argument 73002 and top from argument 73001, each read with -1
			// passed as the fallback.
			int nLeft = HTTPHelper.fixInt(keys,
					ev.getArgumentName(73002), -1);
			int nTop = HTTPHelper.fixInt(keys,
					ev.getArgumentName(73001), -1);
			
			AppComponent c = getAppComponent();
			
			// A component named "rfe" is never moved: false is returned and its position stays
			// untouched.
			if (c.getName().equals("rfe"))
			{
				return false;
			}
			

			c.setTop(nTop);
			c.setLeft(nLeft);
			bRetVal = true;
		}
		
		return bRetVal;
	}
	
	
	/**
	 * Marks that the init process was complete
	 */
	void markInit() {
		super.markInitailized();
	}
}

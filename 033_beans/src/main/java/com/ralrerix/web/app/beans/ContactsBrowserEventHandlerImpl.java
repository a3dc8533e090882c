/*
 * Turns two contact-browser events into changes on the bean's search and paging state and passes
 * every other known event to the superclass. setWebComponent captures the bean, and both handlers
 * return false if no bean was captured. A search event stores the pattern and resets paging to the
 * first block. An incremental-fetch event parses the block start and count from its arguments.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class ContactsBrowserEventHandlerImpl extends AbstractAppComponentEventHandler implements EnumContactBrowserBeanEvents{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ContactsBrowserEventHandlerImpl";
	private ContactsBrowserBeanImpl _contactsBrowserBean;
    
	ContactsBrowserEventHandlerImpl(){
		super();
        setHandlerType(100);
	}
	
	public void setWebComponent(WebComponent ps) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"setWebComponent", ps); // _NON_NLS
		}
		super.setWebComponent(ps);
		
		// The cast is to the implementation class, so a ContactsBrowserBean of another type would
		// fail here with ClassCastException.
		if (ps instanceof ContactsBrowserBean) {
			_contactsBrowserBean = (ContactsBrowserBeanImpl)ps;
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"setWebComponent"); // _NON_NLS
		}
	}    
    
    public boolean processRequest(RequestKeys pKeys) throws WebException {
		int eventID = this.getEventID(pKeys);

		WebEvent webEvent = getWebEvent(pKeys);

		// return if the event is unknown
		if (eventID == -1) {
			return false;
		}

		// Every case below assigns result, so this initial value is never returned as is.
		boolean result = true;
		
		switch (eventID) {
		
		    case 100001:
				 result = handleSetSearch(webEvent);
				 break;
				 
            case 100002:
                result = handleSetIncrementalFetch(webEvent);
                break;
			
			
			default:
				result = super.processRequest(pKeys);
				break;
		}
    
		return result;
    }
    
    private boolean handleSetIncrementalFetch(WebEvent event) throws WebException {
        boolean status = false;
        String blockBegin = null;
        String blockCount = null;
        if (_contactsBrowserBean != null) {
            try {
	            blockBegin = event.getArgumentValue(100002);
	            blockCount = event.getArgumentValue(100003);
	
	            // A null or empty argument leaves the current value in place. For example, begin
	            // "16" with an empty count changes only the start to 16.
	            if(StringUtils.isNotEmpty(blockBegin)){
	            	int blockBeginValue = Integer.parseInt(blockBegin);
	            	_contactsBrowserBean.setBlockBegin(blockBeginValue);
	            }
	            if(StringUtils.isNotEmpty(blockCount)){
	            	int blockCountValue = Integer.parseInt(blockCount);
	                _contactsBrowserBean.setBlockCount(blockCountValue);
	            }
            } catch (NumberFormatException ne) {
            	WebException wex = new WebException("Illegal argument",ne);
                Log.logger.logp(Level.SEVERE, CLASS_NAME,
                        "handleSetIncrementalFetch", "EXCEPTION", wex); // _NON_NLS
                throw wex;
            }
            // Success depends only on having a bean, even when both arguments were empty and
            // nothing changed.
            status = true;
        }
        
        return status;
    }
    
	private boolean handleSetSearch(WebEvent     ev)
	{
		boolean status = false;
		
		if (_contactsBrowserBean != null) {
			String searchPattern = null;
	
			searchPattern = ev.getArgumentValue(100001);
	
			// A missing argument yields false with no change, while an empty string is stored as
			// the pattern.
			if (searchPattern != null) {
			    _contactsBrowserBean.setSearchPattern(searchPattern);
				// A new search restarts at block 1 with the default size, because the old offset
				// may be past the end of the new result set.
				_contactsBrowserBean.resetBlockBeginCount();
				status = true;
			}
		}
		
		return status;
	}
}

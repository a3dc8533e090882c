/*
 * Report page event handler that passes every request with an event to a default page handler.
 * When the request also comes with evtOrigin "fromWait" and event 5005, it clears the changed flag
 * on every descendant of the current accordion tab, provided that tab is named "tbObjBrwsr", and
 * reports the request as handled.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.AggregatedEventHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebException;

public class ReportPageEventHandler extends AggregatedEventHandler implements EnumPageEvents {
	
	public ReportPageEventHandler() {
		super();
	}
	
	public boolean handleRequest(RequestKeys keys) throws WebException {
		int eventID = this.getEventID(keys);
		String origin = keys.getValue("evtOrigin");
		boolean handle = false;
		// Event ID -1 means the request has no event, so nothing is handled and false is returned.
		if (eventID != -1) {
			handle = handleDefaultRequest(keys);
			if(origin != null && origin.equalsIgnoreCase("fromWait")){
				switch (eventID) {
					case 5005:
						handleRefresh();
						handle = true;
						break;
						
					default:
						break;
				}
			}
		}
		return handle;
 	}
	
	/**
	 * Lends this handler's component to the default handler and takes back whatever component it
	 * holds afterwards, so a component swapped during handling is kept.
	 */
	protected boolean handleDefaultRequest(RequestKeys keys) throws WebException
    {
       this.defaultHandler.setWebComponent(this.getWebComponent());
       boolean b = ((PageEventHandlerImpl)this.defaultHandler).handleRequest(keys);
       this.setWebComponent(this.defaultHandler.getWebComponent());
       return b;
    }
	
	private void handleRefresh() throws WebException {
		TabManagerBean tabManager = (TabManagerBean)(((PageComponent)this.getWebComponent()).getChildByClass(AccordionTabManagerBeanImpl.class));
		int currentTab = tabManager.getCurrentTab();
		// Tab numbers start at 1, so the child index is one less.
		WebComponent page = tabManager.getChild(currentTab - 1);
		if(page.getName().equals("tbObjBrwsr")){
			setChanged(page);
		}
	}
	
	/**
	 * Depth-first: each child is cleared before its own children, and a null page is ignored.
	 */
	private void setChanged(WebComponent page){
		if(page != null){
			int numChildren = page.getChildCount();
			for(int i = 0; i < numChildren; i++){
				page.getChild(i).setChanged(false);
				setChanged(page.getChild(i));
			}
		}
	}		
	
	/**
	 * Processing goes straight to the default handler, with no extra steps.
	 */
	public boolean processRequest(RequestKeys keys) throws WebException {
		return defaultHandler.processRequest(keys);
	}
}

/*
 * Handles requests for a report working-set browser tab and forwards objects-window manipulations
 * to the tab's target report. processRequest handles event 27005 itself and passes every other
 * event ID to the base handler. For 27005 it checks the target's modify-report-list feature and
 * the tab's web-pivot feature, then calls modifyReportBean. That method parses the manipulation
 * argument, fills one of three events according to the prompted flag and object type, and passes
 * it to the target's handleRequest. setWebComponent must first receive the tab bean, because
 * processRequest returns false without it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class ReportWorkingSetTabBeanEventHandler extends ObjectBrowserBeanEventHandlerImpl {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ReportWorkingSetTabBeanEventHandler";
	
	/**
	 * Typed copy of the component. It stays null when the component passed in is not a
	 * ReportWorkingSetBrowserTabBean.
	 */
	private ReportWorkingSetBrowserTabBean _reportWorkingSetBrowserTabBean;
	
	ReportWorkingSetTabBeanEventHandler() {
		super();
		
		
		// Registers handler type 76 with the base class at construction.
		setHandlerType(76);
	}
	
    /**
     * Sets which web component this event handler is responsible for.
     * 
     * @param component
     */
    public void setWebComponent(WebComponent component) {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "setWebComponent", component); //$NON-NLS-1$
    	
        super.setWebComponent(component);
        
        if(component instanceof ReportWorkingSetBrowserTabBean) {
        	_reportWorkingSetBrowserTabBean = (ReportWorkingSetBrowserTabBean) component;
        }
        
        if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "setWebComponent"); //$NON-NLS-1$
    }

    /**
     * Returns the typed field rather than the base class's component, so it gives null whenever
     * setWebComponent received some other kind of component.
     */
    public WebComponent getWebComponent() {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.exiting(CLASS_NAME, "getWebComponent", _reportWorkingSetBrowserTabBean); //$NON-NLS-1$
    	
        return (_reportWorkingSetBrowserTabBean);        
    }    
    
    public boolean processRequest(RequestKeys requestKeys) throws WebException {
    	
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "processRequest", requestKeys); //$NON-NLS-1$

        boolean shouldReRender = false;
        try {
	        // Both guard returns yield false, and the finally block still logs that exit value.
	        if (requestKeys == null) {
	    		Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null keys");
	        	return shouldReRender;
	        }
	        
	    	if (_reportWorkingSetBrowserTabBean == null) {
	    		Log.logger.logp(Level.WARNING, CLASS_NAME, "processRequest", "Null ObjectBrowserBean");
	        	return shouldReRender;
	        }
	
	    	int eventID = getEventID(requestKeys);
	    	WebEvent event = getWebEvent(eventID);
	    	
	    	switch (eventID) {
	    		case 27005:
	    		{
	    			shouldReRender = false;
	
	    			// Without a target there is nothing to modify, so the event ends with false
	    			// and skips the inversion below.
	    			if ((_reportWorkingSetBrowserTabBean.getTargetBean() == null)) {
	    				shouldReRender = false;
	    				return shouldReRender;
	    			}
	    			
	    			int iSectionIndex = 0;
	    			int iVisualizationConstant = 0;
	    			ReportBean targetBean = (ReportBean) _reportWorkingSetBrowserTabBean.getTargetBean();
	
	    			// If user does not have privilege to modify working
	    			// set, then DO NOT modify report working set.
	
	    			boolean modifyReportListAllowed = targetBean.isFeatureAvailable("modify-report-list");
	    			
	    			if(_reportWorkingSetBrowserTabBean.isFeatureAvailable("web-pivot") && modifyReportListAllowed){
	    				// Skipped when either feature is missing, which leaves the value false.
	    				shouldReRender = modifyReportBean(requestKeys, event, targetBean);    
	
	    				}

	    			// modifyReportBean returns true when it could not forward, so after the
	    			// inversion the handler returns true for a successful forward and false for a
	    			// failed one. When the helper was skipped, the false also becomes true.
	    			shouldReRender = !shouldReRender;
	    			break;
	    		}
	    		    			
	    		default:
	    		{
	    			// All other event IDs use the base object-browser handling and its re-render
	    			// result.
	    			shouldReRender = super.processRequest(requestKeys);
	    			break;
	    		}
	    	}
	    	 
        } finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(shouldReRender)); //$NON-NLS-1$
        }
        
        return shouldReRender;
    }
    
	/**
	 * Forwards an objects-window manipulation of the report/document to the
	 * target bean.
	 * 
	 * @param args         User request arguments
	 * @param event        The event used to handle the web request
	 * @param targetBean   The targetbean to use when processing this request
	 * @return             Returns true if the manipulation could not be forwarded.
	 * @throws WebException
	 */
    private boolean modifyReportBean(RequestKeys args, WebEvent event, ReportBean targetBean) throws WebException {
    	if (Log.logger.isLoggable(Level.FINE))
    		Log.logger.entering(CLASS_NAME, "modifyReportBean", new Object[] {args, event, targetBean}); //$NON-NLS-1$
    	
    	boolean shouldReRender = false;

    	GenericWebEvent reportFrameEvent = null;
    	GenericWebEvent reportEvent = null;

		try{    		    		    		 		    	
    		// Argument 27009 counts by presence alone: any non-empty value selects the prompted
    		// branch, whatever its content.
    		String IsPrompted = args.getValue(event.getArgumentName(27009));
    		String argManipulation = args.getValue(event.getArgumentName(27010));
    		
    		String sectionKey = ""; //$NON-NLS-1$
    		
    		String argTokens[] = null;
    		String manipulationType = ""; //$NON-NLS-1$
    		String targetKey = "";
    		int objectType = 0;
    		int targetType = 0;

    		// A manipulation string needs at least these three tokens. A fourth token, if present,
    		// is the target key, and any further tokens are ignored.
    		int totalArgCount = 3;  // manipulation type, object type and section index
    		
			if(argManipulation != null){
				// For example, "m~4~2~k" splits into type "m", object type 4, section index 2 and
				// target key "k". "m~4" has only two tokens, so the method returns true without
				// sending anything.
				argTokens = StringUtils.split(argManipulation, "~"); //$NON-NLS-1$

    			if(argTokens.length < totalArgCount){
    				shouldReRender = true;

    			} else {	    			
    				//////////////////////////
    				//read the manipulation 
    				//////////////////////////
    				manipulationType = argTokens[0];
					// Object type and section index go through HTTPHelper.fixInt with 0 passed as
					// the default.
					objectType = HTTPHelper.fixInt(argTokens[1], 0);
					int sectionIndex = HTTPHelper.fixInt(argTokens[2], 0);
					if(argTokens.length > 3){
						targetKey = argTokens[3];
					}
					
					// Design mode is assumed when the target has no ReportFrameBean parent;
					// otherwise it holds only when that parent's getDesignMode returns 0.
					boolean bDesignMode = true;

					if(targetBean.getParent() != null && targetBean.getParent() instanceof ReportFrameBean){
						bDesignMode = (((ReportFrameBean)targetBean.getParent()).getDesignMode() == 0);	
					}

					// The prompted case uses the target bean's own event 4019 and takes precedence
					// over the object type.
					if(IsPrompted != null && IsPrompted.length() > 0){
						reportEvent = (GenericWebEvent) targetBean.getWebEvent(4019);
						if(reportEvent != null){
							reportEvent.setArgumentValue(4165, manipulationType);
							reportEvent.setArgumentValue(4166, String.valueOf(objectType));
							reportEvent.setArgumentValue(4164, String.valueOf(sectionIndex));
							reportEvent.setArgumentValue(4110, String.valueOf(bDesignMode));
						}
					}else if (objectType == 4) {
						try{						
							reportFrameEvent = (GenericWebEvent) targetBean.getViewBean().getWebEvent(4096028);		    			
						}catch(Exception e){
							Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyReportBean", e.getMessage(), e);
						}
						if(reportFrameEvent == null){
							shouldReRender = true;
						}else{
							reportFrameEvent.setArgumentValue(4122, manipulationType);
							reportFrameEvent.setArgumentValue(4201, targetKey);
							reportFrameEvent.setArgumentValue(4110, (bDesignMode ? Boolean.TRUE : Boolean.FALSE).toString()); 
						}
						
					}else{
						try{						
							reportFrameEvent = (GenericWebEvent) targetBean.getViewBean().getWebEvent(4096007);		    			
						}catch(Exception e){
							Log.logger.logp(Level.WARNING, CLASS_NAME, "modifyReportBean", e.getMessage(), e);
						}
						if(reportFrameEvent == null){
							shouldReRender = true;
						}else{
							reportFrameEvent.setArgumentValue(4026, String.valueOf(objectType));
							reportFrameEvent.setArgumentValue(4200, targetKey);
							reportFrameEvent.setArgumentValue(4027, manipulationType);
							reportFrameEvent.setArgumentValue(4009, HTTPHelper.getLastRowPosition(targetBean));//USE ROW POSITION
							reportFrameEvent.setArgumentValue(4008, String.valueOf(1));
							reportFrameEvent.setArgumentValue(4110, (bDesignMode ? Boolean.TRUE : Boolean.FALSE).toString()); 
						}	
					}
    			}
    		}
			
    		// A view-bean event wins over the report event. When neither was built, such as for a
    		// null manipulation argument or a null event 4019, the method returns true.
    		if(reportFrameEvent != null){
    			// The chosen event is dispatched as StringRequestKeys built with 352. A
    			// WebException from handleRequest propagates to processRequest.
    			targetBean.handleRequest(new StringRequestKeys(reportFrameEvent, 352));
    		}else if (reportEvent != null) {
    			targetBean.handleRequest(new StringRequestKeys(reportEvent, 352));
    		} else {
    			// Execution failed
    			shouldReRender = true;
    		}    		
		}finally{
			if (Log.logger.isLoggable(Level.FINE))
            	Log.logger.exiting(CLASS_NAME, "modifyReportBean", String.valueOf(shouldReRender)); //$NON-NLS-1$
        }
		
		return shouldReRender;
 
    }

    /**
     * Names the component interface this handler accepts.
     */
    public Class getSupportedWebComponentType(){
        return ReportWorkingSetBrowserTabBean.class;
    }
 	
}

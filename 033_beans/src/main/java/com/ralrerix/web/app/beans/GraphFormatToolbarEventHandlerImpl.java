/*
 * Turns graph formatting toolbar requests into filled-in events on the toolbar's target report
 * bean, then hands those events back to that bean. processRequest gets the toolbar bean and its
 * ReportBean target and dispatches on the event ID: 35001 goes to general formatting, 35002 goes
 * to categories and series, and any other ID falls back to the superclass. General formatting
 * tests the submitted keys in a fixed order: major type, legends, data values, grid on, grid off,
 * then angle. It builds at most one graph event and sends it through handleRequest wrapped in
 * StringRequestKeys. The toggle helpers read the current graph properties so they can send the
 * opposite value.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Enumeration;

class GraphFormatToolbarEventHandlerImpl extends
		AbstractAppComponentEventHandler implements
		EnumGraphFormatToolbarEvents {

	/**
	 * Passed as the source class in every log call of this handler.
	 */
	private static final String CLASS_NAME = GraphFormatToolbarEventHandlerImpl.class.getName();
	
	GraphFormatToolbarEventHandlerImpl() {
		// Save the handler type.
		setHandlerType(35);
	}

	/**
	 * Handles a request sent with a {@link RequestKeys} object.
	 * 
	 * @param keys
	 *            The RequestKeys object of the request; null when the
	 *            trigger does not need a form submit.
	 * @return <code>true</code> if the request was handled; false otherwise.
	 * @throws WebException
	 *            for all trapped exceptions.
	 */
	public boolean processRequest(RequestKeys keys)
			throws WebException {

		final String METHOD_NAME = "processRequest";
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, METHOD_NAME, keys);
        }

		// The cast relies on the component being the type that getSupportedWebComponentType
		// declares; any other component type would throw ClassCastException here.
		GraphFormatToolbarBean bean = (GraphFormatToolbarBean) this.getWebComponent();
		//keys is null when corresponding trigger do not need a form submit.
		if (keys == null) {
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.exiting(CLASS_NAME, METHOD_NAME, "false");
	        }
			return false;
		}

		// Both the toolbar bean and its target are required; if either is null the request is
		// reported as unhandled, even when keys are present.
		if (bean != null && bean.getTargetBean() != null) {
			// Retrieve the web event from the request.
			WebEvent event = getWebEvent(keys);
			// The target is cast to ReportBean because the helpers fetch events from it and send
			// them back to it.
			ReportBean report = (ReportBean) bean.getTargetBean();
			if (event != null) {
				switch (event.getID()) {
				case 35001: 
					processGeneralFormattingRequest(bean, event, report, keys);
					break;
				case 35002:
					processCategoriesAndSeries(bean, event, report, keys);
					break;
				default: 
					// The superclass result is ignored, so unrecognised IDs always report false
					// here.
					super.processRequest(keys);
					return false;
				}
			} else {
				return false;
			}
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.exiting(CLASS_NAME, METHOD_NAME, "true");
	        }
			// True only after one of the two known IDs was dispatched, even if the helper ended up
			// sending nothing (for example, invalid counts).
			return true;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.exiting(CLASS_NAME, METHOD_NAME, "false");
        }
		return false;
	}

	private void processCategoriesAndSeries(GraphFormatToolbarBean toolbarBean,
			WebEvent event, ReportBean targetBean, RequestKeys keys) throws WebException {
		final String METHOD_NAME = "processCategoriesAndSeries";
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{toolbarBean, event, targetBean, keys});
        }
        try {    		
    		// Event 4049 comes from the report, gets its arguments set, and is sent back to the
    		// same report; if it is null, only a warning is logged.
    		GenericWebEvent pageInfoEvent = (GenericWebEvent) targetBean.getWebEvent(4049);
    		if (pageInfoEvent != null) {
    			// The -1 fallback is outside the accepted range, so if fixInt returns it the
    			// positivity check below rejects the request.
    			int categories = HTTPHelper.fixInt(keys, event
    					.getArgumentName(35005), -1);
    			int series = HTTPHelper.fixInt(keys, event
    					.getArgumentName(35006), -1);
    			// Both counts must be positive; for example, categories 3 with series 0 logs a
    			// warning and sends nothing.
    			if (categories > 0 && series > 0){
    				// Argument 4139 is always "1", while 4140 takes series and 4141 takes
    				// categories; series 2 with categories 5 gives "1", "2", "5".
    				pageInfoEvent.setArgumentValue(
    						4139, String
    								.valueOf(1));
    				pageInfoEvent.setArgumentValue(
    						4140, String
    								.valueOf(series));
    				pageInfoEvent.setArgumentValue(
    						4141, String
    								.valueOf(categories));
    				pageInfoEvent.setArgumentValue(
    						4149, "true");
    				pageInfoEvent.setArgumentValue(4110,
    						"true");		
    				targetBean.handleRequest(new StringRequestKeys(pageInfoEvent,
    						352));
    			} else {
    				Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
    						"Values for categories/and or series were not valid, therefore they will not be saved: "+categories+" - "+series);
    			}
    		} else {
    			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
						"Report Bean event REPORT_EVENT_SET_REPORT_PAGE_INFO could not be generated");
    		}
        } finally {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    		}
        }
	}

	private void processGeneralFormattingRequest(GraphFormatToolbarBean toolbarBean, 
			WebEvent event, ReportBean targetBean, RequestKeys keys) throws WebException {
		final String METHOD_NAME = "processGeneralFormattingRequest";
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{toolbarBean, event, targetBean, keys});
        }
		try {
	        String key = null;
			WebEvent graphEvent = null;
			
	    	//Check if "Graph Major Type Requested"
	    	key = event.getArgumentName(35001);
	    	// The major type is found by key prefix, because the type value is embedded in the key
	    	// name rather than sent as a value.
	    	Enumeration majorTypeKeys = keys.getKeyListByPrefix(key);
	    	if(majorTypeKeys.hasMoreElements()){		    		
	    		graphEvent = saveGraphMajorType(event, targetBean, keys);
	        }else
	        //Check If Show Legends Checkbox was selected
	        if (HTTPHelper.isKeyExisting(keys, event,
	                35003)) {
	        	graphEvent = saveToggleShowLegends(event, targetBean, keys);
	        } else
	        //Check If Show Data Values Checkbox was selected
	        if (HTTPHelper.isKeyExisting(keys, event,
	                35004)) {
	        	graphEvent = saveToggleShowDataValues(event, targetBean, keys);
	        } else 
	        //Check if Show Grid was selected
	        if (HTTPHelper.isKeyExisting(keys, event,
	                35008)) {
	        	// Grid on and grid off both set argument 4197 on event 4025, to "1" for 35008 and
	        	// "0" for 35007.
	        	graphEvent = (GenericWebEvent) targetBean.getWebEvent(4025);
         		if (graphEvent != null) {
         			graphEvent.setArgumentValue(4197,
                            "1");
                }
        	} else 
	        //Check if "Show Grid" uncheck was selected
	        if (HTTPHelper.isKeyExisting(keys, event,
	                35007)) {
	        	graphEvent = (GenericWebEvent) targetBean.getWebEvent(4025);
         		if (graphEvent != null) {
         			graphEvent.setArgumentValue(4197,
                            "0");
                }
        	} else {
        		//Otherwise read the submitted angle value
        		int angle = HTTPHelper.fixInt(keys, event.getArgumentName(35002), 0);
        		// Stays 0 if reading the graph properties throws; the failure is logged, and any
        		// angle is still sent with major type 0.
        		int majorType=0;
    		    try{
    		    	//Getting the current Graph Major Type for the report
    		    	majorType = targetBean.getReportData().getGraphProperties().getMajorType();
    		    } catch (Exception e){
    		    	System.out.println(e.getMessage());
    		    	Log.logger.logp(Level.WARNING, CLASS_NAME,
    		          	       		METHOD_NAME, "Graph Properties Object not found: " + e.getMessage());
    		    }
        		graphEvent = (GenericWebEvent) targetBean.getWebEvent(4025);
        		//Send the angle together with the current major type
            	if(angle != 0 && graphEvent != null){
            		graphEvent.setArgumentValue(4083,
            				Integer.toString(angle));
            		graphEvent.setArgumentValue(4082, 
            				String.valueOf(majorType));
            	}
		    }
		    
			// The event from whichever branch matched is sent once to the report; a null event
			// means nothing is sent.
			if (graphEvent != null) {
				targetBean.handleRequest(new StringRequestKeys(graphEvent,
						352));
			}
		} finally {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    		}
        }
	}

	private WebEvent saveGraphMajorType(WebEvent event, ReportBean targetBean, RequestKeys keys) {
		final String METHOD_NAME = "saveGraphMajorType";
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{event, targetBean, keys});
        }
		WebEvent graphEvent = null;
		String majorType=null;
		int index;
		String prefix = event.getArgumentName(35001);
		int length = prefix.length();
		//Check if "Graph Major Type Requested"
    	Enumeration majorTypeKeys = keys.getKeyListByPrefix(prefix);
    	//Retrieve the Graph Major Type, found between the prefix and the last two characters of the key
    	if(majorTypeKeys.hasMoreElements()){
    		// Only the first key carrying the prefix is used.
    		String key = (String)majorTypeKeys.nextElement();
    	    // The type sits between the prefix and the last two characters; for prefix "p" and key
    	    // "p12ab", length is 1 and index is 3, giving "12".
    	    index = key.length()-2;
    	    majorType = key.substring(length, index);
    	    // Only a type that parses to a positive number builds an event; otherwise null is
    	    // returned and the caller sends nothing.
    	    if (HTTPHelper.fixInt(majorType, 0)>0){
    	    	graphEvent = targetBean.getWebEvent(4025);
	    		graphEvent.setArgumentValue(4082, majorType);
	    		// Argument 4083 gets "1" here, the same argument the angle branch fills with the
	    		// angle.
	    		graphEvent.setArgumentValue(4083,
	                    "1");
    	    }
    	}
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, METHOD_NAME, graphEvent);
    	}
		return graphEvent;
	}

	private WebEvent saveToggleShowLegends(WebEvent event, ReportBean targetBean, RequestKeys keys) {
		final String METHOD_NAME = "saveToggleShowLegends";
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{event, targetBean, keys});
        }
		WebEvent graphEvent = null;
        try {
    		//Getting current value for Show Legends from Graph Properties
    		String showGraphLegends = GraphFormatHelper.getGraphProperty(
                    targetBean.getReportData().getGraphProperties(),
                    9999, 116 );
    		// Event 4026 carries the property to change in 4085 (here 9) and its new value in
    		// 4084.
    		graphEvent = targetBean.getWebEvent(4026);
    		//Getting toggled value
    		if(showGraphLegends != null && event != null) {
    			graphEvent.setArgumentValue(
    					4085,
    						String.valueOf(9));
    			// The comparison ignores case: "TRUE" yields "false", and any other text,
    			// including "false", yields "true".
    			if (showGraphLegends.equalsIgnoreCase("true")){
    				graphEvent.setArgumentValue(
    						4084,
    						"false");
    			} else {
    				graphEvent.setArgumentValue(
    						4084,
    						"true");
    			}
    		}
        } catch (WebObjectsException e) { 
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
            "Web Graph Properties could not be retrieved");
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
            "Web Graph Properties could not be retrieved");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, METHOD_NAME, graphEvent);
    	}
		return graphEvent;
	}
	
	private WebEvent saveToggleShowDataValues(WebEvent event, ReportBean targetBean, RequestKeys keys) {
		final String METHOD_NAME = "saveToggleShowDataValues";
        if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{event, targetBean, keys});
        }
		WebEvent graphEvent = null;
        try {
    		//Getting current value for Show Data Values from Graph Properties
    		WebGraphProperties pros = targetBean.getReportData().getGraphProperties();
    		String showDataValues = null;
            String propToChange = "";
            //Graph major types 64 and 1048576 use a different property
            if (pros.getMajorType()==64 ||
            	pros.getMajorType()==1048576) {
            	showDataValues = GraphFormatHelper.getGraphProperty(pros,
                    9999, 205);
            	propToChange = String.valueOf(418);
            } else {
            	showDataValues = GraphFormatHelper.getGraphProperty(pros,
                        9999, 113 );
            	propToChange = String.valueOf(260);
            }
    		graphEvent = targetBean.getWebEvent(4026);
    		//Getting toggled value
    		if(showDataValues != null && graphEvent != null) {
    			graphEvent.setArgumentValue(
    					4085,
    						propToChange);
    			// The same case-insensitive inversion as the legend toggle: a stored "true" sends
    			// "false", and anything else sends "true".
    			if (showDataValues.equalsIgnoreCase("true")){
    				graphEvent.setArgumentValue(
    						4084,
    						"false");
                }else{
    				graphEvent.setArgumentValue(
    						4084,
    						"true");
    			}
    		}
        } catch (WebObjectsException e) { 
			// As with legends, both exception types only log; the caller still receives whatever
			// graphEvent holds.
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
            "Web Graph Properties could not be retrieved");
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
            "Web Graph Properties could not be retrieved");
		}
        if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, METHOD_NAME, graphEvent);
    	}
		return graphEvent;
	}
	
	/**
	 * Declares the component type that processRequest casts getWebComponent to.
	 */
	public Class getSupportedWebComponentType() {
		return GraphFormatToolbarBean.class;
	}
}

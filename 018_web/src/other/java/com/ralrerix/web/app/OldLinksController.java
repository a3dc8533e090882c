package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ServletEvent;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.beans.WebAppFactory;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.controller.AppControllerImpl;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Rewrites requests for old page links such as RebuildReport.asp or MSIGraphLoader.asp into a
 * servlet URL that carries the equivalent web events, so those links keep working.
 */
public class OldLinksController extends AppControllerImpl {
	private static final String PROPERTY_OBSERVE_DUPLICATE = "observeDuplicate";
	/**
	 * Report-level events (style change, drill) are addressed as this path plus "." plus the event
	 * ID.
	 */
	private String _rbPath = ""; // This must be set to the frame report bean URI, which ever application container deployment expects.
	/**
	 * Servlet-level events are addressed as this path plus "." plus the event ID.
	 */
	private String _servletPath = ""; // This must be set to the URI name of the RalreRix Web application deployment. 
	private String _resourceName = ""; // Gets the requested resource, the servlet or asp page.
	private String _graphBeanName = ""; // Gets the parameter name under which the saved graph state is passed on.
	/**
	 * Read once in initializeApp. When false, the Duplicate request parameter is never forwarded
	 * on the run-report event.
	 */
	private boolean _observeDuplicate = false; // Gets the last used observeDuplicate system policy setting.
    private static final String CLASS_NAME = "com.ralrerix.web.app.OldLinksController";

    /**
     * Both handlers are created lazily on first use and then reused for every request served by
     * this controller.
     */
    private WebEventHandler _reportEvtHandler = null;
    private WebEventHandler _servletEvtHandler = null;
	
	/**
	 * Builds the target URL and stores it on the request state for getPage. It always returns
	 * true, and the URL is built even when every event is null.
	 */
	public boolean processRequest(RequestState a_state) {
		// Initiate events based on the resource name
		ContainerStringCollection params = a_state.getContainerServices().getFormAndQueryStrings();
		// Example: a rebuild with css and drillTo yields "4001,4017,4012,", with a trailing comma.
		StringBuffer eventOrder = new StringBuffer(); // record events in the exact order as they were added to the collection
		
		// get report events and graphLoader page events
		ArrayList events = new ArrayList();
		ParameterBuilder parameterList = a_state.getContainerServices().newURIParameterBuilder();
		// The resource name comes from a fixed init parameter, so every request to this deployment
		// takes the same branch. The comparison ignores case.
		if (_resourceName.equalsIgnoreCase("RebuildReport.asp")) {
			// The run event is added first so that style and drill events apply to the newly run
			// report.
			events.add(getRunReportEvent(a_state));  // all rebuilds run a new report
			if (params.getStringValue("css") != null) events.add(getChangeReportStyleEvent(a_state));
			if (params.getStringValue("drillTo") != null) events.add(getDrillReportEvent(a_state));
		} else if (_resourceName.equalsIgnoreCase("MSIGraphLoader.asp")) {
			events.add(getLoadGraphEvent(a_state, parameterList));
		} else {
			events.add(getDefaultEvent());
		}
		
		// set the proper call-back page
		parameterList.setTargetBase(_servletPath);
		//Optional...for a session being tracked by ';jsessionid'
		if (params.getStringValue("jsessionid") != null) {
			// If the preferences cannot be read, the exception is swallowed and the session id is
			// dropped from the URL.
			boolean useJsession = false;
			try {  // the session id is only appended when the system preferences allow it
			   Preferences userAllPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			   String cookiesPolicy = userAllPrefs.getValue("useCookies");
			   String deprecatedEnabled = userAllPrefs.getValue("useDeprecatedFeatures");
			   // Both preferences must be exactly "1". A missing value leaves the session id out.
			   useJsession = String.valueOf(1).equals(cookiesPolicy) && (String.valueOf("1").equals(deprecatedEnabled));
			} catch (Exception err) {	}
			if (useJsession) parameterList.setTargetSuffix(";jsessionid="+params.getStringValue("jsessionid"));
		}
		
		// add the events
		for (int idx=0; idx < events.size(); idx++) {
			WebEvent e = (WebEvent)events.get(idx);
			// A handler or event that could not be created gives a null entry. It is skipped, so
			// it is absent from both the parameters and the event order.
			if (e != null) {
				parameterList.addEventInfo(e, 352, 0);
				parameterList.addParameter(String.valueOf(e.getID()), "1");
				eventOrder.append(e.getID()).append(",");
			}
		}
		// This parameter is always added, even when it is empty.
		parameterList.addParameter(ServletEvent.URL_EVENT_ORDER_NAME, eventOrder.toString());

		// Save the calculated page values for processing by getPage()
		OldLinksRequest olr = (OldLinksRequest)a_state;
		olr.setPage(parameterList.toString());
		
		return true;
	}

	public String getPage(RequestState a_state) {
	    final String METHOD_NAME = "getPage";
	    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {a_state});
	    
		// The value is whatever processRequest stored. It is null if processRequest has not run
		// for this state.
		OldLinksRequest olr = (OldLinksRequest)a_state;
		String page = olr.getPage();
		
	    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, METHOD_NAME, page);
	    return page;
	}

	public com.ralrerix.web.controller.RequestState newRequestState() {
	    final String METHOD_NAME = "newRequestState";
	    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, METHOD_NAME);
		
		RequestState request = new OldLinksRequest();
		
		if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, METHOD_NAME, request);
		return request;
	}


	// This method saves the path to the report bean (rbPath), servlet (servletPath), and resource that has been called.
	// Other application mapping or configuration settings can be set here as well.
	public void initializeApp(ContainerServices a_containerServices) {
	    final String METHOD_NAME = "initializeApp";
	    if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {a_containerServices});

	    try {

	    	// initializeApp must run before any request, because the event source paths are built
	    	// from these fields.
	    	_rbPath = a_containerServices.getInitParameter("reportBeanPath");
	    	
			// Check if this value was set and if one was not, then set it to the default reportframe bean path
			if (_rbPath == null) {
				_rbPath = "mstrWeb.report.frame.rb";
			}
			_servletPath = a_containerServices.getInitParameter("mainServletPath");
			// Check if the servlet path was not set and if so set it to the report folder of the report bean path
			if (_servletPath == null) {
				// Example: "mstrWeb.report.frame.rb" gives "mstrWeb". This requires a "." in the
				// path; without one, indexOf returns -1 and substring throws.
				_servletPath = _rbPath.substring(0, _rbPath.indexOf("."));
			}
			// Both values may stay null if the init parameters are absent. A null resource name
			// would fail equalsIgnoreCase in processRequest.
			_graphBeanName = a_containerServices.getInitParameter("graphBeanName");
	    	_resourceName = a_containerServices.getInitParameter("resourceName");
		
			// get the java default preferences
			try {
				PreferencesMgr prefMgr = PreferencesMgr.getInstance();
				Preferences pref = prefMgr.getSysDefaultPreferences();
				// Anything other than a case-insensitive "true", including the default, gives
				// false.
				_observeDuplicate = Boolean.valueOf(pref.getValue(PROPERTY_OBSERVE_DUPLICATE, "false")).booleanValue();
			} catch (PreferencesException pe) {
				// do not do anything. The observeDuplicate can be used by users so if this value is not reset, using the preferencesMgr
				// and the user does not use this value, then that is OK.
			}
	    }
	    finally {
		    if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	    }
	}

	WebEvent getDefaultEvent() {
		WebEvent event = null;
		WebEventHandler handler = getServletEventHandler();
		if (handler != null) {
			event = handler.getWebEvent(3001);
			if (event != null) {
				event.setSourcePath(_servletPath + "." + event.getID());
		 	}
		}
		return event;
  }
  
	WebEvent getLoadGraphEvent(RequestState a_state, ParameterBuilder a_parameters) {
		ContainerStringCollection params = a_state.getContainerServices().getFormAndQueryStrings();
		WebEvent event = null;
		WebEventHandler servletHandler = getServletEventHandler();
		if (servletHandler != null) {
			event = servletHandler.getWebEvent(3056);
			if (event != null) {
				event.setSourcePath(_servletPath + "." + event.getID());
				event.setArgumentValue(3127, "true");
				// A report bean is bound to the caller's restored session so that the graph state
				// of the given MessageID can be saved and passed on under _graphBeanName.
				ReportBean rb = (ReportBean)BeanFactory.getInstance().newBean("ReportBean");
				ContainerServices cntSrv = a_state.getContainerServices();
				AppContext context = WebAppFactory.getInstance().newAppContext();
				RequestKeys keys = ControllerHelper.initializeRequestKeys(cntSrv);
				context.setRequestKeys(keys);
				context.setContainerServices(cntSrv);
				WebAppSessionManager asmgr= context.getAppSessionManager();
				asmgr.restoreStateFromRequest(keys);
				try {
				  // Failure is ignored, so the bean gets whatever active session the manager
				  // holds, possibly none.
				  asmgr.initActiveSessionFromRequest(null);
				} catch (WebAppException wae) {
					// ignored
				}
				rb.setSessionInfo(asmgr.getActiveSession());
				rb.setMessageID(params.getStringValue("MessageID"));
				try {
					String gRepresentation = rb.getViewBean().getGraphBean().saveState(0);
					a_parameters.addParameter(_graphBeanName, gRepresentation);
				} catch (WebBeanException wbe) {
				  // The event is still returned without the graph parameter.
				  Log.logger.logp(Level.SEVERE, CLASS_NAME, "getLoadGraphEvent", wbe.getMessage());
				}
			}
		}
		return event;
  }
  
  WebEvent getRunReportEvent(RequestState a_state) {
		ContainerStringCollection params = a_state.getContainerServices().getFormAndQueryStrings();
		WebEvent event = null;
		WebEventHandler servletHandler = getServletEventHandler();
		if (servletHandler != null) {
			event = servletHandler.getWebEvent(4001);
			if (event != null) {
				event.setSourcePath(_servletPath + "." + event.getID());
				event.setArgumentValue(1001, params.getStringValue("ReportID"));
				event.setArgumentValue(4117, params.getStringValue("MsgID"));
				// Only the exact, case-sensitive "Graph" selects graph view. Everything else,
				// including a missing value, selects grid.
				if ((params.getStringValue("view") != null) && (params.getStringValue("view").equals("Graph"))) {
					event.setArgumentValue(4115, "2");	// graph view
				} else {
					event.setArgumentValue(4115, "1");   //otherwise set grid view
				}

				if (_observeDuplicate) {
					String duplicate = params.getStringValue("Duplicate");	
					// Only values that parse as true are forwarded. For example, "TRUE" is
					// forwarded, while "false" or "1" are not.
					if ((duplicate != null) && Boolean.valueOf(duplicate).booleanValue())
						event.setArgumentValue(4171, duplicate);
				}
				
				// if there is a state ID set it for the report event
				if (params.getStringValue("StateID") != null) {
					event.setArgumentValue(4118, params.getStringValue("StateID"));
				}
			}
		}
		return event;
  }
  
	WebEvent getChangeReportStyleEvent(RequestState a_state) {
		WebEvent event = null;
		WebEventHandler reportHandler = getReportEventHandler();
		if (reportHandler != null) {
			event = reportHandler.getWebEvent(4017);
			if (event != null) {
				event.setSourcePath(_rbPath + "." + event.getID());
				event.setArgumentValue(4126, getStyleName(a_state));
			}
			
		}
		return event;
  }
  
	/**
	 * Strips the last extension from the css parameter, for example "blue.css" becomes "blue". The
	 * name must contain a "."; otherwise substring(0, -1) throws.
	 */
	String getStyleName(RequestState a_state) {
		ContainerStringCollection params = a_state.getContainerServices().getFormAndQueryStrings();
		String name = params.getStringValue("css");
		int idx = name.lastIndexOf('.');
		return name.substring(0, idx);
  }
  
  WebEvent getDrillReportEvent(RequestState a_state) {
    WebEvent event = null;
		ContainerStringCollection params = a_state.getContainerServices().getFormAndQueryStrings();
		WebEventHandler reportHandler = getReportEventHandler();
		if (reportHandler != null) {
			event = reportHandler.getWebEvent(4012);
			// The key is parsed before the null check, so a drillTo value is required whenever the
			// report handler exists.
			ArrayList<String> drillAxisKey = parseDrillKey(params.getStringValue("drillTo"));
			
			if (event != null) {
				event.setSourcePath(_rbPath + "." + event.getID());
				event.setArgumentValue(4033, getNewDrillKey(drillAxisKey));
				event.setArgumentValue(4035, getDrillElement(drillAxisKey));
				event.setArgumentValue(4124, "2");
			}

		}
		return event;
  }
	  
	/**
	 * Empty tokens are dropped by StringTokenizer, so "a,,c" gives two parts rather than three.
	 */
	private ArrayList<String> parseDrillKey(String a_oldDrillKey) {
		// get the old drill key with all the parts variable
		StringTokenizer tokenizer = new StringTokenizer(a_oldDrillKey, ",");
		ArrayList<String> oldDrillKey = new ArrayList<String>(5);
		while (tokenizer.hasMoreElements()) {
			oldDrillKey.add(tokenizer.nextToken());
		}
		return oldDrillKey;
	}
	  
	/**
	 * Needs at least five parts. Example: "a,b,c,d,e" gives "a,b,-1,e", and the fourth part is
	 * discarded.
	 */
	private String getNewDrillKey(ArrayList<String> a_oldDrillKey) {
		// get the new drill key from the first two parts and the fifth part, with the third part always set to -1.
		StringBuffer newDrillKey = new StringBuffer();
		newDrillKey.append((String)a_oldDrillKey.get(0)).append(",");
		newDrillKey.append((String)a_oldDrillKey.get(1)).append(",");
		newDrillKey.append("-1").append(",");
		newDrillKey.append((String)a_oldDrillKey.get(4));
		return newDrillKey.toString();
	  }

	  
	/**
	 * Example: "a,b,c,d,e" gives "aAbAc". When the third part is "-1", the result is null.
	 */
	private String getDrillElement(ArrayList<String> a_oldDrillKey) {
		// get the element that was clicked on. if the element is an attribute, get the form and attribute value,
		// if the element is a subtotal, the element is null
		String element = null;
		if (!a_oldDrillKey.get(2).equals("-1")) {
			StringBuffer buf = new StringBuffer();
			buf.append((String)a_oldDrillKey.get(0)).append("A");
			buf.append((String)a_oldDrillKey.get(1)).append("A");
			buf.append((String)a_oldDrillKey.get(2));
			element = buf.toString();
		}
		return element;
	}	  
	  
	/**
	 * The handler is shared across requests. Lazy creation is unsynchronized, so concurrent first
	 * calls may each build one.
	 */
	private WebEventHandler getReportEventHandler() {
		if (_reportEvtHandler == null) {
		   _reportEvtHandler = BeanFactory.getInstance().newBean("ReportBean").getWebEventHandler();
		}
		 return _reportEvtHandler;
	}
	  
	private WebEventHandler getServletEventHandler() {
		if (_servletEvtHandler == null) {
		  _servletEvtHandler = new ServletWebComponent().getWebEventHandler();
		}
		return _servletEvtHandler;
	}


	public void terminateApp() {
		super.terminateApp();
	}

	public void errorAfterRedirect(RequestState a_state, Exception a_e) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "errorAfterRedirect", "EXCEPTION", a_e);
    }

	String getPageName(RequestState a_state) {
		String location = a_state.getContainerServices().getHeaderValue("Location"); 
		return location;
	}

	/**
	 * Returning null here supplies no base URL of its own.
	 */
	public String getBaseURL(ContainerServices a_containerServices) {
		return null;
	}

	public ExternalSecurity newExternalSecurity() {
		return null;
	}
 }// end class

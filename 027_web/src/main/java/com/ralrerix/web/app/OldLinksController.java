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
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The OldLinksController is used to catch requests to legacy pages
 * (not .jsp) and translate those calls into the appropriate webbeans
 * events, which are then rerouted to the main servlet path.
 * The handled resource is taken from the "resourceName" init parameter;
 * the report bean path and main servlet path may be configured through
 * the "reportBeanPath" and "mainServletPath" init parameters.
 */
public class OldLinksController extends AppControllerImpl {

    //Property Names
    private static final String PROPERTY_OBSERVE_DUPLICATE="observeDuplicate";

    private String _rbPath = "";
    private String _servletPath = "";
    private String _resourceName = "";
    private ContainerServices _cntrSvcs = null;
    private String _graphBeanName = ""; 
    private boolean _observeDuplicate; 

    /**
     * The class name used by the logger.
     */
    private static final String CLASS_NAME = 
        "com.ralrerix.web.app.OldLinksController"; 
    
    private WebEventHandler _reportEvtHandler = null;
    private WebEventHandler _servletEvtHandler = null;

    public OldLinksController() {
        _observeDuplicate = false;
    }

    public void initializeApp(ContainerServices cntrSvcs) { 
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME,"initializeApp", new Object [] {cntrSvcs});
        }     
       
        try {  
            _cntrSvcs = cntrSvcs;
            
            _rbPath = _cntrSvcs.getInitParameter( "reportBeanPath" );
            //default reportbean path
            if ( _rbPath == null )
                _rbPath = "mstrWeb.report.frame.rb";

            _servletPath = _cntrSvcs.getInitParameter( "mainServletPath" );
            //default servlet path
            if ( _servletPath == null )
                _servletPath = _rbPath.substring( 0, _rbPath.indexOf( "." ) );        
            
            _graphBeanName = _cntrSvcs.getInitParameter( "graphBeanName" );
            _resourceName = _cntrSvcs.getInitParameter( "resourceName" );

            //sys default observe duplicate
            try {
                // Read once at init, so a later change to the system default takes effect only
                // after initializeApp runs again. A PreferencesException leaves the constructor's
                // false value in place.
                _observeDuplicate = Boolean.valueOf(
                        PreferencesMgr.getInstance().getSysDefaultPreferences().getValue(PROPERTY_OBSERVE_DUPLICATE,"false")).booleanValue();
            }
            catch (PreferencesException pe) {
            }
            
        } //try 
        finally {
            if ( Log.logger.isLoggable( Level.FINE ) ) {
                Log.logger.exiting( CLASS_NAME,"initializeApp" );
            }     
        }
    }
    
    public RequestState newRequestState() { 
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME, "newRequestState" );
        }
        
        RequestState returnValue = new OldLinksRequest();
        
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.exiting( CLASS_NAME,"newRequestState", returnValue );
        }
        
        return returnValue;   
    }

    public String getBaseURL( ContainerServices cntrSvcs ) {
        // Returns null, so this controller supplies no base URL of its own.
        return null;
    }
    
    public ExternalSecurity newExternalSecurity() {
        return null;
    }
    
    public void terminateApp() { 
        super.terminateApp();
    }

    /**
     * This method gets the path from the old link, creates the events 
     * corresponding to those paths, and repackages the events with
     * the new webbeans api.
     */
    public boolean processRequest( RequestState request ) { 
        //get all the parameters
        ContainerStringCollection params = 
            request.getContainerServices().getFormAndQueryStrings(); 

        ArrayList eventList = new ArrayList();
        ParameterBuilder pb = 
                request.getContainerServices().newURIParameterBuilder();

        //if this is from rebuildreport.asp, then we need to 
        //get the corresponding webbeans events and push them into
        //the pagebuilder.
        if ( _resourceName.equalsIgnoreCase( "RebuildReport.asp" ) ) {
            //runreportevent
            WebEvent runReport = getRunReportEvent( request );
            eventList.add( runReport );

            //now check the change style parameter
            if( params.getStringValue( "css" ) != null ) {
                eventList.add( getChangeReportStyleEvent( request )  );
            } //change css

            //now check the drill parameter
            if( params.getStringValue( "drillTo" ) != null ) {
                eventList.add( getDrillReportEvent( request ) );
            } //drillTo
            
        }
        else if ( _resourceName.equalsIgnoreCase( "MSIGraphLoader.asp" ) ) {
            WebEvent loadGraphEvent = getLoadGraphEvent( request, pb );           
            eventList.add( loadGraphEvent  );
        } 
        else {
            //default event
            WebEvent wvent = getDefaultEvent();
            eventList.add( wvent );
        }

        StringBuffer eventOrder = new StringBuffer( );
        // Events built by the helpers use _servletPath or _rbPath as their source path, so the
        // target base and those source paths come from the same init values.
        pb.setTargetBase( _servletPath );

        //if we have a jsessionid in the parameters, then we need to
        //append it to the url.
        if( params.getStringValue( "jsessionid" ) != null ) {
            // Added as a path suffix, not a query parameter, so the session id stays in the
            // ";jsessionid=" path form on the rebuilt URL.
            pb.setTargetSuffix(
                ( ";jsessionid=" + params.getStringValue( 
                    "jsessionid" ) ) );
        }

        // Null events from the builders are skipped, so they add neither event info nor an entry
        // to the order list.
        for( int i=0; i < eventList.size(); i++ ) {
            WebEvent event = (WebEvent)eventList.get( i );
            if ( event != null ) {
                
                // Every event is added with the same fixed arguments. The builder's own meaning of
                // these numbers decides how the event is encoded.
                pb.addEventInfo( event, 352, 0 );
                //add request key
                pb.addParameter( String.valueOf( 
                                                event.getID() ), "1" );
                
                // Leaves a trailing comma, for example "4001,4017,". The order list follows the
                // insertion order of eventList: run report first, then style, then drill.
                eventOrder.append( event.getID() ).append( "," );
            }
        }
        
        //add the event order parameter
        pb.addParameter(ServletEvent.URL_EVENT_ORDER_NAME, eventOrder.toString() );
        //save generated page for later.
        ((OldLinksRequest)request).setPage( pb.toString() );
        return true;
    }
    
    /**
     * return the generated page from the request.. 
     */
    public String getPage( RequestState request ) {  
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.entering( CLASS_NAME,
                                    "getPage", new Object [] {request } );
        }

        String returnValue = ((OldLinksRequest)request).getPage();
        
        if ( Log.logger.isLoggable( Level.FINE ) ) {
            Log.logger.exiting( CLASS_NAME,
                                    "getPage", returnValue  );
        }
        
        
        return returnValue;
    }

    public void errorAfterRedirect( RequestState request, Exception e ) {
        e.printStackTrace();
        Log.logger.logp( Level.SEVERE, CLASS_NAME, "errorAfterRedirect", "EXCEPTION", e );
    } 
    
    /**
     * Takes the page name from the "Location" header of the current request.
     */
    String getPageName( RequestState request ) {
        return request.getContainerServices().getHeaderValue( "Location" );
    }

    /**
     * set the default event..
     *
     */
    WebEvent getDefaultEvent() {
        WebEvent defaultEvent = null;

        WebEventHandler seh = getServletEventHandler();
        if( seh != null ) {
            defaultEvent = 
                    seh.getWebEvent( 3001 );
                
            if ( defaultEvent != null ) {
                defaultEvent.setSourcePath( _servletPath 
                        + "." + defaultEvent.getID() );
            } //end if ( defaultEvent )    
        } // end if( seh != null )
        
        return defaultEvent;
    }

    /**
    * get the load graph event from the previous call to request
    **/
    WebEvent getLoadGraphEvent( RequestState request, ParameterBuilder pb ) {
        //get all the parameters
        ContainerStringCollection params = 
            request.getContainerServices().getFormAndQueryStrings(); 

        WebEvent event = null;
        WebEventHandler seh = getServletEventHandler();
        if( seh != null ) {
            event = seh.getWebEvent( 3056 );
            if ( event != null ) {
                event.setSourcePath( _servletPath 
                        + "." + event.getID() );
                event.setArgumentValue( 3127, 
                                        Boolean.TRUE.toString() );
                event.setArgumentValue( 4117, 
                                        params.getStringValue( "MessageID" ) );

                ReportBean rb = (ReportBean) 
                BeanFactory.getInstance().newBean( "ReportBean" );

                //get the container services..
                ContainerServices cs = request.getContainerServices();
                AppContext ac = WebAppFactory.getInstance().newAppContext();
                RequestKeys rk = ControllerHelper.initializeRequestKeys( cs );
                ac.setRequestKeys( rk );
                ac.setContainerServices( cs );

                //restore the session state from the request
                WebAppSessionManager asm = ac.getAppSessionManager();
                asm.restoreStateFromRequest( rk );
                try {
                    // A WebAppException is swallowed, so the bean may receive whatever
                    // getActiveSession returns without an initialized session.
                    asm.initActiveSessionFromRequest( null );
                }
                catch (WebAppException e1) {
                    //ignored
                }
                rb.setSessionInfo( asm.getActiveSession() );
                        
                //must set message id of report bean.
                rb.setMessageID( params.getStringValue( "MessageID" ) );                
                
                try { 
                    String state = 
                        rb.getViewBean().getGraphBean().saveState( 0 );
                    // On a WebBeanException no graph state parameter is added, but the event is
                    // still returned and added to the URL.
                    pb.addParameter( _graphBeanName, state );
                }
                catch (WebBeanException e) {
                    Log.logger.logp( Level.SEVERE, CLASS_NAME,
                        "getLoadGraphEvent", e.getMessage() );
                }                
            } //end if ( event )    
        } // end if( seh != null )
        
        return event;
    }

    /**
     * get the run report event from the previous call to request object
     */
    WebEvent getRunReportEvent( RequestState request ) {
        //get all the parameters
        ContainerStringCollection params = 
            request.getContainerServices().getFormAndQueryStrings(); 

        WebEvent event = null;
        WebEventHandler seh = getServletEventHandler();
        if( seh != null ) {

            event = seh.getWebEvent( 4001 );
            if ( event != null ) {
                event.setSourcePath( _servletPath 
                        + "." + event.getID() );

                event.setArgumentValue(
                    1001, 
                    params.getStringValue( "ReportID" ) );

                event.setArgumentValue(
                    4117,
                                       params.getStringValue( "MsgID" ) );
                
                // Only an exact, case-sensitive "Graph" selects "2". Every other value, or no
                // value, selects "1".
                if ( params.getStringValue( "view" ) != null &&
                     params.getStringValue( "view" ).equals( "Graph" ) ) {
                    event.setArgumentValue( 
                        4115, "2" );
                }
                else {
                    event.setArgumentValue( 
                        4115, "1" ); 
                }
                
                // The argument is set only when the preference is on and "Duplicate" parses as
                // true. Any other value, such as "yes", is ignored.
                if ( _observeDuplicate ) {
                    String s = params.getStringValue( "Duplicate" );
                    if ( s != null && Boolean.valueOf( s ).booleanValue() )
                        event.setArgumentValue( 4171, s );
                }
                
                //check the state.
                if ( params.getStringValue( "StateID" ) != null ) {
                    event.setArgumentValue(
                            4118, 
                                params.getStringValue( "StateID" ) );
                }
            } //end if ( event )    
        } // end if( seh != null )   
        
        return event;
    }
    
    /**
     * get the change report style event from the previous call to
     * request.
     */
    WebEvent getChangeReportStyleEvent( RequestState request ) {
        WebEvent event = null;
        WebEventHandler rbEh = getReportEventHandler();
        if( rbEh != null ) {
            event = 
                rbEh.getWebEvent( 4017 );
            
            if ( event != null ) {
                event.setSourcePath( _rbPath 
                        + "." + event.getID() );

                //set the css name.
                event.setArgumentValue(
                    4126, getStyleName( request ) ); 
            } //end if ( event )    
            
        } // end if( rbeh != null )   
        
        return event;
    }

    String getStyleName( RequestState request ) {
        String css = request.getContainerServices().getFormAndQueryStrings().getStringValue( "css" );
        // Drops everything from the last dot, so "blue.css" gives "blue". A value with no dot
        // makes lastIndexOf return -1 and substring throw. Callers only reach this when "css" is
        // non-null.
        css = css.substring( 0, css.lastIndexOf( '.' ) );
        return css;
    }

    /**
    * get the drill to event from the previous call to request
    **/
    WebEvent getDrillReportEvent( RequestState request ) {
        //get all the parameters
        ContainerStringCollection params = 
            request.getContainerServices().getFormAndQueryStrings(); 
        WebEvent event = null;
        WebEventHandler rbEh = getReportEventHandler();
        //set up the drill to event
        if( rbEh != null ) {
            event = rbEh.getWebEvent( 4012 );
            // Parsed before the null check on the event, so a missing "drillTo" fails here even
            // when no event comes back. processRequest only calls this when "drillTo" is present.
            ArrayList elementArray = parseDrillKey( 
                params.getStringValue( "drillTo" ) );
            if ( event != null ) {
                event.setSourcePath( _rbPath 
                        + "." + event.getID() );

                event.setArgumentValue( 4033, 
                            getNewDrillKey( elementArray ) ); 

                //add the drill 'from' element if it is not an axis.
                event.setArgumentValue( 4035, 
                                        getDrillElement(elementArray) );                
                event.setArgumentValue( 4124, "2"  );
                
            } //end if ( event )    
            
        } // end if( rbeh != null )   
        
        return event;     
    }

    /**
     *  parse the drill key and populate an array of the 
     * pieces from the key.
     */
    private ArrayList parseDrillKey( String key ) {
        // StringTokenizer skips empty tokens, so "a,,c" gives two pieces, not three, and every
        // later index shifts.
        StringTokenizer st = new StringTokenizer( key, "," );
        // array sized to contain original key pieces, and
        // to accommodate the new key with  redundant entry
        ArrayList elementArray = new ArrayList( 5 );
        while ( st.hasMoreElements() ) {
            String s = (String)st.nextToken();
            elementArray.add( s );
        }
        return elementArray;
    }
    
    /**
     * get the new drillkey for the axis
     */    
    private String getNewDrillKey( ArrayList eArray ) {
        // Expects at least five comma-separated pieces and keeps pieces 0, 1 and 4 with "-1" in
        // slot 2, so "a,b,c,d,e" becomes "a,b,-1,e". Fewer than five pieces throws
        // IndexOutOfBoundsException.
        String newKey = new StringBuilder( ).append( eArray.get( 0 ) ).append( "," )
        .append( eArray.get( 1 ) ).append( "," ).append( "-1," )
        .append( eArray.get( 4 ) ).toString();
        
        return newKey;
    }

    /**
     * return the drill element for the key.. returns null if it
     * is an axis. 
     */
    private String getDrillElement( ArrayList editedArray ) {
         //put the element back together if it is not an axis
         String de = null;
         // Slot 2 equal to "-1" marks an axis, and then null is returned. Otherwise pieces 0, 1
         // and 2 are joined with "A", so "a,b,c,..." gives "aAbAc". Needs at least three pieces.
         if ( !(editedArray.get( 2 ).equals( "-1" )) ) {
            de = new StringBuilder().append( editedArray.get( 0 ) )
            .append( "A" ).append( editedArray.get( 1 ) ).append( "A" )
            .append( editedArray.get( 2 ) ).toString();
         }
    
        return de;
    }

    private WebEventHandler getReportEventHandler() {
        // Created lazily on first use and then cached on the controller instance, so all requests
        // share one handler. There is no synchronization, so concurrent first calls may each build
        // one.
        if( _reportEvtHandler == null ) {
            _reportEvtHandler =
                BeanFactory.getInstance().newBean( 
                                                  "ReportBean" ).
                                                  getWebEventHandler();
        }
        return _reportEvtHandler;
    }

    private WebEventHandler getServletEventHandler() {
        if ( _servletEvtHandler == null ) {
            _servletEvtHandler = (new ServletWebComponent()).
                                        getWebEventHandler();
        }
        return _servletEvtHandler;
    }
}

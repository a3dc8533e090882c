package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Represent a failure to disconnect a user connection.
 */
class UserDisconnectionFailureImpl extends MonitorManipulationFailureImpl
                                   implements UserDisconnectionFailure
{
    private static final String CLASSNAME =
        "com.ralrerix.web.objects.admin.monitors.UserDisconnectionFailureImpl";
    
    private String sessionID;
    private int projectID;
    
    
    /**
     * Constructs a UserDisconnectionFailureImpl object.
     */
    UserDisconnectionFailureImpl()
    {
        // The 2 is passed to MonitorManipulationFailureImpl unexplained; keep it as is.
        super(2);
    }
    
    
    /**
     * Returns the session ID of the user whose connection failed to disconnect.
     */
    public String getSessionID()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getSessionID",
                            "Property value", sessionID);
        return sessionID;
    }
    
    
    /**
     * Returns the project ID related to the connection that could not be 
     * terminated.
     */
    public int getProjectID()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getProjectID",
                            "Property value", String.valueOf(projectID));
        return projectID;
    }
    
    
    /**
     * Handles the type specific attributes of the failure element.
     */
    void handleTypeSpecific(SAXSupport parser, AttributesXt atts) 
        throws SAXException
    {
        // Read the failure error information.
        super.readErrorInfo(atts);
        
        // Handle attribute "sid".
        sessionID = atts.getStrValue("sid");
        // Handle attribute "pid".
        projectID = atts.getIntValue("pid");
    }
}

package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Implementation of the UserConnectionSource interface.
 */
class UserConnectionSourceImpl extends FlatFetchSourceImpl
                               implements UserConnectionSource
{
    private static final String CLASSNAME =
        "com.ralrerix.web.objects.admin.monitors.UserConnectionSourceImpl";
    
    
    /**
     * Constructs a UserConnectionSourceImpl object based on the given
     * WebObjectsFactory.
     */
    UserConnectionSourceImpl(WebObjectsFactory factory)
    {
        // The 3 is handed to FlatFetchSourceImpl unexplained; keep it as is.
        super(factory, 3);
    }
    
    
    /**
     * Returns the results of the source based on the filter, sort criteria and 
     * the count settings which are specified for this source.
     */
    public UserConnectionResults getUserConnections()
        throws WebObjectsAdminException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getUserConnections",
                            "ENTRY");
        
        UserConnectionResultsImpl result = null;
        try
        {
            IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
            
            // The casts assume the filter, sort and count settings are this package's
            // implementations; another implementation fails with ClassCastException.
            String filterXML = 
                  ((MonitorFilterImpl)getFilter()).buildXML();
            String sortXML = 
                  ((MonitorSortImpl)getSortCriteria()).buildXML();
            String countXML = 
                  ((CountSettingsImpl)getCountSettings()).buildXML();
            
            // Get the user connection information from the server.
            String resultXML = serverAdmin.GetUserConnectionInfo(getSessionID(),
                                    maxCount, level, filterXML, countXML,
                                    sortXML);
            // Create the corresponding result objects
            result = new UserConnectionResultsImpl(this, level);
            // Handle the xml result and populate the result objects
            result.populate(resultXML);
            
            return result;
        }
        catch (MSTRWebAPIException ex)
        {
            // Only the web API exception is wrapped; parse failures from populate propagate as
            // they are.
            throw new WebObjectsAdminException(ex);
        }
        finally
        {
            // Logs null for result when the call fails before the results object is built.
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getUserConnections",
                                "RETURN", result);
        }
    }
    
    
    /**
     * Returns a UserConnectionManipulator object.
     */
    public UserConnectionManipulator getManipulator()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "ENTRY");
        
        try
        {
            // Created lazily once and reused, so every caller shares the same manipulator and its
            // pending task list.
            if (manipulator == null)
                manipulator = new UserConnectionManipulatorImpl(factory);
                
            // The cast relies on the inherited field only ever being set here.
            return (UserConnectionManipulator)manipulator;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator",
                                "RETURN", manipulator);
        }
    }

}

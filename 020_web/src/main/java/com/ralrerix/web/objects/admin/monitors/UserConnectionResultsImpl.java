package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import org.xml.sax.SAXException;

/**
 * Implementation of UserConnectionResults interface.
 */
class UserConnectionResultsImpl extends MonitorResultsImpl
                                implements UserConnectionResults
{
    private static final String CLASSNAME =
        "com.ralrerix.web.objects.admin.monitors.UserConnectionResultsImpl";
    
    
    /**
     * Constructs a UserConnectionResultsImpl object based on the given
     * UserConnectionSource.
     */
    UserConnectionResultsImpl(UserConnectionSource source, int level)
    {
        super(source, level);
    }
    
    
    /**
     * Returns the UserConnection at the specified position in this results.
     */
    public UserConnection get(int index)
    {  
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY",
                            String.valueOf(index));
        
        UserConnection result = null;
        try
        {
            // Range check runs before the cast and fetch, so a bad index fails through
            // MonitorUtils instead of as a raw list exception.
            MonitorUtils.checkListIndex(index, resultElements);
            // Every element added by the <uci> handler is a UserConnectionImpl, so this cast holds
            // for lists filled by populate.
            result = (UserConnection)resultElements.get(index);
            return result;
        }
        finally
        {
            // Runs on the exception path too, where result is still null, so the exit log then
            // shows null.
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "get", result);
        }
    }
    
    
    /**
     * Disconnects the connections which are in this results by passing the
     * given array of UserConnection.
     */    
    public void disconnect(UserConnection[] userConnections) 
        throws MonitorManipulationException, WebObjectsAdminException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "disconnect", "ENTRY",
                            userConnections);
            
        try
        {
            // Rejects the empty case before the manipulator is cleared, so a pending task list is
            // untouched when nothing would be sent.
            MonitorUtils.checkEmptyArray(userConnections);
            
            UserConnectionManipulator manipulator =
                ((UserConnectionSource)source).getManipulator();
            
            // The manipulator is shared through the source, so earlier tasks are cleared to keep
            // one submit to just this array's connections.
            manipulator.clear();
            for (int i = 0; i < userConnections.length; i++)
            {
                // Only session ID and project ID identify each disconnection; a null array element
                // fails here after the earlier tasks were already added.
                manipulator.addDisconnectionTask(
                    userConnections[i].getSessionID(), 
                    userConnections[i].getProjectID());
            }
    
            // Failures are reported from this single submit; none of the tasks are sent before it.
            manipulator.submit();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "disconnect");
        }
    }
    
    
    /**
     * Handles the type specific content of the results element.
     */
    @Override
    void handleTypeSpecific(SAXSupport parser, AttributesXt atts) 
        throws SAXException
    {
        // Handle attribute "cn", which is an optional property of
        // the interface.
        count = atts.getIntValue("cn", 0);
        
        // Handle all child <uci> nodes.
        new UserConnectionInfosHandler(parser);
    }
    
    
    /**
     * Private inner class to handle information of UserConnectionInfo and 
     * create the UserConnectionImpl objects in the parent container.
     */
    private class UserConnectionInfosHandler extends AbstractHandler
    {
        UserConnectionInfosHandler(SAXSupport parser)
        {
            super(parser);
        }
    
        @Override
        protected void doStartElement(String uri, String localName, 
                                      String qName, AttributesXt atts) 
            throws SAXException
        {
            // Handle the <uci> node one by one and add them as user connection
            // objects.
            if ("uci".equals(localName))
            {
                UserConnectionImpl pojo = new UserConnectionImpl();
                // Added to the list before parsing its attributes, so list order matches the order
                // of <uci> nodes in the XML.
                resultElements.add(pojo);
                pojo.handleUserConnectionInfo(parser, atts);
            }
        }
    
        /**
         * Nothing to finish per element; each connection fills itself from the start tag.
         */
        protected void doEndElement(String namespaceURI, String localName, 
                                    String qName) {}
    } // End of class UserConnectionInfosHandler
    

}

/*
 * Handles requests aimed at a wizard step. processRequest reads the event ID from the request keys
 * and sends ID 54001 to processStep; any other ID except -1 is passed to the superclass handler.
 * The result sits in a local flag that only processStep can set, and processStep returns false, so
 * processRequest returns false for every request. setWebComponent only adds FINE-level logging
 * around the superclass call.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * Event handler for the WizardStepBean.
 * 
 * @see WizardStepBean
 */
class WizardStepBeanEventHandler extends AbstractAppComponentEventHandler
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.WizardStepBeanEventHandler";
    
    /**
     * Creates the event handler.
     */
    WizardStepBeanEventHandler()
    {
        // The handler type is fixed at 54 for every instance. The constructor is package-private,
        // so instances are made within this package, for example by
        // WizardStepBeanImpl.newDefaultEventHandler.
        setHandlerType( 54 );
    }
    
    public boolean processRequest( RequestKeys keys ) throws WebException
    {
        if( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "processRequest", new Object[] { keys } );
        }
        boolean flag = false;
        {
            // A new GenericWebEvent is built for each request. Only processStep receives it, and
            // processStep does nothing with it beyond logging it.
            WebEvent event = new GenericWebEvent();
            int eventID = getEventID( keys );
            // getEventID returning -1 means the keys carry no event ID. In that case the switch is
            // skipped and false is returned.
            if( eventID != -1 )
            {
                switch( eventID )
                {
                    case 54001:
                        flag = processStep(event, keys );
                        break;
                default:
                    // Any ID other than 54001 goes to the superclass handler, and flag is left
                    // unchanged here.
                    super.processRequest( keys );
                    break;
                }
            }
        }

        if( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "processRequest", String.valueOf( flag ) );
        }
        return flag;
    }

    /**
     * Processes the step event for the Wizard Step. Nothing is handled here, so it always returns false.
     * 
     * @param event the event
     * @param keys the request keys
     * @return boolean
     */
    private boolean processStep( WebEvent event, RequestKeys keys )
    {
        if( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "processStep", new Object[] { event, keys } );
        }
        boolean flag = false;
        if( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "processStep", String.valueOf( flag ) );
        }
        return flag;
    }

    public void setWebComponent( WebComponent webcomponent )
    {
        if( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.entering( CLASS_NAME, "setWebComponent", new Object[] { webcomponent } );
        }
        super.setWebComponent( webcomponent );
        if( Log.logger.isLoggable( Level.FINE ) )
        {
            Log.logger.exiting( CLASS_NAME, "setWebComponent" );
        }

    }

}

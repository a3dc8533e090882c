/*
 * Handles events for the dataset explorer under handler type 117. An empty search moves the folder
 * bean back to its search root instead of running a search. OK first closes the explorer, then
 * reads the object id, cid, target folder id and template key from the request under the argument
 * names of event 17004, copies them into event 2048087 of the target bean and dispatches that
 * event through the root bean. setWebComponent must run before these handlers, since they use the
 * typed component reference it stores.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

public class DatasetObjectExplorerEventHandler extends
        FolderObjectExplorerEventHandler
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DatasetObjectExplorerEventHandler";
    /**
     * Set in setWebComponent; a component of another type fails the cast there.
     */
    private DatasetObjectExplorerBean _dsExplorer;

    /**
     * Package-private, so instances are created within this package, as newDefaultEventHandler
     * does.
     */
    DatasetObjectExplorerEventHandler()
    {
        this.setHandlerType( 117 );
    }

    public Class getSupportedWebComponentType()
    {
        return com.ralrerix.web.app.beans.DatasetObjectExplorerBean.class;
    }

    public void setWebComponent( WebComponent component )
    {
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.entering( CLASS_NAME, "setWebComponent", component );
        super.setWebComponent( component );
        this._dsExplorer = (DatasetObjectExplorerBean) component;
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.exiting( CLASS_NAME, "setWebComponent" );
    }

    public boolean handleSearch( RequestKeys keys ) throws WebException
    {
        // Search text is argument 98003 of the event matched by the request keys.
        String searchvalue = this.getArgumentValue(
                this.getWebEvent( keys ), 98003 );
        
        if( StringUtils.isEmpty( searchvalue ) )
        {
            // No search text: go back to the search root folder, if any
            FolderBean fBean = this._dsExplorer.getFolderBean();
            // The folder moves only when a search is defined with a nonempty root; otherwise it
            // stays put, and the empty search is still reported as handled.
            if( fBean.isSearchDefined() && StringUtils.isNotEmpty( fBean.getSearchObject().getSearchRoot() ) )
                fBean.setObjectID( fBean.getSearchObject().getSearchRoot() );

            return true;
        }
        else
        {
            return super.handleSearch( keys );
        }
    }

    public boolean handleOk( RequestKeys keys ) throws WebException
    {
        if( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.entering( CLASS_NAME, "handleOk", new Object[]
            { keys } );
        // The close runs first; its result is returned unless a forwarded request replaces it.
        boolean result = this.handleClose( keys );

        try
        {
            // The four values are looked up under argument names from event 17004, so the request
            // must use that event's names.
            WebEvent parentEvent = this.getWebEvent( 17004 );
            String objectId = keys.getValue(
                    parentEvent.getArgumentName( 117001 ) );
            String cid = keys.getValue(
                    parentEvent.getArgumentName( 117002 ) );

            String targetFolderId = keys.getValue(
                    parentEvent.getArgumentName( 117003 ) );

            String targetTemplateKey = keys.getValue( parentEvent.getArgumentName( 117004 ) );
            // Without a target bean or a target event only the close happens.
            if( this._dsExplorer.getTargetBean() != null )
            {
                WebEvent targetEvent = this._dsExplorer.getTargetBean()
                        .getWebEvent( 2048087 );
                if( targetEvent != null )
                {
                    targetEvent.setArgumentValue( 2048032, objectId );
                    targetEvent.setArgumentValue( 2048033, cid );
                    targetEvent.setArgumentValue( 2048012, targetFolderId );
                    targetEvent.setArgumentValue( 2048135, targetTemplateKey );
                    // Builds request keys from the filled target event so it can be dispatched
                    // like an incoming request.
                    StringRequestKeys targetKeys = new StringRequestKeys( targetEvent, 352 );
                    // Carries the current request's iframe value into the forwarded request.
                    targetKeys.addKey(
                            "iframe",
                            this._dsExplorer.getAppContext().getRequestKeys().getValue( "iframe" )  );
                    // Dispatching from the root lets the request reach the target bean by normal
                    // routing; its result becomes the return value.
                    result = this._dsExplorer.getRoot().handleRequest( targetKeys );
                }
            }
            return result;
        }
        finally
        {
            // Runs in finally, so the exit is logged on both normal return and exception.
            if( Log.logger.isLoggable( Level.FINE ) )
                Log.logger.exiting( CLASS_NAME, "handleOk", String.valueOf( result ) );
        }
    }
}

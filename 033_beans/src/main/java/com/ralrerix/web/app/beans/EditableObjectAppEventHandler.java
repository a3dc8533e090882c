package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.EditableObjectBean;
import com.ralrerix.web.beans.PromptDefinitionBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * An event handler for <code>EditableObjectApp</code>s.  This overrides the
 * default save-as and save handlers.
 **/
class EditableObjectAppEventHandler extends AbstractAppComponentEventHandler
    implements EnumEditableObjectAppBeanEvents
{
    /**
     * Logged as the class name on every trace and log entry from this handler.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.EditableObjectAppEventHandler";

    /**
     * handle the request
     * @param headers
     * @return
     */
    public boolean handleRequest( RequestKeys headers ) throws WebException
    {
        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.entering( CLASS_NAME, "handleRequest", headers );
        }

        boolean result = false;

        int eventID = getEventID( headers );
        try
        {
            // Only save and save-as are overridden here; every other event goes to the inherited
            // handling unchanged.
            switch ( eventID )
            {
            case WebEventEditableObjectOpenSaveAs:
                result = handleOpenSaveAs( headers );
                break;

            case WebEventEditableObjectSave:
                result = handleSave( headers );
                break;

            default:
                result = super.handleRequest( headers );
                break;
            }
        }
        catch ( WebBeanException ex )
        {
            // Bean failures from either handler are logged at SEVERE and rethrown as WebException,
            // so callers see one exception type; the exit trace is skipped on that path.
            Log.logger.logp( Level.SEVERE, CLASS_NAME, "handleRequest",
                ex.getMessage(), ex);
            throw new WebException( ex );
        }

        if ( Log.logger.isLoggable(Level.FINE) )
        {
            Log.logger.exiting( CLASS_NAME, "handleRequest",
                String.valueOf(result) );
        }
        return result;
    }

    /**
     * Handles a request to save the current object. If the caller set the
     * shouldReturn argument, the object is returned to execution afterwards.
     * @param headers
     * @return true if successfully handled
     * @throws WebBeanException
     */
    protected boolean handleSave( RequestKeys headers )
        throws WebBeanException
    {
        // handleOpenSaveAs repeats this same two-step bean lookup, so a change to the lookup
        // should be made in both places.
        EditableObjectBean objectBean = null;

        // first try to get the bean from the AppComponent interface
        AppComponent appComp = getAppComponent();
        if (appComp instanceof EditableObjectAppBean)
            objectBean = ((EditableObjectAppBean)getAppComponent()).getObjectBean();

        // if we didn't get a valid object bean, search for one in the children
        if (objectBean == null)
        {
            objectBean = (EditableObjectBean) getAppComponent().getChildByClass( EditableObjectBean.class );
        }

        // now if we have a valid object bean, if its new,
        // we should do a save as, otherwise save
        if (objectBean.isNew())
        {
            // A new object has no stored copy to overwrite, so saving it opens the Save As dialog
            // instead of writing it directly.
            return handleOpenSaveAs(headers);
        }
        else
        {
            objectBean.save();
            // see if we need to do something else now that the object was saved.
            // For example, an unformatted grid report that was in design mode,
            // should be returned to the execution mode.

            String shouldReturn = getWebEvent( headers ).getArgumentValue( WebEventArgumentShouldReturn );

            // Only the exact string "1" triggers the return to execution; a missing argument or
            // any other value leaves the user where they are.
            if (shouldReturn != null && shouldReturn.equals("1") )
            {
                // get the return-to-execute event and mark its previous results
                // to be cleared
                WebEvent swe = objectBean.getWebEvent( 3124 );
                if (swe != null)
                {
                    swe.setArgumentValue( 3140, "-1");
                }

                // let the root component handle the execution request
                StringRequestKeys keys = new StringRequestKeys( swe, 352 );

                // The execution request is sent only when the root is a ServletWebComponent;
                // otherwise nothing is re-executed and the method still reports success.
                if (getAppComponent().getRoot() instanceof ServletWebComponent)
                {
                    try
                    {
                        return ((ServletWebComponent)getAppComponent().getRoot()).handleRequest(keys);
                    }
                    catch ( WebException ex )
                    {
                        // The object has already been saved at this point, so a failure to return
                        // to execution is only logged and reported as false.
                        Log.logger.logp( Level.WARNING, CLASS_NAME, "handleSave", ex.getMessage(), ex);
                        return false;
                    }
                }
            }
            else if (objectBean instanceof PromptDefinitionBean)
            {
                // the PD bean does not detect that it was changed on its own,
                // so force it
                objectBean.setChanged(true);
            }

            return true;
        }
    }

    /**
     * Handles a request to do a Save as on the current object
     * @param headers
     * @return true if successfully handled
     * @throws WebBeanException
     */
    protected boolean handleOpenSaveAs( RequestKeys headers )
        throws WebBeanException
    {
        EditableObjectBean objectBean = null;

        // first try to get the bean from the AppComponent interface
        AppComponent appComp = getAppComponent();
        if (appComp instanceof EditableObjectAppBean)
            objectBean = ((EditableObjectAppBean)getAppComponent()).getObjectBean();

        // if we didn't get a valid object bean, search for one in the children
        if (objectBean == null)
        {
            objectBean = (EditableObjectBean) getAppComponent().getChildByClass( EditableObjectBean.class );
        }

        // The dialog is looked up under the object bean's root, not under this component, and a
        // SaveObjectAsDialogBean must exist there.
        SaveObjectAsDialogBean dialogBean = (SaveObjectAsDialogBean) objectBean
                .getRoot().getChildByClass(SaveObjectAsDialogBean.class);
        dialogBean.setTargetBean(objectBean);

        // set the id/type/subtype of the targetbean
        WebObjectInfo objectInfo = objectBean.getObjectInfo();
        dialogBean.setFolderId(objectBean.getFolderId());
        dialogBean.setObjectId( objectInfo.getID() );
        dialogBean.setObjectType(objectInfo.getType());
        dialogBean.setObjectSubType(objectInfo.getSubType());

        // A new object without a name gets a default name built from its type, so the dialog does
        // not open with an empty name; existing objects keep whatever name they have.
        if ( objectBean.isNew() && StringUtils.isEmpty( objectInfo.getName() ) )
        {
            String name = BeanHelper.getNewObjectTypeName(
                    objectBean.getBeanContext(), objectInfo );
            dialogBean.setObjectName( name );
        }
        else
        {
            dialogBean.setObjectName(objectInfo.getName());
        }
        dialogBean.setObjectDescription(objectInfo.getDescription());

        // store whether the caller wants us to return to execute
        dialogBean.setShouldReturn(headers.getValue( "shouldReturn" ));

        // open the dialog bean
        dialogBean.open();

        // The object is not saved here; this only fills in and opens the dialog.
        return true;
    }

    /**
     * return the Class this handler handles
     */
    public Class getSupportedWebComponentType( )
    {
        return EditableObjectAppBean.class;
    }

}

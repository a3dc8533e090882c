package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ParameterBuilder;

/**
 * Handles events for the Save As dialog.
 *
 */
class SaveObjectAsDialogEventHandler
    extends AbstractEditorEventHandler implements EnumSaveObjectAsDialogEvents {
  private static final String CLASS_NAME =
      "com.ralrerix.web.app.beans.SaveObjectAsDialogEventHandler";	
  private SaveObjectAsDialogBean _myBean;

  SaveObjectAsDialogEventHandler() {
    setHandlerType( 88 );
  }

  /**
   * @see com.ralrerix.web.app.beans.AbstractEditorEventHandler#setWebComponent(WebComponent)
   */
  public void setWebComponent( WebComponent newSelf ) {
    Log.logger.entering( CLASS_NAME, "setWebComponent", newSelf );
    super.setWebComponent( newSelf );
    _myBean = ( SaveObjectAsDialogBean ) newSelf;
    Log.logger.exiting( CLASS_NAME, "setWebComponent" );
  }

  /**
   * @see com.ralrerix.web.beans.WebEventHandler#processRequest(RequestKeys)
   */
  public boolean processRequest( RequestKeys keys ) throws WebException {
    boolean result = false;
    if ( keys != null ) {
      // Unmatched event IDs go to the parent handler. 51001, 51002 and 51004 first copy the
      // request fields into the bean and then go there too.
      switch( getEventID( keys ) ) {
        case 17004:
          {
            result = handleOk( keys );
            break;
          }
        case 17003:
          {
            result = handleApply( keys );
            break;
          }
        case 80001:
          {
            result = handleOpenCreateFolderDialog(keys);
            break;
          }
        case 2002:
          {
            result = handleCreateFolder(keys);
            break;
          }
        case 51001:
        case 51002:
        case 51004:
          {
            initBeanFromRequest( keys );
          }
          // falls through to the default handling
        default:
          {
            result = super.processRequest( keys );
          }
      }
    }
    return result;
  }

  /**
   * @see com.ralrerix.web.app.beans.AbstractEditorEventHandler#handleApply(RequestKeys)
   */
  public boolean handleApply(RequestKeys keys) {
    initBeanFromRequest( keys );
    boolean allowOverwrite = false;
    // Apply never overwrites; overwriting has to go through the confirmation dialog.
    boolean result = _myBean.saveAs(allowOverwrite);
    return result;
  }


  /**
   * Handle event when user clicks OK button
   * Post changes to server and close dialog if no error.
   * @param keys RequestKeys
   * @return boolean The status of the action (true) success
   */
  public boolean handleOk(RequestKeys keys) throws WebException {
    boolean result = handleApply(keys);
    if (result) {
      // A value of "1" in the request sends control back through event 3124 and does not close the
      // dialog normally.
      if ( ( keys.getValue( "shouldReturn" ) != null ) && ( keys.getValue( "shouldReturn" ).equals( "1" ) ) ) {
        WebEvent controlEvent = _myBean.getWebEvent(3124);
        if (controlEvent != null) {
          // The event can be null here, but it is still passed on to the request keys below.
          controlEvent.setArgumentValue(3140, "-1");
        }
        StringRequestKeys newKeys = new StringRequestKeys(controlEvent,352);
        // Without iframes the return event is dispatched at once through the servlet root; with
        // iframes it is stored as a URL for the page to follow after saving.
        if (!this.getAppComponent().isFeatureAvailable("iframe")) {
          if (this.getAppComponent().getRoot() instanceof ServletWebComponent) {
            try {
              result = ((ServletWebComponent)this.getAppComponent().getRoot()).handleRequest(newKeys);
            } 
            catch (WebException e) {
              Log.logger.logp(Level.WARNING, CLASS_NAME, "handleOk", e.getMessage(), e);
              result = false;
            }					   
          }
        }
        else {
          ParameterBuilder uriBuilder = this._myBean.getAppContext().getContainerServices().newURIParameterBuilder();
          uriBuilder.addEventInfo(controlEvent, 368, 0);
          this._myBean.setCloseAfterSaveEvent(uriBuilder.toString());
        }			
      } else {
        // The path bean and its target are marked changed so that they redraw after the dialog
        // closes.
        result = handleClose(keys);
        WebComponent pathBeanComp = this.getAppComponent().getRoot().getChildByClass(PathBean.class);
        if (pathBeanComp != null) {
          pathBeanComp.setChanged(true);
          if (pathBeanComp.getTargetBean() != null) {
            pathBeanComp.getTargetBean().setChanged(true);
          }
        }
      }			
    }
    return result;
  }
  /**
   * handle the event, for when the user clicks the create folder button in the dialog.
   * We create a new folder with the designated name and reset the browser to the new folder's location. 
   * 
   * @throws WebException
   */
  protected boolean handleCreateFolder( RequestKeys keys ) throws WebException {
    // Always returns true; a failure to create the folder surfaces only as the WebException thrown
    // below.
    boolean result = true;
    WebObjectSource objectSource = getObjectSource();
    try {
      WebEvent event = getWebEvent( keys );
      String folderName = event.getArgumentValue( 2005 );
      String folderDescription = event.getArgumentValue( 2006 );
      // The new folder is created in the folder the browser currently resolves to, and the browser
      // then moves into it.
      String toFolderId = getToFolderId();
      String folderID = objectSource.createFolder(folderName,
                                                  toFolderId,
                                                  folderDescription);
      _myBean.setBrowserFolderId(folderID);
      _myBean.setChanged(true);
    }
    catch (WebObjectsException e) {
      throw new WebException(e);
    }
    return result;
  }

  /**
   * Copies the object name, description and ID from the request into the bean.
   */
  private void initBeanFromRequest( RequestKeys keys ) {

    // The fields are always read from the arguments of event 17003, whatever event was actually
    // sent.
    WebEvent gwe = getWebEvent( 17003, keys );

    String newName = gwe.getArgumentValue( 88004 );
    // A missing argument leaves the current value unchanged; an empty name or description is still
    // stored, while an empty object ID is ignored.
    if( newName != null ) {
      _myBean.setObjectName( newName );
    }

    String newDescription = gwe.getArgumentValue( 88005 );
    if( newDescription != null ) {
      _myBean.setObjectDescription( newDescription );
    }

    String objectId = gwe.getArgumentValue( 88002 );
    if( objectId != null && objectId.length() > 0 ) {
      _myBean.setObjectId( objectId );
    }

  }

  /**
   * Returns the folderID that is the target for the operation.
   * 
   * @return the ID of the "toFolder"
   */
  private String getToFolderId() {
    return _myBean.getToFolderId();
  }
  /**
   * Handle the request to open the create folder dialog.
   * The request is redirected to the create folder bean's open event,
   * which is then processed by that bean's own event handler.
   * 
   * @param keys RequestKeys
   * @return boolean The status of the action (true) success
   */
  protected boolean handleOpenCreateFolderDialog(RequestKeys keys) throws WebException {

    boolean result = true;
    
    initBeanFromRequest(keys);
    OMDCreateFolderBean createFolderBean = _myBean.getCreateFolderBean();

    WebEvent openEvent = createFolderBean.getOpenEvent();
    // Rewrites the request keys in place so they carry the create-folder bean's open event,
    // passing this dialog's name as argument 82001.
    keys.setValue(GenericWebEvent.URL_EVENT_NAME, String.valueOf(openEvent.getID()), 0);
    keys.add(openEvent.getArgumentName(82001), _myBean.getName());

    WebEventHandler handler = createFolderBean.getWebEventHandler();
    handler.processRequest(keys);

    return result;
  }

  public Class getSupportedWebComponentType() {
    return SaveObjectAsDialogBean.class;
  }

  private WebObjectSource getObjectSource() {
    return _myBean.getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
  }

}

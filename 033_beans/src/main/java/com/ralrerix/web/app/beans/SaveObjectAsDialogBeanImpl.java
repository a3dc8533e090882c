/*
 * Keeps the state of a modal "save as" dialog and saves the target editable bean under a new name,
 * description and folder. saveAs checks that the name is not empty and takes the destination
 * folder from the child folder browser: the search root if one is set, otherwise the browsed
 * folder. It then calls the target bean's saveAs. A wrapped MSTRWebAPIException with one specific
 * error code opens a confirm or reject overwrite dialog, chosen by object type; any other failure
 * becomes the error message. After open(), doCollectData picks the browser's starting folder from
 * where the target folder sits and from feature flags, and doFlatState writes or reads the
 * persistent fields in a fixed order.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.EditableObjectBean;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Default implementation of the SaveObjectAsDialogBean interface.
 * 
 */
class SaveObjectAsDialogBeanImpl extends AbstractPersistableFrameElement implements SaveObjectAsDialogBean {
  /**
   * Passed as the source-class argument to every logger call in this class.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SaveObjectAsDialogBeanImpl";

  /**
   * For object type 10, saveAs compares this ID with the target bean's object ID to choose between
   * the confirm and reject overwrite dialogs.
   */
  private String _objectId;
  private int _objectType;
  private int _objectSubType;
  /**
   * Starts as an empty string rather than null, so getErrorMessage returns "" until an error is
   * recorded.
   */
  private String _errMssg = "";
  private String _objectName;
  /**
   * When set, getTargetFolder loads this folder instead of the shared reports folder.
   */
  private String _folderId;	
  private String _objectDescription;
  /**
   * Loaded once by getTargetFolder and reused afterwards; doFlatState does not write it.
   */
  private WebFolder _targetFolder;
  /**
   * Set by open(); while it is true, doCollectData recomputes the browser's starting folder.
   */
  private boolean _justOpened;
  /**
   * setShouldReturn only ever stores "1" or "0"; the field is null until that setter or
   * doFlatState assigns it.
   */
  private String _shouldReturn = null;
  /**
   * A URI string that the event handler stores when the close event has to be sent back to the
   * page rather than handled in the same request; doFlatState does not write it.
   */
  private String _closeAfterSaveEvent = null;

  SaveObjectAsDialogBeanImpl() {
    setIsModal(true);
  }

  public void setObjectId(String id) {
    Log.logger.logp(Level.FINE, CLASS_NAME, "setObjectId", "Property value", id);
    this._objectId = id;
  }

  public String getObjectId() {
    Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectId", "Property value", _objectId);
    return _objectId;
  }

  public int getObjectType() {
    Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectType", "Property value", String.valueOf(_objectType));
    return _objectType;
  }

  public void setObjectType(int type) {
    Log.logger.logp(Level.FINE, CLASS_NAME, "setObjectType", "Property value", String.valueOf(type));
    this._objectType = type;
  }

  public int getObjectSubType() {
    return _objectSubType;
  }
  public void setObjectSubType(int type) {
    this._objectSubType = type;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#setErrorMessage(String)
   */
  public void setErrorMessage(String theErrMssg){
    Log.logger.logp(Level.FINE, CLASS_NAME, "setErrorMessage", "Property value", theErrMssg);
    this._errMssg = theErrMssg;
    // Marks the bean changed so the new message is picked up on the next render.
    this.setChanged(true);
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#getErrorMessage
   */
  public String getErrorMessage(){
    Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorMessage", "Property value", _errMssg);
    return this._errMssg;
  }

  public String getObjectName() {
    return this._objectName;
  }

  public void setObjectName(String name) {
    this._objectName = name;
  }

  public String getObjectDescription() {
    return this._objectDescription;
  }

  public void setObjectDescription(String description) {
    this._objectDescription = description;
  }

  public String getFolderId(){
    return this._folderId;
  }

  public void setFolderId(String folderId){
    this._folderId = folderId;
  }

  public void open() {
    setIsOpen(true);
    setChanged(true);
    // Makes the next doCollectData call choose the initial browser folder.
    _justOpened = true;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#getBrowserBean()
   */
  public FolderBean getBrowserBean() {
    Log.logger.entering(CLASS_NAME, "getBrowserBean");
    // Returns the first FolderBean child; setBrowserFolderId and getToFolderId use it without a
    // null check, so the dialog needs such a child.
    FolderBean theBrowserBean = (FolderBean)this.getChildByClass(FolderBean.class);
    Log.logger.exiting(CLASS_NAME, "getBrowserBean", theBrowserBean);
    return theBrowserBean;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#setBrowserFolderId(String)
   */
  public void setBrowserFolderId(String theFolderId) {
    FolderBean browser = this.getBrowserBean();
    browser.setObjectID(theFolderId);
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#getShouldReturn()
   */
  public String getShouldReturn(){
    return this._shouldReturn;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#setShouldReturn(String)
   */
  public void setShouldReturn(String theShouldReturnValue){
    // Any value other than exactly "1", including null, is stored as "0".
    if (theShouldReturnValue != null && "1".equals(theShouldReturnValue)) {
      this._shouldReturn = "1";
    } 
    else {
      this._shouldReturn = "0";
    }
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#getCloseAfterSaveEvent()
   */
  public String getCloseAfterSaveEvent(){
    return this._closeAfterSaveEvent;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#setCloseAfterSaveEvent(String)
   */
  public void setCloseAfterSaveEvent(String closeAfterSaveEvent){
    this._closeAfterSaveEvent = closeAfterSaveEvent;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#saveAs(boolean)
   */
  public boolean saveAs(boolean allowOverwrite) {
    // Stays false unless the target bean's saveAs returns normally.
    boolean result = false;

    try {
      validateNameField();
      String toFolderId = getToFolderId();
      ((EditableObjectBean)getTargetBean()).saveAs(getObjectName(), 
          getObjectDescription(),
          toFolderId,
          allowOverwrite);
      result = true;
    } 
    catch (Exception e) {
      // Follows MSTRCheckedException causes until an MSTRWebAPIException is found; any other type
      // in the chain ends the search with t null. For example, a MSTRCheckedException wrapping an
      // MSTRWebAPIException yields the inner exception, while a plain RuntimeException stops at
      // once.
      Throwable t = e;
      while ( (t != null) && !(t instanceof MSTRWebAPIException) ) {
        if ( t instanceof MSTRCheckedException ) {
          t = ((MSTRCheckedException)t).getCause();
        }
        else {
          t = null;
        }
      }
      // For this one error code the method returns false without setting an error message and
      // opens an overwrite dialog instead; every other failure takes the else branch.
      if ( (t != null) && 
           (((MSTRWebAPIException)t).getErrorCode() == -2147217373) ) {
        // For object type 48 the confirm dialog opens with overwriting disallowed.
        if ( getObjectType() == 48 ) {
          getConfirmOverwriteBean().setCanOverwrite(false);
          getConfirmOverwriteBean().setIsOpen(true);
        }
        else if ( getObjectType() == 10) {
          // For object type 10: if the target bean's ID equals _objectId, the confirm dialog opens
          // with overwriting allowed; otherwise the reject dialog opens with overwriting
          // disallowed.
          try {
            if (((EditableObjectBean)getTargetBean()).getObjectID().equals(getObjectId()))
            {								
              getConfirmOverwriteBean().setCanOverwrite(true);
              getConfirmOverwriteBean().setIsOpen(true);
            }
            else
            {
              getRejectOverwriteBean().setCanOverwrite(false);
              getRejectOverwriteBean().setIsOpen(true);
            }
          } catch (WebBeanException e1) {
            // If reading the target bean's ID fails, the error is shown in this dialog and no
            // overwrite dialog opens.
            setErrorMessage(e1.getMessage());
          }
        }
        else {
          // Every other object type opens the confirm dialog with overwriting allowed.
          getConfirmOverwriteBean().setCanOverwrite(true);
          getConfirmOverwriteBean().setIsOpen(true);
        }
      }
      else {
        setErrorMessage(e.getMessage());
        result = false;
      }
    }
    return result;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#getToFolderId()
   */
  public String getToFolderId() {
    // Uses the search root when a search is defined and its root is not empty, otherwise the
    // browsed folder's ID. If the browser throws, the exception is logged and whatever was found
    // so far is returned, possibly null.
    String toFolderId = null;

    try {
      FolderBean theBrowserBean = getBrowserBean();
      if (theBrowserBean.isSearchDefined()) {
        toFolderId = theBrowserBean.getSearchObject().getSearchRoot();
      }
      
      if (StringUtils.isEmpty(toFolderId)) {
        toFolderId = theBrowserBean.getObjectID();	   
      }
    }  catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getToFolderId", e.getMessage(), e);
    }
    return toFolderId;
  }

  public boolean isEditor() {
    Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
    return true;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#getConfirmOverwriteBean()
   */
  public ConfirmOverwriteDialogBean getConfirmOverwriteBean() {
    Log.logger.entering(CLASS_NAME, "getConfirmOverwriteBean");
    ConfirmOverwriteDialogBean theConfirmOverwriteBean = null;
    // For type 10 the parent may hold several ConfirmOverwriteDialogBean children, and the first
    // one whose canOverwrite is true is chosen; for other types it is simply the first child of
    // that class. The result is null if nothing matches.
    if (getObjectType() == 10) {
    	HashList confirmList = new HashList();
    	getParent().getChildrenByClass(ConfirmOverwriteDialogBean.class,confirmList,false);
    	for (int i=0; i < confirmList.size(); i++) {
    		ConfirmOverwriteDialogBean cBean = (ConfirmOverwriteDialogBean)confirmList.get(i);
    		if (cBean.getCanOverwrite()) {
    			theConfirmOverwriteBean = cBean;
    			break;
    		}
    	}
    }
    else {
    	theConfirmOverwriteBean = (ConfirmOverwriteDialogBean)getParent().getChildByClass(ConfirmOverwriteDialogBean.class);
    }
    Log.logger.exiting(CLASS_NAME, "getConfirmOverwriteBean", theConfirmOverwriteBean);
    return theConfirmOverwriteBean;
  }

  /**
   * @see com.ralrerix.web.app.beans.SaveObjectAsDialogBean#getRejectOverwriteBean()
   */

  public ConfirmOverwriteDialogBean getRejectOverwriteBean() {
    Log.logger.entering(CLASS_NAME, "getRejectOverwriteBean");
    ConfirmOverwriteDialogBean theRejectOverwriteBean = null;
    // The counterpart of getConfirmOverwriteBean: it takes the first sibling whose canOverwrite is
    // false, and it searches only for object type 10, returning null for every other type.
    if (getObjectType() == 10) {
    	HashList rejectList = new HashList();
    	getParent().getChildrenByClass(ConfirmOverwriteDialogBean.class,rejectList,false);
    	for (int i=0; i < rejectList.size(); i++) {
    		ConfirmOverwriteDialogBean rBean = (ConfirmOverwriteDialogBean)rejectList.get(i);
    		if (!rBean.getCanOverwrite()) {
    			theRejectOverwriteBean = rBean;
    			break;
    		}
    	}
    }
    Log.logger.exiting(CLASS_NAME, "getRejectOverwriteBean", theRejectOverwriteBean);
    return theRejectOverwriteBean;
  }

  //
  // Protected methods
  //

  /**
   * Validates the content of the object name field
   * @throws WebException If the field is invalid
   */
  protected void validateNameField() throws WebException {
    // An empty name stops saveAs before any server call, and the localized message becomes the
    // exception text.
    if (StringUtils.isEmpty(getObjectName())) {
      String errorMessage = this.getMessageString("mstrWeb.3380");
      throw new WebException( errorMessage );
    }
  }

  public void doCollectData() {
    // The superclass collects its data first; the folder is chosen only afterwards, and only right
    // after open().
    super.doCollectData();

    if (_justOpened) {
      setBrowserFolderId();
    }
  }

  /**
   * Picks the browser's starting folder. If the target's origin is the shared folder or the root,
   * it selects the target when publishing is available, otherwise the personal folder. If the
   * origin is the personal folder, it selects the target with the save privilege, otherwise the
   * shared folder. Any other origin selects the personal folder.
   */
  private void setBrowserFolderId() {
    try {
      WebFolder target = getTargetFolder();
      WebObjectSource objectSource = getObjectSource();
      String storageFolderID = getSharedReportsFolderID(objectSource);
      String personalFolderID = "";
      // Without this feature the personal folder ID is never looked up, and personal stays null
      // below.
      if (isFeatureAvailable("profile-reports")) {
        personalFolderID = objectSource.getFolderID(20);
      }

      WebFolder origin = findObjectOrigin(target, storageFolderID, personalFolderID);
      WebFolder shared = getSpecialFolder(objectSource, storageFolderID, origin);
      WebFolder personal = null;
      if (isFeatureAvailable("profile-reports")) {
        personal = getSpecialFolder(objectSource, personalFolderID, origin);
      }
      WebFolder toSelect = personal;
      // These are identity comparisons; they match because getSpecialFolder returns the origin
      // instance itself when the IDs are equal.
      if ( (origin == shared) || (origin == getRoot(target))) {
        if (isFeatureAvailable("publish")) {
          toSelect = target;
        }
        else {
          toSelect = personal;
        }
      }
      else if (origin == personal) {
        if (isFeatureAvailable("save-report-privilege")) {
          toSelect = target;
        }
        else {
          toSelect = shared;
        }
      }
      // When no folder is selected, for example with personal null, an empty ID is passed to the
      // browser.
      String idToSet = toSelect != null ? toSelect.getID() : "";
      setBrowserFolderId(idToSet);
    }
    catch (Exception e) {
      // Any failure in choosing the folder is reported as the dialog's error message rather than
      // thrown.
      setErrorMessage(e.getMessage());
    }
  }

  /**
   * Loads the folder on the first call only: _folderId if it is set, otherwise the shared reports
   * folder, each with its own flags. It is populated before it is cached and returned.
   */
  private WebFolder getTargetFolder() throws WebObjectsException {
    if (_targetFolder == null) {
      if (_folderId != null) {
        _targetFolder = (WebFolder)getObjectSource().getObject(_folderId, 8, false);
        _targetFolder.setFlags(268435458);
      }
      else {
        WebObjectSource objectSource = getObjectSource();
        String storageFolderUID = getSharedReportsFolderID(objectSource);

        _targetFolder = (WebFolder)objectSource.getObject(storageFolderUID, 8, false);
        _targetFolder.setFlags(66);
      }
      _targetFolder.populate();
    }
    return _targetFolder;
  }

  /**
   * Reuses the origin instance when its ID equals uid, which keeps the reference comparisons in
   * setBrowserFolderId valid; otherwise it loads and populates a separate folder.
   */
  private WebFolder getSpecialFolder(WebObjectSource objectSource, String uid, WebFolder origin) throws WebObjectsException, IllegalArgumentException {
    WebFolder folder = null;
    if (origin.getID().equals(uid)) {
      folder = origin;
    } 
    else {
      folder = (WebFolder)objectSource.getObject(uid, 8, false);
      folder.setFlags(66);
      folder.populate();
    }
    return folder;
  }

  /**
   * Index 0 of the ancestor list is the root, as in getRoot, so counting down from size moves from
   * the target toward the root. For example, with ancestors [root, A, B] and target T, it checks
   * T, B, A and then root, returning the first whose ID is the root, storage or personal. The root
   * always matches, so the loop always ends with a break.
   */
  private WebFolder findObjectOrigin(WebFolder target, String storage, String personal) throws WebObjectsException, WebBeanException {
    WebFolder root = getRoot(target);
    WebFolder origin = root;
    SimpleList ancestors = target.getAncestors();
    int size = ancestors.size();
    // Walk from the target folder up through its ancestors until the root or a special folder is reached
    for (int i = size; i >= 0; --i) {
      if (i == size) {
        origin = target;
      }
      else {
        origin = (WebFolder)ancestors.item(i);
      }
      if ( origin.getID().equals(root.getID()) ||
           origin.getID().equals(storage) ||
           origin.getID().equals(personal) ) {
        break;
      }
    }
    return origin;
  }

  /**
   * Returns the first ancestor, or the folder itself when it has no ancestors.
   */
  private WebFolder getRoot(WebFolder folder) throws IndexOutOfBoundsException,
                                                     UnsupportedOperationException {
    WebFolder root;
    SimpleList ancestors = folder.getAncestors();
    if (ancestors.size() > 0) {
      root = (WebFolder)ancestors.item(0);
    }
    else {
      root = folder;
    }
    return root;
  }

  /**
   * The sharedReportsFolderID preference wins when it is present and not empty; otherwise the
   * object source's folder ID 7 is used.
   */
  private String getSharedReportsFolderID(WebObjectSource objectSource) throws WebObjectsException {
    String id = null;
    AppContext appCtx = getAppContext();
    if (appCtx != null) {
      Preferences prefs = appCtx.getPreferences();
      if (prefs != null) {
        id =  prefs.getValue("sharedReportsFolderID");
      }
    }
    if (StringUtils.isEmpty(id)) {
      id = objectSource.getFolderID(7);
    }
    return id;
  }

  /**
   * With a serializer it writes the fields; otherwise it reads them back from the tokenizer. Both
   * branches must keep the same field order and types, or every value after the first mismatch is
   * read into the wrong field.
   */
  protected void doFlatState(FlatStateSerializer serializer, int stuff, FlatStateTokenizer tokenizer) {
    super.doFlatState(serializer,stuff,tokenizer);
    if (serializer != null) {
      serializer.addStr(_objectId);
      serializer.addInt(_objectType);
      serializer.addInt(_objectSubType);
      serializer.addStr(_objectName);
      serializer.addStr(_objectDescription);
      serializer.addStr(_folderId);
      serializer.addStr(_shouldReturn);
    } 
    else {	
      _objectId = tokenizer.nextStr();
      _objectType = tokenizer.nextInt();
      _objectSubType = tokenizer.nextInt();
      _objectName = tokenizer.nextStr();
      _objectDescription = tokenizer.nextStr();
      _folderId = tokenizer.nextStr();
      _shouldReturn = tokenizer.nextStr();
    }
  }

  protected WebEventHandler newDefaultEventHandler() {
    // The new handler dispatches OK, apply, create-folder and open-create-folder events to this
    // bean.
    return new SaveObjectAsDialogEventHandler();
  }

  /**
   * Return the OMDCreateFolderBean found under the first child of the root
   */
  public OMDCreateFolderBean getCreateFolderBean() {

    // Searches from the component tree's root rather than from this dialog's parent, so the
    // create-folder bean can lie outside this dialog.
    WebComponent comp = getRoot().getChild(0).getChildByClass(OMDCreateFolderBean.class);

    return (OMDCreateFolderBean) comp;
  }

  /**
   * Returns the open create folder dialog event
   * @return The open create folder dialog event
   */
  public WebEvent getOpenCreateFolderDialogEvent() {
    // Event 80001 is the ID that SaveObjectAsDialogEventHandler routes to
    // handleOpenCreateFolderDialog.
    return getWebEvent(80001);
  }

  /**
   * Returns the XML status flags used for this dialog.
   * 
   * @return int
   */
  public int getXMLStatus() {
    Log.logger.entering(CLASS_NAME, "getXMLStatus");
    // A fixed value that does not depend on the bean's state.
    int flags = 3;
    Log.logger.exiting(CLASS_NAME,"getXMLStatus", String.valueOf(flags));
    return flags;
  }
}

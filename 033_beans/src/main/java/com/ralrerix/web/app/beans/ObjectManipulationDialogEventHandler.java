/*
 * Handles events for an object manipulation dialog. processRequest routes each request by event ID
 * to the create-folder, apply, open-create-folder or show-target handlers, or passes it on to the
 * inherited folder explorer handling. Apply copies field values from the request into the dialog
 * bean, then dispatches on the bean's action code to rename, move, copy, properties or shortcut
 * logic, each of which writes through the active session's object source. Those handlers set
 * isRefreshRequired, which apply reads afterwards to re-issue a folder browse event through the
 * root bean. setWebComponent must run before any event is handled, because every handler reads and
 * writes state through _myBean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanUtils;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;

class ObjectManipulationDialogEventHandler extends FolderObjectExplorerEventHandler
implements EnumObjectManipulationDialogEvents {

    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.ObjectManipulationDialogEventHandler";

	/**
	 * Dialog bean set by setWebComponent; every handler reads the user's input and writes results
	 * and errors through it.
	 */
	private ObjectManipulationDialogBean _myBean;
	
	/**
	 * Set to true by the rename, move, copy, shortcut and properties handlers when they change
	 * stored objects; handleApply checks it after the action to decide whether to refresh the
	 * target folder.
	 */
	private boolean isRefreshRequired = false;
    
    private static final String CERTIFY_STATUS_PROPERTY_SET = "CertifyStatusPropertySet";
    private static final String IS_CERTIFIED = "IsCertified";


	ObjectManipulationDialogEventHandler() {
		setHandlerType(80);
	}
	
	@Override
	public void setWebComponent(WebComponent bean) {
		if( Log.logger.isLoggable( Level.FINE ) ){
			final String METHOD_NAME = "setWebComponent";
			Log.logger.entering(CLASS_NAME, METHOD_NAME, bean);
		}
		super.setWebComponent(bean);
		// The cast runs after the inherited setup, and a component that is not an
		// ObjectManipulationDialogBean throws ClassCastException here.
		_myBean = (ObjectManipulationDialogBean)bean;
		if( Log.logger.isLoggable( Level.FINE ) ){
			final String METHOD_NAME = "setWebComponent";
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	@Override
	public boolean processRequest(RequestKeys requestKeys) throws WebException {
		boolean fRet = false;
		if (requestKeys != null) {
			// Events 2002, 17003, 80001 and 80002 are handled here and return without inherited
			// processing. Events 51001, 51002 and 51004 copy the dialog fields and then fall
			// through to super.processRequest, as does any other ID. A null requestKeys returns
			// false without dispatching.
			switch(getEventID(requestKeys)) {
				case 2002:
					return handleCreateFolder(requestKeys);
				case 17003:
					return handleApply(requestKeys);
				case 51001:
				case 51002:
				case 51004:
					// keep the dialog fields before the inherited handling runs
					initBeanFromRequest(requestKeys);
					break;
				case 80001:
					return handleOpenCreateFolderDialog(requestKeys);
				case 80002:
				    return handleToggleShowTargetFlag(requestKeys);
				default:
					break;
			}
			fRet = super.processRequest(requestKeys);
		}
		return fRet;
	}
	
	protected boolean handleToggleShowTargetFlag(RequestKeys requestKeys) {
	    // Always reports the event as handled.
	    _myBean.toggleShowTarget();
	    return true;
    }
	
    /**
     * @see FolderObjectExplorerEventHandler#handleOpen(com.ralrerix.web.beans.RequestKeys)
     */
    @Override
    protected boolean handleOpen(RequestKeys requestKeys) {
		int _targetObjectID = 0;

        WebEvent webEvent = getWebEvent(requestKeys);
        // Arguments 80001 and 80003 are parsed as ints, so a missing or non-numeric value throws
        // NumberFormatException before the bean is told about the open.
        int type = Integer.parseInt(webEvent.getArgumentValue(80001));
        String id = webEvent.getArgumentValue(80002);
        int mode = Integer.parseInt(webEvent.getArgumentValue(80003));

        _myBean.onOpen(type, id, mode);
        
        return super.handleOpen(requestKeys);
    }
    
    /**
     * Applies the dialog's current action (rename, move, copy, properties,
     * shortcut) and refreshes the folder when needed.
     */
    @Override
    public boolean handleApply(RequestKeys keys) {
        boolean ret = false;

		// The request fields are copied first so each action handler compares stored objects
		// against the user's latest input.
		initBeanFromRequest(keys);
        try {
            // Action codes 7 and 9 succeed without doing any work here, and codes not listed leave
            // ret false.
            switch (_myBean.getAction()) {
                case 1:
                    ret = handleRename();
                    break;
    
                case 2:
                    ret = handleMove();
                    break;
    
                case 3:
                    ret = handleCopy();
                    break;
                
                case 6:
                    ret = handleProperties();
                    break;
    
                case 7:
                    ret = true;
                    break;
                    
                case 8:
                    ret = handleCreateShortcut();
                    break;    
    
                case 9:
                    ret = true;
                    break;
                
                default:
                    break;
            }
		
			// if operation requires us to do a save, then we might need to refresh
			if (isRefreshRequired) {
				refreshFolder(keys);
			}
        } catch(Exception e) {
            _myBean.setErrorMessage(e.getMessage());
            ret = false;
        }

        if (ret) {
            FolderBean targetBean = _myBean.getFolderBean();
            targetBean.setChanged(true);
        }

        return ret;
    }
    
    private void initBeanFromRequest(RequestKeys keys) {
		// Arguments are always read from the apply event (17003), even when this runs for other
		// event IDs. A text field is overwritten only when its argument is present, so an absent
		// argument keeps the bean's previous value. The copy-name and certified flags can only be
		// set to true here: a present argument means true, and an absent one leaves the bean's
		// current value.
		WebEvent applyEvent = getWebEvent(17003, keys);
		String name = applyEvent.getArgumentValue(80004);
		if (name != null) {
			_myBean.setNameField(name);
		}

		String desc = applyEvent.getArgumentValue(80005);
		if (desc != null) {
			_myBean.setDescriptionField(desc);
		}
		
		String icon = applyEvent.getArgumentValue(80006);
		if (icon != null) {
			_myBean.setIconField(icon);
		}
		
		
		String copyNameTrans = applyEvent.getArgumentValue(80007);
		if (copyNameTrans != null) {
			_myBean.setCopyNameTrans(true);
		}

		String isCertified = applyEvent.getArgumentValue(80008);
		if (isCertified != null) {
			_myBean.setCertified(true);
		}
	}

   
    private void refreshFolder(RequestKeys keys) throws WebBeanException {
		// Runs only when the target bean is a FolderBean. It rewrites the caller's keys in place
		// into a 2001 event aimed at the target folder's path, sets 1001 to the folder ID and 2030
		// to "1", and sends the keys through the root bean. A WebException from the root is
		// swallowed, so a failed refresh does not fail the apply.
		if (_myBean.getTargetBean() instanceof FolderBean) {
			FolderBean targetBean = (FolderBean) _myBean.getTargetBean();

			keys.setValue(GenericWebEvent.URL_EVENT_NAME, String.valueOf(2001),0);
			
			WebEvent webEvent = targetBean.getWebEvent(2001);
			keys.add(webEvent.getArgumentName(1001),
					targetBean.getFolderObject().getID());
			keys.add(webEvent.getArgumentName(2030), "1");
			keys.setValue(GenericWebEvent.URL_SOURCE_NAME, targetBean.getPath(),0);
			try {
				_myBean.getRoot().handleRequest(keys);
			} catch (WebException e) {
			    // eat it
			}
			
		}  	
		
    }
    
	/**
	 * Executes the behavior that should result from the user pressing the "OK"
	 * button in the copy page.
	 *
	 * @return - returns 'true' if the result of the copy is successful
	 */
    protected boolean handleCopy() throws WebObjectsException, WebException, WebBeanException { 
        validateNameField();

		String toFolderID = getToFolderId();
		WebFolder toFolder = (WebFolder)getObjectSource().getObject(toFolderID, 8, false);

        WebObjectInfo object = _myBean.getObject();
        String newObjectName = _myBean.getNameField();

		// The name is changed only when copying into the same folder with an unchanged name. The
		// type check leaves an 18-type object with an empty name as it is.
		if (savingToSameFolder() && !nameFiledChanged() && 
			(!(object.getType() == 18) || !StringUtils.isEmpty(object.getName()))) {
			// Saving to the same folder with the same name is an error.
			newObjectName = adjustCopyName(newObjectName, object.getType());
		}

        // verify that the object we are copying to doesn't already exist
        if (objectAlreadyExists(_myBean.getFolderBean().getFolderObject(), newObjectName, object.getType())) {
           	// Descriptor 5637 has "###" replaced by the type name before "##" is replaced by the
           	// object name; replacing "##" first would consume part of the "###" marker.
           	String errMsg = StringUtils.replaceString(_myBean.getDescriptor(5637),
									 "###", WebBeanUtils.getObjectTypeName(_myBean.getBeanContext(), object));
            errMsg = StringUtils.replaceString(errMsg, "##", newObjectName);
                
        
			_myBean.setErrorMessage(errMsg);
			return false;
		} else {
			// Starts from the base flag value 32639 and adds bit 0x2000000 only when the user did
			// not ask for copy-name translation.
			int flags = 32639;
        	if (!_myBean.isCopyNameTrans()) {
        		flags |= 0x2000000;
			}
        	getObjectSource().setFlags(flags);
            WebObjectInfo newObjectInfo = getObjectSource().copy(object, newObjectName, toFolder);
        
			// If the new Object has a different description than the original Object, set its new description
			if (descriptionFieldChanged(object)) {
				// The description change goes to the new copy, and only when the dialog
				// description differs from the source object's description.
				changeObjectDescription(newObjectInfo);
			}
               
			isRefreshRequired = true;
            
			return true;
		}
	}

	/**
	 * Uses the search root when the folder bean has a search defined and that root is non-empty;
	 * otherwise it uses the folder bean's own object ID. A WebBeanException is logged at WARNING
	 * and null, or any value already set, is returned.
	 */
	private String getToFolderId() {
		String toFolderID = null;	
		try {
			FolderBean folderBean = _myBean.getFolderBean();

			if (folderBean.isSearchDefined()) {
				toFolderID = folderBean.getSearchObject().getSearchRoot();
			}

			if (StringUtils.isEmpty(toFolderID)) {
				toFolderID = folderBean.getObjectID();
			}
		}
		catch(WebBeanException wbe) {
			Log.logger.logp( Level.WARNING, CLASS_NAME, "getToFolderId", wbe.getMessage(), wbe );
		}

		return toFolderID;
	}

	private boolean savingToSameFolder() throws WebBeanException {
		FolderBean targetBean = (FolderBean) _myBean.getTargetBean();
		String toFolderID = getToFolderId();
		
		// A missing target bean or destination ID counts as the same folder. The cast throws if
		// the target bean is not a FolderBean.
		if (targetBean == null || toFolderID == null) {
			return true;
		}
		
		return toFolderID.equals(targetBean.getObjectID());
	}
	
	private boolean nameFiledChanged() {
		return !_myBean.getTargetObject().getDisplayName().equals(_myBean.getNameField());
	}

	/**
	 * Example with the fallback pattern "###(##)" and the name "Sales": if "Sales" exists it tries
	 * "Sales(1)", then "Sales(2)", and so on until a free name is found. Each attempt is rebuilt
	 * from the original name, so the result is "Sales(2)" and not "Sales(1)(2)". The pattern is
	 * replaced by message mstrWeb.5564 whenever messages are available.
	 */
	private String adjustCopyName(String newObjectName, int objType) throws WebBeanException {
		WebFolder pTargetFolder = _myBean.getFolderBean().getFolderObject();
		String pMessageString = "###(##)";
		Messages pm = _myBean.getBeanContext().getMessages();
		if (pm != null) {
			pMessageString = pm.getString("mstrWeb.5564");
		}
		int lTries = 0;
		boolean keepTrying;
		String  tempName1 = newObjectName, tempName2 = null;
		do {
			keepTrying = false;
			if (objectAlreadyExists(pTargetFolder, tempName1, objType)) {
				keepTrying = true;
				tempName2 = StringUtils.replaceString(pMessageString, "###", newObjectName);
				tempName2 = StringUtils.replaceString(tempName2, "##", String.valueOf(++lTries));
				tempName1 = tempName2;
			}
		}while (keepTrying);
		return tempName1;
	}

	private boolean objectAlreadyExists(WebFolder targetFolder, String objName, int objType) {
		int size = targetFolder.size();
		// A linear scan that needs both name and type to match. An empty name or type 18 never
		// matches, so such objects never report a clash.
		for (int i = 0; i < size; i++) {
			WebObjectInfo existing = targetFolder.get(i);
			if (existing.getName().equals(objName) && existing.getType() == objType && 
					!StringUtils.isEmpty(objName) && objType != 18) {
				return true;
			}
		}
		return false;
	}

	protected boolean handleMove() throws WebObjectsException, WebException, WebBeanException {        
		validateNameField();
		
		String toFolderID = getToFolderId();
		WebFolder toFolder = (WebFolder)getObjectSource().getObject(toFolderID, 8, false);
        WebObjectInfo object = _myBean.getObject();
        
        // The destination is populated before the clash check so its contents are loaded. Unlike
        // copy, a clash here throws, and handleApply turns that into the bean's error message.
        toFolder.populate();
        if (objectAlreadyExists(toFolder, _myBean.getNameField(), object.getType())) {
            String errMsg = StringUtils.replaceString(_myBean.getDescriptor(5637),
									 "###", WebBeanUtils.getObjectTypeName(_myBean.getBeanContext(), object));
            errMsg = StringUtils.replaceString(errMsg, "##", _myBean.getNameField());
            throw new WebException(errMsg);
        }

		// Saving with the destination folder moves the object, using the object's own flags. The
		// object is then fetched again by ID before its description is changed.
		getObjectSource(object).save(object,_myBean.getNameField(),toFolder);
 		
		// If the new Object has a different description than the original Object, set its new description 
		if (descriptionFieldChanged(object)) {
			WebObjectInfo newObject = getObjectSource().getObject(object.getID(), object.getType(),
				   								object.getSubType(), false);
			changeObjectDescription(newObject);
		}
		    
		isRefreshRequired = true;
        
        return true;
    }
	
	protected boolean handleCreateShortcut() throws WebObjectsException, WebBeanException {

		String toFolderID = getToFolderId();
		WebFolder toFolder = (WebFolder)getObjectSource().getObject(toFolderID, 8, false);

		_myBean.getObject();
        WebObjectInfo object = _myBean.getTargetObject();

		
		// The new type 18 object is created with flags 2 and saved with flags 3, an empty name and
		// the target object as its target, into the destination folder. A refresh is requested
		// only when that folder is the target folder bean.
		getObjectSource().setFlags(2);
		WebShortcut shortcut = (WebShortcut) getObjectSource().getNewObject(18);
		// Set new object
		shortcut.setTarget(object);  			

		getObjectSource().setFlags(3);
		getObjectSource().save(shortcut, "" , toFolder);
		
		if(savingToSameFolder()){
            isRefreshRequired = true;
        }
		
		return true;
	}

	
    protected boolean handleRename() throws WebObjectsException, WebException, WebBeanException {
		validateNameField();
        
        WebObjectInfo object = _myBean.getObject();

		// If the name field has changed, save the new name to the object in Intelligence Server
		if (nameFiledChanged()) {
			saveObject(object, _myBean.getNameField());

			isRefreshRequired = true;
		}
		
        return true;
    }

    
    
    /**
     * Handles updating the properties, save, and certify actions
     */
	protected boolean handleProperties() throws WebObjectsException, WebBeanException, WebException {
	    boolean ret = true;
    
        WebObjectInfo object = _myBean.getTargetObject();
        
		// Name, description and icon changes are applied only when the object offers
		// "object-update". Description and icon are set on the object, while the new name is
		// passed in at save time.
		if(object.isFeatureAvailable("object-update")) {
			validateNameField();
		
			if (nameFiledChanged()) {
				isRefreshRequired = true;
			}
		
			if (descriptionFieldChanged(object)) {
				object.setDescription(_myBean.getDescriptionField());
				isRefreshRequired = true;
			}
			
			if (iconFieldChanged(object)) {
				object.setIconPath(_myBean.getIconField());

            	isRefreshRequired = true;
			}       
		}
        
    	// apply the certify flag when the user may certify this object
        if( (object.getAccessGranted() & 8) > 0 && 
        		_myBean.isFeatureAvailable("can-certify") &&
				_myBean.getObject().getType() == 55) {
			getObjectSource().certifyObject(object.getID(), object.getType(), _myBean.getCertified());
		}
    	
		//object was modified, save the changes
		if(isRefreshRequired) {
            saveObject(object, _myBean.getNameField());
		}
		
		return ret;
    }

    
	protected boolean handleOpenCreateFolderDialog(RequestKeys keys) throws WebException {

		boolean ret = true;

		// Dialog fields are kept first. The keys are then rewritten to the child's open event ID,
		// with argument 82001 set to the dialog's name, and run through the child's handler. The
		// method returns true whatever the child returns.
		initBeanFromRequest(keys);
		OMDCreateFolderBean createFolderBean = _myBean.getCreateFolderBean();
		WebEvent webEvent = createFolderBean.getOpenEvent();

		keys.setValue(GenericWebEvent.URL_EVENT_NAME,
					 String.valueOf(webEvent.getID()), 0);

		keys.add(webEvent.getArgumentName(82001),
				_myBean.getName());

		createFolderBean.getWebEventHandler().processRequest(keys);

		return ret;
	}

	/**
	 * Handles the event to create a new folder.
	 * @param requestKeys
	 *            The <tt>RequestKeys</tt> instance passed in to process the
	 *            request.
	 * @throws WebException
	 */
	protected boolean handleCreateFolder(RequestKeys requestKeys)
		throws WebException
	{
		boolean ret = true;
		try {
			WebEvent webEvent = getWebEvent(requestKeys);
			// The folder is created under the dialog's root object ID, using argument 2005 as its
			// name and 2006 as its description. Its ID is recorded so it can be selected after the
			// redraw.
			String folderName =webEvent.getArgumentValue(2005);
			String description = webEvent.getArgumentValue(2006);

			// create the new folder in intelligence server.
			WebObjectSource objectSource = getObjectSource();

			String targetObjectId = _myBean.getRootObjectID();

			String folderId = objectSource.createFolder(folderName, targetObjectId,
					description);
			// Record item we want selected after the folder redraw
			_myBean.setBrowserFolderId(folderId);
			_myBean.setChanged(true);
			// if we're dealing with the current folder, need to refresh the folder view
			FolderBean targetBean = (FolderBean) _myBean.getTargetBean();
			if (savingToTheSameFolder(targetObjectId, targetBean)) {
				targetBean.setChanged(true);
			}

			WebEvent fhsfolderNewEvent = _myBean
					.getWebEvent(2001);

			// The new event carries 1001 only when an ID came back, and 2003 always holds the
			// explorer's current block count. It is then sent to the dialog's folder bean.
			if (StringUtils.isNotEmpty(folderId)) {
				fhsfolderNewEvent.setArgumentValue(1001,
						folderId); // Newly-Created-Folder-ID
			}

			fhsfolderNewEvent.setArgumentValue(
					2003, String
							.valueOf(_folderObjectExplorer.getBlockCount()));

			StringRequestKeys folderNewEventKeys = new StringRequestKeys(
					fhsfolderNewEvent,
					352);

			ret = _myBean.getFolderBean().handleRequest(folderNewEventKeys);
		}
		catch (WebObjectsException e) {
			// Object and bean failures are both wrapped in WebException so callers only handle
			// that type.
			throw new WebException(e);
		} catch (WebBeanException e) {
			throw new WebException(e);
		}
		
		return ret;
	}

	protected void initEvents() {
		// Event groups 98 and 80 are loaded once, guarded by isInitialized.
		if (!isInitialized()) {
			initEvents(98);
			initEvents(80);
		}
	}

	private boolean savingToTheSameFolder(String targetObjectId,
			FolderBean targetBean) throws WebBeanException {
		// A null target bean means not the same folder, which is the opposite of
		// savingToSameFolder, where null counts as the same folder.
		if (targetBean != null) {
			return targetObjectId.equals(targetBean.getFolderObject().getID());
		}
		return false;
	}
    
	private void validateNameField() throws WebException {
		// An empty name is rejected with message mstrWeb.3380, except for type 18 objects, which
		// may have no name.
		if (StringUtils.isEmpty(_myBean.getNameField()) && _myBean.getObject().getType() != 18) {
			String errMsg = _myBean.getMessageString("mstrWeb.3380");
			throw new WebException(errMsg);
		}
	}

    
    @Override
    public Class getSupportedWebComponentType() {
        return ObjectManipulationDialogBean.class;
    }

	/**
     * Method which acquires an instance of WebObjectSource used to
     * perform object manipulation for ObjectInfo.
     *
     * @return WebObjectSource
     */
    private WebObjectSource getObjectSource(WebObjectInfo obj) 
    {
    	// Applies the object's own flags to the source before returning it, so every save through
    	// this overload uses that object's flags.
    	WebObjectSource objectSource = getObjectSource();
		objectSource.setFlags(obj.getFlags());
		return objectSource;
    }
    
    private WebObjectSource getObjectSource()
    {
        // Fetched from the app context's active session on every call; nothing is cached in this
        // handler.
        return _myBean.getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource();
    }
    
    private boolean descriptionFieldChanged(WebObjectInfo object) {
    	String descriptionFieldString = _myBean.getDescriptionField();
    	
		// Null-aware comparison: a stored null with a non-null field counts as changed, and both
		// null counts as unchanged. A stored "" with a null field also counts as changed.
		return (object.getDescription() == null && descriptionFieldString != null) ||
			   (object.getDescription() != null && !object.getDescription().equals(descriptionFieldString));
    }
    
    private boolean iconFieldChanged(WebObjectInfo object) {
		
		String iconFieldString = _myBean.getIconField();
		
		return (object.getIconPath() == null && iconFieldString != null) ||
		       (object.getIconPath() != null && !object.getIconPath().equals(iconFieldString));
    }
    
    private void changeObjectDescription(WebObjectInfo object) throws WebObjectsException {
        // Flags are set to 2 and the object is populated before the description is set, so the
        // save writes onto a fully loaded object.
        object.setFlags(2);
        object.populate();
        object.setDescription(_myBean.getDescriptionField());
        saveObject(object);
    }
    
    private WebObjectInfo saveObject(WebObjectInfo object) throws WebObjectsException {
    	return getObjectSource(object).save(object);
    }
    
    private WebObjectInfo saveObject(WebObjectInfo object, String newName) throws WebObjectsException {
    	return getObjectSource(object).save(object, newName);
    }
}

/*
 * Backs a dialog that renames, moves, copies, shows properties of, exports a link to, or creates a
 * shortcut for one repository object, on top of the folder explorer it extends. onOpen records the
 * action and object, clears the edit fields and points the embedded folder browser at a starting
 * folder. The object is loaded lazily and cached in _object; doCollectData fills the name,
 * description and icon fields from it when the bean has changed. For shortcuts, the _showTarget
 * flag chooses whether the shortcut or its target supplies these values. doFlatState saves and
 * restores the dialog fields in a fixed order, and getCurrentUnit swaps in a fallback folder when
 * the browsed folder fails canDisplayFolder.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;

class ObjectManipulationDialogBeanImpl extends FolderObjectExplorerBeanImpl implements ObjectManipulationDialogBean {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ObjectManipulationDialogBeanImpl";

	private int _action;

	private String _objectId;

	private int _objectType;

	private WebObjectInfo _object;

	/**
	 * Starts empty rather than null, so getErrorMessage returns a string before any error has been
	 * set.
	 */
	private String _errMssg = "";

	private String _name;

	private String _description;

	private boolean _showTarget;

	/**
	 * Only doFlatState assigns this, from the starting-folder ID saved during serialization;
	 * getRootObjectID returns it as is.
	 */
	private String _rootObjectId = null; //Set it to null by default

	private String _icon;

	private boolean _copyNameTrans;
	/**
	 * Indicates whether to set the object certified or not, when the action is copy
	 */
	private boolean _certified;
	
	/**
	 * Name of the folder-link attribute that marks a link as the dialog's starting folder;
	 * getFolderLink matches it case-insensitively against "true".
	 */
	private static String STARTING_FOLDER = "is-starting-folder";
	
	// object info flags used to populate a regular object
    private static final int OBJ_FLAGS = 268451910;
   
	// object info flags used to populate a shortcut
    private static final int SHORTCUT_FLAGS = 268457543;
	
	@Override
    public String getRootObjectID() {
	    return _rootObjectId;
    }

	public void setAction(int newValue) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setAction", "Property value", String.valueOf(newValue));
		}
		_action = newValue;
		// Only the create-shortcut action changes the context ID; every other action leaves the
		// current one in place.
		if(_action == ACT_CREATE_SHORTCUT) {
			setContextID(21);
		}
	}

	public int getAction() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getAction", "Property value", String.valueOf(_action));
		}
		return _action;
	}

	public boolean getShowTarget() {
		return _showTarget;
	}

	public void toggleShowTarget() {
		_showTarget = !_showTarget;
		// Marking the bean changed makes the next doCollectData reload the object and refill the
		// name, description and icon from the shortcut or its target.
		setChanged(true);
	}

	public void setObjectId(String newValue) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setObjectId", "Property value", newValue);
		}
		_objectId = newValue;
	}

	public String getObjectId() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectId", "Property value", _objectId);
		}
		return _objectId;
	}

	public int getObjectType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectType", "Property value", String.valueOf(_objectType));
		}
		return _objectType;
	}

	public void setObjectType(int newValue) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setObjectType", "Property value", String.valueOf(newValue));
		}
		_objectType = newValue;
	}

	public WebObjectInfo getObject() {
		if (_object == null) {
			loadObject();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getObject", "Property value", _object);
		}
		return _object;
	}

	public WebObjectInfo getTargetObject() {
		WebObjectInfo retVal;

		if (_object == null) {
			loadObject();
		}

		// Codes 4 and 5, and any other undefined value, reach the default branch and throw.
		switch (_action) {

		case ACT_RENAME:
		case ACT_MOVE:
		case ACT_COPY:
		case ACT_SHOW_ERROR:
			retVal = _object;
			break;
		case ACT_PROPERTIES:
		case ACT_EXPORT_LINK:
			// Properties and export-link show the shortcut's target only when the user has toggled
			// _showTarget; with the flag off, the shortcut itself is returned.
			if (_showTarget && _object.getType() == 18) { // shortcut
				retVal = ((WebShortcut) _object).getTarget();
			}
			else {
				retVal = _object;
			}
			break;
		case ACT_CREATE_SHORTCUT:
			// Create-shortcut always follows a shortcut to its target, whatever _showTarget says.
			if (_object.getType() == 18) { // shortcut
				retVal = ((WebShortcut) _object).getTarget();
			}
			else {
				retVal = _object;
			}
			break;
		default:
			throw new IllegalArgumentException("Wrong action code " + _action);
		}

		return retVal;
	}

	public FolderBean getBrowserBean() {
		final String methodName = "getBrowserBean";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}

		FolderBean browserBean = getFolderBean();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, browserBean);
		}

		return browserBean;
	} //getBrowserBean end

	@Deprecated
	public RWProjectBrowserTabBean getProjectBrowserBean() {
		final String methodName = "getProjectBrowserBean";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}

		RWProjectBrowserTabBean projectBrowserBean = (RWProjectBrowserTabBean) getChildByClass(RWProjectBrowserTabBean.class);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, projectBrowserBean);
		}

		return projectBrowserBean;
	} //getProjectBrowserBean end

	public void setErrorMessage(String str) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setErrorMessage", "Property value", str);
		}
		_errMssg = str;
	}

	public String getErrorMessage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorMessage", "Property value", _errMssg);
		}
		return _errMssg;
	} //getErrorMessage end

	public String getNameField() {
		return _name;
	} //getNameField end

	public void setNameField(String name) {
		_name = name;
	} //setNameField end

	public String getDescriptionField() {
		return _description;
	} //getDescriptionField end

	public void setDescriptionField(String desc) {
		_description = desc;
	} //setDescriptionField end

	public void onOpen(int objMode, String objID, int objType) {
		_action = objMode;
		_objectId = objID;
		_objectType = objType;
		_name = null;
		_description = null;
		// Clearing the cached object means the getObject call below reloads it for the new ID and
		// type.
		_object = null; // refresh

		String linkedFolderId = null;
		try {
			// A folder link flagged as the starting folder takes precedence; otherwise the browser
			// opens on the object's parent folder. If this throws UnsupportedOperationException,
			// the browser stays on its previous folder.
			WebObjectInfo linkedObject = getFolderLink(STARTING_FOLDER);
			if (linkedObject != null) {
				linkedFolderId = linkedObject.getID();
			} else {
				linkedFolderId = ((WebObjectInfo) getObject().getParent()).getID();
			}
			getBrowserBean().setObjectID(linkedFolderId);
		} catch (UnsupportedOperationException E) {
			//do nothing
		}
		_icon = null;
		_copyNameTrans = false;
	} //onOpen end

	public void setBrowserFolderId(String id) {
		getBrowserBean().setObjectID(id);
	} //setBrowserFolderId end

	public void doCollectData() {
		super.doCollectData();
		if (hasChanged()) {
			loadObject();
			WebObjectInfo fullObject = _object;
			WebObjectInfo targetObject;
			// Example for a shortcut with _showTarget off: its own name is used, its own
			// description is used only when non-empty (otherwise the target's), and the icon
			// always comes from the target.
			if (fullObject instanceof WebShortcut) {
				targetObject = ((WebShortcut) fullObject).getTarget();
				if (!_showTarget) {
					_name = fullObject.getDisplayName();
				}
				else {
					_name = targetObject.getDisplayName();
				}
				if (!StringUtils.isEmpty(fullObject.getDescription()) && !_showTarget) {
					_description = fullObject.getDescription();
				}
				else {
					_description = targetObject.getDescription();
				}
				_icon = targetObject.getIconPath();
			}
			else {
				_name = fullObject.getDisplayName();
				_description = fullObject.getDescription();
				_icon = fullObject.getIconPath();
			}
		}
	} //doCollectData end

	protected void doFlatState(FlatStateSerializer ser, int flags, FlatStateTokenizer tok) {
		super.doFlatState(ser, flags, tok);

		// A non-null serializer means save; otherwise state is read back from the tokenizer. Both
		// branches must use the same order of eight values.
		if (ser != null) {
			ser.addInt(_action);
			ser.addStr(_objectId);
			ser.addInt(_objectType);
			ser.addStr(_name);
			ser.addStr(_description);
			ser.addBoolean(_showTarget);

			try {
				ser.addStr(getFolderBean().getObjectID()); // starting folder
			}
			catch (WebBeanException e) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "doFlatState", "Property value", e);
				// An empty string keeps the slot so the read side stays aligned even when the
				// folder ID is unavailable.
				ser.addStr("");
			}
			
			ser.addStr(_icon);
		}
		else {
			_action = tok.nextInt();
			_objectId = tok.nextStr();
			_objectType = tok.nextInt();
			_name = tok.nextStr();
			_description = tok.nextStr();
			_showTarget = tok.nextBoolean();
			// The starting-folder ID written on save is restored into _rootObjectId, not into the
			// folder bean.
			_rootObjectId = tok.nextStr();
			_icon = tok.nextStr();
		}
	}

	/**
	 * Always assume the bean is an editor to preserve its state
	 */
	public boolean isEditor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
		}
		return true;
	}

	private void loadObject() throws IllegalArgumentException {
		try {
			// If populate throws after this assignment, _object keeps the fetched but unpopulated
			// object. If the fetch itself throws, _object keeps its earlier value.
			_object = getObjectSource().getObject(_objectId, _objectType, false);
			int flags;
			if (_objectType == 18) { // Shortcut
				flags = SHORTCUT_FLAGS;
			}
			else {
				flags = OBJ_FLAGS;
			}
			_object.setFlags(flags);
			_object.populate();

			if (_objectType == 18) {
				// The target only gets OBJ_FLAGS assigned here; it is not populated in this
				// method.
				WebObjectInfo target = ((WebShortcut) _object).getTarget();
				target.setFlags(OBJ_FLAGS);
			}
		}
		catch (WebObjectsException e) {
			setErrorMessage(e.getMessage());
		}

		return;
	} //loadObject end

	//set the reference to the createFolderBean in the actual DOM tree so that
	//explorer related events are triggered here
	public OMDCreateFolderBean getCreateFolderBean() {
		// The bean is looked up under the first child of the target bean's root, not among this
		// bean's own children, so that explorer events reach the create-folder bean in the live
		// tree.
		return (OMDCreateFolderBean) getTargetBean().getRoot().getChild(0).getChildByClass(OMDCreateFolderBean.class);
	}

	public WebEvent getOpenCreateFolderDialogEvent() {
		return getWebEvent(80001);
	}

	public int getXMLStatus() {
		final String methodName = "getXMLStatus";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, methodName);
		}
		int status = 3;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(status));
		}
		return status;
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new ObjectManipulationDialogEventHandler();
	}

	protected void setupFolderBean() {
		final String methodName = "setupFolderBean";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "ENTRY");
		}

		FolderBean browserBean = getFolderBean();
		try {
			// Setup runs only while the folder bean has no session info, so later calls leave an
			// already configured browser untouched.
			if (browserBean != null && browserBean.getSessionInfo() == null) {
				// The initial object ID is read before the request state is restored and applied
				// again afterwards, so a preset folder wins over one taken from the request keys.
				String initGUID = browserBean.getObjectID();


				// folder bean display flags
				browserBean.setFlags(268453447);
				browserBean.setBlockCount(getBlockCount());

				if (this.getAppContext() != null) {
					if (getAppContext().getAppSessionManager() != null) {
						browserBean.setSessionInfo(getAppContext().getAppSessionManager().getActiveSession());
					}
					if (getAppContext().getRequestKeys() != null) {
						browserBean.restoreStateFromRequest(getAppContext().getRequestKeys());
					}
				}
				if (StringUtils.isNotEmpty(initGUID)) {
					browserBean.setObjectID(initGUID);
				}
			}
		}
		catch (WebBeanException e) {
			setErrorMessage(e.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "RETURN");
		}
	}
	
	public String getIconField() {
		return _icon;
	}
	
	public void setIconField(String str) {
		_icon = str;
	}
	public boolean isCopyNameTrans() {
		return _copyNameTrans;
	}
	
	public void setCopyNameTrans(boolean b) {
		_copyNameTrans = b;	
	}
	public boolean getCertified() {
	    return _certified;
    }

	public void setCertified(boolean certified) {
	    this._certified = certified;
    }
	
	@Override
	public WebDisplayUnit getCurrentUnit() {
		WebDisplayUnit unit = super.getCurrentUnit();
		// If the folder fails canDisplayFolder, the link marked "default-folder" replaces it and
		// the browser moves there. If no such link exists, null is returned and an error message
		// is set.
		if (unit instanceof WebFolder && !canDisplayFolder((WebFolder) unit)) {
			unit = (WebDisplayUnit)getFolderLink("default-folder");
			if(unit != null){
				FolderBean browserBean = getFolderBean();
				browserBean.setObjectID(unit.getID()); 
			}else{
				setErrorMessage("Default folder is not accessible");
			}
			
		}
		return unit;
	}
	
	private WebObjectInfo getFolderLink(String property) {
	    WebFolder defaultFolder = null;
		SimpleList folderLinks = getAppContext().getPageManager().getFolderLinkList().getFolderLinks(this, getLinksContextID(), getProjectID());
		if (folderLinks != null) {
			// Every link is checked and a later match overwrites an earlier one, so the last link
			// with the attribute set to "true" is returned; null means none matched.
			for (int i = 0; i < folderLinks.size(); i++) {
				FolderLink folderLink = (FolderLink) folderLinks.item(i);
				WebFolder folder = getFolderFromFolderLink(folderLink);
				if ("true".equalsIgnoreCase(folderLink.getStrAttribute(property))) {
					defaultFolder = folder;
				}
			}
		}
		
		return defaultFolder;
	}
	
	private boolean canDisplayFolder(WebFolder folder) {
		// Creating a shortcut is allowed into any folder, so the privilege checks below are
		// skipped.
		if (getAction() == ACT_CREATE_SHORTCUT) {
			return true;
		}
		boolean unpublished = true;
		try {
			// Example: a folder inside named folder 20 is rejected unless "save-report-privilege"
			// is available; a folder that passes this check is still rejected if it is in or under
			// named folder 7 and "publish" is unavailable. If these checks throw, the value set so
			// far is returned.
			if (!folder.isNamedFolder(20) && !folder.isAncestorNamedFolder(20) || isFeatureAvailable("save-report-privilege")) {
				if ((folder.isNamedFolder(7) || folder.isAncestorNamedFolder(7)) && !isFeatureAvailable("publish")){
					unpublished = false;
				}
			} else {
				unpublished = false;
			}
		} catch (WebObjectsException e) {
		} catch (UnsupportedOperationException e) {
			
		}
		return unpublished; 
	}
	
}
//ObjectManipulationDialogBeanImpl end

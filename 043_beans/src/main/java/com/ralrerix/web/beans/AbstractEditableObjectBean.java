/*
 * Bean base that keeps a "new" flag and, in update, resolves its object info by the pending change
 * code: a search by name, a lookup by ID, or creation of a fresh object. save, saveAs, delete and
 * duplicate hand persistence to the object source. They turn WebObjectsException into
 * WebBeanException and then adjust the ID, new flag or stale state. InitAsNew sets change code
 * 1024, which later makes update call createNewObject.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;

abstract class  AbstractEditableObjectBean
extends AbstractObjectBean
implements EditableObjectBean {
	
	AbstractEditableObjectBean() {
		super(true);
	}
	AbstractEditableObjectBean(boolean enablePopulated) {
		super(enablePopulated);
	}
	
	public void InitAsNew()	{
		// 1024 selects the update branch that builds the info through createNewObject.
		setChangeBy(1024);
		_isNew = true;
		setStale(true);
	}
	
	public boolean isNew() {
		return _isNew;
	}
	public void setIsNew(boolean isNew) {
		// Passing false does nothing, so this setter can never turn a new bean back into an
		// existing one.
		if (isNew)
			InitAsNew();
	}
	public String getFolderId() throws WebBeanException {
		// The folder ID is filled lazily from the parent of the loaded info, and only for existing
		// objects with no folder ID set yet.
		if (StringUtils.isEmpty(_folderId) && !_isNew && getObjectInfo() != null)
			_folderId = getObjectInfo().getParent().getID();
		
		return _folderId;
	}
	String getFolderIdImpl() {
		return _folderId;
	}
	public void setFolderId(String folderId) {
		_folderId = folderId;
	}
	public void refresh() throws WebBeanException {
		String objID = getObjectID();
		int objType = getObjectType();
		setObjectID(objID);
		setObjectType(objType);
		collectData();
	}
	public void save() throws WebBeanException{
		try {
			setObjectID(getObjectSource().save(_objectInfo).getID());
			_isNew = false;
		} catch (WebObjectsException err) {
			// On failure the bean's ID and new flag are taken from the object info, not left as
			// they were before the call.
			if (_objectInfo != null) {
				_objectID = _objectInfo.getID();
				_isNew = _objectInfo.isNew();
			}
			throw new WebBeanException(err);
		}
	}
	public void saveAs(String newName,
					   String description,
					   String destFolderPath,
					   boolean replaceExisting)
	throws WebBeanException {
		try {
			getObjectInfo().setDescription(description);
			// 8 is the folder object type
			WebFolder container = (WebFolder) (getObjectSource().getObject(destFolderPath, 8));
			// The bean now takes the ID of the saved copy, so later calls act on the new object,
			// not the one it was loaded from.
			setObjectID(getObjectSource().saveAs(_objectInfo, newName, container, replaceExisting).getID());
			_isNew = false;
		} catch (WebObjectsException err) {
			throw new WebBeanException(err);
		}
	}
	public void delete ()	throws WebBeanException {
		try 
		{
			if (_objectInfo == null)  //error:obj not loaded
				getMinimumObjectInfo();
			
			getObjectSource().deleteObject(_objectInfo);
			
			clean();
			// CHANGE_BY_DELETE (100) has no case of its own in update, so it falls into the
			// default branch there.
			setChangeBy(CHANGE_BY_DELETE);

		} catch (WebObjectsException err) {
			throw new WebBeanException(err);
		}

	}
	public void duplicate()	throws WebBeanException {
		try {
			if (_objectInfo == null) {
				getMinimumObjectInfo();
			}
			// The info is populated first so that the copy is made from complete data.
			if (!_objectInfo.isPopulated()) {
				_objectInfo.populate();
			}
			
			// From here the bean refers to the copy, which is flagged new and stale.
			_objectInfo = createDuplicatedObject();
			_objectName = _objectInfo.getName();
			_objectID = _objectInfo.getID();
			_isNew = true;
			this.setStale(true);
		} catch (WebObjectsException err) {
			throw new WebBeanException(err);
		}
	}
	protected void update() throws WebBeanException {
		switch (getChangeBy()) {
			case 1: // changed by name
			try {
				_objectInfo = searchObject(_objectName, _objectType);
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
			break;
			case 2: // changed by ID
			try {
				// A new bean whose info is itself still unsaved has nothing stored to find by ID,
				// so the current info is kept.
				if (isNew() && _objectInfo != null && _objectInfo.isNew())
					break;
				_objectInfo = findObject(_objectID, _objectType);
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
			break;
			case 1024: // new object
				_objectInfo = createNewObject();
			break;
			default:
				if (_objectInfo == null) {
					getMinimumObjectInfo();
				}
		}
		// With the code reset to 0, a later update with no new change takes the default branch and
		// reloads only if no info is held.
		setChangeBy(0);
		setStale(false);
	}
	protected void getMinimumObjectInfo() throws IllegalArgumentException, WebBeanException{
		try {
			if (_objectInfo == null)
				if (_objectID != null) {
					_objectInfo = getObjectSource().getObject(_objectID, _objectType, false);
				} else if (_objectName != null) {
					searchObject(_objectName, _objectType);
				}
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
	}
	protected WebObjectInfo createDuplicatedObject()
	throws WebObjectsException {
		// For example, an object named "Sales" is copied as "Copy Of Sales".
		return getObjectSource().copy(_objectInfo, "Copy Of " + _objectInfo.getName());
	}
	protected WebObjectInfo createNewObject() {
		return newObject(_objectType);
	}
	
	
	protected boolean _isNew = false;
	private String _folderId;
	
	protected static final int CHANGE_BY_DELETE = 100;
}

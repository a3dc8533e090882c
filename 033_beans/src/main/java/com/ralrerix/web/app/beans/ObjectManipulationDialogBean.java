package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;

public interface ObjectManipulationDialogBean extends FolderObjectExplorerBean {

	/**
	 * Action codes passed to setAction and onOpen; codes 4 and 5 are unused, and any code not
	 * listed makes getTargetObject throw.
	 */
	public static final int ACT_RENAME = 1;
	public static final int ACT_MOVE = 2;
	public static final int ACT_COPY = 3;
	public static final int ACT_PROPERTIES = 6;
	public static final int ACT_EXPORT_LINK = 7;
	public static final int ACT_CREATE_SHORTCUT = 8;
	public static final int ACT_SHOW_ERROR = 9;

	public int getAction();

	public void setAction(int action);

	public String getObjectId();

	public void setObjectId(String objectId);

	public int getObjectType();

	public void setObjectType(int objectType);

	public WebObjectInfo getObject();

	public WebObjectInfo getTargetObject();

	public FolderBean getFolderBean();

	/**
	 * Gets the Project Browser Bean in the Create data
	 * analysis dialog.
	 * 
	 * @deprecated The Project Browser Bean is replaced by a FolderBean.
	 * Use getBrowserBean() instead.
	 * @exclude
	 */
	@Deprecated
	public RWProjectBrowserTabBean getProjectBrowserBean();

	/**
	 * Gets the Project Browser or Folder Explorer bean in Picker Dialog.
	 * @return FolderBean
	 */
	public FolderBean getBrowserBean();

	public String getErrorMessage();

	public void setErrorMessage(String str);

	/**
	 * Resets the dialog for a new object: action, id and type are replaced and the cached object
	 * and edited fields are cleared.
	 */
	public void onOpen(int objMode, String objID, int objType);

	public String getNameField();

	public void setNameField(String name);

	public String getDescriptionField();

	public void setDescriptionField(String desc);

	public OMDCreateFolderBean getCreateFolderBean();

	public void setBrowserFolderId(String str);
	
	public WebEvent getOpenCreateFolderDialogEvent();

	/**
	 * When true, property and link actions on a shortcut work on the shortcut's target instead of
	 * the shortcut itself.
	 */
	public boolean getShowTarget();

	public void toggleShowTarget();
	
	public String getRootObjectID();
	
	public String getIconField();

	public void setIconField(String icon);

	public boolean isCopyNameTrans();

	public void setCopyNameTrans(boolean translation);
	
	public void setCertified(boolean certified);
	
	public boolean getCertified();
}

/*
 * Declares the contract of a save-as dialog component. It has accessors for the object's id, type,
 * subtype, name, description and target folder, plus nested create-folder and overwrite dialog
 * beans.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebEvent;

public interface SaveObjectAsDialogBean extends AppComponent {
	public String getObjectId();
	public void setObjectId(String id);
	public int getObjectType();
	public void setObjectType(int type);
	public int getObjectSubType();
	public void setObjectSubType(int subType);
	public String getObjectName();
	public void setObjectName(String name);
	public String getObjectDescription();
	public void setObjectDescription(String desc);
	public String getFolderId();
	public void setFolderId(String id);
	public FolderBean getBrowserBean();
	public String getErrorMessage();
	public void setErrorMessage(String message);
	public OMDCreateFolderBean getCreateFolderBean(); 
	public void setBrowserFolderId(String id);
	public WebEvent getOpenCreateFolderDialogEvent();
	public ConfirmOverwriteDialogBean getConfirmOverwriteBean();
	public ConfirmOverwriteDialogBean getRejectOverwriteBean();
	public String getToFolderId();
	/**
	 * The derived-elements implementation passes this flag to saveElements as the overwrite
	 * argument. It returns false when the save fails.
	 */
	public boolean saveAs(boolean mark);// True: ignoreWarnings. false: not ignoreWarnings.
	public void open();
	public String getShouldReturn();
	public void setShouldReturn(String shouldReturn);
	public String getCloseAfterSaveEvent();
	public void setCloseAfterSaveEvent(String CloseAfterSaveEvent);
}

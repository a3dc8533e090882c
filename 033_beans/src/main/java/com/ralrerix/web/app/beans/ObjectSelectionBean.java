package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.objects.WebFolder;

/**
 * A dialog bean that lets the user browse folders and pick objects, within size and type limits.
 */
public interface ObjectSelectionBean extends AppComponent, RequestPersistable {

	/**
	 * Returns the current object selections.
	 * 
	 * @return The folder holding the currently selected objects.
	 */
	public WebFolder getCurrentSelections() throws WebAppException;
	
	/**
	 * Returns the maximum number of objects that can be selected.
	 */
	public int getSizeRestriction();
	
	
	/**
	 * Returns the object types that can be selected.
	 */
	public int[] getTypeRestriction();
	

	/**
	 * Returns the folder browsing component
	 * 
	 * @return The child bean that enables folder browsing in the object
	 *         selection dialog.
	 */
	public FolderBean getFolderBean() throws WebAppException;

	/**
	 * Accepts the pending selection changes.
	 */
	public void acceptChanges() throws WebAppException;

	/**
	 * Clears the current selections.
	 */
	public void resetChanges();
}

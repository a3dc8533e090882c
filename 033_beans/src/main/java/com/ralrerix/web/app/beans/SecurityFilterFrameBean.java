package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.SecurityFilterBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectInstance;

/**
 * Frame that holds a folder browser, a security filter bean and a user entity bean, all bound to
 * one current project. Changing the project by DSS ID rebinds the children to a session for that
 * project.
 */
public interface SecurityFilterFrameBean extends AppComponent {

	/**
	 * @return The Folder Browser object.
	 */
	public FolderBean getFolderBean();

	/**
	 * @return The {@link SecurityFilterBean} object.
	 */
	public SecurityFilterBean getSecurityFilterBean();
	
    /**
     * @return A {@link UserEntityBean}used to hold a single user/group to 
     * apply security filters to.
     */
    public UserEntityBean getUserEntityBean();

	/**
	 * @return A list of {@link WebProjectInstance} objects.
	 */
	public SimpleList getProjects() throws WebAppException;

	/**
	 * @param projectDSSID
	 *            The project to set as the current project for the browser and
	 *            security filter manager
	 */
	public void setCurrentProjectDSSID(String projectDSSID) throws WebAppException;

	/**
	 * @return The session to be used for the folder browser and security
	 *         filter manager.
	 */
	public WebIServerSession getCurrentProjectSession() throws WebAppException,
			WebObjectsException;

	/**
	 * @return The {@link WebProjectInstance} corresponding to the current
	 *         project
	 */
	public WebProjectInstance getCurrentProject() throws WebAppException;

}

/*
 * Declares a selector that pairs a chosen project ID, taken from the project list it offers, with
 * a user-entities browser bean and the user entities selected so far; it is also
 * RequestPersistable.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.objects.SimpleList;

public interface SecurityRoleUserEntitiesSelectorBean extends AppComponent, RequestPersistable {
	
	public String getSelectedProjectId();
	void setSelectedProjectId(String projectId);
	public UserEntitiesBrowserBean getUserEntitiesBrowserBean();
	public UserEntitiesBean getSelectedItems();
	SimpleList getProjects() throws WebAppException;
 }

/*
 * Deprecated interface extending ObjectBrowserTabBean that declares the state of a folder-browsing
 * tab: the current folder and page, the search string, ID and filter types, a context ID and
 * folder links. The getters and setters come in pairs for that state, and implementations hold it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectSource;

@Deprecated
public abstract interface RWProjectBrowserTabBean extends ObjectBrowserTabBean {
	public abstract String getCurrentFolderID();

	public abstract void setCurrentFolderID(String folderID);

	public abstract WebFolder getCurrentFolder();

	public abstract int getCurrentPage();

	public abstract void setCurrentPage(int page);

	public abstract String getSearchString();

	public abstract void setSearchString(String searchString);

	public abstract String getSearchID();

	public abstract void setSearchID(String searchID);

	public abstract void setNewSearch(boolean newSearch);

	public abstract WebObjectSource getObjectSource();

	public abstract int getPageSize();

	public abstract void setContextID(int contextID);

	public abstract int getContextID();

	public abstract SimpleList getFolderLinks();

	/**
	 * These two predicates and getFolderLinkObject relate the current folder to the root folder
	 * and to FolderLink entries.
	 */
	public abstract boolean isCurrentEqualRootFolder();

	public abstract void setSearchFilterTypes(int[] filterTypes);

	public abstract int[] getSearchFilterTypes();

	public abstract boolean isCurrentEqualFolderLink();

	public abstract WebFolder getFolderLinkObject(FolderLink folderLink);
}

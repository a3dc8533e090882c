/*
 * Deprecated contract for an object browser frame element that holds the current tab, folder id
 * and page, a search string and search id, and a new-search flag.
 */
package com.ralrerix.web.app.beans;

@Deprecated
public interface ObjectBrowserBean extends ReportFrameElement {
	int getCurrentTab();

	void setCurrentTab(int x);

	String getCurrentFolderID();

	void setCurrentFolderID(String s);

	int getCurrentPage();

	void setCurrentPage(int x);

	String getSearchString();

	void setSearchString(String s);

	String getSearchID();

	void setSearchID(String s);

	void setNewSearch(boolean b);
}

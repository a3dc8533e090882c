package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events of the project browser.
 * Event ids start from 83001; argument ids are numbered apart from the event ids.
 */
public interface EnumProjectBrowserEvents extends EnumPageEvents {

	public static final int WebEventProjectBrowserOpen = 83001;
	public static final int WebEventProjectBrowserDataExplorerBrowse = 83002;
	public static final int WebEventProjectBrowserDataExplorerSearch = 83003;
	public static final int WebEventProjectBrowserDataExplorerBrowseWithPath = 83004;
	public static final int WebEventProjectBrowserChangeDisplayFormat = 83005;

	/**
	 * "1" when the display format change comes from the data explorer.
	 */
	public static final int WebEventArgumentProjectBrowserIsDataExplorer = 83004;
}

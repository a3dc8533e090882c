package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.PageInfo;
import com.ralrerix.web.app.TemplateInfo;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.PageResourceManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebIServerSession;

/**
 * This interface is to be implemented by all components that need paging functionality. It contains paging-specific methods.
 */
public interface PageComponent extends AppComponent {
	/**
	 * These two constants are distinct flag values, 0 and 1; their callers are outside this
	 * interface.
	 */
	public final static int REMOVE_PAGE = 0;

	public final static int STORE_PAGE = 1;

	/**
	 * This method sets the page info object which contains info about the page.
	 * 
	 * @param pageInfo
	 *            the pageinfo object.
	 */
	public void setPageInfo(PageInfo pageInfo);

	/**
	 * returns the page info object which contains info.
	 * 
	 * @return pageInfo the pageinfo object.
	 */
	public PageInfo getPageInfo();

	/**
	 * This method returns the TemplateInfo used on the current page.
	 * 
	 * @return the TemplateInfo used on the current page.
	 */

	public TemplateInfo getTemplateInfo();

	/**
	 * Get the WebIServerSession
	 * 
	 * @return the WebIServerSession
	 */
	public WebIServerSession getWebIServerSession();

	/**
	 * Set the WebIServerSession
	 * 
	 * @param wis
	 *            the WebIServerSession
	 */
	public void setWebIServerSession(WebIServerSession wis);

	/**
	 * Returns the <tt>ContextMenuManager</tt> for the PageComponent.
	 * 
	 * @deprecated
	 * 
	 * @return the <tt>ContextMenuManager</tt> for the <tt>PageComponent</tt>.
	 */
	@Deprecated
	public ContextMenuManager getContextMenuManager();

	/**
	 * This method sets the error info object which contains info about the error.
	 * 
	 * @param errorInfo
	 *            the errorinfo object.
	 */
	public void setErrorInfo(AppBeanError errorInfo);

	/**
	 * This method returns the error info object which contains info about the error.
	 * 
	 * @return errorInfo the errorinfo object.
	 */
	public AppBeanError getErrorInfo();

	/**
	 * Set title for the current page.
	 * 
	 * @param title
	 *            String containing the title needed to be set.
	 */
	public void setTitle(String title);

	/**
	 * Gets the title for the current page.
	 * 
	 * @return the title of the current page.
	 */
	public String getTitle();

	/**
	 * Executes the add-ons implementing the <tt>CollectDataRequired</tt> interface.
	 * 
	 * @param component
	 *            the web component.
	 * 
	 * @return <tt>true</tt> if at least one of the add-on returns <tt>true</tt>, <tt>false</tt> otherwise.
	 */

	public boolean executeCollectDataRequiredAddons(WebComponent component);

	/**
	 * Executes the add-ons' preCollectDataAction() method
	 */
	public void executePreCollectDataAddons();

	/**
	 * The methods without documentation here are implemented by page components and carry no
	 * contract beyond their signatures.
	 */
	public boolean hasBinaryContent();

	public String getFontSize();

	public String getFontName();

	public String getContactInfo();

	/**
	 * This method gets file name of the filler template.
	 * 
	 * @return the filler template file name.
	 */
	public String getTemplateFileName();

	/**
	 * This method sets file name of the filler template.
	 */
	public void setTemplateFileName(String templateFileName);

	/**
	 * Executes the add-ons' postCollectDataAction() method
	 */
	public void executePostCollectDataAddons();

	/**
	 * The page index names an entry to return to; the range it must fall in is set by
	 * implementations.
	 */
	public void saveReturnToPage(int pageIndex);

	public void processApplyChanges(String pageKey) throws WebException;

	public void saveLastPage();

	public void cleanUp();

	public void setScreenMode(int screenMode);

	/**
	 * Returns the screen mode of this <tt>PageComponent</tt>.
	 * 
	 * @return the current screen mode.
	 */
	public int getScreenMode();

	/**
	 * Sets a new explicit screen mode.
	 * 
	 * @param screenMode
	 *            the new screen mode to be set.
	 * 
	 */
	public void setExplicitScreenMode(int screenMode);

	/**
	 * Returns the current explicit screen mode.
	 * 
	 * @return the current explicit screen mode.
	 * 
	 */
	public int getExplicitScreenMode();

	/**
	 * Returns the <tt>PageComponent</tt>'s resource manager mode.
	 * 
	 * @return the <tt>PageComponent</tt>'s resource manager mode.
	 */
	public int getResourceManagerMode();

	/**
	 * Returns the <tt>PageResourceManager</tt> used by this <code>PageComponent</code> object.
	 * 
	 * @return the <tt>PageResourceManager</tt> used by this <code>PageComponent</code> object.
	 */
	public PageResourceManager getResourceManager();

	/**
	 * Returns true if there is a redirect somewhere in the component hierarchy
	 */
	public boolean isRedirect();

	/**
	 * Set a flag on this component indicating that a redirect is in the component hierachy.
	 */
	public void setIsRedirect(boolean isRedirect);

	/**
	 * Returns the redirect URL for this component.
	 */
	public String getRedirectURL();

	/**
	 * Get the name of the page to display for XML Status
	 */
	public String getXMLStatusPageName();

	/**
	 * Returns true if this page component has a XML status page associated with it
	 */
	public boolean hasXMLStatusPage();

	public boolean isStagePage();

	/**
	 * Implementations store this flag, and isStagePage reports it back.
	 */
	public void setStagePage(boolean stagePage);

	/**
	 * Switches to the given page.
	 * 
	 * @param googAnala
	 *            the page to switch to
	 * @param inodeBean
	 *            the component involved in the switch
	 */
	public void switchPage(String googAnala, ServletWebComponent inodeBean) throws WebException, WebBeanException;

	/**
	 * Return the debug output bean at the specified level of the component hierarchy.
	 * 
	 * @param iterations
	 *            number of times to call componentref's getOwner method from the starting bean. 0 means the bean itself is used, 1 implies its owner is used and so on.
	 */
	public MarkupOutput getDebugOut(int iterations);

	/**
	 * Returns the debug flags to be used for rendering.
	 */
	public int getDebugFlags();

	/**
	 * Return whether this page component has been restored from the page history.
	 * 
	 * @return True if this page component has been restored from the page history.
	 */
	public boolean isRestoredFromPageHistory();

	/**
	 * Set whether this page component has been restored from the page history.
	 */
	public void setRestoredFromPageHistory(boolean restoredFromPageHistory);

	/**
	 * Return the index of the last message that should be rendered.
	 * 
	 * @return The index of the last message that should be rendered.
	 */
	public int getLastMessageKey();

	/**
	 * Return the ID of the last message that should be rendered.
	 * 
	 * @return The ID of the last message that should be rendered.
	 */
	public String getLastMsgID();

}

package com.ralrerix.web.app;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTTPHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/***************************************************************************
 *
 *  Represents a page template. A page template specifies the filenames and
 *  any associated options used in processing a request that uses that template.
 *
 **************************************************************************/
public class TemplateInfo extends AbstractConfigurationElement {

	private static final String CLASS_NAME = "com.ralrerix.web.app.TemplateInfo";

	/**
	 * An attribute that indicates the request status. It is the key of the
	 * template.
	 */
	static final String ATT_STATUS = "status";

	/** An attribute that indicates the template file name. */
	static final String ATT_FILE_NAME = "file-name";

	/** An attribute that captures the name of the calling page. */
	static final String ATT_PAGE_NAME = "page-name";

	/** An attribute that holds the XML merge ID. */
	static final String ATT_XMLMERGEID = "XMLmerge_id";

	/**
	 * An attribute that indicates the ID of the message to display for errors
	 * related to the current template.
	 */
	static final String ATT_ERROR_TITLE_ID = "error-title-id";

	/**
	 * An attribute that indicates error-handling information for the template.
	 */
	static final String ATT_ERROR_DESC = "error-desc";

	/** An attribute that indicates whether to use an IFrame. */
	static final String ATT_IFRAME = "iframe";

	/**
	 * An attribute that indicates whether to show a visual indicator of the
	 * operation (for example, a wait/spin icon) while the template is loading.
	 * If showWait is true, then the animation will be displayed on the loading
	 * icon (if available). The default is true.
	 */
	static final String ATT_SHOW_WAIT = "show-wait";

	/**
	 * An attribute that determines whether to give the user the option to
	 * cancel the operation while the template is loading without having
	 * reloaded the entire page. If allowCancel is true, then a cancel action
	 * will display inside the loading icon (if available). he default is true.
	 */
	static final String ATT_ALLOW_CANCEL = "allow-cancel";

	/** The node name associated with this element */
	static final String NODE_TEMPLATE = "template";

	/** If no section is defined for the template, use this value */
	static final String EMPTY_SECTION = "Empty.jsp";

	/**
	 * Create from an XML node
	 * 
	 * @param node
	 *            The node to create the object from
	 */
	public TemplateInfo(Node node) {
		// Delegates to the no-argument constructor first so the node name and child element types
		// are registered before the XML is read; otherwise the page-sections, shortcut-list-set
		// and web-components children would not be recognised.
		this();
		initFromXML(node);
	}

	/**
	 * Create from an XML node with a prototype
	 * 
	 * @param node
	 *            The node to create the object from
	 * @param proto
	 *            The prototype
	 * 
	 */
	public TemplateInfo(Node node, TemplateInfo proto) {
		this();
		// The prototype is set before the XML is read, so attributes from the node are applied
		// over what the prototype supplies. A null prototype is allowed and simply skipped.
		if (proto != null)
			setPrototype(proto);
		initFromXML(node);
	}

	/** Create */
	public TemplateInfo() {
		super();
		setNodeName(NODE_TEMPLATE);
		// Each child element name is bound to the class that parses it. getSectionInfoList,
		// getShortcutListSet and getWebGuiComponentList look the children up under these same
		// strings, so the names must stay in step.
		registerElement("page-sections", SectionInfoList.class);
		registerElement("shortcut-list-set", ShortcutListSet.class);
		registerElement("web-components",
				WebGuiComponentList.class);
	}

	@Override
	protected void initDefaultAttributes() {
		// Both flags start as true, so a template that leaves out show-wait or allow-cancel keeps
		// showing the wait indicator and offering cancel.
		setShowWait(true);
		setAllowCancel(true);
	}

	/** Helper method to get the file name attribute */
	public String getFileName() {
		return getStrAttribute(ATT_FILE_NAME);
	}

	/** Helper method to get the page name attribute */
	public String getPageName() {
		return getStrAttribute(ATT_PAGE_NAME);
	}

	/** Helper method to get the XMLmergeID attribute */
	public String getXmlMergeId() {
		return getStrAttribute(ATT_XMLMERGEID);
	}

	/** Helper method to set the file name attribute */
	public void setFileName(String strFilename) {
		setStrAttribute(ATT_FILE_NAME, strFilename);
	}

	/** Helper method to set the XMLmergeID attribute */
	public void setXmlMergeId(String strXmlMergeID) {
		setStrAttribute(ATT_XMLMERGEID, strXmlMergeID);
	}

	/** Helper method to get the iframe attribute */
	public boolean getIframe() {
		return getBoolAttribute(ATT_IFRAME);
	}

	/** Helper method to set the iframe attribute */
	public void setIframe(boolean blnIframe) {
		setBoolAttribute(ATT_IFRAME, blnIframe);
	}

	/** Helper method to get the show wait attribute */
	public boolean getShowWait() {
		return getBoolAttribute(ATT_SHOW_WAIT);
	}

	/** Helper method to set the show wait attribute */
	public void setShowWait(boolean blnShowWait) {
		setBoolAttribute(ATT_SHOW_WAIT, blnShowWait);
	}

	/** Helper method to get the allow cancel attribute */
	public boolean getAllowCancel() {
		return getBoolAttribute(ATT_ALLOW_CANCEL);
	}

	/** Helper method to set the allow cancel attribute */
	public void setAllowCancel(boolean blnAllowCancel) {
		setBoolAttribute(ATT_ALLOW_CANCEL, blnAllowCancel);
	}

	/** Get the status of the template (an enum) */
	public int getStatus() {
		// Stays 0 when the status attribute is missing or empty, and also when the stored name
		// cannot be turned into an int; 0 matches none of the cases in setStatus.
		int status = 0;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getStatus");

		String strStatus = getStrAttribute(ATT_STATUS);
		if (strStatus != null && strStatus.length() > 0) {
			// The attribute holds a fully qualified constant name, which is resolved by
			// reflection. For example, the value written by setStatus(3) reads back here as 3.
			Object value = ReflectionHelper.getEnumerationValue(strStatus);
			status = HTTPHelper.fixInt(value, 0);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getStatus", String.valueOf(status));

		return status;
	}

	/**
	 * Set the status of the template
	 * 
	 * @param nStatus
	 *            The status
	 */
	public void setStatus(int nStatus) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "setStatus", String.valueOf(nStatus));

		String strStatus = null;
		// Only codes 1 to 6 are mapped to constant names. Any other value leaves strStatus null,
		// and that null is still written to the status attribute below.
		switch (nStatus) {
		case 1:
			strStatus = "com.ralrerix.web.beans.EnumRequestStatus.WebBeanRequestNotInitiated";
			break;
		case 2:
			strStatus = "com.ralrerix.web.beans.EnumRequestStatus.WebBeanRequestProcessing";
			break;
		case 3:
			strStatus = "com.ralrerix.web.beans.EnumRequestStatus.WebBeanRequestSuccessful";
			break;
		case 4:
			strStatus = "com.ralrerix.web.beans.EnumRequestStatus.WebBeanRequestEndsInError";
			break;
		case 5:
			strStatus = "com.ralrerix.web.beans.EnumRequestStatus.WebBeanRequestCanceled";
			break;
		case 6:
			strStatus = "com.ralrerix.web.beans.EnumRequestStatus.WebBeanRequestWaitingForUserInput";
			break;
		default:
			break;
		}

		setStrAttribute(ATT_STATUS, strStatus);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setStatus");
	}

	/**
	 * Helper method to get the error title id
	 * 
	 * @return Returns the error title id.
	 */
	public String getErrorTitleId() {
		return getStrAttribute(ATT_ERROR_TITLE_ID);
	}

	/**
	 * Helper method to set the error title id
	 * 
	 * @param strErrorTitleId
	 *            The error title id.
	 */
	public void setErrorTitleId(String strErrorTitleId) {
		setStrAttribute(ATT_ERROR_TITLE_ID, strErrorTitleId);
	}

	/**
	 * Helper method to get the error description.
	 * 
	 * @return Returns the error description.
	 * 
	 */
	public String getErrorDesc() {
		return getStrAttribute(ATT_ERROR_DESC);
	}

	/**
	 * Helper method to set the error description.
	 * 
	 * @param strErrorDesc
	 *            The error description.
	 */
	public void setErrorDesc(String strErrorDesc) {
		setStrAttribute(ATT_ERROR_DESC, strErrorDesc);
	}

	/**
	 * Helper method to get the shortcut list set
	 * 
	 * @return Returns the ShortcutListSet.
	 */
	public ShortcutListSet getShortcutListSet() {
		return (ShortcutListSet) getElement("shortcut-list-set");
	}

	/**
	 * Helper method to get the page section list.
	 * 
	 * @return The SectionInfoList.
	 */
	public SectionInfoList getSectionInfoList() {
		return (SectionInfoList) getElement("page-sections");
	}

	/**
	 * Helper method to get the Web GUI component list.
	 * 
	 * @return The WebGuiComponentList.
	 */
	public WebGuiComponentList getWebGuiComponentList() {
		return (WebGuiComponentList) getElement("web-components");
	}

	/**
	 * Helper method to set the Web GUI compoonent list.
	 * 
	 * @param obj
	 *            The WebGuiComponentList to set.
	 */
	public void setWebGuiComponentList(WebGuiComponentList obj) {
		setElement("web-components", obj);
	}

	/**
	 * Helper method to get the default template.
	 * 
	 * @return The default TemplateInfo.
	 */
	public TemplateInfo getDefaultTemplate() {
		// Get the root parent from the prototype
		TemplateInfo info = (TemplateInfo) getPrototype();
		// Walks the prototype chain up to its root, e.g. A to B to C gives C. The first
		// getPrototype() result is not checked, so this requires the template to have a prototype.
		while (info.getPrototype() != null)
			info = (TemplateInfo) info.getPrototype();
		return info;
	}

	/**
	 * Get the filename for a section.
	 * 
	 * @param strSection
	 *            The section name to get file for
	 * 
	 * @return The filename of the JSP that contains the section.
	 */
	public String getSection(String strSection) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getSection", strSection);

		String strFile = null;
		// Expects the page-sections child to exist; a section name that is not in the list gives a
		// null info and falls through to the empty section.
		SectionInfo info = getSectionInfoList().getSectionInfo(strSection);
		if (info != null)
			strFile = FileLoader.getInstance().getApplicationPath(
					info.getFileName());

		// A missing section, or a path that resolves to null or empty, becomes EMPTY_SECTION, so
		// callers always receive a file name to include.
		if (strFile == null || strFile.length() == 0)
			strFile = EMPTY_SECTION;

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getSection", strFile);

		return strFile;
	}

	/**
	 * Helper method to add a section to the template.
	 * 
	 * @param strName
	 *            The name of the section.
	 * @param strFileName
	 *            The filename of the section.
	 */
	public void addSection(String strName, String strFileName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "addSection", new Object[] {
					strName, strFileName });

		SectionInfo sectionInfo = new SectionInfo(strName, strFileName);
		// put is keyed by the section name, so adding a name that already exists replaces that
		// entry.
		getSectionInfoList().put(strName, sectionInfo);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "addSection");
	}

	/**
	 * Helper method to delete a section from the template.
	 * 
	 * @param strName
	 *            The name of the section to delete.
	 */
	public void deleteSection(String strName) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "deleteSection", strName);

		getSectionInfoList().remove(strName);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "deleteSection");
	}

	/**
	 * Helper method to get the shortcut list.
	 * 
	 * @param strType
	 *            The ID of the shortcut list to get.
	 * @return The ShortcutList.
	 */
	public ShortcutList getShortcutList(String strType) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getShortcutList", strType);

		ShortcutList list = null;

		// If the shortcut list isn't defined, define it
		if (getShortcutListSet().getShortcutList(strType) == null)
			getShortcutListSet().put(strType, new ShortcutList());

		// Get the shortcut list that should have been defined above
		list = getShortcutListSet().getShortcutList(strType);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getShortcutList", list);

		return list;
	}

	/**
	 * Helper method to add a shortcut list
	 * 
	 * @param strType
	 *            The ID of the shortcut list.
	 * @param list
	 *            The shortcut list to add.
	 */
	public void addShortcutList(String strType, ShortcutList list) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "addShortcutList", new Object[] {
					strType, list });

		// Store the list under its type
		getShortcutListSet().put(strType, list);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "addShortcutList");
	}

	/**
	 * Helper method to delete a shortcut list.
	 * 
	 * @param strType
	 *            The ID of the shortcut list.
	 */
	public void deleteShortcutList(String strType) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "deleteShortcutList", strType);

		// Remove the shortcut list
		getShortcutListSet().remove(strType);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "deleteShortcutList");
	}

	/**
	 * Return the name of the key attribute (not applicable)
	 * 
	 * @return Null
	 */
	protected String getKeyAttribute() {
		// No single key attribute applies; getKey, setKey and isKeyAttribute below key the
		// template by its status instead.
		return null;
	}

	/**
	 * Override the function to get the key. Just use the status attribute
	 * 
	 * @return The value of the status attribute
	 */
	public Object getKey() {
		// The status int is autoboxed, so two templates whose status is unset or unmapped share
		// the key 0.
		return getStatus();
	}

	/**
	 * Override the function the set the key by setting just the status
	 * attribute
	 * 
	 * @param elem
	 *            The element to add to.
	 */
	protected void setKey(Element elem) {
		// The raw constant name is copied, not the int from getStatus, so the written XML keeps
		// the same form it was read in. An empty status writes no attribute.
		String strId = getStrAttribute(ATT_STATUS);
		if (StringUtils.isNotEmpty(strId))
			elem.setAttribute(ATT_STATUS, strId);
	}

	/**
	 * Helper function used to define the key elements.
	 */
	protected boolean isKeyAttribute(String attribute) {
		return ATT_STATUS.equals(attribute);
	}

	/**
	 * Override the function to initialize the prototype.
	 */
	protected void initPrototype(String prototypeName) {
		super.initPrototype(prototypeName);
		// A prototype found by name in the superclass takes precedence. Without one, the template
		// falls back to the default list's template that has the same status.
		if (getPrototype() != null)
			return;
		if (getParent() == null)
			return;

		// Any non-null parent is assumed to be a TemplateInfoList; a parent of another type would
		// fail this cast.
		TemplateInfoList list = (TemplateInfoList) getParent();
		if (list != null && list.getDefaultList() != null)
			setPrototype(list.getDefaultList().getTemplateInfo(getStatus()));
	}

	/**
	 * Sets the prototype by delegating to the superclass.
	 */
	protected void setPrototype(AbstractConfigurationElement element) {
		super.setPrototype(element);
	}
}

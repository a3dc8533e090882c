package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ViewBean;

/**
 * TabBean defines the object model for tab
 * 
 */
public interface TabBean extends ViewBeanParserBean {
	/**
	 * Marker value for when no represented bean index has been set.
	 */
	public static final int TAB_REPRESENTED_NOT_SPECIFIED = -999;

	/**
	 * Switch mode value used with setSwitchMode and getSwitchMode.
	 */
	public static final int CACHED = 0;

	/**
	 * The other switch mode value, used with setSwitchMode and getSwitchMode.
	 */
	public static final int FETCH = 1;

	/**
	 * Sets the position of the represented controlled bean in the object model
	 * 
	 * @param _i
	 *            - index of represented controlled bean in object model
	 */
	public void setTabRepresented(int _i);

	/**
	 * Gets the position of the represented controlled bean in the object model
	 * 
	 * @return int - index of represented controlled bean in object model
	 */
	public int getTabRepresented();

	/**
	 * Flag with a plain setter and getter pair.
	 */
	public void setRequireSingleSelector(boolean b);

	public boolean getRequireSingleSelector();

	/**
	 * Sets the name of the tab
	 * 
	 * @param _sName
	 *            - name of the tab which is displayed
	 */
	public void setTabName(String _sName);

	/**
	 * Gets the name of the tab, ie what is to be displayed
	 * 
	 * @return String - name of the tab
	 */
	public String getTabName();

	/**
	 * Indicates if tab is active and can be descended to
	 * 
	 * @return boolean -- if tab is active
	 */
	public boolean isAvailable();

	/**
	 * Sets name of tab localization key
	 * 
	 * @param _sName
	 *            - name of tab localization key
	 */
	public void setTabLabel(String _sName);

	/**
	 * Sets the tab label ID.
	 * 
	 * @param _s
	 *            String - the tab label ID
	 */
	public void setTabLabelId(String _s);

	/**
	 * Returns the value given to setTabLabel.
	 */
	public String getTabLabel();

	/**
	 * Returns the value given to setTabLabelId.
	 */
	public String getTabLabelId();

	/**
	 * Gets the tab ID.
	 * 
	 * @return the tab ID
	 */
	public String getTabId();

	/**
	 * Sets the supported types for this tab
	 * 
	 * @param sa
	 */
	public void setSupportedTypes(String sa);

	/**
	 * Returns the supported types for this tab
	 * 
	 * @return String
	 */
	public String getSupportedTypes();

	/**
	 * Plain setter for the command ID string.
	 */
	public void setEnabledCmdId(String _s);

	/**
	 * Returns the value given to setEnabledCmdId.
	 */
	public String getEnabledCmdId();

	/**
	 * Retrieves the ViewBean for this bean.
	 * 
	 * @return The ViewBean represented by this object
	 */
	@Override
	public ViewBean getViewBean();

	/**
	 * Retrieves the tab manager bean.
	 */
	public TabManagerBean getTabManager();

	/**
	 * Features are given as one string.
	 */
	public void setFeatures(String s);

	/**
	 * Returns the value given to setFeatures.
	 */
	public String getFeatures();

	/**
	 * Sets the switch mode (cached or fetch)
	 * 
	 * @param mode
	 */
	public void setSwitchMode(int mode);

	/**
	 * Gets the switch mode (cached or fetch)
	 * 
	 * @return the switch mode
	 */
	public int getSwitchMode();

	/**
	 * Sets partial update mode. If this is set to true, then switching between
	 * this tab and other tabs results in a partial update.
	 * 
	 * @param partial
	 */
	public void setPartialUpdate(boolean partial);

	/**
	 * Returns true if this tab only updates part of the web-page when switching
	 * between this tab and any other tab; false otherwise
	 * 
	 * @return whether partial update is used
	 */
	public boolean isPartialUpdate();

	/**
	 * Sets the help topic type.
	 * 
	 * @param ht
	 */
	public void setHelpType(String ht);

	/**
	 * Gets the help topic type.
	 */
	public String getHelpType();

	/**
	 * Sets the help topic ID.
	 * 
	 * @param ht
	 */
	public void setHelpTopic(String ht);
	
	/**
	 * Gets the help topic ID.
	 */
	public String getHelpTopic();
}

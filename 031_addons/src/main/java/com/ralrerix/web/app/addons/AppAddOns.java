package com.ralrerix.web.app.addons;

import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.WebComponent;

/**
 * Add-on hooks run around data collection on a page; implementations may be asked whether each
 * child bean needs to collect data.
 */
public interface AppAddOns {
	/**
	 * Called before the child add-ons and components collect data.
	 *
	 * @param page
	 */
	public void preCollectData(PageComponent page);

	/**
	 * Returns a description of the add-on.
	 */
	public String getAddOnDescription();

	/**
	 * Called after the child add-ons and components collect data.
	 *
	 * @param page
	 */
	public void postCollectData(PageComponent page);

	/**
	 * Tells whether collectData should be called on the child bean.
	 *
	 * @param page
	 * @param childBean
	 */
	public boolean isCollectDataRequired(PageComponent page, WebComponent childBean);

}

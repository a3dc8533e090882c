package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.UserEntitiesBean;

/**
 * Represents a UI component to browse and select user entities.
 */
public interface UserEntitiesSelectorBean extends UserEntitiesBrowserBean
{

	/**
	 * Selection type. Parent entities will be selected.
	 */
	public static final int SELECT_PARENTS = 0;

	/**
	 * Selection type. This includes parent entities (if selected) and their
	 * members.
	 */
	public static final int SELECT_MEMBERS = 1;

	/**
	 * Returns currently selected items.
	 */
	public UserEntitiesBean getSelectedItems();

	/**
	 * Returns current selection type.
	 */
	public int getSelectionType();

	/**
	 * Sets selection type.
	 */
	public void setSelectionType(int type);
}

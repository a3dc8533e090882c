package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestPersistable;

import java.util.ArrayList;

/**
 * <p>ToolbarSetBean is the entity bean representing the collection of ToolbarBean.
 * 
 */
public interface ToolbarSetBean extends AppComponent, RequestPersistable  {

	/**
	 * Sets the toolbars for the toolbar set. The toolbars property is a string of 
	 * names of the toolbars separated by the character "/".
	 * 
	 * @param toolbars The toolbar names separated by "/".
	 */
	public void setToolbars(String toolbars) ;

	/**
	 * Gets the toolbars for the toolbar set. 
	 * The toolbars property is a string of names 
	 * of the toolbars separated by the character "/".
	 * 
	 * @return The toolbar names separated by "/".
	 */
	public String getToolbars();


    /**
     * Returns the ToolbarBean instances in the toolbar set.
     *
     * @return a collection of ToolbarBean instances, if toolbars have not been initialized
     * then this will be an empty collection.
     *
     * @see ToolbarBean
     */
    public ArrayList getToolbarBeans();

}

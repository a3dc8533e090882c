package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDimty;

//================================================================
/**
 * Security filter java beans represent an editable security filter.
 * 
 */
public interface SecurityFilterBean extends EditableObjectBean {
	/**
	 *  View mode filter
	 */
	public final static int VIEWMODE_BROWSE = 0x01;

	/**
	 *  Edit mode filter
	 */
	public final static int VIEWMODE_EDIT = 0x02;

	/**
	 * Gets the filter expression contained within the filter.
	 * 
	 * @return filter expression
	 * @throws WebBeanException
	 */
	public ExpressionBean getFilterExpression() throws WebBeanException;

	/**
	 * Gets the top level of the filter.
	 * @return WebDimty top level
	 * @throws WebBeanException
	 */
	public WebDimty getTopLevel() throws WebBeanException;

	/**
	 * Gets the bottom level of the filter.
	 * @return WebDimty bottom level
	 * @throws WebBeanException
	 */
	public WebDimty getBottomLevel() throws WebBeanException;

	/**
	 * Saves the object represented by this ObjectBean.
	 *
	 * @exception WebBeanException
	 */
	public void save() throws WebBeanException;

	/**
	 * Gets the current view mode for the ObjectBean.
	 * 
	 * @return view mode
	 */
	public int getViewMode();

	/**
	 * Sets the current view mode for the ObjectBean.
	 * 
	 * @param viewMode
	 */
	public void setViewMode(int viewMode);
	
	/**
	 * Returns true if the filter is empty
	 * @return true if the filter is empty
	 */
	public boolean isFilterEmpty();
}

/*
 * Gives access to the FilterBean held by an editable-object app bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.FilterBean;

public interface FilterAppBean
	extends EditableObjectAppBean
{
	public FilterBean getFilterBean();
}

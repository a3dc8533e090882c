package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ResultSetBean;

/**
 * Container bean of components displayed only on a result set page.
 */
public interface ResultSetFrameBean extends PromptsContainerFrameBean
{
	/**
	 * The result set bean shown on this page.
	 */
	public ResultSetBean getResultSetBean();
}

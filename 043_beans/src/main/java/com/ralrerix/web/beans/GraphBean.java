package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebGraph;

/**
 * The GraphBean is used to represent the bean on a Report/Document.
 * It allows a mechanism to retrieve a Graph Object for a Report, Document or RWDataViewSlice.
 *
 * @see com.ralrerix.web.beans.ViewBean
 * 
 */

public interface GraphBean extends com.ralrerix.web.beans.WebBean
{
	/**
	 * Throws WebBeanException when no report or document instance is available.
	 */
	public WebGraph getGraphObject()
		throws com.ralrerix.web.beans.WebBeanException;
}

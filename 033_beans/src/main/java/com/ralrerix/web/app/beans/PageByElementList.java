/*
 * An ordered list of page-by elements with a current element and an alias.
 */
package com.ralrerix.web.app.beans;

import java.util.Enumeration;

public interface PageByElementList {
	public Enumeration getElements();
	public PageByElement getCurrentElement();	
	public String getAlias();
}

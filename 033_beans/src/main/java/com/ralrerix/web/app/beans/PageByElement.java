/*
 * A single page-by choice, with its ID, display name, current flag, semantics and all-element
 * flag.
 */
package com.ralrerix.web.app.beans;

public interface PageByElement {
	public String getID();

	public String getDisplayName();

	public boolean isCurrent();

	public int getSemantics();

	public boolean isAllElement();
}

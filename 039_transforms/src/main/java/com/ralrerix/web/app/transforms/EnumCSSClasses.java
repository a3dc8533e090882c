/*
 * String constants for CSS class names; as interface fields they are static and final.
 */
package com.ralrerix.web.app.transforms;

public interface EnumCSSClasses {

	public String CSS_TITLE_BAR = "title-bar";

	public String CSS_MSTR_LINK = "mstrLink";

}

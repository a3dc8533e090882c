package com.ralrerix.web.app.transforms;

import com.ralrerix.web.transform.LayoutTransform;

/**
 * The default transform of the LoginBean: the login dialog of LoginTransform, rendered through the
 * layout definition of the style when it has one.
 */
public class LoginXHTMLTransform extends LoginTransform implements LayoutTransform {

	@Override
	public String getDescription() {
		return "Renders the login dialog, through the layout definition of the style when it has one.";
	}
}

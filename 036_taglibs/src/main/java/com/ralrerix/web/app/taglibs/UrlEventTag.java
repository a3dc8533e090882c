package com.ralrerix.web.app.taglibs;

/**
 * The helper associated with this no-body tag does all the work. It decides
 * which tag to render and how to render it.
 */
public class UrlEventTag extends EventTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.UrlEventTag";

	private static final long serialVersionUID = -27596434004236152L;

	public UrlEventTag() {
		// The base class uses whatever _helper this sets, so this tag renders through
		// UrlEventTagHelper.
		_helper = new UrlEventTagHelper();
	}
}

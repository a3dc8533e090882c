package com.ralrerix.web.app.transforms;

/**
 * Toolbar that is always displayed, whatever the base class decides.
 */
public class EditorToolbarTransform extends ToolbarTransform{

	@Override
	protected boolean shouldDisplay()
    {
		// Always render this toolbar, unlike super.shouldDisplay()
		return true;
    }
}

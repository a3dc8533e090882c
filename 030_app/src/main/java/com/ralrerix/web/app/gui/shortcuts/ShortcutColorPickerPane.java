/*
 * Renders a color picker pane shortcut as one span tag that carries the shortcut name as its id,
 * the shortcut's localized string as its title and the configured attributes, with no child
 * content added here; it returns true on its only path.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

/**
 * This class implements a shortcut for color picker pane type.
 */
public class ShortcutColorPickerPane extends AbstractShortcut
{

	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutColorPickerPane";
	
	public boolean renderElement(MarkupOutput out)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement", out);
		
		String titleString = _config.getString(getMessages());
		Tag tag = getTagsFactory().newSpanTag();
		tag.setId(_config.getName());
		tag.setAttribute("title", titleString);
		// Configured attributes are added after id and title, so an attribute with the same name
		// may replace either value.
		addAttributesToTag(tag, _config.getAttributeList());
		
		tag.render(out);
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");
		
		return true;
	}
}

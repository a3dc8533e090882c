package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

/**
 * This class implements a shortcut for label type.
 * 
 */
public class ShortcutCaption extends AbstractShortcut
{

	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutCaption";
	

	/**
	 * Renders the HTML representation of a shortcut as a caption.
	 * 
	 * @param out
	 *            current rendering context
	 * @return true if the element was rendered, false if it was not rendered
	 * @see com.ralrerix.web.beans.MarkupRenderer#renderElement(MarkupOutput)
	 */
	public boolean renderElement(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement", out);

		// create a link Tag
		Tag link = getLinkTag();

		// create div tag
		Tag div  = getTagsFactory().newDivTag();

		// create image Tag
		Tag img = getImgTag(false, false, false);

		// Enabled state picks between two distinct classes rather than adding a modifier class.
		if (_config.isShortcutEnabled(getFeatures(),
									  getFeaturesRoot()))
		{
			div.setCssClass("caption");
		}
		else
		{
			div.setCssClass("captiondisabled");
			div.setAttribute("disabled", "true");
		}
		
		div.setId(_config.getName());

		// Configured attributes are added after id and class, so they can set the same attributes
		// again.
		addAttributesToTag(div, _config.getAttributeList());

		// if no image -> create a span tag containing text (label)
		if (img == null)
		{
			String label = _config.getString(getMessages());
			img = getTagsFactory().newSpanTag();
			img.setAttribute("title", label);
			img.getContent().append(label);
		}

		if (link != null)
		{
			link.addChild(img);
			// With a link, the div holds the link, which holds the image or text.
			div.addChild(link);
		}
		else
		div.addChild(img);

		div.render(out);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");

		return true;
	}

}

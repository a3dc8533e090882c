package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;

/**
 * This class implements a shortcut for button type.
 * 
 */
public class ShortcutButton extends AbstractShortcut
{

	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutButton";

	/**
	 * Renders the HTML representation of a shortcut as a tool bar button.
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

		// get features object
		WebComponent features = this.getFeaturesRoot();

		// determine whether shortcut is disabled and/or checked
		boolean bIsChecked = _config.isShortcutChecked(this.getFeatures(), features);
		boolean bIsEnabled = _config.isShortcutEnabled(this.getFeatures(), features);

		// create a link Tag
		Tag link = getLinkTag();

		// create image Tag
		Tag imgTag = getImgTag(true, true, true);

		if (imgTag.getCssClass() != null)
		{
			// An existing class is kept after the toolbar icon class so both apply; a null class
			// gets just the icon class.
			imgTag.setCssClass("mstrIcon-tb " + imgTag.getCssClass());
		}
		else
		{
			imgTag.setCssClass("mstrIcon-tb");
		}

		// Selected only applies while enabled; a disabled shortcut is marked disabled even if
		// checked, and a checked one never shows both states.
		if (bIsChecked && bIsEnabled)
		{
			imgTag.setCssClass(imgTag.getCssClass() + " selected");
		}
		else if (!bIsEnabled)
		{
			imgTag.setCssClass(imgTag.getCssClass() + " disabled");
			imgTag.setAttribute("disabled", "true");
		}
		imgTag.setAttribute("sty", "btn");

		// need to create outer html tag here based on rendered format

		if (link != null)
		{
			link.addChild(imgTag);
			link.render(out);
		}
		else
		{
			// Output format 4 wraps the icon in a div; this wrapping happens only when there is no
			// link, and the link path renders the bare image.
			if (features.getOutputFormat() == 4)
			{
				Tag div = getTagsFactory().newDivTag();

				div.addChild(imgTag);
				// The div replaces imgTag so the single render call below emits the wrapper with
				// the image inside.
				imgTag = div;
			}
			imgTag.render(out);						
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");

		// Always reports rendered, even when disabled.
		return true;
	}

}

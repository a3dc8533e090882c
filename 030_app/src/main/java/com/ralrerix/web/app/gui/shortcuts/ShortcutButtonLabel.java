package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;

/**
 * Toolbar button followed by a text label; the label and the image tooltip share the same
 * descriptor text.
 */
public class ShortcutButtonLabel extends ShortcutButton 
{
	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutButtonLabel";
	
	/**
     * Renders the HTML representation of a shortcut.
     * This will be a tool bar button followed by a text label.
     *
     *
     * @param  out  current rendering context
     *
     * @return true if the element was rendered, false if it was not rendered
     *
     * @see com.ralrerix.web.beans.MarkupRenderer#renderElement(MarkupOutput)
     *
     */
	public boolean renderElement(MarkupOutput out) 
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement", out);

		// get features object
		WebComponent features = getFeaturesRoot();

		// determine whether shortcut is disabled and/or checked
		boolean bIsChecked = _config.isShortcutChecked(getFeatures(),
													   features);

		boolean bIsEnabled = _config.isShortcutEnabled(getFeatures(),
													   features);

		// create a link Tag
		Tag link = getLinkTag();

		// get the descriptor text
		String sDescriptor = null;
		// A descriptor ID takes precedence over the literal descriptor string when both are
		// configured.
		if (_config.getDescriptorID() != null)
			sDescriptor = getDescriptor(_config.getDescriptorID());
		else
			sDescriptor = _config.getDescriptor();

		// create image Tag
		Tag img = getImgTag(true, true, true);
		if (img.getCssClass() != null)
		{
			// Same icon class handling as the plain button: any existing class stays after the
			// toolbar icon class.
			img.setCssClass("mstrIcon-tb " + img.getCssClass());
		}
		else
		{
			img.setCssClass("mstrIcon-tb");
		}

		if (bIsChecked && bIsEnabled)
		{
			img.setCssClass(img.getCssClass() + " selected");
		}
		else if (!bIsEnabled)
		{
			img.setCssClass(img.getCssClass() + " disabled");
			img.setAttribute("disabled", "true");
		}
		img.setAttribute("sty", "btn");
		// The image carries the shortcut name as its id, unlike the plain button.
		img.setId(_config.getName());
		img.setAttribute("title", sDescriptor);
		
		// Unlike the plain button, the format 4 div wrapper is applied before the link check, so
		// linked output also contains the div.
		if(features.getOutputFormat() == 4)
		{
			Tag div = getTagsFactory().newDivTag();

			div.addChild(img);
			img = div;
		}

		
		// create a label tag
		Tag tag = getTagsFactory().newTag("span");
		
		tag.addTextChild(sDescriptor);
		tag.setAttribute("title", sDescriptor);
		// The label mirrors the disabled state but never the selected state.
		tag.setCssClass("mstrLabelIcon-tb" + (bIsEnabled ? "" : " disabled"));

		// need to create outer html tag here based on rendered format
		if (link != null)
		{
			link.addChild(img);
			// The link's class is replaced here, not appended to.
			link.setCssClass("mstrIconNoTextDecoration mstrVerticalLine");
			
			link.addChild(tag);
			link.render(out);
		}
		else
		{
			img.render(out);
			tag.render(out);
		}

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");

		return true;
	}



}

package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

/**
 * This class implements a default shortcut.
 *
 */
public class ShortcutDefault extends AbstractShortcut
{

	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutDefault";

	/**
	 * Renders the HTML representation of a shortcut.
	 *
	 * @param  out  current rendering context
	 *
	 * @return true if the element was rendered, false if it was not rendered
	 *
	 * @see com.ralrerix.web.beans.MarkupRenderer#renderElement(MarkupOutput)
	 */
	public boolean renderElement(MarkupOutput out)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement", out);

		// create a link Tag
		// the sub function will use the specified image information
		// to create a image if needed
		Tag link = getLinkTag();
		// The last argument is false here, unlike the buttons, which pass true.
		Tag img = getImgTag(true, true, false);

		// determine whether shortcut is disabled and/or checked
		boolean bIsEnabled = _config.isShortcutEnabled(getFeatures(), getFeaturesRoot());
		boolean bIsChecked = _config.isShortcutChecked(getFeatures(), getFeaturesRoot());
		// With an image only checked or disabled states set a class; otherwise the image keeps the
		// class it was built with.
		if(img != null)
		{
			// there is only HREF & IMG
			if (bIsChecked && bIsEnabled)
			{
				img.setCssClass("mstrIcon-tb selected");
			}
			else
				if (!bIsEnabled)
			{
				img.setCssClass("mstrIcon-tb disabled");
				img.setAttribute("disabled", "true");
			}
			if(link != null)
			{
				link.addChild(img);
				link.render(out);
			}
			else
			{
				img.render(out);
			}
		}
		else
		{
			boolean hasAttrs = _config.getAttributeList().size() > 0;

			// a span tag is needed for attributes, checked or disabled state
			boolean needTag = false | hasAttrs | bIsChecked | ! bIsEnabled;

			// create a span tag with the shortcut name as ID
			Tag tag = null;
			// The descriptor is HTML-encoded once here because the branches below append it as raw
			// content.
			String descriptor = HTMLHelper.encode(_config.getString(getMessages()));
			
			if (needTag)
			{
				tag = getTagsFactory().newSpanTag();
				
				tag.setId(_config.getName());

				if (bIsChecked && bIsEnabled)
				{
					tag.setCssClass("mstrIcon-tb selected");
				}
				if (!bIsEnabled)
				{
					tag.setCssClass("mstrIcon-tb disabled");
					tag.setAttribute("disabled", "true");
				}
				// The DE attribute is only set when enabled and the value is non-empty.
				if (bIsEnabled && _config.getDhtmlEnabled()!= null && _config.getDhtmlEnabled().length()>0){
						tag.setAttribute("DE", _config.getDhtmlEnabled());
				}
				addAttributesToTag(tag, _config.getAttributeList());
			}
			
			// A span inside a link keeps the id and state classes while the link supplies the
			// action.
			if(link != null &&  tag != null)
			{
				tag.addTextChild(descriptor);
				link.addChild(tag);
				link.render(out);
			}
			else if(link != null)
			{
				link.getContent().append(descriptor);
				
				link.render(out);
			}
			else if(tag != null)
			{
				tag.getContent().append(descriptor);
				tag.render(out);
			}
			else
			out.append(descriptor);
		}

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");

		return true;
	}

}

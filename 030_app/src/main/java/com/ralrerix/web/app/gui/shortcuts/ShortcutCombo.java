package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;

/**
 * This class implements a shortcut for combobox (pulldown menu) type.
 *  
 */
public class ShortcutCombo extends AbstractShortcut
{

	// Class name used for logging
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.ShortcutCombo";

	/**
	 * Renders the HTML representation of a shortcut as a tool bar button
	 * with a pulldown arrow.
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

		// create span tag
		String name = _config.getName();
		// This enabled state feeds the outer class, the button and the arrow alike, passed down as
		// isDefault.
		boolean bIsEnabled = _config.isShortcutEnabled(getFeatures(), getFeaturesRoot());

		Tag div = getTagsFactory().newSpanTag();
		div.setId(name);
		
		if (bIsEnabled)
		{
			div.setCssClass("mstrCombodown");
		}
		else
		{
			div.setCssClass("mstrCombodown disabled");
		}
		
		// Contents are added before the configured attributes so those attributes land on the
		// outer span.
		addDivContents(div, name, bIsEnabled);
		div.setAttribute("sty", "btn");
		
		// add the configured attributes
		addAttributesToTag(div, _config.getAttributeList());

		if (link != null)
		{
			link.addChild(div);
			link.render(out);
		}
		else
		{
			div.render(out);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement");

		return true;
	}

	/**
	 * Overridable hook; the order matters, button before arrow, and isDefault here means enabled.
	 */
	protected void addDivContents(Tag div, String name, boolean isDefault)
	{
		div.addChild(getButton(name, isDefault));
		div.addChild(getArrow(name, isDefault));
	}

	protected Tag getArrow(String name, boolean isDefault)
	{
		Tag arrowTag = getTagsFactory().newSpanTag();

		String titleString = _config.getString(getMessages());
		arrowTag.setAttribute("title", titleString);
		// The arrow id is the shortcut name plus "1" and the button id is the name plus "0"; for
		// example "fmt" yields "fmt0" and "fmt1".
		arrowTag.setId(name + "1");
		arrowTag.setAttribute("sty", "btnh");
				
		if (isDefault)
		{
			arrowTag.setCssClass("mstrPullArrow");
		}
		else
		{
			arrowTag.setCssClass("mstrPullArrowDisabled");
			arrowTag.setAttribute("disabled", "true");
		}
		return arrowTag;
	}

	protected Tag getButton(String name, boolean isDefault)
	{
		// get features object
		WebComponent features = getFeaturesRoot();
        
		// determine whether shortcut is checked
		boolean bIsChecked = _config.isShortcutChecked(getFeatures(),
													   features);
		
		Tag buttonTag = getTagsFactory().newSpanTag();

		String titleString = _config.getString(getMessages());
		buttonTag.setAttribute("title", titleString);
		buttonTag.setId(name + "0");
				
		// Disabled wins over checked, so a disabled shortcut is never shown as selected.
		if (!isDefault)
		{
			buttonTag.setCssClass("mstrIcon-tb disabled");
			buttonTag.setAttribute("disabled", "true");
		}
		else if (bIsChecked)
		{
			buttonTag.setCssClass("mstrIcon-tb selected");
		}
		else
		{
			buttonTag.setCssClass("mstrIcon-tb");
		}
		
		return buttonTag;
	}
}

/*
 * Renders one option of a size or style picker as an option tag wrapping an icon, followed by the
 * shortcut's text. CSS classes mark the option selected or disabled from the shortcut's checked
 * and enabled state, and the whole is placed inside the link tag when there is one.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;

/**
 * Class used to render an option for Size/Style picker buttons.
 */
public class ShortcutPickerOption extends ShortcutDefault
{
    private static final String CLASS_NAME = ShortcutPickerOption.class.getName();

    public boolean renderElement(MarkupOutput markupOutput)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderElement", markupOutput);
        }

        boolean rendered = false;

        WebComponent root = getFeaturesRoot();
        boolean isChecked = _config.isShortcutChecked(getFeatures(), root);
        boolean isEnabled = _config.isShortcutEnabled(getFeatures(), root);

        Tag linkTag = getLinkTag();

        Tag optionTag = getImgTag(true, true, true);

        Tag imgTag = getImgTag(false, false, true);
        optionTag.addChild(imgTag);

        // add custom css
        if(imgTag.getCssClass() != null)
        {
            optionTag.setCssClass("mstrPickerOption " + imgTag.getCssClass());
        }
        else
        {
            optionTag.setCssClass("mstrPickerOption");
        }

        imgTag.setCssClass("mstrIcon-tb");

        // Checked and enabled adds " selected" to both tags. Disabled adds " disabled" to the
        // option, " selected" to the icon and a disabled attribute. Enabled but unchecked adds
        // nothing.
        if(isChecked && isEnabled)
        {
            optionTag.setCssClass(optionTag.getCssClass() + " selected");
            imgTag.setCssClass(imgTag.getCssClass() + " selected");
        }
        else if(!isEnabled)
        {
            optionTag.setCssClass(optionTag.getCssClass() + " disabled");
            imgTag.setCssClass(imgTag.getCssClass() + " selected");
            optionTag.setAttribute("disabled","true");
        }

        optionTag.setAttribute("sty", "pkropt");
        // The text follows the icon child inside the option tag.
        optionTag.addTextChild(_config.getString(getMessages()));

        if(linkTag != null)
        {
            linkTag.addChild(optionTag);
            linkTag.render(markupOutput);
        }
        else
        {
            optionTag.render(markupOutput);
        }

        rendered = true;

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderElement");
        }

        return rendered;
    }


}

/*
 * Renders a pulldown shortcut as a div, with the shortcut name as its id, showing the shortcut's
 * icon or, when there is none, its text in a span.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

/**
 * Class used to render pulldown Shortcut Elements.
 */
public class ShortcutPulldown extends AbstractShortcut
{
    /**
     * Class name.
     */
    private static final String CLASS_NAME = ShortcutPulldown.class.getName();

    /**
     * {@inheritDoc}
     */
    public boolean renderElement(MarkupOutput markupOutput)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderElement", markupOutput);
        }

        boolean elementRendered = false;

        Shortcut shortcut = getShortcut();

        Tag divTag = getTagsFactory().newDivTag();

        Tag imgTag = getImgTag(false, false, false);

        // Enabled and disabled pulldowns differ only in their CSS class and the disabled
        // attribute.
        if(shortcut.isShortcutEnabled(getFeatures(), getFeaturesRoot()))
        {
            divTag.setCssClass("mstrPulldown");
        }
        else
        {
            divTag.setCssClass("mstrPulldowndisabled");
            divTag.setAttribute("disabled", "true");
        }

        divTag.setId(shortcut.getName());

        addAttributesToTag(divTag, shortcut.getAttributeList());

        // show the icon if there is one, otherwise the text
        if(imgTag != null)
        {
            divTag.addChild(imgTag);
        }
        else
        {
            Tag spanTag = getTagsFactory().newSpanTag();
            spanTag.getContent().append(shortcut.getString(getMessages()));

            divTag.addChild(spanTag);
        }

        // The sty attribute is set after the configured attributes have been added.
        divTag.setAttribute("sty", "btn");

        divTag.render(markupOutput);

        elementRendered = true;

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderElement");
        }

        return elementRendered;
    }
}

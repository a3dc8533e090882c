/*
 * Renders a shortcut as a label whose text and title tooltip are the same descriptor, wrapped in
 * the shortcut's link tag when there is one.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

/**
 * Class for rendering label Shortcut Elements.
 */
public class ShortcutLabel extends AbstractShortcut
{
    /**
     * Class name.
     */
    private static final String CLASS_NAME = ShortcutLabel.class.getName();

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

        Tag linkTag = getLinkTag();

        // A configured descriptor ID wins and is resolved through getDescriptor; the literal
        // descriptor string is used only when the ID is null.
        String descriptor = (_config.getDescriptorID() != null) ?
            getDescriptor(_config.getDescriptorID()) :
            _config.getDescriptor();

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.addTextChild(descriptor);
        labelTag.setAttribute("title", descriptor);
        labelTag.setCssClass("mstrIcon-tb");

        // With a link, the label becomes its child and only the link is rendered; otherwise the
        // bare label is written.
        if(linkTag != null)
        {
            linkTag.setCssClass("mstrIconNoTextDecoration mstrVerticalLine");
            linkTag.addChild(labelTag);
            linkTag.render(markupOutput);
        }
        else
        {
            labelTag.render(markupOutput);
        }

        elementRendered = true;

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderElement");
        }

        return elementRendered;
    }
}

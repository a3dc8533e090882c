/*
 * Extends the combo shortcut so that its div holds a button, a text label and an arrow, in that
 * order. The label shows the shortcut's text. The label and the button both get a title taken from
 * the messages for the tooltip descriptor ID, but only when that lookup gives non-empty text.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.tags.Tag;

/**
 * Utility class to render a combo/drop-down that has a button and a text label box.
 */
public class ShortcutTextcombo extends ShortcutCombo
{
    private static final String CLASS_NAME = ShortcutTextcombo.class.getName();

    protected void addDivContents(Tag divTag, String menuId, boolean isMenuEnabled)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "addDivContents");
        }

        // The child order button, label, arrow sets the order of the markup.
        divTag.addChild(getButton(menuId, isMenuEnabled));
        divTag.addChild(getComboText());
        divTag.addChild(getArrow(menuId, isMenuEnabled));

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "addDivContents");
        }

    }

    protected Tag getComboText()
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getComboText");
        }

        Tag spanTag = getTagsFactory().newTag("label");
        spanTag.addTextChild(_config.getString(getMessages()));
        spanTag.setCssClass("comboLabel");

        // The tooltip is looked up twice, once for the check and once for the value.
        if(StringUtils.isNotEmpty(getTextComboTooltip()))
        {
            spanTag.setAttribute("title", getTextComboTooltip());
        }

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getComboText");
        }

        return spanTag;
    }

    protected Tag getButton(String menuId, boolean isMenuEnabled)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getButton");
        }

        // Keeps the parent's button as built and only adds a title to it.
        Tag buttonTag = super.getButton(menuId, isMenuEnabled);

        if(StringUtils.isNotEmpty(getTextComboTooltip()))
        {
            buttonTag.setAttribute("title", getTextComboTooltip());
        }

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getButton");
        }

        return buttonTag;
    }

    private String getTextComboTooltip()
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getTextComboTooltip");
        }

        // Stays "" when there is no tooltip descriptor ID or no messages object, which keeps the
        // title attribute off both tags.
        String tooltip = "";

        String descriptorID = _config.getTooltipDescriptorID();

        if(descriptorID != null)
        {
            Messages messages = getMessages();
            if(messages != null)
            {
                tooltip = messages.getString(descriptorID);
            }
        }

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getTextComboTooltip");
        }

        return tooltip;
    }
}

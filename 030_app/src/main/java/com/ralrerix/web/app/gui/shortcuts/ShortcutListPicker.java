/*
 * Renders a shortcut list as a div holding one rendered shortcut element per list entry.
 * renderElement sets the div's id, group CSS, disabled flag and extra attributes. It then calls
 * renderList once per location, so prefix entries come first, default entries next and suffix
 * entries last. renderOption builds each entry through the GUI element factory and writes it into
 * the div's content, and the div itself is rendered at the end.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ShortcutElement;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

public class ShortcutListPicker extends AbstractShortcutList
{
    private static final String CLASS_NAME = ShortcutListPicker.class.getName();

    public boolean renderElement(MarkupOutput markupOutput)
    {
        ShortcutList config = getShortcutList();

        Tag divTag = getTagsFactory().newDivTag();

        divTag.setId(getId());
        divTag.setCssClass(getGroupCss());

        if(!isEnabled(config))
        {
            divTag.setAttribute("disabled", "true");
        }

        WebAttributeList attrList = getShortcutList().getAttributeList(false);

        if(attrList != null)
        {
            addAttributesToTag(divTag, attrList);
        }

        // locations: 1 = prefix, 0 = default, 2 = suffix
        if(isShowPrefixElements())
        {
            renderList(divTag, config, 1);
        }

        // Default-location entries are always rendered; prefix and suffix entries depend on their
        // show flags.
        renderList(divTag, config, 0);

        if(isShowSuffixElements())
        {
            renderList(divTag, config, 2);
        }

        divTag.render(markupOutput);

        return true;
    }

    private void renderList(Tag divTag, ShortcutList list, int location)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderList", divTag);
        }

        // Each pass walks the whole list and keeps only entries at the requested location, so a
        // list can be scanned up to three times, and list order holds within each location.
        for(int i = 0; i < list.size(); i++)
        {
            Shortcut s = (Shortcut) list.get(i);

            if(s.getLocation() == location)
            {
                renderOption(divTag, s);
            }
        }

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    /**
     * A new element is made per shortcut, sharing this list's web component and sub-item setting;
     * its markup goes into the div content rather than straight to the output.
     */
    protected void renderOption(Tag divTag, Shortcut s)
    {
        ShortcutElement shortcutElement = GuiElementFactory.getInstance().newShortcut(getAppContext());
        shortcutElement.setWebComponent(_webComponent);
        shortcutElement.setShortcut(s);
        shortcutElement.setIncludeSubItems(isIncludeSubItems());

        shortcutElement.renderElement(divTag.getContent());
    }

    /**
     * For a disabled list, "disabled" is appended directly to the inherited group class, or used
     * alone when that class is null; a parent class "grp" gives "grpdisabled".
     */
    public String getGroupCss()
    {
        String css = super.getGroupCss();

        ShortcutList config = getShortcutList();

        if(config != null)
        {
            if(!isEnabled(config))
            {
                if(css == null)
                {
                    css = "disabled";
                }
                else
                {
                    css = css + "disabled";
                }
            }
        }

        return css;
    }
}

/*
 * Renders a style list as a div holding a default style entry followed by one entry per style that
 * GridAutoStylesHelper returns for the session's objects factory. With no features root, nothing
 * is rendered and false is returned. Each style becomes a transient shortcut whose value attribute
 * is the style ID and whose display text is the style name. Each such shortcut is rendered through
 * a factory-made shortcut element into the div content. The objects factory is looked up lazily
 * and cached in a field.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ShortcutElement;
import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tags.Tag;

public class ShortcutListStyles extends AbstractShortcutList
{
    private static final String CLASS_NAME = ShortcutListStyles.class.getName();

    /**
     * Cached objects factory. It stays null when the root is not a WebBean or the lookup throws,
     * and in that case the lookup is tried again on the next call.
     */
    WebObjectsFactory factory = null;

    public boolean renderElement(MarkupOutput markupOutput)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderElement", markupOutput);
        }

        // Becomes TRUE only after the div has been rendered, and is unboxed on return.
        Boolean renderInline = Boolean.FALSE;

        WebComponent root = getFeaturesRoot();
        if (root != null) {

            WebFolder libraryStyles = GridAutoStylesHelper.getAllStyles(getObjsFactory(root));

            // Zero when the style folder is null, so addStyles is then skipped.
            int nStyles = 0;
            if (libraryStyles != null)
                nStyles += libraryStyles.size();

            ShortcutList config = getShortcutList();
            Tag divTag = getTagsFactory().newDivTag();

            divTag.setId(getId());
            divTag.setCssClass(getGroupCss());

            // set disabled if it is, otherwise, don't
            if(!isEnabled(config))
            {
                divTag.setAttribute("disabled", "true");
            }

            addAttributesToTag(divTag, getShortcutList().getAttributeList());

            // always include default style
            addStyle(divTag.getContent(), "0", getDescriptor(2553));
            if (nStyles > 0)
                addStyles(divTag.getContent(), libraryStyles);

            divTag.render(markupOutput);

            renderInline = Boolean.TRUE;
        }

        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderElement", renderInline);
        }

        return renderInline;
    }

    /**
     * Entries follow folder order, each using the item's ID and display name.
     */
    private void addStyles(MarkupOutput markupOutput, WebFolder libraryStyles)
    {
        if (libraryStyles != null) {
            for (int i = 0; i < libraryStyles.size(); ++i) {
                addStyle(markupOutput, libraryStyles.get(i).getID(), libraryStyles.get(i).getDisplayName());
            }
        }
    }

    private void addStyle(MarkupOutput markupOutput, String styleID, String styleDisplayName) {
        Shortcut shortcut = new Shortcut(styleID, null, styleDisplayName);

        // add attribute for its value
        WebAttribute attribute = new WebAttribute();
        attribute.setName("value");
        attribute.setValue(styleID);
        shortcut.getAttributeList().put("value", attribute);

        ShortcutElement shortcutElement = GuiElementFactory.getInstance().newShortcut(getAppContext());
        shortcutElement.setWebComponent(_webComponent);
        shortcutElement.setShortcut(shortcut);
        // Style entries never render sub-items.
        shortcutElement.setIncludeSubItems(false);
        shortcutElement.renderElement(markupOutput);
    }

    private WebObjectsFactory getObjsFactory(WebComponent root)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getObjsFactory", root);
        }
        // The lookup runs only while factory is null. Exceptions are logged at WARNING and
        // swallowed, so rendering continues with a null factory.
        if (factory == null) {
            try {
                if (root instanceof WebBean) {
                    factory = (((WebBean)root).getSessionInfo()).getFactory();
                }
            }
            catch (Exception e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjsFactory", "Error getting objs factory: " + e.getMessage());
            }
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getObjsFactory", factory);
        }
        return factory;
    }
}

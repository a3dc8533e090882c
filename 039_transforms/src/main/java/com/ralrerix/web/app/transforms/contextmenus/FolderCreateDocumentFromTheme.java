/*
 * Folder item that creates a document from a theme. It is shown when the inherited check passes
 * and "document-execution" is on. It is enabled when "documents-design-mode" is on and the
 * selection has type 55 and sub type 14082 and is not a WebTheme flagged as a customized dossier
 * theme.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTheme;

/**
 * Context menu item to create a new document from a theme
 */
public class FolderCreateDocumentFromTheme extends AbstractFolderContextMenuItemBuilder
{
    public FolderCreateDocumentFromTheme(final Shortcut shortcut)
    {
        super(shortcut);
    }

    @Override
    protected int getContextMenuFlag()
    {
        return -1;
    }

    @Override
    public boolean isItemAvailable(final TransformContext ctx)
    {
        boolean available = super.isItemAvailable(ctx);
        if (available)
        {
            available = getTransform(ctx).isFeatureAvailable("document-execution");
        }
        return available;
    }

    @Override
    protected boolean isActionEnabled(final TransformContext context)
    {
        FolderViewTransform t = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);

        // The null test comes first, so no selection yields false instead of failing.
        Boolean isTheme = ((obj != null) && (obj.getType() == 55) && (obj.getSubType() == 14082));

        boolean customized = false;
        // instanceof is false for null and for other classes, so such objects count as not
        // customized.
        if(obj instanceof WebTheme)
            customized = ((WebTheme)obj).isCustomizedDossierTheme();
 
        return (t.isFeatureAvailable("documents-design-mode") && isTheme && !customized);
    }

    @Override
    protected WebEvent getEvent(final TransformContext context)
    {
        FolderViewTransform transform = getTransform(context);
        WebObjectInfo obj = getObjectInfo(context);
        if (obj == null)
        {
            // Without a selection there is no event to build.
            return null;
        }
        else
        {
            return transform.getCreateDocumentFromThemeEvent(obj);
        }
    }

    @Override
    protected String iframeParam(FolderViewTransform t) 
    {
        return "0";
    }

    @Override
    public String getItemKey(TransformContext ctx) 
    {
        return null;
    }

}

/*
 * Supplies a toolbar block with the grid auto styles from the active session's factory, and builds
 * a CSS class string for each style from its ID.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.objects.WebObjectInfo;

import java.util.Enumeration;

public class DocumentGridToolbarBlockLoaderTransform extends GuiElementsBlockTransform
{

    public Enumeration getAllGridStyles()
    {
        return GridAutoStylesHelper.getAllStyles(getAppContext()
                .getAppSessionManager().getActiveSession().getFactory()).elements();
    }

    public String getAutostyleIcon(WebObjectInfo autoStyle)
    {
        // For a style whose ID is A1 this returns " mstrLayoutItem style_A1", with a leading
        // space.
        return " mstrLayoutItem style_" + autoStyle.getID();
    }

}

package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebObjectInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InsertLayoutFolderTransform extends FolderViewWidgetTransform
{

    /**
     * All of the functionality of this transform is in this method.
     */
    @Override
    public List getItemsList()
    {
        // The list returned by the superclass is filtered in place and returned, so it must
        // support removal.
        List items = super.getItemsList();
        List doomedItems = new ArrayList();

        // Items whose default view mode is 2048 are left out of the insertable items.
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            WebObjectInfo info = (WebObjectInfo) it.next();
            if (info.getViewMediaSettings().getDefaultMode() == 2048)
            {
                doomedItems.add(info);
            }
        }

        // Removal happens after the loop so the list is not changed while it is being iterated.
        items.removeAll(doomedItems);
        return items;
    }

}

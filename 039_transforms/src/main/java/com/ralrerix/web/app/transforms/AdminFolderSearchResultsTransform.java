/*
 * Applies administration rules to full search result pages and mirrors the quick-search variant
 * method for method. Objects of types 34 and 44 get their edit and delete permissions from named
 * features and their edit events from the folder bean; all other types fall through to the parent.
 * Editing additionally needs the 0x2 bit of granted access for every type. includesObjectType
 * reports whether a type passes the folder bean's type restrictions.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;

/**
    Class AdminFolderSearchResultsTransform
    A subclass of the FolderSearchResultsXHTMLTransform to handle search result folder pages with Administration specific functionality.
*/

public class AdminFolderSearchResultsTransform extends FolderSearchResultsXHTMLTransform {
/* ------------------------------------------------------------ 
    Constants
*/
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AdminFolderSearchResultsTransform";

/* ------------------------------------------------------------ 
  Methods
*/

    @Override
    public boolean canEdit(WebObjectInfo info) {
        if (info == null)
            return false;
        // This bit check precedes the type switch, so access 0x4 denies editing even for types
        // super would allow, while 0x6 proceeds.
        if ((info.getAccessGranted() & 0x2) == 0)
            return false;
        switch (info.getType()) {
        case 34:
            switch (info.getSubType()) {
            case 8704:
                return isFeatureAvailable("view-user-properties");
            case 8705:
                return isFeatureAvailable("view-group-properties");
            default:
                // Type 34 accepts only subtypes 8704 and 8705; any other subtype cannot be edited.
                return false;
            }

        case 44:
            return isFeatureAvailable("view-security-role-properties");
        }
        return super.canEdit(info);
    }

    @Override
    public boolean canDelete(WebObjectInfo info) {
        // Types 34 and 44 depend solely on a feature check here, with no access-bit test; other
        // types use the parent's rule.
        switch (info.getType()) {
        case 34:
            return isFeatureAvailable("delete-users-and-groups");
        case 44:
            return isFeatureAvailable("delete-security-roles");
        }
        return super.canDelete(info);
    }

    public boolean includesObjectType(int objectType) {
        boolean contains = true;
        SimpleList typeRestrictions = getFolderBean().getTypeRestrictions();
        // No restrictions, or an empty list, includes every type; otherwise membership decides, so
        // a list [8] includes 8 but not 34.
        if (typeRestrictions != null && !typeRestrictions.isEmpty())
            contains = typeRestrictions.contains(objectType);
        return contains;
    }

    @Override
    public WebEvent getEditEvent(WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.AdminFolderSearchResultsTransform", "getEditEvent", objInfo);
        WebEvent editEvent = null;
        switch (objInfo.getType()) {
        case 34:
            // Any subtype other than 8705 receives event 3114, even one canEdit would refuse.
            if (objInfo.getSubType() == 8705)
                editEvent = getFolderBean().getWebEvent(3115);
            else
                editEvent = getFolderBean().getWebEvent(3114);
            // The object ID is stored in argument 3001 only when the bean supplied an event;
            // otherwise null is returned.
            if (editEvent != null)
                editEvent.setArgumentValue(3001, objInfo.getID());
            break;

        case 44:
            editEvent = getFolderBean().getWebEvent(3121);
            if (editEvent != null)
                editEvent.setArgumentValue(3001, objInfo.getID());
            break;

        default:
            editEvent = super.getEditEvent(objInfo);
            break;
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting("com.ralrerix.web.app.transforms.AdminFolderSearchResultsTransform", "getEditEvent", editEvent);
        return editEvent;
    }

}

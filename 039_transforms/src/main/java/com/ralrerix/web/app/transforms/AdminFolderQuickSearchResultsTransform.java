/*
 * Adds administration rules to quick search results. Edit and delete permissions and edit events
 * for objects of types 34 and 44 are decided here, and every other type is handed to the parent
 * transform. canEdit first requires the 0x2 bit of granted access, then checks a named feature per
 * type and subtype; canDelete checks a feature per type. getEditEvent picks an event from the
 * folder bean and stores the object ID in argument 3001, and includesObjectType reads the folder
 * bean's type restrictions.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;

/**
	Class AdminFolderQuickSearchResultsTransform
	A subclass of the FolderQuickSearchResultsXHTMLTransform to handle quick search results
*/
public class AdminFolderQuickSearchResultsTransform extends FolderQuickSearchResultsXHTMLTransform {

  /* ----------------------------------------------------- 
    Constants
  */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AdminFolderQuickSearchResultsTransform";

/* ------------------------------------------------------------ 
  Methods
*/

    @Override
    public boolean canEdit(WebObjectInfo info) {
        if (info == null)
            return false;
        // A cleared 0x2 bit denies editing for every type, including those passed to super. For
        // example, access 0x5 returns false here, while 0x3 goes on to the type checks.
        if ((info.getAccessGranted() & 0x2) == 0)
            return false;
        switch (info.getType()) {
        case 34:
            switch (info.getSubType()) {
            case 8704:
                return isFeatureAvailable("view-user-properties");
            case 8705:
                return isFeatureAvailable("view-group-properties");
            // Type 34 objects with any subtype other than 8704 or 8705 are never editable.
            default:
                return false;
            }

        case 44:
            return isFeatureAvailable("view-security-role-properties");
        }
        return super.canEdit(info);
    }

    @Override
    public boolean canDelete(WebObjectInfo info) {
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
        // An absent or empty restriction list means every type is included; otherwise only the
        // listed types are.
        SimpleList typeRestrictions = getFolderBean().getTypeRestrictions();
        if (typeRestrictions != null && !typeRestrictions.isEmpty())
            contains = typeRestrictions.contains(objectType);
        return contains;
    }

    @Override
    public WebEvent getEditEvent(WebObjectInfo objInfo) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering("com.ralrerix.web.app.transforms.AdminFolderQuickSearchResultsTransform", "getEditEvent", objInfo);
        WebEvent editEvent = null;
        switch (objInfo.getType()) {
        case 34:
            // Subtype 8705 gets event 3115; every other subtype, including ones canEdit rejects,
            // gets 3114.
            if (objInfo.getSubType() == 8705)
                editEvent = getFolderBean().getWebEvent(3115);
            else
                editEvent = getFolderBean().getWebEvent(3114);
            // When the bean has no such event, null is returned without error.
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
            Log.logger.exiting("com.ralrerix.web.app.transforms.AdminFolderQuickSearchResultsTransform", "getEditEvent", editEvent);
        return editEvent;
    }

}

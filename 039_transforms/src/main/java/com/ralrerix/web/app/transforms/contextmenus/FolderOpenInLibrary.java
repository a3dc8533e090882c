/*
 * Builds an open-in-library entry for the folder context menu. isActionEnabled needs the
 * show-dossier-library-link feature and then isDossierWithExecute. That check follows shortcuts to
 * their target and, when it accepts a type 55 object, stores the object's ID in the objectId
 * field. getJSCode depends on that earlier call: it returns openInLibrary with the stored ID, or
 * null if no ID was ever stored.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebViewMediaSettings;

public class FolderOpenInLibrary extends AbstractFolderContextMenuItemBuilder
{
  public FolderOpenInLibrary(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getContextMenuFlag()
  {
    return -1;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    FolderViewTransform trans = (FolderViewTransform)getTransform(context);

    return trans.isFeatureAvailable("show-dossier-library-link") && isDossierWithExecute(getObjectInfo(context));
  }
  
  private boolean isDossierWithExecute(WebObjectInfo objectInfo)
  {
     if (objectInfo == null)
     {
       return false;
     }
     
     // shortcut: check its target
     if (objectInfo.getType() == 18)
     {
       return isDossierWithExecute(((WebShortcut)objectInfo).getTarget());
     }
     
     if (objectInfo.getType() == 55)
     {
        // Bit 0x80 of the granted access must be set; without it the check fails before the view
        // media settings are read.
        if ((objectInfo.getAccessGranted() & 0x80) <= 0)
        {
          return false;
        }
        
        WebViewMediaSettings viewMedia = objectInfo.getViewMediaSettings();
        
        boolean hasAvailableModes = viewMedia != null &&
            (viewMedia.getAvailableModes() & 0x2800) > 0;
        
        if( hasAvailableModes )
          this.objectId = objectInfo.getID();
        
        return hasAvailableModes;
     }

     return false;
  }

  private String objectId;

  protected String getJSCode(TransformContext context)
  {
     if( objectId != null ) 
         return "openInLibrary('" + objectId + "')";
     else
         return null;
  }
  

  
  public String getItemKey(TransformContext context)
  {
    // The key joins the definition name and the object ID, so name X and ID 12 give X12; the
    // context must yield a non-null object here.
    return getDefinition().getName() + getObjectInfo(context).getID();
  }
}

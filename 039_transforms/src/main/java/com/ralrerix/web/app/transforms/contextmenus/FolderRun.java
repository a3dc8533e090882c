package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

/**
 * Displays a context menu item that runs the selected object.
 */
public class FolderRun extends FolderSimpleAction {
    public FolderRun(Shortcut definition) {
        super(definition);
    }

    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return true if the selected object is not a folder, its type can be run
     * and an event is available for it
     */
    protected boolean isActionEnabled(TransformContext ctx) {
      FolderViewTransform t = (FolderViewTransform)getTransform(ctx);
      WebObjectInfo oi = getObjectInfo(ctx);
      if (oi == null || isFolder(oi)) {
        return false;}
      // A shortcut with no target is disabled here, so the casts and getTarget calls below never
      // dereference a null target.
      if(18 == oi.getType() && ((WebShortcut)oi).getTarget() == null){
        return false;
      }
      // Shortcuts are checked by the type and subtype of their target
      int t_type = (18==oi.getType()? 
                    ((WebShortcut)oi).getTarget().getType():
                    oi.getType());
      int t_subType = (18==oi.getType()? 
                    ((WebShortcut)oi).getTarget().getSubType():
                    oi.getSubType());
      // Folders, type 3 with subtype 776 or 779, and types 1, 2, 10 and 4 never get a Run item,
      // even when an event exists.
      if((t_type == 3 &&
          (t_subType == 776 || 
           t_subType == 779))||
          t_type == 1 ||
          t_type == 2 ||
          t_type == 10 ||
          t_type == 4){
        return false;
      }else if(t_type == 55 && t_subType == 14082){
        return false;
      }else if(t.getEvent(oi)!= null){
        return true;
      }else {
        return false;
      }
    }
}

/*
 * Folder context-menu entry for a new prompt that is always enabled, whatever object is selected,
 * with flag -1 and iframe parameter "0"; everything else comes from the base builder.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;

public class FolderNewPrompt extends AbstractFolderContextMenuItemBuilder
{
  private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.FolderNewPrompt";

  public FolderNewPrompt(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getContextMenuFlag()
  {
    return -1;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    return true;
  }

  protected String iframeParam(FolderViewTransform trans)
  {
    return "0";
  }
}

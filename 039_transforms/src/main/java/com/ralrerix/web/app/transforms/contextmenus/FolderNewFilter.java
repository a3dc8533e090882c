/*
 * Folder context-menu entry for a new filter, with flag -1 and iframe parameter "0"; it is enabled
 * only when the transform reports both the use-report-filter-editor and savetemplatefilter
 * features.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;

public class FolderNewFilter extends AbstractFolderContextMenuItemBuilder
{
  public FolderNewFilter(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected int getContextMenuFlag()
  {
    return -1;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    // The transform is taken straight from the context and cast to AbstractAppTransform, not
    // obtained through getTransform.
    AbstractAppTransform trans = (AbstractAppTransform)context.getTransform();

    boolean newFilterEnabled = false;

    newFilterEnabled = trans.isFeatureAvailable("use-report-filter-editor") && trans.isFeatureAvailable("savetemplatefilter");

    return newFilterEnabled;
  }

  protected String iframeParam(FolderViewTransform trans)
  {
    return "0";
  }
}

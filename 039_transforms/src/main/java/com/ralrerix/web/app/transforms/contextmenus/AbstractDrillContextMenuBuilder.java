/*
 * Deprecated alias that keeps this package-level name for ReportCellDrill's nested drill builder,
 * passing the context straight through and adding no behaviour.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.transforms.TransformContext;

@Deprecated
abstract class AbstractDrillContextMenuBuilder
  extends ReportCellDrill.AbstractDrillContextMenuBuilder
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.AbstractDrillContextMenuBuilder";

  public AbstractDrillContextMenuBuilder(TransformContext context)
  {
    super(context);
  }
}

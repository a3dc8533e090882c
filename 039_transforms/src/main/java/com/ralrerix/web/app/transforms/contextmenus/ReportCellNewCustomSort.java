/*
 * Menu item that opens custom sorting for the attribute behind a title cell. It is enabled when
 * the cell can have derived elements and the attribute is either recursive or has none yet; a
 * recursive attribute skips the derived-element lookup. Its script sends 'deopenNewSort' for a
 * recursive attribute and 'deopenSort' otherwise. Both helpers walk the same chain: title,
 * template unit, target, attribute info.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateAttribute;

public class ReportCellNewCustomSort extends AbstractReportCellContextMenuItemBuilder
{
  private static final String CLASS_NAME = "ReportCellNewCustomSort";

  public ReportCellNewCustomSort(Shortcut shortcut)
  {
    super(shortcut);
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    return (getCell(context).canHaveDerivedElements()) && ((isRecursiveAttribute(context)) || (!hasDerivedElements(context)));
  }

  /**
   * Asks the view bean for the attribute's derived elements and reports whether there is at least
   * one. Non-title cells, targets that are not template attributes, a null anywhere in the chain
   * and any lookup failure all give false, with nothing logged.
   */
  boolean hasDerivedElements(TransformContext context)
  {
    try
    {
      ReportGridDisplayCell cell = getCell(context);
      if ((cell instanceof ReportGridCellTitle)) {
        Object target = ((ReportGridCellTitle)cell).getWebTitle().getWebTemplateUnit().getTarget();

        if ((target instanceof WebTemplateAttribute)) {
          WebAttribute wa = (WebAttribute)((WebTemplateAttribute)target).getAttributeInfo();

          return ((ViewBean)context.getWebComponent()).getDerivedElements(wa).size() > 0;
        }
      }
    }
    catch (NullPointerException e)
    {
    }
    catch (WebObjectsException e1)
    {
    }
    catch (WebBeanException e1)
    {
    }

    return false;
  }

  protected String getJSCode(TransformContext context)
  {
    String tempObj = isRecursiveAttribute(context) ? "deopenNewSort" : "deopenSort";
    String jsCode = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('" + tempObj + "');";

    return jsCode;
  }

  /**
   * Recursive means the attribute's subtype equals 3076. Non-title cells and non-attribute targets
   * give false at once. A null in the chain or a WebObjectsException is logged as a warning and
   * also leaves the result false.
   */
  boolean isRecursiveAttribute(TransformContext context)
  {
    boolean recursive = false;
    try {
      ReportGridDisplayCell cell = getCell(context);
      if (!(cell instanceof ReportGridCellTitle))
        return false;
      Object target = ((ReportGridCellTitle)cell).getWebTitle().getWebTemplateUnit().getTarget();

      if ((target instanceof WebTemplateAttribute)) {
        WebAttribute wa = (WebAttribute)((WebTemplateAttribute)target).getAttributeInfo();

        recursive = wa.getSubType() == 3076;
      }
    }
    catch (NullPointerException e)
    {
      Log.logger.logp(Level.WARNING, "ReportCellNewCustomSort", "isRecursiveAttribute", e.getMessage());
    }
    catch (WebObjectsException e) {
      Log.logger.logp(Level.WARNING, "ReportCellNewCustomSort", "isRecursiveAttribute", e.getMessage());
    }

    return recursive;
  }
}

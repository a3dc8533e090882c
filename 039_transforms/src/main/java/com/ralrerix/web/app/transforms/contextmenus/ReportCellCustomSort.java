/*
 * Builds a context menu item for a report grid cell. The item is enabled only when the cell can
 * hold derived elements and its attribute has none yet. The check follows the title cell's target
 * to its attribute and asks the view bean for that attribute's derived elements. The action is a
 * fixed client script that asks the bone behind the active context menu to process the
 * 'deopenSort' command.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateAttribute;

public class ReportCellCustomSort extends AbstractReportCellContextMenuItemBuilder {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms."
        + "contextmenus"
        + "ReportCellCustomSort";

    public ReportCellCustomSort(Shortcut shortcut) {
        super(shortcut);
    }

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        // canHaveDerivedElements is tested first, so the derived-element lookup runs only for
        // cells that pass it.
        return getCell(context).canHaveDerivedElements() && !hasDerivedElements(context);
    }

    /**
     * Returns true only for a title cell whose template unit targets a template attribute with at
     * least one derived element in the view bean. A non-title cell, a null anywhere along the
     * chain, or a lookup that throws WebObjectsException or WebBeanException all leave the result
     * false. A false result in turn keeps the sort item enabled.
     */
    boolean hasDerivedElements(TransformContext context) {
        boolean hdes = false;
        try {
            ReportGridDisplayCell cell = getCell(context);
            if (cell instanceof ReportGridCellTitle) {

                ReportGridCellTitle title = (ReportGridCellTitle) cell;
                Object target = title.getWebTitle().getWebTemplateUnit().getTarget();
                if (target instanceof com.ralrerix.web.objects.WebTemplateAttribute) {
                    WebTemplateAttribute attribute = (WebTemplateAttribute) target;
                    WebAttribute attributeInfo = (WebAttribute) attribute.getAttributeInfo();
                    hdes =
                        ((ViewBean) context.getWebComponent()).getDerivedElements(attributeInfo).size() > 0;
                }
            }
        }
        catch (NullPointerException npe) {
        }
        catch (WebObjectsException woe) {
        }
        catch (WebBeanException wbe) {
        }

        return hdes;
    }

    @Override
    protected String getJSCode(TransformContext context) {
        String jsCode = null;
        jsCode =
            "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('deopenSort');";
        return jsCode;
    }
}

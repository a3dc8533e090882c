/*
 * Context menu item for title cells that clears derived elements. isActionEnabled needs
 * canDefineDerivedElements and a title whose template unit targets an attribute. It is enabled
 * when that unit has a limit, or else when the view bean holds at least one derived element for
 * the attribute. getJSCode sends the fixed 'declear' command to the bone of the active context
 * menu for every cell.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;

/**
 * The ReportCellClearDerivedElements class provides "Clear all derived
 * elements" context menu modifier..
 */
public class ReportCellClearDerivedElements extends
        AbstractReportCellContextMenuItemBuilder {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellClearDerivedElements"; //$NON-NLS-1$

    public ReportCellClearDerivedElements(final Shortcut itemDefinition) {
        super(itemDefinition);
    }

    @Override
    protected boolean isActionEnabled(final TransformContext context) {
        boolean isEnabled = false;
        if (canDefineDerivedElements(context)) {

            ReportGridDisplayCell cell = getCell(context);

            if (cell != null && (cell instanceof ReportGridCellTitle)) {
                ReportGridCellTitle unitCell = (ReportGridCellTitle) cell;

                try {
                    WebTitle title = unitCell.getWebTitle();
                    if (title != null) {

                        WebTemplateUnit u = title.getWebTemplateUnit();
                        Object target = u.getTarget();
                        if (target instanceof WebTemplateAttribute) {
                            // enabled if the unit has a limit
                            isEnabled = u.hasUnitLimit();

                            // Derived elements are looked up only when there is no unit limit,
                            // since a limit alone is enough.
                            if (!isEnabled) {
                                WebTemplateAttribute attr = (WebTemplateAttribute) target;
                                WebAttribute attribute = (WebAttribute) attr
                                        .getAttributeInfo();
                                // The component is cast to ViewBean. A null or empty result leaves
                                // the item disabled.
                                WebDerivedElements newDE = ((ViewBean) context
                                        .getWebComponent())
                                        .getDerivedElements(attribute);
                                // if DE > 0, we show menu
                                if (newDE != null) {
                                    isEnabled = newDE.size() > 0;
                                }
                            }
                        }

                    }

                } catch (WebObjectsException e) {
                    // do nothing
                } catch (WebBeanException e) {
                    // do nothing
                }

            }
        }
        // isEnabled is assigned only after the calls that can throw have succeeded, so either
        // caught exception leaves the item disabled.
        return isEnabled;
    }

    @Override
    protected String getJSCode(final TransformContext context) {
        // The same argument-free command string is returned whatever the cell.
        return "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('declear');";

    }

}

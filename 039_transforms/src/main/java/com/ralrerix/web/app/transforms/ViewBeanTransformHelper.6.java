package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.platform.ParameterBuilder;

/**
 * Static helpers that build context menu items and event links for a view bean's grid: removal,
 * filtering, shortcut metrics, pivoting and formatting.
 */
public class ViewBeanTransformHelper {


    /**
     * Creates the remove-from-report context menu item for a working set unit
     * and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param info
     *            WebObjectInfo of the unit to remove
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveWorkingSetUnitContextMenu(ViewBean viewbean, WebObjectInfo info,
                                                               boolean isRWBUnitRemoppable, String target,
                                                               boolean submit, ContextMenu contextMenu,
                                                               EventManager eventManager) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetUnitContextMenu",
                            new Object[] { viewbean, info,
                                    String.valueOf(isRWBUnitRemoppable), target,
                                    String.valueOf(submit), contextMenu,
                                    eventManager });
        }

        // Removal from the report requires both features; lacking either, no item is added.
        boolean removeFromReportEnabled = viewbean.isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        if (removeFromReportEnabled) {
            String removeLink = getEventLink(
                    getRemoveWorkingSetUnitEvent(viewbean, info, isRWBUnitRemoppable), target,
                    (viewbean.getOutputFormat() != 2), eventManager);
            // An empty or null link means the event was unavailable, so no menu item is added.
            if (removeLink != null && removeLink.length() > 0) {
                contextMenu.addItem(ReportTransformHelper.getDescriptor(viewbean, 2216), "submitCM",
                        "'" + removeLink + "'," + (submit ? "1" : "0"))
                        .setImageType(2);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetUnitContextMenu");
        }
    }

    /**
     * Creates the remove-from-report context menu item for all metrics of the
     * working set and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveWorkingSetAllMetricsContextMenu(ViewBean viewbean,
                                                                     boolean isRWBMetricRemoppable, String target,
                                                                     boolean submit, ContextMenu contextMenu,
                                                                     EventManager eventManager) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetAllMetricsContextMenu",
                            new Object[] { viewbean,
                                    String.valueOf(isRWBMetricRemoppable), target,
                                    String.valueOf(submit), contextMenu,
                                    eventManager });
        }

        // Removal from the report requires both features; lacking either, no item is added.
        boolean removeFromReportEnabled = viewbean.isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        if (removeFromReportEnabled) {
            String removeLink = getEventLink(
                    getRemoveWorkingSetAllMetricsEvent(viewbean, isRWBMetricRemoppable), target,
                    (viewbean.getOutputFormat() != 2), eventManager);
            if (removeLink != null && removeLink.length() > 0) {
                contextMenu.addItem(ReportTransformHelper.getDescriptor(viewbean, 2216), "submitCM",
                        "'" + removeLink + "'," + (submit ? "1" : "0"))
                        .setImageType(2);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveWorkingSetAllMetricsContextMenu");
        }
    }

    /**
     * Creates the remove metric context menu and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of metric
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveContextMenu(ViewBean viewbean, int index,
                                                 boolean isRWBMetricRemoppable, String target,
                                                 boolean submit, ContextMenu contextMenu, EventManager eventManager) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveContextMenu",
                            new Object[] { viewbean, String.valueOf(index),
                                    String.valueOf(isRWBMetricRemoppable), target,
                                    String.valueOf(submit), contextMenu,
                                    eventManager });
        }

        String removeMetricLink = getRemoveMetricLink(viewbean,
                String.valueOf(index), isRWBMetricRemoppable, target,
                (viewbean.getOutputFormat() != 2),
                eventManager);

        // An empty or null link means the metric removal link could not be built, so no menu item
        // is added.
        if (removeMetricLink != null && removeMetricLink.length() > 0) {
            String title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            contextMenu.addItem(title, "submitCM",
                    "'" + removeMetricLink + "',"
                            + (submit ? "1" : "0"))
                    .setImageType(2);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveContextMenu");
        }
    }



    /**
     * Creates the remove metric context menu on client side and adds it to the
     * context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of metric
     * @param contextMenu
     *            context menu
     * @param isRWBMetricRemoppable
     *            whether the remove-from-report item may also be offered
     */
    @Deprecated
    public static void generateClientSideRemoveContextMenu(
            ViewBean viewbean, int index, ContextMenu contextMenu,
            boolean isRWBMetricRemoppable) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateClientSideRemoveContextMenu",
                            new Object[] { viewbean, String.valueOf(index),
                                    contextMenu });
        }
        String title = "";
        boolean isRWB = viewbean.getParent() instanceof RWBean;
        if (viewbean.isFeatureAvailable("web-remove-from-grid") || isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            ContextMenuItem item = new ContextMenuItem(title);
            item.setImageType(2);
            // The client-side item carries no server link; the menu's bone handles the removal
            // itself, with 'x' selecting removal from the grid and 'xx' removal from the report.
            item.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('x');");

            contextMenu.addItem(item);
        } else {
            // When the grid-removal item is not offered, the remove-from-report item is forced on
            // regardless of the caller's flag, so a non-document view always gets some removal
            // entry if the report features allow it.
            isRWBMetricRemoppable = true;
        }

        boolean removeMetricContextMenuEnabled = viewbean
                .isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        // Inside a document the report-level removal is never offered; only the 'x' item above
        // applies there.
        if (isRWBMetricRemoppable && removeMetricContextMenuEnabled && !isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2216);
            ContextMenuItem item1 = new ContextMenuItem(title);
            item1.setImageType(2);
            item1.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('xx');");
            contextMenu.addItem(item1);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateClientSideRemoveContextMenu");
        }
    }

    /**
     * Creates the remove unit context menu and adds it to the context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of template unit
     * @param subIndex
     *            zero-based int index of template unit of which the unit with
     *            index is a subset.
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     * @param target
     *            link target String, if any
     * @param contextMenu
     *            context menu
     * @param eventManager
     *            EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateRemoveTemplateUnitContextMenu(
            ViewBean viewbean, int index, int subIndex,
            boolean isRWBUnitRemoppable, String target, boolean submit,
            ContextMenu contextMenu, EventManager eventManager) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveTemplateUnitContextMenu",
                            new Object[] { viewbean, String.valueOf(index),
                                    String.valueOf(subIndex),
                                    String.valueOf(isRWBUnitRemoppable),
                                    target, String.valueOf(submit),
                                    contextMenu, eventManager });
        }

        String removeUnitLink = getRemoveUnitLink(viewbean, String
                .valueOf(index), String.valueOf(subIndex),
                isRWBUnitRemoppable, target,
                (viewbean.getOutputFormat() != 2),
                eventManager);
        if (removeUnitLink != null && removeUnitLink.length() > 0) {
            String title = "";
            // The title prefers the grid-removal label; if neither feature is available the item
            // is still added with an empty title.
            if (viewbean.isFeatureAvailable("web-remove-from-grid")) {
                title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            } else if (viewbean
                    .isFeatureAvailable("web-remove-from-report")) {
                title = ReportTransformHelper.getDescriptor(viewbean, 2216);
            }
            contextMenu.addItem(title, "submitCM",
                    "'" + removeUnitLink + "',"
                            + (submit ? "1" : "0"))
                    .setImageType(2);

        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateRemoveTemplateUnitContextMenu");
        }
    }

    /**
     * Creates the remove unit context menu on client side and adds it to the
     * context menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param index
     *            zero-based int index of template unit
     * @param subIndex
     *            index of unit
     * @param contextMenu
     *            context menu
     * @param isRWBUnitRemoppable
     *            whether the remove-from-report item may also be offered
     */
    @Deprecated
    public static void generateRemoveClientSideContextMenu(ViewBean viewbean, int index, int subIndex,
                                                             ContextMenu contextMenu, boolean isRWBUnitRemoppable) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "generateRemoveClientSideContextMenu", new Object[]{viewbean, String.valueOf(index),
                            String.valueOf(subIndex), contextMenu});
        }

        String title = "";
        boolean isRWB = viewbean.getParent() instanceof RWBean;
        if (viewbean.isFeatureAvailable("web-remove-from-grid") || isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2214);
            ContextMenuItem item = new ContextMenuItem(title);
            // The client-side item carries no server link; the menu's bone handles the removal
            // itself, with 'x' selecting removal from the grid and 'xx' removal from the report.
            item.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('x');");
            item.setImageType(2);
            contextMenu.addItem(item);
        } else {
            // When the grid-removal item is not offered, the remove-from-report item is forced on
            // regardless of the caller's flag, so a standalone view always gets some removal entry
            // if the report features allow it.
            isRWBUnitRemoppable = true;
        }

        boolean removeUnitContextMenuEnabled = viewbean.isFeatureAvailable("modify-report-list")
                && viewbean.isFeatureAvailable("web-remove-from-report");
        // Inside a document the report-level removal is never offered; only the 'x' item above
        // applies there.
        if (isRWBUnitRemoppable && removeUnitContextMenuEnabled && !isRWB) {
            title = ReportTransformHelper.getDescriptor(viewbean, 2216);
            ContextMenuItem item1 = new ContextMenuItem(title);
            item1.setJSCode("var bone = ralrerix.findBone("
                    + "ralrerix.activeCXMenu);"
                    + " bone.processContextMenus('xx');");
            item1.setImageType(2);
            contextMenu.addItem(item1);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "generateRemoveClientSideContextMenu");
        }
    }

    /**
     *  Gets the corresponding WebObjectInfo for the specified WebTemplateUnit.
     *
     * @param unit the WebTemplateUnit
     *
     * @return  the corresponding WebObjectInfo,  null if the unit type
     *                                                      is not supported.
     */
    @Deprecated
    public static WebObjectInfo getWebObjectInfo(WebTemplateUnit unit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "getWebObjectInfo", unit);
        }

        WebObjectInfo objInfo = null;
        // Unit type 3 and unknown types yield null, so callers must handle a null result.
        switch (unit.getUnitType()) {
        case 1:
            objInfo = ((WebTemplateAttribute) unit.getTarget())
                    .getAttributeInfo();
            break;
        case 2:
            objInfo = ((WebTemplateDimension) unit.getTarget())
                    .getDimensionInfo();
            break;
        case 3:
            objInfo = null;
            break;
        case 4:
            objInfo = ((WebTemplateCustomGroup) unit.getTarget())
                    .getCustomGroupInfo();
            break;
        case 5:
            objInfo = ((WebTemplateConsolidation) unit.getTarget())
                    .getConsolidationInfo();
            break;
        default:
            break;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "getWebObjectInfo");
        }

        return objInfo;
    }

    /**
     * Generates the 'Filter on' context menu and adds it to the parent context
     * menu.
     *
     * @param viewbean
     *            ViewBean for which the context menu is requested
     * @param info
     *            WebObjectInfo for the object we want to filter on
     * @param label
     *            String used as the label in the context menu
     * @param item
     *            ContextMenu to add to
     * @param submit
     *            Whether call to current page should include submit JavaScript
     *            code
     */
    @Deprecated
    public static void generateFilterOnContextMenu(ViewBean viewbean,
                                                   WebObjectInfo info, String label, ContextMenu item,
                                                   EventManager eventManager, boolean submit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .entering(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateFilterOnContextMenu",
                            new Object[] { viewbean, info, label, item,
                                    eventManager, String.valueOf(submit) });
        }

            // Only attributes and metrics can be filtered on; other object kinds produce no menu
            // item.
            if (viewbean.isFeatureAvailable("use-view-filter-editor")
                    && (info instanceof WebAttribute || info instanceof WebMetric)) {
                WebEvent we = viewbean
                        .getWebEvent(6004);
                if (we != null && item != null) {
                    // construct the label having all the infos
                    if (label == null || label.length() == 0)
                        label = info.getDisplayName();

                    // The label is packed as "id~type~subtype~name" for the filter editor; an
                    // empty label falls back to the object's display name first.
                    label = info.getID() + "~"
                            + info.getType() + "~"
                            + info.getSubType() + "~"
                            + label;

                    we.setArgumentValue(6006, label);

                    StringBuffer param = new StringBuffer();
                    param.append("'").append(eventManager.getEventLink(we))
                            .append("',");
                    param.append(submit ? "1" : "0");

                    item.addItem(ReportTransformHelper.getDescriptor(viewbean,
                            3392) + "...",
                            "submitCM", param
                                    .toString());
                }
            }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .exiting(
                            "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                            "generateFilterOnContextMenu");
        }
    }

    /**
     * Generate the shortcut metrics context menu and add it to the parent
     * context menu
     *
     * @param viewbean
     *            ViewBean
     * @param argValues
     *            String
     * @param item
     *            ContextMenu
     * @param cmManager
     *            ContextMenuManager
     * @param eventManager
     *            EventManager
     * @param submit
     *            boolean
     */
    @Deprecated
    public static void generateShortcutMetricsContextMenu(ViewBean viewbean,
            String argValues, ContextMenu item, ContextMenuManager cmManager,
            EventManager eventManager, boolean submit) {
        WebTemplate template = null;
        // If the template cannot be fetched, the warning is logged and no shortcut menu is added.
        try {
            template = viewbean.getViewInstance().getTemplate();
        } catch (MSTRCheckedException e) {
            Log.logger.logp(Level.WARNING,
                            ViewBeanTransformHelper.class.getName(),
                            "generateShortcutMetricsContextMenu", "EXCEPTION",
                            e);
        }
        if (template != null) {

            ContextMenu shortcutItem = cmManager.getMenu();

            // The submenus are added in a fixed order: percent-to-total, transformation, then
            // rank; the shortcut menu is attached to the parent only after they are all filled.
            ViewBeanTransformHelper.addPercentToTotalMenu(viewbean, argValues,
                    cmManager, eventManager, submit, template, shortcutItem);

            ViewBeanTransformHelper.addTransformationMenu(viewbean, argValues,
                    cmManager, eventManager, submit, template, shortcutItem);

            ViewBeanTransformHelper.addRankMenu(viewbean, argValues, cmManager,
                    eventManager, submit, template, shortcutItem);

            item.addItem(ReportTransformHelper.getDescriptor(viewbean,
                    3322), shortcutItem);
        }
    }

    /**
     * Generates the single pivot link.
     * @param viewbean
     *            ViewBean
     * @param argValues
     *            String
     * @param axis
     *            String
     * @param unitIndexesString
     *            String
     * @param targetAxis
     *            String
     * @param isRWBPivotable
     *            boolean
     * @param target
     *            link target, if any
     * @param submit
     *            boolean
     * @param eventManager
     *            EventManager
     * @return The link as a String
     */
    @Deprecated
    public static String getSinglePivotLink(ViewBean viewbean, String argValues, String axis,
                                            String unitIndexesString, String targetAxis, boolean isRWBPivotable,
                                            String target, boolean submit, EventManager eventManager) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotLink",
                    new Object[]{viewbean, argValues, axis, unitIndexesString, targetAxis,
                            String.valueOf(isRWBPivotable), target,
                            String.valueOf(submit), eventManager});
        }

        String pivotLink = "";

        WebEvent singlePivotEvent = ViewBeanTransformHelper
                .getSinglePivotEvent(viewbean, argValues, axis,
                        unitIndexesString, targetAxis, isRWBPivotable);

        pivotLink = ViewBeanTransformHelper.getEventLink(singlePivotEvent,
                target, submit, eventManager);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotLink", pivotLink);
        }

        return pivotLink;
    }

    /**
     *  Returns the WebEvent single pivot event with arguments values set.
     *
     * @param viewbean ViewBean
     * @param argValues String
     * @param axis String
     * @param unitIndexesString String
     * @param targetAxis String
     * @param isRWBPivotable boolean
     *
     * @return  the WebEvent with argument values set
     *
     */
    @Deprecated
    public static WebEvent getSinglePivotEvent(ViewBean viewbean,
            String argValues, String axis, String unitIndexesString,
            String targetAxis, boolean isRWBPivotable) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(
                    "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotEvent",
                    new Object[] { viewbean, argValues, axis, unitIndexesString,
                            targetAxis, String.valueOf(isRWBPivotable) });
        }

        WebEvent singlePivotEvent = null;

        singlePivotEvent = viewbean
                .getWebEvent(4096002);

        // When the view bean has no pivot event, null is returned and no arguments are set.
        if (singlePivotEvent != null) {
            singlePivotEvent
                    .setArgumentValue(
                            4006,
                            argValues);
            singlePivotEvent
                    .setArgumentValue(
                            4007,
                            axis);
            singlePivotEvent
                    .setArgumentValue(
                            4008,
                            unitIndexesString);
            singlePivotEvent
                    .setArgumentValue(
                            4009,
                            targetAxis);
            // The flag is sent as the text "true" or "false".
            singlePivotEvent
                    .setArgumentValue(
                            4110,
                            (isRWBPivotable ? Boolean.TRUE : Boolean.FALSE)
                                    .toString());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(
                    "com.ralrerix.web.app.transforms.ViewBeanTransformHelper",
                    "getSinglePivotEvent", singlePivotEvent);
        }
        return singlePivotEvent;
    }

    /**
     * Creates the formatting Context Menu and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow one-based int index of target row
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateFormattingContextMenu(ViewBean viewBean, int targetRow, String contextString, boolean submit,
				                       ContextMenu contextMenu, EventManager eventManager) {
    	if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu",
                            new Object[]{viewBean, String.valueOf(targetRow), contextString, String.valueOf(submit), contextMenu, eventManager});
    	}

      // This overload takes a one-based row and converts it to zero-based, with -1 meaning no
      // particular column; row 3 becomes target "2,-1".
      generateFormattingContextMenu(viewBean, targetRow - 1, -1 , contextString,
                                    submit, contextMenu, eventManager);
      if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu");
      }
    }

    /**
     * Creates the formatting Context Menu and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow zero-based int index of target row
     * @param targetColumn zero-based int index of target column
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     */
    @Deprecated
    public static void generateFormattingContextMenu(ViewBean viewBean, int targetRow, int targetColumn, String contextString, boolean submit,
				                       ContextMenu contextMenu, EventManager eventManager) {
    	if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu",
                new Object[]{viewBean, String.valueOf(targetRow), String.valueOf(targetColumn), contextString, String.valueOf(submit), contextMenu, eventManager});}
    	  WebEvent event = viewBean.getWebEvent(5010);
      // The target event is looked up from the root bean rather than from this view bean, unlike
      // the document variant below.
      WebEvent targetEvent = viewBean.getRoot().getWebEvent(72001, true);

      ParameterBuilder paramBuilder = ViewBeanTransformHelper.newURIParameterBuilder(viewBean);
      if (paramBuilder != null) {

        //add the target info
        if (targetEvent != null) {
          // The target argument is "row,column" in zero-based form, for example "4,1" for the
          // fifth row and second column.
          targetEvent.setArgumentValue(72001, String.valueOf(targetRow) + "," + String.valueOf(targetColumn));
          paramBuilder.addEventInfo(targetEvent, 352, 0);
          // The marker parameter is added only once the builder already holds parameters, so an
          // empty builder stays empty and yields no link.
          if (!paramBuilder.isEmpty()) {
            paramBuilder.addParameter(String.valueOf(72001), "true");
          }
        }

        if (event != null) {
          boolean isEnabled = viewBean.isFeatureAvailable("enable-grid-format-editor")
                              && viewBean.isFeatureAvailable("show-grid-format-editor");

          if (isEnabled) {
            //add the grid editor info
            event.setArgumentValue(5018, "gridEditor");
            event.setArgumentValue(5017, "true");
            // The event detail level depends on the output format: 368 for format 2, 880
            // otherwise.
            paramBuilder.addEventInfo(event, viewBean.getOutputFormat() == 2 ? 368 : 880, 0);
            // The marker parameter is added only when the builder already holds event parameters,
            // so an empty builder never carries a lone marker.
            if (!paramBuilder.isEmpty()) {
              paramBuilder.addParameter(String.valueOf(5010), "true");
            }

            // The context string is appended verbatim as a fragment, so it must already be in URL
            // parameter form.
            paramBuilder.addFragment(contextString);
            String menuLink = paramBuilder.toString();
            if (menuLink != null && menuLink.length() > 0) {
              // Only the format editor entry is added; when either grid format editor feature is
              // off, no menu item is created at all.
              String cmTitle = ReportTransformHelper.getDescriptor(viewBean, 2215) ;
              StringBuffer jsParamString = new StringBuffer();
              jsParamString.append("'");
              jsParamString.append(menuLink);
              jsParamString.append("',");
              jsParamString.append(submit ? "1" : "0");
              //create context menu item
              contextMenu.addItem(cmTitle, "submitCM", jsParamString.toString());
            }
          }
        }
      }
      if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenu");
      }
    }

    /**
     * Creates the formatting Context Menu for RWB and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow one-based int index of target row
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     * @param containerBoneName the RWBContainer Bone Name
     */
    @Deprecated
    public static void generateFormattingContextMenuForRWB(ViewBean viewBean, int targetRow, String contextString, boolean submit,
                                                             ContextMenu contextMenu, EventManager eventManager, String containerBoneName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB",
                                new Object[]{viewBean, String.valueOf(targetRow), contextString, String.valueOf(submit),
                                             contextMenu, eventManager, containerBoneName});
        }

        // This overload takes a one-based row and converts it to zero-based, with -1 meaning no
        // particular column; row 3 becomes target "2,-1".
        generateFormattingContextMenuForRWB(viewBean, targetRow - 1, -1 , contextString, submit, contextMenu,
                                            eventManager, containerBoneName);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB");
        }
    }

    /**
     * Creates the formatting Context Menu for RWB and adds it to the parent menu.
     *
     * @param viewBean ViewBean for which the context menu is requested
     * @param targetRow zero-based int index of target row
     * @param targetColumn zero-based int index of target column
     * @param contextString the argument values to pass to the formatting editor
     * @param submit Whether call to current page should include submit JavaScript code
     * @param contextMenu  context menu
     * @param eventManager EventManager to handle all of the link creation
     * @param containerBoneName the RWBContainer Bone Name
     */
    @Deprecated
    public static void generateFormattingContextMenuForRWB(ViewBean viewBean, int targetRow, int targetColumn, String contextString, boolean submit,
                                                             ContextMenu contextMenu, EventManager eventManager, String containerBoneName) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper",  "generateFormattingContextMenuForRWB",
                                new Object[]{viewBean, String.valueOf(targetRow), String.valueOf(targetColumn), contextString,
                                             String.valueOf(submit), contextMenu, eventManager, containerBoneName});
        }

        // Both events are requested from the view bean itself, passing true as the second argument
        // in each lookup.
        WebEvent event = viewBean.getWebEvent(5010, true);
        WebEvent targetEvent = viewBean.getWebEvent(72001, true);

        ParameterBuilder paramBuilder = ViewBeanTransformHelper.newURIParameterBuilder(viewBean);

        //add the target info

        if (targetEvent != null && paramBuilder != null) {
          // The target argument is "row,column" in zero-based form, for example "4,1" for the
          // fifth row and second column.
          targetEvent.setArgumentValue(72001, String.valueOf(targetRow) + "," + String.valueOf(targetColumn));
          paramBuilder.addEventInfo(targetEvent, 352, 0);
          if (!paramBuilder.isEmpty()) {
            paramBuilder.addParameter(String.valueOf(72001), "true");
          }
        }

        if (event != null && paramBuilder != null) {
          boolean isEnabled = viewBean.isFeatureAvailable("enable-grid-format-editor")
                              && viewBean.isFeatureAvailable("show-grid-format-editor");

          if (isEnabled) {
            //add the format editor info
            event.setArgumentValue(5018, "ftMgr");
            // The event detail level depends on the output format: 368 for format 2, 880
            // otherwise.
            paramBuilder.addEventInfo(event, viewBean.getOutputFormat() == 2 ? 368 : 880, 0);
            // The marker parameter is added only when the builder already holds event parameters,
            // so an empty builder never carries a lone marker.
            if (!paramBuilder.isEmpty()) {
                paramBuilder.addParameter(String.valueOf(5010), "true");
            }
            // The context string gets the selected types and the active view name appended, so it
            // must already be in URL parameter form and must not end with a separator.
            paramBuilder.addFragment(contextString + "&selectedTypes=obj.52&activeViewID=" + viewBean.getName());
            String menuLink = paramBuilder.toString();
            if (menuLink != null
                && menuLink.length() > 0) {
                  String cmTitle = ReportTransformHelper.getDescriptor(viewBean, 2215) ;
                  StringBuffer jsParamString = new StringBuffer();
                  jsParamString.append("'");
                  jsParamString.append(menuLink);
                  jsParamString.append("',");
                  jsParamString.append(submit ? "1" : "0");
                  //create context menu item
                  contextMenu.addItem(cmTitle, "submitCM", jsParamString.toString())
                      .showItem("ralrerix.bone('" + containerBoneName + "').commands.queryEnabled('onegrid');");
            }
          }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateFormattingContextMenuForRWB");
        }
    }


}

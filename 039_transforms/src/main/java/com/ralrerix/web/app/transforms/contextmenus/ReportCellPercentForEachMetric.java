/*
 * Builds the submenu of percent-to-total metric insertions for a report grid cell, with one item
 * per attribute on the view's template. getComposedContextMenuBuilder picks the builder: header
 * cells get HeaderInsertMetricContextMenuBuilder, and any other cell gets an invalid builder. The
 * header builder's internalPopulate runs generatePercentToTotalOptions. That method reads the
 * template's attributes, asks the header cell for one event per attribute, and adds an item whose
 * script submits that event's link. isActionEnabled requires that the cell allows shortcut metrics
 * and that the chosen builder reports itself valid.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridTransformImpl;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;

import java.util.Enumeration;

public class ReportCellPercentForEachMetric extends AbstractReportCellComposedContextMenuItemBuilder {

    public ReportCellPercentForEachMetric(Shortcut shortcut) {
        super(shortcut);
    }
    
    /**
     * Each call makes a new builder, so the iframe flag has to be copied onto it before the
     * submenu is generated; getJSCode reads that flag when it writes each item's script.
     */
    public ContextMenu generateSubMenu(TransformContext context) {
        ComposedContextMenuBuilder cmBuilder = getComposedContextMenuBuilder(context);
        cmBuilder.setIframeEnabled(isIframeEnabled(context));
        return cmBuilder.generateSubMenu();
    }    
    
    /**
     * Every call creates a new builder, so isActionEnabled and generateSubMenu never share one.
     * The context must be a ReportGridDisplayCell.Context or the casts throw ClassCastException.
     * The final cast holds because both builder classes implement InsertMetricContextMenuBuilder.
     */
    protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext context) {
        InsertMetricContextMenuBuilder builder = null;
        AbstractComposedContextMenuBuilder aCMBuilder = null;
        ReportGridDisplayCell cell = (ReportGridDisplayCell) getCell(context);
        if (cell instanceof ReportGridCellHeader) {
            aCMBuilder  = new HeaderInsertMetricContextMenuBuilder((ReportGridDisplayCell.Context) context);
        } else {
            aCMBuilder  = new InvalidInsertMetricContextMenuBuilder((ReportGridDisplayCell.Context) context);
        }
        builder = (InsertMetricContextMenuBuilder) aCMBuilder;
        return builder;
    }
    
    protected boolean isActionEnabled(TransformContext context) {
        // The && short-circuits, so no builder is created when the cell cannot take a shortcut
        // metric; for a header cell the builder's isValid repeats that same check.
        return ((ReportGridDisplayCell.Context)context).getDisplayCell().canInsertShortcutMetric() && getComposedContextMenuBuilder(context).isValid();
    }
    
    /**
     * Marker type that lets the header and invalid builders be returned as one type; it adds no
     * methods.
     */
    protected interface InsertMetricContextMenuBuilder extends ComposedContextMenuBuilder {
        
    }
    
    protected abstract static class AbstractInsertMetricContextMenuBuilder extends AbstractComposedContextMenuBuilder implements InsertMetricContextMenuBuilder {
        
        @SuppressWarnings("unused")
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellPercentForEachMetric$AbstractInsertMetricContextMenuBuilder";
        
        public AbstractInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }
        
        /**
         * Valid exactly when the context's display cell allows inserting a shortcut metric.
         */
        public boolean isValid() {
            return ((ReportGridDisplayCell.Context) getContext()).getDisplayCell().canInsertShortcutMetric();
        }
        
        /**
         * Produces a call such as submitCM('<event link>',1) when the iframe flag is set, or the
         * same with 0 otherwise; the transform must be a ReportGridTransformImpl, since the link
         * comes from its event manager.
         */
        protected String getJSCode (WebEvent event) {
            StringBuffer sb = new StringBuffer("submitCM(");
            sb.append("'");
            sb.append(((ReportGridTransformImpl) getContext().getTransform()).getEventManager().getEventLink(event));
            sb.append("'");
            sb.append(",").append(isIframeEnabled() ? "1" : "0");
            sb.append(")");
            return sb.toString();
        }
        
        /**
         * Logs a warning and returns null when the view instance throws MSTRCheckedException, so
         * callers must check for null; generatePercentToTotalOptions then adds no items.
         */
        protected WebTemplate getWebTemplate() {
            WebTemplate webTemplate = null;
            try {
                webTemplate = ((ViewBean) getContext().getWebComponent()).getViewInstance().getTemplate();
            } catch (MSTRCheckedException e) {
                Log.logger.logp(com.ralrerix.utils.log.Level.WARNING,
                                CLASS_NAME,
                                "getWebTemplate",
                                "EXCEPTION",
                                e);
            }
            return webTemplate;
        }
        
        protected abstract void generatePercentToTotalOptions();
        
        /**
         * Population hook; every item comes from generatePercentToTotalOptions.
         */
        protected void internalPopulate() {
            generatePercentToTotalOptions();
        }
    }
    
    private static class HeaderInsertMetricContextMenuBuilder extends AbstractInsertMetricContextMenuBuilder {
        
        @SuppressWarnings("unused")
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellPercentForEachMetric$HeaderInsertMetricContextMenuBuilder";
        
        public HeaderInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }
        
        protected ReportGridCellHeader getDisplayCell() {
            return (ReportGridCellHeader) ((ReportGridDisplayCell.Context) getContext()).getDisplayCell();
        }
        
        /**
         * A null event adds nothing, so an attribute the cell gives no event for leaves no item
         * behind.
         */
        private void addItemToSubMenu(ContextMenu subMenu, String strName, WebEvent evtPercentToTotal) {
            if (evtPercentToTotal != null) {
                ContextMenuItem contextMenuItem = new ContextMenuItem(strName);
                String jsCode = getJSCode(evtPercentToTotal);
                contextMenuItem.setJSCode(jsCode);
                subMenu.addItem(contextMenuItem);
            }
        }
        
        
        /**
         * Walks the template attributes in list order, adding items to the builder's submenu; a
         * missing template or a null or empty list leaves the submenu without items.
         */
        protected void generatePercentToTotalOptions() {
            ContextMenu subMenu = getSubMenu();
            WebTemplate template = getWebTemplate();
            WebTemplateAttribute templateAttribute = null;
            if (template != null) {
                SimpleList attributesList = template.getTemplateAttributes();
                if (attributesList != null && attributesList.size() > 0) {
                    for (Enumeration attrEnum = attributesList.elements(); attrEnum.hasMoreElements();) {
                        try {
                            // A ClassCastException from an element is logged and does not stop the
                            // loop.
                            templateAttribute = (WebTemplateAttribute) attrEnum.nextElement();
                        } catch (ClassCastException e) {
                            Log.logger.logp(com.ralrerix.utils.log.Level.WARNING,
                                            CLASS_NAME,
                                            "generatePercentToTotalOptions",
                                            "EXCEPTION",
                                            e);
                        }
                        if (templateAttribute != null) {
                            // The first argument is 0 for every item; the attribute's ID picks the
                            // attribute and its name becomes the item label.
                            WebEvent event = getDisplayCell().getInsertMetricPercentToTotalEvent(0, templateAttribute.getAttributeInfo().getID());
                            addItemToSubMenu(subMenu, templateAttribute.getAttributeInfo().getName(), event);
                        }
                    }
                }
            }
        }   
        
    }
    
    /**
     * Builder used for non-header cells; its behaviour comes entirely from
     * InvalidComposedContextMenuBuilder.
     */
    protected static class InvalidInsertMetricContextMenuBuilder extends InvalidComposedContextMenuBuilder implements InsertMetricContextMenuBuilder {
        public InvalidInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }
    }
}

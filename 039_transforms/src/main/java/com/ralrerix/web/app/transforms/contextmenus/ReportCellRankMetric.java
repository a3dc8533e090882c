/*
 * Builds the rank metric submenu for a report grid cell. For a header cell,
 * HeaderInsertMetricContextMenuBuilder adds nested submenus of ascending and descending rank
 * items. The first sits under a fixed label with no target attribute, and then one follows per
 * attribute on the view's template, labeled with that attribute's name. Every item's script
 * submits the cell's rank event link. Other cells get an invalid builder. The item needs a cell
 * that allows shortcut metrics, a valid builder, the superclass's availability check and a
 * pass-through mode other than 1.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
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

public class ReportCellRankMetric extends AbstractReportCellComposedContextMenuItemBuilder {

    public ReportCellRankMetric(Shortcut shortcut) {
        super(shortcut);
    }
    
    /**
     * The iframe flag is copied onto the freshly made builder before generation, so getJSCode can
     * add it to every item's script.
     */
    public ContextMenu generateSubMenu(TransformContext context) {
        ComposedContextMenuBuilder cmBuilder = getComposedContextMenuBuilder(context);
        cmBuilder.setIframeEnabled(isIframeEnabled(context));
        return cmBuilder.generateSubMenu();
    }
    
    /**
     * Creates a new builder on every call; header cells get the populating builder and all others
     * get the invalid one. The context must be a ReportGridDisplayCell.Context or the casts throw.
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

    @Override
    protected boolean isActionEnabled(TransformContext context) {
        // Short-circuits, so no builder is created when the cell cannot take a shortcut metric.
        return ((ReportGridDisplayCell.Context)context).getDisplayCell().canInsertShortcutMetric() && getComposedContextMenuBuilder(context).isValid();
    }

    @Override
    public boolean isItemAvailable(TransformContext context) {
        // The pass-through mode is read only when the superclass already reports the item
        // available; mode 1 then hides it.
        boolean result = super.isItemAvailable(context);
        if (result) {
            result = getPassThroughMode(context) != 1;
        }
        return result;
    }
    
    /**
     * Marker type shared by the header and invalid builders.
     */
    protected interface InsertMetricContextMenuBuilder extends ComposedContextMenuBuilder {
        
    }
    
    protected abstract static class AbstractInsertMetricContextMenuBuilder extends AbstractComposedContextMenuBuilder implements InsertMetricContextMenuBuilder {
        
        @SuppressWarnings("unused")
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellRankMetric$AbstractInsertMetricContextMenuBuilder";
        
        public AbstractInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }
        
        public boolean isValid() {
            return ((ReportGridDisplayCell.Context) getContext()).getDisplayCell().canInsertShortcutMetric();
        }
        
        /**
         * Produces submitCM('<event link>',1) when the iframe flag is set and submitCM('<event
         * link>',0) otherwise; the link comes from the event manager of the transform, which must
         * be a ReportGridTransformImpl.
         */
        protected String getJSCode (WebEvent evtRanking) {
            StringBuilder codeGerator = new StringBuilder("submitCM(");
            codeGerator.append("'");
            codeGerator.append(((ReportGridTransformImpl) getContext().getTransform()).getEventManager().getEventLink(evtRanking));
            codeGerator.append("'");
            codeGerator.append(",").append(isIframeEnabled() ? "1" : "0");
            codeGerator.append(")");
            return codeGerator.toString();
        }
        
        /**
         * Logs a warning and returns null if the view instance throws MSTRCheckedException;
         * generateRankOptions then adds only the entry that has no target attribute.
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
        
        protected abstract void generateRankOptions();
        
        protected void internalPopulate() {
            generateRankOptions();
        }        
    }
    
    private static class HeaderInsertMetricContextMenuBuilder extends AbstractInsertMetricContextMenuBuilder {
        
        @SuppressWarnings("unused")
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellRankMetric$HeaderInsertMetricContextMenuBuilder";
        
        public HeaderInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }
        
        protected ReportGridCellHeader getDisplayCell() {
            return (ReportGridCellHeader) ((ReportGridDisplayCell.Context) getContext()).getDisplayCell();
        }
        
        /**
         * Skips null events, so a rank direction the cell gives no event for adds no item.
         */
        private void addItemToSubMenu(ContextMenu subMenu, String ctxLabel, WebEvent evtRanking) {
            if (evtRanking != null) {
                ContextMenuItem contextMenuItem = new ContextMenuItem(ctxLabel);
                String jsCode = getJSCode(evtRanking);
                contextMenuItem.setJSCode(jsCode);
                subMenu.addItem(contextMenuItem);
            }
        }
        
        /**
         * Fills the menu obtained from the context's menu manager with the ascending (direction 1)
         * and descending (direction 0) items for targetObjectId, then attaches it to subMenu under
         * strSubLabel. The nested menu is attached even when both events are null, in which case
         * it stays empty.
         */
        private void addSortRankOptions(ContextMenu subMenu, String strSubLabel, String targetObjectId) {
            ContextMenu cxmSubMenu = getContext().getContextMenuManager().getMenu();
            WebEvent evtAscendingRank = getDisplayCell().getInsertMetricRankEvent(targetObjectId, 1);
            addItemToSubMenu(cxmSubMenu, getDescriptor(1885), evtAscendingRank);
            WebEvent evtDescendingRank = getDisplayCell().getInsertMetricRankEvent(targetObjectId, 0);
            addItemToSubMenu(cxmSubMenu, getDescriptor(1886), evtDescendingRank);
            subMenu.addItem(strSubLabel, cxmSubMenu);
        }
        
        protected void generateRankOptions() {
            
            ContextMenu subMenu = getSubMenu();
            
            // This entry comes first, before any attribute entries, and passes no attribute ID as
            // its target.
            addSortRankOptions(subMenu, getDescriptor(3933), "");

            
             WebTemplate webTemplate = getWebTemplate();
            if (webTemplate != null) {
                SimpleList attributesList = webTemplate.getTemplateAttributes();
                WebTemplateAttribute templateAttribute = null;
                if (attributesList != null && attributesList.size() > 0) {
                    // Each attribute on the template adds one more nested submenu, in list order;
                    // a ClassCastException on an element is logged and the loop continues.
                    for (Enumeration attrEnum = attributesList.elements(); attrEnum.hasMoreElements();) {
                        try {
                            templateAttribute = (WebTemplateAttribute) attrEnum.nextElement();
                        } catch (ClassCastException e) {
                            Log.logger.logp(com.ralrerix.utils.log.Level.WARNING,
                                            CLASS_NAME,
                                            "generateRankOptions",
                                            "EXCEPTION",
                                            e);
                        }
                        if (templateAttribute != null) {
                            // The label is descriptor 3331 with "##" replaced by the attribute
                            // name; for example, a text of "By ##" and an attribute named Region
                            // would give "By Region". The attribute's ID is the rank target.
                            addSortRankOptions(subMenu, StringUtils.replaceString(getDescriptor(3331), "##", templateAttribute.getAttributeInfo().getName()), templateAttribute.getAttributeInfo().getID());                     
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builder for non-header cells; its behaviour comes from InvalidComposedContextMenuBuilder.
     */
    protected static class InvalidInsertMetricContextMenuBuilder extends InvalidComposedContextMenuBuilder implements InsertMetricContextMenuBuilder {
        public InvalidInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }
    }
}

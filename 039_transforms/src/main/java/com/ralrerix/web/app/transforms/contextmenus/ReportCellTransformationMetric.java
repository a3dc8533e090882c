/*
 * Builds the context submenu that lets a report grid metric header insert, insert-all or delete
 * transformation metrics, grouped by transformation role. isItemAvailable hides the item for
 * document beans and when the is-view-report feature is available. isActionEnabled enables it only
 * when the cell allows shortcut metrics and the chosen builder is valid.
 * getComposedContextMenuBuilder picks a header builder or an invalid builder on each call, and
 * generateSubMenu passes the iframe flag to that builder before generating. The header builder
 * reads the roles from the session's object source and adds one nested menu per role, whose items
 * submit their events through submitCM.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.AbstractReportDataTransform;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridTransformImpl;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.objects.WebTemplate;

import java.util.Enumeration;

/**
 * 
 * Context submenu for 'Transformation' metrics
 *
 */

public class ReportCellTransformationMetric extends AbstractReportCellComposedContextMenuItemBuilder {

    // The name of the current class for logger
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellTransformationMetric";
    
    /**
     * Create the instance of the report cell transformation metric item.
     * @param shortcut
     */
    public ReportCellTransformationMetric(Shortcut shortcut) {
        super(shortcut);
    }

    /**
     * Starts from the inherited availability and then narrows it; for example, a report data
     * transform whose bean is a document bean yields false even when the base returns true.
     */
    public boolean isItemAvailable(TransformContext context) {
        boolean isRGReportService = super.isItemAvailable(context);
        
        // Transforms of other types skip the document-bean check and keep the inherited result.
        if (context.getTransform() instanceof AbstractReportDataTransform) {
            isRGReportService &= !((AbstractReportDataTransform)context.getTransform()).isRWBean();
        }
        
        // The non-short-circuit & means isFeatureAvailable is called even when availability is
        // already false.
        return isRGReportService & !isFeatureAvailable(context, "is-view-report");
    }
    
    public ContextMenu generateSubMenu(TransformContext context) {
        ComposedContextMenuBuilder menuBuilder = getComposedContextMenuBuilder(context);
        // The flag is set before generation so the submitCM strings built while the menu is
        // populated can read it.
        menuBuilder.setIframeEnabled(isIframeEnabled(context));
        return menuBuilder.generateSubMenu();
    }
    
    /**
     * Returns a new builder on each call, so isActionEnabled and generateSubMenu each work with
     * their own instance; the cast requires the context to be a ReportGridDisplayCell.Context.
     */
    protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext context) {
        InsertMetricContextMenuBuilder menuBuilder = null;
        
        if (getCell(context) instanceof ReportGridCellHeader) {
            menuBuilder = new HeaderInsertMetricContextMenuBuilder((ReportGridDisplayCell.Context)context);
        } else {
            menuBuilder = new InvalidInsertMetricContextMenuBuilder((ReportGridDisplayCell.Context)context);
        }
        return menuBuilder;
    }
    
    protected boolean isActionEnabled(TransformContext context) {
        // The && skips building the composed builder when the cell does not allow shortcut
        // metrics.
        return ((ReportGridDisplayCell.Context) context).getDisplayCell().canInsertShortcutMetric() &&
                getComposedContextMenuBuilder(context).isValid(); 
    }
    
    protected interface InsertMetricContextMenuBuilder extends ComposedContextMenuBuilder {
    }
    
    /**
     * Used for every cell that is not a header, so such cells get the invalid builder's behaviour.
     */
    protected static class InvalidInsertMetricContextMenuBuilder extends InvalidComposedContextMenuBuilder implements InsertMetricContextMenuBuilder {
        public InvalidInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }
    }
    
    /**
     * Shared base for insert-metric builders: it supplies validity, the JavaScript for an event
     * and the template lookup, and leaves the option list to subclasses.
     */
    protected abstract static class AbstractInsertMetricContextMenuBuilder extends AbstractComposedContextMenuBuilder
        implements InsertMetricContextMenuBuilder {
        
        // The name of the current class for logger
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellTransformationMetric$AbstractInsertMetricContextMenuBuilder";
        
        public AbstractInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }

        public boolean isValid() {
            // Repeats the cell check from isActionEnabled, so a cell without shortcut metric
            // support gives a builder that reports itself invalid.
            return ((ReportGridDisplayCell.Context) getContext()).getDisplayCell().canInsertShortcutMetric();
        }
        
        /**
         * Produces submitCM('<event link>',1) when iframes are enabled and submitCM('<event
         * link>',0) otherwise; the transform must be a ReportGridTransformImpl or the cast throws.
         */
        protected String getJSCode(WebEvent insertEvent) {

            StringBuilder builder = new StringBuilder();

            builder.append("submitCM(");
            builder.append("'");
            builder.append(((ReportGridTransformImpl) getContext().getTransform()).getEventManager().getEventLink(
                    insertEvent));
            builder.append("'");

            builder.append(",").append(isIframeEnabled() ? "1" : "0");
            builder.append(")");

            return builder.toString();
        }
        
        protected WebTemplate getWebTemplate() {

            WebTemplate webTemplate = null;

            // Returns null after logging when the view instance cannot supply its template, so
            // callers must check for null.
            try {
                webTemplate = (((ViewBean) getContext().getWebComponent()).getViewInstance()).getTemplate();
            } catch (MSTRCheckedException e) {
                // if it could not retrieve the web template, just log it
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getWebTemplate", "EXCEPTION", e);
            }

            return webTemplate;
        }

        protected abstract void generateTransformationOptions();
        protected void internalPopulate() {
            generateTransformationOptions();
        }
    }
    
    /**
     * Chosen only for ReportGridCellHeader cells, which is what makes the cast in getDisplayCell
     * hold.
     */
    private static class HeaderInsertMetricContextMenuBuilder extends AbstractInsertMetricContextMenuBuilder {

        // The name of the current class for logger
        private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellTransformationMetric$HeaderInsertMetricContextMenuBuilder";
        
        public HeaderInsertMetricContextMenuBuilder(ReportGridDisplayCell.Context context) {
            super(context);
        }

        protected ReportGridCellHeader getDisplayCell() {
            return (ReportGridCellHeader) ((ReportGridDisplayCell.Context)getContext()).getDisplayCell();
        }
        
        /*
         * Add item to sub menu if event is not null
         */
        private void addItemToSubMenu(ContextMenu subMenu, String label, WebEvent webEvent) {
            // A null event adds nothing, so a role can end up with fewer than three items.
            if (webEvent != null) {
                ContextMenuItem insertItem = new ContextMenuItem(label);
                insertItem.setJSCode(getJSCode(webEvent));
                subMenu.addItem(insertItem);
            }
        }
        
        /**
         * Reads the roles through the view bean's session factory; on WebObjectsException it logs
         * and returns null.
         */
        private WebFolder getTransformationRoles() {
            // get all transformation roles
            WebFolder roles = null;
            try {
                roles = ((ViewBean) getContext().getWebComponent()).getSessionInfo().getFactory().getObjectSource().getTransformationRoles();
            } catch (WebObjectsException e) {
                // if it could not find any roles, just log it
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTransformationRoles", "EXCEPTION", e);
            }
            return roles;
        }
        
        /*
         * Prepare menu items for every transformation role, and add them to sub menu
         */
        protected void generateTransformationOptions() {

            // get sub menu
            ContextMenu subMenu = getSubMenu();

            // get all transformation roles
            WebFolder roles = this.getTransformationRoles();
            
            // With no roles, the submenu is left as it was.
            if (roles != null) {
                // create a submenu for every role
                for (Enumeration transformRoles = roles.elements(); transformRoles.hasMoreElements();) {
                    // Each element is cast to WebObjectInfo, and its type decides how the role ID
                    // is found.
                    WebObjectInfo roleName = (WebObjectInfo) transformRoles.nextElement();
                    // Each role gets its own menu from the context menu manager to hold its items.
                    ContextMenu roleSubMenu = getContext().getContextMenuManager().getMenu();
                    String roleID = null;
                    // object type 18 is a shortcut
                    if (roleName.getType() == 18) {
                        // resolve the target of the shortcut
                        roleID = ((WebShortcut)roleName).getTarget().getID();
                    } else {
                        roleID = roleName.getID();                        
                    }
                    // create insert menu item            
                    WebEvent insertEvent = getDisplayCell().getInsertMetricTransformationEvent(roleID, 1);
                    // The same role ID feeds all three events; only the action argument 1, 2 or 3
                    // and the descriptor label differ.
                    addItemToSubMenu(roleSubMenu, getDescriptor(2120), insertEvent);
                
                    // create insert all menu item
                    WebEvent insertAllEvent = getDisplayCell().getInsertMetricTransformationEvent(roleID, 2);
                    addItemToSubMenu(roleSubMenu, getDescriptor(2132), insertAllEvent);
                    
                    // create delete menu item
                    WebEvent deleteEvent = getDisplayCell().getInsertMetricTransformationEvent(roleID, 3);
                    addItemToSubMenu(roleSubMenu, getDescriptor(3325), deleteEvent);
                    
                    // Roles whose events were all null are left out; the nested menu is labelled
                    // with the listed object's name, which for a shortcut is the shortcut's own
                    // name.
                    if (roleSubMenu.getMenuSize() > 0) {
                        subMenu.addItem(roleName.getName(), roleSubMenu);   
                    }                    
                }
            }                                   
        }
    }
}

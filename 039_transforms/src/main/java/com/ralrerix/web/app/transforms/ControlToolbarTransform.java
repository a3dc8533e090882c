package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.ControlToolbarBean;
import com.ralrerix.web.app.gui.Toolbar;
import com.ralrerix.web.app.utils.JsonGenerator;

/**
 * The transform is used to render the ControlToolbar. In addition to the
 * regular toolbar rendering it passes the lock state and the currently
 * selected control of the ControlToolbarBean to the toolbar component.
 *
 */
public class ControlToolbarTransform extends ToolbarTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ControlToolbarTransform";

    /**
     * Get a human-readable description of this transform.
     *
     * @return The human-readable description.
     */
    public String getDescription() {
        String description = "This transform is used to render a Control Toolbar Bean";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
                "Property value", description);
        }
        return description;
    }

    /**
     * Get the XML Bean type for which this transform is a subtype.
     *
     * @return The XML Bean type.
     */
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
        }
        Class type = ControlToolbarBean.class;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", type);
        }
        return type;
    }

    /**
     * Get the specialized toolbar component which renders differently based on
     * the locked status of a toolbar item and the currently selected control
     * etc.
     *
     * @return the specialized toolbar object used for rendering a lock
     */
    protected Toolbar getToolbarComponent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getToolbarComponent");
        }

        // Builds on the base toolbar and adds the lock state and selected control to its bone
        // properties.
        Toolbar tb = super.getToolbarComponent();
        JsonGenerator bp = tb.getBoneProps();

        ControlToolbarBean ctb = (ControlToolbarBean) this
            .getToolbarBean();
        int isLocked = ctb.getLock();
        String currentCtl = ctb.getControl();
        // -1 means the lock state is unset, so the property is left out.
        if (isLocked != -1) {
            bp.setProperty("isLocked", isLocked);
        }

        // Null and empty control names are both left out.
        if (currentCtl != null && currentCtl.length() > 0) {
            bp.setProperty("currentCtl", currentCtl);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getToolbarComponent", tb);
        }
        return tb;
    }
}

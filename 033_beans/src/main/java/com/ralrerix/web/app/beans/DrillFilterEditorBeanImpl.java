package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEventHandler;

class DrillFilterEditorBeanImpl extends AbstractViewBeanParserBean implements
        DrillFilterEditorBean {

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DrillFilterEditorBeanImpl";

    DrillFilterEditorBeanImpl() {
        super();
    }

    @Override
    public boolean isEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isEnabled");
        }

        boolean result = true;

        // The editor is disabled whenever the "check-graph-mode" feature is available.
        if (isFeatureAvailable("check-graph-mode")) {
            result = false;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(result));
        }

        return result;
    }

    /**
     * Custom implementation as the DrillFilterEditorBean is always rendered in
     * edit mode unlike other property editors.
     */
    public boolean isEditor() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor",
                    "Property value", Boolean.TRUE);
        }
        return true;
    }

    /**
     * Specifies the label for tree on the left pane for the Drill Filter option
     * 
     * @return String
     */
    @Deprecated
    public String getTitle() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getTitle");
        }

        String result = getDescriptor(2017);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getTitle", result);
        }

        return result;
    }

    /**
     * Returns the tooltip for the Drill Filter option on the left pane
     * 
     * @return String
     */
    @Deprecated
    public String getHelpToolTip() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getHelpToolTip");
        }

        String result = getDescriptor(3793);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getHelpToolTip", result);
        }

        return result;
    }

    /**
     * Checks if we need grid data XML string.
     * 
     * We always return true for this function, unlike other property editors
     * whose value depends on whether we're in edit mode.
     * 
     * @return boolean
     */
    public boolean isGridDataNecessary() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isGridDataNecessary",
                    "Property value", Boolean.TRUE);
        }
        return true;
    }

    /**
     * Renders the editor content into the given output.
     * 
     * @param output
     *            the markup output
     */
    @Deprecated
    public void renderEditorContent(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderEditorContent", output);
        }

        // The incremental fetch checkbox script is emitted before the descriptor markup.
        HTMLHelper.generateDynamicScript(output, getAppContext(),
                "IncrementalFetchCheckBoxes.js",
                "incrementalFetchCheckBoxesScript");

        output.append(getDescriptor(2393));

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderEditorContent");
        }
    }

    /**
     * Create and return a new default event handler for this DrillFilterEditor.
     */
    protected WebEventHandler newDefaultEventHandler() {
        return new DrillFilterEditorEventHandler();
    }
}

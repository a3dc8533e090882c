package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * Shortcut node (node type 17) whose target is an object of a grid unit; it carries the key of the
 * document node the grid unit belongs to.
 */
class WebShortcutNodeOnGridUnitImpl extends WebShortcutNodeImpl implements WebGridUnitShortcutNode {
    private String nodeKey;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebShortcutNodeOnGridUnitImpl";

    WebShortcutNodeOnGridUnitImpl(WebObjectsFactory factory, int id, int position,
                                  WebExpressionImpl owningExpression) {
        super(factory, id, 17, position, owningExpression);
    }

    void setNodeKey(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setNodeKey", "Property value", value);
        }
        setModified(true);
        nodeKey = value;
    }

    public String getNodeKey() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getNodeKey", "Property value", nodeKey);
        }
        return nodeKey;
    }

    /**
     * A plain grid unit shortcut has no attribute form.
     */
    public WebAttributeForm getFormInfo() {
        return null;
    }
}

/*
 * Shortcut list elements carry a ShortcutList configuration plus display settings: prefix and
 * suffix visibility, group CSS class and an id. The no-argument renderElement hands a fresh
 * MarkupOutput to the subclass's renderElement(MarkupOutput). getFeaturesRoot and isEnabled both
 * resolve a base bean path from the root of the component tree and fall back to the current
 * component when the path is missing or not found. isEnabled then tests the list's enable feature
 * on that component. setShortcutList must run before getFeaturesRoot, which dereferences config
 * without a check.
 */
package com.ralrerix.web.app.gui.shortcuts;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.WebAttribute;
import com.ralrerix.web.app.WebAttributeList;
import com.ralrerix.web.app.gui.AbstractGuiElement;
import com.ralrerix.web.app.gui.ShortcutListElement;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.Tag;

public abstract class AbstractShortcutList extends AbstractGuiElement implements ShortcutListElement {
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.shortcuts.AbstractShortcutList";

    /**
     * Set through setShortcutList; getId tolerates null, getFeaturesRoot does not.
     */
    ShortcutList config;

    private boolean _includeSubitems = true;

    private boolean _showPrefixElements = true;

    private boolean _showSuffixElements = true;

    /**
     * The group CSS class stays "groupg" until setGroupCss replaces it.
     */
    private String _groupCss = "groupg";

    /**
     * Explicit id; null lets getId fall back to the list's name.
     */
    private String _id = null;

    /**
     * Render this element to a new MarkupOutput. Calls renderElement(MarkupOutput)
     * @return
     * Markup representing this element.
     */
    public MarkupOutput renderElement() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderElement");
        }
        // A new empty output is built for each call, and the subclass appends the list markup to
        // it.
        MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
        this.renderElement(mo);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderElement", mo);
        }
        return mo;
    }

    /**
     * Returns the component named by the list's base bean, or the current component
     * if no base bean is set or it cannot be found.
     */
    protected WebComponent getFeaturesRoot() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFeaturesRoot");
        }

        WebComponent rootWebComponent = _webComponent;

        String baseBeanPath = config.getBaseBean();
        if (baseBeanPath != null && baseBeanPath.length() > 0) {
            // Searched from the tree root, so the base bean path is absolute within the component
            // tree.
            rootWebComponent = _webComponent.getRoot().searchChild(baseBeanPath);
            if (rootWebComponent == null) {
                // A missing base bean is not an error: the current component is used and a warning
                // is logged each time.
                rootWebComponent = _webComponent;
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getFeaturesRoot", "Could not fine base-bean (" + baseBeanPath + ") for shortcut '" + config.getName() + "'. Will use the current WebComponent as base.");
            }
        }


        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFeaturesRoot", rootWebComponent);
        }

        return rootWebComponent;
    }

    /**
     * @param tag
     * Tag to add the attributes to
     */
    protected void addAttributesToTag(Tag tag, WebAttributeList attr) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addAttributesToTag", tag);
        }
        // Unlike the single-shortcut version, every attribute is copied verbatim, with no feature
        // filtering and no src prefix.
        for (int i=0; i<attr.size(); i++) {
            WebAttribute webAttr = (WebAttribute)attr.get(i);
            tag.setAttribute(webAttr.getName(), webAttr.getValue());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "addAttributesToTag");
        }
    }


    public void setShortcutList(ShortcutList config) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setShortcutList", config);
        }

        this.config = config;
        // Only an element without a name takes the list's name; a null config leaves the name
        // alone.
        if (_name == null && config != null) {
            _name = config.getName();
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setShortcutList");
        }
    }

    public ShortcutList getShortcutList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShortcutList", "Property value", config);
        }
        return config;
    }

    public void setIncludeSubItems(boolean flag) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setIncludeSubItems", "Property value", String.valueOf(flag));
        }
        this._includeSubitems = flag;
    }

    public boolean isIncludeSubItems() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isIncludeSubItems", "Property value", String.valueOf(this._includeSubitems));
        }
        return this._includeSubitems;
    }

    public void setShowPrefixElements(boolean showPrefixElements) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setShowPrefixElements", "Property value", String.valueOf(showPrefixElements));
        }
        _showPrefixElements = showPrefixElements;
    }

    public boolean isShowPrefixElements() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isShowPrefixElements", "Property value", String.valueOf(_showPrefixElements));
        }
        return _showPrefixElements;
    }

    public void setShowSuffixElements(boolean showSuffixElements) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setShowSuffixElements", "Property value", String.valueOf(showSuffixElements));
        }
        _showSuffixElements = showSuffixElements;
    }

    public boolean isShowSuffixElements() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isShowSuffixElements", "Property value", String.valueOf(_showSuffixElements));
        }
        return _showSuffixElements;
    }

    public void setGroupCss(String groupCss) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setGroupCss", "Property value", groupCss);
        }
        _groupCss = groupCss;
    }

    public void setId(String id) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setId", "Property value", id);
        }
        _id = id;
    }

    public String getId() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getId");
        }

        String id = null;
        // Precedence is the explicit id, then the list name, else null when neither is set.
        if (_id != null) {
            id = _id;
        } else if (config != null) {
            id = config.getName();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getId", id);
        }

        return id;
    }

    public String getGroupCss() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getGroupCss", "Property value", _groupCss);
        }
        return _groupCss;
    }

    protected boolean isEnabled(ShortcutList shortcutList) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isEnabled", shortcutList);
        }

        boolean enabled = true;
        // A null or empty enable feature id means enabled, with no component lookup at all.
        if (shortcutList.getEnableFeatureId() != null && shortcutList.getEnableFeatureId().length() > 0) {
            WebComponent rootWebComponent = _webComponent;
            if (rootWebComponent != null) {
                // The base bean comes from the list passed in, not from this element's config, so
                // a nested list can be checked against its own component.
                if (shortcutList.getBaseBean() != null && shortcutList.getBaseBean().length() > 0) {
                    rootWebComponent = _webComponent.getRoot().searchChild(shortcutList.getBaseBean());
                    if (rootWebComponent == null) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled", "Couldn't find basebean '" + shortcutList.getBaseBean() + "'. Will use default webcomponent.");
                        rootWebComponent = _webComponent;
                    }
                }

                // With a feature id set, the answer is just whether the resolved component reports
                // that feature available.
                enabled = rootWebComponent.isFeatureAvailable(shortcutList.getEnableFeatureId());
            } else {
                // Without a component there is nothing to check, so the list counts as enabled and
                // a warning is logged.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled", "No WebComponent to check features. Will return true.");
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isEnabled", Boolean.valueOf(enabled ? "true" : "false"));
        }
        return enabled;
    }

}

package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.gui.shortcuts.ShortcutListPicker;
import com.ralrerix.web.app.gui.shortcuts.ShortcutListStyles;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;

/**
 * Implementation class for displaying a shortcut list.
 */
class ShortcutListElementImpl extends AbstractGuiElement implements ShortcutListElement {
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.gui.ShortcutListElementImpl";
    
    private ShortcutList _config;
    private boolean _showPrefixElements = true;
    private boolean _showSuffixElements = true;
    private boolean _includeSubitems = true;
    private String _groupCss = "groupy";
    private String _id = null;

    /**
     * Render the shortcut list to the passed MarkupOutput, if the list is available.
     * @return always true
     */
    public boolean renderElement(MarkupOutput output) {
        // Rendering reads _config without a null check, so setShortcutList must have been given a
        // list first. A list that isAvailable rejects renders nothing.
        if (isAvailable(_config)) {
            ShortcutListElement shortcutList = null;
            // Factory out here when we add new types of shortcuts
            switch (_config.getType()) {
            // Only type 1 gets the styles list. Every other type value, including unknown ones,
            // falls back to the picker.
            case 1:
                shortcutList = new ShortcutListStyles();
                break;
            default:
                shortcutList = new ShortcutListPicker();
                break;
            }
            // A null or empty id is not passed on, so the delegate keeps its own default. getId
            // falls back to the list name when no id was set.
            if (getId() != null && getId().length() > 0) {
                shortcutList.setId(getId());
            }
            // This passes the possibly suffixed class from getGroupCss, not the raw field. A null
            // class is not passed on.
            if (getGroupCss() != null) {
                shortcutList.setGroupCss(getGroupCss());
            }
            shortcutList.setWebComponent(getWebComponent());
            shortcutList.setShortcutList(_config);
            // Subitems are never rendered separately.
            shortcutList.setIncludeSubItems(false);
            
            shortcutList.renderElement(output);
        }
        // Returns true whether or not the list was available and rendered.
        return true;
    }
    
    /**
     * Returns true if a given shortcut list should be available
     */
    private boolean isAvailable(ShortcutList list) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isAvailable", new Object[]{list} );
        }
        boolean avail = true;
        if (list.getFeatureID() != null && list.getFeatureID().length() > 0) {
            WebComponent comp = _webComponent;
            if (comp != null) {
                if (list.getBaseBean() != null && list.getBaseBean().length() > 0) {
                    // The base bean is searched from the root of the component tree, not under
                    // this element's component.
                    comp = _webComponent.getRoot().searchChild(list.getBaseBean());
                    if (comp == null) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "isAvailable", "Couldn't find basebean '" + list.getBaseBean() + "'. Will use default webcomponent.");
                        comp = _webComponent;
                    }
                }
                // comp is non-null here: it is either the found bean or the fallback
                // _webComponent.
                avail = comp.isFeatureAvailable(list.getFeatureID());
            } else {
                // With no component to ask, the list counts as available.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "isAvailable", "No WebComponent to check features. Will return true.");
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isAvailable", Boolean.valueOf(avail ? "true" : "false"));
        }
        return avail;
    }

    /**
     * Render the shortcut list to the a new MarkupOutput and return it.
     * @return The generated markup.
     */
    public MarkupOutput renderElement() {
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        this.renderElement(output);
        return output;
    }

    /**
     * Set the shortcut list configurator.
     * @param config The ShortcutList object describing the list to be rendered.
     */
    public void setShortcutList(ShortcutList config) {
        this._config = config;
        // The name is taken from the first non-null config only. A later call with another list
        // does not overwrite it.
        if (_name == null && config != null) {
            _name = config.getName();
        }
    }
    
    /**
     * Get the shortcut list configurator.
     * @return The ShortcutList object describing the list contained in this object.
     */
    public ShortcutList getShortcutList() {
        return this._config;
    }

    /**
     * Sets whether prefix elements will be rendered
     */
    public void setShowPrefixElements(boolean show) {
        this._showPrefixElements = show;
    }
    
    /**
     * Returns whether prefix elements will be rendered
     */
    public boolean isShowPrefixElements() {
        return this._showPrefixElements;
    }
    
    /**
     * Sets whether suffix elements will be rendered
     */
    public void setShowSuffixElements(boolean show) {
        this._showSuffixElements = show;
    }
    
    /**
     * Returns whether suffix elements will be rendered
     */
    public boolean isShowSuffixElements() {
        return this._showSuffixElements;
    }

    /**
     * Set whether subitems should be included.
     */
    public void setIncludeSubItems(boolean includeSubItems) {
        this._includeSubitems = includeSubItems;
    }
    
    /**
     * Returns true if subitems will be included.
     */
    public boolean isIncludeSubItems() {
        return this._includeSubitems;
    }
    
    /**
     * Set the class to be applied to the containing div for this object.
     */
    public void setGroupCss(String groupCss) {
        this._groupCss = groupCss;
    }
    
    /**
     * Set the id to identify this object for later reference.
     */
    public void setId(String id) {
        this._id = id;
    }
    
    /**
     * Return the ID set on this object, or the shortcut list name if none was set.
     */
    public String getId() {
        String id = null;
        // An empty id set here is returned as is, and does not fall back to the list name.
        if (this._id != null) {
            id = this._id;
        }
        else {
            if (this._config != null) {
                id = this._config.getName();
            }
        }
        return id;
    }

    /**
     * Get the CSS class to be applied to this object.
     */
    public String getGroupCss() {
        // When the list is disabled, "disabled" is appended with no separator. For example,
        // "groupy" becomes "groupydisabled", and a null class becomes just "disabled".
        String css = this._groupCss;
        if (_config != null && !isEnabled(_config)) {
            if (_groupCss == null) css = "disabled";
            else css = _groupCss + "disabled";
        }
        return css;
    }

    /**
     * Returns true if a given shortcut list should be enabled
     */
    private boolean isEnabled(ShortcutList list) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isEnabled", new Object[]{list} );
        }
        boolean enabled = true;
        if (list.getEnableFeatureId() != null && list.getEnableFeatureId().length() > 0) {
            WebComponent comp = _webComponent;
            if (comp != null) {
                if (list.getBaseBean() != null && list.getBaseBean().length() > 0) {
                    comp = _webComponent.getRoot().searchChild(list.getBaseBean());
                    if (comp == null) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled", "Couldn't find basebean '" + list.getBaseBean() + "'. Will use default webcomponent.");
                        comp = _webComponent;
                    }
                }
                enabled = comp.isFeatureAvailable(list.getEnableFeatureId());
            } else {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "isEnabled", "No WebComponent to check features. Will return true.");
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isEnabled", Boolean.valueOf(enabled ? "true" : "false"));
        }
        return enabled;
    }

}

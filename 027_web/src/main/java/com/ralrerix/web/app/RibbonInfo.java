/*
 * Gives read access to the attributes of one ribbon element. Each getter returns its attribute as
 * the raw configured string through the inherited attribute store, with no parsing, defaults or
 * checks here. The name attribute is the element's key, so an enclosing list looks ribbons up by
 * name.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * One &lt;ribbon&gt; of a ribbon list: a tab of the ribbon toolbar with the block model of its
 * toolbar, the features deciding when its toolbar is visible and enabled, and its menu.
 */
public class RibbonInfo extends AbstractConfigurationElement {

    public static final String NODE_NAME = "ribbon";

    /**
     * These are the XML attribute names; changing one changes which attribute its getter reads.
     */
    protected static final String ATT_NAME = "name";
    protected static final String ATT_DESC = "desc";
    protected static final String ATT_DESC_ID = "desc-id";
    protected static final String ATT_TOOLBAR_MODEL = "toolbar-model";
    protected static final String ATT_TOOLBAR_LAYOUTS = "toolbar-layouts";
    protected static final String ATT_TOOLBAR_ID_FEATURES = "toolbar-id-features";
    protected static final String ATT_TOOLBAR_VISIBLE_FEATURES = "toolbar-visible-features";
    protected static final String ATT_TOOLBAR_ENABLED_FEATURES = "toolbar-enabled-features";
    protected static final String ATT_MENU_MODEL = "menu-model";
    protected static final String ATT_MENU_STYLE = "menu-style";
    protected static final String ATT_MENU_LAYOUTS = "menu-layouts";

    /**
     * Setting the node name ties this element to the ribbon tag it is read from.
     */
    public RibbonInfo() {
        setNodeName(NODE_NAME);
    }

    @Override
    protected String getKeyAttribute() {
        // The name is the key, so the owning ribbon list finds each ribbon by name.
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getDescriptor() {
        return getStrAttribute(ATT_DESC);
    }

    public String getDescriptorId() {
        return getStrAttribute(ATT_DESC_ID);
    }

    public String getToolbarModel() {
        return getStrAttribute(ATT_TOOLBAR_MODEL);
    }

    public String getToolbarLayouts() {
        return getStrAttribute(ATT_TOOLBAR_LAYOUTS);
    }

    /**
     * The feature and layout getters return the attribute text unsplit, so any splitting into
     * items is left to the callers.
     */
    public String getToolbarIdFeatures() {
        return getStrAttribute(ATT_TOOLBAR_ID_FEATURES);
    }

    public String getToolbarVisibleFeatures() {
        return getStrAttribute(ATT_TOOLBAR_VISIBLE_FEATURES);
    }

    public String getToolbarEnabledFeatures() {
        return getStrAttribute(ATT_TOOLBAR_ENABLED_FEATURES);
    }

    public String getMenuModel() {
        return getStrAttribute(ATT_MENU_MODEL);
    }

    public String getMenuStyle() {
        return getStrAttribute(ATT_MENU_STYLE);
    }

    public String getMenuLayouts() {
        return getStrAttribute(ATT_MENU_LAYOUTS);
    }
}

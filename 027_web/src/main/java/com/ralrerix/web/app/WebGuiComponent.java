package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * One &lt;web-component&gt; of a page template: a GUI component (a toolbar, a menu, an element)
 * rendered on the page, with the bean it works on, its style, the status of the page it is shown
 * for, the feature it needs, the &lt;event&gt; children refreshing it and its &lt;properties&gt;.
 */
public class WebGuiComponent extends AbstractConfigurationElement {

    public static final String NODE_NAME = "web-component";

    protected static final String ATT_NAME = "name";
    protected static final String ATT_TYPE = "type";
    protected static final String ATT_SUBTYPE = "subtype";
    protected static final String ATT_CLASS_NAME = "class-name";
    protected static final String ATT_BASE_BEAN = "base-bean";
    protected static final String ATT_STYLE_NAME = "style-name";
    protected static final String ATT_STYLE_TYPE = "style-type";
    protected static final String ATT_FEATURE = "feature";
    protected static final String ATT_STATUS = "status";
    protected static final String ATT_IS_CONTAINER = "is-container";

    public WebGuiComponent() {
        setNodeName(NODE_NAME);
        registerElement(WebBeanPropertyList.NODE_NAME, WebBeanPropertyList.class, true);
        registerElementList(ShortcutEvent.NODE_NAME, ShortcutEvent.class);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public String getType() {
        return getStrAttribute(ATT_TYPE);
    }

    public String getSubtype() {
        return getStrAttribute(ATT_SUBTYPE);
    }

    public String getClassName() {
        return getStrAttribute(ATT_CLASS_NAME);
    }

    public String getBaseBean() {
        return getStrAttribute(ATT_BASE_BEAN);
    }

    public String getStyleName() {
        return getStrAttribute(ATT_STYLE_NAME);
    }

    public String getStyleType() {
        return getStrAttribute(ATT_STYLE_TYPE);
    }

    /**
     * Returns the feature the component needs, null when it needs none.
     */
    public String getFeature() {
        return getStrAttribute(ATT_FEATURE);
    }

    /**
     * Returns the status of the page the component is shown for, -1 for any.
     */
    public int getStatus() {
        return getIntAttribute(ATT_STATUS, -1);
    }

    /**
     * Returns whether the component contains other components ("true" or "false"), null when not
     * configured.
     */
    public String getIsContainer() {
        return getStrAttribute(ATT_IS_CONTAINER);
    }

    public WebBeanPropertyList getPropertyList() {
        return (WebBeanPropertyList) getElement(WebBeanPropertyList.NODE_NAME);
    }

    /**
     * Returns the events that refresh the component.
     */
    public FilteredList getEventList() {
        return getList(ShortcutEvent.NODE_NAME);
    }
}

package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import org.w3c.dom.Node;

/**
 * <code>Widget</code> represents one &lt;widget&gt; element of the configuration: a visualization
 * that can be inserted in a document or grid, with its client-side movie (RSL) path, its Java
 * class, its title and images, and its scope.
 */
public class Widget extends AbstractConfigurationElement {

    public static final String NODE_WIDGET = "widget";

    protected static final String ATT_ID = "id";
    protected static final String ATT_TITLE = "title";
    protected static final String ATT_TITLE_ID = "titleId";
    protected static final String ATT_SCOPE = "scope";
    protected static final String ATT_RSL_PATH = "rslPath";
    protected static final String ATT_JAVA_CLASS = "javaClass";
    protected static final String ATT_TOOLBAR_IMAGE = "toolbarImage";
    protected static final String ATT_PREVIEW_IMAGE = "previewImage";
    protected static final String ATT_DEFAULT_DHTML_STYLE = "defaultDHTMLStyle";
    protected static final String ATT_IS_IVE = "isIVE";
    protected static final String ATT_IS_APP = "isApp";

    public Widget() {
        setNodeName(NODE_WIDGET);
    }

    public Widget(Node node) {
        this();
        initFromXML(node);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_ID;
    }

    public String getId() {
        return getStrAttribute(ATT_ID);
    }

    public void setId(String id) {
        setStrAttribute(ATT_ID, id);
    }

    public String getTitle() {
        return getStrAttribute(ATT_TITLE);
    }

    public String getTitleId() {
        return getStrAttribute(ATT_TITLE_ID);
    }

    public int getScope() {
        return getIntAttribute(ATT_SCOPE);
    }

    /**
     * Returns the path of the client-side movie of the widget.
     */
    public String getRslPath() {
        return getStrAttribute(ATT_RSL_PATH);
    }

    public String getJavaClass() {
        return getStrAttribute(ATT_JAVA_CLASS);
    }

    public String getToolbarImage() {
        return getStrAttribute(ATT_TOOLBAR_IMAGE);
    }

    public String getPreviewImage() {
        return getStrAttribute(ATT_PREVIEW_IMAGE);
    }

    /**
     * Returns the DHTML style the widget is shown with by default.
     */
    public String getDefaultDHTMLStyel() {
        return getStrAttribute(ATT_DEFAULT_DHTML_STYLE);
    }

    /**
     * Returns "true" when the widget is an IVE visualization.
     */
    public String getIsIVE() {
        return getStrAttribute(ATT_IS_IVE);
    }

    public boolean isApp() {
        return "true".equalsIgnoreCase(getStrAttribute(ATT_IS_APP));
    }
}

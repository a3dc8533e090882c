package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * One &lt;ShapeFileMap&gt; of the page configuration: an image layout map drawn from a shape
 * file, with its name, its description for the web and the type of its shapes.
 */
public class ShapeFileMap extends AbstractConfigurationElement {

    public static final String NODE_NAME = "ShapeFileMap";

    protected static final String ATT_NAME = "name";
    protected static final String ATT_SHAPE_FILE = "shapeFile";
    protected static final String ATT_DESC_WEB = "descWeb";
    protected static final String ATT_SHAPE_TYPE = "shapeType";

    public ShapeFileMap() {
        setNodeName(NODE_NAME);
    }

    @Override
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    /**
     * Returns the path of the shape file, relative to the application.
     */
    public String getShapeFile() {
        return getStrAttribute(ATT_SHAPE_FILE);
    }

    /**
     * Returns the description shown on the web, a descriptor key or the text itself.
     */
    public String getDescWeb() {
        return getStrAttribute(ATT_DESC_WEB);
    }

    /**
     * Returns the type of the shapes of the map ("Point" for marker maps).
     */
    public String getShapeType() {
        return getStrAttribute(ATT_SHAPE_TYPE);
    }
}

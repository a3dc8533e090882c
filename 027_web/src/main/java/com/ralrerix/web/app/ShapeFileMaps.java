package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * The &lt;ShapeFileMaps&gt; of the page configuration: the image layout maps, accessed by position.
 */
public class ShapeFileMaps extends AbstractConfigurationElementList {

    public static final String NODE_NAME = "ShapeFileMaps";

    public ShapeFileMaps() {
        setNodeName(NODE_NAME);
        registerElementInList(ShapeFileMap.NODE_NAME, ShapeFileMap.class);
    }

    public ShapeFileMap getShapeFileMap(int index) {
        return (ShapeFileMap) get(index);
    }
}

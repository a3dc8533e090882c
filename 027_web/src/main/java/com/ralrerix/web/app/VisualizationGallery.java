package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * The &lt;vigallery&gt; section of the page configuration: the settings of the visualization
 * gallery, kept as the attributes of the element.
 */
public class VisualizationGallery extends AbstractConfigurationElement {

    public static final String NODE_NAME = "vigallery";

    public VisualizationGallery() {
        setNodeName(NODE_NAME);
    }
}

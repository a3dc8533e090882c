package com.ralrerix.web.objects;

import java.util.Map;

/**
 * Public entry to the drill request XML of a drill path, for callers outside this package and for
 * callers that also collect the request parameters (rw_node_key, slice_id) of the drill.
 */
public class WebDrillPathHelper {

    private WebDrillPathHelper() {
    }

    /**
     * The drill XML for the drill path key (as WebDrillPath.getKey gives it), the selected
     * elements and the drill properties; the node key and slice of the request are put into
     * requestParameters when it is given.
     */
    @SuppressWarnings("unchecked")
    public static String getDrillXML(String pathKey, String[] selectedElements, Map selectedProperties,
            String[] selectedAttributeElements, WebObjectsFactory factory, Map requestParameters) {
        return WebDrillPathImpl.getDrillXML(pathKey, selectedElements, selectedProperties, selectedAttributeElements,
                factory, requestParameters);
    }
}

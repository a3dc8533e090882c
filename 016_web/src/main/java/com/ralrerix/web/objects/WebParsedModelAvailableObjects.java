/*
 * Lists a parsed model's available objects as data and ID-type entries, and serializes them to
 * XML.
 */
package com.ralrerix.web.objects;

import java.util.List;

public interface WebParsedModelAvailableObjects {

    List<WebParsedModelData> getData();


    /**
     * Builds the Available Objects XML
     *
     */
    String buildXML();

    List<WebParsedModelIdType> getIdTypes();

}

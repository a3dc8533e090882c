package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Metric selector (control type 2): selects the metrics shown by its targets. Its current
 * elements are the selected metrics, read and written as the selector body like those of the
 * other selectors; a grid target links it to the metrics unit of its template.
 */
class RWMetricSelectorImpl extends RWSelectorControlImpl
{
    RWMetricSelectorImpl(String key, RWUnitDefImpl parent)
    {
        super(2, key, parent);
    }

    /**
     * Several metrics can be selected at once.
     */
    public boolean canMultiSelect()
    {
        return true;
    }

    void handleBody(SAXSupport parser, String localName, AttributesXt a, WebObjectInfoImpl info) throws SAXException
    {
        new SelectorCtlHandler(parser, info);
    }
}

package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;

public interface WebUnitSubtotalInstance extends WebSubtotalInstance {

    /**
     * Null until setUnits is called or a "units" element is parsed.
     */
    public SimpleList getUnits();

    public int getType();

    public void handleSubtotal(SAXSupport parser);
}

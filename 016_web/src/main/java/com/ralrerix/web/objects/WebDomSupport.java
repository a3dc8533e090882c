package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

/**
 * Base class of the web objects that parse, build or serialize their XML through a DOM. The DOM
 * support is created on first use and reused for the life of the object.
 */
abstract class WebDomSupport {

    private DOMSupport domSupport = null;

    DOMSupport getDomSupport() {
        if (domSupport == null) {
            domSupport = DOMSupport.newInstance();
        }
        return domSupport;
    }
}

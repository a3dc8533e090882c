package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

/**
 * Base of the SAX handlers that read the body of an object whose answer refers to other objects
 * by "rfd": those references are resolved among the dependents of the owning object.
 */
abstract class WebAbstractHandler extends AbstractHandler {

    /** the object whose dependents the "rfd" attributes refer to; may be null */
    protected WebObjectInfoImpl _oiMap;

    WebAbstractHandler(SAXSupport parser, WebObjectInfoImpl oi) {
        super(parser);
        this._oiMap = oi;
    }

    /**
     * Returns the dependent of the owning object an element refers to by "rfd", or null for an
     * element without "rfd". An unknown id fails the parse.
     */
    WebObjectInfoImpl getOi(AttributesXt attrs) throws SAXSupportException {
        String rfd = attrs.getValue("rfd");
        if (rfd == null) {
            return null;
        }
        if (_oiMap == null) {
            throw new SAXSupportException("dependent object with id=" + rfd + " not found: no owning object");
        }
        return _oiMap.getDependent(rfd);
    }
}

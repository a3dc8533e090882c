package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Reads a document instance answer (or saved state): the body element of its "mi" holds the
 * definition, data, properties and message of the instance, read by the instance's own handler
 * with the dependents of the "mi" resolving the rfd references.
 */
class RWInstanceObjectInfoParser extends WebOISAXParser {

    RWInstanceObjectInfoParser(RWInstanceObjectInfo info) {
        super(info);
    }

    RWInstanceObjectInfo getRWInstanceObjectInfo() {
        return (RWInstanceObjectInfo) this.object;
    }

    /**
     * Reads an "mi" element met inside another document (the saved state); its "rfd" attribute
     * names the root object.
     */
    void handleEmbeddedMi(SAXSupport parser, AttributesXt attrs) throws SAXException {
        String rfd = attrs.getValue("rfd");
        setRootRfd(rfd != null ? rfd : "0");
        handleEmbeddedMi(parser);
    }

    @Override
    void handleBody(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
        RWInstanceImpl owner = getRWInstanceObjectInfo().getInstance();
        owner.new RWInstanceHandler(parser, this.object);
    }
}

package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers that read objects from the server's XML. An answer defines each object
 * once, in an "oi" element with an "id", and refers to it elsewhere by that id in an "rfd"
 * attribute. These handlers share one map of those objects (the dependents) per parse: a handler
 * made with a parser uses the map of that parser, unless it is given a map of its own, which then
 * holds for the handlers made while it reads its element.
 */
abstract class WebObjectHandlerBase extends AbstractHandler {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebObjectHandlerBase";

    /** the dependents map of each parser in use */
    private static final Map<SAXSupport, Map> PARSER_DEPENDENTS = Collections.synchronizedMap(new WeakHashMap<SAXSupport, Map>());

    /** the objects of the answer by id */
    protected Map dependents;

    /** the map of the parser before this handler's own map replaced it; restored at its end */
    private Map replacedDependents;

    private boolean ownsDependents;

    /**
     * For a handler given to WebUtils.parseXML, which sets its map.
     */
    WebObjectHandlerBase() {
    }

    WebObjectHandlerBase(SAXSupport parser) {
        super(parser);
        dependents = getDependents(parser);
    }

    WebObjectHandlerBase(SAXSupport parser, Map dependents) {
        super(parser);
        this.dependents = dependents;
        replacedDependents = PARSER_DEPENDENTS.put(parser, dependents);
        ownsDependents = true;
    }

    /**
     * Makes 'dependents' the map of 'parser' and, for a handler of this kind, of 'handler'.
     */
    static void setDependents(SAXSupport parser, DefaultHandler handler, Map dependents) {
        PARSER_DEPENDENTS.put(parser, dependents);
        if (handler instanceof WebObjectHandlerBase) {
            ((WebObjectHandlerBase) handler).dependents = dependents;
        }
    }

    private static Map getDependents(SAXSupport parser) {
        synchronized (PARSER_DEPENDENTS) {
            Map map = PARSER_DEPENDENTS.get(parser);
            if (map == null) {
                map = new HashMap();
                PARSER_DEPENDENTS.put(parser, map);
            }
            return map;
        }
    }

    private Map dependents() {
        if (dependents == null) {
            dependents = parser != null ? getDependents(parser) : new HashMap();
        }
        return dependents;
    }

    /**
     * Returns the object an element refers to by its "rfd" attribute. An element without "rfd"
     * gives null; an id no "oi" defined fails the parse.
     */
    WebObjectInfoImpl getOi(AttributesXt attrs) throws SAXSupportException {
        String rfd = attrs.getValue("rfd");
        if (rfd == null) {
            return null;
        }
        WebObjectInfoImpl oi = (WebObjectInfoImpl) dependents().get(rfd);
        if (oi == null) {
            SAXSupportException e = new SAXSupportException("dependent object with id=" + rfd + " not found");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getOi", "EXCEPTION", e);
            throw e;
        }
        return oi;
    }

    /**
     * Records the object an "oi" element defined under its id.
     */
    void putOi(String id, WebObjectInfoImpl oi) {
        dependents().put(id, oi);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        boolean lastElement = getDepth() == 0;
        SAXSupport current = parser;
        super.endElement(uri, localName, qName);
        if (lastElement && ownsDependents && current != null) {
            // the element this handler read is over: the parser's earlier map holds again
            if (replacedDependents != null) {
                PARSER_DEPENDENTS.put(current, replacedDependents);
            } else {
                PARSER_DEPENDENTS.remove(current);
            }
        }
    }
}

package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Reads token stream XML, as written by WebTokenStreamImpl.buildXML, into a WebTokenStream:
 * a "tknstrm" element ("resf" result flags) holding an "mi" element whose "in" block defines the
 * objects ("oi", registered under their "id") and whose "tkn" elements are the tokens ("v" value,
 * "tp" type, "lv" level, "sta" state, missing ones 0). A token's "orf" holds the node of its
 * object, referring to the "in" block by "rfd"; in CLIENT XML the object may instead be named by
 * "did", "t" and "st" and is then looked up through the object source. An "extra" element
 * gives the token's extra value ("v") and value type ("vtp").
 */
public class WebTokenStreamParser {

    /**
     * Where the XML comes from: the browser (CLIENT) or the back-end server (BACKEND). Objects in
     * BACKEND XML are read from their "oi" definitions; in CLIENT XML they are looked up by id.
     */
    public enum XMLOriginType {
        CLIENT,
        BACKEND
    }

    private final WebObjectsFactory factory;
    private final XMLOriginType currentType;
    private final String tokenStreamXML;
    private WebTokenStreamImpl tokenStream;

    public WebTokenStreamParser(WebObjectsFactory factory, XMLOriginType xmlType, String xml) {
        this.factory = factory;
        this.currentType = xmlType;
        this.tokenStreamXML = xml;
    }

    /**
     * Parses the XML given to the constructor.
     */
    public WebTokenStream parse() throws WebObjectsException {
        try {
            if (StringUtils.isEmpty(this.tokenStreamXML) || this.currentType == null) {
                throw new SAXException("'parse()' needs a non-empty xml string and an xml type specified in the WebTokenStreamParser(WebObjectsFactory factory, XMLOriginType xmlType, String xml) constructor.");
            }
            WebUtils.parseXML(this.tokenStreamXML, new RootHandler());
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
        return this.tokenStream;
    }

    /**
     * Reads the "tknstrm" element the parser is on (and what it holds) into a new token stream,
     * which is returned at once and filled as the parse goes on.
     */
    WebTokenStream handleTokenStreamXML(SAXSupport parser, String localName, AttributesXt attrs) throws SAXException {
        this.tokenStream = new WebTokenStreamImpl(this.factory);
        if ("tknstrm".equals(localName)) {
            this.tokenStream.setResultFlags(attrs.getIntValue("resf", 0));
            new TokenStreamHandler(parser);
        }
        return this.tokenStream;
    }

    private class RootHandler extends AbstractHandler {

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if ("tknstrm".equals(localName)) {
                handleTokenStreamXML(this.parser, localName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {
        }
    }

    private class TokenStreamHandler extends WebObjectHandlerBase {

        private final Map<String, WebObjectInfo> objects = new HashMap<String, WebObjectInfo>();
        private boolean inBlock;
        private boolean inObjectReference;
        private WebTokenImpl token;

        TokenStreamHandler(SAXSupport parser) {
            super(parser, new HashMap());
            WebTokenStreamParser.this.tokenStream.setRfdMap(this.objects);
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
            if (this.inBlock) {
                if ("oi".equals(localName)) {
                    readObjectDefinition(attrs);
                }
            } else if (this.inObjectReference) {
                if (this.token != null && this.token.getObject() == null) {
                    this.token.setObject(readObjectReference(attrs));
                }
            } else if ("in".equals(localName)) {
                this.inBlock = true;
            } else if ("tkn".equals(localName)) {
                this.token = (WebTokenImpl) WebTokenStreamParser.this.tokenStream.addToken();
                this.token.setValue(attrs.getStrValue("v", ""));
                this.token.setType(attrs.getIntValue("tp", 0));
                this.token.setLevel(attrs.getIntValue("lv", 0));
                this.token.setState(attrs.getIntValue("sta", 0));
            } else if ("orf".equals(localName)) {
                this.inObjectReference = true;
            } else if ("extra".equals(localName) && this.token != null) {
                this.token.setExtraValueType(attrs.getStrValue("vtp", ""));
                this.token.setExtraValue(attrs.getStrValue("v", ""));
            } else if ("e".equals(localName) && this.token != null) {
                // an element the token names, written as in expressions: "did" (or "v") and "n"
                String did = attrs.getStrValue("did", "");
                if (did.length() == 0) {
                    did = attrs.getStrValue("v", "");
                }
                this.token.getCreateElements(WebTokenStreamParser.this.factory).add(did, attrs.getStrValue("n", ""));
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {
            if ("in".equals(localName)) {
                this.inBlock = false;
            } else if ("orf".equals(localName)) {
                this.inObjectReference = false;
            } else if ("tkn".equals(localName)) {
                this.token = null;
            }
        }

        /**
         * An "oi" of the "in" block: in BACKEND XML the object is read from its definition, in
         * CLIENT XML it is only looked up.
         */
        private void readObjectDefinition(AttributesXt attrs) throws SAXException {
            WebObjectInfoImpl object = WebOISAXParser.getNewObjectInfo(WebTokenStreamParser.this.factory, attrs, 0);
            if (WebTokenStreamParser.this.currentType == XMLOriginType.BACKEND) {
                object.handleOi(this.parser, attrs);
            }
            String id = attrs.getStrValue("id");
            putOi(id, object);
            this.objects.put(id, object);
        }

        private WebObjectInfo readObjectReference(AttributesXt attrs) throws SAXSupportException {
            if (attrs.getValue("rfd") != null) {
                return getOi(attrs);
            }
            String id = attrs.getStrValue("did", null);
            if (id == null) {
                return null;
            }
            try {
                return WebTokenStreamParser.this.factory.getObjectSource().getObject(id, attrs.getIntValue("t"), attrs.getIntValue("st", -1));
            } catch (WebObjectsException e) {
                throw new SAXSupportException(e);
            }
        }
    }
}

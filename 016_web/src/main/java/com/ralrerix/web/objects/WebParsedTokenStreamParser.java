package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;

/**
 * Turns the token stream of a formula sent by the browser into the token stream XML the server
 * takes. The SHORT form is token stream XML whose objects are named by id ("did", "t", "st"); it
 * is read with WebTokenStreamParser and written back by the token stream with its "in" block of
 * object definitions.
 */
public class WebParsedTokenStreamParser {

    /**
     * Forms in which a parsed token stream can be given.
     */
    public enum ParsedTokenStreamXMLTypes {
        SHORT
    }

    private final WebObjectsFactory factory;
    private final ParsedTokenStreamXMLTypes currentType;
    private final String xml;
    private WebTokenStream tokenStream;

    /**
     * @param tokenStream the token stream already read, or null to read it from xml
     */
    public WebParsedTokenStreamParser(WebObjectsFactory factory, ParsedTokenStreamXMLTypes xmlType, String xml, WebTokenStream tokenStream) {
        this.factory = factory;
        this.currentType = xmlType;
        this.xml = xml;
        this.tokenStream = tokenStream;
    }

    public WebTokenStream parse() throws WebObjectsException {
        if (this.tokenStream == null) {
            if (StringUtils.isEmpty(this.xml) || this.currentType == null) {
                throw new WebObjectsException("'parse()' needs a non-empty xml string and an xml type specified in the WebParsedTokenStreamParser constructor.");
            }
            this.tokenStream = new WebTokenStreamParser(this.factory, WebTokenStreamParser.XMLOriginType.CLIENT, this.xml).parse();
        }
        return this.tokenStream;
    }

    /**
     * Returns the token stream XML of the parsed stream; parse must have been called.
     */
    public String getTokenStreamXML() {
        WebXMLBuilder builder = new WebXMLBuilder();
        ((WebTokenStreamImpl) this.tokenStream).buildXML(builder);
        return builder.toString();
    }
}

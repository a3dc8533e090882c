/*
 * Carries a list of failed servers parsed from an XML error message. populate runs
 * WebUtils.parseXML with TopHandler, and when TopHandler meets a "failedsvrs" element it calls
 * handle, which passes parsing to a FailedServerParsingHandler bound to the same parser. That
 * handler turns each "failedsvr" element into a WebFailedServerImpl and appends it to
 * failedServers; a SAXException is rethrown as WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

public class WebFailedServerException extends MSTRCheckedException {

    /**
     * Starts empty and is never cleared here, so calling populate twice appends the second set of
     * servers after the first.
     */
    private SimpleList failedServers = new SimpleListObj();

    public WebFailedServerException(LocalizableMessage msg) {
        super(msg);
    }
    public WebFailedServerException(LocalizableMessage msg, Throwable cause) {
        super(msg, cause);
    }
    public WebFailedServerException() {
        super();
    }

    public SimpleList getFailedServers() {
        return failedServers;
    }

    public void populate(String exceptionMessage) throws WebObjectsException {
        TopHandler handler = new TopHandler();
        try {
            WebUtils.parseXML(exceptionMessage, handler);
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Called by TopHandler; a null parser is rejected before any handler is built.
     */
    void handle(SAXSupport parser, AttributesXt attrs) throws SAXException, IllegalArgumentException {
        if (parser == null) {
            throw new IllegalArgumentException("Null SAXSupport argument");
        }
        // The handler attaches itself to the parser and reads the nested server entries
        new FailedServerParsingHandler(parser);
    }

    private class TopHandler extends AbstractHandler {

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes) throws Exception {
            if (localName.equals("failedsvrs")) {
                WebFailedServerException.this.handle(parser, attributes);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
        }        
    }

    private class FailedServerParsingHandler extends AbstractHandler {

        FailedServerParsingHandler(SAXSupport parser) {
            super(parser);
            this.parser = parser;
        }

        protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes) throws Exception {
            if (localName.equals("failedsvr")) {
                WebFailedServerImpl failedServer = new WebFailedServerImpl();
                // The errc attribute is hexadecimal, so "1A" is stored as 26; a missing or non-hex
                // value makes parseInt throw and stops the parse.
                failedServer.setErrorCode(Integer.parseInt(attributes.getValue("errc"), 16));
                failedServer.setErrorMsg(attributes.getValue("emsg"));
                failedServer.setName(attributes.getValue("server_name"));
                WebFailedServerException.this.failedServers.add(failedServer);
            }
        }

        protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception {
        }

    }
}

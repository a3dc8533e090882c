package com.ralrerix.webapi.utils;

import com.ralrerix.utils.xml.XMLSupportException;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML helpers of the Web API.
 */
public class XMLHelpers {

    /**
     * The document as XML text, without an XML declaration, so that it can be sent as a command.
     */
    public static String TransformDOMDocumentToString(Document document) throws XMLSupportException {
        try {
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new XMLSupportException(e.getMessage());
        }
    }
}

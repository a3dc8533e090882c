package com.pelvirex.collector.plugin.ralrerix.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpResponseHandler {

  /**
   * Reads the whole stream into memory before parsing, so the caller's stream is fully consumed on
   * return.
   */
  public Document parseDocument(InputStream in) throws IOException, ParserConfigurationException, SAXException {

    String content = IOUtils.toString(in);

    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities or DTDs from the response
    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    // Parameter entities are disabled alongside general ones; leaving either on would let the
    // response pull in external content.
    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();

    InputSource inputSource = new InputSource();
    // The XML parser knows only the five predefined entities, so an HTML "&nbsp;" in the response
    // would fail the parse; it is rewritten as the equivalent numeric character reference.
    inputSource.setCharacterStream(new StringReader(content.replaceAll("&nbsp;", "&#x00A0;")));

    return documentBuilder.parse(inputSource);
  }
}

/*
 * Writes the build string as the "version" attribute of a DOM root or an XMLBuilder, and reads it
 * back from a DOM root or SAX attributes. getBuild() returns a literal equal to BUILD. The readers
 * return an empty string when the root or the attribute is absent.
 */
package com.ralrerix.utils;

import com.ralrerix.utils.xml.XMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class Version
{
  static final String BUILD = "10.0.2500.0134";
  public static final String ATT_VERSION = "version";

  public static String getBuild()
  {
    return "10.0.2500.0134";
  }

  public static void setBuildAttribute(Document doc)
  {
    Element element = doc.getDocumentElement();
    if (element != null)
      element.setAttribute("version", getBuild());
  }

  public static void addBuildAttribute(XMLBuilder xb)
  {
    xb.addAttribute("version", getBuild());
  }

  public static String getBuild(Document doc) {
    Element element = doc.getDocumentElement();
    return element != null ? element.getAttribute("version") : "";
  }

  public static String getBuild(Attributes attributes)
  {
    String build = attributes.getValue("version");
    return build != null ? build : "";
  }
}

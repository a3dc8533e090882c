/*
 * Serves a map configuration, which a subclass loads from an XML file, either as the raw XML or as
 * a JSON-like text built from it. processRequest reads the taskContentType request key and picks
 * the format; any other value writes nothing. The XML string is cached in configXMLString and
 * loaded through loadConfigFromXML only while it is empty. The JSON form is rebuilt from that XML
 * on every JSON request by a recursive walk over the parsed DOM.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.beans.MarkupOutput;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractGetMapConfigurationTask
  extends AbstractBaseTask
{
  /**
   * Set by subclasses in loadConfigFromXML and shared by both output formats; once non-empty it is
   * reused without reloading.
   */
  protected String configXMLString;
  private String configJsonString;
  
  public AbstractGetMapConfigurationTask(String description)
  {
    super(description);
  }
  
  public void processRequest(TaskRequestContext context, MarkupOutput out)
    throws TaskException
  {
    String contentType = context.getRequestKeys().getValue("taskContentType");
    if ("json".equals(contentType)) {
      out.append(getJSonConfiguration());
    } else if ("xml".equals(contentType)) {
      out.append(getXMLConfiguration());
    }
  }
  
  /**
   * Must fill configXMLString; it is called lazily whenever the cached string is empty.
   */
  protected abstract void loadConfigFromXML();
  
  protected String getXMLConfiguration()
  {
    if (StringUtils.isEmpty(this.configXMLString)) {
      loadConfigFromXML();
    }
    return this.configXMLString;
  }
  
  protected String getJSonConfiguration()
  {
    // Rebuilt on each call, so any change to configXMLString shows up in the next JSON response.
    parseXMLToJson();
    return this.configJsonString;
  }
  
  protected void parseXMLToJson()
  {
    if (StringUtils.isEmpty(this.configXMLString)) {
      loadConfigFromXML();
    }
    // If loading still left the string empty, no JSON is built and configJsonString keeps its
    // previous value.
    if (StringUtils.isNotEmpty(this.configXMLString))
    {
      DOMSupport support = DOMSupport.newInstance();
      try
      {
        Document document = support.parse(this.configXMLString.trim());
        StringBuilder b = new StringBuilder();
        b.append("{");
        // The root is written without a leading comma, and the outer braces wrap its single entry;
        // e.g. <cfg><zoom>5</zoom></cfg> becomes {'cfg':{'zoom':'5'}}.
        generateJsonFromXML(document.getDocumentElement(), b, false);
        b.append("}");
        this.configJsonString = b.toString();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        Log.logger.logp(Level.WARNING, "", "getVisProps", "Error while reading the Visualization Properties: " + e.getMessage());
      }
    }
  }
  
  /**
   * Appends one node as a key/value entry and returns true once something was written, so the
   * caller puts a comma before the next sibling; an empty text node returns the incoming flag
   * unchanged.
   */
  private boolean generateJsonFromXML(Node node, StringBuilder b, boolean pendingPropertyList)
  {
    // Type 3 is the DOM TEXT_NODE constant; loose text becomes a value:'...' entry.
    if (node.getNodeType() == 3)
    {
      if (StringUtils.isNotEmpty(node.getTextContent()))
      {
        if (pendingPropertyList) {
          b.append(",");
        }
        b.append("value:'" + node.getTextContent() + "'");
      }
      else
      {
        // empty text nodes add nothing, so the pending state is unchanged
        return pendingPropertyList;
      }
    }
    else
    {
      if (pendingPropertyList) {
        b.append(",");
      }
      NamedNodeMap nodeMap = node.getAttributes();
      NodeList children = node.getChildNodes();
      // An element with no attributes whose only child is text becomes a plain pair; a value
      // shaped like [..] is written unquoted so it reads as an array, e.g. <ids>[1,2]</ids> gives
      // 'ids':[1,2].
      if ((nodeMap.getLength() == 0) && 
        (children.getLength() == 1) && (children.item(0).getNodeType() == 3))
      {
        Node v = children.item(0);
        String value = v.getTextContent();
        if ((value.startsWith("[")) && (value.endsWith("]"))) {
          b.append("'" + node.getNodeName() + "':" + v.getTextContent());
        } else {
          b.append("'" + node.getNodeName() + "':'" + v.getTextContent() + "'");
        }
      }
      else if (nodeMap.getLength() == 1)
      {
        // With exactly one attribute, that attribute's value becomes the key instead of the
        // element name: <p name='color'>red</p> gives 'color':'red', and element children nest
        // under that key.
        String key = nodeMap.item(0).getTextContent();
        if ((children.getLength() == 1) && (children.item(0).getNodeType() == 3))
        {
          b.append("'" + key + "':'" + children.item(0).getTextContent() + "'");
        }
        else
        {
          b.append("'" + key + "':{");
          boolean pendingProperty = false;
          for (int i = 0; i < children.getLength(); i++)
          {
            Node child = children.item(i);
            pendingProperty = generateJsonFromXML(child, b, pendingProperty);
          }
          b.append("}");
        }
      }
      else
      {
        // Otherwise the element name is the key, and each attribute becomes a quoted pair followed
        // by the children; pendingProperty carries the comma state across both loops.
        b.append("'" + node.getNodeName() + "':{");
        boolean pendingProperty = false;
        for (int i = 0; i < nodeMap.getLength(); i++)
        {
          if (pendingProperty) {
            b.append(",");
          }
          Node item = nodeMap.item(i);
          b.append("'" + item.getNodeName() + "':'" + item.getTextContent() + "'");
          pendingProperty = true;
        }
        for (int i = 0; i < children.getLength(); i++)
        {
          Node child = children.item(i);
          pendingProperty = generateJsonFromXML(child, b, pendingProperty);
        }
        b.append("}");
      }
    }
    return true;
  }
}

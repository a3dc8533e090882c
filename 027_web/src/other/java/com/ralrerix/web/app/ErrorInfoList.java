/*
 * Holds the errors configuration node, whose error children become ErrorInfo entries keyed by
 * their code attribute. getErrorInfo looks an entry up by the code's decimal text, e.g. code 500
 * is found under "500". A null node or document skips reading.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ErrorInfoList extends AbstractConfigurationElementList
{
  public static final String NODE_ERRORS = "errors";

  public ErrorInfoList()
  {
    setNodeName(NODE_ERRORS);
    registerElementInList(ErrorInfo.NODE_ERROR, ErrorInfo.class);
  }

  public ErrorInfoList(Node elemNode)
  {
    this();
    if (elemNode != null) {
      initFromXML(elemNode);
    }
  }
  
  public ErrorInfoList(Document config){
    this();
    if (config != null) {
      initFromXML(config.getDocumentElement());
    }
  }
  
  public ErrorInfo getErrorInfo(int key)
  {
    return (ErrorInfo) get(Integer.toString(key));
  }
}

/*
 * Describes one configured error as an error node keyed by its code attribute. It holds flags such
 * as displayError and any number of title and message child elements. The constructor registers
 * the title and message lists so initFromXML can fill them from XML. getTitle and getMessage then
 * join the text of every entry in list order through getDescriptor. Each entry gives either a
 * catalog key (desc-id), looked up in Messages, or its literal desc text.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.beans.Messages;

import org.w3c.dom.Node;

public class ErrorInfo extends AbstractConfigurationElement
{
  
  /**
   * Attribute names read and written through the inherited attribute accessors; code is also the
   * key attribute returned by getKeyAttribute.
   */
  private static String ATT_CODE = "code";
  private static String ATT_TARGET = "target";
  private static String ATT_USE_ORIGINAL_MESSAGE = "useOriginalMessage";
  private static String ATT_SHOW_CONTACT_INFO = "showContactInfo";
  private static String ATT_DISPLAY_ERROR = "displayError";
  private static String ATT_ALLOW_IFRAME = "allowIframe";
  private static String ATT_TYPE = "type";
  private static final String ATT_DESC="desc";
  private static final String ATT_DESC_ID="desc-id";

  public static final String NODE_ERROR = "error";

  
  /**
   * The Node constructor chains here before initFromXML, so the node name and the title and
   * message lists are registered before any XML is read.
   */
  public ErrorInfo()
  {
    setNodeName(NODE_ERROR);
    registerElementList(ErrorTitle.NODE_TITLE,
        ErrorTitle.class);
    registerElementList(ErrorMessage.NODE_MESSAGE, ErrorMessage.class);
  }
  
  protected String getKeyAttribute()
  {
    return ATT_CODE;
  }
  
  /**
   * Only displayError gets a default here, so an error node that leaves out displayError is still
   * displayed; the other flags get no default in this class.
   */
  protected void initDefaultAttributes()
  {
    setBoolAttribute(ATT_DISPLAY_ERROR, true);
  }
  
  public ErrorInfo(Node elemNode)
  {
    this();
    initFromXML(elemNode);
  }
  
  /**
   * Joins the text of every title entry with no separator, e.g. two titles whose desc values are
   * "Error" and " occurred" give "Error occurred" when no catalog key applies.
   */
  public String getTitle(Messages messages)
  {
    FilteredList titleList = getList(ErrorTitle.NODE_TITLE);
    return getDescriptor(messages, titleList);
  }

  public String getMessage(Messages messages)
  {
    FilteredList messageList = getList(ErrorMessage.NODE_MESSAGE);
    return getDescriptor(messages, messageList);
  }
  
  
 
  /**
   * Helper function for getting the list of error messages. It tries to use the
   * message catalog first and then the desc attribute before giving up.
   * 
   * @param messages
   * @param list
   * @return
   */
  private String getDescriptor(Messages messages, FilteredList list)
  {

    StringBuffer sb = new StringBuffer();
    // Entries are appended in list order with no separator, so an empty list yields an empty
    // string, never null.
    for (int i = 0; i < list.size(); i++)
    {
    	 AbstractConfigurationElement elem =  (AbstractConfigurationElement) list.get(i);
      String descID;
      String descValue;
      // Only ErrorTitle and ErrorMessage carry descriptors; any other element type found in the
      // list is skipped.
      if(elem instanceof ErrorTitle){
    	  descID = ((ErrorTitle) elem).getDescriptorId();
    	  descValue = ((ErrorTitle) elem).getDescriptor();
       }else if(elem instanceof ErrorMessage){
    	   descID = ((ErrorMessage) elem).getDescriptorId();
    	   descValue = ((ErrorMessage) elem).getDescriptor();
       }else{
    	   continue;
       }
  
     
      
      // The catalog wins whenever messages is non-null and desc-id is non-empty, even if desc is
      // also set; an entry with neither contributes nothing. Example: desc-id "E1" and desc "Oops"
      // append messages.getString("E1") when a Messages object is given, and "Oops" when messages
      // is null.
      if (messages != null && StringUtils.isNotEmpty(descID))
      {
        sb.append(messages.getString(descID));
      } else if (descValue!= null)
      {
        sb.append(descValue);
      }
    }
    return sb.toString();

  }

  /** Returns the error code for this ErrorInfo */
  public int getErrorCode()
  {
    // ErrorInfoList finds errors by this code converted to its decimal text.
    return getIntAttribute(ATT_CODE);
  }

  /** Sets the error code */
  public void setErrorCode(int code)
  {
    setIntAttribute(ATT_CODE, code);
  }

  /** Returns the error type for this ErrorInfo */
  public int getErrorType()
  {
    // Falls back to 1 when no type attribute is set.
    return getIntAttribute(ATT_TYPE , 1);
  }

  /** Sets the error type */
  public void setErrorType(int type)
  {
    setIntAttribute(ATT_TYPE, type);
  }
  
  public String getTarget()
  {
    return getStrAttribute(ATT_TARGET);
  }

  public void setTarget(String target)
  {
    setStrAttribute(ATT_TARGET, target);
  }

  public boolean showContactInfo()
  {
    return getBoolAttribute(ATT_SHOW_CONTACT_INFO);
  }

  public void setShowContactInfo(boolean showContactInfo)
  {
    setBoolAttribute(ATT_SHOW_CONTACT_INFO, showContactInfo);
  }

  public boolean displayError()
  {
    return getBoolAttribute(ATT_DISPLAY_ERROR);
  }

  public void setDisplayError(boolean displayError)
  {
    setBoolAttribute(ATT_DISPLAY_ERROR, displayError);
  }
  public boolean useOriginalMessage()
  {
    return getBoolAttribute(ATT_USE_ORIGINAL_MESSAGE);
  }

  public void setUseOriginalMessage(boolean useOriginalMessage)
  {
    setBoolAttribute(ATT_USE_ORIGINAL_MESSAGE, useOriginalMessage);
  }

  public void setAllowIframe(boolean allowIframe)
  {
    setBoolAttribute(ATT_ALLOW_IFRAME, allowIframe);
  }

  public boolean allowIframe()
  {
    return getBoolAttribute(ATT_ALLOW_IFRAME);
  }
  
  public FilteredList getMessageList()
  {
    return getList(ErrorMessage.NODE_MESSAGE);
  }
  
  /**
   * A null message is ignored; when the message's getKey() is null it is stored under the key from
   * getNextKey() instead. A message's own key comes from its XMLmerge_id attribute.
   */
  public void addMessage(ErrorInfo.ErrorMessage em)
  {
	if (em==null)
		return;
    setElement(em.getKey()==null?getNextKey():em.getKey(), em);
  }
  
  /**
   * Keeps the message under the key, replacing the message kept under it.
   */
  public void setMessageElement(String key, ErrorInfo.ErrorMessage em)
  {
    setElement(key, em);
  }
  
  public FilteredList getTitleList()
  {
    return getList(ErrorTitle.NODE_TITLE);
  }
  
  /**
   * A title's key attribute is desc (see ErrorTitle.getKeyAttribute); when getKey() returns null
   * the title is stored under getNextKey() instead, and a null title is ignored.
   */
  public void addTitle(ErrorInfo.ErrorTitle et)
  {
	if (et==null)
		return;
    setElement(et.getKey()==null?getNextKey():et.getKey(), et);
  }

  /**
   * Message entry keyed by its XMLmerge_id attribute; its desc and desc-id attributes feed
   * getDescriptor.
   */
  public static class ErrorMessage extends AbstractConfigurationElement
  {
    private static String NODE_MESSAGE = "message";
    private static String ATT_XMLMERGEID="XMLmerge_id";
    private static String ATT_DESC="desc";
    private static String ATT_DESC_ID="desc-id";

    
    public ErrorMessage()
    {
      setNodeName(NODE_MESSAGE);
    }
    
    protected String getKeyAttribute()
    {
      return ATT_XMLMERGEID;
    }
    
    public String getXmlMergeId()
    {
      return getStrAttribute(ATT_XMLMERGEID);
    }
    
    public void setXmlMergeId(String xmlMergeId)
    {
      setStrAttribute(ATT_XMLMERGEID, xmlMergeId);
    }
    
    public String getDescriptor()
    {
      return getStrAttribute(ATT_DESC);
    }

    public void setDescriptor(String descriptor)
    {
      setStrAttribute(ATT_DESC, descriptor);
    }

    public String getDescriptorId()
    {
      return getStrAttribute(ATT_DESC_ID);
    }

    public void setDescriptorId(String descriptorId)
    {  
      setStrAttribute(ATT_DESC_ID, descriptorId);
    }
  }

  
  /**
   * Title entry; unlike ErrorMessage it is keyed by its desc text rather than by a merge id.
   */
  public static class ErrorTitle extends AbstractConfigurationElement
  {
    private final static String NODE_TITLE = "title";
    private static String ATT_DESC="desc";
    private static String ATT_DESC_ID="desc-id";

    
    public ErrorTitle()
    {
      setNodeName(NODE_TITLE);
    }
    
    public String getDescriptor()
    {
      return getStrAttribute(ATT_DESC);
    }

    public void setDescriptor(String descriptor)
    {
      setStrAttribute(ATT_DESC, descriptor);
    }

    public String getDescriptorId()
    {
      return getStrAttribute(ATT_DESC_ID);
    }

    public void setDescriptorId(String descriptorId)
    {
      
      setStrAttribute(ATT_DESC_ID, descriptorId);
    }
    protected String getKeyAttribute()
    {
      return ATT_DESC;
    }
  }
  


}

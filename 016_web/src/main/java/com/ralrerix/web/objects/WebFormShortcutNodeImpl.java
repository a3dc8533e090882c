/*
 * Represents an attribute paired with one of its forms as an expression node, and reads and writes
 * that pair in the framework's XML formats. The setters store the two references. The long and
 * short parse handlers fill them from incoming XML. The build and display methods write them back
 * out. During a long parse, two nested AtMiHandler instances collect form objects keyed by ID.
 * Once both references are known, a collected form instance replaces the one looked up by
 * reference. The display name joins the attribute name and the form name with a backslash.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class WebFormShortcutNodeImpl extends WebNodeImpl implements WebFormShortcutNode
{
 /**
  * Both references stay null from construction until a setter or a parse handler fills them. The
  * display, short-XML and name methods dereference them, so both must be set before those methods
  * are called.
  */
 private WebAttribute attributeInfo;
 private WebAttributeForm formInfo;
 private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormShortcutNodeImpl";
 
 WebFormShortcutNodeImpl(WebObjectsFactory oFactory, int operandType, int sourceType, int level, WebExpressionImpl exp)
 {
     super(oFactory, operandType, sourceType, level, exp);
	 attributeInfo = null;
	 formInfo = null;
 }

 /**
  * Delegates with a fixed sourceType of 1.
  */
 WebFormShortcutNodeImpl(WebObjectsFactory oFactory, int operandType, int level, WebExpressionImpl exp)
{
	this(oFactory, operandType, 1, level, exp);
}

 /**
  * Created during a long parse: this one when an "at" or "con" tag is seen, fmsMiHandler when an
  * "fms" tag is seen. Their ID maps are only read in handleTypeSpecificLong.
  */
 AtMiHandler miHandler = null;
 AtMiHandler fmsMiHandler = null;
 
 /**
  * A null argument is logged at SEVERE and thrown, leaving the field unchanged. Otherwise the node
  * is marked modified before the new value is stored. setFormInfo follows the same rule.
  */
 public void setAttributeInfo(WebAttribute i) throws IllegalArgumentException
 {
 	if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
	"setAttributeInfo", "Property value", i);	
	if(i == null)
    {
    	IllegalArgumentException a = new IllegalArgumentException("Argument to setAttributeInfo is null.");
        Log.logger.logp(Level.SEVERE, CLASSNAME,
					"setAttributeInfo", "EXCEPTION", a);
        throw a;   
    }
	setModified(true);
	attributeInfo = i;
 }

 public WebAttribute getAttributeInfo()
 {
 	if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
	"getAttributeInfo", "Property value", attributeInfo);	
     return attributeInfo;
 }

 public void setFormInfo(WebAttributeForm i) throws IllegalArgumentException
 {
 	if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
	"setFormInfo", "Property value", i);	
	if(i == null)
    {
    	IllegalArgumentException a = new IllegalArgumentException("Argument to setFormInfo is null.");
        Log.logger.logp(Level.SEVERE, CLASSNAME,
					"setFormInfo", "EXCEPTION", a);
        throw a;   
    }
	setModified(true);
	formInfo = i;
 }

 public WebAttributeForm getFormInfo()
 {
 	if (Log.logger.isLoggable(Level.FINE)) Log.logger.logp(Level.FINE, CLASSNAME,
	"getFormInfo", "Property value", formInfo);	
     return formInfo;
 }
 
 void generateTypedDisplayXMLInfo(WebXMLBuilder xmlBuilder)
 {
     ((WebObjectInfoImpl)attributeInfo).generateShortDisplayOi(xmlBuilder);
     ((WebObjectInfoImpl)formInfo).generateShortDisplayOi(xmlBuilder);
 }

 /**
  * Writes one "oi" element per object, attribute first and then form. A null display name is
  * written as an empty string, so "disp_n" is always present.
  */
 void generateTypedDisplayXMLInfo(Document doc, Element parent)
{
    Element elementAtt = doc.createElement("oi");
    elementAtt.setAttribute("did", attributeInfo.getID());
    elementAtt.setAttribute("tp", String.valueOf(attributeInfo.getType()));
    elementAtt.setAttribute("disp_n", attributeInfo.getDisplayName()==null?"":attributeInfo.getDisplayName());
    parent.appendChild(elementAtt);
    
    Element elementForm = doc.createElement("oi");
    elementForm.setAttribute("did", formInfo.getID());
    elementForm.setAttribute("tp", String.valueOf(formInfo.getType()));
    elementForm.setAttribute("disp_n", formInfo.getDisplayName()==null?"":formInfo.getDisplayName());
    parent.appendChild(elementForm);
}
  
 /**
  * Called for each tag of the long XML. An empty or absent "rfd" leaves the current reference as
  * it was.
  */
 void handleTypeSpecificLong(SAXSupport parser, String tag, AttributesXt atts) throws SAXException
 {
     if (tag.equals("at") || tag.equals("con"))
     {
         String id1 = atts.getValue("rfd");
         if (id1 != null && id1.length() > 0){
             attributeInfo = (WebAttribute)dependentContainer.getDependent(id1);
         }
         miHandler=new AtMiHandler(parser);
     }else if (tag.equals("fms")) {
         // forms listed here are collected so that the same form instance can be reused
         fmsMiHandler=new AtMiHandler(parser);
     } else if (tag.equals("fm"))
     {
         String id2 = atts.getValue("rfd");
         if (id2 != null && id2.length() > 0){
             formInfo = (WebAttributeForm)dependentContainer.getDependent(id2);
         }
     }
     // This check runs after every tag, so the swap happens as soon as both references exist. The
     // lookup tries the at/con handler's map first, then the fms map. For example, if formInfo has
     // ID "F" and either map holds "F", that parsed instance becomes formInfo.
     if(formInfo!=null && attributeInfo!=null){
         WebAttributeForm wsForm = null;
         if(miHandler!=null)
             wsForm = (WebAttributeForm)miHandler.getIDMap().get(formInfo.getID());
         if(wsForm == null && fmsMiHandler!=null)
             wsForm = (WebAttributeForm)fmsMiHandler.getIDMap().get(formInfo.getID());
         if(wsForm != null){
             formInfo = wsForm;
         }
     }
 }

 void handleTypeSpecificShort(SAXSupport parser, String tag, AttributesXt atts) throws SAXException
 {
     // An element lacking "tp" or "did" is skipped. An object of any type other than 12 or 21 is
     // parsed and then dropped.
     if (atts.getValue("tp") == null || atts.getValue("did") == null)
		return;
	 WebObjectInfoImpl objInfo = WebObjectInfoImpl.handleShortObjectElt(tag, atts, factory);
     // 12: attribute, 21: attribute form
     if (objInfo.getType() == 12)
         attributeInfo = (WebAttribute)objInfo;
     else if(objInfo.getType() == 21)
         formInfo = (WebAttributeForm)objInfo;
 }

 void buildTypeSpecificOis(WebXMLBuilder xmlBuilder, WebObjectInfoImpl parent)
 {
 	parent.addDependent(xmlBuilder, (WebObjectInfoImpl)attributeInfo);
 	// The attribute is added through the parent itself, while the form goes through the parent's
 	// XML builder instead.
 	parent.getXMLBuilder().addUniqueDependent(xmlBuilder, (WebObjectInfoImpl)formInfo);
 }

 void buildTypeSpecificLongBody(WebXMLBuilder xmlBuilder)
 {
     if (attributeInfo != null)
     	((WebObjectInfoImpl)attributeInfo).buildObjectNode(xmlBuilder);
      if (formInfo != null)
		((WebObjectInfoImpl)formInfo).buildObjectNode(xmlBuilder);	
 }
 
 void buildTypeSpecificShortXML(WebXMLBuilder xmlBuilder)
 {
 	((WebObjectInfoImpl)attributeInfo).buildShortObjectElt(xmlBuilder);
	((WebObjectInfoImpl)formInfo).buildShortObjectElt(xmlBuilder);	
 }

 /**
  * Uses the form's use name when it is non-empty, and its plain name otherwise. The Java literal
  * "\\" is a single backslash. For example, attribute "Customer" with an empty use name and form
  * name "ID" gives "Customer\ID".
  */
 String getSubExpDisplayName()
 {
     String formName=((WebAttributeFormImpl)formInfo).getUseName();
     if (formName != null && formName.length() != 0)
     {
         return attributeInfo.getName()+"\\"+formName;
     }else
     {
         return attributeInfo.getName()+"\\"+formInfo.getName();
     }
 }
private class AtMiHandler extends AbstractHandler
{
    HashMap idMap;
    
    AtMiHandler(SAXSupport parser)
    {
        super (parser);
        idMap=new HashMap();
    }

    HashMap getIDMap()
    {
        return this.idMap;
    }

    @Override
    protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException
    {
        // Only "oi" elements at depth 3 whose "tp" parses to 21 are kept. Each one is fetched from
        // the factory's object source, stored under its "did", and then handed the parser so it
        // reads its own contents. Any exception while handling such an element is caught, and that
        // element is skipped.
        if (depth==3)
        {
            if ("oi".equals(localName))
            {
               String tp=atts.getValue("tp");
               //we only care about form.
               try
               {
                   if (tp != null&& 21 == Integer.parseInt(tp))
                   {
                        String id=atts.getValue("did");
                        WebObjectInfoImpl form = (WebObjectInfoImpl)factory.getObjectSource().getObject(id, 21);
                        idMap.put(id, form);
                        form.handleOi(parser, atts);
                   }
               }
               catch (Exception e){}
            }
        }
    }
	
	/**
	 * Nothing happens at element end; all work is done on start tags.
	 */
	protected void doEndElement(String uri, String localName, String qName) throws SAXException {}
}
}

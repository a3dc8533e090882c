package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.Enumeration;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class handles the data used to represent the list of elements of an object
 * as a prompt. This might for example be a metric qualification, attribute qualification,
 * object value prompt, or object list prompt.
 */
class WebElementsObjectNodeImpl  extends WebPromptableNodeImpl  implements WebElementsObjectNode {
	
	/**
	 * Null until setSource, getElements or setElements runs, or until parsing reaches "mi" or
	 * "es". generateTypedDisplayXMLInfo and fillSelectedUnits dereference it without a check, so
	 * they need it to exist first.
	 */
	private WebElementsImpl elementsCollection = null;
	
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsObjectNodeImpl";
	
/**
 * Simple constructor, called by its parent 
 */
 WebElementsObjectNodeImpl(WebObjectsFactory factory, int newType, 
		 int newDerivationType, WebExpressionImpl newExpression) {
	 // The 2 passed here matches the one type listed in getTypesAllowed; keep the two in step.
	 super(factory, newType, 2, newDerivationType, newExpression);
 }

 /**
  * Sets the source object of the elements, creating the collection if needed.
  */
 void setSource(WebObjectInfo newSource) {
	 // The collection is created lazily and linked to this node before the source is set, so it
	 // always has its parent node.
	 if(elementsCollection == null) {
		 elementsCollection = new WebElementsImpl(factory);
		 elementsCollection.setParentNode(this);
	 }
	 elementsCollection.setSource(newSource);
 }
 
 /**
  * Never returns null. The first call creates an empty collection tied to this node.
  */
 public WebElements getElements() {
	 if(elementsCollection == null) {
		 elementsCollection = new WebElementsImpl(factory);
		 elementsCollection.setParentNode(this);
	 }
	 Log.logger.logp(Level.FINE, CLASSNAME, "getElements", "Property value",
	        elementsCollection);
	 return elementsCollection;
}

/**
 * newElements must be a non-null WebElementsImpl. Any other implementation fails the cast, and
 * null fails at setParentNode.
 */
public void setElements(WebElements newElements) {
	elementsCollection = (WebElementsImpl)newElements;
	elementsCollection.setParentNode(this);
}
 
/**
 * Writes out the XML to display information about this element source 
 */
 void generateTypedDisplayXMLInfo(WebXMLBuilder xml_bldr) {
	 xml_bldr.addChild("oi");
	 
	 // The cast is needed for generateShortDisplayOi. With no source, "oi" is still written but
	 // carries no display information.
	 WebObjectInfoImpl oi = (WebObjectInfoImpl)elementsCollection.getSource();
	 if(oi != null)
		 oi.generateShortDisplayOi(xml_bldr); // display information

	 // "es" is nested inside "oi". The two final closeElement calls close "es" and then "oi", and
	 // that order must hold.
	 xml_bldr.addChild("es");
		// Elements are written in index order. An empty collection gives an empty "es".
		for(int elementIndex = 0; elementIndex < elementsCollection.size(); elementIndex++){
			WebElement curElement = (WebElement) elementsCollection.get(elementIndex);
		xml_bldr.addChild("e");
		// These are required.
		xml_bldr.addAttribute("ei", curElement.getElementID());
							xml_bldr.addAttribute("disp_id", curElement.getKey());
							xml_bldr.addAttribute("disp_n", curElement.getDisplayName());
		xml_bldr.closeElement();
		}
	xml_bldr.closeElement(); // answer element
	 
	 
	 xml_bldr.closeElement(); // object information
 }
 
 /**
  * Writes out the XML to display information about this element source.
  * Appended to input document passed in. 
  *
  * <oi  did="FEDA7A7011D478E2C6572C99104A3FAC" disp_n="Cost" tp="7"> 
     <es>
       <e disp_id="2" disp_n="Cost" ei="3FEC5ADB11D478E2C6572CA3D19B5547"/>  
     </es>	
  *  
  */
 void generateTypedDisplayXMLInfo(final Document input, final Element el) { 
	    // DOM form of the same output. "oi" is appended even without a source, but then carries no
	    // attributes. Null display names are written as empty strings.
	    Element elem;
	    elem = input.createElement("oi");
	    WebObjectInfo oi = elementsCollection.getSource();
		if (oi != null) { 
			elem.setAttribute("did", oi.getID());
			elem.setAttribute("tp", String.valueOf( oi.getType()));
			elem.setAttribute("disp_n", (oi.getDisplayName() == null) ? "": oi.getDisplayName());
		}

	el.appendChild(elem);
		
	Element es;
	es = input.createElement("es");
	elem.appendChild(es);
		
	for(int i = 0; i<elementsCollection.size(); i++){    
	    WebElement element = elementsCollection.get(i);
	    Element e = input.createElement("e");
	    e.setAttribute("ei", element.getElementID());
	    e.setAttribute("disp_id", String.valueOf( element.getKey()));
	    e.setAttribute("disp_n", (element.getDisplayName() == null) ? "": element.getDisplayName());
	    es.appendChild(e);   
	}
 }
 
	/**
	 * Because a Set is used, elements that are equal collapse into one entry.
	 */
	void fillSelectedUnits(Set unitSet) {
		for (Enumeration e = elementsCollection.elements(); e.hasMoreElements(); ) {
			unitSet.add(e.nextElement());
		}
 }
 
 /**
  * With no collection, nothing is written.
  */
 void buildTypeSpecificLongBody(WebXMLBuilder xml_bldr) {
	 if(elementsCollection != null)
		elementsCollection.buildAnswerXML(xml_bldr);
 }
 
 void handleTypeSpecificLong(SAXSupport parser,
							 String name,
							 AttributesXt attributes) throws SAXException {
	// Each "mi" replaces the collection with a fresh one, so earlier elements are dropped. The
	// parent is set before parsing so that parsed elements belong to this node.
	if("mi".equals(name)) {
		elementsCollection = new WebElementsImpl(factory);
		elementsCollection.setParentNode(this);
		elementsCollection.handleEmbedded(parser, name, attributes);
	}
 }

   /**
	* We override the doHandler so that we can set the object name (displayname) even if
	* it is not explicitly set, since web needs this when we are showing elements
	* without a form 
	*/
   void doHandler(SAXSupport parser, boolean embedded) {
	   // Only non-embedded parsing gets the display-name fallback. When depth returns to 0 and no
	   // display name was read, the source's name is used. That step reads elementsCollection, so
	   // the parsed XML must have created it by then.
	   if (!embedded) {
		   new WebNodeImpl.LongHandler(parser) {
			   protected void doEndElement(String uri, String name, String qName) throws SAXException {
				   if ((depth == 0) && ((displayName==null) || (displayName.length()==0))) {
					   WebObjectInfo oi = elementsCollection.getSource();
					   if (oi != null) {
						   displayName = oi.getDisplayName();
					   }
				   }
				   // The name is filled in before the base handler finishes the element, so the
				   // base handler sees it.
				   super.doEndElement(uri, name, qName);
			   }
		   };
	   } else {
	   		super.doHandler(parser, embedded);
	   }
	}   


   /**
    * Reacts only to "es" at depth 1 and ignores all other elements. End tags need no handling.
    */
   class ShortHandler extends AbstractHandler {
	   ShortHandler(SAXSupport parser) {
		   super(parser);
	   }
	   protected void doStartElement(String uri, String name, String qName, AttributesXt attributes) throws SAXException {
		   if (depth == 1 && "es".equals(name)) {
			   elementsCollection = new WebElementsImpl(WebElementsObjectNodeImpl.this.factory);
			   elementsCollection.setParentNode(WebElementsObjectNodeImpl.this);
			   elementsCollection.handleShortXML(parser, attributes);
		   }
	   }
	   protected void doEndElement(String uri, String name, String qName) throws SAXException {
	   }
   }

 /**
  * Short-form counterpart of handleTypeSpecificLong: "mi" hands parsing to a ShortHandler.
  */
 void handleTypeSpecificShort(SAXSupport parser,
							  String name,
							  AttributesXt attributes) throws SAXException {
	if("mi".equals(name)) {
		new ShortHandler(parser);
	}
 }

 /**
  * With no collection, nothing is written.
  */
 void buildTypeSpecificShortXML(WebXMLBuilder bldr) {
	if(elementsCollection != null)
	elementsCollection.buildShortXML(bldr);
 }

   /**
	* Returns this data type code.
	*/
  protected int[] getTypesAllowed() {
	   // A new array is built on each call, so a caller that changes it cannot affect later calls.
	   return new int[]{2};

 }

}

/*
 * Holds an ordered collection of elements tied to one source object and converts it between memory
 * and several XML forms. Edits through add, remove and clear change the shared ElementUnits
 * collection, set isDirty and mark the parent node modified. The full XML form is an mi root
 * holding an in part of oi object entries and an es part of e entries, linked by rfd ids.
 * generateXMLDoc writes that form, and it is read back either from a DOM node by loadFromXMLNode
 * or by the SAX chain ElementsHandler, InHandler, EsHandler and EHandler, which share rfdMap and
 * the source field. A shorter form is written by buildShortXML and read by handleShortXML through
 * ShortHandler.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.SaxToDomHandler;
import com.ralrerix.utils.xml.TransformerParameters;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.utils.xml.XMLUtils;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Dirty state is split in two: isDirty records edits made through this object and xmlDirty records
 * the dirty flag read from loaded XML; isStale and internalIsStale report either one.
 */
class WebElementsImpl extends WebDomSupport implements WebElements
{

   /**
    * Hands the parser to a SAX-to-DOM handler; once that handler has built its DOM, its domIsReady
    * callback loads the document element through loadFromXMLNode and skips an empty document.
    */
   void handleEmbedded(SAXSupport parser2) throws SAXException
   {
      MySaxToDomHandler mySaxToDomHandler = new MySaxToDomHandler(parser2);
   }
   
   /**
    * Same as the one-argument form, except that the handler starts from an element name and
    * attributes the caller has already read, and its domIsReady loads the document element without
    * checking for an empty document.
    */
   void handleEmbedded(SAXSupport parser2, String name, Attributes attributes) throws SAXException
   {
      MyToDomHandler myToDomHandler = new MyToDomHandler(parser2, name, attributes);
   }

   /**
    * Writes the full XML using the builder's rfd counter, so the rfd and oi ids in this fragment
    * continue the builder's numbering instead of restarting.
    */
   void buildAnswerXML(WebXMLBuilder xml)
   {
      xml.addRawXML(getXML(xml.getRfdCounter()));
   }

   /**
    * Copies by serializing to full XML and parsing the result back through loadFromXML, so the
    * clone holds new element objects built by the SAX handlers and takes its source from the at
    * and oi entries in that XML. A parse failure becomes a WebObjectsRuntimeException that carries
    * the same message.
    */
   @Override
   public WebElements createClone() throws WebObjectsRuntimeException
   {
      WebElementsImpl cloneElements = null;
      try
      {
         // getXML() passes a null counter, so the copy's rfd ids are numbered from a new counter.
         String xml = getXML();
         cloneElements = new WebElementsImpl(factory);
         cloneElements.loadFromXML(xml);
      }
      catch(WebObjectsException ex)
      {
         WebObjectsRuntimeException wobjRunEx = new WebObjectsRuntimeException(ex.getMessage());
         if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
            Log.logger.logp(Level.SEVERE, CLASSNAME, "createClone", "EXCEPTION", wobjRunEx);
         throw wobjRunEx;
      }
      return cloneElements;
   }
   
   private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsImpl";
   /**
    * Object the elements belong to. addInternal validates new elements against it and they receive
    * it as their source, and loading XML may replace it.
    */
   private WebObjectInfo source = null;
   /**
    * Elements keyed by display ID in collection order; reset() replaces this with a new empty
    * instance instead of emptying it.
    */
   private ElementUnits elementCollection = null;
   /**
    * Total count reported in the cc attribute, which can be larger than size(); getChildCount
    * returns this value, not the number of loaded elements.
    */
   private int elementCount = 0;
   /**
    * Start offset written as sto; nothing in this class changes it from 1.
    */
   private int firstElement = 1;
   /**
    * Supplies unique rfd ids while XML is written; generateXMLDoc creates one when this is null.
    */
   private WebRFDCounter rfdCounter = null;
   /**
    * Owner that setModified notifies on each edit; generateXMLDoc also checks its parent's
    * expression type.
    */
   private WebNodeImpl parentNode = null;
   WebObjectsFactory factory = null;
   /**
    * Set by edits made through this object and by loading; together with xmlDirty it decides
    * whether the dirty attribute is written.
    */
   boolean isDirty = false;
   /**
    * Dirty flag taken from the es element of loaded XML.
    */
   boolean xmlDirty = false;
   /**
    * Read from ra_raad with a default of true; EsHandler applies ra_epd only while this is true.
    */
   boolean raad = false;
   protected static final String DEFAULT_ENCODING = "US-ASCII";
   protected static final String YES = "yes";
   /**
    * Shared by all instances and created the first time serialize runs.
    */
   private static XMLUtils xmlUtils = null;
   /**
    * Shared by all instances and created the first time newDocument runs.
    */
   private static DocumentBuilderFactory docBuilderFactory = null;
   /**
    * Maps each oi id read by InHandler to its object info, so that EsHandler can resolve the rfd
    * of an at element to the source; getRfdMap creates it on first use.
    */
   private Map rfdMap = null;

   /**
    * Starts with an empty collection and no source or rfd counter; rfd ids are allocated only when
    * XML is written.
    */
   WebElementsImpl(WebObjectsFactory factory) 
   {
      elementCollection = new ElementUnits(this.factory);
      source = null;
      rfdCounter = null;
      this.factory = factory;
   }
   
   /**
    * Assigns the source directly instead of through setSource; the collection is still empty, so
    * there is nothing to pass it on to.
    */
   WebElementsImpl(WebObjectsFactory factory, WebObjectInfo source) 
   {
      this(factory);
      this.source = source;
   }

   void setParentNode (WebNodeImpl parentNode) 
   {
      this.parentNode = parentNode;
   }
   
   /**
    * Forwards to the parent node when one is set; without a parent, an edit changes only the local
    * dirty flags.
    */
   void setModified (boolean modifiedState) 
   {
      if (parentNode != null)
         parentNode.setModified(modifiedState);
   }
   
   public WebObjectInfo getSource()
   {
      return source;
   }
   
   /**
    * Replaces the source and, only when the reference actually changes, pushes it to every element
    * through a visitor whose shallContinue always returns true. A failure while visiting is logged
    * at WARNING and not rethrown, so this object's source changes even if some elements keep the
    * old one.
    */
   public void setSource( WebObjectInfo source )
   {
      if ( this.source != source )
      {
         this.source = source;
         if ( elementCollection != null )
         {
         
         
            try 
            {
               
               elementCollection.applyVisitor ( new DisplayUnitsVisitor() 
               {
                  public void visit ( WebDisplayUnit unit ) throws WebObjectsException
                  {
                     ( (WebElementImpl)unit ).setSource( source );
                  }   
                  public boolean shallContinue()
                  {
                     return true;
                  }
                  public Object getResult()
                  {
                     return null;
                  }
               }, false );
               
            }
            catch ( Exception e )
            {
                if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.WARNING))
                   Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, CLASSNAME, "setSource", "Could not set the source attribute on the WebElement", e);
            }
         }
      }
   }
   
   /**
    * Adds with an empty display name; because "" is not null, setDisplayName is still called with
    * it in addInternal.
    */
   public WebElement add(String elementID) throws IllegalArgumentException, UnsupportedOperationException
   {
      return add(elementID,"");
   }
   
   public WebElement add(String elementID, String displayName) throws IllegalArgumentException, UnsupportedOperationException
   {
      return add(elementID, displayName, null);
   }
   
   /**
    * Derives the element type from the ID itself through WebElementHelper and adds with display ID
    * -1, then marks this object and the parent modified. If addInternal throws, neither flag is
    * set, and the finally block still logs the exit with a null result.
    */
   public WebElement add(String elementID, String displayName, String displayForm) throws IllegalArgumentException, UnsupportedOperationException
   {
      WebElement element = null;
      
      try {
         if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering (CLASSNAME, "add", new Object [] { elementID, displayName });
               
         int elementType = WebElementHelper.getElementType(elementID, true);
         element = addInternal(elementID, elementType, displayName, -1, displayForm);
         isDirty = true;
         setModified(true);
         return element;
      } finally {
         if ( Log.logger.isLoggable( Level.FINE ) )
            Log.logger.exiting( CLASSNAME, "add", element );
      }
   }
   
   /**
    * Unlike the public add methods, the addInternal overloads leave isDirty and the parent
    * untouched, which fits their use while loading from XML.
    */
   WebElement addInternal(String elementID,int elementType, String displayName) throws IllegalArgumentException, UnsupportedOperationException
   {
      return addInternal(elementID, elementType, displayName, -1);
   }

   WebElement addInternal(String elementID, int elementType, String displayName, int displayID) throws IllegalArgumentException, UnsupportedOperationException
   {
   	return addInternal(elementID, elementType, displayName, displayID, null);
   }
   
   /**
    * Supplies this object's factory, collection and current source to the static form, so
    * validation uses whatever source is set at the time of the call.
    */
   WebElement addInternal(String elementID,int elementType,String displayName, int displayID, String displayForm) throws IllegalArgumentException, UnsupportedOperationException
   {
   	return addInternal(factory,elementCollection, source, elementID, elementType, displayName, displayID, displayForm);
   }
   
   /**
    * Builds the element with the given source and applies the name and form only when they are
    * non-null. The element is inserted under displayID only if WebElementHelper.validateElement
    * accepts it for that source; otherwise this logs and throws IllegalArgumentException and
    * leaves the collection unchanged.
    */
   static WebElement addInternal(WebObjectsFactory factory, ElementUnits elementCollection, WebObjectInfo source,  String elementID,int elementType,
                          String displayName,int displayID, String displayForm) throws IllegalArgumentException, UnsupportedOperationException
   {
      WebElement  element = null;
      IllegalArgumentException ex;

      element = new WebElementImpl(factory,source,elementID,elementType);
      if (displayName != null)
            element.setDisplayName (displayName);

      if (displayForm != null)
         element.setDisplayForm(displayForm);

      if ( WebElementHelper.validateElement(element,source) )
         elementCollection.addUnit(element,displayID);
      else
      {
         ex = new IllegalArgumentException ("Cannot add an element to the collection which is not from the source attribute.");
         if(Log.logger.isLoggable(Level.SEVERE))
           Log.logger.logp (Level.SEVERE,CLASSNAME,"addInternal", "EXCEPTION", ex);

         throw ex;
      }
      return element;
   }

   public WebElement get(int index) throws IndexOutOfBoundsException
   {
		WebElement element = null;

		try {
      if(Log.logger.isLoggable(Level.FINE))
        Log.logger.entering( CLASSNAME, "get",
            new Object[]{ String.valueOf( index ) } );
	  
      // Looks up by position in the collection's order; the cast assumes every stored unit is a
      // WebElement.
      element = (WebElement) elementCollection.get(index);
      return element;
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASSNAME, "get", element );
		}
   }
   
   public WebElement getItemByKey(int key) throws IllegalArgumentException
   {
		WebElement element = null;
		
		try {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.entering( CLASSNAME, "getItemByKey", new Object[]{String.valueOf(key)} );
			
			// Looks up by key rather than by position and delegates the miss case to the
			// collection.
			element = (WebElement)elementCollection.getItemByKey(key);
			return element;
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASSNAME, "getItemByKey", element );
		}
   }

   /**
    * Removes by position; the dirty flag and the parent are updated only when the collection's
    * remove returns normally.
    */
   public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException
   {
   	try {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASSNAME, "remove", new Object[]{String.valueOf(index)} );
      elementCollection.remove(index);
      isDirty = true;
      setModified(true);
   	} catch ( IllegalArgumentException e ) {
   	} finally {
   		if ( Log.logger.isLoggable( Level.FINE ) )
   		  Log.logger.exiting( CLASSNAME, "remove" );   		
   	}
   }

	/**
	 * Removes by key and marks the change; exceptions from the collection reach the caller after
	 * the exit is logged.
	 */
	public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException
	{
		try {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.entering( CLASSNAME, "removeItemByKey", new Object[]{String.valueOf(key)} );
			
			elementCollection.removeItemByKey(key);
			isDirty = true;
			setModified(true);
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASSNAME, "removeItemByKey" );
		}
	}

   /**
    * Removes a given element object; the dirty flag and the parent are updated only if the
    * collection accepts it.
    */
   public void remove(WebElement element) throws UnsupportedOperationException, IllegalArgumentException
   {
   	try {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASSNAME, "remove", new Object[]{element} );
			
      elementCollection.remove(element);
      isDirty = true;
      setModified(true);
	} finally {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASSNAME, "remove" );
	}
   }

   /**
    * Drops all elements by replacing the collection. The dirty flags and elementCount are left as
    * they are, which lets the loaders call this before refilling.
    */
   void reset()
   {
      elementCollection = new ElementUnits(factory);
   }

   /**
    * Public form of reset that also sets isDirty and marks the parent modified.
    */
   public void clear() throws UnsupportedOperationException
   {
   	try {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.entering( CLASSNAME, "clear" );
    	
			reset();
			isDirty = true;
			setModified(true);
   	} finally {
   		if ( Log.logger.isLoggable( Level.FINE ) )
   			Log.logger.exiting( CLASSNAME, "clear" );
   	}
   }

   public boolean isEmpty() 
   {
		boolean isEmpty = elementCollection.isEmpty();
	   if(Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(isEmpty));

      return isEmpty;
   }

   public int size()
   {
		// Number of elements actually held, as opposed to the reported total returned by
		// getChildCount.
		int size = elementCollection.size();
	   if(Log.logger.isLoggable(Level.FINE) )
	   	Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));

      return size;
   }

   public boolean containsKey(int key)
   {
   	boolean containsKey = false;
   	
   	if ( Log.logger.isLoggable( Level.FINE ) )
   		Log.logger.entering( CLASSNAME, "containsKey", new Object[]{ String.valueOf(key) } );
   	
    try {
    	containsKey = elementCollection.containsKey(key);
    	return containsKey;
    } finally {
    	if( Log.logger.isLoggable( Level.FINE ) )
	    	Log.logger.exiting( CLASSNAME, "containsKey", String.valueOf(containsKey) );
    }
   }

   /**
    * Delegates to the static form with this object's collection.
    */
   public int keyOf(WebElement element) throws IllegalArgumentException
   {
   	return keyOf( elementCollection, element );
   }
   
   /**
    * Reads the element's own key, then checks that the collection holds an equal unit under that
    * key. An element carrying a key from another collection, or one already removed, therefore
    * fails even when its key exists here. Both a null argument and a miss throw
    * IllegalArgumentException after a SEVERE log.
    */
   static int keyOf(ElementUnits elementCollection, WebElement element) throws IllegalArgumentException
   {
	int elementKey = -1, tempBool;
	IllegalArgumentException iae; 

	if (element == null) 
	{
		iae = new IllegalArgumentException ("The element passed in was null.");
		if(Log.logger.isLoggable(Level.SEVERE))
			Log.logger.logp(Level.SEVERE, CLASSNAME, "keyOf", "EXCEPTION", iae);
		
		throw iae;
	} 
	else 
	{
		elementKey = element.getKey();
		WebDisplayUnit el = elementCollection.getItemByKey (elementKey);
		// tempBool is 1 only when a unit exists under the key and equals the argument.
		tempBool = (el != null && el.equals(element)) ?  1 : 0;

		if (tempBool != 0)
			return elementKey;
		else 
		{
			iae = new IllegalArgumentException ("Element not found in collection.");

			if(Log.logger.isLoggable(Level.SEVERE))
				Log.logger.logp(Level.SEVERE, CLASSNAME, "keyOf", "EXCEPTION", iae);

			throw iae;
		}
	}
   }

   public Enumeration elements()
   {
      return elementCollection.elements();
   }

   String getXML ()
   {
      return getXML (null);
   }

   /**
    * Builds the DOM with the given counter and serializes it. Passing null makes generateXMLDoc
    * create a new counter, so the ids restart. The empty string is returned only if no document is
    * produced.
    */
   String getXML (WebRFDCounter rfdC)
   {
      String returnString = "";
      
      Document xmlDoc = getXMLDoc (rfdC);
      if (xmlDoc != null) {
         returnString = serialize(xmlDoc);
      }
      return returnString;
   }
   
   /**
    * Turns a DOM node into text through the shared XMLUtils. Transformer configuration and
    * transform failures are rethrown unchecked as XMLSupportRuntimeException, so callers such as
    * getXML declare no checked exception.
    */
   private static String serialize(Node n)
   {
      StringWriter writer = new StringWriter();

      try
      {
         if(xmlUtils == null)
           xmlUtils = XMLUtils.newInstance();

         TransformerParameters tpo = new TransformerParameters();
         // Every serialization uses DEFAULT_ENCODING.
         tpo.setEncoding(DEFAULT_ENCODING);
         xmlUtils.transform(n,new StreamResult (writer),tpo);
      }
      catch(TransformerConfigurationException tce)
      {
         throw new XMLSupportRuntimeException (tce);   
      }
      catch(TransformerException tfe)
      {
         throw new XMLSupportRuntimeException (tfe); 
      }
      return writer.toString ();
   }
   
   /**
    * Creates an empty DOM document from the shared factory; a parser configuration failure is
    * rethrown unchecked.
    */
   private static Document newDocument()
   {
      if(docBuilderFactory == null)
        docBuilderFactory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = null;
      try
      {
         docBuilder = docBuilderFactory.newDocumentBuilder();
      }
      catch(ParserConfigurationException pce)
      {
         throw new XMLSupportRuntimeException(pce);
      }

      return docBuilder.newDocument();
   }

   /**
    * Parses a full XML string through the SAX handler chain rooted at ElementsHandler. It does not
    * call reset, so the parsed elements are added to those already held. Both SAX failure types
    * become a WebObjectsException that carries the parser's message and the same error code.
    */
   void loadFromXML(String xml) throws WebObjectsException
   {
      try
      {
         WebUtils.parseXML(xml, new WebElementsImpl.ElementsHandler());
      }
      catch(SAXSupportException ssee)
      {
         WebObjectsException woe = new WebObjectsException(ssee.getMessage(), -2147205070);
         if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXML", "EXCEPTION", woe);
         throw woe;
      }
      catch(SAXException sse)
      {
         WebObjectsException woe = new WebObjectsException(sse.getMessage(), -2147205070);
         if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXML", "EXCEPTION", woe);
         throw woe;
      }
   }

   /**
    * Returns the reference map and creates it on first call, so InHandler and EsHandler always
    * work on the same instance.
    */
   private Map getRfdMap()
   {
      Map ret = null;
      
      if ( rfdMap != null )
         ret = (Map)rfdMap;
      else
      {
         ret = new HashMap();
         rfdMap = ret;
      }

      return ret;   
   }
   
   /**
    * Rebuilds the collection from a DOM mi node: each e entry under es becomes an element carrying
    * its attributes and browse form values, and at or con entries are resolved through the oi
    * entries under in to set the source. The dirty flags and the reported count come from the es
    * attributes.
    */
   void loadFromXMLNode(Node node) throws WebObjectsException
   {
      // The collection is emptied before the node is checked, so a rejected node still leaves this
      // object with no elements.
      reset();

      if(node == null)
      {
         String errMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205118);
         WebObjectsException woe = new WebObjectsException(errMessage, -2147205118);
         if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXMLNode", "EXCEPTION", woe);
         throw woe;
      }
      // The root must be named mi. Its es and in children are found by name in any order, and if a
      // name appears twice the later child wins.
      if(!node.getNodeName().equals("mi"))
      {
         String args[] = {
            "mi"
         };
         String errMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205117, args);
         WebObjectsException woe = new WebObjectsException(errMessage, -2147205117);
         if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXMLNode", "EXCEPTION", woe);
         throw woe;
      }
      NodeList list = node.getChildNodes();
      Node inNode = null;
      Node esNode = null;
      for(int i = 0; i < list.getLength(); i++)
      {
         Node child = list.item(i);
         String childNodeName = child.getNodeName();
         if("es".equals(childNodeName))
            esNode = child;
         else if("in".equals(childNodeName))
            inNode = child;
      }

      // Without an es child nothing more is read, and the dirty flags and count keep their earlier
      // values.
      if(esNode != null)
      {
         NodeList esNodeList = esNode.getChildNodes();
         for(int i = 0; i < esNodeList.getLength(); i++)
         {
            Node child = esNodeList.item(i);
            String childNodeName = child.getNodeName();
            if("e".equals(childNodeName))
            {
               Element eElement = (Element) child;
               // emt must parse as an integer; ei is taken as written.
               WebElementImpl newElt = new WebElementImpl(factory,source,eElement.getAttribute("ei"),Integer.parseInt(eElement.getAttribute("emt")));
               String levelStr = eElement.getAttribute("ra_level");
               String parentIdStr = eElement.getAttribute("ra_pei");
               if ( StringUtils.isNotEmpty(levelStr) )
                  newElt.setLevel( Integer.parseInt(levelStr) );
               // Any value not equal to "0" counts as true, as decided by StringUtils.isNotEqual;
               // the same rule applies to hid and epd below.
               newElt.setHasChildren( StringUtils.isNotEqual(eElement.getAttribute("ra_hcd"), "0") );
               if ( StringUtils.isNotEmpty(parentIdStr) )
                  newElt.setParentElementID( parentIdStr );
               newElt.setHidden( StringUtils.isNotEqual(eElement.getAttribute("hid"), "0") );
               newElt.setExpanded( StringUtils.isNotEqual(eElement.getAttribute("epd"), "0") );

               parseBrowseFormValues(eElement, newElt);
               
               // Take the display name from "disp_n"; if it is empty, build it from the browse form values.
               String elementName = eElement.getAttribute("disp_n");
               // Browse form values were parsed just above, so the fallback name can be built from
               // them; the trim preference applies only to names read from disp_n.
               if ( elementName == null || elementName.length() == 0 )
                  elementName = newElt.getDisplayNameFromBrowseFormValues();
               else if( ( (WebIServerSessionImpl) factory.getIServerSession() ).getTrimReportCellPreference() )
                  elementName = WebUtils.trimDisplayName(elementName);
               if ( elementName != null )
                  newElt.setDisplayName ( elementName );

               int displayID;
               try {
                  // A missing disp_id reads as "" from the DOM, which fails to parse and falls
                  // back to -1, as does any non-numeric value.
                  displayID = Integer.parseInt(eElement.getAttribute ("disp_id"));
               }
               catch (Exception e)
               {
                  displayID = -1;
               }
               // If we are dealing with a joint element, the WebObject source for the
               // element should also be set at this point.
               WebObjectInfo crushSourceObject = getElementSourceForJointElementCase(child, inNode);
               // A found source overrides the constructor-time source for this element only.
               if ( crushSourceObject != null )
                  newElt.setSource(crushSourceObject);

               elementCollection.addUnit(newElt, displayID);
            }
            else if("at".equals(childNodeName) || "con".equals(childNodeName))
            {
               // at and con entries carry an rfd that must match the id of an oi under in; an
               // empty rfd and an unmatched rfd raise different errors.
               String rfdStr = ((Element) child).getAttribute("rfd");

               Element at_oi = findAttrOINodeByRefId(rfdStr, inNode);
               // findAttrOINodeByRefId also returns null when there is no in node, so an at or con
               // entry without in always fails here.
               if(at_oi == null)
               {
                  String args[] = {
                     rfdStr
                  };
                  String errMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205116, args);
                  WebObjectsException woe = new WebObjectsException(errMessage, -2147205116);
                  if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
                  Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXMLNode", "EXCEPTION", woe);
                  throw woe;
               }

               // Only an oi that carries both did and tp replaces the collection's source, which
               // is fetched through the factory's object source and then filled from the oi.
               // Elements already created earlier in this loop keep the source they were built
               // with.
               if(at_oi.hasAttribute("did") && at_oi.hasAttribute("tp"))
               {
                  source = factory.getObjectSource().getObject(at_oi.getAttribute("did"), Integer.parseInt(at_oi.getAttribute("tp")));
                  ((WebObjectInfoImpl) source).loadFromOI(at_oi);
               }
            }
         }

         String size = ((Element) esNode).getAttribute("cc");
         String dirtyAtt = ((Element) esNode).getAttribute("dirty");

         // Both flags take the dirty attribute of es; any value other than "1", including a
         // missing one, clears them.
         isDirty = xmlDirty = "1".equals(dirtyAtt);
         // cc sets the reported total: for example, cc="250" with 50 e entries gives getChildCount
         // 250 and size 50. An empty cc is skipped, and a non-numeric cc raises an error that
         // names the attribute.
         if(size != null && !size.equals(""))
         {
            try {
               elementCount = Integer.parseInt(size);
               elementCollection.setChildCount(elementCount);
            }
            catch(NumberFormatException nfex)
            {
               String args[] = {
                  "cc", 
                  ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147483379)
               };
               String errMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205070, args);
               WebObjectsException woe = new WebObjectsException(errMessage, -2147205070);
               if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
               Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXMLNode", "EXCEPTION", woe);
               throw woe;
            }
         }
      }
   }

   /**
    * Scans only the direct oi children of in and returns the first whose id equals ref_id. A
    * missing in node yields null before the ref id is checked, and an empty ref id raises an error
    * logged under loadFromXMLNode.
    */
   private Element findAttrOINodeByRefId(final String ref_id, final Node inNode) throws WebObjectsException
   {
      if ( inNode == null )
      {
         return null; // no <in> node to search
      }
      if(ref_id == null || ref_id.length() == 0)
      {
         String args[] = {
            "rfd", 
            ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147483379)
         };
         String errMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205115, args);
         WebObjectsException woe = new WebObjectsException(errMessage, -2147205115);
         if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.SEVERE))
            Log.logger.logp(Level.SEVERE, CLASSNAME, "loadFromXMLNode", "EXCEPTION", woe);
         throw woe;
      }
      
      Element at_oi = null;
      
      NodeList list = inNode.getChildNodes();
      for(int i = 0; i < list.getLength(); i++)
      {
         Node oiNode = list.item(i);
         if("oi".equals(oiNode.getNodeName()))
         {
            Element oiElement = (Element)oiNode;
            if(ref_id.equals(oiElement.getAttribute("id")))
            {
               at_oi = oiElement;
               break;
            }
         }
               
      }

      return at_oi;
   }

   /**
    * Looks only at the first child of the e node: if that child is an at element whose rfd matches
    * an oi, that oi becomes the element's own source. Null if any of these fails: a first-position
    * whitespace text node, a non-at first child, no children, or no matching oi.
    */
   private WebObjectInfo getElementSourceForJointElementCase(final Node eNode, final Node inNode) throws WebObjectsException
   {
      if ( eNode == null || inNode == null )
         return null;

      WebObjectInfo ret = null;
      
      NodeList list = eNode.getChildNodes();
      if ( list.getLength() == 0 )
         return null;
      
      Node atNode = list.item(0);
      if ( ! "at".equals( atNode.getNodeName() ) )
         return null;
      
      String ref_id = ((Element) atNode).getAttribute("rfd");

      Element at_oi = findAttrOINodeByRefId(ref_id, inNode);
      if ( at_oi == null )
         return null;
      
      ret = factory.getObjectSource().getObject(at_oi.getAttribute("did"), Integer.parseInt(at_oi.getAttribute("tp")));
      ((WebObjectInfoImpl) ret).loadFromOI(at_oi);
         
      return ret;
   }
   
   /**
    * Collects each direct fv child as a pair of its bfi attribute and the value of its first child
    * node. An fv with no children is skipped, and only the value of the first child node is used.
    */
   private void parseBrowseFormValues(Element element, WebElementImpl newElt)
   {
      String baseformIndex;      

      NodeList fvList = element.getChildNodes();
      
      for ( int i = 0 ; i < fvList.getLength() ; i++ )
      {
         Node fvNode = fvList.item(i) ;
         if( "fv".equals( fvNode.getNodeName() ) )
         {
            baseformIndex = ( (Element) fvNode).getAttribute("bfi");            
            Node fvAttriVal = fvNode.getFirstChild();
            if(fvAttriVal != null){
               newElt.addBrowseFormValue(baseformIndex, fvAttriVal.getNodeValue());
            }
         }
      }
 
      return ;
   }

   /**
    * Writes the full form: an mi element holding in and es, with es carrying one e per element in
    * collection order and rfd links between at nodes and oi entries. Returns mi, which is either
    * the root of a new document or a new child of parent.
    */
   Node generateXMLDoc(Node parent)
   {
      Document doc = null;
      // With no parent, a new document is made and mi becomes its root; otherwise mi is appended
      // to the parent inside the parent's document.
      if (parent == null) { 
         /*
          * then we're generating an xml document - so create one
          */
         doc = newDocument();
      }
      else {
         doc = parent.getOwnerDocument();
      }
      
      Element mi = doc.createElement ("mi");
      Element in = doc.createElement ("in");
      Element es = doc.createElement ("es");

      if (parent != null)
         parent.appendChild(mi);
      else
         doc.appendChild(mi);
      
      // in comes before es, matching the SAX reader, where EsHandler resolves at references
      // against entries that InHandler has already stored.
      mi.appendChild (in);
      mi.appendChild (es);
     
      // The dirty attribute is written only when stale; otherwise it is absent, which readers
      // treat as not dirty.
      if (internalIsStale()) {
         es.setAttribute("dirty", "1");
      }

      // create new rfd counter if one isnt already there.
      if (rfdCounter == null)
      {
         rfdCounter = new WebRFDCounter();
      }

      // isNrCrux holds only when the parent node has a parent whose expression type is 7. In that
      // case each element's target gets its own oi entry and at reference instead of one shared
      // source entry.
      boolean isNrCrux = false;
      if (parentNode == null || parentNode.getParent() == null)
         isNrCrux = false;
      else if (parentNode.getParent().getExpressionType() == 7)
         isNrCrux = true;
      else 
         isNrCrux = false;
      Map nrRfdMap = new HashMap();      

      // Each element takes a new rfd. nrRfdMap is keyed on the target object, so two elements with
      // the same target get two oi entries, and the later rfd is the one both of them reference.
      if (isNrCrux) {
         Enumeration enum0 = elementCollection.entries();
         while (enum0.hasMoreElements()) {
            WebDisplayUnitEntry de = (WebDisplayUnitEntry) enum0.nextElement();
            WebElementImpl el = (WebElementImpl)de.getValue();
            WebObjectInfoImpl obj = (WebObjectInfoImpl)el.getTarget();

            String rfd = String.valueOf(rfdCounter.getNextUniqueID()) ;

            Element oi_node = doc.createElement("oi");
            oi_node.setAttribute("id", rfd);
            obj.fillOIElement(oi_node);
            nrRfdMap.put(obj, rfd);
            in.appendChild(oi_node);
         }
      }
      else
      {
         // One rfd links a single node in es to a single oi in in: if the counter yields 5, both
         // carry "5", which is how findAttrOINodeByRefId and getRfdMap pair them when reading. The
         // node name comes from the source type, or is at when there is no source.
         String rfd = String.valueOf(rfdCounter.getNextUniqueID());

         Element at_node = null;
         if( this.source != null )
         {
            at_node = doc.createElement( WebUtils.getObjectNodeName(source.getType()) );
         }
         else
            at_node = doc.createElement( "at" );

         at_node.setAttribute("rfd", rfd);

         Element oi_node = doc.createElement("oi");
         oi_node.setAttribute("id", rfd);
         // Without a source, the oi holds only its id.
         if(source != null)
         {
            oi_node.setAttribute("did", source.getID());
            oi_node.setAttribute("tp", String.valueOf(source.getType()));
            ((WebObjectInfoImpl) source).fillOIElement(oi_node);
         }

         es.appendChild(at_node);
         in.appendChild(oi_node);
      }

      // Elements are written in collection order, and each e takes its disp_id from the collection
      // key.
      Enumeration enum0 = elementCollection.entries();
      while(enum0.hasMoreElements())
      {
         WebDisplayUnitEntry de = (WebDisplayUnitEntry) enum0.nextElement();
         int dispID = de.getKey();
         WebElementImpl el = (WebElementImpl) de.getValue();
         Element e = doc.createElement("e");

         e.setAttribute("ei", el.getElementID());
         e.setAttribute("emt", String.valueOf(el.getElementType()));
         // The ra_ hierarchy attributes, hid and epd are written only for a source whose type is
         // 12 and whose subtype is 3076.
         if(source != null && source.getType() == 12 && source.getSubType() == 3076 )
         {
            e.setAttribute("ra_level", String.valueOf(el.getLevel()));
            e.setAttribute("ra_hcd", el.hasChildren() ? "1" : "0");
            e.setAttribute("ra_pei", el.getParentElementID());
            e.setAttribute("hid", el.isHidden() ? "1" : "0");
            e.setAttribute("epd", el.isExpanded() ? "1" : "0");
         }
         int art = WebElementHelper.getElementArity(el.getElementID());
         e.setAttribute("art", String.valueOf(art));
         String tmpDispName = el.getDisplayName();
         String tmpDispForm = el.getDisplayForm();
         // An empty name or form is left out rather than written as an empty attribute; conid is
         // likewise written only when non-empty.
         if(tmpDispName != null && !tmpDispName.equals(""))
            e.setAttribute("disp_n", tmpDispName);
         if ( tmpDispForm != null && !tmpDispForm.equals("") )
         	e.setAttribute("disp_forms",tmpDispForm);
         e.setAttribute("disp_id", String.valueOf(dispID));
         if(el.getConsolidationID() != null && !el.getConsolidationID().isEmpty())
            e.setAttribute("conid", el.getConsolidationID());

         if (isNrCrux) {
            // An element whose target has no entry in nrRfdMap gets no at child.
            if (nrRfdMap.containsKey(el.getTarget())) {
               Element at_node = doc.createElement("at");
               at_node.setAttribute("rfd", (String) nrRfdMap.get(el.getTarget()));

               e.appendChild(at_node);
            } 
         }

         // Browse form nodes are appended after all attributes, so that every e lists its
         // attributes before its child nodes.
         el.appendBrowseFomNodes(e);

         es.appendChild(e);
      }

      return (Node) mi;
   }

   Document getXMLDoc()
   {
      // Generates into a new document and returns it, using whatever rfdCounter is current.
      return (Document)generateXMLDoc(null).getOwnerDocument();
   }

   Document getXMLDoc(WebRFDCounter rfdc)
   {
      // Replaces the stored counter, even with null, so getXML() always numbers from a new counter
      // while getXML(counter) continues the caller's numbering.
      rfdCounter = rfdc;
      return getXMLDoc();
   }

   /**
    * Writes the display form of es. For example, with 10 elements held, 3 of them selected and cc
    * 250, it writes cc 250, pcc 10, acc 7 and sto 1, followed by one e per element.
    */
   void generateDisplayXMLFragment(WebXMLBuilder xml) throws WebObjectsException
   {
      xml.addChild("es");
      xml.addAttribute("cc", getChildCount());
      xml.addAttribute("pcc", size());
      xml.addAttribute("acc", (size() - getSelectedCount()));
      xml.addAttribute("sto", firstElement);
      generateElementNodes(xml);
      xml.closeElement();
   }

   void generateElementNodes(WebXMLBuilder xml)
         throws WebObjectsException
   {
      for(Enumeration e = elementCollection.entries(); e.hasMoreElements();)
      {
         WebDisplayUnitEntry entry = (WebDisplayUnitEntry) e.nextElement();
         WebElementImpl element = (WebElementImpl) entry.getValue();
         xml.addChild("e");
         // adding the attributes and these must go first, or the tags may be closed
         element.generateAttributes(xml);
         // disp_id is added after the element's own attributes and before its browse form child
         // nodes.
         xml.addAttribute("disp_id", entry.getKey());
         element.generateBrowseFormNodes(xml);
         xml.closeElement();
      }

   }

   /**
    * DOM counterpart of the builder version; each element builds its own e node and the collection
    * key is added as disp_id before the node is appended.
    */
   void generateElementNodes(Element es_node) throws WebObjectsException
   {
      Enumeration enum0 = elementCollection.entries();
      while (enum0.hasMoreElements()) {
         WebDisplayUnitEntry de = (WebDisplayUnitEntry) enum0.nextElement();
         WebElementImpl el = (WebElementImpl)de.getValue();

         Element e_node = el.generateENode(es_node);

         e_node.setAttribute ("disp_id", String.valueOf(de.getKey()));
         es_node.appendChild(e_node);
      }
   }

   /**
    * parent must be a node inside a document, not the Document itself, because es is created
    * through parent.getOwnerDocument(). The counts are the same as in the builder version.
    */
   Element generateDisplayXMLFragment(Node parent) throws WebObjectsException
   {
      Document document = parent.getOwnerDocument ();
      Element es = document.createElement ("es");
      es.setAttribute("cc", String.valueOf (getChildCount()));
      es.setAttribute("pcc", String.valueOf (size()));
      es.setAttribute("acc", String.valueOf (size() - getSelectedCount()));
      es.setAttribute("sto", String.valueOf (firstElement));
      parent.appendChild(es);
      generateElementNodes(es);

      return es;
   }

   void setRFDCounter (WebRFDCounter rfdc) 
   {
      rfdCounter = rfdc;
   }

   public int getChildCount ()
   {
      // Reported total from cc, not the number of elements held.
      return elementCount;
   }

   public boolean returnedAllAvailableData() {
      return raad;
   }
   
   public WebDisplayUnits getChildUnits()
   {
   	if ( Log.logger.isLoggable( Level.FINE ) )
   		Log.logger.logp( Level.FINE, CLASSNAME, "getChildUnits", "Property value", elementCollection );
		
      return elementCollection;
   }
   
   /**
    * Counts the elements still to show as acc by subtracting the collection's selected count from
    * size().
    */
   int getSelectedCount()
   {
      return getChildUnits() != null ? getChildUnits().getSelectedCount() : 0;                       
   }
   
   /**
    * Returns its argument unchanged; ShortHandler passes disp_n through it.
    */
   String processDecode( String string )
   {
      return string;
   }
   
   /**
    * Returns its argument unchanged; ShortHandler passes ei through it.
    */
   String decodeElementId( String id )
   {
      return id;
   }
   
   /**
    * Root SAX handler used by loadFromXML; it picks out es and in and hands their content to
    * EsHandler and InHandler, then applies the source and count when es closes.
    */
   class ElementsHandler extends AbstractHandler
   {
	  int cc = 0;
      
      ElementsHandler() throws SAXSupportException
      {
         
      }
      
      protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes)
            throws SAXException
      {
         // depth is counted by AbstractHandler; es and in are expected at depth 2, and the nested
         // handlers read their content.
         if(depth == 2)
         {
            /*
             * Elements.
             */
            if( localName.equals("es") )
            {
               // Missing attributes mean cc 0, not dirty, and raad true.
               cc = attributes.getIntValue( "cc", 0 );
               String dirtValue = attributes.getStrValue("dirty", "0");
               isDirty = xmlDirty = "1".equals( dirtValue );
               raad = attributes.getBoolValue("ra_raad", true);
               EsHandler esHandler = new EsHandler(parser);
            }
            else if( localName.equals("in") )
            {
               InHandler inHandler = new InHandler(parser);
            }
         }
      }
      
   
      protected void doEndElement(String uri, String localName, String qName) throws SAXException
      {
         if( depth == 2 )
         {
            if( localName.equals("es") )
            {
               // Set reference target objects and ChildCount
               for( int i = 0; i < elementCollection.size(); i++ )
               {
                  WebElementImpl elem = (WebElementImpl)elementCollection.get(i);
                  if (source != null)
                     elem.setSource(source);
               }
               elementCount = cc;
               elementCollection.setChildCount(cc);
            }
         }
      }
      
   }
   
   /**
    * Reads oi entries at depth 1 under in. Each becomes object info built through
    * WebObjectInfoImpl.getNewObjectInfo, reads its own content through handleOi, and is stored in
    * rfdMap under its id.
    */
   class InHandler extends AbstractHandler 
   {
      InHandler(SAXSupport parser)
      {
         super(parser);
      }
      
      protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
            throws SAXException
      {  
         if ( depth == 1 )
         {
            if( "oi".equals(localName) )
            {
               WebObjectInfoImpl objectInfo = WebObjectInfoImpl.getNewObjectInfo(factory, attributes, 70 );
               objectInfo.handleOi( parser,  attributes );
               String refId = SAXSupport.getStrAttribute( "oi", attributes, "id" );
               getRfdMap().put( refId, objectInfo );
            }
         }
      }
  
      protected void doEndElement(String uri, String localName, String qName) throws SAXException
      {
      };
      
   }
   
   /**
    * Reads the content of es. An at entry sets the source from rfdMap, and each e becomes an
    * element that is added when its end tag arrives.
    */
   private class EsHandler extends AbstractHandler {
      EsHandler(SAXSupport parser) throws SAXSupportException
      {
         super(parser);
      }

   
      String displayName;
      String weight;
      int currDispID = -1;
      WebElementImpl singleElement;
   

      protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes ) throws SAXException
      {
         if ( depth == 1 ) 
         {
            if( localName.equals("at") )
            {
               String rfdId = attributes.getStrValue( "rfd" );
               // An rfd with no stored oi leaves source null, so in must come before es in the
               // stream.
               source = (WebObjectInfo)getRfdMap().get(rfdId);
            }
            else if( localName.equals("e") )
            {
               /*
                * Single Element of a collection of elements.
                */
               singleElement = new WebElementImpl(factory, attributes.getStrValue("ei"),(attributes.getIntValue("emt")));
               
               // Missing attributes give level 0, false flags, parent ID "" and parent index -1.
               singleElement.setLevel( attributes.getIntValue( "ra_level", 0 ) );
               singleElement.setHasChildren( attributes.getBoolValue( "ra_hcd", false ) );
               singleElement.setParentElementID( attributes.getStrValue( "ra_pei", "" ) );
               singleElement.setHidden( attributes.getBoolValue( "hid", false ) );
               singleElement.setLeafNode( attributes.getBoolValue( "ra_ln", false ) );
               singleElement.setParentElementIndex( attributes.getIntValue( "p_idx", -1 )  );
               // Without ra_raad, or when it is true, ra_epd is read; when ra_raad is false,
               // expansion is left at the element's default.
               if ( raad )
               {
                  singleElement.setExpanded( attributes.getBoolValue( "ra_epd", false) );
               }
               // The name, display ID and weight are kept until the end tag, because fv values
               // that can supply a missing name arrive in between.
               displayName = attributes.getStrValue("disp_n", null );
               currDispID = attributes.getIntValue( "disp_id", -1 );
               weight = attributes.getStrValue("wt", null );
               /*
                * Element attributes.
                */
               EHandler eHandler = new EHandler(parser, singleElement);
            }
         }
      };
      
   
      /**
       * At the end of an e, a missing disp_n is replaced by the name built from browse form
       * values, and the element is added under currDispID, which is -1 when disp_id was absent.
       */
      protected void doEndElement(String uri, String localName, String qName) throws SAXException
      {
         if( ( depth == 1 ) )
         {
            if( localName.equals("e") )
            {
               if (displayName == null)
               {
                  displayName = singleElement.getDisplayNameFromBrowseFormValues();
               }
               singleElement.setDisplayName(displayName);
               if (weight != null)
                  singleElement.setWeight(weight);
                 
               elementCollection.addUnit( singleElement, currDispID);
            }
         }
      }
      
   };
   
   /**
    * Collects the fv children of one e into the given element, pairing each bfi from the start tag
    * with the text read at the end tag.
    */
   private static class EHandler extends AbstractHandler {
      WebElementImpl elem = null;
      String baseFormIndex = "";
      String formValue = "";

      EHandler(SAXSupport parser, WebElementImpl elem) throws SAXSupportException
      {
         super(parser);
         this.elem = elem;
      }
      
      protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes ) throws SAXException
      {
         if ( depth != 1 )
            return;
         
         if( localName.equals("fv") ) 
         {
            baseFormIndex = attributes.getStrValue("bfi");
         }
      }
   
      protected void doEndElement(String uri, String localName, String qName) throws SAXException
      {
         if( ( depth == 1 ) )
         {
            if( localName.equals("fv") )
            {
               // getText returns text that AbstractHandler gathered between the fv tags;
               // baseFormIndex and formValue are overwritten for each fv.
               formValue = this.getText();
               elem.addBrowseFormValue(baseFormIndex, formValue);
            }
         }
      }
   }
   
   /**
    * clear() also sets isDirty and marks the parent modified, so after a short load isStale is
    * true whatever the dirty attribute says; xmlDirty alone reflects the attribute.
    */
   void handleShortXML( SAXSupport parser, Attributes attributes )
     throws SAXSupportException
   {
      clear();
      xmlDirty = SAXSupport.getBoolAttribute( attributes, "dirty", false );
      new ShortHandler( parser );
   }
   
   /**
    * Writes mi and es, the source's short object element, and each element in index order, then
    * closes back through mi.
    */
   public void buildShortXML( WebXMLBuilder builder )
   {
      builder.addChild( "mi" );
      builder.addChild( "es" );
      // The dirty attribute is written only when stale, and its value is then true.
      if ( isStale() )
         builder.addBoolAttribute("dirty", internalIsStale());
      if ( source != null )
      {
         ( (WebObjectInfoImpl)source ).buildShortObjectElt( builder );
      }
      final int size = size();
      for ( int i = 0; i < size; i++ )
      {
         WebElementImpl element = (WebElementImpl)get( i );
         element.buildShortXML( builder );
      }
      builder.closeElements("mi", true);
   }
   
   private class ShortHandler extends AbstractHandler
   {  
      private WebObjectInfoImpl objectInfo;
      private WebElementImpl element;
      
      ShortHandler( SAXSupport parser ) 
      { 
         super( parser ); 
      }
      
      /**
       * An at entry sets the source through setSource, which also pushes it to elements already
       * added. Each e entry is added with its hierarchy flags and then reads its own form values.
       */
      protected void doStartElement( String uri, String name, String qName, AttributesXt attributes )
        throws SAXException
      {
         if ( depth == 1 )
         {
            if ( "at".equals(name) )
            {
               objectInfo = WebObjectInfoImpl.handleShortObjectElt( name, attributes, factory );
               setSource( objectInfo );
            }
            else if ( "e".equals(name) )
            {
               // addInternal validates each element against the current source and throws
               // IllegalArgumentException on a mismatch, so an at entry must come before the e
               // entries it covers; these additions do not set isDirty.
               element = (WebElementImpl) addInternal
               (
                  decodeElementId(attributes.getValue("ei")), 
                  SAXSupport.getIntAttribute( name, attributes, "emt"), 
                  processDecode(attributes.getValue("disp_n")), 
                  SAXSupport.getIntAttribute( name, attributes, "disp_id", -1 )
                  
               );
               element.setLevel(          attributes.getIntValue(  "ra_level", 0 ) );
               element.setHasChildren(    attributes.getBoolValue( "ra_hcd"  , false ) );
               element.setParentElementID(attributes.getStrValue(  "ra_pei"  , "" ) );
               element.setHidden(         attributes.getBoolValue( "hid"     , false ) );
               element.setExpanded(       attributes.getBoolValue( "ra_epd"  , false ) );

               element.handleFormValues( parser );
            }
         }
      };
      
      protected void doEndElement(String uri, String localName, String qName) throws SAXException
      {
      }
   }
   
   boolean isStale()
   {
      // Same test as internalIsStale; buildShortXML uses it to decide whether to write the dirty
      // attribute.
      return ( isDirty || xmlDirty );
   }
   
   boolean internalIsStale()
   {
      // Same test as isStale; generateXMLDoc and buildShortXML use it.
      return ( isDirty || xmlDirty );
   }
   
   public void removeItemByID(String elementID) {
      // Passes a newly built element with the given ID and element type 1 to remove(WebElement),
      // which updates the dirty flag and parent only if the collection accepts it.
      remove(new WebElementImpl(factory, elementID, 1));
   }
   
   /**
    * SAX-to-DOM handler that loads the finished DOM through loadFromXMLNode, skipping a document
    * with no root element.
    */
   private class MySaxToDomHandler extends SaxToDomHandler
   {
      private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsImpl$MySaxToDomHandler";

      MySaxToDomHandler(SAXSupport ap) throws SAXException
      {
         super(ap);
      }
   
      @Override
      protected void domIsReady() throws SAXException
      {
         try {
            /*
             * The document may be empty, in which case nothing is loaded.
             */
            if ( getDocument().getDocumentElement() != null )
               loadFromXMLNode(getDocument().getDocumentElement());
         } catch (WebObjectsException e) {
            // The load error reaches the SAX layer as a SAXSupportException that carries only its
            // message; the original exception is logged at SEVERE.
            SAXSupportException sax = new SAXSupportException(e.getMessage());

            if ( Log.logger.isLoggable( Level.SEVERE ) )
               Log.logger.logp( Level.SEVERE, CLASSNAME, "domIsReady", "EXCEPTION", e );
            
            throw sax;
         }
      }
   }
   
   /**
    * SAX-to-DOM handler that starts from an element the caller has already read and always loads
    * the finished document element.
    */
   private class MyToDomHandler extends SaxToDomHandler
   {
      private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsImpl$MyToDomHandler";

      MyToDomHandler(SAXSupport ap, String name, Attributes attributes) throws SAXException
      {
         super(ap, name, attributes);
      }
   
      @Override
      protected void domIsReady() throws SAXException
      {
         try {
            loadFromXMLNode(getDocument().getDocumentElement());
         } catch (WebObjectsException e) {
            // As in MySaxToDomHandler, only the message is carried over, and the original is
            // logged.
            SAXSupportException sax = new SAXSupportException(e.getMessage());

            if ( Log.logger.isLoggable( Level.SEVERE ) )
               Log.logger.logp( Level.SEVERE, CLASSNAME, "domIsReady", "EXCEPTION", e );
            
            throw sax;
         }
      }
   }
}

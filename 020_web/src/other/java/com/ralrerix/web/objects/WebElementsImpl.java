package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.SaxToDomHandler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebElementsImpl
  extends WebDomSupport
  implements WebElements
{
  /** Class Name for logging */
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsImpl"; //$NON-NLS-1$
  
  /**
   * Source WebObjectInfo from which all elements in this object should come
   */
  private WebObjectInfo source = null;

  /**
   * The structure that holds all of the Element Objects
   */
  private ElementUnits elementCollection = null;
  
  /**
   * The current first displayed element
   */
  private int firstElement = 1;

  /**
   * The object that holds the current ID to be assigned to RFD elements in XML
   * Created by all holders of XML objects
   */
  private WebRFDCounter rfdCounter = null;
  
  private WebNodeImpl parentNode = null;

  WebObjectsFactory factory = null;

  //Visible only within package
  void handleEmbedded(SAXSupport parser)
  throws SAXException
  {
    new MySaxToDomHandler( parser );
  }

  //Visible only within package
  void handleEmbedded(SAXSupport parser, String rootName, Attributes attrs)
  throws SAXException
  {
    new MyToDomHandler( parser, rootName, attrs );
  }

  //Visible only within package
  void buildAnswerXML(WebXMLBuilder builder)
  {
    // Uses the builder's counter so that rfd IDs are unique across the whole answer document.
    builder.addRawXML(getXML(builder.getRfdCounter()));
  } //buildAnswerXML
  
  public WebElements createClone()
  throws WebObjectsRuntimeException
  {
    try
    {
      String xml = getXML();
      // The clone is made by serializing to XML and parsing it back, so it shares no element
      // objects with this collection; the source is rebuilt from the serialized "oi".
      WebElementsImpl clonedElements = new WebElementsImpl(factory);
      clonedElements.loadFromXML(xml);
      return clonedElements;
    }
    catch (WebObjectsException e)
    {
      // The checked exception is rethrown as unchecked with only its message, so the original
      // stack trace is lost.
      WebObjectsRuntimeException wore = new WebObjectsRuntimeException(e.getMessage());
      Log.logger.logp(Level.SEVERE,CLASSNAME,"createClone","EXCEPTION",wore); //$NON-NLS-1$ //$NON-NLS-2$
	  
      throw wore;
    }
  }

  //Default constructor
  WebElementsImpl(WebObjectsFactory factory)
  {
    // This runs before this.factory is assigned, so the collection is built with the field's
    // default value, not the factory argument; reset() later rebuilds it with the real factory.
    elementCollection = new ElementUnits( this.factory );
    source = null;
    rfdCounter = null; //We don't have an Internal ID counter
    this.factory = factory;
  }

  //Visible only within package
  WebElementsImpl(WebObjectsFactory factory, WebObjectInfo source)
  {
    this(factory);
    this.source = source;
  }
  
  void setParentNode(WebNodeImpl n)
  {
    this.parentNode = n;
  }
  
  void setModified(boolean mod)
  {
    // Change flags are passed up to the owning node if one is set; a collection with no parent
    // node only tracks its own dirty flag.
    if(parentNode != null)
      parentNode.setModified(mod);
  }

  /*
   * Returns source WebObjectInfo of this element collection
   *
   */
  //Visible only within package
  WebObjectInfo getSource()
  {
    return source;
  }
  /**
   * Sets source WebObjectInfo of this element collection
   *
   * The source object may not be directly modified.
   * Sets the source of each WebElement within this collection to the 
   * new source.  A failure is logged as a warning.
   *
   * @param newSource The new source WebObjectInfo for this element collection
   */
  //Visible only within package
  void setSource(WebObjectInfo newSource)
  {
    // Checks by reference, so setting the same object again skips walking the elements.
    if(source != newSource)
    {
      source = newSource;
      
      //Change report/source for elements contained in Collection
      if(elementCollection != null)
      {
        final WebObjectInfo finalSource = source;
        
        try
        {
          elementCollection.applyVisitor(new DisplayUnitsVisitor()
          {
            public boolean shallContinue()
            {
              return true;
            }
            
            public void visit(WebDisplayUnit unit) throws WebObjectsException
            {
              ((WebElementImpl)unit).setSource(finalSource);
            }
           
          },
                                         false);
        }
        catch (Exception e)
        {
          // A failure on one element stops the walk; elements after it keep the old source, while
          // the collection's own source field is already updated.
          Log.logger.logp(Level.WARNING,CLASSNAME,"setSource","Could not set the source attribute on the WebElement",e); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    } //if(source != newSource)
  }

  /**
   *  Adds a new element to this collection.
   *
   * This element will be added to the end of the
   * collection.  The flag dirty will be set to true.
   *
   * The element's ID must be valid for the source attribute, and its type will
   * automatically be determined based on the element ID.
   *
   * @param elementID The element ID of the element to add.
   *
   * @return The added element.
   * @throws IllegalArgumentException if the element ID is not correct.
   * @throws UnsupportedOperationException
   */
  public WebElement add(String elementID) 
    throws IllegalArgumentException, UnsupportedOperationException
  {
    return add ( elementID, ""); //$NON-NLS-1$
  }

  /**
   * Adds a new element to this collection.
   *
   * This element will be added to the end of the
   * collection.  The flag dirty will be set to true.
   *
   * The element's ID must be valid for the source attribute, and its type will
   * automatically be determined based on the element ID.
   *
   * @param elementID The element ID of the element to add.
   * @param elementName The name used to display the element.
   *
   * @return The added element.
   * @throws IllegalArgumentException if the element ID is not correct.
   * @throws UnsupportedOperationException
   */
  public WebElement add(String elementID, String elementName) 
    throws IllegalArgumentException, UnsupportedOperationException
  {
    WebElement  retVal = null;
    int         element_type = 0;
    
    try
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.entering( CLASSNAME, "add", new Object[]{elementID,elementName} ); //$NON-NLS-1$
      }
      
      element_type = WebElementHelper.getElementType (elementID, true);
      retVal = addInternal (elementID, element_type, elementName);
      isDirty = true;
      setModified(true);
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "add", retVal ); //$NON-NLS-1$
      }
    }
    
    return retVal;
  }

  //Visible only within package
  WebElement addInternal(String elementID, int element_type, String elementName) 
    throws IllegalArgumentException, UnsupportedOperationException
  {
    return addInternal( elementID, element_type, elementName, -1 );
  }

  //Visible only within package
  WebElement addInternal(String elementID, int element_type, String elementName, int displayID) 	    throws IllegalArgumentException, UnsupportedOperationException
  {
    return addInternal( factory, elementCollection, source, elementID, element_type, elementName, displayID );
  } //addInternal

  //Visible only within package
  static WebElement addInternal( 
          WebObjectsFactory factory, 
          ElementUnits elementCollection, 
          WebObjectInfo source, 
          String elementID, 
          int element_type, 
          String elementName, 
          int displayID) 	    
    throws IllegalArgumentException, UnsupportedOperationException
  {
    WebElementImpl retElement = new WebElementImpl( factory, source, elementID, element_type);
    
    //Sets the display name of the WebElement
    if(elementName != null) retElement.setDisplayName( elementName );
    
    // The element is built first and then checked against the source; it is added only if it
    // passes, so a rejected ID never enters the collection.
    if(WebElementHelper.validateElement (retElement, source))
    {
      elementCollection.addUnit( retElement, displayID );
    }
    else
    {
      IllegalArgumentException e = new IllegalArgumentException ("Cannot add an element to the collection which is not from the source attribute."); //$NON-NLS-1$
      Log.logger.logp(Level.SEVERE,CLASSNAME,"addInternal","EXCEPTION",e); //$NON-NLS-1$ //$NON-NLS-2$
      
      throw e;
    }

    return retElement;
  } //addInternal

  /**
   * Returns the Element object referenced by the index parameter within this collection.
   *
   * @param index The numeric index of the element to retrieve.  This should be
   *        a number from 0 to size()-1.
   *
   * @return The Element indicated by the index number, or null if no element exists
   *         at the given index
   * @throws IndexOutOfBoundsException if index is outside of the bounds for this 
   *         this collection
   */
  public WebElement get(int index) throws IndexOutOfBoundsException
  {
    WebElement retElement = null;

    try
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.entering( CLASSNAME, "get", new Object[]{String.valueOf(index)} ); //$NON-NLS-1$
      }

      retElement = (WebElement)elementCollection.get(index);
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "get", retElement ); //$NON-NLS-1$
      }
    }

    return retElement;
  } //get( int )

  /**
   * Returns the Element object associated with the given key within this collection.
   *
   * @param key The iServer ID key for the element requested.  This should be
   *        the internal ID used by iServer, not the element ID
   *
   * @return The Element indicated by the key, or null if no element exists
   *         with the given key
   * @throws IllegalArgumentException if the key is outside of the allowed range 
   *         for this collection
   */
  public WebElement getItemByKey(int key) 
    throws IllegalArgumentException
  {
    WebElement retElement = null;

    try
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.entering( CLASSNAME, "getItemByKey", new Object[]{String.valueOf(key)} ); //$NON-NLS-1$
      }

      retElement = (WebElement)elementCollection.getItemByKey(key);
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "getItemByKey", retElement ); //$NON-NLS-1$
      }
    }

    return retElement;
  } //getItemByKey

  /**
   * Removes the item with the given index from this collection
   *
   * @param index The index number of the element to remove
   *
   * @throws UnsupportedOperationException
   * @throws IndexOutOfBoundsException if the index is invalid for this collection.
   */
  public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException
  {
    try
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.entering( CLASSNAME, "remove", new Object[]{String.valueOf(index)} ); //$NON-NLS-1$
      }

      elementCollection.remove(index);
      isDirty = true;
      setModified(true);
    }
    catch (IllegalArgumentException iae)
    {
      //Ignore removal of invalid elements
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "remove" ); //$NON-NLS-1$
      }
    }
  }

  /**
   * Removes the item with the given key from this collection
   *
   * @param key The iServer ID key of the element to remove.  This should be
   *        the internal ID used by iServer, not the element ID
   *
   * @throws UnsupportedOperationException
   * @throws IllegalArgumentException if the key is invalid for this collection.
   */
  public void removeItemByKey(int key) 
    throws UnsupportedOperationException , IllegalArgumentException 
  {
    try
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.entering( CLASSNAME, "removeItemByKey", new Object[]{String.valueOf(key)} ); //$NON-NLS-1$
      }

      elementCollection.removeItemByKey(key);
      isDirty = true;
      setModified(true);
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "removeItemByKey" ); //$NON-NLS-1$
      }
    }
  }
  
  public void remove(WebElement elementToRemove) 
    throws UnsupportedOperationException , IllegalArgumentException 
  {
    try
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.entering( CLASSNAME, "remove", new Object[]{elementToRemove} ); //$NON-NLS-1$
      }
      
      elementCollection.remove(elementToRemove);
      isDirty = true;
      setModified(true);
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "remove" ); //$NON-NLS-1$
      }
    }
  }

  /**
   * Replaces the element collection with a new, empty one.
   * The dirty flag and the source attribute are not changed.
   */
  void reset()
  {
    // The dirty flag and the source are left as they are; callers that want to record a change set
    // the flag themselves, as clear() does.
    elementCollection = new ElementUnits( factory );
  }

  /**
   * Clears the collection without destroying the collection.
   *
   * All of the elements in the collection will be removed.  The firstDisplayed value 
   * is unchanged.  The dirty flag is set to true; the source attribute will not change
   *
   * @throws UnsupportedOperationException
   */
  public void clear() throws UnsupportedOperationException
  {
    try
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.entering( CLASSNAME, "clear" ); //$NON-NLS-1$
      }

      reset();
      isDirty = true;
      setModified(true);
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "clear" ); //$NON-NLS-1$
      }
    }
  }

  /**
   * Tests whether this collection contains any elements.
   *
   * @return A value indicating whether or not this collection contains any elements.
   */
  public boolean isEmpty()
  {
    boolean retVal = elementCollection.isEmpty();

    if (Log.logger.isLoggable( Level.FINE ))    
    {
      Log.logger.logp( Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(retVal) );      //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    return retVal;
  }

  /**
   * Returns the number of elements currently within the collection.
   *
   * @return An integer value containing the number of elements within the collection.
   */
  public int size()
  {
    int retVal = elementCollection.size();

    if (Log.logger.isLoggable( Level.FINE ))    
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf( retVal ));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    return retVal;
  }

  /**
   * Tests to see if an element with the given key is contained in the collection.
   * The containsKey method checks based on the iServer key value for the element,
   * not by the element ID.
   *
   * @param key The iServer ID key assigned to the element to check
   *
   * @return a value indicating whether or not the collection contains this element
   */
  public boolean containsKey(int key)
  {
    boolean retVal = false;

    if (Log.logger.isLoggable( Level.FINE ))
    {
      Log.logger.entering( CLASSNAME, "containsKey", new Object[]{String.valueOf(key)} ); //$NON-NLS-1$
    }
    
    try
    {
      retVal = elementCollection.containsKey(key);
    }
    finally
    {
      if (Log.logger.isLoggable( Level.FINE ))
      {
        Log.logger.exiting( CLASSNAME, "containsKey", String.valueOf( retVal ) ); //$NON-NLS-1$
      }
    }

    return retVal;
  }

  /**
   * Returns the iServer ID Key for an element in the collection.
   *
   * @param element A reference to an element.  This must have been retrieved from this collection
   * @return The iServer ID key associated with this element
	 * @exception IllegalArgumentException if element is null or unknown in collection.
   */
  public int keyOf(WebElement element) throws IllegalArgumentException
  {
    return keyOf( elementCollection, element );
  }

  /**
   * Returns the iServer ID Key for an element in the collection.
   *
   * @param collection A reference to the collection to search.
   *
   * @param element A reference to an element.  This must have been retrieved from this collection
   * @return The iServer ID key associated with this element
	 * @exception IllegalArgumentException if element is null or unknown in collection.
   */
  static int keyOf( ElementUnits collection, WebElement element ) throws IllegalArgumentException
  {
    int retVal= -1;

    if(element == null)
    {
      IllegalArgumentException iae = new IllegalArgumentException( "The element passed in was null." ); //$NON-NLS-1$
      Log.logger.logp(Level.SEVERE,CLASSNAME,"keyOf","EXCEPTION",iae); //$NON-NLS-1$ //$NON-NLS-2$
      
      throw iae;
    }

    retVal = element.getKey();
    WebDisplayUnit foundVal = collection.getItemByKey(retVal);
    // A key match alone is not enough; the element stored under that key must equal the one
    // passed, so an element from another collection with the same key is rejected.
    if(foundVal == null || !(foundVal.equals(element)))
    {
      IllegalArgumentException iae = new IllegalArgumentException( "Element not found in collection." ); //$NON-NLS-1$
      Log.logger.logp(Level.SEVERE,CLASSNAME,"keyOf","EXCEPTION",iae); //$NON-NLS-1$ //$NON-NLS-2$
      
      throw iae;
    }
    return retVal;
  } //keyOf

  /**
   * Returns an enumeration to iterate through all the elements in this collection.
   *
   * @return An enumeration to iterate through the elements
   */
  public Enumeration elements()
  {
    return elementCollection.elements();
  }
  
  //Visible only within package
  String getXML()
  {
    // With no counter passed, the stored one is cleared, and generateXMLDoc then starts a new
    // counter.
    return getXML(null);
  }
  
  //Visible only within package
  String getXML(WebRFDCounter rfdCount)
  {
    Document doc = getXMLDoc(rfdCount);
    
    if (doc != null)
    {
      return getDomSupport().serialize(doc);
    }
    else
    {
      return ""; //$NON-NLS-1$
    }
  }
  
  //Visible only within package
  void loadFromXML(String xmlStr) throws WebObjectsException
  {
    try
    {
      WebUtils.parseXML(xmlStr, new ElementsHandler());
    }
    catch (SAXSupportException e)
    {
      WebObjectsException woe = new WebObjectsException(e.getMessage(),-2147205070);
      Log.logger.logp(Level.SEVERE,CLASSNAME,"loadFromXML","EXCEPTION",woe); //$NON-NLS-1$ //$NON-NLS-2$
      
      throw woe;
    }
    catch (SAXException e)
    {
      WebObjectsException woe = new WebObjectsException(e.getMessage(),-2147205070);
      Log.logger.logp(Level.SEVERE,CLASSNAME,"loadFromXML","EXCEPTION",woe); //$NON-NLS-1$ //$NON-NLS-2$
      
      throw woe;
    }
  }

  private Map rfdMap;

  private Map getRfdMap()
  {
    if(rfdMap == null)
    {
      rfdMap = new HashMap();
    }
    
    return rfdMap;
  }

  //Visible only within package
  void loadFromXMLNode(Node inNode) throws WebObjectsException
  {
    Node mi_Node, in_Node, es_Node;
    NodeList mi_Children;
    
    // The collection is emptied before the node is checked, so a failed load still leaves no
    // elements behind.
    reset();

    if (inNode == null)
    {
      String localizedString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205118);
      WebObjectsException woe = new WebObjectsException(localizedString, -2147205118);
      Log.logger.logp(Level.SEVERE,CLASSNAME,"loadFromXMLNode","EXCEPTION",woe); //$NON-NLS-1$ //$NON-NLS-2$
	  
      throw woe;
    }

    if ( inNode.getNodeName().equals("mi") ) //$NON-NLS-1$
    {
      mi_Node = inNode;

      mi_Children = mi_Node.getChildNodes();
      in_Node = null;
      es_Node = null;

      for (int i = 0; i < mi_Children.getLength(); i++)
      {
        Node mi_Child = mi_Children.item(i);
        String name = mi_Child.getNodeName();
        if ("es".equals(name)) //$NON-NLS-1$
        {
          es_Node = mi_Child;
        }
        else if ("in".equals(name)) //$NON-NLS-1$
        {
          in_Node = mi_Child;
        }
      }

      if (null != es_Node)
      {
        Node es_Child;
        NodeList es_Children = es_Node.getChildNodes();

        for (int i = 0; i < es_Children.getLength(); i++)
        {
          es_Child = es_Children.item(i);
          String nodeName = es_Child.getNodeName();
          if ("e".equals(nodeName)) //$NON-NLS-1$
          {
            Element eNode = (Element) es_Child;

            // A missing or non-numeric "emt" attribute makes parseInt throw NumberFormatException,
            // which is not wrapped in a WebObjectsException.
            WebElementImpl nextElement = new WebElementImpl( factory, source, eNode.getAttribute("ei"), Integer.parseInt(eNode.getAttribute("emt"))); //$NON-NLS-1$ //$NON-NLS-2$

            parseBrowseFormValues(eNode, nextElement);
           
            String dispName = eNode.getAttribute("disp_n");//$NON-NLS-1$ 
            // getAttribute returns "" for an absent attribute, so an element with no "disp_n"
            // takes its name from its browse form values instead.
            if(dispName != null && dispName.length() != 0)
            {
              WebIServerSessionImpl session = (WebIServerSessionImpl)factory.getIServerSession();
      
              if(session.getTrimReportCellPreference())
              {
                dispName = WebUtils.trimDisplayName(dispName);
              }
            }
            else
            {
              dispName = nextElement.getDisplayNameFromBrowseFormValues();
            }
            
            if(dispName != null)
              nextElement.setDisplayName(dispName);

            // A missing or malformed "disp_id" falls back to -1, which is the same value the add
            // methods pass when no display ID is given.
            int disp_id = -1;
            try
            {
              disp_id = Integer.parseInt(eNode.getAttribute("disp_id")); //$NON-NLS-1$
            }
            catch (Exception e)
            {
              disp_id = -1;
            }

            elementCollection.addUnit( nextElement, disp_id );

          } // end "e"
          else if ("at".equals(nodeName)) //$NON-NLS-1$
          {
            // Find the referenced object.
            Element atElem = (Element) es_Child;

            String strRFD = atElem.getAttribute("rfd"); //$NON-NLS-1$
            if (strRFD != null && !strRFD.equals("")) //$NON-NLS-1$
            {
              Element refdOI = null;

              // get the oi element for strRFD
              NodeList inChildren = in_Node.getChildNodes();

              int j = 0;

              for (j = 0; j < inChildren.getLength(); j++)
              {
                Node inChild = inChildren.item(j);
                String inChildName = inChild.getNodeName();

                if ("oi".equals(inChildName)) //$NON-NLS-1$
                {
                  Element oiElem = (Element) inChild;
                  if (strRFD.equals(oiElem.getAttribute("id"))) //$NON-NLS-1$
                  {
                    refdOI = oiElem;
                    break;
                  }
                }
              } // for j

              if (refdOI == null)
              {
                String localizedString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205116, new String[] {strRFD});
                WebObjectsException woe = new WebObjectsException(localizedString, -2147205116);
                Log.logger.logp(Level.SEVERE,CLASSNAME,"loadFromXMLNode","EXCEPTION",woe); //$NON-NLS-1$ //$NON-NLS-2$
                
                throw woe;
              }
              else
              {
                if (refdOI.hasAttribute("did") && refdOI.hasAttribute("tp")) //$NON-NLS-1$ //$NON-NLS-2$
                {
                  // The source is replaced only when the referenced "oi" has both "did" and "tp";
                  // otherwise the source set before the load is kept.
                  source = factory.getObjectSource().getObject(refdOI.getAttribute("did"), Integer.parseInt(refdOI.getAttribute("tp")) ); //$NON-NLS-1$ //$NON-NLS-2$
                  ((WebObjectInfoImpl)source).loadFromOI(refdOI);
                }
              }
            }
            else
            {
              String localizedString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205115, new String[] {"rfd", ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147483379) }); //$NON-NLS-1$
              WebObjectsException woe = new WebObjectsException(localizedString, -2147205115);
              Log.logger.logp(Level.SEVERE,CLASSNAME,"loadFromXMLNode","EXCEPTION",woe); //$NON-NLS-1$ //$NON-NLS-2$
              
              throw woe;

            }

          }
        }

        // get childCount and dirty attributes.
        String ccStr = ((Element) es_Node).getAttribute("cc"); //$NON-NLS-1$

        String dirtyStr = ((Element)es_Node).getAttribute("dirty"); //$NON-NLS-1$
        // Only the exact string "1" means dirty; an absent attribute or any other value clears
        // both flags.
        isDirty = "1".equals(dirtyStr); //$NON-NLS-1$
        xmlDirty = isDirty;

        // An absent or empty "cc" leaves the child count of the newly reset collection untouched;
        // only a non-numeric value is an error.
        if (ccStr != null && !ccStr.equals(""))
        {
          try
          {
            elementCollection.setChildCount(Integer.parseInt(ccStr));
          }
          catch (NumberFormatException nfe)
          {
            String localizedString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205070, new String[] {"cc", ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147483379) }); //$NON-NLS-1$
            WebObjectsException woe = new WebObjectsException(localizedString, -2147205070);
            Log.logger.logp(Level.SEVERE,CLASSNAME,"loadFromXMLNode","EXCEPTION",woe); //$NON-NLS-1$ //$NON-NLS-2$
            
            throw woe;
          }
        }

      }
    }
    else
    {
      String localizedString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205117, new String[] {"mi"}); //$NON-NLS-1$
      WebObjectsException woe = new WebObjectsException(localizedString, -2147205117);
      Log.logger.logp(Level.SEVERE,CLASSNAME,"loadFromXMLNode","EXCEPTION",woe); //$NON-NLS-1$ //$NON-NLS-2$

      throw woe;
    }

  }

  private void parseBrowseFormValues(Element eNode, WebElementImpl element)
  {
    NodeList formValueNodes = eNode.getChildNodes();
    
    for(int i = 0; i < formValueNodes.getLength(); ++i)
    {
      Node node = formValueNodes.item(i);
      String name = node.getNodeName();
      
      if("fv".equals(name)) //$NON-NLS-1$
      {
        String baseFormIndex = ((Element)node).getAttribute("bfi"); //$NON-NLS-1$
        String formValue = null;
        
        Node formValueNode = node.getFirstChild();
        
        if(formValueNode != null)
        {
          // An "fv" with no child node, such as an empty value, adds no form value at all.
          formValue = formValueNode.getNodeValue();
          element.addBrowseFormValue(baseFormIndex, formValue);
        }
      }
    } //for i
  } //parseBrowseFormValues
  
  //Visible only within package
  Node generateXMLDoc(Node appendTo)
  {
    Document doc;

    if (appendTo == null)
    {
      doc = getDomSupport().newDocument();
    }
    else
    {
      doc = appendTo.getOwnerDocument();
    }

    Element miElem = doc.createElement( "mi" );  //$NON-NLS-1$

    Element in_Node = doc.createElement("in"); //$NON-NLS-1$
    Element es_Node = doc.createElement("es"); //$NON-NLS-1$

    if (appendTo != null )
    {
      appendTo.appendChild(miElem);
    }
    else
    {
      doc.appendChild(miElem);
    }

    miElem.appendChild(in_Node);
    miElem.appendChild(es_Node);

    // An element set is written as dirty if it was changed locally or was loaded as dirty, so a
    // reload keeps the stale state.
    if(internalIsStale())
    {
      es_Node.setAttribute( "dirty", "1" );   //$NON-NLS-1$ //$NON-NLS-2$
    }

    // WebElement's are from the same source and therefore using the same
    // OI.  The source ID is the key for the oi so we only need one OI to 
    // be send with the DFC xml.

    if (rfdCounter == null)
    {
      rfdCounter = new WebRFDCounter();
    }

    // One ID is drawn per document: the "at" node's rfd and the "oi" node's id both carry it, and
    // that pairing is how loadFromXMLNode and EsHandler find the source object again.
    int id = rfdCounter.getNextUniqueID();

    // first the at node. 
    Element at_Node = doc.createElement("at");//$NON-NLS-1$

    at_Node.setAttribute("rfd", String.valueOf(id)); //$NON-NLS-1$

    // create the oi node
    Element oi_Node = doc.createElement("oi"); //$NON-NLS-1$

    oi_Node.setAttribute("id", String.valueOf(id)); //$NON-NLS-1$

    if( source!=null )
    {
      oi_Node.setAttribute("did", source.getID()); //$NON-NLS-1$
      oi_Node.setAttribute("tp", String.valueOf(source.getType())); //$NON-NLS-1$

      ((WebObjectInfoImpl)source).fillOIElement(oi_Node);
    }

    // populate all elements.
    es_Node.appendChild(at_Node);
    in_Node.appendChild(oi_Node);


    //Now generate the Elements, and append them to the following:
    Node parent = es_Node;
    Enumeration e = elementCollection.entries();
    while(e.hasMoreElements())
    {
      WebDisplayUnitEntry currentEntry = (WebDisplayUnitEntry)e.nextElement();
      int entryKey = currentEntry.getKey();
      WebElementImpl nextElement = (WebElementImpl)currentEntry.getValue();

      // create <e> elements
      Element e_Node = doc.createElement("e");  //$NON-NLS-1$

      e_Node.setAttribute("ei", nextElement.getElementID()); //$NON-NLS-1$
      e_Node.setAttribute("emt", String.valueOf(nextElement.getElementType())); //$NON-NLS-1$
      // The arity is derived from the element ID rather than stored, so the ID alone decides it.
      e_Node.setAttribute("art", String.valueOf (WebElementHelper.getElementArity (nextElement.getElementID()))); //$NON-NLS-1$

      String dispName = nextElement.getDisplayName();
      if( (dispName != null) && (!dispName.equals("")) ) //$NON-NLS-1$
      {
        e_Node.setAttribute("disp_n", dispName); //$NON-NLS-1$
      }

      // The collection key is written as disp_id so that loading it back through addUnit restores
      // the same keys.
      e_Node.setAttribute("disp_id", String.valueOf( entryKey )); //$NON-NLS-1$

      // append the browse form values
      nextElement.appendBrowseFomNodes(e_Node);
      
      parent.appendChild( e_Node );
    }

    return miElem;
  } //generateXMLDoc

  //Visible only within package
  Document getXMLDoc()
  {
    return (Document) generateXMLDoc(null).getOwnerDocument();
  }
  
  //Visible only within package
  Document getXMLDoc(WebRFDCounter rfdCount)
  {
    // The counter passed in replaces the stored one and stays set after the call, so later
    // getXML() calls with no counter keep drawing IDs from it; passing null makes generateXMLDoc
    // create a fresh counter.
    rfdCounter = rfdCount;
    return (Document) getXMLDoc(); // Uses single rfdCount, don't propagate
  }
  
  //Visible only within package
  void generateDisplayXMLFragment(WebXMLBuilder builder)
  throws WebObjectsException
  {
    builder.addChild("es"); //$NON-NLS-1$
    
		builder.addAttribute("cc", getChildCount());  //$NON-NLS-1$ 
		builder.addAttribute("pcc", size()); //possible child count //$NON-NLS-1$ 
		// The number of available children equals the number of elements minus the number already
		// selected; for example, 10 elements with 3 selected give acc=10-3=7.
		builder.addAttribute("acc", size() - getSelectedCount() ); //available child count //$NON-NLS-1$ 
    builder.addAttribute("sto", firstElement);//$NON-NLS-1$

    generateElementNodes(builder);

		builder.closeElement();
	} //generateDisplayXMLFragment
	  
  //Visible only within package
  void generateElementNodes(WebXMLBuilder builder) throws WebObjectsException
  {
    Enumeration e = elementCollection.entries();
    while(e.hasMoreElements())
    {
      WebDisplayUnitEntry currentEntry = (WebDisplayUnitEntry)e.nextElement();
      WebElementImpl nextElement = (WebElementImpl)currentEntry.getValue();
      
      builder.addChild("e");  //$NON-NLS-1$
      nextElement.generateAttributes(builder);
      builder.addAttribute("disp_id", currentEntry.getKey()); //$NON-NLS-1$
      nextElement.generateBrowseFormNodes(builder);
      
      builder.closeElement();
    }
  } //generateElementNodes
  
  //Visible only within package
  void generateElementNodes(Element es_Node) throws WebObjectsException
  {
    Enumeration e = elementCollection.entries();
    while(e.hasMoreElements())
    {
      WebDisplayUnitEntry currentEntry = (WebDisplayUnitEntry)e.nextElement();
      WebElementImpl nextElement = (WebElementImpl)currentEntry.getValue();

      // create <e> elements
      Element e_Node = nextElement.generateENode(es_Node);
      e_Node.setAttribute("disp_id",String.valueOf( currentEntry.getKey() ));    //$NON-NLS-1$
      
      es_Node.appendChild(e_Node);
    }
  } //generateElementNodes
  
  //Visible only within package
  Element generateDisplayXMLFragment(Node appendTo) throws WebObjectsException
  {
	  /*
	   * appendTo should be the "mi" node.
	   */
    Document doc = appendTo.getOwnerDocument();

	  Element es_Node = doc.createElement("es");  //$NON-NLS-1$

		es_Node.setAttribute("cc", String.valueOf (getChildCount())); //$NON-NLS-1$
		es_Node.setAttribute("pcc", String.valueOf (size())); //possible child count //$NON-NLS-1$
		// Same derivation as the builder form: available = size - selected.
		es_Node.setAttribute("acc", String.valueOf (size() - getSelectedCount())); //available child count //$NON-NLS-1$
    es_Node.setAttribute("sto", String.valueOf (firstElement));  //$NON-NLS-1$

    appendTo.appendChild(es_Node);

    generateElementNodes(es_Node);

		return es_Node;
	} //generateDisplayXMLFragment
	
  //Visible only within package
  void setRFDCounter(WebRFDCounter counter)
  {
    rfdCounter = counter;
  }
  
  /**
   * The number of elements in the search return set.
   * This number could be much larger than the number of possible elements.
   *
   * @return An int representing the number of elements in the return set
   */
  int getChildCount()
  {
    return elementCollection.getChildCount();
  }
  
  public WebDisplayUnits getChildUnits()
  {
    if (Log.logger.isLoggable( Level.FINE ))    
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "Property value", elementCollection); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    return elementCollection;
  }
  
  int getSelectedCount()
  {
    if(getChildUnits() != null)
      return getChildUnits().getSelectedCount();
    else
    return 0;
  }
  
  /**
   * Hook applied to "ei" and "disp_n" in short XML; here it returns its input unchanged.
   */
  String processDecode( String x )
  {
    // Attribute values are returned unchanged.
    return x;
  }
  
  //Visible only within package
  void handleShortXML(SAXSupport parser, Attributes attrs) throws SAXSupportException
  {
    // Be sure to clear state.
    clear();
    
    // Read after clear(), because clear() sets isDirty; this line sets only the XML flag from the
    // "dirty" attribute, false when that attribute is absent.
    xmlDirty = SAXSupport.getBoolAttribute(attrs, "dirty", false); //$NON-NLS-1$
  
    new ShortHandler( parser );
  }
  
  public void buildShortXML(WebXMLBuilder builder)
  {
    builder.addChild("mi"); //$NON-NLS-1$
    builder.addChild("es"); //$NON-NLS-1$
    
    // The "dirty" attribute is written only when it would be true, so clean collections emit none
    // and the reader falls back to its default of false.
    if(isStale())
    {
      builder.addBoolAttribute("dirty", internalIsStale()); //$NON-NLS-1$
    }

    if (source != null )
    {
      ((WebObjectInfoImpl)source).buildShortObjectElt(builder);
    }

    int size = size();
    for(int i = 0; i < size; i++)
    {
      // Elements are written in index order, and their keys are written as disp_id so that reading
      // them back keeps the same keys.
      WebElementImpl currElement = (WebElementImpl)get(i);
      
      builder.addChild("e"); //$NON-NLS-1$
      
      builder.addAttribute("ei", currElement.getID()); //$NON-NLS-1$
      builder.addAttribute("emt", currElement.getElementType()); //$NON-NLS-1$
      builder.addAttribute("art", WebElementHelper.getElementArity (currElement.getID())); //$NON-NLS-1$
      builder.addAttribute("disp_n", currElement.getDisplayName()); //$NON-NLS-1$
      builder.addAttribute("disp_id", currElement.getKey()); //$NON-NLS-1$
      
      builder.closeElement();
    }
    
    builder.closeElements("mi", true); //$NON-NLS-1$
  }

  // Dirty state: changed locally, or marked dirty in the loaded XML
  boolean isDirty;
  boolean xmlDirty;

  boolean isStale()
  {
    // This and internalIsStale give the same result; buildShortXML uses one to decide whether to
    // write the attribute and the other for its value.
    return ( isDirty || xmlDirty );
  }

  boolean internalIsStale()
  {
    return ( isDirty || xmlDirty );
  }
  
  
  private class ShortHandler extends AbstractHandler
  {
    private WebObjectInfoImpl objectInfo;
    private WebElementImpl element;
    
    ShortHandler(SAXSupport parser)
    {
      super(parser);
    }
    
    protected void doStartElement(String uri,
                                  String localName, 
                                  String qName, 
                                  AttributesXt attrs)
    throws SAXException
    {
      // Only direct children of "es" are handled here; browse form values under "e" are passed to
      // the element's own handler.
      if (depth == 1)
      {
        if ("at".equals(localName)) //$NON-NLS-1$
        {
          objectInfo = WebObjectInfoImpl.handleShortObjectElt(localName, attrs, factory);
          // setSource also resets the source on any elements already added, so an "at" that
          // follows elements still applies to all of them.
          setSource(objectInfo);
        }
        else if ("e".equals(localName)) //$NON-NLS-1$
        {
          // Added through addInternal, so each element is checked against the current source and
          // an element from another attribute throws IllegalArgumentException.
          element = (WebElementImpl)addInternal(processDecode(attrs.getValue("ei")), //$NON-NLS-1$
                                                SAXSupport.getIntAttribute(localName, attrs, "emt"), //$NON-NLS-1$
                                                processDecode(attrs.getValue("disp_n")), //$NON-NLS-1$
                                                SAXSupport.getIntAttribute(localName, attrs, "disp_id", -1)); //$NON-NLS-1$

          element.handleFormValues(parser);
        }
      }
    }
    
    protected void doEndElement(String uri, String localName, String qName) throws SAXException
    {
    }	
  }
  
  static private class EHandler extends AbstractHandler
  {
    String baseFormIndex = ""; //$NON-NLS-1$
    String formValue = ""; //$NON-NLS-1$
    WebElementImpl elem = null;
    
    EHandler(SAXSupport parser, WebElementImpl elem) throws SAXSupportException
    {
      super(parser);
      this.elem = elem;
    }
    
    protected void doStartElement(String uri, 
                                  String localName,
                                  String qName, 
                                  AttributesXt attrs)
      throws SAXException
    {
      // Depth 1 relative to the "e" node, so only direct "fv" children are read; the "bfi" index
      // is kept until the matching end tag supplies the text.
      if (depth == 1 && localName.equals("fv")) //$NON-NLS-1$
      {
        baseFormIndex = attrs.getStrValue("bfi"); //$NON-NLS-1$
      }
    }
    
    protected void doEndElement(String uri, String localName, String qName) throws SAXException
    {
      if (depth == 1 && localName.equals("fv")) //$NON-NLS-1$
      {
        formValue = getText();
        elem.addBrowseFormValue(baseFormIndex, formValue);
      }
    }
  }

  private class EsHandler extends AbstractHandler
  {
    WebElementImpl singleElement;
    String displayName;
    int currDispID;
    
    EsHandler(SAXSupport parser) throws SAXSupportException
    {
      super(parser);
    }
    
    protected void doStartElement(String uri, 
                                  String localName,
                                  String qName,
                                  AttributesXt attrs)
      throws SAXException
    {
      if (depth == 1)
      {
        if (localName.equals("at")) //$NON-NLS-1$
        {
          String strRFD = attrs.getStrValue("rfd"); //$NON-NLS-1$
          // This is only correct if the "in" block, which fills the rfd map, was parsed before
          // this "es" block; an unknown rfd gives a null source instead of an error.
          source = (WebObjectInfo) getRfdMap().get(strRFD);
        }
        else if (localName.equals("e")) //$NON-NLS-1$
        {
          singleElement = new WebElementImpl( factory, 
                                              attrs.getStrValue("ei"), //$NON-NLS-1$ 
                                              attrs.getIntValue("emt")); //$NON-NLS-1$
          displayName = attrs.getStrValue("disp_n", null); //$NON-NLS-1$
          currDispID = attrs.getIntValue("disp_id", -1); //$NON-NLS-1$

          new EHandler(parser, singleElement);
        }
      }
    }

    protected void doEndElement(String uri, String localName, String qName)
      throws SAXException
    {
      if (depth == 1 && localName.equals("e")) //$NON-NLS-1$
      {
        // An absent "disp_n" is null here, so the name comes from the browse form values, which
        // EHandler has filled in by the time "e" ends.
        if(displayName == null)
        {
          displayName = singleElement.getDisplayNameFromBrowseFormValues();
        }
        
        singleElement.setDisplayName(displayName);
        
        elementCollection.addUnit(singleElement, currDispID);
      }
    }
  }

  class InHandler extends AbstractHandler
  {
    InHandler(SAXSupport parser)
    {
      super(parser);
    }
    
    protected void doStartElement(String uri, 
                                  String localName,
                                  String qName,
                                  AttributesXt attrs)
      throws SAXException
    {
      if (depth == 1 && "oi".equals(localName))//$NON-NLS-1$ 
      {
        // Each "oi" is recorded under its "id" so that a later "at" rfd in the "es" block can find
        // it.
        WebObjectInfoImpl oi = WebObjectInfoImpl.getNewObjectInfo(factory, attrs, 70);
        oi.handleOi(parser, attrs);
        
        String id = SAXSupport.getStrAttribute("oi", attrs, "id");//$NON-NLS-1$//$NON-NLS-2$
        getRfdMap().put(id, oi);        
      }
    }

    protected void doEndElement(String uri, String localName, String qName)
      throws SAXException
    {
    }
  }

  //Class to handle parsing of ElementsSAXHandlerXML
  class ElementsHandler extends AbstractHandler
  {
    int cc = 0;
    
    ElementsHandler() throws SAXSupportException
    {
    }

    protected void doStartElement(String uri,
                                  String localName,
                                  String qName,
                                   AttributesXt attrs)
      throws SAXException
    {
      // "es" and "in" are expected one level below the document root, that is, inside "mi".
      if (depth == 2)
      {
        if (localName.equals("es")) //$NON-NLS-1$
        {
          cc = attrs.getIntValue("cc", 0); //$NON-NLS-1$
          String dirtyStr = attrs.getStrValue("dirty", "0"); //$NON-NLS-1$ //$NON-NLS-2$
          // Both flags are set from the XML here, so a collection marked dirty in its XML also
          // counts as locally dirty after a load.
          isDirty = xmlDirty = ("1".equals(dirtyStr)); //$NON-NLS-1$
          
          new EsHandler(parser);
        }
        else if (localName.equals("in")) //$NON-NLS-1$
        {
          new InHandler(parser);
        }
      }
    }

    protected void doEndElement(String uri, String localName, String qName) throws SAXException
    {
      if (depth == 2 && localName.equals("es"))//$NON-NLS-1$ 
      {
                  // We know that we only have one source/report.
          for (int i = 0; i < elementCollection.size(); i++)
          {
            // Sources are pushed onto elements only after the whole "es" block is read, because
            // the "at" node that sets the source may follow elements in the stream; a null source
            // leaves each element's own source unchanged.
            WebElementImpl element = (WebElementImpl) elementCollection.get(i);
            if (source != null)
            {
              element.setSource( source );
            }
          }
          
          // The child count comes from the "cc" attribute read at the start of "es", and defaults
          // to 0 when that attribute is absent.
          elementCollection.setChildCount(cc);
      }      
    }
  } //ElementsHandler

  private class MyToDomHandler
    extends SaxToDomHandler
  {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsImpl$MyToDomHandler"; //$NON-NLS-1$
    
    MyToDomHandler(SAXSupport parser, String rootNodeName, Attributes attrs) 
      throws SAXException
    {
      super(parser, rootNodeName, attrs);
    }
    
    //Visible only within this class
    protected void domIsReady() throws SAXException 
    {
      try
      {
        // Used by the overload that is handed an explicit root name and attributes; unlike the
        // other DOM handler it does not check for a missing document element, so loadFromXMLNode
        // receives null and throws its "no node" error in that case.
        loadFromXMLNode(getDocument().getDocumentElement());
      }
      catch(WebObjectsException e)
      {
        SAXSupportException saxe = new SAXSupportException(e.getMessage());
        Log.logger.logp(Level.SEVERE,CLASSNAME,"domIsReady","EXCEPTION",e); //$NON-NLS-1$ //$NON-NLS-2$
        
        throw saxe;
      }
    }
  } //MyToDomHandler

  
  private class MySaxToDomHandler 
    extends SaxToDomHandler
  {
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebElementsImpl$MySaxToDomHandler"; //$NON-NLS-1$

    MySaxToDomHandler(SAXSupport parser) throws SAXException
    {
      super (parser);
    }
    
    //Visible only within this class
    protected void domIsReady() throws SAXException
    {
      try
      {
        // Tolerates an empty document by skipping the load, so the collection keeps its current
        // contents.
        if (getDocument().getDocumentElement() != null)
        {
          loadFromXMLNode( getDocument().getDocumentElement() );
        }
      }
      catch(WebObjectsException e)
      {
        SAXSupportException saxe = new SAXSupportException(e.getMessage());
        Log.logger.logp(Level.SEVERE,CLASSNAME,"domIsReady","EXCEPTION",e); //$NON-NLS-1$ //$NON-NLS-2$
        
        throw saxe;
      }
    }
  } //MySaxToDomHandler

  /**
   * Removes the element with the given element ID from this collection.
   * @param elementId ID of the element to remove
   */
  public void removeItemByID(String elementId) {
      // The probe element is built with type 1; the removal relies on the collection matching
      // elements without the type having to be the element's real type.
      remove(new WebElementImpl(factory, elementId, 1));
  }
  
}

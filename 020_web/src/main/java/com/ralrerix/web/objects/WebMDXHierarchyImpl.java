/*
 * Models one hierarchy of an MDX dimension as a container whose children are its attributes. The
 * children are filled in one of two ways: while the enclosing dimension's XML is parsed, through
 * handleXDAHierarchy, or on demand by getChildUnits, which asks the MDX cube server for this
 * hierarchy's objects and parses the reply through the inner WebOIAdaptor. Both paths use
 * XDAHierarchyHandler, which sets the source object and creates childUnits at xats. It wraps each
 * referenced attribute in a WebMDXAttributeImpl marked with the ipa flag of the latest xat
 * element.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.IOException;

import org.xml.sax.SAXException;

class WebMDXHierarchyImpl extends WebMDXDisplayUnitImpl
{
    /**
     * Owning dimension; getChildUnits goes through it to reach the cube's source object ID.
     */
    private WebMDXDimensionImpl parent; 
    /**
     * Null until an xats element is parsed; isPopulated treats null as not loaded.
     */
    private WebDisplayUnitsImpl childUnits; 
    // For Tracing/Logging purpose 
    private static final String CLASSNAME = WebMDXHierarchyImpl.class.getName();
    
	public WebMDXHierarchyImpl(WebObjectsFactory factory, 
	                        WebObjectInfo sourceObject, 
	                        WebMDXDimensionImpl parent)
	{
	    // Same as the two-argument constructor, then attaches the source object.
	    this(factory, parent);
	  setSourceObject(sourceObject);
	}
	
	public WebMDXHierarchyImpl(WebObjectsFactory factory, 
                            WebMDXDimensionImpl parent)
    {
      super(factory);
      this.parent = parent;
      this.isContainer = true;
      this.isPrunable = false; 
    }
    

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getDisplayUnitType()
     */
    public int getDisplayUnitType()
    {
    		int retVal =  1048587; 
    		
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDisplayUnitType", "Property value", String.valueOf(retVal));
        }
        return retVal; 
    }

   
    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getParent()
     */
    public WebMDXDisplayUnit getParent()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getParent", "Property value", parent);
        }
        return parent; 
    }
  
    
   /**
    * Called from the dimension's handler on an xhr element. It builds the handler on the caller's
    * parser, so this hierarchy's nested elements resolve rfd references against the dimension's
    * dependent container.
    */
   void handleXDAHierarchy(String tag, AttributesXt attributes, SAXSupport parser,
       WebObjectInfoImpl dependentContainer)
   {
	   new XDAHierarchyHandler(parser, dependentContainer);
   }
  
   // holds the dependents read from the cube XML
   private class WebOIAdaptor extends WebObjectInfoImpl 
   {
       public WebOIAdaptor(WebObjectsFactory factory)
       {
           super(factory, 29);
        }

       void handleBody(SAXSupport source, String body, AttributesXt attr) throws SAXException
       {
           // Only the xcb element starts the hierarchy handler; other body elements are ignored.
           if (body.equals("xcb"))
               new XDAHierarchyHandler(source, this);
       };
   };
  
   /**
    * Parses the hierarchy's XDA elements; keys start at 1 and grow by one per attribute, so they
    * follow document order.
    */
   private class XDAHierarchyHandler extends AbstractHandler
   {
       private WebObjectInfoImpl dependentContainer; 
       private int nextKey;
       /**
        * Project-attribute flag from the latest xat element. It applies to every following at
        * until the next xat, and it is false when the attribute is missing.
        */
       private boolean ipa; 
       XDAHierarchyHandler(SAXSupport parser, 
                        WebObjectInfoImpl dependentContainer)
       {
           super(parser);
           this.dependentContainer = dependentContainer; 
           
           nextKey = 1; 
           ipa = false; 
       }


        protected void doStartElement(String namespaceURI, 
                                      String localName, 
                                      String rawName,
                                      AttributesXt attrs) throws Exception
        {

            if ("dm".equals(localName))
					{
                // get the dependent from the hash by OID
						WebObjectInfo sourceObject = dependentContainer.getDependent(attrs.getStrValue("rfd"));

						setSourceObject(sourceObject);
					}
					else if ("xats".equals(localName))
            {
						// Each xats starts a fresh collection and drops the attributes gathered
						// before it. An at element must come after an xats, because childUnits is
						// created here.
						childUnits = new WebDisplayUnitsImpl(factory);
            }
					else if ("xat".equals(localName))
            {
					ipa = attrs.getBoolValue("ipa", false);
            }
					else if ("at".equals(localName))
					{
					// The cast assumes the reference resolves to a WebAttributeImpl.
					WebAttributeImpl a = (WebAttributeImpl) dependentContainer.getDependent(attrs.getStrValue("rfd"));
					// Example: after an xat with ipa="true", each following at's attribute is
					// marked as a project attribute; after an xat without ipa, each is marked
					// false.
					a.setProjectAttribute(ipa);
					
					// convert to WebMX* wrapper
					WebMDXAttributeImpl sourceObject = new WebMDXAttributeImpl(factory, a, WebMDXHierarchyImpl.this);

						childUnits.addInternal(sourceObject, nextKey++);
					}
        }


        protected void doEndElement(String namespaceURI, 
                                    String localName, 
                                    String rawName)
                                    throws Exception
        {
            
        }


   }



/**
 * @see com.ralrerix.web.objects.WebDisplayUnit#getChildUnits()
 */
public WebDisplayUnits getChildUnits() throws WebObjectsException
{
    if (Log.logger.isLoggable(Level.FINE))
    {
        Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "ENTRY");   
    }
    
    try
    {

       // Fetches only while childUnits is null, and needs this hierarchy's source object. The
       // request passes the cube ID taken from the parent dimension's parent. It passes an empty
       // string where the dimension's fetch passes the dimension ID, and this hierarchy's ID as
       // the final argument, where the dimension's fetch passes an empty string. If the reply
       // holds no xats, null is returned and the next call repeats the request.
       if (!isPopulated())
       {

           try
           {
               // call get MDXCubeObjects to get these values
               String xmlDoc = DSSXMLClassFactory
                 .getServerSessionInstance()
                 .getMDXCubeServer()
                 .GetMDXCubeObjects(factory.getIServerSession().getSessionID(),
                                    1,
                                    1,
                                    -1,
                                    0,
                                    "",
                                    // the cube id, i.e. the parent of the Dimension object 
                                    ((WebMDXDimensionImpl)getParent()).getParent().getSourceObject().getID(),
                                    "", 
                                    getSourceObject().getID());

               new WebOIAdaptor(factory).handleStandalone(xmlDoc);
              
           }
           catch (MSTRWebAPIException e)
           {
               // Server, I/O and SAX failures are all rethrown as WebObjectsException.
               throw new WebObjectsException(e);

           }
           catch (IOException e)
           {
               throw new WebObjectsException(e);
               
           }
           catch (SAXException e)
           {
               throw new WebObjectsException(e);
           }
           


        }
       
    }
    finally
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getChildUnits", "RETURN", childUnits);  
        }
        
    }

	return childUnits;
	
}

private boolean isPopulated()
{
    return null != childUnits;
}
    

}

/*
 * Models a metric folder inside an MDX dimension: either the compound metrics folder or a folder
 * node from the metrics tree. handleXml takes the folder's own element and sets the type code and
 * name from its attributes. It then passes the nested content to MyHandler, which adds metrics
 * and, recursively, subfolders to children. Children are filled only by that parse; getChildUnits
 * never contacts the server and returns null for a folder whose content held no mt or dnode.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

class WebMDXMetricFolderImpl extends WebMDXDisplayUnitImpl
{
    private WebMDXDisplayUnitImpl parent;
    private WebDisplayUnitsImpl children;
    private WebObjectsFactory factory;
    /**
     * Set at construction and, for dnode elements, replaced in handleXml; it drives getDisplayName
     * and getPathComponent.
     */
    private int   unitType;
	  String       name;



    WebMDXMetricFolderImpl(WebObjectsFactory factory, WebMDXDisplayUnitImpl parent )
    {
        // Defaults to the compound metrics type code; handleXml overwrites it for dnode elements.
        this(factory, parent, 1048590);
    }
    
    WebMDXMetricFolderImpl(WebObjectsFactory factory, WebMDXDisplayUnitImpl parent, int type )
    {
        super(factory);
        this.factory = factory;
        this.parent =  parent;
        children = null;
        unitType = type;
    }

    public WebMDXDisplayUnit getParent() { return parent; }

    public WebDisplayUnits getChildUnits()
    {
        return children;
    }

    public int getDisplayUnitType()
    {
         return unitType;
    }

    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getDisplayName()
     */
    public String getDisplayName()
    {
        // The compound metrics folder takes a localized name from ErrorMsgLib. Every other type
        // returns the name read from the n attribute, which is empty when the attribute is absent,
        // or the name set through setDisplayName.
        if (unitType == 1048590)
            return ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481246);
        else
            return name;
    }
    
    /**
     * @see com.ralrerix.web.objects.WebDisplayUnit#getPathComponent()
     * 
     */
    public String getPathComponent()
    {
		String path = "";

		// Example: a dnode with nt=2 and n=Sales gets the top-level type and the path \\Sales with
		// two backslashes. A dnode with any other nt gets \Sales, and the compound metrics folder
		// gets an empty string.
		if (unitType == 1048593)
		{
			path = "\\\\" + name;
		}
		else if (unitType == 1048592)
		{
			path = "\\" + name;
		}
		return path;
    }
    
    /**
     * Set the display name of this Metric Folder.
     */
    public void setDisplayName(String name) {
        this.name = name;
    }

    void handleXml(
         String tag,
         AttributesXt attributes,
         SAXSupport parser,
         WebObjectInfoImpl dependentContainer) throws SAXSupportException
    {
       // Only dnode elements change the type; for xumts the type passed to the constructor stays.
       if (tag.equals("dnode"))
       {
          // get the node type
          int nodeType = attributes.getIntValue("nt", 0);
          
          // node type 2 is a top level folder, anything else a subfolder
          if (2 == nodeType) 
              unitType = 1048593;
          else
              unitType = 1048592;
       }
      // name defaults to empty
      name = attributes.getStrValue("n", "");

       // The handler parses the folder's nested elements with the caller's parser and dependent
       // container.
       new MyHandler(parser, dependentContainer);
    }


    private class MyHandler extends AbstractHandler
    {
        private WebObjectInfoImpl dependentContainer;
        private WebMDXHierarchyImpl hierarchy;
        /**
         * Keys restart at 1 in each folder and follow document order.
         */
        private int nextKey=1;
    
        MyHandler(SAXSupport parser, WebObjectInfoImpl dependentContainer)
        {
          super(parser);
          this.dependentContainer = dependentContainer;
        }

    
        protected void doStartElement(
            String namespaceURI,
            String localName,
            String rawName,
            AttributesXt attrs)
            throws Exception
        {
            if (localName.equals("mt"))
            {
                // The collection is created on the first child, so a folder with no mt or dnode
                // keeps children null.
                if (children == null)
                    children = new WebDisplayUnitsImpl(factory);
  
                WebMDXMetricImpl sourceObject =
                    new WebMDXMetricImpl(
                        factory,
                        dependentContainer.getDependent(attrs.getValue("rfd")),
                        WebMDXMetricFolderImpl.this);
  
                children.addInternal(sourceObject, nextKey++);
            }
            else if (localName.equals("dnode"))
            {
                if (children == null)
                    children = new WebDisplayUnitsImpl(factory);
                WebMDXMetricFolderImpl folder =
                    new WebMDXMetricFolderImpl(factory, WebMDXMetricFolderImpl.this);
                // The nested folder reads its own dnode attributes and contents recursively before
                // it is added.
                folder.handleXml(localName, attrs, parser, dependentContainer);
  
                children.addInternal(folder, nextKey++);
            }
        }
  
  
       protected void doEndElement(
            String namespaceURI,
            String localName,
            String qName)
            throws Exception
        {
        }
  
    }
    
}

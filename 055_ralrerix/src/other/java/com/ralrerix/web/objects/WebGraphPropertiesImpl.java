package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.DOMSupport;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collection of all properties used when building a graph
 *
 */
class WebGraphPropertiesImpl
    implements WebGraphProperties
{

    private HashList WGPList;
    private int height;
    private int width;
    private int majorType;
    private int minorType;
    private boolean isModified;
    private boolean readOnly;
    private WebObjectsFactory factory;
    DOMSupport domSupport;

    /**
     * Constructor for WebGraphPropertiesImpl
     *
     * @param factory from WebObjectsFactory
     */
    WebGraphPropertiesImpl(WebObjectsFactory factory)
    {
        WGPList         = new HashList();
        height          = 0;
        width           = 0;
        majorType       = 0;
        minorType       = 0;
        isModified      = false;
        readOnly        = false;
        domSupport = DOMSupport.newInstance();

        this.factory = factory;
    }

    /**
     * Get the property which matches the given object and attribute identifiers
     *
     * @param iObj object Id
     * @param iAttr attribute Id
     */
    public WebGraphProperty findGraphProperty(int iObj, int iAttr)
    {
        // Properties are keyed by "object@attribute"; object 5 with attribute 12 gives the key
        // "5@12", so each pair holds at most one entry.
        String sKey = String.valueOf(iObj) + '@' + String.valueOf(iAttr);
        try
        {
            return (WebGraphProperty)WGPList.get(sKey);
        }
        catch (IllegalArgumentException ioobe)
        {
            // A missing key is reported by HashList as IllegalArgumentException, which this method
            // turns into null.
            return null;
        }
    }


    /**
     * Add a new graph-level or object property to the collection
     *
     * @param iObj object Id
     * @param iAttr attribute Id
     * @param sValue value of the property
     * @throws UnsupportedOperationException if changes are not allowed to the
     *         property for the given type of graph
     */
    public WebGraphProperty add(int iObj, int iAttr, String sValue) throws UnsupportedOperationException
    {
        // The read-only check comes before the lookup, so neither an update nor an insert happens
        // on a read-only collection.
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot add to a read-only object");
        }

        // An existing pair is updated in place rather than duplicated; setValue on it can still
        // throw if that property itself was made read-only.
        WebGraphProperty obj = findGraphProperty(iObj, iAttr);
        if (obj != null)
        {
            obj.setValue(sValue);
        }
        else
        {
            obj = new WebGraphPropertyImpl(factory, iObj, iAttr, sValue);
            String sKey = String.valueOf(iObj) + '@' + String.valueOf(iAttr);
            WGPList.add(sKey, obj);
        }
        // Set for both update and insert, but only for changes made through this collection;
        // isModified does not see direct edits to contained properties.
        isModified = true;
        return obj;
    }


    /**
     * Get the property at the given index. Although there is no guaranteed ordering, numeric
     * ordering is both convenient and expected. The index can be any value between 0 and the
     * count of items in the property collection.
     *
     * @param iIndex the subscript (index) of the property
     * @throws IndexOutOfBoundsException if the index is outside the permissible range.
     */
    public WebGraphProperty get(int iIndex) throws IndexOutOfBoundsException
    {
        return (com.ralrerix.web.objects.WebGraphProperty)WGPList.get(iIndex);
    }


    /**
     * Remove item from graph properties
     *
     * @throws UnsupportedOperationException if changes are not allowed to the
     *         property for the given type of graph
     */
    public void remove(int iIndex) throws UnsupportedOperationException, IndexOutOfBoundsException
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot remove from a read-only object");
        }

        WGPList.remove(iIndex);
        isModified = true;
    }


    /**
     * Clears the graph properties
     *
     * @throws UnsupportedOperationException if changes are not allowed to
     *         the graph properties for the given type of graph
     */
    public void clear() throws UnsupportedOperationException
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot clear a read-only object");
        }

        WGPList.clear();
        isModified = true;
    }


    /**
     * Number of items in the collection
     */
    public int size()
    {
        return WGPList.size();
    }


    /**
     * Is the list of items empty?
     */
    public boolean isEmpty()
    {
        return WGPList.isEmpty();
    }


    /**
     * Collection elements
     */
    public Enumeration elements()
    {
        return WGPList.elements();
    }


    /**
     * Gets graph height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets graph width
     */
    public int getWidth()
    {
        return width;
    }


    /**
     * Gets graph major type
     */
    public int getMajorType()
    {
        return majorType;
    }


    /**
     * Gets graph minor type
     */
    public int getMinorType()
    {
        return minorType;
    }


    /**
     * Set the graph height
     *
     * @param i graph height
     * @throws UnsupportedOperationException if changes are not allowed
     *         to the graph height
     */
    public void setHeight(int i) throws UnsupportedOperationException, IllegalArgumentException
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only object");
        }
        // Zero and negative sizes are rejected, because zero is the "unset" value that drops the
        // attribute from the XML.
        if (i <= 0)
            throw new IllegalArgumentException("Invalid graph height.");
        height = i;
        isModified = true;
    }


    /**
     * Set the graph width
     *
     * @param i graph width
     * @throws UnsupportedOperationException if changes are not allowed
     *         to the graph width
     */
    public void setWidth(int i) throws UnsupportedOperationException, IllegalArgumentException
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only object");
        }
        if (i <= 0)
            throw new IllegalArgumentException("Invalid graph width.");
        width = i;
        isModified = true;
    }


    /**
     * Set the graph major type
     *
     * @param i graph major type
     * @throws UnsupportedOperationException if changes are not allowed
     *         to the graph major type
     */
    public void setMajorType(int i) throws UnsupportedOperationException, IllegalArgumentException
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only object");
        }

        // Unlike the size setters, no positivity check is made; a zero or negative type is stored
        // but left out of the generated XML.
        majorType = i;
        isModified = true;
    }


    /**
     * Set the graph minor type
     *
     * @param i graph minor type
     * @throws UnsupportedOperationException if changes are not allowed
     *         to the graph minor type
     */
    public void setMinorType(int i) throws UnsupportedOperationException, IllegalArgumentException
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only object");
        }

        minorType = i;
        isModified = true;
    }


    /**
     * Set the readOnly flag.
     * <p>
     *
     * Will also call setReadOnly on all of the property elements.
     *
     * @param flag true to set property to read-only
     */
    void setReadOnly(boolean flag)
    {

        // The flag is pushed to every current property, but properties added later are created
        // writable.
        readOnly = flag;
        // propagate the flag to every contained property
        for (int i=0; i < WGPList.size(); i++)
        {
            ((WebGraphPropertyImpl)WGPList.get(i)).setReadOnly(readOnly);
        }
    }


    /**
     * Get the readOnly flag
     *
     * @return true if this property is read-only
     * @see #setReadOnly
     */
    boolean getReadOnly()
    {
        return readOnly;
    }



    /**
     * Get the DOM document for the top-level gpp node. Even though there is
     * no guarantee that the params will be filled in, the whole node is
     * constructed nevertheless.
     *
     * @return DOM document
     */
    Document getXMLDoc()
    {
    	Document xmlDoc = initializeDocument();
        // The document root is the gpp element itself, so getXML serializes a standalone gpp node.
        populateGraphXMLNode(xmlDoc.getDocumentElement(), xmlDoc);
        return xmlDoc;
    }

    private Document initializeDocument() {
    	Document xmlDoc = domSupport.newDocument();

        Element newNode = xmlDoc.createElement("gpp");
        xmlDoc.appendChild(newNode);
		return xmlDoc;
	}

    /**
     * Fills a gpp node with the graph parameters and the contained graph properties
     *
     * @param newNode gpp node to populate
     * @param doc owner document
     */
    private void populateGraphXMLNode(Element newNode,
                                     Document doc)
    {
        // First the params
        if (height > 0)
            newNode.setAttribute("gh", String.valueOf(height));

        if (width > 0)
            newNode.setAttribute("gw", String.valueOf(width));

        if (majorType > 0)
            newNode.setAttribute("gat", String.valueOf(majorType));

        if (minorType > 0)
            newNode.setAttribute("git", String.valueOf(minorType));

        // Now the contained list of graph property items
        for (int r = 0; r < WGPList.size(); r++)
        {
            WebGraphProperty obj = (WebGraphProperty)WGPList.get(r);
            // Create the 'gp' node
            Element gpChild = doc.createElement("gp");
            gpChild.setAttribute("goid", String.valueOf(obj.getObjectID()));
            gpChild.setAttribute("gaid", String.valueOf(obj.getAttributeID()));
            gpChild.setAttribute("v", obj.getValue());
            newNode.appendChild(gpChild);
        }
    }
    
    /**
     * Appends a populated gpp node to the given node
     *
     * @param node parent node of the new gpp node
     * @param xmlDoc owner document
     */
    void  generateGraphXML(Node node, Document xmlDoc)
    {
        // Create the 'gpp' node
        Element gppChild = xmlDoc.createElement("gpp");
        node.appendChild(gppChild);
        populateGraphXMLNode(gppChild, xmlDoc);
    }



    /**
     * Return 'true' if the properties have been modified. This flag does not include
     * any contained object properties which might have been modified.
     */
    boolean isModified()
    {
        return isModified;
    }


    /**
     * Return the graph properties serialized as a gpp XML node. This XML contains
     * the graph-specific properties and the contained graph property items.
     */
    public String getXML()
    {
        return domSupport.serialize(getXMLDoc());
    }


    /**
     * Load the properties from a gpp node, or from a node containing it
     * under mi/rit/vw/vws/gpp.
     */
    void loadFromXMLNode(Node xmlNode)
        throws WebObjectsException
    {
        if (xmlNode == null)
        {
            String locString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),                    
            		-2147205118);
            throw new WebObjectsException(locString, -2147205118);
        }
        else
        {
            // If it's not a gpp node, get the gpp child node
            if (!("gpp".equals(xmlNode.getNodeName())))
            {
                // A non-gpp node is treated as a report root and the gpp node is looked up at
                // mi/rit/vw/vws/gpp.
                xmlNode = domSupport.selectSingleNode(xmlNode, "mi" + "/" + "rit" + "/" + "vw" + "/" + "vws" + "/" + "gpp");
                if (xmlNode == null)
                {                    
                	String[] args = {"gpp", ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481598)};
                    String locString = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),                    
                    		-2147205115, args);
                    throw new WebObjectsException(locString, -2147205115);
                }
            }
            try
            {
                // A missing attribute yields an empty string, which fails parsing and is skipped.
                // A present but non-positive gh or gw makes setHeight or setWidth throw
                // IllegalArgumentException, which is not caught here. All four setters throw
                // UnsupportedOperationException while the collection is read-only.
                setHeight(Integer.parseInt(((Element)xmlNode).getAttribute("gh")));
            }
            catch (NumberFormatException nfe)
            {
                // Ignore, the attribute is optional
            }
            
            try
            {
                setWidth(Integer.parseInt(((Element)xmlNode).getAttribute("gw")));
            }
            catch (NumberFormatException nfe)
            {
                // Ignore, the attribute is optional
            }
            
            try
            {
                setMajorType(Integer.parseInt(((Element)xmlNode).getAttribute("gat")));
            }
            catch (NumberFormatException nfe)
            {
                // Ignore, the attribute is optional
            }                
            
            try
            {
                setMinorType(Integer.parseInt(((Element)xmlNode).getAttribute("git")));
            }
            catch (NumberFormatException nfe)
            {
                // Ignore, the attribute is optional
            }

            // Clear original array.
            WGPList.clear();

			NodeList xmlNodeChildren = domSupport.selectNodes(xmlNode, "gp");
            for (int y = 0; y < xmlNodeChildren.getLength(); y++)
            {
                Element gpNode = (Element)xmlNodeChildren.item(y);
                try
                {
                	// A gp node with a non-numeric goid or gaid is skipped; duplicate pairs
                	// collapse to the last value read.
                	int iObjID = Integer.parseInt(gpNode.getAttribute("goid"));
                    int iAttrID = Integer.parseInt(gpNode.getAttribute("gaid"));
                    add(iObjID, iAttrID, gpNode.getAttribute("v"));
                }
                catch (NumberFormatException nfe)
                {
                    // Ignore, skip items without valid identifiers
                }
            }
        }
    }

}

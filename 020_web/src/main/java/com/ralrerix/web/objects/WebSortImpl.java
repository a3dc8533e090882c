package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The most basic sort type implementation class.
 * 
 * @exclude
 */
class WebSortImpl implements WebSort
{

    private int key;
    
    private int position;
    
    protected int sortType;
    
    private boolean isAscending;
    
    private int subtotalsPosition;

    private WebSortsImpl ownerSorts;

    WebObjectsFactory factory;
    
    private static final String CLASSNAME = WebSortImpl.class.getName();

    protected static final boolean DEBUG = false;
    
    /**
     * Constructs a <code>WebSortImpl</code> object.
     * 
     * @param factory this object's factory
     * @param sortType the WebSort type
     * @exclude
     */
    WebSortImpl(WebObjectsFactory factory, int sortType, WebSorts sorts)
    {

        this.sortType = sortType;
        // The owner must be a WebSortsImpl, otherwise this cast throws ClassCastException;
        // setSortsModified relies on it being non-null.
        this.ownerSorts = (WebSortsImpl) sorts;

        // A new sort starts at position 0, key -1 (no key assigned yet), subtotals position -1 and
        // descending; the owning collection fills in real position and key.
        this.position = 0;
        this.key = -1;
        this.subtotalsPosition = -1;
        isAscending = false;

        this.factory = factory;

    }
    
    public int getKey()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getKey", "Property value", String.valueOf(key)); 
        }
        return key;
    }

    public int getPosition()
    {
       if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getPosition", "Property value", String.valueOf(position)); 
        }
        return position;
    }

    public int getSortType()
    {
       if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getSortType", "Property value", String.valueOf(sortType)); 
        }
        return sortType;
    }

    public boolean isAscending()
    {
       if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isAscending", "Property value", String.valueOf(isAscending)); 
        }
        return isAscending;
    }

    public void setAscending(boolean isAscending)
    {
       if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "setAscending", "Property value", String.valueOf(isAscending)); 
        }
        this.isAscending = isAscending;
        // Changing direction marks the whole owning collection modified so it is written out with
        // the modified option.
        setSortsModified(true);
    }
    
    public int getSubtotalsPosition()
    {
       if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getSubtotalsPosition", "Property value", String.valueOf(subtotalsPosition)); 
        }
        return subtotalsPosition;
    }

    public void setSubtotalsPosition(int subtotalsPosition)
    {
       if (Log.logger.isLoggable(Level.FINE))
        {
        	Log.logger.logp(Level.FINE, CLASSNAME, "setSubtotalsPosition", "Property value", String.valueOf(subtotalsPosition)); 
        }
        this.subtotalsPosition = subtotalsPosition;
        // Same as setAscending: any subtotals change flags the owning collection as modified.
        setSortsModified(true);
    }
    
        /**
     * WARNING - FOR INTERNAL USE ONLY. DO NOT USE THIS METHOD!
     * 
     * @param index 
    */
    void setPosition(int index)
    {
        // Position is 1-based and is kept equal to the list index plus one by the owning
        // collection.
        this.position = index;
    }

    /**
     * WARNING - FOR INTERNAL USE ONLY. DO NOT USE THIS METHOD!
     * 
     * @param key
     */
    void setKey(int key)
    {
        // Keys must stay unique within the owning collection because they index its
        // key-to-position map.
        this.key = key;
    }    

    /**
     * WARNING - FOR INTERNAL USE ONLY. DO NOT USE THIS METHOD!
     * 
     * @param parser 
     * @param dependentContainer
     */
    void handleSortChildren(SAXSupport parser, WebObjectInfoImpl dependentContainer)
    {
        // The handler registers itself with the parser on construction, so no reference needs to
        // be kept.
        new BasicSortHandler(parser, dependentContainer);
        
    }

    /**
     * WARNING - FOR INTERNAL USE ONLY. DO NOT USE THIS METHOD!
     * 
     * @param xmlBuilder
     */
    void buildOis(WebXMLBuilder xmlBuilder)
    {
        // no op. for basic sort
    }

    /**
     * WARNING - FOR INTERNAL USE ONLY. DO NOT USE THIS METHOD!
     * 
     * @param xmlBuilder
     */
    void buildBody(WebXMLBuilder xmlBuilder)
    {
        // most common sort properties
        xmlBuilder.addTextOptionToNode("index", String.valueOf(position));
        xmlBuilder.addTextOptionToNode("sort_type", String.valueOf(sortType));
        xmlBuilder.addTextOptionToNode("key", String.valueOf(key));
        // Booleans are written as "1" or "0"; the parser reads them back through
        // WebUtils.convertStringToBoolean.
        xmlBuilder.addTextOptionToNode("is_ascending", isAscending ? "1" : "0");
        xmlBuilder.addTextOptionToNode("subtotals_position", String.valueOf(subtotalsPosition));
    }

    /**
     * WARNING - FOR INTERNAL USE ONLY. DO NOT USE THIS METHOD!
     * 
     * @param xmlBuilder
     */
    void appendTypeSpecificDelta(WebXMLBuilder xmlBuilder)
    {
        // no op. for basic sort
    }

    
    protected void setSortsModified(boolean modified)
    {
    	ownerSorts.setModified(modified);
    }
    
    protected WebSortsImpl getOwnerSorts()
    {
    	return ownerSorts;
    }
    
    boolean belongsTo(WebWorkingSetImpl ws)
    {
        // The basic sort is tied to no template object, so it belongs to every working set.
        return true;
    }

    /**
     * <code>BasicSortHandler</code> is the most basic SAX parser implementation
     * for handling sort XML elements.
     */
    protected class BasicSortHandler extends AbstractHandler
    {
        protected WebObjectInfoImpl dependentContainer;

        /**
         * Constructor for <code>BasicSortHandler</code> class.
         * 
         * @param parser the parser instance
         * @param dependentContainer2
         */
        protected BasicSortHandler(SAXSupport parser, WebObjectInfoImpl dependentContainer2)
        {
            super(parser);
            this.dependentContainer = dependentContainer2;
        }

        /**
         * Overriding AbstractHandler's callback method for start element
         * handling.
         * 
         * @param uri the namespace
         * @param localName the local name
         * @param rawName the raw name
         * @param attributes the element's attributes
         * 
         * @throws SAXException thrown if there's any parsing errors
         */
        protected void doStartElement(String uri, String localName, String rawName, AttributesXt attributes) throws SAXException
        {
        }

        /**
         * Overriding AbstractHandler's callback method for end element
         * handling.
         * 
         * @param uri the namespace
         * @param localName the local name
         * @param rawName the raw name
         * 
         * @throws SAXException thrown if there's any parsing errors
         */
        protected void doEndElement(String uri, String localName, String rawName) throws SAXException
        {
            // Only direct children of the sort element are read; deeper elements of subclass
            // payloads are ignored here.
            if (depth == 1)
            {
                if ("key".equals(localName))
                {
                    // A non-numeric key text throws NumberFormatException, which is not caught
                    // here.
                    key = Integer.parseInt(getText());
                }
                else if ("subtotals_position".equals(localName))
                {
                    subtotalsPosition = Integer.parseInt(getText());
                }
                else if ("is_ascending".equals(localName))
                {
                    isAscending = WebUtils.convertStringToBoolean(getText());
                }
            }
        }
    }
}

package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Subclass Implementation of the Default Sort Specifications. Contains only the methods supported by all the Sort Spec
 * Types.
 * 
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

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebSortImpl";
  protected static final boolean DEBUG = false;

  WebSortImpl(WebObjectsFactory factory, int sortType, WebSorts sorts)
  {
    // Defaults: position 0, key -1, subtotals position -1, descending.
    this.sortType = sortType;
    this.ownerSorts = (WebSortsImpl) sorts;
    this.position = 0;
    this.key = -1;
    this.subtotalsPosition = -1;
    this.isAscending = false;
    this.factory = factory;
  }

  /**
   * @return The key of the Sort Specification
   */
  public int getKey()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getKey", "Property value", String.valueOf(key));
    }
    return key;
  }

  /**
   * @return The position of the Sort Specification
   */
  public int getPosition()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getPosition", "Property value", String.valueOf(position));
    }
    return position;
  }

  /**
   * @return The sort type of the Sort Specification
   */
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

  /**
   * Set the sort mode
   * 
   * @param isAscending
   *            The sort mode to be set
   */
  public void setAscending(boolean isAscending)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "setAscending", "Property value", String.valueOf(isAscending));
    }

    this.isAscending = isAscending;
    // Setters change the owning sorts' modified flag. setPosition and setKey do not, so reindexing
    // alone does not mark the sorts modified.
    setSortsModified(true);
  }

  /**
   * @return The subtotals position
   */
  public int getSubtotalsPosition()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSubtotalsPosition", "Property value",
        String.valueOf(subtotalsPosition));
    }
    return subtotalsPosition;
  }

  /**
   * Set the position of the Subtotals
   * 
   * @param subtotalsPosition
   *            The subtotals position
   */
  public void setSubtotalsPosition(int subtotalsPosition)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASSNAME, "setSubtotalsPosition", "Property value", String
        .valueOf(subtotalsPosition));
    }

    this.subtotalsPosition = subtotalsPosition;
    setSortsModified(true);
  }

  /**
   * Sets the position of the Sort Spec
   * 
   * @param position
   *            The position of the Sort Spec
   */
  void setPosition(int position)
  {
    this.position = position;
  }

  /**
   * Setter for the sort spec's key
   */
  void setKey(int key)
  {
    this.key = key;
  }

  void handleSortChildren(SAXSupport support, WebObjectInfoImpl container)
  {
    // The handler is attached to the parser through its constructor, so the created instance does
    // not need to be kept.
    new BasicSortHandler(support, container);
  }

  void buildOis(WebXMLBuilder builder)
  {

  }

  /**
   * Tags are written in the order index, sort_type, key, is_ascending, subtotals_position. The
   * boolean is written as "1" or "0", which the parser reads back through convertStringToBoolean.
   */
  void buildBody(WebXMLBuilder builder)
  {
    // Values are written as strings.
    
    builder.addTextOptionToNode("index", String.valueOf(position));
    builder.addTextOptionToNode("sort_type", String.valueOf(sortType));
    builder.addTextOptionToNode("key", String.valueOf(key));
    builder.addTextOptionToNode("is_ascending", isAscending ? "1" : "0");
    builder.addTextOptionToNode("subtotals_position", String.valueOf(subtotalsPosition));
  }

  void appendTypeSpecificDelta(WebXMLBuilder builder)
  {
    // No-op. To be implemented in subclasses.
  }

  protected void setSortsModified(boolean modified)
  {
    ownerSorts.setModified(modified);
  }

  protected WebSortsImpl getOwnerSorts()
  {
    return this.ownerSorts;
  }
  
  boolean belongsTo(WebWorkingSetImpl workingSet)
  {
    // The base sort always belongs to any working set.
    return true;
  }
  
  /**
   * Handler class for 'basic' sort specifications
   */
  protected class BasicSortHandler extends AbstractHandler
  {
    protected WebObjectInfoImpl dependentContainer;

    protected BasicSortHandler(SAXSupport support, WebObjectInfoImpl dependentContainer)
    {
      super(support);
      this.dependentContainer = dependentContainer;
    }

    protected void doStartElement(String uri, String name, String rawname, AttributesXt attr)
      throws SAXException
    {

    }

    protected void doEndElement(String uri, String name, String rawname) throws SAXException
    {

      // Values are read on the end element, when the element's full text is available, and only
      // for direct children. Fields are assigned directly rather than through the setters, so
      // parsing never marks the owning sorts modified. Non-numeric key or subtotals text makes
      // Integer.parseInt throw NumberFormatException.
      if (depth == 1)
      {
        // Handle the elements that have defined set methods
        if ("key".equals(name))
        {
          WebSortImpl.this.key = Integer.parseInt(getText());
        }
        else if ("subtotals_position".equals(name))
        {
          WebSortImpl.this.subtotalsPosition = Integer.parseInt(getText());
        }
        else if ("is_ascending".equals(name))
        {
          WebSortImpl.this.isAscending = WebUtils.convertStringToBoolean(getText());
        }
      }
    }
  }
}

package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * The <code>WebDefaultSortImpl</code> represents a particular default
 * sorting rule.
 * <p>
 * The <code>WebDefaultSortImpl</code> holds a <code>target</code>
 * property specifying the object target of this sort.
 * In addition there is a boolean ascending and in certain cases a position on
 * where to place the subtotals (top/bottom).
 */
class WebDefaultSortImpl extends WebSortImpl implements WebDefaultSort {

  /** contains the target of this sort */
  private WebObjectInfo targetOI = null;

  /** variable used for logging */
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebDefaultSortImpl";

  /**
   * package protected constructor, which may only be created from factory
   * method
   */
  WebDefaultSortImpl ( WebObjectsFactory factory, int sortType, WebSorts sorts ) {
    // The sortType given here drives which setters are allowed and which leaf tag is read and
    // written.
    super ( factory, sortType, sorts );
  }

  /*
   * @see com.ralrerix.web.objects.WebSort#getTarget()
   */
  public WebObjectInfo getTarget () {
    // The log check keeps entry logging out of the path when FINE is off.
    if ( Log.logger.isLoggable ( Level.FINE ) ) {
      Log.logger.entering ( CLASSNAME, "getTarget" );
    }

    try {

      return targetOI;
    } finally {

      // The finally block logs the returned target even though the try only reads a field.
      if ( Log.logger.isLoggable ( Level.FINE ) ) {
        Log.logger.logp ( Level.FINE, CLASSNAME, "getTarget", "RETURN",
            targetOI );
      }
    }
  }

  /*
   * @see com.ralrerix.web.objects.WebDefaultSort#setTarget(com.ralrerix.web.objects.WebObjectInfo)
   */
  public void setTarget ( WebObjectInfo newOI ) throws IllegalArgumentException {
    try {
      if ( Log.logger.isLoggable ( Level.FINE ) ) {
        Log.logger.entering ( CLASSNAME, "setTarget", new Object[] { newOI } );
      }
      // A null target is rejected, so targetOI only returns to null if it was never set or parsing
      // left it null.
      if ( newOI == null ) {
        IllegalArgumentException ex = new IllegalArgumentException (
            "input parameter is null" );

        Log.logger.logp ( Level.SEVERE, CLASSNAME, "setTarget", "EXCEPTION", ex );
        throw ex;
      }
      targetOI = newOI;
      // Marks the owning sorts modified so the new target is included in the next delta.
      setSortsModified ( true );
    } finally {

      if ( Log.logger.isLoggable ( Level.FINE ) ) {
        Log.logger.exiting ( CLASSNAME, "setTarget" );
      }
    }
  }

  // The following methods are overridden because some of the features in the
  // parent class are just not meaningful, although they are only applied to
  // some of the sub-types of the Default Sort.

  /* @see com.ralrerix.web.objects.WebSortImpl#setSubtotalsPosition(int) */
  public void setSubtotalsPosition ( int newPos ) {
    // Set may only be called for sort type 10 ("con") default sorts
    if ( sortType == 10 ) {
      // Only type 10 may change subtotal position; every other type throws.
      super.setSubtotalsPosition ( newPos );
    } else {
      UnsupportedOperationException ex = new UnsupportedOperationException (
          "setSubtotalsPosition() is not avaliable for default sort." );
      Log.logger.logp ( Level.SEVERE, CLASSNAME, "setSubtotalsPosition",
          "EXCEPTION", ex );
      throw ex;
    }
  }

  /* @see com.ralrerix.web.objects.WebSortImpl#setAscending(boolean) */
  public void setAscending ( boolean newDir ) {
    // Set may only be called for sort type 10 ("con") default sorts
    if ( sortType == 10 ) {
      // Only type 10 may change direction; every other type throws.
      super.setAscending ( newDir );
    } else {
      UnsupportedOperationException ex = new UnsupportedOperationException (
          "ascending() is not avaliable for default sort." );
      Log.logger.logp ( Level.SEVERE, CLASSNAME, "setAscending", "EXCEPTION",
          ex );
      throw ex;
    }
  }

  /**
   * @see com.ralrerix.web.objects.WebSortImpl#handleSortChildren(com.ralrerix.utils.xml.SAXSupport,
   *      WebObjectInfoImpl objectInfo)
   */
  void handleSortChildren ( SAXSupport sax, WebObjectInfoImpl objectInfo ) {
    // The handler attaches itself to the parser in its constructor, so the new instance needs no
    // reference kept.
    new DefaultSortHandler ( sax, objectInfo );
  }

  /**
   * @see com.ralrerix.web.objects.WebSortImpl#buildOis(com.ralrerix.web.objects.WebXMLBuilder)
   */
  void buildOis ( WebXMLBuilder xb ) {
    // With no target there is nothing to add, and buildBody and the delta also skip the target.
    if ( targetOI == null ) {
      return;
    }

    // need to add the oi before the rest of the sort is built
    getOwnerSorts ().getDependentContainer ().addDependent ( xb,
        ( WebObjectInfoImpl ) targetOI );
  }

  /**
   * @see com.ralrerix.web.objects.WebSortImpl#buildBody(com.ralrerix.web.objects.WebXMLBuilder)
   */
  void buildBody ( WebXMLBuilder xb ) {
    // The parent body is written first, even when there is no target.
    super.buildBody ( xb );

    if ( targetOI == null ) {
      return;
    }

    String leaf;

    // These leaf names match the tags DefaultSortHandler looks for, so both switches must list the
    // same types.
    switch ( sortType ) {
      case 3:
        leaf = "at";
        break;
      case 7:
        leaf = "su";
        break;
      case 9:
        leaf = "dm";
        break;
      case 10:
        leaf = "con";
        break;
      case 11:
        leaf = "cg";
        break;
      // Any type other than 3, 7, 9, 10 or 11 throws here rather than writing an unknown tag.
      default:
        // not expected for a default sort
        WebObjectsRuntimeException ex = new WebObjectsRuntimeException (
            "Unexpected sort type in Default Sort. Type is " + sortType + "." );
        Log.logger.logp ( Level.SEVERE, CLASSNAME, "buildBody", "EXCEPTION", ex );
        throw ex;
    }

    xb.addChild ( leaf );
    xb.addAttribute ( "rfd", ( ( WebObjectInfoImpl ) targetOI ).idAttr );
    xb.addText ( targetOI.getName () );
    // Closes back through the leaf element opened above.
    xb.closeElements ( leaf, true );
  }

  /**
   * @see com.ralrerix.web.objects.WebSortImpl#appendTypeSpecificDelta(com.ralrerix.web.objects.WebXMLBuilder)
   */
  void appendTypeSpecificDelta ( WebXMLBuilder xb ) {
    if ( targetOI == null ) {
      return;
    }
    // the target is sent as the unit

    WebUtils
        .addTextOptionToBuilder ( xb, "unit_id", String.valueOf ( targetOI
            .getID () ) );
    // The target's ID and type together form the unit for the delta.
    WebUtils.addTextOptionToBuilder ( xb, "unit_type", String
        .valueOf ( targetOI.getType () ) );
  }

  /**
   * @see com.ralrerix.web.objects.WebSortImpl#belongsTo(com.ralrerix.web.objects.WebWorkingSetImpl)
   */
  boolean belongsTo ( WebWorkingSetImpl ws ) {
    // A sort with no target never belongs to any working set.
    if ( targetOI == null ) {
      return false;
    } else {
      // Membership depends only on whether the target is found in the working set.
      return ( ws.getObjectInfoInWorkingSet ( targetOI ) != null );
    }
  }

  /**
   * Inner class for the handler for a default sort
   */
  protected class DefaultSortHandler extends BasicSortHandler {

    /**
     * string representation of the tag of the child element placed directly
     * below order.
     */
    String sortTarget = "";

    /**
     * Creates a handler for an default sort
     * 
     * @param sax -
     *            the SAXSupport that should have this handler
     */
    private DefaultSortHandler ( SAXSupport sax, WebObjectInfoImpl objectInfo ) {
      // For an unlisted type sortTarget stays "", which matches no element, so the target is never
      // set.
      super ( sax, objectInfo );

      switch ( sortType ) {
        case 3:
          sortTarget = "at";
          break;
        case 7:
          sortTarget = "su";
          break;
        case 9:
          sortTarget = "dm";
          break;
        case 10:
          sortTarget = "con";
          break;
        case 11:
          sortTarget = "cg";
          break;
      }
    }

    /**
     * Called automatically when an element is encountered.
     */
    protected void doStartElement ( String uri, String localName, String qName,
        AttributesXt attributes ) throws SAXException {
      super.doStartElement ( uri, localName, qName, attributes );
      // Only a direct child of the sort element at depth 1 is read as the target.
      if ( depth == 1 && sortTarget.equals ( localName ) ) {
        targetOI = dependentContainer
            .getDependent ( attributes.getStrValue ( "rfd" ) );
      }
    }

    /**
     * This is automatically called when the element is done parsing.
     */
    protected void doEndElement ( String uri, String localName, String name )
        throws SAXException {
      super.doEndElement ( uri, localName, name );
    }
  }
}

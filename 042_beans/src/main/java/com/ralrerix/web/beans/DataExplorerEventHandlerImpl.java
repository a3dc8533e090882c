/*
 * Applies data explorer request events to a DataExplorerBean. processRequest stores the request
 * keys, the event and the bean in fields, then sends each event ID to the browse, select or
 * browse-with-path handler; any other ID goes to the parent handler. Each handler reads event
 * arguments through small helpers that write the object ID, attribute, browse-path elements,
 * search pattern, block range and data sources onto the bean. The static createBrowsePath parses a
 * tilde-delimited path string into a new WebBrowsePath with attributes, selected elements and
 * optional filters.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReverseGeoCode;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebBrowseHierarchyItem;
import com.ralrerix.web.objects.WebBrowsePath;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Handles events for DataExplorerBean: browse, select and browse with path.
 * @exclude
 */
class DataExplorerEventHandlerImpl
    extends ObjectEventHandlerImpl
    implements EnumDataExplorerBeanEvents {
  
  private static final String CLASSNAME = "com.ralrerix.web.beans.DataExplorerEventHandlerImpl";

  /**
   * Per-request state set by processRequest before any handler runs; every helper below reads
   * these fields and relies on them being set.
   */
  private WebEvent _event;
  private RequestKeys _keys;
  private DataExplorerBean _deb;

  DataExplorerEventHandlerImpl() {
    // The handler type 4104 matches the prefix of the event IDs that processRequest handles.
    setHandlerType(4104);
  }

  @Override
  public boolean processRequest(RequestKeys keys) throws WebException {
    boolean result = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "processRequest", new Object[] {keys});
      }
	
      if (keys == null) {
        WebException e = new WebException("Null RequestKeys object.");
        Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);
        throw e;
      }
	  
      this._keys = keys;
      this._event = getWebEvent(_keys);
	
      // A request with no event is not an error: it returns false without touching the bean.
      if (this._event == null)
        return result;
      
      ((GenericWebEvent) this._event).validateRequiredArguments();

      int eventID = this._event.getID();
      
      this._deb = (DataExplorerBean) getWebComponent();

      if (this._deb == null) {
        WebException e = new WebException("Null FolderBean this event handler attached");
        Log.logger.logp(Level.SEVERE, CLASSNAME, "processRequest", "EXCEPTION", e);
        throw e;
      }
      
      setObjectBean(_deb);
      
      switch(eventID) {
        case 4104001:
          result = handleBrowseEvent();
          return result;
        case 4104002:
          result = handleSelectEvent();
          return result;
        case 4104003:
          result = handleBrowseWithPathEvent();
          return result;
        default :
          // the result of the parent handler is not passed on
          super.processRequest(keys);
          break;
      }
      
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "processRequest", String.valueOf(result));
      }
    }
    // Only the default branch gets here, so result is still false.
    return result;
  }

  private boolean handleBrowseEvent() throws WebException {
    boolean result = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "handleBrowseEvent");
      }

      // Order matters. Each element is added under the bean's current attribute ID, so the
      // attribute must be set first. The raw element string is then passed on so setSearchPattern
      // can reject a search combined with an element filter.
      setDimension();
      
      String elements = setAttributeAndElements();

      setSearchPattern(elements);

      setName();
      
      setBlockProperties();

      setDataSources();

      result = true;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "handleBrowseEvent", String.valueOf(result));
      }
    }
    return result;
  }
  
  private boolean handleBrowseWithPathEvent() throws WebException {
    boolean result = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "handleBrowseWithPathEvent");
      }

      String path = getArgumentValue(4104009);
      String encodedArg = getArgumentValue(4104012);
      // Encoding is on for "true" in any letter case or for "1"; a missing or other value means
      // plain text.
      boolean isEncoded = encodedArg == null ? false : Boolean.valueOf(encodedArg).booleanValue() || "1".equals(encodedArg);
      if (StringUtils.isEmpty(path)) {
        throw new WebException("Empty Browser Path");
      }
      WebBrowsePath browsePath = createBrowsePath(this._deb, path, isEncoded);

      this._deb.set(browsePath);
      
      // With an empty element string no element conflict can arise; a missing or "*" search
      // argument with no latlng key sets the pattern to "".
      setSearchPattern("");
      
      setBlockProperties();
      
      setDataSources();
      
      result = true;
    } catch (WebBeanException e) {
      WebException ex = new WebException(e);
      Log.logger.logp(Level.SEVERE, CLASSNAME, "handleBrowseWithPathEvent", "EXCEPTION", ex);
      throw ex;
    } catch (WebException e) {
      Log.logger.logp(Level.SEVERE, CLASSNAME, "handleBrowseWithPathEvent", "EXCEPTION", e);
      throw e;
    }
    return result;
  }

  /**
   * Block begin defaults to 1 when absent, while block count keeps its earlier value; a
   * non-numeric value such as "abc" in either raises a logged WebException.
   */
  private void setBlockProperties() throws WebException {
    String blockBegin = getArgumentValue(4104001);
    String blockCount = getArgumentValue(4104002);
    
    if (StringUtils.isNotEmpty(blockBegin)) {
      try {
        this._deb.setBlockBegin(Integer.parseInt(blockBegin));
      } catch (NumberFormatException e) {
        WebException ex = new WebException("Illegal argument for block begin " + blockBegin, e);
        Log.logger.logp(Level.SEVERE, CLASSNAME, "setBlockProperties", "EXCEPTION", ex);
        throw ex;
      }
    } else {
      this._deb.setBlockBegin(1);
    }
    
    if (StringUtils.isNotEmpty(blockCount)) {
      try {
        this._deb.setBlockCount(Integer.parseInt(blockCount));
      } catch (NumberFormatException e) {
        WebException ex = new WebException("Illegal argument for block count " + blockCount, e);
        Log.logger.logp(Level.SEVERE, CLASSNAME, "setBlockProperties", "EXCEPTION", ex);
        throw ex;
      }
    }
  }

  private void setName() {
    String name = getArgumentValue(1004);
    if (StringUtils.isNotEmpty(name)) {
      this._deb.setObjectName(name);
    }
  }

  private void setDataSources() {
    // The argument is passed on unchanged, even when it is absent.
    String dsInfo = getArgumentValue(4104010);
    this._deb.setDataSources(dsInfo);
  }

  private void setSearchPattern(final String elements) throws WebException {
    String searchPattern = getArgumentValue(4104005);

    String casePreference = getArgumentValue(4104011);
    // Case matching changes only when the argument is present: "true" in any case or "1" turns it
    // on, any other text turns it off.
    if (StringUtils.isNotEmpty(casePreference)) {
      if (Boolean.valueOf(casePreference) || "1".equals(casePreference)) {
        this._deb.setSearchMatchCase(true);
      } else {
        this._deb.setSearchMatchCase(false);
      }
    }
    
    // The latlng value comes from the raw request keys, not the event arguments, and when present
    // it takes priority over both the search argument and the elements.
    String latlng = this._keys.getValue("latlng");
    if(StringUtils.isNotEmpty(latlng)){
    	this._deb.setSearchPattern(ReverseGeoCode.toSearchPattern(latlng));
    } else if ((searchPattern != null) && (!"*".equals(searchPattern))) {
      if (!StringUtils.isNotEmpty(elements)) {
        this._deb.setSearchPattern(searchPattern);
      } else {
        throw new WebException("Cannot add element filter while searching");
      }
    } else {
      // Otherwise the pattern is the raw element string, which may be null or empty.
      this._deb.setSearchPattern(elements);
    }
  }

  private String setAttributeAndElements() throws WebException {
    String attributeid = getArgumentValue(4104003);
    String elementArgs = getArgumentValue(4104004);
    
    if (StringUtils.isNotEmpty(attributeid)) {
      this._deb.setAttributeID(attributeid);
    }
    
    if (StringUtils.isNotEmpty(elementArgs)) {
      StringTokenizer st = new StringTokenizer(elementArgs, "\u001f");
      while (st.hasMoreTokens()) {
        String element = st.nextToken();
        if (element != null) {
          int tildePos = element.indexOf("~");
          if (tildePos < 0) {
            throw new IllegalArgumentException("Invalid format for elements. Delimiter between ID and Name missing");
          }
          String elementID = element.substring(0, tildePos);
          String elementName = element.substring(tildePos + "~".length());
          try {
            // Each element goes under the bean's current attribute ID, which is the one set just
            // above when the request carried one.
            this._deb.getBrowsePath().addElement(elementID, elementName, this._deb.getAttributeID());
          } catch (WebBeanException e) {
            throw new WebException(e);
          }
        }
      }
    }
    
    // Returns the raw, unsplit argument, possibly null, for setSearchPattern.
    return elementArgs;
  }

  private void setDimension() {
    String dimensionID = getArgumentValue(1001);
    if (StringUtils.isNotEmpty(dimensionID)) {
      this._deb.setObjectID(dimensionID);
      // Object type 14 is set together with the ID and only when an ID was given.
      this._deb.setObjectType(14);
    }
  }

  private boolean handleSelectEvent() throws WebException {
    boolean result = false;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "handleSelectEvent");
      }

      String objectID = getArgumentValue(4104006);
      // parseInt throws NumberFormatException when the type argument is missing or not a number.
      int objectType = Integer.parseInt(getArgumentValue(4104007));

      // Type 14 replaces the object ID and 1048577 replaces the attribute ID. Type 1048576 finds
      // an element already selected in the browse path, makes its attribute current and adds it to
      // the path under that attribute. Any other type is rejected.
      switch (objectType) {
	  	case 14:
	  		this._deb.setObjectID(objectID);
	  		break;
	  	case 1048577:
	  		this._deb.setAttributeID(objectID);
	  		break;
	  	case 1048576:
	  		try {
	  			WebElement element = findElementInBrowsePath(objectID);
	  			WebAttribute elementAttribute = element.getAttribute();
      if (elementAttribute != null) {
        this._deb.setAttributeID(elementAttribute.getID());
        this._deb.getBrowsePath().addElement(element.getID(), element.getDisplayName(), elementAttribute.getID());
      } else {
        throw new WebException("Attribute Information could not be retrieved for the element : " + objectID);
      }
    } catch (WebBeanException e) {
      throw new WebException(e);
    }
    break;
    default:
      throw new IllegalArgumentException("Invalid value (" + objectType + ") passed for selected element type");
    }

  // Unlike browse, select leaves the search pattern and block range as they were and only
  // refreshes the data sources.
  setDataSources();

  result = true;
} finally {
  if (Log.logger.isLoggable(Level.FINE)) {
    Log.logger.exiting(CLASSNAME, "handleSelectEvent", String.valueOf(result));
  }
}
return result;
}

  private WebElement findElementInBrowsePath(String objectID) throws WebBeanException {
    // Scans the hierarchy items in order and returns the first selected element keyed by objectID;
    // an unknown ID throws IllegalArgumentException.
    for (WebBrowseHierarchyItem attribute : (List<WebBrowseHierarchyItem>) (List) this._deb.getBrowsePath()
        .getBrowseHierarchyItems()) {
      WebElement element = (WebElement) attribute.getSelectedWebElements().get(objectID);
      if (element != null) {
        return element;
      }
    }

    throw new IllegalArgumentException("The Element (" + objectID + ") does not exist in the browse path");
  }

  private String getArgumentValue(int arg) {
    return this._event.getArgumentValue(arg);
  }

  static WebBrowsePath createBrowsePath(DataExplorerBean deb, String pathString, boolean isEncoded)
          throws WebBeanException, WebException {
    WebBrowsePath browsePath = null;
	  
    if (!StringUtils.isEmpty(pathString)) {
      String[] tokens = StringUtils.split(pathString, "~");

      // "%7E" becomes "~" only after the split on raw tildes, so encoded tildes stay inside their
      // token.
      if (isEncoded) {
        for (int j = 0; j < tokens.length; j++) {
          tokens[j] = tokens[j].replace("%7E", "~");
        }
      }

      if (tokens.length > 0) {
        if (StringUtils.isNotEmpty(tokens[0])) {

          if (isEncoded) {
            // "%2C" is decoded before "%25", so "%252C" ends as the literal "%2C" and not as a
            // comma.
            tokens[0] = tokens[0].replace("%2C", ",");
            tokens[0] = tokens[0].replace("%25", "%");
          }
          deb.setObjectID(tokens[0]);
          // The bean's object ID and type are set before createWebBrowsePath is called; an empty
          // first token leaves them unchanged.
          deb.setObjectType(14);
        }

        browsePath = deb.createWebBrowsePath();

        if (tokens.length > 1) {
          // Five tokens [dim, a1, e1, a2, e2] give a limit of 5, so j takes 2 and 4, one pass per
          // pair. Four tokens [dim, a1, e1, a2] give a limit of 3, so only j=2 runs and a2 is left
          // for the even-count branch below.
          int loopLimit = tokens.length % 2 == 0 ? tokens.length - 1 : tokens.length;
          for (int j = 2; j < loopLimit; j += 2) {
            String rawData = tokens[j - 1];
            String[] attrIdName = StringUtils.split(rawData, ",");

            if (isEncoded) {
              for (int i = 0; i < attrIdName.length; i++) {
                attrIdName[i] = attrIdName[i].replace("%2C", ",");
                attrIdName[i] = attrIdName[i].replace("%25", "%");
              }
            }

            rawData = tokens[j];
            String[] rawPaths = StringUtils.split(rawData, ",");

            if (isEncoded) {
              for (int i = 0; i < rawPaths.length; i++) {
                rawPaths[i] = rawPaths[i].replace("%2C", ",");
                rawPaths[i] = rawPaths[i].replace("%25", "%");
              }
            }

            String[] aIdName = StringUtils.split(attrIdName[0], "\u001f");
            WebBrowseHierarchyItem attr = browsePath.add(aIdName[0]);
            
            setAttributeFilter(attrIdName, attr);

            for (int i = 0; i < rawPaths.length; i++) {
              String[] elementIdName = StringUtils.split(rawPaths[i], "\u001f");
              attr.add(elementIdName[0], elementIdName.length > 1 ? elementIdName[1] : "") ;
            }
          }  
          // An even count means the last token is an attribute with no element list; two tokens
          // [dim, a1] skip the loop and are handled here.
          if (tokens.length % 2 == 0) {
            String[] attrIdName = StringUtils.split(tokens[(tokens.length - 1)], ",");
            if (isEncoded) {
              for (int j = 0; j < attrIdName.length; j++) {
                attrIdName[j] = attrIdName[j].replace("%2C", ",");
                attrIdName[j] = attrIdName[j].replace("%25", "%");
              }
            }

            String[] aIdName = StringUtils.split(attrIdName[0], "\u001f");
            WebBrowseHierarchyItem attr = browsePath.add(aIdName[0]);
            setAttributeFilter(attrIdName, attr);
          }
        }
      }
    }
    return browsePath;
  }

  private static void setAttributeFilter(String[] attrIdName, WebBrowseHierarchyItem attr) throws WebException {
    // Exactly two parts mean an attribute ID plus a filter ID; any other count clears the filter,
    // but only if the item has filters.
    if (attrIdName.length == 2) {
      try {
        attr.setFilter(findFilter(attr, attrIdName[1]));
      } catch (WebObjectsException e) {
        throw new WebException(e);
      }
    } else {
      if (!attr.getFilters().isEmpty()) {
        try {
          attr.setFilter(null);
        } catch (WebObjectsException localWebObjectsException) {
        }
      }
    }
  }

  private static WebFilter findFilter(WebBrowseHierarchyItem attr, String objectID) {
    // A linear scan compares filter IDs with equals; no match throws the unchecked
    // MSTRUncheckedException naming the attribute.
    Enumeration objects = attr.getFilters().elements();
    while (objects.hasMoreElements()) {
      WebFilter webFilter = (WebFilter) objects.nextElement();
      if (webFilter.getID().equals(objectID)) {
        return webFilter;
      }
    }

    throw new MSTRUncheckedException("Could not find filter " + objectID + " on attribute " + attr.getID() + ":"
            + attr.getDisplayName());
  }
}

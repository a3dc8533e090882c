package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * List of "Band By" units for one subtotal; every mutation through add, remove or clear is
 * mirrored into the owner template's delta log, while units parsed from XML bypass the log.
 */
class WebSubtotalUnitListImpl extends SimpleListImpl {
   
  private WebTemplateImpl ownerTemplate;
  private WebTemplateMetricSubtotalImpl ownerSubtotal;
  private boolean isCustom;
  
  private static final String CLASSNAME="com.ralrerix.web.objects.WebSubtotalUnitListImpl";
  /**
   * The factory argument is not kept; the list depends only on the owning template and subtotal.
   */
  WebSubtotalUnitListImpl (WebObjectsFactory f, WebTemplateImpl temp, WebTemplateMetricSubtotalImpl sub, boolean isCust) {
    ownerTemplate = temp;
    ownerSubtotal = sub;
    isCustom = isCust;
  }
  
  /**
   * Append a WebObjectInfo object at the end of the list(basically it is the "Band By" unit list).
   * 
   * If the object is not in the list, add the object into the list
   *  Append the subtotal and "Band By" unit information in the delta log.
   * 
   * If the object is already in the list, ignore the request.
   * 
   * @param o  the WebObjectInfo object to be added into the "Band By" unit list
   */
  public void add (Object o)
        throws UnsupportedOperationException, ClassCastException,
                IllegalArgumentException {
    
    try {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.entering(CLASSNAME, "add", new Object[]{o}); 
        }
        // Mutations are refused once the owning subtotal is no longer valid, so no delta entry is
        // written for a stale subtotal.
        if (!ownerSubtotal.isValid()) {
            UnsupportedOperationException ex = 
                        new UnsupportedOperationException ("Subtotal collection is not valid.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "add", "EXCEPTION", ex);
            throw ex;
        }
        
        // A non-WebObjectInfo argument fails here with ClassCastException before the list or the
        // delta is touched.
        WebObjectInfo unit = (WebObjectInfo) o;
        // if the unit is not in the list, add into the list.
        ownerTemplate.getTemplateUnit(unit);
        // Duplicates are ignored silently, so adding an existing unit writes no second delta
        // entry.
        if (!super.contains(unit)) {
          super.add(unit);
          // declare the delta
          if (isCustom) {
            ownerTemplate.getTemplateDelta().
                          appendUnitSubtotalObjToDelta(
                                      ownerSubtotal.getOwnerCollection().getMetric().getID(),
                                      ownerSubtotal.getDefinition().getID(),
                                      unit.getID(),
                                      unit.getType(),
                                      true);
          }
          else {
            ownerTemplate.getTemplateDelta().
            appendUnitSubtotalToDelta(ownerSubtotal.getOwnerCollection().getMetric().getID(),
                                      ownerSubtotal.getType(),
                                      unit.getID(),
                                      unit.getType(),
                                      true);
          }
        }
      }
      finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting(CLASSNAME, "add"); 
        }
      }
  }
  
  /**
   * Removes the unit by index from the "Band By" unit list.
   * Basically, delete a pair of subtotal and "Band By" unit information from the delta log.
   * 
   * @param index  the index of the object to be removed.
   */
  public void remove (int index) throws UnsupportedOperationException, IndexOutOfBoundsException {
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "remove", new Object[]{String.valueOf(index)}); 
      }
      if (!ownerSubtotal.isValid()) {
          UnsupportedOperationException ex = 
                      new UnsupportedOperationException ("Subtotal collection is not valid.");
          Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", ex);
          throw ex;
      }
      // The unit is read before removal because its ID and type are needed for the delta entry
      // afterwards; a bad index throws here with nothing changed.
      WebObjectInfo unit = (WebObjectInfo) super.item(index);
      super.remove(index);
      // declare the delta
      if (isCustom) {
          ownerTemplate.getTemplateDelta().
                        appendUnitSubtotalObjToDelta(
                                      ownerSubtotal.getOwnerCollection().getMetric().getID(),
                                      ownerSubtotal.getDefinition().getID(),
                                      unit.getID(),
                                      unit.getType(),
                                      false);
      }
      else {
        ownerTemplate.getTemplateDelta().
                    appendUnitSubtotalToDelta(ownerSubtotal.getOwnerCollection().getMetric().getID(),
                                  ownerSubtotal.getType(),
                                  unit.getID(),
                                    unit.getType(),
                                  false);
      }
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "remove"); 
      }
    }
    
  }
  
  /**
   * Clears the "Band By" unit list.
   *
   */
  public void clear() throws UnsupportedOperationException {
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "clear"); 
      }
      // Removing one at a time through this.remove, rather than clearing the base list, writes one
      // removal delta per unit; on an invalid subtotal the first removal throws.
      while (!isEmpty()) {
          this.remove(0);
      }
    }
    finally{
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "clear"); 
      }
    }
    
  }
  
  /**
   * The handler is created for its effect of taking over SAX parsing of the nested units.
   */
  void handleSubtotalTemplateUnits (SAXSupport sax) {
    new TemplateUnitsHandler(sax);
  }
  
  void buildOis (WebXMLBuilder self) {
    // An empty list adds nothing to the dependent container.
    if (isEmpty()) {
      return ;
    }
    else {
        WebObjectInfoImpl container = ownerTemplate.getDependentContainer();
        for (int i=0, size = size(); i<size; i++) {
            container.addDependent(self, (WebObjectInfoImpl)item(i));
        }
    }
  }
  
  /**
   * Fills the list from XML without delta entries, since loaded units are not user changes.
   */
  private class TemplateUnitsHandler extends AbstractHandler{
    
    WebObjectInfoImpl dependentContainer;
    TemplateUnitsHandler (SAXSupport sax) {
      super(sax);
      dependentContainer = ownerTemplate.getDependentContainer();
    }
    
    protected void doStartElement (String uri, String localName,
                            String qName, Attributes attr)
                throws SAXException {
      // Only direct children are read; each rfd value is resolved against the template's dependent
      // container.
      if (depth == 1) {
          String id = attr.getValue("rfd");
          WebObjectInfoImpl oi = dependentContainer.getDependent(id);
          // Calls the base add directly, skipping the validity check, duplicate check and delta
          // logging of this class's add.
          WebSubtotalUnitListImpl.super.add(oi);
      }
    }
    
    protected void doEndElement (String uri, String localName,
                          String qName) throws SAXException {
    }
    
  }
  
  void buildXMLBody (WebXMLBuilder self) {
    // The template_units element is written only when at least one unit exists.
    if (!isEmpty()) {
      self.addChild("template_units");
      for (int i=0, size=size(); i<size; i++)   {
        ((WebObjectInfoImpl)item(i)).buildObjectNode(self);
      }
      self.closeElements("template_units", true);
    }
  }
  
  /**
   * Changes which delta method later mutations use; entries already logged are not rewritten.
   */
  void setIsCustom (boolean value) {
    isCustom = value;
  }

}

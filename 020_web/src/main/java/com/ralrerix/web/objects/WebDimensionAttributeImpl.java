/*
 * Wraps a WebAttributeImpl as a member of a dimension: display-unit calls such as selection,
 * highlighting, details, names, IDs and child units are passed to that attribute, while this class
 * holds the dimension-level state (lock settings, entry-point flag, parent and child attribute
 * lists, and a list of filters). Filters are registered through addFilter, the first one becoming
 * active on the attribute's element source, and setFilter can only switch to a filter already in
 * that list. Display XML is written either through a WebXMLBuilder or as DOM nodes; both write an
 * "ad" element with the attribute's fragment and, for a style-3 dimension whose attribute has
 * details, an "ar" element holding "rc" (children) and "rp" (parents). setAttribute and
 * setDataSources can run in either order, because the data-source XML is stored and replayed to an
 * attribute set later.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WebDimensionAttributeImpl extends WebDisplayUnitImpl implements WebDimensionAttribute {

   /**
    * getParents hands this list out directly, so callers fill it; the XML writers cast each item
    * to WebDimensionAttributeImpl and write it under "rp".
    */
   private SimpleListImpl parents = new SimpleListImpl();

   /**
    * Filled by addChild together with childrenAttributes; the XML writers read it for the "rc"
    * element.
    */
   private SimpleListImpl children = new SimpleListImpl();

   /**
    * Holds the same units that addChild puts in children, exposed as a display-unit collection
    * through getDrillableUnits.
    */
   private WebDisplayUnits childrenAttributes = new DimAttDisplayUnits();

   /**
    * Holds WebFilterCustomGroupImpl entries added by addFilter; setFilter accepts only an object
    * that is itself in this list.
    */
   private SimpleListImpl filters = new SimpleListImpl();

   private WebAttributeImpl attribute;
   
   /**
    * Owning dimension; null when built with the factory constructor. The style check in both XML
    * writers dereferences it, so XML generation needs it set.
    */
   private WebDimensionImpl parent;

   private boolean entryPointFlag;

   /**
    * Stays 1 until setLockType changes it; lockLimit and lockReason likewise keep 0 and "" until
    * their setters run.
    */
   private int lockType = 1;

   private int lockLimit = 0;

   private String lockReason = "";

   private static final String CLASSNAME = "com.ralrerix.web.objects.WebDimensionAttributeImpl";
   
   /**
    * Kept so that setAttribute can pass the data-source XML to an attribute assigned after
    * setDataSources.
    */
   private String dsXML;
   
   /**
    * Used by getFactory only when parent is null.
    */
   private WebObjectsFactory factory;
   
   private WebDimensionAttributeImpl() {
   }

   /**
    * Built inside a dimension; getFactory then reads the factory from that dimension.
    */
   WebDimensionAttributeImpl(WebDimensionImpl parent) {
      this();

      this.parent = parent;
   }

   /**
    * Built without a dimension; getFactory then returns this factory.
    */
   WebDimensionAttributeImpl(WebObjectsFactory factory) {
      this();
      
      this.factory = factory;
   }
   
   public int getLockType() {
      int result = lockType;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getLockType", "Property value", String.valueOf(result));
      }

      return result;
   }

   public int getLockLimit() {
      int result = lockLimit;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getLockLimit", "Property value", String.valueOf(result));
      }

      return result;
   }

   public String getLockReason() {
      String result = lockReason;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getLockReason", "Property value", result);
      }

      return result;
   }

   /**
    * Getting dimension to which this dimensional attribute belongs.
    */
   public WebDimension getDimension() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, CLASSNAME, "getDimension", "Property value", this.parent);
      }

      return this.parent;
   }

   public WebAttribute getAttribute() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getAttribute", "Property value", attribute);
      }

      return attribute;
   }
   
   public boolean isEntryPoint() {
      boolean result = entryPointFlag;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"isEntryPoint", "Property value", String.valueOf(result));
      }

      return result;
   }

   public SimpleList getParents() {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getParents", "Property value", parents);
      }

      return parents;
   }

   public SimpleList getChildren() {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getChildren", "Property value", children);
      }

      return children;
   }
   
   public SimpleList getFilters() {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getFilters", "Property value", children);
      }

      return filters;
   }
   
   /**
    * Builds a new collection on each call, copying the filters in list order and casting each to
    * WebFilter, so adding to the result does not change the filters list.
    */
   public WebDisplayUnits getDiplayUnitFilters() {
      WebDisplayUnits flist = new WebDisplayUnitsImpl(getFactory());
      if(filters != null) {
         for (int i = 0; i < filters.size(); i++) {
            flist.add((WebFilter)filters.item(i));
         }
      }

      return flist;
   }
   
   
   /**
    * Reads the active filter from the attribute's element source, so the attribute must be set and
    * its element source must be a WebElementSourceImpl; the finally block logs the result, still
    * null, even when that lookup throws.
    */
   public WebFilter getFilter() {
      WebFilterCustomGroupImpl result = null;

      if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,CLASSNAME,"getFilter", "ENTRY");
      }
      try{

         result =  ((WebElementSourceImpl)getAttribute().getElementSource()).getFilterImpl();
      
      } finally {
   
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,CLASSNAME,"getFilter", "Property value", result);
        }
     }
      
      return result;
   }
   
   public void setFilter(WebFilter filter) throws WebObjectsException  {
      if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,CLASSNAME,"setFilter", "ENTRY");
      }
       try{
          // A null filter clears the active filter on the element source instead of being looked
          // up in the list.
          if(filter == null) {
             ((WebElementSourceImpl)getAttribute().getElementSource()).setFilter(null);
             return;
          }
          // Compares by identity, not equals, so an equal but distinct filter object is refused.
          for (int i = 0; i < filters.size(); i++) {
            //check if we are trying to set a filter, that does not belong to the passed filters list
               if(filter == filters.item(i)){  
                  ((WebElementSourceImpl)getAttribute().getElementSource()).setFilter((WebFilterCustomGroupImpl)filter);
                  return;
               }
            }
          // Reached only when the filter is not in the list; the exception is logged at SEVERE
          // whatever the FINE setting, then thrown, and the finally block still logs RETURN.
          WebObjectsException e = new WebObjectsException("Can not set the filter that does not belong to this attribute collection.");
          Log.logger.logp(Level.SEVERE,CLASSNAME,"setFilter", "EXCEPTION", e);
          throw e;
      
       }finally {
   
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,CLASSNAME,"setFilter", "RETURN");
        }
       }
   }
   
   /**
    * Only the first filter added becomes active; later ones are just appended. Example:
    * addFilter(A) then addFilter(B) leaves A active and the list as [A, B]. The attribute must
    * already be set for the first call.
    */
   void addFilter(WebFilterCustomGroupImpl inWebFilter) {
      if(filters.size() == 0)

         ((WebElementSourceImpl)getAttribute().getElementSource()).setFilter(inWebFilter);

      filters.add(inWebFilter);
   }
   
   public int getDisplayUnitType() {
      // Fixed type code, the same for every instance.
      int result = 1048577;

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getDisplayUnitType", "Property value", String.valueOf(result));
      }

      return result;
   }

   public String getID() {
      String result = null;

      // Comes from the wrapped attribute, so equals and hashCode also need the attribute set.
      result = attribute.getID();

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getID", "Property value", result);
      }

      return result;
   }

   public boolean hasDetails() {
      boolean result = attribute.hasDetails();

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"hasDetails", "Property value", String.valueOf(result));
      }

      return result;
   }

   public void addDetails(boolean flag) throws WebObjectsException {
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME,"addDetails", new Object[] {String.valueOf(flag)});
         }

         attribute.addDetails(flag);
      } catch (WebObjectsException e) {
         Log.logger.throwing(CLASSNAME,"addDetails", e);
         
         throw e;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"addDetails");
         }
      }
   }

   public boolean isHighlighted() {
      boolean result = attribute.isHighlighted();

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"isHighlighted", "Property value", String.valueOf(result));
      }

      return result;
   }

   public void highlightUnit() {
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME,"highlightUnit");
         }

         attribute.highlightUnit();
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"highlightUnit");
         }
      }
   }

   public void highlightUnit(boolean flag) throws WebObjectsException {
      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME,"highlightUnit", new Object[] {String.valueOf(flag)});
         }

         attribute.highlightUnit(flag);
      } catch (WebObjectsException e) {
        Log.logger.throwing(CLASSNAME,"highlightUnit", e);
         
         throw e;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"highlightUnit");
         }
      }
   }

   public boolean isSelected() {
      boolean result = attribute.isSelected();

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"isSelected", "Property value", String.valueOf(result));
      }

      return result;
   }

   public void setSelected(boolean flag) {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"setSelected","Property value", new Object[] {String.valueOf(flag)});
      }

      try {
      attribute.setSelected(flag);

      } finally {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"setSelected");
          }
      }
   }

   public String getDisplayXML() throws WebObjectsException {
      String result = null;

      try {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME,"getDisplayXML");
         }

         // Builds a fresh document with root "mi", appends the "ad" element through the Node
         // overload, then serializes the whole document; if any step throws, the exit log records
         // a null result.
         DOMSupport domTool = DOMSupport.newInstance();
         Document doc = domTool.newDocument();         

         Element root = doc.createElement("mi");
         doc.appendChild(root);

         generateDisplayXMLFragment(root);

         result = domTool.serialize(doc);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"getDisplayXML", result);
         }
      }

      return result;
   }

   public String getDisplayName() {
      String result = null;

      result = attribute.getDisplayName();

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"getDisplayName", "Property value", result);
      }

      return result;
   }

   public void setDisplayName(String newS) {

      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE,CLASSNAME,"setDisplayName", "Property value",new Object[] {newS});
      }

    attribute.setDisplayName(newS);

   }

   public WebDisplayUnits getChildUnits() throws WebObjectsException {
      WebDisplayUnits result = null;
      
      try {

         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME,"getChildUnits");
         }

         result = attribute.getChildUnits();
      } catch (WebObjectsException e) {
         Log.logger.throwing(CLASSNAME,"getChildUnits", e);

         throw e;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME,"getChildUnits", result);
         }      
      }

      return result;
   }

   void highlightDefault(WebDefaultDisplaySettings defSettings) throws WebObjectsException {
      attribute.highlightDefault(defSettings);
   }

   /**
    * generateDisplayXMLNode opens "ad" and generateDisplayXMLBody writes its contents, so the
    * closing call here must follow both to close "ad" and keep the builder's nesting balanced.
    */
   void generateDisplayXMLFragment(WebXMLBuilder builder) throws WebObjectsException {
      generateDisplayXMLNode(builder);
      generateDisplayXMLBody(builder);
      builder.closeElement();
   }

   void generateDisplayXMLNode(WebXMLBuilder builder) throws WebObjectsException {
      builder.addChild("ad");
   }

   void generateDisplayXMLBody(WebXMLBuilder builder) throws WebObjectsException {
      WebAttributeImpl att = (WebAttributeImpl)getAttribute();

      att.generateDisplayXMLFragment(builder);

      // relationships are only written for dimension style 3
      if (this.parent.getStyle() == 3 
            && att.hasDetails()) {
         // "ar" wraps "rc" for the children, then "rp" for the parents; the closeElement below
         // closes "ar" before the caller closes "ad".
         builder.addChild("ar");

         generateRelationshipDisplayXML(builder, "rc", getChildren());
         generateRelationshipDisplayXML(builder, "rp", getParents());

         builder.closeElement();
      }
   }
      
   /**
    * Writes the attributes of the given related dimension attributes under an element with the given name.
    */
   private void generateRelationshipDisplayXML(WebXMLBuilder builder, String string, SimpleList units) throws WebObjectsException {
      // Opens the element named by string, writes one Oi fragment per related attribute in list
      // order and closes it; an empty list still writes an empty element.
      builder.addChild(string);

      for (Enumeration elements = units.elements(); elements.hasMoreElements();) {
        WebAttributeImpl att = (WebAttributeImpl)((WebDimensionAttributeImpl)elements.nextElement()).getAttribute();

        att.generateDisplayOiFragment(builder);
      }

      builder.closeElement();      
   }

   /**
    * DOM counterpart of the builder path, returning the new "ad" element; parentNode must sit
    * inside a document, because getOwnerDocument on a Document itself returns null.
    */
   Element generateDisplayXMLFragment(Node parentNode) throws WebObjectsException {
      Document doc = parentNode.getOwnerDocument();
      Element attributeNode = doc.createElement("ad");
      parentNode.appendChild(attributeNode);

      WebAttributeImpl att = (WebAttributeImpl)getAttribute();
      att.generateDisplayXMLFragment(attributeNode);

      // Same style-3 and details condition as the builder path, so both outputs carry "ar" in the
      // same cases.
      if (this.parent.getStyle() == 3 && att.hasDetails()) {
         Element arNode = doc.createElement("ar");
         attributeNode.appendChild(arNode);

         buildRelationshipDisplayXML(arNode, "rc", getChildren());
         buildRelationshipDisplayXML(arNode, "rp", getParents());
      }

      return attributeNode;
   }
   
   /**
    * Appends the named element under the given node and one Oi fragment per related attribute; an
    * empty list still leaves an empty element in the tree.
    */
   private void buildRelationshipDisplayXML(Element attributeNode, String string, SimpleList units) throws WebObjectsException {
      Document doc = attributeNode.getOwnerDocument();
      Element relationshipNode = doc.createElement(string);
      attributeNode.appendChild(relationshipNode);

      for (Enumeration elements = units.elements(); elements.hasMoreElements();) {
        WebAttributeImpl att = (WebAttributeImpl)((WebDimensionAttributeImpl)elements.nextElement()).getAttribute();

        att.generateDisplayOiFragment(relationshipNode);
      }
   }
   
   Set getSelectedUnits() {
      return attribute.getSelectedUnits();
   }

   void applyDefaultDisplaySettings(Set newUnits, WebDefaultDisplaySettings settings) throws WebObjectsException {
      attribute.applyDefaultDisplaySettings(newUnits, settings);
   }

   ArrayList findDisplayUnits(Object newUnit) {
      return attribute.findDisplayUnits(newUnit);
   }

   void setHasDetails(boolean inHasDetails) {
      attribute.setHasDetails(inHasDetails);
   }

   /**
    * Forwards the XML at once if an attribute is present and also stores it, so an attribute set
    * later gets the same data sources from setAttribute.
    */
   void setDataSources(String dsXML) {
      if(attribute != null)
         attribute.setDataSources(dsXML);
   
      this.dsXML = dsXML;
   }

   void setEntryPointFlag(boolean flag) {
      this.entryPointFlag = flag;
   }

   void setLockType(int lockType) {
      this.lockType = lockType;
   }

   void setLockLimit(int lockLimit) {
      this.lockLimit = lockLimit;
   }

   void setLockReason(String lockReason) {
      this.lockReason = lockReason;
   }

   /**
    * Links the attribute back to this object, then replays any stored data-source XML; the
    * attribute must not be null, because it is dereferenced at once.
    */
   void setAttribute(WebAttributeImpl attribute) {
      this.attribute= attribute;
      attribute.setDimenstionAttribute(this);
      if(dsXML != null)
         this.attribute.setDataSources(dsXML);
   }

   public boolean canHighlight() {
      return attribute.canHighlight();
   }
   
   public WebDisplayUnits getDrillableUnits() {
      return childrenAttributes;
   }

   /**
    * Adds to both lists so that getChildren and getDrillableUnits hold the same units.
    */
   void addChild(WebDimensionAttribute att) {
     getChildren().add(att);
     childrenAttributes.add(att);
   }
   
   /**
    * Prefers the owning dimension's factory and falls back to the factory field when this object
    * was built without a dimension.
    */
   WebObjectsFactory getFactory(){
      return parent != null ? parent.getFactory() : factory;
   }
   /**
    * beforeUpdate is empty, so this collection accepts any unit without checks; its getFactory
    * reads the parent dimension directly and has no fallback to the factory field.
    */
   private class DimAttDisplayUnits extends AbstractDisplayUnits {

      void beforeUpdate(WebDisplayUnit newUnit) throws UnsupportedOperationException, IllegalArgumentException {

      }

      WebObjectsFactory getFactory() {
         return WebDimensionAttributeImpl.this.parent.getFactory();
      }
   }

   
   /**
    * Equality depends only on the ID, so any WebDimensionAttribute implementation with the same ID
    * counts as equal; hashCode uses the same ID to stay consistent with it.
    */
   public boolean equals(Object o){
      if(o instanceof WebDimensionAttribute){
         WebDimensionAttribute attr = (WebDimensionAttribute)o; 
         return getID().equals(attr.getID());
      }else
         return false;
   }
   
   public int hashCode(){
      return getID().hashCode();
   }
   
   
   /**
    * Shows the wrapped attribute when there is one, otherwise the inherited text.
    */
   public String toString(){
   
      if(getAttribute()!=null)
         return getAttribute().toString();
      else
         return super.toString();
   }
   

}

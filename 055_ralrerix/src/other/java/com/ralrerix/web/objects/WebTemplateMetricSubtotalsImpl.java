package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Implementation of the <code>WebTemplateMetricSubtotals</code> interface.
 */
class WebTemplateMetricSubtotalsImpl implements WebTemplateMetricSubtotals {
  /**
   * The actual collection of items.
   */
  private LinkedList subtotalCollection;
  
  /**
   * The key to item index.
   */
  private HashMap keyIndex;
  
  /**
   * the template metric object that owns this object.
   */
  private WebTemplateMetricImpl ownerMetric;
  
  /**
   * the template object.
   */
  private WebTemplateImpl ownerTemplate;

  /**
   * Set to true to prevent modifications.
   */
  private boolean readOnly;
  
  /**
   * Maximum metric type.
   */
  final static int MAXMETRICTYPE = -8;
  
  /**
   * Minimum metric type.
   */
  final static int MINMETRICTYPE = -20;
  
  /**
   * The DOM support.
   */ 
  private DOMSupport domSupport;
  
  /**
   * Next available key.
   */
  private int nextKey;
  
  /**
   * The factory.
   */
  private WebObjectsFactory factory;

  /**
   * Creates a new instance of a <code>WebTemplateMetricSubtotalsImpl</code>.
   * @param factory The factory.
   * @param ownerTemplate The template object.
   * @param ownerMetric The owning template metric object.
   */
  WebTemplateMetricSubtotalsImpl(WebObjectsFactory factory, WebTemplateImpl ownerTemplate, 
                              WebTemplateMetricImpl ownerMetric) { 
    this.ownerTemplate = ownerTemplate;
    this.ownerMetric = ownerMetric;
    this.readOnly = false;
    
    this.subtotalCollection = new LinkedList();
    this.keyIndex = new HashMap();
    this.domSupport = DOMSupport.newInstance();
    this.nextKey = 1;
    this.factory = factory;
  }
  
  /**
   * Sets the state of the collection to a subset of the elements 
   * from another collection.
   * 
   * @param newSubtotalCollection The subset of the subtotal collection.
   * @param origKeyIndex The original key index.
   */
  void setSubset(LinkedList newSubtotalCollection, HashMap origKeyIndex) {
    // The subset shares keyIndex with the collection it came from, so getItemByKey on a subset can
    // return items that are not in its own list.
    this.subtotalCollection = newSubtotalCollection;
    this.keyIndex = origKeyIndex;
    // Subsets are always read-only; every mutating method checks this flag first.
    this.readOnly = true;
  }

  /**
   * Initializes this object from an XML structure.
   * @param subtotals The subtotals node.
   * @param definedMetrics The map of predefined metrics.
   */
  void loadFromXMLNode(Node subtotals, HashMap definedMetrics) {
    WebObjectSource objectSource = factory.getObjectSource();
    if (subtotals != null) {
      Node currentNode;
      String nodeName;
      String key;

      NodeList subtotalsChildren = subtotals.getChildNodes();
      for (int i = 0; i < subtotalsChildren.getLength(); i++) {
        currentNode = subtotalsChildren.item(i);
        
        if ("subtotal".equals(currentNode.getNodeName())) {
          NodeList subtotals_children = currentNode.getChildNodes();
          
          Node axesNode = null;
          Node units_node = null;
          Element mtNode = null;
          key = null;
          int subtotalType = 0;

          for (int j = 0; j < subtotals_children.getLength(); j++) {
            Node subtotals_child = subtotals_children.item(j);
            nodeName = subtotals_child.getNodeName();

            if (nodeName.equals("key")) {
              key = subtotals_child.getFirstChild().getNodeValue();
            } else if (nodeName.equals("subtotal_type")) {
              subtotalType = Integer.parseInt(subtotals_child.getFirstChild().getNodeValue());
            } else if (nodeName.equals("axes")) {
              axesNode = subtotals_child;
            } else if (nodeName.equals("template_units")) {
              units_node = subtotals_child;
            } else if (nodeName.equals("mt")) {
              mtNode = (Element)subtotals_child;
            }
          }

          WebTemplateMetricSubtotalImpl subtotal;
          
          // -9 marks a custom subtotal defined by a metric.
          if (subtotalType != -9) {
            subtotal = new WebTemplateMetricSubtotalImpl(this.factory, this, 
                                                         this.ownerTemplate, subtotalType);
          } else {
            // A custom subtotal's mt child holds only an rfd reference; the full metric is looked
            // up in definedMetrics, so that map must already hold every definition the subtotals
            // refer to.
            Element mt = (Element)definedMetrics.get(mtNode.getAttribute("rfd"));
            WebObjectInfoImpl subtotalDefinition;
            try {
              // 4 is the metric object type.
              subtotalDefinition = (WebObjectInfoImpl)objectSource.getObject(mt
                      .getAttribute("did"), 4);
            } catch (WebObjectsException ex) {
              // Checked lookup failures are rethrown unchecked with the same message and error
              // code, so loading stops at the first metric that cannot be fetched.
              throw new WebObjectsRuntimeException(ex.getMessage(), ex.getErrorCode());
            }
            
            // The fetched object info is filled from the shared definition element before it
            // becomes the subtotal's definition.
            subtotalDefinition.loadFromOI(mt);
            subtotal = new WebTemplateMetricSubtotalImpl(this.factory, this, ownerTemplate, 
                                                         (WebMetric)subtotalDefinition);
          }

          // A loaded key at or above nextKey pushes nextKey past it, so later add calls never
          // reuse a key read from XML; for example loaded keys 3 and 7 leave nextKey at 8.
          if (key != null) {
            int numericKey = Integer.parseInt(key);
            if (numericKey >= nextKey) {
              nextKey = numericKey + 1;
            }
            subtotal.setKey(numericKey);
          } else {
            // A subtotal node with no key takes the next free key, so every item in keyIndex has a
            // distinct key however the XML was written.
            subtotal.setKey(nextKey++);
          }
          
          // The subtotal is added to the list and to keyIndex before its axes and units are
          // loaded, so those steps already find it in the collection.
          this.subtotalCollection.add(subtotal);
          keyIndex.put(new Integer(subtotal.getKey()), subtotal);
          
          subtotal.loadFromXMLNode(axesNode, units_node, definedMetrics);
        }
      } // end for
    }
  }
  
  /**
   * Populates the subtotal XML node.
   * @param in_xml The XML document to populate.
   * @param out_definedMetrics The hash table of defined metrics we use.
   * @param metric_node The metric node.
   * @param rfdCounter The object used to store the next id.
   */
  void populateSubtotalXML(Document in_xml, HashMap out_definedMetrics, Node metric_node, 
                          WebRFDCounter rfdCounter) {
    int i;
    Element subtotalNode;
    Element axesNode;
    WebTemplateMetricSubtotalImpl curSubtotal;
    Element axisNode;
    Element axisIndexNode;
    boolean foundSubtotal = false;

    // The subtotals element is built detached and only attached at the end, so a metric with no
    // active subtotals gets no empty subtotals element.
    Element subtotalsNode = in_xml.createElement("subtotals");
    
    for (int j = 0; j < this.subtotalCollection.size(); j++) {
      curSubtotal = (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(j);
      // Inactive subtotals stay in the collection but are never written out.
      if (!curSubtotal.isActive()) {
        continue;
      }
      foundSubtotal = true;
      
      subtotalNode = in_xml.createElement("subtotal");
      subtotalsNode.appendChild(subtotalNode);
      Element keyNode = in_xml.createElement("key");
      Text keyNodeText = in_xml.createTextNode(String.valueOf(curSubtotal.getKey()));
      subtotalNode.appendChild(keyNode);
      keyNode.appendChild(keyNodeText);
      
      Element subtotalTypeNode = in_xml.createElement("subtotal_type");
      Text subtotalTypeNodeText = in_xml.createTextNode(
          String.valueOf(curSubtotal.getType()));
      subtotalNode.appendChild(subtotalTypeNode);
      subtotalTypeNode.appendChild(subtotalTypeNodeText);

      // Custom subtotals reference their metric definition.
      if (curSubtotal.getType() == -9) {
        WebObjectInfoImpl subtotalDef;
        
        subtotalDef = (WebObjectInfoImpl)curSubtotal.getDefinition();
        Element mt = in_xml.createElement("mt");
        subtotalNode.appendChild(mt);
        // A definition already in out_definedMetrics is reused by its id attribute, so a metric
        // shared by several subtotals or metrics is written once and referred to by rfd.
        Element defn = (Element)out_definedMetrics.get(subtotalDef.getID());
        if (defn == null) {
          // The new rfd is set on the mt element, while the oi copy is stored under the object ID
          // for later lookups.
          mt.setAttribute("rfd", String.valueOf(rfdCounter.getNextUniqueID()));
          Element ndCopy = in_xml.createElement("oi");
          subtotalDef.fillOIElement(ndCopy);
          out_definedMetrics.put(subtotalDef.getID(), ndCopy);
        } else {
          mt.setAttribute("rfd", defn.getAttribute("id"));
        }
        
      }
      
      axesNode = in_xml.createElement("axes");
      subtotalNode.appendChild(axesNode);
      
      // the axis element.
      for (i = 1; i <= 3; i++) {
        // If the axis is None subtotal style, we don't add it to the axes
        //collection.
        if (1 == curSubtotal.getAxisSubtotal(i)) {
          continue;
        }
        axisNode = in_xml.createElement("axis");
        axesNode.appendChild(axisNode);
        axisIndexNode = in_xml.createElement("index");
        Text axisIndexText = in_xml.createTextNode(String.valueOf(i));
        axisIndexNode.appendChild(axisIndexText);
        axisNode.appendChild(axisIndexNode);
        Element axisStyleNode = in_xml.createElement("subtotal_style");
        Text axisStyleText = in_xml.createTextNode(String.valueOf(
            curSubtotal.getAxisSubtotal(i)));
        axisStyleNode.appendChild(axisStyleText);
        axisNode.appendChild(axisStyleNode);
      }

      // the units node.
      SimpleList units = curSubtotal.getUnits();
      // The template_units element is written only when the subtotal has units; each unit goes
      // through the same rfd sharing as custom metric definitions.
      if (!units.isEmpty()) {
        Node unitsNode = in_xml.createElement("template_units");
        subtotalNode.appendChild(unitsNode);
        for (i = 0; i < units.size(); i++) {
          WebObjectInfoImpl curUnit = (WebObjectInfoImpl)units.item(i);
          Element unit_node = in_xml.createElement(
              WebUtils.getObjectNodeName(curUnit.getType()));
          unitsNode.appendChild(unit_node);
          Element defn = (Element)out_definedMetrics.get(curUnit.getID());
          if (defn == null) {
            unit_node.setAttribute("rfd", String.valueOf(rfdCounter.getNextUniqueID()));
            Element ndCopy = in_xml.createElement("oi");
            curUnit.fillOIElement(ndCopy);
            out_definedMetrics.put(curUnit.getID(), ndCopy);
          } else {
            unit_node.setAttribute("rfd", defn.getAttribute("id"));
          }
        }
      }
      
    } // end subtotal loop.
    
    if (foundSubtotal == false) {
      return;
    }
    
    metric_node.appendChild(subtotalsNode);
  }

  /**
   * Adds an object to the collection of metric subtotals.
   * @param type The metric type.
   * @return The added <code>WebTemplateMetricSubtotal</code>.
   * @exception java.lang.IllegalArgumentException
   * @exception java.lang.UnsupportedOperationException
   */
  public WebTemplateMetricSubtotal add(int type) throws IllegalArgumentException,
                                                UnsupportedOperationException {
    if (this.readOnly) {
      throw new UnsupportedOperationException(
          "Cannot modify a read-only WebTemplateMetricSubtotals collection.");
    }
    
    // Custom subtotals need a metric definition and must go through addCustom.
    if (type == -9) {
      throw new IllegalArgumentException("The add method cannot be used to add a custom subtotal.");
    }
    
    // Allowed types run from MINMETRICTYPE to MAXMETRICTYPE, that is -20 to -8 inclusive; -9 lies
    // in this range, which is why it is rejected separately above.
    if (type < MINMETRICTYPE || type > MAXMETRICTYPE) {
      throw new IllegalArgumentException("Illegal metric type " + type + " given.");
    }

    WebTemplateMetricSubtotalImpl newSubtotal;
    int i;

    // If it is already there, we do not add it again.
    for (i = 0; i < this.subtotalCollection.size(); i++) {
      newSubtotal = (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i);
      
      if (type == newSubtotal.getType()) {
        return newSubtotal;
      }
    }

    newSubtotal = new WebTemplateMetricSubtotalImpl(this.factory, this, this.ownerTemplate, type);
    newSubtotal.setKey(this.nextKey++);
    this.keyIndex.put(new Integer(newSubtotal.getKey()), newSubtotal);
    
    // finally add the new subtotaltype to the subtotals collection...
    this.subtotalCollection.add(newSubtotal);

    return newSubtotal;
  }

  /**
   * Adds an object to the collection of metric subtotals.
   * @param customSubtotalMetric The <code>WebMetric</code> definition.
   * @return The added <code>WebTemplateSubtotal</code> object.
   * @exception java.lang.IllegalArgumentException
   * @exception java.lang.UnsupportedOperationException
   */
  public WebTemplateMetricSubtotal addCustom(WebMetric customSubtotalMetric) 
                                throws IllegalArgumentException, UnsupportedOperationException {
    int i;
    WebTemplateMetricSubtotalImpl newSubtotal;

    if (this.readOnly) {
      throw new UnsupportedOperationException(
          "Cannot modify a read-only WebTemplateMetricSubtotals collection.");
    }
    
    if (customSubtotalMetric == null) {
      throw new IllegalArgumentException("Cannot pass a null argument to addCustom method.");
    }
    
    // If it is already there, we do not add it again.
    for (i = 0; i < this.subtotalCollection.size(); i++) {
      newSubtotal = (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i);
      
      if ((newSubtotal.getType() == -9) 
          && newSubtotal.getDefinition().equals(customSubtotalMetric)) {
        return newSubtotal;
      }
    }

    newSubtotal = new WebTemplateMetricSubtotalImpl(this.factory, this, this.ownerTemplate, 
                                                    customSubtotalMetric);
    newSubtotal.setKey(this.nextKey++);
    this.subtotalCollection.add(newSubtotal);
    this.keyIndex.put(new Integer(newSubtotal.getKey()), newSubtotal);

    return newSubtotal;
  }

  /**
   * Gets the i'th subtotal.
   * @param i The sub-total index.
   * @return The <code>WebTemplateMetricSubtotal</code>.
   * @exception java.lang.IndexOutOfBoundsException
   */
  public WebTemplateMetricSubtotal get(int i) throws IndexOutOfBoundsException {
    return (WebTemplateMetricSubtotal)this.subtotalCollection.get(i);
  }

  /**
   * Gets the sub-total of a given type if present.
   * @param type The subtotal type.
   * @return The sub-total type.
   * @exception java.lang.IllegalArgumentException
   */
  public WebTemplateMetricSubtotal getByType(int type) throws IllegalArgumentException {
    // An out-of-range type and a type that is absent both end in IllegalArgumentException, which
    // containsActiveType relies on to return false.
    if (type < MINMETRICTYPE || type > MAXMETRICTYPE) {
      throw new IllegalArgumentException("Illegal metric type " + type + " given.");
    }
    
    WebTemplateMetricSubtotal curSubtotal;

    for (int i = 0; i < this.subtotalCollection.size(); i++) {
      curSubtotal = (WebTemplateMetricSubtotal)this.subtotalCollection.get(i);

      if (curSubtotal.getType() == type) {
        return curSubtotal;
      }
    }
    
    throw new IllegalArgumentException("metric type " + type + " not found in collection.");
  }

  /**
   * Removes a sub-total from the collection.
   * @param index The index position in the collection.
   * @exception java.lang.IndexOutOfBoundsException
   * @exception java.lang.UnsupportedOperationException
   */
  public void remove(int index) throws IndexOutOfBoundsException,
      UnsupportedOperationException {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Cannot remove from a read-only collection.");
    }

    WebTemplateMetricSubtotalImpl curSubtotal;
    
    curSubtotal = (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(index);
    // Only an active subtotal has its assignments removed with removeAll; the subtotal is then
    // marked invalid so that a held reference fails later remove calls.
    if(curSubtotal.isActive()) {
      curSubtotal.removeAll();
    }
    curSubtotal.setValid(false);
    this.subtotalCollection.remove(index);    
    keyIndex.remove(new Integer(curSubtotal.getKey()));
  }

  /**
   * Removes a present subtotal from a collection.
   * @param subtotal <code>WebTemplateMetricSubtotal</code> to be removed.
   * @exception java.lang.IllegalArgumentException
   * @exception java.lang.UnsupportedOperationException
   */
  public void remove(WebTemplateMetricSubtotal subtotal) throws IllegalArgumentException,
      UnsupportedOperationException {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Cannot remove from a read-only collection.");
    }

    WebTemplateMetricSubtotalImpl metricSubtotal = 
      (WebTemplateMetricSubtotalImpl)subtotal;
    // A subtotal already removed is marked invalid, so passing it again is rejected here rather
    // than by the indexOf check.
    if (metricSubtotal == null || !metricSubtotal.isValid()) {
      throw new IllegalArgumentException("Object passed to method is invalid");
    }

    int idx = this.subtotalCollection.indexOf(metricSubtotal);
    if (idx == -1) {
      throw new IllegalArgumentException(
          "Object passed to remove method not contained in collection.");
    }

    if(metricSubtotal.isActive()) {
      metricSubtotal.removeAll();
    }
    metricSubtotal.setValid(false);
    this.subtotalCollection.remove(idx);
    keyIndex.remove(new Integer(metricSubtotal.getKey()));
  }

  /**
    * Removes a present custom subtotal from a collection.
    * @param subtotal <code>WebTemplateMetricSubtotal</code> to be removed.
    * @exception java.lang.IllegalArgumentException    
    * @exception java.lang.UnsupportedOperationException    
    */
  public void removeCustom(WebTemplateMetricSubtotal subtotal) throws IllegalArgumentException,
      UnsupportedOperationException {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Cannot remove from a read-only collection.");
    }

    WebTemplateMetricSubtotalImpl metricSubtotal = 
      (WebTemplateMetricSubtotalImpl)subtotal;
    if (metricSubtotal == null || !metricSubtotal.isValid()) {
      throw new IllegalArgumentException("Object passed to method is invalid");
    }
    
    int idx = this.subtotalCollection.indexOf(metricSubtotal);
    if (idx == -1) {
      throw new IllegalArgumentException(
          "Object passed to remove method not contained in collection.");
    }

    if(metricSubtotal.isActive()) {
      metricSubtotal.removeAll();
    }
    
    metricSubtotal.setValid(false);
    this.subtotalCollection.remove(idx);
    keyIndex.remove(new Integer(metricSubtotal.getKey()));
  }  
  
  /**
   * Removes all subtotals.
   * @exception UnsupportedOperationException
   */
  public void clear() throws UnsupportedOperationException {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Cannot clear a read-only collection.");
    }

    for (int i = 0; i < this.subtotalCollection.size(); i++) {
      WebTemplateMetricSubtotalImpl subtotal = 
          (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i);
      subtotal.setValid(false);
    }

    // Unlike clearWithoutDelta, clear records the removal in the template delta under the owning
    // metric's ID; subtotals are only marked invalid, without removeAll.
    this.ownerTemplate.getTemplateDelta().appendRemoveSubtotalsToDelta(this.ownerMetric.getMetric().getID());

    // Fresh containers are assigned rather than cleared, so subsets built earlier from the old
    // list and key index keep their contents.
    this.subtotalCollection = new LinkedList();
    // nextKey is not reset, so keys given out after a clear do not repeat earlier ones.
    this.keyIndex = new HashMap();
  }

  /**
   * Indicates whether or not a type is found within the current set
   * of active subtotals.
   * @param type The subtotal type.
   * @return <code>true</code> for contained types; <code>false</code> for
   * types that are invalid, not active or not within the collection.
   */
  public boolean containsActiveType(int type) {
    WebTemplateMetricSubtotal metSub;
    
    try {
      // Any IllegalArgumentException from getByType, for a bad type or one that is absent, counts
      // as not contained.
      metSub = getByType(type);
    } catch (IllegalArgumentException ex) {
      return false;
    }
    
    if (metSub.isActive()) {
      return true;
    }
    return false;
  }
  
  /**
   * Indicates whether or not the collection is read-only.
   * @return <code>true</code> The collection is read-only.
   */
  public boolean isReadOnly() {
    return this.readOnly;
  }  
  
  /**
   * Gets the number of unit subtotals within the collection.
  * @return The total unit subtotals within the collection.
  */
  public int size() {
    return this.subtotalCollection.size();
  }
  
  /**
   * Indicates whether or not the collection is empty.
   * @return <code>true</code>. The collection has no items.
   */
  public boolean isEmpty() {
    if (size() > 0) {
      return false;
    }
    return true;
  }

  /**
   * Finds objects contained within the collection by type.  Objects
   * returned satisfy the criteria.
   * @param objectTypes The subtotal types of the objects you wish to find.
   * @return An instance of <code>WebTemplateMetricSubtotals</code> that only
   * contains objects meeting the type criteria. This collection is read-only.
   */
  public WebTemplateMetricSubtotals findTypedObjects(int[] objectTypes) {
    int i, j;
    WebTemplateMetricSubtotalImpl curSubtotal;
    LinkedList newSubtotalSet;
    // The subset is built through the normal constructor and then switched to read-only by
    // setSubset; it keeps the same owner template and metric.
    WebTemplateMetricSubtotalsImpl newTemplateSubtotals = 
      new WebTemplateMetricSubtotalsImpl(factory, this.ownerTemplate, this.ownerMetric);

    // First build a list of all of the items that match the criteria.
    newSubtotalSet = new LinkedList();
    for (i = 0; i < this.subtotalCollection.size(); i++) {
      curSubtotal = (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i);
      
      int subtotalType = curSubtotal.getType();
      
      // A subtotal is added once even when its type appears several times in objectTypes.
      for (j = 0; j < objectTypes.length; j++) {
        if (subtotalType == objectTypes[j]) {
          newSubtotalSet.add(curSubtotal);
          break;
        }
      }
    }

    // Now assign the list of items to the new subtotals collection.
    newTemplateSubtotals.setSubset(newSubtotalSet, this.keyIndex);
    return newTemplateSubtotals;
  }

  /**
   * Returns an enumeration of this collection.
   * @return Enumeration of this object.   
   */
  public Enumeration elements() {
    // The enumeration is built from the live list, so changing the collection while enumerating it
    // can make enumeration fail.
    return Collections.enumeration(this.subtotalCollection);
  }

  /**
   * @return WebMetric this object uses.
   */
  WebMetric getMetric() {
    return this.ownerMetric.getMetric();
  }
  
  /**
   * Retrieves an item from the collection by index key.
   * @param key The index key.
   * @return <code>WebTemplateMetricSubtotal</code> object.
   * @exception java.lang.IllegalArgumentException
   */
  public WebTemplateMetricSubtotal getItemByKey(int key)
                             throws IllegalArgumentException {
        
    WebTemplateMetricSubtotalImpl object = (WebTemplateMetricSubtotalImpl)this.keyIndex.get(new Integer(key));
    if (object == null) {
      throw new IllegalArgumentException("Cannot find an object with key " + key);
    }
      
    return object;
  }    
  
  /**
    * Removes an object from the collection using its key
    * @param key 
    * @exception java.lang.IllegalArgumentException 
    * @exception java.lang.UnsupportedOperationException    
    */
  public void removeItemByKey(int key) throws IllegalArgumentException,
                                              UnsupportedOperationException {
    if (this.readOnly) {
      throw new UnsupportedOperationException(
          "Cannot remove an object from a read-only collection.");
      }
    
    WebTemplateMetricSubtotalImpl object = (WebTemplateMetricSubtotalImpl)this.keyIndex.get(new Integer(key));
    if (object == null) {
      throw new IllegalArgumentException("Cannot find an object with key " + key);
    }
    
    if (object.isActive()) {
      object.removeAll();
    }
    
    object.setValid(false);
    // The list removal here goes by object, not by index, since only the key is known.
    this.subtotalCollection.remove(object);    
    this.keyIndex.remove(new Integer(key));
  }
  
  /**
    * @exception UnsupportedOperationException  
    */  
  void clearWithoutDelta() {  
    if (this.readOnly) {
      throw new UnsupportedOperationException("Cannot clear a read-only collection.");
    }
    for (int i = 0; i < this.subtotalCollection.size(); i++) {
      WebTemplateMetricSubtotalImpl subtotal = 
                          (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i);
      subtotal.setValid(false);
    }    
   
    this.subtotalCollection = new LinkedList();
    this.keyIndex = new HashMap();    
  }
  
  /**
   * @param definition
   * @return the custom subtotal.
   */
  WebTemplateMetricSubtotal getCustomSubtotalByDefinition(WebMetric definition) {
    // fetch custom metric subtotal.
    WebTemplateMetricSubtotalImpl tmetsub;
    
    for (int i = 0; i < this.subtotalCollection.size(); i++) {
      tmetsub = (WebTemplateMetricSubtotalImpl)this.subtotalCollection.get(i);
      
      if ((tmetsub.getType() == -9) && 
          tmetsub.getDefinition().equals(definition)) {
        return tmetsub;
      }
    }
    
    return null;
  }
}

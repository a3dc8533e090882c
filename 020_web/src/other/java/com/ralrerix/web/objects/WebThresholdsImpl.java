/*
 * Keeps an ordered collection of thresholds keyed by id and records changes so they can be sent as
 * XML deltas. Removing a threshold that already existed moves it to a deletions list, and
 * buildDelta writes updates, deletions, any reorder and creations, in that order. buildBody writes
 * the full state as a "thresholds" element, with a "deletions" child for pending removals. The two
 * SAX handlers read that layout back. Copying works by writing one collection's full XML and
 * parsing it into another. Subclasses supply the threshold type, the reorder code, the delta
 * wrapper and the dependent container.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.xml.sax.SAXException;

abstract class WebThresholdsImpl extends AbstractPersistable 
  implements WebThresholds {
  /**
   * List order is the display order; keys are threshold ids.
   */
  private KeyedList thresholds = new KeyedList();
  /**
   * Stays null until a stored threshold is removed or a "deletions" element is parsed, so most
   * readers check for null.
   */
  private List<WebThresholdImpl> deletions;
  private WebObjectsFactory factory;
  /**
   * Attribute name for a threshold's original index in the reorder delta.
   */
  static final String Att_Original_Index = "oix";

  WebThresholdsImpl(WebObjectsFactory factory) {
    if (factory == null) {
      throw new MSTRUncheckedException(
        "WebThresholdsImpl constructor requires a non-null WebObjectsFactory instance"
      );
    }
    this.factory = factory;
  }

  public int size() {
    return thresholds.size();
  }

  public WebThreshold add(String id) {
    WebThresholdImpl threshold = newThreshold();
    threshold.setTmpId(id);
    // Thresholds created from an id alone start enabled and receive the id through setTmpId.
    threshold.setEnabled(true);
    add(threshold);
    return threshold;
  }

  public WebThreshold add(String id, WebThreshold copyFrom) {
    return addImpl(id, copyFrom, true);
  }

  WebThreshold addImpl(String id, WebThreshold copyFrom, boolean useExistingId) {
    WebThresholdImpl threshold = newThreshold();
    threshold.populate(id, copyFrom, useExistingId);
    add(threshold);
    return threshold;
  }

  public void reorder(String[] order) {
    if (order == null) {
      return;
    }
    // Walks adjacent pairs: for {"a","b","c"} it calls moveByKey("a","b") and then
    // moveByKey("b","c"). A null or one-element array changes nothing.
    for (int i = 0, j = 1; j < order.length; i++, j++) {
      thresholds.moveByKey(order[i], order[j]);
    }
  }

  public WebThreshold remove(String id) {
    // An unknown id returns null. A new threshold is simply dropped, while a stored one is queued
    // so the delta can report its removal.
    WebThresholdImpl threshold = (WebThresholdImpl) thresholds.removeByKey(id);
    if (threshold != null && !threshold.isNew()) {
      getDeletionsList().add(threshold);
    }
    return threshold;
  }

  public void clear() {
    // Runs from the end so each removal does not shift the indices still to visit.
    for (int i = thresholds.size() - 1; i >= 0; i--) {
      remove(((WebThreshold) thresholds.get(i)).getId());
    }
  }

  public WebThreshold get(String id) {
    return (WebThreshold) thresholds.get(id);
  }

  public WebThreshold get(int index) {
    return (WebThreshold) thresholds.get(index);
  }

  public Enumeration elements() {
    return thresholds.elements();
  }

  abstract WebThresholdImpl newThreshold();
  abstract int getManipulationMethodTypeReorder();
  abstract void buildDeltaStart(WebXMLBuilder xmlBuilder, int opType);
  abstract void buildDeltaEnd(WebXMLBuilder xmlBuilder);
  abstract WebObjectInfoImpl getDependentContainer();

  void adjustOixesForDeletion(WebThresholdImpl deletion) {
    // Adjusts only the live thresholds; applyDeletionAdjustments also adjusts the queued
    // deletions.
    for (Enumeration e = thresholds.elements(); e.hasMoreElements();) {
      WebThresholdImpl threshold = (WebThresholdImpl) e.nextElement();
      threshold.adjustOixForDeletion(deletion);
    }
  }

  int indexOf(WebThresholdImpl threshold) {
    return thresholds.indexOf(threshold);
  }

  /**
   * Subclasses override this to route thresholds elsewhere, and parsing calls it too;
   * addToInternalCollection always stores in the list.
   */
  void add(WebThresholdImpl threshold) {
    addToInternalCollection(threshold);
  }

  void addToInternalCollection(WebThresholdImpl threshold) {
    thresholds.add(threshold);
  }

  boolean isEmpty() {
    return thresholds.isEmpty();
  }

  WebObjectsFactory getFactory() {
    return this.factory;
  }

  void pushThresholdsHandler(SAXSupport sax) {
    // The handler is built with the parser and not kept. Unlike the no-argument constructor, this
    // one does not clear existing thresholds.
    new ThresholdsHandler(sax);
  }

  void populate(String xml) throws SAXException {
    // Parsing replaces the content, because ThresholdsStateHandler clears thresholds and deletions
    // when it is constructed.
    SAXSupport.getInstance().parse(xml, new ThresholdsStateHandler());
  }

  /* ----------------   delta building   ---------------- */

  boolean buildDelta(WebXMLBuilder xmlBuilder) {
    // Non-short-circuit | runs all four builders even after one returns true; with || a pending
    // update would suppress the later parts.
    return buildDeltaUpdates(xmlBuilder) |
           buildDeltaDeletions(xmlBuilder) |
           buildDeltaReorder(xmlBuilder) |
           buildDeltaCreations(xmlBuilder);
  }

  /**
   * Every live threshold and every queued deletion, the removed one included, adjusts its original
   * index for this deletion.
   */
  private void applyDeletionAdjustments(WebThresholdImpl deletion) {
    for (Enumeration e = thresholds.elements(); e.hasMoreElements();) {
      WebThresholdImpl threshold = (WebThresholdImpl) e.nextElement();
      threshold.adjustOixForDeletion(deletion);
    }

    for (WebThresholdImpl threshold : deletions) {
      threshold.adjustOixForDeletion(deletion);
    }
  }

  private List<WebThresholdImpl> getDeletionsList() {
    if (deletions == null) {
      deletions = new ArrayList<WebThresholdImpl>();
    }
    return deletions;
  }

  private boolean buildDeltaDeletions(WebXMLBuilder xmlBuilder) {
    if (deletions == null || deletions.isEmpty()) {
      return false;
    }
    // Adjustments accumulate, so each later deletion is written with indices shifted by the ones
    // before it.
    for (WebThresholdImpl deletion : deletions) {
      applyDeletionAdjustments(deletion);
      deletion.buildDeltaRemove(xmlBuilder);
    }
    return true;
  }

  private boolean buildDeltaCreations(WebXMLBuilder xmlBuilder) {
    boolean result = false;
    for (int i = 0; i < thresholds.size(); i++) {
      WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
      // Uses |= so every threshold gets its chance to write a create, even after an earlier one
      // returned true.
      result |= threshold.buildDeltaCreate(xmlBuilder);
    }
    return result;
  }

  private boolean buildDeltaUpdates(WebXMLBuilder xmlBuilder) {
    boolean result = false;
    for (int i = 0; i < thresholds.size(); i++) {
      WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
      result |= threshold.buildDeltaUpdate(xmlBuilder);
    }
    return result;
  }

  private boolean buildDeltaReorder(WebXMLBuilder xmlBuilder) {
    if (hasOrderChanged()) {
      buildDeltaStart(xmlBuilder, getManipulationMethodTypeReorder());
      buildDeltaReorderBody(xmlBuilder);
      buildDeltaEnd(xmlBuilder);
      return true;
    }
    return false;
  }

  /**
   * Writes one element per stored threshold, pairing its index among stored thresholds with its
   * original index.
   */
  private void buildDeltaReorderBody(WebXMLBuilder xmlBuilder) {
    for (int i = 0; i < thresholds.size(); i++) {
      WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
      if (!threshold.isNew()) {
        xmlBuilder.addChild("threshold");
        xmlBuilder.addAttribute("ix",
          threshold.getIxWithoutNewThresholds());
        xmlBuilder.addAttribute(Att_Original_Index,
          threshold.getOix());
        xmlBuilder.closeElement();
      }
    }
  }

  /**
   * Only stored thresholds count. For original indices 0, 2, 1 the 1 is below 2, so it returns
   * true; 0, 1, 3 returns false, and equal neighbours are not a change.
   */
  private boolean hasOrderChanged() {
    if (thresholds == null || thresholds.isEmpty()) {
      return false;
    }
    int lastOix = 0;
    for (int i = 0; i < thresholds.size(); i++) {
      WebThresholdImpl threshold = (WebThresholdImpl) thresholds.get(i);
      if (!threshold.isNew()) { // ignore thresholds that have no original
        if (threshold.getOix() < lastOix) {
          return true;
        }
        lastOix = threshold.getOix();
      }
    }
    return false;
  }

  /**
   * Live thresholds are written first, then pending deletions.
   */
  void buildOis(WebXMLBuilder xmlBuilder,
    WebObjectInfoImpl dependent) {
    for (int i = 0; i < thresholds.size(); i++) {
      ((WebThresholdImpl) thresholds.get(i)).buildOis(xmlBuilder, dependent);
    }
    if (deletions != null) {
      for (int i = 0; i < deletions.size(); i++) {
        WebThresholdImpl threshold = deletions.get(i);
        threshold.buildOis(xmlBuilder, dependent);
      }
    }
  }

  void buildBody(WebXMLBuilder xmlBuilder, boolean fullState) {
    buildOpenBody(xmlBuilder);
    buildThresholdCollection(xmlBuilder, fullState);
    buildCloseBody(xmlBuilder);
  }

  /**
   * Live thresholds come first, followed by a "deletions" wrapper only when removals are pending;
   * ThresholdsHandler parses this layout.
   */
  void buildThresholdCollection(WebXMLBuilder xmlBuilder, boolean fullState) {
    for (int i = 0; i < thresholds.size(); i++) {
      ((WebThresholdImpl) thresholds.get(i)).buildBody(xmlBuilder, fullState);
    }
    if (deletions != null && deletions.size() > 0) {
      xmlBuilder.addChild("deletions");
      for (int i = 0; i < deletions.size(); i++) {
        WebThresholdImpl deleted = deletions.get(i);
        deleted.buildBody(xmlBuilder, fullState);
      }
      xmlBuilder.closeElements("deletions", true);
    }
  }

  void buildCloseBody(WebXMLBuilder xmlBuilder) {
    xmlBuilder.closeElements("thresholds", true);
  }

  void buildOpenBody(WebXMLBuilder xmlBuilder) {
    xmlBuilder.addChild("thresholds");
  }

  abstract WebThresholdsImpl newThresholds();

  public void populate(WebThresholds tds) {
    // The argument must be a WebThresholdsImpl. Its full state, deletions included, is written and
    // then parsed into this collection, replacing what was here.
    WebThresholdsImpl other = (WebThresholdsImpl) tds;
    WebXMLBuilder xmlBuilder = new WebXMLBuilder();
    other.buildBody(xmlBuilder, true);
    try {
      this.populate((xmlBuilder.getBuffer()).toString());
    } catch (SAXException e) {
      // Parse failures surface as an unchecked WebObjectsRuntimeException.
      throw new WebObjectsRuntimeException(e);
    }
  }

  public WebThresholds createCopy() {
    // newThresholds gives an empty collection of the same subclass and owner, which the XML round
    // trip then fills.
    WebThresholdsImpl returnVal = newThresholds();
    returnVal.populate(this);
    return returnVal;
  }

  // AbstractPersistable abstract methods

  protected void saveXMLState(StringBuffer buffer, int options) {
    // The options are ignored; saved state is always the full body.
    buildBody(new WebXMLBuilder(buffer), true);
  }

  /**
   * Reports a change when any threshold is modified, a deletion is pending or the stored order is
   * broken; the loop visits every threshold.
   */
  public boolean isModified() {
    boolean isModified = false;
    for (int i = 0; i < size(); i++) {
      WebThresholdImpl threshold = (WebThresholdImpl) get(i);
      isModified |= threshold.isModified();
    }
    if (deletions != null && !deletions.isEmpty()) {
      isModified = true;
    }
    if (hasOrderChanged()) {
      isModified = true;
    }
    return isModified;
  }

  /* ---------------- abstract handling state --------------- */

  protected AbstractHandler getStateHandler() 
    throws UnsupportedOperationException 
  {
    return new ThresholdsStateHandler();
  }

  /**
   * Handles the root of the saved state and hands the "thresholds" element at depth 1 to a
   * ThresholdsHandler.
   */
  private class ThresholdsStateHandler extends AbstractHandler {
    ThresholdsStateHandler() {
      // clear all old data before loading new data
      thresholds.clear();
      if (deletions != null) {
        deletions.clear();
      }
    }

    protected void doStartElement(String uri, String eName, String qName,
        AttributesXt atts) throws Exception {
      if (depth == 1) {
        if ("thresholds".equals(eName)) {
          new ThresholdsHandler(parser);
        }
      }
    }

    protected void doEndElement(String uri, String eName, String qName) 
      throws Exception {
    }
  }

  /* ------------------- xml handling --------------------- */

  private class ThresholdsHandler extends AbstractHandler {
    /**
     * Threshold currently being parsed; it is stored when its end tag arrives.
     */
    private WebThresholdImpl newThreshold;
    private boolean handlingDeletions = false;

    ThresholdsHandler(SAXSupport sax) {
      super(sax);
    }

    /**
     * Unused by the code here, which always calls the parser constructor; it clears state, as the
     * state handler does.
     */
    ThresholdsHandler() {
      // clear all old data before loading new data
      thresholds.clear();
      if (deletions != null) {
        deletions.clear();
      }
    }

    protected void doStartElement(String uri, String eName, String qName,
        AttributesXt atts) throws Exception {
      // A "threshold" at depth 1 is live; at depth 2 it is taken only inside "deletions". Each is
      // built by the subclass and parses its own attributes.
      switch(depth) {
        case 1 :
          if ("threshold".equals(eName)) {
            newThreshold = WebThresholdsImpl.this.newThreshold();
            newThreshold.pushThresholdHandler(parser, eName, atts);
          } else if ("deletions".equals(eName)) {
            handlingDeletions = true;
            // Seeing "deletions" replaces any existing deletions list with a new empty one.
            deletions = new ArrayList<WebThresholdImpl>();
          }
          break;
        case 2 :
          if ("threshold".equals(eName) && handlingDeletions) {
            newThreshold = WebThresholdsImpl.this.newThreshold();
            newThreshold.pushThresholdHandler(parser, eName, atts);
          }
          break;
      }
    }

    protected void doEndElement(String uri, String eName, String qName) 
      throws Exception {
      switch (depth){
        case 1 :
          if ("threshold".equals(eName)) {
            // Goes through add, so subclass routing, such as delivery thresholds, also applies to
            // parsed thresholds.
            WebThresholdsImpl.this.add(newThreshold);
          } else if ("deletions".equals(eName)) {
            handlingDeletions = false;
          }
          break;
        case 2 :
          if ("threshold".equals(eName) && handlingDeletions) {
            // Parsed deletions go straight into the list and skip add.
            deletions.add(newThreshold);
          }
          break;
      }
    }
  }
}

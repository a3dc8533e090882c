/*
 * Abstract base for section nodes in a definition tree: it keeps an ordered, keyed list of child
 * units and adds, removes, moves and copies them, checking that each child belongs to the same
 * definition and is allowed by the subclass. Most tree-wide work (deltas, extendable params, state
 * XML, parsing end, missing data) walks this section first and then recurses into each child in
 * list order. Rendering neighbours for horizontal layout are found through the parent's group-by
 * chain or through siblings, depending on section type. While parsing, the nested SectionHandler
 * builds children from "rwn" elements and keeps control group-bys aside until the next child,
 * field group or control is added, then attaches them to it.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.EnumRWGroupByLevels;
import com.ralrerix.web.objects.rw.EnumWebControlSubType;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWFieldDef;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Subclasses decide which unit types may be added through validateAdd; a section has no group-by
 * of its own and reads it from its parent.
 */
abstract class RWSectionDefImpl extends RWNodeDefImpl implements RWSectionDef, EnumRWGroupByLevels {
   private static final String CLASS_NAME = "com.ralrerix.web.objects.RWSectionDefImpl";
   /**
    * Child units in index order; the list key is the nodeKey given on add, or null.
    */
   private KeyedList children = new KeyedList();
   /**
    * Lazily created instance view of this definition, shared by every getDummyUnit call.
    */
   private DummySectionImpl dummySection;
   /**
    * Holder for field children in body output; stays null until forced by getFieldGroup(true) or
    * set while parsing.
    */
   private RWFieldGroupDefImpl fieldGroup;
   /**
    * -1 means not yet known; getDssSectionType fills it on first use, and the parser sets it
    * directly from the "sctt" attribute.
    */
   private int dssSectionType = -1;

   RWSectionDefImpl(int nodeType, String nodeKey, RWDefinitionImpl rwDefImpl) {
      super(nodeType, nodeKey, rwDefImpl);
   }

   /**
    * Delegates to the parent, so a section with no parent cannot answer this.
    */
   public RWGroupBy getGroupBy() {
      RWGroupBy v = this.getParent().getGroupBy();
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWSectionDefImpl", "getGroupBy", "Property value", v);
      }

      return v;
   }

   RWGroupByImpl getGroupByImpl() {
      return null;
   }

   /**
    * Level of the parent's group-by; setOrientation requires at least 1, and isDetails treats 100
    * as the details level.
    */
   public int getGroupByLevel() {
      int v = this.getGroupBy().getLevel();
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWSectionDefImpl", "getGroupByLevel", "Property value", String.valueOf(v));
      }

      return v;
   }

   public int getChildCount() {
      int v = this.children.size();
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWSectionDefImpl", "getChildCount", "Property value", String.valueOf(v));
      }

      return v;
   }

   /**
    * Same count as getChildCount but without logging, for internal loops.
    */
   final int size() {
      return this.children.size();
   }

   public RWUnitDef getChild(int i) {
      RWUnitDef v = (RWUnitDef)this.children.get(i);
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWSectionDefImpl", "getChild", "Property value", new Object[]{String.valueOf(i), v});
      }

      return v;
   }

   /**
    * Casts, so a child that is not an RWUnitDefImpl raises ClassCastException.
    */
   RWUnitDefImpl getChildImpl(int i) {
      return (RWUnitDefImpl)this.children.get(i);
   }

   public RWUnitDef getChildByKey(String key) {
      RWUnitDef v = (RWUnitDef)this.children.get(key);
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.RWSectionDefImpl", "getChildByKey", "Property value", new Object[]{key, v});
      }

      return v;
   }

   /**
    * Linear scan returning the first child of the given type, or null; with children of types [5,
    * 2, 2] and unitType 2 it returns the child at index 1.
    */
   RWUnitDefImpl getChildOfTypeImpl(int unitType) {
      int kids = this.getChildCount();

      for(int i = 0; i < kids; ++i) {
         RWUnitDefImpl child = this.getChildImpl(i);
         if (child.getType() == unitType) {
            return child;
         }
      }

      return null;
   }

   /**
    * All addChild overloads go through addChildImpl; v stays null if creation throws, so the exit
    * log then records null.
    */
   public RWUnitDef addChild(int unitType) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.objects.RWSectionDefImpl", "addChild", String.valueOf(unitType));
      }

      RWUnitDefImpl v = null;

      RWUnitDefImpl result;
      try {
         result = v = this.addChildImpl(unitType, (String)null, (String)null);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.RWSectionDefImpl", "addChild", v);
         }

      }

      return result;
   }

   public RWUnitDef addChild(int unitType, String key) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.objects.RWSectionDefImpl", "addChild", new Object[]{String.valueOf(unitType), key});
      }

      RWUnitDefImpl v = null;

      RWUnitDefImpl result;
      try {
         result = v = this.addChildImpl(unitType, key, (String)null);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.RWSectionDefImpl", "addChild", v);
         }

      }

      return result;
   }

   public RWUnitDef addChild(int unitType, String key, String nodeKey) {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.objects.RWSectionDefImpl", "addChild", new Object[]{String.valueOf(unitType), key, nodeKey});
      }

      RWUnitDefImpl v = null;

      RWUnitDefImpl result;
      try {
         result = v = this.addChildImpl(unitType, key, nodeKey);
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.RWSectionDefImpl", "addChild", v);
         }

      }

      return result;
   }

   /**
    * The definition's factory builds the unit with its key; nodeKey is only the key inside this
    * section's child list.
    */
   private RWUnitDefImpl addChildImpl(int unitType, String key, String nodeKey) {
      RWUnitDefImpl child = this.getRwDefImpl().createUnitImpl(unitType, key);
      this.addChildImpl(child, nodeKey);
      return child;
   }

   /**
    * onAdd runs only after the child is in the list and has this section as parent, so its handler
    * can see where it was placed.
    */
   void addChildImpl(RWUnitDefImpl child, String nodeKey) {
      this.internalAddChild(child, nodeKey);
      child.onAdd();
   }

   /**
    * Validation runs before any change, so a rejected unit leaves the list and its parent
    * unchanged; the parent link is set last.
    */
   void internalAddChild(RWUnitDefImpl child, String nodeKey) {
      if (this.getRwDefinition() != child.getRwDefinition()) {
         throw new WebObjectsRuntimeException("Invalid reference to the getDefImpl() object in the child");
      } else {
         this.validateAdd(child);
         this.children.add(child, nodeKey);
         child.internalSetParent(this);
      }
   }

   public RWControlDef addControl(String ctlKey, int type) {
      return this.addControl(ctlKey, type, (String)null);
   }

   public RWControlDef addControl(String ctlKey, int type, String controlNodeKey) {
      return this.addControl(ctlKey, type, EnumWebControlSubType.UNSPECIFIED, controlNodeKey);
   }

   /**
    * An empty control node key is replaced by a fresh auto key from the definition; the control is
    * added with a null list key.
    */
   public RWControlDef addControl(String ctlKey, int type, EnumWebControlSubType subType, String controlNodeKey) {
      if (StringUtils.isEmpty(controlNodeKey)) {
         controlNodeKey = this.getRwDefImpl().getAutoKey();
      }

      RWControlDefImpl child = new RWControlDefImpl(ctlKey, type, subType, controlNodeKey, this.getRwDefImpl());
      this.addChildImpl(child, (String)null);
      return child;
   }

   /**
    * Each subclass checks whether the unit's type may live in this section and throws otherwise.
    */
   abstract void validateAdd(RWUnitDefImpl unit);

   /**
    * Always throws; the message names both keys and both types.
    */
   void reportInvalidUnitType(RWUnitDefImpl unit) throws IllegalArgumentException {
      throw new IllegalArgumentException("The section " + this.getKey() + " of type " + this.getType() + " can not contain unit " + unit.getKey() + " of type " + unit.getType() + ".");
   }

   /**
    * The child is detached first and only then asked to emit its remove delta.
    */
   public RWUnitDef removeChildByKey(String key) {
      RWUnitDefImpl unit = null;
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.entering("com.ralrerix.web.objects.RWSectionDefImpl", "removeChildByKey", key);
      }

      RWUnitDefImpl result;
      try {
         unit = this.internalRemoveChildByKey(key);
         unit.generateRemoveDelta();
         result = unit;
      } finally {
         if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting("com.ralrerix.web.objects.RWSectionDefImpl", "removeChildByKey", unit);
         }

      }

      return result;
   }

   /**
    * Moves a child without onAdd or deltas; it is taken out of this list before the target's
    * validateAdd runs, so if that check throws the unit is in neither list.
    */
   RWUnitDefImpl internalMoveChild(String fromKey, RWSectionDefImpl toParent, String toKey) {
      RWUnitDefImpl unit = (RWUnitDefImpl)this.children.removeByKey(fromKey);
      toParent.internalAddChild(unit, toKey);
      return unit;
   }

   /**
    * The control hook and the instance are told about the removal while the unit is still in the
    * list; the removal itself comes last.
    */
   RWUnitDefImpl internalRemoveChildByKey(String key) {
      RWUnitDefImpl unit = (RWUnitDefImpl)this.children.get(key);
      RWControlImpl.beforeRemove(unit);
      this.getRwDefImpl().getRwInstanceImpl().onRemoveUnit(unit);
      return (RWUnitDefImpl)this.children.removeByKey(key);
   }

   /**
    * Each child gets the notice; sections pass it down further.
    */
   void onRemoveDataset(RWDataSet dataSet) {
      for(int i = 0; i < this.size(); ++i) {
         this.getChildImpl(i).onRemoveDataset(dataSet);
      }

   }

   /**
    * Marks this source subtree for add deltas, then creates a unit of the same type under
    * newParent through addChild, so validation and onAdd apply before the content is copied.
    */
   RWUnitDefImpl copyUnitImpl(String newUnitKey, RWSectionDefImpl newParent, String newParentKey, boolean isSourceSnapshot) {
      this.addDeltas(true);
      RWUnitDefImpl child = (RWUnitDefImpl)((RWSectionDefImpl)newParent).addChild(this.getType(), newUnitKey, newParentKey);
      child.copyContent(this, isSourceSnapshot);
      return child;
   }

   /**
    * Each source child is copied under a new auto key and appended, so the copy keeps the source's
    * child order; formatting is marked dirty so non-default values are sent again.
    */
   void copyContent(RWUnitDefImpl src, boolean isSourceSnapshot) {
      super.copyContent(src, isSourceSnapshot);
      this.getFormatImpl().setDirtyAllNonDefault();
      this.addDeltas(true);
      int nChildren = src.getChildCount();

      for(int i = 0; i < nChildren; ++i) {
         src.getChildImpl(i).copyUnitImpl(this.getRwDefImpl().getAutoKey(), this, (String)null, isSourceSnapshot);
      }

   }

   public int indexOf(RWUnitDef unit) {
      return this.children.indexOf((KeyedObject)unit);
   }

   /**
    * Sections that allow sorting override this.
    */
   public void sortChildren(Comparator comparator) {
      throw new UnsupportedOperationException("Sorting is not allowed for this section type.");
   }

   /**
    * True only when this section is horizontal and visible and no visible section appears earlier
    * in the same horizontal run; the walk back stops at the first non-horizontal section. With a
    * run A (hidden), B (visible), C (visible), B gives true and C gives false.
    */
   boolean isFirstHorizontalVisibleSection() throws WebObjectsException {
      boolean firstHorizontalVisibleSection = false;
      RWSectionDefImpl candidateSection;
      if (this.isHorizontal() && this.isVisible()) {
         firstHorizontalVisibleSection = true;

         for(candidateSection = this.getPreviousRenderedSection(); candidateSection != null; candidateSection = candidateSection.getPreviousRenderedSection()) {
            if (!candidateSection.isHorizontal()) {
               break;
            }

            if (candidateSection.isVisible()) {
               firstHorizontalVisibleSection = false;
               break;
            }
         }
      }

      return firstHorizontalVisibleSection;
   }

   /**
    * Mirror of the check above, walking forward through getNextRenderedSection.
    */
   boolean isLastHorizontalVisibleSection() throws WebObjectsException {
      boolean lastHorizontalVisibleSection = false;
      RWSectionDefImpl candidateSection;
      if (this.isHorizontal() && this.isVisible()) {
         lastHorizontalVisibleSection = true;

         for(candidateSection = this.getNextRenderedSection(); candidateSection != null; candidateSection = candidateSection.getNextRenderedSection()) {
            if (!candidateSection.isHorizontal()) {
               break;
            }

            if (candidateSection.isVisible()) {
               lastHorizontalVisibleSection = false;
               break;
            }
         }
      }

      return lastHorizontalVisibleSection;
   }

   /**
    * Type 2 sections step to the type-2 child of the previous group-by's section, and type 3
    * sections step the other way along the group-by chain, so they are rendered in reverse
    * group-by order; at level 100 and for type 5 the previous sibling is used.
    */
   RWSectionDefImpl getPreviousRenderedSection() throws WebObjectsException {
      RWSectionDefImpl prevSection = null;
      switch (this.getType()) {
         case 2:
            RWGroupBy prevGB = this.getGroupBy().getPrevious();
            if (prevGB != null) {
               RWSectionDef gbSection = prevGB.getSection();
               prevSection = (RWSectionDefImpl)((RWSectionDefImpl)gbSection).getChildOfTypeImpl(2);
            }
            break;
         case 3:
            // At the details level there is no further group-by to step through, so the sibling
            // list is used instead.
            if (this.getGroupBy().getLevel() != 100) {
               RWGroupBy nextGB = this.getGroupBy().getNext();
               if (nextGB != null) {
                  RWSectionDef gbSection = nextGB.getSection();
                  prevSection = (RWSectionDefImpl)((RWSectionDefImpl)gbSection).getChildOfTypeImpl(3);
               }
            } else {
               prevSection = (RWSectionDefImpl)this.prevSibling();
            }
            break;
         case 5:
            prevSection = (RWSectionDefImpl)this.prevSibling();
            break;
         // These types have no rendered predecessor, which ends the horizontal-run walks.
         case 4:
         default:
            prevSection = null;
      }

      return prevSection;
   }

   /**
    * Inverse of getPreviousRenderedSection: type 2 moves to the next group-by's type-2 child (or
    * the next sibling at level 100), and type 3 moves to the previous group-by's type-3 child.
    */
   RWSectionDefImpl getNextRenderedSection() throws WebObjectsException {
      RWSectionDefImpl sectionImpl = null;
      switch (this.getType()) {
         case 2:
            if (this.getGroupBy().getLevel() != 100) {
               RWGroupBy next = this.getGroupBy().getNext();
               if (next != null) {
                  RWSectionDef section = next.getSection();
                  sectionImpl = (RWSectionDefImpl)((RWSectionDefImpl)section).getChildOfTypeImpl(2);
               }
            } else {
               sectionImpl = (RWSectionDefImpl)this.nextSibling();
            }
            break;
         case 3:
            RWGroupBy prev = this.getGroupBy().getPrevious();
            if (prev != null) {
               RWSectionDef section = prev.getSection();
               sectionImpl = (RWSectionDefImpl)((RWSectionDefImpl)section).getChildOfTypeImpl(3);
            }
            break;
         case 5:
            sectionImpl = (RWSectionDefImpl)this.nextSibling();
            break;
         case 4:
         default:
            sectionImpl = null;
      }

      return sectionImpl;
   }

   /**
    * One instance view is created on first call and then reused.
    */
   RWUnitImpl getDummyUnit() {
      if (this.dummySection == null) {
         this.dummySection = new DummySectionImpl();
      }

      return this.dummySection;
   }

   /**
    * With forceCreate the group gets an auto key, this section as parent and an add delta; without
    * it the result may be null.
    */
   RWFieldGroupDefImpl getFieldGroup(boolean forceCreate) {
      if (this.fieldGroup == null && forceCreate) {
         this.fieldGroup = new RWFieldGroupDefImpl(this.getRwDefImpl().getAutoKey(), this.getRwDefImpl());
         this.fieldGroup.internalSetParent(this);
         this.fieldGroup.generateAddDelta();
      }

      return this.fieldGroup;
   }

   /**
    * Never creates the field group, so callers must allow null.
    */
   public RWFieldGroupDefImpl getFieldGroup() {
      return this.getFieldGroup(false);
   }

   void addExtendableParams(WebXMLBuilder builder) {
      super.addExtendableParams(builder);
      int len = this.children.size();

      for(int i = 0; i < len; ++i) {
         this.getChildImpl(i).addExtendableParams(builder);
      }

   }

   /**
    * The section's nested elements are handed to a new SectionHandler built on the same parser;
    * the object is not kept here.
    */
   void handleSpecial(SAXSupport parser, String localName, Attributes attrs, WebObjectInfoImpl oiMap, String myTreeType) throws SAXException {
      new SectionHandler(parser, oiMap, myTreeType);
   }

   /**
    * Own state first, then each child in order, then the field group if present.
    */
   void buildStateOis(WebXMLBuilder pb, WebObjectInfoImpl ois, int flags) {
      super.buildStateOis(pb, ois, flags);
      int nChildren = this.getChildCount();

      for(int i = 0; i < nChildren; ++i) {
         ((RWUnitDefImpl)this.getChild(i)).buildStateOis(pb, ois, flags);
      }

      if (this.fieldGroup != null) {
         this.fieldGroup.buildStateOis(pb, ois, flags);
      }

   }

   /**
    * Writes the section type as "sctt", using the cached value.
    */
   void buildUnitTag(WebXMLBuilder pb, WebObjectInfoImpl oiMap, int unitDelta) {
      super.buildUnitTag(pb, oiMap, unitDelta);
      pb.addAttribute("sctt", this.getDssSectionType());
   }

   /**
    * Computed once; later changes that would alter the result are not seen after the first call.
    */
   int getDssSectionType() {
      if (this.dssSectionType == -1) {
         this.dssSectionType = RWUtils.getDssSectionType(this);
      }

      return this.dssSectionType;
   }

   /**
    * With a field group, every RWFieldDef child is written inside the field group's tag and all
    * other children follow it; for children [F1, C1, F2] the output is group{F1, F2}, then C1.
    * Without a field group the first block is skipped and field children are not written here.
    */
   void buildUnitBody(WebXMLBuilder pb, WebObjectInfoImpl oiMap, int unitDelta) {
      super.buildUnitBody(pb, oiMap, unitDelta);
      int nChildren;
      if (this.fieldGroup != null) {
         this.fieldGroup.buildUnitTag(pb, oiMap, unitDelta);
         nChildren = this.getChildCount();

         int i;
         for(i = 0; i < nChildren; ++i) {
            RWUnitDefImpl child = (RWUnitDefImpl)this.getChild(i);
            if (child instanceof RWFieldDef) {
               child.buildStateBody(pb, oiMap, unitDelta);
            }
         }

         this.fieldGroup.closeUnitTag(pb);
      }

      nChildren = this.getChildCount();

      for(int i = 0; i < nChildren; ++i) {
         RWUnitDefImpl child = (RWUnitDefImpl)this.getChild(i);
         if (!(child instanceof RWFieldDef)) {
            child.buildStateBody(pb, oiMap, unitDelta);
         }
      }

   }

   /**
    * Applies the same flag to this section and its whole subtree.
    */
   void addDeltas(boolean add) {
      super.addDeltas(add);
      int len = this.children.size();

      for(int i = 0; i < len; ++i) {
         this.getChildImpl(i).addDeltas(add);
      }

   }

   /**
    * Clears deltas for this section and its whole subtree.
    */
   void discardDeltas() {
      super.discardDeltas();
      int len = this.children.size();

      for(int i = 0; i < len; ++i) {
         this.getChildImpl(i).discardDeltas();
      }

   }

   /**
    * Calls RWUtils directly rather than the cached getDssSectionType value.
    */
   void generateAddDeltaBody(RWDelta delta) {
      super.generateAddDeltaBody(delta);
      delta.addValueTag("rw_node_sub_type", RWUtils.getDssSectionType(this));
   }

   /**
    * Emits delta code 30 carrying the parent's node key, so the parent must already be set.
    */
   void generateMoveSectionDelta() {
      RWDelta delta = this.startDelta(30);
      delta.addValueTag("rw_node_key_parent", this.getParentImpl().getNodeKey());
      this.endDelta();
   }

   int getDssNodeType() {
      return 1;
   }

   boolean isHeaderFooterDetails() {
      return false;
   }

   /**
    * A WebObjectsException while checking or setting up incremental fetch is ignored, so the
    * children still get onParsingEnd.
    */
   void onParsingEnd() {
      try {
         if (this.isIncrementalFetchSection()) {
            ((RWIncrementalFetchSettingsImpl)this.getRwDefImpl().getRwInstanceImpl().getIncrementalFetchSettings()).init(this);
         }
      } catch (WebObjectsException e) {
      }

      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         this.getChildImpl(i).onParsingEnd();
      }

   }

   /**
    * Enabled only by the "EnableIncrementalFetch" format flag; if an ancestor is a layout section,
    * the result holds only when it is the current layout, and with no layout ancestor it holds.
    */
   private boolean isIncrementalFetchSection() throws WebObjectsException {
      if (this.getFormatImpl().getBoolValue("FormattingIncrementalFetch", "EnableIncrementalFetch", false)) {
         for(RWSectionDef parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof RWLayoutSectionDefImpl) {
               return parent == this.getRwDefImpl().getCurrentLayout();
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Creates one instance section for this definition, appends it to sectionInst, then lets each
    * child fill the new section.
    */
   void addMissingData(RWDataImpl rwData, RWSectionImpl sectionInst, int missingElements) {
      RWSectionImpl child = rwData.newSection(this);
      sectionInst.add(child);

      int nChildren = this.getChildCount();

      for(int i = 0; i < nChildren; ++i) {
         this.getChildImpl(i).addMissingData(rwData, child, missingElements);
      }

   }

   protected boolean isDetails() {
      return this.getGroupBy().getLevel() == 100;
   }

   /**
    * Writes nothing when the orientation already matches or the group-by level is below 1;
    * otherwise both children and data orientation are set, "-1" for horizontal and "0" otherwise.
    */
   protected void setOrientation(boolean isHorizontal) throws WebObjectsException {
      if (this.isOrientationDifferent(isHorizontal)) {
         if (this.getGroupByLevel() >= 1) {
            this.getFormatImpl().setValue("FormattingGroup", "IsChildrenHorizontal", isHorizontal ? "-1" : "0");
            this.getFormatImpl().setValue("FormattingGroup", "IsDataHorizontal", isHorizontal ? "-1" : "0");
         }

      }
   }

   /**
    * XOR: true exactly when the current and requested orientation differ.
    */
   private boolean isOrientationDifferent(boolean isHorizontal) {
      return this.isHorizontal() ^ isHorizontal;
   }

   /**
    * Only the value "-1" counts as horizontal; a missing property defaults to "0".
    */
   protected boolean isHorizontal(String prop) {
      return "-1".equals(this.getFormat().getValue("FormattingGroup", prop, "0"));
   }

   /**
    * Returns one above the largest child ZIndex; since the maximum starts at 0, no children or
    * only negative values give 1, and values 3 and 7 give 8.
    */
   int nextZindex() throws IllegalArgumentException, WebObjectsException {
      int maxZ = 0;
      int size = this.size();

      for(int i = 0; i < size; ++i) {
         int z = ((RWUnitDef)this.getChildImpl(i)).getFormat().getIntValue("FormattingOrder", "ZIndex");
         if (z > maxZ) {
            maxZ = z;
         }
      }

      return maxZ + 1;
   }

   /**
    * Control group-bys parsed before a child sit in ctlGrouBys until that child is added; cgbStack
    * pairs each group-by with the "rwsgbu" element that follows it.
    */
   class SectionHandler extends RWUnitDefImpl.UnitHandler {
      String myTreeType;
      private List ctlGrouBys = new ArrayList();
      private Stack cgbStack = new Stack();

      public SectionHandler(SAXSupport parser, WebObjectInfoImpl oiMap, String type) {
         super(parser, oiMap);
         this.myTreeType = type;
      }

      public SectionHandler(SAXSupport parser, WebObjectInfoImpl oiMap) {
         super(parser, oiMap);
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt attr) throws SAXException {
         // The "rwnt" attribute picks the node kind; kinds 2 and 5 and unknown values are skipped
         // here.
         if ("rwn".equals(localName)) {
            switch (attr.getIntValue("rwnt")) {
               case 1:
                  int dssSectionType = attr.getIntValue("sctt");
                  // Sections of dssSectionType 15 or 18 are not added as children; they become
                  // control group-bys for the next child.
                  if (dssSectionType == 15 || dssSectionType == 18) {
                     // Control group-bys are collected and attached to the next child that gets added
                     RWControlGroupByImpl cgb = new RWControlGroupByImpl();
                     // Type 18 also sets data filter mode 1 and tells the definition that it has
                     // such group-bys.
                     if (dssSectionType == 18) {
                        cgb.setDataFilterModeImpl(1);
                        RWSectionDefImpl.this.getRwDefImpl().setHasULGroupBys();
                     }

                     cgb.handleAttrs(attr);
                     this.ctlGrouBys.add(cgb);
                     this.cgbStack.push(cgb);
                  } else {
                     // Any other section type is mapped to a unit type and added; the parsed type
                     // is stored so getDssSectionType need not recompute it.
                     RWSectionDefImpl child = (RWSectionDefImpl)this.addXmlChild(RWUtils.DssSectionTypeToUnitType(dssSectionType), this.parser, localName, (AttributesXt)attr, this._oiMap);
                     child.dssSectionType = dssSectionType;
                  }
                  break;
               case 2:
               case 5:
               default:
                  break;
               case 3:
                  // Node kind 3 is added as a unit of type 52.
                  this.addXmlChild(52, this.parser, localName, (AttributesXt)attr, this._oiMap);
                  break;
               case 4:
                  this.addFieldGroup(localName, attr);
                  break;
               case 6:
                  String nodeKey = attr.getStrValue("nk");
                  // The control handler gets the same pending list object, so controls it adds
                  // consume and clear group-bys collected here.
                  new RWSectionDefImpl.CtlNodeHandler(this.parser, this._oiMap, nodeKey, this.ctlGrouBys);
            }

         } else if ("rwsgbu".equals(localName)) {
            // Stack order matches each "rwsgbu" element with the most recently started control
            // group-by.
            RWControlGroupByImpl cgb = (RWControlGroupByImpl)this.cgbStack.pop();
            cgb.handleRwsgbu(this.parser, this._oiMap);
         } else {
            super.doStartElement(uri, localName, qName, attr);
         }
      }

      /**
       * Any earlier field group is replaced; unlike addChild, no onAdd or add delta is run, and
       * pending control group-bys are attached to the new group.
       */
      private void addFieldGroup(String uri, Attributes attr) throws SAXException {
         String key = SAXSupport.getStrAttribute(uri, attr, "nk");
         RWSectionDefImpl.this.fieldGroup = (RWFieldGroupDefImpl)RWSectionDefImpl.this.getRwDefImpl().createUnitImpl(51, key);
         RWSectionDefImpl.this.fieldGroup.internalSetParent(RWSectionDefImpl.this);
         RWSectionDefImpl.this.fieldGroup.handle(this.parser, uri, attr, this._oiMap);
         if (this.ctlGrouBys.size() > 0) {
            RWGroupByControlImpl.addControlGroupBys(RWSectionDefImpl.this.fieldGroup, this.ctlGrouBys);
            this.ctlGrouBys.clear();
         }

      }

      /**
       * The child is linked into this section before it parses its own content, so its handlers
       * see the parent; pending control group-bys go to it afterwards and the list is cleared.
       */
      private RWUnitDefImpl addXmlChild(int unitType, SAXSupport parser, String localName, AttributesXt attr, WebObjectInfoImpl oiMap) throws SAXException {
         String key = SAXSupport.getStrAttribute(localName, (Attributes)attr, "nk");
         RWUnitDefImpl child = RWSectionDefImpl.this.getRwDefImpl().createUnitImpl(unitType, key);
         child.setTreeType(this.myTreeType);
         RWSectionDefImpl.this.internalAddChild(child, (String)null);
         child.handle(parser, localName, attr, oiMap);
         if (this.ctlGrouBys.size() > 0) {
            RWGroupByControlImpl.addControlGroupBys(child, this.ctlGrouBys);
            this.ctlGrouBys.clear();
         }

         return child;
      }
   }

   /**
    * Only "rwctl" elements at depth 2 are read; each becomes a control under the enclosing
    * section, using the node key taken from the "rwn" element.
    */
   class CtlNodeHandler extends WebAbstractHandler {
      String _nodeKey;
      List _ctlGroupBys;

      public CtlNodeHandler(SAXSupport parser, WebObjectInfoImpl oiMap, String nodeKey, List ctlGroupBys) {
         super(parser, oiMap);
         this._nodeKey = nodeKey;
         this._ctlGroupBys = ctlGroupBys;
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt attr) throws SAXException {
         if (this.depth == 2) {
            if ("rwctl".equals(localName)) {
               String ctlKey = attr.getStrValue("ck");
               int ctlType = attr.getIntValue("rwctlt");
               String subType = attr.getValue("tp");
               EnumWebControlSubType ctlSubType = EnumWebControlSubType.UNSPECIFIED;
               // The subtype is CONDITION_SELECTOR only when "tp" is 4 and the control type is 1;
               // a non-numeric "tp" makes parseInt throw NumberFormatException.
               if (StringUtils.isNotEmpty(subType) && Integer.parseInt(subType) == 4 && ctlType == 1) {
                  ctlSubType = EnumWebControlSubType.CONDITION_SELECTOR;
               }

               RWControlDefImpl child = new RWControlDefImpl(ctlKey, ctlType, ctlSubType, this._nodeKey, RWSectionDefImpl.this.getRwDefImpl());
               // The control is added before it parses its element, then takes any pending control
               // group-bys.
               RWSectionDefImpl.this.internalAddChild(child, (String)null);
               child.getControlImpl().handle(this.parser, localName, attr, this._oiMap);
               if (this._ctlGroupBys.size() > 0) {
                  RWGroupByControlImpl.addControlGroupBys(child, this._ctlGroupBys);
                  this._ctlGroupBys.clear();
               }
            }

         }
      }

      /**
       * End elements are ignored.
       */
      protected void doEndElement(String uri, String localName, String qName) throws Exception {
      }
   }

   /**
    * Instance view that mirrors the definition: child count and order come from the definition,
    * and each child is that child's own dummy unit.
    */
   private class DummySectionImpl extends RWSectionImpl {
      private static final String INNER_CLASS_NAME = "com.ralrerix.web.objects.RWSectionDefImpl$DummySectionImpl";

      DummySectionImpl() {
         super(RWSectionDefImpl.this);
      }

      public int getChildCount() {
         return this.getDefImpl().getChildCount();
      }

      public RWUnit getChild(int index) {
         return this.getDefImpl().getChildImpl(index).getDummyUnit();
      }

      RWUnitImpl getChildImpl(int pos) {
         return this.getDefImpl().getChildImpl(pos).getDummyUnit();
      }

      /**
       * Returns the parent definition's dummy unit, or null at the root.
       */
      public RWSection getParent() {
         RWSectionDefImpl parentDef = RWSectionDefImpl.this.getParentImpl();
         return parentDef == null ? null : (RWSection)parentDef.getDummyUnit();
      }

      public int indexOf(RWUnit unit) {
         return RWSectionDefImpl.this.indexOf(unit.getDefinition());
      }

      public void sortChildren(Comparator comparator) {
         throw new UnsupportedOperationException("Sorting is not allowed for this section type.");
      }

      /**
       * Type 4 sections begin a run only if their parent does and they are first; other types use
       * the horizontal-run check, and a WebObjectsException is logged and yields false.
       */
      public boolean isBeginOfHorizontalSections() {
         boolean isBeginOfHorizontalSections = false;
         RWSectionDefImpl impl = (RWSectionDefImpl)this.getDefImpl();

         try {
            if (impl.getType() == 4) {
               isBeginOfHorizontalSections = this.getParent().isBeginOfHorizontalSections() && impl.isFirst();
            } else {
               isBeginOfHorizontalSections = impl.isFirstHorizontalVisibleSection();
            }
         } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.RWSectionDefImpl$DummySectionImpl", "isBeginOfHorizontalSections", e.getLocalizedMessage());
         }

         return isBeginOfHorizontalSections;
      }

      /**
       * Mirror of the check above, using isLast and the last-visible-section check.
       */
      public boolean isEndOfHorizontalSections() {
         boolean isEndOfHorizontalSections = false;
         RWSectionDefImpl impl = (RWSectionDefImpl)this.getDefImpl();

         try {
            if (impl.getType() == 4) {
               isEndOfHorizontalSections = this.getParent().isEndOfHorizontalSections() && impl.isLast();
            } else {
               isEndOfHorizontalSections = impl.isLastHorizontalVisibleSection();
            }
         } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.RWSectionDefImpl$DummySectionImpl", "isEndOfHorizontalSections", e.getLocalizedMessage());
         }

         return isEndOfHorizontalSections;
      }
   }
}

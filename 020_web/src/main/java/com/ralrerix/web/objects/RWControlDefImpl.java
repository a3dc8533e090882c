/*
 * Defines a control unit (unit type 111) in a document definition, which owns exactly one control
 * object plus the key of the node that holds it. Selector settings such as style, orientation and
 * multiselect are read and written in the unit's "FormattingSelector" format group, while
 * type-specific behaviour is passed on to the control. Each structural change is sent out as a
 * delta tagged with the node key: adding emits a node delta and then a control delta, and changing
 * the control type emits a remove followed by an add. State XML nests the control inside an "rwn"
 * node of type 6, wrapped in group-by tags.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.EnumWebControlSubType;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;

import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWControlDefImpl extends RWUnitDefImpl implements RWControlDef {

  /**
   * Replaced by setControlType and copyContent, and exposed by getControlsImpl as a one-element
   * list.
   */
  private RWControlImpl control;
  /**
   * Written into state XML as "nk" and into every delta as "rw_node_key", and returned as the node
   * key for moves.
   */
  private String nodeKey;

  private static final String CLASSNAME = RWControlDefImpl.class
    .getName();

  /**
   * This constructor leaves control null; copyContent is the code here that assigns it, so
   * delegating methods need that first.
   */
  RWControlDefImpl(String controlKey, RWDefinitionImpl rwDef)
  {
    super(111, controlKey, rwDef);

    nodeKey = rwDef.getAutoKey();
  }



  RWControlDefImpl(String controlKey,
    int controlType,
    String nodeKey,
    RWDefinitionImpl rwDef)
  {
    this(controlKey, controlType,
      EnumWebControlSubType.UNSPECIFIED, nodeKey, rwDef);
  }

  RWControlDefImpl(String controlKey,
    int controlType,
    EnumWebControlSubType controlSubtype,
    String nodeKey,
    RWDefinitionImpl rwDef)
  {
    super(111, controlKey, rwDef);

    this.nodeKey = nodeKey;
    rwDef.adjustKey(nodeKey);

    control = RWControlImpl.newControl(controlType,
      controlSubtype, controlKey, this);
  }



  public RWControl getControl()
  {
    return control;
  }



  /**
   * A style equal to the stored one is a no-op, and a WebObjectsException is rethrown unchecked.
   */
  public void setStyle(int style) {
    try {
      if (getFormatImpl().getIntValue("FormattingSelector", "Style") == style) {
        return;
      }
      // A style is accepted if it allows single selection or the control can multi-select, so
      // style 4 (multi-select only) on a control without multi-select throws
      // UnsupportedOperationException. For selector controls, a style that cannot multi-select
      // also clears Multiselect, e.g. style 3 turns it off.
      if (canSingleSelect(style) || control.canMultiSelect()) {

        getFormatImpl().setValue("FormattingSelector", "Style", style);

        if (control instanceof RWSelectorControl
          && !canMultiSelect(style)) {
          setMultiSelect(false);
        }
      } else {
        throw new UnsupportedOperationException("The control of type "
          + control.getType() + " does not support style " + style + ".");
      }
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public boolean canMultiSelect()
  {
    return canMultiSelect(getStyle());
  }

  /**
   * Styles 1, 2, 4, 5 and 6 allow multiple selection; any other value, such as 3 or 9, does not.
   */
  boolean canMultiSelect(int style)
  {
    return style == 4
      || style == 5
      || style == 1
      || style == 6
      || style == 2;
  }

  public boolean canSingleSelect()
  {
    return canSingleSelect(getStyle());
  }

  /**
   * Style 4 is the only style that rules out single selection.
   */
  boolean canSingleSelect(int style)
  {
    return style != 4;
  }



  /**
   * The steps run in order: targets are detached and a remove delta is sent while the old control
   * is still in place, the new control is built under the same key, and then an add delta is sent.
   * Show-all and style are captured first, so they survive the swap. A control of type 1 is
   * switched into list mode before the conversion.
   */
  public void setControlType(int controlType) {
    try {
      int oldType = control.getType();
      if (oldType == controlType) {
        return;
      }
      // validate conversion to element list
      if (oldType == 1
        && !((RWElementSelector) control).isInList()) {
        ((RWElementSelector) control).setIsInList(true);
      }
      // Only conversions between types 1 and 2 give these targets back; every other conversion
      // drops them.
      List oldTargets = control.removeAllTargets();

      generateRemoveDelta();

      boolean showAll = control.isShowAll();
      int style = getStyle();

      // Flags the unit's format and format 5 as wholly dirty before the new control exists and the
      // add delta is built.
      getFormatImpl().setDirtyAll(true);
      getFormatImpl(5).setDirtyAll(true);
      control = RWControlImpl.newControl(controlType,
        EnumWebControlSubType.UNSPECIFIED, getKey(), this);

      setStyle(style);

      generateAddDelta();

      // restore targets
      if ((oldType == 1
        && controlType == 2)
        || (oldType == 2
        && controlType == 1)) {
        control.restoreTargets(oldTargets);
      }

      // fix style
      if (!control.canMultiSelect()
        && getStyle() == 4) {
        // style was loaded from old control
        setStyle(3);
      }

      // show all
      if (controlType == 3) {
        control.setShowAll(false);
      } else {
        // restore show all
        control.setShowAll(showAll);
      }

    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }



  public int getStyle() {
    try {
      return getFormatImpl().getIntValue("FormattingSelector", "Style");
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public int getOrientation() {
    try {
      return getFormatImpl().getIntValue("FormattingSelector", "Orientation");
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public void setOrientation(int orientation) {
    try {
      getFormatImpl().setValue("FormattingSelector", "Orientation", orientation);
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public int getOrientationBehavior() {
    try {
      return getFormatImpl().getIntValue("FormattingSelector", "OrientationBehavior");
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public void setOrientationBehavior(int behavior) {
    try {
      getFormatImpl().setValue("FormattingSelector", "OrientationBehavior", behavior);
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  /**
   * Sets the target type of the control; controls that have no target type throw
   * UnsupportedOperationException.
   */
  public void setControlTargteType(int targetType) {
    control.setTargetType(targetType);
  }

  /**
   * Like isMultiSelect, except that an attribute selector (control type 0) reports its
   * Multiselect format value even when its control cannot multi-select.
   */
  public boolean isMultiSelectWithLittleCorrectionOnRWAttributeSelector() {
    if (control.getType() != 0) {
      return isMultiSelect();
    }
    try {
      return getFormatImpl().getBoolValue("FormattingSelector", "Multiselect");
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  /**
   * The sduc flag is read by selector controls; other controls do not have it.
   */
  public boolean getSduc() {
    return control instanceof RWSelectorControlImpl && ((RWSelectorControlImpl) control).getSduc();
  }

  public int getItemWidthMode() {
    try {
      return getFormatImpl().getIntValue("FormattingSelector", "ItemWidthMode");
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public void setItemWidthMode(int itemWidthMode) {
    try {
      getFormatImpl().setValue("FormattingSelector", "ItemWidthMode", itemWidthMode);
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public boolean getInclude() {
    try {
      return getFormatImpl().getBoolValue("FormattingSelector", "Include");
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public int getMouseOverAction() {
    try {
      return getFormatImpl().getIntValue("FormattingSelector", "MouseOverAction");
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public void setMouseOverAction(int mouseOver) {
    try {
      getFormatImpl().setValue("FormattingSelector", "MouseOverAction", mouseOver);
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  /**
   * Returns false whenever the control cannot multi-select, even if the stored Multiselect value
   * is true.
   */
  public boolean isMultiSelect() {
    try {
      if (control.canMultiSelect()) {
        return getFormatImpl().getBoolValue("FormattingSelector",
          "Multiselect");
      } else {
        return false;
      }
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  /**
   * The comparison uses isMultiSelect rather than the raw stored value, so on a control that
   * cannot multi-select, false is a no-op and true is written. Selector controls are told of the
   * change along with whether the style is 9.
   */
  public void setMultiSelect(boolean multi) {
    try {
      if (multi != isMultiSelect()) {
        getFormatImpl().setValue("FormattingSelector",
          "Multiselect", multi);

        if (control instanceof RWSelectorControlImpl) {
          ((RWSelectorControlImpl) control).onSetMultiSelect(multi,
            9 == getStyle());
        }
      }
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
  }

  public boolean isShowAll()
  {
    return control.isShowAll();
  }

  public void setShowAll(boolean showAll)
  {
    control.setShowAll(showAll);
  }



  /* PACKAGED METHODS */

  RWControlImpl getControlImpl()
  {
    return control;
  }



  void onParsingEnd()
  {
    control.onParsingEnd();
  }



  /**
   * An immutable single-element list, since this unit has exactly one control.
   */
  List getControlsImpl()
  {
    return Collections.singletonList(control);
  }



  RWObjectImpl newObject()
  {
    return control.newObject(this);
  }



  int getDssFieldType()
  {
    throw new UnsupportedOperationException();
  }



  /**
   * Matches against the unit's own key, not the node key, and returns null for any other key.
   */
  RWControlImpl findControlImpl(String key)
  {
    if (getKeyImpl().equals(key)) {
      return control;
    } else {
      return null;
    }
  }

  public String getControlNodeKey()
  {
    return nodeKey;
  }

  /**
   * The control def is the unit of its control node, so the node's thresholds are the ones read
   * for this unit.
   */
  public WebThresholds getControlNodeThresholds()
  {
    return getThresholds();
  }

  void internalSetParent(RWSectionDefImpl section)
  {
    setParentVal(section);
  }



  /**
   * Child tags are not handled at this level, so every tag is ignored.
   */
  void handleTag(SAXSupport parser, String qName,
    Attributes attributes,
    WebObjectInfoImpl info) throws SAXException
  {
  }



  RWUnitDefImpl copyUnitImpl(String key, RWSectionDefImpl section,
    String newAlias, boolean inclPromptAns) {
    return super.copyUnitImpl(key, section, newAlias, inclPromptAns);
  }



  /**
   * Common unit content is copied first, then the original's control is copied under this unit's
   * key with this unit as its owner; unitOrig must be an RWControlDefImpl or the cast fails.
   */
  void copyContent(RWUnitDefImpl unitOrig, boolean inclPromptAns)
  {
    super.copyContent(unitOrig, inclPromptAns);
    control = ((RWControlDefImpl) unitOrig).getControlImpl().copyCtlImpl(getKey(),
      this);
  }



  void handleBody(SAXSupport parser, String name, Attributes attributes,
    WebObjectInfoImpl info) throws SAXException
  {
    // Building the handler is the whole call; the instance is not kept.
    new RWUnitDefImpl.UnitHandler(parser, info);
  }



  void buildStateOis(WebXMLBuilder xml, WebObjectInfoImpl info, int stateOptions)
  {
    super.buildStateOis(xml, info, stateOptions);

    control.buildStateOis(xml, info, stateOptions);
  }



  /**
   * The nesting order matters: group-by tags open around an "rwn" node (nk = nodeKey, rwnt = 6)
   * that holds "rwctls" with the control's body. closeElements then closes back through "rwn"
   * before the group-by tags are closed.
   */
  void buildStateBody(WebXMLBuilder xml,
    WebObjectInfoImpl info,
    int stateOptions)
  {
    // build group by tags
    RWGroupByControlImpl.buildGroupByTags(xml, info, this);

    xml.addChild("rwn");
    xml.addAttribute("nk", nodeKey);
    xml.addAttribute("rwnt", 6);

    xml.addChild("rwctls");

    control.buildStateBody(xml, info, stateOptions, this);

    xml.closeElements("rwn", true);

    RWGroupByControlImpl.closeGroupByTags(xml, this);

  }



  /**
   * Every delta gets the node key, and only the format action 62 also carries the control key.
   */
  RWDelta startDelta(int actionCode)
  {
    final RWDelta delta = super.startDelta(actionCode);

    delta.addValueTag("rw_node_key", nodeKey);
    if (actionCode == 62) {
      delta.addValueTag("rw_control_key", getKey());
    }
    return delta;
  }



  /**
   * Two deltas in order: action 4 declares the node under its parent section, then action 61 adds
   * the control, with attributes supplied by the control.
   */
  void generateAddDelta()
  {
    generateAddControlNodeDelta();

    RWDelta delta = startDelta(61);
    delta.addValueTag("rw_node_type", 6);
    control.populateAddDelta(delta);
    delta.endDelta();
  }



  private void generateAddControlNodeDelta()
  {
    RWDelta delta = startDelta(4);
    delta.addValueTag("rw_node_type", 6);
    delta.addValueTag("rw_node_key_parent",
      getParentImpl().getKeyImpl());
    delta.endDelta();
  }



  /**
   * The node delta is built from the source unit, so it carries the source's node key and parent,
   * and the control then adds its own copy delta.
   */
  void generateCopyDelta(RWUnitDefImpl source)
  {
    ((RWControlDefImpl) source).generateAddControlNodeDelta();
    control.generateCopyDelta((RWControlDefImpl) source);
  }



  /**
   * The node key does not depend on the target section.
   */
  String getMoveNodeKey(RWSectionDefImpl targetSection)
  {
    return nodeKey;
  }



  /**
   * The parent key is read when the move delta is built, so it reflects the parent at that moment.
   */
  @Override
  void generateMoveDeltaBody(RWDelta delta)
  {
    super.generateMoveDeltaBody(delta);
    delta.addValueTag("rw_node_key_parent",
      getParent().getKey());
  }



  /**
   * Action codes for this unit: format 62, remove 5 and move 30, while add, edit and copy codes
   * throw.
   */
  int getFormatActionCode()
  {
    return 62;
  }



  int getAddActionCode()
  {
    throw new UnsupportedOperationException();
  }



  int getEditActionCode()
  {
    throw new UnsupportedOperationException();
  }



  int getRemoveActionCode()
  {
    return 5;
  }



  int getCopyActionCode()
  {
    throw new UnsupportedOperationException();
  }



  @Override
  int getMoveActionCode()
  {
    return 30;
  }



  void generateAddDeltaBody(RWDelta delta)
  {
    // attributes are already added in control.populateAddDelta
  }



  void generateEditDeltaBody(RWDelta delta)
  {
    // editing attributes not supported
  }



  /**
   * Created once on first use and cached in the inherited dummyObject field.
   */
  RWUnitImpl getDummyUnit()
  {
    if (dummyObject == null) {
      dummyObject = new DummySelectorControlObject();
    }
    return dummyObject;
  }



  @Override
  void onRemoveDataset(RWDataSet dataset)
  {
    control.onRemoveDataset(dataset, this);
  }



  void handleCtlFormat(SAXSupport parser, AttributesXt attributes) throws SAXSupportException
  {
    handleFormat(parser, attributes);
  }

  /**
   * A placeholder selector object whose elements are a fresh, separate RWGroupByElementsImpl per
   * dummy.
   */
  class DummySelectorControlObject extends DummyObjectImpl implements
    RWSelectorControlObject {

    RWGroupByElementsImpl elements = new RWGroupByElementsImpl();

    public RWGroupByElements getElements()
    {
      return elements;
    }
  }



  @Override
  void addMissingData(RWDataImpl data, RWSectionImpl section, int metricCount)
  {
    // The data object built for this unit is cast to a selector control object before it is added
    // to the section.
    RWSelectorControlObjectImpl obj = (RWSelectorControlObjectImpl) data.newObject(this, metricCount);
    section.add(obj);
  }

  public String getAllAlias() {
    return control.getAllAlias();
  }

  public void setAllAlias(String allAlias) {
    control.setAllAlias(allAlias);
  }

  /**
   * Gets the value of the Auto Sync Mode property for the control.
   * 
   * @return The auto sync mode.
   */
  public int getAutoSyncMode() {
    // Only selector controls take this cast; any other control type throws ClassCastException, and
    // the same holds for the setter.
    return ((RWSelectorControl) control).getAutoSyncMode();
  }

  /**
   * Sets the value of the Auto Sync Mode property for the control.
   * 
   * @param autoSyncMode the auto sync mode
   */
  public void setAutoSyncMode(int autoSyncMode) {
    ((RWSelectorControl) control).setAutoSyncMode(autoSyncMode);
  }

  /**
   * Returns the key context of the control.
   * 
   * @return A string key 
   */
  public String getKeyContext() {
    return getControl().getKeyContext();
  }
  
  /**
   * The default text font delta is queued before the inherited add handling runs.
   */
  void onAdd() {
    getRwDefImpl().addDefaultTextFontDelta();
    super.onAdd();
  }
  
  public RWControlGroupBys getElementControlGroupBys(){
    // Builds a new group-by view on each call rather than caching one.
    return new RWControlGroupBysImpl(this, getRwDefImpl());
  }
}

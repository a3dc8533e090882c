/*
 * Builds the dialog for editing an action control on a document: `initializeTransform` stores the
 * editor bean and passes field ids and active-unit data to the client script, `initEditor` reads
 * the layout's autowire flag, and `renderEditorContents` assembles the visible form as a tree of
 * tags. Three fields are shared state: `_editorBean` (set in `initializeTransform` and read by
 * every other method), `_okEvent` (fetched lazily) and `_autoWired` (set by `readAutowired`). Most
 * form field ids are argument names of the OK event, so the ids sent to the client script match
 * the ids on the rendered inputs. `_autoWired` only changes the rendered message and cart if
 * `initEditor` has run before `renderEditorContents`.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.RWActionControlEditorBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.CartElements;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFilterBase;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RWActionControlEditorTransform extends AbstractEditorTransform
{
  private static final String CLASSNAME = "com.ralrerix.web.app.transforms.RWActionControlEditorTransform";
  /**
   * Assigned by casting the transformable in `initializeTransform`, so another bean type fails
   * there with a `ClassCastException`; it is null until then.
   */
  private RWActionControlEditorBean _editorBean;
  /**
   * Cache for the target bean's web event 2048085, filled on first use by `getOKEvent`.
   */
  private WebEvent _okEvent;
  /**
   * These two constants hold the same text as the literals that `readAutowired` passes to
   * `getBoolValue`.
   */
  private static final String PROPERTYSET_FORMATTINGLAYOUT_RWDOCUMENT_PROPERTIES = "FormattingLayout";
  private static final String PROPERTY_AUTOWIRE = "Autowire";
  /**
   * Defaults to false and keeps its last value whenever `readAutowired` cannot reach a layout.
   */
  private boolean _autoWired = false;

  /**
   * Follows target bean, RW instance, definition, current layout and its format to read a boolean,
   * defaulting to false when the property is absent. A null definition or layout leaves the field
   * unchanged. Bean or object exceptions are logged at WARNING and also leave it unchanged. The
   * method returns the field rather than a local, so callers always get the current state.
   */
  private boolean readAutowired()
  {
    RWDefinition rwDef;
    try
    {
      rwDef = ((RWBean)this._editorBean.getTargetBean()).getRWInstance().getDefinition();
      if (rwDef != null) {
        RWSectionDef sect = rwDef.getCurrentLayout();
        if (sect != null)
          this._autoWired = sect.getFormat().getBoolValue("FormattingLayout", "Autowire", false);
      }
    }
    catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.RWActionControlEditorTransform", "readAutowired", "EXCEPTION", e);
    }
    catch (WebObjectsException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.RWActionControlEditorTransform", "readAutowired", "EXCEPTION", e);
    }
    return this._autoWired;
  }

  protected void initEditor(Editor editor) {
    // The base setup runs first, then the autowire flag is read so that later rendering sees it.
    super.initEditor(editor);
    readAutowired();
    // With no existing control, the OK button gets the text of descriptor 6155 instead of the
    // editor's default.
    if (this._editorBean.getControl() == null)
      editor.setOKLabel(getDescriptor(6155));
  }

  protected MarkupOutput renderEditorElement(Editor editor)
  {
    return editor.renderElement("mstrACDialog");
  }

  public void initializeTransform(Transformable obj)
  {
    super.initializeTransform(obj);

    // Must come first, because every later step here reads `_editorBean`.
    this._editorBean = ((RWActionControlEditorBean)obj);
    WebEvent okEvent = getOKEvent();
    JsonGenerator gen = getClientSideHelper().getBonePropertiesGenerator();
    // The field-id properties are only sent when the OK event exists. Each value is the argument
    // name that the render methods also use as an input id; for example, argument 2048260 is also
    // the id of the target-type drop-down.
    if (okEvent != null) {
      gen.setProperty("targetTypeList", getOKEvent().getArgumentName(2048260));

      gen.setProperty("availableBox", "AvailableTargets");
      gen.setProperty("selectionBox", getOKEvent().getArgumentName(2048129));

      gen.setProperty("triStateUCCheck", getOKEvent().getArgumentName(2048187));
      gen.setProperty("triStateUCCheckImg", getOKEvent().getArgumentName(2048187) + "_img");

      gen.setProperty("allCheck", getOKEvent().getArgumentName(2048125));
      gen.setProperty("autoSynchCheck", getOKEvent().getArgumentName(2048139));

      gen.setProperty("totalCheck", getOKEvent().getArgumentName(2048169));
      gen.setProperty("topMost", getOKEvent().getArgumentName(2048298));

      gen.setProperty("UCEnabled", UCEnabled());
      // True when the active unit type is 4 or 0; any other value, including -1, sends false.
      gen.setProperty("isMetricSource", this._editorBean.getActiveUnitType() == 4 || this._editorBean.getActiveUnitType() == 0);

      // These fixed ids are the same literals that `renderDSCart` gives the dataset cart lists.
      getClientSideHelper().getBonePropertiesGenerator().setProperty("dsSelectionBox", "ctlDatasetTarget");
      getClientSideHelper().getBonePropertiesGenerator().setProperty("dsAvaliableBox", "AvailableDSTargets");
    }

    // Each active-unit value is sent only when set: null for the strings, -1 for the type and
    // subtype.
    String activeViewKey = this._editorBean.getActiveViewKey();
    if (activeViewKey != null) {
      getClientSideHelper().getBonePropertiesGenerator().setProperty("activeViewKey", activeViewKey);
    }
    String activeUnitId = this._editorBean.getActiveUnitId();
    if (activeUnitId != null) {
      getClientSideHelper().getBonePropertiesGenerator().setProperty("activeUnitId", activeUnitId);
    }
    int activeUnitType = this._editorBean.getActiveUnitType();
    if (activeUnitType != -1) {
      getClientSideHelper().getBonePropertiesGenerator().setProperty("activeUnitType", activeUnitType);
    }
    int activeUnitSubType = this._editorBean.getActiveUnitSubType();
    if (activeUnitSubType != -1) {
      getClientSideHelper().getBonePropertiesGenerator().setProperty("activeUnitSubType", activeUnitSubType);
    }
    // The control's dataset target ids are copied into a `String` array so the client can
    // preselect them. A null or empty list sends nothing, and any non-`String` element fails the
    // cast.
    if (this._editorBean.getControl() != null) {
      List ids = this._editorBean.getControl().getDatasetTargets();
      if ((ids != null) && (ids.size() > 0)) {
        String[] idArray = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++)
          idArray[i] = ((String)ids.get(i));
        getClientSideHelper().getBonePropertiesGenerator().setProperty("dsTargetIDInitData", idArray);
      }
    }

    // Registers the cart script and the dialog's script class file, whose base name matches
    // `getScriptClass`.
    addDynamicScriptFile("Cart.js", "cartScript");
    addDynamicScriptFile("mstrRWActionControlImpl.js", "mstrRWActionControlImplScript");
  }

  private WebEvent getOKEvent() {
    // A null result is not cached, so the lookup is repeated on the next call.
    if (this._okEvent == null) {
      this._okEvent = ((RWBean)this._editorBean.getTargetBean()).getWebEvent(2048085);
    }
    return this._okEvent;
  }

  public void renderEditorContents(MarkupOutput output)
  {
    Tag rootDiv = getTagsFactory().newDivTag();
    RWControl rwControl = this._editorBean.getControl();
    // Without a control, target type 0 is used, so the first drop-down option is selected and the
    // main cart is shown.
    int target = rwControl == null ? 0 : rwControl.getTargetType();

    renderTargetTypeDropDown(rootDiv, target);
    renderDatasetSelection(rootDiv, target);

    // Only effective if `initEditor` ran first; otherwise `_autoWired` is still false.
    if (this._autoWired) {
      renderAutowireMessage(rootDiv);
    }
    renderDataFilterMode(rootDiv);
    renderAdvancedOptions(rootDiv);

    // Hidden inputs are written straight to the output, so they come before the tag tree, which is
    // rendered last.
    renderHiddenInputs(output);

    renderInfoWinTarget(rootDiv);
    rootDiv.render(output);
  }

  /**
   * Renders a label plus a select whose change handler calls the client's `onTargetTypeChange`.
   * Option "0" is always present. Option "1" is added only for active unit type 12 with a subtype
   * other than 3077. Whichever option matches `targetType` is marked selected.
   */
  private void renderTargetTypeDropDown(Tag rootDiv, int targetType)
  {
    Tag wrapper = getTagsFactory().newDivTag();
    wrapper.setAttribute("style", "margin-top:6px");
    Tag element = getTagsFactory().newTag("label");
    element.setAttribute("style", "margin-left:11px;vertical-align:middle");
    element.addTextChild(getDescriptor(9730));
    wrapper.addChild(element);
    SelectTag dropDown = getTagsFactory().newDropDownBoxTag();
    dropDown.setId(getOKEvent().getArgumentName(2048260));
    dropDown.setAttribute("onchange", "ralrerix.bone('" + getID() + "').onTargetTypeChange();");
    dropDown.setAttribute("style", "margin-left:10px");
    int type = this._editorBean.getActiveUnitType();
    int subType = this._editorBean.getActiveUnitSubType();

    Tag option = dropDown.addOption();
    option.setAttribute("value", "0");
    option.getContent().append(getDescriptor(9731));
    if (targetType == 0) {
      option.setAttribute("selected", "1");
    }
    // Example: with type 12 and subtype 3077, only option "0" exists, so a control whose target
    // type is 1 has no selected option and the browser shows the first one.
    if ((type == 12) && (subType != 3077)) {
      option = dropDown.addOption();
      option.setAttribute("value", "1");
      option.getContent().append(getDescriptor(9732));
      if (targetType == 1) {
        option.setAttribute("selected", "1");
      }

    }

    wrapper.addChild(dropDown);
    rootDiv.addChild(wrapper);
  }

  /**
   * Both carts are always rendered, each in its own div with a click handler; only their initial
   * visibility depends on the target type.
   */
  private void renderDatasetSelection(Tag rootDiv, int targetType) {
    Tag wrapper = getTagsFactory().newDivTag();

    Tag grid = getTagsFactory().newDivTag();
    renderCart(grid.getContent());
    grid.setAttribute("onclick", "ralrerix.bone('" + getID() + "').validateUC();");
    grid.setId("ctlTargetDiv");

    wrapper.addChild(grid);

    Tag dsGrid = getTagsFactory().newDivTag();
    renderDSCart(dsGrid.getContent());
    dsGrid.setAttribute("onclick", "ralrerix.bone('" + getID() + "').onChangeDSCart();");
    dsGrid.setId("ctlDSTargetDiv");
    wrapper.addChild(dsGrid);

    // A target type other than 0 or 1 sets no style on either div, so both stay visible.
    if (targetType == 0) {
      grid.setAttribute("style", "display: block;");
      dsGrid.setAttribute("style", "display: none;");
    }
    else if (targetType == 1) {
      grid.setAttribute("style", "display: none;");
      dsGrid.setAttribute("style", "display: block;");
    }

    rootDiv.addChild(wrapper);
  }

  /**
   * Turns the text between the `##` markers of descriptor 6153 into a clickable underlined span
   * that calls the client's `showMessage`.
   */
  private void renderAutowireMessage(Tag rootDiv)
  {
    String autowire_msg = getDescriptor(6153);

    // The `.*` is greedy. For "a ##x## b ##y##" the captured key is "x## b ##y" and the whole run
    // from the first to the last marker becomes one span. Text with no markers is used unchanged.
    Pattern key_ptn = Pattern.compile("##(.*)##");
    Matcher key_mch = key_ptn.matcher(autowire_msg);
    if (key_mch.find())
    {
      String key_str = key_mch.group(1);

      StringBuilder str = new StringBuilder();
      str.append("<span style='text-decoration:underline;cursor:pointer' onclick='ralrerix.bone(\"").append(getBoneId()).append("\").showMessage()'>" + key_str + "</span>");
      // `replaceAll` replaces the whole match, including both markers; e.g. "Set ##here##."
      // becomes "Set " followed by the span containing "here" and then ".".
      autowire_msg = key_mch.replaceAll(str.toString());
    }

    Tag wrapper = rootDiv.addChild(getTagsFactory().newDivTag());
    wrapper.setId("ctlAutowireDiv");
    wrapper.setAttribute("style", "padding-left:11px");
    wrapper.getContent().append(autowire_msg);
  }

  /**
   * Renders the tri-state filter image together with its hidden input and label.
   */
  private void renderDataFilterMode(Tag rootDiv) {
    RWElementSelector selectorControl = (this._editorBean.getControl() instanceof RWElementSelector) ? (RWElementSelector)this._editorBean.getControl() : null;

    int datafilterMode = getDataFilterMode();
    // A mode of -1, meaning the control is not an element selector, is shown with image state 3,
    // while the hidden input keeps the raw -1.
    int datafilterModeUC = datafilterMode == -1 ? 3 : datafilterMode;

    // The active view does not count as a target here. Example: targets {view A, active view} give
    // a count of 1, so the image is enabled when `UCEnabled` holds; targets {active view} alone
    // give 0, so it is disabled.
    int targetCount = selectorControl == null ? 0 : selectorControl.getTargetCount();
    if ((selectorControl != null) && (selectorControl.hasTarget(this._editorBean.getActiveViewKey())))
      targetCount--;
    boolean enabledUC = (selectorControl != null) && (targetCount > 0) && (UCEnabled());

    Tag element = getTagsFactory().newDivTag();
    element.setAttribute("style", "margin:22px 0px -10px 10px");
    // The CSS class ends in the numeric mode when enabled (e.g. `mstrTriStateCheck_1`) and in "d"
    // when disabled.
    element.setCssClass("mstrTriStateCheck_" + (enabledUC ? Integer.valueOf(datafilterModeUC) : "d"));
    element.setAttribute("id", getOKEvent().getArgumentName(2048187) + "_img");
    element.setAttribute("onclick", "ralrerix.bone('" + getID() + "').triStateUCCycle(this);");

    InputTag input = HTMLHelper.newInputHidden(getOKEvent().getArgumentName(2048187), String.valueOf(datafilterMode), newNamespaceEncoder());
    // Browsers do not submit disabled inputs, so a disabled filter sends no mode value.
    if (!enabledUC) {
      input.setAttribute("disabled", "1");
    }
    rootDiv.addChild(input);

    Tag label = getTagsFactory().newTag("label");
    label.setAttribute("for", getOKEvent().getArgumentName(2048187));
    label.addTextChild(getDescriptor(6160));
    label.setAttribute("style", "background-color:#FAFAFA");

    Tag wrapper = getTagsFactory().newSpanTag();
    wrapper.addChild(label);
    wrapper.setAttribute("style", "padding-left:18px;");
    element.addChild(wrapper);

    rootDiv.addChild(element);
  }

  /**
   * Groups the four option checkboxes in one fieldset, in the order show-all, show-total,
   * auto-sync, top-most.
   */
  private void renderAdvancedOptions(Tag rootDiv) {
    Tag wrapper = getTagsFactory().newTag("fieldSet");
    wrapper.setAttribute("class", "mstrACSelectorFieldset");

    Tag legend = getTagsFactory().newTag("legend");
    legend.addTextChild(getDescriptor(702));
    wrapper.addChild(legend);

    Tag widget = getTagsFactory().newDivTag();
    RWControl control = this._editorBean.getControl();
    renderShowAllOption(widget, control);
    renderShowTotalOption(widget, control);
    renderAutoSyncOption(widget, (RWSelectorControl)control);
    renderTopMostOption(widget, control);

    wrapper.addChild(widget);
    rootDiv.addChild(wrapper);
  }

  private void renderShowAllOption(Tag tag, RWControl control)
  {
    Tag wrapper = tag.addChild(getTagsFactory().newDivTag());
    wrapper.setAttribute("style", "margin-left:7px");
    wrapper.setId("showAllOptionDiv");
    boolean checked = this._editorBean.getControl() != null ? this._editorBean.getControl().isShowAll() : false;
    // The checkbox ("1") and the hidden input ("0") share one name, so that argument is submitted
    // whether or not the box is checked.
    InputTag input = HTMLHelper.newInputCheck(getOKEvent().getArgumentName(2048125), "1", checked, newNamespaceEncoder());
    wrapper.addChild(input);
    wrapper.addChild(HTMLHelper.newInputHidden(getOKEvent().getArgumentName(2048125), "0", newNamespaceEncoder()));
    wrapper.addTextChild("&nbsp;");

    Tag label = getTagsFactory().newTag("label");
    label.setAttribute("for", getOKEvent().getArgumentName(2048125));
    label.addTextChild(getDescriptor(4741));
    // Without a control, the box is disabled and its label greyed out.
    if (control == null) {
      input.setAttribute("disabled", "true");
      label.setAttribute("style", "color:lightgray");
    }
    wrapper.addChild(label);
  }

  private void renderShowTotalOption(Tag parent, RWControl control) {
    boolean enabled = false;
    boolean showTotal = false;

    Tag wrapper = parent.addChild(getTagsFactory().newDivTag());
    wrapper.setAttribute("style", "margin-left:7px");
    wrapper.setId("showTotalOptionDiv");
    // The subtotal setting is read only when the control can use subtotals; otherwise the box
    // stays unchecked and disabled.
    if ((control != null) && (control.canUseSubtotals())) {
      enabled = true;
      showTotal = this._editorBean.getControl().getSubtotals().getShowTotal();
    }
    InputTag input = HTMLHelper.newInputCheck(getOKEvent().getArgumentName(2048169), "1", showTotal, newNamespaceEncoder());
    wrapper.addChild(input);
    wrapper.addChild(HTMLHelper.newInputHidden(getOKEvent().getArgumentName(2048169), "0", newNamespaceEncoder()));
    wrapper.addTextChild("&nbsp;");

    Tag label = getTagsFactory().newTag("label");
    label.setAttribute("for", getOKEvent().getArgumentName(2048169));
    label.setAttribute("id", getOKEvent().getArgumentName(2048169) + "_label");
    // The label suffix is chosen with the rank-filter case first: a selector whose source filter
    // has type 2 gets descriptor 8129, even when the active unit type is 47. Only otherwise does
    // unit type 47 get 8128.
    boolean isTotalUnit = (this._editorBean.getActiveUnitType() == 47);
    boolean isRankFilter = ((control instanceof RWElementSelector)) && ((((RWElementSelector)control).getSource() instanceof WebFilterBase)) && (((WebFilterBase)((RWElementSelector)control).getSource()).getFilterType() == 2);
    String unitAddition = "";
    if (isRankFilter) {
      unitAddition = " (" + getDescriptor(8129) + ")";
    } else if (isTotalUnit) {
      unitAddition = " (" + getDescriptor(8128) + ")";
    }
    label.addTextChild(getDescriptor(5603) + unitAddition);
    // The box is also disabled while the unit-control filter is checked (`isUnitControlChecked`).
    if ((!enabled) | isUnitControlChecked()) {
      input.setAttribute("disabled", "true");
      label.setAttribute("style", "color:lightgray");
    }
    wrapper.addChild(label);
  }

  private void renderAutoSyncOption(Tag parent, RWSelectorControl control)
  {
    boolean enabled = false;
    boolean autoSync = false;

    enabled = control != null;
    // The box starts checked only when the control's auto-sync mode is 3.
    autoSync = enabled ? control.getAutoSyncMode() == 3 : false;

    InputTag checkbox = HTMLHelper.newInputCheck(getOKEvent().getArgumentName(2048139), "1", autoSync, newNamespaceEncoder());

    Tag wrapper = parent.addChild(getTagsFactory().newDivTag());
    wrapper.setAttribute("style", "margin-left:7px");
    wrapper.setId("autoSyncOptionDiv");
    wrapper.addChild(checkbox);
    wrapper.addChild(HTMLHelper.newInputHidden(getOKEvent().getArgumentName(2048139), "0", newNamespaceEncoder()));
    wrapper.addTextChild("&nbsp;");

    Tag label = getTagsFactory().newTag("label");
    label.setAttribute("for", getOKEvent().getArgumentName(2048139));
    label.setAttribute("id", getOKEvent().getArgumentName(2048139) + "_label");
    label.addTextChild(getDescriptor(5093));
    // Disabled without a control or while the unit-control filter is checked.
    if ((!enabled) || (isUnitControlChecked())) {
      checkbox.setAttribute("disabled", "true");
      label.setAttribute("style", "color:lightgray");
    }
    wrapper.addChild(label);
  }

  private void renderTopMostOption(Tag parent, RWControl control)
  {
    boolean topMost = false;
    boolean enabled = false;
    String topMostEventFlag = getOKEvent().getArgumentName(2048298);

    Tag wrapper = parent.addChild(getTagsFactory().newDivTag());
    wrapper.setAttribute("style", "margin-left:7px");
    wrapper.setId("topMostOptionDiv");
    // The top-most state is taken from the control; without one, the box is unchecked and later
    // disabled.
    if (control != null) {
      enabled = true;
      topMost = control.isTopMost();
    }

    InputTag checkbox = HTMLHelper.newInputCheck(topMostEventFlag, "1", topMost, newNamespaceEncoder());
    wrapper.addChild(checkbox);
    wrapper.addChild(HTMLHelper.newInputHidden(topMostEventFlag, "0", newNamespaceEncoder()));
    wrapper.addTextChild("&nbsp;");

    Tag label = getTagsFactory().newTag("label");
    label.setAttribute("for", topMostEventFlag);
    label.setAttribute("id", topMostEventFlag + "_label");
    label.addTextChild(getDescriptor(14797));
    if ((!enabled) || (isUnitControlChecked())) {
      checkbox.setAttribute("disabled", "true");
      label.setAttribute("style", "color:lightgray");
    }
    wrapper.addChild(label);
  }

  /**
   * Reads the "Multiselect" flag in "FormattingSelector" of the unit found by the active view key,
   * and renders a checkbox with a hidden "0" companion. It only renders when that unit is an
   * `RWGridGraphDef`; lookup exceptions are logged at WARNING and nothing is rendered.
   */
  private void renderMultiSelectOption(Tag parent)
  {
    try {
      RWUnitDef unitDef = ((RWBean)this._bean.getTargetBean()).getRWInstance().getDefinition().findUnit(this._editorBean.getActiveViewKey());

      if ((unitDef instanceof RWGridGraphDef)) {
        boolean multiSelect = ((RWGridGraphDef)unitDef).getFormat().getBoolValue("FormattingSelector", "Multiselect", false);

        Tag root = parent.addChild(getTagsFactory().newDivTag());
        root.setId("multiSelectOptionDiv");
        root.addChild(HTMLHelper.newInputCheck(getOKEvent().getArgumentName(2048120), "1", multiSelect, newNamespaceEncoder()));
        root.addChild(HTMLHelper.newInputHidden(getOKEvent().getArgumentName(2048120), "0", newNamespaceEncoder()));
        root.addTextChild("&nbsp;");

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", getOKEvent().getArgumentName(2048120));
        labelTag.addTextChild(getDescriptor(13548));
        root.addChild(labelTag);
      }
    }
    catch (WebObjectsException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.RWActionControlEditorTransform", "renderMultiSelectOption", "EXCEPTION", e);
    }
    catch (WebBeanException e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.RWActionControlEditorTransform", "renderMultiSelectOption", "EXCEPTION", e);
    }
  }

  private void renderHiddenInputs(MarkupOutput output)
  {
    // Fetches event 2048085 directly instead of through the `_okEvent` cache.
    WebEvent event = ((RWBean)this._editorBean.getTargetBean()).getWebEvent(2048085);

    // Submits the event id itself with value "1", followed by inputs for the event's arguments.
    HTMLHelper.newInputHidden(String.valueOf(event.getID()), "1", newNamespaceEncoder()).render(output);

    HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, event, isDhtml(), 1);

    // The active view key is submitted under two different argument names.
    HTMLHelper.newInputHidden(event.getArgumentName(2048007), this._editorBean.getActiveViewKey(), newNamespaceEncoder()).render(output);
    HTMLHelper.newInputHidden(event.getArgumentName(2048130), this._editorBean.getActiveViewKey(), newNamespaceEncoder()).render(output);

    // Unit id and unit type are only submitted when the unit id is non-empty.
    if (StringUtils.isNotEmpty(this._editorBean.getActiveUnitId())) {
      HTMLHelper.newInputHidden(event.getArgumentName(2048001), this._editorBean.getActiveUnitId(), newNamespaceEncoder()).render(output);

      HTMLHelper.newInputHidden(event.getArgumentName(2048009), String.valueOf(this._editorBean.getActiveUnitType()), newNamespaceEncoder()).render(output);
    }
  }

  /**
   * Renders a select with an empty-valued first option (descriptor 181), followed by one option
   * per definition unit of type 8, keyed by unit key and labelled with the unit name.
   */
  private void renderInfoWinTarget(Tag rootDiv)
  {
    Tag wrapper = getTagsFactory().newTag("fieldSet");
    wrapper.setAttribute("class", "mstrACSelectorFieldset");
    Tag legend = getTagsFactory().newTag("legend");
    legend.addTextChild(getDescriptor(9742));
    wrapper.addChild(legend);

    Tag root = getTagsFactory().newDivTag();
    Tag labelTag = getTagsFactory().newTag("label");
    labelTag.setAttribute("style", "margin-left:11px;vertical-align:middle");
    labelTag.addTextChild(getDescriptor(14798));
    root.addChild(labelTag);

    SelectTag select = getTagsFactory().newDropDownBoxTag();
    select.setId(getOKEvent().getArgumentName(2048284));
    select.setAttribute("style", "margin-left:10px");
    Tag option = select.addOption();
    option.setAttribute("value", "");
    option.getContent().append(getDescriptor(181));

    RWUnitDef[] targetList = null;
    String curTargetId = null;
    try {
      targetList = ((RWBean)this._editorBean.getTargetBean()).getRWInstance().getDefinition().findUnitsByType(8);
    }
    catch (Exception e)
    {
      // without a definition only the empty option is offered
    }

    // Without a control, `curTargetId` stays null, so no unit option matches and the empty first
    // option is shown.
    if (this._editorBean.getControl() != null) {
      curTargetId = this._editorBean.getControl().getInfoWindowTarget();
    }

    for (int i = 0; (targetList != null) && (i < targetList.length); i++) {
      RWUnitDef target = targetList[i];
      option = select.addOption();
      option.setAttribute("value", target.getKey());
      option.getContent().append(target.getName());
      // The comparison is made on the unit key, so only a unit whose key equals the control's
      // info-window target is marked selected.
      if (target.getKey().equals(curTargetId))
      {
        option.setAttribute("selected", "1");
      }
    }
    root.addChild(select);
    wrapper.addChild(root);
    rootDiv.addChild(wrapper);
  }

  private boolean UCEnabled() {
    // True only for active unit type 12. It gates the filter checkbox and is also sent to the
    // client as the `UCEnabled` property.
    return this._editorBean.getActiveUnitType() == 12;
  }

  /**
   * Unlike `renderDataFilterMode`, this counts all targets, including the active view. It is true
   * only for an element selector with at least one target, unit type 12 and filter mode 1.
   */
  private boolean isUnitControlChecked() {
    RWElementSelector selectorControl = (this._editorBean.getControl() instanceof RWElementSelector) ? (RWElementSelector)this._editorBean.getControl() : null;

    return (selectorControl != null) && (selectorControl.getTargetCount() > 0) && (UCEnabled()) && (getDataFilterMode() == 1);
  }

  private int getDataFilterMode()
  {
    // A null control also fails `instanceof`, so it yields -1.
    RWElementSelector selectorControl = (this._editorBean.getControl() instanceof RWElementSelector) ? (RWElementSelector)this._editorBean.getControl() : null;

    int datafilterMode = -1;
    if (selectorControl != null) {
      datafilterMode = selectorControl.getDataFilterMode();
    }
    return datafilterMode;
  }

  public void initializeImages()
  {
    super.initializeImages();
  }

  /**
   * In the autowired case, a renderer that shows a read-only cart is used. The add action moves
   * items from `AvailableTargets` to the selection list named by argument 2048129, and the remove
   * action moves them back.
   */
  private void renderCart(MarkupOutput output)
  {
    SelectorTargetsCartRenderer cr;
    if (this._autoWired) {
      cr = new DisabledSelectorCartRender(this);
    }
    else {
      cr = new SelectorTargetsCartRenderer(this);
    }
    cr.setActiveViewKey(this._editorBean.getActiveViewKey());
    String selName = getOKEvent().getArgumentName(2048129);
    cr.setAddJS(new String[] { "AddItemsToList", "'AvailableTargets'", "'" + selName + "'" });
    cr.setRemoveJS(new String[] { "AddItemsToList", "'" + selName + "'", "'AvailableTargets'" });
    cr.setAvailableID("AvailableTargets");
    cr.setSelectedID(selName);
    cr.render(this._editorBean.getControl(), output);
  }

  /**
   * The dataset cart uses fixed list ids that match the ones sent as `dsSelectionBox` and
   * `dsAvaliableBox`, and renders with the "AC" prefix.
   */
  private void renderDSCart(MarkupOutput output) {
    DatasetSelectorCartRenderer dr = new DatasetSelectorCartRenderer(this);
    dr.setActiveViewKey(this._editorBean.getActiveViewKey());
    String selId = "ctlDatasetTarget";
    String avalId = "AvailableDSTargets";
    dr.setAddJS(new String[] { "AddItemsToList", "'" + avalId + "'", "'" + selId + "'" });
    dr.setRemoveJS(new String[] { "AddItemsToList", "'" + selId + "'", "'" + avalId + "'" });
    dr.setAvailableID(avalId);
    dr.setSelectedID(selId);
    dr.render(this._editorBean.getControl(), output, "AC");
  }

  public String getDescription()
  {
    return "Editor for RW Action Control";
  }

  public Class getSupportedBeanType()
  {
    return RWActionControlEditorBean.class;
  }

  protected String getScriptClass() {
    return "mstrRWActionControlImpl";
  }

  /**
   * A read-only cart whose selected side lists the units in the same section as the active view,
   * rather than the control's own targets.
   */
  private class DisabledSelectorCartRender extends SelectorTargetsCartRenderer
  {
    DisabledSelectorCartRender(AbstractAppTransform parent)
    {
      super(parent);
    }

    public void render(Object rwControl, MarkupOutput output) {
      Cart dstcart = GuiElementFactory.getInstance().newCart(this.parent.getAppContext());
      initializeCart(dstcart);

      dstcart.setEnabled(false);
      dstcart.setProperty("cssPrefix", "AC");
      // The map only serves as a key set (its values are null). It is seeded with the active view
      // key when one exists and passed to both the selected and the available lookups, with the
      // selected items gathered first.
      Map alreadyIncludedKeys = new HashMap();
      if (StringUtils.isNotEmpty(getActiveViewKey())) {
        alreadyIncludedKeys.put(getActiveViewKey(), null);
      }
      RWControl selector = (RWControl)rwControl;
      CartElements selectedElements = getSelectedItemsInSectionForCart(alreadyIncludedKeys);
      dstcart.renderCart(output, getAvailableItemsForCart(selector, alreadyIncludedKeys), selectedElements);
    }

    /**
     * Collects the children of the active view unit's parent section that have type 52 or 8; for
     * example, children of types 8, 12 and 52 yield two elements. A checked exception from the
     * lookup is rethrown unchecked.
     */
    private CartElements getSelectedItemsInSectionForCart(Map alreadyIncluded)
    {
      try {
        List elements = new ArrayList();
        RWSectionDef section = ((RWBean)RWActionControlEditorTransform.this._bean.getTargetBean()).getRWInstance().getDefinition().findUnit(getActiveViewKey()).getParent();

        for (int j = 0; j < section.getChildCount(); j++) {
          RWUnitDef childUnit = section.getChild(j);
          if ((childUnit.getType() == 52) || (childUnit.getType() == 8))
          {
            elements.add(childUnit);
          }
        }

        return toElements(Collections.enumeration(elements), alreadyIncluded);
      } catch (MSTRCheckedException e) {
        throw new MSTRUncheckedException(e);
      }
    }
  }
}

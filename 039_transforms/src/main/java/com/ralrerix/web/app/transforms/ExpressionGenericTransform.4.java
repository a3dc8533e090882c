package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.ExpressionStringsHelper;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;
import java.util.Enumeration;

public class ExpressionGenericTransform extends AbstractAppTransform
  implements LayoutTransform
{
  protected FormalParameterImpl _submitButtonNameParam;
  protected FormalParameterImpl _allowAQSingleMultiFormToggleParam;
  protected String _cssFilterActionType;
  protected String _cssObjectName;
  protected String _cssText;
  protected WebEvent _multiEvent;
  protected ExpressionBean _expressionBean;

  protected void renderMQConstantTextbox(MarkupOutput output, WebEvent event, String constantValue, int function)
  {
    MarkupOutput valueOutput = WebBeanFactory.getInstance().newMarkupOutput();
    valueOutput.appendHtml(constantValue);
    Tag inputTag = HTMLHelper.newInputText(
      event.getArgumentName(262144014), valueOutput.getCopyAsString(),
      "15", "", newNamespaceEncoder());

    // In DHTML mode, functions 54 and 55 keep the text box in the form but hide it. Visibility
    // hidden still reserves its space in the layout.
    if (isDHTML && (function == 55 || function == 54)) {
      inputTag.setStyle("visibility: hidden;");
    }
    if (isDHTML) {
      // In DHTML mode, key presses go through checkFormSubmission with the configured submit
      // button name.
      inputTag.setAttribute("onkeydown",
        "javascript:checkFormSubmission(event, this, '" +
        getStringValue(this._submitButtonNameParam) + "');");
    }
    inputTag.render(output);
    if (supportsPromptEditor()) {
      renderPromptButton(output, 1, "constantPromptButton", isBetween(function), shallHideConstantPrompt(function));
    }
  }

  protected void renderAQEditMode(MarkupOutput output, WebNode node, int index)
  {
    // qualifyMode 0 is used only for expression type 5. Every other type, including unknown ones,
    // renders in qualify mode, and type 9 also sets multiForm.
    int qualifyMode = 1;
    boolean multiForm = false;
    int expressionType = node.getExpressionType();
    switch (expressionType) {
    case 2:
    case 6:
      qualifyMode = 1;
      break;
    case 5:
      qualifyMode = 0;
      break;
    case 9:
      qualifyMode = 1;
      multiForm = true;
      break;
    default:
      qualifyMode = 1;
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform", "renderAQEditMode", "the XMLExpressionType is not valid so we use the default value");
    }
    WebAttribute attribute;
    // Node type 1 is read as a form shortcut. Any other first child is cast to a shortcut whose
    // target must be a WebAttribute.
    if (node.getFirstChild().getNodeType() == 1)
    {
      attribute = ((WebFormShortcutNode)node
        .getFirstChild()).getAttributeInfo();
    }
    else
    {
      attribute = (WebAttribute)((WebShortcutNode)node
        .getFirstChild()).getTarget();
    }
    String objectAlias = getObjectAlias(attribute);
    Tag firstRow = getTagsFactory().newRowTag();

    InputTag elementDescInput = HTMLHelper.newInputHidden(
      "elementDesc", 
      objectAlias, 
      newNamespaceEncoder());

    // The id carries the bean name so that several expression beans on one page get distinct ids.
    elementDescInput.setAttribute("id", 
      "elementDesc_" + 
      getExpressionBean().getName());

    firstRow.addChild(elementDescInput);

    // The hidden elementDesc input was built above with the full alias. Only the visible label is
    // cut at the first backslash, so that input must be created before this step.
    if (objectAlias.indexOf("\\") > -1)
    {
      objectAlias = objectAlias
        .substring(0, objectAlias.indexOf("\\"));
    }
    Tag cell = getTagsFactory().newCellTag();
    cell.setAttribute("nowrap", "1");

    cell.setAttribute("WIDTH", "1%");
    firstRow.addChild(cell);

    Tag span = getTagsFactory().newSpanTag();
    span.setCssClass(this._cssObjectName);
    span.addTextChild(objectAlias, true);
    cell.addChild(span);
    cell.addTextChild("&nbsp;");

    cell = getTagsFactory().newCellTag();

    cell.setAttribute("nowrap", "1");

    cell.setAttribute("WIDTH", "8%");

    firstRow.addChild(cell);

    span = getTagsFactory().newSpanTag();

    span.setCssClass(this._cssFilterActionType);

    cell.addChild(span);

    WebEvent toggleAQFormElemsEvent = getToggleAQFormElemsEvent();
    if (canToggleAQFormElements(attribute)) {
      // In the first row, the radio is shown as selected in qualify mode. Otherwise it is a submit
      // button that fires the toggle event.
      if (qualifyMode != 0)
      {
        InputTag radioButton = getTagsFactory().newInputButtonTag();
        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioSelected");

        span.addChild(radioButton);
      }
      else
      {
        Tag radioButton = 
          HTMLHelper.newInputSubmit(
          String.valueOf(toggleAQFormElemsEvent.getID()), 
          " ", 
          newNamespaceEncoder());

        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadio");
        span.addChild(radioButton);
      }
      span.addTextChild(
        getDescriptor(546));
    }
    if (qualifyMode != 0) {
      renderAQQualifyEditMode(firstRow.getContent(), node, index, multiForm);
    }

    firstRow.render(output);

    Tag secondRow = getTagsFactory().newRowTag();

    Tag secondCell = getTagsFactory().newCellTag();
    secondRow.addChild(secondCell);

    secondCell = getTagsFactory().newCellTag();
    secondRow.addChild(secondCell);

    secondCell.setAttribute("valign", "TOP");

    Tag actionSpan = getTagsFactory().newSpanTag();
    actionSpan.setCssClass(this._cssFilterActionType);
    secondCell.addChild(actionSpan);

    if (canToggleAQFormElements(attribute)) {
      // The second row mirrors the first. Here the radio is selected in list mode and becomes the
      // toggle in qualify mode.
      if (qualifyMode != 0)
      {
        // A locked attribute shows a lock icon instead of the toggle radio.
        if (isAttributeLocked(attribute)) {
          InputTag lockButton = getTagsFactory().newInputButtonTag();
          lockButton.setCssClass("mstrIcon-btn mstrIcon-btnLock");
          actionSpan.addChild(lockButton);
        } else if (!canSelectElements(attribute)) {
          InputTag radioButton = getTagsFactory().newInputButtonTag();
          radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioDisabled");
          radioButton.setAttribute("disabled", "true");
          actionSpan.addChild(radioButton);
        } else {
          Tag radioButton = HTMLHelper.newInputSubmit(String.valueOf(
            toggleAQFormElemsEvent.getID()), " ", 
            newNamespaceEncoder());

          radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadio");
          actionSpan.addChild(radioButton);
        }
      }
      else if (!canSelectElements(attribute))
      {
        InputTag radioButton = getTagsFactory().newInputButtonTag();
        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioDisabled");
        radioButton.setAttribute("disabled", "true");
        actionSpan.addChild(radioButton);
      } else {
        InputTag radioButton = getTagsFactory().newInputButtonTag();
        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioSelected");

        actionSpan.addChild(radioButton);
      }
      actionSpan.addTextChild(
        getDescriptor(547));
    }

    secondCell.addTextChild("&nbsp;&nbsp;&nbsp;");

    if ((qualifyMode != 0) && 
      (this._allowAQSingleMultiFormToggleParam.getValue() == Boolean.TRUE)) {
      WebEvent toggleQualExprEvent = getToggleQualExprEvent();

      Tag spacerCell = getTagsFactory().newCellTag();

      spacerCell.addTextChild("&nbsp;");
      secondRow.addChild(spacerCell);

      if (supportsPromptEditor())
      {
        secondRow.addChild(spacerCell);
      }

      Tag toggleCell = getTagsFactory().newCellTag();
      toggleCell.setAttribute("nowrap", "");
      toggleCell.addTextChild("&nbsp;");
      secondRow.addChild(toggleCell);

      InputTag toggleButton = HTMLHelper.newInputImage(
        "toggleButton", this._imgBlank, "1", "1", "", newNamespaceEncoder());

      toggleButton.setAttribute("align", "absmiddle");
      toggleButton.setCssClass("mstrIcon-ls mstrIconToggleSingleMultiMode");

      addClickOnAttrSelectorButton(toggleButton, toggleQualExprEvent, multiForm);

      toggleCell.addChild(toggleButton);

      toggleCell.addTextChild("&nbsp;");
      Tag textSpan = getTagsFactory().newSpanTag();
      textSpan.setCssClass(this._cssText);
      if (!multiForm) {
        textSpan.addTextChild(
          getDescriptor(5287), true);
      }
      else {
        textSpan.addTextChild(
          getDescriptor(2198), true);
      }
      toggleCell.addChild(textSpan);

      toggleCell.addChild(getTagsFactory().newTag("NOBR"));
    }

    // The element list is rendered only in list mode, and only when elements can be selected.
    if ((qualifyMode == 0) && 
      (canSelectElements(attribute))) {
      renderAQListEditMode(secondRow.getContent(), node, index);
    }

    secondRow.render(output);
  }

  protected void addClickOnAttrSelectorButton(InputTag inputTag, WebEvent event, boolean multiForm)
  {
    // With the update manager, the click runs a JavaScript event call. Otherwise, the button
    // submits the event as a multi-event argument through its name and value.
    if (isDHTML && isUpdateManagerEnabled()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(getBeginJavaScriptCall());
      generateUpdateManagerEventJSString(buffer, getEventTargetExpressionBean().getPath(), event, null, true);
      inputTag.setAttribute("onclick", buffer.toString());
    }
    else
    {
      inputTag.setAttribute("name", this._multiEvent
        .getArgumentName(1024001));
      String eventArgument = generateMultiEventArgumentString(event, null, 
        true);
      inputTag.setValue(eventArgument);
    }
  }

  protected void renderAQListEditMode(MarkupOutput output, WebNode node, int index)
  {
    WebEvent webEvent = getEventTargetExpressionBean().getWebEvent(
      262144017);

    Tag cell = getTagsFactory().newCellTag();
    cell.setStyle("width: auto;");

    Tag table = getTagsFactory().newTableTag();

    table.setAttribute("border", "0");
    table.setAttribute("width", "100%");
    table.setAttribute("cellspacing", "3");

    cell.addChild(table);
    renderAQListFirstRow((WebOperatorNode)node, table, webEvent);

    renderAQListCart(node, table, webEvent);
    if (isRA(node)) {
      renderDescendantOptions(
        (WebOperatorNode)node, table, webEvent);
    }

    cell.render(output);
  }

  protected void renderDescendantOptions(WebOperatorNode operatorNode, Tag parentTag, WebEvent event)
  {
    Tag row = getTagsFactory().newRowTag();
    row.setId("descendantsOptions");
    parentTag.addChild(row);

    row.setAttribute("valign", 
      "absmiddle");
    // The descendants row is always rendered but stays hidden unless the operator function is 187.
    // The '187~1' check in the operator select's onchange handler shows or hides the same row on
    // the client, so the two must stay in step.
    if (operatorNode.getFunction() != 187) {
      row.setStyle(
        "visibility:hidden");
    }

    Tag cell = row.addChild("TD");
    cell.setAttribute("colspan", "5");

    String levelCount = getConstantValue(operatorNode, 2, "1");
    // The level flags constant is the fourth child and defaults to 18, which splits into direction
    // 16 and level mode 2. A constant that is not an integer makes parseInt throw
    // NumberFormatException.
    int levelFlags = Integer.parseInt(getConstantValue(operatorNode, 3, 
      String.valueOf(18)));

    // bit 0x10 selects the direction option, the remaining bits the level mode
    int directionFlag = levelFlags & 0x10;
    int levelMode = levelFlags & ~0x10;

    String directionArgument = event.getArgumentName(262144045);
    Tag label = getTagsFactory().newTag("label");
    cell.addChild(label);
    label.setAttribute("for", directionArgument);
    label.addTextChild("at: ");
    SelectTag selectTag = getTagsFactory().newSelectTag();
    cell.addChild(selectTag);
    selectTag.setId(directionArgument);
    selectTag.setAttribute("name", directionArgument);
    // 16 and 0 are the only values directionFlag can take, so one of these two options always
    // matches the current direction.
    addOption(selectTag, 16, getDescriptor(13326), directionFlag);

    addOption(selectTag, 0, getDescriptor(13325), directionFlag);

    Tag inputTag = HTMLHelper.newInputText(
      event.getArgumentName(262144046), levelCount, 
      "5", "", newNamespaceEncoder());

    if (isDHTML) {
      inputTag.setAttribute("onkeydown", 
        "javascript:checkFormSubmission(event, this, '" + 
        getStringValue(this._submitButtonNameParam) + "');");
    }

    cell.addChild(inputTag);
    String levelArgument = event.getArgumentName(262144047);
    SelectTag levelSelectTag = getTagsFactory().newSelectTag();
    cell.addChild(levelSelectTag);
    levelSelectTag.setId(levelArgument);
    levelSelectTag.setAttribute("name", levelArgument);
    // The level modes are listed in this display order, not in numeric order.
    addLevelOption(levelSelectTag, 2, levelMode);
    addLevelOption(levelSelectTag, 1, levelMode);
    addLevelOption(levelSelectTag, 4, levelMode);
    addLevelOption(levelSelectTag, 5, levelMode);
    addLevelOption(levelSelectTag, 3, levelMode);
    addLevelOption(levelSelectTag, 6, levelMode);
    addLevelOption(levelSelectTag, 7, levelMode);
    addLevelOption(levelSelectTag, 8, levelMode);
  }

  private void addLevelOption(SelectTag selectTag, int level, int levelFlags)
  {
    addOption(
      selectTag, level, 
      ExpressionStringsHelper.getDescendantsLevelModeName(
      level, 
      this._expressionBean.getBeanContext()), 
      levelFlags);
  }

  protected String getConstantValue(WebNode node, int childIndex, String defaultValue)
  {
    // Returns defaultValue when the node is null or has no child at childIndex. An existing child
    // is assumed to be a WebConstantNode, and any other node type makes the cast fail.
    if ((node != null) && (node.getChildCount() > childIndex)) {
      defaultValue = ((WebConstantNode)node.getChild(childIndex)).getValue();
    }
    return defaultValue;
  }

  /**
   * Subclasses of ViewFilterElementTransform never get the descendants options. For other classes,
   * the first child must be a shortcut node of type 5 whose target has subtype 3076. The node must
   * have at least one child.
   */
  private boolean isRA(WebNode node) {
    if ((this instanceof ViewFilterElementTransform)) {
      return false;
    }
    WebNode child = node.getChild(0);
    if (child.getNodeType() != 5) {
      return false;
    }
    int subType = ((WebShortcutNode)child).getTarget().getSubType();
    if (subType != 3076) {
      return false;
    }
    return true;
  }

  protected void renderAQListCart(WebNode node, Tag parentTag, WebEvent event)
  {
    // The active object of the bean is assumed to be a WebAttribute.
    WebAttribute attribute = (WebAttribute)this._expressionBean.getActiveObject();

    WebElements selectedElements = getSelectedElements(node);
    Enumeration selected = getSelected(selectedElements);

    WebDisplayUnits available = getAvailable(attribute, selectedElements);
    int blockCount;
    int blockBegin;
    // A null available list gives a null enumeration to the cart.
    Enumeration availableEnumeration = available != null ? available
      .elements() : null;

    int totalCount = 0;
    blockCount = 1;
    blockBegin = calculateBlockBegin();
    int blockSize = this._expressionBean.getIncrementalFetch().getBlockSize();
    if (available != null) {
      totalCount = available.getChildCount();
      if (totalCount > 0) {
        // Ceiling division gives the number of fetch blocks: 25 items with a block size of 10 give
        // 24 / 10 + 1 = 3. When there are no available items, blockCount stays at 1.
        blockCount = (totalCount > 0 ? totalCount - 1 : 0) /
          this._expressionBean.getIncrementalFetch().getBlockSize() + 1;
      }
    }
    Cart cart = newCart();
    cart.initializeCart();
    // The option title flag is set after initializeCart and before the settings are applied.
    cart.setProperty("optionTitleValue", Boolean.TRUE);
    initializeCartSettings(cart, event, blockBegin, blockSize, totalCount, attribute);

    // The block count is posted so that the client can page through incremental fetch blocks.
    parentTag.addChild(HTMLHelper.newInputHidden(
      getEventTargetExpressionBean().getWebEvent(
      262144029).getArgumentName(262144033), 
      String.valueOf(blockCount), newNamespaceEncoder()));

    Tag row = getTagsFactory().newRowTag();
    parentTag.addChild(row);
    row.setAttribute("valign", "absmiddle");

    Tag cartCell = row.addChild("TD");
    cartCell.setAttribute("colspan", "4");
    cart.renderCart(cartCell.getContent(), availableEnumeration, selected);
    // The Enter key is cancelled inside the cart only for browser type code 4096.
    if (isDHTML &&
      (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 4096))
    {
      cartCell.setAttribute("onkeydown", "javascript:cancelEnterKey(event, 'SELECT');");
    }

    WebEvent elemsSearchEvent = getElemsSearchEvent();
    // Without DHTML, this image input is the default button. Pressing Enter submits the element
    // search event through the multi-event argument.
    if (!isDHTML) {
      InputTag searchInput = HTMLHelper.newInputImage(
        this._multiEvent.getArgumentName(1024001), this._imgBlank, 
        "1", "1", "", newNamespaceEncoder());

      String eventArgument = generateMultiEventArgumentString(elemsSearchEvent, null, false);
      searchInput.setValue(eventArgument);
      searchInput.setDefault(true);
      cartCell.addChild(searchInput);
    }
    // selected items as "id<sep>type<sep>name", separated by \u001f
    StringBuffer buffer = new StringBuffer();
    if (selectedElements != null) {
      Enumeration elementsEnumeration = selectedElements.elements();

      while (elementsEnumeration.hasMoreElements()) {
        WebDisplayUnit unit = (WebDisplayUnit)elementsEnumeration
          .nextElement();

        String id = unit.getID();
        String objectAlias = "";
        if ((unit instanceof WebObjectInfo)) {
          objectAlias = getObjectAlias((WebObjectInfo)unit);
        }
        else {
          objectAlias = unit.getDisplayName();
        }
        String separator = ExpressionHelper.useItemSpecialSeparator(
          id) ? "\u241d" : "~";

        buffer.append(id);
        buffer.append(separator);
        buffer.append(
          unit.getDisplayUnitType());
        buffer.append(separator);
        buffer.append(objectAlias);
        // The record separator goes only between items, never after the last one. An empty or null
        // selection produces an empty string.
        if (elementsEnumeration.hasMoreElements()) {
          buffer.append(
            "\u001f");
        }
      }
    }
    // The serialized selection is posted only in DHTML mode.
    if (isDHTML) {
      Tag hiddenInput = HTMLHelper.newInputHidden(
        event.getArgumentName(262144035), 
        buffer.toString(), newNamespaceEncoder());
      parentTag.addChild(hiddenInput);
    }

    Tag spacerCell = getTagsFactory().newCellTag();
    row.addChild(spacerCell);
    spacerCell.addTextChild("&nbsp;");
  }

  private WebDisplayUnits getAvailable(WebAttribute attribute, WebElements elements)
  {
    WebDisplayUnits units = null;

    if (attribute != null) {
      try {
        units = this._expressionBean
          .getElementSource(attribute).getElements()
          .getChildUnits();
      }
      catch (Exception e)
      {
        // If fetching the elements fails, the available list is null. The cart then renders with
        // no available items and a total count of 0.
        units = null;
      }

      if ((elements != null) && (units != null)) {
        for (Enumeration enumeration = elements.elements(); enumeration.hasMoreElements(); ) {
          WebDisplayUnit unit = (WebDisplayUnit)enumeration.nextElement();

          // Available units that are already in the selection are flagged as selected before the
          // cart renders them.
          if (units
            .containsObject(unit)) {
            units
              .findItem(unit).setSelected(
              true);
          }
        }
      }

      if (units != null) {
        for (int i = 0; i < units.size(); i++) {
          if (WebElementHelper.isNullElemID(
            units.get(i).getID()))
          {
            units
              .remove(i);

            // Removing item i shifts the next item into slot i, so the index steps back to check
            // that slot again.
            i--;
          }
        }
      }
    }

    return units;
  }

  /**
   * In DHTML mode, the elements are enumerated directly. Otherwise their child units are used, and
   * a WebObjectsException leaves the result null.
   */
  private Enumeration getSelected(WebElements elements)
  {
    Enumeration enumeration = null;
    if (elements != null) {
      if (isDHTML)
        enumeration = elements.elements();
      else
        try {
          WebDisplayUnits units = elements
            .getChildUnits();
          enumeration = units.entries();
        }
        catch (WebObjectsException e)
        {
        }
    }
    return enumeration;
  }

  private WebElements getSelectedElements(WebNode node) {
    WebElements elements = null;
    // The selected elements are taken from the second child, which must be a
    // WebElementsObjectNode. A node with fewer children has no selection.
    if (node.getChildCount() > 1) {
      elements = ((WebElementsObjectNode)node
        .getChild(1)).getElements();
    }
    return elements;
  }

  protected void renderAQListFirstRow(WebOperatorNode operatorNode, Tag parentTag, WebEvent event)
  {
    Tag row = getTagsFactory().newRowTag();
    row.setAttribute("valign", "absmiddle");
    parentTag.addChild(row);

    if (supportsPromptEditor()) {
      Tag promptCell = getTagsFactory().newCellTag();
      row.addChild(promptCell);
      promptCell.setAttribute("align", "Right");
      promptCell.setStyle("width: auto;");
      promptCell.setAttribute("valign", "TOP");
      renderPromptButton(promptCell.getContent(), 2, "promptButton", 
        false);
      promptCell.addTextChild("&nbsp;");
    }

    Tag cell = getTagsFactory().newCellTag();
    row.addChild(cell);
    cell.setAttribute("align", "LEFT");
    cell.setStyle("width: auto;");
    cell.setAttribute("valign", "TOP");
    Tag selectTag = getTagsFactory().newSelectTag();
    cell.addChild(selectTag);
    String argumentName = event.getArgumentName(262144030);
    boolean ra = isRA(operatorNode);
    selectTag.setId(argumentName);
    selectTag.setAttribute("name", argumentName);
    if (ra)
    {
      selectTag
        .setAttribute(
        "onchange", 
        "var elt = window.document.getElementById('descendantsOptions');if (!elt) return; elt.style.visibility = (this.value == '187~1' ? 'visible' : 'hidden')");
    }

    ExpressionHelper.displayAQListOperators(selectTag.getContent(), 
      getAppContext().getMessages(), 
      operatorNode.getFunction(), ra);

    // This cell is left empty.
    cell = getTagsFactory().newCellTag();
    row.addChild(cell);
    cell.setAttribute("align", "LEFT");
    cell.setAttribute("valign", "TOP");
    // The accept and cancel buttons appear only when shallRenderAcceptCancell allows them.
    if (shallRenderAcceptCancell()) {
      cell = getTagsFactory().newCellTag();
      row.addChild(cell);
      cell.setAttribute("align", "right");
      cell.setStyle("width: auto;");
      cell.setAttribute("valign", "TOP");
      cell.setAttribute("nowrap", "");

      renderAcceptButton(cell.getContent(), event, null, false);
      cell.addTextChild("&nbsp;");

      renderCancelButton(cell.getContent());
    }
  }

  protected Cart newCart() {
    return GuiElementFactory.getInstance().newCart(
      getAppContext());
  }
}

/*
 * Renders a contacts cart: a recipient picker with personal and shared directories, a search box,
 * To/Cc/Bcc selected lists and an optional form for adding a new address. initializeCart fills the
 * defaults, and renderCart then builds one div/table tree from those properties and writes it once
 * to the output. Several helpers talk to each other through shared cart properties, such as
 * availableArgumentName, selectedSize and the argument names set by setupSelectionCallBacks, so
 * each value has to be set just before the nested render that reads it. setBoneProperties passes
 * the matching element ids and argument names to the client-side script.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionDevice;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.Enumeration;

class ContactsCartImpl extends DivBasedCartImpl
  implements ContactsCart
{
  private static final String ADD_TO_RECIPIENTS_BUTTON_NAME = "addToRecipientsBtn";
  private static final String ADD_TO_TO_BUTTON_NAME = "addToToBtn";
  private static final String ADD_TO_CC_BUTTON_NAME = "addToCcBtn";
  private static final String ADD_TO_BCC_BUTTON_NAME = "addToBccBtn";
  private static final String DIV_PERSONAL_DIRECTORY = "PersonalDirectory";
  private static final String DIV_SHARED_DIRECTORY = "SharedDirectory";
  private static final String DIV_SEARCH_SECTION = "SearchSection";
  private SimpleList devices;

  public void initializeCart()
  {
    // The superclass runs first so that the values set below replace its defaults rather than
    // being replaced by them.
    super.initializeCart();
    setProperty("outputMode", Boolean.TRUE);

    setProperty("blankOptionValue", "");
    setProperty("addNameVal", "");
    setProperty("addDeviceVal", "");
    setProperty("addValueVal", "");
    setProperty("showEmptyDescriptor", Boolean.FALSE);

    setProperty("searchLabel", getDescriptor(538));

    setProperty("selectedSize", new Integer(5));
    setProperty("availableSize", new Integer(16));
    setProperty("matchCaseAvailable", Boolean.FALSE);

    setProperty("searchSize", new Integer(5));
    setProperty("maxSearchSize", new Integer(255));

    setProperty("availableLabel", getDescriptor(3487));
    setProperty("availableArgumentName", "available");
    setProperty("personalAvailableArgumentName", "availablePersonal");
    setProperty("sharedAvailableArgumentName", "availableShared");

    setProperty("selectedStyle", "width:165px");

    setProperty("incrementalFetchAvailable", Boolean.FALSE);

    setProperty("bccLabel", getDescriptor(4374));
    setProperty("ccLabel", getDescriptor(4373));
    setProperty("toLabel", getDescriptor(5745));

    setProperty("showDirectorySelector", Boolean.TRUE);
    setProperty("showAddressCreation", Boolean.TRUE);
    setProperty("showSharedDirectory", Boolean.TRUE);
    setProperty("enableClearSearch", Boolean.FALSE);
    setProperty("atLeastOneSelectionRequired", Boolean.FALSE);

    setProperty("incrementalFetchId", "ContactCartIncFetch");
    // Incremental fetch is configured only when the superclass has supplied one; with no such
    // property the cart renders without it.
    IncrementalFetch incFetch = (IncrementalFetch)getProperty("incrementalFetch");
    if (incFetch != null) {
      incFetch.setProperty("elemDisplay", Boolean.FALSE);
      incFetch.setProperty("showDisabled", Boolean.TRUE);
      incFetch.setProperty("gotoDialogToBody", Boolean.TRUE);
      incFetch.setProperty("listSize", new Integer(5));
    }
  }

  /**
   * Publishes the argument names and the JavaScript add/remove calls for one recipient section,
   * where index 0 is To, 1 is Cc and 2 is Bcc. The button and list renderers read these shared
   * properties, so this must run before each section is drawn. For example, a cart named cart1
   * whose section argument is sel0 at index 0 gets the add list "ralrerix.bone('cart1').add",
   * "'sel0'", "0".
   */
  private void setupSelectionCallBacks(int selectionIndex)
  {
    String selectSectionArg = (String)getProperty(EnumContactsCartProperties.SELECTED_SECTION_ARGUMENT[selectionIndex]);
    String removeArg = (String)getProperty(EnumContactsCartProperties.REMOVE_BUTTONS_ARGUMENT[selectionIndex]);

    String[] addArgumentList = { "ralrerix.bone('" + getName() + "').add", 
      "'" + selectSectionArg + "'", String.valueOf(selectionIndex) };
    String[] removeArgumentList = { "ralrerix.bone('" + getName() + "').remove", 
      "'" + selectSectionArg + "'", String.valueOf(selectionIndex) };

    setProperty("selectedArgumentName", selectSectionArg);
    setProperty("removeArgumentName", removeArg);
    setProperty("addArgumentList", addArgumentList);
    setProperty("removeArgumentList", removeArgumentList);
  }

  public void renderCart(MarkupOutput out, Enumeration personalAvailable, Enumeration sharedAvailable, Enumeration toList, Enumeration ccList, Enumeration bccList)
  {
    // The layout, in order: bone registration, a directory selector row, a search row, a main row
    // (available, selected, and optionally up/down buttons), then the address form below the
    // table.
    String cssPrefix = getProperty("cssPrefix").toString();

    Tag root = getTagsFactory().newDivTag();
    root.setAttributes(generateShellDivAttributes());
    renderRegisterBone(root.getContent());

    Tag cartDiv = root.addChild(getTagsFactory().newDivTag());
    cartDiv.setCssClass(cssPrefix + "prmCart");

    TableTag cartTable = (TableTag)cartDiv.addChild(getTagsFactory().newTableTag());
    cartTable.setCssClass(cssPrefix + "mstrCart");

    CellTag treeLabelCell = cartTable.addRow().addCell();
    treeLabelCell.setAttribute("colspan", "2");
    renderAvailableSelector(treeLabelCell.getContent());

    CellTag searchCell = cartTable.addRow().addCell();
    searchCell.setColSpan("2");

    Tag searchDiv = searchCell.addChild(getTagsFactory().newDivTag());
    searchDiv.setId("SearchSection");
    searchDiv.setCssClass("mstrSearchDiv");
    // Visibility:hidden hides the search box but keeps its space in the layout, so the table does
    // not shift when the client script toggles it.
    if (!isSharedDirectoryVisible()) {
      searchDiv.setStyle("visibility:hidden");
    }

    renderSearchDiv(searchDiv.getContent(), cssPrefix);

    RowTag mainRow = cartTable.addRow();
    CellTag availableCell = mainRow.addCell();
    availableCell.setCssClass("mstrCartAvailable");
    renderAvailableInCart(availableCell.getContent(), personalAvailable, sharedAvailable, cssPrefix);
    // The incremental fetch block is added only when the subscribe-others feature is on, and it is
    // placed in the same cell as the available lists.
    if (getFeatures().isFeatureAvailable("subscribe-others")) {
      renderIncrementalFetch(availableCell.getContent());
    }

    CellTag selectedCell = mainRow.addCell();
    selectedCell.setCssClass("mstrCartSelected");
    renderSelectedInCart(selectedCell.getContent(), sharedAvailable, toList, ccList, bccList, cssPrefix);

    if (((Boolean)getProperty("upAndDownAvailable")).booleanValue()) {
      CellTag buttonsCell = mainRow.addCell();
      buttonsCell.setCssClass(cssPrefix + "mstrCartButtons");
      renderUpDownButtonsInCart(buttonsCell.getContent());
    }

    renderAddressCreation(cartDiv.getContent());
    root.render(out);
  }

  /**
   * Nothing is drawn when the form is turned off or when no device supports address creation. The
   * second check also ensures that devices is non-null before renderAddressCreationDevices indexes
   * into it.
   */
  private void renderAddressCreation(MarkupOutput out)
  {
    if (!((Boolean)getProperty("showAddressCreation")).booleanValue()) {
      return;
    }

    if (numDevicesToRender(this.devices) < 1) {
      return;
    }
    TableTag newAddTable = getTagsFactory().newTableTag();
    newAddTable.setCssClass(getProperty("cssPrefix").toString() + "mstrContactsCartNewAddTable");

    RowTag row = newAddTable.addRow();

    renderAddressCreationTextField(row.addCell().getContent(), "addNameArg", "addNameVal", 1398, false);

    renderAddressCreationTextField(row.addCell().getContent(), "addValueArg", "addValueVal", 5951, true);

    renderAddressCreationDevices(row.addCell().getContent());

    Tag divAddToList = getTagsFactory().newDivTag();
    // The id is set only for a non-empty addressCreationId; otherwise the div has no id.
    if ((getProperty("addressCreationId") != null) && (StringUtils.isNotEmpty((String)getProperty("addressCreationId"))))
    {
      divAddToList.setId((String)getProperty("addressCreationId"));
    }
    divAddToList.setCssClass("addressDivBorder");
    divAddToList.addChild(newAddTable);

    InputTag newAddBtn = HTMLHelper.newInputSubmit("addToRecipientsBtn", getDescriptor(5555), newNamespaceEncoder());
    newAddBtn.setCssClass("mstrButton");
    divAddToList.addChild(newAddBtn);

    divAddToList.render(out);
  }

  /**
   * Counts the devices that can receive a typed address. Null or empty lists give 0, and for
   * example three devices with subtypes 1, 3 and 2 give 2.
   */
  int numDevicesToRender(SimpleList devs)
  {
    if ((devs == null) || (devs.isEmpty())) {
      return 0;
    }
    int count = 0;
    for (int i = 0; i < devs.size(); i++) {
      if (supportsAddressCreation((WebSubscriptionDevice)devs.item(i))) {
        count++;
      }
    }
    return count;
  }

  /**
   * A device of subtype 3 is left out of both the count and the device dropdown.
   */
  private static boolean supportsAddressCreation(WebSubscriptionDevice dev)
  {
    return dev.getSubtype() != 3;
  }

  private void renderAddressCreationDevices(MarkupOutput out)
  {
    Tag newAddTableLabelTd = getTagsFactory().newTag("label");
    newAddTableLabelTd.setAttribute("for", getDescriptor(2327));
    newAddTableLabelTd.addTextChild(getDescriptor(2327));
    newAddTableLabelTd.render(out);

    SelectTag deviceSelect = getTagsFactory().newSelectTag();
    deviceSelect.setAttribute("name", getProperty("deviceArg").toString());
    deviceSelect.setAttribute("id", getProperty("deviceArg").toString());
    // This relies on devices being non-null, which renderAddressCreation checks before calling
    // here.
    int size = this.devices.size();

    for (int i = 0; i < size; i++) {
      WebSubscriptionDevice dev = (WebSubscriptionDevice)this.devices.item(i);

      if (!supportsAddressCreation(dev)) {
        continue;
      }
      Tag optionTag = deviceSelect.addOption();
      optionTag.setAttribute("value", dev.getID());
      // The option whose ID equals addDeviceVal is preselected. That value starts as an empty
      // string, so on a first render no option matches unless it was set beforehand.
      if (getProperty("addDeviceVal").toString().equals(dev.getID())) {
        optionTag.setAttribute("selected", "1");
      }
      optionTag.addTextChild(dev.getName());
    }
    deviceSelect.render(out);
  }

  /**
   * Draws a label and a text input. The input's name comes from the property named by argument,
   * its value from the property named by pliEntity, and its size from searchSize. The same
   * descriptor text fills the label, the title and the FLD attribute.
   */
  private void renderAddressCreationTextField(MarkupOutput out, String argument, String pliEntity, int desc, boolean dtyAttribute) {
    Tag newAddTableLabelTd = getTagsFactory().newTag("label");
    newAddTableLabelTd.setAttribute("for", getDescriptor(desc));
    newAddTableLabelTd.addTextChild(getDescriptor(desc));
    newAddTableLabelTd.render(out);

    Tag textField = HTMLHelper.newInputText(
      getProperty(argument).toString(), 
      getProperty(pliEntity).toString(), getProperty("searchSize").toString(), "250", newNamespaceEncoder());
    textField.setAttribute("title", getDescriptor(desc));
    textField.setAttribute("NONZERO", "1");
    textField.setAttribute("FLD", getDescriptor(desc));

    // Only the address-value field is given a DTY attribute, and only when
    // subscriptionAddressDataType is set.
    if ((dtyAttribute) && (getProperty("subscriptionAddressDataType") != null))
    {
      textField.setAttribute("DTY", getProperty("subscriptionAddressDataType").toString());
    }
    textField.render(out);
  }

  private void renderSelectedInCart(MarkupOutput out, Enumeration available, Enumeration toList, Enumeration ccList, Enumeration bccList, String cssPrefix)
  {
    TableTag selectedTable = getTagsFactory().newTableTag();

    // Height is shared out among the visible sections. With the default of 5 and both Cc and Bcc
    // hidden, To gets 5 + 5 + 5 = 15 rows; with both shown, To gets 5 and each of Cc and Bcc gets
    // 3.
    int sectionHeight = ((Integer)getProperty("selectedSize")).intValue();
    if (!((Boolean)getProperty("showCc")).booleanValue()) {
      sectionHeight += 5;
    }
    if (!((Boolean)getProperty("showBcc")).booleanValue()) {
      sectionHeight += 5;
    }

    // selectedSize is overwritten here and again for Cc/Bcc, so after this method the property
    // holds the last height that was written.
    setProperty("selectedSize", new Integer(sectionHeight));

    renderSelectedSectionInCart(0, available, toList, cssPrefix, selectedTable, (String)getProperty("toLabel"));
    if (((Boolean)getProperty("showCc")).booleanValue()) {
      setProperty("selectedSize", new Integer(3));
      renderSelectedSectionInCart(1, available, ccList, cssPrefix, selectedTable, (String)getProperty("ccLabel"));
      selectedTable.setCssClass("recipientList");
    }
    if (((Boolean)getProperty("showBcc")).booleanValue()) {
      setProperty("selectedSize", new Integer(3));
      renderSelectedSectionInCart(2, available, bccList, cssPrefix, selectedTable, (String)getProperty("bccLabel"));
    }
    selectedTable.render(out);
  }

  private void renderSelectedSectionInCart(int index, Enumeration available, Enumeration selected, String cssPrefix, TableTag selectedTable, String label)
  {
    // Callbacks are set up first so that the button and list renderers below see this section's
    // argument names and not those of the previous section.
    setupSelectionCallBacks(index);
    setProperty("selectedLabel", label);
    RowTag row = selectedTable.addRow();
    CellTag selectRemoveBtnsCell = row.addCell();
    selectRemoveBtnsCell.setCssClass(cssPrefix + "mstrCartButtons");
    renderAddRemoveButtonsInCart(selectRemoveBtnsCell.getContent(), available);

    CellTag selectedCell = row.addCell();
    selectedCell.setCssClass(cssPrefix + "mstrCartSelected");
    renderSelectedInCart(selectedCell.getContent(), selected, cssPrefix);
  }

  private boolean isSharedDirectoryVisible()
  {
    Boolean showSharedDirectory = (Boolean)getProperty("showSharedDirectory");
    // A missing showSharedDirectory property counts as visible.
    return showSharedDirectory == null ? true : showSharedDirectory.booleanValue();
  }

  private void renderAvailableInCart(MarkupOutput contents, Enumeration personalAvailable, Enumeration sharedAvailable, String cssPrefix)
  {
    Tag divTag = getTagsFactory().newDivTag();
    Tag personalDirTag = divTag.addChild(getTagsFactory().newDivTag());
    personalDirTag.setId("PersonalDirectory");
    // Both directory lists are drawn by the same renderer, which reads availableArgumentName. The
    // property is switched before each call, so the personal list uses
    // personalAvailableArgumentName and the shared list uses sharedAvailableArgumentName.
    // Afterwards the property is left at the shared name.
    setProperty("availableArgumentName", (String)getProperty("personalAvailableArgumentName"));
    renderAvailableInCart(personalDirTag.getContent(), personalAvailable, cssPrefix, false);
    // Just one directory div starts visible: personal is hidden when the shared directory is
    // shown, and shared is hidden when it is not.
    if (((Boolean)getProperty("showSharedDirectory")).booleanValue()) {
      personalDirTag.setStyle("display:none");
    }
    Tag sharedDirTag = divTag.addChild(getTagsFactory().newDivTag());
    sharedDirTag.setId("SharedDirectory");
    setProperty("availableArgumentName", (String)getProperty("sharedAvailableArgumentName"));
    renderAvailableInCart(sharedDirTag.getContent(), sharedAvailable, cssPrefix, false);
    if (!isSharedDirectoryVisible()) {
      sharedDirTag.setStyle("display:none");
    }
    divTag.render(contents);
  }

  private void renderAvailableSelector(MarkupOutput contents)
  {
    if (((Boolean)getProperty("showDirectorySelector")).booleanValue()) {
      SelectTag selectTag = getTagsFactory().newSelectTag();
      selectTag.setAttribute("id", "contactDirectory");
      selectTag.setAttribute("name", "contactDirectory");
      // The onchange call receives the two directory div ids, comma-joined, and the search section
      // id, so the script can switch the div shown and the search box's visibility together.
      String onChange = HTMLHelper.generateJavaScriptMethodCall(
        "ralrerix.bone('" + getName() + "').setCurrentAvailableFromSelect", 
        new String[] { "SharedDirectory,PersonalDirectory", "SearchSection" }, false, 0);
      selectTag.setAttribute("onchange", onChange);
      Tag optionSh = selectTag.addOption();
      optionSh.setAttribute("value", "SharedDirectory");
      // The preselected option follows isSharedDirectoryVisible, so the dropdown agrees with the
      // div that renderAvailableInCart left visible.
      if (isSharedDirectoryVisible()) {
        optionSh.setAttribute("selected", "1");
      }
      optionSh.addTextChild(getDescriptor(5743));
      Tag optionPr = selectTag.addOption();
      optionPr.setAttribute("value", "PersonalDirectory");
      optionPr.addTextChild(getDescriptor(5744));
      if (!isSharedDirectoryVisible()) {
        optionPr.setAttribute("selected", "1");
      }
      selectTag.render(contents);
    }
  }

  public void renderIncrementalFetch(MarkupOutput contents)
  {
    Tag divTag = getTagsFactory().newDivTag();
    // The wrapper id is the same incrementalFetchId that setBoneProperties sends to the client
    // script, which lets the script find this block.
    divTag.setId((String)getProperty("incrementalFetchId"));
    super.renderIncrementalFetch(divTag.getContent());
    divTag.render(contents);
  }

  public void setDevices(SimpleList deviceSet)
  {
    this.devices = deviceSet;
  }

  /**
   * Draws an icon before each cart item, chosen by element type: 1 and 2 show the address icon, 3
   * the contact icon, 4 and 6 the group icon, and 8 the group icon with its own alt text. Types 5,
   * 7 and any other value keep the user icon.
   */
  void renderItemSpecificPrefix(MarkupOutput out, CartElement ce)
  {
    ContactCartElement cte = (ContactCartElement)ce;
    int type = cte.getType();

    String imageSubName = "NCSUser.gif";
    String resourcesFolder = getAppContext().getResourcesFolder("Image");
    String alt = "User";

    switch (type) {
    case 1:
    case 2:
      imageSubName = "NCSAddress.gif";
      alt = "Address";
      break;
    case 3:
      imageSubName = "NCSContacts.gif";
      alt = "Contact";
      break;
    case 4:
    case 6:
      imageSubName = "NCSContactGroup.gif";
      alt = "Contact Group";
      break;
    case 8:
      imageSubName = "NCSContactGroup.gif";
      alt = "Dynamic Recipient List";
    case 5:
    case 7:
    }

    ImageTag image = getTagsFactory().newImageTag();
    image.setAttribute("alt", alt);
    // The resource folder and the file name are joined with no separator added between them.
    image.setAttribute("src", resourcesFolder + imageSubName);
    image.setStyle("padding-right:2px");
    image.render(out);
  }

  void addChild(Tag li, CartElement ce)
  {
    ContactCartElement cte = (ContactCartElement)ce;
    int type = cte.getType();
    // Group-type elements (4 and 6) are shown in bold with their display name; every other type
    // uses the superclass rendering.
    if ((type == 4) || (type == 6)) {
      li.setAttribute("style", "font-weight:bold;");
      li.addTextChild(ce.getDisplayName(), true);
    }
    else {
      super.addChild(li, ce);
    }
  }

  protected void setBoneProperties(JsonGenerator objectMap)
  {
    super.setBoneProperties(objectMap);

    // Sends the client script two starting values: defaultAvailable depends on the
    // subscribe-others feature, and selectedAvailable on showSharedDirectory. For example, with
    // the feature off and showSharedDirectory true, defaultAvailable is the personal argument name
    // and selectedAvailable is the shared one.
    String defaultAvailable = (String)getProperty(getFeatures().isFeatureAvailable("subscribe-others") ? 
      "sharedAvailableArgumentName" : "personalAvailableArgumentName");

    objectMap.setProperty("defaultAvailable", defaultAvailable);

    String selectedAvailable = null;
    if (((Boolean)getProperty("showSharedDirectory")).booleanValue()) {
      selectedAvailable = (String)getProperty("sharedAvailableArgumentName");
    }
    else {
      selectedAvailable = (String)getProperty("personalAvailableArgumentName");
    }

    objectMap.setProperty("selectedAvailable", selectedAvailable);

    objectMap.setProperty("atLeastOneSelectionRequired", ((Boolean)getProperty("atLeastOneSelectionRequired")).booleanValue());

    objectMap.setProperty("incrementalFetchId", (String)getProperty("incrementalFetchId"));
    // removeArgumentName is whatever the last setupSelectionCallBacks call left behind, which
    // makes the result depend on whether a render has already run.
    objectMap.setProperty("removeBtnIdBase", (String)getProperty("removeArgumentName"));
    objectMap.setProperty("selectedSectionIdBase", (String)getProperty("selectedSectionsArgumentBase"));
    objectMap.setProperty("enabledRemoveBtnClass", (String)getProperty("removeCssImage"));
  }
}

/*
 * Builds the markup for a tab's general properties panel out of tag objects made by the tags
 * factory. renderContentsBody first tries a layout and, only when that reports false, writes four
 * sections in a fixed order: generic fields, navigation, HTML source and portal settings. Each
 * section builds a tree of tables, fieldsets or list items and renders it once it is complete.
 * Most inputs carry a cmdid attribute and an onclick or onchange handler that passes the element
 * to a client object looked up by the tab id or bean name; the script behind that object is linked
 * by renderJavascriptLinks. Which rows and sections appear depends on the tab manager's selected
 * types string, compared without regard to case against fixed values.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.beans.TabManagerBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * Every cast of _bean to TabBean in this class relies on the bean being of the type that
 * getSupportedBeanType returns.
 */
public class TabPropertiesGeneralTransform extends AbstractTabTransform implements LayoutTransform {
  /**
   * Passed as the source class to every entering, exiting and logp call below, so log records name
   * this class however it is loaded.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.TabPropertiesGeneralTransform";

  @Override
  public void renderContentsBody(MarkupOutput output) {

    // Each logging call is wrapped in an isLoggable check, so the entry record and any argument
    // array are built only when FINE is enabled.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
    }

    // A true result means the layout already produced the body; the hand-built sections are
    // written only when it returns false.
    if (!renderLayout(output)) {
      renderGenericSection(output);
      renderNavigationSection(output);
      renderHTMLSection(output);
      renderPortalSection(output);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderContentsBody");
    }
  }

  public void renderGenericSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderGenericSection", new Object[] { output });
    }

    // One table gathers a row per property; each row's content is handed to a section method as
    // its output, so those methods write cells into the row rather than straight to the page.
    TableTag table = getTagsFactory().newTableTag();
    table.setCellPadding(null);
    table.setCellSpacing(null);
    table.setBorder(null);
    table.setCssClass(_cssPrefix + "color");
    renderNameSection(table.addRow().getContent());
    renderTypeSection(table.addRow().getContent());
    // The tooltip row is added only when a tab manager exists and its selected types string is not
    // "4", ignoring case; a null tab manager drops the row, because the inner test is never
    // reached.
    if (((TabBean) _bean).getTabManager() != null)
    {
      if(!((TabBean) _bean).getTabManager().getSelectedTypes().equalsIgnoreCase(String.valueOf(4)))
      {
        renderTooltipSection(table.addRow().getContent());
      }
    }
    renderVisibleSection(table.addRow().getContent());
    renderVisibleHTMLViewModeSection(table.addRow().getContent());
    // Rendering waits until every row has been added, which is why the section methods above can
    // write into row content first.
    table.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderGenericSection");
    }
  }

  /**
   * Writes two cells into the row: a label, then a text input.
   */
  public void renderNameSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderNameSection", new Object[] { output });
    }

    // Name
    CellTag cell = getTagsFactory().newCellTag();
    Tag tag = getTagsFactory().newTag("label");
    // The label's for attribute and the input's id are built from the same tab id plus "obName",
    // which keeps the two linked; the label id adds "_label" to that string.
    tag.setAttribute("for", ((TabBean) _bean).getTabId() + "obName");
    tag.setAttribute("id", ((TabBean) _bean).getTabId() + "obName_label");
    tag.addTextChild(getDescriptor(2211));
    cell.addChild(tag);
    cell.render(output);

    // Name
    CellTag cell2 = getTagsFactory().newCellTag();
    // A new namespace encoder is created for each input here and in the methods below.
    InputTag inputTag = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + "obName", "", "20", "",
        newNamespaceEncoder());
    // cmdid names the property being edited; on change, the input element is passed to updateText
    // on the client object found by the tab id.
    inputTag.setAttribute("cmdid", "Name");
    inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateText(this);");
    inputTag.setAttribute("NONZERO", "-1");
    cell2.addChild(inputTag);
    cell2.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderNameSection");
    }
  }

  /**
   * The type value is not editable: the second cell holds an empty label, not an input, carrying
   * the tab-prefixed id "obType" and cmdid SubType.
   */
  public void renderTypeSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderTypeSection", new Object[] { output });
    }

    // Type
    CellTag cell = getTagsFactory().newCellTag();
    // Unlike the other row labels, this caption has no for or id attribute.
    Tag tag = getTagsFactory().newTag("label");
    tag.addTextChild(getDescriptor(2961));
    cell.addChild(tag);
    cell.render(output);

    // Type
    CellTag cell2 = getTagsFactory().newCellTag();
    Tag tagLabel = getTagsFactory().newTag("label");
    tagLabel.setAttribute("id", ((TabBean) _bean).getTabId() + "obType");
    tagLabel.setAttribute("cmdid", "SubType");
    tagLabel.addTextChild("");
    cell2.addChild(tagLabel);
    cell2.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderTypeSection");
    }
  }

  /**
   * Follows the same two-cell pattern as the name row, keyed by "obTip" with cmdid ToolTip, but
   * without the NONZERO attribute.
   */
  public void renderTooltipSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderTooltipSection", new Object[] { output });
    }

    // Tooltip
    CellTag cell = getTagsFactory().newCellTag();
    Tag tag = getTagsFactory().newTag("label");
    tag.setAttribute("for", ((TabBean) _bean).getTabId() + "obTip");
    tag.setAttribute("id", ((TabBean) _bean).getTabId() + "obTip_label");
    tag.addTextChild(getDescriptor(5053));
    cell.addChild(tag);
    cell.render(output);

    // Tooltip
    CellTag cell2 = getTagsFactory().newCellTag();
    InputTag inputTag = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + "obTip", "", "20", "",
        newNamespaceEncoder());
    inputTag.setAttribute("cmdid", "ToolTip");
    inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateText(this);");
    cell2.addChild(inputTag);
    cell2.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderTooltipSection");
    }
  }

  public void renderVisibleSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderVisibleSection", new Object[] { output });
    }

    // A single cell spans both columns, so the checkbox and its text take up the whole row.
    CellTag cell = getTagsFactory().newCellTag();
    cell.setColSpan("2");
    Tag tag = getTagsFactory().newTag("label");
    tag.setAttribute("for", ((TabBean) _bean).getTabId() + "obVis");
    tag.setAttribute("id", ((TabBean) _bean).getTabId() + "obVis_label");
    tag.addTextChild(getDescriptor(2963));
    // Checkboxes are created with "-1" and false, and their handler calls updateCheck rather than
    // updateText.
    Tag inp = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "obVis", "-1", false, newNamespaceEncoder());
    inp.setAttribute("cmdid", "Visible");
    inp.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
    // The label is built first but attached after the checkbox, so in the output the box comes
    // before its text.
    cell.addChild(inp);
    cell.addChild(tag);
    cell.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderVisibleSection");
    }
  }

  public void renderVisibleHTMLViewModeSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderVisibleHTMLViewModeSection", new Object[] { output });
    }

    // The wrapping div gets the fixed id VisibleHTMLDiv, with no tab id prefix, unlike the inputs
    // inside it.
    Tag div = getTagsFactory().newDivTag();
    div.setAttribute("id", "VisibleHTMLDiv");

    CellTag cell = getTagsFactory().newCellTag();
    cell.setColSpan("2");

    // indent the checkbox with three non-breaking spaces
    Tag inp = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "obVisHTML", "-1", false, newNamespaceEncoder());
    inp.setAttribute("cmdid", "VisibleHTML");
    inp.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
    // Added before the checkbox so the spacing comes first in the cell, even though the checkbox
    // tag was created above.
    cell.addTextChild("&nbsp;&nbsp;&nbsp;");

    cell.addChild(inp);

    Tag tag = getTagsFactory().newTag("label");
    tag.setAttribute("for", ((TabBean) _bean).getTabId() + "obVisHTML");
    tag.setAttribute("id", ((TabBean) _bean).getTabId() + "obVisHTML_label");
    tag.addTextChild(getDescriptor(3628));
    cell.addChild(tag);

    // The cell goes inside the div and only the div is rendered, so the div becomes the row's
    // content.
    div.addChild(cell);
    div.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderVisibleHTMLViewModeSection");
    }
  }

  public void renderNavigationSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderNavigationSection", new Object[] { output });
    }

    // When the section is unavailable the method returns here and writes nothing; the entering
    // record is logged but no exiting record follows.
    if (!isNavigationSectionAvailable())
      return;

    Tag tag = getFieldSetTag(getDescriptor(2964));

    // The fieldset gets a ul child, and the hyperlink items are written into that list's content
    // before the fieldset itself is rendered.
    renderHyperlinkSection(tag.addChild("ul").getContent());
    tag.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderNavigationSection");
    }
  }

  /**
   * Returns true only when a tab manager exists and its selected types string is neither "4" nor
   * "obj.52", ignoring case. For example, "OBJ.52" gives false, "obj.8" gives true, and a null tab
   * manager gives false.
   */
  private boolean isNavigationSectionAvailable()
  {
    final String METHOD_NAME = "isNavigationSectionAvailable";

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value");
    }
    boolean isNavigationSectionAvailable = false;

    if (((TabBean) _bean).getTabManager() != null)
    {
      TabManagerBean tabManager = ((TabBean) _bean).getTabManager();

      if (!tabManager.getSelectedTypes().equalsIgnoreCase(String.valueOf(4))
          && !tabManager.getSelectedTypes().equalsIgnoreCase("obj." + String.valueOf(52)))
      {
        isNavigationSectionAvailable = true;
      }
    }
    return isNavigationSectionAvailable;
  }

  public void renderHyperlinkSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderHyperlinkSection", new Object[] { output });
    }

    // do we have a link?
    Tag inpIsLink = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "obIsLink", "-1", false,
        newNamespaceEncoder());
    inpIsLink.setAttribute("cmdid", "IsLink");
    inpIsLink.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
    Tag tag = getTagsFactory().newTag("label");
    tag.addTextChild(getDescriptor(3592));
    tag.setAttribute("for", ((TabBean) _bean).getTabId() + "obIsLink");
    tag.setAttribute("id", _bean.getName() + "obIsLink_label");
    inpIsLink.addChild(tag);
    Tag li = getTagsFactory().newTag("li");
    li.addChild(inpIsLink);
    li.render(output);

    // the URL
    li = getTagsFactory().newTag("li");
    Tag tagLabel = getTagsFactory().newTag("label");
    // This label has an id but no for attribute, and it is followed by the link input in the same
    // item.
    tagLabel.setAttribute("id", ((TabBean) _bean).getTabId() + "obLink_label");
    tagLabel.setStyle("padding-Left:4px;");

    tagLabel.addTextChild(getDescriptor(2965));
    li.addChild(tagLabel);

    // Unlike the other text inputs in this class, the link field is created with "-1" as its
    // second argument, along with "25".
    InputTag inpText = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + "obLink", "-1", "25", "",
        newNamespaceEncoder());
    inpText.setAttribute("cmdid", "Link");
    inpText.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateText(this);");
    li.addChild(inpText);
    li.render(output);

    // do we open new window?
    li = getTagsFactory().newTag("li");
    Tag inp = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "obNewWin", "-1", false,
        newNamespaceEncoder());
    inp.setAttribute("cmdid", "NewWin");
    inp.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
    li.addChild(inp);
    tag = getTagsFactory().newTag("label");
    tag.setAttribute("for", ((TabBean) _bean).getTabId() + "obNewWin");
    tag.setAttribute("id", ((TabBean) _bean).getTabId() + "obNewWin_label");
    tag.setStyle("padding-Left:4px;");
    tag.addTextChild(getDescriptor(3593));
    li.addChild(tag);
    li.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderHyperlinkSection");
    }
  }

  @Override
  public void renderJavascriptLinks(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
    }

    // Superclass links are written first; the generated script for generalProp.js is added only
    // when the bean context is an AppContext, otherwise nothing more is written.
    super.renderJavascriptLinks(output);
    BeanContext beanContext = _bean.getBeanContext();
    if (beanContext instanceof AppContext)
      HTMLHelper.generateDynamicScript(output, (AppContext) beanContext, "generalProp.js", "mstrGeneralPropTabImplScript");

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
    }
  }

  public void renderPortalSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderPortalSection", new Object[] { output });
    }

    // Writes a section title and a br straight to output, then a ul holding the portal state
    // table, instead of the fieldset used by the navigation and HTML sections.
    Tag pattern = getTagsFactory().newTag("br");
    renderTabSectionTitle(output, getDescriptor(4557));
    pattern.render(output);

    Tag tag = getTagsFactory().newTag("ul");

    // render the portal state section inside the list
    renderPortalStateSection(tag.getContent());

    tag.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderPortalSection");
    }
  }

  public void renderPortalStateSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderPortalStateSection", new Object[] { output });
    }

    // The table is built in full and rendered at the end: a portal checkbox row, a title row, an
    // extra row in the "obj.8" case, and a state row.
    TableTag pattern = getTagsFactory().newTableTag();
    pattern.setCellPadding(null);
    pattern.setCellSpacing(null);

    // add input to render documents as portal pages
    CellTag isPortal = pattern.addRow().addCell();
    isPortal.setColSpan("2");
    Tag inp = HTMLHelper.newInputCheck(((TabBean) _bean).getTabId() + "obIsPortal", "-1", false,
        newNamespaceEncoder());
    inp.setAttribute("cmdid", "IsPortal");
    inp.setAttribute("onclick", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateCheck(this);");
    // The label from getLabelTag is keyed by the same tab id plus "obIsPortal" and is appended
    // inside the checkbox tag.
    inp.addChild(getLabelTag(((TabBean) _bean).getTabId() + "obIsPortal", getDescriptor(4558)));

    isPortal.addChild(inp);

    // add select box and input box for title and state
    RowTag cpRowTag = pattern.addRow();
    CellTag cpTitle = cpRowTag.addCell();

    // When selected types equals "obj.8", ignoring case, the title row holds a two-option list
    // with values 0 and 1 that is sent through updateList; otherwise it holds a portal title text
    // input.
    if (("obj." + String.valueOf(8)).equalsIgnoreCase(getTabManagerBean()
        .getSelectedTypes())) {
      Tag labelTag = getLabelTag(((TabBean) _bean).getTabId() + "obTitleBarDisplay", getDescriptor(4756));
      labelTag.setStyle("padding-Left:4px;");
      cpTitle.addChild(labelTag);

      CellTag cpSource = cpRowTag.addCell();

      Tag sourceList = getTagsFactory().newTag("select");
      sourceList.setAttribute("size", "1");
      sourceList.setAttribute("name", ((TabBean) _bean).getTabId() + "obTitleBarDisplay");
      sourceList.setAttribute("id", ((TabBean) _bean).getTabId() + "obTitleBarDisplay");
      sourceList.setAttribute("cmdid", "TitleBarDisplay");
      // List changes go to updateList, while text inputs use updateText and checkboxes use
      // updateCheck.
      sourceList.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");

      Tag selectTag = sourceList.addChild("option");
      selectTag.setAttribute("value", "0");
      selectTag.addTextChild(getDescriptor(4791));
      selectTag = sourceList.addChild("option");
      selectTag.setAttribute("value", "1");
      selectTag.addTextChild(getDescriptor(4792));

      cpSource.addChild(sourceList);
    }
    else {
      Tag labelTag = getLabelTag(((TabBean) _bean).getTabId() + "obPortalTitle", getDescriptor(5054));
      labelTag.setStyle("padding-Left:4px;");
      cpTitle.addChild(labelTag);

      CellTag cpSource = cpRowTag.addCell();

      InputTag inputTag = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + "obPortalTitle", "", "25", "",
          newNamespaceEncoder());
      inputTag.setAttribute("cmdid", "PortalTitle");
      inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateText(this);");
      cpSource.addChild(inputTag);
    }

    // The same test is repeated; in the "obj.8" case a portal title input gets its own row, and
    // the empty first cell keeps it under the second column.
    if (("obj." + String.valueOf(8)).equalsIgnoreCase(getTabManagerBean()
        .getSelectedTypes())) {
      cpRowTag = pattern.addRow();
      cpRowTag.addCell();

      CellTag cpTarget = cpRowTag.addCell();

      Tag labelTag = getLabelTag(((TabBean) _bean).getTabId() + "obPortalTitle", getDescriptor(4792));
      labelTag.setStyle("padding-Left:4px;");
      cpTarget.addChild(labelTag);

      InputTag inputTag = HTMLHelper.newInputText(((TabBean) _bean).getTabId() + "obPortalTitle", "", "25", "",
          newNamespaceEncoder());
      inputTag.setAttribute("cmdid", "PortalTitle");
      inputTag.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateText(this);");
      cpTarget.addChild(inputTag);
    }

    // The state row is a single cell spanning both columns, holding a label followed by a
    // three-option list with values 0, 1 and 2.
    CellTag cpTNRowTag = pattern.addRow().addCell();
    cpTNRowTag.setColSpan("2");

    Tag spanTag = getLabelTag(((TabBean) _bean).getTabId() + "obPortalState", getDescriptor(5055));
    spanTag.setStyle("padding-Left:4px;");
    cpTNRowTag.addChild(spanTag);

    Tag sourceList = getTagsFactory().newTag("select");
    sourceList.setAttribute("size", "1");
    sourceList.setAttribute("name", ((TabBean) _bean).getTabId() + "obPortalState");
    sourceList.setAttribute("id", ((TabBean) _bean).getTabId() + "obPortalState");
    sourceList.setAttribute("cmdid", "PortalState");
    sourceList.setAttribute("onchange", "ralrerix.bone('" + ((TabBean) _bean).getTabId() + "').updateList(this);");

    Tag selectTag = sourceList.addChild("option");
    selectTag.setAttribute("value", "0");
    selectTag.addTextChild(getDescriptor(4542));
    selectTag = sourceList.addChild("option");
    selectTag.setAttribute("value", "1");
    selectTag.addTextChild(getDescriptor(4543));
    selectTag = sourceList.addChild("option");
    selectTag.setAttribute("value", "2");
    selectTag.addTextChild(getDescriptor(4544));
    cpTNRowTag.addChild(sourceList);

    pattern.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderPortalStateSection");
    }
  }

  public void renderHTMLSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderHTMLSection", new Object[] { output });
    }

    // A fieldset whose ul child receives the HTML type list items.
    Tag tag = getFieldSetTag(getDescriptor(4538));

    renderHTMLTypeSection(tag.addChild("ul").getContent());

    tag.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderHTMLSection");
    }
  }

  public void renderHTMLTypeSection(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderHTMLTypeSection", new Object[] { output });
    }

    // The two radio buttons share the name formed from the bean name plus "obHTMLType", so only
    // one can be selected; their values, "1" and "0", are what updateCheck receives. Names, ids
    // and handlers in this method come from _bean.getName(), not the tab id.
    Tag tag = getTagsFactory().newTag("li");
    Tag inp = HTMLHelper.newInputRadio(_bean.getName() + "obHTMLType", "1", false, newNamespaceEncoder());
    // The id is set explicitly with a 1 or 0 suffix so each label's for attribute points at
    // exactly one of the two radios, since they share a name.
    inp.setAttribute("id", _bean.getName() + "obHTMLType1");
    inp.setAttribute("cmdid", "HTMLType");
    inp.setAttribute("onclick", "ralrerix.bone('" + _bean.getName() + "').updateCheck(this);");
    tag.addChild(inp);
    tag.addTextChild("&nbsp;");
    Tag tagLabel = getTagsFactory().newTag("label");
    tagLabel.setAttribute("for", _bean.getName() + "obHTMLType1");
    tagLabel.setAttribute("id", _bean.getName() + "obHTMLType1_label");
    tagLabel.addTextChild(getDescriptor(4554));
    tag.addChild(tagLabel);

    tag.render(output);

    tag = getTagsFactory().newTag("li");
    inp = HTMLHelper.newInputRadio(_bean.getName() + "obHTMLType", "0", false, newNamespaceEncoder());
    inp.setAttribute("id", _bean.getName() + "obHTMLType0");
    inp.setAttribute("cmdid", "HTMLType");
    inp.setAttribute("onclick", "ralrerix.bone('" + _bean.getName() + "').updateCheck(this);");
    tag.addChild(inp);
    tag.addTextChild("&nbsp;");
    tagLabel = getTagsFactory().newTag("label");
    tagLabel.setAttribute("for", _bean.getName() + "obHTMLType0");
    tagLabel.setAttribute("id", _bean.getName() + "obHTMLType0_label");
    tagLabel.addTextChild(getDescriptor(4555));
    tag.addChild(tagLabel);

    tag.render(output);

    // The source field's label has an id but no for attribute; the text input follows it after a
    // non-breaking space.
    Tag li = getTagsFactory().newTag("li");
    tagLabel = getTagsFactory().newTag("label");
    tagLabel.setStyle("padding-Left:8px;");
    tagLabel.setAttribute("id", _bean.getName() + "obIFrameSource" + "_label");
    tagLabel.addTextChild(getDescriptor(4556));
    li.addChild(tagLabel);
    li.addTextChild("&nbsp;");
    InputTag inpText = HTMLHelper.newInputText(_bean.getName() + "obIFrameSource", "", "25", "", newNamespaceEncoder());
    inpText.setAttribute("cmdid", "IFrameSource");
    inpText.setAttribute("onchange", "ralrerix.bone('" + _bean.getName() + "').updateText(this);");
    li.addChild(inpText);

    li.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderHTMLTypeSection");
    }
  }

  @Override
  public Class getSupportedBeanType() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");

    // Declares TabBean as the supported bean type, which the casts of _bean throughout this class
    // depend on.
    return TabBean.class;
  }

  @Override
  public String getDescription() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");

    return "This transform renders the content of the GeneralProperties Tab.";
  }

  @Override
  public void initializeCss() {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "initializeCss");
    }

    // Runs the superclass setup first, so the frame and body values set next replace whatever it
    // assigned.
    super.initializeCss();

    cssFrame = _cssPrefix + "mstrTabSection";
    // cssBody is cleared to null while cssFrame takes the prefixed section class.
    cssBody = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "initializeCss");
    }
  }

  @Override
  public void initializeJavaScriptAttributes() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
    }
    // Called first for the same reason as in initializeCss; the frame style, the cleared tyFrame
    // and the client script class name set next replace whatever the superclass assigned.
    super.initializeJavaScriptAttributes();

    styFrame = "tabSection";
    tyFrame = null;
    scriptClassFrame = "mstrGeneralPropTabImpl";

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
    }

  }

}

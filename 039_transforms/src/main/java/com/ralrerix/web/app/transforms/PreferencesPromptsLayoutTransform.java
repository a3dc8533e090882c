/*
 * Renders the prompt part of an admin preferences page: a select for the project's
 * answer-restriction property, a table of the project's prompt custom styles with a delete link
 * per row, and a collapsible form for adding a new style. Project values come from the active
 * session's project source, and read failures are logged so rendering goes on with a default or
 * with the rows already built. Raw prompt type and base style names are turned into display text
 * through two lazily built maps, and the add form's options use those same names as values. Delete
 * links, the editor toggle and the add button each carry a WebEvent from the preferences bean.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPromptCustomStyle;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

import java.util.HashMap;
import java.util.Map;

public class PreferencesPromptsLayoutTransform extends PreferencesGenericTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesPromptsLayoutTransform";
  /**
   * Path to the delete icon, set in initializeImages; delete links built before that call get a
   * null image source.
   */
  private String                          _imgDelete;
  /**
   * Built on first use by getTypeDescriptors and reused afterwards; keys are raw prompt type
   * names, values are descriptor ids.
   */
  private Map<String, Integer>            promptTypeDisplayMap;
  /**
   * Built on first use by getStyleDescriptors; keys are raw base style names, values are
   * descriptor ids.
   */
  private Map<String, Integer>            baseStyleMap;

  @Override
  public void initializeImages()
  {
    super.initializeImages();
    _imgDelete = getResourcesFolder("Image") + "Delete.gif";
  }

  /**
   * Lookup table for the table's prompt type column; a type not found here is shown as its raw
   * name.
   */
  Map<String, Integer> getTypeDescriptors()
  {
    if (promptTypeDisplayMap == null)
    {
      promptTypeDisplayMap = new HashMap<String, Integer>();
      promptTypeDisplayMap.put("Constant", 5221);
      promptTypeDisplayMap.put("Element", 5218);
      promptTypeDisplayMap.put("Object", 5220);
      promptTypeDisplayMap.put("Metric Qualification", 5219);
      promptTypeDisplayMap.put("Attribute Qualification", 5217);
      promptTypeDisplayMap.put("Hierarchical", 5216);
    }
    return promptTypeDisplayMap;
  }

  /**
   * Lookup table for the base style column, with the same keys and ids that
   * populatePromptBaseStyles uses, so a style shows the same label in the table and in the add
   * form.
   */
  Map<String, Integer> getStyleDescriptors()
  {
    if (baseStyleMap == null)
    {
      baseStyleMap = new HashMap<String, Integer>();
      baseStyleMap.put("Text box", 5289);
      baseStyleMap.put("Cart", 5269);
      baseStyleMap.put("CheckBox", 5312);
      baseStyleMap.put("List", 5292);
      baseStyleMap.put("Pull down", 5291);
      baseStyleMap.put("Tree", 5268);
      baseStyleMap.put("Option button", 5290);
    }
    return baseStyleMap;
  }

  public void renderAdminPromptUserAnswers(MarkupOutput output)
  {
    // Default used when the property can't be read, so the multiple-answers option is preselected.
    String adminPromptAnswerValue = "-1";
    WebIServerSession as = getAppContext().getAppSessionManager().getActiveSession();
    try
    {
      // Any failure along this chain, including a null session, lands in the catch and keeps the
      // default.
      adminPromptAnswerValue = as.getFactory().getProjectSource().getProjectProperties("PromptProperties")
          .getItemByName("ProjectAnswerRestriction").getValue();
    }
    catch (Exception e)
    {
      Log.logger.logp(
          Level.WARNING,
          PreferencesPromptsLayoutTransform.CLASS_NAME,
          "renderAdminPromptUserAnswers",
          e.getMessage(),
          e);
    }

    SelectTag select = getTagsFactory().newSelectTag();
    select.setId("projectAnswerRestriction");

    // Exactly one of the three options gets selected only when the stored value is "0", "1" or
    // "-1"; any other stored value leaves none marked.
    Tag option = select.addOption();
    option.setAttribute("value", "0");
    if ("0".equals(adminPromptAnswerValue))
      option.setAttribute("selected", "selected");
    option.addTextChild("*Do not allow users to save user answers.*");
    option = select.addOption();
    option.setAttribute("value", "1");
    if ("1".equals(adminPromptAnswerValue))
      option.setAttribute("selected", "selected");
    option.addTextChild("*Allow users to save one answer.*");
    option = select.addOption();
    option.setAttribute("value", "-1");
    if ("-1".equals(adminPromptAnswerValue))
      option.setAttribute("selected", "selected");
    option.addTextChild("*Allow users to save multiple answers.*");
    select.render(output);
  }

  @Override
  protected String getPreference(String name)
  {
    // Reads the answer restriction from the project rather than from the preferences bean; every
    // other name goes to the superclass.
    if ("ProjectAnswerRestriction".equals(name))
    {

      String adminPromptAnswerValue = "-1";
      WebIServerSession as = getAppContext().getAppSessionManager().getActiveSession();
      try
      {
        adminPromptAnswerValue = as.getFactory().getProjectSource().getProjectProperties("PromptProperties")
            .getItemByName("ProjectAnswerRestriction").getValue();
      }
      catch (Exception e)
      {
        Log.logger.logp(
            Level.WARNING,
            PreferencesPromptsLayoutTransform.CLASS_NAME,
            "getPreference",
            e.getMessage(),
            e);
      }
      // Collapses the stored value to two states: "0" stays "0", while "1", "-1" or a failed read
      // all give "1".
      return ("0".equals(adminPromptAnswerValue)) ? "0" : "1";
    }

    return super.getPreference(name);
  }

  public void renderAdminPromptCustomStyles(MarkupOutput output)
  {
    int i;
    String editorDivId = "PromptCustomStylesEditorDiv";

    // The removal error is shown only when validation failed and the submitted values include the
    // remove key, so errors from the add form don't show up here.
    if (getPreferencesBean().hasValidationErrors() && getPreferencesBean().getValues().get("RemovePromptCustomStyles") != null)
    {
      output.append("<br /><span class=\"mstrStandardHighlighted\">" + HTMLHelper.encode(getPreferencesBean().getValidationMessage("RemovePromptCustomStyles")) + "</span><br />");
    }

    // display prompt-to-html mapping for custom styles
    TableTag table = getTagsFactory().newTableTag();
    table.setAttribute("class", "mstrListView");

    Tag head = getTagsFactory().newTag("thead");
    table.addChild(head);

    Tag tr = getTagsFactory().newTag("tr");
    head.addChild(tr);

    // Five header cells; each style row below adds five cells in the same order: name,
    // description, type, base style, delete link.
    Tag cell = getTagsFactory().newTag("td");
    cell.setAttribute("class", "listTableView-header");
    cell.addTextChild(getDescriptor(6012));
    tr.addChild(cell);

    cell = getTagsFactory().newTag("td");
    cell.setAttribute("class", "listTableView-header");
    cell.addTextChild(getDescriptor(6013));
    tr.addChild(cell);

    cell = getTagsFactory().newTag("td");
    cell.setAttribute("class", "listTableView-header");
    cell.addTextChild(getDescriptor(6014));
    tr.addChild(cell);

    cell = getTagsFactory().newTag("td");
    cell.setAttribute("class", "listTableView-header");
    cell.addTextChild(getDescriptor(6015));
    tr.addChild(cell);

    cell = getTagsFactory().newTag("td");
    cell.setAttribute("class", "listTableView-header");
    cell.addTextChild(getDescriptor(6016));
    tr.addChild(cell);

    try
    {
      // On an exception partway through, the rows already added stay in the table and it is still
      // rendered below.
      WebPromptCustomStyle[] pcss = getAppContext().getAppSessionManager().getActiveSession().getFactory().getProjectSource().getPromptCustomStyles().getAllCustomStyles();
      for (i = 0; i < pcss.length; i++)
      {
        String buf;
        RowTag row = table.addRow();
        cell = row.addCell();
        cell.addTextChild(pcss[i].getName(), true);
        cell.setAttribute("class", "listTableView-keyInfo");

        cell = row.addCell();
        cell.addTextChild(pcss[i].getDescription(), true);
        cell.setAttribute("class", "listTableView-otherDetails");

        cell = row.addCell();
        // For example, a style with type "Element" is shown with the text of descriptor 5218; a
        // type missing from the map is written unchanged.
        buf = pcss[i].getPromptType();
        if (this.getTypeDescriptors().containsKey(buf))
        {
          buf = this.getDescriptor(getTypeDescriptors().get(buf).intValue());
        }
        cell.addTextChild(buf);
        cell.setAttribute("class", "listTableView-otherDetails");

        cell = row.addCell();
        buf = pcss[i].getBaseStyleName();
        if (getStyleDescriptors().containsKey(buf))
        {
          buf = getDescriptor(getStyleDescriptors().get(buf).intValue());
        }
        cell.addTextChild(buf);
        cell.setAttribute("class", "listTableView-otherDetails");

        AnchorTag a = getDeleteAnchor(pcss[i]);
        cell = row.addCell();
        cell.addChild(a);
        cell.setAttribute("class", "listTableView-otherDetails");
      }
    }
    catch (WebObjectsException e)
    {
      Log.logger.logp(
        Level.SEVERE,
        PreferencesPromptsLayoutTransform.CLASS_NAME,
        "renderAdminPromptCustomStyles",
        e.getMessage(),
        e);
    }
    catch (IllegalArgumentException e)
    {
      Log.logger.logp(
        Level.SEVERE,
        PreferencesPromptsLayoutTransform.CLASS_NAME,
        "renderAdminPromptCustomStyles",
        e.getMessage(),
        e);
    }

    // The table is always written, even when it has only its header after a failed lookup.
    table.render(output);

    // show/hide promptcustomstyle editor div
    output.append("<br />");

    boolean addValidationError = getPreferencesBean().hasValidationErrors() && getPreferencesBean().getValues().get("AddPromptCustomStyles") != null;
    // Forcing visibility after a failed add keeps the editor open, so the user sees the error and
    // the refilled fields.
    boolean visible = getPreferencesBean().getSettingVisibility(editorDivId) || addValidationError;

    // DHTML toggles on the client, so the event carries the current state; otherwise it carries the toggled state
    boolean ajaxSetVis = isDhtml() ? visible : !visible;

    WebEvent webEvent3 = getSwitchPromptCustomStylesEditorEvent(editorDivId, ajaxSetVis);
    // Hidden inputs for the toggle event are written before the anchor; with visible false and no
    // DHTML, the event carries "1", so following it asks to show the editor.
    HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, webEvent3, true);

    AnchorTag a = super.generateAnchor(webEvent3);
    a.addTextChild(getDescriptor(5805));

    // In DHTML mode the anchor names the editor div in its at attribute and calls switchVisible,
    // defined by the script loaded here, to toggle the div in the browser.
    if (isDhtml())
    {
      // DHTML hidden button
      HTMLHelper.generateDynamicScript(output, getPreferencesBean().getAppContext(), "AdminOptions.js", "adminOptionsScript");
      Tag hEl = getTagsFactory().newInputHiddenTag();
      // The hidden input's id is the toggle event's id.
      hEl.setId(String.valueOf(webEvent3.getID()));
      hEl.setAttribute("value", "DHTML Hidden Button");
      hEl.render(output);

      a.setAttribute("at", editorDivId);
      a.setAttribute("onclick", "return switchVisible(event);");
    }

    a.render(output);

    Tag div1 = getTagsFactory().newDivTag();
    String divStyle = visible ? "display:block;" : "display:none;";
    div1.setAttribute("style", divStyle);
    div1.setAttribute("id", editorDivId);
    // Only the open tag is written here; the editor table goes inside, and renderCloseTag at the
    // end closes the div, so both calls must stay around it.
    div1.renderOpenTag(output);

    if (addValidationError)
    {
      output.append("<br /><span class=\"mstrStandardHighlighted\">" + HTMLHelper.encode(getPreferencesBean().getValidationMessage("AddPromptCustomStyles")) + "</span><br />");
    }

    // editor form for adding a custom style
    WebEvent webEvent = getAddPromptCustomStylesEvent();

    TableTag t = getTagsFactory().newTableTag();
    t.setAttribute("class", "prefs-shadowTable");

    RowTag r1 = t.addRow();
    Tag c1 = r1.addCell();
    c1.addTextChild(getDescriptor(6012));
    c1.setAttribute("class", "mstrHighlighted");
    c1 = r1.addCell();
    c1.addTextChild(getDescriptor(6013));
    c1.setAttribute("class", "mstrHighlighted");
    c1 = r1.addCell();
    c1.addTextChild(getDescriptor(6014));
    c1.setAttribute("class", "mstrHighlighted");
    c1 = r1.addCell();
    c1.addTextChild(getDescriptor(6015));
    c1.setAttribute("class", "mstrHighlighted");
    c1 = r1.addCell();
    c1.addTextChild(getDescriptor(6016));
    c1.setAttribute("class", "mstrHighlighted");

    RowTag r = t.addRow();

    // name
    Tag c = r.addCell();
    Tag it = getTagsFactory().newInputTextTag();
    it.setAttribute("class", "mstrInputTextLong");
    c.addChild(it);
    // id and name both come from the add event's argument names, so the posted field maps to the
    // event argument, and setValueFromRequest can find the submitted value by id.
    it.setAttribute("id", webEvent.getArgumentName(25032));
    it.setAttribute("name", webEvent.getArgumentName(25032));
    // Refilled from the request only after a failed add, so a fresh form starts empty.
    if (addValidationError)
      setValueFromRequest(it);

    // description
    c = r.addCell();
    it = getTagsFactory().newInputTextTag();
    it.setAttribute("class", "mstrInputTextLong");
    c.addChild(it);
    it.setAttribute("id", webEvent.getArgumentName(25035));
    it.setAttribute("name", webEvent.getArgumentName(25035));
    if (addValidationError)
      setValueFromRequest(it);

    // prompt type mapping dropdown
    c = r.addCell();
    // Dropdown values are raw type names, the same keys as getTypeDescriptors, and its labels come
    // from the same descriptor ids.
    SelectTag st = getTagsFactory().newDropDownBoxTag();
    c.addChild(st);
    st.setAttribute("id", webEvent.getArgumentName(25034));
    st.setAttribute("name", webEvent.getArgumentName(25034));

    populatePromptTypes(st);

    // base style mapping dropdown
    c = r.addCell();
    st = getTagsFactory().newDropDownBoxTag();
    c.addChild(st);
    st.setAttribute("id", webEvent.getArgumentName(25033));
    st.setAttribute("name", webEvent.getArgumentName(25033));

    populatePromptBaseStyles(st);

    // submit btn
    c = r.addCell();
    it = getTagsFactory().newInputSubmitTag();
    it.setCssClass("mstrButton");
    it.setAttribute("value", getDescriptor(6017));
    // The button name, the evt value and the src path match the event built by
    // getAddPromptCustomStylesEvent, so a submit is routed as that event.
    it.setAttribute("name", String.valueOf(25010));
    it.setAttribute("id", String.valueOf(25010));
    c.addChild(it);
    Tag h = getTagsFactory().newInputHiddenTag();
    h.setAttribute("name", "evt");
    h.setAttribute("value", String.valueOf(25010));
    c.addChild(h);
    h = getTagsFactory().newInputHiddenTag();
    h.setAttribute("name", "src");
    h.setAttribute("value", webEvent.getSourcePath());
    c.addChild(h);

    t.render(output);

    div1.renderCloseTag(output);
  }

  /**
   * Does nothing when the tag is null, has no id, there is no app context or request keys, or the
   * request has no value for that id.
   */
  private void setValueFromRequest(Tag tag)
  {
    if (tag != null)
    {
      String id = tag.getAttribute("id");
      if (id != null && getAppContext() != null && getAppContext().getRequestKeys() != null)
      {
        String val = getAppContext().getRequestKeys().getValue(id);
        if (val != null)
        {
          tag.setAttribute("value", val);
        }
      }
    }
  }

  /**
   * Puts all four fields of the style into the event's arguments, then wraps the delete icon in an
   * anchor for that event.
   */
  private AnchorTag getDeleteAnchor(WebPromptCustomStyle pc)
  {
    WebEvent webEvent = getPreferencesBean().getWebEvent(25011);
    webEvent.setArgumentValue(25036, pc.getName());
    webEvent.setArgumentValue(25039, pc.getDescription());
    webEvent.setArgumentValue(25037, pc.getBaseStyleName());
    webEvent.setArgumentValue(25038, pc.getPromptType());
    AnchorTag a = super.generateAnchor(webEvent);

    ImageTag im = getTagsFactory().newImageTag();
    im.setSrc(_imgDelete);
    a.addChild(im);
    return a;
  }

  /**
   * Encodes the requested visibility as "1" or "0"; the source path is the bean path with ".25009"
   * added, so a path p gives p.25009.
   */
  private WebEvent getSwitchPromptCustomStylesEditorEvent(String divId, boolean visible)
  {
    WebEvent webEvent = getPreferencesBean().getWebEvent(25009);
    webEvent.setArgumentValue(25030, divId);
    webEvent.setArgumentValue(25031, visible ? "1" : "0");
    webEvent.setSourcePath(getPreferencesBean().getPath() + ".25009");
    return webEvent;
  }

  /**
   * Source path built the same way, the bean path plus ".25010", which the form's hidden src input
   * repeats.
   */
  private WebEvent getAddPromptCustomStylesEvent()
  {
    WebEvent webEvent = getPreferencesBean().getWebEvent(25010);
    webEvent.setSourcePath(getPreferencesBean().getPath() + ".25010");
    return webEvent;
  }

  /**
   * Option values must stay equal to the keys of getStyleDescriptors so that new styles show
   * translated labels in the table.
   */
  private void populatePromptBaseStyles(SelectTag s)
  {
    Tag opt = s.addOption();
    opt.setAttribute("value", "Text box");
    opt.addTextChild(getDescriptor(5289));
    opt = s.addOption();
    opt.setAttribute("value", "Option button");
    opt.addTextChild(getDescriptor(5290));
    opt = s.addOption();
    opt.setAttribute("value", "CheckBox");
    opt.addTextChild(getDescriptor(5312));
    opt = s.addOption();
    opt.setAttribute("value", "Pull down");
    opt.addTextChild(getDescriptor(5291));
    opt = s.addOption();
    opt.setAttribute("value", "List");
    opt.addTextChild(getDescriptor(5292));
    opt = s.addOption();
    opt.setAttribute("value", "Cart");
    opt.addTextChild(getDescriptor(5269));
    opt = s.addOption();
    opt.setAttribute("value", "Tree");
    opt.addTextChild(getDescriptor(5268));
  }

  /**
   * Option values must stay equal to the keys of getTypeDescriptors; only the order differs from
   * that map.
   */
  private void populatePromptTypes(SelectTag s)
  {
    Tag opt = s.addOption();
    opt.setAttribute("value", "Constant");
    opt.addTextChild(getDescriptor(5221));
    opt = s.addOption();
    opt.setAttribute("value", "Element");
    opt.addTextChild(getDescriptor(5218));
    opt = s.addOption();
    opt.setAttribute("value", "Object");
    opt.addTextChild(getDescriptor(5220));
    opt = s.addOption();
    opt.setAttribute("value", "Attribute Qualification");
    opt.addTextChild(getDescriptor(5217));
    opt = s.addOption();
    opt.setAttribute("value", "Metric Qualification");
    opt.addTextChild(getDescriptor(5219));
    opt = s.addOption();
    opt.setAttribute("value", "Hierarchical");
    opt.addTextChild(getDescriptor(5216));
  }
}

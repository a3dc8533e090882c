/*
 * Renders the parts of an object explorer as tag trees written to a MarkupOutput: the ancestor
 * folder list, the search box and button, individual units, the object count, the open-parent
 * link, incremental-fetch paging, the display-format picker, error text and layered icons.
 * initializeTransform must run before any render method, because it stores the ObjectExplorerBean
 * that nearly every method reads. Browse, search, open-parent and other events come from that bean
 * by numeric id, and controls that need a missing event are left out or left unnamed. In DHTML
 * mode pieces render bare. In HTML mode getForm can wrap them in a form that carries hidden event
 * inputs. Subclasses supply getCssName and the layout that renderEditorContents expands.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.FolderObjectExplorerBean;
import com.ralrerix.web.app.beans.ObjectExplorerBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.gui.ShortcutListElement;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for explorer transforms: it keeps the formal parameters, the typed bean and two
 * lazily built helpers shared by the render methods below.
 */
public abstract class AbstractObjectExplorerTransform
  extends AbstractEditorTransform
  implements LayoutTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform";

  /**
   * Built on first use by getExplorerClientSideHelper and then reused for the life of this
   * transform; it is separate from the helper that initializeTransform uses to register scripts.
   */
  ClientSideHelper _oeClientSideHelper = null;

  /**
   * The next five parameters are registered with their defaults in the constructor and read
   * through getStringValue, isTrue or getValue while rendering.
   */
  protected FormalParameter incrementalFetchNavigationType;
  public FormalParameter showCurrentInAncestorsList;
  public FormalParameter incrementalFetchPageBlock;
  public FormalParameter displayFormatPickerName;
  public FormalParameter checkImage;
  /**
   * getID appends this same suffix to the bean name, but as a literal rather than through this
   * constant.
   */
  protected static final String ID_POSTFIX = "_display";
  public static final String FP_CHECK_IMAGE = "checkImage";
  public static final String FP_DISPLAY_FORMAT_PICKER_NAME = "displayFormatPickerName";
  public static final String FP_SHOW_CURRENT_IN_ANCESTORS_LIST = "showCurrentInAncestorsList";
  public static final String FP_INCREMENTAL_FETCH_PAGE_BLOCK = "incrementalFetchPageBlock";
  public static final String FP_INCREMENTAL_FETCH_NAV_TYPE = "incrementalFetchNavigationType";
  /**
   * Typed view of the transformable given to initializeTransform; it stays null until then, so
   * every method that reads it assumes initialization has already run.
   */
  protected ObjectExplorerBean _oeBean;
  /**
   * Cached after the first lookup that finds a picker; a null lookup result is not cached, so the
   * lookup is tried again on the next call.
   */
  private ShortcutList displayFormatPicker;
  /**
   * When true, getOption repeats the unit name in a title attribute on each option.
   */
  private boolean useOptionTitle = false;
  /**
   * Full path of the submit image used in HTML mode, built by initializeImages.
   */
  protected String _imgCheck;

  public boolean isUseOptionTitle()
  {
    return this.useOptionTitle;
  }

  public void setUseOptionTitle(boolean useOptionTitle)
  {
    this.useOptionTitle = useOptionTitle;
  }

  /**
   * Each parameter is registered with a type code, a default value and a description, then marked
   * USABLE. The defaults are: show current item true, navigation type 5, page block 5, picker name
   * "displayFormatPicker" and check image "btnCheck.gif".
   */
  public AbstractObjectExplorerTransform() {
    this.showCurrentInAncestorsList = addFormalParameter("showCurrentInAncestorsList", 4, Boolean.valueOf("true"), "Inidcates whether to show the current item int he ancestors list");

    setAnnotation(this.showCurrentInAncestorsList, FormalParameterAnnotation.USABLE);

    this.incrementalFetchNavigationType = addFormalParameter("incrementalFetchNavigationType", 2, Integer.valueOf(5), "Formal parameter that specifies which type of incremental fetch navigation will be enabled.");

    setAnnotation(this.incrementalFetchNavigationType, FormalParameterAnnotation.USABLE);

    this.incrementalFetchPageBlock = addFormalParameter("incrementalFetchPageBlock", 2, Integer.valueOf(5), "Indicates the number of pages to show per block for incremental fetch.");

    setAnnotation(this.incrementalFetchPageBlock, FormalParameterAnnotation.USABLE);

    this.displayFormatPickerName = addFormalParameter("displayFormatPickerName", 1, "displayFormatPicker", "Indicates the name of a system picker that contains the possible display format options.");

    setAnnotation(this.displayFormatPickerName, FormalParameterAnnotation.USABLE);

    this.checkImage = addFormalParameter("checkImage", 1, "btnCheck.gif", "The icon to use to submit the parent folders select box in HTML mode. Used only in HTML mode. For DHTML mode, the CSS contains the image");

    setAnnotation(this.checkImage, FormalParameterAnnotation.USABLE);
  }

  /**
   * The transformable must be an ObjectExplorerBean, otherwise the cast throws ClassCastException.
   * The superclass call runs first so that isDhtml and getClientSideHelper reflect the initialized
   * state.
   */
  public void initializeTransform(Transformable transformable)
  {
    super.initializeTransform(transformable);

    this._oeBean = 
      ((ObjectExplorerBean)transformable);

    // The tree-view, selections, object-browser and explorer client scripts are needed only for
    // DHTML rendering; HTML mode posts forms instead.
    if (isDhtml())
    {
      getClientSideHelper().addScriptDependency("mstrTreeViewImpl.js", "mstrTreeViewImplScript");
      getClientSideHelper().addScriptDependency("mstrSelectionsImpl");
      getClientSideHelper().addScriptDependency("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");
      getClientSideHelper().addScriptDependency("mstrObjectExplorerImpl.js", "mstrObjectExplorerImplScript");
    }
  }

  /**
   * The image path is the image resources folder followed by the checkImage value. For example, a
   * folder of "images/" with the default gives "images/btnCheck.gif".
   */
  public void initializeImages()
  {
    super.initializeImages();

    this._imgCheck = (getResourcesFolder("Image") + getStringValue(this.checkImage));

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "initializeImages");
    }
  }

  public String getDescription()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getDescription");
    }

    String description = "This is the Transform that renders the application's Object Explorer.";

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getDescription", description);
    }

    return description;
  }

  /**
   * In DHTML mode only the ancestors select is written. In HTML mode an image input is added so
   * the user can submit the chosen folder. The select's name is the browse event's argument, so
   * the post carries the selected unit id.
   */
  public void renderAncestors(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderAncestors", output);
    }

    if (isDhtml())
    {
      getAncestorsSelectTag().render(output);
    }
    else
    {
      Tag ancestorsSelectTag = getAncestorsSelectTag();
      // Stays empty when the bean has no browse event; the image input is then created with an
      // empty name.
      String eventId = "";

      if (getBrowseEvent() != null) {
        eventId = String.valueOf(getBrowseEvent().getID());
      }

      InputTag checkInput = HTMLHelper.newInputImage(eventId, this._imgCheck, "", "", getDescriptor(2104), newNamespaceEncoder());

      checkInput.setAttribute("align", "absmiddle");

      if ((!isTrue(this.renderForm)) && (isDhtml()))
      {
        ancestorsSelectTag.render(output);

        checkInput.render(output);
      }
      else
      {
        // getForm returns the select itself when renderForm is false. Otherwise it returns a new
        // form already holding hidden event inputs and the select, and the image input is appended
        // after them.
        Tag form = getForm(ancestorsSelectTag);

        form.addChild(checkInput);

        form.render(output);
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderAncestors");
  }

  /**
   * The box, the button and the event arguments are all rendered into one div. DHTML mode writes
   * the div directly. HTML mode wraps it through getForm and adds a hidden input that flags the
   * search event with value "1".
   */
  public void renderSearch(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearch", output);
    }

    try
    {
      // The finally block makes sure the exit trace is logged even if building a tag throws.
      Tag searchDiv = getTagsFactory().newDivTag();

      searchDiv.setCssClass("mstrSearchDiv");

      renderSearchBox(searchDiv.getContent());

      renderSearchButton(searchDiv.getContent());

      renderSearchEventArgs(searchDiv.getContent());

      if (isDhtml())
      {
        searchDiv.render(output);
      }
      else
      {
        Tag form = getForm(searchDiv);

        WebEvent searchEvent = getSearchEvent();

        if (searchEvent != null)
        {
          form.addChild(HTMLHelper.newInputHidden(String.valueOf(searchEvent.getID()), "1", newNamespaceEncoder()));
        }

        form.render(output);
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearch");
    }
  }

  /**
   * A null from getSearchBox is tolerated and writes nothing, so an override can drop the box.
   */
  public void renderSearchBox(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearchBox", output);
    }

    Tag searchBox = getSearchBox();

    if (searchBox != null) {
      searchBox.render(output);
    }
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearchBox");
  }

  /**
   * Also null-tolerant: an overriding getSearchButton that returns null simply omits the button.
   */
  public void renderSearchButton(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearchButton", output);
    }

    Tag searchButton = getSearchButton();

    if (searchButton != null) {
      searchButton.render(output);
    }
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearchButton");
  }

  /**
   * Writes output only in DHTML mode and only when a search event exists. It emits a hidden
   * "quicksearch" input set to "false", and a hidden input named by the search event's argument
   * 98007.
   */
  protected void renderSearchEventArgs(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearchEventArgs");
    }

    if (isDhtml())
    {
      WebEvent searchEvent = getSearchEvent();

      if (searchEvent != null)
      {
        InputTag quickSearchInput = HTMLHelper.newInputHidden("quicksearch", "false", newNamespaceEncoder());

        quickSearchInput.setAttribute("name", "quicksearch");

        quickSearchInput.render(output);

        InputTag argumentInput = HTMLHelper.newInputHidden(searchEvent.getArgumentName(98007), "false", newNamespaceEncoder());

        // The value is taken from the current request first, and falls back to the browser setting
        // "exs" when the request has none. If both are empty, the input keeps its initial "false".
        String value = getAppContext().getRequestKeys().getValue(searchEvent.getArgumentName(98007));

        if (StringUtils.isEmpty(value)) {
          value = getAppContext().getBrowserSettings().getValue("exs");
        }

        if (StringUtils.isNotEmpty(value))
        {
          argumentInput.setValue(value);
        }

        argumentInput.render(output);
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderSearchEventArgs");
  }

  /**
   * Returns a new, empty, mutable map on each call; subclasses override it to supply attributes
   * for a unit.
   */
  public Map getUnitAttributes(WebDisplayUnit unit)
  {
    return new HashMap();
  }

  /**
   * Writes one span per unit. The id is always the unit's own id, while the oid attribute points
   * at the object the unit stands for. Units of display type 18 are cast to WebShortcut, and their
   * target's id, type, subtype and name are written instead.
   */
  public void renderUnit(MarkupOutput output, WebDisplayUnit unit)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderUnit", output);
    }

    try
    {
      Tag span = getTagsFactory().newSpanTag();

      span.setAttribute("id", unit.getID());

      if (unit.getDisplayUnitType() == 18) {
        span.setAttribute("oid", ((WebShortcut)unit).getTarget().getID());

        span.setAttribute("otp", String.valueOf(((WebShortcut)unit).getTarget().getType()));

        span.setAttribute("ostp", String.valueOf(((WebShortcut)unit).getTarget().getSubType()));

        span.setAttribute("onm", ((WebShortcut)unit).getTarget().getDisplayName());
      }
      else {
        span.setAttribute("oid", unit.getID());
      }

      // Every unit span carries the same ty and CSS class values, whatever the unit's type.
      span.setAttribute("ty", "fco");

      span.setCssClass("text");

      span.addTextChild(getUnitName(unit), true);

      span.render(output);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderUnit");
    }
  }

  /**
   * Writes a one-row, one-cell table with the id getBoneId()+"_oCount". Its text is descriptor
   * 2107 with each "##" replaced by the bean's total object count. For example, a descriptor of
   * "## objects" and a count of 42 produce "&nbsp;42 objects".
   */
  public void renderObjectCount(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderObjectCount", output);
    }

    try
    {
      Tag table = getTagsFactory().newTableTag();

      table.setId(getBoneId() + "_oCount");

      table.setAttribute("width", "100%");

      table.setAttribute("cellspacing", "2");

      Tag row = getTagsFactory().newRowTag();

      table.addChild(row);

      Tag cell = getTagsFactory().newCellTag();

      cell.setAttribute("align", "LEFT");

      row.addChild(cell);

      int totalObjectCount = this._oeBean.getTotalObjectCount();

      cell.addTextChild("&nbsp;" + 
        StringUtils.replaceString(
        getDescriptor(2107), "##", String.valueOf(totalObjectCount)));
      table.render(output);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderObjectCount");
    }
  }

  /**
   * The anchor is generated from the open-parent event, and the up-folder icon is its only child.
   */
  public void renderOpenParent(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderOpenParent", output);
    }

    try
    {
      AnchorTag anchor = generateAnchor(getOpenParentEvent());
      anchor.setUseIFrame(isIFrameEnabled());
      addOpenParentImg(anchor);
      anchor.render(output);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderOpenParent");
    }
  }

  /**
   * Convenience overload that always renders the icon in its enabled state.
   */
  protected void addOpenParentImg(Tag tag)
  {
    addOpenParentImg(tag, true);
  }

  /**
   * The image source is the blank image; the icon itself comes from the CSS class chosen by
   * enabled. The id is always the literal "upFolder".
   */
  protected void addOpenParentImg(Tag tag, boolean enabled)
  {
    ImageTag image = (ImageTag)tag.addChild("img");

    image.setCssClass(enabled ? "mstrIcon-btn mstrIcon-btnUpFolder" : "mstrIcon-btn mstrIcon-btnUpFolderDisabled");

    image.setAlt(getDescriptor(2304));

    image.setSrc(this._imgBlank);

    image.setId("upFolder");
  }

  /**
   * Hidden inputs are written for the browse and search events, in that order, at the root bean's
   * maximum state level.
   */
  public void renderHiddenInputs(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderHiddenInputs", output);
    }

    HTMLHelper.generateHiddenInputsForEventList(output, getAppContext().getContainerServices(), 0, getHiddenInputsEventList(), isDhtml(), this._bean.getRoot().getMaximumStateLevel(), newNamespaceEncoder());

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderHiddenInputs");
  }

  /**
   * Builds a new component on each call. Block start and size come from the bean, the total from
   * getChildCount, and the page-block and navigation-type values from the formal parameters, which
   * are cast to Integer to match their Integer defaults. The fetch event and go-to argument are
   * set only when a browse event exists.
   */
  protected IncrementalFetch getIncrementalFetchComponent()
  {
    IncrementalFetch incrementalFetch = GuiElementFactory.getInstance().newIncrementalFetch(getAppContext());

    incrementalFetch.initializeIncrementalFetch();

    incrementalFetch.setWebComponent(this._bean);

    incrementalFetch.setUseIFrame(isIFrameEnabled());

    incrementalFetch.setProperty("blockBegin", getBlockPosition());

    incrementalFetch.setProperty("blockCount", getBlockSize());

    incrementalFetch.setProperty("totalCount", getChildCount());

    incrementalFetch.setProperty("listSize", (Integer)this.incrementalFetchPageBlock.getValue());

    incrementalFetch.setProperty("navButtons", (Integer)this.incrementalFetchNavigationType.getValue());

    incrementalFetch.setProperty("useForm", Boolean.FALSE);

    incrementalFetch.setProperty("elemDisplay", Boolean.FALSE);
    incrementalFetch.setProperty("showDisabled", Boolean.TRUE);

    if (getBrowseEvent() != null) {
      incrementalFetch.setProperty("fetchEvent", getBrowseEvent());
      incrementalFetch.setProperty("goToArgId", getGoToArgument());
    }

    return incrementalFetch;
  }

  /**
   * Argument id under which the paging control sends the target position with the fetch event;
   * subclasses may return a different id.
   */
  public int getGoToArgument()
  {
    return 98002;
  }

  protected int getBlockPosition() {
    return this._oeBean.getBlockBegin();
  }

  /**
   * A block count of -1 falls back to the number of objects the bean holds. For example, -1 with
   * 30 objects gives 30.
   */
  protected int getBlockSize() {
    int blockCount = this._oeBean.getBlockCount();
    if (blockCount == -1) {
      blockCount = this._oeBean.getObjectCount();
    }
    return blockCount;
  }

  protected int getChildCount() {
    return this._oeBean.getTotalObjectCount();
  }

  /**
   * Nothing is rendered when the total count is zero or negative, or when there is no browse event
   * to page with.
   */
  public void renderIncrementalFetch(MarkupOutput output)
  {
    if (this._oeBean.getTotalObjectCount() <= 0) {
      return;
    }
    if (getBrowseEvent() != null)
      getIncrementalFetchComponent().renderElement(output);
  }

  protected ClientSideHelper getExplorerClientSideHelper()
  {
    if (this._oeClientSideHelper == null) {
      this._oeClientSideHelper = new ClientSideHelper(getAppContext());
    }
    return this._oeClientSideHelper;
  }

  /**
   * The value attribute is the unit id. The level attribute is the indent length divided by 2, or
   * 0 for a null indent. Each ancestor adds the 12-character "&nbsp;&nbsp;" to the indent, so the
   * second ancestor gets level 6 and the third gets level 12.
   */
  protected Tag getOption(WebDisplayUnit unit, String indent)
  {
    Tag option = getTagsFactory().newTag("option");

    option.addTextChild(indent);

    option.addTextChild(getUnitName(unit), true);

    option.setAttribute("value", unit.getID());

    option.setAttribute("level", String.valueOf(indent != null ? indent.length() / 2 : 0));

    if (isUseOptionTitle()) {
      option.setAttribute("title", getUnitName(unit));
    }

    return option;
  }

  /**
   * For a root folder, the unit's display name is overwritten with the active session's project
   * alias when a session exists and the alias is non-empty. Because the unit itself is changed,
   * later reads of it see the alias. A WebObjectsException is logged as a warning, and the stored
   * name is returned.
   */
  protected String getUnitName(WebDisplayUnit unit)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getUnitName", unit);
    }

    if ((unit instanceof WebFolder)) {
      WebFolder folder = (WebFolder)unit;

      try
      {
        if (folder.isRoot())
        {
          WebIServerSession activeSession = getAppContext().getAppSessionManager().getActiveSession();

          if ((activeSession != null) && (!HTTPHelper.getProjectAlias(activeSession).equals("")))
          {
            unit.setDisplayName(HTTPHelper.getProjectAlias(activeSession));
          }
        }
      }
      catch (WebObjectsException e)
      {
        Log.logger.logp(
          Level.WARNING, "com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getUnitName", "EXCEPTION", 
          e);
      }

    }

    String displayName = unit.getDisplayName();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getUnitName", displayName);
    }

    return displayName;
  }

  /**
   * For a WebShortcut, the shortcut's own description is used when it is non-empty, otherwise the
   * target's. The text is then passed through a fresh MarkupOutput via appendHtml and read back
   * with getCopyAsString.
   */
  protected String getUnitDesc(WebDisplayUnit unit)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getUnitDesc", unit);
    }

    String description;
    if ((unit instanceof WebShortcut)) {
      if (!StringUtils.isEmpty(((WebObjectInfo)unit)
        .getDescription())) {
        description = ((WebObjectInfo)unit).getDescription();
      }
      else
        description = ((WebShortcut)unit).getTarget().getDescription();
    }
    else {
      description = ((WebObjectInfo)unit).getDescription();
    }
    MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();

    markupOutput.appendHtml(description);

    String result = markupOutput.getCopyAsString();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getUnitDesc", result);
    }

    return result;
  }

  /**
   * The ancestor options are added first, then the current-folder entry. The select is named by
   * the browse event's argument 98001 when that event exists, so the submitted value is the chosen
   * option's unit id.
   */
  protected SelectTag getAncestorsSelectTag()
  {
    SelectTag selectTag = getTagsFactory().newSelectTag();

    selectTag.setAttribute("sty", "folderList");

    if (isDhtml())
      selectTag.setCssClass("mstrAncestors");
    else {
      selectTag.setCssClass("mstrAncestors_html");
    }
    // The returned buffer holds the indent after the last ancestor, so the current-folder entry
    // sits one step deeper than the deepest ancestor.
    StringBuffer indent = addAncestorsOptionsToSelectTag(selectTag);

    addCurrentFolderToAncestorList(selectTag, indent);

    WebEvent browseEvent = getBrowseEvent();

    if (browseEvent != null) {
      selectTag.setAttribute("name", browseEvent.getArgumentName(98001));
    }

    return selectTag;
  }

  /**
   * Hook that lets subclasses suppress the "[...]" placeholder option when the bean has no current
   * unit.
   */
  protected boolean shouldShowDummyFolderOption()
  {
    return true;
  }

  /**
   * With no current unit, a "[...]" option is added if the placeholder is allowed. Its value is
   * the folder bean's object id, or "" when the bean is not a FolderObjectExplorerBean or the id
   * lookup throws. With a current unit, a selected option is added only if
   * showCurrentInAncestorsList is true. Otherwise nothing is added.
   */
  protected void addCurrentFolderToAncestorList(SelectTag selectTag, StringBuffer indent)
  {
    if ((this._oeBean.getCurrentUnit() == null) && 
      (shouldShowDummyFolderOption())) {
      String folderId = "";
      try {
        if ((this._oeBean instanceof FolderObjectExplorerBean)) {
          folderId = ((FolderObjectExplorerBean)this._oeBean).getFolderBean().getObjectID();
        }
      }
      catch (WebBeanException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "addCurrentFolderToAncestorList", e.getMessage());
      }

      Tag option = getTagsFactory().newTag("option");
      option.addTextChild(indent.toString());
      option.addTextChild("[...]");
      option.setAttribute("value", folderId);
      selectTag.addChild(option);
    }
    else if ((isTrue(this.showCurrentInAncestorsList)) && (this._oeBean.getCurrentUnit() != null))
    {
      Tag option = getOption(this._oeBean.getCurrentUnit(), indent.toString());
      option.setAttribute("selected", "1");
      selectTag.addChild(option);
    }
  }

  /**
   * Returns the same buffer that getAncestorsOptionTags grew, one indent step per ancestor.
   */
  protected StringBuffer addAncestorsOptionsToSelectTag(SelectTag selectTag) {
    StringBuffer indent = new StringBuffer("");
    List optionTags = getAncestorsOptionTags(indent);

    for (int i = 0; i < optionTags.size(); i++) {
      selectTag.addChild((Tag)optionTags.get(i));
    }
    return indent;
  }

  /**
   * A folder explorer bean supplies its trimmed ancestors, and any other bean its full ancestor
   * list. A null list yields no options and leaves the indent empty.
   */
  protected ArrayList getAncestorsOptionTags(StringBuffer indent) {
    List optionTags = new ArrayList();
    List ancestors = null;

    if ((this._oeBean instanceof FolderObjectExplorerBean))
      ancestors = ((FolderObjectExplorerBean)this._oeBean).getTrimedAncestors();
    else {
      ancestors = this._oeBean.getAncestors();
    }

    if (ancestors != null)
    {
      // Each option takes the indent in effect before the step is appended: the first ancestor
      // gets "", the second one step, and so on.
      int i = 0; for (int count = ancestors.size(); i < count; ++i) {
        optionTags.add(getOption((WebDisplayUnit)ancestors.get(i), indent.toString()));

        indent.append("&nbsp;&nbsp;");
      }
    }

    return ((ArrayList)optionTags);
  }

  /**
   * The text input starts with the bean's search name when one is set. When a search event exists,
   * the input takes that event's argument 98003 as its name. In DHTML mode it also gets a keydown
   * handler that passes the event id to checkForFormSubmit.
   */
  protected Tag getSearchBox()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getSearchBox");
    }

    InputTag searchInput = HTMLHelper.newInputText("searchArg", "", "", "", newNamespaceEncoder());

    searchInput.setCssClass(this._cssPrefix + "mstrInputText");

    String searchName = this._oeBean.getSearchName();

    if (StringUtils.isNotEmpty(searchName)) {
      searchInput.setValue(searchName);
    }

    WebEvent searchEvent = getSearchEvent();

    if (searchEvent != null) {
      searchInput.setAttribute("name", searchEvent.getArgumentName(98003));
    }

    if ((isDhtml()) && (searchEvent != null)) {
      searchInput.setAttribute("onkeydown", "return checkForFormSubmit(this,'" + searchEvent.getID() + "');");
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getSearchBox");
    return searchInput;
  }

  /**
   * The image input shows the blank image and draws its icon through CSS. Its name is the search
   * event's id when that event exists, so clicking it submits the search event.
   */
  protected Tag getSearchButton()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getSearchButton");
    }

    InputTag searchButton = HTMLHelper.newInputImage("searchButtonId", this._imgBlank, "", "", getDescriptor(10), newNamespaceEncoder());
    searchButton.setCssClass("mstrIcon-btn mstrIcon-btnFind");
    searchButton.setAttribute("id", "search");
    WebEvent searchEvent = getSearchEvent();

    if (searchEvent != null) {
      searchButton.setAttribute("name", String.valueOf(searchEvent.getID()));
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getSearchButton");
    }

    return searchButton;
  }

  /**
   * This accessor and the four below it fetch the event from the bean by a fixed id; callers treat
   * null as "event not available".
   */
  protected WebEvent getBrowseEvent()
  {
    return this._oeBean.getWebEvent(98001);
  }

  protected WebEvent getOKEvent() {
    return this._oeBean.getWebEvent(17004);
  }

  protected WebEvent getOpenParentEvent() {
    return this._oeBean.getWebEvent(98003);
  }

  protected WebEvent getChangeDisplayFormatEvent() {
    return this._oeBean.getWebEvent(98004);
  }

  protected WebEvent getSearchEvent() {
    return this._oeBean.getWebEvent(98002);
  }

  /**
   * Returns the icon CSS name for a unit; renderLayeredIconInfo splits it at the first underscore.
   */
  protected abstract String getCssName(WebDisplayUnit unit);

  protected String getExplorerScriptClass()
  {
    return "mstrObjectExplorerImpl";
  }

  /**
   * The unit id is set as argument 98001 of the event returned by the bean before the anchor is
   * generated; type-18 units are treated as shortcuts and their target's id is used. Argument
   * 98002 is set to "1". Returns null when there is no browse event.
   */
  protected AnchorTag getUnitAnchor(WebDisplayUnit unit)
  {
    WebEvent browseEvent = getBrowseEvent();

    AnchorTag anchor = null;

    if (browseEvent != null)
    {
      browseEvent.setArgumentValue(98001, 
        unit.getDisplayUnitType() == 18 ? 
        ((WebShortcut)unit).getTarget().getID() : 
        unit.getID());

      browseEvent.setArgumentValue(98002, "1");

      anchor = generateAnchor(browseEvent);

      anchor.setUseIFrame(isIFrameEnabled());

      anchor.addTextChild(getUnitName(unit), true);

      // The tooltip is set only for WebObjectInfo units, because getUnitDesc casts to that type.
      if ((unit instanceof WebObjectInfo)) {
        anchor.setAttribute("title", getUnitDesc(unit));
      }
    }

    return anchor;
  }

  /**
   * Builds a new list on each call, with the browse event before the search event; absent events
   * are left out, so the list may be empty.
   */
  protected ArrayList getHiddenInputsEventList()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getHiddenInputsEventList");
    }

    ArrayList events = new ArrayList();

    if (getBrowseEvent() != null) {
      events.add(getBrowseEvent());
    }

    if (getSearchEvent() != null) {
      events.add(getSearchEvent());
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getHiddenInputsEventList", events);
    }

    return events;
  }

  /**
   * The layout and the hidden event inputs share one div, with the layout written first.
   */
  public void renderEditorContents(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderEditorContents", 
        output);
    }

    Tag div = getTagsFactory().newTag("div");

    renderLayout(div.getContent());

    renderHiddenInputs(div.getContent());

    div.render(output);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderEditorContents");
  }

  /**
   * The picker is looked up by the displayFormatPickerName parameter in the page manager's system
   * picker list. The lookup is skipped while there is no app context, and the call then returns
   * null.
   */
  private ShortcutList getDisplayFormatPicker()
  {
    ShortcutList picker = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", 
        "getDisplayFormatPicker", "Property value");
    }

    if ((this.displayFormatPicker == null) && 
      (getAppContext() != null)) {
      this.displayFormatPicker = getAppContext().getPageManager()
        .getSystemPickerList()
        .getPicker(
        getStringValue(this.displayFormatPickerName));
    }

    picker = this.displayFormatPicker;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getDisplayFormatPicker", 
        picker);
    }

    return picker;
  }

  /**
   * The element renders the display-format picker for this bean without sub-items, grouped under
   * the prefixed picker CSS class.
   */
  public void renderDisplayFormatPickers(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderDisplayFormatPickers", new Object[] { output });
    }

    ShortcutListElement shortcutListElement = GuiElementFactory.getInstance().newShortcutList(getAppContext());

    shortcutListElement.setShortcutList(getDisplayFormatPicker());
    shortcutListElement.setWebComponent(this._bean);
    shortcutListElement.setGroupCss(this._cssPrefix + "mstrPicker");
    shortcutListElement.setIncludeSubItems(false);
    shortcutListElement.renderElement(output);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderDisplayFormatPickers");
  }

  /**
   * A missing picker is logged as SEVERE and replaced by a span holding descriptor 3216. Otherwise
   * a "Show As" span is written whose click toggles the client-side picker of this transform. The
   * client-side picker name is the literal "displayFormatPicker", used for both the onclick and
   * cmdpk.
   */
  public void renderChangeFormatDropDown(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", 
        "renderChangeFormatDropDown", new Object[] { output });
    }

    if (getDisplayFormatPicker() == null) {
      Log.logger.logp(Level.SEVERE, 
        "com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderChangeFormatDropDown", 
        "Picker: displayFormatpicker could not be found. Please make sure the pageConfig includes a Picker with this name.");

      Tag errorSpan = getTagsFactory().newSpanTag();

      errorSpan.getContent().append(getDescriptor(3216));

      errorSpan.render(output);

      return;
    }
    String pickerName = "displayFormatPicker";
    // For example, a bean named "oe" gives the id "oedisplayPicker".
    String dropDownId = this._bean.getName() + "displayPicker";
    Tag dropDown = getTagsFactory().newSpanTag();

    dropDown.setAttribute("onclick", 
      "ralrerix.bone('" + getID() + "').togglePicker(true,'" + pickerName + "',this);");

    dropDown.setAttribute("cmdtp", "3");
    dropDown.setAttribute("cmdpk", pickerName);
    dropDown.setId(dropDownId);
    dropDown.setCssClass(this._cssPrefix + "pulldown");
    dropDown.addTextChild("Show As");
    dropDown.render(output);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", 
        "renderChangeFormatDropDown");
  }

  /**
   * When shouldGenerateNewForm is true, a form is generated for the bean. Hidden event inputs go
   * in before the given tag, so they precede its content in the markup. Otherwise the tag is
   * returned unchanged and no hidden inputs are added here.
   */
  protected Tag getForm(Tag tag)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getForm", tag);
    }

    Tag form = tag;

    if (shouldGenerateNewForm()) {
      form = getEventManager().generateForm(this._oeBean, isIFrameEnabled());

      renderHiddenInputs(form.getContent());

      form.addChild(tag);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "getForm", form);
    }

    return form;
  }

  /**
   * Subclasses may override this to wrap content in a form independently of renderForm.
   */
  protected boolean shouldGenerateNewForm()
  {
    return isTrue(this.renderForm);
  }

  /**
   * Any non-empty error message from the bean counts as a message to display.
   */
  public boolean shouldDisplayErrorMessage()
  {
    return StringUtils.isNotEmpty(this._oeBean.getErrorMessage());
  }

  /**
   * The message is appended as HTML.
   */
  public void renderErrorMessage(MarkupOutput output)
  {
    output.appendHtml(this._oeBean.getErrorMessage());
  }

  /**
   * Client-side id of this transform: the bean name plus "_display", so a bean named "oe" gives
   * "oe_display".
   */
  public String getID()
  {
    return this._bean.getName() + "_display";
  }

  /**
   * The CSS name is split at its first underscore only. For example, "a_b_c" gives the outer span
   * the classes "mstrIcon-lv-a mstrIcon-lv" and the inner span the class "b_c". A name without an
   * underscore leaves the inner span with no class.
   */
  public void renderLayeredIconInfo(MarkupOutput output, WebDisplayUnit unit)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", 
        "renderLayeredIconInfo", 
        new Object[] { output, unit });
    }

    Tag outerSpan = getTagsFactory().newSpanTag();
    Tag innerSpan = getTagsFactory().newSpanTag();

    String[] cssParts = getCssName(unit).split("_", 2);
    String baseCss = "mstrIcon-lv";
    String layerCss = "mstrIcon-lv-" + cssParts[0];

    outerSpan.setCssClass(layerCss + " " + baseCss);
    if (cssParts.length > 1) {
      innerSpan.setCssClass(cssParts[1]);
    }
    outerSpan.addChild(innerSpan);
    outerSpan.render(output);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractObjectExplorerTransform", "renderLayeredIconInfo");
    }
  }
}

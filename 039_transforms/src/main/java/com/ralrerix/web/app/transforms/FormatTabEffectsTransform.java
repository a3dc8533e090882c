package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FormatTabBean;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.Scroller;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Map;

/**
 * This transform renders the content of the FormatTab bean, allowing
 * users to change the alignment properties.
 */
public class FormatTabEffectsTransform
  extends AbstractTabTransform
  implements LayoutTransform
{

  /**
   * Fully qualified class name passed to the entering/exiting/logp trace calls. It must match this
   * class for the trace output to be attributable.
   */
  private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.FormatTabEffectsTransform";

  /**
   * The property group property value.
   */
  private final static String PROP_GROUP = "FormattingBorder";

  /**
   * The RWBean of the document.
   */
  private RWBean _rwb;

  /**
   * The list of the GridFormat object.
   */
  private ArrayList _webFormats = null;

  /**
   * Flag indicating if it is in Cross Tab context.
   */
  private boolean _isCrossTab = false;


  /**
   * Flag indicating if it is in Document context.
   */
  private boolean _isDocument = false;

  /**
   * Parameter indicating whether we are showing the tab for the
   * Document Properties Editor.
   */
  public FormalParameter isDocumentProperties;

  /**
   * Name under which the isDocumentProperties formal parameter is registered. It is the key a
   * caller uses to set it.
   */
  public static final String FP_IS_DOC_PROPS = "isDocumentProperties";

  /**
   * The Format tab bean.
   */
  private FormatTabBean _formatBean = null;

  /**
   * Constructor that adds additional formal parameters.
   */
  public FormatTabEffectsTransform()
  {
    // The parameter defaults to Boolean.FALSE, so unless a caller sets it the tab reads properties
    // through the cross-tab path, not the document path.
    isDocumentProperties = addFormalParameter(FP_IS_DOC_PROPS,
      4, Boolean.FALSE,
      "Indicates whether we are showing the tab for the Document Properties Editor.");
    setAnnotation(isDocumentProperties, FormalParameterAnnotation.USABLE);
  }


  /**
   * Gets the attributes.
   * @return The attributes Map.
   */
  protected Map getAttributesFrame()
  {
    Map map = super.getAttributesFrame();
    // Exposes the flag to the frame attributes as the string "true" or "false", via String.valueOf
    // of a boolean.
    map.put("isDocProp", String.valueOf(isTrue(isDocumentProperties)));
    return map;
  }

  /**
   * Renders the HTML body of the contents.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderContentsBody(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderContentsBody", mo);

    // The fixed sections below are rendered only when renderLayout reports that it drew nothing.
    // The alpha section is never part of this default sequence.
    if (!renderLayout(mo))
    {
      // Order matters: the 3D border, drop shadow and rounded corner sections appear in exactly
      // this sequence.
      renderBorder3DSection(mo);
      renderDropShadowsSection(mo);
      renderRadiusSection(mo);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderContentsBody");
  }

  /**
   * Render the border 3D section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderBorder3DSection(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderBorder3DSection", mo);


    //Header section
    Tag brTag = getTagsFactory().newTag("br");
    renderTabSectionTitle(mo, getDescriptor(4759));
    brTag.render(mo);

    TableTag table = getTagsFactory().newTableTag();
    table.addChild("col").setCssClass(this._cssPrefix + "first");
    table.addChild("col");
    Tag tagUl = table.addRow().addCell().addChild("ul");

    //Enabled section
    MarkupOutput moUl1 = tagUl.getContent();
    renderBorder3DEnableSection(moUl1);
    // The second ul is nested inside the first, so the style and weight controls are placed as
    // children under the enable checkbox.
    tagUl = tagUl.addChild("ul");

    moUl1 = tagUl.getContent();
      //Style section
    renderBorder3DStyleSection(moUl1);
      //Weight section
    renderBorder3DWeightSection(moUl1);

    // Nothing reaches mo until the whole table is built. The nested sections above write into the
    // table's own content buffers.
    table.render(mo);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderBorder3DSection");
  }

  /**
   * Render the border 3D enable section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderBorder3DEnableSection(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderBorder3DEnableSection", mo);

    String cmdid = "enabled3d";
    String checkedValue = "";

    // Check if the target has property
    FormatTabBean fmtBean = (FormatTabBean)_bean;
    // The document path takes precedence over the cross-tab path, matching the order in
    // initializeTransform. If neither flag is set, checkedValue stays "" and the box is left
    // unchecked.
    if(_isDocument)
    {
      // Enabled state is derived from Border3DStyle rather than from a separate property. A style
      // above 0 means 3D borders are on, and "0" is the default when none is set.
      checkedValue = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP, "Border3DStyle", "0");
    }
    else if(_isCrossTab)
    {
      // In a grid, the value is compared across every format object gathered in
      // initializeTransform for the target axis, position and level.
      checkedValue = GridFormatHelper.getComparedPropertyValue(fmtBean.getViewBean(), _webFormats, PROP_GROUP, "Border3DStyle", "0", fmtBean.getTargetAxis(), fmtBean.getTargetPosition(), fmtBean.getTargetLevel());
    }

    //Enabled checkbox and label
    InputTag cb = HTMLHelper.newInputCheck(
            ((TabBean)_bean).getTabId() + cmdid,
            "1", false, newNamespaceEncoder());
    // The cmdid is what the client-side updateCheck uses to tell which property the checkbox
    // edits.
    cb.setAttribute("cmdid", cmdid);
    cb.setAttribute("onclick",
            "ralrerix.bone('" +  ((TabBean)_bean).getTabId()  + "').updateCheck(this);");

    // if the value is not 0 check this selection.
    if(HTTPHelper.fixInt(checkedValue, 0) > 0)
    {
      cb.setAttribute("checked", "1");
    }
    cb.render(mo);

    Tag label = getTagsFactory().newTag("label");
    label.addTextChild("&nbsp;&nbsp;");
    label.addTextChild(getDescriptor(4760));
    // The id built here must equal the checkbox id above (tab id plus "enabled3d"), or clicking
    // the label will not toggle the box.
    label.setAttribute("for", ((TabBean)_bean).getTabId() + "enabled3d");
    label.render(mo);

    mo.append("&nbsp;");

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderBorder3DEnableSection");
  }

  /**
   * Render the border 3D Style section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderBorder3DStyleSection(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderBorder3DStyleSection", mo);

    String propertyValue = "";

    //Read selected value
    FormatTabBean fmtBean = (FormatTabBean)_bean;
    // Same source selection as the enable section: the document first, then the cross-tab.
    // Otherwise propertyValue stays "", so no option gets selected.
    if(_isDocument)
    {
      propertyValue = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP, "Border3DStyle", "0");
    }
    else if (_isCrossTab)
    {
      propertyValue = GridFormatHelper.getComparedPropertyValue(fmtBean.getViewBean(), _webFormats, PROP_GROUP, "Border3DStyle", "0", fmtBean.getTargetAxis(), fmtBean.getTargetPosition(), fmtBean.getTargetLevel());
    }

    String cmdid = "b3dstyle";
    String id = fmtBean.getTabId() + cmdid;

    //Style section: label and list
    Tag styleLabel = getTagsFactory().newTag("label");
    styleLabel.addTextChild(getDescriptor(4761));
    styleLabel.setAttribute("for", id + "_label");
    styleLabel.render(mo);
    mo.append("&nbsp;");

    //Style section DropDownTag
    SelectTag dropDown = getTagsFactory().newDropDownBoxTag();
    dropDown.setId(id);
    dropDown.setAttribute("cmdid", cmdid);
    // The raw property value is kept on the element, even when it is "0" or "".
    dropDown.setAttribute("value", propertyValue);

    // if the value is not 0 select this one.
    if(HTTPHelper.fixInt(propertyValue, 0) > 0)
    {
      dropDown.setAttribute("cmdvl", propertyValue);
    }

    //Option 1
    Tag option1 = getTagsFactory().newTag("option");
    option1.addTextChild(getDescriptor(4762));
    option1.setAttribute("value", "1");
    // Only "1" and "2" are offered, so any other stored style renders with no option marked
    // selected.
    if ("1".equals(propertyValue))
    {
      option1.setAttribute("selected", "true");
    }
    dropDown.addChild(option1);

    //Option 2
    Tag option2 = getTagsFactory().newTag("option");
    option2.addTextChild(getDescriptor(4763));
    option2.setAttribute("value", "2");
    if ("2".equals(propertyValue))
    {
      option2.setAttribute("selected", "true");
    }
    dropDown.addChild(option2);

    // updateList in the client script reads cmdid "b3dstyle" to identify the property being
    // changed.
    dropDown.setAttribute("onchange",
            "ralrerix.bone('" +  ((TabBean)_bean).getTabId()  +"').updateList(this);");
    dropDown.render(mo);

    //New line
    getTagsFactory().newTag("br").render(mo);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderBorder3DStyleSection");
  }

  /**
   * Render the border 3D Weight section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderBorder3DWeightSection(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderBorder3DWeightSection", mo);

    String propertyValue = "";

    //Read selected value and type
    FormatTabBean fmtBean = (FormatTabBean)_bean;
    if(_isDocument)
    {
      // Weight defaults to "2" when the property is absent, unlike style, which defaults to "0".
      propertyValue = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP, "Border3DWeight", "2");
    }
    else if (_isCrossTab)
    {
      propertyValue = GridFormatHelper.getComparedPropertyValue(fmtBean.getViewBean(), _webFormats, PROP_GROUP, "Border3DWeight", "2", fmtBean.getTargetAxis(), fmtBean.getTargetPosition(), fmtBean.getTargetLevel());
    }

    String cmdid = "b3dweight";
    String id = fmtBean.getTabId() + cmdid;

    //Weight section: label and text input
    Tag weightLabel = getTagsFactory().newTag("label");
    weightLabel.addTextChild(getDescriptor(3459));
    weightLabel.setAttribute("for", id + "_label");
    weightLabel.render(mo);
    mo.append("&nbsp;");

    //Weight section InputTextTag
    Tag weightInput = getTagsFactory().newInputTextTag();
    weightInput.setId(id);
    weightInput.setAttribute("cmdid", cmdid);
    weightInput.setAttribute("onchange", "ralrerix.bone('" +  ((TabBean)_bean).getTabId() + "').updateList(this);");
    weightInput.setAttribute("value",propertyValue);
    // Attaches client-side validation to the weight input. The bounds and message are given by
    // these arguments.
    AddJSValidationInfo(weightInput,"2", "1", "1584",getDescriptor(4764),"");
    weightInput.render(mo);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderBorder3DWeightSection");
  }
  /**
   * Render the drop shadow section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderDropShadowsSection(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderDropShadowsSection", mo);

    //Title Section
    Tag brTag = getTagsFactory().newTag("br");
    renderTabSectionTitle(mo, getDescriptor(4765));
    brTag.render(mo);

    TableTag table = getTagsFactory().newTableTag();
    table.addChild("col").setCssClass(this._cssPrefix + "first");
    table.addChild("col");
    // Same nested-ul layout as the 3D border section: the settings sit under the enable checkbox.
    Tag tag = table.addRow().addCell().addChild("ul");



    renderDropShadowEnableSection(tag.getContent());

    tag = tag.addChild("ul");

    renderDropShadowSettingSection(tag.getContent());

    table.render(mo);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderDropShadowsSection");
  }


  /**
   * Render the rounded corners section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderRadiusSection(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderRadiusSection", mo);

    //Title Section
    Tag divElement = getTagsFactory().newTag("div");
    // A stable id lets client script find and show or hide the whole rounded corners block.
    divElement.setId(((TabBean)_bean).getTabId() + "RoundedCornersSection");
    MarkupOutput moDivContent = divElement.getContent();
    renderTabSectionTitle(moDivContent, getDescriptor(4960));
    // The warning is rendered inside the div, so it is shown or hidden together with the section.
    renderFlashWarning(moDivContent);
    divElement.addChild("br");

    TableTag table = getTagsFactory().newTableTag();
    table.addChild("col").setCssClass(this._cssPrefix + "first");
    table.addChild("col");

    //Row 1: checkbox and label
    Tag tagUl = table.addRow().addCell().addChild("ul");
    MarkupOutput moUl = tagUl.getContent();
    renderRoundedCornersSection(moUl);

    //Row 2: Rounded Corners Depth section
    tagUl = table.addRow().addCell().addChild("ul");
    moUl = tagUl.getContent();
    renderRadiusDepthSection(moUl);

    //Row 3: Top corners
    tagUl = table.addRow().addCell().addChild("ul");
    moUl = tagUl.getContent();
    renderRadiusOptionsSection(moUl);

    // The table is attached to the div rather than rendered directly, so it ends up inside the
    // identified section.
    divElement.addChild(table);

    divElement.render(mo);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderRadiusSection");
  }

  /**
   * Render the alpha section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderAlphaSection(MarkupOutput mo)
  {

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderAlphaSection", mo);



    //Title Section
    Tag brTag = getTagsFactory().newTag("br");
    renderTabSectionTitle(mo, getDescriptor(4766));
    brTag.render(mo);

    TableTag table = getTagsFactory().newTableTag();
    table.addChild("col").setCssClass(this._cssPrefix + "first");
    table.addChild("col");
    Tag tag = table.addRow().addCell().addChild("ul");


    renderAlphaEnableSection(tag.getContent());

    tag = tag.addChild("ul");
    renderAlphaSettingSection(tag.getContent());

    table.render(mo);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderAlphaSection");
  }

  /**
   * Render the drop shadow enable section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderDropShadowEnableSection(MarkupOutput mo)
  {
    //Enabled checkbox and label
    InputTag dropShadowCb =
            HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "HasDropShadow",
              "-1", false,
              newNamespaceEncoder());
    dropShadowCb.setAttribute("cmdid", "HasDropShadow");
    dropShadowCb.setAttribute("onclick",
          "ralrerix.bone('" +  ((TabBean)_bean).getTabId() +  "').updateCheck(this);");
    dropShadowCb.render(mo);

    Tag dropShadowLabel = getTagsFactory().newTag("label");
    dropShadowLabel.addTextChild("&nbsp;&nbsp;");
    dropShadowLabel.addTextChild(getDescriptor(4767));
    dropShadowLabel.setAttribute("for",
            ((TabBean)_bean).getTabId() + "HasDropShadow");
    dropShadowLabel.render(mo);

  }

  /**
   * Render the drop rounded corners enable section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderRoundedCornersSection(MarkupOutput mo)
  {
    //Enabled checkbox and label
    InputTag roundedCornerCb =
            HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "HasRoundedCorners",
              "-1", false,
              newNamespaceEncoder());
    roundedCornerCb.setAttribute("cmdid", "HasRoundedCorners");
    roundedCornerCb.setAttribute("onclick",
          "ralrerix.bone('" +  ((TabBean)_bean).getTabId() +  "').updateCheck(this);");
    roundedCornerCb.render(mo);

    Tag roundedCornerLbl = getTagsFactory().newTag("label");
    roundedCornerLbl.addTextChild("&nbsp;&nbsp;");
    roundedCornerLbl.addTextChild(getDescriptor(4877));
    roundedCornerLbl.setAttribute("for",
            ((TabBean)_bean).getTabId() + "HasRoundedCorners");
    // The label gets its own id (box id plus "_label") so client script can address the label
    // separately.
    roundedCornerLbl.setId(
            ((TabBean)_bean).getTabId() + "HasRoundedCorners" + "_label");
    roundedCornerLbl.render(mo);

  }

  /**
   * Render the option for the rounded corners section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderRadiusOptionsSection(MarkupOutput mo)
  {
    //Enabled checkbox and label
    InputTag roundedCornerCb =
            HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "TopCornersOnly",
              "-1", false,
              newNamespaceEncoder());
    roundedCornerCb.setAttribute("cmdid", "TopCornersOnly");
    roundedCornerCb.setAttribute("onclick",
          "ralrerix.bone('" +  ((TabBean)_bean).getTabId() +  "').updateCheck(this);");
    roundedCornerCb.render(mo);

    Tag roundedCornerLbl = getTagsFactory().newTag("label");
    roundedCornerLbl.addTextChild("&nbsp;&nbsp;");
    roundedCornerLbl.addTextChild(getDescriptor(4876));
    roundedCornerLbl.setAttribute("for",
            ((TabBean)_bean).getTabId() + "TopCornersOnly");
    // The same id scheme as the rounded corners label, based on "TopCornersOnly".
    roundedCornerLbl.setId(
            ((TabBean)_bean).getTabId() + "TopCornersOnly" + "_label");
    roundedCornerLbl.render(mo);

  }

  /**
   * Render the alpha enable section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderAlphaEnableSection(MarkupOutput mo)
  {
    //Enabled checkbox and label
    InputTag alphaCb =
            HTMLHelper.newInputCheck(((TabBean)_bean).getTabId() + "HasAlpha",
              "-1", false,
              newNamespaceEncoder());
    alphaCb.setAttribute("cmdid", "HasAlpha");
    alphaCb.setAttribute("onclick",
          "ralrerix.bone('" +  ((TabBean)_bean).getTabId() +  "').updateCheck(this);");
    alphaCb.render(mo);

    Tag alphaLabel = getTagsFactory().newTag("label");
    alphaLabel.addTextChild("&nbsp;&nbsp;");
    alphaLabel.addTextChild(getDescriptor(4768));
    alphaLabel.setAttribute("for",
            ((TabBean)_bean).getTabId() + "HasAlpha");
    alphaLabel.render(mo);

  }

  /**
   * Render the drop shadow setting section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderDropShadowSettingSection(MarkupOutput mo)
  {
    //Property value section: label and Scroller
    mo.append(getDescriptor(4769));
    mo.append("&nbsp;");

    GuiElementFactory factory = GuiElementFactory.getInstance();
    Scroller dropShadowSlider = factory.newScroller(getAppContext());
    dropShadowSlider.setName(((TabBean)_bean).getTabId() + "DropShadow");
    // The slider spans 20 units, with a fixed single-unit window that cannot be resized. No
    // initial value comes from the properties.
    dropShadowSlider.setMaxUnits(20);
    dropShadowSlider.setStartUnit(1);
    dropShadowSlider.setEndUnit(1);
    dropShadowSlider.setType(0);
    dropShadowSlider.setSize(200);
    dropShadowSlider.setMaxWindowSize(1);
    dropShadowSlider.setIsResizable(false);
    dropShadowSlider.setStyle(1);

    dropShadowSlider.renderElement(mo);
  }

  /**
   * Render the drop radius depth section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderRadiusDepthSection(MarkupOutput mo)
  {
    //Property value section: label and Scroller
    mo.append(getDescriptor(4959));
    mo.append(":&nbsp;");

    GuiElementFactory factory = GuiElementFactory.getInstance();
    Scroller radiusSlider = factory.newScroller(getAppContext());
    radiusSlider.setName(((TabBean)_bean).getTabId() + "Radius");
    // Same configuration as the drop shadow slider: 20 units and a fixed window of 1.
    radiusSlider.setMaxUnits(20);
    radiusSlider.setStartUnit(1);
    radiusSlider.setEndUnit(1);
    radiusSlider.setType(0);
    radiusSlider.setSize(200);
    radiusSlider.setMaxWindowSize(1);
    radiusSlider.setIsResizable(false);
    radiusSlider.setStyle(1);

    radiusSlider.renderElement(mo);
  }

  /**
   * Render the alpha setting section.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderAlphaSettingSection(MarkupOutput mo)
  {
    //Property value section: label and Scroller
    mo.append(getDescriptor(4770));
    mo.append("&nbsp;");
    GuiElementFactory factory = GuiElementFactory.getInstance();
    Scroller AlphaSlider = factory.newScroller(getAppContext());
    AlphaSlider.setName(((TabBean)_bean).getTabId() + "Alpha");
    // The alpha slider spans 100 units, where the other sliders span 20.
    AlphaSlider.setMaxUnits(100);
    AlphaSlider.setStartUnit(1);
    AlphaSlider.setEndUnit(1);
    AlphaSlider.setType(0);
    AlphaSlider.setSize(200);
    AlphaSlider.setMaxWindowSize(1);
    AlphaSlider.setIsResizable(false);
    AlphaSlider.setStyle(1);

    AlphaSlider.renderElement(mo);
  }

  /**
   * Renders the links and HTML that are inserted in the header.  The usual
   * implementation of this method is to reference JavaScript source files,
   * but in certain cases it might be useful to put other HTML tags in the
   * header, such as <CODE>META</CODE>.
   * @param mo The MarkupOutput object being written to.
   */
  public void renderJavascriptLinks(MarkupOutput mo)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", mo);
    //load the script of super class first
    super.renderJavascriptLinks(mo);
    BeanContext ctx = _bean.getBeanContext();
    // The dynamic script is generated only when the bean context is an AppContext. Otherwise only
    // the superclass links are written.
    if (ctx instanceof AppContext) {
        HTMLHelper.generateDynamicScript(mo, (AppContext)ctx, "effectsTab.js", "mstrEffectsTabImplScript");
    }
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
  }

  /**
   * Returns the type of bean that this transform is designed for.
   *
   * @return The type of bean that this transform supports.
   */
  public Class getSupportedBeanType()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
    return FormatTabBean.class;
  }

  /**
   * Returns a short description of this transform.
   *
   * @return A short description of this transform.
   */
  public String getDescription()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
    return "This transform renders the content of the FormatTab bean, allowing users to change the alignment properties.";
  }

  /**
   * Gets the Format tab bean
   */
  protected FormatTabBean getFormatTabBean()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getFormatTabBean", "Property value");

    // This is null until initializeWebComponent has run.
    return _formatBean;
  }

  /**
   * Initializes all images used by this transform.  In the designer
   * window, developers can change the images associated with specific
   * elements of a transform.  Doing this requires calling methods such as
   * <CODE>addImageElement()</CODE> here.  Because the designer does
   * not call this method, using <CODE>getImageDir</CODE> in your
   * extension of this method is strongly discouraged -- you should call
   * <CODE>addImageElement</CODE> instead.
   */
  public void initializeImages()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeImages");
    super.initializeImages();
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "initializeImages");
  }

  /**
   * Performs to establish this transform as the transform associated with a
   * bean.  This method is called when the bean is set in a transform.  This
   * transform records information about the bean that it needs later,
   *
   * @param bean The bean with which this transform is associated.
   */
  public void initializeTransform(Transformable bean)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
    // The superclass sets _bean, which the cast below relies on. The bean must be a FormatTabBean.
    super.initializeTransform(bean);

    FormatTabBean tabBean = (FormatTabBean)_bean;

    // Flags and formats are reset on every call, so values from a previous bean do not carry over.
    _isCrossTab = false;
    _webFormats = null;
    _isDocument = isTrue(isDocumentProperties);

    //CrossTab or Grid
    if (tabBean.getTargetBean() instanceof ReportBean)
    {
      _isCrossTab = true;
    }
    else if (tabBean.getSelectedTypes() != null
        && tabBean.getSelectedTypes().equalsIgnoreCase(
                "obj." + String.valueOf(52)))
    {
      _isCrossTab = true;
    }

    if (_isDocument)
    {
      // _rwb is assigned only when the target really is an RWBean.
      if (tabBean.getTargetBean() instanceof RWBean)
      {
        _rwb = (RWBean) tabBean.getTargetBean();
      }
    }
    else if (_isCrossTab)
    {
      // The format objects are gathered once here. Every render method reuses them for its
      // compared property values.
      _webFormats = GridFormatHelper.getGridFormatObjectsArray(
    		  tabBean.getViewBean(),
    		  tabBean.getTargetAxis(),
    		  tabBean.getTargetPosition(),
    		  tabBean.getTargetLevel());
    }


    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "initializeTransform");
  }

  /**
   * Initializes the CSS portions of this transform.  The <CODE>css</CODE>
   * and <CODE>cssPrefix</CODE> variables define the scope of the CSS for
   * this transform.  The <CODE>cssFrame</CODE> and <CODE>cssBody</CODE>
   * variables define specific CSS classes (styles) that can be used for
   * the <CODE>frame</CODE> and <CODE>body</CODE> of this transform.  This
   * method gets called by the <CODE>initializeCss</CODE> method.
   *
   */
  public void initializeCss()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeCss");
    super.initializeCss();
    cssFrame = _cssPrefix + "mstrTabSection";
    // With no body class, only the frame carries the tab section CSS class.
    cssBody = null;
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "initializeCss");
  }

  /**
   * Initializes the JavaScript portions of this transform.  The
   * <CODE>styDir</CODE> and <CODE>scriptDir</CODE> variables define
   * the scope of the JavaScript for this transform.  The
   * <CODE>styFrame</CODE> and <CODE>tyBody</CODE> variables define
   * specific JavaScript classes (styles) that can be used for the
   * <CODE>frame</CODE> and <CODE>body</CODE> of this transform.  This
   * method gets called by the <CODE>initializeJavaScriptAttributes</CODE>
   * method.
   */
  public void initializeJavaScriptAttributes()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
    super.initializeJavaScriptAttributes();

    styFrame = "tabSection";
    tyFrame = null;
    // Names the client-side implementation class. It must match what effectsTab.js defines for the
    // bone calls to work.
    scriptClassFrame = "mstrEffectsTabImpl";

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
  }

  public void initializeWebComponent(Transformable bean) {
	  super.initializeWebComponent(bean);
	  // Keeps a typed reference for getFormatTabBean.
	  _formatBean = (FormatTabBean)bean;
  }
}

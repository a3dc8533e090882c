/*
 * Renders the grid formatting toolbar for a report as an HTML form and keeps track of which part
 * of the grid the toolbar formats. doCollectData reads three feature flags into _pFormat, fetches
 * the font, size and color pickers from the page manager, and resets the target axis, position and
 * level when they fall outside what the toolbar can show. generateOutput checks isEnabled and the
 * target bean, then calls generateGridFormatToolbar, which builds the form from the event's
 * argument names, the grid template and the pickers. The three target values are written to and
 * read back from flat state, and each setter invalidates child state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.SystemPickerList;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.ClientLog;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

class GridFormatToolbarBeanImpl extends AbstractPersistableFrameElement
    implements GridFormatToolbarBean
{
  /**
   * Image file names are relative until adjustImageSources prepends the application's image
   * resources folder to each field in place.
   */
  private String imgBlank = "1ptrans.gif";
  private String imgCheckColored = "IconCheck_colored.gif";
  private String imgFillIcon = "fillIcon.gif";
  private String imgTextColorIcon = "textColorIcon.gif";
  private String imgBold = "bold.gif";
  private String imgItalic = "italic.gif";
  private String imgUnderline = "underline.gif";
  private String imgAlignLeft = "alignLeft.gif";
  private String imgAlignCenter = "alignCenter.gif";
  private String imgAlignRight = "alignRight.gif";
  private String imgDollar = "dollar.gif";
  private String imgPercent = "percent.gif";
  private String imgComma = "comma.gif";
  private String imgDecimalInc = "decimal_inc.gif";
  private String imgDecimalDec = "decimal_dec.gif";
  
  private static final String FONT_COLORS_PICKER_NAME = "fontColorPicker";
  private static final String BORDER_COLORS_PICKER_NAME = "fillColorPicker";
  private static final String FONT_NAME_PICKER_NAME = "fontPicker";
  private static final String FONT_SIZE_PICKER_NAME = "sizePicker";

  private static final String CLASS_NAME =
      "com.ralrerix.web.app.beans.GridFormatToolbarBeanImpl";

  /**
   * Picker lists feeding the select options; doCollectData fills any that are still null, so a
   * value set through a setter beforehand is kept.
   */
  private ShortcutList fontPicker;
  private ShortcutList sizePicker;
  private ShortcutList borderColorPicker;
  private ShortcutList fontColorPicker;
  
  /**
   * Computed in doCollectData from three feature flags and read by isEnabled, so isEnabled reports
   * false until doCollectData has run at least once.
   */
  private boolean _pFormat;
  /**
   * The defaults axis 1, position 0 and level 2 are also the fallback values doCollectData
   * restores when the target is out of range.
   */
  private int _targetAxis = 1;
  private int _targetPosition = 0;
  private int _targetLevel = 2;
  /**
   * Set in generateOutput when the output format is 2, and read later while the toolbar is
   * rendered, so it only reflects the most recent generateOutput call.
   */
  private boolean DHTML;
  
  /**
   * Combines the feature result in _pFormat with the "useBuiltInFormat" preference; if there are
   * no preferences or the value is missing, only _pFormat decides.
   */
  public boolean isEnabled()
  {
    if (Log.logger.isLoggable(Level.FINE)) 
    {
      Log.logger.entering(CLASS_NAME, "isEnabled");
    }

    boolean hasBuiltInFormat = false;
    if (getAppContext().getPreferences() != null)
    {
      String paramValue = getAppContext().getPreferences().getValue("useBuiltInFormat");
      if (paramValue != null) {
        hasBuiltInFormat = paramValue.equals("0");
      }
    }
    // Disabled when the "useBuiltInFormat" preference is "0".
    boolean enabled = _pFormat && !hasBuiltInFormat;

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(enabled)); 
    }
    return enabled;
  }
  
  /**
   * Returns an empty MarkupOutput when the toolbar is disabled or there is no target bean;
   * otherwise it wraps the toolbar in a one-cell table framed by client log start and end markers.
   */
  public MarkupOutput generateOutput()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "generateOutput");
    }
    MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
    if (isEnabled())
    {
        // DHTML must be assigned before generateGridFormatToolbar runs, because that method
        // decides between script handlers and a submit button from it.
        int formatMode = getOutputFormat();
        DHTML = formatMode == 2;
        if (getTargetBean() != null)
        {
          ClientLog.logStartTime("GridFormatToolbar", output);
          output.append("\n<TABLE CLASS=gridToolbar-global CELLPADDING=0 CELLSPACING=0>");
          output.append("<TR><TD ALIGN=LEFT WIDTH=99%>");
          // Only the DHTML mode loads the editor script, because the inline ONCHANGE handlers
          // emitted later call functions such as updateScope and submitForm.
          if (DHTML) {
            HTMLHelper.generateDynamicScript(output, getAppContext(), 
                                             "FormatEditor.js", "formatEditorScript");
          }
  
          generateGridFormatToolbar(output);
          output.append("</TD></TR>\n</TABLE>");
          ClientLog.logEndTime("GridFormatToolbar", output);
        }
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "generateOutput", output);
    }
    return output;
  }

  /**
   * Gathers request-time state before rendering. When the toolbar is disabled or closed it defers
   * to the base class; otherwise it looks up pickers and normalizes the target.
   */
  public void doCollectData()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "doCollectData");
    }
    AppContext context = getAppContext();
    // All three features must be available; _pFormat is set before isEnabled is called on the next
    // line because isEnabled reads it.
    _pFormat = (isFeatureAvailable("show-grid-format-toolbar") && 
                isFeatureAvailable("enable-format-toolbar") &&
                isFeatureAvailable("enable-grid-format-toolbar"));

    // The super.doCollectData call in the else branch runs only when this branch is skipped, so an
    // enabled, open toolbar does not run the base collection here.
    if ((isEnabled()) && (isOpen()))
    {
      if ((context != null) && (context.getPageManager() != null))
      {
        SystemPickerList pickerList = context.getPageManager().getSystemPickerList();
        if (pickerList != null)
        {
          // Each picker is looked up by name only when the field is still null, so repeated calls
          // keep the first list found.
          if (fontPicker == null) {
            fontPicker = pickerList.getPicker("fontPicker");
          }
          if (sizePicker == null) {
            sizePicker = pickerList.getPicker("sizePicker");
          }
          if (fontColorPicker == null) {
            fontColorPicker = pickerList.getPicker("fontColorPicker"); 
          }
          if (borderColorPicker == null) {
            borderColorPicker = pickerList.getPicker("fillColorPicker");
          }
        }
      }

      // A negative axis resets both axis and position to the defaults 1 and 0; for example axis -1
      // with position 7 becomes 1,0.
      if (_targetAxis < 0)
      {
        _targetAxis = 1;
        _targetPosition = 0;
      }
      // Levels 3 and 4 are dropped to level 2 when the position is negative; for example position
      // -999 with level 4 becomes level 2. This matches getFormatLevels, which offers 3 and 4 only
      // for non-negative positions or -9999.
      if ((_targetPosition < 0) && ((_targetLevel == 3) || (_targetLevel == 4)))
      {
        _targetLevel = 2;
      }

      // Fall back to the default target when it points at a unit of type 1.

      if (GridFormatHelper.getUnitType(_targetAxis,
                                       _targetPosition) == 1)
      {
        _targetAxis = 1;
        _targetPosition = 0;
      }
    }
    else
    {
      // Reached only when the toolbar is disabled or closed.
      super.doCollectData();
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "doCollectData");
    }
  }

  public int getTargetAxis()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
       Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetAxis", "Property value", 
                       String.valueOf(_targetAxis));
    }
    return _targetAxis;
  }

  /**
   * Each target setter also calls invalidateChildrenState, so changing the target resets dependent
   * child state.
   */
  public void setTargetAxis(int aTargetAxis)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetAxis", "Property value", 
                      String.valueOf(aTargetAxis));
    }
    _targetAxis = aTargetAxis;
    invalidateChildrenState();
  }

  public int getTargetPosition()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetPosition", "Property value", 
                      String.valueOf(_targetPosition));
    }
    return _targetPosition;
  }

  public void setTargetPosition(int aTargetPosition)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetPosition", "Property value", 
                      String.valueOf(aTargetPosition));
    }
    _targetPosition = aTargetPosition;
    invalidateChildrenState();
  }

  public int getTargetLevel()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getTargetLevel", "Property value", 
                      String.valueOf(_targetLevel));
    }
    
    return _targetLevel;
  }

  public void setTargetLevel(int aTargetLevel)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setTargetLevel", "Property value", 
                      String.valueOf(aTargetLevel));
    }
    
    _targetLevel = aTargetLevel;
    invalidateChildrenState();
  }

  /**
   * Parses an "axis,position" string such as "1,3" into the two fields. It assigns the fields
   * directly, so unlike the setters it does not invalidate child state.
   */
  public void setTargetAxisPosition(String targetAxisPosition)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "setTargetAxisPosition", targetAxisPosition);
    }
    // A null or empty string leaves the current target unchanged.
    if ((targetAxisPosition != null) && (targetAxisPosition.length() > 0))
    {
      int p = targetAxisPosition.indexOf(",");
      // The check p > 0 also rejects a string that starts with a comma, such as ",3", as well as
      // one with no comma at all.
      if (p > 0)
      {
        // Each part goes through HTTPHelper.fixInt with 1 as the second argument; the text after
        // the first comma is passed as a whole, so "1,2,3" hands "2,3" to fixInt.
        int targetAxis = HTTPHelper.fixInt(targetAxisPosition.substring(0, p), 1);
        int targetPosition = HTTPHelper.fixInt(targetAxisPosition.substring(p + 1), 1);
        
        // A pair whose unit type is 1 is ignored and the previous target stays, which is the same
        // rule doCollectData applies to the stored target.
        if (GridFormatHelper.getUnitType(targetAxis, targetPosition) != 1)
        {
           _targetAxis = targetAxis;
           _targetPosition = targetPosition;
        }
      }
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "setTargetAxisPosition");
    }
  }

  /**
   * The picker setters only assign the list; because doCollectData fills only null pickers, a list
   * set here takes precedence over the page manager's list.
   */
  public void setBorderColorPicker(ShortcutList aBorderColorPicker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setBorderColorPicker", "Property value", 
                      aBorderColorPicker);
    }
    borderColorPicker = aBorderColorPicker;
  }

  public void setFontColorPicker(ShortcutList aFontColorPicker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setFontColorPicker", "Property value", aFontColorPicker);
    }
    
    fontColorPicker = aFontColorPicker;
  }

  public void setFontPicker(ShortcutList aFontPicker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setFontPicker", "Property value", aFontPicker);
    }
    
    fontPicker = aFontPicker;
  }

  public void setSizePicker(ShortcutList aSizePicker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setSizePicker", "Property value", aSizePicker);
    }
    sizePicker = aSizePicker;
  }

  /**
   * Writes or restores the three target values after the base class has handled its own state; the
   * order axis, position, level must be the same on both sides.
   */
  protected void doFlatState(FlatStateSerializer serializer, int options, FlatStateTokenizer t)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "doFlatState", new Object[] { serializer, 
                                                                    String.valueOf(options), t });
    }
    
    // The base state comes first, so these three ints follow it in the stream and are read back
    // after the base class has consumed its part.
    super.doFlatState(serializer, options, t);

    // A non-null serializer means the values are written out; otherwise they are read from the
    // tokenizer t.
    boolean loading = serializer != null;
    if (loading)
    {
      serializer.addInt(_targetAxis);
      serializer.addInt(_targetPosition);
      serializer.addInt(_targetLevel);
    }
    else
    {
      // Restoring goes through the setters, so each restored value also invalidates child state.
      setTargetAxis(t.nextInt());
      setTargetPosition(t.nextInt());
      setTargetLevel(t.nextInt());
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "doFlatState");
    }
  }

  /**
   * Prefixes every image field with the folder that getResourcesFolder("Image") returns. Without
   * an app context the names stay relative.
   */
  private void adjustImageSources()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "adjustImageSources");
    }
    if (getAppContext() != null)
    {
      String imgType = getAppContext().getResourcesFolder("Image");
      imgBlank = (imgType + imgBlank);
      imgCheckColored = (imgType + imgCheckColored);
      imgFillIcon = (imgType + imgFillIcon);
      imgTextColorIcon = (imgType + imgTextColorIcon);
      imgBold = (imgType + imgBold);
      imgItalic = (imgType + imgItalic);
      imgUnderline = (imgType + imgUnderline);
      imgAlignLeft = (imgType + imgAlignLeft);
      imgAlignCenter = (imgType + imgAlignCenter);
      imgAlignRight = (imgType + imgAlignRight);
      imgDollar = (imgType + imgDollar);
      imgPercent = (imgType + imgPercent);
      imgComma = (imgType + imgComma);
      imgDecimalInc = (imgType + imgDecimalInc);
      imgDecimalDec = (imgType + imgDecimalDec);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "adjustImageSources");
    }
  }

  /**
   * Emits the toolbar form: hidden event inputs, the scope and level selects, and then groups of
   * controls separated by one-pixel divider cells. Several groups appear only when
   * "grid-graph-formatting" is available. A single ImageTag and a single InputTag are reused and
   * re-attributed for many elements, so the order of the setter calls decides what each render
   * writes.
   */
  private void generateGridFormatToolbar(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "generateGridFormatToolbar", output);
    }
    // Image paths must be resolved before any ImageTag or image input is configured below.
    adjustImageSources();
    
    WebEvent webEvent = getWebEvent(33001);
    // Nothing at all is written when the component has no web event 33001; the surrounding table
    // from generateOutput then stays empty.
    if (webEvent != null)
    {
      // The client script gets the same two descriptors that label format levels 3 and 4 in
      // getFormatLevels, stored at asDescriptors[20] and [21].
      if (DHTML)
      {
        StringBuilder sb = new StringBuilder();
        sb.append("asDescriptors[").append("20").append("] = '").append(getDescriptor(2034)).append("';\n");
        sb.append("asDescriptors[").append("21").append("] = '").append(getDescriptor(2035)).append("';\n");
        
        ClientSideHelper.addInlineScript(output, getAppContext(), sb);
      }
      
      // Every form field name comes from the event's argument names, which ties each control to an
      // argument of the same event.
      String templateObjectInputName = webEvent.getArgumentName(29002);
      String formatLevelInputName = webEvent.getArgumentName(29003);
      String fontNameInputName = webEvent.getArgumentName(29004);
      String fontSizeInputName = webEvent.getArgumentName(29005);
      String boldInputName = webEvent.getArgumentName(29006);
      String italicInputName = webEvent.getArgumentName(29007);
      String underlineInputName = webEvent.getArgumentName(29009);
      String alignLeftInputName = webEvent.getArgumentName(
          33001);
      String alignCenterInputName = webEvent.getArgumentName(
          33002);
      String alignRightInputName = webEvent.getArgumentName(
          33003);
      String fontColorInputName = webEvent.getArgumentName(29010);
      String borderColorInputName = webEvent.getArgumentName(29012);
      String dollarInputName = webEvent.getArgumentName(29035);
      String percentInputName = webEvent.getArgumentName(
          33004);
      String commaInputName = webEvent.getArgumentName(29038);
      String decimalIncInputName = webEvent.getArgumentName(
          33005);
      String decimalDecInputName = webEvent.getArgumentName(
          33006);
      String gridFormatSubmitInputName = webEvent.getArgumentName(29039);
      String reportStyleInputName = webEvent.getArgumentName(29043);
      
      // Stays empty when BeanHelper.ignoreOldStyle returns true, so the hidden style input is sent
      // with an empty value.
      String styleName = "";
      ReportBean report = (ReportBean)getTargetBean();
      if (!BeanHelper.ignoreOldStyle(report)) {
        styleName = ReportTransformHelper.getReportStyleLocalizedName(report);
      }
      
      output.append("\n<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 BORDER=0>");
      
      // Opens the form named FormatBarForm, which the DHTML onchange handler submits through
      // getObj(FormatBarForm); the closing FORM tag is appended near the end of this method.
      getEventManager().generateIframeOpenFormForEvent(output, 0, webEvent, "FormatBarForm", "POST");
      HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, webEvent);
      
      // From here on inputTag is reused. If the formatting feature is off, it still holds this
      // hidden style input when the number-format buttons further down are rendered.
      InputTag inputTag = HTMLHelper.newInputHidden(reportStyleInputName, styleName, newNamespaceEncoder());
      inputTag.render(output);
      
      output.append("<TR>");
      

      output.append("<TD NOWRAP ALIGN=LEFT>&nbsp;");
      
      // The spacer starts 5 pixels wide and 1 high; later steps change its width to 1 for the
      // dividers and back to 5 between the font and size selects.
      ImageTag imgTag = TagsFactory.getInstance().newImageTag();
      imgTag.setSrc(imgBlank);
      imgTag.setWidth("5");
      imgTag.setHeight("1");
      String onChangeCommand = "";
      // Outside DHTML mode, and with the feature available, a submit button applies the choices;
      // in DHTML mode the selects carry an updateScope handler instead. With the feature off
      // outside DHTML there is neither a button nor a handler.
      if ((!DHTML) && (isFeatureAvailable("grid-graph-formatting")))
      {
        inputTag = HTMLHelper.newInputSubmit(gridFormatSubmitInputName, 
            getDescriptor(2031), newNamespaceEncoder());
        inputTag.setCssClass("mstrButton");
        inputTag.render(output);
        
        imgTag.render(output);
      }
      else
      {
        onChangeCommand = " ONCHANGE=\"updateScope(this);\" ";
      }
      // The level select gets the same onChange handler as the scope select, and its preselected
      // value is the current _targetLevel.
      appendTemplateObjectsList(output, templateObjectInputName, onChangeCommand);
      imgTag.render(output);
      HTMLHelper.generateComboBox(output, 0, formatLevelInputName, 
                                  getFormatLevels(), String.valueOf(_targetLevel), onChangeCommand);
      
      output.append("</TD>");
      
      output.append("<TD WIDTH=1 CLASS=gridToolbar-divider>");
      imgTag.render(output);
      output.append("</TD>");
      

      output.append("<TD NOWRAP ALIGN=LEFT>");
      
      // From this point the spacer is 1 pixel wide, which is the width every later divider uses,
      // apart from the 5-pixel gap set inside the feature block.
      imgTag.setWidth("1");
      imgTag.render(output);
      
      // The same attribute list is given to every generated select, so in DHTML mode each font,
      // size and color select submits the form as soon as it changes.
      HashList attributes = new HashList();
      if (DHTML) {
        attributes.add("onchange", "submitForm(getObj(FormatBarForm));");
      }
      // The font and size selects, the bold, italic and underline buttons and the alignment
      // buttons are all inside this block.
      if (isFeatureAvailable("grid-graph-formatting")) {
        Tag fontpickerInput = generateSelect(fontNameInputName, "1", attributes);
        Tag optionNode = fontpickerInput.addChild("option");
        optionNode.addTextChild(getDescriptor(2179));
        // A leading option with value -2 shows a descriptor as its label and is placed before the
        // picker's own options.
        optionNode.setAttribute("value", String.valueOf(-2));
        addOptionsToSelect(fontpickerInput, 
                           HTMLHelper.generateComboOptions(this, getAppContext(), fontPicker, ""));
       
        fontpickerInput.render(output);
        
        imgTag.setWidth("5");
        imgTag.render(output);
        Tag sizepickerInput = generateSelect(fontSizeInputName, "1", attributes);
        optionNode = sizepickerInput.addChild("option");
        optionNode.addTextChild(getDescriptor(2178));
        optionNode.setAttribute("value", String.valueOf(-2));
        addOptionsToSelect(sizepickerInput, 
            HTMLHelper.generateComboOptions(this, getAppContext(), sizePicker, ""));
        

        sizepickerInput.render(output);
        output.append("</TD>");
        
        output.append("<TD WIDTH=1 CLASS=gridToolbar-divider>");
        imgTag.setWidth("1");
        imgTag.render(output);
        output.append("</TD>");
        
        output.append("<TD NOWRAP>"); 
        output.append("&nbsp;");
        InputTag boldInputTag = HTMLHelper.newInputImage(boldInputName, imgBold, "19", "19", 
                                                         getDescriptor(2718), 
                                                         newNamespaceEncoder());
        boldInputTag.setAttribute("align", "absmiddle");
        boldInputTag.render(output);
        
        InputTag italicInputTag = HTMLHelper.newInputImage(italicInputName, imgItalic, "19", "19", 
                                                           getDescriptor(2719), 
                                                           newNamespaceEncoder());
        italicInputTag.setAttribute("align", "absmiddle");
        italicInputTag.render(output);
        
        // inputTag is reassigned here to the underline button, and the alignment buttons below
        // reuse it by overwriting id, name, src, size, alt, title and align before each render.
        inputTag = HTMLHelper.newInputImage(underlineInputName, imgUnderline, "19", "19", 
                                            getDescriptor(2720), newNamespaceEncoder());
        
        inputTag.setAttribute("align", "absmiddle");
        inputTag.render(output);
        output.append("<BR />");
        
        output.append("</TD>");
        
        output.append("<TD WIDTH=1 CLASS=gridToolbar-divider>");
        imgTag.render(output);
        output.append("</TD>");
        
        output.append("<TD NOWRAP>");
        output.append("&nbsp;");
        // The same tag object is rendered three times with different attribute values, so every
        // attribute that differs between buttons must be set again before each render.
        inputTag.setAttribute("id", alignLeftInputName);
        inputTag.setAttribute("name", alignLeftInputName);
        inputTag.setAttribute("src", imgAlignLeft);
        inputTag.setAttribute("width", "19");
        inputTag.setAttribute("height", "19");
        inputTag.setAttribute("alt", getDescriptor(2194));
        inputTag.setAttribute("title", getDescriptor(2194));
        inputTag.setAttribute("align", "absmiddle");
        inputTag.render(output);
        
        inputTag.setAttribute("id", alignCenterInputName);
        inputTag.setAttribute("name", alignCenterInputName);
        inputTag.setAttribute("src", imgAlignCenter);
        inputTag.setAttribute("width", "19");
        inputTag.setAttribute("height", "19");
        inputTag.setAttribute("alt", getDescriptor(2193));
        inputTag.setAttribute("title", getDescriptor(2193));
        inputTag.setAttribute("align", "absmiddle");
        inputTag.render(output);
        
        inputTag.setAttribute("id", alignRightInputName);
        inputTag.setAttribute("name", alignRightInputName);
        inputTag.setAttribute("src", imgAlignRight);
        inputTag.setAttribute("width", "19");
        inputTag.setAttribute("height", "19");
        inputTag.setAttribute("alt", getDescriptor(2195));
        inputTag.setAttribute("title", getDescriptor(2195));
        inputTag.setAttribute("align", "absmiddle");
     
        inputTag.render(output);
        
        output.append("<BR />");
        
        output.append("</TD>");
        
        output.append("<TD WIDTH=1 CLASS=gridToolbar-divider>");
        imgTag.render(output);
        output.append("</TD>");
      }
      
      output.append("<TD NOWRAP>"); 
      output.append("&nbsp;");
      // The type is set to image explicitly because, with the feature block skipped, inputTag is
      // still the hidden report-style input at this point.
      inputTag.setType("image");
      inputTag.setAttribute("id", dollarInputName);
      inputTag.setAttribute("name", dollarInputName);
      inputTag.setAttribute("src", imgDollar);
      inputTag.setAttribute("width", "19");
      inputTag.setAttribute("height", "19");
      inputTag.setAttribute("alt", getDescriptor(2192));
      inputTag.setAttribute("title", getDescriptor(2192));
      inputTag.setAttribute("align", "absmiddle");
      inputTag.render(output);
      
      inputTag.setAttribute("id", percentInputName);
      inputTag.setAttribute("name", percentInputName);
      inputTag.setAttribute("src", imgPercent);
      inputTag.setAttribute("width", "19");
      inputTag.setAttribute("height", "19");
      inputTag.setAttribute("alt", getDescriptor(2191));
      inputTag.setAttribute("title", getDescriptor(2191));
      inputTag.setAttribute("align", "absmiddle");
      inputTag.render(output);
      
      inputTag.setAttribute("id", commaInputName);
      inputTag.setAttribute("name", commaInputName);
      inputTag.setAttribute("src", imgComma);
      inputTag.setAttribute("width", "19");
      inputTag.setAttribute("height", "19");
      inputTag.setAttribute("alt", getDescriptor(2190));
      inputTag.setAttribute("title", getDescriptor(2190));
      inputTag.setAttribute("align", "absmiddle");
      inputTag.render(output);
      
      output.append("<BR />");
      
      output.append("</TD>");
      
      output.append("<TD WIDTH=1 CLASS=gridToolbar-divider>");
      imgTag.render(output);
      output.append("</TD>");
      
      output.append("<TD NOWRAP>");
      output.append("&nbsp;");
      inputTag.setAttribute("id", decimalIncInputName);
      inputTag.setAttribute("name", decimalIncInputName);
      inputTag.setAttribute("src", imgDecimalInc);
      inputTag.setAttribute("width", "19");
      inputTag.setAttribute("height", "19");
      inputTag.setAttribute("alt", getDescriptor(2189));
      inputTag.setAttribute("title", getDescriptor(2189));
      inputTag.setAttribute("align", "absmiddle");
      inputTag.render(output);
      
      inputTag.setAttribute("id", decimalDecInputName);
      inputTag.setAttribute("name", decimalDecInputName);
      inputTag.setAttribute("src", imgDecimalDec);
      inputTag.setAttribute("width", "19");
      inputTag.setAttribute("height", "19");
      inputTag.setAttribute("alt", getDescriptor(2188));
      inputTag.setAttribute("title", getDescriptor(2188));
      inputTag.setAttribute("align", "absmiddle");
      inputTag.render(output);
      
      output.append("<BR />");
      
      output.append("</TD>");
      
      output.append("<TD WIDTH=1 CLASS=gridToolbar-divider>");
      imgTag.render(output);
      output.append("</TD>");
      // The fill and text color selects appear only with the formatting feature; each is preceded
      // by a 16 by 15 icon and a 3-pixel spacer.
      if (isFeatureAvailable("grid-graph-formatting"))
      {
        output.append("<TD NOWRAP>");
        
        imgTag.setSrc(imgFillIcon);
        imgTag.setWidth("16");
        imgTag.setHeight("15");
        imgTag.setAlt(getDescriptor(2186));
        imgTag.render(output);
        
        // The spacer's alt text is cleared after the icon so that the icon's descriptor is not
        // carried over to the blank image.
        imgTag.setSrc(imgBlank);
        imgTag.setWidth("3");
        imgTag.setHeight("1");
        imgTag.setAlt("");
        imgTag.render(output);
        // Unlike the font and size selects, the color selects start with a value -2 option that
        // has no label text.
        Tag borderColorPickerInput = generateSelect(borderColorInputName, "1", attributes);
        Tag optionNode = borderColorPickerInput.addChild("option");
        optionNode.setAttribute("value", String.valueOf(-2));
        addOptionsToSelect(borderColorPickerInput, 
                           HTMLHelper.generateComboOptions(this, getAppContext(), borderColorPicker, ""));
       
        borderColorPickerInput.render(output);
          
        
        imgTag.setSrc(imgTextColorIcon);
        imgTag.setWidth("16");
        imgTag.setHeight("15");
        imgTag.setAlt(getDescriptor(2187));
        imgTag.render(output);
        
        imgTag.setSrc(imgBlank);
        imgTag.setWidth("3");
        imgTag.setHeight("1");
        imgTag.setAlt("");
        imgTag.render(output);
        Tag fontColorPickerInput = generateSelect(fontColorInputName, "1", attributes);
        optionNode = fontColorPickerInput.addChild("option");
        optionNode.setAttribute("value", String.valueOf(-2));
        addOptionsToSelect(fontColorPickerInput, 
                          HTMLHelper.generateComboOptions(this, getAppContext(), fontColorPicker, ""));
        
        fontColorPickerInput.render(output);
       
        output.append("</TD>");
      }
      // The row, the form and the table are closed in that order, matching the TABLE opened first
      // and the form opened inside it.
      output.append("</TR>");
      output.append("</FORM>");
      output.append("\n</TABLE>");
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "generateGridFormatToolbar");
    }
  }
  /**
   * Builds a select tag whose id is the given name and whose size is the given string, then copies
   * each key and value pair from attrs onto it in list order; a null attrs adds nothing.
   */
  private Tag generateSelect(String name, String size, HashList attrs)
  {
    Tag select = TagsFactory.getInstance().newTag("select");
    
    select.setId(name);
    select.setAttribute("size", size);
    if (attrs != null){
      for (int i = 0; i < attrs.size(); i++) {
        select.setAttribute((String)attrs.getKey(i), (String)attrs.get(i));
      }
    }
    return select;
  }
  /**
   * Appends the option tags in array order; a null select or a null array is skipped silently.
   */
  private void addOptionsToSelect(Tag select, Tag[] options){
    if (select != null && options != null) {
      for (int i = 0; i < options.length; i++) {
          select.addChild(options[i]);
      }
    }
  }
  /**
   * Returns null when there is no target bean or when any exception occurs while reaching the
   * template, including a target that is not a ReportBean.
   */
  private WebTemplate getGridTemplate()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getGridTemplate");
    }
    WebTemplate template = null;
    try
    {
      if (getTargetBean() != null) {
        template = ((ReportBean)getTargetBean()).getReportInstance().getTemplate();
      }
    }
    catch (Exception e) {
      // The exception is only logged as a warning; callers treat the null template as having no
      // objects to list.
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getGridTemplate", 
                      "Couldn't get the Template from the ReportInstance.");
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getGridTemplate", template);
    }
    return template;
  }

  /**
   * Writes the scope select whose option values are "axis,position" codes; the option equal to the
   * current target code is marked selected. Nothing is written when no template is available.
   */
  private void appendTemplateObjectsList(MarkupOutput output, String name, String onChangeCommand)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "appendTemplateObjectsList", 
                          new Object[] { output, name, onChangeCommand });
    }
    WebTemplate template = getGridTemplate();
    if (template != null) {
      output.append("<SELECT SIZE=1 NAME=\"");
      output.appendHtml(name);
      output.append("\" ");
      output.append(onChangeCommand);
      output.append(" >");

      // With the feature on, three fixed scopes are offered: "0,-9999" for the whole grid, "1,0"
      // and "2,0".
      if (isFeatureAvailable("grid-graph-formatting"))
      {
        String gridValues = generateAxisPositionCode(0, -9999);
        HTMLHelper.generateOPTION(output, 0, gridValues, getDescriptor(2461), 
                                  gridValues.equals(getTargetAxisPosition()), "");

        String columns = generateAxisPositionCode(1, 0);
        HTMLHelper.generateOPTION(output, 0, columns, getDescriptor(2185), 
                                  columns.equals(getTargetAxisPosition()), "");

        String rows = generateAxisPositionCode(2, 0);
        HTMLHelper.generateOPTION(output, 0, rows, getDescriptor(2184), 
                                  rows.equals(getTargetAxisPosition()), "");
      }

      // Metric scopes are added only when the template has metrics, first "0,-999" for all of
      // them, then one option per metric labelled with its alias.
      if (template.hasMetrics()) {
        String allMetrics = generateAxisPositionCode(0, -999);
        HTMLHelper.generateOPTION(output, 0, allMetrics, getDescriptor(2460), 
                                  allMetrics.equals(getTargetAxisPosition()), " METRICS=\"1\" ");
        

        WebTemplateMetrics metrics = template.getTemplateMetrics();
        // Each metric's code uses its index as the axis part and -1 as the position; for example
        // the third metric gets "2,-1". These options also carry METRICS="1".
        for (int idx = 0; idx < metrics.size(); idx++) {
          String metricValue = generateAxisPositionCode(idx, -1);
          HTMLHelper.generateOPTION(output, 0, metricValue, metrics.get(idx).getAlias(), 
                                    metricValue.equals(getTargetAxisPosition()), " METRICS=\"1\" ");
        }
      }
      output.append("</SELECT>");
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "appendTemplateObjectsList");
    }
  }

  /**
   * Levels 5, 1 and 2 are always offered, in that order. Levels 3 and 4 are added only when the
   * feature is available and the position is non-negative or exactly -9999; for example position
   * -1 leaves three levels.
   */
  private HashList getFormatLevels()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getFormatLevels");
    }
    HashList formatLevels = new HashList();
    formatLevels.add(String.valueOf(5), getDescriptor(2461));
    formatLevels.add(String.valueOf(1), getDescriptor(2033));
    formatLevels.add(String.valueOf(2), getDescriptor(2175));

    if (isFeatureAvailable("grid-graph-formatting")) {
      if ((_targetPosition >= 0) || (_targetPosition == -9999))
      {
        formatLevels.add(String.valueOf(3), getDescriptor(2034));
        formatLevels.add(String.valueOf(4), getDescriptor(2035));
      }

    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getFormatLevels", formatLevels);
    }
    return formatLevels;
  }

  /**
   * Encodes the current target the same way the scope options are encoded, so string equality
   * picks the selected option; for example axis 1 and position 0 give "1,0".
   */
  private String getTargetAxisPosition()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "getTargetAxisPosition");
    }
    
    String value = generateAxisPositionCode(_targetAxis, _targetPosition);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getTargetAxisPosition", value);
    }
    return value;
  }

  /**
   * Joins the two parts with a comma and no spaces, the format that setTargetAxisPosition splits
   * at the first comma.
   */
  private String generateAxisPositionCode(String axis, String position)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "generateAxisPositionCode", new Object[] { axis, position });
    }
    String code = axis + "," + position;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "generateAxisPositionCode", code);
    }
    return code;
  }

  /**
   * Converts both ints with String.valueOf, so negative positions keep their sign, as in
   * "0,-9999".
   */
  private String generateAxisPositionCode(int axis, int position)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "generateAxisPositionCode", new Object[] { 
                                                                                 String.valueOf(axis), String.valueOf(position) });
    }
    String code = generateAxisPositionCode(String.valueOf(axis), String.valueOf(position));
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "generateAxisPositionCode", code);
    }
    return code;
  }

  /**
   * Each call returns a new GridFormatToolbarEventHandlerImpl as this bean's default handler.
   */
  protected WebEventHandler newDefaultEventHandler()
  {
    return new GridFormatToolbarEventHandlerImpl();
  }
}

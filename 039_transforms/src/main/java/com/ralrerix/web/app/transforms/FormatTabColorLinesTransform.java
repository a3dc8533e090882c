/*
 * Builds the markup for a formatting tab with three sections: fill color, borders, and line
 * settings. initializeTransform must run before any render method. It casts the bean into _cb,
 * sets the document and crosstab flags, and loads the source of current values: either the RW bean
 * with its current layout, or the grid format objects for the target axis, position and level.
 * Each render method reads its properties from that source, turns decimal colors into HTML hex
 * strings, and passes them to shared row, radio and dropdown builders. The pickers behind the
 * dropdowns are resolved lazily by the names held in formal parameters, unless a setter supplied
 * one first.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.beans.FormatColorLinesTabBean;
import com.ralrerix.web.app.beans.FormatTabManagerBean;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.beans.TabBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.Map;

/**
 * This transform renders the content of the FormatColorLinesTab bean.
 * It renders the region defined in
 * <code>com.ralrerix.web.app.beans.FormatColorLinesTabBean</code>.
 */

public class FormatTabColorLinesTransform extends AbstractFormatTabTransform implements LayoutTransform
{

  /**
   * Source class name passed to every entering, exiting and logp call in this class, so log
   * records for this transform are grouped under it.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FormatTabColorLinesTransform";
    
  /**
   * Set only in initializeTransform. Nearly every render method dereferences it, so rendering
   * before initialization would fail on a null bean.
   */
  private FormatColorLinesTabBean _cb;
  /**
   * Non-null only in document mode when the target bean is an RWBean. RWTransformHelper reads
   * document-level property values from it.
   */
  private RWBean _rwb;
  /**
   * Format values from this layout override the RW bean values in document mode. It stays null
   * when the target is not an RWBean or the layout lookup throws, and then the RW bean values are
   * used unchanged.
   */
  RWLayoutSectionDef _currentLayout = null;
  
  /**
   * Group name for the border color and style lookups. The crosstab branches spell the same name
   * as the literal "FormattingBorder", so changing one without the other would split the lookups.
   */
  private static final String PROP_GROUP = "FormattingBorder";
  /**
   * Filled once in initializeTransform, only in crosstab mode without document mode. Every
   * getComparedPropertyValue call then compares the property across this list.
   */
  private ArrayList _webFormats = null;
  /**
   * Selects the crosstab branches in the render methods. Those branches also require
   * isGridContainerSelected() to be false.
   */
  private boolean _isCrossTab = false;
  /**
   * Each render method tests this flag before _isCrossTab, so when both are true the document
   * branch wins.
   */
  private boolean _isDocument = false; 
  /**
   * Fallback value when a property lookup finds nothing or fixInt cannot parse the text.
   * renderBorderLevelsSection compares the left style against String.valueOf(-2), which is this
   * same default rendered as text.
   */
  private int iDefaultGenericValue =  -2;
  private String sDefaultGenericValue = String.valueOf(iDefaultGenericValue);
  /**
   * Cached pickers. Each getter fills its field on first use from the system picker list. A value
   * set through a setter is returned as is, with no lookup.
   */
  private ShortcutList _allBorderPicker;
  private ShortcutList _borderPicker;
  private ShortcutList _colorPicker;
  private ShortcutList _borderColorPicker;  
  private ShortcutList _lineColorPicker;  
  private ShortcutList _lineStylePicker;  

  /**
   * Image paths assigned in initializeImages. A null image simply leaves the picture out of the
   * radio label in renderSingleBorderLevel.
   */
  private String _imgBorderNone;
  private String _imgBorderAll;
  private String _imgBorderCustom;
  
  // Formal Parameters
  public FormalParameter borderStylePickerName =  addFormalParameter(FP_BORDER_STYLE_PICKER_NAME, 
    1, 
    "borderPicker", 
    "Indicates the name of a system picker that contains the list of border options.");
  /**
   * Assigned in the instance initializer below. Only borderStylePickerName is created by its field
   * initializer.
   */
  public FormalParameter allBorderStylePickerName;
  public FormalParameter lineStylePickerName;
  public FormalParameter colorPickerName;
  public FormalParameter borderColorPickerName;
  public FormalParameter lineColorPickerName;
  public FormalParameter isDocumentProperties;
  
  // Formal Parameter names
  public static final String FP_BORDER_STYLE_PICKER_NAME = "borderStylePickerName";
  /**
   * Keys under which the formal parameters are registered; getStringValue and isTrue read each
   * parameter's current value.
   */
  public static final String FP_ALL_BORDER_STYLE_PICKER_NAME = "allBorderStylePickerName";
  public static final String FP_LINE_STYLE_PICKER_NAME = "lineStylePickerName";
  public static final String FP_COLOR_PICKER_NAME = "colorPickerName";
  public static final String FP_BORDER_COLOR_PICKER_NAME = "borderColorPickerName";
  public static final String FP_Line_COLOR_PICKER_NAME = "lineColorPickerName";
  public static final String FP_IS_DOC_PROPS = "isDocumentProperties";
  
  // Formal Parameters Assignments
  {
    // Java runs field initializers and initializer blocks in textual order, so
    // borderStylePickerName is already assigned when this block annotates it. Moving the block
    // above that field would pass null here.
    setAnnotation(borderStylePickerName,
      FormalParameterAnnotation.USABLE);  

    // getAllBorderPicker resolves its picker by this parameter's string value. It feeds only the
    // all-borders row.
    allBorderStylePickerName = addFormalParameter(
      FP_ALL_BORDER_STYLE_PICKER_NAME, 
      1, 
      "allBorderPicker", 
      "Indicates the name of a system picker that contains the list of all-borders options.");
    setAnnotation(allBorderStylePickerName,
      FormalParameterAnnotation.USABLE);  

    // getLineStylePicker resolves the options for the line style select from this parameter.
    lineStylePickerName = addFormalParameter(
      FP_LINE_STYLE_PICKER_NAME, 
      1, 
      "linePicker", 
      "Indicates the name of a system picker that contains the list of line options.");
    setAnnotation(lineStylePickerName,
      FormalParameterAnnotation.USABLE);  
      
    // Read by isTrue in initializeTransform, which sets _isDocument, and in getAttributesFrame,
    // which exposes it to the frame.
    isDocumentProperties =  addFormalParameter(FP_IS_DOC_PROPS, 
      4, 
      Boolean.FALSE, 
      "Indicates whether we are showing the tab for the Document Properties Editor.");
    setAnnotation(isDocumentProperties,
      FormalParameterAnnotation.USABLE);  
      
    // Picker for the fill color dropdown only. The border and line color dropdowns use the two
    // parameters below.
    colorPickerName =  addFormalParameter(FP_COLOR_PICKER_NAME, 
      1, 
      "colorPicker", 
      "Indicates the name of a system picker that contains the possible color options.");
    setAnnotation(colorPickerName,
      FormalParameterAnnotation.USABLE);
      
    // Border and line color pickers share the same default picker name, but each parameter can be
    // overridden on its own.
    borderColorPickerName =  addFormalParameter(FP_BORDER_COLOR_PICKER_NAME, 
      1, 
      "advFontColorPicker",
      "Indicates the name of a system picker that contains the possible color options.");
    setAnnotation(borderColorPickerName,
      FormalParameterAnnotation.USABLE);

    lineColorPickerName =  addFormalParameter(FP_Line_COLOR_PICKER_NAME, 
      1, 
      "advFontColorPicker",
      "Indicates the name of a system picker that contains the possible color options.");
    setAnnotation(lineColorPickerName,
      FormalParameterAnnotation.USABLE);  
      
  }
    
  @Override
  protected Map getAttributesFrame(){
    // Adds isDocProp as "true" or "false" to the base frame attributes, so the frame shows whether
    // the tab is in document properties mode.
    Map attributes = super.getAttributesFrame();
    attributes.put("isDocProp", String.valueOf(isTrue(isDocumentProperties)));
    return attributes;
  }
  
  @Override
  public void renderContentsBody(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderContentsBody", output);
    }

    // The three sections are written only when renderLayout returns false. They always appear in
    // the order fill, borders, line settings.
    if(!this.renderLayout(output))
    {
      renderFillSection(output);
      renderBordersSection(output);
      renderLineSettingsSection(output);
    }
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderContentsBody");
    }
  }

  protected boolean isGridBordersFormattingSelected()
  {
    if (Log.logger.isLoggable(Level.FINER))
    {
      Log.logger.entering(CLASS_NAME, "isGridBordersFormattingSelected");
    }
    
    // A target position of exactly -99 on the tab bean counts as the grid-borders selection. A
    // null bean yields false. renderFillSection and renderLineSettingsSection skip their whole
    // fieldset for this selection.
    boolean vIsBordersFormattingSelected = _bean != null && ((FormatColorLinesTabBean) _bean).getTargetPosition() == -99;

    if (Log.logger.isLoggable(Level.FINER))
    {
      Log.logger.exiting(CLASS_NAME, "isGridBordersFormattingSelected", String.valueOf(vIsBordersFormattingSelected));
    }
    
    return vIsBordersFormattingSelected;
  }
  
  public void renderFillSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderFillSection", output);
    }
    
    // Returns before any markup, so not even an empty fieldset is written for the grid-borders
    // selection.
    if(isGridBordersFormattingSelected())
    {
      return;
    }
    
    // <fieldset>
    //   <ul>
    
    Tag vTagFieldset = getFieldSetTag(getDescriptor(2885));
    // The fill color table goes into the list's content before the fieldset renders, so it comes
    // out nested inside the fieldset.
    Tag vTagUl = vTagFieldset.addChild("ul");
    renderFillColorSection(vTagUl.getContent());
    vTagFieldset.render(output);
    
         
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderFillSection");
    }
  }  

  public void renderFillColorSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderFillColorSection", output);
    }
    
    // <table>
    //   <tr><td>[label]</td><td>[dropdown]</td></tr>
    // </table>
     
    /* Determining the value of the dropdown. */
    String sFontColor = "";
    // Stays empty outside the crosstab branch, so the fill-style "1" override further down can
    // only take effect there.
    String sFillStyle = "";
    // Document path: read the RW property with the -2 default, let the current layout override it,
    // then turn it into hex. fixInt falls back to -2 when the text is not a number.
    if (_isDocument) 
      { 
      sFontColor = RWTransformHelper.getRWPropertyValue(_rwb, "FormattingPatterns", "FillColor", sDefaultGenericValue);
      if(_currentLayout != null)
      {
        // The RW value is passed as the default, so it survives when the layout has no FillColor
        // of its own.
        sFontColor = _currentLayout.getFormat().getValue("FormattingPatterns", "FillColor", sFontColor);
      }    
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sFontColor, iDefaultGenericValue));
      }
       else if (_isCrossTab && !isGridContainerSelected())
      {
      // Crosstab path when the grid container is not selected. Each property is compared across
      // _webFormats for the target axis, position and level, with -2 or "0" as the fallback.
      String sValue = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, "FormattingPatterns", "FillColor", sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
      sFillStyle = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, "FormattingPatterns", "FillStyle", "0", _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
      // Fill style "2" packs six comma-separated parts into one value for the dropdown: fill hex,
      // gradient hex, the literal 14, angle, x offset, and y offset. For example, an angle of 90
      // with both offsets at 0 gives "<fill>,<gradient>,14,90,0,0".
      if("2".equals(sFillStyle))
      {
        String sGradientColor = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, "FormattingPatterns", "GradientColor", sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
        String sGradientAngle = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, "FormattingPatterns", "GradientAngle", "0", _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
        String sGradientXOffset = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, "FormattingPatterns", "GradientXOffset", "0", _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
        String sGradientYOffset = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, "FormattingPatterns", "GradientYOffset", "0", _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
        sFontColor =  (GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sValue, iDefaultGenericValue)) + "," +
                      GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sGradientColor, iDefaultGenericValue)) + "," +
                      "14," + sGradientAngle+  "," + sGradientXOffset + "," + sGradientYOffset);
      }
      else
      {
        sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sValue, iDefaultGenericValue));
      }
    }
    else 
    {
      // Reached when neither mode applies, or in crosstab mode when the grid container is
      // selected. The dropdown then gets the plain default string.
      sFontColor = sDefaultGenericValue;
    }
    
    TableTag vTagTable = getTagsFactory().newTableTag();
    vTagTable.setCellPadding(null);
    vTagTable.setCellSpacing(null);     
     
    RowTag vTagRow;
    CellTag vTagCell;
    vTagRow = vTagTable.addRow();
    vTagCell = vTagRow.addCell();
    vTagCell.getContent().append(getDescriptor(2060));    
    vTagCell = vTagRow.addCell();
    // A fill style of "1" replaces any color found above with the default value. This only fires
    // when the crosstab branch read the style.
    if("1".equals(sFillStyle))
    {
      sFontColor = sDefaultGenericValue;
    }
    // The field name FillColor identifies this dropdown. It uses the fill color picker, not the
    // border color picker.
    renderColorDropdown(vTagCell.getContent(), "FillColor", sFontColor, getColorPicker());

    vTagTable.render(output);        
     
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderFillColorSection");
    }
  }  
  
  public void renderBordersSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderBordersSection", output);
    }

    // A two-column table: the left cell holds the border-level radios and the right cell holds
    // both settings panels.
    Tag vTagFieldset = getFieldSetTag(getDescriptor(2886));
    
    TableTag vTagTable = (TableTag) vTagFieldset.addChild("table");
    vTagTable.setCellPadding(null);
    vTagTable.setCellSpacing(null);     
    vTagTable.setBorder(null);

    RowTag vTagRow;
    CellTag vTagLeftCol;
    CellTag vTagRightCol;
    
    vTagRow = vTagTable.addRow();
    
    vTagLeftCol = vTagRow.addCell();
    // nowrap keeps each radio, its image and its label on one line in the left column.
    vTagLeftCol.setAttribute("nowrap", "1");
    
    renderBorderLevelsSection(vTagLeftCol.getContent());
    
    vTagRightCol = vTagRow.addCell();
    
    renderBorderSettingsSection(vTagRightCol.getContent());
    
    // A second row with one cell spanning both columns; nothing is placed in it here.
    vTagRow = vTagTable.addRow();
    
    vTagLeftCol = vTagRow.addCell();
    vTagLeftCol.setColSpan("2");
        
    vTagFieldset.render(output);
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderBordersSection");
    }
  }  
  
  public void renderBorderLevelsSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderBorderLevelsSection", output);
    }

    // One br tag instance is rendered several times, once after each radio group entry except the
    // last.
    Tag vTagBr = getTagsFactory().newTag("br");
    
    Tag vTagUl = getTagsFactory().newTag("ul"); 

    // Stays null when neither mode applies, which suppresses the extra option below.
    String sValue = null;
    if (_isDocument) {
      sValue = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "LeftStyle", sDefaultGenericValue);    
      if(_currentLayout != null)
      {
        sValue = _currentLayout.getFormat().getValue(PROP_GROUP, "LeftStyle", sValue);
      }    
    }
    else if (_isCrossTab && !isGridContainerSelected())
    {
      sValue = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, PROP_GROUP, "LeftStyle", sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
    }
    
    // Extra option, only offered while the left style still has the default value
    if(sValue != null && sValue.equals(String.valueOf(-2)))
    {
      // The value "0" option has no image and is listed first, above the three fixed choices. It
      // appears only when the left style equals "-2".
      renderSingleBorderLevel(vTagUl.getContent(), "border", getDescriptor(2171), "0", null, false);
      vTagBr.render(vTagUl.getContent());
    }
    
    // No borders
    renderSingleBorderLevel(vTagUl.getContent(), "border", getDescriptor(2057), "1", _imgBorderNone, false);
    // The radios all share the group name "border", so their ids become border0 to border3,
    // matching the label for attributes built in renderSingleBorderLevel. None is pre-selected.
    vTagBr.render(vTagUl.getContent());
    
    // All borders alike
    renderSingleBorderLevel(vTagUl.getContent(), "border", getDescriptor(2058), "2", _imgBorderAll, false);
    vTagBr.render(vTagUl.getContent());
    
    // Individual borders
    renderSingleBorderLevel(vTagUl.getContent(), "border", getDescriptor(2056), "3", _imgBorderCustom, false);
    
    vTagUl.render(output);        
     
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderBorderLevelsSection");
    }
  }  
  
  public void renderBorderSettingsSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderBorderSettingsSection", output);
    }

    Tag vTagDivBorder2;
    Tag vTagDivBorder3;
    
    // <div id="divborder2"> ... </div>
    vTagDivBorder2 = getTagsFactory().newDivTag();
    // The div ids end in the same digits as the radio values "2" (all borders alike) and "3"
    // (individual borders). Both divs are always rendered.
    vTagDivBorder2.setAttribute("id", "divborder2");
    vTagDivBorder2.setCssClass(_cssPrefix + "radio");
    // The all-borders panel comes first and the per-side panel second, in separate divs with the
    // same radio CSS class.
    renderAllBorderSettingsSection(vTagDivBorder2.getContent());
    vTagDivBorder2.render(output);
    
    // <div id="divborder3"> ... </div>
    vTagDivBorder3 = getTagsFactory().newDivTag();
    vTagDivBorder3.setAttribute("id", "divborder3");
    vTagDivBorder3.setCssClass(_cssPrefix + "radio");
    renderCustomBorderSettingsSection(vTagDivBorder3.getContent());
    vTagDivBorder3.render(output);
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderBorderSettingsSection");
    }
  }  

  public void renderAllBorderSettingsSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderAllBorderSettingsSection", output);
    }

    /* Determining the value of the dropdown. */
    String sFontColor = "";
    // The all-borders color is seeded from the left border's color, with the same layout override
    // as the other document lookups.
    if (_isDocument) 
      { 
      sFontColor = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "LeftColor", sDefaultGenericValue); 
      if(_currentLayout != null)
      {
        sFontColor = _currentLayout.getFormat().getValue(PROP_GROUP, "LeftColor", sFontColor);
      }    
      }
      else if (_isCrossTab && !isGridContainerSelected()) 
      sFontColor = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, PROP_GROUP, "LeftColor", sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
    
    // && binds tighter than ||, so the hex conversion runs when in document mode, or in crosstab
    // mode with the grid container not selected. These are exactly the cases in which a value was
    // read above.
    if((_isDocument || _isCrossTab && !isGridContainerSelected()) && sFontColor != null)
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sFontColor, iDefaultGenericValue));
                                                                                                                                           
    // When no branch ran, sFontColor is still empty, and the all-borders dropdown starts at black.
    if(sFontColor == null || sFontColor.length() == 0)
      sFontColor = "#000000";
    
  
    TableTag vTagTable = getTagsFactory().newTableTag();
    vTagTable.setCellPadding(null);
    vTagTable.setCellSpacing(null);     
    vTagTable.setBorder(null);
       
    // The style passed is the fixed "3", not a stored value. No descriptor is given, so the row
    // has no label cell. The options come from the all-border picker rather than the per-side
    // border picker.
    renderSingleBorderSection(vTagTable.getContent(), sFontColor, "3", "AllColor", "AllStyle", null, false, getAllBorderPicker());

    vTagTable.render(output);        
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderAllBorderSettingsSection");
    }
  }  

  public void renderCustomBorderSettingsSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderCustomBorderSettingsSection", output);
    }

    // <table>
    //   <tr><td><b>Left:</b></td><td>...</td></tr>
    //   <tr><td><b>Right:</b></td><td>...</td></tr>
    //   <tr><td><b>Top:</b></td><td>...</td></tr>
    //   <tr><td><b>Bottom:</b></td><td>...</td></tr>
    // </table>  
    
    TableTag vTagTable  = getTagsFactory().newTableTag();
    // Each side appends one row to the same table, in the order left, right, top, bottom.
    vTagTable.setCellPadding(null);
    vTagTable.setCellSpacing(null);
    vTagTable.setBorder(null);
    
    renderLeftBorderSection(vTagTable.getContent());
    renderRightBorderSection(vTagTable.getContent());
    renderTopBorderSection(vTagTable.getContent());
    renderBottomBorderSection(vTagTable.getContent());
    
    vTagTable.render(output);
     
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderCustomBorderSettingsSection");
    }
  }  

  public void renderLeftBorderSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderLeftBorderSection", output);
    }

    /* Determining the value of the dropdown. */
    String sFontColor = "";
    String sStyleSetting = "";
    // Document mode reads both color and style, with the layout overriding each one. Only the
    // color is turned into hex; the style goes through raw as the selected option value.
    if (_isDocument)
    {
      sFontColor = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "LeftColor", sDefaultGenericValue);
      sStyleSetting = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "LeftStyle", sDefaultGenericValue);
      if(_currentLayout != null)
      {
        sFontColor = _currentLayout.getFormat().getValue(PROP_GROUP, "LeftColor", sFontColor);
        sStyleSetting =  _currentLayout.getFormat().getValue(PROP_GROUP, "LeftStyle", sStyleSetting);
      }    
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sFontColor, iDefaultGenericValue)); 
    }
    else if (_isCrossTab && !isGridContainerSelected()) 
    {
      // Crosstab mode reads the color and style through the comparison helper. If neither branch
      // runs, both stay empty strings.
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, "FormattingBorder", "LeftColor",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel()), iDefaultGenericValue));
      sStyleSetting = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(), _webFormats, "FormattingBorder", "LeftStyle",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
    }
    // The seven-argument overload fills the style select from getBorderPicker(). The true flag is
    // accepted but not read by the overload this call reaches.
    renderSingleBorderSection(output, sFontColor, sStyleSetting, "LeftColor", "LeftStyle", getDescriptor(2173), true); 

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderLeftBorderSection");
    }
  }  

  public void renderRightBorderSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderRightBorderSection", output);
    }

    /* Determining the value of the dropdown. */
    String sFontColor = "";
    String sStyleSetting = "";
    // Same steps as the left side, using the RightColor and RightStyle properties.
    if (_isDocument) 
    { 
      sFontColor = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "RightColor", sDefaultGenericValue);
      sStyleSetting = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "RightStyle");
      if(_currentLayout != null)
      {
        sFontColor = _currentLayout.getFormat().getValue(PROP_GROUP, "RightColor", sFontColor);
        sStyleSetting =  _currentLayout.getFormat().getValue(PROP_GROUP, "RightStyle", sStyleSetting);
      }    
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sFontColor, iDefaultGenericValue));
    }
    else if (_isCrossTab && !isGridContainerSelected()) 
    {
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, "FormattingBorder", "RightColor",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel()), iDefaultGenericValue));
      sStyleSetting = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, "FormattingBorder", "RightStyle",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
    }
    
    renderSingleBorderSection(output, sFontColor, sStyleSetting, "RightColor", "RightStyle", getDescriptor(2174), true); 

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderRightBorderSection");
    }
  }  

  public void renderTopBorderSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderTopBorderSection", output);
    }
    
    /* Determining the value of the dropdown. */
    String sFontColor = "";
    String sStyleSetting = "";
    // Same steps as the left side, using the TopColor and TopStyle properties.
    if (_isDocument) 
    { 
      sFontColor = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "TopColor", sDefaultGenericValue);
      sStyleSetting = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "TopStyle", sDefaultGenericValue);
      if(_currentLayout != null)
      {
        sFontColor = _currentLayout.getFormat().getValue(PROP_GROUP, "TopColor", sFontColor);
        sStyleSetting =  _currentLayout.getFormat().getValue(PROP_GROUP, "TopStyle", sStyleSetting);
      }    
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sFontColor, iDefaultGenericValue));
    }
    else if (_isCrossTab && !isGridContainerSelected()) 
    {
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, "FormattingBorder", "TopColor",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel()), iDefaultGenericValue));
      sStyleSetting = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, "FormattingBorder", "TopStyle",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
    }
    
    renderSingleBorderSection(output, sFontColor, sStyleSetting, "TopColor", "TopStyle", getDescriptor(2061), true); 
     
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderTopBorderSection");
    }
  }  

  public void renderBottomBorderSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderBottomBorderSection", output);
    }
        
    /* Determining the value of the dropdown. */
    String sFontColor = "";
    String sStyleSetting = "";
    // Same steps as the left side, using the BottomColor and BottomStyle properties.
    if (_isDocument) 
    { 
      sFontColor = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "BottomColor", sDefaultGenericValue);
      sStyleSetting = RWTransformHelper.getRWPropertyValue(_rwb, PROP_GROUP , "BottomStyle", sDefaultGenericValue);
      if(_currentLayout != null)
      {
        sFontColor = _currentLayout.getFormat().getValue(PROP_GROUP, "BottomColor", sFontColor);
        sStyleSetting =  _currentLayout.getFormat().getValue(PROP_GROUP, "BottomStyle", sStyleSetting);
      }    
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(sFontColor, iDefaultGenericValue));
    }
    else if (_isCrossTab && !isGridContainerSelected()) 
    {
      sFontColor = GridFormatHelper.convertColorDecimalToHTMLHex(HTTPHelper.fixInt(GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, "FormattingBorder", "BottomColor",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel()), iDefaultGenericValue));
      sStyleSetting = GridFormatHelper.getComparedPropertyValue(_cb.getViewBean(),_webFormats, "FormattingBorder", "BottomStyle",sDefaultGenericValue, _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());
    }
    
    renderSingleBorderSection(output, sFontColor, sStyleSetting, "BottomColor", "BottomStyle", getDescriptor(2062), true); 
     
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderBottomBorderSection");
    }
  }  

  @Override
  public void renderJavascriptLinks(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", output);
    }     
        
    // The base links are written first. The tab's own script follows, and only when the bean has
    // an application context.
    super.renderJavascriptLinks(output);

    // Casting assumes the bean is a FormatColorLinesTabBean, the type that getSupportedBeanType
    // declares.
    FormatColorLinesTabBean vBean = (FormatColorLinesTabBean)_bean;
    
    if(vBean.getAppContext() != null)
    {
      HTMLHelper.generateDynamicScript(output, vBean.getAppContext(), "colorTab.js", "mstrColorTabImplScript");
    }
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
    }      
  }

  public Class getSupportedBeanType()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value");
    }
    // The bean type this transform declares it can render; initializeTransform and
    // renderJavascriptLinks cast _bean to it.
    return FormatColorLinesTabBean.class; 
  }

  public String getDescription()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value");
    }
    return "This transform renders the content of the FormatColorLinesTab " +
      "bean, allowing users to change the properties.";
  }

  public void initializeTransform(Transformable trnsbl)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "initializeTransform", trnsbl);
    }
    
    // The base initialization runs before _bean is cast and the formal parameters are read below.
    super.initializeTransform(trnsbl);
    
    // Load in the bean
    _cb = (FormatColorLinesTabBean)_bean;

    // Crosstab mode is never set when the format target is "thresholds". Otherwise it is set for a
    // ReportBean target, or when the selected types equal "obj.52" ignoring case, so "OBJ.52"
    // matches too.
    if(!getStringValue(formatTarget).equals("thresholds"))
    {
      if(_cb.getTargetBean() instanceof ReportBean)
      {
        _isCrossTab = true;              
      }
      else
      {
        // A null selected-types value skips the comparison and leaves crosstab mode off.
        if(_cb.getSelectedTypes()!=null)
          if(_cb.getSelectedTypes().equalsIgnoreCase("obj." + String.valueOf(52)))
            _isCrossTab = true;              
      }
    }

    // The document flag is set independently of the crosstab flag, so both can be true at once.
    _isDocument = isTrue(isDocumentProperties);

    // In document mode, both lookup exceptions are caught without action, leaving _currentLayout
    // null. The render methods then use the RW bean values alone.
    if(_isDocument)
    {
      if(_cb.getTargetBean() instanceof RWBean)
        {
          _rwb = (RWBean)_cb.getTargetBean();
          try {
            _currentLayout = _rwb.getRWInstance().getDefinition().getCurrentLayout();
          } catch (WebBeanException e) {
          } catch (WebObjectsException e) {
          }
        }      
    }        
    else if(_isCrossTab)
    {
      // Fetched only when not in document mode, because every document branch reads from _rwb
      // instead.
      _webFormats = GridFormatHelper.getGridFormatObjectsArray(_cb.getViewBean(), _cb.getTargetAxis(), _cb.getTargetPosition(), _cb.getTargetLevel());    
    }
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }    
  }
  
  public void initializeCss()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "initializeCss");
    }
    
    super.initializeCss();
    // The frame gets the section class and the body gets no class.
    cssFrame = _cssPrefix + "mstrTabSection";
    cssBody = null;
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "initializeCss");
    }    
  }
  
  public void initializeImages()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "initializeImages");
    }
    
    super.initializeImages();
    // All three border images share the image resources folder as their prefix.
    String sImgPrefix = getResourcesFolder("Image");
    _imgBorderAll = sImgPrefix + "borders_all.gif";
    _imgBorderCustom = sImgPrefix + "borders_custom.gif";
    _imgBorderNone = sImgPrefix + "borders_none.gif";
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "initializeImages");
    }    
  }
  
  public void initializeJavaScriptAttributes()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "initializeJavaScriptAttributes");
    }

    super.initializeJavaScriptAttributes();
    // Sets the frame's script-side attributes after the base values, replacing them: the section
    // type, no type, and the tab's script class name.
    styFrame = "tabSection";
    tyFrame = null;
    scriptClassFrame = "mstrColorTabImpl";
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "initializeJavaScriptAttributes");
    } 
  }
  
  public void setAllBorderPicker(ShortcutList picker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setAllBorderPicker", "Property value", picker);
    }
    _allBorderPicker = picker;
  }
  
  public ShortcutList getAllBorderPicker()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getAllBorderPicker", "Property value");
    }
    // Looked up only when nothing is cached and an application context exists. Otherwise null is
    // returned, and each later call tries the lookup again.
    if (_allBorderPicker == null && getAppContext() != null) {
      _allBorderPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(allBorderStylePickerName));
    }
    return _allBorderPicker;
  }

  public void setBorderPicker(ShortcutList picker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setBorderPicker", "Property value", picker);
    }
    _borderPicker = picker;
  }
  
  public ShortcutList getBorderPicker()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getBorderPicker", "Property value");
    }
    if (_borderPicker == null && getAppContext() != null) {
      // Provides the options for every per-side border style select, through the seven-argument
      // renderSingleBorderSection.
      _borderPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(borderStylePickerName));
    }
    return _borderPicker;
  }

  public void setColorPicker(ShortcutList picker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setColorPicker", "Property value", picker);
    }
    _colorPicker = picker;
  }
  
  public void setBorderColorPicker(ShortcutList picker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setBorderColorPicker", "Property value", picker);
    }
    _borderColorPicker = picker;
  }
  
  public void setLineColorPicker(ShortcutList picker)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setLineColorPicker", "Property value", picker);
    }
    _lineColorPicker = picker;
  }
  
  public ShortcutList getColorPicker()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getColorPicker", "Property value");
    }
    if (_colorPicker == null && getAppContext() != null) {
      // Used only for the fill color dropdown.
      _colorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(colorPickerName));
    }
    return _colorPicker;
  }
  
  public ShortcutList getBorderColorPicker()
  {
    if (Log.logger.isLoggable(Level.FINE))    
    {
      Log.logger.entering(CLASS_NAME, "getBorderColorPicker", "Property value");
    }
    if (_borderColorPicker == null && getAppContext() != null) {
      // Used for the color dropdown in every border row, including the all-borders row, whatever
      // style picker that row uses.
      _borderColorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(borderColorPickerName));
    }
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getBorderColorPicker");
    }
    
    return _borderColorPicker;
  }
  
  public ShortcutList getLineColorPicker()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getLineColorPicker", "Property value");
    }
    
    if (_lineColorPicker == null && getAppContext() != null) {
      // Used only for the line settings color dropdown.
      _lineColorPicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(lineColorPickerName));
    }
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getLineColorPicker");
    }
    
    return _lineColorPicker;
  }
  
  public void setLineStylePicker(ShortcutList picker){
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "setLineStylePicker", "Property value", picker);
    }
    _lineStylePicker = picker;
  }
  
  public ShortcutList getLineStylePicker(){
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.logp(Level.FINE, CLASS_NAME, "getLineStylePicker", "Property value");
    }
    if (_lineStylePicker == null && getAppContext() != null) {
      // Supplies the options for the line style select in renderLineSettingsStyleSection.
      _lineStylePicker = getAppContext().getPageManager().getSystemPickerList().getPicker(getStringValue(lineStylePickerName));
    }
    return _lineStylePicker;
  }
  
  protected void renderSingleBorderLevel(MarkupOutput output, String rbName, String sDescriptor, String value, String sImageFile, boolean bIsSelected)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderSingleBorderLevel", new Object[] {output, rbName, sDescriptor, value, sImageFile, String.valueOf(bIsSelected)});
    }

    Tag vTagBr = getTagsFactory().newTag("br");
    
    // The radio's id is rbName plus value. The label below builds its for attribute from the
    // literal "border", so the two match only when rbName is "border", as every call here passes.
    InputTag vTagRb = HTMLHelper.newInputRadio(rbName,value,bIsSelected,newNamespaceEncoder());
    vTagRb.setAttribute("id", rbName + value);
    // Clicking a radio calls two functions on the tab's client-side object, found by tab id: one
    // to show options and one to update border selections.
    vTagRb.setAttribute("onclick","ralrerix.bone('"+((TabBean)_bean).getTabId()+"').showOptions(this); ralrerix.bone('"+((TabBean)_bean).getTabId()+"').updateBorderSelections(this);");
    vTagRb.render(output);
    
    // The non-breaking space separates the radio from its label.
    output.append("&nbsp;");
    Tag vTagLb = getTagsFactory().newTag("label");
    vTagLb.setAttribute("for", "border" + value);
    vTagLb.setAttribute("id", "border" + value +"_label");
    
    // The label holds a space, then the optional image and another space, then the descriptor
    // text.
    vTagLb.addTextChild("&nbsp;");
    if(sImageFile != null)
    {
      Tag vTagImg = HTMLHelper.newImageTag(sImageFile, null, null, null); 
      vTagImg.setAttribute("align", "absmiddle");
      vTagLb.addChild(vTagImg);    
      vTagLb.addTextChild("&nbsp;");
    }    
    vTagLb.addTextChild(sDescriptor);    
    vTagLb.render(output);
    
    vTagBr.render(output);
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderSingleBorderLevel");
    }
  }  
  
  protected void renderSingleBorderSection(MarkupOutput output, String sFontColor, String sStyleSetting, String sColorSettingName, String sBorderName, String sDescriptor, boolean bAddBr)
  {
    if (Log.logger.isLoggable(Level.FINER))
    {
      Log.logger.entering(CLASS_NAME, "renderSingleBorderSection", new Object[] {output, sFontColor, sStyleSetting, sColorSettingName, sBorderName, sDescriptor, String.valueOf(bAddBr)});
    }

    // Convenience overload that fills the style select from the per-side border picker.
    renderSingleBorderSection(output, sFontColor, sStyleSetting, sColorSettingName, sBorderName, sDescriptor, bAddBr, getBorderPicker());
    if (Log.logger.isLoggable(Level.FINER))
    {
      Log.logger.exiting(CLASS_NAME, "renderSingleBorderSection");
    }
  }  
  
  protected void renderSingleBorderSection(MarkupOutput output, String sFontColor, String sStyleSetting, String sColorSettingName, String sBorderName, String sDescriptor, boolean bAddBr, ShortcutList borderPicker)
  {
    if (Log.logger.isLoggable(Level.FINER))
    {
      Log.logger.entering(CLASS_NAME, "renderSingleBorderSection", new Object[] {output, sFontColor, sStyleSetting, sColorSettingName, sBorderName, sDescriptor, String.valueOf(bAddBr), borderPicker});
    }

    Tag vTagBr = getTagsFactory().newTag("br");
    
    RowTag vTagRow = getTagsFactory().newRowTag();
    CellTag vTagCell = vTagRow.addCell();
    
    // With a descriptor, the row starts with a label cell that keeps words together and then moves
    // to a new cell. Without one, the select shares the first cell, so the row has three cells or
    // two.
    if(sDescriptor != null)
    {
      vTagCell.setStyle("word-break:keep-all;");
      vTagCell.addTextChild(sDescriptor);
      vTagCell.addChild(vTagBr);    
      vTagCell = vTagRow.addCell();
    }
        
    Tag vTagInp = vTagCell.addChild("select");
    // The select's id is the tab id plus the border property name, while cmdid is the property
    // name alone. On change, the tab's updateList receives the select.
    vTagInp.setAttribute("id", _cb.getTabId() + sBorderName);
    vTagInp.setAttribute("cmdid", sBorderName);
    vTagInp.setAttribute("onchange","ralrerix.bone('"+((TabBean)_bean).getTabId()+"').updateList(this);");
    vTagInp.setAttribute("size", "1");
        
    // Options come from the given picker, with sStyleSetting as the value to select. A null array
    // leaves the select empty.
    Tag[] options = HTMLHelper.generateComboOptions(_cb, _cb.getAppContext(), borderPicker, sStyleSetting);
    if (options != null) {
      for(int i=0; i< options.length; i++) {
        vTagInp.addChild(options[i]);
      }
    }  
   
    vTagCell = vTagRow.addCell();
    // The color dropdown always uses the border color picker, whatever style picker was passed in.
    renderColorDropdown(vTagCell.getContent(), sColorSettingName, sFontColor, getBorderColorPicker());
    vTagRow.render(output);

    if (Log.logger.isLoggable(Level.FINER))
    {
      Log.logger.exiting(CLASS_NAME, "renderSingleBorderSection");
    }    
  }  

  public void renderLineSettingsSection(MarkupOutput output)
  {    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderLineSettingsSection", output);
    }    
    
    // The line settings section is skipped for the grid-borders selection and for report targets.
    if(isGridBordersFormattingSelected() || _cb.getTargetBean() instanceof ReportBean)
    {
     return; 
    }
    
    Tag vTagFieldset = getFieldSetTag(getDescriptor(3185));
    Tag vTagUl = vTagFieldset.addChild("ul");
    // The warning is written straight to output while the fieldset is still unrendered, so the
    // warning comes out before the fieldset.
    renderFlashWarning(output);
    renderLineSettingsStyleSection(vTagUl.getContent());
    renderLineSettingsColorSection(vTagUl.getContent());
    renderLineSettingsWeightSection(vTagUl.getContent()); 
    vTagFieldset.render(output);
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderLineSettingsSection");
    }    
  }  
  
  public void renderLineSettingsStyleSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderLineSettingsStyleSection", output);
    }
    
    TableTag vTagTable = getTagsFactory().newTableTag();
    vTagTable.setCellPadding(null);
    vTagTable.setCellSpacing(null);     

    RowTag vTagRow;
    vTagRow = vTagTable.addRow();
    
    CellTag vTagCell;  
    
    vTagCell = vTagRow.addCell();
    vTagCell.addTextChild(getDescriptor(3059));
    vTagCell.addChild(getTagsFactory().newTag("br"));
    
    // The style select is built with an empty selected value, because no stored line style is read
    // here.
    String sSelectedValue = "";
    vTagCell = vTagRow.addCell();
    
    String sFieldName = "LineSettingStyle";
    
    Tag vTagInp = vTagCell.addChild("select");
    vTagInp.setAttribute("id", _cb.getTabId() + sFieldName);
    vTagInp.setAttribute("cmdid", sFieldName);
    vTagInp.setAttribute("onchange", "ralrerix.bone('"+((TabBean)_bean).getTabId()+"').updateList(this);");
    vTagInp.setAttribute("size", "1");
        
    // The line style options come from the line style picker. A null options array leaves the
    // select empty.
    Tag[] options = HTMLHelper.generateComboOptions(_cb, _cb.getAppContext(), getLineStylePicker(), sSelectedValue);
    if (options != null) 
    {
      for(int i=0; i< options.length; i++) 
      {
        vTagInp.addChild(options[i]);
      }
    }

    vTagTable.render(output);

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderLineSettingsStyleSection");
    }    
  }  
  
  public void renderLineSettingsColorSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderLineSettingsColorSection", output);
    }
    
    // <table>
    //   <tr><td>Color:</td><td>[dropdown]</td></tr>
    // </table>
    
    TableTag vTagTable = getTagsFactory().newTableTag();
    vTagTable.setCellPadding(null);
    vTagTable.setCellSpacing(null);     

    RowTag vTagRow;
    CellTag vTagCell;
    
    vTagRow = vTagTable.addRow();
    
    vTagCell = vTagRow.addCell();
    // This row reuses descriptor 2060, which also labels the fill color row.
    vTagCell.addTextChild(getDescriptor(2060));
    
    vTagCell = vTagRow.addCell();
    // The line color always starts at black; no stored value is read for it.
    renderColorDropdown(vTagCell.getContent(), "LineSettingColor", "#000000", getLineColorPicker());
    
      vTagTable.render(output);
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderLineSettingsColorSection");
    }    
  }  
  
  public void renderLineSettingsWeightSection(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
     {
         Log.logger.entering(CLASS_NAME, "renderLineSettingsWeightSection", output);
     }
    
    TableTag vTagTable = getTagsFactory().newTableTag();
    vTagTable.setCellPadding(null);
    vTagTable.setCellSpacing(null);     

    RowTag vTagRow;
    CellTag vTagCell;
    
    vTagRow = vTagTable.addRow();
    
    vTagCell = vTagRow.addCell();
    vTagCell.addTextChild(getDescriptor(3439));
    
    String sFieldName = "LineSettingWeight";
    // The text input's name is the tab id plus LineSettingWeight, and no initial value is read
    // from any property.
    Tag vTagInp = HTMLHelper.newInputText(_cb.getTabId() + sFieldName,"1","5","",newNamespaceEncoder());
    // FLD carries a descriptor string, and DTY, MIN and MAX attach a range of 1 to 1584 as
    // attributes for the tab's script.
    vTagInp.setAttribute("FLD", getDescriptor(3459));
    vTagInp.setAttribute("cmdid",sFieldName);
    vTagInp.setAttribute("onchange","ralrerix.bone('"+((TabBean)_bean).getTabId()+"').updateList(this);");  
    
    vTagInp.setAttribute("DTY","1");
    vTagInp.setAttribute("MIN","1");
    vTagInp.setAttribute("MAX","1584");  

    // TABID names the tab element as the tab id plus "_tab".
    vTagInp.setAttribute("TABID", ((TabBean)_bean).getTabId() + "_tab");
    vTagInp.setCssClass(_cssPrefix + "inches");
    
    vTagCell = vTagRow.addCell();
    vTagCell.addChild(vTagInp);
    vTagTable.render(output);
    
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderLineSettingsWeightSection");
    }    
  }

  private boolean isGridContainerSelected(){
    if(Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "isGridContainerSelected");
    }
    
    // True only in crosstab mode when the tab manager is a FormatTabManagerBean whose target
    // position is -9. It reads the manager's position, not _cb's. When true, every crosstab branch
    // is skipped and the defaults above apply.
    boolean isSelected =
      (_isCrossTab && getTabManagerBean() instanceof FormatTabManagerBean && ((FormatTabManagerBean) getTabManagerBean()).getTargetPosition() == -9);
    if(Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "isGridContainerSelected");
    }
    
    return isSelected;
  }
  
}

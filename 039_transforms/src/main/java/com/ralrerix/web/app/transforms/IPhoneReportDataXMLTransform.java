/*
 * Renders a report or document grid as compact XML for a mobile client: repeated header values
 * become per-unit lookup lists, and cells become index and value arrays joined by separators.
 * initGridData runs the inherited setup and then initHelperStructures, which sizes one ValueMap
 * per non-metric template unit on each axis and records header slots. It then builds RowEntry
 * objects whose keys, and whose ColumnUnit keys, are index arrays into those maps, with ColumnMap
 * deduplicating the column keys. addUnitToTemplateAxis writes each unit's distinct values,
 * renderHeaders writes the row and column keys, and renderValues writes the metric values, all
 * from the structures built earlier. Failures while building or rendering are kept in
 * _errorMessage, so renderRawData writes an error node instead of data.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWViewBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebCSSHelper;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebRow;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGridIfSettings;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extends the inherited report XML transform by overriding its grid setup and its rendering hooks.
 * Values, header keys and unit value lists are written as delimited attribute strings instead of
 * one element per cell.
 */
public class IPhoneReportDataXMLTransform extends ReportXMLTransform
{
  /**
   * Copied from the numberSeparator parameter on every transform call. It joins the numbers inside
   * one row or column key, and the metric values inside one output row.
   */
  private String _numSep = "";

  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneReportDataXMLTransform";

  /**
   * Candidates for a unit's value-list separator, tried in this order by findProperSeparator. The
   * first entry is also the fallback when every candidate occurs in some value.
   */
  private static final char[] HEADNAME_SEP_ARRAY = { '|', '~', '^', '!', '%', '?' };
  /**
   * Separates one row from the next in the rows, cols and values arrays, while _numSep separates
   * items within a row.
   */
  private static final char ARRAY_SEPARATOR = '|';
  /**
   * The ASCII unit separator control character. It joins the display names and the semantics of
   * the forms of a multi-form attribute into one string, which is split again when the unit is
   * written.
   */
  private static final String UNIT_SEPARATOR = "\u001F";

  /**
   * Drill type kept in each ValueMap and written as the unit's "dt" attribute. -1 means no
   * drilling, so no "dt" attribute is written.
   */
  public static final int DRILLING_TYPE_NO_DRILLING = -1;
  public static final int DRILLING_TYPE_REGULAR = 0;
  public static final int DRILLING_TYPE_LINKED = 1;
  /* attribute names */
  public static final String XML_ATT_NAME_NUMBER_SEPARATOR = "nsp";
  /**
   * Attribute that tells the client which separator joins a unit's value list.
   */
  public static final String XML_ATT_NAME_SEPARATOR = "sp";

  /**
   * Created lazily by getElemsMapXMlHelper and shared with the hyperlink helper.
   */
  private IPhoneElementsMapHelper _elHelper;

  private IPhoneGridTransformHelpers _hlHelper;

  private IPhoneDrillKeysXMLHelper _dkHelper;

  /**
   * Incremented in addUnitToTemplateAxis for each linked unit whose map allows passing the index.
   * Units therefore receive consecutive "lhi" values in the order they are rendered.
   */
  private int _linkHeaderIndex = 0;

  protected FormalParameter _drillRetainParent;

  protected FormalParameter _drillRetainThresholds;

  public FormalParameter _renderIncrementalFetchInfo;

  public static final String FP_RENDER_IF_INFO = "renderIncrementalFetchInfo";

  public FormalParameter _renderDrillingInfo;

  public static final String FP_RENDER_DRILLING_INFO = "renderDrillingInfo";

  public FormalParameter _renderDateFormats;

  public static final String FP_RENDER_DATE_FORMATS = "renderDateFormats";

  public FormalParameter _renderMetricValuesUnformatted;

  public static final String FP_RENDER_METRIC_VALUES_UNFORMATTED = "renderMetricValuesUnformatted";

  public FormalParameter _renderMetricValuesFormatted;

  public static final String FP_RENDER_METRIC_VALUES_FORMATTED = "renderMetricValuesFormatted";

  public FormalParameter _numberSeparator;

  public static final String FP_NUMBER_SEPARATOR = "numberSeparator";

  /**
   * Each inner array is a property group name followed by the property names to read from it.
   * renderStyles writes the group as a "prs" element and each property as a "pr" child.
   */
  private final String[][] PROPS = new String[][] { { "FormattingFont", "Color" }, };

  /**
   * Indexed by axis (0 for rows, 1 for columns) and by zero-based template unit index. Each
   * ValueMap holds that unit's distinct header values in first-seen order.
   */
  private ValueMap _valueMaps[][];

  /**
   * Scratch slots per axis, reused by every getValueIndexes call. They are filled from the bottom
   * header level upward for the cell being keyed.
   */
  private WebHeader _headerValues[][];

  /**
   * Zero-based template unit index for each header slot. Consecutive equal entries mark several
   * forms of one attribute.
   */
  private int _headerUnitIndexes[][];

  /**
   * One entry per output row. renderHeaders writes their keys, and renderValues walks their column
   * units.
   */
  private List<RowEntry> _rows = new ArrayList<RowEntry>();

  /**
   * Distinct column keys. ColumnUnit stores only a position in this map.
   */
  private ColumnMap _columns = new ColumnMap();

  /**
   * Which _valueMaps axis row keys index: 0 normally, and 1 when metrics sit on rows and the grid
   * is transposed.
   */
  private int _rowsAxis;

  private int _columnsAxis;

  /**
   * Number of non-metric units per axis, i.e. the length of the key arrays built by
   * getValueIndexes.
   */
  private int _axisSize[] = new int[2];

  /**
   * Forms collected for the multi-form unit currently being keyed. addMultiFormElementIndex
   * empties it after turning them into one value index.
   */
  private ArrayList _attForms = new ArrayList();

  /**
   * Registers the drill, incremental fetch, date format, metric value and separator parameters
   * with their defaults. Each parameter is marked USABLE.
   */
  public IPhoneReportDataXMLTransform()
  {
    _drillRetainParent = addFormalParameter("drillRetainParent", 1, "3",
        "This is the FP which tells how to retain the parent while drilling.");
    setAnnotation(_drillRetainParent, FormalParameterAnnotation.USABLE);

    _drillRetainThresholds = addFormalParameter("drillRetainThresholds", 1, "3",
        "This is the FP which tells whether to retain the thresholds while drilling."
            + " If a value is specified here, then the drill Preference on the preference page for the same is ignored."
            + " This value can be 1(to retain), 0(to not retain) or 2(to use the drill path for the value). If blank the drill preference is used.");
    setAnnotation(_drillRetainThresholds, FormalParameterAnnotation.USABLE);

    _renderIncrementalFetchInfo = addFormalParameter(FP_RENDER_IF_INFO, 4, Boolean.TRUE,
        "Whether to render incremental fetch info in the XML.");
    setAnnotation(_renderIncrementalFetchInfo, FormalParameterAnnotation.USABLE);

    _renderDrillingInfo = addFormalParameter(FP_RENDER_DRILLING_INFO, 4, Boolean.FALSE,
        "Whether to render drilling info in the XML.");
    setAnnotation(_renderDrillingInfo, FormalParameterAnnotation.USABLE);

    _renderDateFormats = addFormalParameter(FP_RENDER_DATE_FORMATS, 4, Boolean.FALSE,
        "Whether to render date formats (fmts node)");
    setAnnotation(_renderDateFormats, FormalParameterAnnotation.USABLE);

    _renderMetricValuesUnformatted = addFormalParameter(FP_RENDER_METRIC_VALUES_UNFORMATTED, 4,
        Boolean.FALSE,
        "Whether to render the metric values unformatted on the \"v\" XML attribute (i.e. \"1000\")");
    setAnnotation(_renderMetricValuesUnformatted, FormalParameterAnnotation.USABLE);

    _renderMetricValuesFormatted = addFormalParameter(FP_RENDER_METRIC_VALUES_FORMATTED, 4,
        Boolean.FALSE,
        "Whether to render the metric values formatted on the \"fv\" XML attribute (i.e. \"$1,000.00\")");
    setAnnotation(_renderMetricValuesFormatted, FormalParameterAnnotation.USABLE);

    _numberSeparator = addFormalParameter(FP_NUMBER_SEPARATOR, 1, "^",
        "The separator used on the value(\"v\") attribute of the \"cols\", \"rows\" and \"values\" XML nodes");
    setAnnotation(_numberSeparator, FormalParameterAnnotation.USABLE);

  }

  /**
   * The separator is read before delegating so that every rendering step of this call uses the
   * current parameter value. The default is "^".
   */
  public void transform(Transformable obj, MarkupOutput output)
  {
    _numSep = _numberSeparator.getValue().toString();
    super.transform(obj, output);
  }

  boolean isIncludeMDProperties()
  {
    return false;
  }

  protected boolean doRenderSecondaryDataProviders()
  {
    return false;
  }

  /**
   * Errors from building the helper structures are not rethrown. Keeping the message in
   * _errorMessage lets renderDefinition skip its sections and renderRawData report the failure.
   */
  protected void initGridData() throws WebObjectsException, WebBeanException
  {
    super.initGridData();
    try
    {
      // parse data structures optimized for XML generation
      initHelperStructures();
    }
    catch (Exception ex)
    {
      _errorMessage = ex.getMessage() + ".";
    }
  }

  /**
   * Runs only when no earlier step recorded an error. Date formats, incremental fetch info and
   * drilling info are added as their parameters enable them, and reports also get a report_info
   * section. Any exception here becomes the stored error message, with a period added.
   */
  protected void renderDefinition(Tag tag) throws WebObjectsException, WebBeanException
  {
    if (StringUtils.isEmpty(_errorMessage))
    {
      try
      {
        super.renderDefinition(tag);

        if (isTrue(_renderDateFormats))
        {
          renderDateFormats(tag);
        }

        if (isTrue(_renderIncrementalFetchInfo))
        {
          if (isReport())
          {
            renderIncrementalFetchInfoForReport(tag);
          }
          else
          {
            renderIncrementalFetchInfoForRW(tag);
          }
        }

        if (isTrue(_renderDrillingInfo))
        {
          renderDrillInformation(tag);
        }

        if (isReport())
        {
          // The report_info element carries the report name and page-by and cache info. It is
          // closed before its buffer is read, so complete markup is appended as text.
          XMLBuilder root = new XMLBuilder();
          WebReportData reportData = getReportBean().getReportData();
          root.addChild("report_info").addAttribute("n", reportData.getReportName());
          MobileTaskUtils.generatePageByInfo(root, reportData.getWebReportGrid());
          WebSessionInfo si = getViewBean().getSessionInfo();
          MobileTaskUtils.generateCacheInfo(root, getReportBean().getResultSetInstance(), si);
          root.closeElement();
          tag
              .addTextChild(root.getBuffer().toString());
        }
      }
      catch (Exception e)
      {
        _errorMessage = e.getMessage() + ".";
      }
    }
  }

  /**
   * @param tag
   */
  protected void renderDrillInformation(Tag tag)
  {
    // Both sections are built in separate buffers and appended only after both succeed. A failure
    // in either leaves the tag content unchanged and is only logged.
    StringBuilder dkBuilder = new StringBuilder();
    StringBuilder glBuilder = new StringBuilder();
    try
    {
      // append Drill Keys section
      dumpDrillKeysXML(dkBuilder);
      // append Grid Drill Links section
      dumpDrillLinksXML(glBuilder);

      MarkupOutput output = tag.getContent();
      output.append(dkBuilder);
      output.append(glBuilder);
    }
    catch (WebBeanException ex)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTranformContext", "EXCEPTION", ex);
    }
    catch (WebObjectsException ex)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTranformContext", "EXCEPTION", ex);
    }
  }

  /**
   * @param glBuilder
   * @throws WebObjectsException
   * @throws WebBeanException
   */
  private void dumpDrillLinksXML(StringBuilder glBuilder) throws WebBeanException, WebObjectsException
  {
    // creating Grid Drill Links XML Section
    glBuilder.append("<gdl>");
    getHyperLinkXMLHelper().generateDrillLinkXML(glBuilder);
    getElemsMapXMlHelper().generateAttributeXML(glBuilder);
    glBuilder.append("</gdl>");
  }

  /**
   * Created once per transform instance and given the same elements map helper that
   * getElemsMapXMlHelper returns.
   */
  IPhoneGridTransformHelpers getHyperLinkXMLHelper()
  {
    if (_hlHelper == null)
    {
      _hlHelper = new IPhoneGridTransformHelpers(getViewBean(), getElemsMapXMlHelper());
    }
    return _hlHelper;
  }

  IPhoneElementsMapHelper getElemsMapXMlHelper()
  {
    if (_elHelper == null)
    {
      _elHelper = new IPhoneElementsMapHelper(getViewBean());
    }
    return _elHelper;
  }

  /**
   * @param dkBuilder
   * @throws WebObjectsException
   * @throws WebBeanException
   */
  private void dumpDrillKeysXML(StringBuilder dkBuilder) throws WebBeanException, WebObjectsException
  {
    getDrillKeysXMLHelper().generateDrillKeysXML(dkBuilder);
  }

  /**
   * Created once, with the two drill retention parameters passed at construction, so later
   * parameter reads go through this instance.
   */
  private IPhoneDrillKeysXMLHelper getDrillKeysXMLHelper()
  {
    if (_dkHelper == null)
    {
      _dkHelper = new IPhoneDrillKeysXMLHelper(getViewBean(), _drillRetainParent, _drillRetainThresholds);
    }
    return _dkHelper;
  }

  /**
   * After the inherited properties, reports get a "stateId" attribute, but only when the report
   * instance has a message. Failures are ignored so that this single attribute cannot stop the
   * transform.
   */
  protected void renderProperties(Tag tag)
  {
    super.renderProperties(tag);
    if (isReport())
    {
      try
      {

        if (this.getReportBean().getReportInstance().getMessage() != null)
        {
          tag.setAttribute("stateId", String.valueOf(this.getReportBean().getStateID()));
        }
      }
      // As this is only one attribute we don't want that to break our transform
      catch (UnmodifiableException e)
      {}
      catch (WebBeanException e)
      {}
      catch (WebObjectsException e)
      {}
    }
  }

  /**
   * Reports use the inherited visualization properties. Documents read them from the current
   * layout section, and nothing is added when there is no current layout.
   */
  protected void addVisPropsProperty(Tag tag)
  {
    if (isReport())
    {
      super.addVisPropsProperty(tag);
    }
    else
    {
      try
      {
        RWLayoutSectionDef currentLayout = getRWBean().getRWInstance().getDefinition().getCurrentLayout();
        if (currentLayout != null)
        {
          addPropertyTag(tag, "Visualization", "VisProps", currentLayout.getVisualizationSettings().getProps());
        }
      }
      catch (WebObjectsException e)
      {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "addVisPropsProperty",
            "Could not render visualization properties: ", e);
      }
      catch (WebBeanException e)
      {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "addVisPropsProperty",
            "Could not render visualization properties: ", e);
      }
    }
  }

  private Locale getNumberAndDateLocale()
  {
    return this.getViewBean().getSessionInfo().getLocale();
  }

  /**
   * Adds a "fmts" child whose "date" and "time" attributes are the output patterns for the session
   * locale.
   */
  private void renderDateFormats(Tag tag)
  {
    Tag fmts = tag.addChild("fmts");
    fmts.setAttribute("date", FormatUtils.getDateOutputFormatPattern(getNumberAndDateLocale()));
    fmts.setAttribute("time", FormatUtils.getTimeOutputFormatPattern(getNumberAndDateLocale()));
  }

  /**
   * Writes an "ifd" element from the report data and page info: total rows and columns, rows and
   * columns per page, the starting row and column, "v" set to "1" when the grid has page-by
   * headers (otherwise "0"), and the report state ID.
   */
  private void renderIncrementalFetchInfoForReport(Tag tag) throws WebBeanException, XMLBuilderException,
      WebObjectsException
  {

    XMLBuilder ifdXMLBuilder = new XMLBuilder();
    WebReportData reportData = getReportBean().getReportData();
    ReportPageInfo pageInfo = getReportBean().getReportPageInfo();

    ifdXMLBuilder.addChild("ifd");
    ifdXMLBuilder.addAttribute("tr", reportData.getGridTotalRows());
    ifdXMLBuilder.addAttribute("wmr", pageInfo.getRowsPerPage());
    ifdXMLBuilder.addAttribute("tc", reportData.getGridTotalColumns());
    ifdXMLBuilder.addAttribute("wmc", pageInfo.getColumnsPerPage());
    ifdXMLBuilder.addAttribute("wsr", pageInfo.getStartingRow());
    ifdXMLBuilder.addAttribute("wsc", pageInfo.getStartingColumn());
    ifdXMLBuilder.addAttribute("v", reportData.getWebReportGrid().getPageHeaders().size() != 0 ? "1" : "0");
    ifdXMLBuilder.addAttribute("stID", getReportBean().getReportInstance().getStateID());
    ifdXMLBuilder.closeAll();
    tag.getContent().append(ifdXMLBuilder.getBuffer().toString());
  }

  /**
   * Document variant of the incremental fetch info. Limits and positions come from the grid
   * object's incremental fetch settings, totals come from its view instance's grid data, and no
   * state ID is written.
   */
  private void renderIncrementalFetchInfoForRW(Tag tag) throws WebBeanException, XMLBuilderException,
      WebObjectsException
  {

    RWGridGraphObject rwGridGraphObject = ((RWViewBean) _vb).getGridGraphObject();
    RWGridIfSettings ifSettings = rwGridGraphObject.getIfSettings();
    WebViewInstance wvi = (WebViewInstance) rwGridGraphObject.getValue();
    WebGridData gridData = wvi.getGridData();
    XMLBuilder ifdXMLBuilder = new XMLBuilder();
    ifdXMLBuilder.addChild("ifd");
    ifdXMLBuilder.addAttribute("tr", gridData.getGridTotalRows());
    ifdXMLBuilder.addAttribute("wmr", ifSettings.getMaxRows());
    ifdXMLBuilder.addAttribute("tc", gridData.getGridTotalColumns());
    ifdXMLBuilder.addAttribute("wmc", ifSettings.getMaxColumns());
    ifdXMLBuilder.addAttribute("wsr", ifSettings.getRowPosition());
    ifdXMLBuilder.addAttribute("wsc", ifSettings.getColPosition());
    ifdXMLBuilder.addAttribute("v", gridData.getWebReportGrid().getPageHeaders().size() != 0 ? "1" : "0");
    ifdXMLBuilder.closeAll();
    tag.getContent().append(ifdXMLBuilder.getBuffer().toString());

  }

  void renderStyles(Tag tag) throws WebObjectsException
  {
    // The flag passed to getFormats depends on whether only metric number formatting should be
    // rendered. The two values are used as they stand.
    int styleFlag = renderMetricNumberFormattingOnly() ? 1 : 4095;

    Tag stylesTag = tag.addChild("styles");

    WebCSSHelper helper = getWebGridData().getCSSHelper();

    // Each format becomes a "style" whose id is the format name plus the helper suffix, with one
    // "prs" group per PROPS row.
    for (Map.Entry entry : (Set<Map.Entry>) (Set) helper.getFormats(styleFlag).entrySet())
    {
      String formatName = (String) entry.getKey();
      Tag styleTag = stylesTag.addChild("style");
      styleTag.setAttribute("id", formatName + helper.getSuffix());

      WebFormat format = (WebFormat) entry.getValue();
      for (int i = 0; i < PROPS.length; i++)
      {
        String[] props = PROPS[i];

        Tag prsTag = styleTag.addChild("prs");

        prsTag.setAttribute("n", props[0]);

        for (int j = 1; j < props.length; j++)
        {
          Tag prstag = prsTag.addChild("pr");
          prstag.setAttribute("n", props[j]);
          String value = format.getValue(props[0], props[j]);
          // special handling for color
          if ("Color".equals(props[j]))
          {
            // Colors come back as decimal strings and are converted to RGB before being escaped
            // into the attribute.
            value = HTMLHelper.convertColorDecimalToRGB(value);
          }
          prstag.setAttribute("v", XMLUtils.escapeString(value));
        }
      }
    }
  }

  /**
   * A zero _rowCount yields one error message. Otherwise a stored error yields a second message
   * followed by the stored text. Only when neither applies is the inherited raw data rendered.
   */
  protected void renderRawData(Tag tag) throws WebObjectsException, WebBeanException
  {
    if (_rowCount == 0)
    {
      tag.addChild("error").addTextChild(getDescriptor(2388));
    }
    else
    {
      if (StringUtils.isNotEmpty(_errorMessage))
      {
        tag.addChild("error").addTextChild(getDescriptor(1266) + ": " + _errorMessage);
      }
      else
      {
        super.renderRawData(tag);
      }
    }
  }

  boolean isDateType(WebAttributeForm attForm)
  {
    // True only when the form has a base attribute form and that base form's type is 1 or 8.
    return (attForm.hasBaseAttributeForm()) && (attForm.getBaseAttributeFormType() == 1 || attForm.getBaseAttributeFormType() == 8);
  }

  /**
   * Adds a "unit" element of the given type. For unit types other than 3, and once value maps
   * exist, it also writes the unit's value list and its totals, element IDs, styles and drill
   * attributes. addMetricsToObjectsAndAxis passes type 3 with a null unit, so the branch that
   * reads the unit is skipped for it. When initHelperStructures found no grid rows, _valueMaps
   * stays null and only unit_type and rfd are written.
   */
  Tag addUnitToTemplateAxis(Tag parent, WebTemplateUnit templateUnit, int unitType, String rfd)
      throws WebObjectsException, WebBeanException
  {
    Tag unitTag = parent.addChild("unit");
    // attribute "unit_type"
    unitTag.setAttribute("unit_type", String.valueOf(unitType));
    if (StringUtils.isNotEmpty(rfd))
    {
      unitTag.setAttribute("rfd", rfd);
    }
    // add attribute "v"
    if (unitType != 3 && _valueMaps != null)
    {
      // Template axis indexes and positions are one-based, while _valueMaps is zero-based.
      int axisIndex = templateUnit.getAxisIndex() - 1;
      int position = templateUnit.getPosition() - 1;
      ValueMap valMap = _valueMaps[axisIndex][position];
      int formCount = 1;
      WebTemplateAttribute temAtt = null;
      WebAttributeForms wafs = null;
      // Only attribute units (type 1) whose target is a WebTemplateAttribute get one value builder
      // per form. Every other unit uses a single builder.
      if (unitType == 1 && templateUnit.getTarget() instanceof WebTemplateAttribute)
      {
        temAtt = (WebTemplateAttribute) templateUnit.getTarget();
        wafs = temAtt.getForms();
        formCount = wafs.size();
      }
      StringBuilder[] valBuilders = new StringBuilder[formCount];
      for (int i = 0; i < formCount; i++)
      {
        valBuilders[i] = new StringBuilder();
      }
      StringBuilder attrCSSBuilder = null;
      if (isTrue(_renderStyles))
      {
        attrCSSBuilder = new StringBuilder();
      }
      StringBuilder elemIDsBuilder = null;
      if (isTrue(_renderDrillingInfo))
      {
        elemIDsBuilder = new StringBuilder();
      }
      char separator = initValuesForXmlAttributesOfTypeList(valMap, formCount, valBuilders, attrCSSBuilder,
          elemIDsBuilder);

      // _iTotal holds indexes of values that came from total headers. They are joined with the
      // list separator, so totals at indexes 2 and 5 with "|" give t="2|5".
      if (valMap._iTotal.size() > 0)
      {
        Iterator it = valMap._iTotal.iterator();
        StringBuilder totalsBuilder = new StringBuilder();
        while (it.hasNext())
        {
          totalsBuilder.append(it.next());
          if (it.hasNext())
          {
            totalsBuilder.append(separator);
          }
        }
        unitTag.setAttribute("t", totalsBuilder.toString());
      }
      // add attribute e - list of element IDs for cross section drilling
      if (elemIDsBuilder != null)
      {
        unitTag.setAttribute("e", elemIDsBuilder.toString());
      }
      // add attribute s - list of css styles
      if (attrCSSBuilder != null)
      {
        unitTag.setAttribute("s", attrCSSBuilder.toString());
      }
      // add attribute hs
      if (attrCSSBuilder != null)
      {
        unitTag.setAttribute("hs", valMap._titleCssClass);
      }

      // The drill type and link flag reflect the last header indexed into this map, since
      // getValueIndex overwrites them on every call.
      int drillType = valMap._drillType;
      if (isTrue(_renderDrillingInfo) && drillType != DRILLING_TYPE_NO_DRILLING)
      {
        unitTag.setAttribute("dt", String.valueOf(drillType));

        if (drillType == DRILLING_TYPE_LINKED)
        {
          if (valMap._passLinkHeaderIndex)
          {
            unitTag.setAttribute("lhi", String.valueOf(_linkHeaderIndex));
            _linkHeaderIndex++;
          }

        }
      }
      if (temAtt != null && wafs != null)
      {
        // Semantics were joined with the unit separator by getValueIndexForForms, one part per
        // form. A form with no matching part gets an empty "sm".
        String[] oarr = valMap._semantics.split(UNIT_SEPARATOR);
        for (int ii = 0; ii < wafs.size(); ii++)
        {
          WebAttributeForm form = wafs.get(ii);
          // Each form gets its own object-reference child, looked up in rfds by the attribute ID
          // concatenated with the form ID. That child carries the form's values, so the unit
          // element itself gets no "v" here.
          Tag attF = addOITag(unitTag, rfds.get(temAtt.getAttributeInfo().getID() + form.getID()).toString(), null);
          attF.setAttribute("sm", ii < oarr.length ? oarr[ii] : "");
          addValuesToTag(attF, ii < valBuilders.length ? valBuilders[ii] : new StringBuilder(""), separator);
        }
      }
      else
      {
        addValuesToTag(unitTag, valBuilders[0], separator);
      }
      // Written on the unit as well as on each form child, so a client can read the separator at
      // either level.
      unitTag.setAttribute(XML_ATT_NAME_SEPARATOR, String.valueOf(separator));
    }

    return unitTag;
  }

  /**
   * @param valMap
   * @param formCount
   * @param valBuilders
   * @param attrCSSBuilder
   * @param elemIDsBuilder
   * @return sep separator
   */
  private char initValuesForXmlAttributesOfTypeList(ValueMap valMap, int formCount, StringBuilder[] valBuilders,
      StringBuilder attrCSSBuilder, StringBuilder elemIDsBuilder)
  {
    String lastAttributeCSS = "";
    StringBuilder[] builders = new StringBuilder[] { attrCSSBuilder, elemIDsBuilder };

    // Chosen before anything is appended, so all builders for this unit use the same separator.
    char sep = findProperSeparator(valMap);
    int vcount = valMap._values.size();
    for (int iv = 0; iv < vcount; iv++)
    {
      ValueEntry entry = valMap._values.get(iv);
      String[] vs = entry._value.split(UNIT_SEPARATOR);
      for (int ic = 0; ic < formCount; ic++)
      {
        String v = ic >= vs.length ? "" : vs[ic];
        valBuilders[ic].append(encodeXMLText(v));
      }
      // append css
      if (attrCSSBuilder != null)
      {
        // A non-empty class equal to the previous non-empty one is written as empty. Classes x, x,
        // y therefore become "x||y", and the client must carry the last class forward.
        String attribCss = ((ValueEntry) entry)._cssClass;
        // We don't want an identical entry in css field if it is same as
        // the previous one unless it is a style. Better check for isempty
        // rather than isEqual as prev item might have been styleess.
        if (attribCss.equals(lastAttributeCSS) && StringUtils.isNotEmpty(lastAttributeCSS))
        {
          attribCss = "";
        }
        else
        {
          lastAttributeCSS = attribCss;
        }
        attrCSSBuilder.append(attribCss);
      }
      // append element ids
      appendCharacter(elemIDsBuilder, encodeXMLText(entry._elemID));
      if (iv < vcount - 1)
      {
        // append separator in value builders
        appendCharacter(valBuilders, sep);
        // and in css and element id builders
        appendCharacter(builders, sep);
      }
    }
    return sep;
  }

  /**
   * 
   * @param tLogAtt
   * @param tb
   * @param sep
   */
  private void addValuesToTag(Tag tLogAtt, StringBuilder tb, char sep)
  {
    tLogAtt.setAttribute(XML_ATT_NAME_SEPARATOR, String.valueOf(sep));
    tLogAtt.setAttribute("v", XMLUtils.escapeString(tb.toString()));
  }

  /**
   * @param valMap
   * @return first separator not contained in any value
   */
  private char findProperSeparator(ValueMap valMap)
  {
    char sep = 0;
    for (int ip = 0; ip < HEADNAME_SEP_ARRAY.length; ip++)
    {
      sep = HEADNAME_SEP_ARRAY[ip];
      int vcount = valMap._values.size();
      for (int iv = 0; iv < vcount; iv++)
      {
        if (valMap._values.get(iv)._value.indexOf(HEADNAME_SEP_ARRAY[ip]) != -1)
        {
          // The value 0 acts as a "rejected" marker because no candidate is the NUL character.
          sep = 0;
          break;
        }
      }
      if (sep != 0)
      {
        break;
      }
    }
    // default separator
    if (sep == 0)
    {
      sep = HEADNAME_SEP_ARRAY[0];
    }
    return sep;
  }

  /**
   * Null builders, which stand for outputs switched off by parameters, are skipped.
   */
  private void appendCharacter(StringBuilder[] builders, char sep)
  {
    for (int ic = 0; ic < builders.length; ic++)
    {
      if (builders[ic] != null)
      {
        builders[ic].append(sep);
      }
    }
  }

  private void appendCharacter(StringBuilder[] builders, String s)
  {
    for (int ic = 0; ic < builders.length; ic++)
    {
      if (builders[ic] != null)
      {
        builders[ic].append(s);
      }
    }
  }

  private void appendCharacter(StringBuilder builder, String s)
  {
    if (builder != null)
    {
      builder.append(s);
    }
  }

  /**
   * Adds the metrics unit to the axis. For each metric listed in getListOfMetricHeaders, it adds
   * an object-reference tag and a metric element with formatting properties. The oi tag takes the
   * current ref ID before getAndIncrementRefID is called for the metric element. The method
   * returns null.
   */
  Tag addMetricsToObjectsAndAxis(Tag oiTag, Tag axisTag, AbstractSimplifiedReportXMLTransform.RefIDCounter refID)
      throws WebObjectsException, WebBeanException
  {

    WebTemplateMetrics wtms = getWebTemplate().getTemplateMetrics();
    Tag metricsTag = addUnitToTemplateAxis(axisTag, null, 3, "");
    WebHeaders metricHeaders = null;
    try
    {
      WebGridHeaders headers = null;
      // Axis index 1 selects row headers, 2 column headers and 3 page headers. Any other value
      // leaves headers null, and no "hs" is written.
      switch (wtms.getTemplateUnit().getAxisIndex())
      {
        case 1:
          headers = getWebReportGrid().getRowHeaders();
          break;
        case 2:
          headers = getWebReportGrid().getColumnHeaders();
          break;
        case 3:
          headers = getWebReportGrid().getPageHeaders();
          break;
        default:
          break;
      }
      // Stops at the first header row that contains a metric header. That row's header at metric
      // position i supplies the metric's "hs" class.
      for (int i = 0; metricHeaders == null && headers != null && i < headers.size(); i++)
      {
        for (int j = 0; j < headers.get(i).size(); j++)
        {
          if (headers.get(i).get(j) instanceof WebMetricHeader)
          {
            metricHeaders = headers.get(i);
            break;
          }
        }
      }
    }
    catch (Exception exc)
    { /* ignoring it we will have the possibility to render an empty CssClass. */ }
    for (int i = 0; i < wtms.size(); i++)
    {
      WebTemplateMetric twm = wtms.get(i);
      WebMetric wmtrc = twm.getMetric();

      if (getListOfMetricHeaders().containsKey(wmtrc.getID()))
      {
        Tag oi = addOITag(metricsTag, String.valueOf(refID.getCurrentRefID()), null);
        // Uses the template position i, so a skipped metric still moves the position used for
        // later metrics.
        if (metricHeaders != null && metricHeaders.size() > i)
        {
          oi.setAttribute("hs", metricHeaders.get(i).getCssClass());
        }
        addMetricFormattingProperties(twm, addElementToObjectsTag(oiTag, "metric",
            wmtrc.getType(), wmtrc.getID(), twm.getAlias(), refID.getAndIncrementRefID()));
      }
    }
    return null;
  }

  /**
   * Writes "rows" and "cols" only when at least one key exists and the first key has more than one
   * unit. Key parts are joined by _numSep and keys by "|", so row keys [0,1] and [0,2] with "^"
   * give v="0^1|0^2" and cn="2". Columns come from the distinct keys in _columns, in first-seen
   * order.
   */
  protected void renderHeaders(Tag tag)
  {
    // render row and column header keys
    if (_rows.size() > 0 && ((_rows.get(0)._key).length > 1))
    {
      Tag rows = tag.addChild("rows");
      rows.setAttribute(XML_ATT_NAME_NUMBER_SEPARATOR, String.valueOf(_numSep));
      StringBuilder sb = new StringBuilder();
      int cnt = _rows.size();
      for (int r = 0; r < cnt; r++)
      {
        int[] key = _rows.get(r)._key;
        for (int l = 0; l < key.length; l++)
        {
          if (l > 0)
          {
            sb.append(_numSep);
          }
          sb.append(key[l]);
        }
        if (r < (cnt - 1))
        {
          sb.append(ARRAY_SEPARATOR);
        }
      }
      rows.setAttribute("cn", String.valueOf(_rows.size()));
      rows.setAttribute("v", XMLUtils.escapeString(sb.toString()));
    }
    if (_columns._entries.size() > 0 && _columns._entries.get(0).length > 1)
    {
      Tag cols = tag.addChild("cols");
      cols.setAttribute(XML_ATT_NAME_NUMBER_SEPARATOR, String.valueOf(_numSep));
      StringBuilder sb = new StringBuilder();
      int cnt = _columns._entries.size();
      for (int i = 0; i < cnt; i++)
      {
        int indexes[] = _columns._entries.get(i);
        for (int j = 0; j < indexes.length; j++)
        {
          if (j > 0)
          {
            sb.append(_numSep);
          }
          sb.append(indexes[j]);
        }
        if (i < (cnt - 1))
        {
          sb.append(ARRAY_SEPARATOR);
        }
      }
      cols.setAttribute("cn", String.valueOf(_columns._entries.size()));
      cols.setAttribute("v", XMLUtils.escapeString(sb.toString()));
    }
  }

  /**
   * False when the template has no metrics. Axis ID 1 is compared with the metrics unit's
   * one-based axis index, and initHelperStructures uses it to test for rows.
   */
  private boolean areMetricsOnAxis(int axisID)
  {
    boolean ret = false;
    if (getWebTemplate().hasMetrics())
    {
      ret = getWebTemplate().getTemplateMetrics().getTemplateUnit().getAxisIndex() == axisID;
    }
    return ret;
  }

  /**
   * Walks every row, then its column units, then each unit's metric values. Values are joined by
   * _numSep inside a row and rows by "|", so rows (1,2) and (3,4) with "^" give v="1^2|3^4" and
   * cn="2". Raw values go to "v" and formatted values to "fv", each only when its parameter is on.
   * The smB and cclB builders are non-null whether or not styles render, so "sm" and "ccl" are
   * written in every case.
   */
  protected void renderValues(Tag tag) throws WebObjectsException
  {
    Tag values = tag.addChild("values");
    values.setAttribute(XML_ATT_NAME_NUMBER_SEPARATOR, String.valueOf(_numSep));
    int cnt = 0;
    StringBuilder vB = null;
    if (isTrue(_renderMetricValuesUnformatted))
    {
      vB = new StringBuilder();
    }
    StringBuilder fvB = null;
    if (isTrue(_renderMetricValuesFormatted))
    {
      fvB = new StringBuilder();
    }
    StringBuilder sB = null;
    if (isTrue(_renderStyles))
    {
      sB = new StringBuilder();
    }
    StringBuilder smB = new StringBuilder();
    if (isTrue(_renderStyles))
    {
      smB = new StringBuilder();
    }
    StringBuilder cclB = new StringBuilder();
    if (isTrue(_renderStyles))
    {
      cclB = new StringBuilder();
    }
    StringBuilder[] arrB =
    { vB, fvB, sB, smB, cclB };
    String[] lastpfs = null;
    String[] lastsmpfs = null;
    int rowsize = _rows.size();
    for (int ir = 0; ir < rowsize; ir++)
    {
      RowEntry entry = _rows.get(ir);
      int colsize = entry._columnUnits.size();
      for (int ic = 0; ic < colsize; ic++)
      {
        ColumnUnit unit = entry._columnUnits.get(ic);
        int vsize = unit._metricValues.size();
        // The arrays that remember the last style and semantics per metric position are sized from
        // the first column unit met. The same positions are then compared across all rows and
        // columns.
        if (lastpfs == null)
        {
          lastpfs = new String[vsize];
        }
        if (lastsmpfs == null)
        {
          lastsmpfs = new String[vsize];
        }
        for (int iv = 0; iv < vsize; iv++)
        {
          WebRowValue value = (WebRowValue) unit._metricValues.get(iv);
          // A separator goes before every value except the first of a row, so rows never start or
          // end with _numSep.
          if (iv > 0 || ic > 0)
          {
            appendCharacter(arrB, _numSep);
          }
          appendCharacter(vB, value.getRawValue());
          appendCharacter(fvB, value.getValue());
          // A cell color, when present, is converted from decimal to RGB. Otherwise an empty entry
          // keeps positions aligned with the other lists.
          appendCharacter(cclB, StringUtils.isNotEmpty(value.getCcl()) ? HTMLHelper.convertColorDecimalToRGB(value
              .getCcl()) : "");
          appendCharacterToOptimizedStringBuilder(sB, lastpfs, iv, value.getCssClass());
          appendCharacterToOptimizedStringBuilder(smB, lastsmpfs, iv,
              String.valueOf(((WebRowValue) value).getSemantics()));
        }
      }
      if (ir < rowsize - 1)
      {
        appendCharacter(arrB, ARRAY_SEPARATOR);
      }
      cnt++;
    }
    values.setAttribute("cn", String.valueOf(cnt));

    if (vB != null)
    { // divide attribute value for better output
      values.setAttribute("v", XMLUtils.escapeString(vB.toString()));
    }
    if (fvB != null)
    { // divide attribute value for better output
      values.setAttribute("fv", XMLUtils.escapeString(fvB.toString()));
    }
    if (sB != null)
    {
      values.setAttribute("s", sB.toString());
    }
    if (smB != null)
    {
      values.setAttribute("sm", smB.toString());
    }
    if (cclB != null)
    {
      values.setAttribute("ccl", cclB.toString());
    }
  }

  /**
   * @param builder
   * @param lastpfs
   * @param i
   * @param s
   */
  private void appendCharacterToOptimizedStringBuilder(StringBuilder builder, String[] lastpfs, int i, String s)
  {
    if (builder != null)
    {
      // a value repeating the previous one at this position is written empty
      if (s.equals(lastpfs[i]) && StringUtils.isNotEmpty(lastpfs[i]))
      {
        s = "";
      }
      else
      {
        lastpfs[i] = s;
      }
      appendCharacter(builder, s);
    }
  }

  public String getDescription()
  {
    return "This is a report transform that renders a simplified version of the report xml";
  }

  boolean isOptimizeMobileXML()
  {
    return false;
  }

  /**
   * Always accepts the template. The merged cell and outline checks live in the static
   * validateTemplate.
   */
  protected boolean isValidTemplate() throws MSTRCheckedException
  {
    return true;
  }

  /**
   * Throws when rows have merged cells or outline mode is on. The message is localized when a
   * context is given and a fixed English text otherwise. It never returns false.
   */
  public static boolean validateTemplate(final WebTemplate template, final ViewBean bean, final AppContext context)
      throws MSTRCheckedException
  {
    // Check if there is any headers are merged on row axe.
    if (hasMergeRowCells(bean))
    {
      throw new MSTRCheckedException(context != null ? context.getMessages().getString("mstrWeb.7749")
          : "The grid headers should not be merged. Please update the grid.");
    }
    // Check if the outline mode is enabled, it contains tree like headers.
    if (hasOutlineModeEnabled(bean))
    {
      throw new MSTRCheckedException(context != null ? context.getMessages().getString("mstrWeb.7750")
          : "The grid outline mode should be disabled. Please update the grid.");
    }
    return true;
  }

  /**
   * @param bean
   * @return
   */
  private static boolean hasOutlineModeEnabled(final ViewBean bean)
  {
    try
    {
      if ("0".equals(ViewBeanTransformHelper.ReadReportSettings(bean, "Template Formatting", "Indented")))
      { // OutLine Indent is equal to 0, means Outline Mode is disabled.
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (IllegalArgumentException iae)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "hasOutlineModeEnabled", iae.getMessage());
      return false;
    }
  }

  /**
   * @param bean
   * @return
   */
  private static boolean hasMergeRowCells(final ViewBean bean)
  {
    try
    {
      if ("0".equals(ViewBeanTransformHelper.ReadReportSettings(bean, "Template Formatting", "MergeCells")))
      { // MergeCells is equal to 0, that means MergeRowCells is disabled.
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (IllegalArgumentException iae)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "hasMergeRowCells", iae.getMessage());
      return false;
    }
  }

  /**
   * check if the template is tabular and every unit on rows is an attribute, for grid view
   * 
   * @param wt
   *          Web Template
   * @return true if tabular with only attributes on rows; false otherwise
   */
  protected static boolean hasAtLeastOneAttributeOnRows(WebTemplate wt)
  {
    if (!isTabular(wt))
    {
      return false;
    }

    WebAxis rows = wt.getRows();

    if (rows != null)
    {
      for (int i = 0; i < rows.size(); i++)
      {
        if (rows.get(i).getUnitType() != 1)
        { // a non-attribute unit on rows, return false
          return false;
        }
      }
    }
    return true;
  }

  /**
   * With no grid rows nothing is built, and _valueMaps stays null. The value maps must be sized
   * before the header slots, and the slots before any RowEntry, because RowEntry keys write into
   * the maps through getValueIndexes.
   */
  private void initHelperStructures() throws WebObjectsException
  {
    if (getWebReportGrid().getGridRows().size() == 0)
    {
      return;
    }
    // check if metrics are on rows
    boolean metricsAxis = areMetricsOnAxis(1);
    // The link map is built first; getValueIndex later consults the elements map helper to set the
    // link header flag.
    getHyperLinkHelper().buildLinkMapJson();
    initValueMaps(metricsAxis);
    initHeaderValues(metricsAxis);
    if (metricsAxis)
    {
      initForMetricsOnRows();
    }
    else
    {
      initForMetricsOnColumns();
    }
  }

  /**
   * @param metricsAxis
   */
  private void initValueMaps(boolean metricsAxis)
  {
    // Each axis gets one slot per template unit, minus one on the axis holding the metrics unit.
    // Three row units including metrics give two row maps.
    _valueMaps = new ValueMap[2][];
    _axisSize[0] = getWebTemplate().getRows().size();
    _axisSize[1] = getWebTemplate().getColumns().size();
    if (metricsAxis)
    {
      if (_axisSize[0] > 0)
      {
        _axisSize[0]--;
      }
    }
    else
    {
      if (_axisSize[1] > 0)
      {
        _axisSize[1]--;
      }
    }
    _valueMaps[0] = new ValueMap[_axisSize[0]];
    _valueMaps[1] = new ValueMap[_axisSize[1]];
  }

  /**
   * Init the header values
   * 
   * @param metricsAxis
   */
  private void initHeaderValues(boolean metricsAxis)
  {
    _headerValues = new WebHeader[2][];
    _headerUnitIndexes = new int[2][];
    WebHeader metricsHeader = null;
    WebHeader[] headers = null;
    // First row 's row and column header is enough for our incremental
    // fetching
    if (getWebReportGrid().getGridRows().get(0).size() > 0)
    {
      // get headers from the first value
      WebRowValue value = getWebReportGrid().getGridRows().get(0).get(0);
      metricsHeader = value.getRowHeader();
      headers = new WebHeader[] { value.getColumnHeader() };
    }
    else
    {
      // There is no data in grid, use headers instead
      WebHeaders rowHeaders = getWebReportGrid().getRowHeaders().get(0);
      metricsHeader = (WebHeader) rowHeaders.get(rowHeaders.size() - 1);
      headers = new WebHeader[1];
      if (getWebReportGrid().getColumnHeaders().size() > 0)
      {
        WebHeaders columnHeaders = getWebReportGrid().getColumnHeaders().get(0);
        headers[0] = (WebHeader) columnHeaders.get(columnHeaders.size() - 1);
      }
    }
    initHeaderValues(metricsHeader, 0, metricsAxis);
    initHeaderValues(headers[0], 1, !metricsAxis);
  }

  /**
   * @param headerValue
   * @param axisID
   * @param removeLast
   */
  private void initHeaderValues(WebHeader headerValue, int axisID, boolean removeLast)
  {
    int size = 0;
    for (WebHeader header = headerValue; header != null; header = (WebHeader) header.getParent())
    {
      if (includeHeaderForm(header))
      {
        int cnt = axisID == 0 ? header.getColSpan() : header.getRowSpan();
        for (int cc = 0; cc < cnt; cc++)
        {
          size++;
        }
      }
    }
    // If it includes metrics header, get rid of the last cell, which deals
    // with metrics form
    if (removeLast && size != 0)
    {
      size--;
    }

    // set the row count
    if (axisID == 0)
    {
      // Only the rows axis sets _rowCount, which renderRawData tests for zero.
      _rowCount = size;
    }

    _headerValues[axisID] = new WebHeader[size];
    _headerUnitIndexes[axisID] = new int[size];
    for (WebHeader header = headerValue; header != null; header = (WebHeader) header.getParent())
    {
      if (header.getHeaderType() != 4 && includeHeaderForm(header))
      {
        size--;
        _headerUnitIndexes[axisID][size] = header.getUnitIndex() - 1;
      }
    }
  }

  private boolean includeHeaderForm(WebHeader hv)
  {
    return hv.getTitle().getAxisType() != 3;
  }

  /**
   * Transposes the grid for metrics on rows. Each grid column becomes a RowEntry keyed by its
   * column header, and the cells of that column, from the first row's ordinal on, are grouped by
   * row header into column units. Subtotal rows are skipped unless renderSubtotals is on, and
   * cells without a row header are dropped.
   */
  private void initForMetricsOnRows() throws WebObjectsException
  {
    _rowsAxis = 1;
    _columnsAxis = 0;
    if (getWebReportGrid().getGridRows().size() == 0)
    {
      return;
    }
    WebRow firstRow = getWebReportGrid().getGridRows().get(0);
    // each column of the grid becomes a row entry
    for (int ic = 0; ic < firstRow.size(); ic++)
    {
      WebHeader columnHeader = firstRow.get(ic).getColumnHeader();
      RowEntry entry = new RowEntry(columnHeader);
      for (int ir = firstRow.getOrdinal() - 1; ir < getWebReportGrid().getGridRows().size(); ir++)
      {
        WebRow row = getWebReportGrid().getGridRows().get(ir);
        if (isTrue(_renderSubtotals) || !isSubtotal(row))
        {
          WebRowValue value = row.get(ic);
          WebHeader rowHeader = value.getRowHeader();
          if (rowHeader != null)
          {
            entry.addValue(rowHeader, value);
          }
        }
      }
      _rows.add(entry);
    }
  }

  /**
   * Each grid row, minus subtotals unless they are rendered, becomes one RowEntry keyed by its
   * first cell's row header. An empty row uses the last header of its row header set. Cells are
   * grouped by column header, and a cell without a column header is kept only when the grid has no
   * column titles.
   */
  private void initForMetricsOnColumns() throws WebObjectsException
  {
    _rowsAxis = 0;
    _columnsAxis = 1;
    if (getWebReportGrid() != null)
    {
      for (int ir = 0; ir < getWebReportGrid().getGridRows().size(); ir++)
      {
        WebRow row = getWebReportGrid().getGridRows().get(ir);
        if (isTrue(_renderSubtotals) || !isSubtotal(row))
        {
          WebHeader rowHeader;
          if (row.size() > 0)
          {
            rowHeader = row.get(0).getRowHeader();
          }
          else
          {
            // There is no data in the row, use row headers instead
            WebHeaders rowHeaders = getWebReportGrid().getRowHeaders().get(ir);
            rowHeader = (WebHeader) rowHeaders.get(rowHeaders.size() - 1);
          }
          RowEntry entry = new RowEntry(rowHeader);
          if (row.size() > 0)
          {
            for (int ic = 0; ic < row.size(); ic++)
            {
              WebRowValue value = row.get(ic);
              WebHeader columnHeader = value.getColumnHeader();
              if (columnHeader != null || getWebReportGrid().getColumnTitles().size() == 0)
              {
                entry.addValue(columnHeader, value);
              }
            }
          }
          _rows.add(entry);
        }
      }
    }
  }

  /**
   * Builds a key for one cell: for each non-metric unit on the axis, the index of this header's
   * value in that unit's ValueMap. Header slots are filled bottom-up, one per span, then scanned
   * top-down. Runs of equal unit indexes are treated as forms of one attribute and merged into a
   * single value.
   */
  private int[] getValueIndexes(WebHeader headerValue, int axisID)
  {
    int[] indexes = new int[_axisSize[axisID]];
    WebHeader[] headers = _headerValues[axisID];
    int pos = headers.length;
    // collect the headers of this cell from the bottom level up
    for (WebHeader header = headerValue; header != null; header = (WebHeader) header.getParent())
    {
      if (header.getHeaderType() != 4 && includeHeaderForm(header))
      {
        int span = axisID == 0 ? header.getColSpan() : header.getRowSpan();
        for (int s = 0; s < span; s++)
        {
          pos--;
          headers[pos] = header;
        }
      }
    }
    int[] unitIndexes = _headerUnitIndexes[axisID];
    boolean isTotal = false;
    int ih;
    for (ih = 0; ih < headers.length; ih++)
    {
      // The same unit index as the previous slot, or an empty slot, means another form of the
      // current attribute. It is collected only when the unit's first header was not a total.
      if (ih != 0 && (unitIndexes[ih - 1] == unitIndexes[ih] || headers[ih] == null))
      {
        // another form of the same unit
        if (!isTotal)
        {
          _attForms.add(headers[ih]);
        }
      }
      else
      {
        addMultiFormElementIndex(axisID, indexes, headers, unitIndexes, ih);
        // element IDs starting with 'D' are total elements
        if (headers[ih].getWebElement().getID().charAt(0) == 'D')
        {
          isTotal = true;
          indexes[unitIndexes[ih]] = getValueIndex(axisID, unitIndexes[ih], headers[ih], true);
        }
        else
        {
          isTotal = false;
          // When the next slot belongs to the same unit, this header starts a multi-form run
          // instead of being indexed alone.
          if (ih != headers.length - 1 && unitIndexes[ih + 1] == unitIndexes[ih])
          {
            _attForms.add(headers[ih]);
          }
          else
          {
            indexes[unitIndexes[ih]] = getValueIndex(axisID, unitIndexes[ih], headers[ih], false);
          }
        }
      }
    }
    // Flushes a multi-form run that reaches the last slot. For slots Region ID, Region DESC and
    // Year with unit indexes 0, 0 and 1, the run is flushed when Year is reached, while the Year
    // header is indexed on its own.
    addMultiFormElementIndex(axisID, indexes, headers, unitIndexes, ih);
    return indexes;
  }

  /**
   * Stores the index of the collected multi form element, if any, and clears the collected forms.
   */
  private void addMultiFormElementIndex(int axisID, int[] indexes, WebHeader[] headers, int[] unitIndexes, int pos)
  {
    if (_attForms.size() > 0)
    {
      indexes[unitIndexes[pos - 1]] = getValueIndexForForms(axisID, unitIndexes[pos - 1], headers[pos - 1],
          headers[pos - 1].isTotal(), _attForms);
      _attForms.clear();
    }
  }

  private int getValueIndex(int axisID, int unitIndex, WebHeader header, boolean isTotal)
  {
    return getValueIndex(axisID, unitIndex, header, isTotal, header.getDisplayName());
  }

  /**
   * The element ID is reduced according to the optimize mobile XML parameter before it joins the
   * value and CSS class as the deduplication key.
   */
  private int getValueIndex(int axisID, int unitIndex, WebHeader header, boolean isTotal, String value)
  {
    return getValueIndex(axisID, unitIndex, value, isTotal,
        WebElementHelper.reduceElementID(header.getWebElement().getElementID(),
            _optimizeMobileXML.getValue() == Boolean.TRUE), String.valueOf(header.getSemantics()), header);
  }

  private int getValueIndexForForms(int axisID, int unitIndex, WebHeader header, boolean isTotal, ArrayList forms)
  {
    String elemID = WebElementHelper.reduceElementID(header.getWebElement().getElementID(),
        _optimizeMobileXML.getValue() == Boolean.TRUE);
    StringBuilder valueBuilder = new StringBuilder();
    StringBuilder semanticsBuilder = new StringBuilder();
    for (int i = 0; i < forms.size(); i++)
    {
      if (i > 0)
      {
        valueBuilder.append(UNIT_SEPARATOR);
        semanticsBuilder.append(UNIT_SEPARATOR);
      }
      WebHeader formHeader = (WebHeader) forms.get(i);
      valueBuilder.append(formHeader.getDisplayName());
      semanticsBuilder.append(formHeader.getSemantics());
    }
    return getValueIndex(axisID, unitIndex, valueBuilder.toString(), isTotal, elemID, semanticsBuilder.toString(),
        header);
  }

  /**
   * Hyperlinks on the header's template unit make it linked, even when a drill map exists.
   * Otherwise it is regular drilling only when the title's drill map has high importance paths,
   * and no drilling in every other case, including a lookup failure.
   */
  private int getDrillingType(WebHeader header)
  {
    try
    {
      WebHyperLinks links = header.getTitle().getWebTemplateUnit().getHyperLinks();
      if (links != null && links.size() > 0)
      {
        return DRILLING_TYPE_LINKED;
      }
      WebDrillMap drillMap = header.getTitle().getDrillMap();
      if (drillMap == null || drillMap.getDrillPathsWithHighImportance() == null
          || drillMap.getDrillPathsWithHighImportance().isEmpty())
      {
        return DRILLING_TYPE_NO_DRILLING;
      }
      return DRILLING_TYPE_REGULAR;
    }
    catch (WebObjectsException e)
    {
      Log.logger.logp(Level.WARNING, CLASS_NAME, "getDrillingEnabled", "Error getting links for unit", e);
      return DRILLING_TYPE_NO_DRILLING;
    }
  }

  /**
   * Returns the value's index in the unit's map, creating the map on first use. Identical value,
   * CSS class and element ID reuse an earlier index. The title class, semantics, drill type and
   * link flag are overwritten on every call, so the map keeps those of the last header indexed.
   */
  private int getValueIndex(int axisID, int unitIndex, String value, boolean isTotal, String elemID,
      String semantics, WebHeader header)
  {
    String cssClass = header.getCssClass();
    String titleCssClass = header.getTitle().getCssClass();
    int drillType = getDrillingType(header);
    ValueMap valMap = _valueMaps[axisID][unitIndex];
    if (valMap == null)
    {
      valMap = new ValueMap();
      _valueMaps[axisID][unitIndex] = valMap;
    }
    int index = valMap.getIndex(value, cssClass, elemID);
    if (isTotal)
    {
      valMap._iTotal.add(index);
    }
    valMap._titleCssClass = titleCssClass;
    valMap._semantics = semantics;
    valMap._drillType = drillType;
    valMap._passLinkHeaderIndex = drillType == DRILLING_TYPE_LINKED && getElemsMapHelper().getAttIndex(header) >= 0;
    return index;
  }

  /**
   * One output row: its key indexes the row-axis value maps, and its column units group
   * consecutive cells that share a column key.
   */
  private class RowEntry
  {
    private int[] _key;

    private List<ColumnUnit> _columnUnits = new ArrayList<ColumnUnit>();

    private ColumnUnit _currentColumn;

    RowEntry(WebHeader rowHeader)
    {
      _key = getValueIndexes(rowHeader, _rowsAxis);
    }

    void addValue(WebHeader columnHeader, WebRowValue value)
    {
      int columnIndexes[] = getValueIndexes(columnHeader, _columnsAxis);
      // A new column unit starts whenever the key differs from the current unit's key. A key that
      // returns after another one gets a second unit pointing at the same ColumnMap entry.
      if (_currentColumn == null
          || !Arrays.equals((int[]) _columns._entries.get(_currentColumn._colIndex),
              columnIndexes))
      {
        _currentColumn = new ColumnUnit(columnIndexes);
        _columnUnits.add(_currentColumn);
      }
      _currentColumn.addValue(value);
    }

    int size()
    {
      return _columnUnits.size();
    }

    ColumnUnit get(int i)
    {
      return (ColumnUnit) _columnUnits.get(i);
    }

  }

  /**
   * Registers its key with _columns when constructed. It then holds the metric values for that
   * column in the order they were added.
   */
  private class ColumnUnit
  {
    private ArrayList<WebRowValue> _metricValues = new ArrayList<WebRowValue>();

    private int _colIndex;

    ColumnUnit(int[] columnIndexes)
    {
      _colIndex = _columns.getIndex(columnIndexes);
    }

    void addValue(WebRowValue value)
    {
      _metricValues.add(value);
    }

    int size()
    {
      return _metricValues.size();
    }

    ArrayList getValues()
    {
      return _metricValues;
    }

    WebRowValue get(int i)
    {
      return (WebRowValue) _metricValues.get(i);
    }
  }

  /**
   * Deduplicates key arrays through a string built from the numbers, each followed by "-". [1,23]
   * becomes "1-23-" and [12,3] becomes "12-3-", so the two stay distinct. The builder is reused
   * between calls, and the first array seen for a key is the one stored.
   */
  private class ColumnMap
  {
    List<int[]> _entries = new ArrayList<int[]>();

    Map<String, Integer> _entryMap = new HashMap<String, Integer>();

    StringBuilder sb = new StringBuilder();

    private int getIndex(int[] indexes)
    {
      sb.setLength(0);
      for (int i = 0; i < indexes.length; i++)
      {
        sb.append(indexes[i]).append('-');
      }
      String key = sb.toString();
      Integer idx = (Integer) _entryMap.get(key);
      if (idx == null)
      {
        idx = _entries.size();
        _entryMap.put(key, _entries.size());
        _entries.add(indexes);
      }
      return idx.intValue();
    }
  }

  /**
   * Index of each distinct entry equals its position in _values. The list gives the write order,
   * and the map gives lookup by content.
   */
  private static class ValueMap
  {
    List<ValueEntry> _values = new ArrayList<ValueEntry>();

    Map<ValueEntry, Integer> _indexMap = new HashMap<ValueEntry, Integer>();

    String _semantics;

    Set<Integer> _iTotal = new HashSet<Integer>();

    String _titleCssClass = "";

    int _drillType = DRILLING_TYPE_NO_DRILLING;

    boolean _passLinkHeaderIndex = false;

    int getIndex(String value, String cssClass, String elemID)
    {
      ValueEntry entry = new ValueEntry(value, cssClass, elemID);
      Integer idx = (Integer) _indexMap.get(entry);
      if (idx != null)
      {
        return idx.intValue();
      }

      int index = _values.size();
      _values.add(entry);
      _indexMap.put(entry, index);
      return index;
    }
  }

  /**
   * A header value as deduplicated in a ValueMap: display text (possibly several forms joined),
   * CSS class and reduced element ID.
   */
  private static class ValueEntry
  {
    String _value;

    String _cssClass;

    String _elemID;

    public ValueEntry(String value, String cssClass, String elemID)
    {
      _value = value;
      _cssClass = cssClass;
      _elemID = elemID;
    }

    @Override
    public boolean equals(Object value)
    {
      if (value != null)
      {
        if (value instanceof ValueEntry)
        {
          ValueEntry valEntry = (ValueEntry) value;
          return StringUtils.isEqual(_value, valEntry._value) && StringUtils.isEqual(_elemID, valEntry._elemID)
              && StringUtils.isEqual(_cssClass, valEntry._cssClass);
        }
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      return (_value + _cssClass + _elemID).hashCode();
    }
  }

}

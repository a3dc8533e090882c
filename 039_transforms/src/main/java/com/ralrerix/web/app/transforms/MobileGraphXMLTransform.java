/*
 * Turns a report or document grid into compact graph XML. It checks the template layout and walks
 * the grid rows once, filling per-axis value dictionaries, category entries and a shared series
 * map. It then writes a definition (properties, date formats, objects and template axes carrying
 * those dictionaries) and raw data as delimited strings of indexes into the dictionaries.
 * initHelperStructures must run before renderDefinition and renderData, because unit rendering
 * reads the value maps it fills. Validation and lookup failures become "error" child elements
 * rather than propagating.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.ResultSetBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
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
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tasks.MobileTaskUtils;
import com.ralrerix.web.transform.FormalParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.SAXException;

public class MobileGraphXMLTransform extends AbstractSimplifiedReportXMLTransform
{
    private ArrayList               _columnMaps              = new ArrayList();
    private int                     _metricsHeaderPosition   = -1;
    private HashList                _listOfMetricHeaders     = null;
    private boolean                 _hasSubtotals            = false;
    private static final String     CLASS_NAME               = "com.ralrerix.web.app.transforms.MobileGraphXMLTransform";

    /**
     * Candidate separators for the joined axis values, tried in this order. The first one that
     * occurs in no display value of a unit is used, so the client can split the "v" attribute
     * without ambiguity.
     */
    private static final char[]     HEADNAME_SEP_ARRAY       = new char[] { '|', '~', '^', '!', '%', '?' };

    /**
     * Separates entries (categories, series or data rows) in the delimited strings of the raw_data
     * section.
     */
    private static final char       ARRAY_SEPARATOR          = '|';

    /**
     * Separates the numbers inside one entry, such as the per-unit value indexes of a key or the
     * metric values of one series unit.
     */
    private static final char       NUM_SEPARATOR            = ':';

    public FormalParameter          _renderReportDataListNode;

    public FormalParameter          _renderMetricNumberFormattingOnly;

    public FormalParameter          _renderSubtotals;

    public FormalParameter          _renderPagebyInfo;
    public static final String      FP_RENDER_PAGEBY_INFO    = "renderPageByInfo";

    public FormalParameter          _renderStyles;
    public static final String      FP_RENDER_STYLES         = "renderStyles";

    /**
     * One dictionary per axis (0 for rows, 1 for columns) and per non-metric unit; the second
     * index is a unit position with the metrics unit removed by translate.
     */
    private ValueMap[][]            _valueMaps;
    /**
     * Scratch array per axis that getValueIndexes overwrites on every call with the header chain
     * of the current cell, ordered from root to leaf.
     */
    private WebHeader[][]           _headerValues;
    /**
     * Zero-based template unit index of each header level per axis, root first; equal neighbouring
     * values mark several forms of one attribute.
     */
    private int[][]                 _headerUnitIndexes;

    /**
     * One entry per category, kept in grid order; renderRows and renderCategoriesAndSeries both
     * iterate this list.
     */
    private List<CategoriesEntry>   _categories              = new ArrayList<CategoriesEntry>();
    /**
     * Deduplicated series keys shared by every category, so identical series in different
     * categories get the same series index.
     */
    private SeriesMap               _series                  = new SeriesMap();

    /**
     * Axis numbers (0 or 1) that decide whether a ValueMap is typed "c" or "s" and which header
     * chain supplies category versus series keys.
     */
    private int                     _categoriesAxis;
    private int                     _seriesAxis;
    /**
     * Number of non-metric units on each axis, which is the length of every key array built by
     * getValueIndexes.
     */
    private int[]                   _axisSize                = new int[2];
    /**
     * Cache from attribute header to its date form, or to null when the attribute has none;
     * includeHeaderForm fills it, and getCSSFormatFromHeader reads it.
     */
    private Map<WebAttributeHeader, WebAttributeForm> dateForms = new HashMap<WebAttributeHeader, WebAttributeForm>();
    /**
     * First CSS format seen in the data for each metric, used when the template metric itself only
     * has the "General" number format.
     */
    private Map<WebMetric, WebFormat> metricFormats          = new HashMap<WebMetric, WebFormat>();
    /**
     * Accumulates the display text of an attribute shown with several forms until its unit
     * changes; it must be emptied after each flush, because it lives across calls.
     */
    private StringBuilder           _multiFormValue          = new StringBuilder();

    /**
     * Sentinels for the lazily computed metrics unit position used by translate; INITIALIZED marks
     * a template without metrics, so the lookup is not repeated.
     */
    private static final int UNINITIALIZED = -1;
    private static final int INITIALIZED = -2;
    private int                     metricTUAxis             = UNINITIALIZED;
    private int                     metricTUIndex            = UNINITIALIZED;

    /**
     * Registers five Boolean parameters; only renderSubtotals defaults to FALSE, and the other
     * four default to TRUE.
     */
    public MobileGraphXMLTransform()
    {
        _renderReportDataListNode =
            addFormalParameter("renderReportDataListNode", 4, Boolean.TRUE,
                "Whether to render the root node (report_data_list)");

        _renderMetricNumberFormattingOnly =
            addFormalParameter("renderMetricNumberFormattingOnly", 4, Boolean.TRUE,
                "Whether only the metric values have 'style' attribute associated with them and only the FormattingNumber property set is included in the styles section");
        _renderSubtotals =
            addFormalParameter("renderSubtotals", 4, Boolean.FALSE,
                "Whether to render subtotals in the output");
        _renderPagebyInfo =
            addFormalParameter(FP_RENDER_PAGEBY_INFO, 4, Boolean.TRUE,
                "Whether to render page by info in the XML.");
        _renderStyles =
            addFormalParameter(FP_RENDER_STYLES, 4, Boolean.TRUE,
                "Whether to render styles in the XML.");
    }

    @Override
    boolean renderMetricNumberFormattingOnly()
    {
        return ((Boolean) _renderMetricNumberFormattingOnly.getValue()).booleanValue();
    }

    /**
     * With the root flag on, the report XML is wrapped in a report_data_list tag carrying creation
     * time and scope; with it off, report_data is written directly to the output.
     */
    public void renderXml(MarkupOutput out)
    {
        boolean renderReportDataListNode = ((Boolean) _renderReportDataListNode.getValue()).booleanValue();
        if (renderReportDataListNode) {
            final Tag reportDataList = getTagsFactory().newTag("report_data_list");
            addCreationTimeAttribute(reportDataList);
            addScopeAttribute(reportDataList);
            renderReportXml(reportDataList.getContent());
            reportDataList.render(out);
        } else {
            renderReportXml(out);
        }
    }

    /**
     * Scope is "1" for a report and "2" for anything else, the document branch of
     * getResultsSetBean.
     */
    private void addScopeAttribute(Tag tag)
    {
        if (isReport()) {
            tag.setAttribute("scp", String.valueOf(1));
        } else {
            tag.setAttribute("scp", String.valueOf(2));
        }
    }

    /**
     * Builds one report_data tag and always renders it, even when it holds only an error child, so
     * the caller receives well-formed output in every status.
     */
    private void renderReportXml(MarkupOutput out)
    {
        final Tag reportData = getTagsFactory().newTag("report_data");

        // Only status 3 leads to rendering; 6 gets a prompt message, and any other value is echoed
        // in a generic error.
        int resultsStatus = getResultsSetBean().getXMLStatus();
        if (resultsStatus == 3) {
            try {
                reportData.setAttribute("name", XMLUtils.escapeString(getGridName()));
                reportData.setAttribute("id", getGridID());

                WebSessionInfo sessionInfo = getViewBean().getSessionInfo();
                // Locale attributes are written only when session info exists; e.g. a
                // French-Canada locale gives locl="fr" and locc="CA".
                if (sessionInfo != null) {
                    Locale locale = sessionInfo.getLocale();
                    reportData.setAttribute("locl", locale.getLanguage());
                    reportData.setAttribute("locc", locale.getCountry());
                    reportData.setAttribute("locid", String.valueOf(LocaleInfo.convertJavaLocaleToLCID(locale)));
                }

                AppContext appContext = null;
                if (_bean.getBeanContext() instanceof AppContext) {
                    appContext = (AppContext) _bean.getBeanContext();
                }

                // Validation throws MSTRCheckedException for unsupported layouts; the catch below
                // turns its message into the error text.
                validateTemplate(getWebTemplate(), getViewBean(), appContext);
                // Must precede renderDefinition, because addUnitToTemplateAxis and
                // addAttributeFormsToObjectsTag read the value maps built here.
                initHelperStructures();

                if (isMergeRowHeaders()) {
                    reportData
                        .addChild("error")
                        .addTextChild(
                            "Report has merge row headers.Make sure the report property \'MergeCells\' is off, this can be done on the GUI through the grid editor");
                } else if (_categories.size() == 0) {
                    // An empty category list arises when the grid has no rows
                    // (initHelperStructures returns early) or no categories were collected.
                    reportData.addChild("error").addTextChild((getDescriptor(1266) + ": " + getDescriptor(164)));
                } else {
                    renderDefinition(reportData);
                    renderData(reportData);
                }
            } catch (WebObjectsException e) {
                reportData.addChild("error").addTextChild(("WebObjectsException encountered: " + XMLUtils.escapeString(e.toString())));
            } catch (WebBeanException e) {
                reportData.addChild("error").addTextChild(("WebBeanException encountered: " + XMLUtils.escapeString(e.toString())));
            } catch (MSTRCheckedException e) {
                reportData.addChild("error").addTextChild(e.getMessage());
            }
        } else if (resultsStatus == 6) {
            reportData.addChild("error").addTextChild(
                ("Object executed is in prompt status. Please resolve prompts and use the message ID."));
        } else {
            reportData.addChild("error").addTextChild(("Object status is not successful. Status is :" + resultsStatus));
        }
        // Reached on every path, including the error branches, so a report_data element is always
        // emitted.
        reportData.render(out);
    }

    /**
     * Returns true when the rows axis is empty or holds no unit of type 1; any single type-1 unit
     * makes it false.
     */
    private static boolean hasLessThanOneAttributeOnRows(WebTemplate template)
    {
        if (template.getRows().size() < 1) {
            return true;
        }

        WebAxis axis = template.getRows();
        for (int i = 0; i < axis.size(); i++) {
            if (axis.get(i).getUnitType() == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the columns hold no type-3 unit or the last type-3 unit seen is not the
     * final column unit. E.g. [attribute, metrics] gives false and [metrics, attribute] gives
     * true.
     */
    private static boolean hasLessThanOneMetricOnColumn(WebTemplate template)
    {
        if (template.getColumns().size() < 1) {
            return true;
        }

        boolean hasMetric = false;
        boolean hasSeries = false;

        WebAxis axis = template.getColumns();
        for (int i = 0; i < axis.size(); i++) {
            if (axis.get(i).getUnitType() == 3) {
                hasMetric = true;
                // Overwritten on each type-3 match, so only the last such unit decides whether the
                // position check passes.
                hasSeries = i == axis.size() - 1 ? true : false;
            }
        }
        return !hasMetric || !hasSeries;
    }

    /**
     * Checks that the template can be rendered by this transform.
     *
     * @param template
     * @param viewBean
     * @param appContext
     * @throws MSTRCheckedException
     */

    public static boolean validateTemplate(WebTemplate template, ViewBean viewBean, AppContext appContext)
        throws MSTRCheckedException
    {

        // check Custom Group
        if (hasCustomGroups(template)) {
            throw new MSTRCheckedException(
                (appContext != null ? appContext.getMessages().getString("mstrWeb.7890")
                    : "The Time Series visualization does not support Custom Groups."));
        }

        // check Template has an attribute on the rows and the metrics last on the columns
        if (hasLessThanOneAttributeOnRows(template) || hasLessThanOneMetricOnColumn(template)) {
            throw new MSTRCheckedException(
                (appContext != null ? appContext.getMessages().getString(
                    "mstrWeb.7911")
                    : "The Time Series visualization requires at least one attribute on the row axis and at least one metric on the column axis; optionally, attributes can be placed above the metrics"));
        }

        // Reached only when both checks pass; every failure leaves by exception, so the result is
        // never false.
        return true;
    }

    /**
     * Numeric IDs map to message keys such as "mstrWeb.1266".
     */
    protected String getDescriptor(int descriptorID)
    {
        return this.getDescriptor("mstrWeb." + descriptorID);
    }

    protected String getDescriptor(String descriptorName)
    {
        // Stays "[na]" when the bean, its context or its message source is missing.
        String descriptorValue = "[na]";
        if (_bean != null && _bean.getBeanContext() != null && _bean.getBeanContext().getMessages() != null) {
            descriptorValue = _bean.getBeanContext().getMessages().getString(descriptorName);
        }
        return descriptorValue;
    }

    /**
     * Properties and date formats come first; incremental fetch and report info are added for
     * reports only, and objects and template close the definition.
     */
    protected void renderDefinition(Tag tag) throws WebObjectsException, WebBeanException
    {
        renderProperties(tag);
        renderDateFormats(tag);
        if (isReport()) {
            renderIncrementalFetchInfo(tag);
            renderInfo(tag);
        }
        renderObjectsAndTemplate(tag);
    }

    /**
     * Reports use the report bean; every other case, including documents, uses the RW bean.
     */
    private ResultSetBean getResultsSetBean()
    {
        if (isReport()) {
            return getReportBean();
        }
        return getRWBean();
    }

    /**
     * Adds the long-names template formatting property, then the visualization properties.
     */
    protected void renderProperties(Tag propsTag)
    {
        final Tag props = propsTag.addChild("prs");
        addPropertyTag(props, "Template Formatting", "LongNames");

        addVisPropsProperty(props);
    }


    /**
     * Reports read VisProps from the report instance; documents read them from the current layout,
     * and a null layout leaves the value empty. If either lookup throws a WebBeanException or
     * WebObjectsException, neither property tag is added.
     */
    protected void addVisPropsProperty(Tag props)
    {
        String visProp = "";
        try {
            if (isReport()) {
                visProp = ReportTransformHelper.getReportInstancePropertyValue(getReportBean(), 1, "Visualization", "VisProps");
            } else {
                RWLayoutSectionDef layoutDef = getRWBean().getRWInstance().getDefinition().getCurrentLayout();
                if (layoutDef != null) {
                    visProp = layoutDef.getVisualizationSettings().getProps();
                }
            }
            addPropertyTag(props, "Visualization", "ti", getRLFromVisProps(visProp));
            addPropertyTag(props, "Visualization", "VisProps", visProp);
        } catch (WebBeanException e) {
        } catch (WebObjectsException e) {
        }
    }

    /**
     * Parses the visualization properties with SAX and concatenates the decoded "value" attribute
     * of every "rl" element; with no such element the result is empty.
     */
    private String getRLFromVisProps(String visProp) throws WebBeanException
    {
        final StringBuilder rl = new StringBuilder();

        AbstractHandler handler = new AbstractHandler() {
            @Override
            protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception
            {
            }

            @Override
            protected void doStartElement(String namespaceURI, String localName, String qName,
                    AttributesXt attributesXt) throws Exception
            {
                if ("rl".equals(localName)) {
                    rl.append(HTMLHelper.decode(attributesXt.getValue("value")));
                }
            }
        };
        try {
            SAXSupport.getInstance().parse(visProp, handler);
        } catch (SAXException e) {
            // SAX parse errors are rethrown as WebBeanException, which addVisPropsProperty
            // catches.
            throw new WebBeanException(e);
        } 
        return rl.toString();
    }

    /**
     * Number and date patterns follow the session locale, not the server locale.
     */
    private Locale getNumberAndDateLocale()
    {
        return getViewBean().getSessionInfo().getLocale();
    }
    
    /**
     * Emits the locale's date and time output patterns so the client can parse formatted values.
     */
    private void renderDateFormats(Tag tag)
    {
        Tag fmts = tag.addChild("fmts");
        fmts.setAttribute("date", FormatUtils.getDateOutputFormatPattern(getNumberAndDateLocale()));
        fmts.setAttribute("time", FormatUtils.getTimeOutputFormatPattern(getNumberAndDateLocale()));
    }

    /**
     * Writes one ifd element with grid totals, page window sizes, window start positions and the
     * instance state ID, appended as raw markup to the definition.
     */
    private void renderIncrementalFetchInfo(Tag definition_tag) throws WebBeanException, XMLBuilderException,
            WebObjectsException
    {
        XMLBuilder ifd = new XMLBuilder();
        WebReportData wrd = getReportBean().getReportData();
        ReportPageInfo rpi = getReportBean().getReportPageInfo();

        ifd.addChild("ifd");
        ifd.addAttribute("tr", wrd.getGridTotalRows());
        ifd.addAttribute("wmr", rpi.getRowsPerPage());
        ifd.addAttribute("tc", wrd.getGridTotalColumns());
        ifd.addAttribute("wmc", rpi.getColumnsPerPage());
        ifd.addAttribute("wsr", rpi.getStartingRow());
        ifd.addAttribute("wsc", rpi.getStartingColumn());
        // "1" when the grid has at least one page-by header, otherwise "0".
        ifd.addAttribute("v", wrd.getWebReportGrid().getPageHeaders().size() != 0 ? "1" : "0");

        ifd.addAttribute("stID", getReportBean().getReportInstance().getStateID());
        ifd.closeAll();
        definition_tag.getContent().append(ifd.getBuffer().toString());
    }

    /**
     * Writes report_info with the report name, then page-by and cache details from
     * MobileTaskUtils, and closes the element before appending the buffer.
     */
    private void renderInfo(Tag definition_tag) throws WebObjectsException, WebBeanException
    {
        WebReportData wrd = getReportBean().getReportData();
        XMLBuilder info = new XMLBuilder();

        info.addChild("report_info").addAttribute("n", wrd.getReportName());

        MobileTaskUtils.generatePageByInfo(info, wrd.getWebReportGrid());

        // add cache info in xml def
        WebSessionInfo aSession = getViewBean().getSessionInfo();
        MobileTaskUtils.generateCacheInfo(info, getResultsSetBean().getResultSetInstance(), aSession);

        info.closeElement();

        definition_tag.getContent().append(info.getBuffer().toString());

    }

    /**
     * Both template axes, 1 and then 2, are written in order; a single RefIDCounter spans them so
     * reference IDs stay unique across rows and columns.
     */
    private void renderObjectsAndTemplate(Tag tag) throws WebObjectsException, WebBeanException
    {
        Tag objects = tag.addChild("objects");
        Tag template = tag.addChild("template");

        RefIDCounter refIDCounter = new RefIDCounter();
        Tag axisTag = null;
        for (int i = 1; i < 3; i++) {

            WebAxis axis = getWebTemplate().getAxis(i);
            axisTag = template.addChild("axis");
            axisTag.setAttribute("id", String.valueOf(i));

            addAxisEltsToObjectsAndAxis(axis, objects, axisTag, refIDCounter);
        }
    }

    /**
     * Attributes with a date form register only that form and add its display pattern as "fms";
     * other attributes use the inherited behaviour.
     */
    @Override
    protected void addAttributeFormsToObjectsTag(Tag objectTag, WebTemplateAttribute templateAttribute,
            RefIDCounter refIDCounter)
    {
        WebAttributeForm attributeForm = getDateForm(templateAttribute);
        if (attributeForm != null) {
            addAttributeFormToObjectsTag(objectTag, attributeForm.getID(), attributeForm.getUseName(),
                refIDCounter.getAndIncrementRefID(), templateAttribute.getAttributeInfo().getID(),
                attributeForm.getBaseAttributeFormType(), attributeForm.isIDForm());

            // Template axis and position are one-based, while the value maps are zero-based, with
            // the metrics unit removed via translate.
            int axisIndex = templateAttribute.getAxisIndex() - 1;
            int unitIndex = templateAttribute.getPosition() - 1;
            ValueMap map = _valueMaps[axisIndex][translate(axisIndex, unitIndex)];
            if (StringUtils.isNotEmpty(map._format)) {
                objectTag.setAttribute("fms", map._format);
            }
        } else {
            super.addAttributeFormsToObjectsTag(objectTag, templateAttribute, refIDCounter);
        }
    }

    /**
     * Only a unit of type 1 is cast to WebTemplateAttribute; any other unit or null gives null.
     */
    private WebAttributeForm getDateForm(WebTemplateUnit templateUnit)
    {
        if (templateUnit != null && templateUnit.getUnitType() == 1) {
            return getDateForm((WebTemplateAttribute) templateUnit.getTarget());
        }
        return null;
    }

    /**
     * Returns the first form in template order whose base form type is 1 or 8, or null when there
     * is none or the form list is null.
     */
    private WebAttributeForm getDateForm(WebTemplateAttribute templateAttribute)
    {
        WebAttributeForms forms = templateAttribute.getForms();
        if (forms != null) {
            for (int i = 0; i < forms.size(); i++) {
                WebAttributeForm form = forms.get(i);
                if (isDateType(form)) {
                    return form;
                }
            }
        }
        return null;
    }

    /**
     * A form counts only when it has a base form and that base type is 1 or 8;
     * getCSSFormatFromHeader gives type 8 the date pattern and the rest the date-time pattern.
     */
    boolean isDateType(WebAttributeForm af)
    {
        return af.hasBaseAttributeForm()
                && (af.getBaseAttributeFormType() == 1
                        || af.getBaseAttributeFormType() == 8);
    }

    /**
     * Writes a unit with its type and optional reference; non-metric units also get their value
     * dictionary, joined into one attribute.
     */
    @Override
    Tag addUnitToTemplateAxis(Tag axis, WebTemplateUnit templateUnit, int unitType, String objectReference)
        throws WebObjectsException, WebBeanException
    {
        Tag unit = axis.addChild("unit");
        unit.setAttribute("unit_type", String.valueOf(unitType));
        if (StringUtils.isNotEmpty(objectReference)) {
            unit.setAttribute("rfd", objectReference);
        }

        // Metric units (type 3) skip the dictionary, which is also why addMetricsToObjectsAndAxis
        // may pass a null unit; the maps are null when the grid had no rows.
        if (unitType != 3 && _valueMaps != null) {

            int axisIndex = templateUnit.getAxisIndex() - 1;
            int unitIndex = templateUnit.getPosition() - 1;
            ValueMap map = _valueMaps[axisIndex][translate(axisIndex, unitIndex)];
            unit.setAttribute("type", map._type);

            // find best separator to use for the axis values
            StringBuilder sb = new StringBuilder();
            // Tries each candidate in order and keeps the first that no display value contains.
            // E.g. if one value is "A|B" and none contains '~', the separator is '~'.
            char sep = 0;
            for (int i = 0; i < HEADNAME_SEP_ARRAY.length; i++) {
                sep = HEADNAME_SEP_ARRAY[i];
                int len = map._values.size();
                for (int j = 0; j < len; j++) {
                    if (map._values.get(j).display.indexOf(HEADNAME_SEP_ARRAY[i]) != -1) {
                        sep = 0;
                        break;
                    }
                }
                if (sep != 0) {
                    break;
                }
            }
            // When every candidate occurs in some value, '|' is used anyway.
            if (sep == 0) {
                sep = HEADNAME_SEP_ARRAY[0];
            }

            // Values are joined in index order, so position i in "v" is the index stored in the
            // category and series keys.
            int len = map._values.size();
            for (int i = 0; i < len; i++) {
                // "t" names the index of the total entry; it appears only when getValueIndex
                // registered one, because _iTotal otherwise stays -1.
                if (i == map._iTotal) {
                    unit.setAttribute("t", String.valueOf(i));
                }
                sb.append(encodeXMLText(map._values.get(i).display));
                if (i < len - 1) {
                    sb.append(sep);
                }
            }
            unit.setAttribute("sp", String.valueOf(sep));
            unit.setAttribute("v", sb.toString());
        }
        return unit;
    }

    /**
     * Keeps the last three characters; a shorter string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String formatMonth(String month)
    {
        return month.substring(month.length() - 3, month.length());
    }

    /**
     * Adds one metrics unit to the axis and, for every template metric, an oi reference plus a
     * metric object with formatting properties; it returns null.
     */
    @Override
    Tag addMetricsToObjectsAndAxis(Tag objects_tag, Tag axis_tag, RefIDCounter refIDCounter)
        throws WebObjectsException, WebBeanException
    {
        WebTemplateMetrics tMetrics = getWebTemplate().getTemplateMetrics();

        // Add the metrics unit to the axis
        Tag unit_tag = addUnitToTemplateAxis(axis_tag, null, 3, "");

        for (int i = 0; i < tMetrics.size(); i++) {

            WebTemplateMetric tMetric = tMetrics.get(i);
            WebMetric metric = tMetric.getMetric();

            // The current ref ID is read before addElementToObjectsTag increments it, so the oi
            // entry and the metric object share one ID.
            addOITag(unit_tag, String.valueOf(refIDCounter.getCurrentRefID()), null);
            Tag metric_tag =
                addElementToObjectsTag(objects_tag, "metric", metric.getType(), metric.getID(), tMetric.getAlias(),
                    refIDCounter.getAndIncrementRefID());

            // A template format of "General" means the metric has no own number format, so the
            // format captured from the first data cell is used instead.
            if ("General".equalsIgnoreCase(tMetric.getFormatContainer().getGridFormat()
                .getValue("FormattingNumber", "Format")))

            {
                // template metric has no own number format: use the format cached from the metric values
                addMetricFormattingProperties(metricFormats.get(metric), metric_tag);

            } else {
                addMetricFormattingProperties(tMetric, metric_tag);
            }

        }
        return null;
    }

    /**
     * Add a custom group to the objects and axis tags.
     *
     * @param unit Custom group unit.
     * @param objects_tag Objects tag to add it to.
     * @param axis_tag Axis tag to add it to.
     * @param refIDCounter The current RefID.
     * @return Always null.
     */
    @Override
    Tag addCustomGroupToObjectsAndAxis(WebTemplateUnit unit, Tag objects_tag, Tag axis_tag,
            RefIDCounter refIDCounter) throws WebObjectsException, WebBeanException
    {
        WebObjectInfo element = ReportTransformHelper.getWebObjectInfo(unit);

        // Units already placed in page-by get an object entry but no axis unit.
        if (!isUnitInPageBy(element, refIDCounter.getCurrentRefID())) {
            addUnitToTemplateAxis(axis_tag, unit, 4,
                String.valueOf(refIDCounter.getCurrentRefID()));
        }
        // Each extra column of the title span consumes one more ref ID through a placeholder item:
        // a span of 2 adds one item, a span of 3 adds two.
        Tag custom_group = addElementToObjectsTag(objects_tag, "custom_group", element.getType(), element.getID(),
            getTemplateUnitName(unit), refIDCounter.getAndIncrementRefID());
        // add one placeholder item with its own RFD for each extra column of the title span
        if (getTitleSpan(element, unit.getAxisIndex()) == 2) {
            Tag custom_group_item = custom_group.addChild("custom_group_item");
            custom_group_item.setAttribute("name", "Custom Group Item");
            custom_group_item.setAttribute("rfd", String.valueOf(refIDCounter.getAndIncrementRefID()));
        } else if (getTitleSpan(element, unit.getAxisIndex()) == 3) {
            Tag custom_group_item = custom_group.addChild("custom_group_item");
            custom_group_item.setAttribute("name", "Custom Group Item");
            custom_group_item.setAttribute("rfd", String.valueOf(refIDCounter.getAndIncrementRefID()));
            Tag custom_group_item2 = custom_group.addChild("custom_group_item");
            custom_group_item2.setAttribute("name", "Custom Group Item");
            custom_group_item2.setAttribute("rfd", String.valueOf(refIDCounter.getAndIncrementRefID()));
        }
        return null;
    }

    /**
     * Category and series keys come first, then the metric values; has_subtotals is set only when
     * the flag is true.
     */
    protected void renderData(Tag root) throws WebObjectsException, WebBeanException
    {
        final Tag raw_data = root.addChild("raw_data");
        renderCategoriesAndSeries(raw_data);
        renderRows(raw_data);
        if (_hasSubtotals) {
            raw_data.setAttribute("has_subtotals", "1");
        }
    }

    /**
     * Each list is written as "a:b|c:d", one entry per key. E.g. category keys [0,2] and [1,0]
     * give v="0:2|1:0" and cn="2".
     */
    private void renderCategoriesAndSeries(Tag raw_data)
    {
        // Written only when keys have more than one part; with a single unit per axis, the row
        // order alone identifies categories and series.
        if (_categories.size() > 0 && _categories.get(0)._key.length > 1) {
            Tag cs = raw_data.addChild("cs");
            StringBuilder sb = new StringBuilder();
            int len = _categories.size();
            for (int i = 0; i < len; i++) {
                int[] keys = _categories.get(i)._key;
                for (int j = 0; j < keys.length; j++) {
                    if (j > 0) {
                        sb.append(NUM_SEPARATOR);
                    }
                    sb.append(keys[j]);
                }
                if (i < len - 1) {
                    sb.append(ARRAY_SEPARATOR);
                }
            }

            cs.setAttribute("cn", String.valueOf(_categories.size()));
            cs.setAttribute("v", sb.toString());
        }

        // Series are taken from the shared series map, so each distinct key appears once in
        // first-seen order.
        if (_series._entries.size() > 0 && _series._entries.get(0).length > 1) {
            Tag sl = raw_data.addChild("sl");
            StringBuilder sb = new StringBuilder();
            int len = _series._entries.size();
            for (int i = 0; i < len; i++) {
                int[] keys = _series._entries.get(i);
                for (int j = 0; j < keys.length; j++) {
                    if (j > 0) {
                        sb.append(NUM_SEPARATOR);
                    }
                    sb.append(keys[j]);
                }
                if (i < len - 1) {
                    sb.append(ARRAY_SEPARATOR);
                }
            }

            sl.setAttribute("cn", String.valueOf(_series._entries.size()));
            sl.setAttribute("v", sb.toString());
        }
    }

    /**
     * Adds one "h" child per key index, holding the index as text.
     */
    private void generateHTags(Tag parent, int[] keys)
    {
        for (int j = 0; j < keys.length; j++) {
            parent.addChild("h").addTextChild(String.valueOf(keys[j]));
        }
    }

    /**
     * Compares the metrics unit's one-based axis index with the given axis; a template without
     * metrics gives false.
     */
    private boolean areMetricsOnAxis(int axis)
    {
        boolean result = false;
        if (getWebTemplate().hasMetrics()) {
            result = getWebTemplate().getTemplateMetrics().getTemplateUnit().getAxisIndex() == axis;
        }
        return result;
    }

    /**
     * Values of one series unit are joined with ':' and series units with '|', flattened across
     * all categories. E.g. two categories, each with one unit of metrics 10 and 20, then 30 and
     * 40, give "10:20|30:40" and cn="2".
     */
    private void renderRows(Tag rawDataTag) throws WebObjectsException
    {
        Tag rows = rawDataTag.addChild("rows");

        // Render out the data rows
        int rowCount = 0;
        StringBuilder sb = new StringBuilder();
        final int catLen = _categories.size();
        for (int i = 0; i < catLen; i++) {
            CategoriesEntry catEntry = _categories.get(i);
            int serLen = catEntry._seriesUnits.size();
            for (int j = 0; j < serLen; j++) {
                SeriesUnit series = catEntry._seriesUnits.get(j);
                int len = series._metricValues.size();
                for (int k = 0; k < len; k++) {
                    WebRowValue value = series._metricValues.get(k);
                    if (k > 0) {
                        sb.append(NUM_SEPARATOR);
                    }
                    sb.append(value.getRawValue());
                }
                // The '|' is omitted only after the last unit of the last category, so there is no
                // trailing separator.
                if (i < catLen - 1 || j < serLen - 1) {
                    sb.append(ARRAY_SEPARATOR);
                }
                rowCount++;
            }
        }
        rows.setAttribute("cn", String.valueOf(rowCount));
        rows.setAttribute("v", sb.toString());        
    }

    /**
     * Returns true if this report has any custom groups in the template.
     *
     * @param template The template to look at.
     * @return True if this report has any custom groups on the template.
     */
    private static boolean hasCustomGroups(WebTemplate template)
    {
        // Scans both template axes, rows then columns, stopping at the first unit of type 4.
        for (int y = 1; y <= 2; y++) {
            WebAxis axis = template.getAxis(y);
            for (int x = 0; x < axis.size(); x++) {
                if (axis.get(x).getUnitType() == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the metrics unit's one-based position equals the size of its axis, meaning it is
     * the final unit there.
     */
    private boolean areMetricsLast()
    {
        WebTemplate template = getWebTemplate();
        WebTemplateUnit metrics = template.getTemplateMetrics().getTemplateUnit();
        return metrics.getPosition() == template.getAxis(metrics.getAxisIndex()).size();
    }

    /**
     * A row counts as a subtotal when any of its headers is a total according to
     * ReportTransformHelper.
     */
    private boolean isSubtotal(WebRow row)
    {
        WebHeaders headers = row.getHeaderElements();
        for (int i = 0; i < headers.size(); i++) {
            if (ReportTransformHelper.isTotal(headers.get(i))) {
                return true;
            }
        }
        return false;
    }

    public String getDescription()
    {
        return "This is a report transform that renders a simplified version of the report xml";
    }

    /**
     * Gets the title span for this element. For example, Element1 might be on the rows, but it might have a column on the rows axis also because it's an attribute on an attribute
     * element, so the span for it will be 2 if it's on both axes.
     *
     * @param element The element to look for.
     * @param axisID The ID of the axis where the element is.
     * @return The title span for this element.
     */
    private int getTitleSpan(WebObjectInfo element, int axisID)
    {
        // Axis 1 reads row titles and axis 2 reads column titles; other axis IDs, missing matches
        // and lookup errors all give 1.
        try {
            // find the titles for this axis
            WebGridTitles titles = null;
            if (axisID == 1) {
                titles = this.getWebReportGrid().getRowTitles();
            } else if (axisID == 2) {
                titles = this.getWebReportGrid().getColumnTitles();
            }

            // if we have titles for this axis, lets see if it refers to the element.
            if (titles != null) {
                for (int x = 0; x < titles.size(); x++) {
                    WebObjectInfo object = titles.get(x).getTarget();
                    if (object != null) {
                        if (object.getID().equals(element.getID())) {
                            return titles.get(x).getSpan();
                        }
                    }
                }
                return 1;    // we didn't find a title that referenced this element, so the span must be 1
            } else {
                return 1;
            }
        } catch (WebObjectsException e) {
            return 1;    // fall back to a span of 1
        }
    }

    @Override
    boolean isOptimizeMobileXML()
    {
        return false;
    }

    /**
     * With no grid rows, nothing is built: the value maps stay null and the category list stays
     * empty, which renderReportXml reports as an error.
     */
    private void initHelperStructures() throws WebObjectsException
    {
        if (this.getWebReportGrid().getGridRows().size() == 0) {
            return;
        }
        // The metrics axis decides which axis loses a unit in the value maps, which header chain
        // drops its leaf, and which init routine runs.
        boolean metricsOnRows = areMetricsOnAxis(1);
        initValueMaps(metricsOnRows);
        initHeaderValues(metricsOnRows);

        if (metricsOnRows) {
            initForMetricsOnRows();
        } else {
            initForMetricsOnColumns();
        }
    }

    /**
     * The metrics unit gets no dictionary, so its axis size is one smaller. E.g. columns holding
     * one attribute plus metrics give _axisSize[1] = 1.
     */
    private void initValueMaps(boolean metricsOnRows)
    {
        _valueMaps = new ValueMap[2][];
        _axisSize[0] = this.getWebTemplate().getRows().size();
        _axisSize[1] = this.getWebTemplate().getColumns().size();

        if (metricsOnRows) {
            _axisSize[0]--;
        } else {
            _axisSize[1]--;
        }

        _valueMaps[0] = new ValueMap[_axisSize[0]];
        _valueMaps[1] = new ValueMap[_axisSize[1]];
    }

    private void initHeaderValues(boolean metricsOnRows)
    {
        _headerValues = new WebHeader[2][];
        _headerUnitIndexes = new int[2][];

        // Any cell works here because all cells share the same header depth per axis; the first
        // cell of the first row supplies both chains.
        WebRowValue anyRV = getWebReportGrid().getGridRows().get(0).get(0);
        initHeaderValues(anyRV.getRowHeader(), 0, metricsOnRows);
        initHeaderValues(anyRV.getColumnHeader(), 1, !metricsOnRows);
    }

    /**
     * The first pass counts header levels from leaf to root, keeping only attribute headers whose
     * form is included; the second pass stores their unit indexes from the back so the array reads
     * root first.
     */
    private void initHeaderValues(WebHeader leaf, int axis, boolean excludeLeaf)
    {
        WebHeader h = leaf;
        int count = 0;
        while (h != null) {
            if (includeHeaderForm(h)) {
                count++;
            }
            h = h.getParent();
        }

        // On the metrics axis the leaf is counted by the first loop but skipped by the second
        // loop's type-4 test, so the count is reduced first to keep both loops in step.
        if (excludeLeaf) {
            count--;
        }

        _headerValues[axis] = new WebHeader[count];
        _headerUnitIndexes[axis] = new int[count];

        h = leaf;
        while (h != null) {
            if (h.getHeaderType() != 4 && includeHeaderForm(h)) {
                _headerUnitIndexes[axis][--count] = h.getUnitIndex() - 1;
            }
            h = h.getParent();
        }
    }

    /**
     * Non-attribute headers are always included; an attribute header is included only when its
     * attribute has no date form or the header shows that date form.
     */
    private boolean includeHeaderForm(WebHeader h)
    {
        boolean out = true;
        try {
            if (h instanceof WebAttributeHeader) {
                WebAttributeHeader ah = (WebAttributeHeader) h;

                WebAttributeForm af = null;
                // The date-form lookup is cached per header, including a null result, so each
                // header is resolved once.
                if (!dateForms.containsKey(ah)) {
                    af = getDateForm(ah.getTitle().getWebTemplateUnit());
                    dateForms.put(ah, af);
                } else {
                    af = dateForms.get(ah);
                }

                // A lookup failure leaves the result true, so the header is kept.
                out = (af == null || ah.getWebAttributeForm().getID().equals(af.getID()));
            }
        } catch (WebObjectsException e) {
            //ignore
        }
        return out;
    }

    /**
     * Metrics on rows: each grid column becomes a category, and the rows supply series keys and
     * metric values.
     */
    private void initForMetricsOnRows() throws WebObjectsException
    {
        _categoriesAxis = 1;
        _seriesAxis = 0;

        if (this.getWebReportGrid().getGridRows().size() == 0) {
            return;
        }
        WebRow row = this.getWebReportGrid().getGridRows().get(0);
        int unitsCount = row.size();
        for (int i = 0; i < unitsCount; i++) {
            WebHeader colHeader = row.get(i).getColumnHeader();
            CategoriesEntry entry = new CategoriesEntry(colHeader);
            // Walks rows from the first row's ordinal, converted to zero-based, to the end of the
            // grid, reading column i from each.
            for (int j = row.getOrdinal() - 1; j < this.getWebReportGrid().getGridRows().size(); j++) {
                WebRow r = this.getWebReportGrid().getGridRows().get(j);
                // Subtotal rows are skipped unless renderSubtotals is exactly Boolean.TRUE.
                if (!isSubtotal(r) || Boolean.TRUE.equals(_renderSubtotals.getValue())) {
                    WebRowValue rv = r.get(i);
                    WebHeader rh = rv.getRowHeader();
                    if (rh != null) {
                        storeCSSFormatForMetric(rh, rv);
                        entry.addValue(rh, rv);
                    }
                }
            }
            _categories.add(entry);
        }
    }

    /**
     * Metrics on columns: each grid row becomes a category keyed by its first cell's row header,
     * and the cells supply series keys and values.
     */
    private void initForMetricsOnColumns() throws WebObjectsException
    {
        _categoriesAxis = 0;
        _seriesAxis = 1;

        if (this.getWebReportGrid() != null) {
            for (int i = 0; i < this.getWebReportGrid().getGridRows().size(); i++) {
                WebRow row = this.getWebReportGrid().getGridRows().get(i);
                // Subtotal rows are skipped unless renderSubtotals is exactly Boolean.TRUE, so
                // they get no category entry.
                if (isSubtotal(row) && !Boolean.TRUE.equals(_renderSubtotals.getValue())) {
                    continue;
                }

                WebHeader rowHeader = row.get(0).getRowHeader();
                CategoriesEntry entry = new CategoriesEntry(rowHeader);

                int k = 0;
                int unitsCount = row.size();
                for (int j = 0; j < unitsCount; j++) {
                    WebRowValue rv = row.get(j);
                    WebHeader colHeader = rv.getColumnHeader();
                    // Values are added only when the grid has no column titles; otherwise the
                    // entry is still added but holds no series units.
                    if (colHeader != null && this.getWebReportGrid().getColumnTitles().size() == 0) {
                        storeCSSFormatForMetric(colHeader, rv);
                        entry.addValue(colHeader, rv);
                    }
                }

                _categories.add(entry);
            }
        }
    }

    /**
     * Records a cell's CSS format for its metric on the first sighting only; non-metric headers
     * are ignored.
     */
    private void storeCSSFormatForMetric(WebHeader h, WebRowValue rv) throws WebObjectsException
    {
        if (h.getHeaderType() == 4) {
            WebMetric m = ((WebMetricHeader) h).getWebMetric();
            if (!metricFormats.containsKey(m)) {
                metricFormats.put(m, rv.getCssFormat());
            }
        }
    }

    /**
     * Returns an empty string unless the header is cached with a date form; a lookup failure is
     * treated as "General".
     */
    private String getCSSFormatFromHeader(WebHeader h)
    {
        String out = "";
        WebAttributeForm af = dateForms.get(h);
        if (af == null) {
            return out;
        }

        try {
            out = h.getCssFormat().getValue("FormattingNumber", "Format", "");
        } catch (WebObjectsException e) {
            out = "General";
        }

        // "General" is replaced by a locale pattern: form type 8 gets the date pattern and other
        // types the date-time pattern.
        if ("General".equals(out)) {
            if (af.getBaseAttributeFormType() == 8) {
                out = FormatUtils.getDateOutputFormatPattern(getNumberAndDateLocale());
            } else {
                // assume date time format
                out = ((SimpleDateFormat) FormatUtils.getDateTimeDisplayFormat(getNumberAndDateLocale())).toPattern();
            }
        }
        return out;
    }

    /**
     * Builds the key of one cell on one axis: for each non-metric unit, the index of its value in
     * that unit's ValueMap, registering new values as it goes.
     */
    private int[] getValueIndexes(WebHeader rh, int axis)
    {
        int[] out = new int[_axisSize[axis]];
        WebHeader[] headers = _headerValues[axis];
        int headerCount = headers.length;

        // Fills the shared scratch array from the back, so the leaf lands last and the root first,
        // matching _headerUnitIndexes.
        WebHeader h = rh;
        while (h != null) {
            if (h.getHeaderType() != 4 && includeHeaderForm(h)) {
                headers[--headerCount] = h;
            }
            h = h.getParent();
        }

        int[] myHeaderUnitIndexes = _headerUnitIndexes[axis];
        boolean prevIDForm = false;
        int i = 0;
        // Header levels are walked root first; a change of unit index starts a new unit, and the
        // same index repeated means another form of the previous attribute.
        for (i = 0; i < headers.length; i++) {
            String id = headers[i].getWebElement().getElementID();
            // Before a new unit starts, any pending multi-form text is flushed into the previous
            // unit, keyed by the last header's element ID.
            if (i == 0 || myHeaderUnitIndexes[i - 1] != myHeaderUnitIndexes[i]) {
                if (_multiFormValue.length() > 0) {
                    int position = translate(axis, myHeaderUnitIndexes[i - 1]);
                    out[position] = getValueIndex(axis, position, _multiFormValue.toString(),
                        headers[i - 1].getWebElement().getElementID(), false);
                    _multiFormValue.setLength(0); // reset it
                }

                // An ID starting with 'D' is stored as the unit's total entry when the axis has a
                // single unit, and as -1 otherwise; prevIDForm then suppresses further forms of
                // this unit.
                if (headers[i].getWebElement().getID().charAt(0) == 'D') {
                    prevIDForm = true;
                    int position = translate(axis, myHeaderUnitIndexes[i]);
                    if (_axisSize[axis] == 1) {
                        // singular value on this axis.
                        out[position] = getValueIndex(axis, position, headers[i].getDisplayName(), id, true);
                    } else {
                        // not a singular value on this axis.
                        out[position] = -1;
                    }
                } else {
                    prevIDForm = false;

                    // When the next level has the same unit, this is the first of several forms,
                    // so its text waits in the buffer. E.g. forms "A" then "B" become one value "A
                    // B".
                    if (i != headers.length - 1 && myHeaderUnitIndexes[i + 1] == myHeaderUnitIndexes[i]) {
                        // it's a multi-form. append displayname.
                        _multiFormValue.append(headers[i].getDisplayName());
                    } else {
                        int position = translate(axis, myHeaderUnitIndexes[i]);
                        out[position] = getValueIndex(axis, position, headers[i].getDisplayName(), id, false);
                        ValueMap vm = _valueMaps[axis][position];

                        if (vm._format == null) {
                            vm._format = getCSSFormatFromHeader(headers[i]);
                        }
                    }
                }
            } else {
                // multi-form;
                if (!prevIDForm) {
                    // Later forms are appended with a space, unless the unit started with a 'D'
                    // header.
                    _multiFormValue.append(' ').append(headers[i].getDisplayName());
                }
            }
        }

        // Flushes a multi-form value that reached the last header level, since no unit change
        // follows it.
        if (_multiFormValue.length() > 0) {
            int position = translate(axis, myHeaderUnitIndexes[i - 1]);
            out[position] =
                getValueIndex(axis, position, _multiFormValue.toString(), headers[i - 1].getWebElement()
                    .getElementID(), false);
            _multiFormValue.setLength(0); // reset it
        }

        return out;
    }

    /**
     * Converts a zero-based unit index into a value-map position by closing the gap left by the
     * metrics unit. E.g. with metrics at index 1 on columns, column unit 2 maps to position 1.
     */
    private int translate(int axis, int index)
    {
        if (metricTUIndex == UNINITIALIZED) {
            WebTemplateMetrics tm = getWebTemplate().getTemplateMetrics();
            if (tm == null) {
                metricTUIndex = INITIALIZED;
            } else {
                WebTemplateUnit mtu = tm.getTemplateUnit();
                metricTUAxis = mtu.getAxisIndex() - 1;
                metricTUIndex = mtu.getPosition() - 1;
            }
        }

        // Without template metrics, metricTUAxis stays -1, so no axis matches and indexes pass
        // through unchanged.
        if (axis == metricTUAxis && index > metricTUIndex) {
            return index - 1;
        } else {
            return index;
        }
    }

    /**
     * Creates the unit's ValueMap on first use, typed "c" on the categories axis and "s"
     * otherwise, then returns the deduplicated index of the value.
     */
    private int getValueIndex(int axis, int unitIndex, String displayVal, String id, boolean isTotal)
    {
        ValueMap vm = _valueMaps[axis][unitIndex];
        if (vm == null) {
            vm = new ValueMap();
            vm._type = axis == _categoriesAxis ? "c" : "s";
            _valueMaps[axis][unitIndex] = vm;
        }

        int idx = vm.getIndex(displayVal, id);
        // Only the last registered total is remembered per map.
        if (isTotal) {
            vm._iTotal = idx;
        }
        return idx;
    }

    /**
     * One category: its key from the category axis, plus the run of series units holding its
     * metric values in grid order.
     */
    private class CategoriesEntry
    {
        private int[]             _key;

        private List<SeriesUnit>   _seriesUnits = new ArrayList<SeriesUnit>();
        private SeriesUnit        _currentSeries;

        CategoriesEntry(WebHeader webHeader)
        {
            _key = getValueIndexes(webHeader, _categoriesAxis);
        }

        /**
         * A new series unit starts whenever the series key differs from the current unit's key;
         * consecutive cells with the same key share a unit, and a key that returns later gets
         * another unit with the same series index.
         */
        void addValue(WebHeader seriesKey, WebRowValue value)
        {
            int[] k = getValueIndexes(seriesKey, _seriesAxis);
            // The current unit's key is looked up through the shared series map by its series
            // index.
            if (_currentSeries == null || !Arrays.equals(_series._entries.get(_currentSeries._seriesIndex), k)) {
                _currentSeries = new SeriesUnit(k);
                _seriesUnits.add(_currentSeries);
            }
            _currentSeries.addValue(value);
        }

        int size()
        {
            return _seriesUnits.size();
        }

        SeriesUnit get(int serieId)
        {
            return _seriesUnits.get(serieId);
        }
    }

    /**
     * Maps a key array to a stable index via a string form; e.g. [0,2] becomes "0-2-", and a new
     * key receives the next list position.
     */
    private class SeriesMap
    {
        List<int[]>               _entries  = new ArrayList<int[]>();
        Map<String, Integer>      _entryMap = new HashMap<String, Integer>();
        StringBuilder             sb        = new StringBuilder();

        /**
         * The builder is reused between calls, so it is reset first; the key array itself is
         * stored, not a copy.
         */
        private int getIndex(int[] key)
        {
            sb.setLength(0);
            for (int i = 0; i < key.length; i++) {
                sb.append(key[i]).append('-');
            }
            String k = sb.toString();
            Integer index = _entryMap.get(k);
            if (index == null) {
                index = _entries.size();
                _entryMap.put(k, _entries.size());
                _entries.add(key);
            }
            return index;
        }
    }

    /**
     * Metric values of one category for one series key, in grid order; renderRows joins them with
     * ':'.
     */
    private class SeriesUnit
    {
        private ArrayList<WebRowValue>   _metricValues = new ArrayList<WebRowValue>();
        private int               _seriesIndex;

        /**
         * Resolving the key here registers new series in the shared map.
         */
        SeriesUnit(int[] seriesKey)
        {
            _seriesIndex = _series.getIndex(seriesKey);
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

        WebRowValue get(int metricId)
        {
            return _metricValues.get(metricId);
        }
    }

    /**
     * Dictionary of distinct values of one template unit; each value's index is its position in
     * _values, which is the order written to the unit's "v" attribute.
     */
    private static class ValueMap
    {
        List<Element>            _values   = new ArrayList<Element>();
        Map<Element, Integer>    _indexMap = new HashMap<Element, Integer>();
        String             _type;
        String             _format   = null;
        /**
         * Index of the total entry, or -1 when none was registered.
         */
        int                _iTotal   = UNINITIALIZED;

        /**
         * Returns the existing index for an equal display/ID pair, otherwise appends the pair and
         * returns the new last position. E.g. "X" then "Y" then "X" give 0, 1, 0.
         */
        int getIndex(String display, String id)
        {
            Element value = new Element(display, id);
            Integer index = _indexMap.get(value);
            if (index != null) {
                return index.intValue();
            }

            int nextIndex = _values.size();
            _values.add(value);
            _indexMap.put(value, nextIndex);
            return nextIndex;
        }
    }

    /***
     * This class is used to hold display and ID strings for objects embedded within the template
     */
    private static class Element
    {
        String display;
        String id;

        Element(String display, String id)
        {
            this.display = display;
            this.id = id;
        }

        /**
         * Two elements are equal when both display and ID match, using StringUtils.isEqual for
         * each field.
         */
        public boolean equals(Object e)
        {
            if (e != null && e instanceof Element) {
                Element ele = (Element) e;
                return StringUtils.isEqual(this.display, ele.display) && StringUtils.isEqual(this.id, ele.id);
            }
            return false;
        }

        /**
         * Hashes the concatenation of display and ID, so equal elements always share a hash.
         */
        public int hashCode()
        {
            return (display + id).hashCode();
        }
    }
}

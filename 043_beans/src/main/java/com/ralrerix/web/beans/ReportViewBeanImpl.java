package com.ralrerix.web.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPercentToTotalMetric;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebRankMetric;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTransformationMetric;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebVisualizationSettings;

import java.util.Map;

/**
 * The view of a report bean (its <code>getViewBean</code>): the report instance seen as a view
 * instance, with the template, graph and manipulations of the report. The view events (type 4096)
 * work on it; the transforms of the report read the grid through it. Its parent is the report bean,
 * which keeps the view mode and collects the data.
 */
class ReportViewBeanImpl extends ViewBeanImpl
{
    /* Object types of the units looked up by ID */
    private static final int OBJECT_TYPE_METRIC = 4;
    private static final int OBJECT_TYPE_ATTRIBUTE = 12;
    /** the type and subtype of a transformation, the role a transformation metric is based on */
    private static final int OBJECT_TYPE_ROLE = 43;
    private static final int OBJECT_SUBTYPE_TRANSFORMATION = 11009;

    private final ReportBeanImpl _rb;

    private GraphBeanImpl _graphBean;

    ReportViewBeanImpl(ReportBeanImpl rb, WebEventHandler eventHandler)
    {
        super(rb, rb.getName() + "_vb", eventHandler);
        _rb = rb;
    }

    public WebViewInstance getViewInstance() throws WebBeanException
    {
        return _rb.getReportInstance();
    }

    WebTemplate getTemplate() throws WebBeanException, WebObjectsException
    {
        WebReportInstance instance = _rb.getReportInstance();
        return instance == null ? null : instance.getTemplate();
    }

    private WebReportManipulation getManipulator() throws WebBeanException, WebObjectsException
    {
        WebReportInstance instance = _rb.getReportInstance();
        if (instance == null)
            throw new WebBeanException("The report bean has no report instance");
        return instance.getReportManipulator();
    }

    public GraphBean getGraphBean()
    {
        if (_graphBean == null)
        {
            _graphBean = (GraphBeanImpl) BeanFactory.getInstance().newBean("GraphBean");
            _graphBean.setSessionInfo(getSessionInfo());
            _graphBean.setOwnerViewType(GraphViewType.REPORT_GRAPH);
            _graphBean.setViewBean(this);
            if (_rb.getGraphBeanName() != null && _rb.getGraphBeanName().length() > 0)
                _graphBean.setName(_rb.getGraphBeanName());
        }
        return _graphBean;
    }

    public int getViewMode()
    {
        return _rb.getViewMode();
    }

    public void setViewMode(int viewMode)
    {
        _rb.setViewMode(viewMode);
    }

    public int getVisualizationViewMode() throws WebBeanException
    {
        return _rb.getVisualizationViewMode();
    }

    public void setVisualizationViewMode(int visualizationViewMode) throws WebBeanException
    {
        _rb.setVisualizationViewMode(visualizationViewMode);
    }

    /**
     * The view of a report is named after the report.
     */
    public String getViewName() throws WebBeanException
    {
        return _rb.getObjectName();
    }

    /**
     * The format areas belong to the grids of documents; a report view has none.
     */
    public WebFormat getFormat(int formatType)
    {
        return null;
    }

    String getMessageID() throws WebBeanException
    {
        return _rb.getMessageID();
    }

    int getStateID() throws WebBeanException
    {
        return _rb.getStateID();
    }

    WebGraphProperties getGraphProperties() throws WebBeanException, WebObjectsException
    {
        return getManipulator().getGraphProperties();
    }

    WebProperties getProperties() throws WebBeanException, WebObjectsException
    {
        return getManipulator().getReportProperties();
    }

    WebVisualizationSettings getVisualizationSettings() throws WebObjectsException, WebBeanException
    {
        WebReportInstance instance = _rb.getReportInstance();
        return instance == null ? null : instance.getVisualizationSettings();
    }

    /**
     * A report property by name: "1" or "true" is yes, "0" or "false" no, anything else (or no
     * such property) unknown.
     */
    EnumTriStateIndicator getReportProperty(String property) throws WebObjectsException, WebBeanException
    {
        WebProperty p = getProperties().getByName(property);
        return toTriState(p == null ? null : p.getValue());
    }

    EnumTriStateIndicator getTemplateProperty(String section, String property)
            throws WebObjectsException, IllegalArgumentException, WebBeanException, WebException
    {
        WebPropertySet set = getViewInstance().getTemplatePropertySet(section);
        WebProperty p = set == null ? null : set.getItemByName(property);
        return toTriState(p == null ? null : p.getValue());
    }

    private static EnumTriStateIndicator toTriState(String value)
    {
        if ("1".equals(value) || "true".equalsIgnoreCase(value))
            return EnumTriStateIndicator.YES;
        if ("0".equals(value) || "false".equalsIgnoreCase(value))
            return EnumTriStateIndicator.NO;
        return EnumTriStateIndicator.MAYBE;
    }

    /**
     * The working set of a report comes with its instance.
     */
    void validateWorkingSetReady() throws WebException, WebObjectsException, WebBeanException
    {
        if (_rb.getReportInstance() == null)
            throw new WebBeanException("The report bean has no report instance");
    }

    void validateDrillReadyState(String windowId, boolean marshalFilter, boolean marshallWorksheet)
            throws WebBeanException, WebException, WebObjectsException
    {
        // drilling needs the data of the report
        _rb.collectMinimalData();
    }

    void eventPreprocessing(WebEvent event) throws WebBeanException
    {
        // nothing to prepare: the report is shown whole
    }

    /**
     * A handled view event changed the template of the report: the report bean collects its data
     * again.
     */
    void eventPostProcessing(boolean successfulExecution) throws WebBeanException, WebObjectsException
    {
        if (successfulExecution)
            _rb.applyChanges();
    }

    void associateDataSet(String key) throws WebBeanException
    {
        throw new UnsupportedOperationException("A report view has no data sets");
    }

    void applyGraphPropertiesBeforeDrilling(String newSeriesMetric, String metricPosition)
            throws WebBeanException, WebObjectsException
    {
        // the graph of a report is drilled with its report
    }

    void defineDatamart(String databaseConnSrcID, String tableNamePrefix, boolean append, boolean overwrite)
            throws WebBeanException, WebObjectsException
    {
        throw new UnsupportedOperationException("Datamart operations are not supported on report views");
    }

    void clearDatamart() throws WebBeanException, WebObjectsException
    {
        throw new UnsupportedOperationException("Datamart operations are not supported on report views");
    }

    void drillByPathKey(String path, String[] newElements, Map drillOptionsMap) throws WebObjectsException, WebBeanException
    {
        _rb.setReportInstance(getManipulator().drill(path, newElements, drillOptionsMap), true);
    }

    void filterOnSelections(String[] elems, Map drillOptionsMap) throws WebObjectsException, WebBeanException
    {
        _rb.setReportInstance(getManipulator().filterOnSelections(elems, drillOptionsMap), true);
    }

    void applyStyleByName(String currentStyleName) throws WebObjectsException, WebBeanException
    {
        try
        {
            _rb.setReportInstance(getManipulator().applyStyleByName(currentStyleName));
        }
        catch (WebReportValidationException e)
        {
            throw new WebBeanException(e);
        }
    }

    void applyStyleByID(String styleId) throws WebObjectsException, WebBeanException
    {
        try
        {
            _rb.setReportInstance(getManipulator().applyStyleByID(styleId));
        }
        catch (WebReportValidationException e)
        {
            throw new WebBeanException(e);
        }
    }

    void showAllThresholds(boolean on) throws WebObjectsException, WebBeanException
    {
        try
        {
            _rb.setReportInstance(getManipulator().showAllThresholds(on));
        }
        catch (WebReportValidationException e)
        {
            throw new WebBeanException(e);
        }
    }

    void setShowSubtotalsCheckbox(boolean on) throws WebBeanException, WebObjectsException
    {
        // the template holds the subtotals; a report view keeps no check box of its own
    }

    void disableSubtotalsCheckbox() throws WebBeanException, WebObjectsException
    {
        // the template holds the subtotals; a report view keeps no check box of its own
    }

    void checkNeedToApplyOldStyleAndTemplateReady(String currentStylename) throws WebObjectsException, WebBeanException
    {
        // the style of a report is applied when it is changed
    }

    void clearFilters()
    {
        // the view filter of a report is edited through its filter beans
    }

    private WebMetric getTemplateMetric(String metricID) throws WebObjectsException, WebBeanException
    {
        WebTemplate template = getTemplate();
        int key = template.getTemplateMetrics().keyOf(getObjectSource().getObject(metricID, OBJECT_TYPE_METRIC, false));
        return template.getTemplateMetrics().getItemByKey(key).getMetric();
    }

    private WebObjectSource getObjectSource()
    {
        return getSessionInfo().getFactory().getObjectSource();
    }

    /**
     * Adds a rank metric on the template metric, broken by the attribute of the given ID when
     * there is one.
     */
    void insertRankMetric(String metname, String newname, boolean metOpt) throws WebObjectsException, WebBeanException
    {
        WebRankMetric rank = getManipulator().getNewRankMetric(getTemplateMetric(metname));
        rank.setAscending(metOpt);
        if (newname != null && newname.trim().length() == 32)
            rank.setBreakByUnit(getObjectSource().getObject(newname, OBJECT_TYPE_ATTRIBUTE, false));
        try
        {
            _rb.setReportInstance(getManipulator().addRankMetric(rank));
        }
        catch (WebReportValidationException e)
        {
            throw new WebBeanException(e);
        }
    }

    /**
     * Adds a transformation metric on the template metric, through the transformation of the
     * given ID; an option other than 0 is its formula type.
     */
    void insertTransformationMetric(String metname, String newname, int option) throws WebObjectsException, WebBeanException
    {
        WebTransformationMetric transformation = getManipulator().getNewTransformationMetric(getTemplateMetric(metname),
            getObjectSource().getObject(newname, OBJECT_TYPE_ROLE, OBJECT_SUBTYPE_TRANSFORMATION));
        if (option != 0)
            transformation.setFormulaType(option);
        try
        {
            _rb.setReportInstance(getManipulator().addTransformationMetric(transformation));
        }
        catch (WebReportValidationException e)
        {
            throw new WebBeanException(e);
        }
    }

    /**
     * Adds a percent to total metric on the template metric, on the axes of the level, against
     * the given attributes.
     */
    void insertPercentToTotalMetric(String metname, int pctToTotLevel, String[] attrIDs, String[] attrNames)
            throws WebObjectsException, WebBeanException
    {
        WebPercentToTotalMetric percent = getManipulator().getNewPercentToTotalMetric(getTemplateMetric(metname));
        percent.setAxesBitMap(pctToTotLevel);
        if (attrIDs != null)
        {
            SimpleList units = percent.getAxesUnits();
            units.clear();
            for (int i = 0; i < attrIDs.length; i++)
            {
                if (attrIDs[i] != null && attrIDs[i].trim().length() > 0)
                    units.add(getObjectSource().getObject(attrIDs[i], OBJECT_TYPE_ATTRIBUTE, false));
            }
        }
        try
        {
            _rb.setReportInstance(getManipulator().addPercentToTotalMetric(percent));
        }
        catch (WebReportValidationException e)
        {
            throw new WebBeanException(e);
        }
    }

    void addDerivedMetric(String name, int id, String formula, int aggType, int objectType, Boolean areNamesChanged,
            boolean isFromQuickCalRef, String key) throws WebObjectsException, WebBeanException
    {
        throw new UnsupportedOperationException("Adding a derived metric by aggregation type is not supported on report views");
    }

    void changeDerivedMetric(String key, String metname, String formula, int id, int objectType, Boolean areNamesChanged,
            boolean isFromQuickCalRef) throws WebBeanException
    {
        throw new UnsupportedOperationException("Changing a derived metric by object type is not supported on report views");
    }

    void changeDerivedMetric(int id, String metname, String formula, int newaggType, int objectType, Boolean areNamesChanged,
            boolean isFromQuickCalRef, String key) throws WebBeanException
    {
        throw new UnsupportedOperationException("Changing a derived metric by aggregation type is not supported on report views");
    }

    void changeDerivedMetricAggFromBase(String key, int aggType, String desc, Boolean isNameChanged)
            throws WebObjectsException, WebBeanException
    {
        throw new UnsupportedOperationException("Changing a derived metric by aggregation type is not supported on report views");
    }
}

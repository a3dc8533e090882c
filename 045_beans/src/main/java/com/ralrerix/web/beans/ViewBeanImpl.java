/*
 * Base for view beans, which exist only as the child of another bean and lean on that parent for
 * XML status, output format, session info and data collection; state saving and loading do nothing
 * at this level. Metric insertion runs from addMetric(String...) through addMetricFromDefinition
 * and addMetricFromWorkingSet down to addMetric(axis, info, position), after first making sure the
 * template has a metrics unit. Graph limits are written as template properties on the view
 * instance. Template emptiness and derived elements are read from the view instance's template and
 * working set. Most view operations are abstract and left to subclasses.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebVisualizationSettings;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * @exclude
 */
abstract class ViewBeanImpl extends AbstractWebBean implements ViewBean
{
	abstract EnumTriStateIndicator getTemplateProperty(String section, String property)
			throws WebObjectsException, IllegalArgumentException,
			WebBeanException, WebException;

	/**
	 * Used as the source class name in this class's log calls.
	 */
	private static final String CLASSNAME = ViewBeanImpl.class.getName();

	/**
	 * Requires a non-null parent. The event handler and name are set before the parent, and the
	 * parent's bean context is shared only when the parent has one.
	 */
	ViewBeanImpl(WebBean parent, String viewname, WebEventHandler eventHandler) {
		if (parent == null)
			throw new IllegalArgumentException(
					"Parent WebBean cannot be null");

		setWebEventHandler(eventHandler);
		setName(viewname);
		// If setParent refuses this parent, the parent is still kept in parent_, which getParent
		// checks first, so delegation to the parent keeps working.
		try {
            setParent(parent);
        } catch (IllegalArgumentException iae) {
        	parent_ = parent;

        }


		if (!parent.isBeanContextEmpty()) {
			setBeanContext(parent.getBeanContext());
		}
	}

    /**
     * Forwards to the parent only when it is Manipulatable; for any other parent the call does
     * nothing.
     */
    public void applyChanges() throws WebBeanException
    {
        if( getParent() instanceof Manipulatable )
        {
            Manipulatable m = (Manipulatable) getParent();

            m.applyChanges();
        }

    }

    void resetIsSubsetReport() {}

    abstract void validateWorkingSetReady() throws WebException,
            WebObjectsException, WebBeanException;

    /**
     * Overridable. At this level it behaves exactly like a working-set add, so it returns null
     * when the metric is not in the working set.
     */
    WebTemplateMetric addMetricFromDefinition(WebObjectInfo metInfo, int position)
            throws WebObjectsException, WebBeanException {
        // default for the grids
        return addMetricFromWorkingSet(metInfo, position);
    }

    /**
     * Returns null when the working set has no objects folder or the folder does not contain the
     * object.
     */
    WebTemplateMetric addMetricFromWorkingSet(WebObjectInfo tarObject, int position)
            throws WebObjectsException, WebBeanException {
        WebViewInstance viewInst = getViewInstance();
        WebTemplateMetric metric = null;

        WebFolder metFolder = viewInst.getWorkingSet().getWorkingSetObjects();

        // only metrics found in the working set are added
        if (metFolder != null && metFolder.contains(tarObject)) {
            // The object info stored in the folder is looked up by key and added, not the caller's
            // instance.
            int metKey = metFolder.keyOf(tarObject);
            WebObjectInfo metInfo = metFolder.getItemByKey(metKey);

            WebTemplateMetrics metricsAxis = getTemplate().getTemplateMetrics();
            metric = addMetric(metricsAxis, metInfo, position);
        }

        return metric;
    }

    /**
     * Returns whatever the axis add returns. Any position other than -1, including other negative
     * values, goes to the positional add unchanged.
     */
    WebTemplateMetric addMetric(WebTemplateMetrics metricsAxis,
            WebObjectInfo metInfoToAdd, int position) {
        WebTemplateMetric metric = null;

        // -1 adds the metric at the end
        if (position != -1) {
            metric = metricsAxis.add(metInfoToAdd, position);
        } else {
            metric = metricsAxis.add(metInfoToAdd);
        }

        return metric;
    }

    /**
     * Resolves a metric by name, and by report object ID when one is given, then places it after
     * the metric at metIndex or at position. When the working-set add finds nothing, it falls back
     * to a direct add under the nickname.
     */
    WebTemplateMetric addMetric(String metName, String repObjIdOfMet,
            String rowsStr, String colsStr, int position, int metIndex, String metNickName)
            throws WebObjectsException, WebBeanException {
        WebTemplate template = getTemplate();
        // A metrics unit is created only when the template has none. If rowsStr or colsStr does
        // not parse, no unit is created here.
        if (!template.hasMetrics()) {
            try {
                int rows;
                int cols;
                // Both strings must be present to be used; for example, rowsStr "1" with colsStr
                // null gives the 2-by-1 default.
                if (rowsStr != null && colsStr != null) {
                    rows = Integer.parseInt(rowsStr);
                    cols = Integer.parseInt(colsStr);
                    template.addMetrics(rows, cols);
                } else {
                    // default to 2 row, 1 column metrics.
                    template.addMetrics(2, 1);
                }
            } catch (NumberFormatException nfe) {
                // ignore
            }

        }

        WebTemplateMetrics metricsAxis = template.getTemplateMetrics();

        // To add the metric at a particular place, the 1-based index in the
        // axis is converted to the key of the metric after which the new
        // metric should show up; that key is then passed as the position.
        WebObjectInfo metObjInfo = null;
        // A metIndex outside 1..size leaves position unchanged. For example, metIndex 2 on a
        // three-metric axis takes the key of the metric at list index 1 as the position.
        if ((metIndex > 0) && (metIndex <= metricsAxis.size())) {
            WebTemplateMetric attributePrevMetric = metricsAxis.get(metIndex - 1);
            position = attributePrevMetric.getKey();

        }

        // create the object info through the ObjectSource, with the report
        // object ID when one is given; 4 is the metric object type
        if (StringUtils.isEmpty(repObjIdOfMet) || "null".equalsIgnoreCase(repObjIdOfMet)) {
            // An empty ID, or the text "null" in any case, selects the lookup without a report
            // object ID.
            metObjInfo = getSessionInfo().getFactory().getObjectSource().getObject(
                    metName, 4, false);
        } else {
            // Any other ID is parsed as a decimal int, so a non-numeric ID ends the call with a
            // NumberFormatException.
            metObjInfo = getSessionInfo().getFactory().getObjectSource().getObject(
                    metName, 4,
                    Integer.parseInt(repObjIdOfMet), false);
        }

        WebTemplateMetric metric = addMetricFromDefinition(metObjInfo, position);


        // Null here means the working-set add did not find the metric, so the resolved object is
        // added to the axis directly.
        if (metric == null) {
            // keep the given display name, so the same metric can be
            // present under different names
            if (metNickName != null) {
                metObjInfo.setDisplayName(metNickName);

            }
            metric = addMetric(metricsAxis, metObjInfo, position);
        }

        return metric;

    }

    abstract void applyGraphPropertiesBeforeDrilling(String newSeriesMetric, String metricPosition) throws WebBeanException, WebObjectsException;

    void setPostDrillViewMode(int viewMode) {
    	_postDrillViewMode = viewMode;
    }

    abstract void defineDatamart(String databaseConnSrcID, String tableNamePrefix,
            boolean append, boolean overwrite) throws WebBeanException, WebObjectsException;

    abstract void clearDatamart() throws WebBeanException, WebObjectsException;

    abstract void eventPreprocessing(WebEvent _event) throws WebBeanException;

    abstract void eventPostProcessing(boolean successfulExecution) throws WebBeanException,
            WebObjectsException;

    /**
     * Holds -1 until setPostDrillViewMode stores a mode.
     */
    int _postDrillViewMode = -1;

    abstract String getMessageID() throws WebBeanException;

    abstract int getStateID()
    throws WebBeanException;

    abstract void associateDataSet(String key)
    throws WebBeanException;

    /**
     * Shorthand for the abstract overload with no window ID and neither filter nor worksheet
     * marshalling.
     */
    void validateDrillReadyState()
    throws WebBeanException, WebException, WebObjectsException
    {
        validateDrillReadyState(null, false, false);
    }


    abstract void validateDrillReadyState(String windowId,
    		boolean marshalFilter, boolean marshallWorksheet)
    throws WebBeanException, WebException, WebObjectsException;

    abstract EnumTriStateIndicator getReportProperty(String property)
    throws WebObjectsException, WebBeanException;

	public void setGraphCategories(int max, boolean rebuildPart) throws WebBeanException, WebObjectsException
	{
        // The limit is stored as its decimal text under section "GraphInfo"; for example, 25
        // becomes "25" for MaxCategories, and setGraphSeries does the same for MaxSeries.
        getViewInstance().setTemplateProperty( "GraphInfo", "MaxCategories", String.valueOf( max ) );
	}

	public void setGraphSeries(int max, boolean rebuildPart) throws WebBeanException, WebObjectsException
	{
        getViewInstance().setTemplateProperty( "GraphInfo", "MaxSeries", String.valueOf( max ) );
	}

    public void setSeriesByColumns(boolean yes, boolean rebuildPart) throws WebBeanException, WebObjectsException
    {
        // Goes through the graph properties object rather than a template property string.
        getGraphProperties().setSeriesByColumns(yes);
    }

	abstract WebTemplate getTemplate()
	throws WebBeanException, WebObjectsException;

    abstract void addDerivedMetric(String name, int id, String formula, int aggType,
            int objectType, Boolean areNamesChanged, boolean isFromQuickCalRef, String key)
            throws WebObjectsException, WebBeanException;

    abstract void changeDerivedMetric(String key,
            String metname, String formula, int id, int objectType, Boolean areNamesChanged, boolean isFromQuickCalRef)
    throws WebBeanException;

    abstract void changeDerivedMetric(int id,
            String metname, String formula, int newaggType, int objectType, Boolean areNamesChanged,
            boolean isFromQuickCalRef, String key)
    throws WebBeanException;

    abstract void changeDerivedMetricAggFromBase(String key, int aggType, String desc, Boolean isNameChanged) throws WebObjectsException, WebBeanException;

    abstract void applyStyleByName(String currentStyleName) throws WebObjectsException,
            WebBeanException;

    /**
     * @param styleId
     */
    abstract void applyStyleByID(String styleId) throws WebObjectsException,
            WebBeanException;

    /**
     * @throws WebBeanException
     */
    abstract WebGraphProperties getGraphProperties() throws WebBeanException,
            WebObjectsException;

    /**
     * @throws WebBeanException
     */
    abstract WebProperties getProperties() throws WebBeanException,
            WebObjectsException;


    /**
     * @param on
     * @throws WebBeanException
     */
    abstract void showAllThresholds(boolean on) throws WebObjectsException,
            WebBeanException;

    /**
     * @param on
     * @throws WebBeanException
     */
    abstract void setShowSubtotalsCheckbox(boolean on) throws WebBeanException,
            WebObjectsException;

    abstract void disableSubtotalsCheckbox() throws WebBeanException,
            WebObjectsException;

    /**
     * @param metname
     * @param newname
     * @param metOpt
     * @throws WebBeanException
     */
    abstract void insertRankMetric(String metname, String newname, boolean metOpt) throws WebObjectsException,
            WebBeanException;

    /**
     * @param metname
     * @param newname
     * @param option
     * @throws WebBeanException
     */
    abstract void insertTransformationMetric(String metname, String newname,
            int option) throws WebObjectsException, WebBeanException;

    /**
     * @param pctToTotLevel
     * @param attrIDs
     * @param attrNames
     * @throws WebBeanException
     */
    abstract void insertPercentToTotalMetric(String metname, int pctToTotLevel,
            String[] attrIDs, String[] attrNames) throws WebObjectsException,
            WebBeanException;

    /**
     * @throws WebBeanException
     */
    abstract void checkNeedToApplyOldStyleAndTemplateReady(String currentStylename) throws WebObjectsException,
            WebBeanException;

    abstract void clearFilters();

    /**
     * XML status, output format, session info and data collection are all read from the parent
     * bean rather than kept here.
     */
    @Override
    public int getXMLStatus() {
        return getParent().getXMLStatus();
    }

    @Override
    public int getOutputFormat() {
        return getParent().getOutputFormat();
    }

    @Override
    public WebComponent getParent() {

      // parent_ is set only when setParent refused the parent in the constructor; otherwise the
      // superclass's parent is returned.
      if (parent_ != null)
          return parent_;
      return super.getParent();
    }

    @Override
    public void populateObject(WebObjectInfo object) throws WebBeanException
    {
        // On a populate failure, the error is recorded on this bean and the XML status is set to 4
        // before the wrapped exception is thrown. Callers can therefore read the error from the
        // bean or from the exception.
        try
        {
            object.populate();
        }
        catch ( WebObjectsException e )
        {
            setErrorInfo( new WebBeanErrorImpl( e ) );
            setXMLStatus( 4 );
            throw new WebBeanException( e );
        }
    }

    @Override
    public WebSessionInfo getSessionInfo() {
        // Requires the parent to be a WebBean; the cast fails for any other parent.
        return ((WebBean)getParent()).getSessionInfo();
    }

    /**
     * Ignored, because getSessionInfo always reads the session from the parent.
     */
    @Override
    public void setSessionInfo(WebSessionInfo _sessionInfo) {

    }

    /**
     * WebBeanFactory.newWebBean rejects this type, so a view bean is obtained only through a
     * parent bean.
     */
    @Override
    public int getType() {
        // 2048 is the view bean type
        if ( Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(2048));
        }
        return 2048;
    }

    @Override
    public Document getDocument()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected AbstractHandler getStateHandler() {
        // The exception is thrown and caught within this method, so its message is only logged as
        // a warning. A handler that ignores every element is returned, and no exception reaches
        // the caller.
        try
        {
            throw new java.lang.RuntimeException("WARNING: ViewBean#getStateHandler not supported");
        }
        catch ( Exception e )
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getStateHandler", e.getMessage());
            return new AbstractHandler()
            {
                @Override
                protected void doStartElement( String uri, String localName, String qName, AttributesXt atts )
                {
                    // empty
                }

                protected void doEndElement( String uri, String localName, String qName )
                {
                    // empty
                }
            };
        }
    }

    /**
     * Flat and XML state are neither written nor read here, matching the handler that ignores all
     * elements.
     */
    @Override
    protected void doFlatState(FlatStateSerializer fss, int aIndex, FlatStateTokenizer fst) {}

    @Override
    protected void saveXMLState(XMLStateSerializer xss, int index)
    {
//       do nothing
    }

    /**
     * Data collection is delegated to the parent, which must be an AbstractWebBean; the minimal
     * variant calls the parent's doCollectMinimalData directly.
     */
    @Override
    protected void doCollectData() throws WebBeanException {
         ((AbstractWebBean)getParent()).internalCollectData();
    }

    @Override
    protected void doCollectMinimalData() throws WebBeanException {
       ((AbstractWebBean)getParent()).doCollectMinimalData();

    }

    @Override
    public WebFeatures getFeaturesManager()
    {
        // Created on the first call and reused afterwards.
        if( _features == null )
            _features = new ViewBeanFeaturesImpl( this );
        return _features;
    }

    @Override
    public void setRedisplay()
    {
        // setRedisplay and setPartialUpdate both only mark the bean changed.
        this.setChanged(true);
    }

    /**
     * The attribute's derived elements on the view's template when the attribute is placed there,
     * otherwise those kept in the view's working set.
     */
    @Override
    public WebDerivedElements getDerivedElements(WebAttribute attr) throws WebObjectsException, WebBeanException
    {
        WebViewInstance viewInst = getViewInstance();
        WebTemplateUnit unit = viewInst.getTemplate().getTemplateUnit(attr);
        // Only a unit whose target is a template attribute supplies elements; any other unit, or
        // no unit, falls back to the working set.
        if (unit != null && unit.getTarget() instanceof WebTemplateAttribute)
        {
            return ((WebTemplateAttribute) unit.getTarget()).getDerivedElements();
        }
        return viewInst.getWorkingSet().getDerivedElements(attr);
    }

    String getKey()
    {
        // The key is the bean's name, which the constructor sets from viewname.
        return getName();
    }

    abstract void drillByPathKey(String path, String[] newElements, Map drillOptionsMap) throws WebObjectsException, WebBeanException;

    // for RW
    abstract void filterOnSelections(String[] elems, Map drillOptionsMap) throws WebObjectsException, WebBeanException;

    public void addQuickListGroup(String name, String reportKey, int parentIndex, int[] childIndex2D, String objectIDToAdd) throws WebObjectsException, WebBeanException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    public void addQuickCalculationGroup(String name, String reportKey, int parentIndex, int[] childIndex2D, int functionId, String objectIDToAdd) throws WebObjectsException, WebBeanException
    {
        throw new java.lang.UnsupportedOperationException();
    }

	public void raExpandCollapse(String key, int metricPosition, int currentRow, int targetRow, boolean expand)
			throws WebBeanException, WebObjectsException {
		throw new UnsupportedOperationException();

	}

	abstract WebVisualizationSettings getVisualizationSettings()
			throws WebObjectsException, WebBeanException;

	void removeControl(WebTemplateUnit webControl)
			throws WebObjectsException, WebBeanException {
	}

	/**
	 * Empty means axes 1, 2 and 3 all have no units. A missing view instance, or a
	 * WebObjectsException or WebBeanException while reading, also counts as empty.
	 */
	@Override
	public boolean isTemplateEmpty() {
		try {
			WebViewInstance viewInst = getViewInstance();
			if (viewInst != null) {
				WebTemplate template = viewInst.getTemplate();
				if (template.getAxis(2).size() == 0 && template.getAxis(1).size() == 0
						&& template.getAxis(3).size() == 0)
					return true;
			} else {
				return true;
			}
		} catch (WebObjectsException woe) {
			// assume template is empty
			return true;
		} catch (WebBeanException woe) {
			return true;
		}
		return false;
	}

    @Override
    public abstract WebFormat getFormat(int templateUnitIndex);

    @Override
    public int getSliceID() {
        throw new UnsupportedOperationException("Slice ID is not supported on this bean");
    }

    @Override
    public void setPartialUpdate()
    {
        this.setChanged(true);
    }

    @Override
    public boolean usePageAxisForGrandTotal()
    {
        return false;
    }

    private WebComponent parent_;

}

/*
 * Renders grid reports from a report or view bean and supplies the grid data and helpers that
 * concrete transforms draw with. transform stores the bean, resolves the report, view and RW beans
 * through initBeans, loads grid data through initGridData and logs any bean or object exception as
 * a warning. It then calls the subclass render even when that setup failed. The JSON helpers and
 * the header metric map are built on first use and cached in fields, so they reflect the view bean
 * present at that first call.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GraphBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.transform.AbstractTransform;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterImpl;

public abstract class AbstractBasicReportTransform extends AbstractTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractBasicReportTransform";
	
	/**
	 * Set only when the bean is a report bean, or a view bean whose parent is one; otherwise null,
	 * which isReport and isFeatureAvailable test.
	 */
	protected ReportBean _rb;

	protected ViewBean _vb;

	/**
	 * Set only when the view bean's parent is an RW bean.
	 */
	protected RWBean _rwb;

	private WebReportGrid _wrg;

	private WebGridData _wgd = null;

    protected Transformable _bean;

	
	private ElementsMapJsonHelper _elHelper;

	private GridTransformJsonHelpers _hlHelper;

	private HeaderMetricValueJsonMap _headerMvJsonMap;
	
	/**
	 * Initializes appropriate Beans required for the transform. Some common
	 * Beans to be used through out the transform are retrieved.
	 * 
	 * @param bean
	 *            AbstractBean for which the transformation needs to be done.
	 * @throws WebBeanException
	 */
	protected void initBeans(Transformable bean) throws WebBeanException {
		if (bean instanceof ReportBean) {
			_rb = (ReportBean) bean;
			_vb = _rb.getViewBean();
		} else if (bean instanceof ViewBean) {
			_vb = (ViewBean) bean;
			// A report parent fills _rb, so initGridData later takes data from the report rather
			// than from the view instance.
			if (_vb.getParent() instanceof ReportBean) {
				_rb = (ReportBean) _vb.getParent();
			}
		}
		// Runs after either branch, so an RW parent is recorded whichever bean type was passed in.
		if (_vb.getParent() instanceof RWBean)
			_rwb = (RWBean) _vb.getParent();

	}

	/**
	 * Initialize WebGridData data
	 * 
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	protected void initGridData() throws WebObjectsException, WebBeanException {
		// Report data takes priority; only without a report bean does the view instance supply the
		// data, and it must then exist or an exception is thrown.
		if (_rb != null)
			_wgd = _rb.getReportData();
		else {
			if (_vb.getViewInstance() == null)
				throw new WebBeanException("View Instance is Empty");
			_wgd = _vb.getViewInstance().getGridData();
		}

		// The report grid always comes from whichever grid data was chosen above.
		_wrg = _wgd.getWebReportGrid();
	}

	/**
	 * Returns whether a report bean is available for this transform.
	 */
	protected boolean isReport() {
		if (_rb != null)
			return true;
		else
			return false;
	}

	public boolean supports(Transformable bean) {
		boolean retVal = false;
		if (bean instanceof ViewBean)
			retVal = true;
		else if (bean instanceof ReportBean)
			retVal = true;
		else if (bean instanceof RWBean)
			retVal = true;

		return retVal;
	}

	public Class getSupportedBeanType() {
		return ReportBean.class;
	}

	protected ReportBean getReportBean() {
		return _rb;
	}

	protected ViewBean getViewBean() {
		return _vb;
	}

    protected GraphBean getGraphBean() {
        return _vb.getGraphBean();
    }
    
	protected RWBean getRWBean() {
		return _rwb;
	}

	protected WebReportGrid getWebReportGrid() {
		return _wrg;
	}

	protected WebGridData getWebGridData() {
		return _wgd;
	}

    /**
     * Adds a formal parameter and returns it, so callers keep a reference to it.
     */
	protected FormalParameter addFormalParameter(String name, int type, Object defaultValue, String desc) {
        FormalParameterImpl fp = new FormalParameterImpl(name, type);
        fp.setDefaultValue(defaultValue);
        fp.setDescription(desc);
        addFormalParam(fp);
        return fp;
    }

    public void transform(Transformable bean,MarkupOutput output){
    	try {
			_bean = bean;
			initBeans(bean);
			initGridData();

		} catch (WebBeanException e) {
			Log.logger
			.logp(
					Level.WARNING,
					CLASS_NAME,
					"transform",
					e.getLocalizedMessage());
		} catch (WebObjectsException e) {
			Log.logger
			.logp(
					Level.WARNING,
					CLASS_NAME,
					"transform",
					e.getLocalizedMessage());
		}

		// Also reached after a logged setup exception, so render may see null grid data or beans
		// still held from an earlier call.
		render(output);
    }

    protected abstract void render(MarkupOutput output);

	/*
	 * Defaults to available; when a report bean is present, it decides.
	 * Derived classes may override this behavior.
	 */
	public boolean isFeatureAvailable(String featureName) {
		boolean isAvailable = true;
		if (_rb != null)
			isAvailable = _rb.isFeatureAvailable(featureName);
		return isAvailable;
	}

	protected static boolean isTrue(FormalParameter fp) {
		boolean retVal = false;
		try{
            // The result is true only for a Boolean true value; a value of another type logs a
            // warning and yields false.
            retVal = ((Boolean)(fp.getValue())).booleanValue();
		}catch(ClassCastException e)  {
			Log.logger
			.logp(
					Level.WARNING,
					CLASS_NAME,
					"isTrue",
					"Invalid FormalParameter to check if its true: "
					+ fp.getName());
		}
		return retVal;
	}
	protected ElementsMapJsonHelper getElemsMapHelper(){
		// Created on the first call from the current view bean and reused afterwards.
		if(_elHelper == null){
			_elHelper = new ElementsMapJsonHelper(getViewBean());
		}
		return _elHelper;
	}
	
	protected GridTransformJsonHelpers getHyperLinkHelper(){
		if(_hlHelper == null){
			// Shares the cached elements map helper instead of building a second one.
			_hlHelper = new GridTransformJsonHelpers(getViewBean(),getElemsMapHelper());
		}
		return _hlHelper;
	}
	
	/**
	 * Unlike getWebGridData, this always reads from the view instance, even when a report bean is
	 * present.
	 */
	protected WebGridData getGridData() throws WebBeanException, WebObjectsException {
		return getViewBean().getViewInstance().getGridData();
	}
	HeaderMetricValueJsonMap getHeaderMetricValueJsonMap(){
    	String methodName = "getHeaderMetricValueJsonMap";

        // In design mode a zero-count map replaces the cache on every call, so the grid lookup
        // below is skipped.
        if (isDesignMode()) {
            _headerMvJsonMap = new HeaderMetricValueJsonMap(0, 0, 0);
        }
    	// Computed once, then cached for later calls.
    	if(_headerMvJsonMap==null){
			int numMetricsPerCell=0;
			int rowHeaderCount=0;
			int colHeaderCount=0;
			// If an exception is thrown, the counts already found are kept and the rest stay 0.
			// The map is still cached, so later calls do not retry.
			try{
		    	WebGridData gridData = getGridData();
		        WebReportGrid reportGrid = gridData.getWebReportGrid();
		        WebGridTitles colHeaders = reportGrid.getColumnTitles();
		        // Sums header counts across all titles; for example, row titles with header counts
		        // 1 and 2 give rowHeaderCount 3.
		        rowHeaderCount = getTitleHeaderCount(reportGrid.getRowTitles());
		        colHeaderCount = getTitleHeaderCount(colHeaders);
				WebTemplate template = getWebTemplate();
				if(template!=null){
					// The metrics per cell equal the number of template metrics, and stay 0 when
					// there is no template.
					numMetricsPerCell = template.getTemplateMetrics().size();
				}
			}catch(WebBeanException e){
				Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", e);
			}catch(WebObjectsException e){
				Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", e);
			}
			_headerMvJsonMap = 
				new HeaderMetricValueJsonMap(numMetricsPerCell, rowHeaderCount, colHeaderCount);
    	}
    	return _headerMvJsonMap;
    }

    /**
     * Subclasses return true to get the empty header map.
     */
    protected boolean isDesignMode() {
        return false;
    }

    private int getTitleHeaderCount(WebGridTitles titles){
		int count=0;
		for(int i=0;i<titles.size();i++){
			count+= titles.get(i).getHeaderCount();
		}
		return count;
	}
    protected WebTemplate getWebTemplate()throws WebBeanException, WebObjectsException{
		return getViewBean().getViewInstance().getTemplate();
	}
}

/*
 * Backs a sort editor that lists the units a user can sort by and the sorts already applied, for
 * either a grid-style target or a document (RWBean) target. getSortByUnitsByAxis chooses a list by
 * axis and template and fills three cached lists lazily on first use. Grid targets take their
 * units and sorts from SortEditorBeanHelper. Document targets build entries from the document's
 * dataset and group-bys. Document entries are semicolon-joined values that begin with the details
 * section key found by getDetailsSection. The caches are assigned only inside getSortByUnitsByAxis
 * and are never cleared here, so later calls return the first result; only the current tab is
 * added to flat state, after the superclass state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.transforms.RWTransformHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSort;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSetItem;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.Locale;

class SortEditorBeanImpl extends AbstractViewBeanParserBean implements SortEditorBean
{	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.SortEditorBeanImpl"; //$NON-NLS-1$
	
	/**
	 * -1 means no explicit limit has been set, so getMaxSortAllowed falls back to the "maxSort"
	 * preference.
	 */
	private int _maxSortAllowed = -1;

	/**
	 * Only piece of this class's own state written by doFlatState.
	 */
	private int _currentTab = 0;
	/**
	 * Cache for template 1 on axis 1; document targets that are not grids also store their units
	 * here, whatever template was asked for.
	 */
	private ArrayList _sortTemplateUnits = null;
	/**
	 * Cache for template 2 on axis 1, filled only for grid targets.
	 */
	private ArrayList _sortColTemplateUnits = null;
	/**
	 * Cache for axis 2 (group-by units), shared by every template value.
	 */
	private ArrayList _sortGroupbyUnits = null;
	
	public SortEditorBeanImpl() {
		
	}

	/**
	 * Template 1 selects the report-unit cache and template 2 the column-sort cache; any other
	 * template leaves the result null, which on axis 1 with a grid target stays null. An axis
	 * other than 1 or 2 returns whichever cache the template selected, without filling it.
	 */
	@Override
	public ArrayList getSortByUnitsByAxis(int axis, int template){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getSortByUnitsByAxis");
		ArrayList sortUnits = null;
		if(template == 1){
			sortUnits = _sortTemplateUnits; 
		}
		else if(template == 2){
			sortUnits = _sortColTemplateUnits;
		}
		if(axis == 1) {
			if(sortUnits == null)
			{
				// Same test as isGrid() negated: neither a ReportBean nor an RWBean in execution
				// mode 1 with a non-empty active view key.
				if(!(getTargetBean() instanceof ReportBean)
						&& !((getTargetBean() instanceof RWBean) 
								&& ((RWBean)getTargetBean()).getExecutionMode() == 1 
								&& (getActiveViewKey() != null && getActiveViewKey().length()>0)))
				{
					// A target that is neither grid nor RWBean fills nothing and yields null.
					if(getTargetBean() instanceof RWBean){
						_sortTemplateUnits = getReportWriterUnits();
						sortUnits =  _sortTemplateUnits;
					}
				}
				else
				{
					if(template == 1){
						_sortTemplateUnits = SortEditorBeanHelper.getReportUnits(getViewBean(), getAppContext());
						sortUnits = _sortTemplateUnits;
					}else if(template == 2){
						_sortColTemplateUnits = SortEditorBeanHelper.getReportColSortUnits(getViewBean(), getAppContext());
						sortUnits = _sortColTemplateUnits;
					}
				}
			}
		}else if(axis == 2){
			// For axis 2 only RWBean targets get units, so for other targets the cache stays null
			// and null is returned.
			if(_sortGroupbyUnits == null)
			{
				if(getTargetBean() instanceof RWBean){
					_sortGroupbyUnits = getGroupByUnits();
				}
			}
			sortUnits = _sortGroupbyUnits;
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getSortByUnitsByAxis", sortUnits); //$NON-NLS-1$
		return sortUnits;
	}
	
	/**
	 * Shorthand for template 1.
	 */
	@Override
	public ArrayList getSortByUnits(int axis)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getSortByUnits");
		return getSortByUnitsByAxis(axis, 1);
	}
		
    /**
     * @deprecated
     * Use getAppliedSortsByAxis(int axis, int template) to obtain applied sorts.
     * @returns ArrayList of applied sorts as reported by the web object engine.
     */
	@Override
	@Deprecated
	public ArrayList getAppliedSorts (int axis)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getAppliedSorts"); //$NON-NLS-1$
		ArrayList appliedSorts = null;
		appliedSorts = getAppliedSortsByAxis(axis, 1);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getAppliedSorts", appliedSorts); //$NON-NLS-1$
		return appliedSorts;
	}

    /**
     * @returns ArrayList of applied sorts as reported by the web object engine.
     */
	@Override
	public ArrayList getAppliedSortsByAxis (int axis, int template)
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getAppliedSortsByAxis"); //$NON-NLS-1$
		
		ArrayList appliedSorts = null;
		
		if(axis == 1)
		{
			if(isGrid())
			{
				appliedSorts = SortEditorBeanHelper.getReportSorts(template, getViewBean());
			}
			else if (getTargetBean() instanceof RWBean)
			{
				appliedSorts = getReportWriterSorts();
			}
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getAppliedSortsByAxis", appliedSorts); //$NON-NLS-1$
		return appliedSorts;

	}	
	
	/**
	 * A target counts as a grid when it is a ReportBean, or an RWBean in execution mode 1 that has
	 * a non-empty active view key.
	 */
	private boolean isGrid(){
		return (getTargetBean() instanceof ReportBean 
				|| ((getTargetBean() instanceof RWBean) 
						&& ((RWBean)getTargetBean()).getExecutionMode() == 1 
						&& (getActiveViewKey() != null && getActiveViewKey().length()>0)));
	}
	
    /**
     * Get WebSorts object from the report definition if the bean is a ReportBean or from the view defintion if the bean is Report Writer Bean.
     * @return WebSorts object if the ReportBean or RWBean is accessible.
     * @throws WebObjectsException
     * @throws WebBeanException 
     */
	@Override
	public WebSorts getSorts(int axis) throws WebObjectsException, WebBeanException
	{
		WebSorts webSorts = null;
		if(isGrid())
		{
			ViewBean viewBean =  getViewBean();
			if (viewBean != null) {
				webSorts =  viewBean.getViewInstance().getTemplate().getAxis(axis).getSorts();
			}
		}
		else if(getTargetBean() instanceof RWBean){
			RWSectionDef detailSection = getDetailsSection((RWBean)getTargetBean());
			webSorts = detailSection.getGroupBy().getSorts();
		}
		return webSorts;
	}
	
	/**
	 * Serializes the sorts applied to the details section of the Report Writer document.
	 */
	private ArrayList getReportWriterSorts(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getReportWriterSorts");
		ArrayList sorts = new ArrayList();
		RWSectionDef detailsSection = getDetailsSection((RWBean)getTargetBean());
		String detailsSectionKey = detailsSection.getKey();
		WebSorts rwSorts = detailsSection.getGroupBy().getSorts();
		int sortCount = 0;
		int objectType = 0;
		int attrForm = 0;
		StringBuffer rwSortDef = new StringBuffer();
		for (int i=0; i<rwSorts.size(); i++)
		{
			boolean isSort = false;
			// One buffer is reused for every sort, so it must be emptied before each one, or the
			// definitions would run together.
			rwSortDef.delete(0, rwSortDef.length());
			WebSort webSort = rwSorts.get(i);
			if (webSort.getSortType() == 2 || webSort.getSortType() == 24 )
			{
				WebObjectInfo obj = (WebObjectInfo)((WebFormSort)webSort).getTarget();
				rwSortDef.append(detailsSectionKey);
				rwSortDef.append(";"); //$NON-NLS-1$
				rwSortDef.append(obj.getID());
				rwSortDef.append(";"); //$NON-NLS-1$
				rwSortDef.append(obj.getType());
				rwSortDef.append(";"); //$NON-NLS-1$
				rwSortDef.append(((WebObjectInfo)((WebFormSort)webSort).getForm()).getID());
				isSort = true;
			}
			if (webSort.getSortType() == 4 || webSort.getSortType() == 5 )
			{
				WebMetric metricSort = (WebMetric) ((WebMetricSort)webSort).getMetric();
				rwSortDef.append(detailsSectionKey);
				rwSortDef.append(";"); //$NON-NLS-1$
				rwSortDef.append(metricSort.getID());
				rwSortDef.append(";"); //$NON-NLS-1$
				rwSortDef.append(metricSort.getType());
				isSort = true;
			}
			// The definition string and the direction flag are added as separate fields, so a
			// reader must take them back in that order.
			if(isSort){
				FlatStateSerializer fss = new FlatStateSerializer();
				fss.addStr(rwSortDef.toString());
				if(webSort.isAscending())
                    fss.addStr("1"); //$NON-NLS-1$
                else
                    fss.addStr("0"); //$NON-NLS-1$
                sorts.add(fss.getState());
				sortCount++;
			}
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getReportWriterSorts", sorts); //$NON-NLS-1$
		return sorts;
	}
	
	/**
	 * Returns the attribute and consolidation group-by units of the document with their current sort order.
	 */
	private ArrayList getGroupByUnits(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getGroupByUnits");
		ArrayList groupbyUnits = new ArrayList();
		if(getTargetBean() instanceof RWBean){
			RWBean rwBean = (RWBean)getTargetBean();
			try {
				RWGroupBys groupBys = rwBean.getRWInstance().getDefinition().getGroupBys();
				for (int i=0; i< groupBys.size(); i++){
					 if(1 <= groupBys.get(i).getLevel() && groupBys.get(i).getLevel() <=99){
						SortDefinition sd = new SortDefinition();
						WebObjectInfo  unit = groupBys.get(i).getUnit().getTarget();
						if(unit != null){
							// Units of any other type are dropped without a placeholder, so
							// indexes stay consecutive.
							if(unit.getType()==12 || unit.getType() == 47) { //attribute, consolidation
								sd.setDisplay(unit.getName());
								sd.setValue(groupBys.get(i).getKey() + ";" + unit.getID()); //$NON-NLS-1$
								sd.setUnitType(unit.getType());
								sd.setGroupByID(groupBys.get(i).getKey());
								sd.setIndex(groupbyUnits.size());
								WebSorts defSorts = groupBys.get(i).getSorts();
								// The direction (1 ascending, 2 descending) is set only when
								// exactly one sort is defined; with none or several, the
								// SortDefinition keeps its own default.
								if(defSorts!=null && defSorts.size()==1){
									WebSort defSort = defSorts.get(0);
									boolean isAscending = defSort.isAscending();
									sd.setSortType(isAscending? 1 : 2);
								}
								groupbyUnits.add(sd);
							}
						}		
					}
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getGroupByUnits", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getGroupByUnits", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getGroupByUnits", groupbyUnits);
		return groupbyUnits;
	}
	
	/**
	 * Returns the available sort forms for a selected attribute in Sorts Tab
	 * @param unitId name of the attribute
	 */
	@Override
	public ArrayList getGroupByForms(String unitId){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getGroupByForms", unitId);
		ArrayList groupByForms = new ArrayList();
		WebWorkingSet wSet = null;
		if(getTargetBean() instanceof RWBean){
			RWBean rwBean = (RWBean)getTargetBean();
			try {
				RWGroupBys groupBys = rwBean.getRWInstance().getDefinition().getGroupBys();
				RWBean bean = (RWBean)getTargetBean();
				RWDataSet dataset = null;
				if(bean!= null && bean.getRWInstance() != null && bean.getRWInstance().getDefinition() != null && bean.getRWInstance().getDefinition().getDataSets() != null){
					dataset = bean.getRWInstance().getDefinition().getDataSets().getDefault();
				}
				if(dataset != null)
					wSet = dataset.getWorkingSet();
				if (wSet != null){
					for (int i=0; i< groupBys.size(); i++){
						 if(1 <= groupBys.get(i).getLevel() && groupBys.get(i).getLevel() <=99){
							WebObjectInfo  unit = groupBys.get(i).getUnit().getTarget();
							if(unit != null){
								if(unit.getType()==12) { //attribute
									WebAttribute attr = (WebAttribute)groupBys.get(i).getUnit().getTarget();
									if(attr.getName().equals(unitId)){
	                                    WebAttributeForms forms = wSet.getWorkingSetForms(attr);
										int count =forms.size();
			                            // Stays "" when there is not exactly one sort, and then no
			                            // entry is marked as sorted. It becomes the form ID for a
			                            // form sort (type 2), and "default" for any other single
			                            // sort.
			                            String currentForm = ""; //$NON-NLS-1$
			                            boolean isAscending = false;
			                            WebSorts defSorts = groupBys.get(i).getSorts();
			                            if(defSorts!=null && defSorts.size()==1){
											WebSort defSort = defSorts.get(0);
			                                if(defSort.getSortType() == 2)
			                                {
			                                    currentForm = ((WebFormSort)(defSort)).getForm().getID();
			                                }
			                                else
			                                {
			                                    currentForm = "default"; //$NON-NLS-1$
			                                }
			                                isAscending = defSort.isAscending(); 
			                            }
			                            SortDefinition defSort = new SortDefinition();
			                            //Add the default sort entry
			                            if(currentForm.equals("default")){ //$NON-NLS-1$
			                            	defSort.setValue(groupBys.get(i).getKey() + ";" + String.valueOf(-1)); //$NON-NLS-1$
			                            	if (bean != null && bean.getBeanContext() != null && bean.getBeanContext().getMessages() != null)
		                                        defSort.setDisplay(bean.getBeanContext().getMessages().getString("mstrWeb.959"));  //$NON-NLS-1$
			                                defSort.setSortType(isAscending? 1 : 2);
			                                defSort.setIsDefaultSort(true);
			                                groupByForms.add(defSort);
			                            }
			                            for(int j=0; j<count; j++){
			                                WebAttributeForm attForm = forms.get(j);
			                                SortDefinition sd = new SortDefinition();
			                                sd.setValue(groupBys.get(i).getKey() + ";" + attForm.getID()); //$NON-NLS-1$
			                                sd.setDisplay(attForm.getUseName());
			                                // Only the form that is currently sorted gets a
			                                // direction; the other forms keep the SortDefinition
			                                // default.
			                                if(currentForm.equals(attForm.getID())){
			                                	sd.setSortType(isAscending? 1 : 2);
			                                }
				                            groupByForms.add(sd);
			                            }
									}
								}		
							}		
						}
					}
				}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGroupByForms", e.getMessage(), e); //$NON-NLS-1$
			} catch (WebBeanException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getGroupByForms", e.getMessage(), e); //$NON-NLS-1$
			}
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getGroupByForms", groupByForms);
		return groupByForms;
	}
	
	/**
	 * A non-null serializer means writing and a null one means reading. The superclass state is
	 * handled first, so the tab integer must be written and read at the same position, or the
	 * tokenizer would hand back the wrong values.
	 */
	@Override
	protected void doFlatState(FlatStateSerializer serializer, int version, FlatStateTokenizer tokenizer)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Object params[] = { serializer,
                                String.valueOf(version),
                                tokenizer };
            Log.logger.entering(CLASS_NAME, "doFlatState", params); //$NON-NLS-1$
        }
		super.doFlatState(serializer, version, tokenizer);
        boolean isSerializing = serializer != null;
        if(isSerializing)
            serializer.addInt(getCurrentTab());
        else
            setCurrentTab(tokenizer.nextInt());
	
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "doFlatState"); //$NON-NLS-1$
	}
	
	/**
	 * Prefers the joined dataset and falls back to the default one. If either lookup throws, the
	 * error is logged and an empty list results. Attribute entries come before metric entries, and
	 * the value formats match those built by getReportWriterSorts.
	 */
	private ArrayList getReportWriterUnits(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getReportWriterUnits");
		ArrayList rwAtts = new ArrayList();
		RWBean bean = null;
		WebWorkingSet wSet = null;
		RWDataSets datasets = null;
		RWDataSet dataset = null;
		if(getTargetBean() instanceof RWBean){
			bean = (RWBean)getTargetBean();
			try {
				if(bean!= null && bean.getRWInstance() != null && bean.getRWInstance().getDefinition().getDataSets() != null){
					datasets = bean.getRWInstance().getDefinition().getDataSets();
					dataset = datasets.getJoinedDataSet();
					if (dataset == null)
						dataset = datasets.getDefault();
				}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getReportWriterUnits", e.getMessage(), e); //$NON-NLS-1$
			} catch (WebBeanException e) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "getReportWriterUnits", e.getMessage(), e); //$NON-NLS-1$
			}
			if (dataset != null){
				wSet = dataset.getWorkingSet();
				//Make sort definitions for attribute forms
				Locale locale = LocaleInfo.getInstance(Integer.parseInt(getAppContext().getBrowserLocaleId())).getLocale();
				// Items fetched with 2L are cast to WebAttribute, so this list must hold only
				// attributes.
				ArrayList attrItems = RWTransformHelper.getOrderdRWDataSetItems(datasets, locale, 2L);
				String detailsSectionKey = getDetailsSection((RWBean)getTargetBean()).getKey();
				for (int i=0; i<attrItems.size();i++){
					RWDataSetItem attr = (RWDataSetItem) attrItems.get(i);
					String displayName = attr.getAlias();
					WebAttribute tempAttr = (WebAttribute)attr.getObject();
					WebAttributeForms forms = null;
					//derived attributes take their forms from the attribute itself
					if (!wSet.isDerivedAttribute(tempAttr)){
						forms = wSet.getAllForms(tempAttr);
					}
					else 
						forms = tempAttr.getForms();
					
					
	                // An attribute without forms produces no entry, because every entry needs a
	                // form ID.
	                if (forms == null || forms.isEmpty()) {
	                	continue;
	                }
	                
					int count = forms.size();
					for (int j=0; j<count; j++){
						SortDefinition sd = new SortDefinition();
						WebAttributeForm form = (WebAttributeForm) forms.get(j);
						sd.setValue(detailsSectionKey + ";" + attr.getID() + ";" + String.valueOf(attr.getType()) + ";" + form.getID() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						//Include the form name when the attribute has several forms
						if (count > 1){
							sd.setDisplay(displayName + " " + form.getUseName()); //$NON-NLS-1$
						}
						else{
							sd.setDisplay(displayName);
						}
						rwAtts.add(sd);
					}
				}
				ArrayList metrics = RWTransformHelper.getOrderdRWDataSetItems(datasets, locale, 1L);
				for(int i=0; i<metrics.size(); i++){
					RWDataSetItem metric = (RWDataSetItem)metrics.get(i);
					SortDefinition sd = new SortDefinition();
					// Metric entries have three parts and no form ID, which matches the metric
					// sort format.
					sd.setValue(detailsSectionKey + ";" + metric.getID() + ";" + String.valueOf(metric.getType())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					sd.setDisplay(metric.getAlias());
					rwAtts.add(sd);
				}
			}
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getReportWriterUnits", rwAtts);
		return rwAtts;
	}

	/**
	 * The preference is read on every call while no explicit value is set, and it must parse as an
	 * integer.
	 */
	@Override
	public int getMaxSortAllowed() {
		if(_maxSortAllowed != -1)
		{
			return _maxSortAllowed;
		}
		return Integer.parseInt(getAppContext().getPreferences().getValue("maxSort")); //$NON-NLS-1$
	}

	@Override
	public void setMaxSortAllowed(int maxSortAllowed) {
		this._maxSortAllowed = maxSortAllowed;
	}

	@Override
	public boolean isEditor() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
	}

	/**
	 * @return Is this bean enabled. If true this bean processes event handling and 
	 * 			rendered as active HTML widget.
	 * 
	 * @deprecated
	 */
	@Override
	@Deprecated
	public boolean isEnabled() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isEnabled");
		boolean ret = true;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(ret));
		return ret;
	}
	
	/**
	 * The title is whatever the descriptor lookup returns for this key.
	 */
	@Deprecated
	public String getTitle ()
	{
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getTitle"); //$NON-NLS-1$
		String sTitle = getDescriptor(2015);
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getTitle", sTitle); //$NON-NLS-1$
		return sTitle;
	}
	
	/**
	 * Takes the first level-100 group-by that has a section and, among its children, the first of
	 * type 5. It returns that child's first child when there is one, otherwise the child itself.
	 * It returns null when nothing matches, the bean or its definition is missing, or an exception
	 * is logged. getSorts, getReportWriterSorts, getReportWriterUnits and getDetailsSectionKey
	 * call getKey or getGroupBy on the result directly.
	 */
	private RWSectionDef getDetailsSection(RWBean bean){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDetailsSection", bean);
		RWSectionDef def = null;
		RWSectionDef detailSection = null;
		try {
			if(bean!=null && bean.getRWInstance()!=null && bean.getRWInstance().getDefinition()!=null){
				RWGroupBys rwGroupbys = bean.getRWInstance().getDefinition().getGroupBys();
				if (rwGroupbys!= null){
					for(int i=0; i<rwGroupbys.size(); i++){
						RWGroupBy g = rwGroupbys.get(i);
						if(g.getLevel() == 100 && g.getSection() != null){
							for(int j=0; j<g.getSection().getChildCount(); j++){
								RWUnitDef section = g.getSection().getChild(j);
								if(section != null && section.getType() == 5){
									RWSectionDef sectionDef = (RWSectionDef)section;
									if (sectionDef.getChildCount()>0)
										detailSection = (RWSectionDef)sectionDef.getChild(0);
									else{
										detailSection = sectionDef;
									}
									// Stops at the first type-5 child, so any later ones are
									// ignored.
									break;
								}
							}
							if (detailSection!=null){
								def = detailSection;
								break;
							}
						}
					}
				}
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getDetailsSection", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDetailsSection", e.getMessage(), e);
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDetailsSection", def);
		return def;
	}	
	
   	/**
   	 * Returns the grid view bean of the active view for Report Services documents,
   	 * otherwise the default view bean.
   	 */    	
    @Override
    public ViewBean getViewBean()
    {
    	if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getViewBean", new Object[0]);
    	ViewBean viewBean = null;
    	if (	((getTargetBean() instanceof RWBean) && (((RWBean)getTargetBean()).getExecutionMode() == 1)
    				&& StringUtils.isNotEmpty(getActiveViewKey()) ) ) {
    		viewBean = getViewBeanByInstanceForRW(0);
    	} else {
    		viewBean =  super.getViewBean();
    	}
    	if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getViewBean", viewBean);
        return viewBean;
    }
    
    /**
     * Reads the data beans registered under the active view key and casts the one at the given
     * position. If the lookup fails, the error is logged and null is returned.
     */
    private ViewBean getViewBeanByInstanceForRW(int instance)
    {
    	if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getViewBeanByInstanceForRW", String.valueOf(instance));
    	ViewBean viewBean = null;
    	try {
        	viewBean = (ViewBean) ((RWBean) getTargetBean()).getDataWebBeans(getActiveViewKey()).get(instance);
		} catch (WebBeanException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "getViewBeanByInstanceForRW",  
					  "(" + e.getErrorCode()+ ") Error while obtaining the view bean: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getViewBeanByInstanceForRW", viewBean);
        return viewBean;
    }
	
	/**
	 * Events raised by this bean are handled by a SortEditorEventHandler.
	 */
	protected WebEventHandler newDefaultEventHandler()
	{
		return new SortEditorEventHandler();
	}
	
	@Override
	public void setCurrentTab(int currentTab) {
		this._currentTab = currentTab;
	}

	@Override
	public int getCurrentTab() {
		return _currentTab;
	}
	
	/**
	 * Throws when the target is not an RWBean, because of the cast, and when no details section is
	 * found, because getKey is called on null.
	 */
	@Override
	public String getDetailsSectionKey() {
		return getDetailsSection((RWBean) getTargetBean()).getKey();
	}
}

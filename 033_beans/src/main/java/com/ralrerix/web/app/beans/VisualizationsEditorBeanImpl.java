/*
 * Supplies visualization lists, settings and properties for an editor whose behavior depends on a
 * scope code. getScope derives that code from the target bean and request. The code chooses where
 * getVisualizationSettings reads settings and is passed to each validity check in filterList. Most
 * results are computed on first call and cached in fields, so later request changes do not affect
 * values already cached. The secondary data provider methods work only when the scope field is 2.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.transforms.VisualizationsHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWSecondaryDataProviderHelper;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.List;

public class VisualizationsEditorBeanImpl extends AbstractViewBeanParserBean implements
		VisualizationsEditorBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.VisualizationsEditorBeanImpl";
	/**
	 * These caches start null and are filled on first use; a null from filterList is not cached,
	 * so an empty source list is fetched again on the next call.
	 */
	private VisualizationList _selectedVisList = null; // cached list of selected visualizations
	private VisualizationList _availableVisList = null; // cached list of available web visualizations

	private VisualizationList _iphoneVisList = null; // cached list of visualizations for iPhone
	private VisualizationList _ipadVisList = null; // cached list of visualizations for iPad

	private VisualizationList _androidVisList = null; // cached list of visualizations for Android
	private VisualizationList _androidTabletVisList = null; // cached list of visualizations for Android tablets

	/**
	 * -1 means not yet derived; getScope fills it lazily and setScope overrides it.
	 */
	private int _scope = -1;
	/**
	 * Stays null after a failed lookup, so getVisualizationSettings retries on the next call.
	 */
	private WebVisualizationSettings _visualizationSettings = null;
	private List _selectedDataProviders;
	private RWUnitDef _selectedUnit;
	private HashList<String,String> _visProps;
	private String _activeTabID = null;
	
	
	/** see {@link VisualizationsEditorBean#areVisualizationsEnabled()} */
	@Override
	public boolean areVisualizationsEnabled(){		
		// Returns false when the settings cannot be obtained for the current scope.
		if ( getVisualizationSettings() != null ) {
			return getVisualizationSettings().isEnabled();
		}
		else
			return false;
	}
	

	@Override
	public VisualizationList getAvailableVisualizations() {
		if (_availableVisList == null && getVisualizations() != null) 
			_availableVisList = filterList(getVisualizations().getAllWebVisualizations());
		return _availableVisList;
	}
	
	
	@Override
	public VisualizationList getSelectedVisualizations(){
		// Filled only when both visualizations and settings are available, using filter mode -1,
		// keeping only web-shown visualizations and allowing ESRI maps.
		if (_selectedVisList == null 
				&& getVisualizations() != null 
				&& getVisualizationSettings() != null)
			_selectedVisList =  filterList(getVisualizations().getVisualizationListFromNames(getVisualizationSettings().getVisualizationsList()),-1,true,true);
		return _selectedVisList;
	}
	
	
	/** Same as {@link #filterList(VisualizationList,int,boolean,boolean) filterList(vl,-1,true,false)} */
	private VisualizationList filterList(VisualizationList vl){
		return filterList(vl, -1, true,false);
	}
	
	
	/** used to filter out unwanted visualizations from the list
	 * @see Visualization#isValid
	 * @param vl
	 * @param filterMode - filter mode passed on to the validity check.
	 * @param excludeNotShownInWeb - if true, then visualizations with showInWeb==false are not returned.
	 * @param includeEsriMap - if true, `includes` ESRI map Visualizations. */
	private VisualizationList filterList(VisualizationList vl, int filterMode, boolean excludeNotShownInWeb, boolean includeEsriMap){
		VisualizationList result = null;
		Visualization v;		
		
		 
		// A null or empty input returns null rather than an empty list.
		if(vl != null && vl.size() > 0) {
			result = new VisualizationList();
			for(int i=0; i < vl.size();i++){
				v = vl.getVisualization(i);				
				
				// Example: with excludeNotShownInWeb true, a visualization whose getShowInWeb is
				// false is skipped before its validity is checked.
				if ((!excludeNotShownInWeb|| v.getShowInWeb()) && //we are looking for shown in web, so if excludeNotShownInWeb ==true, then showinWeb must be true
					(includeEsriMap || !Visualization.isESRIMapVisualization(v.getStyleName())) && //either we want an ESRI map, or it is not one
					v.isValid(filterMode, getScope(),getAppContext().getAppSessionManager().getActiveSession(),this)){
						result.put(v.getKey(), v);
				}
			}
		}		
		return result;
	}
	
	
	private WebVisualizationSettings getVisualizationSettings(){
		
		if (_visualizationSettings ==null) {
			try {
				// Scope 4 reads the RW instance's settings and scope 8 reads a layout's settings.
				// Any other scope, including 1, 2 and -1, reads the view bean's view instance.
				if( getScope() == 4){
					_visualizationSettings = ((RWBean)getTargetBean()).getRWInstance().getVisualizationSettings();
				}else if(getScope() == 8){
					RWLayoutSectionDef currentLayout = null;
					// An empty or "-1" layout ID picks the current layout. Otherwise the ID is
					// parsed as an int: for example, "3" selects layout 3, and a non-numeric ID
					// throws NumberFormatException.
					if(StringUtils.isEmpty(getActiveLayoutID()) || "-1".equals(getActiveLayoutID()) ){
						currentLayout = ((RWBean)getTargetBean()).getRWInstance().getDefinition().getCurrentLayout();
					}else{
						currentLayout = ((RWBean)getTargetBean()).getRWInstance().getDefinition().getLayout(Integer.parseInt(getActiveLayoutID()));
					}
					if(currentLayout == null){
						throw new WebAppRuntimeException("Layout ID not specified");
					}
					_visualizationSettings = currentLayout.getVisualizationSettings(); 
				} else {
					_visualizationSettings = getViewBean().getViewInstance().getVisualizationSettings();
				}
			} catch (WebBeanException e) {
				// Failures are logged at WARNING and the method returns null.
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings", "(" + e.getErrorCode() + ") Error while obtaining the Visualization settings: " + e.getMessage());
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getVisualizationSettings","(" + e.getErrorCode() + ") Error while obtaining the Visualization settings: " + e.getMessage());
			}
		}
		return _visualizationSettings;
	}
	
	private Visualizations getVisualizations(){		
		return getAppContext().getPageManager().getVisualizations();
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isEditor() {		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME,"isEditor","Property value", Boolean.TRUE);
		return true;
	}


	@Override
	protected boolean hasTargetBeanChanged() {		
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public int getScope() {	
		// Checked in order: a ReportBean gives 1; an RWBean gives 2 with an active view key, else
		// 8 with an active layout ID, else 4. Example: an RWBean with an empty view key and
		// activeTabID "3" gets 8. Any other target leaves -1, so derivation is retried on each
		// call.
		if (_scope == -1){
			if (getTargetBean() instanceof ReportBean)
				_scope = 1;		
			else if(getTargetBean() instanceof RWBean && StringUtils.isNotEmpty(getActiveViewKey()) )
				_scope = 2;
			else if(getTargetBean() instanceof RWBean && StringUtils.isNotEmpty(getActiveLayoutID()))
				_scope = 8;
			else if (getTargetBean() instanceof RWBean )
				_scope = 4;
		}
		return _scope;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getActiveLayoutID(){
		// A null request value is not cached, so the request is read again on later calls.
		if(_activeTabID == null){
			_activeTabID = getAppContext().getRequestKeys().getValue("activeTabID");
		}
		return _activeTabID;
	}
	
	/** {@inheritDoc} */
	@Override
	public void setScope(int scope) {	
		_scope = scope;		
	}
	
	/** {@inheritDoc} */
	@Override
	public String getSelectedSecondaryDataSourceKeys() throws WebBeanException {

		// Checks the field rather than calling getScope, so scope 2 must already be derived or
		// set; otherwise it throws IllegalArgumentException.
		if(_scope!=2)throw new IllegalArgumentException("Secondary Data Sources are only supported for grids in documents");	
		
		RWUnitDef sourceDef;
		StringBuffer dataSourceKeyList = new StringBuffer("");

		if (getSelectedSecondaryProviders() != null) {
			// Keys are joined with commas and no spaces; for example, units with keys A and B give
			// "A,B", and no providers give an empty string.
			for (int i = 0; i < getSelectedSecondaryProviders().size(); i++) {

				if (dataSourceKeyList.length() > 0) {
					dataSourceKeyList.append(",");
				}

				sourceDef = (RWUnitDef) getSelectedSecondaryProviders().get(i);
				dataSourceKeyList.append(sourceDef.getKey());

			}
		}

		return dataSourceKeyList.toString();
	}
	
	@Override
	public boolean haveSecondarySourcesChanged() throws WebBeanException{

		if(_scope!=2)throw new IllegalArgumentException("Secondary Data Sources are only supported for grids in documents");

		return getSecondaryDataProviderHelper().haveSelectedSecondaryProvidersChanged(getSelectedRWUnitDef(), getSelectedSecondaryProviders());
		
	}
	/**
	 * Throws ClassCastException when the target bean is not an RWBean.
	 */
	private RWSecondaryDataProviderHelper getSecondaryDataProviderHelper()
			throws WebBeanException {
		return ((RWBean) getTargetBean()).getRWInstance()
				.getSecondaryDataProviderHelper();

	}
	
	/** Corresponding RWUnitDef **/
	private List getSelectedSecondaryProviders() throws WebBeanException {
		
		// The helper is asked once, with a null second argument; the list is then reused for both
		// the key string and the change check.
		if (_selectedDataProviders == null) {
			_selectedDataProviders = getSecondaryDataProviderHelper()
					.getSelectedSecondaryProviders(getSelectedRWUnitDef(), null);
		}
		return _selectedDataProviders;

	}

	private RWUnitDef getSelectedRWUnitDef() throws WebBeanException {

		// Stays null for a non-RWBean target and is then looked up again on each call;
		// WebObjectsException is rethrown wrapped in WebBeanException.
		if (_selectedUnit == null) {
			//get the corresponding RWUnitDef
			try {
				if (getTargetBean() instanceof RWBean) {
					_selectedUnit = ((RWBean) getTargetBean()).getRWInstance()
							.getDefinition().findUnit(getActiveViewKey());
				}
			} catch (WebObjectsException e) {
				throw new WebBeanException(e);
			}
		}
		return _selectedUnit;
	}
	
	/** {@inheritDoc} */
	@Override
	public HashList<String,String> getVisProps() {
		String jsonInput;
		
		// Once parsed, the list is cached, so a later request value is ignored by this bean.
		if(_visProps == null){
			// Properties sent with the request take precedence over the saved settings
			jsonInput = this.getAppContext().getRequestKeys().getValue("widgetPropsXml");
			
			if (StringUtils.isEmpty(jsonInput)) {
				// Reached only when the request value is empty; it needs settings to be obtainable
				// for the current scope.
				jsonInput = getVisualizationSettings().getProps(); 
			} 
			_visProps = VisualizationsHelper.generateVisPropsList(jsonInput);
		}		
		return _visProps;
	}
	
	@Override
	public VisualizationList getIPhoneVisualizations() {
		if (_iphoneVisList == null && getVisualizations() != null){
			
		
			// The mobile lists use view modes 70 to 73 and pass excludeNotShownInWeb false, so
			// visualizations hidden from the web stay in, while ESRI maps are dropped.
			_iphoneVisList = filterList(getVisualizations().getVisualizationListForViewMode(70),-1, false, false);
		} 
		return _iphoneVisList;
		
	
	}
	

	@Override
	public VisualizationList getIPadVisualizations() {
		if (_ipadVisList == null && getVisualizations() != null) {
			_ipadVisList = filterList(getVisualizations().getVisualizationListForViewMode(71),-1, false, false);
		}
		
		return _ipadVisList;
	}
	

	@Override
	public VisualizationList getAndroidVisualizations() {
		if (_androidVisList == null && getVisualizations() != null) {
			_androidVisList = filterList(getVisualizations().getVisualizationListForViewMode(72),-1, false, false);
		}
		
		return _androidVisList;
	}
	

	@Override
	public VisualizationList getAndroidTabletVisualizations() {
		if (_androidTabletVisList == null && getVisualizations() != null) {
			_androidTabletVisList = filterList(getVisualizations().getVisualizationListForViewMode(73),-1, false, false);
		}
		
		return _androidTabletVisList;
		
	}
	
	@Override
	public String getSelectedIPhoneVisualizations() {
		// Deprecated alias that returns the same value as getSelectedIPhoneVisualization.
		return getSelectedIPhoneVisualization();
	}
	
	@Override
	public String getSelectedIPhoneVisualization() {
		
		// Reads straight from the cached settings, the same source used for the selected list and
		// the properties.
		return getVisualizationSettings().getSelectedIPhoneVisualization();
	}
	
	@Override
	@Deprecated
	public String getSelectedIPadVisualizations() {
		return getSelectedIPadVisualization();
	}
	

	@Override
	public String getSelectedIPadVisualization() {
		
		return getVisualizationSettings().getSelectedIPadVisualization();
	}
	
	@Override
	public String getSelectedAndroidVisualization() {
		
		return getVisualizationSettings().getSelectedAndroidVisualization();
	}
	

	@Override
	public String getSelectedAndroidTabletVisualization() {
		
		return getVisualizationSettings().getSelectedAndroidTabletVisualization();
	}
}

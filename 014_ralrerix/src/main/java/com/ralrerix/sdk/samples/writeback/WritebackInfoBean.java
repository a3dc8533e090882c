package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.beans.AbstractPersistableFrameElement;
import com.ralrerix.web.app.beans.ReportFrameElement;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestPersistable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;

import org.xml.sax.SAXException;

/**
 * <p>WritebackInfoBean contains information about the XML report with writeback 
 * enabled.  One of the most important functions of WritebackInfoBean is to 
 * provide the list of searchable metrics for the current report.</p>
 * 
 * <p>This class does not contain much UI logic and only provides a single 
 * isEditor() based UI hook.</p>
 *
 */
public class WritebackInfoBean extends AbstractPersistableFrameElement implements ReportFrameElement, RequestPersistable {
	
	/**
	 * One cache is shared by every bean; entries are separated only by session and instance id.
	 */
	private static WritebackDefnCache _defnCache = new WritebackDefnCache();
	
	/**
	 * Instant page variable that is used to store the information about searchable metrics
	 */
	private static final String WRITEBACKDEFN_PROPERTY = "WritebackDefn";	
	/**
	 * Writeback properties set read from the report instance.
	 */
	private final static String WRITEBACK_PROPERTYSET = "WritebackProps";	
	
	public final static int WRITEBACKINFOBEANTYPE = 999;
	
	/** 
	 * Whether writeback is enabled for the current report
	 */
	protected boolean _isWritebackEnabled = false;
	
	/**
	 * This list contains one or more metrics that will be made available to set up
	 * writeback thresholds
	 */
	protected java.util.ArrayList<WritebackMetricInfo> _metricList = null;
	
	/**
	 * Boolean that helps determine whether the tree needs to be loaded from the
	 * report object.
	 */
	protected boolean _needsLoading = true;
	
	/**
	 * Whether the client is currently editing a metric
	 */
	protected boolean _isEditingMetric = false;
	
	/**
	 * The currently selected metric index.
	 */
	protected int _currentMetric = -1;
	
	protected String _instanceId = null;
	
	private static int INSTANCE_COUNTER = 0;
	
	protected int _currentDisplayTab = 0;
	
	/**
	 * Tab 0 is the main editor; tabs 1 to 3 are the editor pages.
	 */
	public static final int FIRST_TAB_INDEX = 1;
	
	public static final int LAST_TAB_INDEX = 3;	
	
	/**
	 * Constructor which assigns a unique instance id to the bean.
	 */
	public WritebackInfoBean() {
    	super();  
		
		// Ids run "Instance0", "Instance1", and so on, per class load. Together with the session
		// they form the cache key, so two beans in one session must not share an id.
		_instanceId = "Instance"+INSTANCE_COUNTER;
		INSTANCE_COUNTER++;
	}
	
	protected WritebackMetricInfo _editingMetric = null;
	
	/**
	 * Accessor method that returns the metric that is currently being edited
	 * @return The metric that is currently being edited 
	 */
	public WritebackMetricInfo getEditingMetric() {
		return _editingMetric;
	}
	
	/**
	 * Clears the currently attached editing metric
	 */
	public void clearEditingMetric() {
		_editingMetric = null;
	}
	
	/**
	 * Selects the metric at the given position and attaches a copy of it as the editing metric
	 */	
	public WritebackMetricInfo editMetric(int position) {
		setCurrentMetricIndex(position);
		// This works on a clone, so the list entry is untouched until persistEditingMetric.
		// Position must be valid, because getMetricByPosition returns null otherwise and the clone
		// call then throws.
		_editingMetric = (WritebackMetricInfo)getMetricByPosition(position).clone();
		
		return getEditingMetric();
	}
	
	/**
	 * Saves the currently attached editing metric into the metric list
	 */
	public void persistEditingMetric() {
		if (_editingMetric == null) {
			throw new NullPointerException("Invalid editing metric found when attempting to persist (null");
		}
		// A selected index means the edited copy replaces that slot, even if its GUID changed.
		// With no selection it is placed by GUID.
		if (_currentMetric > -1) {
			addWritebackMetric(_editingMetric, _currentMetric);
		}
		else {
			addWritebackMetric(_editingMetric);
		}
	}
	
	/**
	 * Creates a new metric for editing.
	 * @param guid The GUID of the metric to utilize
	 * @return The result of the creation process
	 */
	public WritebackMetricInfo createNewEditingMetric(String guid) {
		_editingMetric = new WritebackMetricInfo(guid);
		// The bean context is shared with each metric created here, as it is for metrics restored
		// from state.
		_editingMetric.setBeanContext(this.getBeanContext());
		
		return getEditingMetric();
	}	

	/**
	 * Called to explicitly set the displayed tab.
	 * @param currentTab The current tab to utilize
	 */
	public void setCurrentDisplayTab(int currentTab) {
		_currentDisplayTab = currentTab;
	}
	
	/**
	 * Returns whether the first tab is displayed.
	 */
	public boolean isFirstTab() {
		return getCurrentDisplayTab() == FIRST_TAB_INDEX;
	}
	
	/**
	 * Returns whether the last tab is displayed.
	 */
	public boolean isLastTab() {
		return getCurrentDisplayTab() == LAST_TAB_INDEX;
	}

	/**
	 * Returns whether the main editor (tab 0) is displayed.
	 */
	public boolean isMainEditor() {
		return getCurrentDisplayTab() == 0;
	}
	
	/**
	 * Returns the current display tab, which is used to display a specific tab on
	 * last load.
	 * @return The currently selected tab index to display
	 */
	public int getCurrentDisplayTab() {
		return _currentDisplayTab;
	}
	
	/**
	 * Returns whether there is a current editing metric
	 * @return Whether the user is editing a metric
	 */
	public boolean isEditingMetric() {
		return _isEditingMetric;
	}
	
	/**
	 * Called to explicitly set that the user can edit a metric
	 */
	public void setIsEditingMetric(boolean isEditingMetric) {
		_isEditingMetric = isEditingMetric;
	}	

	/**
	 * Called to set the currently edited metric
	 */
	public void setCurrentMetricIndex(int index) {
		_currentMetric = index;
	}	

	/**
	 * @return The currently selected metric index
	 */
	public int getCurrentMetricIndex() {
		return _currentMetric;
	}	

	/**
	 * Returns true or false depending on whether writeback has been enabled
	 * @return Whether writeback has been enabled for the current report.
	 */
	public boolean isWritebackEnabled() {
		return _isWritebackEnabled;
	}
	
	/**
	 * Sets the write back enabled flag
	 */	
	public void setIsWritebackEnabled(boolean isWritebackEnabled) {
		_isWritebackEnabled = isWritebackEnabled;
	}
	
	/**
	 * Sets a metric in the metric list
	 */
	public int addWritebackMetric(WritebackMetricInfo metric) {
		return addWritebackMetric(metric, -1);
	}
	
	/**
	 * Sets a metric in the metric list
	 */
	public int addWritebackMetric(WritebackMetricInfo metric, int replacementPos) {
		if (_metricList == null) {
			_metricList = new java.util.ArrayList<WritebackMetricInfo>();
		}
		if (metric == null) {
			throw new NullPointerException("Null metric passed to addWritebackMetric");
		}
		else {
			// -1 means "place by GUID": replace the entry with the same GUID, or append. For
			// example, with two metrics listed, a new GUID goes to index 2.
			if (replacementPos == -1) {
				int index = getMetricPosition(metric.getGuid());
				if (index == -1) {
					index = _metricList.size();
					_metricList.add(index, metric);
				}
				else {
					_metricList.set(index, metric);
				}
				
				return index;
			}
			else {
				// Any other position overwrites that slot. ArrayList.set throws
				// IndexOutOfBoundsException when the position is not below the list size,
				// including on an empty list.
				_metricList.set(replacementPos, metric);
				return replacementPos;
			}
		}
	}
	
	/**
	 * Finds the position of the metric with the given GUID.
	 * @param guid The GUID of the metric to locate
	 * @return The position in the metric list, or -1 if not found
	 */
	private int getMetricPosition(String guid) {
		
		int metricPos = -1;
		
		if (_metricList != null && _metricList.size() != 0) {
			for (int i = 0; i < _metricList.size(); i++)
			{
				WritebackMetricInfo currMetric = _metricList.get(i);
				// Each stored metric must have a non-null GUID; the first match wins.
				if (currMetric.getGuid().equals(guid))
				{
					metricPos = i;
					break;
				}
			}						
		}
		
		return metricPos;
	}

	/**
	 * Removes a metric from the metric list
	 * @param position The position to be removed from the list of metrics
	 */
	public void removeWritebackMetricbyPosition(int position) {

		_metricList.remove(position);
	}	

	/**
	 * Iterates through the list of writeback metrics and removes 
	 * the one with the specified ID.
	 * @param id The ID of the metric that should be removed.
	 */
	public boolean removeWritebackMetricbyGuid(String id) {
		if (id == null) {
			throw new NullPointerException("Null metric ID passed to removeWritebackMetric");
		}
		else {
			// An empty or absent list returns false without a lookup.
			if (_metricList == null || _metricList.size() == 0) {
				return false;
			}
			else {
				int position = getMetricPosition(id);
				if (position == -1) {
					return false;
				}
				_metricList.remove(position);
				return true;
			}
		}
	}

	/**
	 * Returns the metric item associated with the attached ID object.
	 * @param id The ID of the metric to locate
	 * @return The reference to the attached metric, may be null if the ID is not found
	 */
	public WritebackMetricInfo getMetricById(String id) {
		if (_metricList == null || _metricList.size() == 0) {
			return null;
		}
		else {
			for (int i = 0; i < _metricList.size(); i++)
			{
				WritebackMetricInfo currMetric = _metricList.get(i);
				if (currMetric.getGuid().equals(id))
				{
					return currMetric;
				}
			}		
			
			return null;
		}
	}
	
	/**
	 * Returns the metric by position in the internal list of metrics
	 * 
	 * @param position Position of the metric to retrieve
	 * 
	 * @return Returns the metric that corresponds with the index position in the 
	 * internal array list of metrics.
	 */	
	public WritebackMetricInfo getMetricByPosition(int position) {
		// Out-of-range or negative positions, including the default -1, give null rather than
		// throwing.
		if (_metricList == null || position >= _metricList.size() || position < 0) {
			return null;
		}
		else {
			return _metricList.get(position);
		}
	}		
	
	/**
	 * @return The metric at the currently selected index, or null if there is none
	 */
	public WritebackMetricInfo getCurrentMetric() {
		return getMetricByPosition(getCurrentMetricIndex());
	}	

	/**
	 * Accessor method that returns the current internal list of thresholds
	 * @return A list of WritebackMetricInfo instances, null-safety is not ensured
	 */
	public java.util.ArrayList<WritebackMetricInfo> getWritebackMetrics() {
		return _metricList;
	}
	
	/**
	 * Saves the state of the object back to the Property Bag
	 */
	public void saveToReport() {
		
		String state = getSerializedDefn();
		
		System.out.println("Saving state: "+state);
		
		WebPropertySet writebackProperties = getWritebackProperties();
		
		if (writebackProperties != null) {
			WebProperty property = writebackProperties.getItemByName(WRITEBACKDEFN_PROPERTY);
			
			property.setValue(state);
			
			try {
				getReportBean().setApplyChangesOnCollectData(true);
                getReportBean().applyChanges();
			} catch (WebBeanException e) {
				throw new WritebackException("Error saving property set information:"+e.getMessage()+
						"("+e.getClass().getName()+")");
			}
		}
	}
	
	/**
	 * Saves the actual state of the bean into a string representation using 
	 * the Flat Sate Serializer
	 * @return The serialized state
	 */
	private String getSerializedDefn() {
		FlatStateSerializer serializer = new FlatStateSerializer();
		
		serializeMaxState(serializer);		
		
		return serializer.getState();
	}

	/**
	 * Automatically loads the report state whenever the bean is refreshed
	 */
	public void collectData() throws WebBeanException {
		
		doCollectData();
	}

	public void doCollectData() {
        ReportBean reportBean = WritebackUtils.findReportBean(WritebackInfoBean.this.getRoot());
        
        // XML status 3: the report data is complete
        if (reportBean.getXMLStatus() == 3) {			
			
			// _needsLoading goes false only after loadFromReport finds the property set. A missing
			// set or an empty stored value leaves it true, and loading is retried on the next
			// complete collectData.
			if (_needsLoading) {
				loadFromReport();	
			}
			
			//The refresh case happens on collectData and we have to adjust our cache accordingly
			try {
				// The cache entry is rewritten on every complete collectData, so a later request
				// restore picks up the current definition rather than the one first loaded.
				_defnCache.addDefinition(reportBean.getSessionInfo(), getSerializedDefn(), _instanceId);
			} catch (CacheException e) {
				e.printStackTrace();
			}
		}
	}	
	
	
	
	/**
	 * For use in quick access methods, retrieves the writeback property set
	 */
	private WebPropertySet getWritebackProperties() {
		
		ReportBean reportBean = getReportBean();			
		try {
			// The property sets for the report are on the report instance
			WebReportInstance reportInstance = reportBean.getReportInstance();
			// Property set type 1 is read from the report instance
			WebPropertySet writebackPropertySet = 
				reportInstance.getPropertySet(1, WRITEBACK_PROPERTYSET);					
	
			return writebackPropertySet;
		} catch (Exception e) {
			throw new WritebackException("Error reading object info from ReportBean:"+e.getMessage()+
					"("+e.getClass().getName()+")");
		}		
	}
	
	/**
	 * Loads the state of the Tool from the report object when the object is initialized.
	 * This method is called by collectData only when the internal class level variable
	 * _needsLoading is set to true.
	 */
	public void loadFromReport() {
		
		System.out.println("loadFromReport");
		WebPropertySet writebackProperties = getWritebackProperties();
		
		// No property set means nothing to load; _needsLoading stays true.
		if (writebackProperties == null) {
			return;
		}
		
		WebProperty writebackDefinition = writebackProperties.getItemByName(WRITEBACKDEFN_PROPERTY);
		
		if (writebackDefinition != null) {
			String state = writebackDefinition.getValue();
			
			System.out.println("Loaded property: "+state); 			
			
			// A null or empty stored definition returns before _needsLoading is cleared.
			if (state == null || state.equals("")) {
				return;
			}
			tokenizeMaxState(state);
		}
		
		_needsLoading = false;
	}	
	
	/**
	 * Serializes the bean into a string representation
	 * @param serializer The serializer within which to track.
	 */
	private void serializeMaxState(FlatStateSerializer serializer) {
		try {
			// Field order here is the wire format read back by tokenizeMaxState. Both methods must
			// change together: enabled, editing, index, needsLoading, metrics.
			serializer.addBoolean(isWritebackEnabled());
			serializer.addBoolean(isEditingMetric());
			serializer.addInt(getCurrentMetricIndex());
			
			// _needsLoading travels with the definition, so a bean restored from the cache keeps
			// whether it still has to load from the report.
			serializer.addBoolean(_needsLoading);
			
			serializer.addObjects(getWritebackMetrics());			
		} catch (WritebackException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tokenizes a new bean into a flat state.  This is the opposite of 
	 * serializeMaxState
	 * @param stateToRetokenize A string representing the serialized state created by 
	 * the use of serializeMaxState
	 */
	private void tokenizeMaxState(String stateToRetokenize) {

		FlatStateTokenizer tokenizer = new FlatStateTokenizer(stateToRetokenize);
		
		tokenizeMaxState(tokenizer);
	}
	
	/**
	 * Tokenizes a new bean into a flat state.  This is the opposite of 
	 * serializeMaxState
	 * @param tokenizer A tokenizer over the serialized state created by 
	 * the use of serializeMaxState
	 */
	private void tokenizeMaxState(FlatStateTokenizer tokenizer) {
		
		try {
			setIsWritebackEnabled(tokenizer.nextBoolean());
			setIsEditingMetric(tokenizer.nextBoolean());
			// If the index token cannot be parsed, the current index is kept. A new bean therefore
			// stays at -1.
			try {
				setCurrentMetricIndex(tokenizer.nextInt());
			}
			catch (NumberFormatException nfe) {
				//Assume that not present is the default -1
			}
			_needsLoading = tokenizer.nextBoolean();
			
			FlatStateTokenizer metricsTokenizer = tokenizer.nextTokenizer();
			if (metricsTokenizer != null) {
				while (metricsTokenizer.hasMoreTokens()) {
					WritebackMetricInfo metric = new WritebackMetricInfo(metricsTokenizer.nextTokenizer());
					metric.setBeanContext(this.getBeanContext());
					// Adding with -1 matches by GUID. Re-tokenizing the cached definition on each
					// restore replaces metrics with the same GUID instead of appending duplicates.
					addWritebackMetric(metric);
				}
			}
		} catch (WritebackException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Saves the request state when a serializer is given, otherwise restores it
	 * from the tokenizer and reloads the definition from the cache.
	 * @param serializer The serializer to write to, or null when restoring
	 * @param rtFlags The flags passed from the save state call.
	 * @param tokenizer The tokenizer to read from when restoring
	 */		
	protected void doFlatState(FlatStateSerializer serializer, int rtFlags, 
			FlatStateTokenizer tokenizer) {
		
		final boolean saving = serializer != null;
		
		try {
			if (saving) {	
				serializer.addStr(_instanceId);
				serializer.addInt(getCurrentDisplayTab());
				// The editing metric is written only when one exists. On restore, a null or empty
				// tokenizer in that slot leaves _editingMetric unchanged.
				if (getEditingMetric() != null) {
					serializer.addObject(getEditingMetric());
				}
				System.out.println("Saved to request: "+serializer.getState());
			}
			else {
				System.out.println("Value from request: "+tokenizer.toString());
				
				// Read order must match the save order in doFlatState: instance id, then display
				// tab, then the optional editing metric.
				_instanceId = tokenizer.nextStr();
				
				setCurrentDisplayTab(tokenizer.nextInt());
				
				FlatStateTokenizer tempMetricTokenizer = tokenizer.nextTokenizer();
				
				if (tempMetricTokenizer != null &&
						tempMetricTokenizer.hasMoreTokens()) {
					_editingMetric = new WritebackMetricInfo(tempMetricTokenizer);
					_editingMetric.setBeanContext(this.getBeanContext());
				}
				
				// The full definition is not carried in the request. It comes back from the static
				// cache under the active session and the instance id just read, so it reflects the
				// last complete collectData for this bean.
				String definition = _defnCache.getDefinition(
						getAppContext().getAppSessionManager().getActiveSession(),
						_instanceId);					
				System.out.println("Value from cache: "+definition);
				
				if (definition != null) {
					tokenizeMaxState(definition);
				}
			}
		} catch (CacheException e) {
			e.printStackTrace();
		}
		
	}		
	
    @Override
    protected void restoreXMLState(String xml) throws SAXException {

        // Request state is restored before the parent's own state. doFlatState reads the instance
        // id first because the cached definition is looked up by it.
        doFlatState(null, 0, new FlatStateTokenizer(xml));
        super.restoreXMLState(xml);
    }	

    protected void saveXMLState(StringBuffer strRet, int rtFlags) {
    	
    	FlatStateSerializer serializer = new FlatStateSerializer();
        // rtFlags is passed on but doFlatState does not read it; saveState produces the same
        // output.
        doFlatState(serializer, rtFlags, null);
        strRet.append(serializer.getState());
    }

    protected boolean isSaveStateEnabled () {
    	return true;
    }
    
    
	public void saveState(StringBuffer strRet, int rtFlags) throws UnsupportedOperationException{
			
		FlatStateSerializer serializer = new FlatStateSerializer();
        doFlatState(serializer, rtFlags, null);

        strRet.append(serializer.getState());	
	}	    
    
	/**
	 * The function looks up a metric guid in the report template
	 * to determine what the internal alias is.
	 * @param nameParamString The guid of the metric
	 * @return The metric alias.  If the metric is not found, "Metric not found" 
	 * is returned, and if the template has no metrics, "No metrics were found".
	 * Therefore the return value must be checked in a correctness context
	 */
	protected String getMetricName(String nameParamString) {
			
		WebTemplateMetrics metrics = null;
		
		try {
			metrics = getReportInstance().getTemplate().getTemplateMetrics();
		} catch (WebObjectsException e) {
			throw new WritebackException("Error retrieving report instance template:"+e.getMessage()+
					"("+e.getClass().getName()+")");
		}
		
		if (metrics != null && metrics.size() != 0) {
			for (int i = 0; i < metrics.size(); i++)
			{
				WebTemplateMetric currMetric = metrics.get(i);
				// nameParamString must not be null; matching is by metric ID, not by name.
				if (nameParamString.equals(currMetric.getMetric().getID()))
				{
					//We have to do this since getName will return the metric parameter, 
					//not the actual metric name with its guid
					return currMetric.getAlias();
				}
			}	
			
			// These sentinel strings are returned in place of an alias, so callers cannot tell
			// them from a real alias without comparing.
			return "Metric not found";
		}
		else {
			return "No metrics were found";
		}		
	}	    

    
    /**
     * At this point in time the only relevant thing about the status is that it is complete
     * @return Returns 3, the complete data status
     */
    public int getXMLStatus() {
        
        // Always 3, which is the same complete status doCollectData waits for on the report bean.
        return 3;
    }
    
    /**
     * Returns the value corresponding to the type of the XML tree.
     * <p>
     * This type does not need to match getXMLStatus() exactly (e.g. could be a frame spec).
     * 
     * @return The type of the XML tree.
     * 
     * @see com.ralrerix.web.beans.RendereableElement#getType()
     */
    public int getType() {
        
        // The constant 999 identifies this bean's type; it is independent of getXMLStatus.
        return WRITEBACKINFOBEANTYPE;
    }    	
	
    /**
     * Utility method that returns the report bean.
     * @return The report bean found from the root of this bean
     */
    public ReportBean getReportBean(){
    	
        return WritebackUtils.findReportBean(this.getRoot());
    }
	
	protected WebReportInstance getReportInstance() {		
		try {			
			ReportBean reportBean = getReportBean();
			
				if (reportBean != null) {
					return reportBean.getReportInstance();
				}
				else {
					throw new WritebackException("Report bean not found in writeback info bean");
				}
		}
		catch (WebBeanException e) {
			throw new WritebackException("Error getting WebReportInstance from ReportBean:"+e.getMessage()+
					"("+e.getClass().getName()+")");
		}		
	}
	
    @Override
    public void setIsOpen(boolean toggle) {
    	
    	System.out.println("Is open: "+toggle);
    	
    	super.setIsOpen(toggle);
    }

	public boolean isEditor() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	public String getTitle() {
		return "Simple Editor (bean)";
	}

	public boolean isGridDataNecessary() {
		return false;
	}
}

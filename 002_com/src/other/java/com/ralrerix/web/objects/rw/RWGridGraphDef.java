package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebVisualizationSettings;

import java.util.List;
import java.util.Set;

/**
 * This interface represents the combination of a grid and graph set.
 */

public interface RWGridGraphDef extends RWUnitDef, RWTransactable {
	
	/**
	 * The dataset this unit is bound to. getEffectiveDataSet and getDefaultDataSet may differ from
	 * it.
	 */
	public RWDataSet getDataSet();
	
	public RWDataSet getEffectiveDataSet();
	
	/**
	 * Binds by dataset key. The overload below takes the dataset object itself.
	 */
	public void setDataSet(String dataSetKey);
	
	public void setDataSet( RWDataSet dataSet );
	
	/**
	 * View instance backing this grid/graph.
	 */
	public WebViewInstance getViewInstance();
	
	/**
	 * @return the display mode (Grid, Graph, or Grid/Graph) for the GridGraph
	 * @see com.ralrerix.web.beans.RWDisplayModes  RWDISPLAYMODE_GRID, RWDISPLAYMODE_GRAPH, RWDISPLAYMODE_GRAPHANDGRID
	 */
	public int getDisplayMode();
	/**
	 * @param displayMode (Grid, Graph, or Grid/Graph) for the GridGraph
	 * @see com.ralrerix.web.beans.RWDisplayModes  RWDISPLAYMODE_GRID, RWDISPLAYMODE_GRAPH, RWDISPLAYMODE_GRAPHANDGRID
	 */
	public void setDisplayMode(int displayMode);

	/**
	 * @param userMetric the user metric to add to grid/graph definition:
	 * @return the newly created object
	 */	
	public WebTemplateMetric addUserMetric(RWUserMetric userMetric, int addAsThreshold) throws IllegalArgumentException, WebObjectsException;
	
	/**
	 * Overload without the addAsThreshold argument.
	 */
	public WebTemplateMetric addUserMetric(RWUserMetric unt) throws IllegalArgumentException, WebObjectsException;

	
	/**
	 * A report is allowed to have at most one true view filter (the other filters are in threshold group objects), where true
	 * view filter refers to the one that participates in filter on view and its corresponding attributes in layout.
	 * The view filter should be called through the filter API, e.g. adding filter mode, objects...
	 * 
	 * @return null if the grid view does not have filter on view.
	 */
	public WebFilter getViewFilter();
	
	/**
	 * Can throw WebObjectsException, unlike the plain getters here.
	 */
	public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;
	
	
	/**
	 * @param type -- one of RWDGRIDGRAPHCONTROLTYPE_ values
	 */
	public RWControl addControl(String type, int index, int insertAsThreshold)  throws WebObjectsException;
	/**
	 * Adds by name and type, where addControl(type, index, ...) adds by position.
	 */
	public RWControl addControl(String name, String type, int insertAsThreshold)  throws WebObjectsException;
	/**
	 * @param type -- one of RWDGRIDGRAPHCONTROLTYPE_ values
	 */
	public RWControl getControl(String type, int index);
	/**
	 * @param key the key of the control to remove
	 */
	public void removeControl(String key) throws WebObjectsException;
	/**
	 * @param type -- one of RWDGRIDGRAPHCONTROLTYPE_ values
	 */
	public void removeControl(String type, int index) throws WebObjectsException;
	
	/**This function will return the view limits for the gridGraph, 
	 * which the user must ensure are applied to the data for results 
	 * using this grid/graph
	 * @return a webExpresion if there is some view limiting expression or null
	 */	
	public WebExpression getViewLimits() throws WebObjectsException;
	
	/**
	 * @return true if the grid/graph has any controls
	 */
	
	public boolean hasControls();
	
	/**
	 * The raw List of controls. hasControls is the cheaper emptiness test.
	 */
	public List getControls();
	
	/**
	 * 
	 * @return Object to work with if settings (what that which should/should
	 *  not be shown result based on grid/graph view/if settings
	 */
	public RWGridIfSettings getIfSettings();
	
	/**
	 * Associated node keys of one node type, as a Set, so duplicates collapse.
	 */
	public Set<String> getAssociatedNodes(int nodeType);

	/**
	 * Keys are matched against the sets that getAssociatedNodes returns.
	 */
	public void removeAssociatedNodes(Set<String> keys, int parentType);

	public void addAssociatedNodes(Set<String> keys, int parentType);
	
	public RWDataSet getDefaultDataSet();
	
	/**
	 * Walks the DIC entries of this unit with the given visitor.
	 */
	public void iterateDIC(RWDICVisitor visitor);
	
	/**
	 * The indexes are progressive grid indexes, as in RWControl.getPlaceHolderTargets.
	 */
	public void removePlaceHolderTargets(Set<Integer> prIndex);
}

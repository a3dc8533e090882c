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
 * There are three dataset getters: getDataSet, getEffectiveDataSet and getDefaultDataSet. The
 * interface does not say they return the same dataset, so pick the one that fits the question.
 * setDataSet takes either an id or the dataset itself.
 */
public interface RWGridGraphDef extends RWUnitDef, RWTransactable {

	/** Get the dataset of this grid/graph */
	public RWDataSet getDataSet();

	/** Get the effective dataset of this grid/graph. */
	public RWDataSet getEffectiveDataSet();

	/**
	 * Set the identifier of the dataset that this grid/graph should point to.
	 */
	public void setDataSet(String id);

	/** Sets the dataset of this grid/graph */
	public void setDataSet(RWDataSet dataSet);

	/**
	 * Obtain the WebViewInstance of this grid/graph
	 */
	public WebViewInstance getViewInstance();

	/**
	 * Get the display mode of this grid/graph.
	 */
	public int getDisplayMode();

	/**
	 * set the display mode of this grid/graph.
	 */
	public void setDisplayMode(int displayMode);

	/**
	 * Adds a user metric to this grid/graph.
	 */
	public WebTemplateMetric addUserMetric(RWUserMetric rwMetric, int start)
			throws IllegalArgumentException, WebObjectsException;

	/**
	 * Adds a user metric to this grid/graph.
	 */
	public WebTemplateMetric addUserMetric(RWUserMetric rwMetric)
			throws IllegalArgumentException, WebObjectsException;

	/**
	 * returns the view filter
	 * 
	 * @return
	 */
	public WebFilter getViewFilter();

	/**
	 * returns the visualization settings
	 * 
	 * @return
	 */
	public WebVisualizationSettings getVisualizationSettings()
			throws WebObjectsException;

	/**
	 * This overload differs from the next one only in its second parameter type. An int argument
	 * selects this one, and a String selects the nodeKey form. A null second argument can only
	 * match the String form.
	 */
	RWControl addControl(String controlKey, int unitType, int type)throws WebObjectsException ;
	  
	 /**
     * addControl method adds a control to a graph or grid.
     * 
     * @param controlKey
     * @param nodeKey
     * @param type
     * @return RWControl
     * @throws WebObjectsException
     */
	RWControl addControl(String controlKey, String nodeKey, int type)	throws WebObjectsException;

	/**
	 * Returns the control with the given key and type
	 * 
	 * @param key
	 * @return
	 */
	RWControl getControl(String key, int controlType);

    /**
     * Remove a control
     * @param key
     * @throws WebObjectsException
     */
	void removeControl(String key) throws WebObjectsException;

    /**
     * Remove a control of the given type
     * 
     * @param key
     * @param controlType
     * @throws WebObjectsException
     */
	void removeControl(String key, int controlType) throws WebObjectsException;

	/** returns the view limits */
	public WebExpression getViewLimits() throws WebObjectsException;

	/**
	 * getControls below returns a raw List, so callers cast its elements with no compile-time
	 * check. getControl and removeControl each have a form that also takes a control type.
	 */
	boolean hasControls();

	/**
	 * returns the controls that apply to the grid or graph
	 **/
	public List getControls();
	
	
	/**
	 * returns
	 * the conditional settings for this grid/graph report
	 * @return RWGridIfSettings class
	 */
	public RWGridIfSettings getIfSettings();

	/**
	 * Returns the nodes of the given type that are associated with this {@link RWGridGraphDef}.
	 * 
	 * @param type 
	 * @return
	 */
	public Set<String> getAssociatedNodes(int type);

	/**
	 * Removes associated nodes of the given type.
	 * 
	 * @param nodeKeys
	 * @param type
	 */
	public void removeAssociatedNodes(Set<String> nodeKeys, int type);

	/**
	 * Adds associated nodes of the given type.
	 * 
	 * @param nodeKeys
	 * @param type
	 */
	public void addAssociatedNodes(Set<String> nodeKeys, int type);
	
	/**
	 * Returns the default dataset.
	 * @return
	 */
	public RWDataSet getDefaultDataSet();
} // end of class

package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.VisualizationList;

/**
 * Editor bean for choosing the visualizations of a report, grid, document or layout, and their
 * properties.
 */
public interface VisualizationsEditorBean extends ViewBeanParserBean, ReportFrameElement{
	
	/**
	 * checks to see if Visualizations are enabled in the current visualization settings. 
	 * @return true if visualizations are enabled
	*/
	public boolean areVisualizationsEnabled();
	
	/**
	 * returns a list of valid visualizations that the user could add
	 * @return a list of valid visualizations that the user could add
	 */
	public VisualizationList getAvailableVisualizations();


	/**
	 * Returns the list of visualizations selected by the user in priority order 
	 * @return a list of valid visualizations that have been added, in order.
	 */
	public VisualizationList getSelectedVisualizations();
	
	/**
	 * returns the editor scope for visualizations.
	 * @return current scope of this editor
	 */
	public int getScope();
	
	/**
	 * Set the visualization editors scope
	 */	
	public void setScope(int scope);
	
	/**
	 * returns a comma separated list of keys of the selected secondary data providers
	 * of the current grid.
	 * @return the comma separated string of keys for selected secondary data providers
	 * @throws WebBeanException
	 */
	public String getSelectedSecondaryDataSourceKeys() throws WebBeanException;
	
	/**
	 * check the selected secondary data providers of the current grid, as well as 
	 * the previously selected secondary data providers to see if they have changed.
	 * @return true if secondary data providers have changed. False otherwise. 
	 * @throws WebBeanException
	 */
	public boolean haveSecondarySourcesChanged() throws WebBeanException;
	
	/**
	 * Returns a list of visualization properties.
	 *  
	 * In this list, the key holds the name of each of the properties. The value contains the 
	 * property value for that given property.
	 * @return a list of visualization properties used to render visualizations. 
	 */
	public HashList<String,String> getVisProps();

	/**
	 * Layout ID taken from the request; null or empty means no layout is active.
	 */
	public String getActiveLayoutID();
	
	public VisualizationList getIPhoneVisualizations();
	
	public VisualizationList getIPadVisualizations();
	
	public VisualizationList getAndroidVisualizations();
	
	public VisualizationList getAndroidTabletVisualizations();

	/**
	 * @deprecated use {@link #getSelectedIPhoneVisualization()}
	 */
	@Deprecated
	public String getSelectedIPhoneVisualizations();
	
	/**
	 * Name of the visualization selected for iPhone in the current visualization settings.
	 */
	public String getSelectedIPhoneVisualization();

	/**
	 * @deprecated use {@link #getSelectedIPadVisualization()}
	 */
	@Deprecated
	public String getSelectedIPadVisualizations();
	
	/**
	 * Name of the visualization selected for iPad in the current visualization settings.
	 */
	public String getSelectedIPadVisualization();
	
	/**
	 * Name of the visualization selected for Android in the current visualization settings.
	 */
	public String getSelectedAndroidVisualization();
	
	/**
	 * Name of the visualization selected for Android tablets in the current visualization
	 * settings.
	 */
	public String getSelectedAndroidTabletVisualization();

}

package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Editor bean for the properties of a single selected visualization.
 */
public interface VisualizationPropertiesEditorBean extends VisualizationsEditorBean{
	/** Retrieves the visualization currently selected by the user for editing */
	public Visualization getSelectedVisualization() throws WebObjectsException, WebBeanException ;
	
	/** Sets the name for the visualization selected by the user for editing */
	public void setSelectedVisualizationName(String sVis);
	
	/** Retrieves the secondary data providers, from the request or else from the view format */
	public String getSecondaryDataProviders();
	
	/**
	 * Gets the current visualization properties as JSON, with each property value
	 * HTML-decoded.
	 */
	public JsonGenerator getVisPropsJson();
}

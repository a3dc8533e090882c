/*
 * A visualization properties transform whose grid check accepts every grid.
 */
package com.ralrerix.web.app.transforms;

public class MultiMediaVisualizationPropertiesTransform extends VisualizationPropertiesTransform {
	

	public MultiMediaVisualizationPropertiesTransform() {
		super();
	}

	public boolean isValidGrid() {
		return true;
	}
}

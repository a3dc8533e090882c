/*
 * Runs after the parent has rendered the visualization data. It reads the visualization properties
 * from the report instance, or from the view's widget format when there is no report bean, and
 * takes the map file named under "mf". If none is set it uses the US map coordinates file, then
 * adds the loaded coordinates as a "coords" property on the first output block.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;

/** Retrieves the map coordinates from the map file.
 */
public class ImageMapVisualizationDataTransform extends
		MojoVisualizationSimplifiedDataTransform {
	private static final String CLASSNAME =  "com.ralrerix.web.app.transforms.ImageMapVisualizationDataTransform"; 
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		// The parent call has to come first, because it fills the output whose block 0 receives
		// the coordinates.
		super.transformForRequestSuccessful(output);

		try {
			String pValue;
			if (getReportBean() != null)
            	pValue = ReportTransformHelper.getReportInstancePropertyValue(getReportBean(), 1, "Visualization",
            			"VisProps");
            else
            	pValue = getViewBean().getFormat(1).getValue("FormattingWidget",
            			"WidgetProps", "");
			
			String mapFile = (String) VisualizationsHelper.generateVisPropsList(pValue).get("mf");
			if(StringUtils.isEmpty(mapFile))
				mapFile = "VisFramework/map/USAMapCoords.html";

			Block coords = VisualizationsHelper.getMapCoordsFromFile(mapFile, getAppContext().getContainerServices());
			Block outputBlock = output.getBlock(0);
			outputBlock.setOrCreateProperty("coords", "Block", coords);
		}catch(Exception e){
			// On any failure the exception is logged and the output keeps the parent's data
			// without "coords".
			Log.logger.logp(Level.WARNING, CLASSNAME, "printBlock", "EXCEPTION", e);
		}


	}
}

/*
 * Exports a WebGraphArea into a "GraphArea" Block holding its shape, coordinates and tooltip as
 * three scalar properties. It has no nested objects, so each value is written straight into the
 * Block pushed by exportInto, and any property the context's instructions exclude is skipped.
 */
package com.ralrerix.web.blocks.exporters;

import com.ralrerix.web.objects.WebGraphArea;

public class WebGraphAreaExporter extends BlockExporterBase {
	private static final String BLK_GRAPHAREA = "GraphArea";
	private static final String BLP_GRAPHAREA_SHAPE = "shape";
	private static final String BLP_GRAPHAREA_COORDINATES = "coords";
	private static final String BLP_GRAPHAREA_TOOLTIP = "tooltip";

	WebGraphAreaExporter() {
		super(BLK_GRAPHAREA);
	}
		
	protected void assignProperties(ExporterContext context, Object sourceObject) throws Exception {	
		WebGraphArea webGraphArea = (WebGraphArea) sourceObject;
		
		assignScalar(context, BLP_GRAPHAREA_SHAPE, webGraphArea.getShape());
		assignScalar(context, BLP_GRAPHAREA_COORDINATES, webGraphArea.getCoordinates());
		assignScalar(context, BLP_GRAPHAREA_TOOLTIP, webGraphArea.getToolTip());							
	}
} // end class WebGraphAreaExporter

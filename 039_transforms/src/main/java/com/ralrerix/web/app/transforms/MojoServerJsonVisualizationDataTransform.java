/*
 * Builds the grid model for visualization data. It replaces the inherited grid model with a
 * "GridModel" block that holds the visualization properties and the selected visualization name
 * from the view bean, with "nsj" set true.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebFormat;

public class MojoServerJsonVisualizationDataTransform extends MojoXtabTransformImpl {
	
	@Override
	protected Block createGridModelBlock() throws Exception {
		Block gridModel = null;
		
		gridModel = BlockFactory.getInstance().newBlock("GridModel");
		gridModel.getOrCreateProperty("vp", "Block").setValue(VisualizationsHelper.createVisPropsBlock(this.getViewBean()));
		gridModel.setOrCreateProperty("visName", "String", VisualizationsHelper.getVisualizationSettings(this.getViewBean()).getSelectedVisualization());
		gridModel.setOrCreateProperty("nsj", "Boolean", Boolean.TRUE);
		
		return gridModel;
	}

	/**
	 * Copies the format's FormattingWidget SecondaryDataProviders value into "scdp" on parent. It
	 * does nothing when format 1 is null or the value is empty.
	 */
	private void createSecondaryDataProviderBlock(Block parent) throws Exception {
		WebFormat format = this.getViewBean().getFormat(1);
		if (format != null) {
			String scdps = format.getValue("FormattingWidget", "SecondaryDataProviders");
			if (StringUtils.isNotEmpty(scdps)) {
				parent.setOrCreateProperty("scdp", "String", scdps);
			}
		}
	}
}

/*
 * Adds map style definitions to the output of the parent visualization transform. After the parent
 * renders, the code loads a style configuration file and takes the list stored under "ajax". It
 * copies each style's JSON text into a new block, keyed by the style's key, and attaches that
 * block to the first output block as "mstProp". Any failure here is logged as a warning, and the
 * parent's output is left in place.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.config.MapDecorations;
import com.ralrerix.web.config.MapStyle;
import com.ralrerix.web.config.MapStyleJson;
import com.ralrerix.web.config.MapStyleList;
import com.ralrerix.web.objects.WebRowValue;

public class GoogleMapVisualizationDataTransformImpl extends MojoVisualizationDataTransform {
	private static final String CLASSNAME = GoogleMapVisualizationDataTransformImpl.class.getName();
	private String mapStylesFilePath = "/WEB-INF/xml/config/mapStyles.xml";

	@Override
	protected boolean forceIncludeMetricRawValue(WebRowValue metricValues) {
		// Include the raw value whenever the formatted value differs from it
		return !this.getValue(metricValues).equals(metricValues.getRawValue());
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput pOutput) {
		// The parent render runs first, so block 0 read below holds whatever it produced.
		super.transformForRequestSuccessful(pOutput);
		try {
			Block block = pOutput.getBlock(0);
			MapDecorations items = new MapDecorations();
			// The configured web path is resolved to a real file location through the container
			// services before the resource is parsed.
			items.initFromResource(FileLoader.getRealPath(this.mapStylesFilePath, this.getAppContext().getContainerServices()));
			MapStyleList styles = (MapStyleList) items.get( "ajax");
			MapStyle mapStyle;
			MapStyleJson json;
			Block mstProp = BlockFactory.getInstance().newBlock();
			for( int i=0; i< styles.size(); i++) {
				mapStyle = (MapStyle)styles.get( i);
				json = (MapStyleJson)mapStyle.getElement( "json");
				// Each style becomes a String property whose name is the style key and whose value
				// is the JSON text.
				mstProp.setOrCreateProperty(mapStyle.getKey().toString(), "String", json.getNodeValue());
			}
			block.getOrCreateProperty("mstProp", "Block").setValue( mstProp);
		} catch (Exception ex) {
			// This one handler covers the casts above, a missing "ajax" entry and errors while
			// loading the file.
			Log.logger.logp(Level.WARNING, CLASSNAME, "transformForRequestSuccessful", "EXCEPTION", ex);
		}
	}
}

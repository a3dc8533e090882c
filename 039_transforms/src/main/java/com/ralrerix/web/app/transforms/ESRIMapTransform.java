/*
 * Map transform for the ESRI map visualization, using the map name "emap". On initialization it
 * asks an RW bean's instance to disable partial CSS for this bean's grid or graph, and it logs any
 * failure instead of propagating it. parseXMLToJson reads the ESRI configuration from the page
 * manager and converts it through ESRIConfigHelper into a JSON block, keeping that block's "ec"
 * value.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.config.esri.ESRIConfigHelper;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.tasks.TaskException;

public class ESRIMapTransform extends MojoMapTransform {
	/**
	 * Set only by parseXMLToJson; it keeps its earlier value if a conversion fails.
	 */
	private Block configJsonBlock;
	private ESRIConfigurationInfo esriConfig;
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ESRIMapTransform";
	
	/**
	 * Disable partial css caching for cached responses for maps
	 * 
	 * */
	@Override
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		{
			try {
				// This applies only to an RW bean. Any exception is logged as a warning, so
				// transform initialization still completes.
				if(isRWBean())
					getRWBean().getRWInstance().disablePartialCSSForGridGraph(_bean.getName());
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform",
						"Unable to set maxcss property to zero for ESRIMap Visualization", e);
			}
		}
	}
	
    @Override
    protected String getMapName(){ return "emap"; }
    
	protected void parseXMLToJson() throws  TaskException{
		AppContext appCtx  = this.getAppContext(); 
		PageManager osm = appCtx.getPageManager();
		esriConfig = osm.getMultiMapConfiguration().getESRIConfiguration();
		ESRIConfigHelper configParser = new ESRIConfigHelper(esriConfig, osm.getMapNameConversion(), appCtx.getMessages());
		Block esriConfigJsonBlock = null;
		try {
			esriConfigJsonBlock = configParser.getJSonConfiguration(esriConfig);
			// Keep only the "ec" block of the converted configuration
			this.configJsonBlock = (Block)esriConfigJsonBlock.getProperty("ec").getValue();
    	} catch (TaskException e1) {
    		Log.logger.logp(Level.SEVERE, CLASS_NAME, "parseXMLToJson",
					"Unable to convert esriConfig.xml into json", e1);
			// The failure is logged and then rethrown. esriConfig has already been replaced, but
			// configJsonBlock is left unchanged.
			throw e1; 
    	}
	}
	
}

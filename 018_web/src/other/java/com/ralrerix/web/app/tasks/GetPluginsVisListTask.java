/*
 * Lists the Mojo visualizations of the "ajax" visualization list as one block keyed by style name.
 * Each entry holds class and style names, localized texts and optional metadata. Customized
 * entries also hold the style names of matching mobile visualizations. An entry is kept only if
 * the visualization passes isPluginsValidMojoVis, is not the ESRI map style, has a style in the
 * catalog and that style has a non-empty mojoClassName parameter. Any exception while building is
 * logged, and then no root block is set.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.Style;
import com.ralrerix.web.transform.StyleCatalog;

/**
 * Returns the valid Mojo visualizations of the AJAX visualization list (except the ESRI map
 * visualization), keyed by style name, with the following information:
 *  - c            mojo class name
 *  - s            style name
 *  - d            visualization descriptor
 *  - dz           drop zones
 *  - em           editor model
 *  - ma           minimum required attributes
 *  - mm           minimum required metrics
 *  - wtp          widget type
 */
public class GetPluginsVisListTask extends AbstractAppTask {
	private final static String CLASSNAME = "GetPluginsVisListTask";

        public GetPluginsVisListTask() {
		super("Get the OOTB and custom visualizations in plugin folder");
	}

	@SuppressWarnings("unchecked")
	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
		final RequestKeys requestKeys = context.getRequestKeys();
		// A missing required parameter throws before the try, so it propagates to the caller
		// instead of being logged.
		checkForRequiredParameters(requestKeys);

		try{

			Block returnBlock = BlockFactory.getInstance().newBlock();
			AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
			StyleCatalog catalog = appContext.getStyleCatalog();
			PageManager pageManager = appContext.getPageManager();
			Visualizations visualizations = pageManager.getVisualizations();

			VisualizationList visList = visualizations.getVisualizationList("ajax");
			for (int i = 0; i < visList.size(); i++) {
				Visualization vis = visList.getVisualization(i);

				// Passing 16 makes the helper accept non-customized visualizations too, so only
				// the Mojo and validity checks filter at this point.
				if (isPluginsValidMojoVis(appContext, vis, 16)) {
					String styleName = vis.getStyleName();
					if (styleName != null && styleName.equalsIgnoreCase("ESRIMapVisualizationStyle")) continue;
					Style style = catalog.getStyles().getStyle(styleName);
					// A visualization whose style is missing from the catalog, or whose style
					// lacks a non-empty mojoClassName, produces no entry.
					if(style == null ) continue;
					ActualParameter param = style.getActualParams().getActualParameter(
							"mojoClassName");
					if (param == null) continue;
					String mojoClassName = param.getValue().toString();
					if (mojoClassName == null || mojoClassName.length() == 0)
						continue;
					Block vizBlock = BlockFactory.getInstance().newBlock();
					vizBlock.setOrCreateProperty("c", "String", mojoClassName);
					vizBlock.setOrCreateProperty("s", "String", styleName);
					vizBlock.setOrCreateProperty("d", "String", vis.getI18nDescriptor(appContext.getMessages()));
					// Optional properties are written only when their value is non-empty, so an
					// absent key means no value.
					setNonEmptyBlockProperty(vizBlock, "dz", vis.getDropZones());
					setNonEmptyBlockProperty(vizBlock, "em", vis.getEditorModel());
					setNonEmptyBlockProperty(vizBlock, "ma", vis.getAttributeMinimum());
					setNonEmptyBlockProperty(vizBlock, "mm", vis.getMetricMinimum());
					setNonEmptyBlockProperty(vizBlock, "summary", vis.getI18nSummary(appContext.getMessages()));
					setNonEmptyBlockProperty(vizBlock, "example", vis.getI18nUseCase(appContext.getMessages()));
					setNonEmptyBlockProperty(vizBlock, "requirements", vis.getI18nRequirements(appContext.getMessages()));
					// "m" and "dc" come from the style's parameters rather than from the
					// visualization itself.
					setBlockPropertyFromStyle(vizBlock, "m", style, "mojoModelClassName");
					setBlockPropertyFromStyle(vizBlock, "dc", style, "mojoDocClassName");
					setNonEmptyBlockProperty(vizBlock, "wtp", vis.getWidgetType());
					setNonEmptyBlockProperty(vizBlock, "categories", vis.getCategories());
					String subtypes = vis.getSubtypes();
					if (StringUtils.isNotEmpty(subtypes)) {  // stored as a JSON array expression
						// Turns a comma list into quoted JSON items. For example, a,b becomes
						// "a","b" and then ["a","b"]. The json "expression" annotation marks this
						// string as an expression rather than plain text.
						subtypes = "\"" + subtypes.replaceAll(",","\",\"") + "\"";
						vizBlock.setOrCreateProperty("st", "String", "[" + subtypes + "]")
								.getAnnotationGroups(true).getGroup("json",true).getAnnotation("expression",true)
								.setValue("true");
					}
					
					
					// For a customized visualization, each mobile list is searched for the same
					// id. Each match adds that visualization's style name under a device-specific
					// key inside "mobileVIStyles".
					if (vis.isCustomized()) {
						Block vizStyleAll = BlockFactory.getInstance().newBlock();
						String visId = vis.getId();
						// find the mobile visualizations with the same id
						VisualizationList visListDev; 
						visListDev = visualizations.getVisualizationList("iphone");
						setBlockPropertyFromVisList(vizStyleAll, visListDev, visId, "IPhoneVisualization");
						visListDev = visualizations.getVisualizationList("ipad");
						setBlockPropertyFromVisList(vizStyleAll, visListDev, visId, "IPadVisualization");
						visListDev = visualizations.getVisualizationList("android");
						setBlockPropertyFromVisList(vizStyleAll, visListDev, visId, "APhoneVisualization");
						visListDev = visualizations.getVisualizationList("androidTablet");
						setBlockPropertyFromVisList(vizStyleAll, visListDev, visId, "ATabletVisualization");
						vizBlock.setOrCreateProperty("mobileVIStyles", "Block", vizStyleAll);
					}
					returnBlock.setOrCreateProperty(styleName, "Block", vizBlock);
				}
			}
			context.setRootBlock(returnBlock, output);
		}catch (Exception e){
			//write to logs
			Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e);
		}

	}
	/* helper function to determine if Mojo plugins visualization is valid
	 */
	private boolean isPluginsValidMojoVis(AppContext appContext, Visualization vis, int visualizationTypes) {
		// Requires a Mojo visualization that is valid for the given types and the active session.
		// Unless the types value is 16, the visualization must also be customized.
		return vis.isMojo() &&
                       (vis.isCustomized() || visualizationTypes==16) &&
					   vis.isValid(-1,
							   visualizationTypes, 
							   appContext.getAppSessionManager().getActiveSession());
	}
	/**
	 * Uses the first visualization with a matching id. With no match, the property is left unset.
	 */
	private void setBlockPropertyFromVisList(Block itemBlock, VisualizationList visList, String visId, String propertyName) {
		for (int i = 0; i < visList.size(); i++) {
			Visualization vis = visList.getVisualization(i);
			if (vis.getId().equals(visId)) {
				itemBlock.setOrCreateProperty(propertyName, "String", vis.getStyleName());
				break;
			}
		}
	}
	/**
	 * Copies a style parameter only when it exists and its string form is non-empty.
	 */
	private void setBlockPropertyFromStyle(Block block, String blockPropertyName, Style style, String styleParameterName) {
		ActualParameter param = style.getActualParams().getActualParameter(styleParameterName);
		if (param != null) {
			String value = param.getValue().toString();
			if (StringUtils.isNotEmpty(value)) {
				block.setOrCreateProperty(blockPropertyName, "String", value);
			}
		}
	}
	private void setNonEmptyBlockProperty(Block block, String propertyName, String value) {
		if (StringUtils.isNotEmpty(value)) {
			block.setOrCreateProperty(propertyName, "String", value);
		}
	}

}

/*
 * Executes a report through the bean task flow while letting the request shape the result window
 * and result settings. registerParameterMetadata keeps each recognized optional parameter.
 * collectData applies grid start and size, optimized drill path importance, image maps, terse
 * element IDs, apply-changes and a subscription to the bean before calling the superclass
 * collection. serializeResult either writes a plain message result block, when a style name
 * parameter exists but is empty, or defers to the superclass serialization.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * This task extends BeanTask by adding support for setting WebResultWindow
 * properties.
 */
public class ReportExecutionTask extends BeanTask {

	private static final String PARAM_NAME_START_ROW = "startRow";

	private static final String PARAM_NAME_START_COL = "startCol";

	private static final String PARAM_NAME_MAX_ROWS = "maxRows";

	private static final String PARAM_NAME_MAX_COLS = "maxCols";

	private static final String PARAM_NAME_STYLE_NAME = "styleName";
	
	private static final String PARAM_NAME_INCLUDE_OPTIMIZED_DRILL_PATH_SETTING = "includeOptimizedDrillPathSetting";
	
	private static final String PARAM_NAME_INCLUDE_IMAGE_MAPS_SETTING = "includeImageMapsSetting";

	private static final String PARAM_NAME_USE_TERSE_ELEMENT_ID = "useTerseElementId";

	private static final String PARAM_NAME_APPLY_CHANGES = "applyChanges";

	private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";
	

	/**
	 * Each field stays null unless registerParameterMetadata sees a parameter of the matching
	 * name. serializeResult and several collectData branches check for that null.
	 */
	private TaskParameterMetadata startRowParam;

	private TaskParameterMetadata startColParam;

	private TaskParameterMetadata maxRowsParam;

	private TaskParameterMetadata maxColsParam;

	private TaskParameterMetadata styleNameParam;
	
	private TaskParameterMetadata inlcudeOptimizedDrillPathSettingParam;
	
	private TaskParameterMetadata inlcudeImageMapsSettingParam;

	private TaskParameterMetadata useTerseElementId;

	private TaskParameterMetadata applyChanges;

	private TaskParameterMetadata subscriptionID;

	/**
	 * Super runs first so the base class sees every parameter, and the else-if chain assigns each
	 * name to at most one field.
	 */
	@Override
	protected void registerParameterMetadata(TaskParameterMetadata p) {
		super.registerParameterMetadata(p);
		if (p.getName().equals(PARAM_NAME_START_ROW)) {
			startRowParam = p;
		} else if (p.getName().equals(PARAM_NAME_START_COL)) {
			startColParam = p;
		} else if (p.getName().equals(PARAM_NAME_MAX_ROWS)) {
			maxRowsParam = p;
		} else if (p.getName().equals(PARAM_NAME_MAX_COLS)) {
			maxColsParam = p;
		} else if (p.getName().equals(PARAM_NAME_STYLE_NAME)) {
			styleNameParam = p;
		} else if (p.getName().equals(PARAM_NAME_INCLUDE_OPTIMIZED_DRILL_PATH_SETTING)) {
			inlcudeOptimizedDrillPathSettingParam = p;
		}  else if (p.getName().equals(PARAM_NAME_INCLUDE_IMAGE_MAPS_SETTING)) {
			inlcudeImageMapsSettingParam = p;
		}else if (p.getName().equals(PARAM_NAME_USE_TERSE_ELEMENT_ID)) {
			useTerseElementId = p;
		} else if (p.getName().equals(PARAM_NAME_APPLY_CHANGES)) {
			applyChanges = p;
		} else if (p.getName().equals(PARAM_NAME_SUBSCRIPTION_ID)) {
			subscriptionID = p;
		}
	}

	protected void serializeResult(BeanTaskRequestContext request,
			TaskOutput response) throws TaskException {
		RequestKeys rk = request.getRequestKeys();
		// The message result path is taken only when the style name parameter is registered and
		// its value is empty. A registered parameter with a value, or no such parameter at all,
		// uses the superclass serialization.
		if (styleNameParam != null
				&& StringUtils.isEmpty(styleNameParam.getValue(rk))) {
			try {
				serializeMessageResult(
						request, 
						response, 
						((ReportBean) request.getWebBean()).getResultSetInstance());
			} catch (WebBeanException e) {
				throw new TaskInternalException(e);
			}
		} else {
			super.serializeResult(request, response);
		}
	}

	protected void collectData(BeanTaskRequestContext request)
			throws TaskException {
		ReportBean targetBean = (ReportBean) request.getWebBean();
		
		// All settings are applied before super.collectData, which runs after this try block, so
		// the collection sees them. Bean access failures become internal errors.
		try {
			WebResultWindow grid = targetBean.getReportInstance()
					.getResultWindow();
			String startRow = startRowParam.getValue(request
					.getRequestKeys());
			
			// An empty value leaves the grid unchanged, and each field is handled alike. "20" sets
			// row 20, while "2O" fails parseInt and is reported as malformed, naming the
			// parameter.
			if(StringUtils.isNotEmpty(startRow)) {
				try{
					grid.setGridStartRow(Integer.parseInt(startRow));
				}catch(NumberFormatException e) {
					throw new TaskRequestMalformedException("The 'startRow' parameter is not an integer.");
				}
			}
			
			String startCol = startColParam.getValue(request
					.getRequestKeys());
			
			if(StringUtils.isNotEmpty(startCol)) {
				try{
					grid.setGridStartCol(Integer.parseInt(startCol));
				}catch(NumberFormatException e) {
					throw new TaskRequestMalformedException("The 'startCol' parameter is not an integer.");
				}
			}
			
			String maxRows = maxRowsParam.getValue(request.getRequestKeys());
			
			if(StringUtils.isNotEmpty(maxRows)) {
				try{
					grid.setGridMaxRows(Integer.parseInt(maxRows));
				}catch(NumberFormatException e) {
					throw new TaskRequestMalformedException("The 'maxRows' parameter is not an integer.");
				}
			}
			
			String maxCols = maxColsParam.getValue(request.getRequestKeys());
			
			if(StringUtils.isNotEmpty(maxCols)) {
				try{
					grid.setGridMaxCols(Integer.parseInt(maxCols));
				}catch(NumberFormatException e) {
					throw new TaskRequestMalformedException("The 'maxCols' parameter is not an integer.");
				}
			}
			
			// Only a value equal to "true", ignoring case, enables this mapping.
			if(inlcudeOptimizedDrillPathSettingParam!=null && "true".equalsIgnoreCase(inlcudeOptimizedDrillPathSettingParam.getValue(request.getRequestKeys()))) {
				int flags = targetBean.getReportInstance().getResultFlags();
				// Map the result flags to the optimized drill path importance level
				if((flags & 0x4000)!=0) {
					targetBean.getReportInstance().getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1,false);
				} else if((flags & 0x8000)!=0) { 
					targetBean.getReportInstance().getResultSettings().getOptimizedDrillPathSettings().setMinImportance(2,false);
				} else if((flags & 0x10000)!=0) { 
					targetBean.getReportInstance().getResultSettings().getOptimizedDrillPathSettings().setMinImportance(3,false);
				}
			}
			
			if (inlcudeImageMapsSettingParam != null) {
				String includeImageMapsSettingValue = inlcudeImageMapsSettingParam.getValue(request.getRequestKeys());
				if (StringUtils.isNotEmpty(includeImageMapsSettingValue)) {
					// This can only turn image maps on; "false" or any other value leaves the
					// current setting as it is.
					if ("true".equalsIgnoreCase(includeImageMapsSettingValue)) {
						targetBean.getReportInstance().getResultSettings().setImageMapsEnabled(true);
					}
				}
			}

			if (useTerseElementId != null) {
				// Only the exact string "1" enables terse element IDs; "true" does not.
				if ("1".equals(useTerseElementId.getValue(request
						.getRequestKeys()))) {
					targetBean.getReportInstance().getResultSettings()
							.setTerseElementIDs(true);
				}
			}

			if (applyChanges != null) {
				if ("1".equals(applyChanges.getValue(request
						.getRequestKeys()))) {
					// Likewise only "1" tells the bean to apply changes during data collection.
					targetBean.setApplyChangesOnCollectData(true);
				}
			}

			if (subscriptionID != null) {
				String subId = subscriptionID.getValue(request.getRequestKeys());
				// Only a null value is skipped here. Any other value is looked up as type 1018
				// through the session's subscriptions source and used to initialize the bean.
				if (subId != null) {
					WebSubscriptionsSource source = targetBean.getSessionInfo().getFactory()
							.getSubscriptionsSource();
					try {
						WebSubscription subscription = (WebSubscription) source.getObject(
								subId, 1018, true);
						targetBean.initializeFromSubscription(subscription);
					} catch (WebObjectsException e) {
						// the subscription could not be loaded; continue without it
					}
				}
			}
			
			} catch (WebBeanException e) {
				throw new TaskInternalException(e);
			}
		super.collectData(request);
	}

	public static void serializeMessageResult(BeanTaskRequestContext request,
			TaskOutput response, WebResultSetInstance resultset)
			throws TaskException {

		// Builds a message result block from the given result set and makes it the root block of
		// the primary content. Being static, it needs no task instance.
		Block reply = request.createMessageResultBlock(resultset);

		request.setRootBlock(reply, response
				.getPrimaryContent(true));
	}
}

/*
 * Prepares a document instance for an on-demand drill on one grid, then returns that grid's
 * rendered definition. collectData reads the view mode and quick-switch flag from the request. It
 * writes image-map and result settings into both the default grid/graph settings and the plain
 * grid/graph settings, limits incremental fetch, marks the requested grid key for partial display
 * and adds a bit to the document result flags. All of this happens before the inherited data
 * collection runs. transformBean looks up the definition bean for the same grid key, attaches the
 * requested style and appends its transform output as the primary content.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.RWSettings;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RWOnDemandDrillTask extends BeanTask {

	private static final String PARAM_NAME_GRID_VIEW_MODE = "viewMode";
	private static final String PARAM_NAME_GRID_KEY = "docGridKey";
	private static final String PARAM_NAME_STYLE = "styleName";
	private static final String PARAM_QUICK_SWITCH_ENABLED = "isQuickSwitchEnabled";
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.RWOnDemandDrillTask";

	@Override
	protected void collectData(BeanTaskRequestContext brtc)
			throws TaskException {
		try {
			RWBean webBean = (RWBean) brtc.getWebBean();
			RWInstance rwInstance = webBean.getRWInstance();
			// With no document instance, every setting below is skipped, but the inherited
			// collectData still runs at the end.
			if (null != rwInstance) {
				RequestKeys keys = brtc.getRequestKeys();
				String viewModeValue = keys.getValue(PARAM_NAME_GRID_VIEW_MODE);
				// Boolean.parseBoolean yields false for an absent key, so quick switch stays off
				// unless the request sends "true" in any letter case.
				boolean isQuickSwitchEnabled = Boolean.parseBoolean(keys
						.getValue(PARAM_QUICK_SWITCH_ENABLED));
				// viewMode must be an integer string; an absent or non-numeric value throws an
				// unchecked NumberFormatException that propagates out of this method.
				int viewMode = Integer.parseInt(viewModeValue);

				// Set RWGridGraphSettings for drill on Template
				setResultFlags2Settings(rwInstance, viewMode,
						isQuickSwitchEnabled);
				// And also the oldie
				setRWReportResultFlags2Settings(rwInstance, viewMode,
						isQuickSwitchEnabled);

				setIncrementalFetchSettings(rwInstance);

				String targetKey = null;
				targetKey = keys.getValue(PARAM_NAME_GRID_KEY);
				// Only a non-empty grid key is registered, wrapped as a one-element enumeration
				// because addPartialDisplayUnitKeys takes an enumeration.
				if (StringUtils.isNotEmpty(targetKey)) {
					List keyList = new ArrayList();
					keyList.add(targetKey);
					webBean.addPartialDisplayUnitKeys(Collections.enumeration(keyList));
				}

				RWSettings resultSettings = rwInstance.getResultSettings();
				int resultFlags = resultSettings.getResultFlags();
				// The OR keeps every flag already set on the document's result settings and only
				// adds this bit.
				resultSettings.setResultFlags(resultFlags
						| 0x40000);

			}
		} catch (WebBeanException e) {
			throw new TaskInternalException(e);
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		}

		super.collectData(brtc);
	}

	private void setIncrementalFetchSettings(RWInstance rwInstance)
			throws WebObjectsException {
		RWIncrementalFetchSettings incSetting = rwInstance
				.getIncrementalFetchSettings();
		incSetting.setEnabled(true);
		incSetting.setMaxRows(1);
	}

	private void setResultFlags2Settings(RWInstance rwInstance, int viewMode,
			boolean isQuickSwitchEnabled) {
		RWGridGraphSettings rwggs = rwInstance.getDefaultGridGraphSettings();
		rwggs.setEnabled(true);
		rwggs.setRetrieveMultipleRowsForGraphs(false);
		rwggs.setOptimizePropertiesInXML(false);
		rwggs.setNoFormatInXMLEnabled(true);
		boolean imageMapEnabled = false;
		int resultFlags = 33685536;
		// For example, viewMode 1 with quick switch off sends 33685536 with image maps disabled,
		// whereas viewMode 3 adds bit 0x400 and enables image maps.
		if (viewMode == 2 || viewMode == 3 || isQuickSwitchEnabled) {
			// include image maps
			resultFlags |= 0x400;
			imageMapEnabled = true;
		}
		rwggs.setResultFlags(resultFlags);
		rwggs.setImageMapsEnabled(imageMapEnabled);
	}

	/**
	 * Repeats the mode 2/3 or quick-switch test on the plain grid/graph settings, so both settings
	 * objects carry the same image-map choice.
	 */
	private void setRWReportResultFlags2Settings(RWInstance rwInstance,
			int viewMode, boolean isQuickSwitchEnabled) {
		WebResultSettings resultSet = rwInstance
				.getGridGraphSettings();
		boolean imageMapsEnabled = false;
		if (viewMode == 2 || viewMode == 3 || isQuickSwitchEnabled) {
			imageMapsEnabled = true;
		}
		resultSet.setImageMapsEnabled(imageMapsEnabled);
	}

	/**
	 * Writes output only when both the grid key and the style name are non-empty; otherwise the
	 * primary content is left untouched. Either lookup failure is logged as a warning and rethrown
	 * as TaskConfigurationException.
	 */
	protected void transformBean(BeanTaskRequestContext brtc, TaskOutput taskOutput)
			throws com.ralrerix.web.tasks.TaskConfigurationException {
		final String METHOD_NAME = "transformBean";
		RWBean webBean = (RWBean) brtc.getWebBean();
		RequestKeys requestKeys = brtc.getRequestKeys();
		String targetKey = requestKeys.getValue(PARAM_NAME_GRID_KEY);
		String transformStyle = requestKeys.getValue(PARAM_NAME_STYLE);
		if (StringUtils.isNotEmpty(targetKey)
				&& StringUtils.isNotEmpty(transformStyle)) {
			try {
				WebBean definitionWebBean = webBean.getDefinitionWebBean(targetKey);
				BeanHelper.addStyle(definitionWebBean, transformStyle);
				taskOutput.getPrimaryContent(true).append(definitionWebBean.transform());
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
						"Could not get definition web bean");
				throw new TaskConfigurationException(e);
			} catch (TransformDoesNotExistException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
						"Could not get transform style");
				throw new TaskConfigurationException(e);
			}
		}
	}
}

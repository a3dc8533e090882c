/*
 * Provides the shared request flow for drilling into reports. The constructor registers the
 * session state, message ID and drill path key parameters, plus three optional drill options.
 * processRequest checks the required parameters, gets a factory from the session and asks the
 * subclass's getDrilledInstance for the drilled report. It then wraps the result in a message
 * result block and sets that block as the root output. Subclasses read the registered values
 * through getDrillPathKey, getMessageID and getDrillProperties.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class for common parameters of tasks for drilling cube/reports
 *
 */
public abstract class AbstractDrillTask extends AbstractBaseTask {

	protected static final String UNIT_SEPARATOR = "\u001F";

	protected static final String PARAM_NAME_DRILL_PATH_KEY = "drillPathKey";

	protected static final String PARAM_NAME_KEEP_THRESHOLDS = "keepThresholds";
	
	protected static final String PARAM_NAME_RETAIN_PARENT = "retainParent";
	
	protected static final String PARAM_NAME_SLICE_ID = "sliceId";
	
	
	protected TaskParameterMetadata drillPathKey;
	
	protected TaskParameterMetadata keepThresholds;
	
	protected TaskParameterMetadata retainParent;
	
	protected TaskParameterMetadata sliceID;
	
	
	/**
	 * All parameter registration happens in the delegated constructor, so this form only supplies
	 * a fixed description.
	 */
	public AbstractDrillTask() {
		this("Description needs to be specified for this task");
	}
	
	/**
	 * Class constructor
	 * 
	 * @param description
	 *            Description of the task
	 */
	protected AbstractDrillTask(String description) {
		super(description);
		
		// Session state is not required
		addSessionStateParam(false, null);

		// Task request must contain msgID
		addMessageIDParam(true, null);

		// Because drillPathKey is registered as required, checkForRequiredParameters rejects
		// requests without it; the two boolean options and the slice ID are optional with null
		// defaults, and getDrillProperties skips them when their values are null or empty.
		drillPathKey = addParameterMetadata(PARAM_NAME_DRILL_PATH_KEY,
				"Used to specify the drillIndex, drillFlags, axis, position, and metricIndex of drill.", true, null, "simplestring", null);
		keepThresholds = addParameterMetadata(PARAM_NAME_KEEP_THRESHOLDS,
				"Used to specify whether thresholds of original should be maintained in resulting report.", false, null, "boolean", null);
		retainParent = addParameterMetadata(PARAM_NAME_RETAIN_PARENT,
				"Used to specify whther the parent should be retained in resulting report.", false, null, "boolean", null);
		sliceID = addParameterMetadata(PARAM_NAME_SLICE_ID, "", false, null, "simplestring", null);
	}

	/**
	 * Package-private, so only subclasses in this package can implement it; it must perform the
	 * drill with the request's values and return the resulting instance.
	 */
	abstract WebReportInstance getDrilledInstance(WebObjectsFactory factory, RequestKeys request) throws WebObjectsException;

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput output)
			throws TaskException {
		RequestKeys request = context.getRequestKeys();

		// Check if the required parameter is present
		checkForRequiredParameters(request);

		// Get the WebObjectsFactory
		WebObjectsFactory factory = context.getWebIServerSession(PARAM_NAME_SESSION_STATE, null).getFactory();

		Block messageResultBlock = null;
		try {
			// Perform the drill
			WebReportInstance instance = getDrilledInstance(factory, request);
			// Force status only polling of report results
			instance.pollStatusOnly();
			messageResultBlock = context.createMessageResultBlock(instance);
			try{
				// The inner try keeps a failed visualization lookup away from the outer catch,
				// which would otherwise turn it into a TaskException and abort the request.
				messageResultBlock.setOrCreateProperty("visName", "String", instance.getVisualizationSettings().getSelectedAndroidVisualization());
			}catch(WebObjectsException ex){
				// No Android Viz, so ignore
			}
		} catch (WebObjectsException e) {
			// Any other drill or block failure is wrapped here, so the root block is never set
			// when an error occurs.
			throw new TaskException(e);
		}

		// Set the result block
		context.setRootBlock(messageResultBlock, output);
	}

	protected String getDrillPathKey(RequestKeys request) {
	    return drillPathKey.getValue(request);
	}
	
	/**
	 * Example: keepThresholds "0", retainParent "yes" and an empty sliceId produce {kt=false,
	 * ko=true} with no slice_id entry.
	 */
	protected Map<String, Object> getDrillProperties(RequestKeys request) {
		Map<String, Object> drillProps = new HashMap<String, Object>();

		String keepThresholdsValue = keepThresholds.getValue(request);
		addBooleanToDrillProperties(drillProps, "kt", keepThresholdsValue);

		String retainParentValue = retainParent.getValue(request);
		addBooleanToDrillProperties(drillProps, "ko", retainParentValue);

		String sliceIDValue = sliceID.getValue(request);
		if(StringUtils.isNotEmpty(sliceIDValue)){
		    drillProps.put("slice_id", sliceIDValue);
		}
		return drillProps;
	}
	
	protected String getMessageID(RequestKeys request) {
		return msgIDParam.getValue(request);
	}


	/**
	 * Only "0" or "false" in any case map to false; any other non-null text, including an empty
	 * string, maps to true, and null adds no entry.
	 */
	protected static void addBooleanToDrillProperties(
			Map<String, Object> drillProperties, String key, String value) {
		if (value != null) {
			if (value.equals("0") || value.equalsIgnoreCase("false")) {
				drillProperties.put(key, false);
			} else {
				drillProperties.put(key, true);
			}
		}
	}
	
}

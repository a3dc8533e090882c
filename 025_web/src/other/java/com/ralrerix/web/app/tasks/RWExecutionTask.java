/*
 * Runs a document through its bean with request-driven settings, then serializes either a message
 * result block or the inherited result. Parameter metadata is captured by name as it is
 * registered, and the helpers read request values through those captured fields. handleEvent
 * copies the bean's message ID into the request and may mark the bean as a dossier. collectData
 * applies group-by selections, execution mode, grid result flags and partial display keys, and
 * loads a subscription when one is given. It then collects either minimal data or the full
 * inherited data. serializeResult builds a message result block, with an optional prompted flag,
 * when the style name is declared but empty.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.addons.RWSetOIVMFlagsAddOn;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebResultSettings;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.MSTRDocumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class RWExecutionTask extends BeanTask {

	/** parameter name: Id of messages that should be displayed. */
	protected static final String PARAM_NAME_MESSAGE_ID = "messageID";

	/**
	 * Request parameter carrying an integer result-flags value for the default grid/graph
	 * settings; it is parsed in setGridResultFlags.
	 */
	private final static String PARAM_NAME_GRIDS_RESULT_FLAGS = "gridsResultFlags";

	/** parameter name: Keys of units that should be partially displayed. */
	private final static String PARAM_NAME_PARTIAL_DISPLAY_KEYS = "partialDisplayKeys";

	/** parameter name: Whether only minimal data should be collected. */
	private final static String PARAM_NAME_MINIMAL_DATA = "minimalData";

	private static final String PARAM_NAME_STYLE_NAME = "styleName";
	private final static String PARAM_NAME_EXECUTION_MODE = "executionMode";
	private final static String PARAM_NAME_USE_TERSE_ELEMENT_ID = "useTerseElementId";
	private static final String PARAM_NAME_INCLUDE_THRESHOLD_DETAILS = "includeThresholdDetails";
	private static final String PARAM_NAME_DESIRED_ELEMENTS = "desiredElements";

	private static final String PARAM_NAME_SUBSCRIPTION_ID = "subscriptionID";

	private static final String PARAM_NAME_ISDOSSIER = "isDossier";

	private static final String PARAM_NAME_CHECK_PROMPTED = "checkPrompted";
	/**
	 * Property name put on the message result block, holding whether the document instance is
	 * prompted.
	 */
	private static final String BLP_RWINSTANCE_HAS_PROMPT = "hasPrompted";

	private static final String PARAM_NAME_INCLUDE_TEMPLATE_DRILLPATH = "includeTemplateDrillPaths";

	/** default value for polling frequency parameter */
	private static final int TASK_PARAM_DEFVALUE_POLLING_FREQUENCY = 250;

	/**
	 * Each field stays null until registerParameterMetadata sees a parameter of the matching name,
	 * and most readers below treat null as the parameter not being declared.
	 */
	private TaskParameterMetadata gridRSParam;
	private TaskParameterMetadata partialDisplayKeysParam;
	private TaskParameterMetadata minimalDataParam;
	private TaskParameterMetadata styleNameParam;
	protected TaskParameterMetadata executionModeParam;
	private TaskParameterMetadata useTerseElementId;
	private TaskParameterMetadata includeThresholdDetailsParam;
	private TaskParameterMetadata desiredElementsParam;

	private TaskParameterMetadata subscriptionID;
	private TaskParameterMetadata isDossier;

	private TaskParameterMetadata checkPrompted;

	private TaskParameterMetadata includeTemplateDrillPathsParam;	

	/**
	 * Declares the polling frequency parameter with a default of 250; setGridResultFlags later
	 * copies its request value onto the bean.
	 */
	public RWExecutionTask() {
		addPollingFrequencyParam(false,
				TASK_PARAM_DEFVALUE_POLLING_FREQUENCY);
	}

	/**
	 * Keeps references to the metadata of the parameters this task reads
	 * while collecting data and serializing the result.
	 */
	protected void registerParameterMetadata(TaskParameterMetadata ptm) {

		// super runs first so the inherited registration is kept; the checks below only add
		// references for this task's own parameters.
		super.registerParameterMetadata(ptm);

		if (ptm.getName().equals(PARAM_NAME_GRIDS_RESULT_FLAGS)) {
			this.gridRSParam = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_PARTIAL_DISPLAY_KEYS)) {
			this.partialDisplayKeysParam = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_MINIMAL_DATA)) {
			this.minimalDataParam = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_STYLE_NAME)) {
			this.styleNameParam = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_EXECUTION_MODE)) {
			this.executionModeParam = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_USE_TERSE_ELEMENT_ID)) {
			this.useTerseElementId = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_INCLUDE_THRESHOLD_DETAILS)) {
			this.includeThresholdDetailsParam = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_DESIRED_ELEMENTS)) {
			this.desiredElementsParam = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_SUBSCRIPTION_ID)) {
			this.subscriptionID = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_ISDOSSIER)) {
			this.isDossier = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_CHECK_PROMPTED)) {
			this.checkPrompted = ptm;
		}

		if (ptm.getName().equals(PARAM_NAME_INCLUDE_TEMPLATE_DRILLPATH)) {
			this.includeTemplateDrillPathsParam = ptm;
		}		
	}

	/**
	 * Process RWBean event.
	 * 
	 * Sets the messageID request key from the bean when no messageID was
	 * received but a value for the module name (the webBean name) was.
	 * 
	 * @see com.ralrerix.web.app.tasks.BeanTask#handleEvent(com.ralrerix.web.app.tasks.BeanTaskRequestContext)
	 */
	protected void handleEvent(BeanTaskRequestContext brtc)
			throws TaskException {

		// The bean's own name is looked up as a request key: for a bean named rw1, a request with
		// a non-empty rw1 value and no messageID gets the bean's current message ID added as
		// messageID.
		String moduleName = brtc.getWebBean().getName();
		RequestKeys rk = brtc.getRequestKeys();
		String messageID = rk.getValue(PARAM_NAME_MESSAGE_ID);

		if (StringUtils.isEmpty(messageID)
				&& StringUtils.isNotEmpty(rk.getValue(moduleName))) {
			try {
				rk.add(PARAM_NAME_MESSAGE_ID,
						((RWBean) brtc.getWebBean()).getMessageID());
			} catch (WebBeanException e) {
				throw new TaskInternalException(e);
			}
		}

		// The dossier flag is only ever set to true here; a false or absent value leaves the bean
		// as it is. The null check on the raw value keeps getBooleanValue from being consulted
		// when the parameter was not sent.
		if (isDossier != null) {
			String dossCheckValue = isDossier.getValue(rk);
			if (dossCheckValue != null && isDossier.getBooleanValue(rk)) {
				((RWBean) brtc.getWebBean()).setIsDossier(true);
			}
		}

		// Inherited event handling runs after messageID has been added, so it sees that key.
		super.handleEvent(brtc);
	}

	protected void serializeResult(BeanTaskRequestContext brtc,
			TaskOutput taskOutput) throws TaskException {
		RequestKeys rk = brtc.getRequestKeys();

		// A declared but empty style name produces a message result block instead of the inherited
		// output; with a style name, or with no style parameter registered, the inherited
		// serialization runs.
		if (styleNameParam != null
				&& StringUtils.isEmpty(styleNameParam.getValue(rk))) {
			try {
				RWBean bean = (RWBean) brtc.getWebBean();
				WebResultSetInstance rs = bean.getResultSetInstance();

				Block rootBlock = brtc.createMessageResultBlock(rs);

				int status = rs.getStatus();
				// The prompted flag is only considered for statuses accepted by
				// definitionAvailable; for example, status 21 can add it, while any other status
				// sends the block without it.
				if (this.definitionAvailable(status)) {
					appendPromptedStatus(brtc, rootBlock);
				}

				brtc.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true));
				// Returning here skips the inherited serializeResult entirely.
				return;
			} catch (WebBeanException e) {
				throw new TaskInternalException(e);
			} catch (WebObjectsException e) {
				throw new TaskInternalException(e);
			}

		}

		super.serializeResult(brtc, taskOutput);
	}

	/**
	 * Statuses for which the document definition is available.
	 */
	private boolean definitionAvailable(int status) {
		return (status == 1
				|| status == 21 || status == 2);
	}

	private void appendPromptedStatus(BeanTaskRequestContext brtc,
			Block rootBlock) throws TaskRequestMalformedException,
			WebObjectsException, WebBeanException {
		// If the request specified, check if the report is prompted.
		if (checkPrompted != null) {
			RWBean bean = (RWBean) brtc.getWebBean();
			String paramValue = checkPrompted
					.getValue(brtc.getRequestKeys());
			// Needs checkPrompted to be declared and the request to send a true value; an absent
			// value adds nothing to the block.
			if (paramValue != null && checkPrompted.getBooleanValue(brtc.getRequestKeys())) {
				RWInstance moduleObject = bean.getRWInstance();
				boolean isPrompted = moduleObject.isPrompted();
				rootBlock.put(BLP_RWINSTANCE_HAS_PROMPT, isPrompted);
			}
		}
	}

	protected void collectData(BeanTaskRequestContext brtc)
			throws TaskException {
		// Group-by runs before setExecutionMode, so a positive executionMode in the request
		// replaces the mode 2 that setupGroupBy sets.
		setupGroupBy(brtc);
		
		setExecutionMode(brtc);

		setGridResultFlags(brtc);

		addPartialDisplayUnitKeys(brtc);

		if (subscriptionID != null) {
			String subID = subscriptionID.getValue(brtc.getRequestKeys());

			if (subID != null) {
				RWBean bean = (RWBean) brtc.getWebBean();
				WebSubscriptionsSource src = bean.getSessionInfo().getFactory()
						.getSubscriptionsSource();
				try {
					// 1018: object type of a document subscription
					WebSubscription sub = (WebSubscription) src.getObject(subID,
							1018, true);
					bean.initializeFromSubscription(sub);
				} catch (WebObjectsException e) {
				} catch (WebBeanException e) {
				}
			}
		}

		// Exactly one of minimal collection on the web component or the full inherited collection
		// runs.
		if (minimalData(brtc)) {
			try {
				brtc.getWebComponent().collectMinimalData();
			}
			catch (IllegalArgumentException e) {
				throw new TaskRequestMalformedException(
						"Unable to collect data for task: " + e.getMessage());
			} catch (WebBeanException e) {
				// A WebBeanException whose root cause is a document or checked exception is
				// rethrown as a TaskInternalException around that root cause. Any other root
				// cause, or none, wraps the WebBeanException itself.
				Throwable rootCause = e.getRootCause();
				if (rootCause != null) {
					if (rootCause instanceof MSTRDocumentException) {
						throw new TaskInternalException(
								(MSTRDocumentException) rootCause);
					} else if (rootCause instanceof MSTRCheckedException) {
						throw new TaskInternalException(
								(MSTRCheckedException) rootCause);
					} else {
						throw new TaskInternalException(e);
					}
				} else {
					throw new TaskInternalException(e);
				}
			}
		} else {
			super.collectData(brtc);
		}
	}
	

	// Returns the boolean value of the MinimalData parameter, or false
	// if the parameter is not registered.
	protected boolean minimalData(BeanTaskRequestContext brtc)
			throws TaskException {

		boolean minimalData = false;
		if (minimalDataParam == null) {
			// defaults to false
		} else {
			minimalData = minimalDataParam.getBooleanValue(brtc
					.getRequestKeys());
		}
		return minimalData;
	}
	
	/**
	 * Applies the page-by selections sent in desiredElements to the matching group-by units. Bean
	 * and object errors are ignored, so changes already queued may stay unapplied.
	 */
	private void setupGroupBy(BeanTaskRequestContext brtc) throws TaskException {
		try {
			if (this.desiredElementsParam == null) {
				return;
			}

			String desiredElements = desiredElementsParam.getValue(brtc
					.getRequestKeys());

			if (StringUtils.isEmpty(desiredElements)) {
				return;
			}

			RWBean webBean = (RWBean) brtc.getWebBean();
			RWInstance rwInst = webBean.getRWInstance();
			
			rwInst.setExecutionMode(2);
			
			//do a poll so it is updated
			rwInst.pollStatus();
			
			boolean modified = false;
			RWGroupBys groupBys = rwInst.getDefinition().getGroupBys();

			// pairs of target ID and element ID
			StringTokenizer tokenizer = new StringTokenizer(desiredElements,
					"\u001f");
			// The value alternates target IDs and element IDs separated by U+001F; for example,
			// T1␟E1␟T2␟E2 gives the pairs (T1, E1) and (T2, E2).
			while (tokenizer.hasMoreElements()) {
				String targetID = (String) tokenizer.nextElement();
				String elementID = (String) tokenizer.nextElement();

				// Every group-by whose unit targets targetID is checked, so one pair can change
				// several group-bys; units with page-by style 2 are never changed.
				for (int i = 0; i < groupBys.size(); i++) {
					RWGroupBy groupBy = groupBys.get(i);
					if (groupBy == null) {
						continue;
					}
					RWGroupByUnit groupByUnit = groupBy.getUnit();
					if (groupByUnit == null
							|| groupByUnit.getPageByStyle() == 2) {
						continue;
					}
					WebObjectInfo target = groupByUnit.getTarget();
					if (target == null
							|| StringUtils.isNotEqual(target.getID(),
									targetID)) {
						continue;
					}

					// OK the unit match. Set the group by.
					RWGroupByElement currentGroupByElement = groupByUnit
							.getCurrentElement();

					// Only a missing or differing current element queues a change, so a request
					// that repeats the current selection leaves modified false and nothing is
					// applied.
					if (currentGroupByElement == null
							|| StringUtils.isNotEqual(
									currentGroupByElement.getID(), elementID)) {
						// dont apply immediately, apply later
						rwInst.getRWManipulator().setCurrentGroupByElement(groupBy.getKey(),
								elementID, false);
						modified = true;
					}
				}
			}

			// Queued changes are applied once, after all pairs are processed, and only while
			// shouldApplyGroupByChanges returns true.
			if (modified && shouldApplyGroupByChanges()) {
				rwInst.getRWManipulator().applyChanges();
			}
		} catch (WebBeanException e) {
			// ignore.
		} catch (WebObjectsException e) {
			// ignore.
		}
	}

	/**
	 * Whether pending group-by changes are applied right away. Subclasses
	 * may override.
	 */
	protected boolean shouldApplyGroupByChanges(){
		return true;
	}
	
	
	// sets the execution mode, if defined, if not using the cached execution
	// mode.
	protected void setExecutionMode(BeanTaskRequestContext brtc)
			throws com.ralrerix.web.tasks.TaskInternalException,
			com.ralrerix.web.tasks.TaskRequestMalformedException {

		// ensure execution mode should be manipulated.

		if (executionModeParam == null) {
			return;
		}
		// Zero means no value in the request; only a positive mode is applied, and a missing
		// document instance is skipped.
		int execMode = getExecutionModeFromRequest(brtc);
		if (execMode > 0) {
			RWBean rwBean = (RWBean) brtc.getWebBean();
			try {
				RWInstance rwInstance = rwBean.getRWInstance();
				if (rwInstance != null) {
					rwInstance.setExecutionMode(execMode);
				}
			} catch (WebBeanException e) {
				throw new TaskInternalException(e);
			}
		}

		return;
	}

	// returns the execution mode value retrieved from the request. 0 if not
	// existant.
	protected int getExecutionModeFromRequest(BeanTaskRequestContext brtc)
			throws com.ralrerix.web.tasks.TaskInternalException,
			com.ralrerix.web.tasks.TaskRequestMalformedException {

		RequestKeys rk = brtc.getRequestKeys();

		int execMode = 0;

		if (executionModeParam != null) {

			// use execution mode from request if specified.
			String execModeString = executionModeParam.getValue(rk);
			// An empty value keeps the 0 default instead of being parsed.
			if (StringUtils.isNotEmpty(execModeString)) {
				execMode = executionModeParam.getIntValue(rk);
			}
		}

		return execMode;
	}

	protected void setGridResultFlags(BeanTaskRequestContext brtc)
			throws com.ralrerix.web.tasks.TaskInternalException,
			com.ralrerix.web.tasks.TaskRequestMalformedException {
		if (gridRSParam == null) {
			return;
		}

		RWBean rwBean = (RWBean) brtc.getWebBean();
		RequestKeys reqKeys = brtc.getRequestKeys();
		String gridRSValue = gridRSParam.getValue(reqKeys);
		try {
			RWInstance rwInstance = rwBean.getRWInstance();
			if (rwInstance != null) {
				WebResultSettings rwSimple = rwInstance
						.getGridGraphSettings();
				// These settings go on the plain grid/graph settings whenever an instance exists,
				// whether or not gridsResultFlags was sent.
				rwSimple.setNewCssAndColumnHeader(true);
				
				rwBean.setPollingFrequency(pollingFreqParam
						.getIntValue(reqKeys));
	
				String incDrillPaths = includeTemplateDrillPathsParam.getValue(reqKeys);
				// Boolean.valueOf is case-insensitive and false for anything but "true": an absent
				// value or "true" calls setMinImportance(2, true), while "false", "FALSE" or any
				// other value passes false.
				if (incDrillPaths != null && !Boolean.valueOf(incDrillPaths)) {
					rwSimple.getOptimizedDrillPathSettings().setMinImportance(
							2, false);
				}
				else {
					rwSimple.getOptimizedDrillPathSettings().setMinImportance(
							2, true);				
				}
				
				String includeThreshold = includeThresholdDetailsParam
						.getValue(reqKeys);
				// Threshold details are only switched on here; any value other than "true" leaves
				// the setting untouched.
				if (includeThreshold != null && Boolean.valueOf(includeThreshold)) {
					rwSimple.setIncludeThresholdDetails(true);
				}
	
				// A non-numeric value makes parseInt throw NumberFormatException, reported below
				// as a malformed request; "abc" fails, while "1024" enables the default settings
				// with those flags.
				if (StringUtils.isNotEmpty(gridRSValue)) {
					RWGridGraphSettings rwggs = rwInstance
							.getDefaultGridGraphSettings();
					rwggs.setEnabled(true);
					rwggs.setResultFlags(Integer.parseInt(gridRSValue));
					rwggs.setRetrieveMultipleRowsForGraphs(true);
				}
	
	
				// Reads the raw isDossier request key directly rather than through the isDossier
				// field. "true" in any case selects optimizeRWBean, anything else selects the
				// visualization grid flags, and both calls receive the same flag string.
				if("true".equalsIgnoreCase(brtc.getRequestKeys().getValue("isDossier"))){
					RWSetOIVMFlagsAddOn.optimizeRWBean(rwBean, false, "50:8790560,51:8790560");
				}else {
					RWSetOIVMFlagsAddOn.setVisualizationGridFlags(rwBean, false, "50:8790560,51:8790560");
				}
	
				if (useTerseElementId != null) {
					String terseElementString = useTerseElementId
							.getValue(reqKeys);
					// Only the exact string "1" enables terse element IDs; "true" does not.
					if ("1".equals(terseElementString)) {
						rwSimple.setTerseElementIDs(true);
					}
				}
			}
		} catch (WebBeanException e) {
			throw new TaskInternalException(e);
		} catch (NumberFormatException e) {
			throw new TaskRequestMalformedException(
					"The 'gridsResultFlags' parameter is not an integer.");
		}
	}

	private
	void addPartialDisplayUnitKeys(BeanTaskRequestContext brtc) {

		if (partialDisplayKeysParam == null) {
			return;
		}

		String unitKeysConcat = partialDisplayKeysParam.getValue(brtc
				.getRequestKeys());
		// StringTokenizer skips empty tokens, so "k1,,k2," yields just k1 and k2; an empty
		// parameter adds no keys.
		if (StringUtils.isNotEmpty(unitKeysConcat)) {
			StringTokenizer tokenizer = new StringTokenizer(unitKeysConcat, ",");
			List unitKeyList = new ArrayList(tokenizer.countTokens());
			while (tokenizer.hasMoreTokens()) {
				unitKeyList.add(tokenizer.nextToken());
			}
			RWBean rwBean = (RWBean) brtc.getWebBean();
			rwBean.addPartialDisplayUnitKeys(Collections.enumeration(unitKeyList));
		}
	}
}

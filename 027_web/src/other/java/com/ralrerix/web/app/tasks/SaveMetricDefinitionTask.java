/*
 * Saves a metric for a request. It fetches a parsed metric for the given ID from the session's
 * object source and sets its new flag, name, description and type options from request parameters.
 * It then feeds the metric, token-stream and local-symbol XML into a parser that writes into that
 * metric. Finally it saves in place or through save-as into a folder, using one output-flags value
 * for both the save and the block that becomes the response root. Object-layer errors are logged
 * as severe and rethrown wrapped in a task exception.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebParsedMetric;
import com.ralrerix.web.objects.WebParsedMetricParser;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

public class SaveMetricDefinitionTask extends AbstractParseMetricTask {
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.SaveMetricTask";

	private static final String TASK_DESC = "This task saves the metric back to the metadata.";

	private static final String PARAM_NAME_METRIC_NAME = "name";
	private static final String PARAM_DESC_METRIC_NAME = "Name of the metric.";

	private static final String PARAM_NAME_METRIC_DESC = "description";
	private static final String PARAM_DESC_METRIC_DESC = "Description of the metric.";

	private static final String PARAM_NAME_SAVE_AS = "saveAs";
	private static final String PARAM_DESC_SAVE_AS = "Indicates whether we need to saveAs a different object";

	private static final String PARAM_NAME_SAVE_AS_OVERWRITE = "saveAsOverwrite";
	private static final String PARAM_DESC_SAVE_AS_OVERWRITE = "Indicates whether we need to overwrite an existing object";

	private static final String PARAM_NAME_FOLDER_ID = "folderID";
	private static final String PARAM_DESC_FOLDER_ID = "Folder Id for saving the metric.";

	private static final String PARAM_NAME_ALL_CHILDREN_JOIN = "allChildrenJoin";
	private static final String PARAM_DESC_ALL_CHILDREN_JOIN = "Indicates the children join type.";

	private static final String PARAM_NAME_METRIC_TYPE = "metricType";
	private static final String PARAM_DESC_METRIC_TYPE = "Indicates the metric type.";

	private static final String PARAM_NAME_SMART_TOTAL = "smartTotal";
	private static final String PARAM_DESC_SMART_TOTAL = "Indicates the smart total type.";

	private static final String PARAM_NAME_AGGREGATE_FROM_BASE = "aggregateFromBase";
	private static final String PARAM_DESC_AGGREGATE_FROM_BASE = "Set to true if the metric is aggregated from base";

	private TaskParameterMetadata nameParam;
	private TaskParameterMetadata descriptionParam;
	private TaskParameterMetadata saveAsParam;
	private TaskParameterMetadata saveAsOverwriteParam;
	private TaskParameterMetadata folderIDParam;
	private TaskParameterMetadata allChildrenJoinParam;
	private TaskParameterMetadata metricTypeParam;
	private TaskParameterMetadata smartTotalParam;
	private TaskParameterMetadata aggregateFromBaseParam;

	/**
	 * The metric ID, isNew and the three XML parameters are registered through base-class helpers,
	 * all as optional. Defaults below are typed values rather than text.
	 */
	public SaveMetricDefinitionTask() {
		super(TASK_DESC);

		addMetricIdParam(false, null);
		addIsNewParam(false, false);
		addMetricXMLParam(false, null);
		addTokenStreamXMLParam(false, null);
		addLocalSymbolFolderXMLParam(false, null);

		nameParam = addParameterMetadata(PARAM_NAME_METRIC_NAME, PARAM_DESC_METRIC_NAME, false, null);
		descriptionParam = addParameterMetadata(PARAM_NAME_METRIC_DESC, PARAM_DESC_METRIC_DESC, false, null);
		metricTypeParam = addParameterMetadata(PARAM_NAME_METRIC_TYPE, PARAM_DESC_METRIC_TYPE, false, null);
		saveAsParam = addParameterMetadata(PARAM_NAME_SAVE_AS, PARAM_DESC_SAVE_AS, false, false);
		saveAsOverwriteParam = addParameterMetadata(PARAM_NAME_SAVE_AS_OVERWRITE, PARAM_DESC_SAVE_AS_OVERWRITE, false, false);
		folderIDParam = addParameterMetadata(PARAM_NAME_FOLDER_ID, PARAM_DESC_FOLDER_ID, false, null);
		// For example, when the request omits allChildrenJoin, getIntValue yields 1 and the metric
		// gets setAllChildrenJoin(1).
		allChildrenJoinParam = addParameterMetadata(PARAM_NAME_ALL_CHILDREN_JOIN, PARAM_DESC_ALL_CHILDREN_JOIN, false, 1);
		metricTypeParam = addParameterMetadata(PARAM_NAME_METRIC_TYPE, PARAM_DESC_METRIC_TYPE, false, -8);
		smartTotalParam = addParameterMetadata(PARAM_NAME_SMART_TOTAL, PARAM_DESC_SMART_TOTAL, false, 1);
		aggregateFromBaseParam = addParameterMetadata(PARAM_NAME_AGGREGATE_FROM_BASE, PARAM_DESC_AGGREGATE_FROM_BASE, false, false);
	}

	public void processRequest(TaskRequestContext context, MarkupOutput full)
			throws TaskException {
		RequestKeys keys = context.getRequestKeys();

		// Parameters are checked before the session is looked up, so a malformed request fails
		// before any session work is done.
		checkForRequiredParameters(keys);

		WebIServerSession session = context.getWebIServerSession("sessionState", null);
		// A missing session is reported as a malformed request rather than an internal error.
		if (session == null) {
			throw new TaskRequestMalformedException(
					"Unable to obtain I-Server session.");
		}

		// Read once because the same value is passed to the save and to createMetricBlock.
		int flags = outputFlagsParam.getIntValue(keys);
		String metricId = metricIdParam.getValue(keys);
		boolean isNew = isNewParam.getBooleanValue(keys);
		String metricXML = metricXMLParam.getValue(keys);
		String tokenStreamXML = tokenStreamXMLParam.getValue(keys);
		String localSymbolXML = localSymbolFolderXMLParam.getValue(keys);

		try {
			WebParsedMetric metric = null;
			metric = session.getFactory().getObjectSource().getParsedMetric(metricId);
			metric.setNew(isNew);
			// Name and description are passed on as read, with no empty check, unlike the custom
			// group task's name fallback.
			metric.setName(nameParam.getValue(keys));
			metric.setDescription(descriptionParam.getValue(keys));
			metric.setAllChildrenJoin(allChildrenJoinParam.getIntValue(keys));
			metric.setMetricType(metricTypeParam.getIntValue(keys));
			// The smartTotal parameter feeds setDecomposable.
			metric.setDecomposable(smartTotalParam.getIntValue(keys));
			metric.setAggregateFromBase(aggregateFromBaseParam.getBooleanValue(keys));

			// The parser runs after the setters and writes into the same metric object, with the
			// XML read in the SHORT form.
			WebParsedMetricParser metricParser = new WebParsedMetricParser(session.getFactory(), WebParsedMetricParser.ParsedMetricXMLTypes.SHORT, metricXML, tokenStreamXML, localSymbolXML, metric);
			metricParser.parse();

			boolean saveAs = saveAsParam.getBooleanValue(keys);
			// Only save-as uses folderID and overwrite; a plain save ignores both.
			if (saveAs) {
				boolean overwrite = saveAsOverwriteParam.getBooleanValue(keys);
				metric.saveAs(folderIDParam.getValue(keys),
						overwrite, flags);
			} else {
				metric.save(flags);
			}

			// The block is built from the metric after saving, so it reflects the saved state
			// under the same flags.
			context.setRootBlock(createMetricBlock(metric, flags), full);
		} catch (WebObjectsException e) {
			// Logged under the CLASS_NAME constant and the method name before wrapping; other
			// exception types are not caught here.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", e);
			throw new TaskInternalException(e);
		}
	}
}

/*
 * Saves a metric that is edited on the client back to the metadata. The constructor registers
 * optional parameters for the metric ID, the new-object flag, three XML payloads, the name and
 * description, save-as options, the target folder and several integer settings. processRequest
 * looks up the parsed metric by ID in the session's object source and copies the request values
 * onto it. It then lets a parser fill the metric from the metric XML, token stream XML and local
 * symbol folder XML. Next it does a plain save or a save-as into a folder. Last, it sets a block
 * built from the saved metric as the root block of the output.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebParsedMetric;
import com.ralrerix.web.objects.WebParsedMetricParser;
import com.ralrerix.web.objects.WebTokenStreamParser;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

public class SaveMetricDefinitionTask extends AbstractParseMetricTask
{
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
	private static final String PARAM_METRIC_FORMAT_TYPE = "mft";
	private static final String PARAM_DESC_METRIC_FORMAT_TYPE = "Set the metric format type to allowHTMLExecution for metric or not";

	private TaskParameterMetadata nameParam;
	private TaskParameterMetadata descriptionParam;
	private TaskParameterMetadata saveAsParam;
	private TaskParameterMetadata saveAsOverwriteParam;
	private TaskParameterMetadata folderIDParam;
	private TaskParameterMetadata allChildrenJoinParam;
	private TaskParameterMetadata metricTypeParam;
	private TaskParameterMetadata smartTotalParam;
	private TaskParameterMetadata aggregateFromBaseParam;
	private TaskParameterMetadata metricFormatType;

	/**
	 * Every parameter registered here is optional (the third argument is false), so each value
	 * comes from its default when the request leaves it out.
	 */
	public SaveMetricDefinitionTask()
	{
		super(TASK_DESC);
		
		addMetricIdParam(false, null);
		addIsNewParam(false, false);
		addMetricXMLParam(false, null);
		addTokenStreamXMLParam(false, null);
		addLocalSymbolFolderXMLParam(false, null);
		
		nameParam = addParameterMetadata(PARAM_NAME_METRIC_NAME, PARAM_DESC_METRIC_NAME, false, null);
		descriptionParam = addParameterMetadata(PARAM_NAME_METRIC_DESC, PARAM_DESC_METRIC_DESC, false, null);
		metricTypeParam = addParameterMetadata(PARAM_NAME_METRIC_TYPE, PARAM_DESC_METRIC_TYPE, false, null);
		// Both save-as flags are booleans that default to false, so a request without them takes
		// the plain save path.
		saveAsParam = addParameterMetadata(PARAM_NAME_SAVE_AS, PARAM_DESC_SAVE_AS, false, false, "boolean", null);
		saveAsOverwriteParam = addParameterMetadata(PARAM_NAME_SAVE_AS_OVERWRITE, PARAM_DESC_SAVE_AS_OVERWRITE, false, false, "boolean", null);
		folderIDParam = addParameterMetadata(PARAM_NAME_FOLDER_ID, PARAM_DESC_FOLDER_ID, false, null, "guid", null);
		// Integer defaults apply when the key is absent: allChildrenJoin 1, metricType -8,
		// smartTotal 1, aggregateFromBase 0.
		allChildrenJoinParam = addParameterMetadata(PARAM_NAME_ALL_CHILDREN_JOIN, PARAM_DESC_ALL_CHILDREN_JOIN, false, Integer.valueOf(1), "int", null);
		metricTypeParam = addParameterMetadata(PARAM_NAME_METRIC_TYPE, PARAM_DESC_METRIC_TYPE, false, Integer.valueOf(-8), "int", null);
		smartTotalParam = addParameterMetadata(PARAM_NAME_SMART_TOTAL, PARAM_DESC_SMART_TOTAL, false, Integer.valueOf(1), "int", null);
		aggregateFromBaseParam = addParameterMetadata(PARAM_NAME_AGGREGATE_FROM_BASE, PARAM_DESC_AGGREGATE_FROM_BASE, false, Integer.valueOf(0), "int", null);
		// The format-type default is the string "0", and processRequest reads it back with
		// getIntValue.
		metricFormatType = addParameterMetadata(PARAM_METRIC_FORMAT_TYPE, PARAM_DESC_METRIC_FORMAT_TYPE, false, "0");
	}

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
	{
		RequestKeys requestKeys = context.getRequestKeys();
		// Required parameters are checked before the session is touched.
		checkForRequiredParameters(requestKeys);

		// The session is looked up under the key "sessionState". If no session is found, the
		// result is a malformed-request error instead of a later null dereference.
		WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
		if (sessionState == null) {
			throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
		}
		
		int outputFlags = outputFlagsParam.getIntValue(requestKeys);
		String metricID = metricIdParam.getValue(requestKeys);
		boolean isNew = isNewParam.getBooleanValue(requestKeys);
		String metricXML = metricXMLParam.getValue(requestKeys);
        String tokenStreamXML = tokenStreamXMLParam.getValue(requestKeys);
        String localizedFolderXML = localSymbolFolderXMLParam.getValue(requestKeys);
        int metricFormatTypeFlag = metricFormatType.getIntValue(requestKeys);
		try {
			// Every setter below runs on this object before parsing, and the parser is given this
			// same metric instance as its last argument.
			WebParsedMetric metric = sessionState.getFactory().getObjectSource().getParsedMetric(metricID);
			
			metric.setNew(isNew);
			metric.setName(nameParam.getValue(requestKeys));
			metric.setDescription(descriptionParam.getValue(requestKeys));
			metric.setAllChildrenJoin(allChildrenJoinParam.getIntValue(requestKeys));
			metric.setMetricType(metricTypeParam.getIntValue(requestKeys));
			// The smartTotal request value is passed to setDecomposable.
			metric.setDecomposable(smartTotalParam.getIntValue(requestKeys));
			metric.setAggregateFromBase(aggregateFromBaseParam.getIntValue(requestKeys));
			metric.setMetricFormatType(metricFormatTypeFlag);

			// The parser is told that the XML comes from the client. It takes the metric XML,
			// token stream XML and localized folder XML together with the metric they fill.
			WebParsedMetricParser parser = new WebParsedMetricParser(sessionState.getFactory(), WebTokenStreamParser.XMLOriginType.CLIENT, metricXML, tokenStreamXML,  localizedFolderXML, metric);
            parser.parse();

			// If saveAs is true, the metric is saved into folderID and the overwrite flag decides
			// whether an existing object may be replaced. Otherwise save only applies the output
			// flags to the existing object.
			if(saveAsParam.getBooleanValue(requestKeys)) {
				metric.saveAs(folderIDParam.getValue(requestKeys), saveAsOverwriteParam.getBooleanValue(requestKeys), outputFlags);
			} else {
				metric.save(outputFlags);
			}
			
		    // The same outputFlags used for the save also shape the result block, which becomes
		    // the task's root block.
		    Block resultOutput = createMetricBlock(metric, outputFlags);
		    context.setRootBlock(resultOutput, output);
		} catch (WebObjectsException e) {
			// Object-layer failures are logged at SEVERE level and then rethrown as internal task
			// errors.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", e);
			throw new TaskInternalException(e);
		}
	}
}

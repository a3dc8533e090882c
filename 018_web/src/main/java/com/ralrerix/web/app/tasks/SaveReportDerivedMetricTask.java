/*
 * Adds or changes a derived metric on a report instance. processRequest finds the instance by
 * message ID and reads the name, the formula and two aggregation integers from the request. It
 * parses the formula from its short XML form into token stream XML. An empty metric ID adds a new
 * derived metric, and any other value changes the metric with that ID. Object-layer failures
 * become internal task errors, and validation failures become plain task exceptions.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebParsedTokenStreamParser;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SaveReportDerivedMetricTask extends AbstractAppTask {
	private TaskParameterMetadata nameParam;
	private TaskParameterMetadata metricIDParam;
	private TaskParameterMetadata formulaParam;
	private TaskParameterMetadata aggregateFromBaseParam;
	private TaskParameterMetadata subtotalFromBaseParam;

	public SaveReportDerivedMetricTask(){
		super("Edit or create a derived metric on a report instance");
		addSessionStateParam(false, null);
		addMessageIDParam(true, null);

		// The metric ID is optional and defaults to "", which processRequest treats as "add a new
		// metric".
		metricIDParam = addParameterMetadata("metricID", "GUID of the metric if exists", false, "", "string", null);
		// Name and formula are required. Their defaults "New Metric" and "" are only declared,
		// because checkForRequiredParameters runs first.
		nameParam = addParameterMetadata("name", "Name of the derived metric", true, "New Metric", "string", null);
		formulaParam = addParameterMetadata("formula", "formula of the metric", true, "", "string", null);
		// Both aggregation values default to 0 when the request omits them.
		subtotalFromBaseParam = addParameterMetadata("subtotalFromBase", "value of subtotal from base", false, 0, "int", null);
		aggregateFromBaseParam = addParameterMetadata("aggregateFromBase", "value of aggregated from base", false, 0, "int", null);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		try {
			String instanceID = msgIDParam.getValue(requestKeys);
			// The session key is taken from the session-state parameter's name, not written out as
			// a literal.
			WebIServerSession sessionState = context.getWebIServerSession(sessionStateParam.getName(), null);
			WebReportInstance instance = sessionState.getFactory().getReportSource().getInstance(instanceID);
			String metricID = metricIDParam.getValue(requestKeys);
			WebReportManipulation manipulator = instance.getReportManipulator();
			
			String name = nameParam.getValue(requestKeys);
			int aggregateFromBase = aggregateFromBaseParam.getIntValue(requestKeys);
			int subTotalFromBase = subtotalFromBaseParam.getIntValue(requestKeys);
			String tempFormula = formulaParam.getValue(requestKeys);
			// The formula is treated as short-form token stream XML. The parser's output, not the
			// raw formula, is what the manipulator receives.
			WebParsedTokenStreamParser tempStreamParser = new WebParsedTokenStreamParser(sessionState.getFactory(), WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, tempFormula, null);
			tempStreamParser.parse();
			String tokenStream = tempStreamParser.getTokenStreamXML();
			
			// An ID such as the default "" takes the add branch, which passes -1 and null where
			// the change branch passes the existing metric ID.
			if (StringUtils.isEmpty(metricID)) {
				manipulator.addDerivedMetric(tokenStream, -1, name, aggregateFromBase, subTotalFromBase, true, false, null);
			} else {
				// Both branches pass the same name, aggregation values and trailing flags true and
				// false, so they differ only in how the metric is identified.
				manipulator.changeDerivedMetric(metricID, tokenStream, name, aggregateFromBase, subTotalFromBase, true, false);
			}
		} catch (WebObjectsException e) {
			throw new TaskInternalException(e);
		} catch (WebReportValidationException e) {
			// Validation failures are wrapped as a plain TaskException instead of an internal
			// error.
			throw new TaskException(e);
		}
	}
	
}

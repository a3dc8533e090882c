package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebParsedMetric;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * A class representing the GetMetricDefinitionTask.
 * 
 */
public class GetMetricDefinitionTask extends AbstractParseMetricTask {
		
	// Fully-qualified class name, for purposes of logging.
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.GetMetricDefinitionTask";
	
	// The task description.
	private static final String TASK_DESC = "This task retreives the definition for a metric from the metadata.";
	
	/**
	 * Constructor.
	 */
	public GetMetricDefinitionTask() {
		super(TASK_DESC);
		
		// Add the required metric ID parameter.
		addMetricIdParam(true, null);
	}
	
	/**
	 * Processes the GetMetricDefinitionTask request.
	 */
	public void processRequest(TaskRequestContext context, MarkupOutput output)
	throws TaskException {

		// Parse request data.
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);
		
		// At this point, we can assume the request params are valid. Obtain the
		// relevant Web objects, and data for processing.
		WebIServerSession sess = context.getWebIServerSession("sessionState",
				null);

		if (sess == null) {
			throw new TaskRequestMalformedException(
					"Unable to obtain I-Server session.");
		}

		// The metric ID is required and was checked above. The output flags parameter comes from
		// the parent task.
		String metricID = metricIdParam.getValue(keys);
		int infoFlags = outputFlagsParam.getIntValue(keys);
		
		// Obtain the metric and process them.
		try {
			WebObjectsFactory factory = sess.getFactory();
			WebParsedMetric metric = factory.getObjectSource().getParsedMetric(metricID);
			// The same flags control both what is loaded and what createMetricBlock renders, so
			// the two must stay in step.
			metric.load(infoFlags);

			// Generate and return the result block.			
			Block block = createMetricBlock(metric, infoFlags);
			context.setRootBlock(block, output);
		} catch (WebObjectsException we) {
			// Metadata errors are logged and reported as internal failures.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", we);
			throw new TaskInternalException(we);
		} catch (IllegalArgumentException iae) {
			// An IllegalArgumentException here is taken to mean the request carried bad input,
			// such as a malformed metric ID, so it is reported as a malformed request.
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", "EXCEPTION", iae);
			throw new TaskRequestMalformedException(iae);
		}
	}
}

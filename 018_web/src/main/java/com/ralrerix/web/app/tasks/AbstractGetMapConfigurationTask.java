package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Scope of this abstract task is to present a task that emit a configuration for a map/2Dmap template:
 * 1) Json 
 * 2) XML
 */
public abstract class AbstractGetMapConfigurationTask extends AbstractAppTask {
    // XML form of the configuration
    protected String configXMLString;
    // Json form of the configuration
    protected String configJsonString;
    
	/**
	 * The name is passed unchanged to AbstractAppTask.
	 */
	public AbstractGetMapConfigurationTask(String name) {
		super(name);
	}

	@Override
	public void processRequest(TaskRequestContext context, MarkupOutput out) throws TaskException {
		// resolve the session and request keys before generating output
		context.getWebIServerSession("sessionState", null);
        context.getRequestKeys();
        String contentType = context.getContentType();
        // The match is case-sensitive. A content type other than "json" or "xml", including null,
        // writes nothing, and the constant-first equals keeps null from throwing.
        if ("json".equals(contentType)) {
        	generateJSonConfiguration(context, out);
        } else if ("xml".equals(contentType)) {
        	generateXMLConfiguration(context, out);
        }
	}

	/**
	 * Serialize the XML specific configuration using the out object
	 * @param context the request context
	 * @param out the output to write to
	 * @throws TaskException
	 */
	protected void generateXMLConfiguration(TaskRequestContext context, MarkupOutput out) throws TaskException {
	}

	/**
	 * Serialize the JSon specific configuration using the out object
	 * @param context the request context
	 * @param out the output to write to
	 * @throws TaskException
	 */
	protected void generateJSonConfiguration(TaskRequestContext context, MarkupOutput out) throws TaskException {
	}

}

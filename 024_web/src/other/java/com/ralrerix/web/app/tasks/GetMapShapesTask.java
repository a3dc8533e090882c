package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.web.app.ShapeFileMaps;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

/** 
 * Returns the shape file maps of the page manager, serialized as XML
 * and converted into the task output.
 */
public class GetMapShapesTask extends AbstractAppTask {
	
	private static final String TASK_DESC = "This task returns shapeFileMap xml used by VI ImageLayout";
	public GetMapShapesTask()
	{
		this(TASK_DESC);
	}

	public GetMapShapesTask(String desc)
	{
		super(desc);
		addSessionStateParam(false, null);
	}

	/**
	 * Serializes the shape file maps and writes them to the task output.
	 * 
	 * @param context The TaskRequestContext for this task instance
	 * @param out The output object
	 * @throws TaskException if there is a problem building the output
	 */
	public void processRequest(TaskRequestContext context, TaskOutput out) throws TaskException
	{
		// Required parameters are checked first, so a bad request fails before the page manager is
		// used.
		checkForRequiredParameters(context.getRequestKeys());
		
		ShapeFileMaps shapes = ((AppTaskRequestContext)context).getAppContext().getPageManager()
				.getShapeFileMaps();

		DOMSupport domSuport = DOMSupport.newInstance();
		
		// The shape maps are serialized to XML text, then handed to the converter, which writes
		// XML or JSON output as the request asks.
		String shapeFileMapsXml = domSuport.serialize(shapes.toXML(domSuport.newDocument()), true);
		
		XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context,out, shapeFileMapsXml);
		
	}
	
}

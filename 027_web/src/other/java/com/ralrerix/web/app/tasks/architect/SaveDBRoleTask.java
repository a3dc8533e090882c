/*
 * Turns a JSON description of a database role into a single dbr XML element and hands it to
 * SaveDBInstanceTask. Each top-level JSON key becomes an attribute whose value is the member's
 * toString text, so {"n":"Sales","p":2} gives n="Sales" and p="2". The XML is stored under the
 * request key dbXML, and then the delegate runs with the same context and the output's primary
 * content.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.tasks.SaveDBInstanceTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SaveDBRoleTask extends AbstractAppTask
{
	public static final String PARAM_DBROLEINFO = "dbroleinfo";
	
	protected TaskParameterMetadata dbroleInfoTaskParam;
	
	public SaveDBRoleTask ()
	{
		super("This task saves the DBRole object to the metadata");
		
		this.addSessionStateParam(true, null);
		
		this.dbroleInfoTaskParam = this.addParameterMetadata(SaveDBRoleTask.PARAM_DBROLEINFO, "The dbrole information that will be saved as a db role object", true, null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		//get the request keys from the context
		RequestKeys requestKeys = context.getRequestKeys();
		
		//check for invalid or missing parameters and returns an exception if any issue found
		this.checkForRequiredParameters(requestKeys);
		
		String dbRoleInfo = this.dbroleInfoTaskParam.getValue(requestKeys);
		
		XMLBuilder cmd = new XMLBuilder();
		try {
			JSONObject info = new JSONObject(dbRoleInfo);
			cmd.addChild("dbr");
			JSONArray names = info.names();
			// An empty object leaves dbr with no attributes.
			if (names != null && names.length() > 0) {
				for (int i = 0; i < names.length(); i++) {
					String name = names.getString(i);
					cmd.addAttribute(name, info.opt(name).toString());
				}
			}
			cmd.closeElement();
		} catch (JSONException e) {
			throw new TaskException(e);
		}
		
		// This is added before delegating, so the value is already in the request keys when
		// SaveDBInstanceTask processes this context.
		requestKeys.add("dbXML", cmd.toString());
		SaveDBInstanceTask task = new SaveDBInstanceTask();
		task.processRequest(context, output.getPrimaryContent(true));
	}
}

/*
 * Writes a cube's security filters, and optionally a server mapping reply, to the task output as a
 * hand-built object. Three optional request values are read: uid, cubeid and isNew. When isNew is
 * true, a new report instance of the cube is created first. An XML command naming that instance's
 * message ID is then sent to the server session, and the reply is kept as the mapping.
 * Security-filter XML for the user and cube is then fetched and converted into the output. The
 * mapping and an edit-privilege flag (1 or 0) are appended after it. Object and web API exceptions
 * are rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * Get ACL and security filter information from the cube
 */
public class DIGetCubeSecurityFilterTask extends DIAbstractAppTask
{

	/** Task description. */
	private static final String TASK_DESC = "Task to get ACL and security filter information from the cube";

	/** Parameter name for the user id. */
	private static final String PARAM_USER_ID = "uid";

	/** Parameter name for the cube id. */
	private static final String PARAM_CUBE_ID = "cubeid";
	
	/**
	 * Parameter name for the flag that decides whether the mapping command is sent.
	 */
	private static final String PARAM_IS_NEW = "isNew";

	/** Task parameter metadata for the "userId". */
	protected TaskParameterMetadata userIdTaskParam;

	/** Task parameter metadata for the "cubeId". */
	protected TaskParameterMetadata cubeIdTaskParam;
	
	/** Task parameter metadata for whether the task need to create a new report instance or not*/
	protected TaskParameterMetadata isNewFlagTaskParam;

	/**
	 * Constructor for DIGetCubeSecurityFilterTask.
	 * 
	 * @param taskDesc
	 *        Task description.
	 */
	public DIGetCubeSecurityFilterTask(String taskDesc)
	{
		super(taskDesc);
		this.addSessionStateParam(false, null);
		// Both ids are optional, so checkForRequiredParameters does not enforce them and they
		// reach the object source as whatever getValue returns.
		this.userIdTaskParam =
				this.addParameterMetadata(PARAM_USER_ID, "uid", false, null, "guid", null);
		this.cubeIdTaskParam =
				this.addParameterMetadata(PARAM_CUBE_ID, "cubeid", false, null, "guid", null);
		this.isNewFlagTaskParam =
				this.addParameterMetadata(PARAM_IS_NEW, "whether need to create a new report instance", false, Boolean.valueOf(false), "boolean", null);

	}

	/**
	 * Constructor for DIGetCubeSecurityFilterTask.
	 */
	public DIGetCubeSecurityFilterTask()
	{
		this(TASK_DESC);
	}

	public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput)
			throws TaskException
	{

		final RequestKeys requestKeys = taskRequestContext.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		final WebIServerSession iServerSession =
				taskRequestContext.getWebIServerSession("sessionState", null);
		final String userId = this.userIdTaskParam.getValue(requestKeys);
		final String cubeId = this.cubeIdTaskParam.getValue(requestKeys);
		// Boolean.parseBoolean yields true only for "true" in any letter case; every other value,
		// including null, gives false.
		final Boolean isNew = Boolean.parseBoolean(this.isNewFlagTaskParam.getValue(requestKeys));

		// Stays null unless the isNew branch runs, which leaves out the mapping segment written
		// later.
		String mapping = null;

		try
		{
			String sessionID = iServerSession.getSessionID(false);		
			if (isNew){
	            WebReportSource reportSource = iServerSession.getFactory().getReportSource();

                // A fixed flag value is set on the report source before getNewInstanceEx, so it
                // applies to the instance created next.
                reportSource.setExecutionFlags(151519232);
                WebReportInstance instance = reportSource.getNewInstanceEx(cubeId, null, getRequestTimeout());
                String messageID = instance.getMessageID();
							
                // The builder comes back with cmd as the open element, so braj is nested as
                // st/sst/st/cmd/braj.
                XMLBuilder braj = basicXMLBbuilder();
                braj.addChild("braj");
                // Called after braj is opened, so the session id is appended at that position,
                // before the attributes below.
                XMLUtils.appendResolvedSessionId(sessionID, braj);
                braj.addAttribute("mid", messageID);
                braj.addAttribute("brf", 261);
                braj.addAttribute("btps", 2);
                braj.addAttribute("dppf", 513);
                // closeAll closes every open element so toString gives complete XML.
                braj.closeAll();
                
                // Only the returned string is kept; the IntWrapper and StringWrapper outputs are
                // created inline and discarded.
                mapping = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(braj.toString(), sessionID, null, 0l,
                        getRequestTimeout(), new IntWrapper(), new StringWrapper());
			}

			// Fetched again after the isNew branch, because the earlier factory was used only
			// inline.
			WebObjectsFactory factory = iServerSession.getFactory();
			String securityFiltersXML =
					factory.getObjectSource().getCubeSecurityFiltersXML(userId, cubeId);

			// When no filter XML comes back, nothing is written and the task returns with empty
			// output.
			if (securityFiltersXML != null)
			{
				// The object is assembled by hand: this brace opens it and the append at the end
				// closes it, giving for example "{oi: <converted XML>, mapping: <reply>, canEdit:
				// 1}".
				taskOutput.getPrimaryContent(true).append("{oi: ");
				XMLJSONFactory.getInstance().getXMLJSONConverter()
						.populateTaskOutputFromXML(taskRequestContext, taskOutput, securityFiltersXML);
				
				// The mapping segment is written only when StringUtils.isEmpty does not report the
				// reply empty.
				if (!StringUtils.isEmpty(mapping))
				{
					taskOutput.getPrimaryContent(true).append(", mapping: " + mapping);
				}
				
				// The privilege is checked by a fixed numeric code, and the result is written as 1
				// or 0 rather than true or false.
				boolean canEdit = factory
				    .checkUserPrivilege(156);
				taskOutput.getPrimaryContent(true).append(", canEdit: " + (canEdit ? 1 : 0) + "}");
			}
		}
		catch (WebObjectsException e)
		{
			// Both exception types are wrapped unchanged so callers see a single TaskException
			// type.
			throw new TaskException(e);
		}
		catch (MSTRWebAPIException e)
		{
			throw new TaskException(e);
		}
	}
    

    /**
     * Opens st, sst, st and cmd in turn and returns with cmd still open, so callers add their
     * command element inside it.
     */
    private XMLBuilder basicXMLBbuilder() {
        XMLBuilder bb=new XMLBuilder();
        bb.addChild("st");
        bb.addChild("sst");
        bb.addChild("st");
        bb.addChild("cmd");
        return bb;
    } 


}

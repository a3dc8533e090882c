package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * Task that sends a raw catalog XML command for a DB role and returns the server's response text
 * unchanged.
 */
public class CatalogActionTask extends AbstractBaseTask {
	public static final String PARAM_DBRoleID = "dbrid";
	public static final String PARAM_Flags = "flags";
	public static final String PARAM_RowLimit = "rowlimit";
	public static final String PARAM_ReportID = "mid";
	public static final String PARAM_DBTables = "dbts";
	public static final String PARAM_Namespace = "ns";

	// Catalog flag requesting the result as JSON
	private static final int DssCatalogGenerateJSON = 0x04000000;

	// Task parameter metadata declarations
	protected TaskParameterMetadata dbroleIDTaskParam;
	protected TaskParameterMetadata dbtablesTaskParam;
	protected TaskParameterMetadata flagsTaskParam;
	protected TaskParameterMetadata rowlimitTaskParam;
	protected TaskParameterMetadata reportIDTaskParam;
	protected TaskParameterMetadata namespaceTaskParam;

	/**
	 * Initializes a new instance of the
	 * <code>com.ralrerix.web.app.tasks.architect.CatalogActionTask</code>
	 * class.
	 */
	public CatalogActionTask() {
		this("This task retrieves catalog information");
	}

	/**
	 * Initializes a new instance of the
	 * <code>com.ralrerix.web.app.tasks.architect.CatalogActionTask</code>
	 * class.
	 * 
	 * @param description
	 *            The task description
	 */
	protected CatalogActionTask(String description) {
		super(description);

		// Add the parameters
		addSessionStateParam(true, null);
		this.dbroleIDTaskParam = addParameterMetadata(PARAM_DBRoleID,
				"The db role id", true, null);
		this.dbtablesTaskParam = addParameterMetadata(PARAM_DBTables,
				"The DBTable list", false, null);
		this.flagsTaskParam = addParameterMetadata(PARAM_Flags,
				"The flags needed", false, 0);
		this.rowlimitTaskParam = addParameterMetadata(PARAM_RowLimit,
				"Row limit", false, 0);
		this.reportIDTaskParam = addParameterMetadata(PARAM_ReportID,
				"Report Instance message ID", false, null);
		this.namespaceTaskParam = addParameterMetadata(PARAM_Namespace,
				"Catalog Namespace", false, null);
	}

	/**
	 * Processes a request forwarded to the task.
	 * 
	 * @param tContext
	 *            The context (locale, user credentials, etc.) used to process
	 *            the task
	 * @param tOutput
	 *            The output for the task
	 * @throws TaskException
	 *             A task exception explaining what occurred
	 */
	@Override
	public void processRequest(TaskRequestContext tContext, TaskOutput tOutput)
			throws TaskException {
		// retrieve the request parameters
		RequestKeys keys = tContext.getRequestKeys();

		// check to see whether all the required parameters were supplied
		checkForRequiredParameters(keys);

		// Get the IServerSession
		WebIServerSession myIServerSession = tContext.getWebIServerSession(
				"sessionState", null);
		try {
			String catalogXML = getCatalogInfo(
					myIServerSession.getSessionID(false), keys);

			// Report the result of the command
			tOutput.getPrimaryContent(true).append(catalogXML);
		} catch (WebObjectsException eMSTRException) {
			// If some error happen!
			throw new TaskException(eMSTRException);
		}
	}

	/**
	 * Get catalog information as a xml string.
	 * 
	 * @param sessionID
	 *            The session identifier string.
	 * @param keys
	 *            Remote procedure call request keys.
	 * 
	 * @return XML string.
	 */
	protected String getCatalogInfo(String sessionID, RequestKeys keys)
			throws TaskException {
		int flags = flagsTaskParam.getIntValue(keys);
		// The JSON flag is always forced on, whatever flags the caller passes.
		flags |= DssCatalogGenerateJSON;
		int rowlimit = rowlimitTaskParam.getIntValue(keys);
		String reportIDFilter = reportIDTaskParam.getValue(keys);

		XMLBuilder catalogXMLBuilder = basicXMLBbuilder();

		catalogXMLBuilder.addChild("xrc");
		// Only the first 32 characters of the session ID go into the command. A shorter ID would
		// throw StringIndexOutOfBoundsException.
		catalogXMLBuilder.addAttribute("sid", sessionID.substring(0, 32));
		catalogXMLBuilder.addAttribute("fg", flags);
		catalogXMLBuilder.addAttribute("rl", rowlimit);

		// The mid attribute is written only when a report message ID is given.
		if (!StringUtils.isEmpty(reportIDFilter))
			catalogXMLBuilder.addAttribute("mid", reportIDFilter);

		String dbroleID = this.dbroleIDTaskParam.getValue(keys);
		JSONArray jArray = null;

		// Without a DB role, no cas element is written at all, so the namespace and table list are
		// ignored.
		if (!StringUtils.isEmpty(dbroleID)) {
			catalogXMLBuilder.addChild("cas");
			catalogXMLBuilder.addChild("ca");
			catalogXMLBuilder.addAttribute("dbrid", dbroleID);

			String namespace = this.namespaceTaskParam.getValue(keys);
			if (!StringUtils.isEmpty(namespace))
				catalogXMLBuilder.addAttribute("ns", namespace);

			String dbtables = this.dbtablesTaskParam.getValue(keys);
			if (!StringUtils.isEmpty(dbtables)) {
				try {
					jArray = new JSONArray(dbtables);
				} catch (JSONException e) {
					throw new TaskException(e);
				}

				catalogXMLBuilder.addChild("tis");
				String tableName = null;
				String namespaceID = null;
				String tableID = null;

				JSONObject jo = null;
				int tlen = jArray.length();
				for (int i = 0; i < tlen; i++) {
					jo = null;
					try {
						jo = (JSONObject) jArray.get(i);
					} catch (JSONException e) {
						throw new TaskException(e);
					}

					tableName = GetObjectValue("tbn", jo);
					tableID = GetObjectValue("tbid", jo);
					namespaceID = GetObjectValue("ns", jo);

					// A table entry without tbn or tbid gets a null attribute value, while a null
					// ns attribute is skipped.
					catalogXMLBuilder.addChild("ti");
					catalogXMLBuilder.addAttribute("tbn", tableName);
					catalogXMLBuilder.addAttribute("tbid", tableID);
					if (namespaceID != null)
						catalogXMLBuilder.addAttribute("ns", namespaceID);
					catalogXMLBuilder.closeElement();
				}
				// This closes tis. The two closes below end "ca" and "cas", whether or not a table
				// list was written.
				catalogXMLBuilder.closeElement();
			}

			catalogXMLBuilder.closeElement();
			catalogXMLBuilder.closeElement();
		}
		// closeAll closes xrc and the st/sst/st/cmd wrapper opened by basicXMLBbuilder.
		catalogXMLBuilder.closeAll();

		try {
			// The full session ID is passed here, even though the XML carries only its first 32
			// characters.
			return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(
					catalogXMLBuilder.toString(), sessionID, null, 0L,
					new IntWrapper(), new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
	}

	protected String GetObjectValue(String key, JSONObject obj)
			throws TaskException {
		String val = null;
		try {
			val = obj.get(key).toString();
		} catch (JSONException localJSONException) {
		}
		return val;
	}

	// Constructs the basic XMLBBuilder to make sure that the msg is formatted
	// correctly
	private XMLBuilder basicXMLBbuilder() {
		XMLBuilder xmlbuilder = new XMLBuilder();

		xmlbuilder.addChild("st");
		xmlbuilder.addChild("sst");
		xmlbuilder.addChild("st");
		xmlbuilder.addChild("cmd");

		return xmlbuilder;
	}

}

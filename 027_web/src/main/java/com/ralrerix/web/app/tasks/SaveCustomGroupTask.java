/*
 * Saves a custom group for a request. It loads the group named by the object ID, or creates a new
 * one when no ID is given, and rebuilds its expression from the xml parameter. It then applies the
 * display options from the request and saves the group either in place or through save-as, into an
 * optional folder. The constructor registers each parameter with a default, and processRequest
 * reads values back through those same metadata fields. The saved object's ID is returned as a
 * small object literal in the primary content.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebCustomGroup;
import com.ralrerix.web.objects.WebExpressionParser;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class SaveCustomGroupTask extends AbstractAppTask

{

	private static final String TASK_DESC = "This saves the custom group definition back to the metadata.";



	public static final String PARAM_NAME_CG_XML = "xml";

	private static final String PARAM_DESC_CG_XML = "This is the xml defintion of the custom group object's expression";

	public static final String PARAM_NAME_CG_NAME = "name";
	private static final String PARAM_DESC_CG_NAME = "Name of the custom group.";

	public static final String PARAM_NAME_CG_DESC = "description";
	private static final String PARAM_DESC_CG_DESC = "Description of the custom group.";

	public static final String PARAM_NAME_CG_SAVE_AS = "saveAs";
	private static final String PARAM_DESC_CG_SAVE_AS = "Indicates whether we need to saveAs a different object";

	public static final String PARAM_NAME_CG_SAVE_AS_OVERWRITE = "saveAsOverwrite";
	private static final String PARAM_DESC_CG_SAVE_AS_OVERWRITE = "Indicates whether we need to overwrite an existing object";

	public static final String PARAM_NAME_CG_FOLDER_ID = "folderID";
	private static final String PARAM_DESC_CG_FOLDER_ID = "Folder Id for saving the custom group.";

	public static final String PARAM_NAME_CG_AGGREGATION = "aggregation";
	private static final String PARAM_DESC_CG_AGGREGATION = "Set to 1 to enable subtotals and 2 to disable subtotals.";

	public static final String PARAM_NAME_CG_FLATTENED = "flatten";
	private static final String PARAM_DESC_CG_FLATTENED = "Set to false to enable hierarchical display";

	public static final String PARAM_NAME_CG_PARENT_FIRST = "parentFirst";
	private static final String PARAM_DESC_CG_PARENT_FIRST = "Set to true for parent name above child display";

	public static final String PARAM_NAME_CG_REPORT_FILTER_INTERACTION = "reportFilterInteraction";
	private static final String PARAM_DESC_CG_REPORT_FILTER_INTERACTION = "Set to -1 for default, 0 for No interaction, 1 for Apply report filter, 2 for Apply report filter but ignore related elements.";

	private static final String CLASS_NAME = "com.ralrerix.web.tasks.SaveCustomGroupTask";

	protected TaskParameterMetadata xmlParam;
	protected TaskParameterMetadata nameParam;
	protected TaskParameterMetadata descParam;

	protected TaskParameterMetadata folderId;
	protected TaskParameterMetadata saveAs;
	protected TaskParameterMetadata saveAsOverwrite;

	protected TaskParameterMetadata aggregation;
	protected TaskParameterMetadata flatten;
	protected TaskParameterMetadata parentFirst;
	protected TaskParameterMetadata reportFilterInteraction;

	public SaveCustomGroupTask()
	{
		this(TASK_DESC);
	}

	/**
	 * Session state and object ID come from base-class helpers. Every parameter here passes false
	 * as the third argument except xml, which the expression parser below always consumes.
	 */
	public SaveCustomGroupTask(String taskDescription)
	{
		super(taskDescription);
		addSessionStateParam(false, null);

		addObjectIDParam(false, null);

		xmlParam = addParameterMetadata(PARAM_NAME_CG_XML,
				PARAM_DESC_CG_XML, true, null);

		nameParam = addParameterMetadata(PARAM_NAME_CG_NAME,
				PARAM_DESC_CG_NAME, false, null);

		descParam = addParameterMetadata(PARAM_NAME_CG_DESC,
				PARAM_DESC_CG_DESC, false, null);

		folderId = addParameterMetadata(PARAM_NAME_CG_FOLDER_ID,
				PARAM_DESC_CG_FOLDER_ID, false, null);

		// Defaults are given as text because processRequest reads them with getBooleanValue and
		// getIntValue. For example, when the request omits aggregation, the text "2" is parsed to
		// 2 and passed to setAggregation.
		saveAs = addParameterMetadata(PARAM_NAME_CG_SAVE_AS,
				PARAM_DESC_CG_SAVE_AS, false, "false");
		saveAsOverwrite = addParameterMetadata(PARAM_NAME_CG_SAVE_AS_OVERWRITE,
				PARAM_DESC_CG_SAVE_AS_OVERWRITE, false, "false");

		aggregation = addParameterMetadata(PARAM_NAME_CG_AGGREGATION,
				PARAM_DESC_CG_AGGREGATION, false, "2");

		flatten = addParameterMetadata(PARAM_NAME_CG_FLATTENED,
				PARAM_DESC_CG_FLATTENED, false, "false");

		parentFirst = addParameterMetadata(PARAM_NAME_CG_PARENT_FIRST,
				PARAM_DESC_CG_PARENT_FIRST, false, "true");

		reportFilterInteraction = addParameterMetadata(PARAM_NAME_CG_REPORT_FILTER_INTERACTION,
				PARAM_DESC_CG_REPORT_FILTER_INTERACTION, false, "-1");
	}

	public void processRequest(TaskRequestContext context, TaskOutput result)
			throws TaskException
	{
		RequestKeys keys = context.getRequestKeys();
		// This runs outside the try block, so a TaskException it throws reaches the caller
		// unwrapped.
		checkForRequiredParameters(keys);

		try
		{
			WebIServerSession session = context.getWebIServerSession(
					"sessionState", null);

			String objID = objectIDParam.getValue(keys);
			String folderID = folderId.getValue(keys);
			// An empty folderID counts the same as a missing one, and folder then stays null.
			boolean hasFolderID = StringUtils.isNotEmpty(folderID);

			WebObjectsFactory factory = session.getFactory();
			WebObjectSource wos = factory.getObjectSource();

			WebCustomGroup cg = null;

			// With an ID, the existing group is fetched for editing. Otherwise a fresh object is
			// created and the expression parsed below fills it.
			if (StringUtils.isNotEmpty(objID))
			{
				// temporarily switch the object source flags, restoring them afterwards
				int prevFlags = wos.getFlags();
				try
				{
					// The object source is shared across the whole request. Restoring the previous
					// flags in finally means the folder lookup and the save further down run with
					// the old flags, even if getObject throws.
					wos.setFlags(35);
					cg = (WebCustomGroup) wos.getObject(objID, 1, 257, true);
				}
				finally
				{
					wos.setFlags(prevFlags);
				}
			}
			else
			{
				cg = (WebCustomGroup) wos.getNewObject(1, 257);
			}

			String expXml = xmlParam.getValue(keys);

			// The parser writes the parsed expression straight into cg, so cg must be loaded or
			// created before this point.
			WebExpressionParser cgParser = new WebExpressionParser(factory,
					WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expXml, cg);
			cgParser.parse();

			cg.setFilterType(2);
			cg.setFlatten(flatten.getBooleanValue(keys));
			cg.setParentFirst(parentFirst.getBooleanValue(keys));
			cg.setAggregation(aggregation.getIntValue(keys));
			cg.setReportFilterInteraction(reportFilterInteraction.getIntValue(keys));

			// A missing or empty name falls back to the group's current name. For a new object,
			// that is whatever name getNewObject gave it.
			String cgName = nameParam.getValue(keys);
			if (StringUtils.isEmpty(cgName))
			{
				cgName = cg.getName();
			}
			String cgDesc = descParam.getValue(keys);
			// Description is checked only for null. An empty string still replaces the stored
			// description, unlike the empty-name check above.
			if (cgDesc != null)
			{
				cg.setDescription(cgDesc);
			}

			WebFolder folder = null;
			if (hasFolderID)
			{
				folder = (WebFolder) wos.getObject(folderID, 8);
			}

			WebCustomGroup newCG = null;
			// saveAs and overwrite both default to "false", so a request without them takes the
			// plain save branch.
			boolean saveAs = this.saveAs.getBooleanValue(keys);
			if (saveAs)
			{
				boolean overwrite = this.saveAsOverwrite.getBooleanValue(keys);

				// Overwrite is read only on this branch; plain save never consults it.
				newCG = (WebCustomGroup) wos.saveAs(cg, cgName, folder, overwrite);
			}
			else
			{
				newCG = (WebCustomGroup) wos.save(cg, cgName, folder);
			}

			// The ID comes from the object returned by save or saveAs. With save-as, that object
			// can differ from cg. For example, an ID of 1234 is written as {did: '1234'}.
			result.getPrimaryContent(true).append("{did: '" + newCG.getID() + "'}");
		}
		catch (WebObjectsException e)
		{
			// Only object-layer failures are wrapped here; the parameter check above is not
			// covered.
			throw new TaskInternalException(e);
		}
	}
}

/*
 * Runs a metadata search. It reads the search criteria from the request, builds the search XML
 * through ParserUtils and executes it, then converts the result in one of two ways. With no
 * specialparse value the raw result goes through the XMLJSONFactory converter. Otherwise
 * SchemaManipulationParser reshapes it into layers, dimensions, relation tables or database roles.
 * The database-role path can restrict roles to the current project's, can attach managed roles
 * asked for by ID, and ends in an overridable hook. The constructor registers the parameter
 * metadata that processRequest and RunSearch read back.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.app.tasks.architect.utils.SchemaManipulationParser;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.GetDBInstancesTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.List;

/**
 * This task searches the metadata
 */
public class SearchTask extends AbstractArchitectTask {
	private static final String PARAM_SCHEMAID = "schemaid";
	private static final String PARAM_OBJECTTYPES = "objecttypes";

	private static final String PARAM_SRCHACG = "accessgranted";
	private static final String PARAM_SRCHDOMAIN = "domain";
	private static final String PARAM_SRCHFLAGS = "flags";
	private static final String PARAM_SRCHNAME = "namepattern";
	private static final String PARAM_SRCHUSEDBY = "usedby";
	private static final String PARAM_SRCHUSES = "uses";
	private static final String PARAM_SRCHMXLFLAGS = "xmlflags";
	private static final String PARAM_SRCHOBJFLAGS = "searchflags";

	// if it is not specialparse, the search result is converted as is
	private static final String PARAM_SPECIAL_PARSE = "specialparse";

	private static final String PARAM_TYPE_FILTER = "typeFilter";
	private static final String PARAM_VERSION_FILTER = "versionFilter";
	private static final String PARAM_TYPE_EXCLUDE_FILTER = "typeExcludeFilter";
	private static final String PARAM_VERSION_EXCLUDE_FILTER = "versionExcludeFilter";
	private static final String PARAM_NAME_IS_DI = "isDataImport";
	private static final String PARAM_DBROLE_IDS = "dbRoleIds";
	/**
	 * CreateManagedDbrsBlock uses this as the source class in its log records.
	 */
	private static final String FULL_CLASS_NAME = "com.ralrerix.web.app.tasks.architect.SearchTask";

	/**
	 * Parameters which are needed for this task
	 */
	protected TaskParameterMetadata objectTypesTaskParam;
	protected TaskParameterMetadata schemaIDTaskParam;

	protected TaskParameterMetadata accessTaskParam;
	protected TaskParameterMetadata domainTaskParam;
	protected TaskParameterMetadata flagsTaskParam;
	protected TaskParameterMetadata nameTaskParam;
	protected TaskParameterMetadata usedbyTaskParam;
	protected TaskParameterMetadata usesTaskParam;
	protected TaskParameterMetadata xmlFlagsTaskParam;
	protected TaskParameterMetadata searchObjFlagsTaskParam;

	protected TaskParameterMetadata specialParseTaskParam;

	protected TaskParameterMetadata typeFilterParam;
	protected TaskParameterMetadata versionFilterParam;

	protected TaskParameterMetadata typeExcludeFilterParam;

	protected TaskParameterMetadata versionExcludeFilterParam;
	protected TaskParameterMetadata isDataImportParam;
	protected TaskParameterMetadata dbRoleIdsParam;
	/**
	 * Constructor
	 */
	public SearchTask() {
		super("This task searches the metadata");
		addSessionStateParam(false, null);

		this.objectTypesTaskParam = addParameterMetadata(PARAM_OBJECTTYPES,
				"The object type to be searched", false, "", "string", null);

		this.schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID,
				"The schema id to be worked on", false, "", "guid", null);

		// When the request omits them, access, domain and flags default to 5, 2 and 1. Access and
		// domain are read back as strings and become the acg and dmn attributes.
		this.accessTaskParam = addParameterMetadata(PARAM_SRCHACG,
				"access granted on the searched objects", false, Integer.valueOf(5), "int", null);
		this.domainTaskParam = addParameterMetadata(PARAM_SRCHDOMAIN,
				"domain of the searched objects", false, Integer.valueOf(2), "int", null);
		this.flagsTaskParam = addParameterMetadata(PARAM_SRCHFLAGS,
				"flags of the searched objects", false, Integer.valueOf(1), "int", null);
		this.nameTaskParam = addParameterMetadata(PARAM_SRCHNAME,
				"name pattern", false, "", "simplestring", null);
		// The expected format is "id,type;" pairs, which SplitAndAddUsedBy and SplitAndAddUses
		// parse.
		this.usedbyTaskParam = addParameterMetadata(PARAM_SRCHUSEDBY,
				"used by objects id1,type1; id2,tp2;", false, "", "string", null);
		this.usesTaskParam = addParameterMetadata(PARAM_SRCHUSES,
				"uses objects id1,type1; id2,tp2;", false, "", "string", null);
		// A default of -1 for either flag leaves the fg attribute out, while xml flags are passed
		// to ExecuteSearch unchanged.
		this.xmlFlagsTaskParam = addParameterMetadata(PARAM_SRCHMXLFLAGS,
				"xml flags options", false, -1, "int", null); // xml parse flag
		this.searchObjFlagsTaskParam = addParameterMetadata(PARAM_SRCHOBJFLAGS,
				"search object flags options", false, -1, "int", null);

		this.specialParseTaskParam = addParameterMetadata(PARAM_SPECIAL_PARSE,
				"special parsing options", false, "", "simplestring", null);

		this.typeFilterParam = addParameterMetadata(
				PARAM_TYPE_FILTER,
				"limit the returned dbroles to the ones with db types contained in the array, if the array is empty, all are returned",
				false, "", "string", null);
		this.versionFilterParam = addParameterMetadata(
				PARAM_VERSION_FILTER,
				"limit the returned dbroles to the ones with db versions contained in the array, if the array is empty, all are returned",
				false, "", "string", null);
		this.typeExcludeFilterParam = addParameterMetadata(
				PARAM_TYPE_EXCLUDE_FILTER,
				"exclude the db types contained in the array",
				false, "", "string", null);
		this.versionExcludeFilterParam = addParameterMetadata(
				PARAM_VERSION_EXCLUDE_FILTER,
				"exclude the db versions contained in the array",
				false, "", "string", null);
		
		// The expected value is a JSON array of role IDs, which CreateManagedDbrsBlock parses.
		this.dbRoleIdsParam = addParameterMetadata(PARAM_DBROLE_IDS,
				"load specific db roles based on Ids",
				false, "", "string", null);
		
		// Defaults to FALSE, so the roles are limited to the project's own only when the caller
		// sets it.
		this.isDataImportParam = addParameterMetadata(PARAM_NAME_IS_DI,
				"Brings back all the db roles or only the ones for Data Import", false, Boolean.FALSE, "boolean", null);
	}

	/**
	 * @param context
	 * @param output
	 * @throws TaskException
	 */
	public void processRequest(TaskRequestContext context, TaskOutput output)
	throws TaskException {
		
		final RequestKeys rk = context.getRequestKeys();
		// Required parameters are validated before the factory or any value is fetched.
		checkForRequiredParameters(rk);

		// Get the objects factory of the session state
		WebObjectsFactory factory = context.getWebIServerSession(
				"sessionState", null).getFactory();
		String typeFilter = typeFilterParam.getValue(rk);
		String versionFilter = versionFilterParam.getValue(rk);
		String typeExcludeFilter = typeExcludeFilterParam.getValue(rk);
		String versionExcludeFilter = versionExcludeFilterParam.getValue(rk);
		Boolean isDataImport = isDataImportParam.getBooleanValue(rk);
		String dbRoleIds = dbRoleIdsParam.getValue(rk);
		// RunSearch both builds and executes the search, so every search parameter is consumed at
		// this point.
		String xmlString = this
				.RunSearch(factory.getIServerSession(), rk);
		
		// An empty result produces no output block at all.
		if (!xmlString.equals("")) {
			String spclParse = specialParseTaskParam.getValue(rk);
			// The default "" for specialparse selects the generic XML-to-JSON conversion.
			if (spclParse.equals("")) {
				XMLJSONFactory.getInstance()
				.getXMLJSONConverter()
				.populateSearchTaskOutputFromXML(
						context, output,
						xmlString);
			} else {
				Block responseBlock = this.process(factory, typeFilter, versionFilter, typeExcludeFilter, versionExcludeFilter, isDataImport, xmlString, spclParse, dbRoleIds);
				// An unrecognized specialparse value makes process return null, and then no root
				// block is set.
				if (responseBlock != null) {
					context.setRootBlock(responseBlock, output.getPrimaryContent(true));
				}
			}
		}
	}
	
	/**
	 * Convenience overload that passes null for dbRoleIds.
	 */
	public Block process(WebObjectsFactory factory, String typeFilter,
			String versionFilter, String typeExcludeFilter,
			String versionExcludeFilter, Boolean isDataImport, String xmlString, String spclParse) throws TaskException {
		return process(factory, typeFilter, versionFilter, typeExcludeFilter,
				versionExcludeFilter, isDataImport, xmlString, spclParse, null);
	}
	
	public Block process(WebObjectsFactory factory, String typeFilter,
			String versionFilter, String typeExcludeFilter,
			String versionExcludeFilter, Boolean isDataImport, String xmlString, String spclParse, String dbRoleIds) throws TaskException {
		
		
		// The keyword match ignores case, so "GETLAYERS" also selects the layer parsing.
		if (spclParse.equalsIgnoreCase("getLayers")) {
			return SchemaManipulationParser.GetLayers(xmlString);
		} else if (spclParse.equalsIgnoreCase("getDimensions")) {
			return SchemaManipulationParser.GetDimensions(xmlString);
		} else if (spclParse.equalsIgnoreCase("relationTables")) {
			return SchemaManipulationParser.GetRelationTables(xmlString);
		} else if (spclParse.equalsIgnoreCase("getDBRoles")) {
			//get db roles handling
			try {
				String userId = factory.getIServerSession().getUserInfo()
						.getID();
				// This named user's ID is passed to GetDBRoles and also to CreateManagedDbrsBlock
				// as its userId.
				String guest = factory.getObjectSource()
						.getUserServicesSource().getNamedUser(2).getID();
				Block responseBlock = null; 
				ArrayList<String> dbRoleIdsArray = new ArrayList<String>();
				// When isDataImport is set, the project matching the session's project ID is
				// looked up. populate() loads it before getDBRoles is read, and each of its DB
				// role IDs is collected.
				if (isDataImport) {
					WebProject proj = factory
							.getProjectSource()
							.getProjects()
							.itemByDSSID(
									factory.getIServerSession().getProjectID())
							.getProjectInfo();
					proj.populate();

					SimpleList roles = proj.getDBRoles();
					for (int k = 0; k < roles.size(); k++) {
						dbRoleIdsArray
								.add(((WebDBRole) roles.item(k)).getID());
					}
				}
				// A non-empty list picks the GetDBRoles overload that also takes the ID list. If
				// isDataImport is false or the project has no roles, the overload without the list
				// is used.
				if (!dbRoleIdsArray.isEmpty()) {
					responseBlock = SchemaManipulationParser
							.GetDBRoles(xmlString, userId, guest,
									typeFilter, versionFilter,
									typeExcludeFilter, versionExcludeFilter,
									dbRoleIdsArray);
				} else {
					responseBlock = SchemaManipulationParser
							.GetDBRoles(xmlString, userId, guest, typeFilter,
									versionFilter, typeExcludeFilter,
									versionExcludeFilter);
				}
				// Managed roles asked for by ID are added under dbrsOnDemand only when
				// CreateManagedDbrsBlock finds at least one.
				if (StringUtils.isNotEmpty(dbRoleIds)) {
					Block dbrsOnDemandBlock = CreateManagedDbrsBlock(factory, dbRoleIds, guest);
					if (dbrsOnDemandBlock != null)
						responseBlock.put("dbrsOnDemand", dbrsOnDemandBlock);
				}
				// Hook method that can be overridden by subclasses
				return adjustDBRoleBlock(factory.getIServerSession(), responseBlock);
			} catch (WebObjectsException e) {
				throw new TaskException(e);
			}
		}
		// Any specialparse value other than the four keywords falls through to null.
		return null;
	}
	
/**
 * Builds a block with the managed database roles among the given ids.
 * 
 * @param factory
 * @param dbRoleIds JSON array of database role ids
 * @param userId
 * @return the block, or null if no managed role was found or an error occurred
 */
	private Block CreateManagedDbrsBlock(WebObjectsFactory factory,
			String dbRoleIds, String userId) {
		// The block stays null unless at least one requested role is managed. Every exception is
		// logged at SEVERE and swallowed, so the caller only ever sees null.
		Block managedDbrsBlock = null;
		String methodName = "CreateManagedDbrsBlock";
		try {
			JSONArray dbRoleIdsJSON = new JSONArray(dbRoleIds);
			//filter out the non-managed db roles
			List<WebDBRole> dbroles = new ArrayList<WebDBRole>();
			for (int i = 0; i < dbRoleIdsJSON.length(); i++) {
				// Each array element is cast to String, so a non-string element throws
				// ClassCastException, which the generic catch logs.
				String id = (String)dbRoleIdsJSON.get(i);
				// Roles that are not managed are dropped here, so an input of three IDs with one
				// managed role yields a one-role list.
				WebDBRole role = (WebDBRole) factory.getObjectSource().getObject(id, 29, true);
				if (role.isManaged()) {
					dbroles.add(role);
				}
			}

			if (dbroles.size()>0) {
				// The guest ID received as userId is passed on to GetDBInstancesTask.
				managedDbrsBlock = new GetDBInstancesTask().getResponse(factory.getIServerSession(), dbroles, false,
						"", true, userId, true, true);
				
			}
		} catch (JSONException e) {
			Log.logger.logp(Level.SEVERE, FULL_CLASS_NAME, methodName,
					e.getMessage());
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.SEVERE, FULL_CLASS_NAME, methodName,
					e.getMessage());
		} catch (Exception e) {
			Log.logger.logp(Level.SEVERE, FULL_CLASS_NAME, methodName,
					e.getMessage());
		}
		return managedDbrsBlock;
	}

	/**
	 * Default implementation that returns the block unchanged.
	 * 
	 * @param session The WebIServerSession
	 * @param mainBlock The Block that was built from the search result
	 * @return mainBlock The Block that can be adjusted 
	 * @throws TaskException
	 */
	protected Block adjustDBRoleBlock(WebIServerSession session, Block mainBlock) throws TaskException {
		// Only the getDBRoles path calls this hook, with the block after dbrsOnDemand has been
		// attached.
		return mainBlock;
	}
	
	protected String RunSearch(WebIServerSession session, RequestKeys rk)
			throws TaskException {
		String sessionID = null;
		try {
			// A failure to read the session ID is rethrown as TaskException before any XML is
			// built.
			sessionID = session.getSessionID(false);
		} catch (WebObjectsException ex) {
			throw new TaskException(ex);
		}
		// Flags, xml flags and search-object flags are read as ints. Every other criterion is
		// passed as a string.
		return this.processRunSearch(sessionID, schemaIDTaskParam.getValue(rk),
				objectTypesTaskParam.getValue(rk), accessTaskParam
				.getValue(rk), domainTaskParam.getValue(rk),
				flagsTaskParam.getIntValue(rk), nameTaskParam
				.getValue(rk), usedbyTaskParam.getValue(rk),
				usesTaskParam.getValue(rk), xmlFlagsTaskParam
				.getIntValue(rk), searchObjFlagsTaskParam
				.getIntValue(rk));
	}

	public String processRunSearch(String sessionID, String schemaId, String objectTypes,
			String accessGranted, String domain, int flags, String namePattern,
			String usedBy, String uses, int xmlFlags, int searchObjFlags)
			throws TaskException {
		XMLBuilder builder;
		// The builder comes back already holding the session and schema context, and the sct
		// element is opened inside it.
		builder = ParserUtils.basicSearchBbuilder(sessionID, schemaId);
		builder.addChild("sct");
		builder.addAttribute("acg", accessGranted);
		builder.addAttribute("dmn", domain);
		// -1 serves as "not set", so fg is written only for an explicit value.
		if (searchObjFlags != -1) {
			builder.addAttribute("fg", searchObjFlags);
		}
		builder.addAttribute("mo", -1);
		builder.addAttribute("dirty", 1);
		builder.addAttribute("bbn", 1);
		builder.addAttribute("bct", -1);

		// An empty name pattern leaves np out instead of sending an empty filter.
		if (!namePattern.equals("")) {
			builder.addAttribute("np", namePattern);
		}
		// populate <dss>
		this.SplitAndAddTypes(builder, objectTypes);
		// populate <ub>
		this.SplitAndAddUsedBy(builder, usedBy);
		// populate <us>
		this.SplitAndAddUses(builder, uses);
		// closing all tags
		builder.closeAll();
		return ParserUtils.ExecuteSearch(sessionID, builder, flags, xmlFlags);

	}

	protected void SplitAndAddTypes(XMLBuilder builder, String objectTypes) {
		if (objectTypes.equals("")) {
			return;
		}
		// The types are split on commas and each piece is trimmed, so "4, 12" yields two dss
		// elements with the texts "4" and "12". An input of "4,,12" yields an empty dss in the
		// middle.
		String split[] = objectTypes.split("[,]");
		for (int i = 0; i < split.length; i++) {
			builder.addChild("dss");
			builder.addText(split[i].trim());
			builder.closeElement();
		}
	}

	protected void SplitAndAddUsedBy(XMLBuilder builder, String ubString)
	throws TaskRequestMalformedException {
		if (ubString.equals("")) {
			return;
		}
		// parse and add
		String pairs[] = ubString.split("[;]"); // got a list of "ID, type"
		// ub is opened before the pairs are checked, so input made only of separators and spaces
		// still produces an empty ub.
		builder.addChild("ub");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].trim().equals("")) {
				continue;
			} // skip empty one
			// A pair without a comma has no second element, so reading idTypePair[1] throws
			// ArrayIndexOutOfBoundsException.
			String idTypePair[] = pairs[i].trim().split("[,]");
			builder.addChild("oi");
			builder.addAttribute("did", idTypePair[0].trim());
			builder.addAttribute("tp", idTypePair[1].trim());
			builder.closeElement();
		}
		builder.closeElement();
	}

	/**
	 * Parses "id,type;" pairs exactly as SplitAndAddUsedBy does, but wraps them in us instead of
	 * ub.
	 */
	protected void SplitAndAddUses(XMLBuilder builder, String usesString)
	throws TaskRequestMalformedException {
		if (usesString.equals("")) {
			return;
		}
		String pairs[] = usesString.split("[;]"); // got a list of "ID, type"
		builder.addChild("us");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].trim().equals("")) {
				continue;
			} // skip empty one
			String idTypePair[] = pairs[i].trim().split("[,]");
			builder.addChild("oi");
			builder.addAttribute("did", idTypePair[0].trim());
			builder.addAttribute("tp", idTypePair[1].trim());
			builder.closeElement();
		}
		builder.closeElement();
	}
}

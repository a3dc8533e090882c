/*
 * Runs a metadata search for an architect request and turns the XML it returns into the task
 * output. processRequest checks the required parameters and the user's privilege, then RunSearch
 * builds the search request in an XMLBuilder from the request parameters and sends it through
 * ParserUtils.ExecuteSearch. The SplitAndAdd helpers write their children into the same builder,
 * so they must run after the sct element is opened and before closeAll. The specialparse parameter
 * then decides which parser turns the returned XML into the root block.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.app.tasks.architect.utils.SchemaManipulationParser;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

public class SearchTask extends AbstractArchitectTask {

	/**
	 * Request key names; each one is registered in the constructor and read back through the
	 * matching metadata field below.
	 */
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
	private static final String PARAM_SPECIAL_PARSE = "specialparse";
	private static final String PARAM_TYPE_FILTER = "typeFilter";
	private static final String PARAM_VERSION_FILTER = "versionFilter";
	private static final String PARAM_TYPE_EXCLUDE_FILTER = "typeExcludeFilter";
	private static final String PARAM_VERSION_EXCLUDE_FILTER = "versionExcludeFilter";

	/**
	 * Handles returned by addParameterMetadata; they are set once in the constructor and used on
	 * every request to read values from RequestKeys.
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

	public SearchTask() {
		super("This task searches the metadata");
		addSessionStateParam(true, null);
		objectTypesTaskParam = addParameterMetadata(PARAM_OBJECTTYPES, "The object type to be searched", false, "", "string", null);
		schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID, "The schema id to be worked on", false, "", "guid", null);
		// The numeric defaults for access, domain and flags are registered as ints, but access and
		// domain are later read with getValue as strings and written into the XML as they are.
		accessTaskParam = addParameterMetadata(PARAM_SRCHACG, "access granted on the searched objects", false,
				5, "int", null);
		domainTaskParam = addParameterMetadata(PARAM_SRCHDOMAIN, "domain of the searched objects", false, 2,
				"int", null);
		flagsTaskParam = addParameterMetadata(PARAM_SRCHFLAGS, "flags of the searched objects", false, 1,
				"int", null);
		nameTaskParam = addParameterMetadata(PARAM_SRCHNAME, "name pattern", false, "", "simplestring", null);
		// Expected format is semicolon-separated "id,type" pairs, for example "A1,3; B2,4;", which
		// SplitAndAddUsedBy parses.
		usedbyTaskParam = addParameterMetadata(PARAM_SRCHUSEDBY, "used by objects id1,type1; id2,tp2;", false, "", "string", null);
		usesTaskParam = addParameterMetadata(PARAM_SRCHUSES, "uses objects id1,type1; id2,tp2;", false, "", "string", null);
		// For searchflags, -1 means no fg attribute is written; xmlflags is passed straight to
		// ExecuteSearch whatever its value.
		xmlFlagsTaskParam = addParameterMetadata(PARAM_SRCHMXLFLAGS, "xml flags options", false, -1, "int", null);
		searchObjFlagsTaskParam = addParameterMetadata(PARAM_SRCHOBJFLAGS, "search object flags options", false, -1, "int", null);
		specialParseTaskParam = addParameterMetadata(PARAM_SPECIAL_PARSE, "special parsing options", false, "", "simplestring", null);
		// The four filter strings are only read when specialparse is getDBRoles, where they are
		// handed to the DB role parser unchanged.
		typeFilterParam = addParameterMetadata(PARAM_TYPE_FILTER,
				"limit the returned dbroles to the ones with db types contained in the array, if the array is empty, all are returned", false, "",
				"string", null);
		versionFilterParam = addParameterMetadata(PARAM_VERSION_FILTER,
				"limit the returned dbroles to the ones with db versions contained in the array, if the array is empty, all are returned", false, "",
				"string", null);
		typeExcludeFilterParam = addParameterMetadata(PARAM_TYPE_EXCLUDE_FILTER, "exclude the db types contained in the array", false, "",
				"string", null);
		versionExcludeFilterParam = addParameterMetadata(PARAM_VERSION_EXCLUDE_FILTER, "exclude the db versions contained in the array", false,
				"", "string", null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

		RequestKeys requestKeys = context.getRequestKeys();
		// The required-parameter check runs before the session is fetched, and the privilege check
		// runs before any search is sent.
		checkForRequiredParameters(requestKeys);
		WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
		checkUserPrivilege(webIServerSession);

		String returnedxml = RunSearch(webIServerSession, requestKeys);
		// An empty result string ends the request without writing anything to the output.
		if (returnedxml.equals("")) {
			return;
		}
		String specialParse = specialParseTaskParam.getValue(requestKeys);
		// An empty specialparse uses the generic XML-to-JSON converter. The named options are
		// matched ignoring case, so "GETLAYERS" selects the layers parser. Any other value leaves
		// the output untouched.
		if (specialParse.equals("")) {
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateSearchTaskOutputFromXML(context, output, returnedxml);
		} else if (specialParse.equalsIgnoreCase("getLayers")) {
			context.setRootBlock(SchemaManipulationParser.GetLayers(returnedxml), output.getPrimaryContent(true));
		} else if (specialParse.equalsIgnoreCase("getDimensions")) {
			context.setRootBlock(SchemaManipulationParser.GetDimensions(returnedxml), output.getPrimaryContent(true));
		} else if (specialParse.equalsIgnoreCase("relationTables")) {
			context.setRootBlock(SchemaManipulationParser.GetRelationTables(returnedxml), output.getPrimaryContent(true));
		} else if (specialParse.equalsIgnoreCase("getDBRoles")) {
			try {
				// The DB role parser gets the session user's ID, the ID of the named user fetched
				// with index 2, and the four include and exclude filter strings. The resulting
				// block passes through adjustDBRoleBlock before it becomes the root block.
				context.setRootBlock(
						adjustDBRoleBlock(
								webIServerSession,
								SchemaManipulationParser.GetDBRoles(
										returnedxml,
										webIServerSession.getUserInfo().getID(),
										webIServerSession.getFactory().getObjectSource().getUserServicesSource()
												.getNamedUser(2).getID(),
										typeFilterParam.getValue(requestKeys), versionFilterParam.getValue(requestKeys),
										typeExcludeFilterParam.getValue(requestKeys), versionExcludeFilterParam.getValue(requestKeys))),
						output.getPrimaryContent(true));
			} catch (WebObjectsException e) {
				// Failures while looking up either user ID are wrapped so that callers only see
				// TaskException.
				throw new TaskException(e);
			}
		}
	}

	/**
	 * Hook that returns the parsed DB role block unchanged; a subclass can override it to change
	 * the block before it is set as the root.
	 */
	protected Block adjustDBRoleBlock(WebIServerSession webIServerSession, Block block) throws TaskException {
		return block;
	}

	/**
	 * Builds the search XML from the request parameters and returns whatever ExecuteSearch
	 * produces for it. A failure to read the session ID is rethrown as TaskException before any
	 * XML is built.
	 */
	protected String RunSearch(WebIServerSession webIServerSession, RequestKeys requestKeys) throws TaskException {
		String xml = null;
		String sessionID;
		try {
			sessionID = webIServerSession.getSessionID(false);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		// The builder is seeded with the session ID and the schema ID. The sct child opened below
		// stays open, so the following attributes and the helpers' child elements all land inside
		// it.
		XMLBuilder searchBuilder = ParserUtils.basicSearchBbuilder(sessionID, schemaIDTaskParam.getValue(requestKeys));
		String objTypes = objectTypesTaskParam.getValue(requestKeys);
		String access = accessTaskParam.getValue(requestKeys);
		String domainstr = domainTaskParam.getValue(requestKeys);
		// flags and xmlflags are read as ints and go to ExecuteSearch as arguments, not into the
		// search XML.
		int flags = flagsTaskParam.getIntValue(requestKeys);
		String namePattern = nameTaskParam.getValue(requestKeys);
		String usedby = usedbyTaskParam.getValue(requestKeys);
		String uses = usesTaskParam.getValue(requestKeys);
		int mxlFlags = xmlFlagsTaskParam.getIntValue(requestKeys);
		int objFlags = searchObjFlagsTaskParam.getIntValue(requestKeys);

		searchBuilder.addChild("sct");
		searchBuilder.addAttribute("acg", access);
		searchBuilder.addAttribute("dmn", domainstr);
		if (objFlags != -1) {
			searchBuilder.addAttribute("fg", objFlags);
		}
		// These four attributes are written with fixed values on every search, whatever the
		// request holds.
		searchBuilder.addAttribute("mo", -1);
		searchBuilder.addAttribute("dirty", 1);
		searchBuilder.addAttribute("bbn", 1);
		searchBuilder.addAttribute("bct", -1);

		// The np attribute is left out entirely when no name pattern is given.
		if (!namePattern.equals("")) {
			searchBuilder.addAttribute("np", namePattern);
		}
		// Children are written in this order: one dss per object type, then the ub block, then the
		// us block. Each helper writes nothing for an empty string.
		SplitAndAddTypes(searchBuilder, objTypes);
		SplitAndAddUsedBy(searchBuilder, usedby);
		SplitAndAddUses(searchBuilder, uses);
		// closeAll closes sct and any element still open before the XML is executed.
		searchBuilder.closeAll();

		xml = ParserUtils.ExecuteSearch(sessionID, searchBuilder, flags, mxlFlags);
		return xml;
	}

	/**
	 * Writes each comma-separated entry, trimmed, as the text of its own dss element. For example,
	 * "3, 4" gives two dss elements with 3 and 4. An empty middle entry such as in "3,,4" gives an
	 * empty dss element, while trailing empty entries are dropped by String.split.
	 */
	protected void SplitAndAddTypes(XMLBuilder searchBuilder, String objTypes) {
		if (objTypes.equals("")) {
			return;
		}
		String[] strTypes = objTypes.split("[,]");

		for (int i = 0; i < strTypes.length; i++) {
			searchBuilder.addChild("dss");
			searchBuilder.addText(strTypes[i].trim());
			searchBuilder.closeElement();
		}
	}

	/**
	 * Wraps all used-by references in one ub element, with one oi per entry. Entries are split on
	 * ';' and blank ones are skipped. Each remaining entry is split on ','; the first piece
	 * becomes did and the second becomes tp. For example, "A1,3; B2,4;" yields two oi elements.
	 */
	protected void SplitAndAddUsedBy(XMLBuilder searchBuilder, String usedby) throws TaskRequestMalformedException {
		if (usedby.equals("")) {
			return;
		}
		String[] objpairs = usedby.split("[;]");
		// ub is opened as soon as the string is non-empty, so input made only of separators, such
		// as ";", still writes an empty ub element.
		searchBuilder.addChild("ub");
		for (int i = 0; i < objpairs.length; i++) {
			if (objpairs[i].trim().equals("")) {
				continue;
			}
			String objid = "";
			String objtype = "";
			String[] objinfo = objpairs[i].trim().split("[,]");
			objid = objinfo[0].trim();
			objtype = objinfo[1].trim();
			searchBuilder.addChild("oi");
			searchBuilder.addAttribute("did", objid);
			searchBuilder.addAttribute("tp", objtype);
			searchBuilder.closeElement();
		}
		// Closing ub here makes the following us element a sibling inside sct rather than a child
		// of ub.
		searchBuilder.closeElement();
	}

	/**
	 * Same parsing as SplitAndAddUsedBy, but the references are wrapped in a us element instead of
	 * ub.
	 */
	protected void SplitAndAddUses(XMLBuilder searchBuilder, String uses) throws TaskRequestMalformedException {
		if (uses.equals("")) {
			return;
		}
		String[] objpairs = uses.split("[;]");
		searchBuilder.addChild("us");
		for (int i = 0; i < objpairs.length; i++) {
			if (objpairs[i].trim().equals("")) {
				continue;
			}
			String objid = "";
			String objtype = "";
			String[] objinfo = objpairs[i].trim().split("[,]");
			objid = objinfo[0].trim();
			objtype = objinfo[1].trim();
			searchBuilder.addChild("oi");
			searchBuilder.addAttribute("did", objid);
			searchBuilder.addAttribute("tp", objtype);
			searchBuilder.closeElement();
		}
		searchBuilder.closeElement();
	}
}

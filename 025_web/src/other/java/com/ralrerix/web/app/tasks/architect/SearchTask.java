/*
 * Runs a metadata search in the session and writes the result either as converted XML output or as
 * a block built by a named special parser. processRequest reads the filter parameters. RunSearch
 * gets the session ID and passes every search parameter to processRunSearch, which assembles the
 * search XML and runs it through ParserUtils. A non-empty result goes to the XML/JSON converter
 * when specialparse is empty. Otherwise it goes to process, which picks a SchemaManipulationParser
 * routine by name. RunSearch, the SplitAndAdd methods and adjustDBRoleBlock are protected, so
 * subclasses can override them.
 */
package com.ralrerix.web.app.tasks.architect;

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
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;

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
    private static final String PARAM_SPECIAL_PARSE = "specialparse";
    private static final String PARAM_TYPE_FILTER = "typeFilter";
    private static final String PARAM_VERSION_FILTER = "versionFilter";
    private static final String PARAM_TYPE_EXCLUDE_FILTER = "typeExcludeFilter";
    private static final String PARAM_VERSION_EXCLUDE_FILTER = "versionExcludeFilter";
    private static final String PARAM_NAME_IS_DI = "isDataImport";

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

    public SearchTask() {
        super("This task searches the metadata");

        addSessionStateParam(false /*optional*/, null /*ignored*/);
        objectTypesTaskParam = addParameterMetadata(PARAM_OBJECTTYPES, "The object type to be searched", false /*optional*/, "", "string", null);
        schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID, "The schema id to be worked on", false /*optional*/, "", "guid", null);
        // accessgranted and domain are typed as int but are later read with getValue and written
        // as string attributes. searchflags defaults to -1, which leaves the fg attribute out of
        // the query.
        accessTaskParam = addParameterMetadata(PARAM_SRCHACG, "access granted on the searched objects", false /*optional*/, 5, "int", null);
        domainTaskParam = addParameterMetadata(PARAM_SRCHDOMAIN, "domain of the searched objects", false, 2, "int", null);
        flagsTaskParam = addParameterMetadata(PARAM_SRCHFLAGS, "flags of the searched objects", false, 1, "int", null);
        nameTaskParam = addParameterMetadata(PARAM_SRCHNAME, "name pattern", false, "", "simplestring", null);
        usedbyTaskParam = addParameterMetadata(PARAM_SRCHUSEDBY, "used by objects id1,type1; id2,tp2;", false, "", "string", null);
        usesTaskParam = addParameterMetadata(PARAM_SRCHUSES, "uses objects id1,type1; id2,tp2;", false, "", "string", null);
        xmlFlagsTaskParam = addParameterMetadata(PARAM_SRCHMXLFLAGS, "xml flags options", false, -1, "int", null);
        searchObjFlagsTaskParam = addParameterMetadata(PARAM_SRCHOBJFLAGS, "search object flags options", false, -1, "int", null);
        specialParseTaskParam = addParameterMetadata(PARAM_SPECIAL_PARSE, "special parsing options", false, "", "simplestring", null);

        // The four filter strings and isDataImport are used only by the getDBRoles special parse
        // in process.
        typeFilterParam = addParameterMetadata(PARAM_TYPE_FILTER, "limit the returned dbroles to the ones with db types contained in the array, if the array is empty, all are returned", false, "", "string", null);
        versionFilterParam = addParameterMetadata(PARAM_VERSION_FILTER, "limit the returned dbroles to the ones with db versions contained in the array, if the array is empty, all are returned", false, "", "string", null);
        typeExcludeFilterParam = addParameterMetadata(PARAM_TYPE_EXCLUDE_FILTER, "exclude the db types contained in the array", false, "", "string", null);
        versionExcludeFilterParam = addParameterMetadata(PARAM_VERSION_EXCLUDE_FILTER, "exclude the db versions contained in the array", false, "", "string", null);
        isDataImportParam = addParameterMetadata(PARAM_NAME_IS_DI, "Brings back all the db roles or only the ones for Data Import", false, false, "boolean", null);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();

        checkForRequiredParameters(requestKeys);

        WebIServerSession sessionInfo = context.getWebIServerSession("sessionState" /*sessionStateKey default*/, null /*appIDName default*/);
        WebObjectsFactory factory = sessionInfo.getFactory();

        String typeFilter = typeFilterParam.getValue(requestKeys);
        String versionFilter = versionFilterParam.getValue(requestKeys);
        String typeExcludeFilter = typeExcludeFilterParam.getValue(requestKeys);
        String versionExcludeFilter = versionExcludeFilterParam.getValue(requestKeys);
        Boolean isDataImport = isDataImportParam.getBooleanValue(requestKeys);

        String strResult = RunSearch(factory.getIServerSession(), requestKeys);

        // An empty search result leaves the output untouched.
        if (!strResult.equals("")) {
            String special = specialParseTaskParam.getValue(requestKeys);

            // With no specialparse value, the raw XML is handed to the shared converter. Otherwise
            // process chooses a parser. An unrecognised name yields a null block, which also
            // leaves the output untouched.
            if (special.equals("")) {
                XMLJSONFactory.getInstance().getXMLJSONConverter().populateSearchTaskOutputFromXML(context, output, strResult);
            } else {
                Block block = process(factory, typeFilter, versionFilter, typeExcludeFilter, versionExcludeFilter, isDataImport, strResult, special);

                if (block != null) {
                    context.setRootBlock(block, output.getPrimaryContent(true));
                }
            }
        }
    }

    /**
     * Names are matched case-insensitively in this order: getLayers, getDimensions,
     * relationTables, getDBRoles. The first match parses strResult, and any other name returns
     * null. Only the getDBRoles branch uses the factory and the filter arguments.
     */
    public Block process(WebObjectsFactory factory, String typeFilter, String versionFilter, String typeExcludeFilter, String versionExcludeFilter, Boolean isDataImport, String strResult, String special)
            throws TaskException {
        if (special.equalsIgnoreCase("getLayers")) {
            return SchemaManipulationParser.GetLayers(strResult);
        }

        if (special.equalsIgnoreCase("getDimensions")) {
            return SchemaManipulationParser.GetDimensions(strResult);
        }

        if (special.equalsIgnoreCase("relationTables")) {
            return SchemaManipulationParser.GetRelationTables(strResult);
        }

        if (special.equalsIgnoreCase("getDBRoles")) {
            try {
                String userID = factory.getIServerSession().getUserInfo().getID();

                // The ID from getNamedUser(2) is passed to GetDBRoles as everyoneID, together with
                // the current user's ID.
                String everyoneID = factory.getObjectSource().getUserServicesSource().getNamedUser(2).getID();

                ArrayList<String> dbRoleIDs = new ArrayList<>();

                // When isDataImport is set, the IDs of the DB roles attached to the session's
                // project are collected. The project is looked up by the session's project ID and
                // populated first if needed, so getDBRoles has data to return.
                if (isDataImport) {
                    //get dbRoles off the project
                    WebProject webProject = factory.getProjectSource().getProjects().itemByDSSID(factory.getIServerSession().getProjectID()).getProjectInfo();

                    //check to see if the project is populated
                    if (!webProject.isPopulated()) {
                        webProject.populate();
                    }

                    //create the array of dbRoles
                    SimpleList dbRoles = webProject.getDBRoles();

                    for (int i = 0; i < dbRoles.size(); i++) {
                        dbRoleIDs.add(((WebDBRole) dbRoles.item(i)).getID());
                    }
                }

                Block block;
                // An empty ID list selects the overload without it, whether because isDataImport
                // is false or the project has no DB roles. For example, a project with three roles
                // passes a three-element list instead.
                if (!dbRoleIDs.isEmpty()) {
                    block = SchemaManipulationParser.GetDBRoles(strResult, userID, everyoneID, typeFilter, versionFilter, typeExcludeFilter, versionExcludeFilter, dbRoleIDs);
                } else {
                    block = SchemaManipulationParser.GetDBRoles(strResult, userID, everyoneID, typeFilter, versionFilter, typeExcludeFilter, versionExcludeFilter);
                }

                // The parsed block always passes through adjustDBRoleBlock before it is returned.
                return adjustDBRoleBlock(factory.getIServerSession(), block);
            } catch (WebObjectsException e) {
                throw new TaskException(e);
            }
        }

        return null;
    }

    /**
     * Subclasses can post-process the DB role block here. This base version returns its argument
     * unchanged.
     */
    protected Block adjustDBRoleBlock(WebIServerSession currentSession, Block dbRoles) throws TaskException {
        return dbRoles;
    }

    /**
     * A failure from getSessionID(false) becomes a TaskException. accessgranted, domain and the
     * text parameters are passed as strings, while flags, xmlflags and searchflags are passed as
     * ints.
     */
    protected String RunSearch(WebIServerSession sessionInfo, RequestKeys requestKeys) throws TaskException {
        String sessionID = null;
        try {
            sessionID = sessionInfo.getSessionID(false);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        return processRunSearch(sessionID,
                schemaIDTaskParam.getValue(requestKeys),
                objectTypesTaskParam.getValue(requestKeys),
                accessTaskParam.getValue(requestKeys),
                domainTaskParam.getValue(requestKeys),
                flagsTaskParam.getIntValue(requestKeys),
                nameTaskParam.getValue(requestKeys),
                usedbyTaskParam.getValue(requestKeys),
                usesTaskParam.getValue(requestKeys),
                xmlFlagsTaskParam.getIntValue(requestKeys),
                searchObjFlagsTaskParam.getIntValue(requestKeys));
    }

    /**
     * Returns the raw result string from ParserUtils.ExecuteSearch, run with flags and xmlFlags.
     * closeAll must come after every child is added, because it closes all open elements before
     * the builder is handed to ExecuteSearch.
     */
    public String processRunSearch(String sessionID, String schemaID,
                                   String objectTypes, String accessGranted,
                                   String domain, int flags,
                                   String namePattern, String usedBy,
                                   String uses, int xmlFlags, int searchObjFlags) throws TaskException {

        XMLBuilder xmlBuilder = ParserUtils.basicSearchBbuilder(sessionID, schemaID);

        // sct stays open, so the attributes below and the dss, ub and us elements added by the
        // SplitAndAdd methods all land inside it.
        xmlBuilder.addChild("sct");
        xmlBuilder.addAttribute("acg", accessGranted);
        xmlBuilder.addAttribute("dmn", domain);
        // -1, the parameter default, leaves fg out.
        if (searchObjFlags != -1){
            xmlBuilder.addAttribute("fg", searchObjFlags);
        }

        xmlBuilder.addAttribute("mo", -1);
        xmlBuilder.addAttribute("dirty", 1);
        xmlBuilder.addAttribute("bbn", 1);
        xmlBuilder.addAttribute("bct", -1);

        // An empty name pattern leaves np out.
        if (!namePattern.equals("")) {
            xmlBuilder.addAttribute("np", namePattern);
        }

        SplitAndAddTypes(xmlBuilder, objectTypes);
        SplitAndAddUsedBy(xmlBuilder, usedBy);
        SplitAndAddUses(xmlBuilder, uses);

        xmlBuilder.closeAll();

        String result = ParserUtils.ExecuteSearch(sessionID, xmlBuilder, flags, xmlFlags);

        return result;
    }

    /**
     * Each comma-separated type becomes its own dss element with trimmed raw text, so "3, 8"
     * yields two dss elements holding 3 and 8. split drops trailing empty pieces, but an inner
     * empty piece, as in "3,,8", still produces an empty dss element.
     */
    protected void SplitAndAddTypes(XMLBuilder xmlBuilder,
                                    String types) {
        if (types.equals("")) {
            return;
        }
        String[] splitedTypes = types.split("[,]");

        for (int i = 0; i < splitedTypes.length; ++i) {
            xmlBuilder.addChild("dss");
            xmlBuilder.addRawText(splitedTypes[i].trim());
            xmlBuilder.closeElement();
        }

    }

    /**
     * Parses semicolon-separated "id,type" pairs into oi elements with did and tp attributes, all
     * inside one ub element. For "id1,3; id2,4;", split gives two entries because the trailing
     * empty one is dropped, so two oi elements are written. Blank entries are skipped and fields
     * after the second comma are ignored. An entry with no comma fails with
     * ArrayIndexOutOfBoundsException when oi[1] is read.
     */
    protected void SplitAndAddUsedBy(XMLBuilder xmlBuilder,
                                     String usedBy) throws TaskRequestMalformedException {
        if (usedBy.equals("")) {
            return;
        }

        String[] splited = usedBy.split("[;]");

        // ub is opened before any entry is checked, so input made only of separators or blanks,
        // such as "; ;", still writes an empty ub element.
        xmlBuilder.addChild("ub");

        for (int i = 0; i < splited.length; ++i) {
            if (splited[i].trim().equals("")) {
                continue;
            }

            String[] oi = splited[i].trim().split("[,]");
            xmlBuilder.addChild("oi");
            xmlBuilder.addAttribute("did", oi[0].trim());
            xmlBuilder.addAttribute("tp", oi[1].trim());
            xmlBuilder.closeElement();
        }

        // Closing ub here makes the later us element a sibling inside sct, not a child of ub.
        xmlBuilder.closeElement();

    }

    /**
     * Parses and checks entries the same way as SplitAndAddUsedBy, but the oi elements go inside a
     * us element.
     */
    protected void SplitAndAddUses(XMLBuilder xmlBuilder,
                                   String uses) throws TaskRequestMalformedException {
        if (uses.equals("")) {
            return;
        }

        String[] splited = uses.split("[;]");

        xmlBuilder.addChild("us");

        for (int i = 0; i < splited.length; ++i) {
            if (splited[i].trim().equals("")) {
                continue;
            }

            String[] oi = splited[i].trim().split("[,]");
            xmlBuilder.addChild("oi");
            xmlBuilder.addAttribute("did", oi[0].trim());
            xmlBuilder.addAttribute("tp", oi[1].trim());
            xmlBuilder.closeElement();
        }

        // Closes us, so the caller's closeAll ends at sct.
        xmlBuilder.closeElement();

    }
}

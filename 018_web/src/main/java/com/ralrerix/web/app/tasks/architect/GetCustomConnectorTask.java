/*
 * Runs a repository search through the caller's session and keeps only the hits whose definition's
 * "dbtp" attribute appears in a comma-separated type filter. It then loads each kept object's
 * thumbnail XML and copies selected attributes into a result block. processRequest reads the
 * registered parameters and passes them to process. process builds and runs the search through
 * searchConnector and the SplitAndAdd helpers, and parses the reply with connectorHandler into
 * parallel id and name lists. For each id, addToRespObj fills an item under "els", or records id
 * and name under "failedEls" when loading throws WebObjectsException. bFactory and filterArray are
 * instance fields set at the start of process; isDBTypeValid reads filterArray while parsing, so
 * process must assign it before any handler runs.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractArchitectTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Passes an empty string to the base task and registers every request parameter in the
 * constructor, so the metadata exists before any request is processed.
 */
public class GetCustomConnectorTask extends AbstractArchitectTask  {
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

    /**
     * Each handle is the value returned by addParameterMetadata and is later used to read that
     * parameter from the request keys, falling back to its registered default.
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
    private BlockFactory bFactory;
    /**
     * Holds typeFilter split on commas; process fills it and isDBTypeValid reads it during parsing
     * of the search reply.
     */
    private String[] filterArray;

    public GetCustomConnectorTask() {
        super("");
        addSessionStateParam(false, null);
        // Each call passes false for the third argument, a default value and a type name; for
        // example accessgranted defaults to 5, domain to 2 and flags to 1, while searchflags
        // defaults to -1, which searchConnector treats as "leave out fg".
        objectTypesTaskParam = addParameterMetadata(PARAM_OBJECTTYPES, "The object type to be searched", false, "", "string", null);
        schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID, "The schema id to be worked on", false, "", "guid", null);
        accessTaskParam = addParameterMetadata(PARAM_SRCHACG, "access granted on the searched objects", false, Integer.valueOf(5), "int", null);
        domainTaskParam = addParameterMetadata(PARAM_SRCHDOMAIN, "domain of the searched objects", false, Integer.valueOf(2), "int", null);
        flagsTaskParam = addParameterMetadata(PARAM_SRCHFLAGS, "flags of the searched objects", false, Integer.valueOf(1), "int", null);
        nameTaskParam = addParameterMetadata(PARAM_SRCHNAME, "name pattern", false, "", "simplestring", null);
        usedbyTaskParam = addParameterMetadata(PARAM_SRCHUSEDBY, "used by objects id1,type1; id2,tp2;", false, "", "string", null);
        usesTaskParam = addParameterMetadata(PARAM_SRCHUSES, "uses objects id1,type1; id2,tp2;", false, "", "string", null);
        xmlFlagsTaskParam = addParameterMetadata(PARAM_SRCHMXLFLAGS, "xml flags options", false, Integer.valueOf(-1), "int", null);
        searchObjFlagsTaskParam = addParameterMetadata(PARAM_SRCHOBJFLAGS, "search object flags options", false, Integer.valueOf(-1), "int", null);
        specialParseTaskParam = addParameterMetadata(PARAM_SPECIAL_PARSE, "special parsing options", false, "", "simplestring", null);
        typeFilterParam = addParameterMetadata(PARAM_TYPE_FILTER, "limit the returned dbroles to the ones with db types contained in the array, if the array is empty, all are returned", false, "", "string", null);
        versionFilterParam = addParameterMetadata(PARAM_VERSION_FILTER, "limit the returned dbroles to the ones with db versions contained in the array, if the array is empty, all are returned", false, "", "string", null);
        typeExcludeFilterParam = addParameterMetadata(PARAM_TYPE_EXCLUDE_FILTER, "exclude the db types contained in the array", false, "", "string", null);
        versionExcludeFilterParam = addParameterMetadata(PARAM_VERSION_EXCLUDE_FILTER, "exclude the db versions contained in the array", false, "", "string", null);
        isDataImportParam = addParameterMetadata(PARAM_NAME_IS_DI, "Brings back all the db roles or only the ones for Data Import", false, Boolean.valueOf(false), "boolean", null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        try {
            RequestKeys requestKeys = context.getRequestKeys();
            checkForRequiredParameters(requestKeys);
            // objecttypes is read twice: as a string it becomes dss children of the search, and as
            // an int it is the type passed to getThumbnailObjectXML, so one numeric value serves
            // both roles. accessgranted and domain are read with getValue and written as attribute
            // text.
            Block rootBlock = process(context.getWebIServerSession("sessionState", null), schemaIDTaskParam.getValue(requestKeys),
                    objectTypesTaskParam.getValue(requestKeys), accessTaskParam.getValue(requestKeys), domainTaskParam.getValue(requestKeys), flagsTaskParam.getIntValue(requestKeys),
                    nameTaskParam.getValue(requestKeys), usedbyTaskParam.getValue(requestKeys), usesTaskParam.getValue(requestKeys), xmlFlagsTaskParam.getIntValue(requestKeys), searchObjFlagsTaskParam.getIntValue(requestKeys),
                    objectTypesTaskParam.getIntValue(requestKeys), typeFilterParam.getValue(requestKeys));


            // The built block becomes the root block, bound to the primary content of the output.
            context.setRootBlock(rootBlock, output.getPrimaryContent(true));
        }
        catch (WebObjectsException e) {
            // Session and object-source failures reach the caller as TaskException.
            throw new TaskException(e);
        }
    }


    public Block process(WebIServerSession webIServerSession, String schemaID, String objectTypes, String accessGranted, String domain, int flags,
                         String namePattern, String usedBy, String uses, int xmlFlags, int searchObjFlags, int objectTypeValue, String typeFilter)
            throws TaskException, WebObjectsException {

        bFactory = BlockFactory.getInstance();
        // String.split keeps whitespace, so "A, B" yields "A" and " B", and a dbtp of "B" matches
        // neither. An empty typeFilter yields one empty entry, so only a dbtp equal to "" passes.
        filterArray = typeFilter.split(",");
        String searchReponse = searchConnector(webIServerSession, schemaID, objectTypes, accessGranted, domain, flags, namePattern, usedBy, uses, xmlFlags, searchObjFlags);

        Block updatedResponse = bFactory.newBlock();
        try {
            // Both lists grow together in connectorHandler, so index i in one always pairs with
            // index i in the other.
            List<String> idList = new ArrayList<String>();
            ArrayList<String> nameList = new ArrayList<String>();
            // A SAXException from this parse or from any addToRespObj call leaves the try block,
            // and the method returns the block with whatever entries were added before it.
            SAXSupport.getInstance().parse(searchReponse, new connectorHandler(idList, nameList));

            // One object source serves every per-id lookup in the loop below.
            WebObjectSource objectSrc = webIServerSession.getFactory().getObjectSource();
            BlockList elements = bFactory.newBlockList();
            BlockList failedEls = bFactory.newBlockList();
            // Both lists are attached before they are filled, so the response always carries "els"
            // and "failedEls", even when no id passed the filter.
            updatedResponse.setOrCreateProperty("els", "List", elements);
            updatedResponse.setOrCreateProperty("failedEls", "List", failedEls);


            // A fresh item and failedItem are made for each id; addToRespObj puts exactly one of
            // them into its list unless parsing throws.
            for(int i = 0; i < idList.size(); i++){
                Block item = bFactory.newBlock();
                Block failedItem = bFactory.newBlock();
                GetCustomConnectorTask.IntermediateParams params = new GetCustomConnectorTask.IntermediateParams(idList, nameList, item, failedItem, elements, failedEls);
                addToRespObj(objectSrc, params, objectTypeValue, i);
            }

        } catch (SAXException e) {

        }

        return updatedResponse;

    }

    /**
     * Builds the search request as XML under an "sct" element and returns the raw reply text from
     * ParserUtils.ExecuteSearch.
     */
    private String searchConnector(WebIServerSession webIServerSession, String schemaID, String objectTypes, String accessGranted, String domain, int flags,
                                   String namePattern, String usedBy, String uses, int xmlFlags, int searchObjFlags) throws TaskException {

        XMLBuilder builder = null;
        String response;

        String sessionId = null;

        try {
            // Without a session id no request can be built, so a failure here ends the task.
            sessionId = webIServerSession.getSessionID(false);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        // addChild opens "sct", and the following addAttribute calls apply to it until child
        // elements are added.
        builder = ParserUtils.basicSearchBbuilder(sessionId, schemaID);
        builder.addChild("sct");
        builder.addAttribute("acg", accessGranted);
        builder.addAttribute("dmn", domain);
        if (searchObjFlags != -1) {
            builder.addAttribute("fg", searchObjFlags);
        }
        // mo and bct are fixed at -1, and dirty and bbn both evaluate to 1.
        builder.addAttribute("mo", -1);
        builder.addAttribute("dirty", true ? 1:0);
        builder.addAttribute("bbn", true ? 1:0);
        builder.addAttribute("bct", -1);
        // The name pattern is sent only when non-empty, so its default of "" adds no np attribute.
        if (!namePattern.equals("")) {
            builder.addAttribute("np", namePattern);
        }
        // Type, used-by and uses children are added after all sct attributes, because addChild
        // moves the builder into the new element.
        SplitAndAddTypes(builder, objectTypes);
        SplitAndAddUsedBy(builder, usedBy);
        SplitAndAddUses(builder, uses);
        // closeAll closes every open element so the document is complete before it is sent.
        builder.closeAll();

        response = ParserUtils.ExecuteSearch(sessionId, builder, flags, xmlFlags);

        return response;

    }

    /**
     * "39, 40" becomes two dss elements with text "39" and "40", each trimmed and escaped. An
     * empty string adds nothing.
     */
    protected void SplitAndAddTypes(XMLBuilder builder, String types) {
        if (types.equals("")) return;
        // The character class "[,]" matches a literal comma. Trailing empty pieces are dropped by
        // split, but "a,,b" keeps an empty middle entry, which produces an empty dss element.
        String[] typeArray = types.split("[,]");
        for (int i = 0; i < typeArray.length; i++) {
            builder.addChild("dss");
            // addRawText writes the text as given, so the XML escaping is done here beforehand.
            builder.addRawText(escapeXmlText(typeArray[i].trim()));
            builder.closeElement();
        }
    }

    /**
     * Replaces the five XML special characters with entities and copies all others unchanged; for
     * example "a<b&c" becomes "a&lt;b&amp;c". The buffer starts at the input length and grows when
     * entities lengthen it.
     */
    private static String escapeXmlText(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Parses "id1,type1; id2,tp2;" into one ub element holding an oi per pair, with did and tp
     * attributes. Blank segments, including the empty piece after a trailing semicolon, are
     * skipped. A segment with no comma has no second element, so oiEls[1] throws
     * ArrayIndexOutOfBoundsException. Fields after the second are ignored.
     */
    protected void SplitAndAddUsedBy(XMLBuilder builder, String usedBy) throws TaskRequestMalformedException {
        if (usedBy.equals("")) return;
        String[] usedByArray = usedBy.split("[;]");
        builder.addChild("ub");
        for (int i = 0; i < usedByArray.length; i++) {
            if (usedByArray[i].trim().equals("")) continue;
            String[] oiEls = usedByArray[i].trim().split("[,]");
            builder.addChild("oi");
            builder.addAttribute("did", oiEls[0].trim());
            builder.addAttribute("tp", oiEls[1].trim());
            builder.closeElement();
        }
        // Closes ub so the next helper's element becomes a sibling inside sct, not a child of ub.
        builder.closeElement();
    }

    /**
     * Same pair format and rules as SplitAndAddUsedBy, but wraps the oi elements in a us element.
     */
    protected void SplitAndAddUses(XMLBuilder builder, String uses) throws TaskRequestMalformedException {
        if (uses.equals("")) return;
        String[] usesArray = uses.split("[;]");
        builder.addChild("us");
        for (int i = 0; i < usesArray.length; i++) {
            if (usesArray[i].trim().equals("")) continue;
            String[] oiEls = usesArray[i].trim().split("[,]");
            builder.addChild("oi");
            builder.addAttribute("did", oiEls[0].trim());
            builder.addAttribute("tp", oiEls[1].trim());
            builder.closeElement();
        }
        builder.closeElement();
    }


    /**
     * Linear, case-sensitive comparison against filterArray; a null attribute returns false, since
     * equals(null) is false.
     */
    protected boolean isDBTypeValid(String attribute){

        for (int i = 0; i < filterArray.length; i++){
            if(filterArray[i].equals(attribute)){
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the thumbnail XML for idList[i] with the numeric object type and parses it into the
     * item. A WebObjectsException routes the entry to failedEls, while a SAXException propagates
     * to process.
     */
    protected void addToRespObj(WebObjectSource webObjectSource, GetCustomConnectorTask.IntermediateParams params, int objectTypeValue, int i) throws SAXException{

        List<String> idList = params.idList;
        List<String> nameList = params.nameList;
        Block item = params.item;
        Block failedItem = params.failedItem;
        BlockList elements = params.elements;
        BlockList failedEls = params.failedEls;

        try {
            String s = webObjectSource.getThumbnailObjectXML(idList.get(i), objectTypeValue);
            SAXSupport.getInstance().parse(s, new connectorObjecthandler(item));
            // The item is added only after its parse completes, so a partly filled item never
            // reaches "els".
            elements.add(item);
        } catch (WebObjectsException e) {
            // The failed entry takes id and name from the same index, relying on the lists being
            // parallel.
            failedItem.setOrCreateProperty("oid","String",idList.get(i));
            failedItem.setOrCreateProperty("n","String",nameList.get(i));
            failedEls.add(failedItem);
        }
    }

    /**
     * When depth is 2, it remembers did and n of each "oi" element. When depth is 3, each "def"
     * whose dbtp passes isDBTypeValid appends the remembered pair. An oi with two matching defs is
     * listed twice, and one with no matching def is dropped.
     */
    private class connectorHandler extends AbstractHandler {

        private List<String> localIdList;
        private List<String> localNameList;
        private String objectID;
        private String objectName;

        public connectorHandler(List<String> localIdList, List<String> localNameList){
            this.localIdList = localIdList;
            this.localNameList = localNameList;
        }

        protected void doStartElement(String arg0, String localName, String arg2, AttributesXt attrs) throws SAXException {
            if (depth == 2)
            {
                if ("oi".equals(localName)) {
                    objectID = attrs.getStrValue("did");
                    objectName = attrs.getStrValue("n");
                };

            }
            else if(depth == 3){
                if("def".equals(localName)){
                    if(isDBTypeValid(attrs.getStrValue("dbtp"))){
                        localIdList.add(objectID);
                        localNameList.add(objectName);
                    }
                }
            }

        }
        /**
         * Nothing is reset here, so objectID and objectName keep their values until the next oi
         * replaces them.
         */
        protected void doEndElement(String arg0, String localName, String arg2) throws SAXException {
        }

    }

    /**
     * Copies attributes from one object's thumbnail XML into a single block: object identity from
     * "oi" at depth 3, the "connstr" of "dbc" at depth 5 as url, and "ln" and "password" of "dbl"
     * at depth 8. Each property defaults to "" when its attribute is absent, and a later matching
     * element calls setOrCreateProperty again with the same name.
     */
    private class connectorObjecthandler extends AbstractHandler {
        private Block block;
        public connectorObjecthandler(Block item){
            this.block = item;
        }

        protected void doStartElement(String arg0, String localName, String arg2, AttributesXt attrs) throws SAXException {
            if (depth == 3)
            {
                if ("oi".equals(localName)) {
                    int objType = attrs.getIntValue("tp");
                    int objSubtype = attrs.getIntValue("stp");
                    // Identity, description and icon properties are set only for this type and
                    // subtype pair, while url, user and pwd are set regardless of it.
                    if(objType == 29 && objSubtype == 7430){
                        block.setOrCreateProperty("oid","String",attrs.getStrValue("did",""));
                        block.setOrCreateProperty("n","String",attrs.getStrValue("n",""));
                        block.setOrCreateProperty("desc","String",attrs.getStrValue("des",""));
                        block.setOrCreateProperty("iconData","String",attrs.getStrValue("thumbnail",""));
                    }
                };

            }
            else if(depth == 5){
                // connection url
                if("dbc".equals(localName)){
                    block.setOrCreateProperty("url","String",attrs.getStrValue("connstr",""));
                }
            }
            else if(depth == 8){
                // users
                if("dbl".equals(localName)){
                    block.setOrCreateProperty("user","String",attrs.getStrValue("ln",""));
                    block.setOrCreateProperty("pwd","String",attrs.getStrValue("password",""));
                }

            }

        }
        protected void doEndElement(String arg0, String localName, String arg2) throws SAXException {
        }
    }

    /**
     * Bundles one loop iteration's arguments for addToRespObj; the lists are shared by all
     * iterations, while item and failedItem are new each time.
     */
    private class IntermediateParams {
        List<String> idList;
        List<String> nameList;
        Block item;
        Block failedItem;
        BlockList elements;
        BlockList failedEls;
        public IntermediateParams(List<String> localIdList, List<String> localNameList, Block item, Block failedItem, BlockList elements, BlockList failedEls){
            this.idList = localIdList;
            this.nameList = localNameList;
            this.item = item;
            this.failedItem = failedItem;
            this.elements = elements;
            this.failedEls = failedEls;
        }
    }


}

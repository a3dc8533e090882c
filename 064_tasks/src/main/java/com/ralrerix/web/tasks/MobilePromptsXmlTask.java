/*
 * Returns the prompts of a report message (object type 3) or document message (type 55) as an
 * "rsl" XML element for a mobile client. When the message is not flagged as resolved, it fetches
 * the execution results and parses prompts from them, but only when the returned status is 2. If
 * that yields no prompts, it asks the document server for stored prompt answers. buildResponse
 * writes one "pif" element per prompt, with type-specific detail from the build...TypeSpecificXml
 * helpers and, on request, the number and date formats. With no prompts at all, it writes an empty
 * rsl element that carries only the locale ID.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptLocation;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebXMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class MobilePromptsXmlTask extends AbstractMobileTask
{
    //*************Parameter names**********************
    private static final String PARAM_NAME_OBJECT_TYPE = "objectType";
    private static final String PARAM_NAME_IS_RESOLVED = "isResolved";
    private static final String PARAM_NAME_INCLUDE_FORMATS = "includeFormats";

    //*************Constants***************************
    private static final String REPORT_EXT_PARAM = "<extendable_parameter>"
        + "<result_flags_2>" + "131072"
        + "</result_flags_2>" + "</extendable_parameter>";
    private static final String RW_EXT_PARAM = "<extendable_parameter>"
        + "<rw_report_result_flags_2>" + "131072"
        + "</rw_report_result_flags_2>" + "</extendable_parameter>";


    //*************Task parameters**********************
    private final TaskParameterMetadata includeFormatsParam;
    private final TaskParameterMetadata objectTypeParam;
    private final TaskParameterMetadata isResolvedParam;

    public MobilePromptsXmlTask()
    {
        super("This task is used to refresh the inbox message of a mobile subscription.");
        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        // objectType is required and is later parsed with Integer.parseInt. A non-numeric value
        // throws NumberFormatException, which neither catch block in processRequest handles.
        this.objectTypeParam = addParameterMetadata(PARAM_NAME_OBJECT_TYPE, "Object type.", true, null);
        // Only the exact string "true" turns these flags on. "TRUE" or "1" count as false.
        this.isResolvedParam = addParameterMetadata(PARAM_NAME_IS_RESOLVED, "Whether the message is already resolved.", false, "false");
        this.includeFormatsParam = addParameterMetadata(PARAM_NAME_INCLUDE_FORMATS,
                "Whether to include the number and date format XML for the current locale in the XML.", false, "false");
    }

    @Override
    public void processRequest(TaskRequestContext context, MarkupOutput out)
            throws TaskException
    {
        try {
            RequestKeys keys = context.getRequestKeys();
            checkForRequiredParameters(keys);

            WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
            int objectType = Integer.parseInt(this.objectTypeParam.getValue(keys));
            // Resolving the extension parameter first rejects any type other than 3 or 55 before
            // any server call is made.
            String extendedParameter = getExtParam(objectType);
            String messageID = this.msgIDParam.getValue(keys);
            WebPrompts prompts = null;
            // Since getExtParam already allowed only 3 and 55, a false value here means a
            // document.
            boolean isReport = (objectType == 3);
            boolean resolved = "true".equals(isResolvedParam.getValue(keys));
            boolean includeFormats = "true".equals(includeFormatsParam.getValue(keys));


            // for an unresolved message, read the prompts from the execution results
            if (!resolved) {
                // The status out-parameter is filled in by the execution-results call and read
                // right after it.
                IntWrapper status = new IntWrapper();
                String sXMLResults = getPromptsXMLUsingResults(sessionState,
                        objectType, messageID, status);
                // Only status 2 leads to parsing the results. For any other status, prompts stays
                // null and the stored-answer path below is tried.
                boolean isPrompted = (status.getInt() == 2);
                if (isPrompted) {
                    prompts = getWebPrompts(sessionState, objectType, messageID);

                    // Reports parse the results with populateFromReport, while documents use the
                    // generic populate.
                    if (isReport) {
                        prompts.populateFromReport(sXMLResults);
                    } else {
                        prompts.populate(sXMLResults);
                    }

                }
            }
            
            // otherwise fall back to the stored prompt answers
            if (prompts==null){
                // Reached when the message is flagged as resolved, or when the results path
                // produced no prompts. The document server fills sXML, and it is parsed only when
                // HasPromptAnswerEx returns true.
                StringWrapper sXML = new StringWrapper();
                boolean hasPrompted = MobileTaskUtils.getDocumentServer()
                        .HasPromptAnswerEx(sessionState.getSessionID(), messageID, sXML, extendedParameter);
                
                if (hasPrompted) {
                    String promptAnswerXML = sXML.getString();
                    prompts = getWebPrompts(sessionState, objectType, messageID);
                    prompts.populate(promptAnswerXML);
                }
            }

            // The I-Server session's locale ID becomes the lcl attribute, whether or not any
            // prompts were found.
            buildResponse(out, context, prompts, String.valueOf(sessionState.getFactory().getIServerSession().getLocaleID()), sessionState, includeFormats);
        } catch (MSTRWebAPIException ex) {
            // Both API exception types are wrapped in the same TaskException, so callers see one
            // failure type.
            throw new TaskException(ex);
        } catch (WebObjectsException ex) {
            throw new TaskException(ex);
        }
    }



    /**
     * Fetches execution results from the report server for type 3 and from the document server
     * otherwise, each with its own flag value and matching extension parameter. The status wrapper
     * is filled as a side effect for the caller to inspect.
     */
    private String getPromptsXMLUsingResults(WebIServerSession sessionState,
                                             int objectType, String messageID, IntWrapper status)
        throws MSTRWebAPIException, WebObjectsException
    {
        String sXMLResults = null;

        if (objectType == 3) {
            sXMLResults = DSSXMLClassFactory.getServerSessionInstance()
                .getReportServer()
                    .GetExecutionResultsEx(sessionState.getSessionID(),
                    messageID,
                    32,
                    "",
                    -1,
                    REPORT_EXT_PARAM,
                    status);
        }
        else {
            sXMLResults = DSSXMLClassFactory.getServerSessionInstance()
                .getDocumentServer()
                    .GetExecutionResultsEx(
                        sessionState.getSessionID(),
                        messageID,
                        134217732,
                        -1,
                        RW_EXT_PARAM,
                        status);
        }

        return sXMLResults;
    }

    /**
     * Creates a new prompts collection bound to the message and object type. Callers must populate
     * it from XML before reading prompts out of it.
     */
    private WebPrompts getWebPrompts(WebIServerSession sessionState,
                                     int objectType, String messageID)
    {


        return sessionState.getFactory().getObjectSource().newPrompts(messageID,
            objectType);

    }

    /**
     * Maps 3 to REPORT_EXT_PARAM and 55 to RW_EXT_PARAM. Any other type, for example 4, throws a
     * malformed-request exception with the message "Invalid object type 4".
     */
    private String getExtParam(int objectType)
        throws TaskRequestMalformedException
    {
        String extendedParameter = "";

        if (objectType == 3) {
            extendedParameter = REPORT_EXT_PARAM;
        }
        else if (objectType == 55) {
            extendedParameter = RW_EXT_PARAM;
        }
        else {
            throw new TaskRequestMalformedException("Invalid object type "
                + objectType);
        }

        return extendedParameter;
    }

    protected void buildResponse(MarkupOutput out, TaskRequestContext context,
                                 WebPrompts prompts, String languageID,
                                 WebIServerSession sessionState, boolean includeFormat)
        throws TaskException
    {
        // With no prompts, the output is the fixed self-closed element `<rsl lcl="..."/>`, with no
        // formats even when they were requested.
        if (prompts == null) {
            out.append("<rsl lcl=\"" + languageID + "\" />");
        }
        else {
            WebXMLBuilder builder = new WebXMLBuilder();

            builder.addChild("rsl");

            builder.addAttribute("lcl", languageID);

            if (prompts != null) {
                int size = prompts.size();

                // Prompts are written in collection order, each as a complete pif element.
                for (int i = 0; i < size; i++) {
                    buildPromptXml(prompts.get(i), builder);
                }
            }
            // The format XML is appended inside rsl after all the pif elements.
            if (includeFormat) {
                addFormats(builder, sessionState);
            }


            builder.closeElement();
            out.append(builder.getBuffer().toString());
        }
    }

    /**
     * Writes one pif element for a prompt. Its common attributes come first, then an optional loc
     * child, the answer (pa) unless the prompt is canceled, any raw data-source XML, type-specific
     * children, and finally non-default display properties. Each child is closed before the next
     * is opened, so the nesting stays balanced.
     */
    protected void buildPromptXml(WebPrompt prompt, WebXMLBuilder builder)
    {
        builder.addChild("pif");
        builder.addAttribute("ptp", prompt.getPromptType());
        builder.addAttribute("pt", prompt.getDSSPromptType());
        builder.addBoolAttribute("cl", prompt.isClosed());
        builder.addAttribute("mn", prompt.getMeaning());
        builder.addAttribute("pin", prompt.getPIN());
        builder.addAttribute("ttl", prompt.getTitle());
        builder.addAttribute("min", prompt.getMin());
        builder.addAttribute("max", prompt.getMax());
        builder.addBoolAttribute("rqd", prompt.isRequired());

        WebPromptLocation loc = prompt.getPrimaryLocation();

        // The loc child is written only when the prompt has a primary location.
        if (loc != null) {
            builder.addChild("loc");
            builder.addAttribute("pin", loc.getPin());
            builder.addAttribute("did", loc.getId());
            builder.addAttribute("tp", loc.getType());
            builder.closeElement();
        }
        // Canceled prompts get no pa element. For the others, hasAnswer tells the client, without
        // parsing, whether the short answer XML that follows is empty.
        if (!prompt.isCanceled()) {
            builder.addChild("pa");
            //the hasAnswer attribute tells whether the prompt answer is non-empty.
            builder.addBoolAttribute("hasAnswer", !prompt.isAnswerEmpty());
            prompt.buildShortAnswerXML(builder);
            builder.closeElements("pa",true);
        }

        // The data-source string is inserted as raw XML, so it has to be well-formed on its own.
        if (StringUtils.isNotEmpty(prompt.getDataSources())) {
            builder.addRawXML(prompt.getDataSources());
        }

        // The casts tie the type codes to prompt classes: 1 constant, 2 elements, 4 objects, 3
        // expression. Any other type gets no type-specific XML.
        switch (prompt.getPromptType()) {
            case 1:
                buildConstantPromptTypeSpecificXml((WebConstantPrompt) prompt,
                    builder);
                break;

            case 2:
                buildElementsPromptTypeSpecificXml((WebElementsPrompt) prompt,
                    builder);
                break;

            case 4:
                buildObjectsPromptTypeSpecificXml((WebObjectsPrompt) prompt,
                    builder);
                break;

            case 3:
                WebExpressionPrompt expressionPrompt = (WebExpressionPrompt) prompt;
                int expressionType = expressionPrompt.getExpressionType();

                // Only expression types 16 and 22 get the res and or children. Other expression
                // prompts are written without them.
                if ((expressionType == 16)
                        || (expressionType == 22)) {
                    buildExpressionPromptTypeSpecificXml(expressionPrompt,
                        builder);
                }

                break;
        }

        // A prs element is written whenever properties exist, even if every property uses its
        // default. In that case prs is empty.
        WebProperties properties = prompt.getDisplayProperties();

        if (properties != null) {
            builder.addChild("prs");

            for (int i = 0; i < properties.size(); i++) {
                WebProperty property = properties.get(i);

                if (!property.getUseDefault()) {
                    builder.addChild("pr")
                        .addAttribute("n", property.getName())
                        .addAttribute("v", property.getValue());
                    builder.closeElement();
                }
            }

            builder.closeElements("prs",true);
        }

        builder.closeElements("pif",true);
    }

    /**
     * Constant prompts add only their data type, in a tsp child.
     */
    protected void buildConstantPromptTypeSpecificXml(
        WebConstantPrompt dataPrompt, WebXMLBuilder builder)
    {
        builder.addChild("tsp");
        builder.addAttribute("dtp", dataPrompt.getDataType());
        builder.closeElement();
    }

    /**
     * The formats come from the session's number locale, not from the locale ID used for lcl.
     */
    protected void addFormats(WebXMLBuilder builder, WebIServerSession sessionState)
    {
        builder.addRawXML(FormatUtils.getFormatXML(sessionState.getNumberWebLocale().getLocale()));
    }

    /**
     * Writes an optional restriction filter (res), the origin (or), and suggested elements, each
     * only when present and, where checked, non-empty.
     */
    protected void buildElementsPromptTypeSpecificXml(
        WebElementsPrompt elementsPrompt, WebXMLBuilder builder)
    {
        WebFilter filter = elementsPrompt.getDefinitionFilter();

        if ((filter != null) && !filter.isEmpty()) {
            builder.addChild("res");
            filter.buildShortXML(builder);
            builder.closeElements("res",true);
        }

        WebObjectInfo objectsOrigin = elementsPrompt.getOrigin();

        if (objectsOrigin != null) {
            String dateFormID = null;

            // For an origin of type 12, treated as an attribute, the browse forms are loaded once
            // on demand. A populate failure is swallowed and treated as having no forms.
            if (objectsOrigin.getType() == 12) {
                WebAttributeForms forms = ((WebAttribute) objectsOrigin).getBrowseForms();

                if (forms == null) {
                    try {
                        objectsOrigin.populate();
                        forms = ((WebAttribute) objectsOrigin).getBrowseForms();
                    } catch (WebObjectsException woe) {
                        forms = null;
                    }
                }

                // A dateFormID attribute is added only when there is exactly one browse form and
                // its data type is 14 or 16. For example, two forms give no dateFormID.
                if ((forms != null) && (forms.size() == 1)) {
                    int dtp = forms.get(0).getBaseAttributeFormDataType();

                    if ((dtp == 14)
                            || (dtp == 16)) {
                        dateFormID = forms.get(0).getID();
                    }
                }
            }

            builder.addChild("or");

            if (dateFormID != null) {
                builder.addAttribute("dateFormID", dateFormID);
            }

            objectsOrigin.buildShortObjectAttributes(builder);
            builder.closeElements("or",true);
        }

        // An empty suggested-answers collection is left out, just like a missing one.
        WebElements suggestedAnswers = elementsPrompt.getSuggestedAnswers();

        if (suggestedAnswers != null && suggestedAnswers.size() > 0) {
            builder.addChild("suggested");
            suggestedAnswers.buildShortXML(builder);
            builder.closeElements("suggested",true);
        }
    }

    /**
     * Adds non-empty suggested objects and the raw search restriction XML, each in its own wrapper
     * element.
     */
    protected void buildObjectsPromptTypeSpecificXml(
        WebObjectsPrompt objectsPrompt, WebXMLBuilder builder)
    {
        WebFolder suggestedObjects = objectsPrompt.getSuggestedAnswers();
        WebSearch searchRestriction = objectsPrompt.getSearchRestriction();

        if (suggestedObjects != null && suggestedObjects.size() > 0) {
            builder.addChild("suggested");
            suggestedObjects.buildShortXML(builder);
            builder.closeElements("suggested",true);
        }

        if (searchRestriction != null) {
            builder.addChild("searchxml");
            builder.addRawXML(searchRestriction.getXML());
            builder.closeElements("searchxml",true);
        }
    }

    /**
     * The res element with the expression type is always written. The or element is opened before
     * looking up the origin.
     */
    protected void buildExpressionPromptTypeSpecificXml(
        WebExpressionPrompt expressionPrompt, WebXMLBuilder builder)
    {
        builder.addChild("res");
        builder.addAttribute("tp", expressionPrompt.getExpressionType());
        builder.closeElements("res",true);
        builder.addChild("or");

        // A failure to load the origin is ignored and leaves it null, so the prompt is still
        // written without origin details.
        WebObjectInfo expressionOrigin = null;
        try {
            expressionOrigin = expressionPrompt.getOrigin();
        } catch (WebObjectsException ex) {
            //Swallow this
        }
        // Every origin adds its short attributes. Type 8 also adds its short XML and type 39 its
        // raw XML, while other types add nothing more.
        if (expressionOrigin != null) {
            expressionOrigin.buildShortObjectAttributes(builder);

            switch (expressionOrigin.getType()) {
                case 8:
                    expressionOrigin.buildShortXML(builder);
                    break;
                case 39:
                    builder.addRawXML(expressionOrigin.getXML());
                    break;
            }

            builder.closeElements("or",true);
        }
    }
}

/*
 * Holds one hyperlink answer for a single target prompt: its answer mode, an optional origin unit
 * and form, and static or dynamic answer data. handle reads this from XML by handing nested
 * elements to BodyHandler, which may pass an "attGroups" block to ExpressionPromptAnswerHandler.
 * These handlers fill answer, staticAnswer, promptExpr, andExprList and the displayed-forms
 * strings, and buildState writes the same attributes back out. answerPrompt later switches on
 * answerMode to apply that data to a live prompt. Depending on the mode it closes the prompt,
 * cancels it and answers again from the parent's source or message answers, copies elements, sets
 * constant or expression answers, or builds element expressions. getDynamicUnits walks the grid's
 * title units to pick the units that feed a dynamic answer.
 */
package com.ralrerix.web.objects;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.RWControlGroupBy;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

class WebHyperLinkAnswerImpl implements WebHyperLinkAnswer {
    /**
     * Used only as the source class name in the severe log entry written by
     * answerExpressionPrompt.
     */
    private final String CLASS_NAME = "GetDossierTOCAndPromptsTask";
    /**
     * Owning collection, which supplies the template unit, the source answer XML and the message
     * answers. Only reportChange checks it for null; getTuImpl and the answer-with-same-prompt
     * path require it to be set.
     */
    private WebHyperLinkAnswersImpl parent;
    private String targetPromptId;
    private int targetPromptType;

    // mode 2 closes the prompt
    private int answerMode = 2;

    /**
     * Origin unit id, matched against element-prompt origins and title-unit targets; buildState
     * writes it, and its type, only when it is non-empty.
     */
    private String originId;
    private int originType;

    private WebObjectsFactory factory;
    /**
     * Filled by BodyHandler from an "es" at depth 2 when the enclosing "pa" has ia false;
     * buildState writes it back only in mode 5 for prompt type 7.
     */
    private Object staticAnswer;
    /**
     * Holds whichever shape the body XML supplied: WebElements from an "es" under an ia="true"
     * "pa", a List of AttInfo from "a" entries, or the "pa" text for type-1 prompts or mode 10.
     * Each consumer casts it to the shape its mode expects.
     */
    private Object answer;

    /**
     * dispForms of an "es" read while no AttInfo is current; passed to copyElements when element
     * prompts are answered.
     */
    private String displayedFormsForElementPrompt;

    /**
     * Expression parsed from an "exp" body element; when set, both hierarchical answer paths use
     * it in preference to answer or andExprList.
     */
    private WebExpression promptExpr;

    /**
     * One inner list per "attGroup"; answerAllValidUnitsHierarchycalPrompt turns each inner list
     * into its own operator node holding one element-list node per attribute.
     */
    private List<List<AttInfo>> andExprList;

    /**
     * Written as "bfi" only when an origin is present and the mode is 4 or 9.
     */
    private String formID;

    WebHyperLinkAnswerImpl(WebObjectsFactory superFactory) {
        factory = superFactory;
    }

    void setParentValue(WebHyperLinkAnswersImpl value) {
        parent = value;
    }

    public int getAnswerMode() {
        return answerMode;
    }

    /**
     * Notifies the parent only on a real change, so setting the current mode again causes no
     * onChange.
     */
    public void setAnswerMode(int value) {
        if (answerMode != value) {
            answerMode = value;
            reportChange();
        }
    }

    /**
     * Sets the mode without notifying the parent.
     */
    void setAnswerModeValue(int value) {
        answerMode = value;
    }

    private void reportChange() {
        if (parent != null)
            parent.onChange();
    }

    public String getPromptId() {
        return targetPromptId;
    }

    public int getPromptType() {
        return targetPromptType;
    }

    /**
     * Only the id is compared, so a new type passed with an unchanged id is ignored and nothing is
     * reported.
     */
    public void setPrompt(String value, int type) {
        if (StringUtils.isNotEqual(targetPromptId, value)) {
            targetPromptId = value;
            targetPromptType = type;
            reportChange();
        }
    }

    public String getPromptOriginId() {
        return originId;
    }

    public int getPromptOriginType() {
        return originType;
    }

    /**
     * As with setPrompt, a type change alone with the same id is neither stored nor reported.
     */
    public void setPromptOrigin(String value, int type) {
        if (StringUtils.isNotEqual(originId, value)) {
            originId = value;
            originType = type;
            reportChange();
        }
    }

    public Object getStaticAnswer() {
        return staticAnswer;
    }

    void setStaticAnswer(Object value) {
        // Null-safe change test: null over null or an equal value is a no-op, while replacing a
        // value with null counts as a change, since equals(null) is false.
        if ((staticAnswer == null && value != null) || (staticAnswer != null && !staticAnswer.equals(value))) {
            staticAnswer = value;
            reportChange();
        }
    }

    /**
     * Looks up the grid through the parent's template unit, so the parent must be set and its
     * report instance must have grid data.
     */
    public List getDynamicUnits() throws WebObjectsException {
        WebReportGrid grid = getGrid(getTuImpl());
        return getDynamicUnits(grid);
    }

    public List getDynamicUnits(WebReportGrid grid) throws WebObjectsException {
        return getDynamicUnits(grid, false);
    }

    /**
     * Modes 4 and 9 collect every valid unit when useAllAxisTus is true; otherwise they collect
     * only the first title whose target id equals originId, and nothing at all when originId is
     * empty. Mode 6 uses the clicked unit's own title, mode 7 collects every valid unit, and any
     * other mode returns an empty list.
     */
    public List getDynamicUnits(WebReportGrid grid, boolean useAllAxisTus) throws WebObjectsException {
        List tuList = new ArrayList();
        WebTemplateUnitImpl wtuImpl = getTuImpl();
        switch (answerMode) {
            case 4:
            case 9:
                if (useAllAxisTus) {
                    // Axes 1 to 3 are scanned in order, with skipAxis dropping axes that are not
                    // the unit's own axis.
                    for (int i = 1; i <= 3; ++i) {
                        if (skipAxis(wtuImpl, i))
                            continue;
                        Enumeration tusOnAxis = grid.getTitles(i).elements();
                        addAllValid(tuList, tusOnAxis, wtuImpl);
                    }
                    break;
                } else if (StringUtils.isNotEmpty(originId)) {
                    for (int i = 1; i <= 3; ++i) {
                        if (skipAxis(wtuImpl, i))
                            continue;
                        Enumeration tusOnAxis = grid.getTitles(i).elements();
                        // Stops at the first axis where a match is found, so later axes are not
                        // searched.
                        if (addSingleTu(tuList, tusOnAxis, originId, wtuImpl))
                            break;
                    }
                }
                break;
            case 6:
                // Units of type 3 yield an empty list in mode 6.
                if (wtuImpl.getUnitType() != 3) {
                    WebTitleUnit tu = grid.getTitle(wtuImpl);
                    // A title whose target is type 12 is returned on its own. Any other title with
                    // a target has its children flattened through addAllValid with no stop unit,
                    // and a missing title adds nothing.
                    if (tu == null || tu.getTarget() == null
                            || tu.getTarget().getType() != 12) {
                        if (tu != null)
                            addAllValid(tuList, tu.getChildEnum(), null);
                    } else
                        tuList.add(tu);
                }
                break;
            case 7:
                for (int i = 1; i <= 3; ++i) {
                    if (skipAxis(wtuImpl, i))
                        continue;
                    Enumeration tusOnAxis = grid.getTitles(i).elements();
                    addAllValid(tuList, tusOnAxis, wtuImpl);
                }
                break;
            default:
                break;
        }
        return tuList;
    }

    private WebReportGridImpl getGrid(WebTemplateUnitImpl tu) throws WebObjectsException {
        // Casts assume the implementation classes behind the owner report instance's grid data and
        // grid.
        WebGridDataImpl gridData = (WebGridDataImpl) tu.getOwnerTemplate().getOwnerReportInstance().getGridData();
        return (WebReportGridImpl) gridData.getWebReportGrid();
    }

    /**
     * True means skip. For a unit of type other than 3 sitting on axis 1, axis 1 and axis 3 are
     * kept and axis 2 is skipped; for a type-3 unit no axis is skipped.
     */
    private boolean skipAxis(WebTemplateUnitImpl tu, int axis) {
        return axis != tu.getCurrentAxis().getIndex() && axis != 3 && tu.getUnitType() != 3;
    }

    /**
     * Every mode except 2 first cancels the prompt and then, for most modes, populates it again. A
     * prompt type that a mode does not handle is left cancelled with no new answer.
     */
    void answerPrompt(WebPromptImpl prompt) throws WebObjectsException {
        switch (answerMode) {
            case 2:
                prompt.setClosed(true);
                break;
            case 1:
                // Mode 1 reuses the answers of the source report for the same prompt.
                prompt.setCanceled();
                answerWithSamePrompt(prompt);
                break;
            case 3:
                prompt.setCanceled();
                // Mode 3 gives the prompt no new answer; an element prompt only has its body
                // parsed.
                if (prompt.getPromptType() == 2) {
                    WebElementsPromptImpl elemPromp = (WebElementsPromptImpl) prompt;
                    elemPromp.getAnswer(); // force parse of elements prmpt body
                }
                break;
            case 4:
            case 5:
                prompt.setCanceled();
                // Type 2 prompts go through the elements-prompt path and type 1 through the
                // constant-prompt path, matching the casts used there.
                if (prompt.getPromptType() == 2) {
                    answerElementPrompt(prompt);
                } else if (prompt.getPromptType() == 1) {
                    answerConstantPrompt((WebConstantPromptImpl) prompt);
                }
                break;
            case 9:
                prompt.setCanceled();
                if (prompt.getPromptType() == 2) {
                    // Mode 9 copies the stored elements when there are any; otherwise it falls
                    // back to the source report's answer for the same prompt.
                    if (!isElementAnswerEmpty(prompt)) {
                        answerElementPrompt(prompt);
                    } else
                        answerWithSamePrompt(prompt);
                } else if (prompt.getPromptType() == 1) {
                    answerConstantPrompt((WebConstantPromptImpl) prompt);
                }
                break;
            case 6:
                prompt.setCanceled();
                // Modes 6 and 7 cast without checking the prompt type, so the prompt must be an
                // expression prompt.
                answerCurrentUnitHierarchycalPrompt((WebExpressionPrompt) prompt);
                break;
            case 7:
                prompt.setCanceled();
                answerAllValidUnitsHierarchycalPrompt((WebExpressionPrompt) prompt);
                break;
            case 10:
                prompt.setCanceled();
                // Mode 10 acts only on type-3 prompts; the others stay cancelled.
                if (prompt.getPromptType() == 3) {
                    answerExpressionPrompt((WebExpressionPromptImpl) prompt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the parent has source answer XML, ShortAnswerHandler applies the matching "pa" or
     * closes the prompt. When it has none, message answers are tried instead, and a SAX failure is
     * rethrown as WebObjectsException.
     */
    private void answerWithSamePrompt(WebPromptImpl prompt) throws WebObjectsException {
        String str = parent.getSrcAnswers();
        if (StringUtils.isNotEmpty(str)) {
            try {
                WebUtils.parseXML(str, new ShortAnswerHandler(prompt));
            } catch (SAXException se) {
                throw new WebObjectsException(se);
            }
        } else
            answerUsingMessageAnswers(prompt);
    }

    /**
     * Empty means no collection, zero elements, or exactly one element with an empty id. Two
     * elements with empty ids therefore count as non-empty.
     */
    private boolean isElementAnswerEmpty(WebPromptImpl prompt) {
        WebElements elements = (WebElements) answer;
        if (elements == null || elements.size() == 0)
            return true;
        if (elements.size() == 1) {
            WebElement element = elements.get(0);
            String id = element.getElementID();
            if (StringUtils.isEmpty(id))
                return true;
        }
        return false;
    }

    /**
     * Looks up the prompt by id among the parent's message answers and, if found, answers it from
     * that prompt's short answer XML; with no collection or no match, the prompt is closed.
     */
    private void answerUsingMessageAnswers(WebPrompt prompt) throws WebObjectsException {
        WebPrompts msgPrompts = parent.getMessageAnswers();
        boolean answered = false;

        if (msgPrompts != null) {
            WebPrompt srcPrompt = msgPrompts.getById(prompt.getID());
            if (srcPrompt != null) {
                ((WebPromptImpl) srcPrompt).usedFlag = true;
                String answerXML = srcPrompt.getShortAnswerXML();
                answered = true;
                prompt.populateAnswer(answerXML);
            }
        }
        if (!answered)
            prompt.setClosed(true);
    }

    /**
     * Closes the prompt instead of answering it when its origin id differs from originId.
     * Otherwise it adds each stored element to the collection returned by getAnswer and marks the
     * body dirty so the change is picked up.
     */
    private void answerElementPrompt(WebPrompt prompt) {
        WebElementsPromptImpl elemPromp = (WebElementsPromptImpl) prompt;
        WebObjectInfo info = elemPromp.getOrigin();
        if (StringUtils.isNotEqual(info.getID(), originId)) {
            prompt.setClosed(true);
            return;
        }
        WebElements src = (WebElements) answer;
        WebElements dest = elemPromp.getAnswer();
        copyElements(src, dest, displayedFormsForElementPrompt);
        elemPromp.setBodyDirty(true);
    }

    /**
     * Data-type codes that answerConstantPrompt only trims; code 30 is also listed here but is
     * caught by the earlier branch there.
     */
    private boolean isNumberType(int type) {
        return type == 5 || type == 4 || type == 6
                || type == 7 || type == 1 || type == 22
                || type == 21 || type == 30;
    }

    private boolean isDateType(int type) {
        return type == 14 || type == 15 || type == 16;
    }

    /**
     * Only a non-empty String answer is applied. A value that fails validate is cleared to null
     * rather than reported, so a bad hyperlink value leaves the prompt unanswered.
     */
    private void answerConstantPrompt(WebConstantPromptImpl prompt) {
        if (prompt == null || answer == null || !(answer instanceof String)) {
            return;
        }

        String newAnswer = (String) answer;
        if (StringUtils.isEmpty(newAnswer))
            return;

        if (prompt.getDataType() == 30) {
            String str = newAnswer.trim();
            // Strips one pair of surrounding hashes after trimming, so " #42# " becomes "42".
            if (str.startsWith("#") && str.endsWith("#")) {
                str = str.substring(1, str.length() - 1);
            }
            prompt.setAnswer(str);
        } else if (isNumberType(prompt.getDataType())) {
            prompt.setAnswer(newAnswer.trim());
        } else if (isDateType(prompt.getDataType())) {
            // The session locale is used both to parse and to reformat, so the answer is written
            // in the same locale it was read in.
            Locale loc = factory.getIServerSession().getLocale();

            try {
                // Tries a date-time first and keeps its time part, then a date alone; if both
                // fail, the raw string is stored and left to validate.
                try {
                    Date dt = FormatUtils.parseDateTime(newAnswer, loc);
                    prompt.setAnswer(FormatUtils.formatDateTime(dt, loc));
                } catch (IllegalArgumentException | ParseException e) {
                    Date dt = FormatUtils.parseAnyDate(newAnswer, loc);
                    prompt.setAnswer(FormatUtils.formatDate(dt, loc));
                }
            } catch (IllegalArgumentException | ParseException e) {
                prompt.setAnswer(newAnswer);
            }
        } else {
            prompt.setAnswer(newAnswer);
        }

        try {
            prompt.validate();
        } catch (WebObjectsException ignored) {
            prompt.setAnswer(null);
        }
    }

    /**
     * answer is a JSON string, and a blank or non-String answer is ignored. A missing expConstants
     * clears the answer. Otherwise the helper builds the expression, which is wrapped in short
     * answer XML and parsed back so that the prompt's own parser applies it.
     */
    private void answerExpressionPrompt(WebExpressionPromptImpl prompt) throws WebObjectsException {
        if (prompt == null || answer == null || !(answer instanceof String) || StringUtils.isEmpty((String) answer)) {
            return;
        }
        // A JSON value that is not an object makes getAsJsonObject throw IllegalStateException,
        // which is not caught here.
        JsonObject expConfig = JsonParser.parseString((String) answer).getAsJsonObject();
        String expConstants = AbstractManipulationBuilder.getJSONOptString(expConfig, "expConstants");
        if (StringUtils.isEmpty(expConstants)) {
            prompt.setAnswer(null);
            return;
        }
        String keyContext = AbstractManipulationBuilder.getJSONOptString(expConfig, "keyContext");
        String objectID = AbstractManipulationBuilder.getJSONOptString(expConfig, "objId");
        int objectType = AbstractManipulationBuilder.getJSONOptInt(expConfig, "objType");
        int functionType = AbstractManipulationBuilder.getJSONOptInt(expConfig, "expFunction");
        int functionForm = AbstractManipulationBuilder.getJSONOptInt(expConfig, "expFunctionType");
        String dataType = AbstractManipulationBuilder.getJSONOptString(expConfig, "dataType");
        String formId = AbstractManipulationBuilder.getJSONOptString(expConfig, "formId");
        boolean isExclude = false;
        // The exclude flag is set only for function 158 when "include" is not true.
        if (functionType == 158
                && !AbstractManipulationBuilder.getJSONOptBoolean(expConfig, "include")) {
            isExclude = true;
        }
        try {
            WebExpression newExpre = RWConditionSelectorHelper.getControlExpression(factory, objectID, objectType, keyContext,
                    functionType, functionForm, expConstants, dataType, formId, isExclude);
            WebXMLBuilder builder = new WebXMLBuilder();
            // Builds a "pa" with the prompt's pt and, if present, its prime location's pin, did
            // and tp, holding an "exp" whose content is the raw XML of the root node's first
            // child. The two closeElement calls close "exp" and then "pa".
            builder.addChild("pa");
            builder.addAttribute("pt", prompt.pt);
            WebPromptImpl.Location primeLoc = prompt.primeLoc;
            if (primeLoc != null) {
                builder.addAttribute("pin", primeLoc.getPin());
                builder.addAttribute("did", primeLoc.getId());
                builder.addAttribute("tp", primeLoc.getType());
            }
            builder.addChild("exp");
            WebNode rootNode = newExpre.getRootNode();
            if (rootNode != null) {
                WebNode rootOptionNode = rootNode.getFirstChild();
                if (rootOptionNode != null)
                    builder.addRawXML(rootOptionNode.getShortXML());
            }
            builder.closeElement();
            builder.closeElement();

            WebUtils.parseXML(builder.getBuffer().toString(), new ShortAnswerHandler(prompt));
        } catch (SAXException me) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "answerExpressionPrompt", me.toString());
            throw new WebObjectsException(me);
        }
    }

    /**
     * A null source is a no-op. A display name is copied only when non-empty, so otherwise the
     * destination element keeps the name it already has.
     */
    private void copyElements(WebElements source, WebElements dest, String dispForms) {
        if (source == null) {
            return;
        }

        int n = source.size();
        for (int i = 0; i < n; i++) {
            WebElement e = source.get(i);
            WebElement de = WebElementHelper.addToElementsCollection(dest, e.getElementID(), dispForms); // add to collection
            if (StringUtils.isNotEmpty(e.getDisplayName()))
                de.setDisplayName(e.getDisplayName());
        }
    }

    /**
     * promptExpr, if set, is imported and appended under the answer's root node. Otherwise each
     * group in andExprList becomes a child operator node of orOp, holding one element-list node
     * per attribute. The body is always marked dirty, even when neither source was set.
     */
    private void answerAllValidUnitsHierarchycalPrompt(WebExpressionPrompt prompt) {
        WebExpression expr = prompt.getAnswer();
        if (promptExpr != null) {
            WebNode impNode = expr.importNode(promptExpr.getRootNode());
            expr.getRootNode().appendChild(impNode);
        } else if (andExprList != null) {
            WebOperatorNode orOp = (WebOperatorNode) expr.createOperatorNode(14, 20);
            for (int i = 0; i < andExprList.size(); ++i) {
                WebOperatorNode andOp = (WebOperatorNode) expr.createOperatorNode(14, 19, orOp);
                List attList = andExprList.get(i);
                for (int j = 0; j < attList.size(); j++) {
                    AttInfo attInfo = (AttInfo) attList.get(j);
                    WebAttribute attr;
                    try {
                        // Attributes are fetched as type 12 by id; lookup failures become
                        // unchecked exceptions, since this method declares none.
                        attr = (WebAttribute) factory.getObjectSource().getObject(attInfo.id, 12);
                    } catch (WebObjectsException e) {
                        throw new MSTRUncheckedException(e);
                    } catch (IllegalArgumentException e) {
                        throw new MSTRUncheckedException(e);
                    }
                    WebElementsObjectNode el = expr.createElementsInListNode(attr, 22, andOp);
                    WebElements dest = el.getElements();
                    copyElements(attInfo.elements, dest, attInfo.displayFormsInElementId);
                }
            }
        }
        WebPromptImpl promptImpl = (WebPromptImpl) prompt;
        promptImpl.setBodyDirty(true);
    }

    /**
     * Without promptExpr, answer must be the List of AttInfo built from "a" entries. Each
     * attribute's display name is taken from its "n" before its element-list node is created under
     * the root.
     */
    private void answerCurrentUnitHierarchycalPrompt(WebExpressionPrompt prompt) {
        WebExpression expr = prompt.getAnswer();
        if (promptExpr != null) {
            WebNode impNode = expr.importNode(promptExpr.getRootNode());
            expr.getRootNode().appendChild(impNode);
        } else if (answer != null) {
            List attrList = (List) answer;
            for (int i = 0, n = attrList.size(); i < n; ++i) {
                AttInfo attInfo = (AttInfo) attrList.get(i);
                WebAttribute attr;
                try {
                    attr = (WebAttribute) factory.getObjectSource().getObject(attInfo.id, 12);
                } catch (WebObjectsException e) {
                    throw new MSTRUncheckedException(e);
                } catch (IllegalArgumentException e) {
                    throw new MSTRUncheckedException(e);
                }
                attr.setDisplayName(attInfo.name);
                WebElementsObjectNode el = expr.createElementsInListNode(attr, 22);
                WebElements dest = el.getElements();
                copyElements(attInfo.elements, dest, attInfo.displayFormsInElementId);
            }
        }
        WebPromptImpl promptImpl = (WebPromptImpl) prompt;
        promptImpl.setBodyDirty(true);
    }

    /**
     * Requires the parent to be set.
     */
    WebTemplateUnitImpl getTuImpl() {
        return parent.getTuImpl();
    }

    /**
     * Depth-first search for a title whose type-12 target has id tuId; type-14 targets are
     * searched recursively with no stop unit. The search stops once a match is found or once the
     * clicked unit's own title has been checked, and a type-3 clicked unit scans the whole axis.
     * For example, with titles A(12,"x"), G(14 with child B(12,"y")) and C, searching for "y"
     * recurses into G, adds B and returns true.
     */
    private boolean addSingleTu(List tuList, Enumeration tusOnAxis, String tuId, WebTemplateUnit clickedUnitParameter)
            throws WebObjectsException {
        if (StringUtils.isEmpty(tuId))
            return false;
        boolean bFound = false;
        WebTemplateUnit clickedUnit = clickedUnitParameter;
        if (clickedUnit != null && clickedUnit.getUnitType() == 3) {
            clickedUnit = null;
        }
        while (tusOnAxis.hasMoreElements()) {
            WebTitleUnit tu = (WebTitleUnit) tusOnAxis.nextElement();
            WebObjectInfo info = tu.getTarget();
            if (info != null) {
                if (info.getType() == 12) {
                    if (tuId.equals(info.getID())) {
                        tuList.add(tu);
                        bFound = true;
                        break;
                    }
                } else if (info.getType() == 14) {
                    bFound = addSingleTu(tuList, tu.getChildEnum(), tuId, null);
                }
            }
            // The clicked unit's own title is still examined before stopping, so only titles up to
            // and including it count.
            if (bFound || (clickedUnit != null && ((WebTitleImpl) tu).getWebTemplateUnit() == clickedUnit)) {
                break;
            }
        }
        return bFound;
    }

    /**
     * Same walk as addSingleTu without the id filter: every type-12 title is added and type-14
     * titles are flattened, stopping after the clicked unit's title.
     */
    private void addAllValid(List tuList, Enumeration tusOnAxis, WebTemplateUnit clickedUnitParameter)
            throws WebObjectsException {
        WebTemplateUnit clickedUnit = clickedUnitParameter;
        if (clickedUnit != null && clickedUnit.getUnitType() == 3) {
            clickedUnit = null;
        }
        while (tusOnAxis.hasMoreElements()) {
            WebTitleUnit tu = (WebTitleUnit) tusOnAxis.nextElement();
            WebObjectInfo info = tu.getTarget();
            if (info != null) {
                if (info.getType() == 12) {
                    tuList.add(tu);
                } else if (info.getType() == 14) {
                    addAllValid(tuList, tu.getChildEnum(), null);
                }
            }
            if (clickedUnit != null && ((WebTitleImpl) tu).getWebTemplateUnit() == clickedUnit)
                break;
        }
    }

    /**
     * Returns an empty collection unless the owning instance is an RW view instance.
     */
    public RWGroupByElements getDynamicSelectorValue(String selectorId) {
        WebViewInstanceImpl instanceImpl = parent.getTuImpl().getOwnerTemplate().getOwnerReportInstance();
        RWGroupByElements tosCtrlElements = new RWGroupByElementsImpl();

        if (instanceImpl instanceof RWViewInstanceImpl) {
            // 1. check element control group-bys
            RWControlGroupBys ctrlGroupBys = ((RWViewInstanceImpl) instanceImpl).getGridGraphDefImpl().getElementControlGroupBys();
            // Adds the elements of every element-control group-by whose source id equals
            // selectorId.
            for (int i = 0; i < ctrlGroupBys.size(); i++) {
                RWControlGroupBy ctrGroupBy = ctrlGroupBys.get(i);
                if (ctrGroupBy.getSource().getID().equals(selectorId)) {   // check selector if id equals
                    RWGroupByElements groupByElems = ctrGroupBy.getElements();   // get group by elements.
                    for (int j = 0; j < groupByElems.size(); j++) {
                        tosCtrlElements.add(groupByElems.get(j));
                    }
                }
            }
            // 2. check group-by elements of the grid's current slice
            try {
                // Adds group-by elements whose element source id equals selectorId, taken from
                // grid objects on the current slice; a WebObjectsException here is ignored, so the
                // results from step 1 are kept.
                RWGridGraphDefImpl gridDefImpl = ((RWViewInstanceImpl) instanceImpl).getOwnerImpl();
                List infoList = gridDefImpl.getRwDefImpl().getRwInstance().getData().findUnits(gridDefImpl.getKey());
                for (int i = 0; i < infoList.size(); i++) {
                    RWGridGraphObject gridObj = (RWGridGraphObject) infoList.get(i);
                    if (gridObj.getSliceID() == gridDefImpl.getCurrentSliceID()) {
                        SimpleList groupByElements = gridObj.getParent().getGroupByElements();
                        for (int j = 0; j < groupByElements.size(); j++) {
                            RWGroupByElement groupByElement = (RWGroupByElement) groupByElements.item(j);
                            String tmpSourceID = WebElementHelper.getElementSourceID(groupByElement.getID());
                            if (tmpSourceID.equals(selectorId)) {
                                tosCtrlElements.add(groupByElement);
                            }
                        }
                    }
                }
            } catch (WebObjectsException ignored) {
            }
        }
        return tosCtrlElements;
    }

    /**
     * Counterpart of handle: the attribute names written here are the ones handle reads. In mode 5
     * with a static answer a "pa" is always written, but its "es" block only for prompt type 7;
     * each element records ei, emt and disp_n.
     */
    void buildState(WebXMLBuilder builder) {
        builder.addChild("prm");
        builder.addAttribute("id", targetPromptId);
        builder.addAttribute("pt", targetPromptType);
        builder.addAttribute("am", answerMode);

        if (StringUtils.isNotEmpty(originId)) {
            builder.addAttribute("orid", originId);
            builder.addAttribute("ortp", originType);
            if (StringUtils.isNotEmpty(formID)
                    && (answerMode == 4 || answerMode == 9)) {
                builder.addAttribute("bfi", formID);
            }
        }
        if (answerMode == 5 && staticAnswer != null) {
            builder.addChild("pa");
            if (targetPromptType == 7) {
                WebElements elements = (WebElements) staticAnswer;
                builder.addChild("es");
                for (int i = 0, n = elements.size(); i < n; ++i) {
                    WebElementImpl element = (WebElementImpl) elements.get(i);
                    builder.addChild("e");
                    builder.addAttribute("ei", element.getID());
                    builder.addAttribute("emt", element.getElementType());
                    builder.addAttribute("disp_n", element.getDisplayName());
                    builder.closeElement();
                }
                builder.closeElement();
            }
            builder.closeElement();
        }
        builder.closeElement();
    }

    /**
     * "am" is read without a default, while pt and ortp default to 0 and bfi to null. Only
     * displayedFormsForElementPrompt is reset here, and the answer fields change only if the body
     * supplies new values.
     */
    void handle(SAXSupport handler, AttributesXt attr) throws SAXSupportException {
        targetPromptId = attr.getValue("id");
        targetPromptType = attr.getIntValue("pt", 0);
        answerMode = attr.getIntValue("am");
        originId = attr.getValue("orid");
        originType = attr.getIntValue("ortp", 0);
        formID = attr.getStrValue("bfi", null);
        displayedFormsForElementPrompt = null;
        // The handler is created with the same parser and not stored; the body elements are
        // processed through its callbacks.
        new BodyHandler(handler);
    }

    public String getFormID() {
        return formID;
    }

    /**
     * Unlike the other public setters, this one does not notify the parent.
     */
    public void setFormID(String value) {
        this.formID = value;
    }

    /**
     * Used with WebUtils.parseXML over short answer XML. Each "pa" that matchShortAnswer accepts
     * is handed to the prompt's parser; if none matched by the time the outermost element ends,
     * the prompt is closed.
     */
    private class ShortAnswerHandler extends AbstractHandler {
        private WebPromptImpl prompt;
        private boolean answered = false;

        public ShortAnswerHandler(WebPrompt prompt) {
            this.prompt = (WebPromptImpl) prompt;
        }

        @Override
        protected void doStartElement(String uri, String name, String qName, AttributesXt attr) throws SAXException {
            if ("pa".equals(name) && ((WebPromptImpl) prompt).matchShortAnswer(attr)) {
                ((WebPromptImpl) prompt).getWebPromptParser().handleShortPa(parser, attr);
                answered = true;
            }
        }

        @Override
        protected void doEndElement(String uri, String name, String qName) throws SAXException {
            // depth is the handler's inherited nesting counter; reaching 0 here means the
            // outermost element has ended.
            if (depth == 0 && !answered) {
                prompt.setClosed(true);
            }
        }
    }

    private class BodyHandler extends AbstractHandler {
        private List attInfoList;
        private AttInfo attInfo;
        private boolean isAnswer;
        private boolean isExpressionAnswer = false;
        private String displayedForms;

        BodyHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String name, String qName, AttributesXt attr) throws SAXException {
            // At depth 1 only the ia flag of "pa" is recorded; it decides whether a following
            // depth-2 "es" becomes answer or staticAnswer.
            if (depth == 1) {
                if ("pa".equals(name)) {
                    isAnswer = attr.getBoolValue("ia", false);
                }
            } else if (depth == 2) {
                // The first "a" creates the list and publishes it as answer, and later "a" entries
                // append to that same list.
                if ("a".equals(name)) {
                    if (attInfoList == null) {
                        attInfoList = new ArrayList();
                        answer = attInfoList;
                    }
                    attInfo = new AttInfo();
                    attInfo.id = attr.getValue("id");
                    attInfo.name = attr.getValue("n");
                    attInfoList.add(attInfo);
                } else if ("attGroups".equals(name)) {
                    new ExpressionPromptAnswerHandler(parser);
                    isExpressionAnswer = true;
                } else if ("exp".equals(name)) {
                    // WebObjectsException is wrapped so that it can pass through the SAX callback.
                    WebExpressionParser expParser = new WebExpressionParser(factory, null, null, null);
                    try {
                        promptExpr = expParser.handleExpressionXML(parser, name, attr);
                    } catch (WebObjectsException we) {
                        throw new SAXException(we);
                    }
                    isExpressionAnswer = true;
                }
            }

            // An "es" at depth 2 is the prompt's own element answer, and one at depth 3 belongs to
            // the current "a". For example, a "pa" with ia="true" directly holding an "es" stores
            // it in answer.
            if ("es".equals(name) && !isExpressionAnswer) {
                WebHyperlinkElementsImpl elements = new WebHyperlinkElementsImpl(factory);
                displayedForms = attr.getStrValue("dispForms", null);
                if (attInfo == null)
                    displayedFormsForElementPrompt = displayedForms;
                else
                    attInfo.displayFormsInElementId = displayedForms;
                elements.handleShortXML(parser, attr);
                if (depth == 2) {
                    if (isAnswer) {
                        answer = elements;
                    } else
                        staticAnswer = elements;
                } else if (depth == 3) {
                    if (attInfo != null) {
                        attInfo.elements = elements;
                    }
                }
            }
        }

        @Override
        protected void doEndElement(String uri, String name, String qName) throws SAXException {
            // At the end of "pa", type-1 prompts and mode 10 take the element text as answer,
            // replacing anything stored earlier.
            if ("pa".equals(name)) {
                if (targetPromptType == 1
                        || answerMode == 10)
                    answer = getText();
            }
        }
    }

    /**
     * One attribute with its element list and the dispForms of that list, used by both
     * hierarchical answer paths.
     */
    private static class AttInfo {
        String id;
        String name;
        WebElements elements;
        String displayFormsInElementId;
    }

    /**
     * Reads "attGroups": andExprList is created on the first start element, each "attGroup" opens
     * a new inner list, each "a" joins the current group, and each "es" is attached to the current
     * "a".
     */
    private class ExpressionPromptAnswerHandler extends AbstractHandler {
        private List<AttInfo> attInfoList;
        private AttInfo attInfo;
        private String displayedForms;

        ExpressionPromptAnswerHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String name, String qName, AttributesXt attr) throws SAXException {
            if (andExprList == null)
                andExprList = new ArrayList<List<AttInfo>>();
            if (name.equals("attGroup")) {
                attInfoList = new ArrayList<AttInfo>();
                andExprList.add(attInfoList);
            } else if (name.equals("a")) {
                attInfo = new AttInfo();
                attInfo.id = attr.getValue("id");
                attInfo.name = attr.getValue("n");
                attInfoList.add(attInfo);
            } else if (name.equals("es")) {
                WebHyperlinkElementsImpl elements = new WebHyperlinkElementsImpl(factory);
                displayedForms = attr.getStrValue("dispForms", null);
                if (attInfo == null)
                    displayedFormsForElementPrompt = displayedForms;
                else
                    attInfo.displayFormsInElementId = displayedForms;
                elements.handleShortXML(parser, attr);
                if (attInfo != null) {
                    attInfo.elements = elements;
                }
            }
        }

        /**
         * Nothing happens on close, because each start element replaces the current group or
         * entry.
         */
        @Override
        protected void doEndElement(String uri, String name, String qName) throws SAXException {

        }
    }
}

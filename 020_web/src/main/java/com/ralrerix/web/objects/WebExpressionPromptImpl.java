package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Prompt whose answers are expressions. The answers slots are used as 0 current answer, 1
 * previous answer, 2 default answer (expressions) and 3 suggested answers (a folder of the
 * objects offered to build the expression on). The restriction ("res") holds the
 * origin object and the expression type.
 */
class WebExpressionPromptImpl extends WebPromptImpl implements WebExpressionPrompt {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebExpressionPromptImpl";

    /** the object the expression is built on */
    WebObjectInfoImpl origin;

    /** the rfd the origin was written under by buildOis, for buildTypeSpecificXML */
    private String originRfd;

    int expressionType;

    /** the displayed forms code, the "displayedForms" attribute of "res"; 0 when absent */
    int displayedForms;

    /** the forms of the "customForm" children of "res"; null when there are none */
    WebFolderImpl customDisplayedForms;

    /** the function of the "defaultFunction" child of "res"; null when absent */
    WebFunction defaultFunction;

    /** the cube table of the "mdxTable" child of "res"; null when absent */
    WebTable mdxTable;

    WebExpressionPromptImpl(WebObjectsFactory factory, String clientID) {
        super(factory, 3, clientID);
    }

    public WebExpression getAnswer() {
        // Created lazily, so this getter never returns null.
        if (answers[0] == null) {
            answers[0] = new WebExpressionImpl(factory, this);
        }
        WebExpression result = (WebExpression) answers[0];
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAnswer", "Property value", result);
        }
        return result;
    }

    public WebExpression setAnswer(WebExpression answer) {
        WebExpression result;
        // Passing back the expression already held changes nothing and does not mark the body
        // dirty; null clears the answer.
        if (answer == answers[0]) {
            result = answer;
        } else {
            result = answer == null ? null : ((WebExpressionImpl) answer).createClone();
            answers[0] = result;
            setBodyDirty(true);
        }
        return result;
    }

    public WebExpression getDefaultAnswer() {
        // The default expression is created only in definition mode; otherwise this returns what
        // was parsed, which may be null.
        if (isDefinition() && answers[2] == null) {
            answers[2] = new WebExpressionImpl(factory, this);
        }
        return (WebExpression) answers[2];
    }

    public boolean hasDefaultAnswer() {
        WebExpression defaultAnswer = (WebExpression) answers[2];
        return defaultAnswer != null && !isEmpty(defaultAnswer);
    }

    public WebExpression getPreviousAnswer() {
        return (WebExpression) answers[1];
    }

    public WebFolder getSuggestedAnswers() {
        return getSuggestedAnswers(false);
    }

    /**
     * With create false this may return null. The list is editable only in definition mode.
     */
    public WebFolder getSuggestedAnswers(boolean create) {
        if (create && answers[3] == null) {
            answers[3] = new WebFolderImpl(factory);
        }
        WebFolder value = (WebFolder) answers[3];
        if (isDefinition() && value != null) {
            ((WebFolderImpl) value).setReadOnly(false);
        }
        return value;
    }

    public WebObjectInfo getOrigin() {
        return origin;
    }

    public WebObjectInfo getOrigin(boolean populate) throws WebObjectsException {
        if (populate && origin != null && !origin.isPopulated()) {
            origin.populate();
        }
        return origin;
    }

    public void setOrigin(WebObjectInfo newOrigin) {
        if (origin != newOrigin) {
            setBodyDirty(true);
        }
        origin = (WebObjectInfoImpl) newOrigin;
    }

    public int getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(int expressionType) {
        if (this.expressionType != expressionType) {
            setBodyDirty(true);
        }
        this.expressionType = expressionType;
    }

    public int getDisplayedForms() {
        return displayedForms;
    }

    public WebFolder getCustomDisplayedForms() {
        return customDisplayedForms;
    }

    public WebFunction getDefaultFunction() {
        return defaultFunction;
    }

    public WebMDXDisplayUnit getMDXDisplayUnit(WebAttribute attribute) {
        if (mdxTable == null || attribute == null) {
            return null;
        }
        try {
            WebMDXCubeSource cubeSource = factory.getObjectSource().getMDXCubeSource();
            return findMDXUnit(cubeSource.getMDXCube(mdxTable), attribute.getID());
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getMDXDisplayUnit", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Searches the units under the given one, depth first, for the unit whose source object has
     * the given ID.
     */
    private static WebMDXDisplayUnit findMDXUnit(WebMDXDisplayUnit unit, String id) throws WebObjectsException {
        if (!(unit instanceof WebMDXDisplayUnitImpl) || !unit.isContainer()) {
            return null;
        }
        WebDisplayUnits children = ((WebMDXDisplayUnitImpl) unit).getChildUnits();
        for (int i = 0; children != null && i < children.size(); i++) {
            if (children.get(i) instanceof WebMDXDisplayUnit) {
                WebMDXDisplayUnit child = (WebMDXDisplayUnit) children.get(i);
                WebObjectInfo source = child.getSourceObject();
                if (source != null && id.equals(source.getID())) {
                    return child;
                }
                WebMDXDisplayUnit found = findMDXUnit(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isEmpty(WebExpression expression) {
        WebNode root = expression.getRootNode();
        return root == null || !root.hasChildNodes();
    }

    public boolean isAnswerEmpty() {
        WebExpression answer = (WebExpression) answers[0];
        return answer == null || isEmpty(answer);
    }

    void validateAnswer(Object obj) throws WebObjectsException {
        // An expression counts as one answer unless it is empty.
        WebExpression answer = (WebExpression) obj;
        validateMinMax(answer == null || isEmpty(answer) ? 0 : 1);
    }

    void validateDefinition() throws WebObjectsException {
        // A definition needs the object its answers are built on.
        if (origin == null) {
            throw new WebObjectsException("Cannot save expression prompt without origin.");
        }
    }

    void setPreviousAnswerAsAnswer() {
        setAnswer(getPreviousAnswer());
    }

    void setDefaultAnswerAsAnswer() {
        setAnswer(getDefaultAnswer());
    }

    Set getSelectedUnits() {
        if (answers[0] == null) {
            return Collections.EMPTY_SET;
        }
        return ((WebExpressionImpl) answers[0]).getSelectedUnits();
    }

    void generatePaDisplayXML(WebXMLBuilder builder, int paNum) throws WebObjectsException {
        if (paNum == 3) {
            WebFolderImpl suggested = (WebFolderImpl) answers[paNum];
            suggested.setStyle(2);
            suggested.addDetails(true);
            suggested.generateDisplayXMLFragment(builder);
            return;
        }
        ((WebExpressionImpl) answers[paNum]).generateDisplayXMLFragment(builder);
    }

    void generatePaDisplayXML(Node parent, int paNum) throws WebObjectsException {
        if (paNum == 3) {
            WebFolderImpl suggested = (WebFolderImpl) answers[paNum];
            suggested.setStyle(2);
            suggested.addDetails(true);
            suggested.generateDisplayXMLFragment(parent);
            return;
        }
        ((WebExpressionImpl) answers[paNum]).generateDisplayXMLFragment(parent);
    }

    void buildOis(WebXMLBuilder builder) {
        super.buildOis(builder);
        if (origin != null) {
            // originRfd is recorded here and written later as the rfd attribute in
            // buildTypeSpecificXML, so this method must run first.
            originRfd = builder.getId();
            origin.addOi(builder, originRfd, false, false);
            builder.closeElement();
        }
    }

    void buildPaXML(WebXMLBuilder builder, int paNum) {
        // The suggested answers are a list of objects, written as the objects prompt writes its
        // answers.
        if (paNum == 3) {
            WebObjectsPromptImpl.buildPaXML(builder, (WebFolderImpl) answers[paNum]);
            return;
        }
        ((WebExpressionImpl) answers[paNum]).buildMiXML(builder, false);
    }

    void buildTypeSpecificXML(WebXMLBuilder builder) {
        builder.addChild("res");
        builder.addAttribute("et", expressionType);
        if (origin != null) {
            builder.addChild("org").addAttribute("rfd", originRfd);
            builder.closeElement();
        }
        builder.closeElements("res", true);
    }

    public void buildShortAnswerXML(WebXMLBuilder builder) {
        WebExpressionImpl answer = (WebExpressionImpl) answers[0];
        // A missing answer is written as an empty expression.
        if (answer == null) {
            answer = new WebExpressionImpl(factory, this);
        }
        answer.buildShortXML(builder, false);
    }

    protected WebOISAXParser createSAXParser() {
        return new WebExpressionPromptParser(this);
    }
}

package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * Prompt whose answers are dimensionalities. The answers slots are used as 0 current answer, 1
 * previous answer, 2 default answer and 3 suggested answers (a folder). The restriction ("res")
 * names the search whose results are the choices, as for the objects prompt.
 */
class WebDimtyPromptImpl extends WebPromptImpl implements WebDimtyPrompt {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebDimtyPromptImpl";

    WebSearchImpl search = null;

    /** the rfd the search was written under by buildOis, for buildTypeSpecificXML */
    private String searchRfd = null;

    WebDimtyPromptImpl(WebObjectsFactory factory, String clientID) {
        super(factory, 5, clientID);
    }

    public WebDimty getAnswer() {
        // Created lazily, so this getter never returns null.
        if (answers[0] == null) {
            answers[0] = new WebDimtyImpl(factory);
        }
        WebDimty result = (WebDimty) answers[0];
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAnswer", "Property value", result);
        }
        return result;
    }

    void setAnswer(WebDimty answer) {
        if (answer != answers[0]) {
            answers[0] = answer;
            setBodyDirty(true);
        }
    }

    public WebDimty getDefaultAnswer() {
        return (WebDimty) answers[2];
    }

    public WebDimty getPreviousAnswer() {
        return (WebDimty) answers[1];
    }

    public WebFolder getSuggestedAnswers() {
        return (WebFolder) answers[3];
    }

    public WebSearch getSearchRestriction() {
        return search;
    }

    public WebDisplayUnits getChildUnits() {
        try {
            return getDisplayHelper(true).getAvailableDisplayUnits();
        } catch (WebObjectsException e) {
            throw new WebObjectsRuntimeException(e);
        }
    }

    public WebDisplayHelper getDisplayHelper(boolean populate) throws WebObjectsException {
        WebDisplayHelperImpl dh = new WebDisplayHelperImpl(factory, this);
        // Without populate the helper comes back empty. Suggested answers take priority; the
        // search is used only when there is no suggested list.
        if (populate) {
            WebFolder folder = getSuggestedAnswers();
            if (folder != null) {
                dh.populateFromFolder(folder);
            } else if (search != null) {
                dh.populateFromSearch(search);
            }
        }
        return dh;
    }

    public boolean isAnswerEmpty() {
        WebDimty answer = (WebDimty) answers[0];
        return answer == null || answer.size() == 0;
    }

    public boolean hasDefaultAnswer() {
        WebDimty defaultAnswer = (WebDimty) answers[2];
        return defaultAnswer != null && defaultAnswer.size() > 0;
    }

    void validateAnswer(Object obj) throws WebObjectsException {
        WebDimty answer = (WebDimty) obj;
        validateMinMax(answer == null ? 0 : answer.size());
    }

    void validateDefinition() throws WebObjectsException {
        // A definition needs at least one source of candidate levels.
        if (getSuggestedAnswers() == null && search == null) {
            throw new WebObjectsException(
                "Cannot save dimensionality prompt without search restriction or suggested answers.");
        }
    }

    void setPreviousAnswerAsAnswer() {
        setAnswer(getPreviousAnswer());
    }

    void setDefaultAnswerAsAnswer() {
        setAnswer(getDefaultAnswer());
    }

    void buildOis(WebXMLBuilder builder) {
        super.buildOis(builder);
        if (search != null) {
            // searchRfd is recorded here and written later as the rfd attribute in
            // buildTypeSpecificXML, so this method must run first.
            searchRfd = builder.getId();
            search.addOi(builder, searchRfd, false, true);
            if (search.excludeDssId()) {
                search.buildXML(builder);
            }
            builder.closeElement();
        }
    }

    void buildPaXML(WebXMLBuilder builder, int paNum) {
        if (paNum == 3) {
            WebObjectsPromptImpl.buildPaXML(builder, (WebFolderImpl) answers[paNum]);
        } else {
            builder.addRawXML(withoutDeclaration(((WebDimtyImpl) answers[paNum]).getXML()));
        }
    }

    public void buildShortAnswerXML(WebXMLBuilder builder) {
        WebDimtyImpl answer = (WebDimtyImpl) answers[0];
        // A missing answer is written as an empty dimensionality.
        if (answer == null) {
            answer = new WebDimtyImpl(factory);
        }
        builder.addRawXML(withoutDeclaration(answer.getXML()));
    }

    static String withoutDeclaration(String xml) {
        if (xml.startsWith("<?xml")) {
            return xml.substring(xml.indexOf("?>") + 2).trim();
        }
        return xml;
    }

    void buildTypeSpecificXML(WebXMLBuilder builder) {
        if (search != null) {
            builder.addChild("res");
            builder.addChild("so").addAttribute("rfd", searchRfd);
            if (search.isPopulated()) {
                search.buildXML(builder);
            }
            builder.closeElements("res", true);
        }
    }

    protected WebOISAXParser createSAXParser() {
        return new WebDimtyPromptParser(this);
    }
}

package com.ralrerix.web.objects;

/**
 * Dimensionality (level) prompt: its answers are dimensionalities, chosen from a folder of
 * suggested answers or from the results of a search restriction.
 */
public interface WebDimtyPrompt extends WebPrompt {

    public WebDimty getAnswer();

    public WebDimty getDefaultAnswer();

    public WebDimty getPreviousAnswer();

    /**
     * Returns the folder of suggested answers, or null when the choices come from a search.
     */
    public WebFolder getSuggestedAnswers();

    /**
     * Returns the search whose results are the choices, or null.
     */
    public WebSearch getSearchRestriction();

    /**
     * Returns the choices of the prompt as display units.
     */
    public WebDisplayUnits getChildUnits();
}

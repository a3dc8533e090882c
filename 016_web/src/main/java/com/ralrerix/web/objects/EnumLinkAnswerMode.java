package com.ralrerix.web.objects;

/**
 * Enumeration of the different types of link answer modes available. The link answer mode determines
 * how link prompts can be answered when executing a link using the executeLink() call.
 * 
 * @see com.ralrerix.web.objects.WebObjectsFactory#executeLink
 */
public interface EnumLinkAnswerMode
{
    /**
     * The same prompt is presented to the user if the prompt is still relevant in the new unit
     * context; otherwise the prompt is not shown. The caller does not have to specify this answer
     * mode to execute the link as this answer type is used by default.
     */
    public static final int SAME_PROMPT = 1;

    /**
     * Only 'link back' prompts are answered, all other prompts are shown normally.
     */
    public static final int DO_NOT_ANSWER = 2;

    /**
     * Prompts that are not 'link back' prompts are answered with 'No value'. It is by default closed
     * and can only be opened with the '(Unanswer Prompts)' button or by using the proper URL
     * parameter. If all prompts of a report are answered, the report is displayed normally and not
     * in prompted status.
     */
    public static final int CLOSE = 3;

    /**
     * The target template is answered with the value of the current attribute that the prompt refers
     * to. If a prompt is returned by the executeLink() call for the target document, it must be
     * answered using the executeWithPrompt() call.
     */
    public static final int DYNAMIC = 4;

    /**
     * Prompts that are not 'link back' prompts are answered with a static prompt answer. It is by
     * default closed and can only be opened with the '(Unanswer Prompts)' button or using the proper
     * URL parameter. If all prompts of a report are answered, the report is displayed normally and
     * not in prompted status. If a prompt is found that is not answered with an object template, a
     * prompt is always returned by the call and must be answered by the caller before the report
     * can be displayed.
     */
    public static final int STATIC = 5;

    /**
     * The 'current' unit of the source unit is answered dynamically. In other cases the target
     * prompt is not answered dynamically as in the case of the DYNAMIC parameter. If the current
     * unit is not part of the template, the prompts is not answered. If a prompt is returned by the
     * executeLink() call for the target document, it must be answered using the executeWithPrompt()
     * call.
     */
    public static final int CURRENT_UNIT = 6;

    /**
     * The same as DYNAMIC for all valid object units. A valid object unit is a unit that is valid
     * for the target report including the context of the report when the link prompt answer was
     * generated
     */
    public static final int ALL_VALID_UNITS = 7;

    /**
     * The prompt answer that was stored in the link template is used. If the unit of contents for
     * the prompt is missing, the same prompt is used by default and viewed normally. If a prompt is
     * returned by the executeLink() call for the target document, it must be answered using the
     * executeWithPrompt() call.
     */
    public static final int USE_DEFAULT_ANSWER = 8;

    /**
     * Prompts do the same thing as the DYNAMIC link answer mode for attribute element prompts and
     * for other prompts, they try to reprompt the user using the same prompt (see the SAME_PROMPT
     * parameter). If the prompt cannot be reprompted, then the report prompts for the user to answer
     * the prompt. If a prompt is returned by the executeLink() call for the target document, it must
     * be answered using the executeWithPrompt() call.
     */
    public static final int DYNAMIC_OR_SAME_PROMPT = 9;

    /**
     * This mode inherits the selections from the document's filter panel. Only useful for the
     * document hyperlink scenario. If there are filter panel selections, they will be enforced while
     * jumping to the linked document. Otherwise, this Link Answer Mode behaves as SAME_PROMPT, just
     * prompt the linked document with the same prompts in the source document, without the
     * perspective elements in pre-filter panel.
     */
    public static final int USE_FILTER_PANEL_SELECTIONS = 10;

}

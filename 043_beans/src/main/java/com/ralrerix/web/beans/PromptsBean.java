package com.ralrerix.web.beans;

import java.util.Iterator;

/**
 * A bean holding the prompts of a report or document, gathered from its prompt sources, with the
 * prompt the user is answering.
 */
public interface PromptsBean extends WebBean {

    /**
     * @return the prompt currently answered
     */
    public PromptObject getPromptObject();

    /**
     * @return the prompt at the position
     */
    public PromptObject getPromptObject(int position);

    /**
     * @param flags which prompts to go through, for example 2 for the open ones
     * @return the prompt objects matching the flags
     */
    public Iterator getPromptObjects(int flags);

    /**
     * @param flags which prompts to count, as for <code>getPromptObjects</code>
     */
    public int getCount(int flags);

    /**
     * @return the position of the prompt currently answered
     */
    public int getCurrentPromptPosition();

    /**
     * @return the <code>PromptsSource</code> objects the prompts come from
     */
    public Iterator getPromptsSources();
}

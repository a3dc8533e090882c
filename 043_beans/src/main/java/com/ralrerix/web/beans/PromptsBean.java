package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebPrompts;

import java.util.Iterator;

/**
 * A bean holding the prompts of a report or document, gathered from its prompt sources, with the
 * prompt the user is answering.
 */
public interface PromptsBean extends WebBean {

    /**
     * @return the prompt currently answered
     */
    public PromptObject getPromptObject() throws WebBeanException;

    /**
     * @return the prompt at the position
     */
    public PromptObject getPromptObject(int position) throws WebBeanException;

    /**
     * @param flags which prompts to go through, for example 2 for the open ones
     * @return the prompt objects matching the flags
     */
    public Iterator getPromptObjects(int flags) throws WebBeanException;

    /**
     * @param flags which prompts to count, as for <code>getPromptObjects</code>
     */
    public int getCount(int flags) throws WebBeanException;

    /**
     * @return the position of the prompt currently answered
     */
    public int getCurrentPromptPosition();

    /**
     * Makes the prompt at the position the one currently answered.
     */
    public void setCurrentPromptPosition(int position);

    /**
     * @return the prompt currently answered, as a prompt bean; null when it is none
     */
    public PromptBean getPromptBean() throws WebBeanException;

    /**
     * @param flags which prompts to go through, as for <code>getPromptObjects</code>
     * @return the prompt beans matching the flags
     */
    public Iterator getPromptBeans(int flags);

    /**
     * @return the <code>PromptsSource</code> objects the prompts come from
     */
    public Iterator getPromptsSources();

    /**
     * @return the prompts of the first prompts source that has them, or null when there is none
     */
    public WebPrompts getPrompts();
}

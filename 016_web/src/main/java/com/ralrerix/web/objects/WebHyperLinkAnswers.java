package com.ralrerix.web.objects;

import java.util.Iterator;

/**
 * The answers of a prompt hyperlink: for each prompt of the target, how the link answers it.
 */
public interface WebHyperLinkAnswers {

    /**
     * @return the number of answers
     */
    public int size();

    /**
     * @param index the position of the answer
     * @return the answer at that position
     */
    public WebHyperLinkAnswer get(int index);

    /**
     * @param prompt a prompt of the target
     * @return the answer for that prompt, or null when the link has none for it
     */
    public WebHyperLinkAnswer get(WebPrompt prompt);

    /**
     * Adds a new answer at the end.
     * @return the new answer
     */
    public WebHyperLinkAnswer add();

    /**
     * Removes all the answers.
     */
    public void clear();

    /**
     * @return an iterator over the answers, in order
     */
    public Iterator elements();
}

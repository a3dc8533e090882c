/*
 * Declares what one prompt inside a prompts bean exposes: the prompt it wraps and its place among
 * its siblings, the source it came from, how it is rendered, and user state kept per prompt, such
 * as validation results, a search pattern and an answer-changed flag.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebDisplayHelper;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import org.w3c.dom.Document;

public interface PromptObject extends WebBean {

    public int getType();

    /**
     * Index among the owning bean's prompts, as taken by PromptsBean.getPromptObject(int).
     */
    public int getPromptPosition();

    public WebPrompt getWebPrompt();

    public PromptsSource getPromptsSource();

    public WebDisplayHelper getDisplayHelper() throws WebObjectsException;

    public MarkupOutput transform() throws TransformDoesNotExistException;

    public PromptsBean getPromptsBean();

    public TransformInstance getTransformInstance();

    public WebBeanError getValidationInfo();

    public void setValidationInfo(WebBeanError anErrorInfo);

    public HighlightedObjects getHighlightedObjects();

    public String getUserSearchPattern();

    public void setUserSearchPattern(String aUserSearchPattern);

    public String getOriginalSearchRoot();

    public boolean hasAnswerChanged();

    public void setAnswerChanged(boolean status);

    /**
     * Always returns null.
     */
    public Document getDocument() throws WebBeanException;
}

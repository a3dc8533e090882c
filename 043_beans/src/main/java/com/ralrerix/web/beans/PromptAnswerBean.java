/*
 * An editable object bean for one prompt answer: it exposes the answer, its WebPrompt, its object
 * info and an XML document, and lets callers set a subtype.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptAnswer;
import org.w3c.dom.Document;

public interface PromptAnswerBean extends EditableObjectBean {

    public WebPromptAnswer getAnswer() throws WebBeanException;

    public WebPrompt getWebPrompt() throws WebBeanException;

    public WebObjectInfo getObjectInfo() throws WebBeanException;

    public int getType();

    public Document getDocument() throws WebBeanException;

    public void setSubtype(int subtype);
}

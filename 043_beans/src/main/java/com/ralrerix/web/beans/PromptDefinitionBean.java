package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebPrompt;
import org.w3c.dom.Document;

public interface PromptDefinitionBean extends EditableObjectBean {

    public void setObjectType(int objectType);

    public Document getDocument() throws WebBeanException;

    /**
     * Set the type of the constant prompt or the default value for the type of the constant prompt prior to
     * creating the prompt
     */
    public void setConstantPromptDataType(int dataType);

    public int getConstantPromptDataType();

    /**
     * Set the expression type of the expression prompt or the default value for it prior to
     * creating the prompt
     */
    public void setExpressionPromptExpressionType(int expressionType);

    public int getExpressionPromptExpressionType();

    public int getType();

    public int getPromptType();

    public void setPromptType(int type);

    public WebPrompt getWebPrompt() throws WebBeanException;

    public PromptBean getDefaultAnswerPromptBean() throws WebBeanException;

    public PromptBean getAvailableListPromptBean() throws WebBeanException;

    public void setObjectInfo(WebObjectInfo oi);

    public int getDefaultStateLevel();
}

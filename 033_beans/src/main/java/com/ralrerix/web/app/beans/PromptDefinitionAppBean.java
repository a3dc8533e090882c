package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.PromptDefinitionBean;

/**
 * App bean giving access to the business logic of a Prompt Definition.
 */
public interface PromptDefinitionAppBean extends EditableObjectAppBean
{
    
    /**
     * @return PromptDefinitionBean -- For Prompt-specific data and design.
     */
    public PromptDefinitionBean getPromptDefinitionBean();
    
    /**
     * @return TabManagerBean  -- For this Prompt Definition tab links. 
     */
    public TabManagerBean getTabManager();

    /**
     * @return the default ObjectSelectionBean
     */
    public ObjectSelectionBean getObjectSelectionBean();
    
    /**
     * @param appNumber indicates which Object Selection Bean to return
     * @return ObjectSelectionBean for the indicated app Number
     */
    public ObjectSelectionBean getObjectSelectionBean(int appNumber);

    /**
     * @return the PromptsContainerBean
     */
    PromptsContainerBean getPromptsContainerBean();

    /**
     * @return Array of Operators that can be applied to an Expression prompt.
     */
    GUIOperator[] getExpressionPromptOperators();

    /**
     * @return Array of Operators that can be applied to an Attribute Qualification prompt (In-list).
     */
    GUIOperator[] getAttributeQualificationInListOperators();

    /**
     * @return the save result
     */
    boolean isPromptSavedSuccessful();
    
}

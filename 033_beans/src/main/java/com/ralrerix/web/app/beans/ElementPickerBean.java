package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebDisplayUnits;

/**
 * State of an element picker for one prompt: which prompt it serves by position, the selected
 * operator, text and attribute, and the paging of the element list shown in the picker dialog.
 */
public interface ElementPickerBean extends AppComponent
{
	/**
	 * Set the prompt position to the supplied value.
	 * 
	 * @param _promptPosition integer value
	 */
	public void setPromptPosition(int _promptPosition);
	
	/**
	 * Get the prompt position.
	 * 
	 * @return int value
	 */
	public int getPromptPosition();
	
	/**
	 * Set the selected element text.
	 * 
	 * @param _text String value
	 */
	public void setSelectedText(String _text);
	
	/**
	 * Get the selected element text.
	 * 
	 * @return String value
	 */
	public String getSelectedText();

	/**
	 * Set the selected element Attribute ID.
	 * 
	 * @param _strAttributeID String value
	 */
	public void setSelectedAttributeId(String _strAttributeID);

	/**
	 * Get the selected element Attribute ID.
	 * 
	 * @return String value
	 */
	public String getSelectedAttributeId();

	/**
	 * Set the selected operator.
	 * 
	 * @param _operator String value
	 */
	public void setSelectedOperator(String _operator);
	
	/**
	 * Get the selected operator.
	 * 
	 * @return String value
	 */
	public String getSelectedOperator();
	
	/**
	 * Get all the elements inorder to display on the picker dialog.
	 * 
	 * @return WebDislayUnits value
	 */
	public WebDisplayUnits getAvailableElements( );
	
	/**
	 * Gets the prompts bean that belongs to this prompt picker bean.
	 *
	 * @return associated prompts bean
	 */
	public PromptsBean getPromptsBean();

    /**
     * Gets whether the picker is a multi-select picker.
     *
     * @return true if multi select
     */
	public boolean isMultiSelectAvailable();
    
    /**
     * Get the element block begin.
     * 
     * @return int value 
     */
    public int getElementBlockBegin();
    
    /**
     * Get the element block count.
     * 
     * @return int value 
     */
    public int getElementBlockCount();
        
    /**
     * Get the element child count.
     * 
     * @return int value 
     */
    public int getElementChildCount();
    
    /**
     * Get the available qualification forms.
     * 
     * @return WebAttributeForm value 
     */
    public WebAttributeForm getQualificationAttributeForm();
}

package com.ralrerix.web.app.beans;

import com.ralrerix.utils.KeyedList;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Editor state for the derived elements of one unit. It holds a keyed element list and one current
 * element whose pending client edits the event handler accepts before switching, adding, applying
 * or saving. The event handler passes 1, 2 and 3 to addElement for list, calculation and filter
 * elements.
 */
public interface DerivedElementsEditorBean extends
		ViewBeanParserBean, ReportFrameElement
{

	/** 
	 * Gets the unit id of the current edit context. 
	 * @return Returns the unit id of the current edit context
	 */
	String getUnitId();

	/**
	 * Returns the message ID of the report or document whose derived elements are edited.
	 */
	String getMessageID() throws WebBeanException;
	
	/**
	 * Sets the unit ID for the editor to edit.
	 * @param unitId  Attribute ID value.
	 */
	void setAttributeId(String unitId);
	
	/**
	 * Returns the list of derived elements.
	 * @return The list of derived elements.
	 */
	KeyedList getElementList();
	
	/**
	 * Sets the specified element as the current element.
	 * @param elementId The specified element ID.
	 */
	void setCurrentElement(String elementId);
	
	/**
	 * Returns the current element.
	 * @return The current element.
	 */
	WebDerivedElement getCurrentElement();
	
	/**
	 * Returns the currently selected attribute in the properties grid in calculated element editor.
	 * @return The currently selected attribute.
	 */
	WebAttribute getAttribute();
	
	/**
	 * Adds a new derived element to the list, and the new one becomes the current element.
	 * @param elemType The new element type.
	 * @return The newly added element. Null if such element cannot added. 
	 * @exception WebException
	 * @exception WebObjectsException
	 */
	WebDerivedElement addElement(int elemType)
    throws WebException, WebObjectsException;
	
	/**
     * Accept/save changes made for current element(s) into an existing WebDerivedElements object. 
	 * The saved changes will be reflected in the DE member property in WebUnitContainer object.  
	 * @exception WebBeanException 
	 * @exception WebObjectsException
	 */
	void applyChanges()
    throws WebBeanException, WebObjectsException;
	
	/**
	 * Returns the current element in bean.
	 * @return The bean of current element.
	 */
	DerivedElementBean getCurrentElementBean();
	
	/**
	 * Move the derived element at the offset.
	 * @param id The id of the derived element which will be moved.
	 * @param offset The offset.
	 * @return The offset which has been moved. -1 means failed, 0 means no move, >1 moved successfully
	 */
	int move(String  id,  int offset);
	
	/**
	 * Removes the specified element.
	 * @param elementId The ID of the element to be removed.
	 * @return the removed element.
	 */
	WebDerivedElement remove(String elementId);
	
	/**
	 * Removes all elements.
	 * @exception WebBeanException 
	 */
	void removeAll() 
	throws WebBeanException;
	       
	/**
	 * Gets the error description for validation error.
	 * @return validaiation error.
	 */
	WebBeanError getValidationErrorInfo();
	
	/**
	 * Sets the error description for validation error.
	 * @param error The error info.
	 */
	void setValidationErrorInfo(WebBeanError error);
	
	/**
	 * Save the edited derived elements to a new derived elements object.
	 * @param name The name of the derived elements.
	 * @param description The description of the derived elements.
	 * @param folderID The folder ID that contains the derived elements.
	 * @param replace A boolean value. True when replace the existing derived elements if it exists. False when not.
	 */
	void saveElements(String name, String description, 
                      String folderID, boolean replace)
        throws WebBeanException;

    /**
	  * Import the derived elements from file, e.g. excel.
	  * @param fileName The name of the file.
	 */
	void importElements(String fileName) 
		throws WebBeanException;

	/**
	 * Breaks the link between the derived elements and its main object.
	 */
	void convertToLocalElements()
			throws WebBeanException;
	
	/**
	 * Opens a derived elements editor for the specified derived elements.
	 * @param objectID The ID of the derived elements.
	 */
	void open(String objectID)
		throws WebException;
	
	/**
	 * Gets the format editor bean.
	 * @return The format editor bean.
	 */
	public AppComponent getFormatEditor();
	
	/**
	 * The event handler calls this only after the current element bean has processed the client
	 * request without a validation error. It also calls it for linked derived elements before
	 * checking hasChanges.
	 */
	void acceptElementChanges();
	
	/**
     * Is the derived elements editable.
	 * @return Return true if the derived elements is editable.
	 */
	public boolean isEditable();
	
	/**
	 * Sets if the derived elements to be used for sort.
	 * @param isForSort If the derived elements will be used for sort.
	 */
	public void setForSort(boolean isForSort);
	
	/**
	 * Sets if the derived elements to be used for sort.
	 * @param isForSort If the derived elements will be used for sort. "true"/"false". 
	 */
	public void setForSortStr(String isForSort);
	
	/**
	 * Gets if the derived elements will be used for sort.
	 * @return If the derived elements will be used for sort. 
	 */	
	public boolean isForSort();
    
    /**
	 * Gets the derived element browser bean.
	 * @return The derived element browser bean.
	 */	
    public DerivedElementsBrowserBean getBrowserBean();
	
	/**
	 * Determine if the derived elements has changed.
	 * @return True if the drived elements are modified.
	 */
	public boolean hasElementChanged();
	
	/**
	 * The event handler casts the result to WebDerivedElementsEditorObject, so implementations
	 * must return that type.
	 */
	public WebDerivedElements getDerivedElements();
	
	/**
	 * Cancell the changes made in this editor.
	 */
	public void cancellChanges();
	
	/**
	 * Returns whether the derived elements is changed or not.
	 * @return True if the derived elements is changed.
	 */
	public boolean isModified();
	
	/**
	 * Sets if the derived elements is changed or not.
	 * @param changed If the derived elements is changed or not.
	 */	
	public void setModified(boolean changed);
	/**
     * Gets the name of the linked object.
	 * @return the name of the linked object.
	 */
	public String getLinkedObjectName();
	
	/**
	 * The event handler treats 1 as the calculation mode. With any other value, handleAddElement
	 * adds a list element and adding a calculation element runs a full apply first.
	 */
	public int getSourceMode();

}

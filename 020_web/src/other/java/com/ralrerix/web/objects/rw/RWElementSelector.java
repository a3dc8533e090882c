package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSorts;

import java.util.List;

/**
 * A selector control whose items come from the object passed to setSource. Most setters throw
 * WebObjectsException. setMetricConditionalityType also throws IllegalArgumentException for a
 * value it rejects. Of the getters, only isInList throws. setControlAttributeForms takes a List,
 * but the getter returns WebAttributeForms, so the list passed in is not what comes back.
 */
public interface RWElementSelector extends RWSelectorControl {

	/** Sets the object used as the source for the selector
	  * @value Object which will be used as the source for the selector.   */
	public void setSource(WebObjectInfo source) throws WebObjectsException;

	 /** gets the object used to source the selector**/	
	 public WebObjectInfo getSource();
	 
	 /** sets the data filter mode.
	   * @value The data filter mode to set*/
	 public void setDataFilterMode(int value);
	 /** gets the data filter mode.**/
	 public int getDataFilterMode();
	 
	  
	 /** Sets the in-list flag of the selector.
	  * @value The in-list flag*/
	 public void setIsInList(boolean value)throws WebObjectsException;
	 /** Gets the in-list flag of the selector. */
	 public boolean isInList() throws WebObjectsException;
	  
	 /** Sets the conditionality that should be applied to the metric
	  * @value The conditionality type which is passed in. */
	 public void setMetricConditionalityType(int value) throws WebObjectsException, IllegalArgumentException;
	 /** Gets the conditionality that should be applied to the metric */
	 public int getMetricConditionalityType();
	 
	 /**
	  * Returns the XML which describes the data sources for this selector.
	  */
	public String getDataSourcesXML();

	/**
	 * Sets the delimiter of the control attribute forms.
	 * 
	 */
	public void setControlAttributeFormsDelimiter(String value) throws WebObjectsException;
	/**
	 * Gets the delimiter of the control attribute forms.
	 * 
	 */
	public String getControlAttributeFormsDelimiter();

	/**
	 * Sets the display type of the control attribute forms.
	 */
	public void setControlAttributeFormsDisplayType(int control) throws WebObjectsException;
	/**
	 * Gets the display type of the control attribute forms.
	 */
	public int getControlAttributeFormsDisplayType();
	
	

	/**
	 * Sets the list of attribute forms to be used for display.
	 * 
	 * @value The list of attribute forms.
	 */
	public void setControlAttributeForms(List<WebAttributeForm> forms) throws WebObjectsException;

	/**
	 * Gets the attribute forms to be used for display.
	 */
	public WebAttributeForms getControlAttributeForms();

	
	/**
	 * Gets the sorts of the selector
	 * @return
	 */
	public WebSorts getSorts();
	


}

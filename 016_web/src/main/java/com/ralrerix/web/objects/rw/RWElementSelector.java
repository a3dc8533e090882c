/*
 * Selector control that draws elements from a source object, with filtering, in-list and
 * metric-conditionality settings, the attribute forms shown with their delimiter and display type,
 * sorts, indexed targets and an alias. Most setters declare WebObjectsException, and every getter
 * except isInList declares none, so a change to a setting can fail where a read usually cannot.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSorts;

import java.util.List;

public interface RWElementSelector extends RWSelectorControl
{
    public void setSource(WebObjectInfo source) throws WebObjectsException;
    
    public WebObjectInfo getSource();

    public void setDataFilterMode(int dataFilterMode);

    public int getDataFilterMode();
    
    public void setIsInList(boolean isinlist) throws WebObjectsException;

    public boolean isInList() throws WebObjectsException;

    /**
     * Listing the unchecked IllegalArgumentException beside WebObjectsException does not force
     * callers to handle it; it only marks that an int value can be refused.
     */
    public void setMetricConditionalityType(int metricconditionality) throws WebObjectsException, IllegalArgumentException;    
    
    public int getMetricConditionalityType();

    public java.lang.String getDataSourcesXML();
    
    public void setControlAttributeFormsDelimiter(String delimiter) throws WebObjectsException;

    public String getControlAttributeFormsDelimiter();

    public void setControlAttributeFormsDisplayType(int displaytype) throws WebObjectsException;    
   
    public int getControlAttributeFormsDisplayType();

    /**
     * The setter takes a List of WebAttributeForm, but getControlAttributeForms returns a
     * WebAttributeForms, so a set followed by a get yields a different type from the one passed
     * in.
     */
    public void setControlAttributeForms(List<WebAttributeForm> controlAttributeForms) throws WebObjectsException;

    public WebAttributeForms getControlAttributeForms();
   
    public WebSorts getSorts();
    
    public int getDDICTargetCount();
    
    public RWTransactionSelector getDDICTarget(int index);

    public String getAlias(); 
}

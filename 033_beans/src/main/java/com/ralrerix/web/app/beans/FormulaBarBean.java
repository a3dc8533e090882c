/*
 * Declares the state of a formula bar in a report frame: the active template element by index, its
 * alias and formula, a dynamic alias flag, an aggregate-from-base setting, an error message, an
 * active user metric id and a pass-through flag.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.utils.TemplateElement;

import java.util.ArrayList;

public interface FormulaBarBean extends TemplateElementsBean, ReportFrameElement{
    
    @Override
    public int getActiveElementIndex();
    @Override
    public void setActiveElementIndex(int active);
    public String getActiveAlias();
    public void setActiveAlias(String activeAlias);
    public boolean getDynamicAliasFlag();
    public void setDynamicAliasFlag(boolean dynamicAliasFlag);

    public String getActiveFormula();
    public void setActiveFormula(String activeFormula);
    
    /**
     * Uses a boxed Boolean, so unlike the primitive flags it can hold null.
     */
    public void setAggFromBase(Boolean aggBase);
    public Boolean getAggFromBase();
    
    public TemplateElement getActiveElement();
    
    public void setErrorMessage(String errorMsg);
    public String getErrorMessage();

    public void setActiveUserMetricId(String objID);
    public String getActiveUserMetricId();
    
    public boolean allowInsertNewMetric();
    
    /**
     * Both the array accessor and the list accessor are deprecated.
     */
    @Deprecated
    public String[][] getTemplateElementsArray();
    
    @Deprecated
    public ArrayList getMetricsList();
    
    /**
     * @see com.ralrerix.webapi.EnumDSSXMLDisplayMode
     */
    public int getDMMode();
    
    
    /**
     * Sets the passThrough property for Formula Bar.
     */
    public void setPassThrough(boolean passThrough);
    
    public boolean isPassThrough();
}
